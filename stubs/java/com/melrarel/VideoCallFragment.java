// Stand-in for VideoCallFragment of the Linphone-based media engine (com.melrarel): not served
// here; called members only. The video surface is the native renderer, not rebuilt: an empty view.
package com.melrarel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VideoCallFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
