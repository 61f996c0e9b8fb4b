package com.tencent.aisee.proguard;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of request parameters with the channel's public key (X.509, Base64).
 */
public class RsaUtil {

    /**
     * Encrypts the UTF-8 text with RSA/PKCS#1 v1.5, block by block when it is longer than one
     * block allows, and returns the ciphertext in Base64; null when the key or the text is
     * unusable.
     */
    public static String encryptParam(String plain, String publicKeyBase64) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding uses 11 bytes per block. A 2048-bit key gives 256 - 11 = 245
            // plain bytes per block.
            int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each block encrypts to one modulus-length piece. 300 bytes under a 2048-bit key make
            // 2 blocks, or 512 bytes before Base64. Empty text gives an empty string.
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            // NO_WRAP keeps the Base64 on one line with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
