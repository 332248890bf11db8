package com.solmetro.launcher.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Named bitmaps kept as PNG files in a folder of the app's files directory.
 */
public class DiskCache {
    private final Context context;
    private final File folder;

    public DiskCache(Context context, String folderName) {
        this.context = context;
        this.folder = new File(context.getFilesDir(), folderName);
    }

    private File file(String name) {
        return new File(folder, name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public boolean saveBitmap(String name, Bitmap bitmap) {
        if (bitmap == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** null when nothing readable is stored under the name. */
    public BitmapDrawable getDrawable(String name) {
        File file = file(name);
        Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public boolean delete(String name) {
        return file(name).delete();
    }
}
