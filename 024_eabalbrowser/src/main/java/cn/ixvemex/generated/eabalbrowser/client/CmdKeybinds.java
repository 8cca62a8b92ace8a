/*
 * Registers one KeyBinding that opens the command menu, plus one KeyBinding for each configured
 * command button, and keeps the per-button bindings in BY_BUTTON by button id. init must run
 * first. After it, ensure and remove keep three things in step as buttons change: the map,
 * Fabric's registered list (edited through reflection) and the key index. Each change ends with
 * refreshIndex so the new key works at once. refreshIndexIfStale compares a hash of the bound-key
 * strings to catch edits made elsewhere, and syncFromOptions copies keys set in the game options
 * back into the button config. A nanoTime deadline lets callers ignore one main-key press right
 * after a rebind.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * 独立快捷键注册为普通 KeyBinding，原版设置里即可改；增删改后重建绑定索引。
 */
public final class CmdKeybinds {

    /** 打开指令菜单的主键 */
    public static class_304 main;

    /**
     * Insertion-ordered map from button id to its binding. visibleButtons leaves out any
     * configured button that has no entry here.
     */
    private static final Map<String, class_304> BY_BUTTON = new LinkedHashMap<>();
    /**
     * Fingerprint taken at the last refreshIndex. refreshIndexIfStale compares the current
     * fingerprint against it.
     */
    private static long indexStamp;
    /** 换菜单键后的去抖截止时间（nanoTime），0 表示无 */
    private static long suppressMainUntil;

    private CmdKeybinds() {
    }

    /** 注册主键 + 全部独立快捷键 */
    public static void init() {
        // The main key defaults to K in the shared category. Its modifier flags are kept
        // separately in CmdMenuConfig by setMainKey.
        main = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.eabal_browser.cmd_menu", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K, Hotkeys.CATEGORY));
        for (CmdButton b : CmdMenuConfig.buttons) {
            class_304 kb = createBinding(b);
            BY_BUTTON.put(b.id, kb);
            KeyBindingHelper.registerKeyBinding(kb);
        }
        // Rebuilds the index once, after all registrations, and seeds indexStamp.
        refreshIndex();
    }

    public static class_304 of(String buttonId) {
        return BY_BUTTON.get(buttonId);
    }

    public static Map<String, class_304> all() {
        return BY_BUTTON;
    }

    /** 已注册绑定的按钮（按配置顺序） */
    public static List<CmdButton> visibleButtons() {
        List<CmdButton> out = new ArrayList<>();
        for (CmdButton b : CmdMenuConfig.buttons) {
            if (BY_BUTTON.containsKey(b.id)) out.add(b);
        }
        return out;
    }

    /** 绑定 id = 按钮名；与其他绑定重名时加 " (n)" 后缀 */
    private static String uniqueId(CmdButton self) {
        // A null or blank name falls back to the default label, and names are trimmed. If "Heal"
        // and "Heal (2)" are both taken, the loop yields "Heal (3)", because n starts at 2.
        String base = (self.name == null || self.name.isBlank()) ? "未命名按钮" : self.name.trim();
        String candidate = base;
        int n = 2;
        while (idTaken(candidate, self)) candidate = base + " (" + (n++) + ")";
        return candidate;
    }

    private static boolean idTaken(String id, CmdButton self) {
        for (Map.Entry<String, class_304> e : BY_BUTTON.entrySet()) {
            // The button's own entry is skipped, so keeping the current name is not a clash.
            if (e.getKey().equals(self.id)) continue;
            if (e.getValue().method_1431().equals(id)) return true;
        }
        // method_65807 looks up the id among all registered bindings. A hit counts as taken unless
        // it is this button's current binding.
        class_304 holder = class_304.method_65807(id);
        return holder != null && holder != BY_BUTTON.get(self.id);
    }

    private static class_304 createBinding(CmdButton b) {
        CmdKeyCombo combo = CmdKeyCombo.ofButton(b);
        // An unbound combo is built with code -1. method_1422 then sets the key from the combo
        // either way.
        class_304 kb = new class_304(uniqueId(b),
                combo.bound() ? combo.vanillaType() : class_3675.class_307.field_1668,
                combo.bound() ? combo.code : -1,
                Hotkeys.CATEGORY);
        kb.method_1422(combo.toKey());
        return kb;
    }

    /** 按钮新增或修改后同步绑定：名字未变只改键位，否则换成新建的绑定 */
    public static void ensure(CmdButton b) {
        class_304 old = BY_BUTTON.get(b.id);
        CmdKeyCombo combo = CmdKeyCombo.ofButton(b);
        // Returns early when the id is unchanged, the bound key passes baseEquals with the combo,
        // and the combo is bound.
        if (old != null && old.method_1431().equals(uniqueId(b))
                && CmdKeyCombo.fromBoundKey(KeyBindingHelper.getBoundKeyOf(old), false, false, false)
                .baseEquals(combo) && combo.bound()) return;
        if (old != null && combo.bound() && old.method_1431().equals(uniqueId(b))) {
            // 只是键位变了：改就地，不碰注册表
            old.method_1422(combo.toKey());
            refreshIndex();
            return;
        }
        // 新建绑定并就地替换注册表里的旧项
        class_304 kb = createBinding(b);
        // Reached when the id changed or the combo is unbound. If reflection is unavailable, the
        // new binding exists only in this map.
        BY_BUTTON.put(b.id, kb);
        removeLive(old);
        addLive(kb);
        refreshIndex();
    }

