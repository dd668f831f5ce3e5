// Stand-in for the maker's utility kit: file helpers.
package com.evrotia.commerce.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** Creates the file and, when asked, its missing parent folders; true when the file exists afterwards. */
    public static boolean createNewFile(String path, boolean createParents) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (createParents && parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }
}
