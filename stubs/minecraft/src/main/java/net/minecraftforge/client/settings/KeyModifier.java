// Stand-in for Forge's KeyModifier: the modifier key (if any) a key mapping needs held.
package net.minecraftforge.client.settings;

import net.minecraft.client.gui.screens.Screen;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE;

    /** The modifier held now (Ctrl before Shift, as Forge looks; the stand-in holds no Alt), else NONE. */
    public static KeyModifier getActiveModifier() {
        if (Screen.hasControlDown()) {
            return CONTROL;
        }
        if (Screen.hasShiftDown()) {
            return SHIFT;
        }
        return NONE;
    }
}
