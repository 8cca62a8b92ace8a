/*
 * Client-side Forge event handlers for the downed state. At the end of each client tick they
 * advance ClientDownedState, apply poses, then tick ClientTeamHud and ModKeyBindings, in that
 * order. After the GUI renders they draw a countdown HUD near the bottom of the screen. The HUD
 * appears only when SwarmConfig enables downed handling, ClientDownedState reports downed and the
 * client's f_91080_ is null. It shows a countdown bar coloured by remaining ratio, a hold bar
 * while a revive or give-up key is held, and a hint line that depends on ClientDefib.charges().
 * Layout values come from SwarmConfig and are clamped to fixed ranges.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DownedOverlay {

    private DownedOverlay() {}

    /**
     * Height of the hold bar in GUI units, before scaling.
     */
    private static final int CHANNEL_H = 4;

    /**
     * Values compared with ModKeyBindings.heldKind(); any other value means no hold bar is drawn.
     */
    private static final byte KIND_SELF_REVIVE = 0;
    private static final byte KIND_GIVE_UP = 1;

    /**
     * ARGB colours; the edge is white at alpha 0x55 and forms a one-unit frame around each track.
     */
    private static final int COL_EDGE = 0x55FFFFFF;
    private static final int COL_TEXT_DANGER = 0xFFFF6B5B;

    private static boolean active() {
        return SwarmConfig.downedEnabled()
                && ClientDownedState.isDowned()
                && Minecraft.m_91087_().f_91080_ == null;
    }


    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Handles only the END phase, so the updates run once per tick rather than once per phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientDownedState.tick();
        ClientDownedState.applyPoses();
        ClientTeamHud.tick();
        ModKeyBindings.tick();
    }


    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91062_ == null) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int guiW = g.m_280182_();
        int guiH = g.m_280206_();

        // Out-of-range config values are clamped rather than rejected, so a scale of 3 draws at
        // 2.5 and a bar width of 10 draws at 40.
        float scale = Mth.m_14036_(SwarmConfig.downedHudScale(), 0.5F, 2.5F);
        int barW = Mth.m_14045_(SwarmConfig.downedHudBarWidth(), 40, 400);
        int barH = Mth.m_14045_(SwarmConfig.downedHudBarHeight(), 2, 20);
        int offX = SwarmConfig.downedHudOffsetX();
        int bottom = Mth.m_14045_(SwarmConfig.downedHudOffsetY(), 0, 400);
        int track = SwarmConfig.downedHudColorTrack();

        // Centres the scaled bar: with guiW 320, barW 100 and scale 1.5, originX is 160 − 75 +
        // offX = 85 + offX. The bar top sits `bottom` units above the screen's lower edge.
        float originX = guiW / 2.0F - (barW * scale) / 2.0F + offX;
        float originY = guiH - bottom;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(originX, originY, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);

        int pad = 2;
        // The countdown text sits 11 units above the bar top, two units of padding plus 9.
        int textY = -pad - 9;
        int channelY = barH + pad;

        float ratio = ClientDownedState.remainingRatio();
        byte held = ModKeyBindings.heldKind();
        // The hint drops below the hold bar and its label: with barH 5, channelY is 7, so hintY is
        // 26 while holding and 10 otherwise.
        boolean holding = held == KIND_SELF_REVIVE || held == KIND_GIVE_UP;
        // Push the hint line down while a channel bar and its label are shown
        int hintY = channelY + (holding ? 16 : 0) + 3;

        drawTrack(g, 0, 0, barW, barH, track);
        // Rounded fill width, for example ratio 0.5 of 100 gives 50; a zero width skips the fill.
        int fillW = Math.round(barW * ratio);
        if (fillW > 0) {
            g.m_280509_(0, 0, fillW, barH, ratioColor(ratio));
        }
        Component countdown = Component.m_237110_("gui.swarm_drones.downed.bar_left",
                ClientDownedState.remainingSeconds());
        int dw = mc.f_91062_.m_92852_(countdown);
        g.m_280614_(mc.f_91062_, countdown, (barW - dw) / 2, textY,
                ratio <= 0.25F ? COL_TEXT_DANGER : 0xFFFFFFFF, true);

        if (holding) {
            float p = ModKeyBindings.holdProgress();
            drawTrack(g, 0, channelY, barW, CHANNEL_H, track);
            int cwFill = Math.round(barW * p);
            if (cwFill > 0) {
                int col = (held == KIND_SELF_REVIVE)
                        ? SwarmConfig.downedHudColorRevive()
                        : SwarmConfig.downedHudColorGiveUp();
                g.m_280509_(0, channelY, cwFill, channelY + CHANNEL_H, col);
            }
            int needSec = Math.max(1, ModKeyBindings.requiredSeconds());
            // Shows the second in progress, capped at the requirement: 0 seconds held reads 1 of
            // 3, and 5 held reads 3 of 3; needSec is at least 1.
            int curSec = Math.min(ModKeyBindings.heldSeconds() + 1, needSec);
            Component label = (held == KIND_SELF_REVIVE)
                    ? Component.m_237110_("gui.swarm_drones.downed.channel_revive", curSec, needSec)
                    : Component.m_237110_("gui.swarm_drones.downed.channel_giveup", curSec, needSec);
            int lw = mc.f_91062_.m_92852_(label);
            g.m_280614_(mc.f_91062_, label, (barW - lw) / 2, channelY + CHANNEL_H + 2,
                    (held == KIND_SELF_REVIVE)
                            ? SwarmConfig.downedHudColorRevive()
                            : COL_TEXT_DANGER,
                    true);
        }

        Component hintKey;
        int charges = ClientDefib.charges();
        // With charges the hint names both keys; without them only the give-up key. Hold times are
        // rounded up with a floor of 1, so 2.3 s shows as 3.
        if (charges > 0) {
            hintKey = Component.m_237110_("gui.swarm_drones.downed.hint_hold",
                    ModKeyBindings.SELF_REVIVE.m_90863_(),
                    Math.max(1, (int) Math.ceil(SwarmConfig.selfReviveHoldSec())),
                    ModKeyBindings.GIVE_UP.m_90863_(),
                    Math.max(1, (int) Math.ceil(SwarmConfig.giveUpHoldSec())));
        } else {
            hintKey = Component.m_237110_("gui.swarm_drones.downed.hint_no_charge",
                    ModKeyBindings.GIVE_UP.m_90863_(),
                    Math.max(1, (int) Math.ceil(SwarmConfig.giveUpHoldSec())));
        }
        int hw = mc.f_91062_.m_92852_(hintKey);
        g.m_280614_(mc.f_91062_, hintKey, (barW - hw) / 2, hintY,
                charges > 0 ? 0xFF9AA5A0 : 0xFF8C8C8C, true);

        // Closes the pose entry opened before the translate and scale.
        g.m_280168_().m_85849_();
    }

    /**
     * Ratios above 0.5 are safe, those above 0.25 up to 0.5 are warn, and the rest are danger;
     * exactly 0.5 is warn.
     */
    private static int ratioColor(float r) {
        if (r > 0.5F) {
            return SwarmConfig.downedHudColorSafe();
        }
        if (r > 0.25F) {
            return SwarmConfig.downedHudColorWarn();
        }
        return SwarmConfig.downedHudColorDanger();
    }

    /**
     * The edge rectangle extends one unit past each side, and the track colour then fills the
     * inside.
     */
    private static void drawTrack(GuiGraphics g, int x, int y, int w, int h, int track) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, COL_EDGE);
        g.m_280509_(x, y, x + w, y + h, track);
    }
}
