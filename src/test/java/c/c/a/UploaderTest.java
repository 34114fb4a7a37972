/*
 * Runs a fresh Uploader per test against FakeDrive under Robolectric, with a handler that copies
 * each message into _received, so the tests assert on message codes and their data. signIn goes
 * through the interactive path and onActivityResult. settle runs the uploader thread and the main
 * looper by hand, and advance also moves the clock so that delayed tasks come due. Photos are
 * written to subfolders of the activity's files directory, and results are checked on both sides:
 * in FakeDrive's children and _contents, and in the local file names, whose marker tells ready
 * from uploading.
 */
package c.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {
    private final ArrayList<Message> _received = new ArrayList<>();
    private Activity _activity;
    private Uploader _uploader;
    private FakeDrive _drive;

    @Before
    public void setUp() {
        _drive = FakeDrive._current = new FakeDrive();
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new Uploader rather than the shared instance, so its thread and folder id don't carry
        // over between tests.
        _uploader = newUploader();
    }

    private Uploader newUploader() {
        final Uploader uploader = new Uploader();
        uploader.setContext(_activity.getApplicationContext());
        uploader.setActivityHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the original is recycled after
                // dispatch and its fields are reset.
                _received.add(Message.obtain(msg));
            }
        });
        return uploader;
    }

    private static GoogleSignInAccount account(final String email) {
        return GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
    }

    /** The sign-in screen's result, as Google sign-in hands it back. */
    static Intent signInResult(final String email) {
        return new Intent().putExtra("googleSignInAccount", account(email));
    }

    /** Signs in through the sign-in screen, which also keeps the account as the last one, as Google's does. */
    private void signIn(final String email) {
        _uploader.requestSignIn(_activity, false);
        // The interactive path must start an activity for result with REQUEST_CODE_SIGN_IN; this
        // call also takes it off the list of started activities.
        assertEquals(Uploader.REQUEST_CODE_SIGN_IN, shadowOf(_activity).getNextStartedActivityForResult().requestCode);
        zbn.zba(_activity).zbc(GoogleSignInOptions.DEFAULT_SIGN_IN, account(email));
        // The result is handed straight to the uploader under the same request code, with no
        // activity in between.
        _uploader.onActivityResult(_activity, Uploader.REQUEST_CODE_SIGN_IN, Activity.RESULT_OK, signInResult(email));
        settle();
    }

    /** Runs the uploader thread and the main thread until neither has work that is due. */
    private void settle() {
        // Ten rounds let chains of posts between the two loopers run out; the thread is read each
        // round because sign-in may create it and a stop clears it.
        for (int i = 0; i < 10; i++) {
            final HandlerThread thread = _uploader._uploaderThreadManager._thread;
            if (thread != null)
                shadowOf(thread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void advance(final int seconds) {
        // idleFor moves the shared clock and runs the main-looper tasks due within that time;
        // settle then runs the uploader thread's tasks that have come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private List<Integer> received() {
        final ArrayList<Integer> whats = new ArrayList<>();
        for (Message m : _received)
            whats.add(m.what);
        return whats;
    }

    private static List<Integer> sorted(final List<Integer> whats) {
        // Sorts in place and returns the same list, for messages whose order across threads is not
        // fixed.
        Collections.sort(whats);
        return whats;
    }

    private Message last(final int what) {
        Message found = null;
        for (Message m : _received)
            if (m.what == what)
                found = m;
        return found;
    }

    private File driveFile(final String parentId, final String name) {
        File found = null;
        for (File file : _drive.children(parentId))
            if (file.getName().equals(name)) {
                // Fails when a name appears twice, so repeated sign-ins and retries must reuse
                // folders rather than create new ones.
                assertNull("one " + name, found);
                found = file;
            }
        return found;
    }

    private java.io.File photo(final String folder, final String name, final String content) throws IOException {
        final java.io.File dir = new java.io.File(_activity.getFilesDir(), folder);
        dir.mkdirs();
        // Returns the written file so callers can backdate it with setLastModified.
        return Files.write(new java.io.File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    private static HashSet<String> names(final java.io.File dir) {
        return new HashSet<>(Arrays.asList(dir.list()));
    }

    @Test
    public void signInReportsAccountAndCreatesOrFindsAppFolder() {
        signIn("folder@example.com");
        assertTrue(_uploader.isSignedIn());
        assertEquals("folder@example.com", last(3).getData().getString("user_email"));
        // The app folder sits at the Drive root.
        final File appFolder = driveFile("root", Uploader._appFolderName);
        assertEquals(appFolder.getWebViewLink(), last(1).getData().getString("folderweblink"));
        assertEquals(appFolder.getId(), _uploader._folderId);

        _received.clear();
        _uploader = newUploader();
        // A second uploader signing in must find the existing folder: the same link, and still
        // only one child of root.
        signIn("folder@example.com");
        assertEquals(appFolder.getWebViewLink(), last(1).getData().getString("folderweblink"));
        assertEquals(1, _drive.children("root").size());
    }

    @Test
    public void silentSignInUsesLastAccount() {
        signIn("silent@example.com");
        _received.clear();
        _uploader = newUploader();
        // true asks for the silent sign-in, which uses the account kept by the earlier signIn and
        // starts no sign-in screen.
        _uploader.requestSignIn(_activity, true);
        settle();
        assertTrue(_uploader.isSignedIn());
        assertEquals("silent@example.com", last(3).getData().getString("user_email"));
        assertNull(shadowOf(_activity).getNextStartedActivityForResult());
    }

    @Test
    public void signInFailuresAreReported() {
        _uploader.requestSignIn(_activity, false);
        // Three failing results (cancelled, OK without data, and OK without the account extra)
        // each give one code 2.
        _uploader.onActivityResult(_activity, Uploader.REQUEST_CODE_SIGN_IN, Activity.RESULT_CANCELED, signInResult("x@example.com"));
        _uploader.onActivityResult(_activity, Uploader.REQUEST_CODE_SIGN_IN, Activity.RESULT_OK, null);
        _uploader.onActivityResult(_activity, Uploader.REQUEST_CODE_SIGN_IN, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(Arrays.asList(2, 2, 2), received());
        assertFalse(_uploader.isSignedIn());
    }

    @Test
    public void uploadsFirstReadyPhotoOfEachFolderThenTheNextOneMinuteLater() throws IOException {
        // Two ready photos in a, one in b, and a file without the ready marker that must stay
        // untouched.
        photo("a", "p1" + FileState.ready + ".jpg", "one");
        photo("a", "p2" + FileState.ready + ".jpg", "two");
        photo("a", "notes.txt", "none");
        photo("b", "q" + FileState.ready + ".jpg", "three");
        final java.io.File a = new java.io.File(_activity.getFilesDir(), "a");
        final java.io.File b = new java.io.File(_activity.getFilesDir(), "b");

        signIn("upload@example.com");
        // The folder link (1) and the uploads' begin messages (5) come from two threads.
        assertEquals(Arrays.asList(1, 3, 5, 5), sorted(received()));
        advance(1);
        // One second later both uploads have ended with a 6, and only the first ready photo of
        // each folder has gone up.
        assertEquals(Arrays.asList(6, 6), received().subList(4, 6));
        final File driveA = driveFile(_uploader._folderId, "a");
        final File driveB = driveFile(_uploader._folderId, "b");
        // The Drive copy keeps the local name with the uploading marker, and carries the photo's
        // content with type image/jpeg.
        final File uploaded = driveFile(driveB.getId(), "q" + FileState.uploading + ".jpg");
        assertEquals("three", new String(_drive._contents.get(uploaded.getId()), StandardCharsets.UTF_8));
        assertEquals("image/jpeg", uploaded.getMimeType());
        assertEquals(1, _drive.children(driveA.getId()).size());
        // Uploaded photos are deleted locally: b is empty, and a still holds one ready photo and
        // notes.txt.
        assertEquals(0, b.list().length);
        assertEquals(2, a.list().length);

        // At 59 seconds the second photo of a is still waiting, and at 60 it goes up, so a
        // folder's next upload comes one minute after the previous one.
        advance(58);
        assertEquals(1, _drive.children(driveA.getId()).size());
        advance(1);
        assertEquals(2, _drive.children(driveA.getId()).size());
        // Still only the two subfolders, so Drive folders are reused across uploads.
        assertEquals(2, _drive.children(_uploader._folderId).size());
        final HashSet<String> contents = new HashSet<>();
        for (File file : _drive.children(driveA.getId()))
            contents.add(new String(_drive._contents.get(file.getId()), StandardCharsets.UTF_8));
        assertEquals(new HashSet<>(Arrays.asList("one", "two")), contents);
        assertEquals(Collections.singleton("notes.txt"), names(a));
    }

    @Test
    public void housekeepingResetsStaleUploadsAndDeletesOldEmptyFolders() throws IOException {
        final long now = System.currentTimeMillis();
        // A photo marked uploading six minutes ago is reset to ready at sign-in, and one marked a
        // minute ago is kept, so the timeout lies between the two.
        photo("a", "stale" + FileState.uploading + ".jpg", "s").setLastModified(now - 6 * 60 * 1000L);
        photo("a", "young" + FileState.uploading + ".jpg", "y").setLastModified(now - 60 * 1000L);
        final java.io.File old = new java.io.File(_activity.getFilesDir(), "old");
        final java.io.File recent = new java.io.File(_activity.getFilesDir(), "recent");
        old.mkdirs();
        recent.mkdirs();
        // Empty folders 49 and 47 hours old: only the older one is deleted, so the age limit lies
        // between them.
        old.setLastModified(now - 49 * 3600 * 1000L);
        recent.setLastModified(now - 47 * 3600 * 1000L);

        signIn("house@example.com");
        assertEquals(new HashSet<>(Arrays.asList("stale" + FileState.ready + ".jpg", "young" + FileState.uploading + ".jpg")),
                names(new java.io.File(_activity.getFilesDir(), "a")));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void networkFailureIsReportedAndFolderLookedUpAgainTenSecondsLater() throws IOException {
        signIn("network@example.com");
        final String folderId = _uploader._folderId;
        // Old photos: their uploading timeout counts from the mark, not from the photo's age.
        photo("a", "p1" + FileState.ready + ".jpg", "one").setLastModified(System.currentTimeMillis() - 3600 * 1000L);
        photo("a", "p2" + FileState.ready + ".jpg", "two").setLastModified(System.currentTimeMillis() - 3600 * 1000L);
        _received.clear();

        // With the network down, the upload request fails, is reported as a 7 with arg1 1, and the
        // folder is no longer available.
        _drive._offline = true;
        _uploader.requestUploadFile();
        settle();
        assertEquals(1, last(7).arg1);
        assertFalse(_uploader.isFolderAvailable());
        _drive._offline = false;

        // The folder is not looked up again at nine seconds but is at ten; the lookup finds the
        // same folder and one photo goes up.
        advance(9);
        assertFalse(_uploader.isFolderAvailable());
        advance(1);
        assertEquals(folderId, _uploader._folderId);
        assertEquals(1, _drive.children(driveFile(folderId, "a").getId()).size());
        // The photo left locally is marked uploading; because the mark touched it, its hour-old
        // modification time does not make it stale.
        assertTrue(new java.io.File(_activity.getFilesDir(), "a").list()[0].contains(FileState.uploading));

        photo("a", "p3" + FileState.ready + ".jpg", "three");
        _received.clear();
        _drive._offline = true;
        // A request delayed by five seconds; its failure is reported as a 7 with arg1 0, which the
        // activity does not display.
        _uploader.requestUploadFile(5);
        advance(5);
        assertEquals(0, last(7).arg1);
    }

    @Test
    public void authorizationFailureReportsSignInFailureAndStopsThread() {
        signIn("auth@example.com");
        _received.clear();
        _drive._authorized = false;
        // Clearing the folder id makes the next upload request look the folder up, which needs a
        // token, so the request fails.
        _uploader._folderId = null;
        _uploader.requestUploadFile();
        settle();
        // Only a sign-in failure (2) is reported, and the uploader thread is stopped.
        assertEquals(Collections.singletonList(2), received());
        assertNull(_uploader._uploaderThreadManager._thread);
    }

    @Test
    public void signOutStopsThreadClearsStateAndAllowsNewSignIn() throws InterruptedException {
        signIn("out@example.com");
        _uploader.requestSignOut(_activity);
        // Google sign-in ends the sign-out on a thread of its own.
        for (int i = 0; i < 100 && !received().contains(4); i++) {
            Thread.sleep(20);
            settle();
        }
        assertEquals(4, (int) received().get(received().size() - 1));
        assertFalse(_uploader.isSignedIn());
        assertFalse(_uploader.isFolderAvailable());
        assertNull(_uploader._uploaderThreadManager._thread);

        _received.clear();
        // After sign-out, the silent sign-in finds no account and reports nothing.
        _uploader.requestSignIn(_activity, true);
        settle();
        assertTrue(received().isEmpty());

        signIn("out@example.com");
        assertTrue(_uploader.isFolderAvailable());
        // The new sign-in reports the account first and then the folder link.
        assertEquals(Arrays.asList(3, 1), received());
    }
}
