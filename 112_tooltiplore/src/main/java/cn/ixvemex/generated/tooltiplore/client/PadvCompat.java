package cn.ixvemex.generated.tooltiplore.client;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.class_437;

/**
 * Reflective access to the optional Paginated Advancements screen: reads the
 * selected tab's widget map and origin and derives the on-screen content
 * rectangle from the screen's padding constants.
 *
 * <p>All access is reflective because the mod is an OPTIONAL dependency: a
 * missing jar, a class/field rename, or any reflection failure simply means
 * {@link #available()} stays false and this source is skipped.
 */
public final class PadvCompat {
    /**
     * Screen class names are matched as strings so the optional mod's classes are never linked.
     */
    public static final String SCREEN_CLASS =
            "de.dafuqs.paginatedadvancements.client.PaginatedAdvancementScreen";
    public static final String TAB_CLASS =
            "de.dafuqs.paginatedadvancements.client.PaginatedAdvancementTab";
    public static final String WIDGET_CLASS =
            "de.dafuqs.paginatedadvancements.client.PaginatedAdvancementWidget";
    /**
     * Prefix of the optional mod's package, for callers that match its classes by name.
     */
    public static final String PACKAGE_PREFIX = "de.dafuqs.paginatedadvancements.";

    /** Class holding the static pinned-panel {@code WIDTH}. */
    private static final String PIN_TYPE_CLASS =
            "de.dafuqs.paginatedadvancements.client.PinnedAdvancementTabType";

    /** Offset of the content anchor from the inset window's top-left. */
    private static final int CONTENT_OFF_X = 9;
    /**
     * Content anchor offsets are fixed here; only the padding values are read from the mod.
     */
    private static final int CONTENT_OFF_Y = 18;

    /**
     * Horizontal padding of a node inside its widget cell.
     */
    public static final int NODE_PAD_X = 3;
    /** Full on-screen size of a node widget. */
    public static final int NODE_SIZE = 26;

    /**
     * Volatile so a probe done on one thread is seen by others without taking the lock.
     */
    private static volatile boolean probed;
    private static volatile boolean usable;

    // Cached reflective members.
    private static Field fSelectedTab;     // screen.selectedTab
    private static Field fPinnedTabs;      // screen.pinnedTabs (Map)
    private static Field fWidgets;         // tab.widgets (Map<id, widget>)
    private static Field fOriginX;         // tab.originX (double)
    private static Field fOriginY;         // tab.originY (double)
    private static Field fPinnedWidth;     // static WIDTH in the pinned-panel class (nullable)

    // Screen layout integers, read reflectively with fallbacks.
    private static int borderPadding = 32;
    private static int addTop = 20;

    private PadvCompat() {}

    /** True iff {@code s} is exactly the paginated advancement screen class. */
    public static boolean isPaginatedScreen(class_437 s) {
        return s != null && SCREEN_CLASS.equals(s.getClass().getName());
    }

    /**
     * Resolve and cache every reflective member on first call. Returns whether
     * support is usable. Only the first call pays the reflection cost.
     */
    public static boolean available() {
        // Checks the flag again under the lock in probe(), so racing threads probe only once.
        if (!probed) probe();
        return usable;
    }

    /**
     * Reflectively snapshot the currently-selected tab and compute the content
     * rectangle. Returns {@code null} if support is unavailable, no tab is
     * selected, the selected tab has no widgets, or any member is unreadable
     * (the latter also disables support for the session).
     */
    public static Data read(class_437 screen, int sw, int sh) {
        // A null selected-tab field means the probe failed partway.
        if (!available() || !isPaginatedScreen(screen) || fSelectedTab == null) return null;
        try {
            Object tab = fSelectedTab.get(screen);
            if (tab == null) return null;
            Map<?, ?> widgets = (Map<?, ?>) fWidgets.get(tab);
            if (widgets == null || widgets.isEmpty()) return null;
            double ox = fOriginX.getDouble(tab);
            double oy = fOriginY.getDouble(tab);

            // When any tab is pinned, the pinned panel takes a band off the right edge.
            boolean hasPins = fPinnedTabs != null && !((Map<?, ?>) fPinnedTabs.get(screen)).isEmpty();
            int startX = borderPadding;
            int startY = borderPadding + addTop;
            // For example, with width 480, padding 32 and pins present, the right edge is
            // 480-32-32 = 416.
            int endXWindow = hasPins ? sw - borderPadding - pinnedWidth() : sw - borderPadding;
            int endY = sh - borderPadding;
            int cx = startX + CONTENT_OFF_X;
            int cy = startY + CONTENT_OFF_Y;
            // Width subtracts a further 10 px at the right. Both sizes are clamped to 0 on very
            // small screens.
            return new Data(tab, widgets, ox, oy, cx, cy,
                    Math.max(0, endXWindow - startX - 10), Math.max(0, endY - startY));
        } catch (Throwable t) {
            // probed stays true, so available() keeps returning false for the rest of the session.
            usable = false;       // never retry a broken surface every frame
            return null;
        }
    }

    /** Pinned-panel band width: the static {@code WIDTH} read reflectively, else 32. */
    private static int pinnedWidth() {
        // Falls back to 32 when the field is absent or unreadable.
        try { return fPinnedWidth == null ? 32 : fPinnedWidth.getInt(null); }
        catch (Throwable ignored) { return 32; }
    }

    private static synchronized void probe() {
        if (probed) return;
        try {
            // initialize=false loads the class without running its static initialisers.
            Class<?> screenClass = Class.forName(SCREEN_CLASS, false, PadvCompat.class.getClassLoader());
            fSelectedTab = field(screenClass, "selectedTab");
            // The tab class is taken from the field's declared type, so TAB_CLASS is not loaded
            // here.
            Class<?> tabClass = fSelectedTab.getType();
            fWidgets = field(tabClass, "widgets");
            fOriginX = field(tabClass, "originX");
            fOriginY = field(tabClass, "originY");
            fPinnedTabs = field(screenClass, "pinnedTabs");
            borderPadding = staticInt(screenClass, "BORDER_PADDING", borderPadding);
            addTop = staticInt(screenClass, "ADDITIONAL_PADDING_TOP", addTop);
            // The pinned panel width lives on a separate class; a failure here
            // only loses the pinned-panel adjustment, not the whole support.
            try {
                fPinnedWidth = staticField(
                        Class.forName(PIN_TYPE_CLASS, false, PadvCompat.class.getClassLoader()), "WIDTH");
            } catch (Throwable ignored) { fPinnedWidth = null; }
            usable = true;
        } catch (Throwable t) {
            usable = false;       // absent or renamed: support stays off
        }
        // Set after usable, so a reader who sees probed true also sees the final usable value.
        probed = true;
    }

    // ── reflection helpers ──────────────────────────────────────────────

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Field staticField(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int staticInt(Class<?> c, String name, int fallback) {
        try { return staticField(c, name).getInt(null); } catch (Throwable ignored) { return fallback; }
    }

    /**
     * A reading of the selected tab: its widgets, its origin, the screen anchor
     * of the content area and the content area's width/height.
     */
    public record Data(Object tab, Map<?, ?> widgets, double originX, double originY,
                       int contentX, int contentY, int hitW, int hitH) {}
}
