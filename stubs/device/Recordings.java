// Part of the device stand-in (Robolectric has no video encoder or decoder): a recording is
// written as an MP4 file holding its file-type box and one "free" box that names its size and
// length, which the stand-in decoder (ShadowRecordingRetriever) reads back, so the recording
// keeps them when it is renamed or copied.
package device;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Recordings {
    private static final byte[] FILE_TYPE_BOX = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
    private static final String MARK = "recording ";

    public static void write(String path, int width, int height, long durationMs) {
        byte[] text = (MARK + width + " " + height + " " + durationMs).getBytes(StandardCharsets.US_ASCII);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(FILE_TYPE_BOX);
            int size = 8 + text.length;
            out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 'f', 'r', 'e', 'e'});
            out.write(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Width, height and length (ms) of a recording written above, or null for any other data.
     */
    static long[] read(InputStream in) {
        try {
            DataInputStream data = new DataInputStream(in);
            byte[] head = new byte[FILE_TYPE_BOX.length + 8];
            data.readFully(head);
            int size = ((head[20] & 0xff) << 24) | ((head[21] & 0xff) << 16) | ((head[22] & 0xff) << 8) | (head[23] & 0xff);
            byte[] text = new byte[size - 8];
            data.readFully(text);
            String[] parts = new String(text, StandardCharsets.US_ASCII).substring(MARK.length()).split(" ");
            return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1]), Long.parseLong(parts[2])};
        } catch (Exception e) {
            return null;
        }
    }
}
