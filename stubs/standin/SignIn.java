/*
 * Stand-in for the phone's sign-in service, which is not rebuilt: a plain MIDlet of the same
 * suite that asks for a user name and stores it, followed by a comma, as record 1 of the record
 * store "hovrauth", where HighScoreStore.readAuthUser reads the signed-in user.
 */
package standin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SignIn extends MIDlet implements CommandListener {

    private final TextField user = new TextField("User name", "", 32, TextField.ANY);
    private final Command signIn = new Command("Sign in", Command.OK, 1);

    protected void startApp() {
        Form form = new Form("Sign in");
        form.append(user);
        form.addCommand(signIn);
        form.setCommandListener(this);
        Display.getDisplay(this).setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            save(user.getString());
        } catch (RecordStoreException e) {
            System.out.println("Sign-in failed: " + e);
        }
        notifyDestroyed();
    }

    public static void save(String name) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("hovrauth", true);
        byte[] record = (name + ",").getBytes();
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
        } else {
            store.setRecord(1, record, 0, record.length);
        }
        store.closeRecordStore();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
