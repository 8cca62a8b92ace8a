/*
 * Draws up to three HUD elements for the local player after the GUI renders each frame, once
 * ClientEmiyaState reports the kit as unlocked. A focus reticle closes in while the black bow item
 * is in use. Two-line subtitles fade along a timeline set by the player's ClientRhoAiasState
 * shield visual. A scaled-down, two-line cooldown panel in the bottom-left is built from
 * key-binding names and ClientEmiyaState tick counters. Nothing is drawn when there is no player,
 * the GUI is hidden, or a local Rhongomyniad cinematic cast is running; otherwise the panel is
 * drawn every frame.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 英靈衛宮 HUD：
 *   - 拉黑弓时显示聚焦准心与提示。
 *   - 熾天覆七重圓環展开时显示咏唱字幕。
 *   - 左下角显示技能冷却面板（投影 / 圓環 / 偽·螺旋劍 / 無限劍製）。
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class EmiyaHudOverlay {

    /**
     * Scale applied to the cooldown panel's pose. The panel is laid out in unscaled units, and its
     * height is multiplied by this value to place it above the bottom edge.
     */
    private static final float SCALE = 0.74F;

    private EmiyaHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.options.hideGui || !ClientEmiyaState.isUnlocked()) {
            return;
        }

        // 本地过场进行中时让过场 overlay 独占屏幕
        if (RhongomyniadClientEvents.isLocalCinematicCasting()) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;

        // 黑弓聚焦准心
        if (player.isUsingItem() && player.getUseItem().getItem() == GeneratedMod.EMIYA_BLACK_BOW.get()) {
            ItemStack use = player.getUseItem();
            // Held ticks are the full use duration minus the ticks remaining, and frac reaches 1
            // after 18 ticks. For example, 9 ticks gives 0.5, and lerp from 26 to 11 gives 18.5,
            // which rounds to a radius of 19.
            int held = use.getUseDuration(player) - player.getUseItemRemainingTicks();
            float frac = Mth.clamp(held / 18.0F, 0.0F, 1.0F);
            int cx = g.guiWidth() / 2;
            int cy = g.guiHeight() / 2;
            int r = Math.round(Mth.lerp(frac, 26.0F, 11.0F));
            // Because held is an integer, 17 ticks gives about 0.944 and 18 gives 1.0. The locked
            // colour and label therefore start exactly at 18 ticks.
            int col = frac >= 0.98F ? 0xE65CEEFF : 0xAA2EFFC8;
            // Four 1-pixel ticks, each 8 pixels long, sit at distance r left, right, above and
            // below the centre. Each runs from r-2 to r+6 outward, so the cross tightens as r
            // shrinks.
            g.fill(cx - r - 6, cy, cx - r + 2, cy + 1, col);
            g.fill(cx + r - 2, cy, cx + r + 6, cy + 1, col);
            g.fill(cx, cy - r - 6, cx + 1, cy - r + 2, col);
            g.fill(cx, cy + r - 2, cx + 1, cy + r + 6, col);
            // Three label states: focusing, locked, and locked while sneaking.
            String label = frac >= 0.98F
                    ? (player.isShiftKeyDown() ? "\u9df9\u4e4b\u77b3 LOCKED \u00b7 \u9b54\u529b\u7bad\u96e8" : "\u9df9\u4e4b\u77b3 LOCKED (+40%)")
                    : "\u5343\u91cc\u773c \u805a\u7126\u4e2d...";
            int lw = font.width(label);
            // Centred by subtracting half its width. The label sits at cy+r+10, four pixels below
            // the end of the lower tick at cy+r+6, so it rises together with the reticle.
            g.drawString(font, label, cx - lw / 2, cy + r + 10,
                    frac >= 0.98F ? 0xFF80F4FF : 0xCC98FFE0, true);
        }

        // 熾天覆七重圓環咏唱字幕
        ClientRhoAiasState.ShieldVisual rhoVis = ClientRhoAiasState.get(player.getUUID());
        // Subtitles follow the visual's age in seconds and stop as soon as it starts dissipating.
        // Times outside every window, such as 3.30–3.95 in the full chant, show nothing.
        if (rhoVis != null && !rhoVis.dissipating) {
            double rt = rhoVis.ageSec;
            // 完整咏唱与快速咏唱两套字幕时间轴
            String mainSub = null;
            String subSub = null;
            int subCol = 0xFFF5B8FF;
            float subAlpha = 0f;
            if (rhoVis.fullChant) {
            if (rt >= 0.04 && rt <= 3.30) {
                mainSub = "\u300cI am the bone of my sword.\u300d";
                subSub = "\u6b64\u8eab\u70ba\u528d\u6240\u5929\u6210\u3002";
                subCol = 0xFFFFF2C4;
                // Alpha is the smaller of a fade-in ramp from the window start and a fade-out ramp
                // to its end, clamped to 0..1. For example, at rt=0.15 the fade-in is 0.11/0.22 =
                // 0.5 and the fade-out is far above 1, so alpha is 0.5.
                subAlpha = Mth.clamp((float) Math.min((rt - 0.04) / 0.22, (3.30 - rt) / 0.25), 0.0F, 1.0F);
            } else if (rt >= 3.95 && rt <= 7.40) {
                // Within this window the text switches to the second pair of lines at 5.25 s.
                mainSub = rt < 5.25 ? "\u300c\u30ed\u30fc\u2026\u2026\uff08Rho...\uff09\u300d"
                        : "\u300c\u71be\u5929\u8986\u3046\u4e03\u3064\u306e\u5186\u74b0\uff08\u30ed\u30fc\u30fb\u30a2\u30a4\u30a2\u30b9\uff09\uff01\uff01\u300d";
                subSub = rt < 5.25 ? "\u71be\u5929\u8986\u4e03\u91cd\u5713\u74b0\u2026\u2026"
                        : "\u71be\u5929\u8986\u4e03\u91cd\u5713\u74b0\uff08Rho Aias\uff09\uff01\uff01";
                subCol = 0xFFFA98F8;
                subAlpha = Mth.clamp((float) Math.min((rt - 3.95) / 0.18, (7.40 - rt) / 0.35), 0.0F, 1.0F);
            }
            } else {
            if (rt >= 0.02 && rt <= 3.60) {
                // The quick chant uses the same two line pairs as the full chant's second window,
                // switching earlier at 1.32 s.
                mainSub = rt < 1.32 ? "\u300c\u30ed\u30fc\u2026\u2026\uff08Rho...\uff09\u300d"
                        : "\u300c\u71be\u5929\u8986\u3046\u4e03\u3064\u306e\u5186\u74b0\uff08\u30ed\u30fc\u30fb\u30a2\u30a4\u30a2\u30b9\uff09\uff01\uff01\u300d";
                subSub = rt < 1.32 ? "\u71be\u5929\u8986\u4e03\u91cd\u5713\u74b0\u2026\u2026"
                        : "\u71be\u5929\u8986\u4e03\u91cd\u5713\u74b0\uff08Rho Aias\uff09\uff01\uff01";
                subCol = 0xFFFA98F8;
                subAlpha = Mth.clamp((float) Math.min((rt - 0.02) / 0.14, (3.60 - rt) / 0.35), 0.0F, 1.0F);
            }
            }

            // Frames below 0.05 alpha are skipped. The alpha is shifted into the top byte of the
            // colour. The second line is scaled by 230, so it stays slightly fainter than the
            // first and keeps a fixed RGB.
            if (mainSub != null && subAlpha > 0.05f) {
                int ab = Mth.clamp(Math.round(subAlpha * 255f), 0, 255);
                int cx = g.guiWidth() / 2;
                int sy = g.guiHeight() - 78;

                g.drawCenteredString(font, mainSub, cx, sy, (ab << 24) | (subCol & 0xFFFFFF));
                g.drawCenteredString(font, subSub, cx, sy + 11, (Mth.clamp(Math.round(subAlpha * 230f), 0, 255) << 24) | 0xFFF4EC);
            }
        }

        // 技能冷却迷你面板（左下，缩小 0.74）
        String kTrace = EaKeyBindings.EMIYA_TRACE.getTranslatedKeyMessage().getString();
        String kRho = EaKeyBindings.EMIYA_RHO_AIAS.getTranslatedKeyMessage().getString();
        String kCal = EaKeyBindings.EMIYA_CALADBOLG.getTranslatedKeyMessage().getString();
        String kUbw = EaKeyBindings.EMIYA_UBW.getTranslatedKeyMessage().getString();
        String rhoStr;
        // Shield layers take priority over the cooldown, which takes priority over the ready text.
        // Seven glyphs are shown, and the first rhoLayers of them use the filled glyph; with 3
        // layers that is 3 filled and 4 empty.
        if (ClientEmiyaState.rhoLayers() > 0) {
            StringBuilder petals = new StringBuilder();
            for (int i = 0; i < 7; i++) petals.append(i < ClientEmiyaState.rhoLayers() ? "\u273f" : "\u2727");
            rhoStr = "[" + kRho + "] \u6536\u8d77\u5713\u74b0 " + petals;
        } else if (ClientEmiyaState.rhoCdTicks() > 0) {
            // Ticks are divided by 20 and printed with %.0f, which rounds half up. For example,
            // 130 ticks gives 6.5 s, shown as 7.
            rhoStr = String.format("[%s] \u5713\u74b0 %.0fs", kRho, ClientEmiyaState.rhoCdTicks() / 20f);
        } else {
            rhoStr = "[" + kRho + "] \u71be\u5929\u5713\u74b0";
        }
        String calStr = ClientEmiyaState.caladbolgCdTicks() > 0
                ? String.format("[%s] \u87ba\u65cb\u528d %.0fs", kCal, ClientEmiyaState.caladbolgCdTicks() / 20f)
                : "[" + kCal + "] \u507d\u00b7\u87ba\u65cb\u528d";
        String ubwStr;
        // While the domain is active its remaining time replaces the cooldown display.
        if (ClientEmiyaState.ubwDomainRemTicks() > 0) {
            ubwStr = String.format("[%s] \u528d\u96e8 (\u7d50\u754c %.0fs)", kUbw, ClientEmiyaState.ubwDomainRemTicks() / 20f);
        } else if (ClientEmiyaState.ubwCdTicks() > 0) {
            ubwStr = String.format("[%s] \u7121\u9650\u528d\u88fd %.0fs", kUbw, ClientEmiyaState.ubwCdTicks() / 20f);
        } else {
            ubwStr = "[" + kUbw + "] \u7121\u9650\u528d\u88fd";
        }
        String line1 = "\u25c6 \u82f1\u9748\u885b\u5bae \u00b7 [" + kTrace + "] \u6295\u5f71" + (ClientEmiyaState.isOveredge() ? " (Overedge)" : "")
                + (ClientEmiyaState.isReinforced() ? " [\u5f37\u5316]" : "");
        String line2 = rhoStr + "  |  " + calStr + "  |  " + ubwStr;

        // The width is the wider line plus 12 (6 of left text offset and 6 of right padding). The
        // height fits text rows at y=3 and y=12. The scaled height is round(22 × 0.74) = 16, so
        // the panel's bottom sits 6 pixels above the screen edge.
        int rawW = Math.max(font.width(line1), font.width(line2)) + 12;
        int rawH = (12 + 10);
        int scaledH = Math.round(rawH * SCALE);
        int x = 6;
        int y = g.guiHeight() - scaledH - 6;

        // The push/pop pair confines the translate and scale to the panel. Everything up to
        // popPose is in unscaled panel coordinates.
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(SCALE, SCALE, 1.0F);
        g.fill(0, 0, rawW, rawH, 0x6214090B);
        // The accent strip's colour follows the same priority: active domain first, then raised
        // shield layers, then the default.
        int accent = ClientEmiyaState.ubwDomainRemTicks() > 0 ? 0xDDFF9A3C
                : ClientEmiyaState.rhoLayers() > 0 ? 0xDDEE86FA : 0xDDDC2838;
        g.fill(0, 0, 2, rawH, accent);
        g.drawString(font, line1, 6, 3, 0xFFFFD8CC, true);
        g.drawString(font, line2, 6, 12, 0xFFD2F4FF, true);
        g.pose().popPose();
    }
}
