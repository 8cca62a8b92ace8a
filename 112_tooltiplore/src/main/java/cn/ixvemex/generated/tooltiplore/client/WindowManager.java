/*
 * Owns every popup and its shared static state. There are two kinds of popup: item-tooltip popups
 * that lock after hovering a slot, and entry popups opened from clicked words. WINDOWS is the
 * stacking order, and its last element is drawn on top and hit first. frameTick reads the live
 * left-button state to turn a press into either a drag, after DRAG_NS, or a word click on release.
 * hoverTick times slot hovers and builds the sticky tooltip, and clientTick closes everything when
 * there is no world. Popups remember the screen they were opened on and are dropped once that
 * screen is no longer current. Opening an entry also spawns spark particles, which are moved in
 * frameTick and drawn by drawSparks.
 */
package cn.ixvemex.generated.tooltiplore.client;

import cn.ixvemex.generated.tooltiplore.mixin.HandledScreenAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1041;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

/**
 * 浮窗管理器：
 *  - 悬停物品槽超过 LOCK_MS 后锁定一份物品提示浮窗。
 *  - 点击只命中最上层浮窗；按住超过 DRAG_NS 后进入拖动。
 *  - 松开且未拖动时，打开所点词条的浮窗。
 *  - 打开词条时播放音效并生成点击火花。
 */
public final class WindowManager {
    /** 悬停多久后锁定物品提示（毫秒）。 */
    public static final long LOCK_MS = 500L;
    /** 按住多久后进入拖动（纳秒）。 */
    public static final long DRAG_NS = 200_000_000L;
    /** 浮窗上限。 */
    public static final int MAX_WINDOWS = 6;
    /**
     * After closeAll dismisses a sticky tooltip, the same slot cannot lock again for 1.5 s, so the
     * tooltip does not pop straight back under a still cursor.
     */
    public static final long RELOCK_GRACE_MS = 1_500L; // 手动关闭后同一槽位重新锁定的间隔
    public static final int MOUSE_GAP_X = 8;
    public static final int MOUSE_GAP_Y = 6;

    /**
     * The order of this list is the z-order: index 0 is the bottom and the last element is on top.
     */
    public static final List<PopupWindow> WINDOWS = new ArrayList<>();
    /** 当前是否有锁定的物品提示浮窗。 */
    public static volatile boolean STICKY_VISIBLE = false;
    private static PopupWindow sticky = null;
    /**
     * Slot id currently hovered, or -1 when none; when it changes, the hover timer restarts.
     */
    private static int hoverSlotId = -1;
    private static long hoverStartMs = 0L;
    private static boolean lockedForHoverSlot = false;
    /**
     * The slot and time of the last dismissal; hoverTick checks these against RELOCK_GRACE_MS.
     */
    private static int dismissedSlotId = -1;
    private static long dismissedAtMs = 0L;
    /** 上一次悬停检测时的界面，界面切换时关闭锁定浮窗。 */
    private static class_437 lastScreen = null;

    // 按下/拖动状态
    private static PopupWindow pressWindow = null;
    private static PopupWindow.Seg pressSeg = null;
    private static long pressStartNs = 0L;
    /**
     * Cursor offset from the window's corner at press time, so a drag keeps the grabbed point
     * under the cursor.
     */
    private static double grabDx = 0, grabDy = 0;
    private static boolean dragging = false;

    private WindowManager() {}

    public static boolean hasWindows() { return !WINDOWS.isEmpty(); }

    /** 是否正按住某个浮窗。 */
    public static boolean isPressing() { return pressWindow != null; }

    /** 光标 X 坐标，按窗口实际尺寸换算为 GUI 缩放坐标。 */
    public static double scaledMouseX() {
        class_310 c = class_310.method_1551();
        class_1041 w = c.method_22683();
        double raw = c.field_1729.method_1603();
        // Raw cursor X is multiplied by the ratio of the two window widths read here. For example,
        // raw 1000 with a ratio of 480/1920 gives 250. A zero or negative divisor returns the raw
        // value unchanged.
        return w.method_4480() <= 0 ? raw : raw * w.method_4486() / w.method_4480();
    }

    public static double scaledMouseY() {
        class_310 c = class_310.method_1551();
        class_1041 w = c.method_22683();
        double raw = c.field_1729.method_1604();
        return w.method_4507() <= 0 ? raw : raw * w.method_4502() / w.method_4507();
    }

    /** 返回包含该点的最上层浮窗，没有则返回 null。 */
    public static PopupWindow peekTopAt(double mx, double my) {
        for (int i = WINDOWS.size() - 1; i >= 0; i--) {
            if (WINDOWS.get(i).contains(mx, my)) return WINDOWS.get(i);
        }
        return null;
    }

