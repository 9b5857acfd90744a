// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.EnumSet;

/** Holds contextual toolbars docked at one of its sides. */
public class ToolbarCoordinatorLayout extends FrameLayout {

    /** Told when a contextual toolbar is about to show, shows and goes away. */
    public interface OnContextualToolbarLifecycleListener {
        void onPrepareContextualToolbar(ContextualToolbar toolbar);

        void onDisplayContextualToolbar(ContextualToolbar toolbar);

        void onRemoveContextualToolbar(ContextualToolbar toolbar);
    }

    public ToolbarCoordinatorLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public enum Position { TOP, LEFT, RIGHT }

        public final Position position;
        public final EnumSet<Position> allowedPositions;

        public LayoutParams(Position position, EnumSet<Position> allowedPositions) {
            super(position == Position.TOP ? MATCH_PARENT : WRAP_CONTENT, position == Position.TOP ? WRAP_CONTENT : MATCH_PARENT);
            this.position = position;
            this.allowedPositions = EnumSet.copyOf(allowedPositions);
        }
    }
}
