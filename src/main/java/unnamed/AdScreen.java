package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The screen that shows the start and exit ads. Cached ads are shown from the record stores;
 * without any, a set is downloaded from the server named by the suite property Ad-Server-URL.
 * <p>
 * The set is answered as ADSET_TYPE: a block of header lines ("Name: value", ending with an
 * empty line) with PromotionID, Interval and ConcurrentAds, then parts, each a header block with
 * Content-Type and Content-Length followed by that many bytes. An ad, and a page it links to, is
 * a list of elements read with DataInputStream: a tag byte, then TEXT (text), IMAGE (length,
 * PNG bytes), LINK (label, url, backup url), FORM (method, target), FIELD (label, name, value) or
 * SUBMIT (label). A menu is a list of (label, url) pairs.
 */
public class AdScreen extends Form implements CommandListener, TaskListener {

    public static final String ADSET_TYPE = "application/vnd.hovr.adset";

    public static final int TEXT = 1, IMAGE = 2, LINK = 3, FORM = 4, FIELD = 5, SUBMIT = 6;

    public final Command gotoGameCommand = new Command("Goto Game", Command.OK, 1);

    private final Command goCommand = new Command("Go", Command.ITEM, 1);

    private final MIDlet midlet;

    private AppControl appControl;

    private String appKey;

    private String id;

    private String promotionId;

    /**
     * True while the exit ad is up: Goto Game then ends the application, and the cache picks the
     * ads for the end.
     */
    boolean endGame;

    /**
     * The listener of the running ad download.
     */
    private DownloadListener download;

    /**
     * The menu options: Command to url.
     */
    private final Hashtable menu = new Hashtable();

    /**
     * The commands that stand for links and submit buttons: Command to {listener, item}.
     */
    private final Hashtable itemCommands = new Hashtable();

    public AdScreen(MIDlet midlet) {
        super("Loading...");
        this.midlet = midlet;
        setCommandListener(this);
    }

    public final void showStartAd() {
        showAd(false);
    }

    public final void showExitAd() {
        showAd(true);
    }

    private void showAd(boolean endGame) {
        this.endGame = endGame;
        if (AdCache.hasCachedAds() && AdCache.loadCachedAds(this, endGame)) {
            return;
        }
        AdCache cache = new AdCache(this);
        download = cache;
        request(midlet.getAppProperty("Ad-Server-URL"), null, cache);
    }

    private void request(String url, String postData, TaskListener listener) {
        AdLoadTask task = new AdLoadTask(this, url, postData);
        task.setListener(listener);
        new Thread(task).start();
    }

