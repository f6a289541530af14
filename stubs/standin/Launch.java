/*
 * Starts a MIDlet of this project in MicroEmulator's window, with the stand-in servers that it
 * needs (see README.md): java standin.Launch CLASS. The system property standins.off may name
 * "ads" and "scores" to leave those stand-ins out; one whose port is taken is left to whoever
 * holds it.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public final class Launch {

    public static void main(String[] args) throws Exception {
        String jad = args[0].startsWith("demo.") ? "src/main/jad/AdDemo.jad" : "src/main/jad/KFFighter.jad";
        Properties suite = new Properties();
        try (FileInputStream in = new FileInputStream(jad)) {
            suite.load(in);
        }
        String off = System.getProperty("standins.off", "");
        try {
            if (!off.contains("ads")) AdServer.start(new URL(suite.getProperty("Ad-Server-URL")).getPort());
        } catch (IOException e) {
            System.out.println("Ad stand-in not started: " + e);
        }
        try {
            String scores = suite.getProperty("Score-Server-URL");
            if (scores != null && !off.contains("scores")) ScoreServer.start(new URL(scores).getPort());
        } catch (IOException e) {
            System.out.println("Score stand-in not started: " + e);
        }
        org.microemu.app.Main.main(new String[] { "--appclassloader", "system", args[0], "--propertiesjad", jad });
    }
}
