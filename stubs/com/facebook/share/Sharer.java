// Stand-in for com.facebook.share.Sharer of the Facebook Android SDK (sign-in and sharing). Only its
// Result type is used: what a completed share hands to its callback.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
