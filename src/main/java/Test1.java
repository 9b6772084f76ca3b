/*
 * Lists the available serial port names, then opens the default port through the jssc native
 * interface at 115200 baud, 8N1, and echoes incoming bytes as text. Every millisecond it asks for
 * the input buffer's byte count and reads exactly that many bytes.
 */
import jssc.SerialNativeInterface;
import jssc.SerialPort;
import jssc.SerialPortList;

public class Test1 {

    static String commName = "/dev/ttyUSB0"; // default port
    long handle;

    public static void main(String[] args) {
        SerialNativeInterface jssc = new SerialNativeInterface();
        for (String s : SerialPortList.getPortNames())
            System.out.println(s);

        long handle = jssc.openPort(commName, true);
        jssc.setParams(handle, SerialPort.BAUDRATE_115200, SerialPort.DATABITS_8,
                SerialPort.STOPBITS_1, SerialPort.PARITY_NONE, false, false, 0);

        while (true) {
            int[] d = jssc.getBuffersBytesCount(handle);
            if (d[0]>0) {
                byte[] b = jssc.readBytes(handle, d[0]);
                System.out.println(new String(b));
            }
            try {
              Thread.sleep(1);
            } catch (InterruptedException e) { }
        }
    }

}
