/*
 * Encrypts and decrypts strings with an AES key kept in the Android Keystore under a fixed alias,
 * using CBC mode with PKCS7 padding. encrypt lets the cipher pick a random IV, prepends it to the
 * ciphertext and returns URL-safe Base64. decrypt reverses this by taking the first 16 bytes as
 * the IV. The key is created on first use and looked up again on every call. The working key,
 * cipher and IV live in instance fields that each public call resets, so one instance must not
 * serve two threads at once. Failures are logged and reported as null.
 */
package device.identity;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class KeystoreCipher {
    private static final String TAG = "c";
    private static final String KEY_ALIAS = "com.dravenex.sl2.BIO_KEY";

    /**
     * Working state from the latest call; clearState empties it and the init methods refill it.
     */
    private SecretKey secretKey;
    private Cipher cipher;
    private byte[] iv;

    private void clearState(){
        secretKey=null;
        cipher = null;
        iv = null;
    }

    /**
     * Copies the arrays in order into one array of their summed length. For example, a 16-byte IV
     * and a 32-byte ciphertext give 48 bytes, IV first.
     */
    private static byte[] concatBytes(byte[]... data) {
        int length = 0;
        for (byte[] array : data) {
            length += array.length;
        }
        final byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : data) {
            for (byte element : array) {
                result[pos] = element;
                pos++;
            }
        }
        return result;
    }

    @Nullable
    private byte[] encryptToBytes(@NonNull String plaintext) {
        clearState();
        byte[] encryptedData = null;
        if (initEncryptCipher() != null) {
            try {
                // iv is set by initEncryptCipher, so that call must come first. getBytes uses the
                // platform default charset, which is UTF-8 on Android and matches the UTF-8 used
                // by decrypt.
                encryptedData = concatBytes(iv, cipher.doFinal(plaintext.getBytes()));
            } catch (final BadPaddingException |
                    IllegalBlockSizeException e) {
                Logger.error(TAG,"Encrypt Data to Byte[] is failed = "+ e.getMessage());
            }
        }
        return encryptedData;
    }

    private static byte[] extractCipherText(byte[] data){
        // AES has a 16-byte block, so the IV is the first 16 bytes and the rest is ciphertext.
        // Input shorter than 16 bytes makes this throw IllegalArgumentException, which decrypt
        // catches.
        return Arrays.copyOfRange(data, 16, data.length);
    }

    private static byte[] extractIv(byte[] data){
        return Arrays.copyOfRange(data, 0, 16);
    }

    @Nullable
    private Cipher createCipher(){
        // Cleared first so that a failed lookup leaves null rather than the previous cipher.
        cipher=null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Logger.error(TAG,"Get Cipher instance failed = " + e.getMessage());
        }
        return cipher;
    }

    private SecretKey loadOrCreateKey() {
        secretKey=null;
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded before it can be queried; it takes no stream or
            // password.
            keyStore.load(null);

            // Check if a key has been generated. Create one if not.
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                // The key is limited to CBC with PKCS7, so the keystore rejects other modes or
                // paddings. Randomized encryption is on by default, so the encryption IV must come
                // from the cipher.
                final KeyGenerator keyGenerator =
                        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                                "AndroidKeyStore");
                keyGenerator.init(

                        new KeyGenParameterSpec.Builder(
                                KEY_ALIAS,
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(
                                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());
                secretKey = keyGenerator.generateKey();
            } else {
                // Keystore entries carry no password, hence null.
                secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException | IOException | UnrecoverableKeyException e) {
            Logger.error(TAG, "get/generate key was failed = " + e.getMessage());
        }
        return secretKey;
    }

    private Cipher initDecryptCipher(byte[] iv) {
        try {
            loadOrCreateKey();
            createCipher();

            if (cipher != null && secretKey != null) {
                // Keeps the IV read from the message in the shared state before init.
                this.iv = iv;
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            } else {
                Logger.warn(TAG,"Init Cipher decrypt mode failed = cipher or secretKey are null");
                return null;
            }
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            Logger.error(TAG,"Init Cipher decrypt mode failed = " + e.getMessage());
            return null;
        }
        return cipher;
    }

    @Nullable
    public String decrypt(@NonNull String encryptedText) {
        clearState();
        // Loading here creates the key if it is missing, so decrypting before any encryption still
        // leaves a key in the keystore.
        loadOrCreateKey();
        String decrypted = null;
        if (secretKey != null) {
            try {
                // Must match the URL_SAFE flag used by encrypt. Malformed Base64 throws
                // IllegalArgumentException, which is caught below.
                byte[] encryptedBytes = Base64.decode(encryptedText, Base64.URL_SAFE);
                if (initDecryptCipher(extractIv(encryptedBytes)) != null) {
                    final byte[] plainBytes = cipher.doFinal(extractCipherText(encryptedBytes));
                    decrypted = new String(plainBytes, StandardCharsets.UTF_8);
                }
            } catch (final BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
                Logger.error(TAG,"Decrypt Data is failed = " + e.getMessage());
            }
        }

        return decrypted;
    }

    @Nullable
    public String encrypt(@NonNull String data) {
        final byte[] dataByte = encryptToBytes(data);
        if (dataByte != null){
            // URL_SAFE uses - and _ instead of + and /. Without NO_WRAP the output still carries
            // padding and a trailing newline.
            return Base64.encodeToString(dataByte, Base64.URL_SAFE);
        }else {
            return null;
        }
    }

    public Cipher initEncryptCipher() {
        try {
            loadOrCreateKey();
            createCipher();

            if (cipher != null && secretKey != null) {
                // No IV is passed, so the keystore generates a fresh random one; it is read back
                // so encryptToBytes can prepend it.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                this.iv = cipher.getIV();
            } else {
                Logger.warn(TAG,"Init Cipher encrypt mode failed = cipher or secretKey are null");
                return null;
            }
        } catch (InvalidKeyException e) {
            Logger.error(TAG,"Init Cipher encrypt mode failed = " + e.getMessage());
            return null;
        }
        return cipher;
    }
}
