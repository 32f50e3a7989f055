/*
 * Loads a whole bundled asset into memory as text.
 */
package xyz.bribeto.note.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsUtils {

    /**
     * Reads the asset as UTF-8 text, line breaks kept; an empty string when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        // try-with-resources closes the asset stream on both the return and the exception path.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
