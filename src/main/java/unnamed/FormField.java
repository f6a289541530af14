package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * A text field of an ad's form. FormSubmitter sends it as name=value.
 */
public class FormField extends TextField {

    private final String name;

    public FormField(String label, String name, String value) {
        super(label, value, 64, TextField.ANY);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return getString();
    }
}
