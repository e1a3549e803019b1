/*
 * Supplies the updater with string and URL checks, recursive deletion, HTTP downloads, file writes
 * and copies, and MD5 hashing. Both download forms use the one shared OkHttpClient. The
 * asynchronous form streams the body into a file and reports through a DownloadListener, while the
 * synchronous form hands back the still-open body. saveFile creates missing parent directories,
 * and copyFile writes through it, so both write paths behave alike.
 */
package com.dratavia.ideallife.updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File and download helpers of the updater. Hashes are MD5 hex, as in the hot-update manifest.
 */
class Utils {

    private static final OkHttpClient sHttp = new OkHttpClient();

    /**
     * For one asynchronous download, onProgress may fire many times before onSuccess or onFailed
     * ends it, and a failure can follow earlier progress reports.
     */
    interface DownloadListener {
        void onProgress(int progress);

        void onSuccess();

        void onFailed();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean checkUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Recurses depth first so a directory is emptied before its own delete; listFiles gives null
     * for a plain file, which ends the recursion.
     */
    static void deleteFile(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    /** Downloads url into dest on OkHttp's thread, reporting 0..100. */
    static void downloadFile(String url, final File dest, final DownloadListener listener) {
        // A malformed url throws from Request.Builder here, on the caller's thread, before any
        // listener method runs.
        sHttp.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    listener.onFailed();
                    return;
                }
                // contentLength is -1 when the server sends no length, which is why the per-chunk
                // percentage below is skipped in that case.
                long total = body.contentLength();
                dest.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buff = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buff)) > 0) {
                        out.write(buff, 0, n);
                        done += n;
                        // With total 200000 and done 8192 this reports 4; doing the arithmetic in
                        // long keeps done * 100 from overflowing int.
                        if (total > 0) listener.onProgress((int) (done * 100 / total));
                    }
                } catch (IOException e) {
                    listener.onFailed();
                    return;
                }
                // Reached only after the stream ends without error, so 100 is reported even when
                // the length was unknown and no earlier progress was sent.
                listener.onProgress(100);
                listener.onSuccess();
            }
        });
    }

    /** Synchronous download; null on any error. */
    static ResponseBody downloadFile(String url) {
        // On success the body is returned unread and open, so the caller reads and closes it; a
        // failed status closes the response here, and any exception, a malformed url included,
        // yields null.
        try {
            Response response = sHttp.newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) return response.body();
            response.close();
        } catch (Exception e) {
        }
        return null;
    }

    static boolean saveFile(File file, String content) {
        return saveFile(file, content.getBytes(StandardCharsets.UTF_8));
    }

    static boolean saveFile(File file, byte[] content) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String hash(File file) {
        if (file == null || !file.isFile()) return "";
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[8192];
            int n;
            while ((n = in.read(buff)) > 0) md.update(buff, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    static String hash(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return "";
        }
    }

    static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            // The whole source is read into one array sized from its length and written in a
            // single saveFile call; a missing source raises FileNotFoundException, an IOException,
            // so the result is false.
            byte[] buff = new byte[(int) from.length()];
            int off = 0, n;
            while (off < buff.length && (n = in.read(buff, off, buff.length - off)) > 0) off += n;
            return saveFile(to, buff);
        } catch (IOException e) {
            return false;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // %02x on a byte prints two lowercase digits of its unsigned value, so 10 gives "0a" and
        // -1 gives "ff", and an MD5 digest becomes 32 characters.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
