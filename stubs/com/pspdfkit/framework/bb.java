// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.document.PdfValue;
import com.pspdfkit.framework.jni.NativeVariant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Value conversion as DocumentMetadata uses it (name kept as the callers write it); null stays null. */
public final class bb {

    public static PdfValue a(NativeVariant variant) {
        if (variant == null) return null;
        Object value = variant.getValue();
        if (variant.getList() != null) {
            List<PdfValue> list = new ArrayList<>();
            for (NativeVariant item : variant.getList()) list.add(a(item));
            return new PdfValue(list);
        }
        if (variant.getMap() != null) {
            Map<String, PdfValue> map = new LinkedHashMap<>();
            for (Map.Entry<String, NativeVariant> entry : variant.getMap().entrySet()) map.put(entry.getKey(), a(entry.getValue()));
            return new PdfValue(map);
        }
        if (value instanceof Boolean) return new PdfValue((Boolean) value);
        if (value instanceof Long) return new PdfValue((Long) value);
        if (value instanceof Double) return new PdfValue((Double) value);
        return variant.isName() ? PdfValue.name((String) value) : new PdfValue((String) value);
    }

    public static NativeVariant a(PdfValue value) {
        if (value == null) return null;
        if (value.getArray() != null) {
            List<NativeVariant> list = new ArrayList<>();
            for (PdfValue item : value.getArray()) list.add(a(item));
            return new NativeVariant(list, false);
        }
        if (value.getDictionary() != null) {
            Map<String, NativeVariant> map = new LinkedHashMap<>();
            for (Map.Entry<String, PdfValue> entry : value.getDictionary().entrySet()) map.put(entry.getKey(), a(entry.getValue()));
            return new NativeVariant(map, false);
        }
        return new NativeVariant(value.getValue(), value.getType() == PdfValue.PdfValueType.NAME);
    }
}
