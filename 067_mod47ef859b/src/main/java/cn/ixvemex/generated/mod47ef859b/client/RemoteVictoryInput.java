/*
 * Turns a use-key press into a single begin request for the remote cast and tracks whether that
 * press is still held. onUseKeyPressed cancels the vanilla interaction for an eligible item when
 * the ability is enabled, off cooldown and not left to vanilla, then calls
 * ModNetwork.sendRemoteBegin once per hold. tick clears the held flag once the key is released or
 * the player, level or screen state changes, which re-arms the next press.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.ModNetwork;
import cn.ixvemex.generated.mod47ef859b.RemoteVictoryCaster;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class RemoteVictoryInput {
    /**
     * Set when a begin request is sent and kept until tick or clear resets it, which blocks
     * further sends from repeated triggers during one hold.
     */
    private static boolean localHolding;

    private RemoteVictoryInput() {
    }

    @SubscribeEvent
    public static void onUseKeyPressed(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // An animation lock swallows every interaction, not only use, and suppresses the arm
        // swing.
        if (RhongomyniadClientEvents.isLocalAnimationLocked()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        if (!event.isUseItem() || player == null || minecraft.screen != null || !RemoteVictoryClientState.isEnabled()
                || RemoteVictoryClientState.cooldownTicks() > 0
                || RemoteVictoryCaster.shouldLeaveToVanilla(minecraft.level, minecraft.hitResult)) {
            return;
        }

        ItemStack stack = event.getHand() == InteractionHand.MAIN_HAND
                ? player.getMainHandItem() : player.getOffhandItem();
        if (!RemoteVictoryCaster.isEligibleMedium(stack) || player.isUsingItem()) return;
        // 拦截原版使用，按下时只发送一次开始请求
        event.setCanceled(true);
        event.setSwingHand(false);
        if (!localHolding) {
            localHolding = true;
            ModNetwork.sendRemoteBegin(event.getHand());
        }
    }

    /**
     * If tick is not called regularly, localHolding stays true and later presses send nothing
     * until clear runs.
     */
    static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        boolean down = minecraft.options != null && minecraft.options.keyUse.isDown();
        if (localHolding && (!down || minecraft.player == null || minecraft.level == null
                || minecraft.screen != null)) {
            // 仅复位本地按住状态
            localHolding = false;
        }
    }

    public static void clear() {
        localHolding = false;
    }
}
