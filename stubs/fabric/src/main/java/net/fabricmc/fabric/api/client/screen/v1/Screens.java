// Stand-in for Fabric API's Screens: a screen's widgets, to which a mod may add buttons.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    /** The screen's widgets in the order added (drawn and clicked as the screen's own). */
    public static List<AbstractWidget> getButtons(Screen screen) {
        return screen.children();
    }
}
