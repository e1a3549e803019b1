package com.dratavia.platform.router;

import android.net.Uri;
import android.os.Bundle;

/**
 * Provider for a {@link Uri}
 */
public class Postcard {


    /**
     * Holds a uri and a bundle; there are no accessors, so the fields cannot be read or set from
     * outside.
     */
    private Uri uri;

    private Bundle bundle;


}
