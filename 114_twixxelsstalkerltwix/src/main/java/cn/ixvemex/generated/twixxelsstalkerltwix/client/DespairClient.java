/*
 * Draws the despair HUD on the client: the despair value in the top-left corner, a centered line
 * driven by DESPAIR stalkers aimed at this player, a fading anxious hint once the value reaches
 * 50, and a camera shake. setDespair feeds the value. Each client tick, scan advances the anxious
 * timer and reduces nearby DESPAIR stalkers to cached line, shake and active flags. The render and
 * camera handlers only read those caches, and a failed scan clears them, turning the line, hint
 * and shake off.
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
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DespairClient {

    private static final int LINE_FROM_BOTTOM = 76;

    /**
     * Scale factor for the phase-2 line, which is drawn at twice the normal size.
     */
    private static final float BEAUTIFUL_SCALE = 2.0f;

    private static final int BEAUTIFUL_COLOR = 0xFFFF3B30;

    private static final int INTRO_COLOR = 0xFFFFFF;

    /**
     * Base shake amplitude in degrees; pitch uses 0.8 and roll 1.6 times it.
     */
    private static final float SHAKE_DEGREES = 1.1f;

    private static int cachedLine;
    private static boolean shaking;
    private static Component cachedText;

    private static final int HUD_X = 4;
    private static final int HUD_Y = 4;
    private static final int HUD_COLOR = 0xFFFFFF;

    private static final int HUD_COLOR_MAX = BEAUTIFUL_COLOR;

    private static final int ANXIOUS_SCORE = 50;

    private static final int ANXIOUS_SHOW_TICKS = 60;

    /**
     * The hint fades linearly over the last 20 of the 60 ticks it is shown.
     */
    private static final int ANXIOUS_FADE_TICKS = 20;
    private static final int ANXIOUS_COLOR = 0xFFE8E8E8;
    private static final Component ANXIOUS_TEXT =
            Component.m_237115_("message.what_is_that.despair.anxious");

    /**
     * volatile, so the tick and render paths see the latest setDespair write without locking.
     */
    private static volatile int despairValue;
    private static volatile boolean despairHidden;

    private static boolean cachedCullerActive;

    private static int anxiousTicks;

    /**
     * True when the hint may start again. Each start disarms it, so the hint plays once each time
     * the value rises to the threshold.
     */
    private static boolean anxiousArmed = true;

    private DespairClient() {
    }

    public static void setDespair(int value) {

        // A negative value hides the HUD and clamps to 0, and values above 100 clamp to 100: -5
        // hides with 0, and 150 shows 100.
        despairHidden = value < 0;
        despairValue = Math.max(0, Math.min(100, value));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {

        if (event.phase != TickEvent.Phase.END) return;
        try {
            scan();
        } catch (Throwable error) {
            GeneratedMod.reportError("绝望清除者 HUD（客户端 tick）", error);
            cachedLine = 0;
            shaking = false;
            cachedCullerActive = false;
            cachedText = null;
            anxiousTicks = 0;
        }
    }

    private static void tickAnxious() {
        int value = despairValue;
        if (despairHidden || value < ANXIOUS_SCORE) {
            anxiousArmed = true;
            anxiousTicks = 0;
            return;
        }

        // Starting at 60 and decrementing in the same tick leaves 59 after the first tick. The
        // hint runs out after 60 ticks and stays at 0 while the value remains at 50 or above.
        if (anxiousArmed) {
            anxiousArmed = false;
            anxiousTicks = ANXIOUS_SHOW_TICKS;
        }
        if (anxiousTicks > 0) {
            anxiousTicks--;
        }
    }

    private static void scan() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            cachedLine = 0;
            shaking = false;
            cachedCullerActive = false;
            cachedText = null;
            anxiousTicks = 0;
            anxiousArmed = true;
            return;
        }

        // The anxious timer advances even with no stalker nearby, since it depends only on the
        // despair value.
        tickAnxious();
        int line = 0;
        boolean shake = false;
        boolean active = false;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!(entity instanceof StalkerEntity stalker)) continue;
            if (stalker.getVariant() != StalkerEntity.Variant.DESPAIR) continue;
            // Only stalkers aimed at this player, or with no victim set, affect this client.
            if (!isVictim(stalker)) continue;
            int phase = stalker.getDespairPhase();
            // Phase 0 is inactive. Any other phase, including values above 3, marks a culler as
            // active and so suppresses the anxious hint.
            if (phase == 0) continue;
            active = true;
            if (phase == 1) {
                // line keeps the highest of phases 1 and 2 across all stalkers; phase 3 only turns
                // on the shake.
                line = Math.max(line, 1);
            } else if (phase == 2) {
                line = Math.max(line, 2);
            } else if (phase == 3) {
                shake = true;
            }
        }
        cachedLine = line;
        shaking = shake;
        cachedCullerActive = active;
        cachedText = switch (line) {
            case 1 -> Component.m_237115_("message.what_is_that.despair.intro");
            case 2 -> Component.m_237115_("message.what_is_that.despair.beautiful");
            default -> null;
        };
    }

    private static boolean isVictim(StalkerEntity stalker) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return false;
        // An empty victim counts as a match, so an unassigned culler affects every client that
        // loads it.
        return stalker.getVictim()
                .map(id -> id.equals(minecraft.f_91074_.m_20148_()))
                .orElse(true);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        // Nothing from this class is drawn while this options flag is set.
        if (minecraft.f_91066_.f_92062_) return;

        GuiGraphics gui = event.getGuiGraphics();
        Font font = minecraft.f_91062_;
        if (!despairHidden) {
            try {
                int value = despairValue;
                Component hud = Component.m_237110_("hud.what_is_that.despair", value);
                gui.m_280614_(font, hud, HUD_X,HUD_Y,
                        value >= 100 ? HUD_COLOR_MAX : HUD_COLOR,
                        true);
            } catch (Throwable error) {
                GeneratedMod.reportError("绝望值 HUD（绘制）", error);
            }
        }
        // When no phase line is shown, the anxious hint uses the same screen row instead.
        if (cachedLine == 0 || cachedText == null) {
            try { drawAnxious(gui, font); } catch (Throwable error) { GeneratedMod.reportError("绝望值 HUD（焦虑提示）", error); }
            return;
        }
        try {
            Component text = cachedText;
            if (cachedLine == 1) {

                int x = gui.m_280182_() / 2 - font.m_92852_(text) / 2;
                int y = gui.m_280206_() - LINE_FROM_BOTTOM;
                gui.m_280614_(font, text, x, y, INTRO_COLOR, true);
                return;
            }

            // Scaled up, so positions are divided back into the scaled space.
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85841_(BEAUTIFUL_SCALE, BEAUTIFUL_SCALE, 1.0f);

            float screenWidth = gui.m_280182_() / BEAUTIFUL_SCALE;
            // In the doubled space the line is centered on half the scaled width. A GUI 480 wide
            // becomes 240, and text 60 wide gives x = 90, which lands at 180 on screen and spans
            // 120 pixels, centered on 240.
            int x = (int) (screenWidth / 2 - font.m_92852_(text) / 2.0f);
            // y is divided the same way: a height of 270 gives (270 - 76) / 2 = 97, drawn at 194
            // on screen.
            int y = (int) ((gui.m_280206_() - LINE_FROM_BOTTOM) / BEAUTIFUL_SCALE);
            gui.m_280614_(font, text, x, y, BEAUTIFUL_COLOR, true);
            gui.m_280168_().m_85849_();
        } catch (Throwable error) {

            GeneratedMod.reportError("绝望清除者 HUD（绘制）", error);
        }
    }

    private static void drawAnxious(GuiGraphics gui, Font font) {
        // The hint yields to any active culler, so it never shares the row with a phase line.
        if (anxiousTicks <= 0 || cachedCullerActive) return;
        // Opacity stays full until the last 20 ticks: 10 ticks left gives fade 0.5 and alpha 127.
        float fade = Math.min(1.0f, anxiousTicks / (float) ANXIOUS_FADE_TICKS);
        int alpha = (int) (fade * 255.0f);
        if (alpha <= 4) return;
        int x = gui.m_280182_() / 2 - font.m_92852_(ANXIOUS_TEXT) / 2;
        int y = gui.m_280206_() - LINE_FROM_BOTTOM;
        // Alpha goes into the top byte of the ARGB colour, replacing the constant's own alpha:
        // alpha 127 gives 0x7FE8E8E8.
        int color = (alpha << 24) | (ANXIOUS_COLOR & 0xFFFFFF);
        gui.m_280614_(font, ANXIOUS_TEXT, x, y, color, true);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {

        if (!shaking) return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;

        try {
            // Adding the partial tick makes the offset change smoothly between ticks, and the 0.55
            // factor slows the oscillation.
            double time = (minecraft.f_91074_.f_19797_ + event.getPartialTick()) * 0.55;
            // Each axis uses a different frequency, so yaw, pitch and roll move out of step
            // instead of together.
            event.setYaw(event.getYaw() + (float) (Math.sin(time * 1.9) * SHAKE_DEGREES));
            event.setPitch(event.getPitch() + (float) (Math.cos(time * 2.7) * SHAKE_DEGREES * 0.8));
            event.setRoll(event.getRoll() + (float) (Math.sin(time * 1.3 + 0.6) * SHAKE_DEGREES * 1.6));
        } catch (Throwable error) {

            GeneratedMod.reportError("绝望清除者（镜头晃动）", error);

            // Turns shaking off until the next scan recomputes it.
            shaking = false;
        }
    }
}
