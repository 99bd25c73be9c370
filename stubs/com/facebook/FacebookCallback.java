// Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK (sign-in and sharing):
// the result listener of a login or a share.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
