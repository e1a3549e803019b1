// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The asset's text (UTF-8), or null when it cannot be read. */
    public static String readAssets2String(String assetsFilePath) {
        try (InputStream is = Utils.getApp().getAssets().open(assetsFilePath)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) os.write(buf, 0, n);
            return os.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
