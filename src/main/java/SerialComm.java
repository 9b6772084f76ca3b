import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SerialComm class that sets up a serial port I/O interface.
 */
public class SerialComm {
  
  private String serialPortName = null;
  private int serialBitRate = -1;

  private InputStream in = null;
  private OutputStream out = null;
  private boolean valid = false;
  private SerialPort serialPort = null;
  
  /**
   * Creates a SerialComm object for serial port I/O.
   * 
   * @param name Serial port to bind to. For example, "/dev/tty.usbserial-xxxx" or "COM5".
   * @param bitRate Bit rate of serial I/O
   */
  public SerialComm(String name, int bitRate) {
    // The constructor never throws. Callers must check isValid, because on failure the streams
    // stay null.
    serialPortName = name;
    serialBitRate = bitRate;
    try {
      connect();
    } catch (Exception e) {
      valid = false;
      in = null;
      out = null;
      if (serialPort != null) serialPort.close();
    }
  }
  
  /**
   * Connect to the configured serial port.
   */
  private void connect() throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException, IOException {
    
    // Throws NoSuchPortException for an unknown port name, which leaves the object invalid.
    CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(serialPortName);
    
    if (portIdentifier.isCurrentlyOwned()) {
      System.out.println("Error: Port is currently in use.");
    }
    else {
      // Waits up to 2000 ms for the port, registering this class name as the owner.
      CommPort commPort = portIdentifier.open(this.getClass().getName(), 2000);
      if (commPort instanceof SerialPort) {
        serialPort = (SerialPort) commPort;
        // The port is set to 8 data bits, 1 stop bit and no parity.
        serialPort.setSerialPortParams(serialBitRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        
        in = serialPort.getInputStream();
        out = serialPort.getOutputStream();
        
        valid = true;
        System.out.println("Using port: " + serialPortName + ", bitrate: " + serialBitRate);
      }
      else {
        System.out.println("Error: Only serial ports are supported.");
      }
    }
  }
  
  /**
   * Returns the InputStream for reading data from the serial port.
   * 
   * @return InputStream for reading data from the serial port or null if connection failed.
   */
  public InputStream getInputStream() {
    return in;
  }

  /**
   * Returns the OutputStream for writing data to the serial port.
   * 
   * @return OutputStream for writing data to the serial port or null if connection failed.
   */
  public OutputStream getOutputStream() {
    return out;
  }

  /**
   * Write length bytes of the given buffer, starting at offset, to the serial port,
   * echoing them in hex to the console.
   *
   * Return true on success.
   */
  public boolean write(byte[] buffer, int offset, int length) {
    boolean result = false;
    
    // Clamps only when length exceeds the whole buffer. In that case, everything from offset to
    // the end is used.
    if (length > buffer.length)
      length = buffer.length - offset;

    try {
        System.out.printf("Writing:");
        for (int i=offset; i<offset+length; i++) System.out.printf(" %02x", buffer[i]);
        System.out.printf("\n");
        
      out.write(buffer, offset, length);
      out.flush();
      
      result = true;
    } catch (Exception e) { }
    
    return result;
  }
  
  /**
   * Read data from the serial port into the given byte buffer at the given offset.
   * 
   * The max length is that at or between (buffer length - offset).
   * 
   * @return Number of bytes read, or -1 on error.
   */
  public int read(byte[] buffer, int offset, int length) {
    int result = 0;
    
    if (length > buffer.length)
      length = buffer.length - offset;

    try {
      // Passes on the stream's own result, so -1 can also mean end of stream.
      result = in.read(buffer, offset, length);
    } catch (Exception e) {
      result = -1;
    }
    
    return result;
  }

  /**
   * Return true if connect to port was successful.
   */
  public boolean isValid() { return valid; }

  /**
   * Flush any queued output data.
   */
  public void flush() {
    try {
      out.flush();
    } catch (IOException e) {
      // ignore
    }
  }

}
