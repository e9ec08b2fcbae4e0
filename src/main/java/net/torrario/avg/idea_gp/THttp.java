/*
 * Fetches with HttpURLConnection into a sibling file ending in .part, and renames it over the
 * target only after a complete read that was not cancelled. cancel may be called from another
 * thread: it sets the flag the read loop checks and disconnects the current connection, which can
 * end a blocked read with an IOException so that get returns false.
 */
package net.torrario.avg.idea_gp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one address into one file.
 */
public class THttp {
    private volatile HttpURLConnection connection;
    private volatile boolean canceled;

    // true when the whole file arrived; a part fetched is never left under the file's name
    public boolean get(String address, File file) {
        // The flag is reset at the start of each call, so a cancel issued before get begins does
        // not stop it.
        canceled = false;
        File part = new File(file.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Any status but 200 is a failure; finally still runs and clears the connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                // Stops at end of stream, where read returns -1, or once cancel is set.
                for (int n; !canceled && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // A rename that fails also counts as failure.
            return !canceled && part.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            // After a successful rename the .part name no longer exists, so this deletes only a
            // partial file left by a failure.
            part.delete();
            connection = null;
        }
    }

    // stops a fetch under way
    public void cancel(boolean b) {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }
}
