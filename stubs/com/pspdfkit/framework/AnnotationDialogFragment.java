// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

/** A dialog that edits one annotation; the fragment that shows it fills the fields. */
public abstract class AnnotationDialogFragment extends AppCompatDialogFragment {
    /** Set when the user asked to delete the annotation. */
    protected boolean delete;
    protected EditSink onEditRecordedListener;
    protected AnnotationDefaultsManager annotationDefaultsManager;
    protected AnnotationPreferencesManager annotationPreferences;
    protected PdfConfiguration configuration;
    protected PdfDocument document;

    protected abstract void setAnnotation(Annotation annotation);

    public void onAnnotationUpdated(Annotation annotation) {}

    public void onAnnotationRemoved(Annotation annotation) {}
}
