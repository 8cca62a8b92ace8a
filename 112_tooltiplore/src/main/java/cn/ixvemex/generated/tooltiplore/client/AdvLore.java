package cn.ixvemex.generated.tooltiplore.client;

import cn.ixvemex.generated.tooltiplore.mixin.AdvancementTabAccessor;
import cn.ixvemex.generated.tooltiplore.mixin.AdvancementWidgetAccessor;
import cn.ixvemex.generated.tooltiplore.mixin.AdvancementsScreenAccessor;

import java.util.Collection;
import java.util.Map;

import net.minecraft.class_167;
import net.minecraft.class_185;
import net.minecraft.class_189;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_454;
import net.minecraft.class_456;
import net.minecraft.class_457;
import net.minecraft.class_8779;

import org.lwjgl.glfw.GLFW;

/**
 * Popup that shows an advancement's title, description and progress on the advancements screen.
 * All state is static and belongs to the screen shown at the time.
 */
public final class AdvLore {

    private static final int WINDOW_W = 252;
    private static final int WINDOW_H = 140;
    private static final int PAGE_OFF_X = 9;
    private static final int PAGE_OFF_Y = 18;
    private static final int PAGE_W = WINDOW_W - PAGE_OFF_X * 2;
    /**
     * Page area inside the window: 252-18 = 234 wide and 140-18-9 = 113 high.
     */
    private static final int PAGE_H = WINDOW_H - PAGE_OFF_Y - 9;

    private static final int ICON_SIZE = 26;

    private static final int BG_COLOR = 0xFFD8C28A;
    private static final int EDGE_COLOR = 0xFF2A1D0D;
    private static final int INNER_LINE = 0xFFB59865;
    private static final int TITLE_COLOR = 0xFF2A1D0D;
    private static final int DESC_COLOR = 0xFF4A3418;
    private static final int META_COLOR = 0xFF6A5230;

    /** A pinned advancement node; shown instead of the hovered one until unpinned. */
    private static class_456 pinned;
    /**
     * Page key the pinned node belongs to. A pin is dropped once the shown page's key differs.
     */
    private static Object pinnedKey;
    /** Set when a press landed on the popup; cleared once the left button is released. */
    private static boolean cardPressed;

    /**
     * Node picked this frame. It is reset at the start of every update() and stays null when
     * nothing is shown.
     */
    private static class_456 shown;
    /** Display of the shown node, used by draw(). */
    private static class_185 shownDisplay;
    /** Node shown last frame; kept while the cursor stays over the popup. */
    private static class_456 lastShown;
    /**
     * Popup placed this frame, null when none is shown. It is the cached layout with its x/y set
     * by place().
     */
    private static PopupWindow win;

    /**
     * Last built layout. It is reused across frames, so only place() may move it.
     */
    private static PopupWindow cache;
    /** Widget the cached layout was built for; null = no live cache. */
    private static class_456 cacheFor;
    private static Object cacheKey;
    /**
     * Progress percent the cache was built for; -1 means no progress, -2 means no cache.
     */
    private static int cachePct;
    /** Wrap width the cache was built for. */
    private static int cacheMaxW;
    private static boolean cachePinned;
    /** Drawn-window geometry carried from place() to draw(). */
    private static int boxW;
    private static int boxH;
    private static int drawX;
    private static int drawY;

    private AdvLore() {
    }

    /**
     * Common view of the vanilla advancements page and the paginated one read through
     * {@link PadvCompat}.
     */
    private static final class Page {
        /** Identity of the shown tab — pinned/cache keys die when it changes. */
        Object key;
        Collection<?> widgets;
        double originX;
        double originY;
        int contentX;
        int contentY;
        int hitW;
        int hitH;

        /** Horizontal offset added to a node's x when anchoring the popup. */
        int nodePadX;
        int maxTextW;

