/*
 * On each player tick that belongs to the local player, runs OnehandAttributes.reconcile at
 * highest priority. On logout, resets both OnehandAttributes' client state and the offhand delay
 * cache so neither carries into the next world.
 */
package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.OnehandAttributes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端事件 hook：每 tick 对本地玩家调用 OnehandAttributes.reconcile。
 */
@Mod.EventBusSubscriber(
        modid = "better_dualcombat",
        value = Dist.CLIENT
)
public final class OnehandAttributesClient {

    private OnehandAttributesClient() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        if (localPlayer == null) return;
        // Player tick events can also arrive for other player entities, so this reference check
        // keeps reconciliation on the local player only.
        if (event.player != localPlayer) return;
        OnehandAttributes.reconcile(localPlayer);
    }

    /** 退出世界时重置客户端缓存。 */
    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        OnehandAttributes.resetClient();
        // Without this, a delay synced in one world could be returned after rejoining while
        // holding the same items.
        OffhandDelaySyncClient.clear();
    }
}
