// Stand-in for the PickiT library, which no registry serves: copies the Uri into the cache folder and gives the copy's path.
package com.hbisoft.pickit;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PickiT {

    private final Context context;
    private final PickiTCallbacks callbacks;

    public PickiT(Context context, PickiTCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Always copies and ignores sdk, never calling the start or progress listeners that PickiT
     * reports while copying.
     */
    public void getPath(Uri uri, int sdk) {
        String name = uri.getLastPathSegment();
        File copy = new File(context.getCacheDir(), name.substring(name.lastIndexOf('/') + 1));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            callbacks.PickiTonCompleteListener(null, false, true, false, e.toString());
            return;
        }
        callbacks.PickiTonCompleteListener(copy.getPath(), false, false, true, "");
    }
}
