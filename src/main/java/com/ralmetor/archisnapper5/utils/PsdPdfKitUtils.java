/*
 * Builds intents that open a PDF in the PSPDFKit viewer activity, with horizontal paging and pages
 * fitted to width. Both methods return null when an argument is null or PSPDFKit reports that the
 * URI cannot be opened, so callers must check for null before starting the activity.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.activity.UserInterfaceViewMode;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.ui.PdfActivityIntentBuilder;

import java.util.Collections;

public class PsdPdfKitUtils {
    /**
     * Opens a read-only view with the viewer's interface hidden. The editable annotation types
     * list contains only NONE, and the settings menu is hidden.
     */
    public static Intent getViewPdfFromURIIntent(Context context, Uri documentUri) {
        Intent intent = null;

        if (context == null || documentUri == null) {
            return intent;
        }

        // The openable check stops an intent being built for a URI the viewer cannot read.
        if (PSPDFKit.isOpenableUri(context, documentUri)) {
            PdfActivityConfiguration configuration = new PdfActivityConfiguration.Builder(context)
                    .scrollDirection(PageScrollDirection.HORIZONTAL)
                    .editableAnnotationTypes(Collections.singletonList(AnnotationType.NONE))
                    .hideSettingsMenu()
                    .setUserInterfaceViewMode(UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_HIDDEN)
                    .fitMode(PageFitMode.FIT_TO_WIDTH)
                    .build();

            intent = PdfActivityIntentBuilder
                    .fromUri(context, documentUri)
                    .configuration(configuration)
                    .build();
        }

        return intent;
    }

    /**
     * This variant lets the interface show and hide automatically and allows sharing. It switches
     * off annotations, bookmarks, outline, search, copy and paste, form editing and printing, and
     * shows no title.
     */
    public static Intent getViewOnlinePdfFromURIIntent(Context context, Uri documentUri) {
        Intent intent = null;

        if (context == null || documentUri == null) {
            return intent;
        }

        if (PSPDFKit.isOpenableUri(context, documentUri)) {
            PdfActivityConfiguration configuration = new PdfActivityConfiguration.Builder(context)
                    .scrollDirection(PageScrollDirection.HORIZONTAL)
                    .editableAnnotationTypes(Collections.singletonList(AnnotationType.NONE))
                    .hideSettingsMenu()
                    .setUserInterfaceViewMode(UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_AUTOMATIC)
                    .fitMode(PageFitMode.FIT_TO_WIDTH)
                    .enableShare()
                    .hideDocumentTitleOverlay()
                    .title("")
                    .disableAnnotationList()
                    .disableAnnotationEditing()
                    .disableBookmarkEditing()
                    .disableBookmarkList()
                    .disableCopyPaste()
                    .disableFormEditing()
                    .disableOutline()
                    .disablePrinting()
                    .disableSearch()
                    .build();

            intent = PdfActivityIntentBuilder
                    .fromUri(context, documentUri)
                    .configuration(configuration)
                    .build();
        }

        return intent;
    }
}
