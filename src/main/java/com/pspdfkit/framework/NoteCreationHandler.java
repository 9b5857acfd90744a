/*
 * Creates a note annotation when the user taps a page: a down event stores the raw screen
 * position, and an up event within the touch slop of it places a 32 by 32 point note centred on
 * the tap. attach must run first, since it supplies the page layout, document, event bus and page
 * index used to build the note. The note is added on a computation thread; once that completes on
 * the main thread, the addition is recorded as a deletion edit, the note is selected, editing mode
 * is entered and the annotation editor is shown.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Interactions module for creating note annotations.
 */
public final class NoteCreationHandler implements AnnotationToolHandler {

    /**
     * Kept only for the touch-slop check between down and up.
     */
    private Context context;
    final CreationModeController controller;
    PageLayout pageLayout;
    PdfDocument document;
    private int pageIndex;
    /**
     * Raw screen coordinates of the last down event; null until a down arrives and cleared once a
     * note is placed, so an up with no recorded down creates nothing.
     */
    private Point touchDownPoint;
    EventBus eventBus;

    public NoteCreationHandler(CreationModeController controller) {
        this.controller = controller;
        context = controller.getContext();
    }

    @Override
    public final void attach(PageLayoutChild child, EventBus eventBus) {
        pageLayout = child.getParentView();
        this.eventBus = eventBus;
        PageLayout.State state = pageLayout.getState();
        document = state.document;
        pageIndex = pageLayout.getState().pageIndex;
        controller.registerHandler(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && touchDownPoint != null) {
            // Both ends use raw screen coordinates, matching how the down point was stored; an up
            // that moved past the slop creates no note.
            if (!DrawableUtils
                    .exceedsTouchSlop(context, touchDownPoint.x, touchDownPoint.y, (int) event.getRawX(), (int) event.getRawY())) {
                // Place the icon at the tap location.
                RectF annotationPageBox = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
                // The zero-size box is mapped into PDF coordinates, so the inset below is in PDF
                // points, not pixels: a tap mapping to (100, 200) gives the box (84, 184)–(116,
                // 216).
                MatrixUtils.toPdfRectInPlace(annotationPageBox, pageLayout.getPdfToViewTransformation((Matrix) null));
                // Increase the box by 16pt (32 x 32 box)
                annotationPageBox.inset(-16.f, -16.f);

                // Use the note icon from the annotation preferences.
                String noteAnnotationIconName =
                        controller.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE);

                // The note starts with empty contents; the editor shown after creation is where
                // text gets entered.
                final NoteAnnotation annotation = new NoteAnnotation(pageIndex, annotationPageBox, "", noteAnnotationIconName);
                // prepareAnnotation runs before setColor, so the preference color set below is the
                // one the note keeps.
                controller.prepareAnnotation(annotation);

                int color = controller.getFragment().getAnnotationPreferences().getColor(AnnotationTool.NOTE);
                //noinspection ResourceType
                annotation.setColor(color);

                Completable completable = document.getInternal().getInternalAnnotationProvider().addAnnotationToPageAsync(annotation);
                // Initialized before subscribing because onComplete uses BitmapPool.getAnalytics.
                BitmapPool.ensureInitialized();
                completable
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleCompletableObserver() {
                            @Override
                            public void onError(Throwable throwable) {
                                // On failure only a log entry is made: nothing is selected or
                                // recorded, and the tap is already consumed.
                                Logger2.log(2, "NoteCreationHandler", throwable, "Failed to create note annotation.", new Object[0]);
                            }

                            @Override
                            public void onComplete() {
                                // The creation is recorded as a deletion edit of the new note.
                                controller.getEditRecorder().record(AnnotationEdit.forDeletion(annotation));
                                pageLayout.getPageEditor().selectAnnotations(new Annotation[]{annotation});
                                controller.getFragment().enterAnnotationEditingMode(annotation);
                                eventBus.post(new Commands.ShowAnnotationEditor(annotation, true));
                                BitmapPool.getAnalytics().event("create_annotation").withAnnotation(annotation).send();
                            }
                        });
                // Cleared so a later up without its own down cannot place a second note.
                touchDownPoint = null;
                return true;
            }
        }
        // Also reached for an up that moved beyond the slop or had no recorded down; such ups fall
        // through to return false.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownPoint = new Point((int) event.getRawX(), (int) event.getRawY());
            return true;
        }
        return false;
    }

    @Override
    public final void onPageTransformChanged(Matrix currentTransform) {
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final boolean finishEditing() {
        return false;
    }

    @Override
    public final boolean exit() {
        controller.unregisterHandler(this);
        return false;
    }

    @Override
    public final boolean detach() {
        controller.unregisterHandler(this);
        return false;
    }

    @Override
    public final InteractionType getInteractionType() {
        return InteractionType.NOTE_ANNOTATIONS;
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }
}
