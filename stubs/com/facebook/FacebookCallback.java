// Stand-in for the Facebook SDK's com.facebook.FacebookCallback.
package com.facebook;

/** The outcome of a sign-in. */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
