// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

public final class PolygonAnnotationShape extends MultiPointAnnotationShape {
    public PolygonAnnotationShape(int color, int fillColor, float thickness, BorderStyle borderStyle, List<Integer> borderDashArray) {
        super(color, fillColor, thickness, borderStyle, borderDashArray);
    }
}