        /**
         * Returns the node under a screen point, or null. Points on or outside the page edge never
         * hit, so nodes scrolled past the border can't be picked.
         */
        class_456 widgetAt(int guiX, int guiY) {
            int relX = guiX - contentX;
            int relY = guiY - contentY;
            if (relX <= 0 || relX >= hitW || relY <= 0 || relY >= hitH) return null;
            int ox = (int) Math.floor(originX);
            int oy = (int) Math.floor(originY);
            for (Object o : widgets) {
                class_456 w = (class_456) o;
                if (w.method_2329(ox, oy, relX, relY)) return w;
            }
            return null;
        }

        int nodeX(class_456 w) {
            // Screen x of the node: page origin plus floored scroll plus the widget's own x.
            return contentX + (int) Math.floor(originX) + ((AdvancementWidgetAccessor) w).tooltipLore$widgetX() + nodePadX;
        }

        int nodeY(class_456 w) {
            return contentY + (int) Math.floor(originY) + ((AdvancementWidgetAccessor) w).tooltipLore$widgetY();
        }
    }

    public static boolean isPinned() {
        return pinned != null;
    }

    /** True while the press that hit the popup is still held. */
    public static boolean isCardPressed() {
        return cardPressed;
    }

    public static boolean hasWindow() {
        return win != null;
    }

    public static void unpin() {
        pinned = null;
        pinnedKey = null;
        dropCache();
    }

    private static void dropCache() {
        win = null;
        shown = null;
        shownDisplay = null;
        lastShown = null;
        cache = null;
        cacheFor = null;
        cacheKey = null;
        // -2 can never equal a real percent (-1..100), so the next update always rebuilds.
        cachePct = -2;
        cacheMaxW = -1;
        cachePinned = false;
    }

    /** True while the cursor is over the popup, with a 2px margin. */
    public static boolean overWindow(double mx, double my) {
        // Uses the popup as placed last frame.
        return win != null
                && mx >= win.x - 2 && mx <= win.x + win.w + 2
                && my >= win.y - 2 && my <= win.y + win.h + 2;
    }

    /** Reads the active advancement page, or null when there is none to read. */
    private static Page page(class_437 screen, int sw, int sh) {
        if (PadvCompat.isPaginatedScreen(screen)) {
            PadvCompat.Data data = PadvCompat.read(screen, sw, sh);
            if (data == null) return null;
            Page p = new Page();
            p.key = data.tab();
            p.widgets = data.widgets().values();
            p.originX = data.originX();
            p.originY = data.originY();
            p.contentX = data.contentX();
            p.contentY = data.contentY();
            p.hitW = data.hitW();
            p.hitH = data.hitH();
            p.nodePadX = 3;
            // Wrap width is kept in 120..300 and follows the screen width minus 40. On a 200-wide
            // screen it is 160.
            p.maxTextW = Math.max(120, Math.min(300, sw - 40));
            return p;

        } else if (screen instanceof class_457 vanilla) {
            // The tab can be null before one is selected. Then there is no page to read.
            class_454 tab = ((AdvancementsScreenAccessor) (Object) vanilla).tooltipLore$selectedTab();
            if (tab == null) return null;
            AdvancementTabAccessor ta = (AdvancementTabAccessor) (Object) tab;
            Map<class_8779, class_456> widgets = ta.tooltipLore$widgets();
            Page p = new Page();
            p.key = tab;
            p.widgets = widgets.values();
            p.originX = ta.tooltipLore$originX();
            p.originY = ta.tooltipLore$originY();
            // Centres the 252x140 window. On a 427x240 screen the content starts at (96, 68).
            p.contentX = (sw - WINDOW_W) / 2 + PAGE_OFF_X;
            p.contentY = (sh - WINDOW_H) / 2 + PAGE_OFF_Y;
            p.hitW = PAGE_W;
            p.hitH = PAGE_H;
            p.nodePadX = 0;
            // Vanilla wrap width is kept in 110..216.
            p.maxTextW = Math.max(110, Math.min(216, sw - 28));
            return p;

        } else {
            return null;
        }
    }

