/*
 * Shows an update overlay over a fading mask, holding either a version message panel with OK and
 * Cancel buttons or a circular progress panel. The public methods only write into the inner
 * ModelView, which stores the requested state and posts a refresh to mHandler. The posted runnable
 * reads that state when it runs and animates the views to match it. Calls made before onCreateView
 * only store state, because refresh returns while mRootView is null; onCreateView then applies
 * that state with a zero-length refresh. The refresh branches keep at most one panel visible, and
 * hide() fades both panels out and collapses the container.
 */
package com.dratavia.ideallife.updater;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dratavia.ideallife.R;

public class UpdaterFragment extends Fragment {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Every view change in this class goes through it, so the public methods can be
     * called from other threads.
     */
    private Handler mHandler = new Handler();

    private View mRootView;
    /**
     * The parent passed to onCreateView. The whole overlay is shown and hidden through this view's
     * visibility, not through the fragment's root view.
     */
    private ViewGroup mContainerView;
    private View mMaskView;

    private View mMessageLayout;
    private TextView mVersionText;
    private TextView mDetailText;
    private View mSplitView;
    private Button mOkButton;
    private Button mCancelButton;

    private View mProgressLayout;
    private CircleProgressView mProgressView;
    private TextView mProgressTipsText;
    private TextView mProgressTips2Text;

    /**
     * Sole holder of the display state; the public show, update and hide methods below only
     * forward to it.
     */
    private final ModelView mModelView = new ModelView();

    public UpdaterFragment() {
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is stored on every call, but the views are inflated and looked up only
        // once. A later call returns the same root, so the cached view fields stay valid.
        mContainerView = container;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_updater, container, false);
            mRootView.setOnClickListener(mOnClickListener);
            mMaskView = mRootView.findViewById(R.id.mask);

            mMessageLayout = mRootView.findViewById(R.id.message_layout);
            mVersionText = (TextView) mRootView.findViewById(R.id.version);
            mDetailText = (TextView) mRootView.findViewById(R.id.detail);

            mSplitView = mRootView.findViewById(R.id.split);
            mOkButton = (Button) mRootView.findViewById(R.id.ok);
            mCancelButton = (Button) mRootView.findViewById(R.id.cancel);

            mProgressLayout = mRootView.findViewById(R.id.progress_layout);
            mProgressView = (CircleProgressView) mRootView.findViewById(R.id.progress);
            mProgressTipsText = (TextView) mRootView.findViewById(R.id.tips);
            mProgressTips2Text = (TextView) mRootView.findViewById(R.id.tips2);

