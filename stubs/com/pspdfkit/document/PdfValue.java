// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A PDF object value: string, name, number, boolean, array or dictionary. */
public final class PdfValue {

    public enum PdfValueType {
        NULL, BOOLEAN, LONG, DOUBLE, STRING, NAME, DATE, ARRAY, DICTIONARY
    }

    private final PdfValueType type;
    private final Object value;

    private PdfValue(PdfValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public PdfValue(String value) { this(PdfValueType.STRING, value); }

    public PdfValue(boolean value) { this(PdfValueType.BOOLEAN, value); }

    public PdfValue(long value) { this(PdfValueType.LONG, value); }

    public PdfValue(double value) { this(PdfValueType.DOUBLE, value); }

    public PdfValue(Map<String, PdfValue> dictionary) {
        this(PdfValueType.DICTIONARY, Collections.unmodifiableMap(new LinkedHashMap<>(dictionary)));
    }

    public PdfValue(List<PdfValue> array) {
        this(PdfValueType.ARRAY, Collections.unmodifiableList(new ArrayList<>(array)));
    }

    public static PdfValue name(String name) { return new PdfValue(PdfValueType.NAME, name); }

    public PdfValueType getType() { return type; }

    public Object getValue() { return value; }

    public String getString() { return type == PdfValueType.STRING ? (String) value : null; }

    @SuppressWarnings("unchecked")
    public Map<String, PdfValue> getDictionary() { return type == PdfValueType.DICTIONARY ? (Map<String, PdfValue>) value : null; }

    @SuppressWarnings("unchecked")
    public List<PdfValue> getArray() { return type == PdfValueType.ARRAY ? (List<PdfValue>) value : null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfValue && type == ((PdfValue) o).type && value.equals(((PdfValue) o).value);
    }

    @Override
    public int hashCode() { return type.hashCode() * 31 + value.hashCode(); }

    @Override
    public String toString() { return type + ":" + value; }
}
