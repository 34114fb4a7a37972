package c.b.b.a.b.i.f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import c.b.b.a.j.j;
import c.b.b.a.j.m;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.concurrent.Callable;

/**
 * Stand-in for Google sign-in (a sign-in service, not rebuilt). The sign-in screen's result
 * intent carries the account in the extras EXTRA_EMAIL and EXTRA_DISPLAY_NAME; a result without
 * an email fails. A successful result is remembered as the last signed-in account until the
 * client signs out.
 */
public final class a_2 {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    static volatile GoogleSignInAccount _lastAccount;

    public static c_2 getClient(final Activity activity, final GoogleSignInOptions options){
        return new c_2();
    }

    public static j<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data){
        return m.call(Runnable::run, new Callable<GoogleSignInAccount>() {
            @Override
            public GoogleSignInAccount call() throws Exception {
                final String email = data.getStringExtra(EXTRA_EMAIL);
                if(email == null){
                    throw new Exception("The sign-in result holds no account.");
                }
                _lastAccount = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME));
                return _lastAccount;
            }
        });
    }

    public static GoogleSignInAccount getLastSignedInAccount(final Context context){
        return _lastAccount;
    }
}
