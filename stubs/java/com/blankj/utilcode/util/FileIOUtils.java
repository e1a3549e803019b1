// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public final class FileIOUtils {

    private FileIOUtils() {
    }

    public static String readFile2String(File file) {
        byte[] bytes = readFile2BytesByChannel(file);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readFile2BytesByChannel(String filePath) {
        return filePath == null ? null : readFile2BytesByChannel(new File(filePath));
    }

    private static byte[] readFile2BytesByChannel(File file) {
        if (file == null || !file.isFile()) return null;
        try (FileChannel fc = new FileInputStream(file).getChannel()) {
            ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
            while (buffer.hasRemaining() && fc.read(buffer) >= 0) {
                // read until full
            }
            return buffer.array();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFileFromBytesByChannel(File file, byte[] bytes, boolean isForce) {
        if (file == null || bytes == null) return false;
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        try (FileChannel fc = new FileOutputStream(file, false).getChannel()) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            while (buffer.hasRemaining()) fc.write(buffer);
            if (isForce) fc.force(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
