/*
 * Copies folder + name byte for byte into the public Download folder under the same name, creating
 * that folder if needed. It then shows the full target path in a message in the current language.
 * folder must end with a separator, because the source path is a plain concatenation. Any IO
 * failure throws before the message, so a shown message means the copy finished.
 */
package com.jalbevex.tarot;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file of the data folder to the device's Download folder.
 */
public class ZipExporter {

    private final Context context;

    public ZipExporter(Context context) {
        this.context = context;
    }

    public void copyToExternalStorage(String folder, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File target = new File(dir, name);
        try (InputStream in = new FileInputStream(folder + name); OutputStream out = new FileOutputStream(target)) {
            ZipWriter.copy(in, out);
        }
        AppContext host = AppContext.getInstance();
        // The language of the message follows useEnglish at the time of the copy.
        host.showMessage((host.activity.useEnglish ? "Copied to\n" : "복사했습니다\n") + target.getAbsolutePath());
    }
}
