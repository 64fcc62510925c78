package com.jaltatia.cloudrouter.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for the cloud password the app keeps in its preferences. Key and IV
 * come from this install's id, so clearing app data drops both the stored text and its key. The
 * encrypted text is upper-case hex.
 */
public class EncryptAES {

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Sets up both ciphers. Until this has succeeded, encrypt and decrypt return null.
     */
    public void init() throws InvalidAlgorithmParameterException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(InstallationId.getInstallationId().getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
        } catch (InvalidAlgorithmParameterException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the hex text of plain, or null for null or before init.
     */
    public String encrypt(String plain) {
        if (plain == null || encryptCipher == null) {
            return null;
        }
        try {
            byte[] out = encryptCipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            LogUtil.error("EncryptAES", e);
            return null;
        }
    }

    /**
     * Returns the plain text of hex text made by encrypt, or null for null, before init, or for text
     * that this install's key did not make.
     */
    public String decrypt(String hex) {
        if (hex == null || decryptCipher == null || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(decryptCipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | NumberFormatException e) {
            LogUtil.error("EncryptAES", e);
            return null;
        }
    }
}
