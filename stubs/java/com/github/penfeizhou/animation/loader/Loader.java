// Stand-in for APNG4Android (com.github.penfeizhou.animation): every served build is androidx-only.
// Shows the first frame (the PNG default image) without animating. Called members only.
package com.github.penfeizhou.animation.loader;

import java.io.IOException;
import java.io.InputStream;

public interface Loader {
    InputStream obtain() throws IOException;
}
