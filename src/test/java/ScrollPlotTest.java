/*
 * Tests ScrollPlot's reading of binary frames: a 0xFF 0xFF sync pair, then two-byte samples whose
 * drawn pixels are checked on a scrolling image. One window is opened once and stepped by calling
 * actionPerformed directly, and reset clears its state before each test. One test instead opens a
 * second window fed by a streaming thread to check the timer-driven path.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollPlotTest {

    /**
     * The colour expected where a sample is drawn.
     */
    static final int TRACE = 0xffff0000;

    /** Driven tick by tick by the tests below, with no timer. */
    static ScrollPlot plot;
    /**
     * The writing end shared by every tick-driven test.
     */
    static FileOutputStream board;

    @BeforeClass
    public static void openPlot() throws Exception {
        PtyPair pty = new PtyPair();
        board = new FileOutputStream(pty.b);
        ScrollPlot.commName = pty.a;
        plot = new ScrollPlot();
        while (!plot.isShowing())
            Thread.sleep(10);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Before
    public void reset() {
        // Each test starts unsynced, unpaused, with cnt at zero and a new image, so no state
        // carries over from an earlier test.
        plot.cnt = 0;
        plot.inSync = false;
        plot.pause = false;
        plot.createImage();
    }

    /** The board sends these bytes, and once they have all arrived the timer ticks once. */
    static void tick(int... bytes) throws Exception {
        for (int b : bytes)
            board.write(b);
        // Waiting until every byte is readable lets one tick see the whole sequence rather than
        // only part of it.
        while (plot.comm.getInputStream().available() < bytes.length)
            Thread.sleep(5);
        plot.actionPerformed(null);
    }

    /**
     * Returns the given column's pixel from row 0 when top is set, otherwise from the last row.
     */
    static int pixel(ScrollingImage trace, int column, boolean top) {
        BufferedImage image = trace.getImage();
        return image.getRGB(column, top ? 0 : image.getHeight() - 1);
    }

    @Test(timeout = 20000)
    public void samplesAfterSyncLandOnBottomAndTopRowsOfAStreamingWindow() throws Exception {
        PtyPair pty = new PtyPair();
        FileOutputStream streaming = new FileOutputStream(pty.b);
        AtomicBoolean on = new AtomicBoolean(true);
        Thread streamer = new Thread(() -> {
            try {
                while (true) {
                    if (on.get())
                        streaming.write(new byte[] {(byte) 0xff, (byte) 0xff, 0x02, 0x00});
                    Thread.sleep(20);
                }
            } catch (Exception e) { }
        });
        streamer.setDaemon(true);
        streamer.start();

        // A window's first start is slow: the event thread is busy while the timer starts.
        SwingUtilities.invokeLater(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) { }
        });
        ScrollPlot.commName = pty.a;
        ScrollPlot window = new ScrollPlot();
        window.doTestRun();
        // A nonzero index means the window has drawn at least one column.
        while (window.image == null || window.image.getIndex() == 0)
            Thread.sleep(10);
        Thread.sleep(300);
        // Stopping the stream and waiting lets the last frames be drawn, so the column read next
        // is stable.
        on.set(false);
        Thread.sleep(100);

        int column = window.image.getIndex();
        // After the sync pair, 0x0000 (0) should land on the bottom row of column and 0x03FF
        // (1023) on the top row of column + 1.
        streaming.write(new byte[] {(byte) 0xff, (byte) 0xff, 0x00, 0x00, 0x03, (byte) 0xff});
        while (window.image.getIndex() < column + 2)
            Thread.sleep(10);
        // The window reads on its event thread, which waits there until the board sends more.
        on.set(true);
        assertEquals(TRACE, pixel(window.image, column, false));
        assertEquals(TRACE, pixel(window.image, column + 1, true));
    }

    @Test(timeout = 20000)
    public void ffThenAnotherByteDropsSyncUntilTheNextSyncPair() throws Exception {
        // The first sync pair then 0x03FF draws 1023 at the top of column 0. Next, 0xFF followed
        // by 0x01 drops sync, so 0x00 0x00 is not drawn. In the second tick, a new sync pair then
        // 0x0000 draws 0 at the bottom of column 1, which makes the index 2.
        tick(0xff, 0xff, 0x03, 0xff, 0xff, 0x01, 0x00, 0x00);
        tick(0xff, 0xff, 0x00, 0x00);
        assertEquals(2, plot.image.getIndex());
        assertEquals(TRACE, pixel(plot.image, 0, true));
        assertEquals(TRACE, pixel(plot.image, 1, false));
    }

    @Test(timeout = 20000)
    public void valueBelowTheRangeIsDrawnOnTheBottomRow() throws Exception {
        // A value below 0 is expected to be clamped to the bottom row.
        plot.updateData(-100);
        assertEquals(TRACE, pixel(plot.image, 0, false));
    }

    @Test(timeout = 20000)
    public void trailingHalfSampleIsKeptForTheNextRead() throws Exception {
        // A sync pair and one byte of a sample draws nothing. The next tick's 0xFF completes
        // 0x03FF, which is 1023, on the top row of column 0.
        tick(0xff, 0xff, 0x03);
        assertEquals(0, plot.image.getIndex());
        tick(0xff);
        assertEquals(1, plot.image.getIndex());
        assertEquals(TRACE, pixel(plot.image, 0, true));
    }

    @Test(timeout = 20000)
    public void bytesReadWhilePausedAreDroppedAndPlotNothing() throws Exception {
        // While paused, bytes are read but leave cnt and the index at 0. After resuming, a fresh
        // sync pair and 0x0000 land on the bottom of column 0.
        plot.togglePause();
        tick(0xff, 0xff, 0x03, 0xff, 0x03);
        assertEquals(0, plot.cnt);
        assertEquals(0, plot.image.getIndex());
        plot.togglePause();
        tick(0xff, 0xff, 0x00, 0x00);
        assertEquals(1, plot.image.getIndex());
        assertEquals(TRACE, pixel(plot.image, 0, false));
    }
}
