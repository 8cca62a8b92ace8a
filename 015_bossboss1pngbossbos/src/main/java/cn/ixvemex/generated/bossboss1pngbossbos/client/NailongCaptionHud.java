/*
 * Shows up to three large lyric captions on the HUD, driven by network packets and cleared when
 * the beast is gone. A receiver that installReceiver places on Phase2Network reacts to packets for
 * the client's current dimension: it starts one line or starts a fade. The client tick moves every
 * active line's age forward and clears everything when there is no world or player, when no living
 * NailongBeast is left, or 21 ticks after a fade begins. The overlay handler draws each active
 * line after the hotbar. All handlers share the static AGE and fadeTicks state, where -1 means
 * inactive.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongBeast;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Large animated lyric captions shown while a Nailong beast is alive nearby. */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NailongCaptionHud {
    /**
     * The caption text by index 0 to 2; the index also selects the AGE slot and the y and scale
     * entries used in overlay.
     */
    private static final String[] LINES = {
        "牛来",
        "你的胆子真是肥嘟嘟的",
        "哈哈哈哈哈哈"
    };
    /**
     * Ticks since each line was triggered: -1 means hidden and 0 means just triggered.
     */
    private static final int[] AGE = {-1, -1, -1};
    /**
     * Ticks since the fade began, or -1 when no fade is running.
     */
    private static int fadeTicks = -1;

    private NailongCaptionHud() {}

    public static void installReceiver() {
        // A packet whose dimension string differs from the current level's is ignored. A fade
        // packet wins over its line index, and a line index outside 0 to 2 is dropped.
        Phase2Network.nailongCaptionReceiver = packet -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null
                    || !mc.f_91073_.m_46472_().m_135782_().toString().equals(packet.dimension())) {
                return;
            }
            if (packet.fade()) {
                fadeTicks = 0;
            } else if (packet.line() >= 0 && packet.line() < AGE.length) {
                // Triggering a line that is already visible sets its age back to 0, so its fade-in
                // starts again.
                AGE[packet.line()] = 0;
            }
        };
    }

    public static void clear() {
        AGE[2] = AGE[1] = AGE[0] = -1;
        fadeTicks = -1;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Each client tick is handled once, in its END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            clear();
            return;
        }
        // The scan for a living beast runs only while a line is showing, so a fade with no active
        // line just counts down.
        if (AGE[0] >= 0 || AGE[1] >= 0 || AGE[2] >= 0) {
            boolean alive = false;
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (e instanceof NailongBeast b && b.m_6084_()) {
                    alive = true;
                    break;
                }
            }
            if (!alive) {
                clear();
                return;
            }
        }
        for (int i = 0; i < AGE.length; i++) if (AGE[i] >= 0) AGE[i]++;
        // The pre-increment turns 0 into 1 on the first tick, so clear runs on the 21st tick after
        // the fade packet.
        if (fadeTicks >= 0 && ++fadeTicks > 20) clear();
    }

    @SubscribeEvent
    public static void overlay(RenderGuiOverlayEvent.Post event) {
        // Drawing happens once per frame, after the hotbar overlay, and only while at least one
        // line is active.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())
                || (AGE[0] < 0 && AGE[1] < 0 && AGE[2] < 0)) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = Minecraft.m_91087_().f_91062_;
        int winW = event.getWindow().m_85445_();
        int winH = event.getWindow().m_85446_();
        // Example: with fadeTicks 5 every line is multiplied by 0.75; at 20 the factor reaches 0
        // and nothing is drawn.
        float globalFade = fadeTicks < 0
                ? 1.0F : Mth.m_14036_(1.0F - fadeTicks / 20.0F, 0.0F, 1.0F);
        if (globalFade <= 0.0F) return;
        int[] y = {winH / 2 - 44, winH / 2 - 12, winH / 2 + 20};
        float[] scale = {2.6F, 1.9F, 2.2F};
        for (int line = 0; line < LINES.length; line++) {
            if (AGE[line] < 0) continue;
            // Adding the partial tick makes fade, pulse, color and scan move smoothly between
            // ticks.
            float t = AGE[line] + event.getPartialTick();
            // Lines fade in over 6 ticks; at t = 3 lineFade is 0.5, which with globalFade 1 gives
            // alpha 127.
            float lineFade = Mth.m_14036_(t / 6.0F, 0.0F, 1.0F);
            float pulse = 1.0F + 0.04F * Mth.m_14031_(t * 0.35F);
            float s = scale[line] * pulse;
            String text = LINES[line];
            float width = font.m_92895_(text);
            int alpha = (int) (255 * lineFade * globalFade);
            // A hotter white "scan-light" passes through the rainbow text.
            float scan = (t % 24.0F) / 24.0F * (width + 16.0F) - 8.0F;
            // Centers the scaled line: width 40, s 2 and winW 320 give x = 120.
            float x = (winW - width * s) * 0.5F;
            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            pose.m_252880_(x, y[line], 400.0F);
            // The scale is applied after the translate, so offset, gw and scan below are all in
            // unscaled font units.
            pose.m_85841_(s, s, 1.0F);
            float offset = 0.0F;
            for (int i = 0; i < text.length(); i++) {
                String glyph = text.substring(i, i + 1);
                float gw = font.m_92895_(glyph);
                float center = offset + gw * 0.5F;
                // scan sweeps from -8 to width + 8 every 24 ticks. highlight is 1 at the glyph
                // whose center equals scan and 0 at 7 units away, then it is squared: 3.5 units
                // away gives 0.5, which becomes 0.25.
                float highlight = Mth.m_14036_(1.0F - Math.abs(center - scan) / 7.0F, 0.0F, 1.0F);
                highlight *= highlight;
                // Neighbouring glyphs are 34 degrees of hue apart and lines are 60 apart, so the
                // colors form a wave that moves 10 degrees per tick.
                int rgb = rainbow(t * 10.0F + i * 34.0F + line * 60.0F);
                int r = (rgb >> 16) & 255;
                int g = (rgb >> 8) & 255;
                int b = rgb & 255;
                // Blends each channel up to 95% of the way toward white: r = 0 at highlight 1
                // becomes 242.
                r = Math.min(255, (int) (r + (255 - r) * highlight * 0.95F));
                g = Math.min(255, (int) (g + (255 - g) * highlight * 0.95F));
                b = Math.min(255, (int) (b + (255 - b) * highlight * 0.95F));
                int color = alpha << 24 | r << 16 | g << 8 | b;
                // Each glyph is drawn on its own at its advance, without shadow, at full brightness.
                font.m_271703_(glyph, offset, 0, color, false,
                        pose.m_85850_().m_252922_(), graphics.m_280091_(), Font.DisplayMode.NORMAL,
                        0, 15728880);
                // Glyphs are placed one after another by their own widths, so the total matches
                // width used for centering.
                offset += gw;
            }
            // Pops the pose pushed for this line so the next line starts untransformed.
            pose.m_85849_();
        }
        graphics.m_280262_();
    }

    /**
     * Turns a hue in degrees into packed RGB by walking six 60-degree sectors. Example: hue 90
     * gives h 1.5, so sector 1 with f 0.5 yields r 127, g 255, b 0.
     */
    private static int rainbow(float hue) {
        // The double modulo wraps negative hues too: -30 becomes 330, so h is 5.5.
        float h = ((hue % 360.0F) + 360.0F) % 360.0F / 60.0F;
        int sector = (int) h;
        float f = h - sector;
        float r;
        float g;
        float b;
        switch (sector) {
            case 0 -> { r = 1.0F; g = f; b = 0.0F; }
            case 1 -> { r = 1.0F - f; g = 1.0F; b = 0.0F; }
            case 2 -> { r = 0.0F; g = 1.0F; b = f; }
            case 3 -> { r = 0.0F; g = 1.0F - f; b = 1.0F; }
            case 4 -> { r = f; g = 0.0F; b = 1.0F; }
            // default handles sector 5, magenta back to red.
            default -> { r = 1.0F; g = 0.0F; b = 1.0F - f; }
        }
        return (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255);
    }
}
