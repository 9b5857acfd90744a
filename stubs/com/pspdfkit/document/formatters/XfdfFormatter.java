// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.document.formatters;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Xml;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.forms.FormField;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * XFDF (XML) import and export of annotations and form field values. Handles free text, note, square,
 * circle, ink and line annotations; others are skipped.
 */
public final class XfdfFormatter {
    private static final String NS = "http://ns.adobe.com/xfdf/";

    public static Single<List<Annotation>> parseXfdfAsync(PdfDocument document, DataProvider dataProvider) {
        return Single.fromCallable(() -> parseXfdf(document, dataProvider));
    }

    /** The annotations in the XFDF data, created (not yet added to the document). */
    public static List<Annotation> parseXfdf(PdfDocument document, DataProvider dataProvider) {
        List<Annotation> annotations = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(dataProvider.read(dataProvider.getSize(), 0)), "UTF-8");
            Annotation current = null;
            List<List<PointF>> gesture = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if (tag.equals("contents") && current != null) {
                    current.setContents(parser.nextText());
                } else if (tag.equals("gesture") && gesture != null) {
                    List<PointF> line = new ArrayList<>();
                    for (String point : parser.nextText().trim().split(";")) {
                        String[] xy = point.split(",");
                        line.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                    }
                    gesture.add(line);
                    ((InkAnnotation) current).setLines(gesture);
                } else if (parser.getAttributeValue(null, "page") != null) {
                    current = create(tag, parser);
                    gesture = current instanceof InkAnnotation ? new ArrayList<>() : null;
                    if (current != null) annotations.add(current);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Not valid XFDF data.", e);
        }
        return annotations;
    }

    private static Annotation create(String tag, XmlPullParser parser) {
        int page = Integer.parseInt(parser.getAttributeValue(null, "page"));
        float[] r = floats(parser.getAttributeValue(null, "rect"));
        RectF rect = new RectF(r[0], r[3], r[2], r[1]);
        Annotation annotation;
        switch (tag) {
            case "freetext": annotation = new FreeTextAnnotation(page, rect, ""); break;
            case "text": annotation = new NoteAnnotation(page, rect, "", parser.getAttributeValue(null, "icon")); break;
            case "square": annotation = new SquareAnnotation(page, rect); break;
            case "circle": annotation = new CircleAnnotation(page, rect); break;
            case "ink": annotation = new InkAnnotation(page); break;
            case "line":
                float[] p = floats(parser.getAttributeValue(null, "start") + "," + parser.getAttributeValue(null, "end"));
                annotation = new LineAnnotation(page, new PointF(p[0], p[1]), new PointF(p[2], p[3]));
                break;
            default: return null;
        }
        String name = parser.getAttributeValue(null, "name");
        if (name != null) annotation.setName(name);
        String color = parser.getAttributeValue(null, "color");
        if (color != null) annotation.setColor(Color.parseColor(color));
        String width = parser.getAttributeValue(null, "width");
        if (width != null) annotation.setBorderWidth(Float.parseFloat(width));
        String title = parser.getAttributeValue(null, "title");
        if (title != null) annotation.setCreator(title);
        return annotation;
    }

    private static float[] floats(String csv) {
        String[] parts = csv.split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i].trim());
        return values;
    }

    public static Completable writeXfdfAsync(PdfDocument document, List<Annotation> annotations,
                                             List<FormField> formFields, OutputStream outputStream) {
        return Completable.fromAction(() -> writeXfdf(document, annotations, formFields, outputStream));
    }

    /** Writes the annotations and form field values as XFDF; the stream is flushed, not closed. */
    public static void writeXfdf(PdfDocument document, List<Annotation> annotations, List<FormField> formFields,
                                 OutputStream outputStream) {
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(outputStream, "UTF-8");
            xml.startDocument("UTF-8", null);
            xml.startTag(null, "xfdf").attribute(null, "xmlns", NS);
            xml.startTag(null, "annots");
            for (Annotation a : annotations) writeAnnotation(xml, a);
            xml.endTag(null, "annots");
            xml.startTag(null, "fields");
            for (FormField field : formFields) {
                xml.startTag(null, "field").attribute(null, "name", field.getName());
                xml.startTag(null, "value").text(field.getValue() == null ? "" : field.getValue()).endTag(null, "value");
                xml.endTag(null, "field");
            }
            xml.endTag(null, "fields");
            xml.endTag(null, "xfdf");
            xml.endDocument();
            outputStream.flush();
        } catch (Exception e) {
            throw new IllegalStateException("Could not write XFDF.", e);
        }
    }

    private static void writeAnnotation(XmlSerializer xml, Annotation a) throws java.io.IOException {
        String tag;
        switch (a.getType()) {
            case FREETEXT: tag = "freetext"; break;
            case NOTE: tag = "text"; break;
            case SQUARE: tag = "square"; break;
            case CIRCLE: tag = "circle"; break;
            case INK: tag = "ink"; break;
            case LINE: tag = "line"; break;
            default: return;
        }
        RectF box = a.getBoundingBox();
        xml.startTag(null, tag).attribute(null, "page", String.valueOf(a.getPageIndex()))
                .attribute(null, "rect", String.format(Locale.US, "%f,%f,%f,%f", box.left, box.bottom, box.right, box.top))
                .attribute(null, "color", String.format("#%06X", a.getColor() & 0xffffff))
                .attribute(null, "width", String.valueOf(a.getBorderWidth()));
        if (a.getName() != null) xml.attribute(null, "name", a.getName());
        if (a.getCreator() != null) xml.attribute(null, "title", a.getCreator());
        if (a instanceof NoteAnnotation && ((NoteAnnotation) a).getIconName() != null) {
            xml.attribute(null, "icon", ((NoteAnnotation) a).getIconName());
        }
        if (a instanceof LineAnnotation && ((LineAnnotation) a).getPoints().size() == 2) {
            PointF s = ((LineAnnotation) a).getPoints().get(0), e = ((LineAnnotation) a).getPoints().get(1);
            xml.attribute(null, "start", s.x + "," + s.y).attribute(null, "end", e.x + "," + e.y);
        }
        if (a.getContents() != null) xml.startTag(null, "contents").text(a.getContents()).endTag(null, "contents");
        if (a instanceof InkAnnotation) {
            xml.startTag(null, "inklist");
            for (List<PointF> line : ((InkAnnotation) a).getLines()) {
                StringBuilder points = new StringBuilder();
                for (PointF p : line) points.append(points.length() > 0 ? ";" : "").append(p.x).append(',').append(p.y);
                xml.startTag(null, "gesture").text(points.toString()).endTag(null, "gesture");
            }
            xml.endTag(null, "inklist");
        }
        xml.endTag(null, tag);
    }
}
