// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.forms;

/** A form field: its fully qualified name, type and value. */
public class FormField {
    private final String name;
    private final FormType type;
    private String value;

    public FormField(String name, FormType type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() { return name; }

    public FormType getType() { return type; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }
}
