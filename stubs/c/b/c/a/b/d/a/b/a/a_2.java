package c.b.c.a.b.d.a.b.a;

import android.accounts.Account;
import android.content.Context;

import java.util.Collection;

/** Stand-in for the Google account credential of the Google API client (a sign-in service, not rebuilt). */
public class a_2 {
    private Account _selectedAccount;

    public static a_2 usingOAuth2(final Context context, final Collection<String> scopes){
        return new a_2();
    }

    public a_2 setSelectedAccount(final Account account){
        _selectedAccount = account;
        return this;
    }

    public Account getSelectedAccount(){
        return _selectedAccount;
    }
}
