/*
 * Shows a PDF with checklist-item markers drawn as small boxed free-text annotations, and lets
 * taps place, move, edit or delete them while saving positions to Realm. It works in one of two
 * states. With mChecklistItem set, any page tap moves that single item. With only mVisit set, a
 * tap on a marker opens an Edit/Relocate/Remove menu and a tap elsewhere opens the remark editor
 * for a new item. Every change ends in redrawAnnotations, which wipes all annotations and rebuilds
 * them from the model; the Realm is opened on first write and closed in onDestroy.
 */
package com.ralmetor.archisnapper5.views.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.Size;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.views.activities.RemarkEditActivity;

import java.util.List;

import io.realm.Realm;

@Deprecated
public class CustomPDFFragment extends PdfFragment {
    /**
     * When non-null, the fragment is in single-item mode, and this takes precedence over mVisit in
     * both drawing and tap handling.
     */
    private ChecklistItem mChecklistItem;
    private Visit mVisit;
    /**
     * The PDF's record, whose id is compared with each item's doc id so only markers for this
     * document are drawn; it must be set before any redraw or tap.
     */
    private Document mDocument;
    private int mMode;
    private Context mContext;
    /**
     * Opened by whichever tap handler needs it first and closed in onDestroy, so one instance
     * serves all writes during the fragment's life.
     */
    private Realm realm;
    /**
     * Set when the user confirms Relocate; while set, the next page tap moves this annotation's
     * item instead of doing the normal action, and is then cleared.
     */
    private Annotation relocateAnnotation = null;

    /**
     * Rebuilds markers from the model by first removing every annotation from every page and then
     * adding one per matching item, so markers of moved or deleted items vanish. It reads
     * getDocument() straight away, so the document must already be loaded.
     */
    public void redrawAnnotations(){
        PdfDocument pdfDocument = getDocument();
        int pageCount = pdfDocument.getPageCount();
        for(int i = 0; i < pageCount; i++){
            List<Annotation> annotationList = pdfDocument.getAnnotationProvider().getAnnotations(i);
            for (Annotation annotation:  annotationList) {
                pdfDocument.getAnnotationProvider().removeAnnotationFromPage(annotation);
                notifyAnnotationHasChanged(annotation);
            }
        }
        // Single-item mode labels its one marker "A", while visit mode labels markers by list
        // index, so the first item shows "0" and the second "1", and removing an item renumbers
        // those after it.
        if(mChecklistItem != null){
            addAnnotationFor(mChecklistItem, "A");
        } else if(mVisit!=null){
            for (int i = 0; i < mVisit.getChecklistItems().size(); i++){
                String label = String.valueOf(i);
                ChecklistItem checklistItem = mVisit.getChecklistItems().get(i);
                addAnnotationFor(checklistItem, label);
            }
        }
    }

    /**
     * Skips items whose doc id differs from the open document, so items pinned to another PDF are
     * not drawn here.
     */
    private void addAnnotationFor(ChecklistItem checklistItem, String label) {
        if (mDocument.getId() == checklistItem.getDocId()) {
            addAnnotation(checklistItem.getUuid(), label, checklistItem.getMarkerPage(),
                    checklistItem.getMarkerX(), checklistItem.getMarkerY());
        }
    }

