/*
 * Applies the configured rake-placement and bestiary-record keys to their KeyMappings on each
 * client tick once the client config has loaded. The first loaded tick records both strings and
 * applies only those that differ from the defaults "J" and "Y". Later ticks apply a binding only
 * when its string has changed since the last tick. parse tries full key names, mouse buttons,
 * named keys, function keys and then single characters. apply falls back to the mapping's default
 * key when parsing fails, and rebuilds the lookup table only when the key actually changes.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.MachineryConfig;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.InputConstants.Key;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.lwjgl.glfw.GLFW;

/**
 * 将客户端配置中的快捷键（耙放置、图鉴记录）应用到对应的 {@link KeyMapping}。
 */
@EventBusSubscriber(modid = "machinery_legend", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ConfigKeyBinder {
    // 命名键到 GLFW 键码。
    private static final Map<String, Integer> NAMED_KEYS = Map.ofEntries(
        Map.entry("space", GLFW.GLFW_KEY_SPACE),
        Map.entry("tab", GLFW.GLFW_KEY_TAB),
        Map.entry("enter", GLFW.GLFW_KEY_ENTER),
        Map.entry("return", GLFW.GLFW_KEY_ENTER),
        Map.entry("esc", GLFW.GLFW_KEY_ESCAPE),
        Map.entry("escape", GLFW.GLFW_KEY_ESCAPE),
        Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE),
        Map.entry("delete", GLFW.GLFW_KEY_DELETE),
        Map.entry("del", GLFW.GLFW_KEY_DELETE),
        Map.entry("insert", GLFW.GLFW_KEY_INSERT),
        Map.entry("ins", GLFW.GLFW_KEY_INSERT),
        Map.entry("home", GLFW.GLFW_KEY_HOME),
        Map.entry("end", GLFW.GLFW_KEY_END),
        Map.entry("pageup", GLFW.GLFW_KEY_PAGE_UP),
        Map.entry("pgup", GLFW.GLFW_KEY_PAGE_UP),
        Map.entry("pagedown", GLFW.GLFW_KEY_PAGE_DOWN),
        Map.entry("pgdn", GLFW.GLFW_KEY_PAGE_DOWN),
        Map.entry("up", GLFW.GLFW_KEY_UP),
        Map.entry("down", GLFW.GLFW_KEY_DOWN),
        Map.entry("left", GLFW.GLFW_KEY_LEFT),
        Map.entry("right", GLFW.GLFW_KEY_RIGHT),
        Map.entry("shift", GLFW.GLFW_KEY_LEFT_SHIFT),
        Map.entry("lshift", GLFW.GLFW_KEY_LEFT_SHIFT),
        Map.entry("rshift", GLFW.GLFW_KEY_RIGHT_SHIFT),
        Map.entry("ctrl", GLFW.GLFW_KEY_LEFT_CONTROL),
        Map.entry("control", GLFW.GLFW_KEY_LEFT_CONTROL),
        Map.entry("lctrl", GLFW.GLFW_KEY_LEFT_CONTROL),
        Map.entry("rctrl", GLFW.GLFW_KEY_RIGHT_CONTROL),
        Map.entry("alt", GLFW.GLFW_KEY_LEFT_ALT),
        Map.entry("lalt", GLFW.GLFW_KEY_LEFT_ALT),
        Map.entry("ralt", GLFW.GLFW_KEY_RIGHT_ALT),
        Map.entry("capslock", GLFW.GLFW_KEY_CAPS_LOCK),
        Map.entry("numlock", GLFW.GLFW_KEY_NUM_LOCK),
        Map.entry("printscreen", GLFW.GLFW_KEY_PRINT_SCREEN),
        Map.entry("pause", GLFW.GLFW_KEY_PAUSE),
        Map.entry("lwin", GLFW.GLFW_KEY_LEFT_SUPER),
        Map.entry("rwin", GLFW.GLFW_KEY_RIGHT_SUPER));

    /** 单个标点字符到 GLFW 键码。 */
    private static final Map<Character, Integer> PUNCTUATION_KEYS = Map.ofEntries(
        Map.entry('-', GLFW.GLFW_KEY_MINUS),
        Map.entry('=', GLFW.GLFW_KEY_EQUAL),
        Map.entry('[', GLFW.GLFW_KEY_LEFT_BRACKET),
        Map.entry(']', GLFW.GLFW_KEY_RIGHT_BRACKET),
        Map.entry('\\', GLFW.GLFW_KEY_BACKSLASH),
        Map.entry(';', GLFW.GLFW_KEY_SEMICOLON),
        Map.entry('\'', GLFW.GLFW_KEY_APOSTROPHE),
        Map.entry(',', GLFW.GLFW_KEY_COMMA),
        Map.entry('.', GLFW.GLFW_KEY_PERIOD),
        Map.entry('/', GLFW.GLFW_KEY_SLASH),
        Map.entry('`', GLFW.GLFW_KEY_GRAVE_ACCENT));

    /** 上次从配置读取的每个绑定的值，使变更只应用一次。 */
    private static String lastRakeKey;
    private static String lastBestiaryKey;
    /**
     * False until the first tick that finds the config loaded; that tick takes the setup branch
     * instead of the change check.
     */
    private static boolean initialized;

    private ConfigKeyBinder() {}

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        // 客户端配置尚未加载时不读取，键位保持默认。
        if (!MachineryConfig.CLIENT_SPEC.isLoaded()) {
            return;
        }

        // Read every tick; comparing them with the last values is what detects edits made while
        // the game runs.
        String rakeKey = MachineryConfig.rakeKey();
        String bestiaryKey = MachineryConfig.bestiaryKey();

        if (!initialized) {
            initialized = true;
            lastRakeKey = rakeKey;
            lastBestiaryKey = bestiaryKey;
            // 仅当配置不同于默认键位时才写入。
            if (!"J".equals(rakeKey)) {
                // When the config holds the default "J", nothing is applied and the mapping keeps
                // whatever key it currently has.
                apply(RakeKey.PLACE_RAKE_KEY, rakeKey);
            }
            if (!"Y".equals(bestiaryKey)) {
                apply(BestiaryKey.RECORD_KEY, bestiaryKey);
            }
            // The last-seen values were just set to the current ones, so the change checks below
            // would find nothing this tick.
            return;
        }

        // Objects.equals tolerates a null config value. Example: changing "K" to "L" applies once,
        // and later ticks see no difference.
        if (!Objects.equals(rakeKey, lastRakeKey)) {
            lastRakeKey = rakeKey;
            apply(RakeKey.PLACE_RAKE_KEY, rakeKey);
        }
        if (!Objects.equals(bestiaryKey, lastBestiaryKey)) {
            lastBestiaryKey = bestiaryKey;
            apply(BestiaryKey.RECORD_KEY, bestiaryKey);
        }
    }

    /** 解析 {@code configured} 并将 {@code mapping} 设置到该键；空串不处理，无法识别时回到默认键位。 */
    private static void apply(KeyMapping mapping, String configured) {
        // Null or blank strings leave the binding untouched instead of resetting it to the
        // default.
        if (configured == null || configured.trim().isEmpty()) {
            return;
        }
        Key key = parse(configured);
        // An unrecognised string such as "foo" puts the mapping back on its default key.
        Key resolved = (key != null) ? key : mapping.getDefaultKey();
        // Setting the key and rebuilding the table happen only on a real change, so re-applying
        // the same key does nothing.
        if (!resolved.equals(mapping.getKey())) {
            mapping.setKey(resolved);
            // 重建键位映射查找表，使变更生效。
            KeyMapping.resetMapping();
        }
    }

    /** 将配置键名解析为 {@link Key}，无法识别时返回 null。 */
    static Key parse(String input) {
        if (input == null) {
            return null;
        }
        String trimmed = input.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        // Locale.ROOT keeps lower-casing independent of the system language; the lowered form is
        // used for every match except single characters.
        String n = trimmed.toLowerCase(Locale.ROOT);

        // 完整键名：key.* 或 scancode.*。
        if (n.startsWith("key.") || n.startsWith("scancode.")) {
            Key fromMask;
            try {
                // Full names such as "key.keyboard.j" go straight to InputConstants; a name it
                // rejects, or one that maps to UNKNOWN, yields null.
                fromMask = InputConstants.getKey(n);
            } catch (IllegalArgumentException e) {
                return null;
            }
            return (fromMask != null && fromMask != InputConstants.UNKNOWN) ? fromMask : null;
        }

        // 鼠标键：「mouse1」、「mouseleft」、「mouseright」、「mousemiddle」。
        if (n.startsWith("mouse")) {
            // Both "mouse3" and "mousebutton3" leave "3" here.
            String num = n.substring("mouse".length());
            if (num.startsWith("button")) {
                num = num.substring("button".length());
            }
            if (!num.isEmpty()) {
                try {
                    int button = Integer.parseInt(num);
                    // Config numbers are 1-based and GLFW's are 0-based, so "mouse4" becomes
                    // button 3. A number outside 1..8, such as "mouse9", returns null at once.
                    if (button >= 1 && button <= 8) {
                        return InputConstants.Type.MOUSE.getOrCreate(button - 1); // GLFW 从 0 起
                    }
                    return null;
                } catch (NumberFormatException ignored) {
                    // 不是数字，继续按名称匹配。
                }
            }
            // "mouseleft" reaches this point because parseInt("left") failed. A mouse name
            // matching none of these falls through to the named-key lookup.
            if (n.equals("mouseleft")) {
                return InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_LEFT);
            }
            if (n.equals("mouseright")) {
                return InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            }
            if (n.equals("mousemiddle")) {
                return InputConstants.Type.MOUSE.getOrCreate(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
            }
        }

        // 命名键：空格、回车、ESC、退格等。
        Integer named = NAMED_KEYS.get(n);
        // Aliases share codes, e.g. "esc" and "escape" both give GLFW_KEY_ESCAPE.
        if (named != null) {
            return InputConstants.Type.KEYSYM.getOrCreate(named);
        }

        // 功能键：f1..f25。
        if (n.length() > 1 && n.charAt(0) == 'f') {
            // "f5" gives GLFW_KEY_F1+4. "f26" and "fx" are rejected, while a lone "f" skips this
            // branch and is read as the letter F below.
            try {
                int f = Integer.parseInt(n.substring(1));
                if (f >= 1 && f <= 25) {
                    return InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_F1 + f - 1);
                }
            } catch (NumberFormatException ignored) {
                // 不是功能键，跳过。
            }
        }

        // 单字符：字母、数字及标点。
        if (trimmed.length() == 1) {
            // Uses the trimmed original, upper-cased, so "j" gives GLFW_KEY_A+9, the J key; digits
            // map the same way from GLFW_KEY_0.
            char c = Character.toUpperCase(trimmed.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_A + (c - 'A'));
            }
            if (c >= '0' && c <= '9') {
                return InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_0 + (c - '0'));
            }
            // Upper-casing leaves punctuation unchanged, so the lookup still matches.
            Integer punct = PUNCTUATION_KEYS.get(c);
            if (punct != null) {
                return InputConstants.Type.KEYSYM.getOrCreate(punct);
            }
        }

        // Anything matched by no rule is unrecognised; apply then falls back to the default key.
        return null;
    }
}
