/*
 * Copies, moves and recursively deletes files with java.io. moveFile first tries a rename, then
 * falls back to copyFile and deleting the source. Copy and move report success as a boolean rather
 * than throwing.
 */
package de.seltatec.android.core.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static boolean copyFile(File in, File out){
        try {
            FileInputStream fis  = new FileInputStream(in);
            FileOutputStream fos = null;
            try {
                try {
                    fos = new FileOutputStream(out);
                    // Streams in 512 KiB chunks and writes only the i bytes each read returned.
                    // The nested finally blocks close the output before the input even when a read
                    // or write fails, and any IOException, such as a missing source, yields false.
                    byte[] buf = new byte[1024 * 512];
                    int i = 0;
                    while ((i = fis.read(buf)) != -1) {
                        fos.write(buf, 0, i);
                    }
                }
                finally {
                    if (fos != null) fos.close();
                }
            }
            finally {
                fis.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public static void deleteRecursively(File dir) {
        // listFiles returns null when dir is not a readable directory, so a plain file is simply
        // deleted at the end. Results of the child deletes are ignored.
        File[] children = dir.listFiles();
        if(children != null){
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteRecursively(children[i]);
                } else {
                    children[i].delete();
                }
            }
        }
        dir.delete();
    }

    public static boolean moveFile(File in, File out){
        // An existing target makes the move return false without touching either file.
        if (!out.exists()) {
            boolean result = in.renameTo(out);
            // When renameTo() fails, fall back to copying and deleting the source.
            if (!result) {
                result = copyFile(in, out);
                // If the copy succeeds but deleting the source fails, false is returned and both
                // files remain.
                if (result) result = result & in.delete();
            }
            return result;
        }
        return false;
    }

}
