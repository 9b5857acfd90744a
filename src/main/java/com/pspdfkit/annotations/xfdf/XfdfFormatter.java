package com.pspdfkit.annotations.xfdf;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.forms.FormField;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.OutputStream;
import java.util.List;

/**
 * Provides helper methods for parsing and writing XFDF files with annotations and form fields.
 *
 * @deprecated Use {@link com.pspdfkit.document.formatters.XfdfFormatter} instead.
 */
@Deprecated
public final class XfdfFormatter {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private XfdfFormatter() {
        // This is a static utility class.
    }

    /**
     * Parses annotations from a XFDF file.
     *
     * @param document An opened document to create the annotations for.
     * @param dataProvider Provides the raw XFDF data.
     *
     * @return A single emitting the list of annotations parsed from the XFDF file.
     *
     * @deprecated Use {@link com.pspdfkit.document.formatters.XfdfFormatter} instead.
     */
    @Deprecated
    public static Single<List<Annotation>> parseXfdfAsync(final PdfDocument document,
                                                          final DataProvider dataProvider) {
        // Forwards the arguments unchanged, so parsing behaviour, threading and error signalling
        // all come from the replacement formatter. Change behaviour there, not here.
        return com.pspdfkit.document.formatters.XfdfFormatter.parseXfdfAsync(document, dataProvider);
    }

    /**
     * Parses annotations from a XFDF file.
     * This operation may take long and you should perform it on a background thread.
     *
     * @param document An opened document to create the annotations for.
     * @param dataProvider Provides the raw XFDF data.
     *
     * @return A list of annotations parsed from the XFDF file.
     *
     * @deprecated Use {@link com.pspdfkit.document.formatters.XfdfFormatter} instead.
     */
    @Deprecated
    public static List<Annotation> parseXfdf(final PdfDocument document,
                                             final DataProvider dataProvider) {
        // Synchronous counterpart of parseXfdfAsync. It returns only after parsing completes,
        // which is why callers are told to run it off the main thread.
        return com.pspdfkit.document.formatters.XfdfFormatter.parseXfdf(document, dataProvider);
    }

    /**
     * Save annotations and form fields using the XFDF file format.
     *
     * @param document A document containing the required form fields.
     * @param annotations Annotations to save.
     * @param formFields Form fields to save.
     * @param outputStream A stream to write the data to. It's up to the user to close or flush this stream.
     *
     * @return A completable that can be subscribed to on a background thread.
     *
     * @deprecated Use {@link com.pspdfkit.document.formatters.XfdfFormatter} instead.
     */
    @Deprecated
    public static Completable writeXfdfAsync(final PdfDocument document,
                                             final List<Annotation> annotations,
                                             final List<FormField> formFields,
                                             final OutputStream outputStream) {
        // The stream is handed through as is and is neither closed nor flushed here. The caller
        // keeps ownership and must close it after the completable finishes.
        return com.pspdfkit.document.formatters.XfdfFormatter.writeXfdfAsync(document, annotations, formFields, outputStream);
    }

    /**
     * Save annotations and form fields using the XFDF file format.
     *
     * @param document A document containing the required form fields.
     * @param annotations Annotations to save.
     * @param formFields Form fields to save.
     *
     * @param outputStream A stream to write the data to. It's up to the user to close or flush this stream.
     *
     * @deprecated Use {@link com.pspdfkit.document.formatters.XfdfFormatter} instead.
     */
    @Deprecated
    public static void writeXfdf(final PdfDocument document,
                                 final List<Annotation> annotations,
                                 final List<FormField> formFields,
                                 final OutputStream outputStream) {
        // Blocking variant of writeXfdfAsync with the same stream ownership rule: the caller
        // closes or flushes the stream.
        com.pspdfkit.document.formatters.XfdfFormatter.writeXfdf(document, annotations, formFields, outputStream);
    }
}
