package org.symetor.radioapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * The branding background in internal storage, and image downloads.
 */
public class FileHelper {
    private static final String BACKGROUND_FILE = "background.png";
    private static final int TIMEOUT = 15000;

    private Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    public File getIntertalBackgroundFile() {
        return new File(context.getFilesDir(), BACKGROUND_FILE);
    }

    /**
     * Writes the bitmap as PNG. A null bitmap or a failed write leaves no new file.
     */
    public void saveBackgroundToInternalStorage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = getIntertalBackgroundFile();
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!written) {
                file.delete();
            }
        } catch (IOException e) {
            file.delete();
        }
    }

    /**
     * Downloads and decodes the image, and puts it into bitmaps under its URL when a map is given.
     * The request is always made, since impression URLs are hit through it. Null when the URL is
     * empty, the request fails or the answer is not an image.
     */
    public static Bitmap getImageBitmap(String url, HashMap<String, Bitmap> bitmaps) {
        if (Utils.isEmptyString(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null && bitmaps != null) {
                bitmaps.put(url, bitmap);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The file's image rotated by degrees, or null when the file does not decode.
     */
    public static BitmapDrawable getRotateDrawable(Context context, File file, float degrees) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(context.getResources(), rotated);
    }
}
