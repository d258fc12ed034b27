// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions) on RxJava 1.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

/**
 * Runtime permission requests as an {@link Observable} of one Boolean: true when every permission
 * is granted. Missing permissions are asked for when the context is a FragmentActivity, through a
 * headless fragment that receives the activity's result; any other context gets the current state.
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits once when subscribed: at once if nothing must be asked, else after the user answers.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                boolean granted = true;
                for (String permission : permissions) {
                    granted &= isGranted(permission);
                }
                if (granted || !(mContext instanceof FragmentActivity)) {
                    return Observable.just(granted);
                }
                RequestFragment fragment = new RequestFragment();
                fragment.mPermissions = permissions;
                fragment.mResult = PublishSubject.create();
                ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                return fragment.mResult;
            }
        });
    }

    /**
     * Headless fragment that asks for the permissions once it is added and passes on the answer.
     */
    public static class RequestFragment extends Fragment {

        private String[] mPermissions;
        private PublishSubject<Boolean> mResult;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mResult == null) {
                // recreated by the system without a subscriber: nothing to ask for
                remove();
            } else {
                requestPermissions(mPermissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            remove();
            mResult.onNext(granted);
            mResult.onCompleted();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
