/*
 * Immutable value for a button or menu shortcut: a key kind (none, keyboard, mouse or scancode), a
 * code and three modifier flags. Static factories build it from button fields, from the Fabric
 * main keybinding plus the CmdMenuConfig flags, from raw key or mouse input, or from a vanilla
 * key. Instances convert back to vanilla keys and labels. Matching is split in two: baseEquals
 * compares kind and code, and modsMatchNow checks the live modifier state.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * 按钮快捷键：把「键盘/鼠标/扫描码」是哪一类、键码，以及 {@code shift}/{@code ctrl}/{@code alt}
 * 修饰键包在一起，比较、存储、显示都走它。
 */
public final class CmdKeyCombo {

    /** 未绑定。 */
    public static final int TYPE_NONE = -1;
    /** 键盘键（GLFW 键码）。 */
    public static final int TYPE_KEYS = 0;
    /** GLFW 鼠标键码。 */
    public static final int TYPE_MOUSE = 1;
    /** GLFW 扫描码。 */
    public static final int TYPE_SCANCODE = 2;

    /**
     * type holds one of the TYPE_ constants, and code is a GLFW key, mouse button or scancode
     * depending on it.
     */
    public final int type;
    public final int code;
    public final boolean shift;
    public final boolean ctrl;
    public final boolean alt;

    public CmdKeyCombo(int type, int code, boolean shift, boolean ctrl, boolean alt) {
        this.type = type;
        this.code = code;
        this.shift = shift;
        this.ctrl = ctrl;
        this.alt = alt;
    }

    public static CmdKeyCombo none() {
        return new CmdKeyCombo(TYPE_NONE, -1, false, false, false);
    }

    /** 从一个按钮的字段读。 */
    public static CmdKeyCombo ofButton(CmdButton b) {
        return new CmdKeyCombo(b.keyType, b.keyCode, b.shift, b.ctrl, b.alt);
    }

    /** 从 fabric 主快捷键的绑定读，修饰键取自 {@link CmdMenuConfig}。 */
    public static CmdKeyCombo ofMain() {
        return new CmdKeyCombo(keyBindingType(CmdKeybinds.main), keyBindingCode(CmdKeybinds.main),
                CmdMenuConfig.mainShift, CmdMenuConfig.mainCtrl, CmdMenuConfig.mainAlt);
    }

    /** 从一次按键读。 */
    public static CmdKeyCombo ofInput(class_11908 input, boolean shift, boolean ctrl, boolean alt) {
        return new CmdKeyCombo(TYPE_KEYS, input.comp_4795(), shift, ctrl, alt);
    }

    /** 从一次鼠标点按读。 */
    public static CmdKeyCombo ofMouse(int button, boolean shift, boolean ctrl, boolean alt) {
        return new CmdKeyCombo(TYPE_MOUSE, button, shift, ctrl, alt);
    }

    /** 从一个 vanilla 键读；未知或无效键得到未绑定的组合（保留修饰键）。 */
    public static CmdKeyCombo fromBoundKey(class_3675.class_306 key, boolean shift, boolean ctrl, boolean alt) {
        if (key == null || key == class_3675.field_16237 || key.method_1444() < 0) {
            return new CmdKeyCombo(TYPE_NONE, -1, shift, ctrl, alt);
        }
        return new CmdKeyCombo(typeToInt(key.method_1442()), key.method_1444(), shift, ctrl, alt);
    }

    /** 是否绑定了主键。 */
    public boolean bound() {
        // Both parts are needed: a valid type with code -1, or TYPE_NONE with any code, counts as
        // unbound.
        return type != TYPE_NONE && code >= 0;
    }

    /** 基键（类型+码）是否相同——不比修饰键。 */
    public boolean baseEquals(CmdKeyCombo other) {
        // Two unbound combos are never equal here, so an empty binding never clashes with another.
        return bound() && other.bound() && type == other.type && code == other.code;
    }

    public static int typeToInt(class_3675.class_307 t) {
        if (t == class_3675.class_307.field_1672) return TYPE_MOUSE;
        if (t == class_3675.class_307.field_1671) return TYPE_SCANCODE;
        // Any kind other than mouse or scancode, including keyboard, becomes TYPE_KEYS.
        return TYPE_KEYS;
    }

