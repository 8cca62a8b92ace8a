// Part of the stand-in for Forge: what Forge's patches into Minecraft post on the game bus.
package standin.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.GameListener;

public final class ForgeHooks implements GameListener {
    /** Player's dig speed: a cancelled BreakSpeed gives -1 (can't be mined), else its new speed. */
    @Override
    public float breakSpeed(Player player, BlockState state, float speed, BlockPos pos) {
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(player, state, speed, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getNewSpeed();
    }
}
