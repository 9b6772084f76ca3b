import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Single-trace scrolling plot holding one value per column in a circular buffer.
 */
class ScrollingImage
{
  private BufferedImage displayImage;
  private int[] data;
  private int dataIndex = 0;
  private int numPixels;
  private Graphics2D g;
  private double ymin;
  private double ymax;
  private double sf;
  /**
   * Alpha is zero, so the background is transparent and the panel's own colour shows through.
   */
  private int bgColor = 0x00c0c0c0;
  private int fgColor = 0xffff0000;
  
  public ScrollingImage(int width, int height, double ymin, double ymax)
  {
    numPixels = width;
    this.ymin = ymin;
    this.ymax = ymax;
    // Example: height 200 over 0..1023 gives 199/1023, about 0.195 pixels per unit.
    sf = (height-1)
        / (ymax-ymin);

    data = new int[numPixels];
    displayImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    g = (Graphics2D)displayImage.getGraphics();
    g.setColor(new Color(bgColor, true));
    g.fillRect(0, 0, width, height);
    g.dispose();
  }

  /**
   * Adds a new value for viewing. First the value is added to an array. The image is then redrawn.
   */
  public void add(int value)
  {
    // Each column holds one pixel, so erasing just the previous point clears it.
    int prevValue = data[dataIndex];
    data[dataIndex] = scale(value);
    paint(prevValue);
    dataIndex = (dataIndex+1)%numPixels;
  }

  public int getIndex()
  {
    return dataIndex;
  }

  public BufferedImage getImage()
  {
    return displayImage;
  }

  /**
   * Scale the data value into pixels
   */
  private int scale(double value)
  {
    // Values outside ymin..ymax are clamped, so they are drawn on the top or bottom row.
    if (value>ymax)
      value = ymax;
    if (value<ymin)
      value = ymin;

    // Row 0 is the top of the image, so ymax maps to row 0 and larger values are drawn higher.
    double f = (ymax-value)*sf;
    return (int)Math.round(f);
  }

  /**
   * Paints the data at index.
   */
  private void paint(int prevValue)
  {
    displayImage.setRGB(dataIndex, prevValue, bgColor);
    displayImage.setRGB(dataIndex, data[dataIndex], fgColor);
  }
  
  public void paint(Graphics g) {
    g.drawImage(displayImage, -dataIndex, 0, null);
    g.drawImage(displayImage, numPixels-dataIndex, 0, null);
  }
}
