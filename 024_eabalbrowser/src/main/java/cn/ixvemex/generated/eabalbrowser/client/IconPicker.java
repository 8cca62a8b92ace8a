/*
 * Lets the player pick an item in a container screen to use as the icon for a product entry or a
 * cached chest record. `begin`/`beginChest` store the pending target and close the current screen.
 * While a pick is pending, `init` hooks each container screen that opens. `allowClick` finds the
 * clicked slot by reflection and cancels that click once it captures the item. When that lookup is
 * marked unavailable, `afterClick` takes whatever stack the click left on the cursor. `capture`
 * clears the pending state, stores the icon, reports the result and reopens the browser, and
 * `tick` cancels a pick after five minutes.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import cn.ixvemex.generated.eabalbrowser.EabalBrowserMod;

import java.lang.reflect.Method;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_465;

public final class IconPicker {
    private IconPicker() {}

    /**
     * A non-null label means a pick is active. It is also the key `start` compares to toggle a
     * pick off. Either `pendingProduct` or `pendingChestKey` is set with it, depending on which
     * entry point began the pick.
     */
    private static volatile String pendingLabel;
    private static volatile String pendingProduct;
    private static volatile String pendingChestKey;
    private static long startedAt;

    /**
     * Holds null until the first lookup, `MISSING` once the reflective path has failed, and
     * otherwise the cached slot-lookup method shared by all screens.
     */
    private static volatile Method slotAtMethod;
    // Sentinel stored in slotAtMethod once the reflective slot lookup is known to be unavailable
    private static final Method MISSING = probeMarker();

    /**
     * `MISSING` needs a real `Method` that no screen lookup can return, so it resolves this
     * class's own unused `markerSlotAt`; failing here aborts class initialisation.
     */
    private static Method probeMarker() {
        try {
            return IconPicker.class.getDeclaredMethod("markerSlotAt", double.class, double.class);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static class_1735 markerSlotAt(double mx, double my) {
        return null;
    }

    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // The hooks are registered per screen, and only for container screens opened while a
            // pick is pending.
            if (pendingLabel == null || !(screen instanceof class_465)) {
                return;
            }
            ScreenMouseEvents.allowMouseClick(screen).register((s, click) -> allowClick(s, click));
            ScreenMouseEvents.afterMouseClick(screen).register((s, click, handled) -> afterClick(s, click, handled));
        });
    }

    public static String pending() {
        return pendingLabel;
    }

    public static void begin(class_310 client, String productName) {
        if (client == null || productName == null || productName.isEmpty()) {
            return;
        }
        // For product picks the product name doubles as the label shown in messages.
        start(client, productName, productName, null);
    }

    public static void beginChest(class_310 client, String chestKey, String label) {
        if (client == null || chestKey == null || chestKey.isEmpty()) {
            return;
        }
        start(client, label, null, chestKey);
    }

    private static void start(class_310 client, String label, String product, String chestKey) {
        // Starting a pick for the label that is already pending cancels it instead, so a second
        // click in the browser works as an undo.
        if (label.equals(pendingLabel)) {
            clearPending();
            tell(client, "已取消更换「" + label + "」的图标", -2055261);
            return;
        }
        pendingLabel = label;
        pendingProduct = product;
        pendingChestKey = chestKey;
        startedAt = System.currentTimeMillis();
        // Closing the current screen lets the player open their inventory and choose the item.
        client.method_1507(null);
        tell(client, "打开物品栏，点一个物品给「" + label + "」当图标（再点一次可取消）", -605115);
    }

    private static void clearPending() {
        pendingLabel = null;
        pendingProduct = null;
        pendingChestKey = null;
    }

    public static void tick(class_310 client) {
        // 300000 ms is five minutes, measured from the last `start`.
        if (pendingLabel != null && System.currentTimeMillis() - startedAt > 300000L) {
            String p = pendingLabel;
            clearPending();
            tell(client, "换图标超时取消了：" + p, -6641736);
        }
    }

    private static boolean allowClick(class_437 screen, class_11909 click) {
        String p = pendingLabel;
        // Returning true lets the click proceed normally. That happens with no pick pending, with
        // a button other than the primary (0), or on a screen that is not a container.
        if (p == null || click.method_74245() != 0 || !(screen instanceof class_465<?> hs)) {
            return true;
        }
        class_1735 slot = slotAt(hs, click.comp_4798(), click.comp_4799());
        if (slot == null || !slot.method_7681()) {
            return true;
        }
        // `capture` always returns true, so a click on an occupied slot is cancelled and the item
        // stays where it was.
        return !capture(slot.method_7677());
    }

    private static boolean afterClick(class_437 screen, class_11909 click, boolean handled) {
        String p = pendingLabel;
        // This fallback runs only after reflection has been marked `MISSING`. In that case the
        // click went through, so the chosen item is now on the cursor.
        if (p == null || slotAtMethod != MISSING || !(screen instanceof class_465<?> hs)) {
            return handled;
        }
        class_1799 cursor = hs.method_17577().method_34255();
        if (!cursor.method_7960()) {
            capture(cursor);
            // The cursor is emptied after its stack is taken as the icon.
            hs.method_17577().method_34254(class_1799.field_8037);
        }
        return handled;
    }

    private static boolean capture(class_1799 stack) {
        class_310 client = class_310.method_1551();
        String label = pendingLabel;
        String product = pendingProduct;
        String chestKey = pendingChestKey;
        // Clearing before storing ends the pick even if storage fails, and lets later clicks pass
        // through untouched.
        clearPending();
        boolean ok;
        if (chestKey != null) {
            ok = ChestCache.setIcon(chestKey, stack);
            if (!ok) {
                tell(client, "这条容器记录已经不在了，图标没设上", -2055261);
            }
        } else {
            ItemIcons.setOverride(product, stack);
            ok = true;
        }
        if (ok) {
            tell(client, "「" + label + "」的图标已设为 " + stack.method_7964().getString(), -11870592);
        }
        if (client != null) {
            client.method_1483().method_4873(
                    class_1109.method_4758(class_3417.field_15197, 1.5F));
        }
        // The browser is reopened whether or not the icon was stored.
        EabalBrowserMod.openBrowser.run();
        return true;
    }

    private static void tell(class_310 client, String s, int color) {
        // Messages go to the action bar, so without a player nothing is shown.
        if (client == null || client.field_1724 == null) {
            return;
        }
        client.field_1724.method_7353(class_2561.method_43470("[图标] ").method_54663(-6641736)
                .method_10852(class_2561.method_43470(s).method_54663(color)), true);
    }

    private static class_1735 slotAt(class_465<?> hs, double mx, double my) {
        Method m = slotAtMethod;
        if (m == MISSING) {
            return null;
        }
        if (m == null) {
            // The first screen class searched decides the cached method for every later screen,
            // and a failed search disables the reflective path for good.
            m = findSlotAt(hs.getClass());
            slotAtMethod = (m == null) ? MISSING : m;
            if (m == null) {
                return null;
            }
        }
        try {
            m.setAccessible(true);
            Object v = m.invoke(hs, mx, my);
            return v instanceof class_1735 s ? s : null;
        } catch (Throwable t) {
            // Any failure during invocation switches permanently to the cursor fallback in
            // `afterClick`.
            slotAtMethod = MISSING;
            return null;
        }
    }

    private static Method findSlotAt(Class<?> cls) {
        // Walks from the screen's class up to, but not including, `Object`. The first declared
        // method taking two doubles and returning a slot type wins.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 2 && p[0] == double.class && p[1] == double.class
                        && class_1735.class.isAssignableFrom(m.getReturnType())) {
                    return m;
                }
            }
        }
        return null;
    }
}
