/*
 * Checks SerialComm over a virtual pair: bytes written at one end arrive unchanged at the other. A
 * path that does not exist gives an invalid port whose write returns false and whose read returns
 * -1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class SerialCommTest {

    @Test(timeout = 20000)
    public void bytesWrittenAtOneEndAreReadAtTheOther() throws Exception {
        PtyPair pty = new PtyPair();
        SerialComm a = new SerialComm(pty.a, 9600);
        SerialComm b = new SerialComm(pty.b, 9600);
        assertTrue(a.isValid() && b.isValid());

        // Zero, 0xFF and newline are included to check that they pass through unchanged.
        byte[] sent = {0x00, 0x03, (byte) 0xff, 0x0a, 0x41};
        assertTrue(a.write(sent, 0, sent.length));
        byte[] got = new byte[sent.length];
        // A read may return fewer bytes than asked for, so the loop adds up the counts until the
        // buffer is full.
        for (int n = 0; n < got.length; )
            n += b.read(got, n, got.length - n);
        assertArrayEquals(sent, got);
    }

    @Test(timeout = 20000)
    public void unknownPortIsInvalidAndItsReadAndWriteFail() throws Exception {
        SerialComm comm = new SerialComm(Files.createTempDirectory("pty") + "/missing", 9600);
        assertFalse(comm.isValid());
        assertFalse(comm.write(new byte[] {1}, 0, 1));
        assertEquals(-1, comm.read(new byte[1], 0, 1));
    }
}
