// Stand-in for the Facebook SDK (com.facebook.login.LoginResult): the result type of a sign-in. The
// stand-in service never produces one, since it signs nobody in.
package com.facebook.login;

public final class LoginResult {

    private LoginResult() {
    }
}
