/*
 * Uploads locally stored image files to Google Drive through one shared uploader, after the user
 * signs in with Google Sign-In under the drive.file scope. Sign-in builds the Drive service and
 * starts the worker, which first runs FolderTask to find or create the app's top-level folder. The
 * folder id comes back through UploadHandler, which then schedules UploadTask. UploadTask walks
 * the subfolders of the app's files directory, uploads at most one ready file per folder per pass
 * into a Drive subfolder of the same name, deletes the local copy, and asks for another pass when
 * more entries remain. Failures flow through onQueryFailure into UploadHandler, which either
 * retries after a delay or stops and reports a sign-in failure; the activity hears of each step
 * through numbered messages on the handler it registers.
 */
package c.c.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.rustygames.rustycam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Uploader{
    /**
     * Runs each command at once on the calling thread. Tasks.call with this executor therefore
     * executes the Drive request synchronously inside the caller, and listeners added afterwards
     * fire immediately, in the order they are added, on that same thread.
     */
    public static class DirectExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
          command.run();
        }
    }

    /**
     * Passed to startActivityForResult by requestSignIn and matched in onActivityResult, so the
     * host activity must forward its results there.
     */
    final public static int REQUEST_CODE_SIGN_IN = 0;
    /**
     * What codes for messages sent to this class's own UploadHandler; messages to the activity's
     * handler use plain numbers instead.
     */
    final public static int MESSAGE_FOLDER_CREATED_WHAT = 0;
    final public static int MESSAGE_REQUEST_AUTH_WHAT = 1;
    final public static int MESSAGE_FILE_UPLOAD_BEGIN_WHAT = 2;
    final public static int MESSAGE_FILE_UPLOAD_END_WHAT = 3;
    final public static int MESSAGE_NETWORK_FAIL_WHAT = 4;
    final public static int MESSAGE_MORE_FILES_TO_UPLOAD_WHAT = 5;
    /**
     * Bundle keys that carry the Drive folder id and web link from FolderTask to UploadHandler.
     */
    final public static String MESSAGE_FOLDER_CREATED_ID_KEY = "id";
    final public static String MESSAGE_FOLDER_CREATED_LINK_KEY = "link";


    /**
     * The constructor creates a Handler with no explicit looper, so the thread that first loads
     * this class must have a looper, and that looper delivers every internal message.
     */
    final public static Uploader _instance = new Uploader();
    /**
     * Drive list field mask: each child comes back with only id, name, webViewLink and mimeType,
     * which covers what FolderTask and uploadFile read.
     */
    final public static String _fields = "files(id, name, webViewLink, mimeType)";
    /**
     * Name of the top-level Drive folder that FolderTask searches for and creates under "root".
     */
    final public static String _appFolderName = "RustyCam";
    final public static String GOOGLE_DRIVE_FOLDER_NAME = "rustycam";
    final public static String TAG = "RustyCam.Uploader";


    public Uploader(){
        _handler = new UploadHandler(this);
    }

    static public Uploader getInstance(){
        return _instance;
    }

    /**
     * Every Drive call and its listeners go through this inline executor, so they run on the
     * thread that runs the posted FolderTask or UploadTask.
     */
    public DirectExecutor _executor = new DirectExecutor();
    public ThreadManager _uploaderThreadManager = new ThreadManager("Uploader thread");
    /**
     * Null until initGoogleAccount builds it and again after a completed sign-out; isSignedIn
     * tests it, and uploadFiles leaves ready files untouched while it is null.
     */
    public Drive mDriveService;
    public final UploadHandler _handler;
    public WeakReference<Handler> _activityHandler;
    /**
     * Written only by the folder-created message and cleared on network failure or sign-out; while
     * it is null, requestUploadFile schedules a FolderTask instead of an UploadTask.
     */
    public String _folderId;
    public String _folderWebLink;
    /**
     * Must be set through setContext before an UploadTask runs, because run reads the files
     * directory from it.
     */
    public Context _context;
    private Context getContext() { return _context;}
    public GoogleSignInClient _googleSignInClient;

    /**
     * Finds the app folder among the non-trashed children of the Drive root, creating it when
     * absent, and reports its id and link to UploadHandler. _silent is forwarded to the Drive
     * calls so that a failure carries the matching arg1.
     */
    public static class FolderTask implements Runnable{
        final public Uploader _owner;
        public final boolean _silent;

        public FolderTask(final boolean silent, Uploader owner){
            _owner = owner;
            _silent = silent;
        }

        private void sendMessageToOwner(String id, String link) {
            final UploadHandler handler = _owner._handler;
            if(handler != null){
                // A message with a target is enqueued on the handler's looper by sendToTarget, so
                // the folder fields are written on that thread, not the worker.
                final Message m = Message.obtain(handler, MESSAGE_FOLDER_CREATED_WHAT);
                final Bundle b = new Bundle();
                b.putString(MESSAGE_FOLDER_CREATED_ID_KEY, id);
                b.putString(MESSAGE_FOLDER_CREATED_LINK_KEY, link);
                m.setData(b);
                m.sendToTarget();
            }
        }

        @Override
        public void run() {
            // A failed listing skips this success listener; the failure listener inside queryFiles
            // has already routed the error to UploadHandler, which retries or stops.
            _owner
                .queryFiles(_silent, "root")
                .addOnSuccessListener(
                    _owner._executor,
                    new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {
                            boolean appHomeFolderFound = false;
                            // The first child whose name equals the app folder name wins; mimeType
                            // is fetched but not compared, so any child with that name matches.
                            for (com.google.api.services.drive.model.File file : fileList.getFiles()) {
                                if(file.getName().equals(_appFolderName)){
                                    appHomeFolderFound = true;
                                    final String folderId = file.getId();
                                    final String webViewLink = file.getWebViewLink();
                                    sendMessageToOwner(folderId, webViewLink);
                                    break;
                                }
                            }
                            // A failed creation sends no folder message either, so nothing is
                            // uploaded until the retry posted by the network-failure branch.
                            if(!appHomeFolderFound){
                                //create the app folder in the drive root
                                _owner.createFolder(_silent, "root", _appFolderName)
                                        .addOnSuccessListener(
                                                _owner._executor,
                                                new OnSuccessListener<Pair<String, String>>() {
                                                    @Override
                                                    public void onSuccess(Pair<String, String> result) {
                                                        sendMessageToOwner(result.first, result.second);
                                                    }
                                                }
                                        );
                            }
                        }
                    });
        }
    }


    //static with a weak owner reference so the handler does not keep the uploader alive
    public static class UploadHandler extends Handler {
        final public WeakReference<Uploader> _owner;

        public UploadHandler(final Uploader owner)
        {
            _owner = new WeakReference<>(owner);
        }

        /**
         * Forwards the folder web link to the activity under what 1 with key "folderweblink";
         * nothing is sent once the activity's handler has been collected.
         */
        private void sendMessageToActivity(final Handler activityHandler, final String url){
            if(activityHandler != null){
                final Message m = Message.obtain(activityHandler, MESSAGE_REQUEST_AUTH_WHAT);
                final Bundle b = new Bundle();
                b.putString("folderweblink", url);
                m.setData(b);
                m.sendToTarget();
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            // owner is null only after the uploader has been collected, and then the message is
            // dropped.
            final Uploader owner = _owner.get();
            final Handler activityHandler;
            if(owner == null) {
                return;/*shortcut*/
            }
            else
                activityHandler = owner._activityHandler.get();
            switch(msg.what){
                case MESSAGE_FOLDER_CREATED_WHAT:
                    final Bundle b = msg.getData();
                    // The id is stored before requestUploadFile, which reads _folderId; in the
                    // other order it would post yet another FolderTask.
                    owner._folderId = b.getString(MESSAGE_FOLDER_CREATED_ID_KEY, null);
                    owner._folderWebLink = b.getString(MESSAGE_FOLDER_CREATED_LINK_KEY, null);
                    // With no delay, the UploadTask is posted at once and marked not silent.
                    owner.requestUploadFile();
                    sendMessageToActivity(activityHandler, owner._folderWebLink);
                    break;
                case MESSAGE_FILE_UPLOAD_BEGIN_WHAT:
                    if(activityHandler != null){
                        //show progress dlg
                        activityHandler.sendMessage(
                                Message.obtain(activityHandler, 5)
                        );
                    }
                    break;
                case MESSAGE_FILE_UPLOAD_END_WHAT:
                    if(activityHandler != null){
                        //hide progress dlg
                        activityHandler.sendMessage(
                                Message.obtain(activityHandler, 6)
                        );
                    }
                    break;
                // Clearing _folderId forces the next pass to rediscover the app folder. Example:
                // requestUploadFile(10) finds no folder, so requestCreateFolder(10) posts a silent
                // FolderTask after 10000 ms.
                case MESSAGE_NETWORK_FAIL_WHAT: {
                    owner._folderId = null;
                    owner.requestUploadFile(10/*sec*/);
                    if(activityHandler != null){
                        final Message m = Message.obtain(activityHandler, 7);
                        // arg1 from onQueryFailure is 1 when the failing call was not silent and 0
                        // when it was; it is passed on unchanged with what 7.
                        m.arg1 = msg.arg1;
                        m.sendToTarget();
                    }
                } break;
                case MESSAGE_MORE_FILES_TO_UPLOAD_WHAT:
                    // Reached when a folder held more than one entry; the next pass starts 60000
                    // ms later and runs silent.
                    owner.requestUploadFile(60);
                    break;
                // An auth error that needs user action ends background work: the activity gets
                // what 2, and the worker stays stopped until a new sign-in calls startThread.
                case MESSAGE_REQUEST_AUTH_WHAT:
                    notifySignInFailure(activityHandler);
                    owner.stopThread();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One scan of the local files directory, uploading into Drive subfolders under _appFolderId.
     * _appFolderId is captured when the task is posted, so a later change to _folderId does not
     * affect a task that is already queued.
     */
    public static class UploadTask implements Runnable {
        final public Uploader _owner;
        final public String _appFolderId;
        final public boolean _silent;

        public UploadTask(final boolean silent, final Uploader owner, final String appFolderId){
           _owner = owner;
           _appFolderId = appFolderId;
           _silent = silent;
        }

        /**
         * delay is in milliseconds, unlike the seconds that requestUploadFile takes.
         */
        private void sendMessageToOwner(final int what, final int delay){
            final UploadHandler handler = _owner._handler;
            if(handler != null)
            //send delayed begin message
                handler.sendMessageDelayed(Message.obtain(handler, what), delay);
        }

        public Task<com.google.api.services.drive.model.File> createFile(final File sourceFolder, final String parentFolderId, final String fileName, final String mimeType) {
            return Tasks
                    .call(_owner._executor, new Callable<com.google.api.services.drive.model.File>() {
                        @Override
                        public com.google.api.services.drive.model.File call() throws Exception {
                            // Sent before the file is read, so the begin notice reaches
                            // UploadHandler even when reading or the upload fails.
                            sendMessageToOwner(MESSAGE_FILE_UPLOAD_BEGIN_WHAT,0);

                            final File sourceFile = new File(sourceFolder, fileName);
                            final byte[] contentBytes;
                            try (FileInputStream input = new FileInputStream(sourceFile)) {
                                // The whole file is read into memory before the request.
                                // ByteArrayContent gets no content type here; the type is set on
                                // the metadata instead.
                                contentBytes = IOUtils.toByteArray(input);
                            }
                            final ByteArrayContent mediaContent = new ByteArrayContent(null, contentBytes);

                            final com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File()
                                    .setParents(Collections.singletonList(parentFolderId))
                                    .setMimeType(mimeType)
                                    .setName(fileName);

                            // Runs synchronously on the calling thread. A thrown IOException,
                            // including one that needs user consent, fails the task and reaches
                            // onQueryFailure.
                            com.google.api.services.drive.model.File googleFile = _owner.mDriveService.files().create(metadata, mediaContent).execute();
                            if (googleFile == null) {
                                throw new IOException("Null result when requesting file creation.");
                            }
                            return googleFile;
                        }
                    })
                    .addOnFailureListener(_owner._executor, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            _owner.onQueryFailure(_silent, e);
                        }
                    })
                            .addOnSuccessListener(_owner._executor, new OnSuccessListener<com.google.api.services.drive.model.File>() {
                                @Override
                                public void onSuccess(com.google.api.services.drive.model.File googleFile) {
                                    // The local copy is deleted only after Drive confirms the
                                    // creation. Until then the file keeps its uploading name,
                                    // which shields it from a second upload for the timeout set in
                                    // uploadFiles.
                                    final File f = new File(sourceFolder, fileName);
                                    try {
                                        f.delete();
                                    } catch (SecurityException ex) {
                                        // A SecurityException from delete is only printed, and the
                                        // upload still counts as finished.
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .addOnCompleteListener(_owner._executor, new OnCompleteListener<com.google.api.services.drive.model.File>() {
                                @Override
                                public void onComplete(Task<com.google.api.services.drive.model.File> task) {
                                    // Posted 1000 ms later on success and failure alike, so the
                                    // activity's end notice always follows the begin notice.
                                    sendMessageToOwner(MESSAGE_FILE_UPLOAD_END_WHAT, 1000/*ms*/);
                                }
                            });
        }

        /**
         * fileName is the already-renamed uploading name, so createFile reads and later deletes
         * that name, and Drive stores the file under it.
         */
        private void uploadFile(final File sourceFolder, final String fileName){
            _owner.queryFiles(_silent, _appFolderId)
                 .addOnSuccessListener(_owner._executor, new OnSuccessListener<FileList>() {
                     @Override
                     public void onSuccess(FileList googleFileList) {
                         boolean isAccordingFolderFound = false;
                         for (com.google.api.services.drive.model.File googleFile : googleFileList.getFiles()) {
                             // Drive subfolders are matched to local folders by name, and the
                             // first match is used.
                             if(googleFile.getName().equals(sourceFolder.getName())){
                                 isAccordingFolderFound = true;
                                 final String folderId = googleFile.getId();
                                 // The mimeType is fixed to image/jpeg for every file, whatever
                                 // its content.
                                 createFile(sourceFolder, folderId, fileName, "image/jpeg");
                                 break;
                             }
                         }
                         // The subfolder is created first, and the upload starts only from its
                         // success listener, so the file is never sent to a parent id that does
                         // not exist yet.
                         if(!isAccordingFolderFound){
                             _owner.createFolder(_silent, _appFolderId, sourceFolder.getName())
                                     .addOnSuccessListener(_owner._executor, new OnSuccessListener<Pair<String, String>>() {
                                         @Override
                                         public void onSuccess(Pair<String, String> result) {
                                             createFile(sourceFolder, result.first, fileName, "image/jpeg");
                                         }
                                     });
                         }
                     }
            });
        }

        /**
         * Handles the entries of one local folder. Stale uploading entries are reset, and the
         * first ready entry ends the loop, so at most one file per folder is uploaded per pass.
         * Entries whose names hold neither marker are skipped.
         */
        private void uploadFiles(File sourceFolder, File[] files){
            //search uploading
            if(files.length > 0){
                Date now = new Date();
                for(File f: files){
                    final String fname = f.getName();
                    if(fname.indexOf(FileState.uploading) != -1){
                        final long lastModified = f.lastModified();
                        // Example: an uploading file last modified 400000 ms ago exceeds 300000 ms
                        // and is renamed back to ready for a later pass. A lastModified of 0 means
                        // the time could not be read, and the file is left alone.
                        if(lastModified != 0L && now.getTime()-lastModified > 300000L) {
                            //5 min uploading protection timeout
                            FileState.change(f, sourceFolder, FileState.uploading, FileState.ready);
                        }
                    }
                    else if(fname.indexOf(FileState.ready) != -1){
                        // Without a Drive service the ready file is left unchanged, but the loop
                        // still stops here.
                        if(_owner.mDriveService != null) {
                            // The rename happens before the upload starts, so an overlapping pass
                            // sees the uploading marker and leaves the file alone;
                            // FileState.change returns the new name, which the upload then uses.
                            final String uploadingName = FileState.change(f, sourceFolder, FileState.ready, FileState.uploading);
                            uploadFile(sourceFolder, uploadingName);
                        }
                        break;
                    }
                }//for
                // files.length counts every entry, including the one just handed to uploadFile, so
                // two entries trigger another pass even if the second one is not ready.
                if(files.length > 1)
                    sendMessageToOwner(MESSAGE_MORE_FILES_TO_UPLOAD_WHAT, 0);
            }//if
        }

        /**
         * run calls this only for folders with no entries. The limit 172800000 ms is 48 × 3600 ×
         * 1000. A lastModified of 0 means the time could not be read, so the folder is kept.
         */
        public void deleteOldFolder(File folder){
            Date now = new Date();
            final long lastModified = folder.lastModified();
            if(lastModified == 0L){
                return;
            }
            if(now.getTime()-lastModified > 172800000L) {
                //delete if folder older 48 hour
                folder.delete();
            }
        }

        /**
         * Only directories in the files directory are scanned, and plain files at the top level
         * are ignored. Each non-empty directory goes to uploadFiles and each empty one to
         * deleteOldFolder.
         */
        @Override
        public void run(){
            // loop data dir for files
            final File dataDir = _owner.getContext().getFilesDir();
            File[] pendingFolders = dataDir.listFiles();
            for(File sourceFolder: pendingFolders){
                if(sourceFolder.isDirectory()){
                    final File []subdirFiles = sourceFolder.listFiles();
                    if(subdirFiles.length > 0) {
                        uploadFiles(sourceFolder, subdirFiles);
                    }
                    else{
                        deleteOldFolder(sourceFolder);
                    }
                }
            }
        }
    }


    /**
     * Called only for a RESULT_OK result with data. A failed extraction reports what 2 to the
     * activity without starting the worker.
     */
    private void handleSignInResult(final Activity activity, final Intent result) {
        GoogleSignIn
                .getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> initGoogleAccount(activity, googleAccount))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                        final Handler handler = _activityHandler.get();
                        if(handler != null)
                            notifySignInFailure(handler);
                    }
                });
    }

    /**
     * The Activity supplies the Context for the credential and the application name from its
     * string resources. Once the Drive service exists, the activity receives what 3 with the
     * account email and display name, and startThread begins the folder lookup.
     */
    private void initGoogleAccount(final Activity activity, final GoogleSignInAccount googleAccount){
        new StringBuilder("Signed in as ").append(googleAccount.getEmail()).toString();

        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        activity, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        //noinspection deprecation
        credential.setSelectedAccount(googleAccount.getAccount());

        mDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName(activity.getString(R.string.app_name))
                        .build();



        final Handler activityHandler = _activityHandler.get();
        if(activityHandler != null){
            final Message m = Message.obtain(activityHandler, 3);
            final Bundle b = new Bundle();
            b.putString("user_email", googleAccount.getEmail());
            b.putString("user_name", googleAccount.getDisplayName());
            m.setData(b);
            m.sendToTarget();
        }

        startThread();
    }

    /**
     * Static so that UploadHandler can report through it; sends what 2 and does nothing for a null
     * handler.
     */
    static public void notifySignInFailure(final Handler activityHandler){
        if(activityHandler != null){
            final Message m = Message.obtain(activityHandler, 2);
            m.sendToTarget();
        }
    }

    private void showAlertDlg(final Activity activity, final String title, final String text){
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .show();
    }

    private void stopThread(){
        _uploaderThreadManager.stopThread();
    }

    private void onQueryFailure(final boolean silent, final Exception e){
        e.printStackTrace();
        // A UserRecoverableAuthIOException is routed to the sign-in path, which stops the thread.
        // Every other failure is handled as a network failure, which schedules a retry.
        if(e instanceof UserRecoverableAuthIOException) {
            final UploadHandler handler = _handler;
            if(handler != null){
                final Message m = Message.obtain(handler, MESSAGE_REQUEST_AUTH_WHAT);
                m.sendToTarget();
            }
        }
        else {
            final UploadHandler handler = _handler;
            if(handler != null){
                final Message m = Message.obtain(handler, MESSAGE_NETWORK_FAIL_WHAT);
                // Records whether the failing request was silent: 0 for silent and 1 otherwise.
                // UploadHandler copies it to the activity.
                m.arg1 = silent ? 0 : 1;
                m.sendToTarget();
            }
        }
    }

    /**
     * delaySec is in seconds, and any positive delay marks the task silent. Example: 10 posts
     * FolderTask(silent true) after 10000 ms, while 0 posts a non-silent one at once.
     */
    private void requestCreateFolder(int delaySec) {
       int delayMs = 1000*delaySec;
        _uploaderThreadManager.postDelayed(new FolderTask(delaySec>0, this), delayMs);
    }

    private void requestCreateFolder() {
        requestCreateFolder(0);
    }

    public boolean isFolderAvailable(){
        return _folderId != null;
    }

    public boolean isSignedIn(){
        return mDriveService != null;
    }

    private void startThread(){
        _uploaderThreadManager.startThread();
        requestCreateFolder();
    }

    /**
     * Example: with a folder id, requestUploadFile(60) posts a silent UploadTask after 60000 ms;
     * without one, it falls back to a FolderTask after the same delay.
     */
    public void requestUploadFile(int delaySec){
        if(isFolderAvailable()){
            final int delayMs = 1000*delaySec;
            _uploaderThreadManager.postDelayed(new UploadTask(delaySec>0, this, _folderId), delayMs);
        }
        else{
            requestCreateFolder(delaySec);
        }
    }

    public void requestUploadFile(){
        requestUploadFile(0);
    }

    /**
     * A null context is rejected here, so UploadTask.run can rely on it.
     */
    public void setContext(Context context)
    {
        if(context == null){
            throw new IllegalArgumentException("context");
        }
        _context = context;
    }

    /**
     * Held weakly so the uploader never keeps the activity's handler alive; each send to it checks
     * for a collected reference first.
     */
    public void setActivityHandler(final Handler handler){
        _activityHandler = new WeakReference<>(handler);
    }

    /**
     * Only REQUEST_CODE_SIGN_IN is handled, and a cancelled or empty result reports what 2.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, Intent data){
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleSignInResult(activity, data);
                }
                else{
                    final Handler activityHandler = _activityHandler.get();
                    if(activityHandler != null){
                        notifySignInFailure(activityHandler);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * With silent true, the last signed-in account is reused, and nothing happens when there is
     * none. With silent false, the sign-in screen is launched, and its result returns through
     * onActivityResult. Either way the client is rebuilt, and requestSignOut depends on it.
     */
    public void requestSignIn(final Activity activity, final boolean silent) {
        final HashSet<String> requiredScopes = new HashSet<>();
        requiredScopes.add("https://www.googleapis.com/auth/drive.file");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();

        _googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);

        if(silent) {
            //already signed
            GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(activity);
            if (googleAccount != null)
                initGoogleAccount(activity, googleAccount);
        }
        else{
            Intent signInIntent = _googleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
    }

    /**
     * The worker is stopped first. Local state is cleared only if the activity's handler still
     * exists and accepts what 4; otherwise the Drive service and folder id stay set.
     */
    public void requestSignOut(final Activity activity){
        stopThread();

        _googleSignInClient
                .signOut()
                .addOnCompleteListener(
                        activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                final Handler activityHandler = _activityHandler.get();
                                if(activityHandler != null) {
                                    if (activityHandler.sendEmptyMessage(4)) {
                                        _googleSignInClient = null;
                                        _folderId = null;
                                        mDriveService = null;
                                    }
                                }
                            }
                        });
    }

    /**
     * Creates a Drive folder under parentFolderId and returns its id and web link, the only two
     * fields requested. It runs synchronously on the calling thread. On failure the task fails,
     * onQueryFailure queues the matching message, and callers' success listeners do not run.
     */
    public Task<Pair<String, String>> createFolder(final boolean silent, final String parentFolderId, final String folderName){
        return Tasks
                .call(_executor, new Callable<Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call() throws Exception {
                        com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File().setParents(Collections.singletonList(parentFolderId))
                                .setMimeType("application/vnd.google-apps.folder")
                                .setStarred(false)
                                .setName(folderName);

                        com.google.api.services.drive.model.File file =
                                mDriveService.files().create(metadata)
                                        .setFields("id, webViewLink")
                                        .execute();
                        if (file == null) {
                            throw new IOException("Null result when requesting file creation.");
                        }

                        return new Pair<>(file.getId(), file.getWebViewLink());
                    }
                })
                .addOnFailureListener(_executor, new OnFailureListener() {
                    @Override
                    public void onFailure(final Exception e) {
                        onQueryFailure(silent, e);
                    }
                });
    }

    /**
     * Lists the non-trashed direct children of parentFolderId in the user's Drive space, returning
     * only the _fields attributes. Example: "root" yields the query 'root' in parents and
     * trashed=false.
     */
    public Task<FileList> queryFiles(final boolean silent, final String parentFolderId){
        return Tasks.call(
                Uploader.this._executor,
                new Callable<FileList>() {
                    @Override
                    public FileList call() throws Exception {

                        return Uploader.this.mDriveService
                                .files()
                                .list()
                                .setFields(_fields)
                                .setQ("'" + parentFolderId +"' in parents and trashed=false")
                                .setSpaces("drive")
                                .execute();
                    }
                }
        )
                .addOnFailureListener(_executor, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onQueryFailure(silent, e);
                    }
                });
    }
}
