package com.tencent.start.uicomponent.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloadUtil {

    /**
     * Returns true when the file was written or already matched the server's Last-Modified time,
     * and false on any failure. An existing file is overwritten. The system property files.url,
     * when set, takes the place of the URL's scheme and host, e.g. a server on this machine.
     */
    public static boolean downloadFile(String urlStr, File file) {
        try {
            String files = System.getProperty("files.url");
            URL url = new URL(files == null ? urlStr : urlStr.replaceFirst("^https://[^/]+", files));
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            if (is != null) {
                final long lastModified = conn.getLastModified();
                // The download is skipped only when the server sends a timestamp and the local
                // file's mtime equals it exactly.
                if (lastModified > 0 && file.isFile() && file.exists() && file.lastModified() == lastModified) {
                    is.close();
                    LogUtil.debug("FileUtil", "download file from " + urlStr + " lastModified " + lastModified + " identical, skip download");
                    return true;
                }
                FileOutputStream os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int i;
                while ((i = is.read(buffer)) != -1) {
                    os.write(buffer, 0, i);
                }
                os.close();
                is.close();
                // A failure here is only logged and the download still counts as successful.
                if (!file.setLastModified(lastModified)) {
                    LogUtil.warn("FileUtil", "download file from " + urlStr + " setLastModified " + lastModified + " failed");
                }
                return true;
            }
        } catch (Exception e) {
            LogUtil.errorWithThrowable("FileUtil", "Error when downloading " + urlStr, e);
        }
        return false;
    }
}
