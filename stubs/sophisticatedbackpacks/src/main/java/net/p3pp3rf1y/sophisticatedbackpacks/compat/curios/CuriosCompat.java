// Stand-in for Sophisticated Backpacks' CuriosCompat: reads a player's curio slot type.
package net.p3pp3rf1y.sophisticatedbackpacks.compat.curios;

import java.util.function.Function;
import net.minecraft.world.entity.player.Player;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class CuriosCompat {
    private CuriosCompat() {
    }

    public static <T> T getFromCuriosSlotStackHandler(Player player, String identifier, Function<ICurioStacksHandler, T> getFromHandler, T defaultValue) {
        return CuriosApi.getCuriosInventory(player).map(inventory -> inventory.getStacksHandler(identifier).map(getFromHandler).orElse(defaultValue))
                .orElse(defaultValue);
    }
}
