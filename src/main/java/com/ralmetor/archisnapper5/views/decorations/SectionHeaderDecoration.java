/*
 * Draws a sticky section header over the top of a RecyclerView and turns taps on it into listener
 * callbacks. On each draw pass it asks the listener which header belongs to the top visible item,
 * inflates and binds a fresh header view, and measures it to the list width. It then draws the
 * header at the top, or pushes it up when the next section's header touches it. The draw pass
 * records the header's size, section and visibility, and the touch listener uses them. A tap to
 * the right of the button split goes to the button callback; any other tap goes to the category
 * callback.
 */
package com.ralmetor.archisnapper5.views.decorations;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.safetysnapper5.R;

public  class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {

        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        String getSectionName(int headerPosition);

        int getSectionId(int headerPosition);

        boolean shouldShowHeader(int itemPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);

        void onStickyHeaderButtonTap(String sectionName, int sectionId);

        void onStickyHeaderCategoryTap(String sectionName, int height, int itemPosition);
    }

    private StickyHeaderInterface mListener;
    /**
     * Fraction of the header width left of the button area; 0 until fixLayoutSize computes it, and
     * the touch code then falls back to 0.7.
     */
    private float buttonAddPercentage = 0;
    private int mStickyHeaderHeight;
    private String mSectionName;
    private int    mSectionId;
    private int    mStickyHeaderWidth;
    /**
     * Section id of the previous draw pass, used to detect a change of section.
     */
    private int lastSectionId = -1;
    /**
     * Adapter position of the row under the pinned header, passed to the category callback; -1
     * when no header is shown.
     */
    private int stickyPosition = -1;
    private int layoutResId = -1;
    /**
     * True on the draw pass where the section differs from the one before.
     */
    private boolean headerChange = false;
    private boolean isHeaderVisible;
    /**
     * Set by a down inside the header, so that only a down and up both inside it count as a tap.
     */
    private boolean downFromHeader;

    public SectionHeaderDecoration(RecyclerView recyclerView, StickyHeaderInterface listener) {
        mListener = listener;
        // Registered here so that taps on the drawn header are seen before the rows beneath it.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                if (!isHeaderVisible) {
                    downFromHeader = false;
                    return false;
                } else {
                    // The header area is taken as the band from 0 to the last measured header
                    // height.
                    if(e.getY() >= 0 && e.getY() <= mStickyHeaderHeight) {
                        if(action == MotionEvent.ACTION_DOWN) {
                            downFromHeader = true;
                        } else if(action == MotionEvent.ACTION_UP && downFromHeader) {
                            downFromHeader = false;
                            // Example: a width of 1080 and a percentage of 0.72 send taps with x
                            // above 777.6 to the button callback.
                            float percentage = buttonAddPercentage != 0 ? buttonAddPercentage : 0.7f;
                            if(e.getX() > mStickyHeaderWidth * percentage) {
                                mListener.onStickyHeaderButtonTap(mSectionName, mSectionId);
                            } else {
                                mListener.onStickyHeaderCategoryTap(mSectionName, mStickyHeaderHeight, stickyPosition);
                            }
                            // Returning true takes this gesture away from the rows underneath.
                            return true;
                        }
                    } else {
                        downFromHeader = false;
                    }
                }
                // A down is never intercepted, so scrolling still starts normally.
                return false;
            }
        });
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Child 0 is the top-most laid-out row; its section decides which header to show.
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        if(!mListener.shouldShowHeader(topChildPosition)) {
            // Clears the state so the touch listener lets taps through.
            stickyPosition = -1;
            isHeaderVisible = false;
            return;
        } else {
            isHeaderVisible = true;
            // Also updates the section name, section id and headerChange as a side effect, before
            // anything below reads them.
            View currentHeader = getHeaderViewForItem(topChildPosition, parent);
            fixLayoutSize(parent, currentHeader);
            // Finds the row whose span covers the header's bottom edge.
            View childInContact = getChildInContact(parent, currentHeader.getBottom());

            if (childInContact == null) {
                return;
            }

            int nextPosition = parent.getChildAdapterPosition(childInContact);
            // When that row is itself a header, the current header is drawn pushed up. Example:
            // next header top 40, header height 100 → drawn at −60.
            if (mListener.isHeader(nextPosition)) {
                moveHeader(c, currentHeader, childInContact);
                return;
            } else {
                // Set on the first pass and on each section change; otherwise kept while scrolling
                // within a section.
                if(stickyPosition == -1 || headerChange){
                    stickyPosition = nextPosition;
                }
            }

            drawHeader(c, currentHeader);
        }
    }

    /**
     * Inflates a new view on every call and binds it through the listener.
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
        int layoutResId = mListener.getHeaderLayout(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        mListener.bindHeaderData(header, headerPosition);
        mSectionName = mListener.getSectionName(headerPosition);
        mSectionId = mListener.getSectionId(headerPosition);
        if (lastSectionId != mSectionId) {
            lastSectionId = mSectionId;
            headerChange = true;
        } else {
            headerChange = false;
        }
        return header;
    }


    private void drawHeader(Canvas c, View header) {
        c.save();
        // A zero offset: the header is drawn flush with the top of the list.
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        c.save();
        c.translate(0, nextHeader.getTop() - currentHeader.getHeight());
        currentHeader.draw(c);
        c.restore();
    }

    /**
     * Returns the first child, in child order, with top ≤ contactPoint < bottom, or null when no
     * child spans that point.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * The inflated header is never attached to the list, so it is measured here with the list
     * width exactly (minus padding) and an unbounded height, then laid out at the origin. The
     * header layout must contain a view with id button_layout.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidthSpec, childHeightSpec);
        LinearLayout linearLayout = view.findViewById(R.id.button_layout);
        int buttonWidth = linearLayout.getMeasuredWidth();
        // Computed once, from the first header with a nonzero width. Example: 1 - 300 / 1080 ≈ 0.72.
        if(view.getMeasuredWidth() != 0 && buttonAddPercentage == 0) {
            buttonAddPercentage = 1f - buttonWidth / (float) view.getMeasuredWidth();
        }
        // Stored for the touch listener's hit test and split.
        mStickyHeaderWidth = view.getMeasuredWidth();
        mStickyHeaderHeight = view.getMeasuredHeight();
        view.layout(0, 0, mStickyHeaderWidth, mStickyHeaderHeight);
    }

}
