package c.c.a;

import java.io.File;

/**
 * A photo's state is kept in its file name: a name that holds the ready marker waits for upload,
 * one that holds the uploading marker is being uploaded.
 */
public class FileState {
    final public static String ready = "_ready";
    final public static String uploading = "_uploading";

    /**
     * Renames the file inside folder, the marker from in its name replaced by to, and returns the
     * new name. The renamed file is touched, so the uploading timeout counts from the change.
     */
    public static String change(final File file, final File folder, final String from, final String to){
        // replace changes every occurrence of from. For example, "a_ready.jpg" with "_ready" to
        // "_uploading" becomes "a_uploading.jpg".
        final String name = file.getName().replace(from, to);
        final File renamed = new File(folder, name);
        if(file.renameTo(renamed))
            renamed.setLastModified(System.currentTimeMillis());
        // The new name is returned whether or not renameTo succeeded.
        return name;
    }
}
