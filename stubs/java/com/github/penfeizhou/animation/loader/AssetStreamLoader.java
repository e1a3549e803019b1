// Stand-in for APNG4Android (com.github.penfeizhou.animation): every served build is androidx-only.
// Shows the first frame (the PNG default image) without animating. Called members only.
package com.github.penfeizhou.animation.loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamLoader implements Loader {
    private final Context context;
    private final String assetName;

    public AssetStreamLoader(Context context, String assetName) {
        this.context = context.getApplicationContext();
        this.assetName = assetName;
    }

    @Override
    public InputStream obtain() throws IOException {
        return context.getAssets().open(assetName);
    }
}
