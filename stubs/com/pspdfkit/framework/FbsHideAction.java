// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import java.util.List;

public final class FbsHideAction extends FbsTable {
    private boolean hide;
    private List<FbsHideTarget> targets;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsHideAction() {}

    public FbsHideAction(boolean hide, List<FbsHideTarget> targets) {
        this.hide = hide;
        this.targets = targets;
    }

    public boolean isHide() { return hide; }

    public List<FbsHideTarget> getTargets() { return targets; }

    public int getTargetCount() { return targets.size(); }

    public FbsHideTarget getTarget(int index) { return targets.get(index); }
}
