/*
 * Packs a list of files into one zip archive with zip4j, with optional password protection. It
 * returns true on success, and logs any failure and returns false.
 */
package app.device.network

import app.log.LogHelper
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.ZipParameters
import java.io.File

object ZipUtil {
    /**
     * 压缩给定文件
     */
    fun zipFiles(files: ArrayList<File>, zipFileName: String, password: String = "") : Boolean
    {
        // An empty list gives false without creating an archive.
        if (files.isEmpty()) {
            return false
        }
        try {
            val zipFile = ZipFile(zipFileName)
            val zipParam = ZipParameters()
            // maximum deflate level
            zipParam.compressionLevel = 7
            // The default empty password leaves entries unencrypted.
            if (password.isNotEmpty()) {
                // AES encryption with a 256-bit key
                zipParam.isEncryptFiles = true
                zipParam.encryptionMethod = 99
                zipParam.aesKeyStrength = 3
                zipParam.setPassword(password)
            }
            zipFile.addFiles(files, zipParam)
        } catch (e: Throwable) {
            LogHelper.logError(e, "Error when zipFiles");
            return false;
        }
        return true;
    }
}
