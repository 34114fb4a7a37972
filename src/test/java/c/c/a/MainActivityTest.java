/*
 * Starts the real MainActivity under Robolectric against a fresh FakeDrive and records every text
 * the status view shows. The watcher is added after setup, and the list is cleared after the first
 * settle, so texts from a startup silent sign-in with an account left by the shared Uploader don't
 * count. It then signs in through the button and expects the signed-in line first and the folder
 * link second.
 */
package c.c.a;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rustygames.rustycam.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndSignsInThroughTheSignInButton() {
        FakeDrive._current = new FakeDrive();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ArrayList<String> shown = new ArrayList<>();
        final TextView status = activity.findViewById(R.id.status);
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        // A silent sign-in at the start may already find an account that an earlier test left.
        settle();
        shown.clear();

        activity.findViewById(R.id.sign_in).performClick();
        // The button's interactive sign-in starts an activity for result; its intent is fed back
        // with an OK result carrying the account.
        final Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, UploaderTest.signInResult("start@example.com"));
        settle();

        assertTrue(shown.get(0), shown.get(0).startsWith("Signed in as ") && shown.get(0).endsWith("(start@example.com)"));
        assertTrue(shown.get(1), shown.get(1).startsWith("Drive folder: https://"));
    }

    /**
     * Alternates five times between the main looper and the uploader thread's looper, since work
     * on one posts to the other; the thread is null before sign-in and after a stop, so it is
     * checked each round.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Uploader.getInstance()._uploaderThreadManager._thread != null)
                shadowOf(Uploader.getInstance()._uploaderThreadManager._thread.getLooper()).idle();
        }
    }
}