    private void addAnnotation(String name, String imgLbl, int page, float x, float y) {
        Log.d("PDF: annotation X/Y", "X:"+x+", Y: "+ y);

        // The default box side is 20 for an empty label and 44 otherwise, unless the document
        // defines a positive pointer size, which wins.
        int size = imgLbl.equals("") ? 20 : 44;

        if(mDocument != null && mDocument.getPointerSize() > 0){
            size = mDocument.getPointerSize();
        }

        // Centers a square of side size on the stored point; for x=100, y=200 and size=44 the box
        // runs from (78,178) to (122,222).
        RectF displayBox = new RectF((float)(x - size * 0.5),(float)(y - size * 0.5), (float)(x + size * 0.5),(float)(y + size * 0.5));
        FreeTextAnnotation freeTextAnnotation = new FreeTextAnnotation(page, displayBox, imgLbl);

        freeTextAnnotation.setTextStrokeColor(Color.BLACK);
        freeTextAnnotation.setBorderColor(Color.BLUE);
        freeTextAnnotation.setBorderWidth(2f);
        // The item's uuid goes into the annotation name, which the tap handlers later use to look
        // the item back up in Realm.
        freeTextAnnotation.setName(name);
        freeTextAnnotation.setBorderStyle(BorderStyle.SOLID);

        getDocument().getAnnotationProvider().addAnnotationToPage(freeTextAnnotation);
        notifyAnnotationHasChanged(freeTextAnnotation);

    }

    @Override
    public void onDestroy() {
        // Closes the Realm opened by the tap handlers before teardown, and nulls it so any later
        // use opens a fresh one.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    private void setup() {
        // Registers a listener whose load callback draws the markers and whose page-click callback
        // routes taps by mode; the other callbacks do nothing.
        addDocumentListener(new DocumentListener() {
            @Override
            public void onDocumentLoaded(@NonNull PdfDocument pdfDocument) {
                redrawAnnotations();
            }

            @Override
            public void onDocumentLoadFailed(@NonNull Throwable throwable) {

            }

            @Override
            public boolean onDocumentClick() {
                return false;
            }

            @Override
            public boolean onPageClick(@NonNull PdfDocument pdfDocument, int pageIndex,
                                       @Nullable MotionEvent motionEvent, @Nullable PointF pointF,
                                       @Nullable Annotation annotation) {
                Log.d("PDF",pointF.toString());
                // With no relocation pending, single-item mode moves the item to the tap point,
                // while visit mode either shows the marker menu or starts a new remark.
                if(relocateAnnotation == null){
                    if (mChecklistItem != null){
                        updateChecklistItemPosition(mChecklistItem, pointF, pageIndex);
                    } else if(mVisit != null){
                        // Only an annotation with a name, which addAnnotation sets to an item
                        // uuid, counts as a marker tap; a tap on empty space starts a new remark
                        // at the tap point.
                        if(annotation != null && annotation.getName() != null) {
                            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                            ad.setTitle("");
                            ad.setItems(new CharSequence[]
                                            {"Edit", "Relocate", "Remove", "Cancel"},
                                    (dialog, which) -> {
                                        switch (which) {
                                            case 0:
                                                openEditRemark(pageIndex, pointF, annotation.getName());
                                                break;
                                            // Relocate only arms relocateAnnotation once the user
                                            // taps OK; the move itself happens on the next page
                                            // tap.
                                            case 1:
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                                alertDialog.setTitle("Please select new location");
                                                alertDialog.setItems(new CharSequence[]
                                                                {"OK"},
                                                        (dialog1, which1) -> {
                                                            relocateAnnotation = annotation;
                                                        });
                                                alertDialog.create().show();
                                                break;
                                            // Remove deletes the item with this uuid from the
                                            // visit's list and from Realm in one transaction, then
                                            // redraws so its marker disappears; Cancel has no case
                                            // and does nothing.
                                            case 2:
                                                if(realm == null){
                                                    realm = Realm.getDefaultInstance();
                                                }

                                                realm.executeTransaction(realm1 -> {
                                                    ChecklistItem item = realm1.where(ChecklistItem.class)
                                                            .equalTo("uuid", annotation.getName())
                                                            .findFirst();
                                                    mVisit.getChecklistItems().remove(item);
                                                    realm1.where(ChecklistItem.class)
                                                            .equalTo("uuid", annotation.getName())
                                                            .findAll().deleteAllFromRealm();
                                                });

                                                redrawAnnotations();
                                                break;
                                        }
                                    });
                            ad.create().show();
                        } else{
                            openEditRemark(pageIndex, pointF, null);
                        }
                    }
                } else {
                    // With a relocation pending, this looks up the item by the stored annotation's
                    // uuid and moves it to the tapped point if it still exists. The pending state
                    // is cleared either way, so later taps behave normally.
                    if (realm == null) {
                        realm = Realm.getDefaultInstance();
                    }

                    String annotationUUID = relocateAnnotation.getName();
                    ChecklistItem item = realm.where(ChecklistItem.class).equalTo("uuid", annotationUUID).findFirst();
                    if (item != null){
                        updateChecklistItemPosition(item, pointF, pageIndex);
                    }
                    relocateAnnotation = null;
                }
                return false; // `true` if you handled the click and no further processing should be performed.
            }

            @Override
            public void onPageChanged(@NonNull PdfDocument pdfDocument, int i) {

            }

            @Override
            public void onDocumentZoomed(@NonNull PdfDocument pdfDocument, int i, float v) {

            }

            @Override
            public boolean onDocumentSave(@NonNull PdfDocument pdfDocument, @NonNull DocumentSaveOptions documentSaveOptions) {
                return false;
            }

            @Override
            public void onDocumentSaved(@NonNull PdfDocument pdfDocument) {

            }

            @Override
            public void onDocumentSaveFailed(@NonNull PdfDocument pdfDocument, @NonNull Throwable throwable) {

            }

            @Override
            public void onDocumentSaveCancelled(@NonNull PdfDocument pdfDocument) {

            }

            @Override
            public void onPageUpdated(@NonNull PdfDocument pdfDocument, int i) {

            }
        });
    }

