/*
 * Stand-in for the Facebook Android SDK's LoginResult: the token and permissions of a login made
 * by the stand-in LoginButton.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> grantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public String toString() {
        return "LoginResult{token=" + accessToken + ", granted=" + grantedPermissions + "}";
    }
}
