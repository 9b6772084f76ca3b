import java.io.File;
import java.nio.file.Files;

/**
 * A pair of linked virtual serial ports made with socat, a and b. gnu.io is told of both ends,
 * and socat ends with the test JVM.
 */
class PtyPair {
    final String a, b;

    PtyPair() throws Exception {
        File dir = Files.createTempDirectory("pty").toFile();
        // gnu.io locks a port by its file name alone, so each pair's names are its own.
        a = dir + "/" + dir.getName() + "a";
        b = dir + "/" + dir.getName() + "b";
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a,
                "pty,raw,echo=0,link=" + b).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        while (!new File(a).exists() || !new File(b).exists())
            Thread.sleep(10);
        System.setProperty("gnu.io.rxtx.SerialPorts", a + ":" + b);
    }
}
