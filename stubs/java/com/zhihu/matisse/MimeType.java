// Stand-in for Matisse 0.5 (com.zhihu.matisse): not served here. Called members only.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2"), MKV("video/x-matroska"), WEBM("video/webm"), TS("video/mp2ts"), AVI("video/avi");

    final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    /**
     * Matches Matisse's video set only because no image types are declared here.
     */
    public static Set<MimeType> ofVideo() {
        return EnumSet.allOf(MimeType.class);
    }
}
