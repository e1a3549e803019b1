/*
 * Glide app module that turns off reading Glide modules from the manifest.
 */
package com.dratavia.platform.image;

import com.bumptech.glide.module.AppGlideModule;

public class GlideConfiguration extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
