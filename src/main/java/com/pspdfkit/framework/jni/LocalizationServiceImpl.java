/*
 * Supplies native code with localized labels for digital signatures by mapping each
 * NativeLocalizableString key to an Android string resource. The constructor keeps the application
 * context, and getLocalizedString reads the matching resource through ResourceStringUtils on each
 * call. Keys with no mapping give an empty string.
 */
package com.pspdfkit.framework.jni;

import android.content.Context;

import com.pspdfkit.R;
import com.pspdfkit.framework.ResourceStringUtils;

/** Service which provides localization support from native to report strings. */
public class LocalizationServiceImpl extends NativeLocalizationService {
    /** Log tag **/
    private static final String LOG_TAG = "PSPDFKit.LocalizationService";

    /**
     * Interface to our Android application context for accessing Android string resources
     */
    final Context applicationContext;

    /**
     * Creates the service.
     *
     * @param context Context used to obtain the Android application context
     */
    public LocalizationServiceImpl(Context context) {
        // Holding the application context instead of the one passed in means the service keeps no
        // reference to an Activity and can outlive it.
        applicationContext = context.getApplicationContext();
    }

    @Override
    public String getLocalizedString(NativeLocalizableString key) {

        final String result;

        key.toString();

        // Each listed key maps to exactly one signature-related resource, and the lookup runs
        // again on every call.
        switch (key) {
            case DIGITALLYSIGNEDBY:
                result =
                    ResourceStringUtils.getString(applicationContext, R.string.pspdf__digital_signature_signed_by, null);
                break;
            case SIGN:
                result =
                    ResourceStringUtils.getString(applicationContext, R.string.pspdf__digital_signature_sign, null);
                break;
            case SIGNED:
                result =
                    ResourceStringUtils.getString(applicationContext, R.string.pspdf__digital_signature_signed, null);
                break;
            case SIGNATUREDATE:
                result =
                    ResourceStringUtils.getString(applicationContext, R.string.pspdf__digital_signature_signed_date, null);
                break;
            case SIGNATUREREASON:
                result =
                    ResourceStringUtils.getString(applicationContext, R.string.pspdf__digital_signature_signed_reason, null);
                break;
            case SIGNATURELOCATION:
                result =
                    ResourceStringUtils.getString(applicationContext, R.string.pspdf__digital_signature_signed_location, null);
                break;
            default:
                // Unmapped keys get an empty string rather than null.
                result = "";
                break;
        }
        return result;
    }
}