            // Start hidden, then apply any state set before the view existed. The duration of 0
            // makes it appear without animation.
            mContainerView.setVisibility(View.GONE);
            mModelView.refresh(0);
        }
        return mRootView;
    }

    public void showMessage(
            String version, String detail,
            boolean mandatory, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        mModelView.showMessage(version, detail, mandatory, okClickListener, cancelClickListener);
    }

    public void showProgress(String message, String message2) {
        mModelView.showProgress(message, message2);
    }

    public void updateProgress(float progress) {
        mModelView.updateProgress(progress);
    }

    public void updateProgressMessage(String message) {
        mModelView.updateProgressMessage(message);
    }

    public void hide() {
        mModelView.hide();
    }

    /**
     * Posted so that callers off the main thread can use it. The activity is checked when the
     * runnable runs, so the toast is dropped if the fragment has detached by then.
     */
    public void toast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The state fields are written on the calling thread and read later inside posted runnables. A
     * refresh therefore shows the values current when it runs, not the ones from when it was
     * requested.
     */
    private class ModelView {

        private String Version = "V0.0.0";
        private String Detail = "";
        private float Progress = 0;
        private String Message = "";
        private String Message2 = "";
        /**
         * When true, the message panel hides the cancel button and its divider, leaving only OK.
         */
        private boolean Force = false;
        private View.OnClickListener Ok = null;
        private View.OnClickListener Cancel = null;

        private boolean ShowMessage = false;
        private boolean ShowProgress = false;

        /**
         * The mask fade always takes 300 ms, whatever duration the refresh uses.
         */
        private void show() {
            mMaskView.animate().alpha(1f).setDuration(300);
            mContainerView.setVisibility(View.VISIBLE);
        }

        /**
         * Shrinking to 0.7 as well as fading matters here: the scale left below 1 is what lets
         * refresh run the pop-in again for this panel.
         */
        private void hideMessage(long duration) {
            mMessageLayout.animate()
                    .alpha(0f)
                    .scaleX(0.7f).scaleY(0.7f)
                    .setDuration(duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mMessageLayout.setVisibility(View.GONE);
                        }
                    })
            ;
        }

        /**
         * Same fade-and-shrink as hideMessage, applied to the progress panel, ending with the
         * panel GONE.
         */
        private void hideProgress(long duration) {
            mProgressLayout.animate()
                    .alpha(0f)
                    .scaleX(0.7f).scaleY(0.7f)
                    .setDuration(duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mProgressLayout.setVisibility(View.GONE);
                        }
                    })
            ;
        }

        public void showMessage(String version, String detail,
                                boolean mandatory, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
            Version = version;
            Detail = detail;
            Force = mandatory;
            Ok = okClickListener;
            Cancel = cancelClickListener;

            // The two flags are set as a pair so the message and progress states exclude each
            // other. If both were true, refresh would check ShowMessage first.
            ShowProgress = false;
            ShowMessage = true;
            refresh();
        }

        public void showProgress(String message, String message2) {
            Message = message;
            Message2 = message2;
            // Each new progress phase starts the ring at 0.
            Progress = 0;

            ShowProgress = true;
            ShowMessage = false;
            refresh();
        }

        /**
         * Posts only the ring update rather than a full refresh, so frequent calls start no panel
         * animation. The null check covers calls made before onCreateView.
         */
        public void updateProgress(float progress) {
            Progress = progress;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgressView != null) {
                        mProgressView.setProgress(Progress);
                    }
                }
            });
        }

        /**
         * Only the first tips line changes; the second line set by showProgress stays as it was.
         */
        public void updateProgressMessage(String message) {
            Message = message;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgressTipsText != null) {
                        mProgressTipsText.setText(Message);
                    }
                }
            });
        }

        public void hide() {
            // Clearing both flags sends refresh into its last branch, which fades everything out.
            ShowProgress = ShowMessage = false;
            refresh();
        }

        public void refresh() {
            refresh(300);
        }

        public void refresh(final long duration) {
            // Nothing is posted without a root view; onCreateView later calls refresh(0) to catch
            // up.
            if (mRootView == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Message
                    if (ShowMessage) {
                        mVersionText.setText(Version);
                        mDetailText.setText(Detail);
                        mSplitView.setVisibility(Force ? View.GONE : View.VISIBLE);
                        mCancelButton.setVisibility(Force ? View.GONE : View.VISIBLE);
                        // Listeners are set again on every refresh, so a later showMessage
                        // replaces the earlier ones.
                        mOkButton.setOnClickListener(Ok);
                        mCancelButton.setOnClickListener(Cancel);

                        mMessageLayout.animate()
                                .alpha(1f)
                                .setDuration(duration);
                        // The pop-in runs from GONE or while the panel is still shrunk. The panel
                        // scales to 1.05 over the
                        // duration, then settles to 1 over a third of it; for example, 300 ms then
                        // 100 ms.
                        if (mMessageLayout.getVisibility() == View.GONE || mMessageLayout.getScaleX() < 1f) {
                            mMessageLayout.setVisibility(View.VISIBLE);
                            mMessageLayout.animate()
                                    .scaleX(1.05f).scaleY(1.05f)
                                    .setDuration(duration)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMessageLayout.animate()
                                                    .scaleX(1f).scaleY(1f)
                                                    .setDuration(duration / 3);
                                        }
                                    })
                            ;
                        }

                        // Fade out the progress panel so that only the message panel stays
                        // visible.
                        hideProgress(duration);

                        show();
                    }
                    // Progress
                    else if (ShowProgress) {
                        mProgressView.setProgress(Progress);
                        mProgressTipsText.setText(Message);
                        // A null second line hides its view; an empty string keeps the view
                        // visible but blank.
                        mProgressTips2Text.setVisibility(Message2 == null ? View.GONE : View.VISIBLE);
                        mProgressTips2Text.setText(Message2);

                        mProgressLayout.animate()
                                .alpha(1f)
                                .setDuration(duration);
                        // Same pop-in as the message panel: the panel scales to 1.05 over the
                        // duration, then back to 1 over a third of it.
                        if (mProgressLayout.getVisibility() == View.GONE || mProgressLayout.getScaleX() < 1f) {
                            mProgressLayout.setVisibility(View.VISIBLE);
                            mProgressLayout.animate()
                                    .scaleX(1.05f).scaleY(1.05f)
                                    .setDuration(duration)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressLayout.animate()
                                                    .scaleX(1f).scaleY(1f)
                                                    .setDuration(duration / 3);
                                        }
                                    })
                            ;
                        }

                        // Fade out the message panel so that only the progress panel stays
                        // visible.
                        hideMessage(duration);

                        show();
                    } else {
                        mContainerView.setEnabled(false);

                        hideMessage(duration);
                        hideProgress(duration);

                        // Both panels and the mask fade over the same duration. The container goes
                        // GONE only when the mask fade ends, so the fade-out stays visible until
                        // then.
                        mMaskView.animate()
                                .alpha(0f)
                                .setDuration(duration)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContainerView.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            });
        }
    }
}
