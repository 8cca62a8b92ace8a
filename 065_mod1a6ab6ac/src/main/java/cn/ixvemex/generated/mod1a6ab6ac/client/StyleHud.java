/*
 * Draws a stack of HUD text lines at the bottom left while the player holds the knife, and hides
 * them while the debug screen is open. The style line and the key hint sit at fixed heights. The
 * release, burst, Gaster and karma lines stack upward above them, each taking 12 pixels only when
 * shown. All data comes from the client-side state classes and the local style counter in
 * ModClientEvents.
 */
package cn.ixvemex.generated.mod1a6ab6ac.client;

import cn.ixvemex.generated.mod1a6ab6ac.ability.KnifeAbilities;
import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** 持刀时的 HUD 提示：当前风格与按键提示，另按状态显示释放、爆发、Gaster 与业力行。*/
public final class StyleHud {

    // 按风格序号取 HUD 标签色
    private static final ChatFormatting[] STYLE_COLORS = {
            ChatFormatting.AQUA,
            ChatFormatting.YELLOW,
            ChatFormatting.GREEN,
            ChatFormatting.LIGHT_PURPLE,
            ChatFormatting.RED
    };

    /**
     * Static-only holder; the render handler is the sole entry point.
     */
    private StyleHud() {
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null) {
            return;
        }
        // The HUD appears only while RealKnifeItem.isHeld reports the knife in hand.
        if (!RealKnifeItem.isHeld(mc.player)) {
            return;
        }
        if (mc.getDebugOverlay().showDebugScreen()) {
            return;
        }
        // floorMod keeps the index in 0..4 even though ModClientEvents already wraps it.
        int style = Math.floorMod(ModClientEvents.currentStyle(), 5);

        GuiGraphics gui = event.getGuiGraphics();
        Font font = mc.font;
        // Example with a GUI height of 240: the style line sits at y 178, the hint at 189, the
        // first optional line at 166 and the next at 154.
        int baseY = gui.guiHeight() - 62;
        int line = baseY - 12;
        // 释放 / 爆发开启时各向上多显示一行
        if (ReleaseState.isOn()) {
            gui.drawString(font, Component.translatable("hud.mod_1a6ab6ac.release")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), 4, line, 0xFFFFFF);
            line -= 12;
        }
        if (BurstState.isOn()) {
            gui.drawString(font, Component.translatable("hud.mod_1a6ab6ac.burst")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), 4, line, 0xFFFFFF);
            line -= 12;
        }
        // 有 LV 时显示 LV/阶段/方式，冷却中追加剩余秒数；业力大于 0 时再加一行
        if (GasterState.lv() > 0) {
            // The mode and stage numbers are joined into translation keys, so stage 2 reads
            // "gaster.mod_1a6ab6ac.stage.2" and every possible value needs its own lang entry.
            Component modeLabel = Component.translatable("gaster.mod_1a6ab6ac.mode." + GasterState.mode());
            Component stageLabel = Component.translatable("gaster.mod_1a6ab6ac.stage." + GasterState.stage());
            // While cooling down the line turns dark aqua and ends in a suffix, for example " ·
            // 12s". At 0 seconds there is no suffix and the line is aqua.
            ChatFormatting glim = GasterState.cooldownSeconds() > 0 ? ChatFormatting.DARK_AQUA : ChatFormatting.AQUA;
            String cd = GasterState.cooldownSeconds() > 0 ? " · " + GasterState.cooldownSeconds() + "s" : "";
            gui.drawString(font, Component.translatable("hud.mod_1a6ab6ac.gaster",
                            GasterState.lv(), stageLabel, modeLabel)
                    .withStyle(glim, ChatFormatting.BOLD)
                    .append(cd), 4, line, 0xFFFFFF);
            line -= 12;
            // Karma is nested inside the LV check, so it never shows while LV is 0.
            if (GasterState.karma() > 0) {
                gui.drawString(font, Component.translatable("hud.mod_1a6ab6ac.karma", GasterState.karma())
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), 4, line, 0xFFFFFF);
                line -= 12;
            }
        }
        // While release is on, red replaces the per-style color.
        ChatFormatting color = ReleaseState.isOn()
                ? ChatFormatting.RED : STYLE_COLORS[Math.min(style, STYLE_COLORS.length - 1)];
        Component name = Component.translatable(KnifeAbilities.styleNameKey(style))
                .withStyle(color, ChatFormatting.BOLD);
        // Unlike the stacked lines, the style line and the hint use fixed offsets from baseY, so
        // their positions never change.
        gui.drawString(font, Component.translatable("hud.mod_1a6ab6ac.style", name)
                .withStyle(ChatFormatting.GRAY), 4, baseY, 0xFFFFFF);
        gui.drawString(font, Component.translatable("hud.mod_1a6ab6ac.hint")
                .withStyle(ChatFormatting.DARK_GRAY), 4, baseY + 11, 0xFFFFFF);
    }
}
