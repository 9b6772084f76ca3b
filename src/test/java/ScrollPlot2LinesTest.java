/*
 * Runs ScrollPlot2 on one end of a virtual serial pair and writes text lines into the other end as
 * the board would. Standard output is captured so the error printed for a bad line can be awaited,
 * and it is restored in the finally block even when an assertion fails. The good line "0 1023" is
 * expected in one column, and the bad line "5,6" is expected to be reported and to leave that
 * column as it was.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ScrollPlot2LinesTest {

    @Test(timeout = 20000)
    public void lineDrawsItsValuesInOneColumnAndACommaLineIsReported() throws Exception {
        PtyPair pty = new PtyPair();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try (FileOutputStream board = new FileOutputStream(pty.b)) {
            ScrollPlot2 plot = new ScrollPlot2(new String[] {pty.a});
            plot.start();
            // invokeAndWait with an empty task returns only after every event queued before it has
            // run, so the window's setup work on the event thread has finished before the panel
            // size is read.
            while (!plot.isShowing() || plot.image == null)
                Thread.sleep(10);
            Thread.sleep(300);
            SwingUtilities.invokeAndWait(() -> { });

            // Drawn at the panel's size, the column just drawn is the rightmost, and the plot
            // area lies 50 pixels inside the top and bottom edges.
            BufferedImage screen = new BufferedImage(plot.getWidth(), plot.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            // For a 400 by 300 panel, x is 399 and bottom is 249: rows 250 to 299 are the 50-pixel
            // margin, so row 249 is the lowest row of the plot area.
            int x = screen.getWidth() - 1, bottom = screen.getHeight() - 51, top = 50;
            board.write("0 1023\n".getBytes());
            // Reading happens off the test thread, so the test keeps repainting until the top
            // pixel turns green, with the test timeout bounding the wait.
            while (screen.getRGB(x, top) != 0xff00ff00) {
                Thread.sleep(10);
                plot.image.paint(screen.getGraphics());
            }
            // The first value, 0, is expected in red on the bottom row, and the second, 1023, in
            // green on the top row.
            assertEquals(0xffff0000, screen.getRGB(x, bottom));

            board.write("5,6\n".getBytes());
            // The commas make integer parsing fail, and the message quotes the whole line.
            while (!printed.toString().contains("ERROR: For input string: \"5,6\""))
                Thread.sleep(10);
            // After the error, the rightmost column must still show both values from the good
            // line.
            plot.image.paint(screen.getGraphics());
            assertEquals(0xffff0000, screen.getRGB(x, bottom));
            assertEquals(0xff00ff00, screen.getRGB(x, top));
        } finally {
            System.setOut(stdout);
        }
    }
}
