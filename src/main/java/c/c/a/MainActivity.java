/*
 * Shows the uploader's state on one screen. onCreate gives the shared Uploader the application
 * context and this activity's handler, wires the sign-in and sign-out buttons, and then requests a
 * silent sign-in, so both are set before any sign-in request is made. The uploader reports through
 * the handler, which runs on the main looper and turns each message code into a status text or
 * into the progress indicator's visibility. Results from the sign-in screen come back through
 * onActivityResult and are passed on to the uploader.
 */
package c.c.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.rustygames.rustycam.R;

import java.lang.ref.WeakReference;

/** The launcher: creates the uploader, wires it to this activity and shows what it reports. */
public class MainActivity extends Activity {

    //static with a weak owner reference so the handler does not keep the activity alive
    public static class ActivityHandler extends Handler {
        /**
         * Read on each message; once the activity has been collected, get() yields null and the
         * message is dropped.
         */
        final public WeakReference<MainActivity> _owner;

        public ActivityHandler(final MainActivity owner)
        {
            // Bound to the main looper, so handleMessage may touch views even when the uploader
            // sends from its own thread.
            super(Looper.getMainLooper());
            _owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MainActivity owner = _owner.get();
            if(owner == null) {
                return;
            }
            final TextView status = owner.findViewById(R.id.status);
            final Bundle b = msg.getData();
            // Codes: 1 is the folder link, 2 a failed sign-in, 3 the signed-in account, 4 signed
            // out, 5 and 6 show and hide the progress indicator, and 7 a network report; any other
            // code does nothing.
            switch(msg.what){
                case 1:
                    status.setText(owner.getString(R.string.folder_link, b.getString("folderweblink")));
                    break;
                case 2:
                    status.setText(R.string.sign_in_failed);
                    break;
                case 3:
                    status.setText(owner.getString(R.string.signed_in, b.getString("user_name"), b.getString("user_email")));
                    break;
                case 4:
                    status.setText(R.string.signed_out);
                    break;
                case 5:
                    owner.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    break;
                case 6:
                    owner.findViewById(R.id.progress).setVisibility(View.GONE);
                    break;
                case 7:
                    // A 7 whose arg1 is anything but 1 leaves the status text as it was.
                    if(msg.arg1 == 1)
                        status.setText(R.string.network_failure);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with each activity instance, which passes its own handler to the shared uploader in
     * onCreate.
     */
    public final ActivityHandler _handler = new ActivityHandler(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Uploader uploader = Uploader.getInstance();
        uploader.setContext(getApplicationContext());
        uploader.setActivityHandler(_handler);
        // false asks for the interactive sign-in screen; the startup call below passes true, which
        // signs in silently with the last account and opens no screen.
        findViewById(R.id.sign_in).setOnClickListener(v -> uploader.requestSignIn(this, false));
        findViewById(R.id.sign_out).setOnClickListener(v -> {
            // Sign-out is requested only while signed in, so a tap while signed out does nothing.
            if(uploader.isSignedIn())
                uploader.requestSignOut(this);
        });
        uploader.requestSignIn(this, true);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered; the sign-in screen was started with
        // Uploader.REQUEST_CODE_SIGN_IN.
        Uploader.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
