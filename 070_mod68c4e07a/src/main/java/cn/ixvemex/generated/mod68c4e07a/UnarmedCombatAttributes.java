/*
 * Chooses the fist-style attack animations used for unarmed or non-weapon attacks. resolve first
 * asks BetterCombatBridge for the attributes at the trimmed configured id, and only falls back to
 * a JSON file bundled in the jar when that yields null. The bundled file is read and parsed at
 * most once under double-checked locking, and a failed read is cached as null. Parsing accepts a
 * wrapped "attributes" object or a bare one, and also looks for an attack list inside "mainhand".
 * Small helpers return defaults instead of throwing, so malformed pieces are simply skipped.
 */
package cn.ixvemex.generated.mod68c4e07a;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * 空手/非武器攻击时「用什么拳套动画」的取数：首选配置 id 指向的 Better Combat
 * 攻击属性，取不到时退回 jar 内自带的拳套 JSON。两条来源得到同一形态的
 * {@link BetterCombatBridge.ResolvedWeapon}。
 */
public final class UnarmedCombatAttributes {

    static final String BUNDLED_PATH = "data/mod_68c4e07a/unarmed/fist.json"; // 拳套攻击属性 JSON 在 jar 内的位置

    private static volatile boolean bundledTried;           // 自带文件只试读一次
    /**
     * Cached result of the single parse. It is null both before the attempt and after a failed
     * one, so only bundledTried tells those two cases apart.
     */
    private static volatile BetterCombatBridge.ResolvedWeapon bundledWeapon;

    private UnarmedCombatAttributes() {
    }

    /** @return 优先「Better Combat 属性表里的拳套」，再退回 jar 内自带的拳套；都拿不到返回 null。 */
    public static BetterCombatBridge.ResolvedWeapon resolve() {
        // 第一优先：按配置 id 从 Better Combat 取拳套属性
        BetterCombatBridge.ResolvedWeapon fromRegistry = fromBetterCombatRegistry();
        if (fromRegistry != null) {
            GolemCompatHooks.debug("空手/非武器 → 用 Better Combat 属性表 %s 的拳套动画（%d 式）",
                    configuredId(), fromRegistry.attackCount());
            return fromRegistry;
        }
        // 第二优先：jar 内自带的拳套 JSON 文件
        BetterCombatBridge.ResolvedWeapon weapon = bundled();
        if (weapon != null) {
            GolemCompatHooks.debug("空手/非武器 → 用 jar 内自带拳套文件 %s 的动画（%d 式）",
                    BUNDLED_PATH, weapon.attackCount());
        }
        // Null here means both sources failed, and callers must handle that case.
        return weapon;
    }

    /** 按配置 id 从 Better Combat 取拳套属性并解析；取不到/出错返回 null。 */
    private static BetterCombatBridge.ResolvedWeapon fromBetterCombatRegistry() {
        String id = configuredId();
        // A null, empty or whitespace-only setting skips the registry lookup entirely.
        if (id == null) {
            return null;
        }
        try {
            // Any throwable, including an id the ResourceLocation constructor rejects, is logged
            // and turned into null, so resolve falls through to the bundled file.
            return BetterCombatBridge.resolveById(new ResourceLocation(id));
        } catch (Throwable t) {
            GolemCompatHooks.debug("按 id [%s] 取 Better Combat 拳套属性失败: %s", id, t);
            return null;
        }
    }

    private static String configuredId() {
        String id = AnimConfig.UNARMED_ATTRIBUTES_ID.get();
        if (id == null) {
            return null;
        }
        // Example: " mod:fist " becomes "mod:fist", and "   " becomes empty and then null.
        id = id.trim();
        return id.isEmpty() ? null : id;
    }

    private static BetterCombatBridge.ResolvedWeapon bundled() {
        // Both fields are volatile, and bundledWeapon is written before bundledTried. A thread
        // that sees true on this unlocked check therefore also sees the stored result.
        if (!bundledTried) {
            synchronized (UnarmedCombatAttributes.class) {
                if (!bundledTried) {
                    bundledWeapon = parseBundled();
                    bundledTried = true; // 失败也算试过，避免每次都重读一次 jar
                }
            }
        }
        return bundledWeapon;
    }

