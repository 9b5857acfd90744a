/*
 * Lists projects as rows, each showing a name, either a description or a needs-sync notice, and a
 * new report button. setList replaces the data and rebuilds a uuid-to-position index, so callers
 * can find a project's row with getPositionByUuid; clear empties both. A tap on the button loads
 * the full Site for that row from Realm and hands it to OnNewReportClickListener.
 */
package com.ralmetor.archisnapper5.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.db.models.SiteSimpleModel;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterProjectList extends RecyclerView.Adapter<AdapterProjectList.ViewHolder> {

    private List<SiteSimpleModel> data;
    private OnNewReportClickListener mOnButtonClickListener;
    /**
     * Rebuilt on every setList. For a repeated uuid the later position wins, so uuids [a, b, a]
     * map a to 2.
     */
    private Map<String, Integer> uuidAndPositions = new HashMap<>();

    public interface OnNewReportClickListener {
        void onNewReportClick(Site site);
    }

    public AdapterProjectList(OnNewReportClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * list must be non-null, because its size is read to build the index.
     */
    public void setList(List<SiteSimpleModel> list) {
        uuidAndPositions.clear();
        this.data = list;
        for (int i = 0; i < data.size(); i++) {
            uuidAndPositions.put(data.get(i).getUuid(), i);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when the uuid is not in the current list, which includes the state after clear.
     */
    public int getPositionByUuid(String uuid) {
        if (uuidAndPositions.containsKey(uuid)) {
            Integer position = uuidAndPositions.get(uuid);
            if (position != null) return position;
        }
        return -1;
    }

    public void clear() {
        data = new ArrayList<>();
        uuidAndPositions.clear();
        notifyDataSetChanged();
    }

    public List<SiteSimpleModel> getData() {
        return data;
    }

    @Override
    public AdapterProjectList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_projects_list_v2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterProjectList.ViewHolder holder, int position) {
        SiteSimpleModel model = data.get(position);
        if (model != null) {
            holder.textViewProjectName.setText(model.getName());
            // Projects that need syncing show the notice instead of the description. Both branches
            // set both views because holders are recycled.
            if (model.isNeedSync()) {
                holder.textViewProjectNeedSync.setVisibility(View.VISIBLE);
                holder.textViewProjectDescription.setVisibility(View.GONE);
            } else {
                holder.textViewProjectNeedSync.setVisibility(View.GONE);
                holder.textViewProjectDescription.setVisibility(View.VISIBLE);
                holder.textViewProjectDescription.setText(model.getFullDescription());
            }

            holder.buttonNewReport.setOnClickListener(v -> {
                // Opens a Realm instance just for this lookup and closes it once the listener
                // returns. site is null if no Site has this uuid, and the listener should finish
                // with the managed object during the call.
                Realm realm = Realm.getDefaultInstance();
                Site site = realm.where(Site.class).equalTo("uuid", model.getUuid()).findFirst();
                mOnButtonClickListener.onNewReportClick(site);
                realm.close();
            });
        }
    }

    @Override
    public int getItemCount() {
        return CommonExtensionsKt.isNullOrEmpty(data) ? 0 : data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewProjectName;
        private TextView textViewProjectDescription;
        private TextView textViewProjectNeedSync;
        private ButtonBlueImage buttonNewReport;

        public ViewHolder(View itemView) {
            super(itemView);

            this.buttonNewReport = itemView.findViewById(R.id.button_new_report);
            this.textViewProjectName = itemView.findViewById(R.id.text_view_name_project);
            this.textViewProjectDescription = itemView.findViewById(R.id.text_view_card_project_description);
            this.textViewProjectNeedSync = itemView.findViewById(com.ralmetor.safetysnapper5.R.id.text_need_sync);

        }
    }
}
