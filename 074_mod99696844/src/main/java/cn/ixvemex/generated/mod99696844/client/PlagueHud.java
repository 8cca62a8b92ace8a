/*
 * Draws the plague overlay on the client HUD while cameraPlayer yields a player that has the
 * BUBONIC_PLAGUE effect. onHudPre eases a static fade toward a target that grows with the effect
 * and hands a pulsing alpha to drawVignette, which emits eight textured pieces through quad.
 * onHudPost redraws the health row as tinted hearts and compares health across frames in static
 * fields, so hearts blink after a loss or gain. resetHealthDiff clears those fields whenever the
 * player, the HUD or the effect is missing, and tracking then restarts from zero.
 */
package cn.ixvemex.generated.mod99696844.client;

import cn.ixvemex.generated.mod99696844.ModEffects;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Plague HUD: a pulsing vignette drawn as a 9-slice border, plus tinted heart icons over the health bar.
 */
@Mod.EventBusSubscriber(modid = "mod_99696844", value = Dist.CLIENT)
public final class PlagueHud {
    private PlagueHud() {}

    private static final ResourceLocation VIGNETTE =
            ResourceLocation.fromNamespaceAndPath("mod_99696844", "textures/gui/plague_vignette.png");

    private static final ResourceLocation GUI_ICONS =
            ResourceLocation.withDefaultNamespace("textures/gui/icons.png");

    /**
     * Texture-space split of {@link #VIGNETTE} into border and centre regions.
     */
    private static final float SLICE_IN = 0.35f;
    /**
     * Start of the right and bottom bands in texture space; with SLICE_IN at 0.35 this is 0.65,
     * leaving 0.35..0.65 as the centre that is never drawn.
     */
    private static final float SLICE_OUT = 1.0f - SLICE_IN;

    /**
     * Eased vignette opacity carried between frames; 0 means nothing is drawn.
     */
    private static float vignetteFade;

    /**
     * Counts Post events while hearts are drawn, not game ticks; blink deadlines and the shake
     * seed are measured against it.
     */
    private static int hudTick;
    private static int lastReadHp;
    /** Health value shown by the blink overlay; refreshed once health has been stable for a second. */
    private static int syncedDisplayHp;
    /**
     * Wall-clock time of the last health change seen, or of the last resync.
     */
    private static long lastSeenHpTimeMs;
    /**
     * hudTick value at which the current blink ends.
     */
    private static long healthBlinkUntilTick;

    /**
     * Tint multiplied into the current-health hearts.
     */
    private static final float HEART_TINT_R = 0.55f;
    private static final float HEART_TINT_G = 0.10f;
    private static final float HEART_TINT_B = 0.10f;

    /**
     * Lighter tint for the blink layer, drawn under the current hearts so recently lost health
     * shows briefly.
     */
    private static final float BLINK_TINT_R = 0.90f;
    private static final float BLINK_TINT_G = 0.35f;
    private static final float BLINK_TINT_B = 0.35f;

    @SubscribeEvent
    public static void onHudPre(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        // When the m_92062_ flag is set the fade is zeroed, so the vignette does not resume from
        // an old value.
        if (mc.f_91066_.f_92062_) {
            vignetteFade = 0f;
            return;
        }

        Player player = cameraPlayer(mc);
        MobEffectInstance synd = hasPlague(player);
        float target = 0f;
        if (synd != null) {
            // The target grows 0.08 per step of m_19564_: 0 gives 0.50, 1 gives 0.58, and from 3
            // on the 0.72 cap applies.
            target = Math.min(0.72f, 0.50f + synd.m_19564_() * 0.08f);
        }
        // Moves 8% of the remaining gap per frame; going from 0 toward 0.50, the first frame gives
        // 0.04, so the vignette fades in and out over many frames.
        vignetteFade += (target - vignetteFade) * 0.08f;
        // Snaps tiny values to zero so the easing tail stops drawing instead of creeping toward 0.
        if (vignetteFade < 0.004f) {
            vignetteFade = 0f;
            return;
        }

        // The phase uses world time plus partial tick so the pulse advances smoothly between
        // ticks; without a level only the partial tick drives it.
        long time = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        float phase = time + event.getPartialTick();
        // The pulse scales the eased fade by 0.94 plus 0.06 times m_14031_ of the phase.
        float alpha = vignetteFade * (0.94f + 0.06f * Mth.m_14031_(phase * 0.13f));

        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_();
        int h = g.m_280206_();

        drawVignette(g, w, h, alpha);
    }