    /** Picks the pinned or hovered node, rebuilds the popup when needed and places it. */
    public static void update(int screenWidth, int screenHeight) {
        // The previous frame's node is kept before the reset so the popup can be held while the
        // cursor moves onto it.
        lastShown = shown;
        win = null;
        shown = null;
        shownDisplay = null;

        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        // Polls the button state directly, so the release is also seen when the click event went
        // elsewhere.
        boolean leftDown = GLFW.glfwGetMouseButton(client.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // cardPressed only lasts while the button stays down.
        if (cardPressed && !leftDown) cardPressed = false;
        int sw = screenWidth;
        int sh = screenHeight;

        Page page = page(screen, sw, sh);
        if (page == null) {
            dropCache();
            return;
        }

        // Compared by identity: a new tab object counts as a different page.
        if (pinned != null && pinnedKey != page.key) unpin();
        if (cacheKey != page.key) {
            dropCache();
            cacheKey = page.key;
        }

        // While the button is held only a pinned node is shown; hovering the popup itself keeps
        // the last node so it doesn't vanish when the cursor leaves the node.
        int mx = (int) Math.round(WindowManager.scaledMouseX());
        int my = (int) Math.round(WindowManager.scaledMouseY());
        class_456 target = pinned;
        if (target == null) {
            // Without a pin, hovering is ignored while the button is held, so dragging the page
            // shows no popup.
            if (leftDown) return;
            target = page.widgetAt(mx, my);
            // Uses the box from last frame's place() with a 2px margin, the same as overWindow().
            if (target == null && lastShown != null
                    && mx >= drawX - 2 && mx <= drawX + boxW + 2
                    && my >= drawY - 2 && my <= drawY + boxH + 2) {
                target = lastShown;
            }
        }
        if (target == null) return;

        shown = target;
        class_185 display = ((AdvancementWidgetAccessor) target).tooltipLore$display();
        // Nodes without display data get no popup. shown stays set so that lastShown carries over.
        if (display == null) return;
        shownDisplay = display;
        class_167 progress = ((AdvancementWidgetAccessor) target).tooltipLore$progress();
        // Rounded to the nearest whole percent, so tiny progress changes don't force a rebuild.
        int pct = progress == null ? -1 : Math.round(progress.method_735() * 100f);

        // Rebuild only when the node, progress, wrap width or pin state changed.
        int maxW = page.maxTextW;
        boolean pinState = pinned != null;
        if (cache == null || cacheFor != target || cachePct != pct
                || cacheMaxW != maxW || cachePinned != pinState) {
            cache = buildWindow(display, progress, maxW, pinState, client.field_1772);
            cacheFor = target;
            cachePct = pct;
            cacheMaxW = maxW;
            cachePinned = pinState;
        }
        win = cache;
        place(page, sw, sh);
    }

    private static PopupWindow buildWindow(class_185 display, class_167 progress, int maxW, boolean pinnedState, class_327 tr) {
        class_2561 frac = progress == null ? null : progress.method_728();
        String fraction = frac == null ? null : frac.getString();
        // The hint text follows the pin state, which is why cachePinned is part of the cache test.
        String hint = class_2561.method_43471(pinnedState ? "tooltip_lore.hint.adv_pinned" : "tooltip_lore.hint.adv_hover").getString();
        PopupWindow w = PopupWindow.fromAdvancement(
                display.method_811(), display.method_817(), fraction, hint, tr, maxW, 32, 28,
                TITLE_COLOR, DESC_COLOR, META_COLOR);
        w.icon = display.method_821();
        w.accent = frameColor(display.method_815(), progress != null && progress.method_740());
        // Same rounding as the cache key in update().
        w.progressPct = progress == null ? -1 : Math.round(progress.method_735() * 100f);
        return w;
    }

    /** Anchor the popup at the hovered node, flipped/clamped to stay fully on-screen. */
    private static void place(Page page, int sw, int sh) {
        int nodeX = page.nodeX(shown);
        int nodeY = page.nodeY(shown);

        boxW = win.w;
        boxH = win.h;
        // The box sits 2px above the node, shifted 4px left. If it would go above y=2 it flips
        // below the 26px icon. If it would run past the right edge it is right-aligned to the
        // icon.
        int x = nodeX - 4;
        int y = nodeY - boxH - 2;
        if (y < 2) y = nodeY + ICON_SIZE + 4;
        if (x + boxW > sw - 2) x = nodeX + ICON_SIZE - boxW;
        // Math.max keeps the upper bound at least 2 when the box is wider or taller than the
        // screen, so it is pinned to the left or top edge.
        drawX = clamp(x, 2, Math.max(2, sw - boxW - 2));
        drawY = clamp(y, 2, Math.max(2, sh - boxH - 2));
        win.x = drawX;
        win.y = drawY;
    }

    public static void render(class_332 ctx) {
        if (win == null || shownDisplay == null) return;
        draw(ctx, class_310.method_1551().field_1772, shownDisplay);
    }

    private static void draw(class_332 ctx, class_327 tr, class_185 display) {
        int x = drawX;
        int y = drawY;

        // Dark 1px border, then the fill, then a 1px inner frame line on each side.
        ctx.method_25294(x, y, x + boxW, y + boxH, EDGE_COLOR);
        ctx.method_25294(x + 1, y + 1, x + boxW - 1, y + boxH - 1, BG_COLOR);
        ctx.method_25294(x + 1, y + 1, x + boxW - 1, y + 2, INNER_LINE);
        ctx.method_25294(x + 1, y + boxH - 2, x + boxW - 1, y + boxH - 1, INNER_LINE);
        ctx.method_25294(x + 1, y + 2, x + 2, y + boxH - 2, INNER_LINE);
        ctx.method_25294(x + boxW - 2, y + 2, x + boxW - 1, y + boxH - 2, INNER_LINE);

        drawIconSlot(ctx, x, y, display);

        for (PopupWindow.Seg s : win.segs) {
            TextStroke.draw(ctx, tr, s.text, x + s.x, y + s.y, s.color, BG_COLOR);
        }
        // Underline glossary words, nudged slightly forward so they draw over the text.
        ctx.method_51452();
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0f, 0f, 0.05f);
        for (PopupWindow.Seg s : win.segs) {
            if (s.word != null) {
                // Underline one pixel below the 8px text line, in the contrast-adjusted text
                // colour, made fully opaque.
                ctx.method_25294(x + s.x, y + s.y + 8, x + s.x + s.w, y + s.y + 9, 0xFF000000 | TextStroke.effective(s.color, BG_COLOR));
            }
        }
        ctx.method_51448().method_22909();
    }

