package utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files and bytes of pictures: user portraits, shared images, WeChat thumbnails.
 */
public class AvatarFileUtils {

    /** WeChat refuses thumbnails over 32 KB. */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /** The file that holds the portrait of the user (it may not exist yet). */
    public static File getPortraitFile(Context context, String userId) {
        File dir = new File(context.getFilesDir(), "portrait");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, userId + ".png");
    }

    /** The bitmap as bytes in the given format (full quality); recycles it when asked. */
    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /** The bitmap as PNG bytes. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        return bitmapToBytes(bitmap, Bitmap.CompressFormat.PNG, false);
    }

    /**
     * The bitmap as JPEG bytes of at most 32 KB (a WeChat thumbnail): the quality is lowered, then
     * the picture is halved, until it fits. Recycles the bitmap when asked.
     */
    public static byte[] compressToBytes(Bitmap bitmap, boolean recycle) {
        Bitmap current = bitmap;
        byte[] bytes;
        while (true) {
            int quality = 90;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > MAX_THUMB_BYTES && quality > 10) {
                quality -= 10;
                out.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            bytes = out.toByteArray();
            if (bytes.length <= MAX_THUMB_BYTES || current.getWidth() < 2 || current.getHeight() < 2) {
                break;
            }
            Bitmap smaller = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
            if (current != bitmap) {
                current.recycle();
            }
            current = smaller;
        }
        if (current != bitmap) {
            current.recycle();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return bytes;
    }

    /** Writes the bitmap as JPEG to <cache>/dir/fileName and returns the file's path ("" on failure). */
    public static String saveBitmap(Context context, String dir, String fileName, Bitmap bitmap) {
        File folder = new File(context.getCacheDir(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The file as a content URI text of the app's FileProvider (authority package + ".provider"),
     * readable by WeChat.
     */
    public static String getFileUri(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /** A base64 text (a data URL's header before the comma is skipped) as a bitmap; null if it does not decode. */
    public static Bitmap decodeBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            int comma = base64.indexOf(',');
            byte[] bytes = Base64.decode(comma >= 0 ? base64.substring(comma + 1) : base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The picture behind a content or file URI; null if it cannot be read. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
