/*
 * Plots a stream of two-byte binary samples from a serial port at 9600 baud as a scrolling trace.
 * A Swing timer calls actionPerformed every 15 ms on the event thread. Each call appends newly
 * read bytes to buf and, if not yet in sync, looks for a 0xFF 0xFF pair. It then decodes each
 * following big-endian pair into one value for the ScrollingImage, shifts leftover bytes to the
 * front and queues a repaint. A mouse click toggles pause, and bytes read while paused are
 * discarded.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class ScrollPlot extends JPanel implements ActionListener {

    static String commName = "COM3"; // default port.  set from command line
    SerialComm comm;

    int statCount = 0;
    long statTime = (new Date()).getTime();

    boolean pause = false;

    /**
     * Bytes not yet decoded at the end of a tick stay at the front of buf, and cnt counts them, so
     * the next read appends after them.
     */
    byte[] buf = new byte[100]; // input buffer
    int cnt = 0; // number of bytes in current buffer
    boolean inSync = false;
    int syncCnt = 0;

    ScrollingImage image = null;

    public ScrollPlot() {
        setBackground(Color.black);
        comm = new SerialComm(commName, 9600);
        if (!comm.isValid()) {
          System.out.printf("Cannot open device '%s'\n", commName);
          System.exit(-1);
        }
        
        addMouseListener(new MouseAdapter() {  // toggle pause on mouse click
            public void mouseClicked(MouseEvent e) {
                togglePause();
            }
        });

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.setLookAndFeel(UIManager
                            .getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    System.out.println("Unable to set look and feel");
                }

                JFrame frame = new JFrame();
                frame.addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        createImage();
                    }
                });
                frame.add(ScrollPlot.this);
                frame.setSize(600, 200);
                frame.setVisible(true);
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            }
        });

    }
    
    /**
     * Runs on every frame resize, so the image matches the new panel size; values plotted earlier
     * are not carried over into the new image.
     */
    void createImage() {
      // numPixels and min/max values based on our simulation rates and pot values
      image = new ScrollingImage(getWidth(), getHeight(), 0.0, 1023.0);
    }

    /**
     * The image maps 0..1023 onto its full height and clamps anything outside that range to the
     * top or bottom row.
     */
    public void updateData(int value) {
        if (image == null) createImage();
        image.add(value);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        image.paint(g);
    }

    void doTestRun() {
        Timer timer = new Timer(15, this); // 66 Hz
        timer.start();
    }

    public static void main(String args[]) {
        if (args.length == 1)
            commName = args[0];

        final ScrollPlot plot = new ScrollPlot();
        plot.doTestRun();
    }

    /**
     * Masking with 0xff prints a byte such as -1 as ff rather than a sign-extended ffffffff.
     */
    static void printHex(byte[] buf, int len) {
        System.out.printf("Buf:");
        for (int i=0; i<len; i++)
          System.out.printf(" %02x", buf[i] & 0xff);
        System.out.println();
    }

    public void actionPerformed(ActionEvent evt) {

        int i = 0;
        int plotCnt = 0;

        // read data and post to end of cur buffer
        int c = comm.read(buf, cnt, buf.length - cnt);
        cnt += c;
        statCount += c;

        // Once more than 10 s of wall-clock time has passed, the byte count and elapsed
        // milliseconds are printed and both counters restart.
        long t = (new Date()).getTime();
        if (t - statTime > 10000) {
          // 2 bytes per value, 66 values per sec
          System.out.printf("Stat: %d bytes in %d ms\n", statCount, t-statTime);
          statTime = t;
          statCount = 0;
        }

        // Throwing the bytes away here means that, after resuming, decoding starts only on data
        // that arrived after the pause ended.
        if (pause) {
          cnt = 0;
          return;
        }

        // go through buffer in search of message start pair, or do updates if in sync
        if (!inSync) {
            System.out.println("Not in sync");
            // If no pair is found, the loop stops with i at cnt-1, so memmove keeps the last byte,
            // which may be the first half of a sync pair split across reads; for example, cnt=5
            // keeps buf[4].
            for (i=0; cnt-i>=2; i++)
                if (buf[i] == -1 && buf[i+1] == -1) {
                    inSync = true;
                    i+=2;
                    System.out.println("In sync");
                    break;
            }
        }

        // Only whole pairs are consumed, so a trailing odd byte stays in buf for the next tick.
        while (inSync) {
            if (cnt-i<2)
                break;
            // A first byte other than 0xFF, which reads as -1 in a signed Java byte, starts a data
            // pair.
            if (buf[i] != -1) {
                plot(buf[i], buf[i+1]);
                i += 2;
                ++plotCnt;
                continue;
            }
            if (buf[i] == -1 && buf[i+1] == -1) {
                // sync message
                i += 2;
                continue;
            }
            // A 0xFF followed by any other byte means the stream is misaligned. Dropping one byte
            // and leaving sync ends this loop, and the next tick searches for a fresh pair.
            if (buf[i] == -1) {
                inSync = false;
                ++i;
                continue;
            }
        }

        // Example: with i=6 and cnt=9, three bytes move to buf[0..2] and cnt becomes 3, leaving
        // room for the next read.
        cnt = memmove(i, cnt);

        if (plotCnt > 0)
            update();
    }

    void plot(byte b1, byte b2)
    {
      // Example: b1=0x03 and b2=0xFF give (3<<8)+255 = 1023; masking stops a negative byte from
      // being sign-extended.
      int value = ((b1 & 0xff) << 8) + (b2 & 0xff);

      updateData(value);
    }

    void update() {

        // repaint is posted to the event thread once per tick, and only when the tick decoded at
        // least one value.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                repaint();
            }
        });
    }

    // copy data in buf[] starting from off to the start of the buffer and
    // return the number of bytes moved
    int memmove(int off, int len) {
        int i;
        for (i=0; i+off<len; i++)
          buf[i] = buf[off+i];
        return i;
    }

    /**
     * Resuming clears the buffer and sync state, so decoding restarts at the next sync pair.
     */
    void togglePause() {
      if (pause) {
        // reset the input buffer and sync state as we're starting new data
        inSync = false;
        cnt = 0;
      }
      pause = !pause;
    }
}
