/**
 * Writes three sine waves to the port as space-separated text lines every 50 ms at 9600 baud.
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
            // Each wave spans 0..1023. The periods are 150, 80 and 100 samples.
            int v1 =  (int)(511.5*Math.sin(2*Math.PI * t/150  + 0.23) + 511.5);
            int v2 =  (int)(511.5*Math.sin(2*Math.PI * t/80 + 1.23) + 511.5);
            int v3 =  (int)(511.5*Math.sin(2*Math.PI * t/100  + 3.23) + 511.5);
            byte[] buffer = String.format("%d %d %d\n",v1,v2,v3).getBytes();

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
