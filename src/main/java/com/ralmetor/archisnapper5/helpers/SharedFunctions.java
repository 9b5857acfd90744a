/*
 * Presents the dialog for starting a new report on a site and launches the activity for the chosen
 * option. initDialogNewReport first brings the site's visits up to date in Realm, then decides
 * which buttons to show from the stored categories and the last visit, and then wires each button.
 * The three start options all go through startActivityWithCheck. It adds the site UUID to the
 * intent and dismisses the dialog; for cloning, it refreshes checklist pictures on an
 * AsyncTaskChain before starting ReportEditActivity.
 */
package com.ralmetor.archisnapper5.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.Category;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;
import com.ralmetor.archisnapper5.views.activities.ChecklistChooserKActivity;
import com.ralmetor.archisnapper5.views.activities.ReportEditActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class SharedFunctions {


    public static void initDialogNewReport(Context context, Site site ){
        final Dialog dialog = new Dialog(context);

        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.custom_alert_dialog_new_report_v2);
        LinearLayout startFromCategoriesButton = (LinearLayout) dialog.findViewById(R.id.button_start_from_categories_dialog);
        LinearLayout startFromChecklistButton = (LinearLayout) dialog.findViewById(R.id.button_start_from_checklist_dialog);
        LinearLayout cloneLastReport = (LinearLayout) dialog.findViewById(R.id.button_clone_last_report_dialog);
        LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.button_cancel_dialog_new_report);
        FrameLayout progressBarLayout = (FrameLayout) dialog.findViewById(R.id.progress_bar_layout_dialog);
        // The overlay swallows every touch, so the buttons beneath cannot be pressed while it is
        // visible.
        progressBarLayout.setOnTouchListener((v, event) -> true);

        // A one-element array lets the transaction lambda replace the last visit after parsing.
        final Visit[] lastVisit = {site.lastVisit()};
        cloneLastReport.setVisibility(View.GONE);

        // Visits still held as raw JSON are parsed into Realm inside a transaction, the last visit
        // is re-read from the parsed data, and the JSON is cleared so later opens skip the
        // parsing.
        if(site.getVisitsStringJson() != null ) {
            progressBarLayout.setVisibility(View.VISIBLE);
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 -> {
                site.parsingVisits(site, realm);
                lastVisit[0] = site.lastVisit();
                site.setVisitsStringJson(null);
            });
            realm.close();
        }
        Realm realm = Realm.getDefaultInstance();

        RealmResults<Category> fetchedCategories = realm.where(Category.class).findAll();


        // Starting from categories is offered only when at least one Category is stored.
        if(fetchedCategories.size() == 0){
            startFromCategoriesButton.setVisibility(View.GONE);
        }else{
            startFromCategoriesButton.setVisibility(View.VISIBLE);
        }
        realm.close();

        progressBarLayout.setVisibility(View.GONE);

        // Cloning is offered when a last visit exists or unparsed visit JSON is still present.
        if(lastVisit[0] == null && site.getVisitsStringJson() == null){
            cloneLastReport.setVisibility(View.GONE);
        }else{
            cloneLastReport.setVisibility(View.VISIBLE);
        }

        startFromCategoriesButton.setOnClickListener(v -> {
            // Each button disables itself on the first click so a quick second tap cannot launch
            // the activity twice.
            v.setEnabled(false);
            Intent i = new Intent(context, ReportEditActivity.class);
            startActivityWithCheck(site, i, context, dialog, false);
        });

        startFromChecklistButton.setOnClickListener(v -> {
            v.setEnabled(false);
            Intent i = new Intent(context, ChecklistChooserKActivity.class);
            startActivityWithCheck(site, i, context, dialog, false);
        });

        cloneLastReport.setOnClickListener(v -> {
            v.setEnabled(false);
            final Intent[] i = {new Intent(context, ReportEditActivity.class)};
            Visit visitToParse = site.lastVisit();
            // The visit is reloaded from the server only when the device is online and the last
            // visit has a positive server id; with no network or an id of 0 the clone starts from
            // local data.
            boolean isDataAvailable = AndroidExtensionsKt.isNetworkAvailable(context) && visitToParse != null && visitToParse.getVisitId() > 0;
            if(isDataAvailable)
            {
                // The clone proceeds whether the reload succeeds or fails, so a failed request
                // only means the local copy is used.
                ApiHelperImpl.loadSingleVisit( site.getId(), lastVisit[0].getUuid(), new ApiHelperImpl.ResponseInteraction<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        startActivityWithCheck(site, i[0], context, dialog, true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        startActivityWithCheck(site, i[0], context, dialog, true);
                    }
                }, false);
            }
            else
            {
                startActivityWithCheck(site, i[0], context, dialog, true);
            }



        });

        cancelButton.setOnClickListener(v -> {
            v.setEnabled(false);
            dialog.dismiss();
        });

        dialog.show();
    }

    private static void startActivityWithCheck(Site site, Intent i, Context context, Dialog dialog, Boolean isCloned) {
        // The receiving activity identifies the site by this extra.
        i.putExtra("site_uuid", site.getUuid());
        if(isCloned){
            // The first step ends by handing next to getPictureUpdates, so the activity starts
            // only after that call continues the chain.
            new AsyncTaskChain().doNext(next -> {
                i.putExtra("clone_last_report", true);
                Realm realm = Realm.getDefaultInstance();
                ArrayList<ChecklistPicture> checklistPictures = new ArrayList<>();
                // Offline, the list stays empty but getPictureUpdates is still called, so the
                // chain still advances.
                if(AndroidExtensionsKt.isNetworkAvailable(context)){
                    if(site.lastVisit() != null){
                        for(ChecklistPicture checklistPicture : site.lastVisit().getCheckListImage()){
                            // Only pictures that have an image path are passed on for updating.
                            if(checklistPicture.getImagePath() != null){
                                checklistPictures.add(checklistPicture);
                            }
                        }
                    }
                    ChecklistPicture.getPictureUpdates(checklistPictures, realm, next);
                }else{
                    ChecklistPicture.getPictureUpdates(checklistPictures, realm, next);
                }

            }).doNext(next -> {
                context.startActivity(i);
            }).start();
        }else{
            context.startActivity(i);
        }

        // The dialog is dismissed right away; in the clone case this happens before the chained
        // steps finish.
        dialog.dismiss();
    }


}
