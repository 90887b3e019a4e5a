/*
 * Holds two static helpers: a chunked stream copy and a way to run a Runnable on the main thread.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Copies until read returns -1; any exception stops the copy and is discarded, and neither
     * stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) {

        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    public static void runOnMainUi(final Runnable runnable) {
        // Runs inline on the main thread; otherwise it posts to the main Looper and returns before
        // the task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
