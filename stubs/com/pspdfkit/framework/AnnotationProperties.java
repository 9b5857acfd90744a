// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An annotation's property values by key; copies hold their own RectF/list values. */
public final class AnnotationProperties {
    public static final int COLOR = 1, ALPHA = 2, CONTENTS = 3, NAME = 4, BOUNDING_BOX = 5, SUBJECT = 6,
            CREATOR = 7, FILL_COLOR = 8, BORDER_WIDTH = 9, BORDER_COLOR = 10, BORDER_STYLE = 11, TEXT_SIZE = 12,
            TEXT_STROKE_COLOR = 13, FLAGS = 14, ICON_NAME = 15, RECTS = 16, LINES = 17, POINTS = 18;

    private final Map<Integer, Object> values = new HashMap<>();

    public AnnotationProperties() {}

    public AnnotationProperties(AnnotationProperties other) {
        for (Map.Entry<Integer, Object> entry : other.values.entrySet()) {
            values.put(entry.getKey(), copy(entry.getValue()));
        }
    }

    public Object get(int key) {
        return copy(values.get(key));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) copy(value);
    }

    /** Stores a copy of the value and returns the previous one. */
    public Object set(int key, Object value) {
        return value == null ? values.remove(key) : values.put(key, copy(value));
    }

    static Object copy(Object value) {
        if (value instanceof RectF) return new RectF((RectF) value);
        if (value instanceof PointF) return new PointF(((PointF) value).x, ((PointF) value).y);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copy(item));
            return list;
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnnotationProperties && values.equals(((AnnotationProperties) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
