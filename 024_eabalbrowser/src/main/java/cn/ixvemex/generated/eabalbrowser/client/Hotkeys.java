/*
 * Creates one open-menu key binding and registers it through Fabric's KeyBindingHelper; if that
 * throws, the binding is kept unregistered and its key name is stored in a text file in the game
 * directory. A per-tick caller polls justPressed, which turns the binding's two reported states
 * into one trigger per press. Typed key names pass through parse and two alias tables filled in
 * the static block, then set or unbind changes the binding and persist saves it by the route init
 * took. Until init runs, binding is null and each method returns its fallback.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import cn.ixvemex.generated.eabalbrowser.EabalBrowserMod;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * 快捷键：注册一个「打开菜单」按键绑定（默认 N），可在 控制→键位 里改键。
 * 注册失败时退回备用文件存储键名。
 */
public final class Hotkeys {
    /** 独立的键位分组，出现在 控制→键位 列表里。 */
    public static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(EabalBrowserMod.id("browser"));

    /**
     * 78 is the GLFW code for N, the same value 'A' + 13 gives in the letter table below.
     */
    private static final int DEFAULT_KEY_CODE = 78; // 默认 N

    private static class_304 binding;
    /** 本次会话键位有没有成功进入「控制→键位」列表。 */
    private static boolean registered = true;
    /**
     * Remembers the previous poll for justPressed; resetState clears it.
     */
    private static boolean keyWasDown;

    /** 备用存储（官方注册路径失效时才用）：用户自定的键名。 */
    private static final Path STORED_KEY_FILE =
            FabricLoader.getInstance().getGameDir().resolve("eabal_hotkey.txt");

    private Hotkeys() {}

    /**
     * Must run before the other methods in this class.
     */
    public static void init() {
        class_304 created = new class_304(
                "key.eabal_browser.open_browser",
                class_3675.class_307.field_1668, // 键盘
                DEFAULT_KEY_CODE,
                CATEGORY);
        try {
            binding = KeyBindingHelper.registerKeyBinding(created);
        } catch (Throwable t) {
            // 注册失败不让客户端崩溃，改用未注册的绑定加备用文件。
            System.err.println("[eabal_browser] 快捷键未能进入按键绑定列表，改用备用存储："
                    + t);
            // registered changes only here, and persist uses it to choose where a changed key is
            // saved.
            registered = false;
            binding = created;
            // Only the unregistered path reapplies a stored key name.
            applyStored();
        }
    }

