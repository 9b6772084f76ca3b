/*
 * Runs Test1.main on its own thread against a virtual port with a line already waiting, and
 * captures standard output. It waits until that line is printed, then checks that each port name
 * from SerialPortList appears on a line of its own.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import jssc.SerialPortList;
import org.junit.Test;

public class Test1Test {

    @Test(timeout = 20000)
    public void listsPortsThenPrintsWhatArrives() throws Exception {
        PtyPair pty = new PtyPair();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try (FileOutputStream board = new FileOutputStream(pty.b)) {
            board.write("512 942 977\n".getBytes());
            Test1.commName = pty.a;
            Thread program = new Thread(() -> Test1.main(new String[0]));
            // As a daemon, the program thread does not keep the JVM alive after the test.
            program.setDaemon(true);
            program.start();
            while (!printed.toString().contains("512 942 977\n"))
                Thread.sleep(10);
        } finally {
            System.setOut(stdout);
        }
        for (String port : SerialPortList.getPortNames())
            assertTrue(printed.toString(), ("\n" + printed).contains("\n" + port + "\n"));
    }
}
