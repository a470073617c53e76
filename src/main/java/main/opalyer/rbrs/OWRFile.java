package main.opalyer.rbrs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file opened for reading (write false) or writing.
 */
public class OWRFile {
    private final String path;

    public OWRFile(String path, boolean write) {
        this.path = path;
    }

    /**
     * The whole file as UTF-8 text; "" when it can't be read.
     */
    public String read_string() {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
