/*
 * Draws a team member panel over the HUD after the game GUI renders, using rows supplied by the
 * client team list plus an optional self row. onRenderGui clamps the layout config, derives column
 * widths, and pushes one translate-and-scale transform. It then calls the compact or standard row
 * renderer per row, with the standard renderer also handling the detailed extras. Helpers draw
 * badges, crosses, mini item icons, and cut text to fit. All row coordinates are unscaled panel
 * pixels inside that transform, which is popped at the end.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 小组成员列表 HUD。
 *
 * <p>
 * <b>显示模式(配置 {@code teamHudDisplayType}):</b> <b>0</b>(精简) 单行 —— 编号徽章 + 名字 + 血量。
 * <b>1</b>(标准) 8x8 面部头像 + 编号徽章 + 名字 + 血条 + 护甲 + 饱食度。 <b>2</b>(详细) 标准模式 + 血量数值 + 距离。
 *
 * <p>
 * 面板贴左或贴右由配置 {@code teamHudSide} 决定。有自身编号时自己固定在第一行。
 */
@Mod.EventBusSubscriber(modid = "swarm_drones", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TeamHudOverlay {

    /** 最多显示的行数上限。 */
    private static final int MAX_ROWS = 6;
    /** 标准模式头像尺寸(像素)。 */
    private static final int FACE = 8;
    /** 文本起始偏移(头像 + 间距)。 */
    private static final int TEXT_X = FACE + 3;
    /** 救援提示文字颜色。 */
    private static final int COL_RESCUE_HINT = 0xFF35D3C0;
    /** 失效成员头像 / 图标上的半透明遮罩。 */
    private static final int COL_DEAD_VEIL = 0xB8323232;
    /** 失效成员头像上的红色叉。 */
    private static final int COL_DEAD_CROSS = 0xFFFF2A2A;
    /** 标准模式右侧统计块固定宽度,保证数值字符不引起行内漂移。 */
    private static final int STATS_W = 46;

    /** 统计块中每一项(图标 + 数字)的宽度。 */
    private static final int STATS_BLOCK_W = 23;

    /** 统计图标的缩放比例。 */
    private static final float MINI_ITEM_SCALE = 0.5f;
    /** 护甲图标。 */
    private static final ItemStack ARMOR_ICON = new ItemStack(Items.f_42469_);
    /** 饱食度图标。 */
    private static final ItemStack FOOD_ICON = new ItemStack(Items.f_42410_);

    // ---- 三种显示模式 ----
    /** 0 精简。 */
    private static final int DISPLAY_COMPACT = 0;
    /** 1 标准。 */
    private static final int DISPLAY_STANDARD = 1;
    /** 2 详细(标准 + 数值)。 */
    private static final int DISPLAY_DETAILED = 2;
    /** 详细模式最小行高,放得下两行。 */
    private static final int DETAIL_MIN_ROW_H = 14;

    /** 距离未知时的占位。 */
    private static final String DIST_UNKNOWN = "--";

    /** 徽章直径(像素)。 */
    private static final int BADGE_D = 9;
    /** 徽章内字符高度(像素)。 */
    private static final float GLYPH_H = 7f;

    private TeamHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // The whole panel is skipped when the config disables it.
        if (!SwarmConfig.teamHudEnabled())
            return;
        Minecraft mc = Minecraft.m_91087_();
        // 有界面打开时不绘制。
        if (mc.f_91080_ != null || mc.f_91062_ == null)
            return;
        // Rows and the self index are read once per frame. The panel is drawn if either is
        // present, so a lone self row still shows.
        List<ClientTeamHud.Entry> rows = ClientTeamHud.entries();
        int selfIdx = ClientTeamHud.selfIndex();
        if (rows.isEmpty() && selfIdx <= 0)
            return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int guiW = g.m_280182_();
        // Clamping keeps config values in usable ranges. A width of 500 becomes 260, and a scale
        // of 3 becomes 2.5.
        float scale = Mth.m_14036_(SwarmConfig.teamHudScale(), 0.5f, 2.5f);
        int panelW = Mth.m_14045_(SwarmConfig.teamHudWidth(), 80, 260);
        int rowH = Mth.m_14045_(SwarmConfig.teamHudRowHeight(), 10, 28);
        int maxRows = Mth.m_14045_(SwarmConfig.teamHudMaxRows(), 1, 6);
        int offX = Mth.m_14045_(SwarmConfig.teamHudOffsetX(), 0, 200);
        int offY = Mth.m_14045_(SwarmConfig.teamHudOffsetY(), 0, 400);
        int track = SwarmConfig.teamHudColorTrack();
        int displayType = SwarmConfig.teamHudDisplayType();
        // 详细模式行高至少 DETAIL_MIN_ROW_H,其他模式保持用户配置。
        if (displayType == DISPLAY_DETAILED)
            rowH = Math.max(rowH, DETAIL_MIN_ROW_H);
        // 血条宽度按面板宽度 34/116 缩放。
        int hpW = Math.max(16, Math.round(panelW * 34f / 116f));
        // 详细模式为血量数值与距离预留宽度。
        if (displayType == DISPLAY_DETAILED) {
            // Reserves room for a two-digit health value and a four-character distance, then
            // shrinks the bar if the panel is too narrow for both.
            int reserved = font.m_92895_("20") + 3 + font.m_92895_("999m") + 4;
            hpW = Math.max(16, Math.min(hpW, panelW - 2 - TEXT_X - reserved));
        }
        // 名字列占用剩余宽度。
        int nameW = Math.max(20, panelW - 2 - STATS_W - TEXT_X - 3);
        // 按 teamHudSide 贴左或贴右。
        float originX = SwarmConfig.teamHudSide() == 0 ? offX : guiW - panelW * scale - offX;
        float originY = offY;

        // Everything up to the matching pop below is drawn in scaled panel space starting at the
        // origin.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(originX, originY, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);

        int shown = Math.min(maxRows, rows.size());
        // 有自身编号时自己固定占第一行,其余行下移一行。
        ClientTeamHud.Entry self = selfEntry(mc, selfIdx);
        // The self row takes row 0, and team rows start one row height lower. Team rows do not
        // count the self row against maxRows.
        int shift = self != null ? rowH : 0;
        // The self row always uses the non-detailed standard layout unless the mode is compact.
        if (self != null) {
            if (displayType == DISPLAY_COMPACT)
                drawCompactRow(g, font, self, 0, panelW, rowH);
            else
                drawStandardRow(g, font, self, 0, panelW, rowH, hpW, nameW, track, false);
        }
        boolean anyDowned = false;
        for (int i = 0; i < shown; i++) {
            ClientTeamHud.Entry e = rows.get(i);
            // The rescue hint only counts downed members among the rows actually shown.
            if (e.row.downed)
                anyDowned = true;
            int rowY = shift + i * rowH;
            // For display types other than 0, 1 and 2, no team rows are drawn here.
            if (displayType == DISPLAY_COMPACT) {
                drawCompactRow(g, font, e, rowY, panelW, rowH);
            } else if (displayType == DISPLAY_STANDARD || displayType == DISPLAY_DETAILED) {
                drawStandardRow(g, font, e, rowY, panelW, rowH, hpW, nameW, track,
                        displayType != DISPLAY_STANDARD);
            }
        }

        // Text lines below the rows start one pixel below the last row.
        int nextY = shift + shown * rowH + 1;
        // Hidden rows are summarized as a count. Example: 9 rows with 6 shown report 3 more.
        if (rows.size() > shown) {
            g.m_280614_(font,
                    Component.m_237110_("gui.swarm_drones.team_hud.more", rows.size() - shown),
                    0, nextY, SwarmConfig.teamHudColorSub(), true);
            nextY += rowH - 2;
        }
        // The hold time is rounded up and at least 1. Example: 2.3 s shows 3, and 0.2 s shows 1.
        if (anyDowned && SwarmConfig.downedEnabled() && SwarmConfig.rescuePromptEnabled()) {
            g.m_280614_(font, Component.m_237110_("gui.swarm_drones.team_hud.rescue_hint",
                    ModKeyBindings.RESCUE.m_90863_(),
                    Math.max(1, (int) Math.ceil(SwarmConfig.rescueHoldSec()))),
                    0, nextY, COL_RESCUE_HINT, true);
        }
        // Restores the transform pushed before any row was drawn.
        g.m_280168_().m_85849_();
    }

    // ---- 精简模式单行渲染 ----

    /** 精简单行:[编号徽章] 名字 ........ 血量(倒地时显示倒计时)。 */
    private static void drawCompactRow(GuiGraphics g, Font font, ClientTeamHud.Entry e,
            int rowY, int panelW, int rowH) {
        // Centers text vertically. If the font line is taller than the row, it aligns to the top
        // instead.
        int textY = rowY + Math.max(0, (rowH - font.f_92710_) / 2);
        // A spectating member is treated as dead: gray colors and zero health.
        boolean dead = e.row.spectating;
        int nameColor = dead ? SwarmConfig.teamHudColorSub()
                : e.row.downed ? SwarmConfig.teamHudColorDowned() : SwarmConfig.teamHudColorName();
        int subColor = dead ? SwarmConfig.teamHudColorSub()
                : e.row.downed ? SwarmConfig.teamHudColorDowned() : SwarmConfig.teamHudColorSub();
        // A downed member shows the countdown instead of health, even while spectating.
        String right = e.row.downed
                ? Component.m_237110_("gui.swarm_drones.team_hud.downed", e.remainingSeconds()).getString()
                // 失效成员显示 0。
                : String.valueOf(dead ? 0 : Math.round(Math.max(0f, e.row.health)));
        int rightW = font.m_92895_(right);
        int prefix = indexWidth(e.row.teamIndex);
        // The name gets whatever is left after the right-hand text and badge, but at least 8 px.
        int nameMax = Math.max(8, panelW - 2 - rightW - 4 - prefix);
        drawIndex(g, font, e.row.teamIndex, 0, textY, dead);
        g.m_280056_(font, ellipsize(font, e.row.name, nameMax), prefix, textY, nameColor, true);
        g.m_280056_(font, right, panelW - 2 - rightW, textY, subColor, true);
    }

    // ---- 标准 / 详细模式渲染 ----

    /**
     * 8x8 面部头像 + 编号徽章 + 名字 + 血条 + 右侧统计,详细模式另加血量数值与距离。失效成员的头像加遮罩和叉。
     *
     * @param detailed 详细模式 true —— 额外显示血量数值与距离
     */
    private static void drawStandardRow(GuiGraphics g, Font font, ClientTeamHud.Entry e,
            int rowY, int panelW, int rowH, int hpW, int nameW, int track, boolean detailed) {
        boolean dead = e.row.spectating;
        // Without player info, the face cell is filled with the track color.
        ResourceLocation skin = skinFor(e.row.uuid);
        if (skin == null) {
            g.m_280509_(0, rowY, FACE, rowY + FACE, track);
        } else {
            // Copies the 8×8 area at (8, 8) of a 64×64 skin texture, the face region.
            g.m_280411_(skin, 0, rowY, FACE, FACE, 8.0F, 8.0F, 8, 8, 64, 64);
        }
        if (dead) {
            // 失效成员:头像遮罩 + 红叉。
            g.m_280509_(0, rowY, FACE, rowY + FACE, COL_DEAD_VEIL);
            drawCross(g, 0, rowY, FACE, COL_DEAD_CROSS);
        }
        int prefix = indexWidth(e.row.teamIndex);
        drawIndex(g, font, e.row.teamIndex, TEXT_X, rowY, dead);
        int nameColor = dead ? SwarmConfig.teamHudColorSub()
                : e.row.downed ? SwarmConfig.teamHudColorDowned() : SwarmConfig.teamHudColorName();
        g.m_280056_(font, ellipsize(font, e.row.name, Math.max(8, nameW - prefix)),
                TEXT_X + prefix, rowY, nameColor, true);

        // 血条:底轨用 track 色,按血量比例填充;倒地时整条显示脉动色。
        int hpY = rowY + Math.min(9, rowH - 3); // 2px 血条位于名字下方。
        // The track color is drawn first so the unfilled part of the bar stays visible under the
        // fill.
        g.m_280509_(TEXT_X, hpY, TEXT_X + hpW, hpY + 2, track);
        if (e.row.downed) {
            g.m_280509_(TEXT_X, hpY, TEXT_X + hpW, hpY + 2, TeamBadges.downedPulse());
        } else if (!dead) {
            // Example: a 34 px bar at half health fills 17 px. A zero fill draws nothing.
            int fill = Math.round(hpW * e.healthFraction());
            if (fill > 0)
                g.m_280509_(TEXT_X, hpY, TEXT_X + fill, hpY + 2, hpColor(e.healthFraction()));
        }

        // 右侧统计块:倒地时显示倒计时,否则显示护甲与饱食度;失效成员显示 0。
        int subColor = SwarmConfig.teamHudColorSub();
        if (e.row.downed) {
            subColor = SwarmConfig.teamHudColorDowned();
            String cd = Component.m_237110_("gui.swarm_drones.team_hud.downed", e.remainingSeconds()).getString();
            g.m_280056_(font, ellipsize(font, cd, STATS_W), panelW - 2 - STATS_W, rowY, subColor,
                    true);
        } else {
            // 每项 STATS_BLOCK_W 宽:缩小的图标 + 数字。
            int statsX = panelW - 2 - STATS_W;
            // The icons are 8 px tall after half scaling, so they are centered on 8.
            int iconY = rowY + Math.max(0, (rowH - 8) / 2);
            int textY = rowY + Math.max(0, (rowH - font.f_92710_) / 2);
            int armor = dead ? 0 : e.row.armor;
            int food = dead ? 0 : e.row.food;
            // 护甲
            drawMiniItem(g, ARMOR_ICON, statsX, iconY);
            if (dead)
                g.m_280509_(statsX, iconY, statsX + 8, iconY + 8, COL_DEAD_VEIL);
            // Each number starts 9 px right of its icon, after the 8 px icon plus a 1 px gap, and
            // is cut to the remaining 14 px.
            g.m_280056_(font, fitNumber(font, armor, STATS_BLOCK_W - 9), statsX + 9, textY, subColor,
                    true);
            // 饱食度
            int foodX = statsX + STATS_BLOCK_W;
            drawMiniItem(g, FOOD_ICON, foodX, iconY);
            if (dead)
                g.m_280509_(foodX, iconY, foodX + 8, iconY + 8, COL_DEAD_VEIL);
            g.m_280056_(font, fitNumber(font, food, STATS_BLOCK_W - 9), foodX + 9, textY, subColor,
                    true);
        }

        // === 详细模式:血量数值与距离 ===
        if (!detailed)
            return;
        // The detail text sits 4 px above the bar. Example: a bar at row offset 9 puts the text at
        // offset 5.
        int detailY = hpY - 4;
        // 血量数值,倒地时不显示。
        if (!e.row.downed) {
            String hp = String.valueOf(dead ? 0 : Math.round(Math.max(0f, e.row.health)));
            // The health value sits 3 px right of the bar, in the space reserved when the bar
            // width was computed.
            g.m_280056_(font, hp, TEXT_X + hpW + 3, detailY, subColor, true);
        }
        // 距离,右对齐。
        String dist = formatDistance(e.row.distance);
        g.m_280056_(font, dist, panelW - 2 - font.m_92895_(dist), detailY, subColor, true);
    }

    /** 距离取整 + 单位(米),{@code < 0} 表示未知,返回占位。 */
    private static String formatDistance(double distance) {
        // Example: 12.6 becomes "13m", and any negative distance gives the placeholder.
        if (distance < 0)
            return DIST_UNKNOWN;
        return Math.round(distance) + "m";
    }

    /** 在 {@code (x0,y0)} 起的 d x d 方框内画两条 2px 宽的对角线(X)。 */
    private static void drawCross(GuiGraphics g, int x0, int y0, int d, int argb) {
        // Each row paints one 2 px stroke moving right and one moving left, clipped to the box.
        // Example: with d = 8 at i = 7, the left stroke starts at x0 − 1 and is clamped to x0.
        for (int i = 0; i < d; i++) {
            int y = y0 + i;
            int right = x0 + i;
            g.m_280509_(right, y, Math.min(right + 2, x0 + d), y + 1, argb);
            int left = x0 + d - 2 - i;
            g.m_280509_(Math.max(left, x0), y, Math.min(left + 2, x0 + d), y + 1, argb);
        }
    }

    /**
     * 用本地玩家数据构造自身的 {@link ClientTeamHud.Entry};没有自身编号或玩家时返回 null。
     */
    private static ClientTeamHud.Entry selfEntry(Minecraft mc, int selfIdx) {
        if (selfIdx <= 0 || mc.f_91074_ == null)
            return null;
        LocalPlayer me = mc.f_91074_;
        // Packs the local player's values into the same row record that team rows use, so the
        // shared renderers can draw it.
        NetworkHandler.TeamHudPacket.Row row = new NetworkHandler.TeamHudPacket.Row(
                me.m_20148_(), me.m_7755_().getString(), "",
                me.m_21223_(), me.m_21233_(), me.m_6103_(), me.m_21230_(),
                me.m_36324_().m_38702_(), 0, false,
                0, 0, 0.0D,
                me.m_20185_(), me.m_20186_(), me.m_20189_(),
                selfIdx, false);
        return new ClientTeamHud.Entry(row);
    }

    // ---- 编号徽章 ----

    /** 编号徽章占位宽:有编号 {@link #BADGE_D} + 2px 间隙,无编号 0。 */
    private static int indexWidth(int index) {
        // Every badge-aware caller offsets the name by this width, so the badge and name never
        // overlap.
        return index <= 0 ? 0 : BADGE_D + 2;
    }

    /**
     * 画编号徽章:直径 {@link #BADGE_D} 的圆盘 + 居中的白色编号;编号宽度超过 {@link #GLYPH_H} 时等比缩小。
     *
     * @param dead 失效成员传 true:圆盘用灰色。
     */
    private static void drawIndex(GuiGraphics g, Font font, int index, int x, int y0, boolean dead) {
        if (index <= 0)
            return;
        // The badge color repeats modulo the palette size.
        TeamBadges.drawDisc(g, x, y0, BADGE_D, dead ? TeamBadges.GRAY : TeamBadges.color(index));
        String str = String.valueOf(index);
        int w = font.m_92895_(str);
        // One pixel less than the measured width is treated as the visible glyph width. Example:
        // "1" measuring 6 gives 5, which fits; "12" measuring 12 gives 11, which is scaled by
        // 7/11.
        float glyphW = w - 1f;
        if (glyphW <= GLYPH_H) {
            // 不超宽:按整像素居中直接绘制。
            int textX = x + Math.round((BADGE_D - glyphW) / 2f);
            int textY = y0 + Math.round((BADGE_D - GLYPH_H) / 2f);
            g.m_280056_(font, str, textX, textY, 0xFFFFFFFF, false);
            return;
        }
        // 超宽:等比缩小后居中。
        float k = GLYPH_H / glyphW;
        g.m_280168_().m_85836_();
        // The origin moves to the badge's horizontal center, and drawing at −glyphW/2 centers the
        // scaled text there.
        g.m_280168_().m_252880_(x + BADGE_D / 2f, y0 + (BADGE_D - GLYPH_H * k) / 2f, 0f);
        g.m_280168_().m_85841_(k, k, 1f);
        g.drawString(font, str, -glyphW / 2f, 0f, 0xFFFFFFFF, false);
        g.m_280168_().m_85849_();
    }

    /** 取玩家皮肤;找不到信息就返回 null,调用方改用纯色。 */
    private static ResourceLocation skinFor(UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a network connection, no player info can be looked up.
        if (mc.m_91403_() == null)
            return null;
        PlayerInfo info = mc.m_91403_().m_104949_(uuid);
        return info == null ? null : info.m_105337_();
    }

    /** 按血量比例选配置色:>50% / >25% / 其余。 */
    private static int hpColor(float f) {
        // Boundaries belong to the lower band. Exactly 0.5 is warn, and exactly 0.25 is low.
        if (f > 0.5f)
            return SwarmConfig.teamHudColorHpOk();
        return f > 0.25f ? SwarmConfig.teamHudColorHpWarn() : SwarmConfig.teamHudColorHpLow();
    }

    /** 以 {@link #MINI_ITEM_SCALE} 缩放绘制物品图标。 */
    private static void drawMiniItem(GuiGraphics g, ItemStack stack, int x, int y) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0f);
        // A 16 px item icon drawn at half scale takes 8 px, which matches the veil and text
        // offsets.
        g.m_280168_().m_85841_(MINI_ITEM_SCALE, MINI_ITEM_SCALE, 1f);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
    }

    /** 数字宽度超过 maxW 时按宽度截断。 */
    private static String fitNumber(Font font, int value, int maxW) {
        String s = String.valueOf(value);
        // Cuts to fit by width only, adding no ellipsis.
        return font.m_92895_(s) <= maxW ? s : font.m_92834_(s, maxW);
    }

    /** 文本宽度超过 maxW 时截断并加 "..."。 */
    private static String ellipsize(Font font, String text, int maxW) {
        if (font.m_92895_(text) <= maxW)
            return text;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Adds characters while the prefix plus "..." still fits. If not even one character
            // fits, just "..." is returned, which may exceed maxW.
            if (font.m_92895_(b.toString() + c + "...") > maxW)
                break;
            b.append(c);
        }
        return b + "...";
    }
}
