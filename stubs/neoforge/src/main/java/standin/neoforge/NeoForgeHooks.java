// Part of the stand-in for NeoForge: what NeoForge's patches into Minecraft post on the game bus.
package standin.neoforge;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import standin.GameListener;

public final class NeoForgeHooks implements GameListener {
    @Override
    public void playerTick(Player player, boolean post) {
        NeoForge.EVENT_BUS.post(post ? new PlayerTickEvent.Post(player) : new PlayerTickEvent.Pre(player));
    }
}
