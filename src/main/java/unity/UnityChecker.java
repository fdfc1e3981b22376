/*
 * Checks only that <path>/unity lists at least one entry; File.list returns null when that folder
 * is missing or is not a directory.
 */
package unity;

import java.io.File;

/**
 * A Unity package's files are valid when its folder holds a non-empty unity/ folder.
 */
public class UnityChecker {

    public static boolean isValid(String path) {
        String[] files = new File(path, "unity").list();
        return files != null && files.length > 0;
    }
}
