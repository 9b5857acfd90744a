// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.framework.AnnotationInternals;
import com.pspdfkit.framework.AnnotationProperties;
import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.EnumSet;

import io.reactivex.Single;

/** A page annotation: a bag of properties, attached to a document's {@link AnnotationProvider} once added. */
public abstract class Annotation {
    private final AnnotationInternals internal = new AnnotationInternals(this);
    private int pageIndex;
    private int objectNumber = -1;
    private AnnotationProvider provider;
    private AppearanceStreamGenerator appearanceStreamGenerator;

    protected Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Both arguments are ignored, so an annotation made this way sits on page 0 with no properties
     * set, whereas the SDK's constructor takes the annotation's data from them.
     */
    protected Annotation(bi properties, NativeAnnotation nativeAnnotation) {
        this(0);
    }

    public abstract AnnotationType getType();

    public AnnotationInternals getInternal() { return internal; }

    public int getPageIndex() { return pageIndex; }

    public int getObjectNumber() { return objectNumber; }

    public boolean isAttached() { return provider != null; }

    void attach(AnnotationProvider provider, int objectNumber) {
        this.provider = provider;
        this.objectNumber = objectNumber;
    }

    void detach() {
        provider = null;
    }

    protected Object get(int key) { return internal.getProperties().get(key); }

    protected <T> T get(int key, T defaultValue) { return internal.getProperties().get(key, defaultValue); }

    protected void set(int key, Object value) { internal.setProperty(key, value); }

    public AppearanceStreamGenerator getAppearanceStreamGenerator() { return appearanceStreamGenerator; }

    public void setAppearanceStreamGenerator(AppearanceStreamGenerator generator) { appearanceStreamGenerator = generator; }

    public String getContents() { return (String) get(AnnotationProperties.CONTENTS); }

    public void setContents(String contents) { set(AnnotationProperties.CONTENTS, contents); }

    public String getName() { return (String) get(AnnotationProperties.NAME); }

    public void setName(String name) { set(AnnotationProperties.NAME, name); }

    public String getSubject() { return (String) get(AnnotationProperties.SUBJECT); }

    public void setSubject(String subject) { set(AnnotationProperties.SUBJECT, subject); }

    public String getCreator() { return (String) get(AnnotationProperties.CREATOR); }

    public void setCreator(String creator) { set(AnnotationProperties.CREATOR, creator); }

    /** A copy in PDF convention: top &gt;= bottom, left &lt;= right. */
    public RectF getBoundingBox() {
        RectF box = get(AnnotationProperties.BOUNDING_BOX, new RectF());
        return new RectF(Math.min(box.left, box.right), Math.max(box.top, box.bottom),
                Math.max(box.left, box.right), Math.min(box.top, box.bottom));
    }

    public void setBoundingBox(RectF boundingBox) { set(AnnotationProperties.BOUNDING_BOX, boundingBox); }

    public int getColor() { return get(AnnotationProperties.COLOR, 0); }

    public void setColor(int color) { set(AnnotationProperties.COLOR, color); }

    public float getAlpha() { return get(AnnotationProperties.ALPHA, 1f); }

    public void setAlpha(float alpha) { set(AnnotationProperties.ALPHA, alpha); }

    public int getFillColor() { return get(AnnotationProperties.FILL_COLOR, 0); }

    public void setFillColor(int color) { set(AnnotationProperties.FILL_COLOR, color); }

    public float getBorderWidth() { return get(AnnotationProperties.BORDER_WIDTH, 1f); }

    public void setBorderWidth(float width) { set(AnnotationProperties.BORDER_WIDTH, width); }

    public int getBorderColor() { return get(AnnotationProperties.BORDER_COLOR, getColor()); }

    public void setBorderColor(int color) { set(AnnotationProperties.BORDER_COLOR, color); }

    public BorderStyle getBorderStyle() { return get(AnnotationProperties.BORDER_STYLE, BorderStyle.SOLID); }

    public void setBorderStyle(BorderStyle style) { set(AnnotationProperties.BORDER_STYLE, style); }

    public boolean hasFlag(AnnotationFlags flag) {
        EnumSet<AnnotationFlags> flags = get(AnnotationProperties.FLAGS, EnumSet.noneOf(AnnotationFlags.class));
        return flags.contains(flag);
    }

    public void setFlags(EnumSet<AnnotationFlags> flags) { set(AnnotationProperties.FLAGS, EnumSet.copyOf(flags)); }

    /** Paints the annotation's colour (fill colour if set) over the whole bitmap. */
    public Single<Bitmap> renderToBitmapAsync(final Bitmap bitmap, final AnnotationRenderConfiguration configuration) {
        // The configuration argument is unused and the bitmap is flooded with one colour, whereas
        // the SDK draws the annotation's own appearance into the bitmap.
        return Single.fromCallable(() -> {
            int color = getFillColor() != 0 ? getFillColor() : getColor();
            int alpha = Math.round(getAlpha() * Color.alpha(color));
            new Canvas(bitmap).drawColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            return bitmap;
        });
    }

    @Override
    public String toString() {
        return getType() + " page " + pageIndex + " name " + getName() + " box " + getBoundingBox();
    }
}
