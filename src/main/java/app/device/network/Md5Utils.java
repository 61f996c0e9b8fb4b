/*
 * Computes MD5 digests of byte arrays, strings, files and streams and renders them as lowercase
 * hexadecimal text. There are two hex encoders: toHexString builds the text through byteToHex and
 * the HEX_DIGITS table, while bytesToHex uses nibble masks. Both give the same 32-character output
 * for a 16-byte digest. Failures in the digest or in I/O are printed and turned into null, except
 * in md5Hex(String). checkFileMd5 builds on fileMd5 to verify a file against an expected hash and
 * delete it when they differ.
 */
package app.device.network;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public final class Md5Utils {

    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};


    public static String byteToHex(byte b) {
        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. For (byte) -1, n
        // becomes 255, which gives digits 15 and 15, i.e. "ff".
        int n = b;
        if (n < 0)
            n += 256;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static String bytesToHex(byte[] bytes) {
        final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // The byte is sign-extended to int before the shift, and the mask keeps only the high
            // nibble: for (byte) 0xA5 the int 0xFFFFFFA5 >>> 4 is 0x0FFFFFFA, and & 0xF gives 0xA.
            chars[i * 2] = digits[(b >>> 4) & 0xF];
            chars[i * 2 + 1] = digits[b & 0xF];
        }
        return new String(chars);
    }

    public static String md5Hex(byte[] b) {
        String hash = null;
        // Null or zero-length input skips hashing and returns null, not the digest of empty data.
        if (b != null && b.length > 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                hash = toHexString(md.digest(b));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    public static String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(byteToHex(b[i]));
        }
        return sb.toString();
    }

    public static String md5Hex(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            return null;
        }
        // on failure the input text itself is returned
        String hash = plainText;
        try {
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // on devices with different defaults.
            return toHexString(MessageDigest.getInstance("MD5")
                                       .digest(plainText.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * 获取文件的MD5值，分块循环读取，不一次读入整个文件
     *
     * @param file 文件
     * @return 文件的MD5的值
     */
    public static String fileMd5(File file) {

        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }

            return bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Logger.closer.close(fis);

        }

        return null;
    }

    public static String streamMd5(InputStream inputStream) {

        // The stream is read to its end but never closed here; the caller keeps ownership of it. A
        // null stream throws inside the try, so the method returns null.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length ;
            while ((length = inputStream.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }

            return bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @return 0 文件不存在，1 MD5一致，2 MD5不一致或无法计算（文件已删除）
     */
    public static int checkFileMd5(String filePath, String md5) {
        int isdownloaded = 0;
        File file = new File(filePath);
        if (file.exists()) {
            String s = fileMd5(file);
            if (!TextUtils.isEmpty(s)) {
                // Both sides are lowercased, so an expected hash written in uppercase still
                // matches.
                if (md5.toLowerCase(Locale.ROOT).compareTo(s.toLowerCase(Locale.ROOT)) == 0) {
                    isdownloaded = 1;
                } else {
                    isdownloaded = 2;
                    // Once the file is deleted, a later call with the same path returns 0 instead
                    // of 2.
                    file.delete();
                }
            } else {
                isdownloaded = 2;
                file.delete();
            }
        }

        return isdownloaded;
    }
}
