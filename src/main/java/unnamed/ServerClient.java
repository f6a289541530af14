package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Submits the last score to the score server named by the suite property Score-Server-URL, as a
 * GET with score and, when a user is signed in, name. The server answers one row a line, its
 * columns split by tabs: row 0 is "true" or "false" and a message, rows 1 to 10 a name and a
 * score.
 */
public final class ServerClient implements Runnable {

    private final MIDlet midlet;

    private String url;

    /**
     * The open connection; a cancel sets it to null.
     */
    public HttpConnection connection;

    public boolean cancelled;

    public boolean done;

    public String[][] responseRows;

    private Exception error;

    public ServerClient(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Waits until the answer is read or the user cancels; a cancel returns the rows it left. A
     * failed connection throws.
     */
    public String[][] submitScore(int score) throws Exception {
        StringBuffer query = new StringBuffer();
        AdScreen.appendParam(query, "score", Integer.toString(score));
        String user = HighScoreStore.readAuthUser();
        if (user != null) {
            AdScreen.appendParam(query, "name", user);
        }
        url = midlet.getAppProperty("Score-Server-URL") + "?" + query;
        cancelled = false;
        done = false;
        error = null;
        responseRows = null;
        new Thread(this).start();
        while (!done && !cancelled) {
            Thread.sleep(50);
        }
        if (error != null && !cancelled) {
            throw error;
        }
        return responseRows;
    }

    public void run() {
        HttpConnection open = null;
        try {
            connection = open = (HttpConnection) Connector.open(url);
            DataInputStream in = open.openDataInputStream();
            StringBuffer text = new StringBuffer();
            int ch;
            while ((ch = in.read()) != -1) {
                text.append((char) ch);
            }
            in.close();
            String answer = text.toString();
            Vector rows = new Vector();
            int start = 0;
            while (start < answer.length()) {
                int end = answer.indexOf('\n', start);
                if (end < 0) end = answer.length();
                rows.addElement(split(answer.substring(start, end)));
                start = end + 1;
            }
            String[][] table = new String[rows.size()][];
            rows.copyInto(table);
            if (!cancelled) responseRows = table;
        } catch (Exception e) {
            error = e;
        } finally {
            try {
                if (open != null) open.close();
            } catch (IOException e) {
            }
            done = true;
        }
    }

    private static String[] split(String row) {
        int tab = row.indexOf('\t');
        if (tab < 0) return new String[] { row, "" };
        return new String[] { row.substring(0, tab), row.substring(tab + 1) };
    }
}
