// Stand-in for Firebase Storage: files kept in a folder on this machine. Not the real library.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** A file path below the storage root, e.g. "BlogImages/photo.jpg". */
public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The reference at name below this one; name may hold several parts joined by '/'. */
    public StorageReference child(String name) {
        String full = (path + "/" + name).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(root, full);
    }

    /** Copies the file behind a file: Uri here before returning; fails if it can't be read. */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File target = new File(root, path);
        try {
            if (path.isEmpty() || uri == null || uri.getPath() == null) {
                throw new IOException("Cannot upload " + uri + " to /" + path);
            }
            try (InputStream in = new FileInputStream(uri.getPath())) {
                target.getParentFile().mkdirs();
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(target)));
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }
}
