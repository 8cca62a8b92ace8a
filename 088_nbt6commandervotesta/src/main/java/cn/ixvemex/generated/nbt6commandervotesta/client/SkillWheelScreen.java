/*
 * Draws a six-sector command wheel and turns the player's pick into an action. The layout step
 * derives the center, ring radii and hub width from the screen size. Each frame, the draw method
 * picks the hovered sector and rebuilds text caches only when the state object or hub width
 * changed. It then draws all geometry in one WheelShapes batch before the labels, hub and bar
 * text. Usability, status and colors all read the latest S2CWheelData from WheelClient, and clicks
 * or keys 1-6 pass a sector index to use.
 */
package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.core.ModNetwork;
import cn.ixvemex.generated.nbt6commandervotesta.core.S2CWheelData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * 命令召唤轮盘（整屏）。六扇区均分，每扇区 = 底色 + 图标 + 短名 +
 * 外圈数字（对应数字键 1-6）或冷却剩余。中心仪表盘：悬停时显示本扇区名称、说明与状态，
 * 否则显示标题、可用数量、提示与积分。悬停扇区外扩并高亮。
 */
public final class SkillWheelScreen extends Screen {
    /**
     * Prefix for every language key used here; sector keys append the entry from
     * ModNetwork.SKILLS, for example KEY_BASE + skill + ".name".
     */
    private static final String KEY_BASE = "wheel.nbt_6_commander_vote_sta.";

    /** 固定风格配色，不跟随服主配置变化。 */
    private static final int[] BASE_COLORS = {
            0xFF2E9CC0, 0xFF3FA34D, 0xFF5D6D7E, 0xFFC25A2B, 0xFFB98E1F, 0xFF2C8C8C
    };

    /** 扇区间隙角度。 */
    private static final float GAP_DEG = 2.5f;

    /**
     * Wheel center and ring radii, set by the layout method and read by drawing and hit testing;
     * they stay zero until that method has run.
     */
    private float cx, cy;
    private float innerR, outerR, labelR;

    /**
     * Index 0-5 of the sector under the mouse, or -1 when the pointer is outside the ring; it is
     * reassigned at the start of every draw.
     */
    private int hovered = -1;
    /**
     * Counts calls of the periodic callback between refresh requests.
     */
    private int refreshTimer;

    /** 每扇区 0..1 悬停动画，驱动扇区外扩与边缘高亮。 */
    private final float[] hoverAnim = new float[6];
    /** 记录冷却最大值，用于计算冷却填充比例。 */
    private final int[] cdMax = new int[6];
    /** 中心仪表盘可用宽度（防止长状态超出底框）。 */
    private int hubW;

    // ---- 渲染缓存 ----
    private S2CWheelData cacheState;
    /**
     * -1 never equals a computed hub width, so the first refreshCaches call always rebuilds.
     */
    private int cacheHubW = -1;
    private final Component[] cacheShort = new Component[6];
    private final Component[] cacheName = new Component[6];
    private final Component[] cacheStatus = new Component[6];
    private final Component[] cacheCdLabel = new Component[6];
    /**
     * Wrapped description lines per sector; their count also positions the status line and its
     * backing box.
     */
    private final java.util.List<FormattedCharSequence>[] cacheDesc = new java.util.List[6];
    private Component cacheTopText;
    private int cacheTopColor;
    private boolean cacheTopVisible;
    private Component cacheCenterTitle;
    private Component cacheCenterReady;
    private Component cacheCenterPoints;
    private java.util.List<FormattedCharSequence> cacheHintLines;
    private Component cacheBottomText;

    /** 每扇区中线方向的余弦/正弦。 */
    private static final float[] SECTOR_COS = new float[6];
    private static final float[] SECTOR_SIN = new float[6];

    static {
        // Sector i spans -90+60i to -30+60i degrees with y pointing down, so sector 0 starts
        // straight up and the others follow clockwise; the midpoint of sector 0 is -60 degrees,
        // giving cos 0.5 and sin about -0.866 (up and to the right).
        for (int i = 0; i < 6; i++) {
            double mid = Math.toRadians(-90 + i * 60 + 30);
            SECTOR_COS[i] = (float) Math.cos(mid);
            SECTOR_SIN[i] = (float) Math.sin(mid);
        }
    }

    /**
     * The screen title is the language key KEY_BASE + "title".
     */
    public SkillWheelScreen() {
        super(Component.m_237115_(KEY_BASE + "title"));
    }

