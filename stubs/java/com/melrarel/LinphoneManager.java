// Stand-in for LinphoneManager of the Linphone-based media engine (com.melrarel, native): not
// served here; called members only. Holds the one LinphoneCore stand-in.
package com.melrarel;

import com.melrarel.core.LinphoneCore;

public class LinphoneManager {
    private static final LinphoneCore core = new LinphoneCore();

    public static LinphoneCore getLc() {
        return core;
    }
}
