/**
 * Stand-in for the sensor board's side of the serial line, run by stubs/board.sh on the virtual
 * port's other end: slow waves in 0..1023, written to standard output as they are computed.
 * "binary": two-byte big-endian samples with a 0xFF 0xFF sync pair every 8 samples, about 66 a
 * second. "text": lines of three space-separated integers, 50 a second.
 */
public class Board {

    public static void main(String[] args) throws InterruptedException {
        boolean binary = args[0].equals("binary");
        for (long t = 0; !System.out.checkError(); t++) {
            int v1 = wave(t, 200, 0.0), v2 = wave(t, 90, 1.0), v3 = wave(t, 130, 2.0);
            if (binary) {
                if (t % 8 == 0) {
                    System.out.write(0xff);
                    System.out.write(0xff);
                }
                System.out.write(v1 >> 8);
                System.out.write(v1 & 0xff);
                System.out.flush();
                Thread.sleep(15);
            } else {
                System.out.print(v1 + " " + v2 + " " + v3 + "\n");
                System.out.flush();
                Thread.sleep(20);
            }
        }
    }

    static int wave(long t, int period, double phase) {
        return (int) Math.round(511.5 + 511.5 * Math.sin(2 * Math.PI * t / period + phase));
    }
}
