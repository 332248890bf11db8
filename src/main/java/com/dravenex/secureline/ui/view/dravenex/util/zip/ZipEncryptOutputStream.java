package com.dravenex.secureline.ui.view.dravenex.util.zip;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Takes the plain zip bytes a java.util.zip.ZipOutputStream writes through it and, on close,
 * writes the same entries to the target stream as a password-protected (AES-256) zip.
 */
public class ZipEncryptOutputStream extends OutputStream {

    private final OutputStream out;
    private final String password;
    private final ByteArrayOutputStream plain = new ByteArrayOutputStream();

    public ZipEncryptOutputStream(OutputStream out, String password) {
        this.out = out;
        this.password = password;
    }

    @Override
    public void write(int b) {
        plain.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        plain.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(plain.toByteArray()));
             ZipOutputStream zos = new ZipOutputStream(out, password.toCharArray())) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                ZipParameters parameters = new ZipParameters();
                parameters.setFileNameInZip(entry.getName());
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES);
                parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                zos.putNextEntry(parameters);
                for (int n; (n = in.read(buffer)) > 0; ) {
                    zos.write(buffer, 0, n);
                }
                zos.closeEntry();
            }
        }
    }
}
