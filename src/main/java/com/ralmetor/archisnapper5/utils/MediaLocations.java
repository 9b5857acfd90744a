/*
 * Computes output locations on shared external storage: timestamped JPEGs under
 * Pictures/ArchiSnapper, and PDFs and timestamped zips under Download/ArchiSnapper. Each path
 * method returns null when external storage is not mounted or the folder cannot be created. Each
 * also creates the folder as a side effect, but none creates the file itself. refreshDeviceGallery
 * broadcasts a media scan so a saved picture shows up in the gallery.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaLocations {

    /**
     * Wraps getOutputMediaFile in a file URI and passes its null result through unchanged.
     */
    public static Uri getOutputMediaFileUri(String filename) {
        File out = getOutputMediaFile(filename);
        return out != null ? Uri.fromFile(out) : null;
    }

    public static File getOutputMediaFile(String filename) {
        // Storage must be mounted writable, so a read-only mount also returns null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ArchiSnapper");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Characters outside the allowed set become underscores, so "Site 1/A" becomes "Site_1_A".
        // The name then runs straight into the timestamp with no separator.
        String prepareFilename = filename.replaceAll("[^a-zA-Z0-9-_.]", "_");

        // Locale.US keeps the digits ASCII whatever the device locale. Because the timestamp has
        // one-second resolution, two calls with the same filename within one second produce the
        // same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timeStamp = dateFormat.format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + prepareFilename + timeStamp + ".jpg");

        return (mediaFile);
    }


    /**
     * Asks the media scanner to index fileUri.
     */
    public static void refreshDeviceGallery(Context context, Uri fileUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns Download/ArchiSnapper/PDF_REPORT_<visitId>.pdf. The name has no timestamp, so a
     * later report for the same visit gets the same path, and a null visitId yields
     * "PDF_REPORT_null".
     */
    public static String getOutputPdfFile(Integer visitId) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ArchiSnapper");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String filename = "PDF_REPORT_" + visitId;

        return mediaStorageDir.getPath() + File.separator + filename + ".pdf";
    }

    /**
     * Works like getOutputPdfFile, but with the "PDF_DOCUMENT_" prefix.
     */
    public static String getDocumentsOutputPdfFile(Integer id) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ArchiSnapper");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String filename = "PDF_DOCUMENT_" + id;

        return mediaStorageDir.getPath() + File.separator + filename + ".pdf";
    }

    /**
     * The name is "ZIP_" plus the one-second timestamp, so each export gets a fresh path unless
     * two fall within the same second.
     */
    public static String getZipFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "ArchiSnapper");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timeStamp = dateFormat.format(new Date());

        String filename = "ZIP_" + timeStamp;

        return mediaStorageDir.getPath() + File.separator + filename + ".zip";
    }

}
