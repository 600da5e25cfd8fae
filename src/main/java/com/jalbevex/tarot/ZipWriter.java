/*
 * Packs files into a zip and unpacks a zip into a folder; both go through the copy loop that
 * ZipExporter also uses. compress names each entry by the file's last path part only, so two files
 * with the same name from different folders make putNextEntry throw on the duplicate. extract
 * recreates the entry paths under the target folder. Every stream is closed by try-with-resources,
 * including when an error occurs partway through.
 */
package com.jalbevex.tarot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipWriter {

    /**
     * Packs each file under its own name into zipPath. Blank entries are left out.
     */
    public void compress(String[] paths, String zipPath) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                if (TarotUtils.isBlank(path)) continue;
                zip.putNextEntry(new ZipEntry(new File(path).getName()));
                try (InputStream in = new FileInputStream(path)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    public void extract(String zipPath, String folder) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // The entry's name may hold subfolders, and those are resolved under folder.
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates the parent folders even when the zip has no entry of its own for them.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // Reading from the ZipInputStream stops at the end of the current entry, so
                    // each file gets only its own bytes.
                    copy(zip, out);
                }
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws Exception {
        // Uses an 8 KB buffer and closes neither stream; the callers' try blocks close them.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }
}
