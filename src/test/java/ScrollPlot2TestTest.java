/*
 * Starts ScrollPlot2Test writing into one end of a virtual pair and reads 150 lines at the other
 * end. Each line must be three space-separated integers no greater than 1023.
 */
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.junit.Test;

public class ScrollPlot2TestTest {

    @Test(timeout = 20000)
    public void writesLinesOfThreeSpaceSeparatedIntegersWithin0To1023() throws Exception {
        PtyPair pty = new PtyPair();
        BufferedReader board = new BufferedReader(new InputStreamReader(new FileInputStream(pty.b)));
        ScrollPlot2Test.commName = pty.a;
        ScrollPlot2Test.main(new String[0]);
        // 150 lines hold a whole period of each wave.
        for (int i = 0; i < 150; i++) {
            String line = board.readLine();
            // \d+ matches digits only, so a negative value fails here, which gives the lower bound
            // of 0.
            assertTrue(line, line.matches("\\d+ \\d+ \\d+"));
            for (String value : line.split(" "))
                assertTrue(line, Integer.parseInt(value) <= 1023);
        }
    }
}
