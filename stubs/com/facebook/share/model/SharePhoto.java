// Stand-in for com.facebook.share.model.SharePhoto of the Facebook Android SDK (sign-in and
// sharing): one photo to share, given as a bitmap.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    private final Bitmap mBitmap;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public static final class Builder {

        private Bitmap mBitmap;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
