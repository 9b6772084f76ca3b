/*
 * Plots one coloured dot per value from a serial port at 115200 baud that sends one text line of
 * space-separated integers per frame. The constructor opens the port and posts frame creation to
 * the event thread. start waits for viewStarted, then runs a background thread that calls
 * actionPerformed forever. Each call blocks on readLine, normalizes the line into the shared data
 * object, paints one column of the inner ScrollingImage and queues a repaint. The image wraps
 * around the panel width.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

// like ScrollPlot but receives data from serial port in the form of ascii
// text, one line per frame, containing space separated values
//
public class ScrollPlot2 extends JPanel implements ActionListener {

    static String commName = "/dev/ttyUSB0"; // default port.  set from command line
    SerialComm comm;

    boolean pause = false;

    ScrollingImage image = null;
    
    BufferedReader br;
    long handle;

    
    
    /**
     * Holds the most recently parsed row; min and max give the raw range that parsing maps onto
     * 0..1.
     */
    class Data {
        double[] value;
        int min = 0;
        int max = 1023;
    }
    Data data = new Data();
    
    public static void main(String args[]) {
        ScrollPlot2 plot = new ScrollPlot2(args);
        plot.start();
    }
    
    /**
     * Marked volatile so that the thread waiting in start sees the flag once the event thread sets
     * it.
     */
    volatile boolean viewStarted = false;

    public ScrollPlot2(String[] args) {
        if (args.length == 1)
            commName = args[0];
        
        setBackground(Color.black);
        comm = new SerialComm(commName, 115200);
        if (!comm.isValid()) {
          System.out.printf("Cannot open device '%s'\n", commName);
          System.exit(-1);
        }
        br = new BufferedReader(new InputStreamReader(comm.getInputStream()));

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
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
                frame.add(ScrollPlot2.this);
                frame.setVisible(true);
                // Resizing fires componentResized, which rebuilds the image at the panel's current
                // size.
                frame.setSize(600, 400);
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                
                viewStarted = true;
            }
        });
    }

    void start() {
        // Polls every 100 ms until the frame has been built, so reading starts only once the view
        // exists.
        while (!viewStarted) try {Thread.sleep(100);} catch (InterruptedException e1) {}
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // An exception from one line is printed, and the loop goes on to the next line.
                while (true) {
                    try {
                        ScrollPlot2.this.actionPerformed(null);
                    }
                    catch (Throwable e) {
                        System.out.println("ERROR: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }
    /**
     * Inside this class, ScrollingImage names the inner class below, not the top-level one.
     */
    void createImage() {
      // numPixels and min/max values based on our simulation rates and pot values
      image = new ScrollingImage(getWidth(), getHeight());
    }

    public void updateData() {
        if (image == null) createImage();
        image.add();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        image.paint(g);
    }

    static void printHex(byte[] buf, int len) {
        System.out.printf("Buf:");
        for (int i=0; i<len; i++)
          System.out.printf(" %02x", buf[i] & 0xff);
        System.out.println();
    }

    /**
     * evt is ignored. readLine blocks until a full line arrives, and a null result at end of
     * stream skips the update.
     */
    public void actionPerformed(ActionEvent evt) {
        try {
            String line = br.readLine();
            if (line != null) {
                System.out.println(line);
                parseLine(line);
                updateData();
                update();
            }
        }
        catch (Exception e) {
            System.out.println("ERROR: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     *  Parse the given line of space separated data into individual values.
     *  Each value is an integer normalized against data.min and data.max
     *   (0=minimum value, 1023=maximum value).
     *   
     *   valid lines would look like:
     *      987 1023 123
     */
    private void parseLine(String line) {

        // Splitting on a single space turns consecutive spaces into empty fields, and parseInt
        // throws on those; actionPerformed catches the exception and that line is not plotted.
        String[] ss = line.split(" ");
        data.value = new double[ss.length];
        
        for (int i=0; i<ss.length; i++) {
            int v1 = Integer.parseInt(ss[i]);
            // Example with min 0 and max 1023: 987 becomes about 0.965, 1023 becomes 1.0 and 123
            // becomes about 0.120.
            data.value[i] = ((double)v1 - data.min)/(data.max - data.min);
        }
    }

    void update() {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                repaint();
            }
        });
    }

    /**
     * Draws into an image as wide as the panel, writing one column per line, with dataIndex
     * marking the next column to write.
     */
    class ScrollingImage {
        private BufferedImage displayImage;
        private int dataIndex = 0;
        private int numPixels;
        private Graphics2D g;
        int height;
        int border = 0;
        private int ymin;
        private int ymax;
        private int bgColor = 0xff000000;
        int borderColor = 0xff808080;
        
        private int[] colors = {
                0xffff0000,
                0xff00ff00,
                0xff0000ff,
                0xffffff00,
                0xffff00ff,
                0xff00ffff,
            };

        public ScrollingImage(int width, int height) {
            numPixels = width;
            this.height = height;
            // A 50-pixel band is kept above and below the plot area; with height 400, ymax is
            // 400-1-100 = 299.
            this.border = 50;
            ymin = 0;
            ymax = height-1-2*border;

            displayImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            g = (Graphics2D)displayImage.getGraphics();
            g.setColor(new Color(bgColor, true));
            g.fillRect(0, 0, width, height);
            g.dispose();
        }

        /**
         * Add the current data, which has been read into an array each data[i], to the current
         * column in the graph.  Then move to the next column.
         */
        public void add() {

            paint();
            // Wrapping modulo the width reuses columns from the left once the image is full.
            dataIndex = (dataIndex+1)%numPixels;
        }
        
        private void paint() {
            int x = dataIndex;
            int y;
            
            // The column is cleared first, so dots from the previous pass over this column
            // disappear.
            for (int i=0; i<height; i++)
                displayImage.setRGB(x, i, bgColor);
            
            // Rows height-border and border-1 sit just outside the plotting band, so these grey
            // pixels build two boundary lines as columns accumulate.
            displayImage.setRGB(x, height-border, borderColor);
            displayImage.setRGB(x, border-1, borderColor);
            
            for (int i=0; i<data.value.length; i++) {
                // Example with height 400: value 1.0 gives y = 0+50 = 50 and value 0.0 gives
                // 299+50 = 349, so larger values are drawn higher; each value position gets its
                // own colour.
                y = (int)(ymax - data.value[i]*(ymax-ymin)) + border;
                displayImage.setRGB(x, y, colors[i]);
            }
        }
        
        public void paint(Graphics g) {
            // Two copies drawn side by side put the oldest column at the left edge and the newest
            // at the right; with numPixels 600 and dataIndex 200, columns 200..599 land at x
            // 0..399 and columns 0..199 at x 400..599.
            g.drawImage(displayImage, -dataIndex, 0, null);
            g.drawImage(displayImage, numPixels-dataIndex, 0, null);
        }

    }
}
