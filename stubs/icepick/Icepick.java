// Stand-in for the Icepick library (icepick.Icepick), which no registry serves: saves and restores
// the fields of the target marked with @State into and from the Bundle, by reflection.
package icepick;

import android.os.Bundle;
import java.io.Serializable;
import java.lang.reflect.Field;

public final class Icepick {
    private Icepick() {}

    public static <T> void saveInstanceState(T target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(State.class)) continue;
                try {
                    f.setAccessible(true);
                    // This stub saves every @State field as Serializable, so a field holding a
                    // non-Serializable Parcelable fails this cast, unlike Icepick, which also
                    // saves Parcelable and other Bundle types.
                    state.putSerializable(key(f), (Serializable) f.get(target));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state == null) return;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(State.class) || !state.containsKey(key(f))) continue;
                try {
                    f.setAccessible(true);
                    f.set(target, state.getSerializable(key(f)));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static String key(Field f) {
        return f.getDeclaringClass().getName() + "." + f.getName();
    }
}
