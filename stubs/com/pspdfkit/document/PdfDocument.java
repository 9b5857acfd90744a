// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.exceptions.PSPDFKitException;
import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.framework.PageDrawer;
import com.pspdfkit.utils.Size;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Single;

/**
 * An opened PDF: page count and page sizes in points (read with Apache PDFBox), the annotations added to it,
 * page rendering, and saving the annotations into the file.
 */
public class PdfDocument {
    /** Marks the annotations this class wrote into the file, so a later save replaces them. */
    private static final COSName ANNOTATION_ID = COSName.getPDFName("PSPDFKitAnnotationId");

    private final Context context;
    private final Uri uri;
    private byte[] bytes;
    private final Size[] pageSizes;
    private final PointF[] pageOrigins;
    private final EnumSet<DocumentPermissions> permissions = EnumSet.noneOf(DocumentPermissions.class);
    private final AnnotationProvider annotationProvider;
    private final InternalPdfDocument internal = new InternalPdfDocument(this);
    private final Map<Annotation, String> annotationIds = new IdentityHashMap<>();
    private final Set<String> writtenIds = new HashSet<>();
    private Bitmap contentCache;
    private String contentCacheKey;

    PdfDocument(Context context, Uri uri, byte[] bytes) {
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.bytes = bytes;
        try (PDDocument document = PDDocument.load(bytes)) {
            int count = document.getNumberOfPages();
            pageSizes = new Size[count];
            pageOrigins = new PointF[count];
            for (int i = 0; i < count; i++) {
                PDPage page = document.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                pageSizes[i] = turned ? new Size(box.getHeight(), box.getWidth()) : new Size(box.getWidth(), box.getHeight());
                pageOrigins[i] = new PointF(box.getLowerLeftX(), box.getLowerLeftY());
            }
            // This stub maps only five permissions from PDFBox and never sets
            // EXTRACT_ACCESSIBILITY, ASSEMBLE or PRINT_HIGH_QUALITY, even when the file allows
            // them. The SDK reports the permissions the file grants.
            AccessPermission access = document.getCurrentAccessPermission();
            if (access.canPrint()) permissions.add(DocumentPermissions.PRINTING);
            if (access.canModify()) permissions.add(DocumentPermissions.MODIFICATION);
            if (access.canExtractContent()) permissions.add(DocumentPermissions.EXTRACT);
            if (access.canModifyAnnotations()) permissions.add(DocumentPermissions.ANNOTATIONS_AND_FORMS);
            if (access.canFillInForm()) permissions.add(DocumentPermissions.FILL_FORMS);
        } catch (IOException e) {
            throw new PSPDFKitException("Not a readable PDF document: " + uri, e);
        }
        annotationProvider = new AnnotationProvider(pageSizes.length);
    }

    public int getPageCount() { return pageSizes.length; }

    /** The page's size in PDF points (crop box, rotation applied). */
    public Size getPageSize(int pageIndex) {
        checkPage(pageIndex);
        return pageSizes[pageIndex];
    }

