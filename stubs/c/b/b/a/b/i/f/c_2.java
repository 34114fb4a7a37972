package c.b.b.a.b.i.f;

import android.content.Intent;

import c.b.b.a.j.j;
import c.b.b.a.j.m;

import java.util.concurrent.Callable;

/** Stand-in for the Google sign-in client (a sign-in service, not rebuilt). */
public class c_2 {
    public static final String ACTION_SIGN_IN = "c.b.b.a.b.i.f.SIGN_IN";

    public Intent getSignInIntent(){
        return new Intent(ACTION_SIGN_IN);
    }

    public j<Void> signOut(){
        return m.call(Runnable::run, new Callable<Void>() {
            @Override
            public Void call() {
                a_2._lastAccount = null;
                return null;
            }
        });
    }
}
