/*
 * Writes Frame objects to an in-memory stream and reads them back with a 16-byte buffer. It checks
 * that a normal frame keeps its header values and bytes, and that a TOGGLE frame returns with its
 * type and null data. It also checks that a frame whose data exceeds the buffer makes read throw
 * IOException.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FrameTest {

    /**
     * Serialises the frame into a byte array and returns a stream over exactly those bytes, so
     * read sees only what write produced.
     */
    private static DataInputStream written(Frame frame) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frame.write(new DataOutputStream(bytes));
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void normalFrameReadsBack() throws IOException {
        byte[] data = {9, 8, 7, 6, 5};
        Frame read = Frame.read(written(new Frame(data, 90, 640, 480, 5, 4, Frame.FrameType.NORMAL)), new byte[16]);
        assertEquals(Frame.FrameType.NORMAL, read.type);
        assertEquals(90, read.rotation);
        assertEquals(640, read.width);
        assertEquals(480, read.height);
        assertEquals(5, read.dataLength);
        assertEquals(4, read.jpegLength);
        // Compares just the first dataLength bytes, whatever the length of read.data.
        assertArrayEquals(data, Arrays.copyOf(read.data, 5));
    }

    @Test
    public void controlFrameCarriesOnlyItsType() throws IOException {
        Frame read = Frame.read(written(new Frame(null, 0, 0, 0, 0, 0, Frame.FrameType.TOGGLE)), new byte[16]);
        assertEquals(Frame.FrameType.TOGGLE, read.type);
        assertNull(read.data);
    }

    @Test
    public void frameLongerThanTheBufferIsRefused() throws IOException {
        // 32 data bytes against a 16-byte buffer, so read is expected to throw.
        DataInputStream in = written(new Frame(new byte[32], 0, 1, 1, 32, 32, Frame.FrameType.NORMAL));
        assertThrows(IOException.class, () -> Frame.read(in, new byte[16]));
    }
}
