// Stand-in for GuideView 1.0 (com.binioter.guideview), not served here: the members this app calls.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view placed next to the highlighted target. Anchor: 1 left of, 2 above, 3 right of, 4 below,
 * 5 over the target. Fit position along that side: 16 centred, 32 start edges lined up, 48 end
 * edges lined up. Offsets are in dp.
 */
public interface Component {
    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
