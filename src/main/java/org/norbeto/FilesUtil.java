package org.norbeto;

import android.content.Context;

import java.io.File;

/**
 * Deletes files and folders of the app.
 */
public class FilesUtil {
    private static FilesUtil instance;
    private Context mContext;

    public static FilesUtil getInstance() {
        if (instance == null) {
            instance = new FilesUtil();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /** Removes a file, or a folder with all that it holds. */
    public boolean delete(String path) {
        return deleteFile(new File(path));
    }

    /** Removes everything under the folder except the entries named keep. */
    public void delete(String path, String keep) {
        File[] children = new File(path).listFiles();
        if (children == null) return;
        for (File child : children) {
            if (!child.getName().equals(keep)) {
                deleteFile(child);
            }
        }
    }

    private boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
