import javax.microedition.lcdui.Command;

final class KeyedCommand extends Command {
    
    private final String key;
    private final Runnable action;
    
    private final String shortLabel;
    private final String hint;
    
    /**
    @return the key name, null if not set
    */
    public final String getKey() {
        return this.key;
    }
    
    /**
    @return the short label, null if not set
    */
    public final String getShortLabel() {
        return shortLabel;
    }

    public final String getHint() {
        return hint;
    }

    /**
    @return the action to be executed, null if not set
    */
    public final Runnable getAction() {
        return action;
    }

    /**
     * All other constructors delegate here. key and action can only be set through this private
     * constructor.
     */
    private KeyedCommand(final String key, final int type, final int priority,
                           final String hint, final String shortLabel, final String label,
                           final Runnable action) {
        super(label, type, priority);
        
        this.key = key;
        this.hint = hint;
        this.shortLabel = shortLabel;
        this.action = action;
    }

    public KeyedCommand(final String key, final int type, final int priority,
                           final String hint, final String shortLabel, final String label) {
        // Passes null for action, so getAction returns null.
        this(key, type, priority, hint, shortLabel, label, null);
    }

    /**
     * Takes hint and label first, unlike the other public constructor. The short label is null.
     */
    public KeyedCommand(final String hint, final String label, final int type, final int priority) {
        this(null, type, priority, hint, null, label, null);
    }
}
