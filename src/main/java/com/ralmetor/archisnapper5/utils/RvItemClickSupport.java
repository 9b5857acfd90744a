/*
 * Reports taps on RecyclerView rows as adapter positions. The private constructor stores the
 * instance in the RecyclerView's tag under R.id.item_click_support and registers a child-attach
 * listener, so each row view that attaches afterwards gets the one shared onClickListener. addTo
 * returns the tagged instance when there is one, so repeated calls reuse it instead of registering
 * a second attach listener. The item listener is read at click time, so setOnItemClickListener may
 * be called before or after rows appear.
 */
package com.ralmetor.archisnapper5.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;

/**
 * Item clicks for a RecyclerView: each attached row gets a click listener that reports the row's
 * adapter position. One instance per RecyclerView, kept in the view's tag.
 */
public class RvItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener == null) return;
            // The position is looked up at click time rather than stored at attach, since recycled
            // row views move between positions; NO_POSITION, as for a row being removed, is
            // skipped.
            int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private RvItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public static RvItemClickSupport addTo(RecyclerView view) {
        RvItemClickSupport support = (RvItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new RvItemClickSupport(view);
    }

    public RvItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
