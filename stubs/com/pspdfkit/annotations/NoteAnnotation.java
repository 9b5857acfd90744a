// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import com.pspdfkit.framework.AnnotationProperties;
import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

public class NoteAnnotation extends Annotation {

    public NoteAnnotation(int pageIndex, RectF rect, String contents, String iconName) {
        super(pageIndex);
        setBoundingBox(rect);
        setContents(contents);
        setIconName(iconName);
    }

    public NoteAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    public String getIconName() { return (String) get(AnnotationProperties.ICON_NAME); }

    public void setIconName(String iconName) { set(AnnotationProperties.ICON_NAME, iconName); }
}
