package org.egret.runtime.component.file;

import java.io.File;

public class FileOperation {
    // Deletes a file, or a folder with all it holds.
    public static void delete(File file) {
        // listFiles gives null for a plain file, so only the file itself is removed. Children go
        // first, because a folder must be empty to delete. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