    /** 把当前键名写进备用文件（未注册路径专用；失败静默）。 */
    private static void saveStored() {
        if (binding == null) return;
        try {
            Files.writeString(STORED_KEY_FILE, binding.method_1428(), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {}
    }

    /** 开机把存着的键名套回 binding（失败就留默认 N）。 */
    private static void applyStored() {
        try {
            // With no file yet, the default key stays.
            if (binding == null || !Files.exists(STORED_KEY_FILE)) return;
            String v = Files.readString(STORED_KEY_FILE, StandardCharsets.UTF_8).trim();
            // Tested before parse, because parse strips this to unknown, which neither table
            // holds, so the cleared state could not be restored otherwise.
            if ("key.keyboard.unknown".equals(v)) {
                binding.method_1422(class_3675.field_16237);
                class_304.method_1426();
                return;
            }
            class_3675.class_306 key = parse(v);
            // An unrecognised name leaves the default N in place.
            if (key != null) {
                binding.method_1422(key);
                class_304.method_1426();
            }
        } catch (Throwable ignored) {}
    }

    /** 快捷键这一下有没有「刚按下」：读 key binding 的按下队列，按住期间不重复触发。 */
    public static boolean justPressed() {
        if (binding == null) return false;

        boolean consumed = binding.method_1436();
        boolean down = binding.method_1434();

        // Trace of one hold: the first poll has consumed and down true, so trigger is true and
        // keyWasDown is set; later polls with only down true give false; after release both are
        // false, keyWasDown clears and the next press triggers again.
        boolean trigger = consumed && !keyWasDown; // 已按住时不再算新的一次
        if (down) {
            keyWasDown = true;
        } else if (!consumed) {
            // A consumed press with down already false keeps keyWasDown set, so it clears only on
            // a poll where neither value is true.
            keyWasDown = false;
        }
        return trigger;
    }

    /** 重置按住状态（菜单刚打开时调，免得残留按键被当成新按一次）。 */
    public static void resetState() {
        keyWasDown = false;
    }

    /** 快捷键是否被清空（KEY_UNKNOWN）或尚未创建。 */
    public static boolean isUnbound() {
        // Also true before init has run.
        return binding == null || binding.method_1415();
    }

    /** 当前快捷键的可读名；未创建时显示「未注册」。 */
    public static class_2561 currentText() {
        return binding == null ? class_2561.method_43470("未注册") : binding.method_16007();
    }

    /**
     * 按用户输入的键名重新绑定快捷键（中英文键名、字母、F 键、小键盘、鼠标键等），立即生效。
     * 解析失败返回 false，绑定保持不变。落盘要另调 persist()。
     */
    public static boolean set(String raw) {
        class_3675.class_306 key = parse(raw);
        // An unknown name, or init not yet run, returns false without touching the binding.
        if (key == null || binding == null) return false;
        binding.method_1422(key);
        class_304.method_1426();
        return true;
    }

    /** 清空快捷键（空 InputUtil.Key）。落盘走 persist()/备用文件：存的是 KEY_UNKNOWN 也能套回来。 */
    public static void unbind() {
        if (binding == null) return;
        // field_16237 is the same value applyStored sets when the file holds key.keyboard.unknown.
        binding.method_1422(class_3675.field_16237);
        class_304.method_1426();
    }

    public static boolean isRegistered() {
        return registered;
    }

    /** 改键后落盘：已在列表 → 让 MC 写进 options.txt；没注册上 → 写备用文件，下次会话套回来。 */
    public static void persist(class_310 client) {
        if (registered) {
            // With no client or no field_1690 the call does nothing.
            if (client != null && client.field_1690 != null) {
                client.field_1690.method_1640();
            }
        } else {
            // The fallback file is written only on this path, so a registered session never
            // creates it.
            saveStored();
        }
    }

    public static class_304 binding() {
        return binding;
    }

    /** 把用户键名转成 InputUtil.Key；认不出返回 null（key.keyboard.* / 大小写 / 常见别名都收）。 */
    public static class_3675.class_306 parse(String raw) {
        if (raw == null) return null;
        // Locale.ROOT keeps lower-casing independent of the system locale.
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return null;

        // 先剥掉 key.keyboard. / key.mouse. / key. 前缀，再把空格和连字符归一成下划线后查表。
        if (s.startsWith("key.keyboard.")) {
            // Dots after this prefix become underscores, so key.keyboard.left.shift becomes
            // left_shift and maps to 340. The longer prefixes are tested first because key. would
            // match them too.
            s = s.substring("key.keyboard.".length()).replace('.', '_');
        } else if (s.startsWith("key.mouse.")) {
            s = s.substring("key.mouse.".length());
        } else if (s.startsWith("key.")) {
            s = s.substring("key.".length());
        }
        // Example: Page Up → page up → page_up → 266.
        s = s.replace(' ', '_').replace('-', '_');

        // The keyboard table is consulted first, so a name present in both tables resolves as a
        // keyboard key.
        Integer code = KEYBOARD.get(s);
        if (code != null) return class_3675.class_307.field_1668.method_1447(code);
        Integer mouseCode = MOUSE.get(s);
        if (mouseCode != null) return class_3675.class_307.field_1672.method_1447(mouseCode);
        return null;
    }

    /** 一览的易读提示（给 GUI 显示）。 */
    public static String hint() {
        return "可用键名：字母 A-Z、数字 0-9、功能键 F1-F12、小键盘 KP_0-KP_9；"
                + "SPACE / TAB / ENTER / ESCAPE / BACKSPACE / DELETE / INSERT / HOME / END / PAGE_UP / PAGE_DOWN / UP / DOWN / LEFT / RIGHT / SHIFT / CTRL / ALT / SUPER / CAPS_LOCK / GRAVE / MINUS / EQUAL / COMMA / PERIOD / SLASH / SEMICOLON / APOSTROPHE / LEFT_BRACKET / RIGHT_BRACKET / MOUSE_LEFT / MOUSE_RIGHT / MOUSE_MIDDLE。"
                + "也可以用中文（空格、回车、上、下、左、右）或原始键名 key.keyboard.n。";
    }

    /** 键盘键：字母 / 数字 / F 键 / 小键盘 / 常用控制键，含常用别名（GLFW 键码）。 */
    private static final Map<String, Integer> KEYBOARD = new LinkedHashMap<>();
    /** 鼠标键。 */
    private static final Map<String, Integer> MOUSE = new LinkedHashMap<>();

    static {
        // Letters map to 'A' + i, so a → 65 and z → 90; digits map to '0' + i, so 7 → 55.
        for (int i = 0; i < 26; i++) KEYBOARD.put(String.valueOf((char) ('a' + i)), 'A' + i);
        for (int i = 0; i <= 9; i++) KEYBOARD.put(String.valueOf(i), '0' + i);
        // Example: f5 → 290 + 4 = 294.
        for (int f = 1; f <= 12; f++) KEYBOARD.put("f" + f, 290 + (f - 1)); // GLFW_KEY_F1 ~ F12
        // Example: kp_3 → 320 + 3 = 323.
        for (int i = 0; i <= 9; i++) KEYBOARD.put("kp_" + i, 320 + i);

        put(KEYBOARD, 32, "space", "spacebar", "空格");
        put(KEYBOARD, 258, "tab", "制表符");
        put(KEYBOARD, 257, "enter", "return", "回车");
        put(KEYBOARD, 256, "escape", "esc", "退出");
        put(KEYBOARD, 259, "backspace", "退格");
        put(KEYBOARD, 261, "delete", "del", "删除");
        put(KEYBOARD, 260, "insert", "ins");
        put(KEYBOARD, 268, "home", "首页");
        put(KEYBOARD, 269, "end", "结尾");
        put(KEYBOARD, 266, "page_up", "pageup", "pgup", "上页");
        put(KEYBOARD, 267, "page_down", "pagedown", "pgdn", "下页");
        put(KEYBOARD, 265, "up", "arrow_up", "上", "上箭头");
        put(KEYBOARD, 264, "down", "arrow_down", "下", "下箭头");
        put(KEYBOARD, 263, "left", "arrow_left", "左", "左箭头");
        put(KEYBOARD, 262, "right", "arrow_right", "右", "右箭头");
        // Bare shift, ctrl, alt and super share the left-hand key's code.
        put(KEYBOARD, 340, "shift", "left_shift", "lshift");
        put(KEYBOARD, 344, "right_shift", "rshift");
        put(KEYBOARD, 341, "ctrl", "control", "left_ctrl", "left_control", "lctrl");
        put(KEYBOARD, 345, "right_ctrl", "right_control", "rctrl");
        put(KEYBOARD, 342, "alt", "left_alt", "lalt");
        put(KEYBOARD, 346, "right_alt", "ralt");
        put(KEYBOARD, 343, "super", "win", "cmd", "left_super");
        put(KEYBOARD, 347, "right_super");
        put(KEYBOARD, 96, "grave", "backtick", "accent");
        put(KEYBOARD, 45, "minus", "-");
        put(KEYBOARD, 61, "equal", "=");
        put(KEYBOARD, 44, "comma", ",");
        put(KEYBOARD, 46, "period", ".");
        put(KEYBOARD, 47, "slash", "/");
        put(KEYBOARD, 92, "backslash", "back_slash");
        put(KEYBOARD, 59, "semicolon", ";");
        put(KEYBOARD, 39, "apostrophe", "quote", "'");
        put(KEYBOARD, 91, "left_bracket", "lbracket");
        put(KEYBOARD, 93, "right_bracket", "rbracket");
        put(KEYBOARD, 280, "caps_lock", "caps");
        put(KEYBOARD, 282, "num_lock");
        put(KEYBOARD, 281, "scroll_lock");
        put(KEYBOARD, 283, "print_screen", "prtsc");
        put(KEYBOARD, 284, "pause");
        put(KEYBOARD, 334, "kp_add");
        put(KEYBOARD, 332, "kp_multiply");
        put(KEYBOARD, 330, "kp_decimal");
        put(KEYBOARD, 335, "kp_enter");

        // Reached only when the keyboard table has no entry for the name.
        put(MOUSE, 0, "mouse_left", "lmb", "鼠标左键");
        put(MOUSE, 1, "mouse_right", "rmb", "鼠标右键");
        put(MOUSE, 2, "mouse_middle", "mmb", "鼠标中键");
        put(MOUSE, 3, "mouse_side_1", "鼠标侧键1");
        put(MOUSE, 4, "mouse_side_2", "鼠标侧键2");
    }

    private static void put(Map<String, Integer> map, int code, String... names) {
        // A name already present is overwritten, so the later put wins.
        for (String n : names) map.put(n, code);
    }
}
