/*
 * Shows one subtitle at a time near the bottom of the screen. show replaces the text and sets a
 * countdown in ticks. The client tick handler decrements the countdown and clears the text when it
 * reaches zero. The GUI render handler draws the current text centred horizontally, scaled and
 * placed from config values read on every frame. Calling show again overwrites the current
 * subtitle immediately.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 无人机群台词的屏幕字幕。
 *
 * <p>{@link #show} 设置字幕文本与显示时长，每个客户端 tick 倒计时，到时清空。
 * 仅在配置启用字幕且当前确有字幕时绘制，缩放与高度位置同样取自配置。
 */
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SubtitleOverlay {

    private static Component text;
    /**
     * This holds the ticks left; at 0 it means no countdown, and only a fresh show restarts it.
     */
    private static int remaining;

    private SubtitleOverlay() {
    }

    /**
     * 显示一条由金色前缀与白色正文拼成的字幕。
     *
     * @param ticks 显示时长（tick），至少 20，到时由 tick 清空
     */
    public static void show(String prefixKey, String bodyKey, int ticks) {
        final Component prefix = Component.m_237115_(prefixKey).m_130940_(ChatFormatting.GOLD);
        final Component body = Component.m_237115_(bodyKey).m_130940_(ChatFormatting.WHITE);
        text = Component.m_237119_().m_7220_(prefix).m_7220_(body);
        // A request of 5 ticks still shows for 20.
        remaining = Math.max(20, ticks);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // The remaining > 0 check prevents counting below zero, and text is cleared only on the
        // tick that reaches exactly 0.
        if (event.phase == TickEvent.Phase.END && remaining > 0 && --remaining == 0) text = null;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // The enable flag is checked only when drawing, so a disabled subtitle still counts down
        // and expires.
        if (text == null || !SwarmConfig.ENABLE_SUBTITLE.get()) return;
        final Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91062_ == null || mc.m_91268_() == null) return;

        final GuiGraphics gui = event.getGuiGraphics();
        final float scale = SwarmConfig.SUBTITLE_SCALE.get().floatValue();
        final float heightPercent = SwarmConfig.SUBTITLE_POSITION.get().floatValue();
        final float screenWidth = gui.m_280182_();
        final float screenHeight = gui.m_280206_();
        final float textWidth = mc.f_91062_.m_92852_(text);
        final float lineHeight = 10f * scale;
        // Text width is scaled because x is in unscaled screen units: a width-400 screen with
        // 100-wide text at scale 2 gives x = (400 − 200) / 2 = 100.
        final float x = (screenWidth - textWidth * scale) / 2f;
        // The position is a percentage up from the bottom: 10 on a 240-high screen at scale 1
        // gives y = 240 × 0.9 − 10 = 206.
        final float y = screenHeight * (1f - heightPercent / 100f) - lineHeight;

        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(x, y, 0f);
        gui.m_280168_().m_85841_(scale, scale, 1f);
        gui.m_280614_(mc.f_91062_, text, 0, 0, 0xFFFFFF, true);
        gui.m_280168_().m_85849_();
    }
}
