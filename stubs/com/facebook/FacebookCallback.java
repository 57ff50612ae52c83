// Stand-in for the Facebook SDK (com.facebook.FacebookCallback): result callback of login and sharing.
// The stand-in service only ever calls onCancel or onError.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
