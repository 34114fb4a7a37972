package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

/** Stand-in for the Google sign-in options (a sign-in service, not rebuilt): plain values. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class a_2 {
        public a_2(final GoogleSignInOptions options){
        }

        public a_2 requestEmail(){
            return this;
        }

        public a_2 requestScopes(final Scope scope){
            return this;
        }

        public GoogleSignInOptions build(){
            return new GoogleSignInOptions();
        }
    }
}
