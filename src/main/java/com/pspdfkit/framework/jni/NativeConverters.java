/*
 * Converts between the public API types and the Native-prefixed types: enums and enum sets, PDF
 * versions, rotation codes, annotations and biometric signature data. Every enum pair except the
 * signature input methods is mapped by ordinal through mapEnum, so each such pair must declare
 * matching constants in the same order. Annotation conversion fetches a property byte array from
 * the annotation manager, parses it with bi.a, then picks a concrete annotation class from the
 * converted type. All methods are static and keep no state, so they need no particular call order.
 */
package com.pspdfkit.framework.jni;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaWindowType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.annotations.UnknownAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.gh;
import com.pspdfkit.signatures.BiometricSignatureData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeConverters {

    /**
     * Goes through mapEnum, so a null type throws NullPointerException rather than returning null;
     * the same holds for every single-value enum converter below.
     */
    public static NativeAnnotationType annotationTypeToNativeAnnotationType(AnnotationType type) {
        return mapEnum(type, NativeAnnotationType.class);
    }

    public static AnnotationType nativeAnnotationTypeToAnnotationType(NativeAnnotationType type) {
        return mapEnum(type, AnnotationType.class);
    }

    public static FormType nativeFormTypeToFormType(NativeFormType type) {
        return mapEnum(type, FormType.class);
    }

    public static NativeFormType formTypeToNativeFormType(FormType type) {
        return mapEnum(type, NativeFormType.class);
    }

    public static MediaWindowType nativeWindowTypeToWindowType(NativeMediaWindowType type) {
        return mapEnum(type, MediaWindowType.class);
    }

    public static NativeMediaWindowType windowTypeToNativeWindowType(MediaWindowType type) {
        return mapEnum(type, NativeMediaWindowType.class);
    }

    /**
     * Returns a new EnumSet built by mapEnumSet; a null set throws NullPointerException when it is
     * iterated.
     */
    public static EnumSet<DocumentPermissions> nativePermissionsToPermissions(EnumSet<NativeDocumentPermissions> permissions) {
        return mapEnumSet(permissions, DocumentPermissions.class);
    }

    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(EnumSet<DocumentPermissions> permissions) {
        return mapEnumSet(permissions, NativeDocumentPermissions.class);
    }

    public static EnumSet<AppearanceStreamGenerator.AppearanceStreamGenerationOptions> nativeApStreamGenerationOptionsToApStreamGenerationOptions(final EnumSet<NativeAPStreamGenerationOptions> options) {
        return mapEnumSet(options, AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class);
    }

    public static NativePDFBoxType pdfBoxToNativePdfBox(PdfBox box) {
        return mapEnum(box, NativePDFBoxType.class);
    }

    /**
     * Unlike the single-value converters, this accepts a null list and returns null. The result
     * keeps input order and duplicates, one entry per element, and is presized to the input
     * length; a null element inside the list still throws.
     */
    public static ArrayList<NativeAnnotationType> annotationTypesToNativeAnnotationTypes(List<AnnotationType> types) {
        if (types == null) {
            return null;
        }
        final ArrayList<NativeAnnotationType> nativeAnnotationTypes = new ArrayList<>(types.size());
        for (final AnnotationType t : types) {
            nativeAnnotationTypes.add(annotationTypeToNativeAnnotationType(t));
        }
        return nativeAnnotationTypes;
    }

    /**
     * Reads only the minor version, so minor 4 yields PDF_1_4 whatever the major version is; minor
     * values outside 0 to 7 throw IllegalArgumentException.
     */
    public static PdfVersion nativePdfVersionToPdfVersion(NativePDFVersion version) {
        switch (version.getMinorVersion()) {
            case 0:
                return PdfVersion.PDF_1_0;
            case 1:
                return PdfVersion.PDF_1_1;
            case 2:
                return PdfVersion.PDF_1_2;
            case 3:
                return PdfVersion.PDF_1_3;
            case 4:
                return PdfVersion.PDF_1_4;
            case 5:
                return PdfVersion.PDF_1_5;
            case 6:
                return PdfVersion.PDF_1_6;
            case 7:
                return PdfVersion.PDF_1_7;
            default:
                throw new IllegalArgumentException("Unrecognised version.");
        }
    }

    /**
     * Treats the input as a count of quarter turns and returns degrees, e.g. 3 gives 270; any
     * other value, including negatives, falls back to 0 instead of throwing.
     */
    public static int nativeRotationToDegrees(final int nativeRotation) {
        switch (nativeRotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns null for a null annotation or when the manager reports no properties; otherwise
     * builds a new wrapper on each call around the same native annotation, so two calls give two
     * distinct objects.
     */
    public static Annotation nativeAnnotationToAnnotation(
            final NativeAnnotation annotation, final NativeAnnotationManager annotationManager, final NativeResourceManager resourceManager) {
        if (annotation == null) {
            return null;
        }

        final byte[] properties = annotationManager.getProperties(annotation);
        // An empty property array leaves nothing to parse, so no Java annotation is created for
        // it.
        if (properties.length == 0) {
            return null;
        }

        bi parsedProperties = bi.a(ByteBuffer.wrap(properties));
        // The type comes from the ordinal mapping; any type without its own case below falls to
        // the default branch and becomes an UnknownAnnotation, still carrying the parsed
        // properties.
        final AnnotationType annotationType = nativeAnnotationTypeToAnnotationType(annotation.getAnnotationType());
        switch (annotationType) {
            case LINK:
                return new LinkAnnotation(parsedProperties, annotation);
            case WIDGET:
                return new WidgetAnnotation(parsedProperties, annotation);
            case NOTE:
                return new NoteAnnotation(parsedProperties, annotation);
            case SQUIGGLY:
                return new SquigglyAnnotation(parsedProperties, annotation);
            case UNDERLINE:
                return new UnderlineAnnotation(parsedProperties, annotation);
            case HIGHLIGHT:
                return new HighlightAnnotation(parsedProperties, annotation);
            case STRIKEOUT:
                return new StrikeOutAnnotation(parsedProperties, annotation);
            case FREETEXT:
                return new FreeTextAnnotation(parsedProperties, annotation);
            case INK:
                return new InkAnnotation(parsedProperties, annotation);
            case STAMP:
                // Stamp, rich media and screen annotations are the only ones that also receive a
                // resource looked up from the resource manager for this annotation.
                return new StampAnnotation(parsedProperties, resourceManager.findResource(annotation), annotation);
            case LINE:
                return new LineAnnotation(parsedProperties, annotation);
            case POLYGON:
                return new PolygonAnnotation(parsedProperties, annotation);
            case POLYLINE:
                return new PolylineAnnotation(parsedProperties, annotation);
            case SQUARE:
                return new SquareAnnotation(parsedProperties, annotation);
            case CIRCLE:
                return new CircleAnnotation(parsedProperties, annotation);
            case RICHMEDIA:
                return new RichMediaAnnotation(parsedProperties, resourceManager.findResource(annotation), annotation);
            case SCREEN:
                return new ScreenAnnotation(parsedProperties, resourceManager.findResource(annotation), annotation);
            default:
                return new UnknownAnnotation(parsedProperties, annotation);
        }
    }

    /**
     * Returns null for null input. Pressure and time lists are each cut to at most three samples,
     * time values are widened to float, and both lists pass through gh.a; touch radius is passed
     * as is and the input method goes through signatureInputMethodToNative.
     */
    public static NativeSignatureBiometricProperties convertBiometricSignatureDataToNative(final BiometricSignatureData biometricSignatureData) {
        if (biometricSignatureData == null) {
            return null;
        }

        // Subsample the pressure and time data to three points.
        List<Float> pressurePoints = sampleThreeValues(biometricSignatureData.getPressurePoints());
        List<Long> timePoints = sampleThreeValues(biometricSignatureData.getTimePoints());

        final List<Float> timePointsInFloat;

        // sampleThreeValues returns null only for a null list, so a null time list stays null
        // rather than becoming empty.
        if (timePoints != null) {
            timePointsInFloat = new ArrayList<>(timePoints.size());
            for (final Long l : timePoints) {
                // Casting long to float loses precision beyond 2 to the 24th, e.g. 16777217
                // becomes 16777216.0.
                timePointsInFloat.add((float) l.longValue());
            }

        } else {
            timePointsInFloat = null;
        }

        return new NativeSignatureBiometricProperties(
                gh.a(pressurePoints),
                gh.a(timePointsInFloat),
                biometricSignatureData.getTouchRadius(),
                signatureInputMethodToNative(biometricSignatureData.getInputMethod())
        );
    }

    /**
     * Picks the target constant at the same ordinal, e.g. the third source constant maps to the
     * third target constant; a source ordinal past the end of the target enum throws
     * ArrayIndexOutOfBoundsException.
     */
    private static <S extends Enum<S>, T extends Enum<T>> T mapEnum(S value, Class<T> targetClass) {
        return targetClass.getEnumConstants()[value.ordinal()];
    }

    /**
     * noneOf gives a typed empty set, so an empty input yields an empty result rather than null.
     */
    private static <S extends Enum<S>, T extends Enum<T>> EnumSet<T> mapEnumSet(EnumSet<S> value, Class<T> targetClass) {
        final EnumSet<T> result = EnumSet.noneOf(targetClass);

        for (S v : value) {
            result.add(mapEnum(v, targetClass));
        }
        return result;
    }

    /**
     * Maps by name rather than by ordinal, so these two enums need not share an order; STYLUS
     * becomes THIRDPARTYSTYLUS and APPLE_PENCIL becomes APPLEPENCIL. The switch has no default, so
     * the trailing return is required to compile.
     */
    private static NativeSignatureInputMethod signatureInputMethodToNative(final BiometricSignatureData.InputMethod inputMethod) {
        if (inputMethod == null) {
            return null;
        }

        switch (inputMethod) {
            case FINGER:
                return NativeSignatureInputMethod.FINGER;
            case STYLUS:
                return NativeSignatureInputMethod.THIRDPARTYSTYLUS;
            case MOUSE:
                return NativeSignatureInputMethod.MOUSE;
            case APPLE_PENCIL:
                return NativeSignatureInputMethod.APPLEPENCIL;
        }

        // Should never be reached.
        return null;
    }

    /**
     * Inverse of signatureInputMethodToNative, pairing the same four constants in the opposite
     * direction, with null mapping to null.
     */
    private static BiometricSignatureData.InputMethod nativeSignatureInputMethodToPlatformEnum(final NativeSignatureInputMethod nativeSignatureInputMethod) {
        if (nativeSignatureInputMethod == null) {
            return null;
        }

        switch (nativeSignatureInputMethod) {
            case APPLEPENCIL:
                return BiometricSignatureData.InputMethod.APPLE_PENCIL;
            case THIRDPARTYSTYLUS:
                return BiometricSignatureData.InputMethod.STYLUS;
            case FINGER:
                return BiometricSignatureData.InputMethod.FINGER;
            case MOUSE:
                return BiometricSignatureData.InputMethod.MOUSE;
        }

        // We should never get here.
        return null;
    }

    /**
     * Lists of up to three elements are returned as the same list object, not copied; longer ones
     * yield a new list holding the first, middle and last elements.
     */
    private static <T> List<T> sampleThreeValues(List<T> values) {
        if (values == null) {
            return null;
        }

        if (values.size() <= 3) {
            return values;
        }

        final ArrayList<T> pressurePoints = new ArrayList<>(3);
        pressurePoints.add(values.get(0));
        // For size 10 this picks indices 0, 5 and 9; for size 4 it picks 0, 2 and 3, so the middle
        // index always lies strictly between the ends once size exceeds 3.
        pressurePoints.add(values.get(values.size() / 2));
        pressurePoints.add(values.get(values.size() - 1));
        return pressurePoints;
    }
}