    /** 将浮窗置顶并记录按下位置与所点的词条段。 */
    public static void beginPress(PopupWindow w, double mx, double my) {
        // Remove-then-add moves the window to the end of the list, which brings it to the top.
        WINDOWS.remove(w);
        WINDOWS.add(w);
        pressWindow = w;
        pressSeg = w.segAt(mx, my);
        pressStartNs = System.nanoTime();
        grabDx = mx - w.x;
        grabDy = my - w.y;
        dragging = false;
    }

    /** 每帧调用：处理按下、拖动与松开，并把浮窗限制在屏幕内、更新火花。 */
    public static void frameTick(int mouseX, int mouseY, int screenW, int screenH) {
        // Stale windows are pruned first, so a press on a window from a closed screen is cleared
        // before it is handled.
        closeWindowsOfClosedScreens();

        long now = System.nanoTime();
        boolean down = GLFW.glfwGetMouseButton(
            class_310.method_1551().method_22683().method_4490(), 0) == 1;

        if (pressWindow != null) {
            // For example, with a press at time T, dragging begins on the first frame at or after
            // T + 200 ms while the button is still down.
            if (down && !dragging && (now - pressStartNs) >= DRAG_NS) dragging = true;
            if (down && dragging) {
                pressWindow.x = clampD(mouseX - grabDx, 2, screenW - pressWindow.w - 2);
                pressWindow.y = clampD(mouseY - grabDy, 2, screenH - pressWindow.h - 2);
            }
            if (!down) {
                // 松开：未拖动且按在词条上则打开该词条
                boolean wasDrag = dragging;
                PopupWindow.Seg seg = pressSeg;
                // The press is cleared before openEntry runs, so the newly opened popup is never
                // treated as the pressed window.
                clearPress();
                if (!wasDrag && seg != null && seg.word != null) {
                    openEntry(seg.word, mouseX, mouseY, seg.color);
                }
            }
        }

        for (PopupWindow w : WINDOWS) {
            // When a window is wider than the screen, the upper bound falls below 2, so Math.max
            // pins the window at 2.
            w.x = clampD(w.x, 2, Math.max(2, screenW - w.w - 2));
            w.y = clampD(w.y, 2, Math.max(2, screenH - w.h - 2));
        }

        updateSparks(now);
        // This is stored after updateSparks, so the next frame measures its time step from this
        // frame.
        lastFrameNs = now;
    }

    /**
     * 关闭所属界面已不是当前界面的浮窗。
     */
    private static void closeWindowsOfClosedScreens() {
        if (WINDOWS.isEmpty()) return;
        class_437 current = class_310.method_1551().field_1755;
        WINDOWS.removeIf(w -> {
            if (w.owner == current) return false;
            // Dropping the sticky or pressed window also clears the references to it, so no state
            // keeps pointing at a removed window.
            if (w == sticky) { sticky = null; STICKY_VISIBLE = false; lockedForHoverSlot = false; }
            if (w == pressWindow) clearPress();
            return true;
        });
    }

    /** 检测容器界面中悬停的物品槽，悬停足够久后锁定其提示。 */
    public static void hoverTick(class_437 screen) {
        if (class_310.method_1551().field_1724 == null) return;
        // Any change of screen discards the sticky tooltip before the hover is looked at.
        if (screen != lastScreen) { lastScreen = screen; closeSticky(); } // 界面切换
        if (!(screen instanceof class_465<?> hs)) {
            hoverSlotId = -1; return;
        }
        class_1735 slot = ((HandledScreenAccessor) hs).tooltipLoreFocusedSlot();
        // An empty or missing slot resets the hover id, so returning to a slot starts a fresh
        // timer.
        if (slot == null || slot.method_7677().method_7960()) { hoverSlotId = -1; return; }

        long now = System.currentTimeMillis();
        if (hoverSlotId != slot.field_7874) {
            hoverSlotId = slot.field_7874;
            hoverStartMs = now;
            lockedForHoverSlot = false;
        }
        if (lockedForHoverSlot) return;                     // 同槽不重复锁定
        // For example, if slot 5 was dismissed 800 ms ago it stays unlocked, and locking resumes
        // once 1500 ms have passed.
        if (dismissedSlotId == slot.field_7874 && now - dismissedAtMs < RELOCK_GRACE_MS) return;
        // The hover must last 500 ms; at 499 ms this returns and the check runs again on a later
        // call.
        if (now - hoverStartMs < LOCK_MS) return;           // 悬停时间不足

        lockTooltip(hs, slot);
    }

