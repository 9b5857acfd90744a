/*
 * Static helpers shared across the app for device and build checks, image loading with Glide,
 * density conversion and turning numeric positions into letter labels. None of them keeps state
 * between calls.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralmetor.archisnapper5.R;

import timber.log.Timber;

public final class CommonUtils {

  public static final String FLAVOUR_ASAN = "defaultVersion";
  public static final String FLAVOUR_SS = "safetysnapper";
  
    private CommonUtils() {
      // This utility class is not publicly instantiable
    }


    public static boolean isKitkat(){
        // True only on API level 19 exactly, not on later releases.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSafetySnapper() {
        return true;
    }

    public static boolean isRunningOnPhone(Context context){
        // Devices without telephony hardware, such as most Wi-Fi tablets, return false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static String getAndroidDeviceID(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getModelName(){
        return Build.MODEL ;
    }

    public static void setImageToImageView(ImageView imageView, String url, int cornerRadius){
        Timber.i("--- setImageToImageView radiusPx: " + dpToPx(cornerRadius));

        // The same placeholder is shown while loading and when loading fails, and the disk cache
        // keeps every version Glide produces.
        Glide
                .with(imageView.getContext())
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .error(R.drawable.ic_placeholder_png)
                .placeholder(R.drawable.ic_placeholder_png)
                .into(imageView);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates; 10 dp at density 2.75 gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getPlatformName() {
        return "android";
    }

    public static String characterForIndex(int row){
        // A negative row maps to the label of -row - 1 with a minus sign, so -1 gives "-A".
        if (row < 0) { return "-" + characterForIndex(-row - 1); }
        String value = "";
        // Spreadsheet-style column naming: 0 is A and 25 is Z; for 27 the quotient 1 gives the
        // prefix A from index 0 and the remainder 1 gives B, making AB.
        int quotient = row/26;
        int remainder = row%26;
        char letter = (char) ((int) 'A' + remainder);
        if (quotient == 0) {
            value += letter;
        } else {
            value += characterForIndex(quotient-1) + letter;
        }
        return value;
    }

    public static String characterForPosition(int row, int lastPositionUpload){
        // The row is taken relative to the last uploaded position, one is subtracted from positive
        // offsets and anything else becomes 0; for row 30 and last position 2 the index is 27,
        // giving B followed by the quotient 1, that is B1.
        row-=lastPositionUpload;
        if(row>0){
            row--;
        }else{
            row=0;
        }
        int quotient = row/26;
        int remainder = row%26;
        String value = "";
        if(quotient > 0){
            value+=quotient;
        }
        char letter = (char) ((int) 'A' + remainder);
        value = letter + value;
        return value;
    }

    public static boolean containsIgnoreCase(String str, String searchStr){
        // A null on either side gives false, while an empty search string matches any non-null
        // text.
        if(str == null || searchStr == null) return false;
        final int length = searchStr.length();
        if (length == 0)
            return true;

        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length))
                return true;
        }
        return false;
    }
}
