/*
 * Client-side static state and event handlers. At the end of every client tick it counts down the
 * HUD caption, cancels sprinting under serious injury and advances the chest-search countdown. It
 * then advances one ad timer, but only while a live player is in a world and no screen is open.
 * The screen-opening hook swaps a chest screen for ChestSearchingScreen and keeps the real one in
 * `pendingChestScreen` until the countdown ends. Server payloads set the caption and the ad-free
 * flags. All of this state is shared between these handlers through static fields.
 */
package cn.ixvemex.generated.modid2324worseexpe.client;

import cn.ixvemex.generated.modid2324worseexpe.ModEffects;
import cn.ixvemex.generated.modid2324worseexpe.WorseExperience;
import cn.ixvemex.generated.modid2324worseexpe.network.Payloads;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ChestMenu;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * 客户端事件：广告调度、搜寻箱伪界面、HUD 字幕、重伤禁疾跑。
 */
public final class ClientEvents {

    /** 普通广告间隔（tick）。 */
    private static final int AD_INTERVAL_TICKS = 1200;

    /** VIP 广告间隔（tick）。 */
    private static final int VIP_AD_INTERVAL_TICKS = 2400;

    /** 搜寻伪界面持续 tick（5 秒）。 */
    public static final int CHEST_SEARCH_TICKS = 100;

    // === 状态 ===

    private static int adTimer = 0;
    /**
     * The ad timers only run while no screen is open. They are reset whenever there is no player
     * or world.
     */
    private static int vipAdTimer = 0;
    /** 服务端下发：免普通广告。 */
    private static boolean adFree = false;

    /** 服务端下发：免 VIP 广告。 */
    private static boolean vipAdFree = false;

    /** 搜寻伪界面剩余 tick。 */
    private static int chestSearchTicks = 0;

    /** 被延后打开的真实箱子界面。 */
    private static Screen pendingChestScreen = null;

    /** HUD 字幕文本、颜色与剩余显示 tick。 */
    private static String hudText = null;
    private static int hudColor = 0xFFFFFF;
    /**
     * Remaining display ticks for the caption; at 0 or below nothing is drawn.
     */
    private static int hudTicks = 0;

    private ClientEvents() {}

