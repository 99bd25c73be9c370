// Stand-in for com.facebook.share.widget.ShareDialog of the Facebook Android SDK (sign-in and
// sharing). show() keeps the content as the last shown content and starts
// com.facebook.FacebookActivity for a result; the stand-in's FacebookActivity posts it at once with
// no network. When the screen hands the result to the CallbackManager, the registered callback's
// onSuccess gets a Sharer.Result (a cancelled share gets onCancel).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {

    /** The request code a share starts FacebookActivity with. */
    static final int REQUEST_CODE = 302;

    private static SharePhotoContent sLastShownContent;

    private final Fragment mFragment;

    public ShareDialog(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * The stand-in shares photo content only.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == SharePhotoContent.class;
    }

    /**
     * @return the content of the latest show(), or null before any share.
     */
    public static SharePhotoContent getLastShownContent() {
        return sLastShownContent;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.ByRequestCode) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(new Sharer.Result());
            else
                callback.onCancel();
        });
    }

    public void show(SharePhotoContent content) {
        sLastShownContent = content;
        mFragment.startActivityForResult(new Intent(mFragment.getActivity(), FacebookActivity.class),
                REQUEST_CODE);
    }
}