    public class_3675.class_307 vanillaType() {
        if (type == TYPE_MOUSE) return class_3675.class_307.field_1672;
        if (type == TYPE_SCANCODE) return class_3675.class_307.field_1671;
        // TYPE_NONE also falls through to the keyboard kind. toKey and label check bound() first,
        // so that case is not used for keys or display.
        return class_3675.class_307.field_1668;
    }

    /** 还原成 vanilla 键；未绑定时为未知键。 */
    public class_3675.class_306 toKey() {
        return bound() ? vanillaType().method_1447(code) : class_3675.field_16237;
    }

    /** 是否为修饰键：左右 Shift/Ctrl/Alt/Win（GLFW 键码 340..347）。 */
    public static boolean isModifierKey(int key) {
        return key == 340 || key == 344
                || key == 341 || key == 345
                || key == 342 || key == 346
                || key == 343 || key == 347;
    }

    /** GLFW 修饰键位掩码 → shift。 */
    public static boolean modsFromGlfw(int modifiers) {
        // The bits follow GLFW's modifier mask, with 1 for shift, 2 for ctrl and 4 for alt. A mask
        // of 6 gives ctrl and alt but not shift.
        return (modifiers & 1) != 0;
    }

    /** GLFW 修饰键位掩码 → ctrl。 */
    public static boolean ctrlFromGlfw(int modifiers) {
        return (modifiers & 2) != 0;
    }

    /** GLFW 修饰键位掩码 → alt。 */
    public static boolean altFromGlfw(int modifiers) {
        return (modifiers & 4) != 0;
    }

    /** 当前修饰键是否与本组合完全一致（命中判定用）。 */
    public boolean modsMatchNow(class_310 client) {
        class_1041 w = client.method_22683();
        // Left and right keys count the same. The test is exact, so holding a modifier the combo
        // does not ask for fails the match. Super keys are not checked.
        boolean s = class_3675.method_15987(w, 340)
                || class_3675.method_15987(w, 344);
        boolean c = class_3675.method_15987(w, 341)
                || class_3675.method_15987(w, 345);
        boolean a = class_3675.method_15987(w, 342)
                || class_3675.method_15987(w, 346);
        return s == shift && c == ctrl && a == alt;
    }

    /** 一个 fabric 快捷键的原始键码。 */
    public static int keyBindingCode(class_304 binding) {
        if (binding == null) return -1;
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(binding);
        // This returns whatever code the bound key has, without the unknown-key check that
        // keyBindingType applies.
        return key == null ? -1 : key.method_1444();
    }

    /** 一个 fabric 快捷键的绑定类型。 */
    public static int keyBindingType(class_304 binding) {
        if (binding == null) return TYPE_NONE;
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(binding);
        if (key == null || key == class_3675.field_16237 || key.method_1444() < 0) return TYPE_NONE;
        return typeToInt(key.method_1442());
    }

    /** "Shift+Ctrl+Alt+键名" 形式的显示文本。未绑定返回「未绑定」。 */
    public class_2561 label() {
        if (!bound()) {
            return class_2561.method_43470("未绑定")
                    .method_27692(class_124.field_1080);
        }
        StringBuilder sb = new StringBuilder();
        // The prefix order is fixed as Shift, Ctrl, Alt, so a combo with ctrl and alt reads
        // Ctrl+Alt+ before the key name.
        if (shift) sb.append("Shift+");
        if (ctrl) sb.append("Ctrl+");
        if (alt) sb.append("Alt+");
        // 键名用 vanilla 的本地化显示名。
        String prefix = sb.toString();
        class_2561 keyName = vanillaType().method_1447(code).method_27445();
        // Without modifiers, the vanilla key name is returned as is. Otherwise the prefix gets its
        // own formatting and the name is appended to it.
        if (prefix.isEmpty()) return keyName;
        return class_2561.method_43470(prefix)
                .method_27692(class_124.field_1068).method_10852(keyName);
    }

    /** 纯文本版。 */
    public String text() {
        // Same text as label without formatting, including the unbound text.
        return label().getString();
    }
}
