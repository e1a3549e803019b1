/*
 * Keeps each string in its own UTF-8 file in a subfolder of the app cache dir and reads it back
 * whole. get builds a new instance on every call, but every instance points at the same folder.
 * put overwrites any earlier value for the key; a write error is only printed.
 */
package com.dratavia.platform.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * String cache kept as one file per key under the app's cache dir.
 */
public class CacheUtil {
    private final File dir;

    private CacheUtil(File dir) {
        this.dir = dir;
    }

    public static CacheUtil get(Context context) {
        File dir = new File(context.getCacheDir(), "CacheUtil");
        // The result of mkdirs is ignored; an existing folder is fine.
        dir.mkdirs();
        return new CacheUtil(dir);
    }

    public synchronized void put(String key, String value) {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file(key)))) {
            sink.writeUtf8(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        // A missing file is the empty case, and read errors also give null.
        if (!file.exists()) return null;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    private File file(String key) {
        // The file name is the key's hash code; for example, a key hashing to -42 is stored as
        // file "-42". A null key throws NullPointerException.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
