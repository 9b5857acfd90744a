// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;

public final class NativeSignatureBiometricProperties {
    private final ArrayList<Float> pressurePoints;
    private final ArrayList<Float> timePoints;
    private final Float touchRadius;
    private final NativeSignatureInputMethod inputMethod;

    public NativeSignatureBiometricProperties(ArrayList<Float> pressurePoints, ArrayList<Float> timePoints,
                                              Float touchRadius, NativeSignatureInputMethod inputMethod) {
        this.pressurePoints = pressurePoints;
        this.timePoints = timePoints;
        this.touchRadius = touchRadius;
        this.inputMethod = inputMethod;
    }

    public ArrayList<Float> getPressurePoints() { return pressurePoints; }

    public ArrayList<Float> getTimePoints() { return timePoints; }

    public Float getTouchRadius() { return touchRadius; }

    public NativeSignatureInputMethod getInputMethod() { return inputMethod; }
}
