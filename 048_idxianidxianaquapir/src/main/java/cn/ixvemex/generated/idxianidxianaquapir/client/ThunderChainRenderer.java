package cn.ixvemex.generated.idxianidxianaquapir.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The thunder domain's chains on its locked target, drawing only: the atmosphere renderer ticks it
 * with the other thunder visuals, and its instance listens to the level's render stages. The lock
 * itself (pinning, strikes) is the domain entity's; nothing here changes the game.
 */
public final class ThunderChainRenderer {
    /**
     * Takes only the client level, so it has no server state to change.
     */
    public static void tickChains(ClientLevel level) {
    }

    /**
     * Not static, so it hears render stages only once an instance is registered.
     */
    @SubscribeEvent
    public void onRenderWorld(RenderLevelStageEvent event) {
    }
}