    private static void drawVignette(GuiGraphics g, int W, int H, float alpha) {
        // The border is 35% of the shorter side, matching SLICE_IN in texture space; on 854x480 it
        // is 168, so x2 = 686 and y2 = 312.
        int BORDER = (int) (Math.min(W, H) * SLICE_IN);
        // Keep the border below half of the smaller screen side.
        BORDER = Math.min(BORDER, Math.max(1, Math.min(W, H) / 2 - 1));
        // Skips drawing when two borders do not fit; for example, a shorter side of 2 yields
        // BORDER 0.
        if (BORDER < 1 || W <= 2 * BORDER || H <= 2 * BORDER) {
            return;
        }

        int x2 = W - BORDER;
        int y2 = H - BORDER;

        // Sets the shader, texture and blending, and turns off depth testing and depth writes so
        // the translucent pieces lie over the HUD without being clipped.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, VIGNETTE);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        // m_280246_ receives the vignette alpha before the quads and 1,1,1,1 after them, so later
        // drawing does not inherit the faded value.
        g.m_280246_(1f, 1f, 1f, alpha);

        // Four corners and four edges; the centre stays clear.
        quad(g, 0f, 0f, SLICE_IN, SLICE_IN, 0, 0, BORDER, BORDER);
        quad(g, SLICE_OUT, 0f, 1f, SLICE_IN, x2, 0, W, BORDER);
        quad(g, 0f, SLICE_OUT, SLICE_IN, 1f, 0, y2, BORDER, H);
        quad(g, SLICE_OUT, SLICE_OUT, 1f, 1f, x2, y2, W, H);
        // Corners map their 0.35 texture squares onto BORDER-sized squares, while edges stretch
        // the middle band 0.35..0.65 along the screen between the corners.
        quad(g, SLICE_IN, 0f, SLICE_OUT, SLICE_IN, BORDER, 0, x2, BORDER);
        quad(g, SLICE_IN, SLICE_OUT, SLICE_OUT, 1f, BORDER, y2, x2, H);
        quad(g, 0f, SLICE_IN, SLICE_IN, SLICE_OUT, 0, BORDER, BORDER, y2);
        quad(g, SLICE_OUT, SLICE_IN, 1f, SLICE_OUT, x2, BORDER, W, y2);

        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void quad(
            GuiGraphics g,
            float u0,
            float v0,
            float u1,
            float v1,
            int sx0,
            int sy0,
            int sx1,
            int sy1) {
        // Uses the current pose matrix, so any transform already on the GuiGraphics stack applies
        // to the piece.
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        // Each call starts, fills and uploads its own four-vertex batch, so the eight border
        // pieces are eight separate draws.
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Vertices run lower-left, lower-right, upper-right, upper-left in screen space, each
        // paired with the matching corner of the texture rectangle.
        bb.m_252986_(m, sx0, sy1, 0.0f).m_7421_(u0, v1).m_5752_();
        bb.m_252986_(m, sx1, sy1, 0.0f).m_7421_(u1, v1).m_5752_();
        bb.m_252986_(m, sx1, sy0, 0.0f).m_7421_(u1, v0).m_5752_();
        bb.m_252986_(m, sx0, sy0, 0.0f).m_7421_(u0, v0).m_5752_();
        BufferUploader.m_231202_(bb.m_231175_());
    }

    @SubscribeEvent
    public static void onHudPost(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        Player anchor = cameraPlayer(mc);

        // Without a player, with the m_92062_ flag set, or when m_105205_ is false, tracking is
        // reset so a stale blink cannot resume later.
        if (anchor == null || mc.f_91066_.f_92062_ || !mc.f_91072_.m_105205_()) {
            resetHealthDiff();
            return;
        }

        MobEffectInstance synd = hasPlague(anchor);
        if (synd == null) {
            resetHealthDiff();
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        final int w = g.m_280182_();
        final int h = g.m_280206_();

        // Health passes through m_14167_ to an int counted in points, two per heart.
        int curHp = Mth.m_14167_(anchor.m_21223_());
        ++hudTick;

        // Computed before this frame's health check, so a blink started below shows from the next
        // frame. It toggles every 3 frames: with healthBlinkUntilTick at 20, hudTick 5 leaves 15,
        // and 15/3 = 5 is odd, so it flashes; hudTick 8 leaves 12, and 12/3 = 4, so it does not.
        boolean isEeplyFlash = healthBlinkUntilTick > (long) hudTick
                && ((healthBlinkUntilTick - hudTick) / 3L) % 2L == 1L;

        long wallMs = Util.m_137550_();
        // A change starts a blink only while f_19802_ is positive; a loss blinks for 20 frames and
        // a gain for 10.
        if (curHp < lastReadHp && anchor.f_19802_ > 0) {
            lastSeenHpTimeMs = wallMs;
            healthBlinkUntilTick = hudTick + 20L;
        } else if (curHp > lastReadHp && anchor.f_19802_ > 0) {
            lastSeenHpTimeMs = wallMs;
            healthBlinkUntilTick = hudTick + 10L;
        }
        // After a second without a recorded change, syncedDisplayHp catches up to the current
        // health; after resetHealthDiff the zero timestamp makes this run on the first frame.
        if (wallMs - lastSeenHpTimeMs > 1000L) {
            lastReadHp = curHp;
            syncedDisplayHp = curHp;
            lastSeenHpTimeMs = wallMs;
        }
        // Updated every frame so the next comparison sees only the next frame's change.
        lastReadHp = curHp;

        // The row origin sits 91 px left of the screen centre and 39 px above the bottom.
        int x = w / 2 - 91;
        int y = h - 39;

        // Includes syncedDisplayHp so hearts for recently lost health still have slots while they
        // blink.
        float maxHpFrame = Math.max(
                (float) anchor.m_21133_(Attributes.f_22276_),
                Math.max((float) syncedDisplayHp, (float) curHp));
        int absorb = Mth.m_14167_(anchor.m_6103_());
        // Rows hold ten hearts of 2 points each, and rowDelta shrinks the spacing as rows grow.
        // Max health 20 with no absorption gives 1 row and spacing 11; 40 plus 20 absorption gives
        // 3 rows and spacing 9; the spacing is never below 3.
        int rows = Mth.m_14167_((maxHpFrame + absorb) / 2.0f / 10.0f);
        int rowDelta = Math.max(10 - (rows - 2), 3);

        // With the f_19605_ effect, one heart per frame is lifted 2 px, stepping through
        // maxHpFrame + 5 positions so the lift pauses past the last heart.
        int regenIdx = anchor.m_21023_(MobEffects.f_19605_)
                ? hudTick % Mth.m_14167_(maxHpFrame + 5)
                : -1;

        // vRow picks the icon row: 45 when m_5466_ on the level data is true, else 0.
        int vRow = anchor.m_9236_().m_6106_().m_5466_() ? 45 : 0;
        // The first matching check wins, and variant 9 also turns depleted off.
        int bodyVariant = 2;
        if (anchor.m_21023_(MobEffects.f_19614_)) {
            bodyVariant = 4;
        } else if (anchor.m_21023_(MobEffects.f_19615_)) {
            bodyVariant = 6;
        } else if (anchor.m_146890_()) {
            bodyVariant = 9;
        }

        boolean depleted = bodyVariant != 9;

        // Seeded with hudTick * 312871 through m_188584_, so the jitter depends only on the frame
        // counter.
        RandomSource shake = RandomSource.m_216327_();
        shake.m_188584_(hudTick * 312871L);

        int heartCap = Mth.m_14167_(maxHpFrame / 2.0f);
        int heartOffers = Mth.m_14167_(absorb / 2.0f);
        // Slots cover max-health hearts plus absorption hearts, but only indices below heartCap
        // draw; with max 20 and absorption 4, i runs from 11 down to 0 and draws 9..0. Going from
        // high to low leaves lower hearts on top where rows overlap.
        int entries = heartCap + heartOffers - 1;

        for (int i = entries; i >= 0; --i) {
            int cx = x + i % 10 * 8;
            int cy = y - i / 10 * rowDelta;
            // At 4 or fewer combined health and absorption points, each heart gets a per-frame
            // vertical jitter.
            if (curHp + absorb <= 4) {
                cy += shake.m_188503_(2);
            }

            if (i < heartCap && i == regenIdx) {
                cy -= 2;
            }

            if (i < heartCap) {
                // The blink layer is drawn first, under the current hearts, so only hearts lost
                // since syncedDisplayHp show in the blink tint; it is skipped for variant 9.
                if (isEeplyFlash && depleted && i * 2 < syncedDisplayHp) {
                    drawHeart(g, cx, cy, vRow, bodyVariant, depleted, true, i * 2 + 1 == syncedDisplayHp, BLINK_TINT_R, BLINK_TINT_G, BLINK_TINT_B);
                }
                // With curHp 7, hearts 0..3 are drawn, and heart 3 uses the half icon because
                // 3*2+1 equals 7.
                if (i * 2 < curHp) {
                    drawHeart(g, cx, cy, vRow, bodyVariant, depleted, false, i * 2 + 1 == curHp, HEART_TINT_R, HEART_TINT_G, HEART_TINT_B);
                }
            }
        }
    }

    private static void drawHeart(
            GuiGraphics g,
            int px,
            int py,
            int vA,
            int bodyVariant,
            boolean roHardcore,
            boolean shouldBlink,
            boolean preferHalf,
            float rackR,
            float rackG,
            float rackB) {
        // Icon column: 16 plus 9 px per step, two steps per variant, one more for a half heart and
        // two more for the blink form; variant 2, half and blinking, gives 16 + (4+1+2)*9 = 79.
        int uA = 16 + (bodyVariant * 2 + (preferHalf ? 1 : 0) + (roHardcore && shouldBlink ? 2 : 0)) * 9;
        // The tint applies only to this blit and is reset to white afterwards.
        g.m_280246_(rackR, rackG, rackB, 1.0f);
        g.m_280218_(GUI_ICONS, px, py, uA, vA, 9, 9);
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    /**
     * Zeroed hudTick and lastReadHp make the next shown frame see current health as a rise, and
     * the zero timestamp forces an immediate resync.
     */
    private static void resetHealthDiff() {
        hudTick = 0;
        lastReadHp = 0;
        syncedDisplayHp = 0;
        lastSeenHpTimeMs = 0L;
        healthBlinkUntilTick = 0L;
    }

    private static MobEffectInstance hasPlague(Player player) {
        // Returns the plague instance from m_21124_, or null when there is no player.
        return player == null ? null : player.m_21124_(ModEffects.BUBONIC_PLAGUE.get());
    }

    private static Player cameraPlayer(Minecraft mc) {
        // Null unless m_91288_ returns a Player, which also covers a null result.
        return mc.m_91288_() instanceof Player lp ? lp : null;
    }
}
