// Stand-in for the Facebook SDK's com.facebook.FacebookException.
package com.facebook;

/** A sign-in or sharing failure. */
public class FacebookException extends RuntimeException {
}
