/*
 * Runs the request flow for one Android permission. The constructor maps an AndroidPermission
 * value to a manifest permission, a request code and three denial texts, then checks at once, so
 * the callback may fire before the constructor returns. A granted permission, or any device below
 * Android M, calls onPermissionConfirmed right away. Otherwise the helper either requests the
 * permission or, when it was asked before and the system shows no rationale, opens a dialog that
 * leads to the app's settings page. The owning activity has to forward its
 * onRequestPermissionsResult here; a denial then shows either a confirm-or-retry dialog or that
 * settings dialog.
 */
package com.elnolia.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.elnolia.entity.AndroidPermission;

/**
 * This is a helper utility for android permission checking.
 */

public class PermissionHelper {

    /**
     * Each type has its own request code so that onRequestPermissionsResult can ignore results for
     * other requests. An activity that forwards every result must not reuse codes 200 to 207 for
     * its own requests, or this helper would act on them.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 200;
    private static final int PERMISSIONS_REQUEST_CALL_PHONE = 201; // got a
    // specific
    // request
    // code
    // for
    // the
    // permission
    private static final int PERMISSIONS_REQUEST_SMS = 202;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 203;
    private static final int PERMISSIONS_REQUEST_CAMERA = 204;
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 205;
    private static final int PERMISSIONS_WRITE_SETTINGS=206;
    private static final int PERMISSIONS_WRITE_CONTACT=207;

    public interface PermissionAffirmativeCallback {
        /**
         * This method will be called when permission is granted. You should do
         * your main
         * business logic in this method.
         */
        public void onPermissionConfirmed();

