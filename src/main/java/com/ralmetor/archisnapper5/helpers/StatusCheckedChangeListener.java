/*
 * Saves the status chosen on a segmented radio group for one checklist item and recolours the
 * group to match. Each radio button carries a tag made of the item's UUID and a status joined by
 * "%". setTagForSegmentedRadio writes this tag, and getUuidFromTag and getStatusFromTag split it
 * back. When a button becomes checked, the listener saves that status to Realm and picks the tint
 * and background from it.
 */
package com.ralmetor.archisnapper5.helpers;

import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;

import java.util.Date;

import timber.log.Timber;

public class StatusCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
    public static final String TAG_SPLIT_SYMBOL = "%";
    private SegmentedGroup segment;
    private String checklistItemUuid;

    public StatusCheckedChangeListener(String checklistItemUuid, SegmentedGroup segmentedGroup) {
        this.segment = segmentedGroup;
        this.checklistItemUuid = checklistItemUuid;
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // Checking one button in a group unchecks another, so only the checked event is handled,
        // which avoids saving twice.
        if(!isChecked){
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        final ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", checklistItemUuid).findFirst();

        realm.executeTransaction(realm1 -> {
            String uuidFromTag = getUuidFromTag(buttonView.getTag());
            // The status is written only when the tag's UUID matches the item this listener was
            // built for; setting uploaded to false marks the change as not yet sent.
            if(checklistItem.getUuid().equals(uuidFromTag)) {
                checklistItem.setStatus(getStatusFromTag(buttonView.getTag()));
                checklistItem.setUpdatedAt(new Date());
                checklistItem.setUploaded(false);
            }
            else
            {
                Timber.e("uuid not equals");
            }
        });
        realm.close();

        String status = getStatusFromTag(buttonView.getTag());
        if ("ok".equals(status)){
            segment.setTintColor(App.getAppContext().getResources().getColor(R.color.color_ok));
            buttonView.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.segmented_ok));
        } else if("not_ok".equals(status)) {
            segment.setTintColor(App.getAppContext().getResources().getColor(R.color.color_nOK));
            buttonView.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.color_nOK));
        } else if(status == null || "undefined".equals(status)) {
            segment.setTintColor(App.getAppContext().getResources().getColor(R.color.color_button_blue));
            buttonView.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.segmented_blank));
        }
    }

    protected boolean statusWasChanged(String previousStatus, String newStatus) {
        // True when exactly one side is null or "undefined", or when both are defined and differ;
        // for example "ok" to null gives true, while null to "undefined" gives false.
        return !isStatusUndefined(previousStatus) && isStatusUndefined(newStatus)
                || isStatusUndefined(previousStatus) && !isStatusUndefined(newStatus)
                || !isStatusUndefined(previousStatus) && !previousStatus.equals(newStatus);
    }

    private boolean isStatusUndefined(String status) {
        return status == null || "undefined".equals(status);
    }


    public static void setTagForSegmentedRadio(final String status, String uuid, RadioButton radioButton) {
        // For UUID abc and status ok the tag is "abc%ok"; a null status becomes "abc%null".
        radioButton.setTag(uuid + TAG_SPLIT_SYMBOL + status);
    }

    @Nullable
    public static String getStatusFromTag(Object tag) {
        String tagStr = (String) tag;
        if(TextUtils.isEmpty(tagStr)){
            return null;
        }
        // Expects a tag in the form built above; the text "null" after the separator turns back
        // into a null status, and an empty or null tag also yields null.
        String status = tagStr.split(TAG_SPLIT_SYMBOL)[1];
        return !status.equals("null") ? status : null;
    }

    public static String getUuidFromTag(Object tag) {
        String tagStr = (String) tag;
        return tagStr.split(TAG_SPLIT_SYMBOL)[0];
    }


}
