/**
 * Writes three sine waves to the port as comma-separated text lines every 50 ms at 9600 baud.
 */
public class ScrollPlot2Test implements Runnable {
    
    static String commName = "COM10"; // default port
    SerialComm comm;
    
    public static void main(String[] args) {
        new Thread(new ScrollPlot2Test()).start();
    }
    
    public ScrollPlot2Test() {
        comm = new SerialComm(commName, 9600);
    }
    
    long t = 0;
    public void run() {
        while (true) {
            // Each wave spans about 0..4096. The periods are 150, 80 and 100 samples.
            int v1 =  (int)(2048.0*Math.sin(2*Math.PI * t/150  + 0.23)) + 2048;
            int v2 =  (int)(2048.0*Math.sin(2*Math.PI * t/80 + 1.23)) + 2048;
            int v3 =  (int)(2048.0*Math.sin(2*Math.PI * t/100  + 3.23)) + 2048;
            byte[] buffer = String.format("%d,%d,%d\n",v1,v2,v3).getBytes();

            comm.write(buffer, 0, buffer.length);
            comm.flush();
            t++;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

}
