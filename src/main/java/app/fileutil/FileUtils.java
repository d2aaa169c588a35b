/*
 * File helpers: copy a raw resource or any stream into a file, claim a fresh temp file in the
 * cache directory, memory-map a content URI read-only, and close streams without throwing.
 * copyRawResourceToFile opens the resource and hands it to copyStreamToFile, then closes it. The
 * stream copy itself never closes its input, so whoever opened the stream must close it.
 */
package app.fileutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class FileUtils {
    public static boolean copyRawResourceToFile(File outFile, Resources res, int id) {
        InputStream is = null;
        try {
            is = res.openRawResource(id);
            return copyStreamToFile(outFile, is);
        } finally {
            closeQuietly(is);
        }
    }

    public static boolean copyStreamToFile(File outFile, InputStream inputStream) {
        // Disk writes are allowed on this thread only during the copy. The outer finally puts the
        // old policy back even when the copy fails.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;
            try {
                // Existing content is truncated. On an IOException the partly written file stays
                // in place and false is returned.
                outputStream = new FileOutputStream(outFile, /* append = */ false);
                byte[] buffer = new byte[1024];
                int c;
                while ((c = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, c);
                }
                return true;
            } catch (IOException e) {
                Log.e("TypefaceCompatUtil",
                        "Error copying resource contents to temp file: " + e.getMessage());
                return false;
            } finally {
                closeQuietly(outputStream);
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File createTempFontFile(Context ctx) {
        File cacheDir = ctx.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids in the prefix keep the names of different threads apart, and
        // createNewFile fails when a name exists. For example, pid 1234 and tid 5678 try
        // .font1234-5678-0, then -1, up to -99, and null is returned if all of them fail.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        // Give up after 100 tries.
        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // Failed, try again.
            }
        }
        return null;
    }

    public static ByteBuffer mapUriToBuffer(Context ctx, Uri uri) {
        ContentResolver resolver = ctx.getContentResolver();
        // Closing the descriptor and the stream afterwards leaves the mapping valid, because a
        // mapped buffer does not depend on its channel. Any IOException, including a missing file,
        // yields null.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", null)) {
            // No descriptor for this URI.
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel fc = fis.getChannel();
                long size = fc.size();
                return fc.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Similar to {@link Closeable#close()} except any exceptions will be ignored. This is typically
     * used in finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