    private static void lockTooltip(class_465<?> hs, class_1735 slot) {
        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;

        List<class_2561> lines = new ArrayList<>();
        // Only entries that are text are kept; if nothing remains, no popup is made.
        for (Object o : class_437.method_25408(client, slot.method_7677())) {
            if (o instanceof class_2561 t) lines.add(t);
        }
        if (lines.isEmpty()) return;

        HandledScreenAccessor acc = (HandledScreenAccessor) hs;
        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        int gx = acc.tooltipLoreGuiX(), gy = acc.tooltipLoreGuiY();
        int gw = acc.tooltipLoreGuiWidth(), gh = acc.tooltipLoreGuiHeight();

        int leftSpace = gx - 10;
        int rightSpace = screenW - (gx + gw) - 10;
        // Example: gx=100, gw=176, screenW=480 gives leftSpace 90 and rightSpace 194. The popup
        // goes on the left because 90 >= 80. maxW is min(90, 230, 472) = 90.
        boolean onLeft = leftSpace >= 80 || rightSpace < 80;   // 左侧够宽或右侧也不够时放左侧
        int space = Math.max(onLeft ? leftSpace : rightSpace, 80);
        int maxW = Math.min(Math.min(space, 230), Math.max(screenW - 8, 80));

        PopupWindow w = PopupWindow.fromTooltip(lines, tr,
            class_2561.method_43471("tooltip_lore.hint.lock").getString(), maxW);
        w.sticky = true;
        // 锁定浮窗属于当前容器界面，界面关闭时随之关闭
        w.owner = hs;

        // The popup is centred vertically on the container and placed 8 px outside its left or
        // right edge.
        double x, y = gy + (gh - w.h) / 2.0;
        if (onLeft) x = gx - w.w - 8;
        else x = gx + gw + 8;
        w.x = clampD(x, 2, Math.max(2, screenW - w.w - 2));
        w.y = clampD(y, 2, Math.max(2, screenH - w.h - 2));

        // 替换旧锁定浮窗时沿用其层级位置，否则放在最上层
        int at = WINDOWS.size();
        if (sticky != null) {
            int old = WINDOWS.indexOf(sticky);
            WINDOWS.remove(sticky);
            // The old index is capped with min because removing the old sticky shortens the list
            // by one.
            if (old >= 0) at = Math.min(old, WINDOWS.size());
        }
        WINDOWS.add(at, w);
        sticky = w;
        lockedForHoverSlot = true;
        STICKY_VISIBLE = true;
    }

    /** 在光标旁打开一个词条浮窗。titleColor 为标题颜色。 */
    public static void openEntry(String word, double mx, double my, int titleColor) {
        EntryRegistry.Entry e = EntryRegistry.get(word);
        if (e == null) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_5783(
                class_3417.field_15015.comp_349(), 0.35F, 1.7F);
        }
        spawnSparks(mx, my);

        int screenW = client.method_22683().method_4486();
        int screenH = client.method_22683().method_4502();
        // The free width on each side of the cursor, minus the 8 px gap and 4 px margin; the wider
        // side bounds the popup width, which is kept between 80 and 230.
        int spaceRight = screenW - (int) mx - 8 - 4;
        int spaceLeft = (int) mx - 8 - 4;
        int space = Math.max(spaceRight, spaceLeft);
        int maxW = Math.min(230, Math.max(80, Math.min(space, screenW - 8)));

        PopupWindow pw = PopupWindow.fromEntry(word, e.lines(), client.field_1772, titleColor, maxW);

        // 浮窗属于当前界面，界面关闭时随之关闭
        pw.owner = client.field_1755;

        double x = mx + 8, y = my + 6;
        // The popup sits right of and below the cursor by default, and flips to the other side of
        // the cursor on an axis where it would pass the screen edge minus 2 px.
        if (x + pw.w > screenW - 2) x = mx - pw.w - 8;
        if (y + pw.h > screenH - 2) y = my - pw.h - 6;
        if (x < 2) x = 2;
        if (y < 2) y = 2;

        // 与已有浮窗几乎重合时错开位置
        for (PopupWindow other : WINDOWS) {
            // This can shift several times when it passes several windows that each sit within 4
            // px of the position so far.
            if (Math.abs(other.x - x) < 4 && Math.abs(other.y - y) < 4) { x += 14; y += 12; }
        }
        pw.x = clampD(x, 2, screenW - pw.w - 2);
        pw.y = clampD(y, 2, screenH - pw.h - 2);

