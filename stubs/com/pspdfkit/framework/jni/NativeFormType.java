// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

/** Same order as FormType. */
public enum NativeFormType {
    PUSHBUTTON, RADIOBUTTON, CHECKBOX, TEXT, LISTBOX, COMBOBOX, SIGNATURE, UNKNOWN
}
