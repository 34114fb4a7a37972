/*
 * Answers the tests' Drive requests from memory. The two shadows give the app's Drive client the
 * current FakeDrive as its HTTP transport and grant a token named after the account, or throw a
 * recoverable auth exception while _authorized is false. Every request goes through buildRequest,
 * which throws IOException while _offline is set and otherwise passes the method, URL and body to
 * respond. respond treats GET as a folder listing, an /upload/ request without upload_id as the
 * start of a resumable upload, and anything else as a plain create or as the content of a started
 * upload. Created files go to _files and upload bodies to _contents.
 */
package c.c.a;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Drive for the tests: the Drive v3 calls that the uploader makes (list, create, resumable
 * upload), answered from memory. The shadows below hand it to the app's Drive client as its HTTP
 * transport, with a token for the signed-in account in place of Google Play services.
 */
public class FakeDrive extends MockHttpTransport {
    /**
     * Static because the shadows are static; whichever instance is set here at the time of a call
     * answers it, so tests set it before the uploader builds its client.
     */
    static FakeDrive _current;

    /**
     * Every created file and folder, in creation order; the list's size at creation gives the id,
     * so the first file is id0.
     */
    final ArrayList<File> _files = new ArrayList<>();
    /**
     * Uploaded content by file id, kept as the UTF-8 bytes of the request body; files created
     * without an upload have no entry.
     */
    final HashMap<String, byte[]> _contents = new HashMap<>();
    /**
     * Metadata of resumable uploads that have started but not finished, keyed by the upload_id
     * handed out in Location.
     */
    private final HashMap<String, File> _uploads = new HashMap<>();
    /**
     * Pre-incremented, so the first upload id is 1.
     */
    private int _uploadCount;
    boolean _offline;
    boolean _authorized = true;

    @Implements(AndroidHttp.class)
    public static class ShadowAndroidHttp {
        @Implementation
        protected static HttpTransport newCompatibleTransport() {
            return _current;
        }
    }

    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
            // Cleared by a test to make every token request fail.
            if (!_current._authorized)
                throw new UserRecoverableAuthException("Drive access is not granted.", new Intent());
            // Any token does, since respond never reads the request headers.
            return "token:" + accountName;
        }
    }

    /**
     * Files whose parent list holds parentId, in creation order; every stored file needs a parents
     * list, as getParents is used unchecked.
     */
    List<File> children(final String parentId) {
        final ArrayList<File> children = new ArrayList<>();
        for (File file : _files)
            if (file.getParents().contains(parentId))
                children.add(file);
        return children;
    }

    /**
     * Synchronized, so two requests never interleave their updates of _files, _uploads and the
     * counter.
     */
    private synchronized MockLowLevelHttpResponse respond(final String method, final GenericUrl url, final String body) throws IOException {
        final GsonFactory json = GsonFactory.getDefaultInstance();
        final MockLowLevelHttpResponse response = new MockLowLevelHttpResponse().setContentType("application/json; charset=UTF-8");
        if (method.equals("GET")) {
            // files.list, asked for the children of one folder: "'<id>' in parents and trashed=false"
            final String parentId = ((String) url.getFirst("q")).split("'")[1];
            // For q = "'id3' in parents and trashed=false", splitting on the quote puts id3 at
            // index 1; the listing comes from children.
            return response.setContent(json.toString(new FileList().setFiles(children(parentId))));
        }
        final String uploadId = (String) url.getFirst("upload_id");
        // Only the first request of a resumable upload lacks upload_id; a create outside /upload/
        // falls through to the plain branch below.
        if (url.getRawPath().startsWith("/upload/") && uploadId == null) {
            // A resumable upload starts with the metadata and gets the address for its content.
            _uploads.put(String.valueOf(++_uploadCount), json.fromString(body, File.class));
            // The session address is the request URL plus upload_id, so the first upload gets
            // upload_id=1 and the uploader sends its content there next.
            return response.addHeader("Location", url.build() + "&upload_id=" + _uploadCount);
        }
        // A content request takes back the stored metadata; a plain create, such as a folder,
        // reads its metadata from the body.
        final File file = uploadId != null ? _uploads.remove(uploadId) : json.fromString(body, File.class);
        // The id comes from the count before adding: with three files stored, the new one becomes
        // id3, and its link is built from that id.
        file.setId("id" + _files.size()).setWebViewLink("https://drive.google.com/open?id=" + file.getId());
        _files.add(file);
        // Only uploads keep content, which the tests read back through _contents.
        if (uploadId != null)
            _contents.put(file.getId(), body.getBytes(StandardCharsets.UTF_8));
        return response.setContent(json.toString(file));
    }

    @Override
    public LowLevelHttpRequest buildRequest(final String method, final String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() throws IOException {
                // Checked when a request executes, so a test can switch the network off and on
                // between calls.
                if (_offline)
                    throw new IOException("No network.");
                return respond(method, new GenericUrl(url), getContentAsString());
            }
        };
    }
}
