/*
 * Sets up in-app billing through IabHelper and declares the UpdateUIIF callback that
 * PlayListActivity implements to redraw its list. The constructor stores the activity, context and
 * callback and creates a Helper. It throws RuntimeException, so nothing further starts, when the
 * public key from Global still contains the placeholder text or the package name starts with
 * "com.example". The helper's debug logging is turned off.
 */
package com.elnolia.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elnolia.util.IabHelper;

public class maiApp {
    static final int RC_REQUEST = 10000001; // arbitrary request code for the purchase flow

    IabHelper mHelper;

    Helper myHelper;
    int mTank;
    Context myContext;
    Activity myActivity;
    PlayListAdapter m_adapter;
    private static Global myGlobal = Global.getInstance();// Singleton Global
                                                          // constants

    public interface UpdateUIIF {
        /**
         * PlayListActivity's implementation recomputes the free row count and redraws the song
         * list.
         */
        void UpdateUIEvent();
    }

    private UpdateUIIF updateUIInterface;// for update UI need

    maiApp(Activity activity, Context context, final UpdateUIIF UpdateUIinterface) {
        myContext = context;
        myActivity = activity;
        this.updateUIInterface = UpdateUIinterface;

        myHelper = new Helper(activity, context);

        String base64EncodedPublicKey = Global.getInstance().base64EncodedPublicKey;
        // Both checks run before the IabHelper is built, so a failing check leaves mHelper unset.
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (myGlobal.packageName.startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        // Create the helper, passing it our context and the public key
        Log.d("internetsongs", "Creating IAB helper.");
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);
    }

    public void updateUi() {
    }

    void Consume(int no) {
    };

    void Consume(int no, int a) {
    };

    void setWaitScreen(boolean set) {
    }
}
