/*
 * Shows the permission-not-granted string resource as a long toast on the given context, with no
 * other checks or state.
 */
package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.widget.Toast;

import com.lormeno.mobileapp.R;

public class PermissionUtils {
    public static void toastPermissionNotGranted(Context context) {
        Toast toast = Toast.makeText(context, R.string.Permission_not_granted, Toast.LENGTH_LONG);
        toast.show();
    }
}
