/*
 * Forces block use when a player in secondary-use mode, normally sneaking, right-clicks a
 * XuanfuSandBlock while XuanfuSandBlock.isHoldingSugar is true; every other click leaves the event
 * untouched.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 玩家潛行並手持糖右鍵玄浮沙時，強制允許方塊交互。
 */
public final class XuanfuSandInteractionHandler {
    private XuanfuSandInteractionHandler() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof XuanfuSandBlock)) {
            return;
        }
        Player player = event.getEntity();
        if (player.isSecondaryUseActive() && XuanfuSandBlock.isHoldingSugar(player)) {
            event.setUseBlock(TriState.TRUE);
        }
    }
}
