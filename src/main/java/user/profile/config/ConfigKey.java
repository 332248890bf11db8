/*
 * Names each configuration key and ties it to the Java class its value is meant to have.
 */
package user.profile.config;

public enum ConfigKey {
    RetentionPolicy(Integer.class),
    MaxMediaFileSize(Long.class),
    MessagePreviewEnabled(Boolean.class),
    MessagePreviewCharactersLength(Integer.class),
    AllowBiometricAuth(Boolean.class),
    VoiceSipUrl(String.class),
    VoiceSipPort(Integer.class),
    VoiceSipProtocol(Integer.class);

    /**
     * Raw Class fixed per constant at declaration and returned unchanged by getKeyType.
     */
    private Class keyType;

    ConfigKey(Class keyType) {
        this.keyType = keyType;
    }

    public Class getKeyType() {
        return keyType;
    }
}
