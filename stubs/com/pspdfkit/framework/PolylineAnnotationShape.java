// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

public final class PolylineAnnotationShape extends MultiPointAnnotationShape {
    private final List<LineEndType> lineEnds;

    public PolylineAnnotationShape(int color, int fillColor, float thickness, BorderStyle borderStyle,
                                   List<Integer> borderDashArray, List<LineEndType> lineEnds) {
        super(color, fillColor, thickness, borderStyle, borderDashArray);
        this.lineEnds = lineEnds;
    }

    public List<LineEndType> getLineEnds() { return lineEnds; }
}