    /** 注册 HUD 字幕层（位于所有层之上）。 */
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(WorseExperience.rl("worse_hud_text"),
                ClientEvents::renderHudText);
    }

    /** 在屏幕下方居中绘制带半透明底的 HUD 字幕。 */
    private static void renderHudText(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (hudText == null || hudTicks <= 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        // The wrap width is at least 32 px. The backdrop matches the text width but is never wider
        // than that limit.
        int maxWidth = Math.max(32, graphics.guiWidth() - 16);
        int width = Math.min(font.width(hudText), maxWidth);
        int x = (graphics.guiWidth() - width) / 2;
        // The caption sits 46 px above the bottom of the GUI.
        int y = graphics.guiHeight() - 46;
        graphics.fill(x - 3, y - 2, x + width + 3, y + 10, 0x60000000);
        GuiText.drawCentered(font, graphics, hudText, graphics.guiWidth() / 2, y,
                hudColor, maxWidth);
    }

    /** 搜寻伪界面剩余 tick。 */
    public static int chestSearchTicksLeft() {
        return chestSearchTicks;
    }

    /** 重伤状态下：tick 开始时松开疾跑键并取消疾跑。 */
    @SubscribeEvent
    public static void onClientTickStart(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.hasEffect(ModEffects.SERIOUS_INJURY)) {
            // The sprint key is released at the start of the tick, and sprinting is cancelled
            // again at the end by suppressSprint.
            mc.options.keySprint.setDown(false);
            mc.player.setSprinting(false);
        }
    }

    // === ClientTickEvent 主回调 ===

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Example: a payload with 60 ticks shows for 60 client ticks. The text is cleared on the
        // tick the count reaches 0.
        if (hudTicks > 0) {
            hudTicks--;
            if (hudTicks == 0) hudText = null;
        }
        Minecraft mc = Minecraft.getInstance();
        // tick 末再取消一次疾跑
        suppressSprint(mc);
        tickChestSearch(mc);

        // Leaving the world drops the timers and any pending chest.
        if (mc.player == null || mc.level == null) {
            adTimer = 0;
            vipAdTimer = 0;
            pendingChestScreen = null;
            chestSearchTicks = 0;
            return;
        }

        // 死亡时不弹广告
        if (mc.player.isDeadOrDying()) {
            return;
        }
        // 任意界面打开中暂停计时
        if (mc.screen != null) return;

        // At most one timer advances per tick. The normal ad runs every 1200 idle ticks until
        // adFree is set, then the VIP ad every 2400 ticks until vipAdFree is set. If both are
        // free, no ads appear.
        if (!adFree) {
            adTimer++;
            if (adTimer >= AD_INTERVAL_TICKS) {
                adTimer = 0;
                // The ad index is drawn from 0 to ADS_COUNT - 1.
                mc.setScreen(new AdScreen(ThreadLocalRandom.current()
                        .nextInt(AdScreen.ADS_COUNT), false));
            }
        } else if (!vipAdFree) {
            vipAdTimer++;
            if (vipAdTimer >= VIP_AD_INTERVAL_TICKS) {
                vipAdTimer = 0;
                mc.setScreen(new AdScreen(ThreadLocalRandom.current()
                        .nextInt(AdScreen.VIP_ADS_COUNT), true));
            }
        }
    }

    // === 重伤禁疾跑 ===

    private static void suppressSprint(Minecraft mc) {
        if (mc.player != null && mc.player.hasEffect(ModEffects.SERIOUS_INJURY) && mc.player.isSprinting()) {
            mc.player.setSprinting(false);
        }
    }

    // === 搜寻箱 ===

    private static boolean isChestScreen(Screen screen) {
        // Only container screens backed by a ChestMenu count as chests.
        return screen instanceof AbstractContainerScreen<?> container
                && container.getMenu() instanceof ChestMenu;
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // 箱子界面先换成搜寻伪界面，倒计时结束后再打开；放行延后界面时不再拦截。
        Screen opening = event.getNewScreen();
        if (opening == null) return;
        // Matching by identity lets the stored screen through when tickChestSearch reopens it, and
        // clears it from pending.
        if (opening == pendingChestScreen) {
            pendingChestScreen = null;
            return;
        }
        // Only one chest is held at a time. While one is pending, other chest screens open
        // unchanged.
        if (pendingChestScreen == null && isChestScreen(opening)) {
            pendingChestScreen = opening;
            chestSearchTicks = CHEST_SEARCH_TICKS;
            event.setNewScreen(new ChestSearchingScreen());
        }
    }

    /** 搜寻伪界面倒计时；结束后若容器仍打开则换回真实箱子界面，否则放弃。 */
    private static void tickChestSearch(Minecraft mc) {
        if (pendingChestScreen == null) return;
        if (chestSearchTicks > 0) {
            chestSearchTicks--;
            // If the searching screen was closed during the countdown it is reopened. Any other
            // open screen is left alone while the countdown continues.
            if (mc.screen == null) {
                mc.setScreen(new ChestSearchingScreen());
            }
            return;
        }
        // The real screen is shown only if the player's open menu is still the one behind it.
        // Otherwise it is dropped.
        boolean canShowChest = stillOpen(mc, pendingChestScreen);
        // If some other screen is open, nothing changes and the check repeats on the next tick.
        if (mc.screen instanceof ChestSearchingScreen) {
            if (canShowChest) mc.setScreen(pendingChestScreen);
            else {
                pendingChestScreen = null;
                mc.setScreen(null);
            }
        } else if (mc.screen == null) {
            if (canShowChest) mc.setScreen(pendingChestScreen);
            else pendingChestScreen = null;
        }
    }

    private static boolean stillOpen(Minecraft mc, Screen chest) {
        return mc.player != null && chest instanceof AbstractContainerScreen<?> container
                && mc.player.containerMenu == container.getMenu();
    }

    // === 服务端下发 ===

    /** 显示服务端下发的 HUD 字幕。 */
    public static void showHudMessage(Payloads.HudMessagePayload payload) {
        // The caption replaces any current one, together with its colour and duration.
        hudText = payload.translate();
        hudColor = payload.color();
        hudTicks = payload.ticks();
    }

    /** 应用免广告状态；若当前广告已被免除则关闭。 */
    public static void applyAdState(Payloads.AdStatePayload payload) {
        adFree = payload.adFree();
        vipAdFree = payload.vipAdFree();
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof AdScreen adScreen) {
            // An open ad is closed only when its own kind has just become free.
            if ((!adScreen.isVip() && adFree) || (adScreen.isVip() && vipAdFree)) {
                mc.setScreen(null);
            }
        }
    }
}
