// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.forms;

/** Same order as NativeFormType. */
public enum FormType {
    PUSHBUTTON, RADIOBUTTON, CHECKBOX, TEXT, LISTBOX, COMBOBOX, SIGNATURE, UNKNOWN
}
