/*
 * Login form that collects a username and password and hands them to
 * AuthenticationManager.startAuthenticationService, together with the module's config, the auth
 * URL and the selected mbo id. It runs in one of two modes. With no input-view config it inflates
 * the built-in authentication layout, and its submit button goes through uploadData. With a
 * config-driven input view the parent class builds the form and onButtonClick handles the submit.
 * In both modes the submit control is disabled and remembered, and uploadFinished later passes a
 * non-null response with that control to the static listener set through setAuthSuccessListener.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationListener;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class AuthenticationFragment extends SmartInputViewFragment {

    /**
     * Default credential keys, used by the built-in layout and by the config-driven form when the
     * config has no authOptionsData.
     */
    private static final String USERNAME = "UserName";
    private static final String PASSWORD = "password";
    private static final String KEY_AUTH_URL = "auth_url";
    private String mAuthUrl;
    private View mSubmitButton;
    /**
     * Static, so it is shared by every instance. uploadFinished calls it without a null check, so
     * it must be set before any non-null response arrives.
     */
    protected static AuthenticationListener sAuthSuccessListener;

    private EditText mUsername;
    private EditText mPassword;

    public static void setAuthSuccessListener(AuthenticationListener authSuccessListener){
        sAuthSuccessListener = authSuccessListener;
    }

    /**
     * Stores the mbo id and auth URL in the arguments bundle, which onCreate reads back into
     * mSelectedMboId and mAuthUrl.
     */
    public static AuthenticationFragment newInstance(String mboId, String authUrl) {
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString(KEY_AUTH_URL, authUrl);

        AuthenticationFragment frag = new AuthenticationFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        // Without arguments, mAuthUrl stays null and mSelectedMboId keeps whatever value it
        // already had, and both are still sent with the auth request.
        if(arguments != null){
            mSelectedMboId = arguments.getString("key_mboId");
            mAuthUrl = arguments.getString(KEY_AUTH_URL);
        }
    }

    @Override
    protected void getConfigJsonViewData() {
        DebugLog.method(7, mConfigJsonData);

        // Only an input-view config is taken. When the config, its views or the input view is
        // missing, mViewConfigData is left as it was, and that decides which mode onCreateView
        // picks.
        if (mConfigJsonData != null && mConfigJsonData.views != null) {
            if(mConfigJsonData.views.mInputViewConfigData != null) {
                mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.method(5, mConfigJsonData);
        View view;

        // No input-view config, so the fixed layout is used and its submit goes through uploadData
        // rather than onButtonClick.
        if (mViewConfigData == null) {
            view = inflater.inflate(R.layout.authentication_layout, null);
            if (view != null) {
                if(SmartApplication.getSplashScreenResId() > 0){
                    // Use the splash screen image as the background.
                    view.setBackgroundResource(SmartApplication.getSplashScreenResId());
                }
                DebugLog.d(view);
                final Button submit = (Button) view.findViewById(R.id.buttonAuthenticationSubmit);
                mSubmitButton = submit;
                mUsername = (EditText) view.findViewById(R.id.authenticationUserName);
                mPassword = (EditText) view.findViewById(R.id.authenticationPassword);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled first so repeated taps cannot start more requests. The same
                        // button is kept in mSubmitButton and handed to the listener along with
                        // the response.
                        submit.setEnabled(false);
                        uploadData(null);
                    }
                });
            }
        } else {
            // Config-driven form: the activity is flagged as UDF and this fragment is registered
            // with FlexButtonHandler before the parent class builds the view.
            mSmartActivity.setIsUDF(true);
        	FlexButtonHandler.setOnMenuItemListener(this);
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
		DebugLog.method(6, view);

        return view;
    }
    
    @Override
	public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button) {
        DebugLog.method(7, buttonType, button);

        // Only the config-driven submit button is handled. Every other button type falls through,
        // and the method returns false in every case.
        if (ComponentConstants.ComponentType.btn_udfsubmit.equals(buttonType)) {
            mSubmitButton = button;
    		// When requiredFieldsReady reports false, nothing is sent and the button stays
    		// enabled; only a toast is shown.
    		if (mDetailViewLayout.requiredFieldsReady()) {
    			button.setEnabled(false);
    			ContentValues values = mDetailViewLayout.getContentValues();
                // The form keys "Username" and "Password" are mapped to the keys named in
                // authOptionsData, or to the default keys when it is absent.
                String username = values.getAsString("Username");
                String userPassword = values.getAsString("Password");
                DebugLog.d("username=" + username);
                // Normalize field keys for authentication to Username, password, token.
                ContentValues authValues = new ContentValues();
                // For example, if authOptionsData names the keys "email" and "pin", the values go
                // out as email=<username> and pin=<password>. Without it they go out under
                // UserName and password.
                if (mConfigJsonData.authOptionsData != null) {
                    authValues.put(mConfigJsonData.authOptionsData.fieldKeys.username, username);
                    authValues.put(mConfigJsonData.authOptionsData.fieldKeys.password, userPassword);
                } else {
                    authValues.put(AuthenticationFragment.USERNAME, username);
                    authValues.put(AuthenticationFragment.PASSWORD, userPassword);
                }
                AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, mAuthUrl, authValues, mSelectedMboId);
            } else {
            	Toast.makeText(mSmartActivity, R.string.missing_required_fields, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    @Override
    public void uploadData(String guid) {
        DebugLog.method(7, guid);
        // Empty fields still produce entries with empty strings. A key is left out only when its
        // EditText or its text is null, as happens when onCreateView built the config-driven form
        // and never set mUsername or mPassword.
        ContentValues values = new ContentValues();

        if (mUsername != null && mUsername.getText() != null) {
            values.put(AuthenticationFragment.USERNAME, mUsername.getText().toString());
        }

        if (mPassword != null && mPassword.getText() != null) {
            values.put(AuthenticationFragment.PASSWORD, mPassword.getText().toString());
        }

        AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, mAuthUrl, values, mSelectedMboId);
    }

	@Override
	protected void uploadFinished(JSONObject response) {
        DebugLog.method(7, response);

        // A null response is ignored: no listener call is made and the submit control keeps its
        // current state.
        if (response != null) {
            sAuthSuccessListener.onAuthenticationResponse(response, mSubmitButton);
        }
	}
}
