/*
 * Extracts a zip archive by streaming each file entry through one 8 KB buffer into a file below
 * the destination directory, creating parent folders as needed.
 */
package com.tencent.aisee.proguard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Extracts the files of a zip archive into destDir and returns their paths in archive order.
     */
    public static List<String> unzip(String zipPath, String destDir) throws IOException {
        List<String> files = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.isDirectory()) {
                    continue;
                }
                File file = new File(destDir, entry.getName());
                // An entry whose canonical path leaves destDir stops the whole extraction, and
                // files already written stay. The added separator matters: with destDir /a/out,
                // the entry ../out2/f resolves to /a/out2/f, which starts with /a/out but not with
                // /a/out/.
                if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside destination directory: " + entry.getName());
                }
                file.getParentFile().mkdirs();
                // An existing file of the same name is overwritten.
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }
}