    private static void drawIconSlot(class_332 ctx, int x, int y, class_185 display) {
        int ix = x + 4;
        int iy = y + 4;
        ctx.method_25294(ix, iy, ix + ICON_SIZE, iy + ICON_SIZE, EDGE_COLOR);
        ctx.method_25294(ix + 1, iy + 1, ix + ICON_SIZE - 1, iy + ICON_SIZE - 1, win.accent);
        ctx.method_25294(ix + 2, iy + 2, ix + ICON_SIZE - 2, iy + ICON_SIZE - 2, EDGE_COLOR);

        if (display.method_821() != null && !display.method_821().method_7960()) {
            try {
                // The item is drawn at +5 inside the 26px slot. A failure while rendering the item
                // only leaves the slot empty.
                ctx.method_51445(display.method_821(), ix + 5, iy + 5);
            } catch (Throwable ignored) {
            }
        }

        // The bar is only drawn while progress is partial. 0%, 100% and no progress (-1) show
        // none.
        if (win.progressPct > 0 && win.progressPct < 100) {
            int inner = ICON_SIZE - 4;
            // At least 1px. 50% of the 22px inner width fills 11px.
            int filled = Math.max(1, inner * win.progressPct / 100);
            ctx.method_25294(ix + 2, iy + ICON_SIZE - 3, ix + 2 + inner, iy + ICON_SIZE - 2, 0xFF5A4A2A);
            ctx.method_25294(ix + 2, iy + ICON_SIZE - 3, ix + 2 + filled, iy + ICON_SIZE - 2, win.accent);
        }
    }

