/*
 * Checks conversions between Java-side and native types. Every AnnotationType maps to a native
 * type of the same name and back, and a native PDF version 1.5 maps to PDF_1_5. Biometric
 * signature data is cut down to three samples before it is passed to the native side.
 */
package com.pspdfkit.framework.jni;

import android.app.Application;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.signatures.BiometricSignatureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeConvertersTest {

    @Test
    public void annotationTypesMapBothWays() {
        for (AnnotationType type : AnnotationType.values()) {
            NativeAnnotationType nativeType = NativeConverters.annotationTypeToNativeAnnotationType(type);
            // The native constant must carry exactly the same name for each type.
            assertEquals(type.name(), nativeType.name());
            assertEquals(type, NativeConverters.nativeAnnotationTypeToAnnotationType(nativeType));
        }
        assertEquals(PdfVersion.PDF_1_5, NativeConverters.nativePdfVersionToPdfVersion(new NativePDFVersion(1, 5)));
    }

    @Test
    public void biometricDataIsSampledToFirstMiddleAndLast() {
        List<Float> pressure = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // Ten samples with pressure i/10 and time 100*i, so the index of each kept sample can be
        // read straight off the result.
        for (int i = 0; i < 10; i++) {
            pressure.add(i / 10f);
            times.add(100L * i);
        }
        NativeSignatureBiometricProperties result = NativeConverters.convertBiometricSignatureDataToNative(
                new BiometricSignatureData(pressure, times, 4f, BiometricSignatureData.InputMethod.STYLUS));

        // Of the 10 points, indexes 0, 5 and 9 are kept: the first, the middle at 10/2 = 5, and
        // the last.
        assertEquals(Arrays.asList(0f, 0.5f, 0.9f), result.getPressurePoints());
        assertEquals(Arrays.asList(0f, 500f, 900f), result.getTimePoints());
        // STYLUS on the Java side maps to the native THIRDPARTYSTYLUS value.
        assertEquals(NativeSignatureInputMethod.THIRDPARTYSTYLUS, result.getInputMethod());
    }
}
