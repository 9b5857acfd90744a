// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The annotation selection of one page. */
public final class PageEditor {
    private final List<Annotation> selected = new ArrayList<>();

    public void selectAnnotations(Annotation... annotations) {
        selected.clear();
        selected.addAll(Arrays.asList(annotations));
    }
}
