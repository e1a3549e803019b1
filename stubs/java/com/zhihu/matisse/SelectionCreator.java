// Stand-in for Matisse 0.5 (com.zhihu.matisse): not served here. Called members only.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/** Collects the picking options and starts MatisseActivity for a result. */
public final class SelectionCreator {

    /** The engine is an object, not an intent extra: MatisseActivity reads it from here. */
    static ImageEngine sEngine;
    private final Matisse matisse;
    private final Intent intent;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        String[] mimes = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType t : mimeTypes) mimes[i++] = t.mime;
        intent = new Intent(matisse.activity, MatisseActivity.class).putExtra(MatisseActivity.EXTRA_MIMES, mimes);
    }

    /** Only the chosen types are ever listed, so a single type needs nothing more. */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        intent.putExtra(MatisseActivity.EXTRA_COUNTABLE, countable);
        return this;
    }

    /**
     * Accepts any value; Matisse throws IllegalArgumentException below one.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        intent.putExtra(MatisseActivity.EXTRA_MAX, maxSelectable);
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation);
        return this;
    }

    /**
     * Accepts any scale; Matisse throws IllegalArgumentException outside (0, 1].
     */
    public SelectionCreator thumbnailScale(float scale) {
        intent.putExtra(MatisseActivity.EXTRA_SCALE, scale);
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        sEngine = engine;
        return this;
    }

    public void forResult(int requestCode) {
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
