// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions) on RxJava 1.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

/**
 * Runtime permission requests as an {@link Observable} of one Boolean: true when every permission
 * is granted. Missing permissions are asked for through a headless fragment that receives the
 * activity's result when the context is a FragmentActivity, else through RequestActivity, started in
 * a new task.
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;
    private static final String EXTRA_PERMISSIONS = "permissions";

    /** The request RequestActivity answers; one at a time. */
    private static PublishSubject<Boolean> sPending;

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        // Each call makes a new instance holding the given context, while the library's
        // getInstance hands out one shared instance.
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
                if (granted) {
                    return Observable.just(true);
                }
                if (!(mContext instanceof FragmentActivity)) {
                    sPending = PublishSubject.create();
                    mContext.startActivity(new Intent(mContext, RequestActivity.class)
                            .putExtra(EXTRA_PERMISSIONS, permissions).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return sPending;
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
            remove();
            mResult.onNext(allGranted(grantResults));
            mResult.onCompleted();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Activity without a screen of its own that asks for the permissions of the pending request
     * and passes on the answer.
     */
    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (sPending == null) {
                // recreated by the system without a subscriber: nothing to ask for
                finish();
            } else {
                ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> result = sPending;
            sPending = null;
            finish();
            result.onNext(allGranted(grantResults));
            result.onCompleted();
        }
    }

    private static boolean allGranted(int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }
}
