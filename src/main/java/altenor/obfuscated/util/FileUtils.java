package altenor.obfuscated.util;

import java.io.File;

public class FileUtils {

    /**
     * deletes the file, or the directory with everything in it
     * @return true when nothing is left
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
