package com.solmetro.launcher.storage;

public class JsonStoreFactory {
    /** A store kept in the named file of the hosting app's files directory. */
    public static JsonStore create(String fileName) {
        return new JsonStore(fileName);
    }
}