        /**
         * This method will be called when user denies permission and
         * confirms the denial
         */
        public void onPermissionDenied();
    }

    /**
     * Referenced activity
     */
    private Activity mActivity;

    /**
     * Callback for the permission result
     */
    private PermissionAffirmativeCallback mAffirmativeCallback;

    /**
     * Set by the constructor from the type. A type outside the handled branches leaves them null
     * and the request code at 0.
     */
    private String mManifestPersmission;
    private int mRequestCode;
    private String mDeniedMsg;
    private String mDeniedNeverAskTitle;
    private String mDeniedNeverAskMsg;

    /**
     * mActivity and mAffirmativeCallback are assigned before checkPermission runs at the end,
     * because the check reads both of them.
     */
    public PermissionHelper(AndroidPermission type, Activity activity,
                            PermissionAffirmativeCallback callback) {

        if (type == AndroidPermission.LOCATION) {
            mManifestPersmission = Manifest.permission.ACCESS_FINE_LOCATION;
            mRequestCode = PERMISSIONS_REQUEST_LOCATION;
            mDeniedMsg = "Without this permission the app is unable to find your location."
                    + "Are you sure you want to deny this permission?";
            mDeniedNeverAskTitle = "Unable to locate your position";
            mDeniedNeverAskMsg = "You have denied the permission for location access. "
                    + "Please go to app settings and allow permission";

        } else if (type == AndroidPermission.SMS) {
            mManifestPersmission = Manifest.permission.SEND_SMS;
            mRequestCode = PERMISSIONS_REQUEST_SMS;
            mDeniedMsg = "Without this permission the app is unable to send message."
                    + "Are you sure you want to deny this permission?";
            mDeniedNeverAskTitle = "Unable to send message";
            mDeniedNeverAskMsg = "You have denied the permission for sms.. "
                    + "Please go to app settings and allow permission";
        } else if(type==AndroidPermission.READ_CONTACTS){
            mManifestPersmission= Manifest.permission.READ_CONTACTS;
            mRequestCode=PERMISSIONS_REQUEST_READ_CONTACTS;
            mDeniedMsg=activity.getString(R.string.accesscontactpermission);
            mDeniedNeverAskTitle=activity.getString(R.string.unableaccesscontact);
            mDeniedNeverAskMsg=activity.getString(R.string.deniedaccesscontact);
        }

        else if(type==AndroidPermission.CAMERA){
            mManifestPersmission = Manifest.permission.CAMERA;
            mRequestCode = PERMISSIONS_REQUEST_CAMERA;
            mDeniedMsg = "Without this permission the app is unable to scan table No. "
                    + "Are you sure you want to deny this permission?";
            mDeniedNeverAskTitle = "Unable to read contacts";
            mDeniedNeverAskMsg = "You have denied the permission for scan table No. "
                    + "Please go to app settings and allow Camera permission";
        }
        else if(type==AndroidPermission.WRITE_EXTERNAL_STORAGE){
                mManifestPersmission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
                mRequestCode=PERMISSIONS_WRITE_EXTERNAL_STORAGE;
                mDeniedMsg=activity.getString(R.string.sdcardpermission);
                mDeniedNeverAskTitle=activity.getString(R.string.unablereadsdcard);
                mDeniedNeverAskMsg=activity.getString(R.string.deniedsdcard);
        }
        else if(type==AndroidPermission.WRITE_SETTINGS){
            mManifestPersmission=Manifest.permission.WRITE_SETTINGS;
            mRequestCode=PERMISSIONS_WRITE_SETTINGS;
            mDeniedMsg=activity.getString(R.string.writesettingspermission);
            mDeniedNeverAskTitle=activity.getString(R.string.unablewritesettings);
            mDeniedNeverAskMsg=activity.getString(R.string.deniedsettings);

        }
        else if(type==AndroidPermission.WRITE_CONTACTS){
            mManifestPersmission=Manifest.permission.WRITE_CONTACTS;
            mRequestCode=PERMISSIONS_WRITE_CONTACT;
            // WRITE_CONTACTS reuses the three contact strings of READ_CONTACTS, so the user sees
            // the same texts for both.
            mDeniedMsg=activity.getString(R.string.accesscontactpermission);
            mDeniedNeverAskTitle=activity.getString(R.string.unableaccesscontact);
            mDeniedNeverAskMsg=activity.getString(R.string.deniedaccesscontact);
        }

        mActivity = activity;
        mAffirmativeCallback = callback;

        // Start with requesting permission
        this.checkPermission();
    }


    /**
     * The helper starts its check as soon as it is built, so the caller keeps the returned object
     * to pass permission results to it later.
     */
    public static PermissionHelper permissionHelper(AndroidPermission type, Activity activity,
                                                    PermissionAffirmativeCallback callback) {
        return new PermissionHelper(type, activity, callback);
    }

    /**
     * Check current permission status
     */
    private void checkPermission() {

        // Runtime permissions start with Android 6.0 (M). Below it the code falls through to the
        // confirmed callback without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // WRITE_SETTINGS is a special permission: Settings.System.canWrite tells whether it is granted.
            int permerssion = mRequestCode != PERMISSIONS_WRITE_SETTINGS ? ActivityCompat.checkSelfPermission(mActivity, mManifestPersmission)
                    : Settings.System.canWrite(mActivity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            // The rationale flag is true after an earlier plain denial. It is false both before
            // the first request and after a denial with "don't ask again", so the stored marker
            // below tells those two cases apart.
            boolean should=ActivityCompat.shouldShowRequestPermissionRationale(mActivity,mManifestPersmission);
            if (permerssion != PackageManager.PERMISSION_GRANTED) {

                // permission not granted
                if (should) {
                    requestPermission();
                } else {
                    Helper myHelper=new Helper(mActivity,mActivity.getBaseContext());
                    // The marker is stored under the permission name. Empty means never asked: it
                    // is set to "requested" and the request goes out. Non-empty with no rationale
                    // is taken as a permanent denial. For example, the first call requests; if the
                    // user then picks "don't ask again", the next call finds "requested" and opens
                    // promptSettings.
                    if(myHelper.loadStringData(mManifestPersmission).equals("")){
                        myHelper.saveStringData(mManifestPersmission,"requested");
                        requestPermission();
                    }else{
                        promptSettings();
                    }

                }
                // Neither callback fires here; the outcome arrives later through
                // onRequestPermissionsResult or through the dialogs.
                return;

            }
        }

        // permission has been granted, or runtime permissions are not needed below M

        if (mAffirmativeCallback != null) {
            mAffirmativeCallback.onPermissionConfirmed();
        }
    }

    /**
     * Request for permission
     */
    private void requestPermission() {
        // WRITE_SETTINGS is granted on its own Settings page, not by a runtime request.
        if (mRequestCode == PERMISSIONS_WRITE_SETTINGS) {
            // This opens the system page for this package, and no permission result is delivered
            // back to this helper on this path.
            mActivity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mActivity.getPackageName())));
            return;
        }
        ActivityCompat.requestPermissions(mActivity, new String[]{mManifestPersmission}, mRequestCode);
    }

    /**
     * This method should be called in onRequestPermissionResult in the activity
     * which referenced this class.
     * @param requestCode  code passed in
     * @param permissions  permissions
     * @param grantResults result
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Results carrying another request code are ignored. An empty grantResults, as when the
        // request is interrupted, calls neither callback.
        if (requestCode == mRequestCode) {

            boolean hasSth = grantResults.length > 0;

            if (hasSth) {
                // Only the first entry is read because requestPermission always asks for a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mAffirmativeCallback != null) {
                        mAffirmativeCallback.onPermissionConfirmed();
                    }
                }else if(grantResults[0]==PackageManager.PERMISSION_DENIED){
                    // After a denial, a true rationale means a plain denial: the dialog's ImSure
                    // button reports onPermissionDenied and its Retry button asks again. False
                    // means "don't ask again" was chosen, so only the settings dialog can help.
                    boolean should=ActivityCompat.shouldShowRequestPermissionRationale(mActivity,mManifestPersmission);
                    if(should){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,R.style.AppTheme);

                        builder.setTitle(mActivity.getString(R.string.PermssionDenied));
                        builder.setMessage(mDeniedMsg);
                        builder.setPositiveButton(mActivity.getString(R.string.ImSure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mAffirmativeCallback != null) {
                                    mAffirmativeCallback.onPermissionDenied();
                                }
                            }
                        });
                        builder.setNegativeButton(mActivity.getString(R.string.Retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermission();
                            }
                        });

                        builder.show();
                    }
                    else{
                        promptSettings();
                    }

                }
            }
        }

    }

    /**
     * Offers to open the app settings page after a permanent denial. The cancel button has a null
     * listener, so it only closes the dialog and neither callback is called.
     */
    private void promptSettings() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,R.style.AppTheme);

        builder.setTitle(mDeniedNeverAskTitle);
        builder.setMessage(mDeniedNeverAskMsg);
        builder.setPositiveButton(mActivity.getString(R.string.GoToSettings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToSettings();
            }
        });
        builder.setNegativeButton(mActivity.getString(R.string.text_button_cancel), null);

        builder.show();
    }

    /**
     * Opens this app's details page in the system settings as a separate task. Nothing in this
     * class checks the permission again when the user returns.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mActivity.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(myAppSettings);
    }

}
