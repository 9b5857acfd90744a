package com.pspdfkit.framework;

/**
 * Contains a reference to a specific object on a page as well as the page number.
 */
public abstract class PageObjectEdit implements Edit {

    /**
     * Both values are fixed at construction and together locate the edited object.
     */
    public final int pageIndex;
    public final int objectNumber;

    protected PageObjectEdit(int pageIndex, int objectNumber) {
        this.pageIndex = pageIndex;
        this.objectNumber = objectNumber;
    }
}