    private static BetterCombatBridge.ResolvedWeapon parseBundled() {
        // try-with-resources accepts a null stream and skips closing it, so the null check inside
        // still works.
        try (InputStream in = openBundled()) {
            if (in == null) {
                GolemCompatHooks.debug("jar 内没有找到 %s，拳套动画兜底不可用", BUNDLED_PATH);
                return null;
            }
            JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<String> anims = new ArrayList<>();
            List<Float> ups = new ArrayList<>();
            boolean twoHanded = collect(root, anims, ups);
            // A file with no usable animations is treated the same as a missing one.
            if (anims.isEmpty()) {
                GolemCompatHooks.debug("%s 里没有可用的 animation 字段", BUNDLED_PATH);
                return null;
            }
            GolemCompatHooks.debug("已载入 jar 内拳套属性 %s：%d 式，首式 %s，twoHanded=%b",
                    BUNDLED_PATH, anims.size(), anims.get(0), twoHanded);
            // collect adds to anims and ups in pairs, so both arrays have equal length and index i
            // pairs an animation with its upswing.
            return BetterCombatBridge.ResolvedWeapon.of(anims.toArray(new String[0]), toFloatArray(ups), twoHanded);
        } catch (Throwable t) {
            GolemCompatHooks.debug("解析 %s 失败: %s", BUNDLED_PATH, t);
            return null;
        }
    }

    private static InputStream openBundled() {
        try {
            // 先用本类的类加载器按相对路径读，读不到再按绝对路径读
            ClassLoader loader = UnarmedCombatAttributes.class.getClassLoader();
            InputStream in = loader.getResourceAsStream(BUNDLED_PATH);
            return in != null ? in : UnarmedCombatAttributes.class.getResourceAsStream("/" + BUNDLED_PATH);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 自带文件同时兼容 Better Combat 的查询结构（{@code {"attributes":{...}}}）与「裸查询体」
     * （{@code {"attacks":[...], ...}}）：把 attacks 的 animation/upswing 收齐，并返回 two_handed。
     */
    private static boolean collect(JsonElement root, List<String> anims, List<Float> ups) {
        JsonObject object = asObject(root);
        if (object == null) {
            // A root that is not an object leaves both lists empty, which parseBundled reports as
            // having no animations.
            return false;
        }
        JsonObject attrs = asObject(object.get("attributes"));
        if (attrs == null) {
            // If "attributes" is missing or is not an object, the root itself is read as the
            // attribute body.
            attrs = object;
        }
        JsonArray array = attrs.getAsJsonArray("attacks");
        if (array == null) {
            // Without a top-level "attacks" array, the list is taken from mainhand.attacks
            // instead.
            JsonObject mainhand = asObject(attrs.get("mainhand"));
            array = mainhand == null ? null : mainhand.getAsJsonArray("attacks");
        }
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.size(); i++) {
            JsonObject attack = asObject(array.get(i));
            if (attack == null) {
                continue;
            }
            // Entries that are not objects, or that lack a non-blank animation, are skipped before
            // any upswing is added, which keeps the two lists aligned.
            String anim = optString(attack, "animation");
            if (anim == null || anim.trim().isEmpty()) {
                continue;
            }
            anims.add(anim.trim());
            // A missing or non-numeric upswing defaults to 1.0, so {"animation":"a"} yields
            // upswing 1.0.
            ups.add(optFloat(attack, "upswing", 1.0f));
        }
        // two_handed is read from the same body that held the attacks, and is false when it is
        // missing or cannot be read as a boolean.
        return optBoolean(attrs, "two_handed");
    }

    // —— 容错解析的小工具：取不到或类型不符时返回默认值 ——

    private static JsonObject asObject(JsonElement element) {
        try {
            // A JSON null arrives as a JsonNull rather than Java null. It reaches getAsJsonObject,
            // throws there, and is caught, so it returns null.
            return element == null ? null : element.getAsJsonObject();
        } catch (Throwable t) {
            return null;
        }
    }

    private static String optString(JsonObject object, String key) {
        try {
            JsonElement element = object.get(key);
            // getAsString on a number returns its text, while an object or array throws and yields
            // null.
            return element == null ? null : element.getAsString();
        } catch (Throwable t) {
            return null;
        }
    }

    private static float optFloat(JsonObject object, String key, float fallback) {
        try {
            JsonElement element = object.get(key);
            return element == null ? fallback : element.getAsFloat();
        } catch (Throwable t) {
            return fallback;
        }
    }

    private static boolean optBoolean(JsonObject object, String key) {
        try {
            JsonElement element = object.get(key);
            return element != null && element.getAsBoolean();
        } catch (Throwable t) {
            return false;
        }
    }

    private static float[] toFloatArray(List<Float> values) {
        float[] out = new float[values.size()];
        for (int i = 0; i < out.length; i++) {
            // Each Float is unboxed. None can be null, because collect only adds optFloat results.
            out[i] = values.get(i);
        }
        return out;
    }
}
