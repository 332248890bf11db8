// Stands in for the container SDK's internal key service.
package com.solmetro.gd.security;

public class KeyService {
    private static final KeyService instance = new KeyService();

    public static KeyService getInstance() {
        return instance;
    }
}
