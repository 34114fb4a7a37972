package b.a.k;

import android.content.Context;

/** Stand-in for the AppCompat alert dialog (outside code): its builder hands on to android.app.AlertDialog.Builder. */
public class d {
    public static class a_2 extends android.app.AlertDialog.Builder {
        public a_2(final Context context){
            super(context);
        }
    }
}
