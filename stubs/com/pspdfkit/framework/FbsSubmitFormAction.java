// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import java.util.List;

public final class FbsSubmitFormAction extends FbsTable {
    private String url;
    private List<FbsFormField> fields;
    private long flags;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsSubmitFormAction() {}

    public FbsSubmitFormAction(String url, List<FbsFormField> fields, long flags) {
        this.url = url;
        this.fields = fields;
        this.flags = flags;
    }

    public String getUrl() { return url; }

    public List<FbsFormField> getFields() { return fields; }

    public long getFlags() { return flags; }

    public int getFieldCount() { return fields.size(); }

    public FbsFormField getField(int index) { return fields.get(index); }
}
