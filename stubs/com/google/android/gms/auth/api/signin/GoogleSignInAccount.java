package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** Stand-in for the signed-in Google account (a sign-in service, not rebuilt). */
public class GoogleSignInAccount {
    private final String _email;
    private final String _displayName;

    public GoogleSignInAccount(final String email, final String displayName){
        _email = email;
        _displayName = displayName;
    }

    public String getEmail(){
        return _email;
    }

    public String getDisplayName(){
        return _displayName;
    }

    public Account getAccount(){
        return new Account(_email, "com.google");
    }
}