    @Override
    protected void m_7856_() {
        // The center sits 6 pixels below the true middle of f_96543_ by f_96544_.
        cx = this.f_96543_ / 2f;
        cy = this.f_96544_ / 2f + 6f;
        // outerR is 32% of the smaller side, clamped to 68-96; on 854x480 that gives 153.6,
        // clamped to 96, so innerR is 44.16, labelR 70.08 and hubW (int)(88.32-16) = 72.
        float r = Math.min(this.f_96543_, this.f_96544_) * 0.32f;
        outerR = Math.max(68f, Math.min(96f, r));
        innerR = outerR * 0.46f;
        labelR = (innerR + outerR) / 2f;
        // hubW is the inner diameter minus 16, the width the hub text is wrapped or scaled to.
        hubW = (int) (innerR * 2 - 16);
    }

    /**
     * Each call increments refreshTimer; on every 20th call it resets the counter and asks
     * WheelClient.sendOpen() for new wheel data.
     */
    @Override
    public void m_86600_() {
        // 周期性请求服务端刷新轮盘数据，保证冷却/权限/积分实时。
        if (++refreshTimer >= 20) {
            refreshTimer = 0;
            WheelClient.sendOpen();
        }
    }

    /**
     * Draws one frame in a fixed order: hover detection and cache refresh first, then batched
     * shapes, then sector text, then hub and bar text on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        // pickSector uses the radii set by the layout method, so hit testing matches the geometry
        // drawn this frame.
        hovered = pickSector(mouseX, mouseY);
        S2CWheelData state = WheelClient.state();
        // Caches must be current before drawBarShapes and the text passes index them by hovered.
        refreshCaches(state);

        // 悬停动画插值。
        for (int i = 0; i < 6; i++) {
            float target = i == hovered ? 1.0f : 0f;
            // Each frame closes 38% of the remaining gap: from 0 toward 1 the value goes 0.38,
            // 0.6156, 0.7617; once within 0.004 it snaps to the target, so it settles exactly at 0
            // or 1.
            hoverAnim[i] += (target - hoverAnim[i]) * 0.38f;
            if (Math.abs(target - hoverAnim[i]) < 0.004f) hoverAnim[i] = target;
        }

        // 径向布局：名称、图标、外圈数字各占一圈。
        float bandW = outerR - innerR;
        // Example with outerR 96 and innerR 44.16: bandW 51.84, nameR about 59.7, iconR 87,
        // outerSlotR 108 and nameMaxW about 42.6.
        float nameR = innerR + bandW * 0.30f;    // 名称所在半径。
        float iconR = outerR - 9f;               // 图标所在半径。
        float outerSlotR = outerR + 12f;         // 外圈数字/冷却所在半径。
        // The name width is the gap between name and icon radii, minus 6, doubled, with a floor of
        // 12 pixels for tiny rings.
        float nameMaxW = Math.max(12f, (iconR - nameR - 6f) * 2f); // 名称最大宽度，不覆盖图标。

        // ---- 批量绘制几何形状 ----
        WheelShapes.startBatch();
        for (int i = 0; i < 6; i++) {
            float hot = hoverAnim[i];
            boolean ok = usable(state, i);
            int base = ok ? BASE_COLORS[i] : 0xFF2B323A;
            // Each 60-degree slice is trimmed by GAP_DEG at both ends, so neighbours are 5 degrees
            // apart; sector 0 runs from -87.5 to -32.5 degrees.
            float a0 = -90 + i * 60 + GAP_DEG;
            float a1 = -90 + (i + 1) * 60 - GAP_DEG;
            // 悬停时扇区外扩并提亮，由 hot 驱动。
            int inner = WheelShapes.shade(base, 0.70f + 0.10f * hot);
            int outer = WheelShapes.brighten(base, 0.06f + 0.34f * hot);
            // A fully hovered sector reaches 4 pixels past outerR; the cooldown cover and edge
            // strokes use the same r1 so they follow the growth.
            float r1 = outerR + 4f * hot;
            WheelShapes.fillSectorGradient(g, cx, cy, innerR, r1, a0, a1, inner, outer);

            // 冷却：按剩余比例从扇区起始角覆盖暗色。
            float cdFrac = cooldownFraction(state, i);
            // The dark cover sweeps from a0 by the remaining fraction; at 0.5, sector 0 is covered
            // from -87.5 to -60 degrees, and fractions of 0.01 or less are not drawn.
            if (cdFrac > 0.01f) {
                WheelShapes.fillSector(g, cx, cy, innerR, r1, a0,
                        a0 + (a1 - a0) * cdFrac, 0xA0000000);
            }

            // 悬停：外缘与内缘高亮描边，透明度随动画变化。
            if (hot > 0.03f) {
                // Alpha follows the animation (up to 0.85), combined with white RGB bits, so the
                // outline fades in and out with hot.
                int edge = WheelShapes.withAlpha(hot * 0.85f) | 0xFFFFFF;
                // Two thin arcs outline the sector: one along the outer edge r1 and one just
                // inside innerR.
                WheelShapes.fillSector(g, cx, cy, r1 - 1.4f, r1 + 0.4f, a0, a1, edge);
                WheelShapes.fillSector(g, cx, cy, innerR - 1.6f, innerR - 0.2f, a0, a1, edge);
            }
        }

        // 中心圆盘。
        WheelShapes.fillCircle(g, cx, cy, innerR - 0.6f, 0xFF3A4A5A);
        // Three stacked discs of shrinking radius leave a 1.2-pixel ring of the first color as a
        // border around the dark hub.
        WheelShapes.fillCircle(g, cx, cy, innerR - 1.8f, 0xF50D1116);
        WheelShapes.fillCircle(g, cx, cy, innerR - 3.2f, 0xF518202B);

        // 几何图标：悬停白色，可用浅色，不可用灰色。
        for (int i = 0; i < 6; i++) {
            boolean ok = usable(state, i);
            // Icons sit on radius iconR along each sector's midline; color is white when hovered,
            // light when usable and grey otherwise.
            int iconColor = ok ? (i == hovered ? 0xFFFFFFFF : 0xFFDDE4EA) : 0xFF66707A;
            drawIcon(g, i, cx + SECTOR_COS[i] * iconR, cy + SECTOR_SIN[i] * iconR, iconColor);
        }

        // The hub and bar backgrounds join the same batch so they are submitted before endBatch,
        // beneath the text drawn afterwards.
        drawBarShapes(g, state);
        WheelShapes.endBatch();

        // ---- 文字 ----
        for (int i = 0; i < 6; i++) {
            float cos = SECTOR_COS[i], sin = SECTOR_SIN[i];
            boolean ok = usable(state, i);
            boolean hot = i == hovered;
            int nameColor = hot ? 0xFFFFFF : (ok ? 0xFFE2E6EA : 0xFF79828A);

            // 名称：超宽时自动缩放。
            drawScaledCentered(g, cacheShort[i], cx + cos * nameR, cy + sin * nameR - 4, nameMaxW, nameColor);

            // Sectors with a running cooldown show its cached seconds label in place of the key
            // digit; 30 ticks reads "1.5s".
            int cd = cooldownTicks(state, i);
            if (cd > 0) {
                drawScaledCentered(g, cacheCdLabel[i], cx + cos * outerSlotR, cy + sin * outerSlotR - 4, 44f, 0xFFE8C86A);
            } else {
                // 无冷却时显示快捷键数字。
                g.m_280137_(this.f_96547_, String.valueOf(i + 1), (int) (cx + cos * outerSlotR),
                        (int) (cy + sin * outerSlotR) - 4, hot ? 0xFFCFD6DC : (ok ? 0xFF8A939B : 0xFF5A626A));
            }
        }

        // Hub and bar text come last so they sit above the sector labels.
        drawHub(g, state);
        drawTopBarText(g);
        drawBottomBarText(g);
    }

    /** 仪表盘背景形状（在批量绘制中一并提交）。 */
    private void drawBarShapes(GuiGraphics g, S2CWheelData state) {
        // The status box is placed with the same arithmetic drawHub uses: its status line is drawn
        // at cy - 12 + 10 per description line + 6, and the box spans 3 to 16 below that base,
        // framing the text.
        int cxI = (int) cx;
        // 悬停时在状态文字下方画半透明底框。
        if (state != null && hovered >= 0) {
            Component status = cacheStatus[hovered];
            int col = statusColor(state, hovered);
            float w = scaledWidth(status, hubW);
            // cacheDesc[hovered] is non-null here because refreshCaches fills every index on its
            // first run.
            int y = (int) cy - 12 + cacheDesc[hovered].size() * 10;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 200); // 低于中心文字层（z=250）。
            // The box keeps the status color's RGB with alpha 0x50, so it tints the status line
            // with its own hue; its width is the status text width capped at hubW, plus 5 each
            // side.
            WheelShapes.fillRect(g, cxI - w / 2f - 5, y + 3, cxI + w / 2f + 5, y + 16, 0x50000000 | (col & 0x00FFFFFF));
            g.m_280168_().m_85849_();
        }

