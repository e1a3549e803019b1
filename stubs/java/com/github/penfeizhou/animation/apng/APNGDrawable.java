// Stand-in for APNG4Android (com.github.penfeizhou.animation): every served build is androidx-only.
// Shows the first frame (the PNG default image) without animating. Called members only.
package com.github.penfeizhou.animation.apng;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.github.penfeizhou.animation.loader.Loader;

import java.io.IOException;
import java.io.InputStream;

/** The PNG's default image (its first frame), drawn as a bitmap; empty when it cannot be read. */
public class APNGDrawable extends BitmapDrawable {

    public APNGDrawable(Loader loader) {
        super(Resources.getSystem(), decode(loader));
    }

    private static Bitmap decode(Loader loader) {
        try (InputStream is = loader.obtain()) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }
}
