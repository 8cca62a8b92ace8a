/*
 * Draws a team roster panel over the in-game GUI after each frame, but only when both the team HUD
 * and downed settings are enabled, mc.f_91080_ is null and rows exist. onRenderGui takes the rows
 * from ClientTeamHud and clamps the config's layout values. It then pushes one pose transform that
 * translates to the chosen corner and scales, so every row is drawn in unscaled panel coordinates.
 * Each row gets a face from skinFor, a name shortened by ellipsize, a health bar colored by
 * hpColor and a status text; an overflow count and a rescue hint follow.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Team roster HUD: one row per teammate with face, name, health bar and either armor/food
 * or the downed countdown, plus a rescue hint while someone is downed and defib charges remain.
 */
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TeamHudOverlay {

    /**
     * Upper bound for the configured row count, which is clamped to 1 through this value.
     */
    private static final int MAX_ROWS = 6;
    private static final int FACE = 8;
    /**
     * Text columns start 3 pixels right of the 8-pixel face.
     */
    private static final int TEXT_X = FACE + 3;
    /** Rescue hint text color. */
    private static final int COL_RESCUE_HINT = 0xFF35D3C0;

    private TeamHudOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!SwarmConfig.teamHudEnabled() || !SwarmConfig.downedEnabled()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null || mc.f_91062_ == null) return;
        List<ClientTeamHud.Entry> rows = ClientTeamHud.entries();
        if (rows.isEmpty()) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int guiW = g.m_280182_();
        float scale = Mth.m_14036_(SwarmConfig.teamHudScale(), 0.5f, 2.5f);
        int panelW = Mth.m_14045_(SwarmConfig.teamHudWidth(), 80, 260);
        int rowH = Mth.m_14045_(SwarmConfig.teamHudRowHeight(), 10, 28);
        int maxRows = Mth.m_14045_(SwarmConfig.teamHudMaxRows(), 1, MAX_ROWS);
        int offX = Mth.m_14045_(SwarmConfig.teamHudOffsetX(), 0, 200);
        int offY = Mth.m_14045_(SwarmConfig.teamHudOffsetY(), 0, 400);
        int track = SwarmConfig.teamHudColorTrack();
        // Bar and name widths scale from a 116-pixel reference panel: panelW 116 gives 34 and 66,
        // while panelW 80 gives round(23.45) = 23 and round(45.52) = 46.
        int hpW = Math.max(16, Math.round(panelW * 34f / 116f));
        int nameW = Math.max(24, Math.round(panelW * 66f / 116f));
        // Side 0 anchors at offX from the left; any other side subtracts the scaled panel width,
        // e.g. guiW 480, panelW 116, scale 1.5, offX 4 gives 480 - 174 - 4 = 302.
        float originX = SwarmConfig.teamHudSide() == 0 ? offX : guiW - panelW * scale - offX;
        float originY = offY;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(originX, originY, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);

        // Only the first maxRows entries are drawn, and anyDowned considers only these rows.
        int shown = Math.min(maxRows, rows.size());
        boolean anyDowned = false;
        for (int i = 0; i < shown; i++) {
            ClientTeamHud.Entry e = rows.get(i);
            if (e.row.downed) anyDowned = true;
            int rowY = i * rowH;
            ResourceLocation skin = skinFor(e.row.uuid);
            // Without player info, the face slot becomes a plain square in the track color.
            if (skin == null) {
                g.m_280509_(0, rowY, FACE, rowY + FACE, track);
            } else {
                // Copies the 8x8 region at (8, 8) of the 64x64 skin texture into the face slot.
                g.m_280411_(skin, 0, rowY, FACE, FACE, 8f, 8f, 8, 8, 64, 64);
            }
            g.m_280056_(font, ellipsize(font, e.row.name, nameW), TEXT_X, rowY,
                    e.row.downed ? SwarmConfig.teamHudColorDowned() : SwarmConfig.teamHudColorName(), true);

            // The bar sits 9 pixels below the row top, or rowH - 3 for short rows, e.g. rowH 10
            // puts it at 7 so the 2-pixel bar stays inside.
            int hpY = rowY + Math.min(9, rowH - 3);
            g.m_280509_(TEXT_X, hpY, TEXT_X + hpW, hpY + 2, track);
            // Filled width is proportional to health, e.g. hpW 34 at fraction 0.5 gives 17.
            int fill = Math.round(hpW * e.healthFraction());
            if (fill > 0) {
                g.m_280509_(TEXT_X, hpY, TEXT_X + fill, hpY + 2, hpColor(e.healthFraction()));
            }
            // Downed rows show the remaining seconds, others armor and food.
            Component status = e.row.downed
                    ? Component.m_237110_("gui.swarm_drones.team_hud.downed", e.remainingSeconds())
                    : Component.m_237110_("gui.swarm_drones.team_hud.stats", e.row.armor, e.row.food);
            g.m_280614_(font, status, TEXT_X + nameW + 4, rowY,
                    e.row.downed ? SwarmConfig.teamHudColorDowned() : SwarmConfig.teamHudColorSub(), true);
        }

        // With 8 rows and 6 shown, the overflow line reports 2.
        int nextY = shown * rowH + 1;
        if (rows.size() > shown) {
            g.m_280614_(font, Component.m_237110_("gui.swarm_drones.team_hud.more", rows.size() - shown),
                    0, nextY, SwarmConfig.teamHudColorSub(), true);
            nextY += rowH - 2;
        }
        // Hold time is rounded up and at least 1, e.g. 2.2 seconds shows as 3.
        if (anyDowned && ClientDefib.charges() > 0) {
            g.m_280614_(font,
                    Component.m_237110_("gui.swarm_drones.team_hud.rescue_hint",
                            ModKeyBindings.RESCUE.m_90863_(),
                            Math.max(1, (int) Math.ceil(SwarmConfig.rescueHoldSec()))),
                    0, nextY, COL_RESCUE_HINT, true);
        }

        g.m_280168_().m_85849_();
    }

    /**
     * Returns null when m_91403_ is null or the UUID has no player info, so the caller draws the
     * placeholder square.
     */
    private static ResourceLocation skinFor(java.util.UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() == null) return null;
        PlayerInfo info = mc.m_91403_().m_104949_(uuid);
        return info == null ? null : info.m_105337_();
    }

    /**
     * Fractions above 0.5 are OK, above 0.25 up to exactly 0.5 warn, and the rest low.
     */
    private static int hpColor(float f) {
        if (f > 0.5f) return SwarmConfig.teamHudColorHpOk();
        if (f > 0.25f) return SwarmConfig.teamHudColorHpWarn();
        return SwarmConfig.teamHudColorHpLow();
    }

    /**
     * Keeps the longest prefix whose width plus "..." fits; if even one character overflows, only
     * "..." is returned, which may exceed maxW.
     */
    private static String ellipsize(Font font, String text, int maxW) {
        if (font.m_92895_(text) <= maxW) return text;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (font.m_92895_(b.toString() + c + "...") > maxW) break;
            b.append(c);
        }
        return b + "...";
    }
}
