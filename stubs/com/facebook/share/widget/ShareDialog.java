// Stand-in for com.facebook.share.widget.ShareDialog of the Facebook Android SDK (sign-in and
// sharing). With no network and no dialog, show() counts the content as shared at once: it keeps
// it as the last shown content and hands the registered callback's onSuccess a Sharer.Result.
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {

    private static SharePhotoContent sLastShownContent;

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Fragment fragment) {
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

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(SharePhotoContent content) {
        sLastShownContent = content;
        if (mCallback != null)
            mCallback.onSuccess(new Sharer.Result());
    }
}