        // 顶部提示的底框。
        if (cacheTopVisible) {
            // The top box is sized from the cached top text, 6 pixels wider than it on each side.
            int w = this.f_96547_.m_92852_(cacheTopText);
            WheelShapes.fillRect(g, this.f_96543_ / 2 - w / 2 - 6, 8, this.f_96543_ / 2 + w / 2 + 6, 22, 0x5A0A0D12);
        }
        // 底部提示条。
        WheelShapes.fillRect(g, 0, this.f_96544_ - 20, this.f_96543_, this.f_96544_, 0x8C05080C);
    }

    /** 中心仪表盘文字。 */
    private void drawHub(GuiGraphics g, S2CWheelData state) {
        // Hub text is centered on the integer-truncated center so every line shares one x.
        int cxI = (int) cx;
        int cyI = (int) cy;
        // 文字抬到 z=250，位于扇区图形之上。
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 250);

        // 未同步时显示同步中。
        if (state == null) {
            // Without state only the syncing label is drawn; the pose must still be popped before
            // returning to balance the push above.
            g.m_280653_(this.f_96547_, Component.m_237115_(KEY_BASE + "status.syncing"), cxI, cyI - 4, 0xFFA0A0A0);
            g.m_280168_().m_85849_();
            return;
        }

        // The hovered view stacks name, wrapped description and status; the status position moves
        // down 10 pixels per description line.
        if (hovered >= 0) {
            drawScaledCentered(g, cacheName[hovered], cxI, cyI - 28, hubW,
                    WheelShapes.brighten(BASE_COLORS[hovered], 0.45f));
            int y = cyI - 12;
            for (FormattedCharSequence line : cacheDesc[hovered]) {
                g.m_280364_(this.f_96547_, line, cxI, y, 0xFFC8C8C8);
                y += 10;
            }
            // statusColor follows the same check order as statusOf, so the text color matches the
            // reason shown.
            drawScaledCentered(g, cacheStatus[hovered], cxI, y + 6, hubW, statusColor(state, hovered));
        } else {
            drawScaledCentered(g, cacheCenterTitle, cxI, cyI - 28, hubW, 0xFF67D8EF);
            drawScaledCentered(g, cacheCenterReady, cxI, cyI - 16, hubW, 0xFFC8C8C8);
            // Hint lines start below the ready count; each is 10 pixels tall.
            int y = cyI - 6;
            for (FormattedCharSequence line : cacheHintLines) {
                g.m_280364_(this.f_96547_, line, cxI, y, 0xFF79828A);
                y += 10;
            }
            // The points line goes 2 pixels under the last hint but no lower than cy + 26, keeping
            // it inside the hub for long hints.
            g.m_280653_(this.f_96547_, cacheCenterPoints, cxI, Math.min(y + 2, cyI + 26), 0xFFE8C86A);
        }
        // Restores the pose pushed at z=250 for the non-null branch.
        g.m_280168_().m_85849_();
    }

    /** 仅在状态或宽度变化时重建文字与换行缓存。 */
    private void refreshCaches(S2CWheelData state) {
        // The state comparison is by reference, so a rebuild happens only when WheelClient.state()
        // hands back a different object or hubW changed; cooldown labels built here stay fixed
        // until then.
        if (state == cacheState && cacheHubW == hubW) return;
        cacheState = state;
        cacheHubW = hubW;

            // Each text prefers the configured string from the state and falls back to the
            // per-skill language key when that string is blank or missing.
            for (int i = 0; i < 6; i++) {
                String shortName = skillField(state, i, skillField_SHORT);
                cacheShort[i] = shortName.isBlank() ? Component.m_237115_(KEY_BASE + skillKey(i) + ".short") : Component.m_237113_(shortName);
                String customName = skillField(state, i, skillField_NAME);
                cacheName[i] = customName.isBlank() ? Component.m_237115_(KEY_BASE + skillKey(i) + ".name") : Component.m_237113_(customName);
                String customDesc = skillField(state, i, skillField_DESC);
                Component desc = customDesc.isBlank() ? Component.m_237115_(KEY_BASE + skillKey(i) + ".desc") : Component.m_237113_(customDesc);
                // Descriptions wrap at hubW, and Math.max(1, ...) keeps the width positive if the
                // ring is tiny.
                cacheDesc[i] = this.f_96547_.m_92923_(desc, Math.max(1, hubW));
                // Ticks are divided by 20 and shown with one decimal, so 30 ticks becomes "1.5s".
                cacheCdLabel[i] = Component.m_237113_(String.format("%.1fs", cooldownTicks(state, i) / 20.0));
                cacheStatus[i] = statusOf(state, i);
            }

            S2CWheelData.WheelText t = wheelText(state);
            cacheCenterTitle = text(t.centerTitle(), "title");
        // ready counts sectors passing every usable check; a configured summary receives it
        // through the {ready} and {total} placeholders, for example "Ready {ready}/{total}"
        // becoming "Ready 4/6".
        int ready = 0;
        for (int i = 0; i < 6; i++) if (usable(state, i)) ready++;
            String summary = t.centerSummary();
            cacheCenterReady = summary.isBlank()
                ? Component.m_237110_(KEY_BASE + "summary", ready, 6)
                : Component.m_237113_(fmt(summary, "ready", String.valueOf(ready), "total", "6"));
            // Hint lines wrap 24 pixels wider than the hub width.
            cacheHintLines = this.f_96547_.m_92923_(text(t.centerHint(), "hint.close"), Math.max(1, hubW + 24));
            // A null or blank points template falls back to the language key; with no state the
            // point count shown is 0.
            String pointsTpl = t.centerPoints() == null ? "" : t.centerPoints();
            cacheCenterPoints = pointsTpl.isBlank()
                ? Component.m_237110_(KEY_BASE + "points", state == null ? 0 : state.playerPoints())
                : Component.m_237113_(fmt(pointsTpl, "points", String.valueOf(state == null ? 0 : state.playerPoints())));

        // Top-bar fields are reset on every rebuild, so the warning disappears once both checks
        // pass; red is the default and only the not-commander case switches to orange.
        cacheTopVisible = false;
        cacheTopText = null;
        cacheTopColor = 0xFFFF5555;
            // System-off is checked before commander status, so it wins when both apply.
            if (state != null) {
                if (!state.systemEnabled()) {
                    cacheTopVisible = true;
                    cacheTopText = text(t.statusSystemOff(), "status.systemoff");
                } else if (!state.isCommander()) {
                    cacheTopVisible = true;
                    cacheTopText = text(t.statusNotCommander(), "status.notcommander");
                    cacheTopColor = 0xFFFFAA55;
                }
            }

            cacheBottomText = Component.m_237115_(KEY_BASE + "hint.use");
    }

    private void drawTopBarText(GuiGraphics g) {
        if (!cacheTopVisible) return;
        g.m_280653_(this.f_96547_, cacheTopText, this.f_96543_ / 2, 12, cacheTopColor);
    }

    private void drawBottomBarText(GuiGraphics g) {
        g.m_280653_(this.f_96547_, cacheBottomText, this.f_96543_ / 2, this.f_96544_ - 15, 0xFF9AA3AB);
    }

    /**
     * Falls back to WheelText.EMPTY when either the state or its text is null, so callers can read
     * fields without checking state first.
     */
    private static S2CWheelData.WheelText wheelText(S2CWheelData state) {
        return state != null && state.text() != null ? state.text() : S2CWheelData.WheelText.EMPTY;
    }

    /**
     * A null or blank configured value selects the language key KEY_BASE + langKey; anything else
     * is used as the text itself.
     */
    private static Component text(String cfgValue, String langKey) {
        return cfgValue == null || cfgValue.isBlank() ? Component.m_237115_(KEY_BASE + langKey) : Component.m_237113_(cfgValue);
    }

    /**
     * keyValues are read as name/value pairs and each "{name}" is replaced with its value; a
     * trailing unpaired name is ignored, and a null template yields "".
     */
    private static String fmt(String template, String... keyValues) {
        String out = template == null ? "" : template;
        for (int i = 0; i + 1 < keyValues.length; i += 2) out = out.replace("{" + keyValues[i] + "}", keyValues[i + 1]);
        return out;
    }

    /** skillField 的 which：0 名字，1 短名，2 说明。 */
    private static final int skillField_NAME = 0, skillField_SHORT = 1, skillField_DESC = 2;

    /**
     * Returns "" for a missing list, an out-of-range index or a null entry, so callers only need
     * isBlank(); any which other than name or short name selects the description.
     */
    private static String skillField(S2CWheelData state, int i, int which) {
        java.util.List<S2CWheelData.SkillText> skills = wheelText(state).skills();
        if (skills == null || i < 0 || i >= skills.size()) return "";
        S2CWheelData.SkillText t = skills.get(i);
        if (t == null) return "";
        return switch (which) {
            case skillField_NAME -> t.name() == null ? "" : t.name();
            case skillField_SHORT -> t.shortName() == null ? "" : t.shortName();
            default -> t.desc() == null ? "" : t.desc();
        };
    }

    /** 文字宽度，不超过 maxW。 */
    private float scaledWidth(Component text, float maxW) {
        // Returns the text's width, capped at maxW.
        float w = this.f_96547_.m_92852_(text);
        return w > maxW ? maxW : w;
    }

    /** 居中文字，超出 maxW 时整体等比缩放。 */
    private void drawScaledCentered(GuiGraphics g, Component text, float x, float y, float maxW, int color) {
        // When the text is wider than maxW it is scaled uniformly by maxW / w around (x, y); a
        // 90-pixel label with maxW 72 draws at 0.8 scale and stays centered on the same point.
        float w = this.f_96547_.m_92852_(text);
        if (w > maxW) {
            float s = maxW / w;
            g.m_280168_().m_85836_();
            // Translating to (x, y), scaling, then translating back makes the scale pivot on the
            // anchor instead of the origin.
            g.m_280168_().m_252880_(x, y, 0);
            g.m_280168_().m_85841_(s, s, 1f);
            g.m_280168_().m_252880_(-x, -y, 0);
            g.m_280653_(this.f_96547_, text, (int) x, (int) y, color);
            g.m_280168_().m_85849_();
        } else {
            g.m_280653_(this.f_96547_, text, (int) x, (int) y, color);
        }
    }

    /** 系统/指挥官/模块/冷却/等级/积分 判定。 */
    private static boolean usable(S2CWheelData state, int i) {
        // A sector is usable only if state exists, the system is on, the player is commander, the
        // module is on, no cooldown runs, any active level limit is met and any active point cost
        // is affordable.
        if (state == null) return false;
        if (!state.systemEnabled() || !state.isCommander()) return false;
        // entries() is indexed directly by sector, so it must hold at least six entries.
        S2CWheelData.Entry e = state.entries().get(i);
        if (!e.moduleOn() || e.cooldownTicks() > 0) return false;
        if (state.levelLimitActive() && e.requiredLevel() > state.playerLevel()) return false;
        // The penalty flag is not part of this check; statusOf and statusColor only report it.
        return !state.pointsActive() || e.pointCost() <= state.playerPoints();
    }

    private static int cooldownTicks(S2CWheelData state, int i) {
        // A sector whose module is off reports no cooldown, and negative tick counts are clamped
        // to 0.
        return state == null || !state.entries().get(i).moduleOn() ? 0 : Math.max(0, state.entries().get(i).cooldownTicks());
    }

    /**
     * Returns the remaining fraction of the largest cooldown seen since it started; seeing 100
     * ticks and later 50 gives 0.5.
     */
    private float cooldownFraction(S2CWheelData state, int i) {
        int cd = cooldownTicks(state, i);
        if (cd <= 0) {
            // Clearing the peak when the cooldown ends lets the next cooldown start a fresh
            // maximum.
            cdMax[i] = 0;
            return 0;
        }
        // The peak is the first or largest value observed, so opening the wheel mid-cooldown
        // starts the cover at full.
        cdMax[i] = Math.max(cdMax[i], cd);
        return cd / (float) cdMax[i];
    }

    /**
     * Reasons are checked in a fixed precedence, and the first failing check decides the message;
     * configured templates receive their numbers through fmt placeholders.
     */
    private static Component statusOf(S2CWheelData state, int i) {
        S2CWheelData.WheelText t = wheelText(state);
        if (state == null) return Component.m_237115_(KEY_BASE + "status.syncing");
        if (!state.systemEnabled()) return text(t.statusSystemOff(), "status.systemoff");
        if (!state.isCommander()) return text(t.statusNotCommander(), "status.notcommander");
        S2CWheelData.Entry e = state.entries().get(i);
        if (!e.moduleOn()) return text(t.statusModuleOff(), "status.moduleoff");
        // Cooldown seconds use one decimal, so 30 ticks gives "1.5" for the {seconds} placeholder.
        if (e.cooldownTicks() > 0) {
            String secs = String.format("%.1f", e.cooldownTicks() / 20.0);
            return t.statusCooldown().isBlank() ? Component.m_237110_(KEY_BASE + "status.cooldown", secs) : Component.m_237113_(fmt(t.statusCooldown(), "seconds", secs));
        }
        if (state.levelLimitActive() && e.requiredLevel() > state.playerLevel()) {
            String req = String.valueOf(e.requiredLevel()), cur = String.valueOf(state.playerLevel());
            return t.statusLevel().isBlank() ? Component.m_237110_(KEY_BASE + "status.level", req, cur) : Component.m_237113_(fmt(t.statusLevel(), "required", req, "current", cur));
        }
        if (state.pointsActive() && e.pointCost() > state.playerPoints()) {
            String cost = String.valueOf(e.pointCost()), cur = String.valueOf(state.playerPoints());
            return t.statusPoints().isBlank() ? Component.m_237110_(KEY_BASE + "status.points", cost, cur) : Component.m_237113_(fmt(t.statusPoints(), "cost", cost, "current", cur));
        }
        if (state.penaltyActive()) {
            // The shown multiplier is at least 1.
            String mult = String.valueOf(Math.max(1, state.penaltyMult()));
            return t.statusPenalty().isBlank() ? Component.m_237110_(KEY_BASE + "status.penalty", mult) : Component.m_237113_(fmt(t.statusPenalty(), "mult", mult));
        }
        return text(t.statusReady(), "status.ready");
    }

    /**
     * Uses the same order of checks as statusOf: grey while syncing, red for system, commander or
     * module off, then cooldown, level, points and penalty colors, and green when all pass.
     */
    private static int statusColor(S2CWheelData state, int i) {
        if (state == null) return 0xFFA0A0A0;
        if (!state.systemEnabled() || !state.isCommander()) return 0xFFE86A6A;
        S2CWheelData.Entry e = state.entries().get(i);
        if (!e.moduleOn()) return 0xFFE86A6A;
        if (e.cooldownTicks() > 0) return 0xFFE8C86A;
        if (state.levelLimitActive() && e.requiredLevel() > state.playerLevel()) return 0xFFE8A05A;
        if (state.pointsActive() && e.pointCost() > state.playerPoints()) return 0xFFE86A9A;
        if (state.penaltyActive()) return 0xFFE8C86A;
        return 0xFF7EE87E;
    }

    /**
     * Maps a sector index to its skill id from ModNetwork.SKILLS, used inside language keys.
     */
    private static String skillKey(int i) {
        return ModNetwork.SKILLS[i];
    }

    /** 根据鼠标位置判断悬停扇区，环外返回 -1。 */
    private int pickSector(double mx, double my) {
        // Hit area runs from innerR out to outerR + 16, wide enough to include the digits drawn at
        // outerR + 12.
        double dx = mx - cx, dy = my - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist < innerR || dist > outerR + 16) return -1;
        // Adding 90 degrees makes straight up read 0; a point right of center has atan2 0, so rel
        // is 90 and falls in sector 1.
        double rel = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (rel < 0) rel += 360;
        // Left of center gives atan2 180 and rel 270, so sector 4; the modulo keeps rel of exactly
        // 360 at index 0.
        return (int) (rel / 60.0) % 6;
    }

    /**
     * A left click with a sector hovered triggers that sector; other clicks go to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && hovered >= 0) {
            use(hovered);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 轮盘键再按 = 关闭；数字键 1-6 = 使用对应扇区。
        if (ClientSetup.WHEEL_KEY.m_90832_(keyCode, scanCode)) {
            // Pressing the wheel key again clears the current screen.
            Minecraft.m_91087_().m_91152_(null);
            return true;
        }
        // GLFW codes 49-54 are keys 1-6, so key 3 (51) uses sector 2.
        if (keyCode >= 49 && keyCode <= 54) { // GLFW 1-6
            use(keyCode - 49);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * 使用技能：空投、炮击（非工具包模式）与烟幕进入瞄准，其余直接发送使用请求并关闭轮盘。
     */
    private void use(int index) {
        // The click sound plays before any branch, so every selection gives feedback.
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        String skill = ModNetwork.SKILLS[index];
        S2CWheelData state = WheelClient.state();
        String name = cacheName(index);
        // Airdrop closes the wheel first, then either starts aiming with fixed values 32, 3 and 0
        // when no types were sent, or opens a type selection screen.
        if (skill.equals("airdrop")) {
            java.util.List<S2CWheelData.AirdropType> types = state != null && state.airdropTypes() != null
                ? state.airdropTypes() : java.util.List.of();
            Minecraft.m_91087_().m_91152_(null);
            if (types.isEmpty()) {
                AimClient.start("airdrop", name, "", 32, 3, 0, false);
            } else {
                Minecraft.m_91087_().m_91152_(new AirdropSelectScreen(types));
            }
            return;
        }
        // Artillery aims only when state exists and toolkit mode is off; otherwise it falls
        // through to the direct use request below.
        if (skill.equals("artillery") && state != null && !state.artilleryToolkit()) {
            Minecraft.m_91087_().m_91152_(null);
            AimClient.start("artillery", name, "", 128, 0, 0, false);
            return;
        }
        if (skill.equals("smoke")) {
            // Smoke aiming takes range, upward offset, preview radius and the wall flag from
            // state, with 32, 3, 3 and true when no state has arrived.
            double range = state == null ? 32 : state.smokeRange();
            double up = state == null ? 3 : state.smokeUpOffset();
            double radius = state == null ? 3 : state.smokePreviewRadius();
            Minecraft.m_91087_().m_91152_(null);
            AimClient.start("smoke", name, "", range, up, radius,
                state == null || state.smokeBlockWalls());
            return;
        }
        // Every other skill, and artillery in toolkit mode, sends the use request and then closes
        // the wheel.
        WheelClient.sendUse(skill);
        Minecraft.m_91087_().m_91152_(null);
    }

    /**
     * Resolves the display name from the current state instead of the render cache, using the same
     * fallback as refreshCaches.
     */
    private String cacheName(int index) {
        String custom = skillField(WheelClient.state(), index, skillField_NAME);
        Component c = custom.isBlank() ? Component.m_237115_(KEY_BASE + skillKey(index) + ".name")
            : Component.m_237113_(custom);
        return c.getString();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** 几何图标，不依赖纹理。 */
    private void drawIcon(GuiGraphics g, int skill, float x, float y, int color) {
        // Each icon is built from WheelShapes primitives around (x, y) and sized to fit at iconR;
        // the default branch serves index 5.
        switch (skill) {
            case 0 -> {
                WheelShapes.strokeCircle(g, x - 1f, y - 1f, 3.2f, color, 1.1f);
                WheelShapes.drawLine(g, x + 1.3f, y + 1.3f, x + 4.2f, y + 4.2f, 1.2f, color);
                WheelShapes.fillCircle(g, x - 1f, y - 1f, 0.9f, color);
            }
            case 1 -> {
                WheelShapes.drawLine(g, x - 4.6f, y - 0.8f, x, y - 3.8f, 1.2f, color);
                WheelShapes.drawLine(g, x, y - 3.8f, x + 4.6f, y - 0.8f, 1.2f, color);
                WheelShapes.drawLine(g, x - 4.6f, y - 0.8f, x - 2f, y + 2.6f, 0.9f, color);
                WheelShapes.drawLine(g, x + 4.6f, y - 0.8f, x + 2f, y + 2.6f, 0.9f, color);
                WheelShapes.drawLine(g, x - 2f, y + 2.6f, x + 2f, y + 2.6f, 1.1f, color);
                WheelShapes.drawLine(g, x + 2f, y + 2.6f, x + 2f, y + 5.6f, 1.1f, color);
                WheelShapes.drawLine(g, x + 2f, y + 5.6f, x - 2f, y + 5.6f, 1.1f, color);
                WheelShapes.drawLine(g, x - 2f, y + 5.6f, x - 2f, y + 2.6f, 1.1f, color);
            }
            case 2 -> {
                WheelShapes.fillCircle(g, x - 3.2f, y + 0.4f, 2.1f, color);
                WheelShapes.fillCircle(g, x, y - 1.6f, 2.7f, color);
                WheelShapes.fillCircle(g, x + 3.2f, y + 0.4f, 2.1f, color);
                WheelShapes.drawLine(g, x - 5f, y + 3.4f, x + 5f, y + 3.4f, 1.0f, color);
            }
            case 3 -> {
                WheelShapes.strokeCircle(g, x, y, 3.4f, color, 1.1f);
                WheelShapes.drawLine(g, x, y - 6.2f, x, y - 3.4f, 1.1f, color);
                WheelShapes.drawLine(g, x, y + 3.4f, x, y + 6.2f, 1.1f, color);
                WheelShapes.drawLine(g, x - 6.2f, y, x - 3.4f, y, 1.1f, color);
                WheelShapes.drawLine(g, x + 3.4f, y, x + 6.2f, y, 1.1f, color);
                WheelShapes.fillCircle(g, x, y, 0.9f, color);
            }
            case 4 -> {
                WheelShapes.drawLine(g, x, y + 5.0f, x, y - 3.0f, 1.3f, color);
                WheelShapes.arrowHead(g, x, y - 4.6f, 0f, -1f, 3.4f, color);
            }
            default -> {
                // A diagonal shaft from upper right to lower left ends in an arrowhead pointing
                // along (-0.7071, 0.7071), a 45-degree direction.
                WheelShapes.drawLine(g, x + 3.8f, y - 3.8f, x - 2.6f, y + 2.6f, 1.3f, color);
                WheelShapes.arrowHead(g, x - 4.0f, y + 4.0f, -0.7071f, 0.7071f, 3.4f, color);
            }
        }
    }

}
