/*
 * Draws a bottom-right HUD column of timed status rows for the local player. Each row has a framed
 * icon, a name, the seconds left and a thin progress bar. On each post-GUI render event, collect
 * polls the client sync classes and the player's PLANE_SHIFT effect into Status snapshots. render
 * then reconciles those snapshots against the shared static ORDER and TOTALS, so rows keep their
 * places between frames, and passes each visible row to renderRow. Slots map onto consecutive
 * EschatonHudLayout elements starting at STATUS_1, which supply per-slot hide flags and offsets;
 * reset clears the shared state and renderSample draws a fixed row for layout previews.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 右下状态栏：显示玩家当前身上的增益效果与技能状态。
 *
 * <p>每一项都是一个打孔边框，中间露出效果图标；边框右侧显示效果名称与剩余秒数，
 * 下缘是一条细长的剩余时长进度条；越接近到期，倒计时闪烁越快。
 *
 * <p>效果来源：
 * <ul>
 *   <li>通用：ward（{@link EschatonWardSync}）、龙骑
 *       GL 领域（{@link GlAegisSync}）、真实界域（效果 {@code PLANE_SHIFT}）；</li>
 *   <li>战士：技能状态（{@link WarriorSoulSync}）；</li>
 *   <li>龙：神降状态（{@link DivineDescentSync}）。</li>
 * </ul>
 *
 * <p>为避免列表抖动，已在列表中的状态保持位次，消失的状态移除，新出现的状态排到最前
 * （见 {@link #ORDER}）；最多显示 {@link #MAX} 项。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonStatusHud {

    /** 最多显示条数（超出不渲染）。 */
    public static final int MAX = 5;
    /** 打孔边框外框边长（像素）。 */
    public static final int ICON = 18;
    /** 图标 PNG 源尺寸（32×32，贴图坐标系）；渲染按 {@link #ICON}/32 缩放到边框内。 */
    private static final int ICON_SRC = 32;

    // === 进度条样式（细长） ===
    private static final int BAR_W = 92;
    /**
     * Bar height also fixes placement: renderRow puts the bar's top at y + ICON - BAR_H, so the
     * bar sits flush with the frame's bottom edge.
     */
    private static final int BAR_H = 4;

    /** 每行高度 = 边框边长（进度条贴在边框下缘以内）。 */
    public static final int ROW_H = ICON;
    /** 行间距。 */
    public static final int ROW_GAP = 3;
    /** 每行在屏幕占用宽度（边框 + 间隙 + 进度条）。 */
    public static final int ROW_W = ICON + 2 + BAR_W;
    /** 距屏幕右边距。 */
    private static final int MARGIN_X = 6;
    /** 最底行距屏幕底边距。 */
    private static final int BASE_FROM_BOTTOM = 50;

    // === 配色 ===
    private static final int BAR_BG = 0xFF1A1A22;
    /**
     * Drawn last as a one-pixel line across the bar's top, over both the background and the
     * coloured fill.
     */
    private static final int BAR_BORDER = 0xFF4A4A5A;

    private static final int NAME_COLOR = 0xFFF2F2F2;
    /** 倒计时闪烁两端色：红 ↔ 黄。 */
    private static final int COUNTDOWN_RED = 0xFFFF5A4A;
    private static final int COUNTDOWN_YELLOW = 0xFFFFE24A;

    // === 图标资源（32×32 PNG，随手换） ===
    private static final ResourceLocation ICON_WARD = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/abilities/eschaton_ward.png");
    private static final ResourceLocation ICON_GL_AEGIS = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/abilities/gl_aegis.png");
    private static final ResourceLocation ICON_PLANE_SHIFT = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/abilities/plane_shift.png");
    private static final ResourceLocation ICON_DIVINE_DESCENT = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/abilities/divine_descent.png");
    private static final ResourceLocation ICON_WARRIOR_LAST_STAND = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/abilities/warrior_last_stand.png");
    private static final ResourceLocation ICON_WARRIOR_DUEL = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/abilities/warrior_duel.png");
    private static final ResourceLocation ICON_WARRIOR_DOOM = ResourceLocation.fromNamespaceAndPath(
            "eschaton_dragon", "textures/abilities/warrior_doom.png");

    /** 单条状态（纯客户端快照）。 {@code nan} = 剩余时长为 NaN，进度条满格、显示 "NaN"。 */
    private record Status(String key, Component name, ResourceLocation icon, int color,
                          int remaining, boolean nan) {
    }

    /** 状态显示顺序（已有 key 保持位次，消失的移除，新 key 插到最前）——保证列表稳定。 */
    private static final List<String> ORDER = new ArrayList<>();
    /** 各状态见过的最大时长——用作进度条满格基准（续签到新高即更新）。 */
    private static final Map<String, Integer> TOTALS = new HashMap<>();

    private EschatonStatusHud() {
    }

    /**
     * Slot 0 maps to STATUS_1 and slot n to the entry n places after it, so this relies on the
     * status elements being declared consecutively; an index past the last enum entry throws.
     */
    public static EschatonHudLayout.Element elementForSlot(int slot) {
        return EschatonHudLayout.Element.values()[EschatonHudLayout.Element.STATUS_1.ordinal() + slot];
    }

    public static int slotOf(EschatonHudLayout.Element element) {
        // Inverse of elementForSlot: any element outside the MAX entries starting at STATUS_1
        // yields -1, including elements declared before STATUS_1, whose difference is negative.
        int slot = element.ordinal() - EschatonHudLayout.Element.STATUS_1.ordinal();
        return slot >= 0 && slot < MAX ? slot : -1;
    }

    /** 某行槽位的默认左上角（最底行贴近底边，其上依次堆叠）。 */
    public static int[] defaultSlot(int screenWidth, int screenHeight, int slot) {
        // ROW_W is 18 + 2 + 92 = 112. On a 480×270 GUI, slot 0 sits at x = 480 - 6 - 112 = 362 and
        // y = 270 - 50 - 18 = 202, and slot 1 is one row pitch (18 + 3) higher at y = 181.
        int x = screenWidth - MARGIN_X - ROW_W;
        int y = screenHeight - BASE_FROM_BOTTOM - ROW_H - slot * (ROW_H + ROW_GAP);
        return new int[]{x, y};
    }

    /** 某行实际占用的矩形（命中检测用）。 */
    public static int[] bounds(int x, int y) {
        // Returns {x, y, width, height}, not two corners.
        return new int[]{x, y, ROW_W, ROW_H};
    }

    /** 清空顺序表与时长基准。 */
    public static void reset() {
        ORDER.clear();
        TOTALS.clear();
    }

    /**
     * Runs after the vanilla HUD each frame. It does nothing while there is no player, the GUI is
     * hidden or any screen is open, and in that case ORDER and TOTALS keep their contents.
     */
    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui
                || minecraft.screen != null) {
            return;
        }
        List<Status> active = collect(minecraft);
        // With nothing active, both tables are emptied, so a status that returns later gets a
        // fresh position and a fresh full-bar baseline.
        if (active.isEmpty()) {
            ORDER.clear();
            TOTALS.clear();
            return;
        }

        // ---- 固定顺序：移除已消失的 key，新 key 插到序首 ----
        List<String> activeKeys = new ArrayList<>();
        for (Status status : active) {
            activeKeys.add(status.key());
        }
        // Example: ORDER [a, b] with active keys [b, c, d] is trimmed to [b]. Walking the keys
        // backwards then inserts d and c at the front, giving [c, d, b], so new keys lead in
        // collect order and survivors keep their relative order.
        ORDER.retainAll(activeKeys);
        for (int i = activeKeys.size() - 1; i >= 0; i--) {
            if (!ORDER.contains(activeKeys.get(i))) {
                ORDER.add(0, activeKeys.get(i));
            }
        }
        // Dropping expired keys means a status that ends and later restarts measures its bar
        // against its new duration, not an old maximum.
        TOTALS.keySet().retainAll(activeKeys);
        for (Status status : active) {
            // The baseline only grows: a status first seen at 200 ticks and renewed to 300 gets a
            // total of 300, and at 150 ticks remaining it shows a half bar.
            TOTALS.merge(status.key(), status.remaining(), Math::max);
        }
        // Every active key is in ORDER after the merge above, so indexOf never returns -1 here.
        active.sort(Comparator.comparingInt(status -> ORDER.indexOf(status.key())));

        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // Game time drives the blink phase; without a level, wall-clock milliseconds divided by 50
        // advance at the same 20-per-second rate.
        long tick = minecraft.level != null
                ? minecraft.level.getGameTime() : System.currentTimeMillis() / 50L;
        // 最多渲染 MAX 条：序首的状态在最上方，依次向下排列。
        int shown = Math.min(MAX, active.size());
        for (int i = 0; i < shown; i++) {
            // The first status in order gets the highest slot, which defaultSlot places topmost.
            // With three shown, index 0 goes to slot 2 and index 2 to slot 0 at the bottom.
            int slot = shown - 1 - i;
            EschatonHudLayout.Element element = elementForSlot(slot);
            // A hidden slot still consumes its status, so that status is not shifted into another
            // row.
            if (EschatonHudLayout.hidden(element)) {
                continue;
            }
            Status status = active.get(i);
            // max(1, …) keeps the divisor positive. For example, 120 remaining of a 240 total
            // gives progress 0.5; NaN rows skip the ratio and show a full bar.
            int total = Math.max(1, TOTALS.getOrDefault(status.key(), status.remaining()));
            float progress = status.nan()
                    ? 1.0F
                    : Mth.clamp((float) status.remaining() / total, 0.0F, 1.0F);
            int[] defaults = defaultSlot(screenWidth, screenHeight, slot);
            int x = defaults[0] + EschatonHudLayout.offsetX(element);
            int y = defaults[1] + EschatonHudLayout.offsetY(element);
            renderRow(event.getGuiGraphics(), minecraft.font, x, y,
                    status, progress, tick);
        }
    }

    /** 收集当前玩家身上所有要显示的状态。 */
    private static List<Status> collect(Minecraft minecraft) {
        // Rows are appended in a fixed sequence: aegis, ward, plane shift, doom, last stand, duel,
        // divine descent. That sequence only decides how simultaneous new arrivals are ordered at
        // the front of ORDER.
        List<Status> list = new ArrayList<>();
        int wardTicks = EschatonWardSync.remainingTicks();
        int aegisTicks = GlAegisSync.remainingTicks();

        // 龙骑 GL 领域。
        if (aegisTicks > 0) {
            list.add(new Status("gl_aegis",
                    Component.translatable("eschaton_dragon.status.gl_aegis"),
                    ICON_GL_AEGIS, 0xFFFFC24A, aegisTicks, false));
        }
        // ward：仅当剩余时长超过 GL 领域时才单独占一行。
        if (wardTicks > aegisTicks) {
            // With aegis at 100 ticks, a ward of 80 ticks adds no row, while a ward of 140 ticks
            // adds its own row beside the aegis row.
            list.add(new Status("ward",
                    Component.translatable("eschaton_dragon.status.ward"),
                    ICON_WARD, 0xFFF5C542, wardTicks, false));
        }

        // 真实界域：倒计时取效果的实际剩余时长。
        if (minecraft.player != null) {
            MobEffectInstance shift = minecraft.player.getEffect(GeneratedMod.PLANE_SHIFT);
            // An effect instance whose duration is 0 is treated as absent.
            if (shift != null && shift.getDuration() > 0) {
                list.add(new Status("plane_shift",
                        Component.translatable("eschaton_dragon.status.plane_shift"),
                        ICON_PLANE_SHIFT, 0xFF4AC7FF, shift.getDuration(), false));
            }
        }

        // 战士技能：warrior_doom 倒计时不依赖 WarriorSoulSync.active()，始终显示。
        int doomTicks = WarriorSoulSync.doomRemaining();
        if (doomTicks > 0) {
            list.add(new Status("warrior_doom",
                    Component.translatable("eschaton_dragon.status.warrior_doom"),
                    ICON_WARRIOR_DOOM, 0xFFB02A2A, doomTicks, false));
        }
        if (WarriorSoulSync.active()) {
            int lastStandTicks = WarriorSoulSync.lastStandRemaining();
            if (lastStandTicks > 0) {
                list.add(new Status("warrior_last_stand",
                        Component.translatable("eschaton_dragon.status.warrior_last_stand"),
                        ICON_WARRIOR_LAST_STAND, 0xFFE05A3A, lastStandTicks, false));
            }
            int duelTicks = WarriorSoulSync.duelRemaining();
            if (duelTicks > 0) {
                list.add(new Status("warrior_duel",
                        Component.translatable("eschaton_dragon.status.warrior_duel"),
                        ICON_WARRIOR_DUEL, 0xFFD8A03A, duelTicks, false));
            }
        }

        // 龙神降：remaining < 0 表示没有固定时长——按 NaN 展示（进度条满格）。
        if (DivineDescentSync.active()) {
            int remaining = DivineDescentSync.remainingTicks();
            // A negative remaining marks an open-ended state. The row then records 100 ticks so
            // TOTALS receives a positive value, while the nan flag forces a full bar and the text
            // "NaN".
            boolean nan = remaining < 0;
            list.add(new Status("divine_descent",
                    Component.translatable("eschaton_dragon.status.divine_descent"),
                    ICON_DIVINE_DESCENT, 0xFFB66CFF, nan ? 100 : remaining, nan));
        }
        return list;
    }

    private static void renderRow(GuiGraphics graphics, Font font, int x, int y,
                                  Status status, float progress, long tick) {
        // The steps run in order: the hole is filled, the icon is drawn into it, and the frame is
        // drawn last so its edges overlap the scaled icon.
        int inset = EschatonHudFrame.holeInset(ICON);
        int hole = EschatonHudFrame.holeSize(ICON);
        EschatonHudFrame.fillHole(graphics, x, y, ICON);
        drawIcon(graphics, status.icon(), x + inset, y + inset, hole);
        EschatonHudFrame.drawSlot(graphics, x, y, ICON);

        // 细长进度条：紧贴边框右侧、与边框下缘对齐。
        int barX = x + ICON + 2;
        int barY = y + ICON - BAR_H;
        graphics.fill(barX, barY, barX + BAR_W, barY + BAR_H, BAR_BG);
        // Fill width rounds the bar's share: progress 0.6 gives round(92 × 0.6) = 55 pixels, and a
        // zero width skips the coloured fill.
        int fillW = Math.round(BAR_W * progress);
        if (fillW > 0) {
            graphics.fill(barX, barY, barX + fillW, barY + BAR_H, status.color());
        }
        graphics.fill(barX, barY, barX + BAR_W, barY + 1, BAR_BORDER);

        // 效果名称 + 剩余秒数（NaN 时显示 "NaN"）；倒计时颜色按剩余比例闪烁。
        int textX = x + ICON + 4;
        int textY = y + 2;
        graphics.drawString(font, status.name(), textX, textY, NAME_COLOR, true);
        // The countdown starts 4 pixels after the rendered name width, so longer translated names
        // push it right.
        String countdown = status.nan() ? "NaN" : countdownText(status.remaining());
        graphics.drawString(font, Component.literal(countdown),
                textX + font.width(status.name()) + 4, textY,
                countdownColor(tick, progress), true);
    }

    private static String countdownText(int remainingTicks) {
        float seconds = remainingTicks / 20.0F;
        // Converts ticks to seconds at 20 per second, rounded to one decimal: 246 ticks prints
        // "12.3s" and 200 ticks prints "10.0s".
        return (Math.round(seconds * 10.0F) / 10.0F) + "s";
    }

    private static int countdownColor(long tick, float progress) {
        int period = blinkPeriod(progress);
        // floorMod keeps the phase in 0..1 even for a negative tick. pulse rises 0→1 over the
        // first half and falls back, so the colour goes red → yellow → red once per period; with
        // period 30 at tick 1000, phase is 10/30 and pulse is about 0.67.
        float phase = Math.floorMod(tick, period) / (float) period;
        float pulse = phase < 0.5f ? phase * 2.0f : (1.0f - phase) * 2.0f;
        return lerpColor(COUNTDOWN_RED, COUNTDOWN_YELLOW, pulse);
    }

    /**
     * Example: progress 0.5 gives round(4 + 13) = 17 ticks; the clamp keeps out-of-range progress
     * inside the 4..30 span.
     */
    private static int blinkPeriod(float progress) {
        // progress=1 → 30 tick（约 1.5s 一个周期）；
        // progress 越小周期越短，最短 4 tick。
        return Math.max(4, Math.round(4.0f + 26.0f * Mth.clamp(progress, 0.0f, 1.0f)));
    }

    private static int lerpColor(int from, int to, float t) {
        // Each shift brings a channel into the low byte and channel masks it with 0xFF, so the
        // sign bits from shifting the alpha byte do not leak in.
        int a = channel(from >> 24, to >> 24, t);
        int r = channel(from >> 16, to >> 16, t);
        int g = channel(from >> 8, to >> 8, t);
        int b = channel(from, to, t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, float t) {
        int a = from & 0xFF;
        int b = to & 0xFF;
        // Example: halfway between 0x5A and 0xE2 gives round(90 + 136 × 0.5) = 158.
        return Math.round(a + (b - a) * t);
    }

    /** 把 32×32 图标按比例缩进打孔边框区域——随手换 PNG 即生效，无需改坐标。 */
    private static void drawIcon(GuiGraphics graphics, ResourceLocation texture, int x, int y, int size) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0);
        // The 32×32 source is scaled to the hole size, so a 16-pixel hole gives scale 0.5 and the
        // blit, given in source pixels, covers exactly the hole.
        float scale = size / (float) ICON_SRC;
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.blit(texture, 0, 0, 0, 0.0F, 0.0F, ICON_SRC, ICON_SRC, ICON_SRC, ICON_SRC);
        graphics.pose().popPose();
    }

    /**
     * 预览：渲染一条样式样本，不读真实效果。
     * {@code slot} 仅用来让相邻预览条显示不同配色，便于看排版。
     */
    public static void renderSample(GuiGraphics graphics, Font font, int x, int y, int slot) {
        // Even slots preview the ward style and odd slots the plane-shift style. The fixed 246
        // ticks and 0.6 progress render as "12.3s" with a 55-pixel bar, and tick 0 puts the
        // countdown at pure red.
        boolean even = slot % 2 == 0;
        Status sample = new Status(even ? "ward" : "plane_shift",
                Component.translatable(even ? "eschaton_dragon.status.ward"
                        : "eschaton_dragon.status.plane_shift"),
                even ? ICON_WARD : ICON_PLANE_SHIFT,
                even ? 0xFFF5C542 : 0xFF4AC7FF, 246, false);
        renderRow(graphics, font, x, y, sample, 0.6f, 0L);
    }
}
