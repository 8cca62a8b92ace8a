// Stand-in for Sophisticated Core's ClientEventHandler: the sort key / middle click on a storage screen sorts it.
package net.p3pp3rf1y.sophisticatedcore.client;

import net.minecraft.client.gui.screens.Screen;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;

public final class ClientEventHandler {
    private ClientEventHandler() {
    }

    public static boolean tryCallSort(Screen gui) {
        if (gui instanceof StorageScreenBase<?> screen) {
            screen.getMenu().sort();
            return true;
        }
        return false;
    }
}
