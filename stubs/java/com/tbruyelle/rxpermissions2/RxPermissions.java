// Stand-in for RxPermissions 0.10.1 (com.tbruyelle.rxpermissions2), not served here: the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

/**
 * Runtime permissions as an Observable. Built on an Activity or Fragment (safe as a field
 * initialiser: nothing is touched until a request is subscribed). A request emits true at once when
 * every permission is already granted; otherwise it asks through a headless fragment and emits
 * whether all were granted once the answer comes.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            Context context = mActivity != null ? mActivity : mFragment.requireActivity();
            // With no permissions given, the loop never runs and true is emitted; the library
            // fails such a request with IllegalArgumentException.
            boolean granted = true;
            for (String permission : permissions) {
                granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                return Observable.just(true);
            }
            FragmentManager manager = mActivity != null ? mActivity.getSupportFragmentManager() : mFragment.getChildFragmentManager();
            RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RxPermissionsFragment();
                manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
            }
            return fragment.request(permissions);
        });
    }

    /** Headless fragment that asks the system and answers each request once. */
    public static class RxPermissionsFragment extends Fragment {

        private final SparseArray<AsyncSubject<Boolean>> mPending = new SparseArray<>();
        private int mNextCode;

        public RxPermissionsFragment() {
            setRetainInstance(true);
        }

        Observable<Boolean> request(String[] permissions) {
            AsyncSubject<Boolean> result = AsyncSubject.create();
            int code = 1 + (mNextCode++ & 0xff);
            mPending.put(code, result);
            requestPermissions(permissions, code);
            return result;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> result = mPending.get(requestCode);
            if (result == null) {
                return;
            }
            mPending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
        }
    }
}
