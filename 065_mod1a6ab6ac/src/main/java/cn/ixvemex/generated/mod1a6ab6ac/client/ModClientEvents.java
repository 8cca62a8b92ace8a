/*
 * Turns key presses into server packets on every client tick and watches for the server to confirm
 * the release and burst toggles. onClientTick drains each key's queued clicks and sends one
 * payload per click. For the two toggles it also records the flag value it expects and starts a
 * counter. Later ticks compare ReleaseState or BurstState against that value and print a red
 * warning if they still differ after 40 ticks. The slash style is a purely local counter that
 * switchStyle cycles and StyleHud reads. onDisconnect resets the client-side state and any pending
 * waits.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

import cn.ixvemex.generated.mod1a6ab6ac.ability.KnifeAbilities;
import cn.ixvemex.generated.mod1a6ab6ac.network.BurstTogglePayload;
import cn.ixvemex.generated.mod1a6ab6ac.network.GasterCastPayload;
import cn.ixvemex.generated.mod1a6ab6ac.network.GasterModePayload;
import cn.ixvemex.generated.mod1a6ab6ac.network.KnifeActionPayload;
import cn.ixvemex.generated.mod1a6ab6ac.network.ReleaseTogglePayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 按键处理：
 *  - 风格切换（上/下箭头）为纯客户端本地计数，斩击发包时附带当前风格。
 *  - 斩击/吸收/chibaku/投掷转 {@link KnifeActionPayload} 发服务端；释放与爆发分别发开关包，
 *    之后等待服务端同步更新 {@link ReleaseState} / {@link BurstState}，超时则提示。
 *  - Gaster 施放与模式切换同样转服务端。
 */
public final class ModClientEvents {

    /**
     * Always kept in 0..4 by switchStyle.
     */
    private static int currentStyle = 0;
    /** 切换释放后等待服务端同步的 tick 计数，超过 40 tick 仍未同步则提示。 */
    private static int waitingReleaseSync = 0;
    /**
     * The value ReleaseState should reach once the server applies the toggle.
     */
    private static boolean releaseSyncExpected;
    /**
     * Same counter as waitingReleaseSync but for the burst toggle; 0 means no wait is pending.
     */
    private static int waitingBurstSync = 0;
    private static boolean burstSyncExpected;

    private ModClientEvents() {
    }

    public static int currentStyle() {
        return currentStyle;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or connection the keys are not polled, so their clicks stay queued until
        // a tick where both exist.
        if (mc.player == null || mc.getConnection() == null) {
            return;
        }

        // Each while loop drains every click buffered since the last tick, so rapid presses each
        // produce one action.
        while (ModKeyBindings.KEY_STYLE_UP.consumeClick()) {
            switchStyle(1);
        }
        while (ModKeyBindings.KEY_STYLE_DOWN.consumeClick()) {
            switchStyle(-1);
        }
        while (ModKeyBindings.KEY_SLASH.consumeClick()) {
            // Action codes 0–3 follow the order slash, absorb, chibaku, throw. Only slash carries
            // currentStyle; the others send 0.
            PacketDistributor.sendToServer(new KnifeActionPayload(0, currentStyle));
        }
        while (ModKeyBindings.KEY_ABSORB.consumeClick()) {
            PacketDistributor.sendToServer(new KnifeActionPayload(1, 0));
        }
        while (ModKeyBindings.KEY_CHIBAKU.consumeClick()) {
            PacketDistributor.sendToServer(new KnifeActionPayload(2, 0));
        }
        while (ModKeyBindings.KEY_THROW.consumeClick()) {
            PacketDistributor.sendToServer(new KnifeActionPayload(3, 0));
        }
        while (ModKeyBindings.KEY_RELEASE.consumeClick()) {
            PacketDistributor.sendToServer(new ReleaseTogglePayload());
            // The expected value is the inverse of the local flag at press time, so off expects
            // on. Two presses in one tick both read the same unchanged flag and record the same
            // expectation.
            releaseSyncExpected = !ReleaseState.isOn();
            // Setting the counter to 1 marks a wait as pending and restarts any earlier wait.
            waitingReleaseSync = 1;
        }
        while (ModKeyBindings.KEY_BURST.consumeClick()) {
            PacketDistributor.sendToServer(new BurstTogglePayload());
            burstSyncExpected = !BurstState.isOn();
            waitingBurstSync = 1;
        }
        while (ModKeyBindings.KEY_GASTER.consumeClick()) {
            PacketDistributor.sendToServer(new GasterCastPayload());
        }
        while (ModKeyBindings.KEY_GASTER_MODE.consumeClick()) {
            PacketDistributor.sendToServer(new GasterModePayload());
        }

        if (waitingReleaseSync > 0) {
            // The flag still holds its old value on the press tick, so the counter becomes 2 there
            // and exceeds 40 on the 40th tick counting the press tick, about two seconds at 20
            // ticks per second.
            if (ReleaseState.isOn() == releaseSyncExpected) {
                waitingReleaseSync = 0;
            } else if (++waitingReleaseSync > 40) {
                // Resetting before the message means each unconfirmed toggle warns once.
                waitingReleaseSync = 0;
                mc.player.displayClientMessage(Component.translatable("message.mod_1a6ab6ac.release_no_sync")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), false);
            }
        }
        if (waitingBurstSync > 0) {
            if (BurstState.isOn() == burstSyncExpected) {
                waitingBurstSync = 0;
            } else if (++waitingBurstSync > 40) {
                waitingBurstSync = 0;
                mc.player.displayClientMessage(Component.translatable("message.mod_1a6ab6ac.burst_no_sync")
                        .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), false);
            }
        }
    }

    @SubscribeEvent
    public static void onDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing here makes a new connection start with both flags off and zero Gaster values
        // until the server sends its own.
        ReleaseState.clear();
        BurstState.clear();
        GasterState.clear();
        // Dropping pending waits keeps a timeout warning from firing after rejoining.
        waitingReleaseSync = 0;
        waitingBurstSync = 0;
    }

    private static void switchStyle(int delta) {
        // floorMod wraps negatives, so going down from 0 gives 4 and going up from 4 gives 0.
        currentStyle = Math.floorMod(currentStyle + delta, 5);
        Minecraft mc = Minecraft.getInstance();
        // The style changes even with no player; only the notice is skipped.
        if (mc.player == null) {
            return;
        }
        // The true flag shows the notice in the action bar rather than in chat. Style 3 tints it
        // light purple and the rest use gold.
        mc.player.displayClientMessage(Component.translatable(
                "message.mod_1a6ab6ac.style_switch",
                Component.translatable(KnifeAbilities.styleNameKey(currentStyle))
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)
        ).withStyle(currentStyle == 3 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GOLD), true);
    }
}
