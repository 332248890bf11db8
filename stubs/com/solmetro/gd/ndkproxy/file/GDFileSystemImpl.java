// Stands in for the container SDK's native file system calls; the stand-in keeps no container log to export or upload.
package com.solmetro.gd.ndkproxy.file;

public class GDFileSystemImpl {
    public static String getAbsoluteEncryptedPath(String filename) {
        return FileImpl.real(filename).getAbsolutePath();
    }

    public static void exportLogFile() {
    }

    public static void uploadLogs() {
    }
}
