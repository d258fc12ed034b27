/*
 * Shows the input form for creating a new item or editing an existing one, and can carry a
 * composite image bitmap passed in through the arguments. It uses the input view config and clears
 * the header and footer; a null guid skips the query, so the form starts empty. Save, from a
 * button or the options menu, first asks for external storage write permission. processContentSave
 * then checks required fields, writes the bitmap as a JPG when allowed, and passes the values with
 * the guid and back stack count to the host's onDCMSaveClick. Reset clears the form.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

/*
 * Generate an input view for creating a new item
 * or editing an existing one.
 */

public class DCMInputViewFragment extends DCMDetailViewFragment {
    /**
     * Read from the arguments in onCreate; set only when the fragment was made by the bitmap
     * factory.
     */
    private Bitmap mCompositeImage;
    /**
     * Passed on to onDCMSaveClick; 0 when made by the guid factory, since getInt defaults to 0 for
     * a missing key.
     */
    private int mBackStackCount;
    /**
     * Used as the bundle key, as the tag of the component that shows the image, and as the input
     * key for the saved file path.
     */
    private static final String KEY_COMPOSITE_IMAGE = "compositeImage";
    private final String JPG_FILE_PREFIX = "ar_";


    public static DCMInputViewFragment newInstance(String mboId, String guid, String classificationId){
        DCMInputViewFragment frag = new DCMInputViewFragment();
        Bundle args = new Bundle();

        args.putString("key_mboId", mboId);
        // A null guid is left out of the arguments, which leads prepareContentValues to start a
        // blank form for a new item.
        if(guid != null){
            args.putString("key_guid", guid);
        }
        args.putString("key_classificationId", classificationId);

        frag.setArguments(args);

        return frag;
    }

    /**
     * The bitmap travels in the bundle as a Parcelable. This factory sets no guid or
     * classification.
     */
    public static DCMInputViewFragment newInstance(String mboId, Bitmap compositeImage, int backStackCount){
        DCMInputViewFragment frag = new DCMInputViewFragment();
        Bundle args = new Bundle();

        args.putString("key_mboId", mboId);
        args.putParcelable(KEY_COMPOSITE_IMAGE, compositeImage);
        args.putInt("key_backstack_count", backStackCount);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FlexButtonHandler.setOnMenuItemListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if(args != null){
            mCompositeImage = args.getParcelable(KEY_COMPOSITE_IMAGE);
            mBackStackCount = args.getInt("key_backstack_count");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mCompositeImage != null){
            // Runs after super.onResume has built the layout; a tagged view that does not
            // implement ViewInterface is skipped.
            final View v = mDetailViewLayout.getView().findViewWithTag(KEY_COMPOSITE_IMAGE);
            if(v != null && v instanceof ViewInterface){
                ViewInterface component = (ViewInterface) v;
                component.setImageBitmap(mCompositeImage);
            }
        }

    }

    @Override
    protected void getConfigJsonViewData() {
        mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
    }

    @Override
    protected void initializeHeaderFooter() {
        DCMHeaderFooter.clearLayout(mSmartActivity);
    }

    @Override
    public void prepareContentValues(String mboId, String dataTableGuid, boolean hasMark) {

        //prepare local content values. Each SmartComponent should read the key value pair available.
        if(dataTableGuid == null){
            // Null content values leave the form blank for a new item.
            mDetailViewContentValues = null;
        }
        else{
            // Edits always query with the mark flag off.
            super.prepareContentValues(mboId, dataTableGuid, false);
        }

        if(mCompositeImage != null){
        }
    }

    private void closeKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) mSmartActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Any failure here, such as a missing view, is logged and ignored, so the button or
            // menu handling goes on.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
        catch(Exception ex){
            DebugLog.ex(ex);
        }
    }

    @Override
    public boolean onButtonClick(ComponentConstants.ComponentType buttonType, View button) {

        boolean result = true;
        closeKeyboard();

        switch(buttonType){
            case btn_save:
                // Save goes ahead even when permission is denied: processContentSave then gets
                // false and skips only the image write. If the request fails, onError logs it and
                // nothing is saved.
                RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        String err = mSmartActivity.getString(R.string.Permission_error);
                        DebugLog.d(err);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean){
                            String err = mSmartActivity.getString(R.string.Permission_not_granted);
                            DebugLog.d(err);
                        }
                        processContentSave(aBoolean);
                    }
                });
                break;

            case btn_reset:
                DebugLog.d("onButtonClick: clear values");
                mDetailViewLayout.resetContentValues();
                break;

            default:
                result = false;
        }

        if( ComponentConstants.ComponentType.btn_reset.equals(buttonType)){
            DebugLog.d("onButtonClick: clear values");
            mDetailViewLayout.resetContentValues();
        }

        // true for save and reset, false for every other button type.
        return result;
    }

    /*
     * Reset or save the input from the options menu
     */
    @Override
    public boolean onMenuItemClick (int menuItemId){

        boolean result = true;
        closeKeyboard();

        switch(menuItemId){
            case R.id.options_menu_item_list_reset:
                DebugLog.d("onMenuItemClick: clear values");
                mDetailViewLayout.resetContentValues();
                break;

            case R.id.options_menu_item_save:
                RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        String err = mSmartActivity.getString(R.string.Permission_error);
                        DebugLog.d(err);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean){
                            String err = mSmartActivity.getString(R.string.Permission_not_granted);
                            DebugLog.d(err);
                        }
                        processContentSave(aBoolean);
                    }
                });
                break;

            default:
                result = false;
        }

        return result;
    }

    /**
     * Saves only when every required field is filled. The layout's values get the saved JPG path
     * under compositeImage when there is a bitmap and writing is allowed, and the save is then
     * handed to the host. Otherwise a toast reports the missing fields and the method returns
     * false.
     */
    private boolean processContentSave(boolean canSaveImage){
        boolean result = true;

        if(mDetailViewLayout.requiredFieldsReady()) {
            ContentValues inputValues = mDetailViewLayout.getContentValues();
            DebugLog.d("onMenuItemClick:", "inputValues=" + inputValues.toString(), "guid=" + mSelectedItemGuid);
            //check for an image and write it to the file system

            if (mCompositeImage != null && canSaveImage) {
                SmartLocalImage localImage = new SmartLocalImage(mSmartActivity, mModuleConfigData.displayName, JPG_FILE_PREFIX);
                String localFile = localImage.saveBitmapToImagesJPG(mCompositeImage, true);
                // A null path from a failed write leaves the image key out, but the save still
                // goes ahead.
                if (localFile != null) {
                    inputValues.put(KEY_COMPOSITE_IMAGE, localFile);
                }
            }

            //delegate save to FlexModule
            mDetailClickListener.onDCMSaveClick(mSelectedItemGuid, inputValues, mBackStackCount);
        }
        else{
            Toast.makeText(mSmartActivity, R.string.missing_required_fields, Toast.LENGTH_SHORT).show();
            // the module blocks menu presses after a save until the menu is prepared again
            mSmartActivity.supportInvalidateOptionsMenu();
            result = false;
        }

        return result;
    }
}