    /**
     * Requests url, with POST when postData is given, and hands the answer to callback. The app
     * key and the cache's entry log go with every request as the AppKey and Log headers.
     */
    static void sendRequest(AdScreen owner, AdCallback callback, String url, String postData) {
        HttpConnection connection = null;
        InputStream in = null;
        RecordStore toc = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            if (owner.appKey != null) {
                connection.setRequestProperty("AppKey", owner.appKey);
            }
            try {
                toc = RecordStore.openRecordStore("AdCacheTOC", false);
                connection.setRequestProperty("Log", AdCache.readString(toc, 5, ""));
            } catch (RecordStoreException e) {
                // Nothing cached yet, so there is no log to send.
            }
            if (postData != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.openOutputStream();
                out.write(postData.getBytes());
                out.close();
            }
            int status = connection.getResponseCode();
            in = connection.openInputStream();
            callback.onData(status, connection.getType(), url, in);
        } catch (IOException e) {
            throw new RuntimeException("Cannot load " + url + "\n\n" + e.toString());
        } finally {
            closeStore(toc);
            try {
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * An ad set is saved through the download listener; any other answer is a page, shown here.
     */
    final void handleResponse(int status, String type, String url, InputStream data) {
        if (status != HttpConnection.HTTP_OK) {
            throw new RuntimeException("The server answered " + status + " for " + url);
        }
        try {
            if (ADSET_TYPE.equals(type)) {
                Hashtable fields = readHeaders(data);
                promotionId = (String) fields.get("PromotionID");
                AdCache.saveTocFields(promotionId, (String) fields.get("Interval"), (String) fields.get("ConcurrentAds"));
                download.onDownloadStart();
                Hashtable part;
                while ((part = readHeaders(data)) != null) {
                    download.onResponse(part, (String) part.get("Content-Type"),
                            Long.parseLong((String) part.get("Content-Length")), data);
                }
                download.onDownloadEnd();
            } else {
                deleteAll();
                render(new DataInputStream(data));
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Reads "Name: value" lines up to an empty line. Returns null at the end of the stream.
     */
    private static Hashtable readHeaders(InputStream in) throws IOException {
        Hashtable headers = new Hashtable();
        StringBuffer line = new StringBuffer();
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == '\r') {
                continue;
            }
            if (ch != '\n') {
                line.append((char) ch);
            } else if (line.length() == 0) {
                return headers;
            } else {
                String text = line.toString();
                int colon = text.indexOf(':');
                headers.put(text.substring(0, colon).trim(), text.substring(colon + 1).trim());
                line.setLength(0);
            }
        }
        return null;
    }

    /**
     * Shows the given cached ads, each spending one use, then offers Goto Game.
     */
    public final void showAds(byte[] indexes, boolean endGame) {
        deleteAll();
        setTitle("Ad");
        for (int i = 0; i < indexes.length; i++) {
            byte[] data = AdCache.loadAdData(this, "AdCache" + indexes[i]);
            if (data != null) {
                try {
                    render(new DataInputStream(new ByteArrayInputStream(data)));
                } catch (IOException e) {
                    reportError(e);
                }
            }
        }
        addCommand(gotoGameCommand);
    }

    private void render(DataInputStream in) throws IOException {
        FormSubmitter submitter = null;
        int tag;
        while ((tag = in.read()) != -1) {
            if (tag == TEXT) {
                append(in.readUTF());
            } else if (tag == IMAGE) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                append(Image.createImage(png, 0, png.length));
            } else if (tag == LINK) {
                offer(new StringItem(null, in.readUTF(), Item.HYPERLINK), new LinkCommand(this, in.readUTF(), in.readUTF()));
            } else if (tag == FORM) {
                submitter = new FormSubmitter(this, in.readUTF(), in.readUTF());
            } else if (tag == FIELD) {
                FormField field = new FormField(in.readUTF(), in.readUTF(), in.readUTF());
                submitter.addElement(field);
                append(field);
            } else if (tag == SUBMIT) {
                offer(new StringItem(null, in.readUTF(), Item.BUTTON), submitter);
            } else {
                throw new IOException("Unknown ad element " + tag);
            }
        }
    }

    /**
     * Appends an item that acts through listener. A screen that cannot focus a StringItem, such as
     * MicroEmulator's, reaches it through the same action offered as a command of the screen.
     */
    private void offer(StringItem item, ItemCommandListener listener) {
        item.setDefaultCommand(goCommand);
        item.setItemCommandListener(listener);
        append(item);
        Command command = new Command(item.getText(), Command.SCREEN, 3);
        itemCommands.put(command, new Object[] { listener, item });
        addCommand(command);
    }

    /**
     * Clears the items, and the commands that stand for them.
     */
    public void deleteAll() {
        super.deleteAll();
        for (Enumeration commands = itemCommands.keys(); commands.hasMoreElements();) {
            removeCommand((Command) commands.nextElement());
        }
        itemCommands.clear();
    }

    /**
     * Adds the menu options as commands; choosing one loads its page here.
     */
    public final void loadMenu(DataInputStream in) throws IOException {
        while (in.available() > 0) {
            Command option = new Command(in.readUTF(), Command.SCREEN, 2);
            menu.put(option, in.readUTF());
            addCommand(option);
        }
    }

    public final void loadUrl(String url) {
        request(url, null, this);
    }

    public final void submitGet(String url) {
        request(url, null, this);
    }

    public final void submitPost(String url, String data) {
        request(url, data, this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == gotoGameCommand) {
            if (endGame) {
                appControl.exitApp();
            } else {
                appControl.restartApp();
            }
        } else if (itemCommands.containsKey(command)) {
            Object[] action = (Object[]) itemCommands.get(command);
            ((ItemCommandListener) action[0]).commandAction(goCommand, (Item) action[1]);
        } else if (menu.containsKey(command)) {
            deleteAll();
            append("Please wait.");
            loadUrl((String) menu.get(command));
        }
    }

    public final void onStart() {
    }

    public final void onStop() {
    }

    /**
     * A page that fails to load is reported; the screen keeps its commands.
     */
    public final void onError(Exception e) {
        reportError(e);
    }

    public final void reportError(Exception e) {
        showAlert("Error", e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public final void showAlert(String title, String text) {
        Alert alert = new Alert(title, text, null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert, this);
    }

    public final void handleSecurityException() {
        deleteAll();
        setTitle("Info");
        append("The network connection was not allowed.");
        addCommand(gotoGameCommand);
    }

    public final void setID(String id) {
        this.id = id;
    }

    public final String getID() {
        return id;
    }

    public final String getPromotionId() {
        return promotionId;
    }

    public final AppControl getAppControl() {
        return appControl;
    }

    public final void setAppControl(AppControl appControl) {
        this.appControl = appControl;
    }

    public final MIDlet getMidlet() {
        return midlet;
    }

    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Fills data from in; a stream that ends first, or fails, throws a RuntimeException.
     */
    public static void readFully(InputStream in, byte[] data) {
        try {
            new DataInputStream(in).readFully(data);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value.toLowerCase().equals("true");
    }

    public static int randomIndex(Random random, int size) {
        return Math.abs(random.nextInt() % size);
    }

    /**
     * Appends name=value, URL-encoded, with '&' before every pair but the first.
     */
    public static void appendParam(StringBuffer buffer, String name, String value) {
        if (buffer.length() > 0) {
            buffer.append('&');
        }
        encode(buffer, name);
        buffer.append('=');
        encode(buffer, value);
    }

    private static void encode(StringBuffer buffer, String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (IOException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                buffer.append((char) b);
            } else if (b == ' ') {
                buffer.append('+');
            } else {
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
    }
}
