/*
 * Builds camera capture intents and turns picture files into bitmaps sized and rotated for display
 * or upload. applyScaling is the core. It returns a white blank, a drawn not-found placeholder, or
 * the file decoded with a sample size from calculateScalingFactor and turned upright by rotate
 * using the EXIF orientation. getScaledPicturePath calls applyScaling twice to decide whether a
 * smaller JPEG copy must be written to the cache directory.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CameraUtils {

    public static Intent galleryPhotoIntent(Context context){
        return null;
    }

    public static Intent photoIntent(Uri pictureFileUri) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to this URI instead of returning it in the
        // result.
        i.putExtra(MediaStore.EXTRA_OUTPUT, pictureFileUri);

        return i;
    }


    @SuppressWarnings("deprecation")
    public static Bitmap applyScaling(Context context, String path, int defaultWidth, int defaultHeight, boolean showDefaultPicture) {
        try {
            // A blank picture is a white bitmap of exactly the requested size, and no file is
            // read.
            if(showDefaultPicture){
                Bitmap bitmap = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888); //Setup the Bitmap
                Canvas canvas = new Canvas(bitmap);
                Paint paintCanvasFg = new Paint();
                paintCanvasFg.setColor(Color.WHITE);
                canvas.drawRect(0, 0, defaultWidth, defaultHeight, paintCanvasFg);
                return bitmap;
            }

            // A null, empty or missing path yields a fixed 512 by 512 light grey image with the
            // two not-found strings centred, the subtitle 30 pixels below the title.
            if (path == null || path.isEmpty() || !new File(path).exists()) {
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paintCanvasFg = new Paint();
                paintCanvasFg.setColor(Color.LTGRAY);
                Paint paintText = new Paint();
                paintText.setColor(Color.BLACK);
                paintText.setTextAlign(Paint.Align.CENTER);
                paintText.setTextSize(45);
                paintText.setAntiAlias(true);
                Paint paintSubText = new Paint(paintText);
                paintSubText.setTextSize(20);
                canvas.drawRect(0, 0, 512, 512, paintCanvasFg);
                canvas.drawText(context.getString(R.string.image_not_found), 512 / 2, 512 / 2, paintText);
                canvas.drawText(context.getString(R.string.image_not_found_subtitle), 512 / 2, (512 / 2) + 30, paintSubText);
                return bitmap;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size makes the decoder skip pixels, so a factor of 4 gives a quarter of
            // the width and height and far less memory.
            options.inSampleSize = calculateScalingFactor(path, defaultWidth, defaultHeight);

            Bitmap bitmapScaled = BitmapFactory.decodeFile(path, options);

            // Camera files often store the sensor image with an EXIF orientation tag instead of
            // rotating the pixels, so the tag is read and applied after decoding.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Bitmap bitmapRotated = rotate(bitmapScaled, orientation);

            return bitmapRotated;

        }
        catch (Exception e) {
            // Any failure, including an unreadable EXIF block, reaches the caller as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    public static String getScaledPicturePath(String path) throws IOException {
        // The first decode uses bounds far above any photo size, so its dimensions are not limited
        // by the 1000-pixel target that the second decode uses.
        int defaultWidth = 100000, defaultHeight = 100000;
        Bitmap bitmap = CameraUtils.applyScaling(App.getAppContext(), path, defaultWidth, defaultHeight, false);

        Bitmap scaledBitmap = CameraUtils.applyScaling(App.getAppContext(), path, 1000, 1000, false);

        // A copy is written only when both sides exceed 1000 pixels; otherwise the original path
        // is returned unchanged.
        if (bitmap.getWidth() > 1000 && bitmap.getHeight() > 1000) {
            File scaledPicDir = App.getAppContext().getCacheDir();
            File file;

            FileOutputStream outputStream = null;

            try {
                // The copy goes to a uniquely named temp file in the app cache at JPEG quality 99,
                // and the stream is closed even if writing fails.
                file = File.createTempFile("picture_scaled", "archisnapper", scaledPicDir);
                outputStream = new FileOutputStream(file);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 99, outputStream);
                outputStream.flush();
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            return file.getAbsolutePath();
        } else {
            return path;
        }
    }

    protected static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees = 0;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Other orientation values, including mirrored ones, leave the bitmap as it is.
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object when nothing changes, so the source is recycled
        // only when a new bitmap was made.
        if (bitmap != rotated) {
            bitmap.recycle();
            return rotated;
        }
        return bitmap;
    }

    protected static int calculateScalingFactor(final String path, int desiredWidth, int desiredHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Only the image header is read here, which gives the width and height without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > desiredHeight || width > desiredWidth) {
            int scalingFactorHeight = Math.round((float) height / (float) desiredHeight);
            int scalingFactorWidth = Math.round((float) width / (float) desiredWidth);
            // The smaller of the two rounded ratios is used; for a 4000 by 3000 photo and 1000 by
            // 1000 bounds the ratios are 3 and 4, giving 3, which the return step raises to the
            // even 4.
            inSampleSize = scalingFactorHeight < scalingFactorWidth ? scalingFactorHeight : scalingFactorWidth;
        }

        return inSampleSize % 2 != 0 ? inSampleSize + 1 : inSampleSize;
    }

    public static boolean copyFile(FileChannel src, FileChannel dst) throws IOException {
        // The whole source is copied from position 0 only when both channels are present, and each
        // channel that is present is then closed.
        if (dst != null && src != null) {
            dst.transferFrom(src, 0, src.size());
        }

        if (src != null) {
            src.close();
        }

        if (dst != null) {
            dst.close();
        }

        return true;
    }
}
