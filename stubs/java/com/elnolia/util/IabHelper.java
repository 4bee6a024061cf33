// Stands in for the in-app billing helper; billing is never available, so nothing is ever bought.
package com.elnolia.util;

import android.content.Context;
import android.util.Log;

public class IabHelper {
    private boolean debugLog = true;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void dispose() {
        if (debugLog) Log.d("IabHelper", "Disposing.");
    }
}
