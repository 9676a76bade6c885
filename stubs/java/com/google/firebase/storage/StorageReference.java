/* Stand-in for Firebase Cloud Storage's StorageReference: a path in FirebaseStorage's in-memory
   files. A download URL is a local file holding the bytes, so image loaders can open it. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path; // no leading or trailing '/'

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : childPath.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return new StorageReference(storage, sb.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Stores a copy and returns an already completed task at once, whereas Firebase uploads over
     * the network and completes later.
     */
    public UploadTask putBytes(byte[] bytes) {
        storage.files.put(path, bytes.clone());
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    /**
     * Answers from memory before returning, whereas Firebase downloads over the network and
     * completes the task later.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = storage.files.get(path);
        if (bytes == null) return Tasks.forException(notFound());
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "The maximum allowed buffer size was exceeded."));
        }
        return Tasks.forResult(bytes.clone());
    }

    public Task<Void> delete() {
        if (storage.files.remove(path) == null) return Tasks.forException(notFound());
        return Tasks.forResult(null);
    }

    /** Writes the bytes to a file under the temp folder and gives its file: Uri. */
    public Task<Uri> getDownloadUrl() {
        byte[] bytes = storage.files.get(path);
        if (bytes == null) return Tasks.forException(notFound());
        File file = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/" + path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage()));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    /** The files directly under this path. */
    public Task<ListResult> listAll() {
        String prefix = path.isEmpty() ? "" : path + "/";
        List<StorageReference> items = new ArrayList<>();
        for (String p : storage.files.keySet()) {
            if (p.startsWith(prefix) && p.indexOf('/', prefix.length()) < 0) {
                items.add(new StorageReference(storage, p));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
    }
}
