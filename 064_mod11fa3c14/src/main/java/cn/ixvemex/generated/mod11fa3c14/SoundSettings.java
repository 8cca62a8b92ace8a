package cn.ixvemex.generated.mod11fa3c14;

/**
 * Whether the book's screen plays its button and UI sounds; on until toggled, for this session.
 */
public final class SoundSettings {
    /**
     * Held only in memory and never saved, so every game start begins with sound on.
     */
    private static boolean enabled = true;

    private SoundSettings() {
    }

    public static boolean enabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
