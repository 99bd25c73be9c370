// Stand-in for com.facebook.FacebookException of the Facebook Android SDK (sign-in and sharing).
// The stand-in never fails, so it never throws or reports one.
package com.facebook;

public class FacebookException extends RuntimeException {
}
