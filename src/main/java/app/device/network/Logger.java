package app.device.network;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helper of the network utilities: closer closes a stream and ignores a failure to close it.
 */
public final class Logger {
    public static final Logger closer = new Logger();

    /**
     * Null is ignored. An IOException is printed, not thrown, so the caller carries on.
     */
    public void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
