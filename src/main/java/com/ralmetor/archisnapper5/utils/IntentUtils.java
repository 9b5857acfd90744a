/*
 * Builds a camera capture intent that asks the camera app to write its photo into a given file.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ralmetor.archisnapper5.R;

import java.io.File;

import timber.log.Timber;

public class IntentUtils {

    /**
     * Returns null when either argument is null, or when FileProvider rejects the file because it
     * lies outside the paths configured for the provider authority.
     */
    public static Intent getImageFromCameraIntent(File fileToSave, Context context) {
        if (fileToSave == null || context == null) {
            return null;
        }

        Intent imageFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri photoURI = FileProvider.getUriForFile(
                    context,
                    context.getString(R.string.file_provider_authority),
                    fileToSave);
            // On KitKat the plain file URI is passed instead of the content URI. Every other
            // version gets the FileProvider URI.
            imageFromCameraIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ? Uri.fromFile(fileToSave) : photoURI);
        } catch (IllegalArgumentException e) {
            Timber.e(e);
            return null;
        }

        return imageFromCameraIntent;
    }
}