    public static void remove(CmdButton b) {
        // old is null when the button had no binding, and removeLive ignores null.
        class_304 old = BY_BUTTON.remove(b.id);
        // 从注册表里直接移除旧绑定
        removeLive(old);
        refreshIndex();
    }

    /** 改主动作键：写进配置 + 改写 options + 当场刷新绑定索引 */
    public static void setMainKey(CmdKeyCombo combo, class_310 mc) {
        CmdMenuConfig.mainShift = combo.shift;
        CmdMenuConfig.mainCtrl = combo.ctrl;
        CmdMenuConfig.mainAlt = combo.alt;
        if (main != null && combo.bound()) main.method_1422(combo.toKey());
        refreshIndex();
        CmdMenuConfig.save();
        // With a null mc, only the menu config is saved.
        if (mc != null) mc.field_1690.method_1640();
    }

    /** 开启 150ms 去抖期：期内的主键按下视为回显 */
    public static void suppressMainPress() {
        // 150 ms is 150_000_000 ns of nanoTime.
        suppressMainUntil = System.nanoTime() + 150_000_000L;
    }

    /** 处于去抖期则返回 true；无论结果都清除去抖期 */
    public static boolean mainPressIsEcho() {
        // The check is single-use: the deadline is cleared on both paths, so a second press inside
        // the window counts as real.
        if (suppressMainUntil != 0 && System.nanoTime() <= suppressMainUntil) {
            suppressMainUntil = 0;
            return true;
        }
        suppressMainUntil = 0;
        return false;
    }

    // ---- 索引刷新 ----

    /** 增删改后立即调一次：快捷键当场生效，不必等下一帧 */
    public static void refreshIndex() {
        class_304.method_1426();
        indexStamp = fingerprint();
    }

    /** 兜底：轻量比对，键位在别处被改则补刷索引 */
    public static void refreshIndexIfStale() {
        if (fingerprint() != indexStamp) refreshIndex();
    }

    private static long fingerprint() {
        // The map size feeds the seed. Each bound-key string hash is then folded in with factor
        // 31, main first and then in map order.
        long h = 1125899906842597L * (BY_BUTTON.size() + 1);
        h = 31 * h + stampOf(main);
        for (class_304 kb : BY_BUTTON.values()) h = 31 * h + stampOf(kb);
        return h;
    }

    private static long stampOf(class_304 kb) {
        if (kb == null) return 0;
        // A null binding or a null key string contributes 0.
        String t = kb.method_1428();
        return t == null ? 0 : t.hashCode(); // 本地稳定哈希即可，只求变了能测出来
    }

    // ---- 把游戏设置里的键位写回按钮配置 ----

    public static void syncFromOptions() {
        boolean dirty = false;
        for (Map.Entry<String, class_304> e : BY_BUTTON.entrySet()) {
            CmdButton b = CmdMenuConfig.find(e.getKey());
            if (b == null) continue;
            class_3675.class_306 k = KeyBindingHelper.getBoundKeyOf(e.getValue());
            // Null, the method_16237 constant and negative codes are treated as unbound, which is
            // stored as keyType -1. dirty is set only on an actual change.
            if (k == null || k == class_3675.field_16237 || k.method_1444() < 0) {
                // 未绑定：清空按钮键位
                if (b.keyType != -1) {
                    b.keyType = -1;
                    b.keyCode = -1;
                    dirty = true;
                }
                continue;
            }
            int t = CmdKeyCombo.typeToInt(k.method_1442());
            // Unchanged buttons are skipped, so the file is saved only when something differs.
            if (b.keyType == t && b.keyCode == k.method_1444()) continue;
            b.keyType = t;
            b.keyCode = k.method_1444();
            dirty = true;
        }
        if (dirty) CmdMenuConfig.save();
    }

    // ---- 通过反射就地增删 Fabric 的已注册绑定列表（加锁） ----

    @SuppressWarnings("unchecked")
    private static List<Object> fabricList() {
        try {
            // Any reflection failure returns null, which turns addLive and removeLive into no-ops.
            Class<?> impl = Class.forName("net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl");
            Field f = impl.getDeclaredField("MODDED_KEY_BINDINGS");
            f.setAccessible(true);
            return (List<Object>) f.get(null);
        } catch (Throwable t) {
            return null; // 实现类或字段不可用：放弃就地增删
        }
    }

    private static void addLive(class_304 kb) {
        if (kb == null) return;
        List<Object> list = fabricList();
        if (list == null) return;
        // Locks on the list object itself while changing it.
        synchronized (list) {
            list.add(kb);
        }
    }

    private static void removeLive(class_304 kb) {
        if (kb == null) return;
        List<Object> list = fabricList();
        if (list == null) return;
        synchronized (list) {
            list.remove(kb);
        }
    }
}