        WINDOWS.add(pw);
        // 超出上限时移除最早的非锁定浮窗
        while (WINDOWS.size() > MAX_WINDOWS) {
            // The oldest non-sticky window is evicted first; if every window were sticky, index 0
            // is removed.
            int idx = -1;
            for (int i = 0; i < WINDOWS.size(); i++) {
                if (WINDOWS.get(i) != sticky) { idx = i; break; }
            }
            WINDOWS.remove(idx >= 0 ? idx : 0);
        }
    }

    /** 关闭全部浮窗。 */
    public static void closeAll() {
        if (sticky != null) {
            // The slot is recorded only when a slot is actually hovered, which starts the relock
            // grace period.
            if (hoverSlotId >= 0) { dismissedSlotId = hoverSlotId; dismissedAtMs = System.currentTimeMillis(); }
            sticky = null;
            lockedForHoverSlot = false;
            STICKY_VISIBLE = false;
        }
        WINDOWS.clear();
        clearPress();
    }

    /** 关闭锁定的物品提示浮窗。 */
    private static void closeSticky() {
        if (sticky != null) {
            WINDOWS.remove(sticky);
            sticky = null;
            STICKY_VISIBLE = false;
            lockedForHoverSlot = false;
        }
    }

    private static void clearPress() {
        pressWindow = null;
        pressSeg = null;
        dragging = false;
    }

    /** 客户端 tick：词条表热重载，无世界时关闭全部浮窗。 */
    public static void clientTick(class_310 client) {
        EntryRegistry.tickReload();
        // A null world field closes all popups on every tick until a world exists.
        if (client.field_1687 == null) closeAll();
    }

    // ---- 点击火花 ----

    private static final class Spark {
        double x, y, vx, vy; final long bornNs; final long lifeNs; final int rgb;
        Spark(double x, double y, double vx, double vy, long bornNs, long lifeNs, int rgb) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.bornNs = bornNs; this.lifeNs = lifeNs; this.rgb = rgb;
        }
    }
    private static final List<Spark> SPARKS = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static long lastFrameNs = 0L;

    private static void spawnSparks(double mx, double my) {
        long now = System.nanoTime();
        // Each click makes 14 sparks with colours cycling by i % 3. Speed is 30 to 100 px/s with a
        // 20 px/s upward bias, and life is 0.5 to 0.85 s.
        for (int i = 0; i < 14; i++) {
            double a = RANDOM.nextDouble() * Math.PI * 2;
            double sp = 30 + RANDOM.nextDouble() * 70;
            long life = 500_000_000L + (long) (RANDOM.nextDouble() * 350_000_000);
            int rgb = switch (i % 3) {
                case 0 -> 0x66DDFF;
                case 1 -> 0xFFD75E;
                default -> 0xFF9BD8;
            };
            SPARKS.add(new Spark(mx, my, Math.cos(a) * sp, Math.sin(a) * sp - 20,
                now, life, rgb));
        }
        // Above 240 sparks the oldest are trimmed from the front, keeping the newest 240.
        if (SPARKS.size() > 240) SPARKS.subList(0, SPARKS.size() - 240).clear();
    }

    private static void updateSparks(long now) {
        SPARKS.removeIf(s -> now - s.bornNs > s.lifeNs);
        // The first frame gets dt 0, so nothing moves. Long gaps are capped at 0.1 s, so for
        // example a 1 s stall advances sparks by only 0.1 s.
        double dt = lastFrameNs == 0 ? 0 : Math.min(0.1, (now - lastFrameNs) / 1_000_000_000.0);
        if (dt <= 0) return;
        for (Spark s : SPARKS) {
            // A downward acceleration of 140 px/s² bends every spark's path into a falling arc.
            s.vy += 140 * dt;
            s.x += s.vx * dt;
            s.y += s.vy * dt;
        }
    }

    public static boolean hasSparks() { return !SPARKS.isEmpty(); }

    public static void drawSparks(class_332 ctx) {
        long now = System.nanoTime();
        for (Spark s : SPARKS) {
            // t is the fraction of life used; alpha fades from 220 at t=0 to 0 at t=1.
            double t = (now - s.bornNs) / (double) s.lifeNs;
            if (t < 0 || t >= 1) continue;
            int alpha = (int) (220 * (1 - t));
            int color = (alpha << 24) | (s.rgb & 0xFFFFFF);
            int x = (int) s.x, y = (int) s.y;
            ctx.method_25294(x, y, x + 2, y + 2, color);
        }
    }

    private static double clampD(double v, double lo, double hi) {
        // When the range is empty, lo wins; this keeps oversized windows at the 2 px margin.
        if (hi < lo) return lo;
        return Math.max(lo, Math.min(hi, v));
    }

}