    private void checkPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pageSizes.length) {
            throw new IllegalArgumentException("Invalid page index " + pageIndex + " (" + pageSizes.length + " pages).");
        }
    }

    public AnnotationProvider getAnnotationProvider() { return annotationProvider; }

    public DocumentSource getDocumentSource() { return new DocumentSource(uri); }

    public Uri getUri() { return uri; }

    public EnumSet<DocumentPermissions> getPermissions() { return EnumSet.copyOf(permissions); }

    /** Whether the document's source can be written (a file that may be changed, or a content Uri). */
    public boolean isValidForEditing() {
        return !"file".equals(uri.getScheme()) || new File(uri.getPath()).canWrite();
    }

    public DocumentSaveOptions getDefaultDocumentSaveOptions() { return new DocumentSaveOptions(); }

    public InternalPdfDocument getInternal() { return internal; }

    public boolean saveIfModified() {
        return saveIfModified(getDefaultDocumentSaveOptions());
    }

    /**
     * Writes the current annotations into the document's file if they changed since the last save (ink, line,
     * square, circle, free text and note annotations become PDF annotations with appearance streams). Returns
     * whether anything was written.
     */
    public synchronized boolean saveIfModified(DocumentSaveOptions options) {
        if (!annotationProvider.isModified()) return false;
        try (PDDocument document = PDDocument.load(bytes)) {
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < pageSizes.length; i++) {
                PDPage page = document.getPage(i);
                List<PDAnnotation> pdfAnnotations = page.getAnnotations();
                pdfAnnotations.removeIf(a -> writtenIds.contains(a.getCOSObject().getString(ANNOTATION_ID)));
                for (Annotation annotation : annotationProvider.getAnnotations(i)) {
                    String id = annotationIds.get(annotation);
                    if (id == null) annotationIds.put(annotation, id = UUID.randomUUID().toString());
                    PDAnnotation pdfAnnotation = toPdfAnnotation(document, page, annotation, pageOrigins[i]);
                    if (pdfAnnotation == null) continue;
                    pdfAnnotation.getCOSObject().setString(ANNOTATION_ID, id);
                    pdfAnnotations.add(pdfAnnotation);
                    ids.add(id);
                }
                page.setAnnotations(pdfAnnotations);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            byte[] saved = out.toByteArray();
            try (OutputStream file = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                    : context.getContentResolver().openOutputStream(uri, "w")) {
                file.write(saved);
            }
            bytes = saved;
            writtenIds.clear();
            writtenIds.addAll(ids);
            annotationProvider.clearModified();
            return true;
        } catch (IOException e) {
            throw new PSPDFKitException("Could not save the document " + uri, e);
        }
    }

    /** Saves when subscribed, on the subscribing thread; emits whether anything was written. */
    public Single<Boolean> saveIfModifiedAsync() {
        return Single.fromCallable(this::saveIfModified);
    }

    private static PDAnnotation toPdfAnnotation(PDDocument document, PDPage page, Annotation a, PointF origin) {
        PDAnnotationMarkup markup;
        switch (a.getType()) {
            case INK:
                markup = new PDAnnotationMarkup();
                markup.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_INK);
                List<List<PointF>> lines = ((InkAnnotation) a).getLines();
                float[][] inkList = new float[lines.size()][];
                for (int i = 0; i < lines.size(); i++) {
                    inkList[i] = new float[lines.get(i).size() * 2];
                    for (int j = 0; j < lines.get(i).size(); j++) {
                        inkList[i][2 * j] = origin.x + lines.get(i).get(j).x;
                        inkList[i][2 * j + 1] = origin.y + lines.get(i).get(j).y;
                    }
                }
                markup.setInkList(inkList);
                break;
            case LINE:
                PDAnnotationLine line = new PDAnnotationLine();
                List<PointF> points = ((LineAnnotation) a).getPoints();
                line.setLine(new float[]{origin.x + points.get(0).x, origin.y + points.get(0).y,
                        origin.x + points.get(1).x, origin.y + points.get(1).y});
                markup = line;
                break;
            case SQUARE:
            case CIRCLE:
                PDAnnotationSquareCircle shape = new PDAnnotationSquareCircle(a.getType().name().equals("SQUARE")
                        ? PDAnnotationSquareCircle.SUB_TYPE_SQUARE : PDAnnotationSquareCircle.SUB_TYPE_CIRCLE);
                if (a.getFillColor() != 0) shape.setInteriorColor(color(a.getFillColor()));
                markup = shape;
                break;
            case FREETEXT:
                markup = new PDAnnotationMarkup();
                markup.getCOSObject().setName(COSName.SUBTYPE, PDAnnotationMarkup.SUB_TYPE_FREETEXT);
                int text = ((FreeTextAnnotation) a).getTextStrokeColor();
                markup.setDefaultAppearance(String.format(java.util.Locale.US, "/Helv %.1f Tf %.3f %.3f %.3f rg",
                        ((FreeTextAnnotation) a).getTextSize(), Color.red(text) / 255f, Color.green(text) / 255f, Color.blue(text) / 255f));
                break;
            case NOTE:
                PDAnnotationText note = new PDAnnotationText();
                if (((NoteAnnotation) a).getIconName() != null) note.setName(((NoteAnnotation) a).getIconName());
                markup = note;
                break;
            // In this stub, any other annotation type, such as underline or highlight markup, is
            // left out of the saved file. The SDK, by contrast, writes every annotation type it
            // supports into the PDF.
            default:
                return null;
        }
        RectF box = a.getBoundingBox();
        markup.setRectangle(new PDRectangle(origin.x + box.left, origin.y + box.bottom, box.width(), box.top - box.bottom));
        markup.setContents(a.getContents());
        markup.setAnnotationName(a.getName());
        markup.setColor(color(a.getType().name().equals("FREETEXT") ? a.getFillColor() : a.getColor()));
        markup.setTitlePopup(a.getCreator());
        markup.setConstantOpacity(a.getAlpha());
        markup.setPrinted(true);
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(a.getBorderWidth());
        markup.setBorderStyle(border);
        markup.setPage(page);
        try {
            markup.constructAppearances(document);
        } catch (RuntimeException e) {
            // The annotation is still written; viewers draw it from its properties.
        }
        return markup;
    }

    private static PDColor color(int color) {
        return new PDColor(new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f},
                PDDeviceRGB.INSTANCE);
    }

    public Bitmap renderPageToBitmap(Context context, int pageIndex, int width, int height) {
        return renderPageToBitmap(context, pageIndex, width, height, null);
    }

    /**
     * A width x height bitmap of the page with its annotations: the page fills the bitmap, or with a region
     * the page is scaled to the region's size and placed at its position.
     */
    public Bitmap renderPageToBitmap(Context context, int pageIndex, int width, int height, PageRenderConfiguration configuration) {
        checkPage(pageIndex);
        boolean region = configuration != null && configuration.hasRegion;
        float x = region ? configuration.regionX : 0, y = region ? configuration.regionY : 0;
        float pageWidth = region ? configuration.regionWidth : width, pageHeight = region ? configuration.regionHeight : height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Bitmap content = renderPageContent(pageIndex, Math.round(pageWidth), Math.round(pageHeight));
        if (content != null) canvas.drawBitmap(content, x, y, null);
        Size size = pageSizes[pageIndex];
        PageDrawer.drawAnnotations(canvas, annotationProvider.getAnnotations(pageIndex),
                PageDrawer.pdfToCanvas(size.width, size.height, x, y, pageWidth, pageHeight));
        return bitmap;
    }

    /** The page's own content (PDFBox's renderer), or null where that renderer can't run. */
    private synchronized Bitmap renderPageContent(int pageIndex, int width, int height) {
        String key = pageIndex + ":" + width + "x" + height + ":" + bytes.length;
        if (key.equals(contentCacheKey)) return contentCache;
        try (PDDocument document = PDDocument.load(bytes)) {
            float scale = width / pageSizes[pageIndex].width;
            java.awt.image.BufferedImage image = new PDFRenderer(document).renderImage(pageIndex, scale);
            int w = Math.min(width, image.getWidth()), h = Math.min(height, image.getHeight());
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            contentCache = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            contentCache = null;
        }
        contentCacheKey = key;
        return contentCache;
    }
}
