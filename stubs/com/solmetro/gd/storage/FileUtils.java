// Stands in for the container SDK's internal file helpers of the analytics store.
package com.solmetro.gd.storage;

import com.solmetro.gd.events.AnalyticsEvent;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileUtils {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onComplete(boolean success);
    }

    public interface LineFormatter {
        String format(AnalyticsEvent event) throws JSONException;
    }

    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Empties the file; true when it worked. */
    public static boolean clearFile(File file) {
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the callback on the storage thread once earlier storage work is done. */
    public static void execute(Callback callback) {
        executor.execute(() -> callback.onComplete(true));
    }
}
