// Stand-in for com.facebook.FacebookActivity of the Facebook Android SDK (sign-in and sharing): the
// screen that the SDK's login and share start for a result. With no network and no user, it
// answers at once as the SDK's screen does when the user agrees: RESULT_OK, the request handed
// back (a login's asked permissions are granted). The screen that started it gets the result and
// hands it to its CallbackManager.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