    /**
     * Writes the new page, coordinates and this document's id onto the item in one transaction, so
     * an item pinned to another PDF moves onto this one. It then redraws so the marker shows at
     * its new spot.
     */
    private void updateChecklistItemPosition(ChecklistItem item, PointF pointF, int pageIndex) {
        if(realm == null){
            realm = Realm.getDefaultInstance();
        }
        realm.executeTransaction(realm -> {
            item.setMarkerPage(pageIndex);
            item.setMarkerX(pointF.x);
            item.setMarkerY(pointF.y);
            item.setDocId(mDocument.getId());
            item.markAsUpdated(realm);
            realm.copyToRealmOrUpdate(item);
        });

        redrawAnnotations();
    }

    /**
     * Opens the remark editor for the visit, so mVisit must be set. An existing item is passed by
     * uuid, while a new one gets the tap page, coordinates and document id so it can be pinned
     * there.
     */
    private void openEditRemark(int pageIndex, PointF pointF, String checkListItemUUID) {
        Intent resultIntent = new Intent(getActivity(), RemarkEditActivity.class);
        resultIntent.putExtra("site_uuid", mVisit.getSiteId());
        resultIntent.putExtra("visit_uuid", mVisit.getUuid());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkListItemUUID != null){
            resultIntent.putExtra("checklist_item_uuid", checkListItemUUID);
        } else {
            resultIntent.putExtra("marker_page", pageIndex);
            resultIntent.putExtra("marker_x", pointF.x);
            resultIntent.putExtra("marker_y", pointF.y);
            resultIntent.putExtra("marker_doc_id", mDocument.getId());
        }

        getActivity().startActivity(resultIntent);
    }

    /**
     * Renders the first page 2048 pixels wide with the height scaled to keep the aspect ratio; a
     * 612 by 792 page gives 792 * (2048 / 612), about 2650 pixels tall.
     */
    public void saveAsBitmap(){
        Size pageSize = getDocument().getPageSize(0);
        int thumbnailWidth = 2048;
        int thumbnailHeight = (int) (pageSize.height * (thumbnailWidth / pageSize.width));
        getDocument().renderPageToBitmap(getActivity(), 0, thumbnailWidth, thumbnailHeight);
    }
}