    private static int frameColor(class_189 frame, boolean done) {
        int base = switch (frame) {
            case field_1250 -> 0xFFB16F50;
            case field_1249 -> 0xFFACB4B9;
            default -> 0xFFD7BC5C;
        };
        if (done) return base;
        // Unfinished advancements use the frame colour darkened to 45% per channel, for example
        // 0xB1 -> 0x4F.
        int r = (base >> 16 & 0xFF) * 45 / 100;
        int g = (base >> 8 & 0xFF) * 45 / 100;
        int b = (base & 0xFF) * 45 / 100;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** @return true = click consumed (should swallow vanilla) */
    public static boolean onClick(double mouseX, double mouseY) {
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        if (!PadvCompat.isPaginatedScreen(screen) && !(screen instanceof class_457)) return false;
        // A paginated screen whose data can't be read is left to its own handling.
        if (PadvCompat.isPaginatedScreen(screen) && !PadvCompat.available()) return false;

        // An open entry card takes the click first.
        if (WindowManager.peekTopAt(mouseX, mouseY) != null) return false;

        if (onClickOnWindow(mouseX, mouseY)) return true;

        // Clicking a node pins it, clicking the pinned node again unpins it, clicking elsewhere
        // on the page unpins.
        Page page = page(screen, sw, sh);
        if (page != null) {
            class_456 hit = page.widgetAt((int) mouseX, (int) mouseY);
            if (hit != null) {
                if (pinned == hit) {
                    unpin();
                    if (client.field_1724 != null) {
                        client.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.25f, 1.1f);
                    }
                } else {
                    pin(hit, page.key, client);
                }
                // Node clicks are still passed on so the screen can react to them as usual.
                return false;
            }
            // Clicking empty page space unpins.
            if (pinned != null) unpin();
        }
        return false;
    }

    /** Handles a click on the popup: a glossary word opens its entry, elsewhere pins the shown node. */
    public static boolean onClickOnWindow(double mouseX, double mouseY) {
        // Uses the popup as placed by the last update().
        if (win == null || !win.contains(mouseX, mouseY)) return false;
        PopupWindow.Seg seg = win.segAt(mouseX, mouseY);
        if (seg != null) {
            cardPressed = true;
            WindowManager.openEntry(seg.word, mouseX, mouseY, seg.color);
            return true;
        }
        // Clicking an unpinned popup pins its node to the current page key.
        if (pinned == null && shown != null && cacheKey != null) {
            pin(shown, cacheKey, class_310.method_1551());
        }
        // Any click on the popup is consumed.
        cardPressed = true;
        return true;
    }

    /** Pin {@code w}: the popup stays on {@code w} until the next click elsewhere. */
    private static void pin(class_456 w, Object key, class_310 client) {
        pinned = w;
        pinnedKey = key;
        // A pin resets the cache, so the hint text is rebuilt. The key is set again so the next
        // update keeps the new pin.
        dropCache();
        cacheKey = key;
        if (client.field_1724 != null) {
            client.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.3f, 1.4f);
        }
    }

    private static int clamp(int v, int lo, int hi) {
        // An empty range (hi < lo) gives lo.
        return hi < lo ? lo : Math.max(lo, Math.min(v, hi));
    }
}
