/*
 * Shows a two-line chase countdown on the client HUD. Each client tick scans the loaded entities
 * for CHASER and DOOR2 stalkers with positive hide ticks, stores the largest remaining count, and
 * builds the banner and countdown components once. The render handler only reads those cached
 * fields, so drawing reflects the last completed tick. Errors in either handler are reported, and
 * a failed scan clears the count so nothing is drawn.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.client;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChaseClient {

    /**
     * Offsets are measured up from the bottom of the GUI, so the banner sits 12 pixels above the
     * countdown.
     */
    private static final int LINE1_FROM_BOTTOM = 76;

    private static final int LINE2_FROM_BOTTOM = 64;

    private static int chaseTicksLeft;

    private static boolean showHideBanner;

    /**
     * Null means that line is not drawn.
     */
    private static Component cachedBanner;
    private static Component cachedCountdown;

    private ChaseClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {

        if (event.phase != TickEvent.Phase.END) return;

        try {

            scanCountdown();
        } catch (Throwable error) {
            GeneratedMod.reportError("追杀 HUD（客户端 tick）", error);

            // Zeroing the count makes onRenderGui skip drawing instead of showing stale text.
            chaseTicksLeft = 0;
            showHideBanner = false;
        }
    }

    private static void scanCountdown() {

        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level or a local player the HUD is switched off and both flags are cleared.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            chaseTicksLeft = 0;
            showHideBanner = false;
            return;
        }
        int ticks = 0;
        boolean chaser = false;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!(entity instanceof StalkerEntity stalker) || !isCountdownVariant(stalker.getVariant())) continue;
            int left = stalker.getHideTicks();
            if (left <= 0) continue;
            // Only a CHASER with time left enables the hide banner; a DOOR2 alone gives just the
            // countdown line.
            if (stalker.getVariant() == StalkerEntity.Variant.CHASER) chaser = true;
            // With several stalkers counting down, the longest remaining time is shown.
            ticks = Math.max(ticks, left);
        }
        chaseTicksLeft = ticks;
        showHideBanner = chaser && ticks > 0;
        // Ticks become whole seconds, rounded up at 20 ticks a second: 21 ticks gives (21+19)/20 =
        // 2, 20 gives 1 and 1 gives 1, so the number never reads 0 while time remains.
        int seconds = Math.max(0, (ticks + 19) / 20);
        cachedBanner = showHideBanner ? Component.m_237115_("message.what_is_that.hide") : null;
        cachedCountdown = ticks > 0
                ? Component.m_237110_("message.what_is_that.hide.countdown", seconds)
                : null;
    }

    private static boolean isCountdownVariant(StalkerEntity.Variant variant) {
        return variant == StalkerEntity.Variant.CHASER || variant == StalkerEntity.Variant.DOOR2;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {

        // Cheap early exit on the tick cache, before any GUI work.
        if (chaseTicksLeft <= 0) return;

        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ == null) return;

            GuiGraphics gui = event.getGuiGraphics();
            Font font = minecraft.f_91062_;

            // Centering subtracts half the text width from half the GUI width: a GUI 480 wide and
            // text 100 wide give x = 190.
            int centerX = gui.m_280182_() / 2;
            int height = gui.m_280206_();

            Component first = cachedBanner;
            if (first != null) {
                gui.m_280614_(font, first,
                        centerX - font.m_92852_(first) / 2,
                        height - LINE1_FROM_BOTTOM,
                        0xFFFFFF, true);
            }
            Component second = cachedCountdown;
            if (second != null) {
                // The banner is drawn white and the countdown light red, both with a shadow.
                gui.m_280614_(font, second,
                        centerX - font.m_92852_(second) / 2,
                        height - LINE2_FROM_BOTTOM,
                        0xFF7070, true);
            }
        } catch (Throwable error) {

            GeneratedMod.reportError("追杀 HUD（绘制）", error);
        }
    }
}
