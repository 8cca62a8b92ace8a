/*
 * Keeps smelting rules keyed by namespaced input item id. Six fixed builtins are combined with
 * entries read from a JSON file in the Fabric config directory, and applyCustom uses the result to
 * replace, keep or suppress the class_1874 it receives for a container's first slot. The editing
 * methods change the recipes map and removedInputs set under the instance lock, write the file
 * through saveConfig and then call FlamingSmeltCache.invalidate. Lookups go through find, where a
 * removed input hides both layers and a configured entry shadows a builtin. Each class_1874 built
 * by applyCustom is kept in the static APPLIED map so appliedRecipe can return it by id.
 */
package cn.ixvemex.generated.flaming;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1874;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3859;
import net.minecraft.class_3861;
import net.minecraft.class_3862;
import net.minecraft.class_3956;
import net.minecraft.class_7709;
import net.minecraft.class_7923;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SmeltRules {
    private static final Logger LOGGER = LogManager.getLogger("fl_flaming_remastered");
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("fl_flaming_remastered_smelt.json");
    /**
     * Fallbacks used when neither the spec nor a class_1874 with the same output supplies a value;
     * for types other than field_17546 the cook time is halved, so 200 becomes 100.
     */
    public static final float DEFAULT_EXPERIENCE = 0.35F;
    public static final int DEFAULT_COOK_TIME = 200;

    /**
     * A null field means unset. For blast and smoker only an explicit FALSE blocks that type; null
     * counts as allowed.
     */
    public record SmeltSpec(String output, int count, Integer furnaceTime, Integer blastTime, Float experience,
                            Boolean blast, Boolean smoker) {
        /**
         * Ignores blast and smoker; applyCustom checks allows before bare, so this only decides
         * whether an allowed type keeps the incoming class_1874 unchanged.
         */
        public boolean bare() { return count == 1 && furnaceTime == null && blastTime == null && experience == null; }
        public boolean blastAllowed() { return blast == null || blast; }
        public boolean smokerAllowed() { return smoker == null || smoker; }
    }

    /**
     * Filled once by the constructor and never written to the file; recipes and removedInputs
     * mirror the file's two sections.
     */
    private final Map<String, SmeltSpec> builtins = new LinkedHashMap<>();
    private final Map<String, SmeltSpec> recipes = new LinkedHashMap<>();
    /**
     * An input listed here is hidden from find and getEditableItems even if a builtin exists for
     * it; the seven-argument setRecipe takes it out again.
     */
    private final Set<String> removedInputs = new LinkedHashSet<>();

    /** 由 applyCustom 生成的配方，按配方 ID 缓存。 */
    private static final Map<class_2960, class_1874> APPLIED =
            new ConcurrentHashMap<>();

    public static class_1874 appliedRecipe(class_2960 id) {
        // A null id returns null instead of reaching ConcurrentHashMap.get, which rejects null
        // keys.
        return id == null ? null : APPLIED.get(id);
    }

    public SmeltRules() {
        // Example: raw_copper_block gives copper_block with furnaceTime 1800, blastTime 900 and
        // experience 6.3, with the smoker type disabled.
        addBuiltin("minecraft:raw_copper_block", "minecraft:copper_block", 1800, 900, 6.3F, true, false);
        addBuiltin("minecraft:raw_iron_block", "minecraft:iron_block", 1800, 900, 6.3F, true, false);
        addBuiltin("minecraft:raw_gold_block", "minecraft:gold_block", 1800, 900, 9.0F, true, false);
        // Uses the count overload, so one gilded_blackstone yields two gold nuggets.
        addBuiltin("minecraft:gilded_blackstone", "minecraft:gold_nugget", 2, 200, 100, 0.35F, true, false);
        // Null times and experience leave applyCustom to use effectiveTime and the experience
        // fallbacks.
        addBuiltin("minecraft:rotten_flesh", "minecraft:leather", null, null, null, true, true);
        addBuiltin("minecraft:seagrass", "minecraft:slime_ball", null, null, null, true, true);
    }

    private void addBuiltin(String input, String output, Integer furnaceTime, Integer blastTime, Float experience, boolean blast, boolean smoker) {
        // true is stored as null and false as FALSE, so only a disabled type is recorded in the
        // spec.
        builtins.put(input, new SmeltSpec(output, 1, furnaceTime, blastTime, experience, blast ? null : Boolean.FALSE, smoker ? null : Boolean.FALSE));
    }

    private void addBuiltin(String input, String output, int count, Integer furnaceTime, Integer blastTime, Float experience, boolean blast, boolean smoker) {
        // A count below 1 is clamped to 1.
        builtins.put(input, new SmeltSpec(output, Math.max(1, count), furnaceTime, blastTime, experience, blast ? null : Boolean.FALSE, smoker ? null : Boolean.FALSE));
    }

    public synchronized void loadConfig() {
        // Cleared before reading, so if parsing throws partway, the entries read before the
        // failure stay in place; the exception is only logged.
        recipes.clear();
        removedInputs.clear();
        try {
            if (Files.exists(CONFIG_PATH)) {
                try (BufferedReader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    if (root.has("recipes") && root.get("recipes").isJsonObject()) {
                        root.getAsJsonObject("recipes").entrySet().forEach(entry -> {
                            SmeltSpec spec = readSpec(entry.getValue());
                            // Keys are normalized, so "stone" and "minecraft:stone" land on the
                            // same entry and the later one wins; entries readSpec rejects are
                            // skipped.
                            if (spec != null) recipes.put(normalize(entry.getKey()), spec);
                        });
                    }
                    if (root.has("removed") && root.get("removed").isJsonArray()) {
                        // A non-string element makes getAsString throw, which the outer catch
                        // logs, ending the rest of the load.
                        root.getAsJsonArray("removed").forEach(element -> removedInputs.add(normalize(element.getAsString())));
                    }
                }
            } else saveConfig();
        } catch (Exception e) {
            LOGGER.warn("无法读取 fl_flaming_remastered_smelt.json，将使用默认燃烧配方", e);
        }
        // Runs after both success and failure so cached lookups never outlive a reload.
        FlamingSmeltCache.invalidate();
    }

    private static String normalize(String raw) {
        class_2960 id = parseId(raw);
        // An id that cannot be parsed is kept as raw text; "iron_ore" becomes
        // "minecraft:iron_ore".
        return id == null ? raw : id.toString();
    }

    /** 兼容 {输入:输出} 简写与对象写法 */
    private static SmeltSpec readSpec(JsonElement value) {
        if (value == null) return null;
        // Shorthand form: a plain string value becomes a spec with only output set and count 1.
        if (value.isJsonPrimitive()) return new SmeltSpec(value.getAsString(), 1, null, null, null, null, null);
        if (!value.isJsonObject()) return null;
        JsonObject o = value.getAsJsonObject();
        // Any primitive is accepted as output, so a number is read back as its string form.
        if (!o.has("output") || !o.get("output").isJsonPrimitive()) return null;
        String output = o.get("output").getAsString();
        Integer furnaceTime = readPositiveInt(o, "furnaceTime");
        Integer blastTime = readPositiveInt(o, "blastTime");
        Float experience = null;
        if (o.has("experience") && o.get("experience").isJsonPrimitive()) {
            // Negative or unreadable experience stays null; 0 is kept.
            try { float f = o.get("experience").getAsFloat(); if (f >= 0) experience = f; } catch (Exception ignored) {}
        }
        Boolean blast = o.has("blast") && o.get("blast").isJsonPrimitive() ? o.get("blast").getAsBoolean() : null;
        Boolean smoker = o.has("smoker") && o.get("smoker").isJsonPrimitive() ? o.get("smoker").getAsBoolean() : null;
        // A missing count, 0 or a negative count gives 1.
        int count = readPositiveInt(o, "count") == null ? 1 : readPositiveInt(o, "count");
        return new SmeltSpec(output, count, furnaceTime, blastTime, experience, blast, smoker);
    }

    private static Integer readPositiveInt(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonPrimitive()) {
            // Values below 1 and unreadable values both return null, so 0 in the file means unset.
            try { int v = o.get(key).getAsInt(); return v >= 1 ? v : null; } catch (Exception ignored) {}
        }
        return null;
    }

    public synchronized void saveConfig() {
        try {
            // Rewrites the whole file on one line from recipes and removedInputs, with a trailing
            // line separator; builtins are not included.
            Files.createDirectories(CONFIG_PATH.getParent());
            JsonObject root = new JsonObject();
            JsonObject r = new JsonObject();
            recipes.forEach((input, spec) -> {
                // Plain specs are written as shorthand strings, which readSpec turns back into an
                // identical spec.
                if (isPlain(spec)) {
                    r.addProperty(input, spec.output());
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("output", spec.output());
                    // Fields still at their defaults are omitted so the file reads back to the
                    // same spec.
                    if (spec.count() != 1) o.addProperty("count", spec.count());
                    if (spec.furnaceTime() != null) o.addProperty("furnaceTime", spec.furnaceTime());
                    if (spec.blastTime() != null) o.addProperty("blastTime", spec.blastTime());
                    if (spec.experience() != null) o.addProperty("experience", spec.experience());
                    if (spec.blast() != null) o.addProperty("blast", spec.blast());
                    if (spec.smoker() != null) o.addProperty("smoker", spec.smoker());
                    r.add(input, o);
                }
            });
            JsonArray removed = new JsonArray(); removedInputs.forEach(removed::add);
            root.add("recipes", r);
            root.add("removed", removed);
            Files.writeString(CONFIG_PATH, root.toString() + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException e) { LOGGER.warn("无法保存 fl_flaming_remastered_smelt.json", e); }
    }

    private static boolean isPlain(SmeltSpec spec) {
        // Unlike bare, this also requires blast and smoker to be unset, because the shorthand
        // string form cannot hold them.
        return spec.count() == 1 && spec.furnaceTime() == null && spec.blastTime() == null && spec.experience() == null
                && spec.blast() == null && spec.smoker() == null;
    }

    public synchronized List<SmeltEntry> getEditableItems() {
        // Builtins come first and recipes overwrite them by key; custom is true only for keys
        // present in recipes.
        Map<String, SmeltSpec> effective = new LinkedHashMap<>(builtins);
        effective.putAll(recipes);
        List<SmeltEntry> list = new ArrayList<>();
        effective.forEach((input, spec) -> {
            if (removedInputs.contains(input)) return;
            class_1792 in = item(input), out = item(spec.output());
            // Skips inputs or outputs whose id does not parse, whose lookup returns null, or which
            // resolve to field_8162.
            if (in == null || in == class_1802.field_8162 || out == null || out == class_1802.field_8162) return;
            list.add(new SmeltEntry(input, in, spec.output(), out, recipes.containsKey(input),
                    spec.furnaceTime(), spec.blastTime(), spec.experience(), spec.blastAllowed(), spec.smokerAllowed()));
        });
        // Sorted by the id string, so "minecraft:a" comes before "minecraft:b" regardless of map
        // order.
        list.sort(Comparator.comparing(SmeltEntry::inputId));
        return list;
    }

    private static class_1792 item(String id) {
        class_2960 location = parseId(id);
        return location == null ? null : class_7923.field_41178.method_10223(location);
    }

    public synchronized boolean setRecipe(String input, String output, int furnaceTime, int blastTime, float experience, boolean blast, boolean smoker) {
        class_2960 in = parseId(input), out = parseId(output);
        // Both ids must parse and be registered (method_10250); otherwise nothing changes and
        // false is returned.
        if (in == null || out == null || !class_7923.field_41178.method_10250(in) || !class_7923.field_41178.method_10250(out)) return false;
        class_1792 inItem = class_7923.field_41178.method_10223(in), outItem = class_7923.field_41178.method_10223(out);
        if (inItem == class_1802.field_8162 || outItem == class_1802.field_8162) return false;
        // Times below 1 become null and negative experience becomes null, so furnaceTime 0 means
        // effectiveTime falls back later.
        Integer ft = furnaceTime >= 1 ? furnaceTime : null;
        Integer bt = blastTime >= 1 ? blastTime : null;
        Float xp = experience >= 0 ? experience : null;
        Boolean b = blast ? null : Boolean.FALSE, s = smoker ? null : Boolean.FALSE;
        removedInputs.remove(in.toString());
        // The stored spec always has count 1.
        recipes.put(in.toString(), new SmeltSpec(out.toString(), 1, ft, bt, xp, b, s));
        // Saves first, then invalidates, so the cache is cleared only after the new state is
        // recorded.
        saveConfig();
        FlamingSmeltCache.invalidate();
        return true;
    }

    public synchronized boolean setRecipe(String input, String output) {
        class_2960 in = parseId(input);
        if (in == null) return false;
        // The old values come from recipes, else builtins; removedInputs is not consulted here.
        SmeltSpec old = recipes.getOrDefault(in.toString(), builtins.get(in.toString()));
        // 简单覆盖输出：保持原耗时/经验/限制，仅替换输出
        Integer ft = old == null ? null : old.furnaceTime();
        Integer bt = old == null ? null : old.blastTime();
        Float xp = old == null ? null : old.experience();
        Boolean b = old == null ? null : old.blast();
        Boolean s = old == null ? null : old.smoker();
        // Booleans are rebuilt as null-or-true, so an unset blast flag stays allowed. Example:
        // rotten_flesh with null times passes 0, which setRecipe stores as null again.
        return setRecipeDetailed(in.toString(), output, ft, bt, xp, b == null || b, s == null || s);
    }

    private boolean setRecipeDetailed(String input, String output, Integer ft, Integer bt, Float xp, boolean blast, boolean smoker) {
        // 0 and -1F are chosen because setRecipe treats values below 1 and below 0 as unset; the
        // call reenters the lock the caller already holds.
        return setRecipe(input, output, ft == null ? 0 : ft, bt == null ? 0 : bt, xp == null ? -1F : xp, blast, smoker);
    }

    public synchronized boolean removeRecipe(String input) {
        class_2960 in = parseId(input);
        if (in == null) return false;
        String key = in.toString();
        // True when a configured entry is dropped or a builtin input is newly marked removed; the
        // file is saved even when nothing changed.
        boolean changed = recipes.remove(key) != null;
        // Only builtin inputs get a removed marker; a purely configured input simply disappears.
        if (builtins.containsKey(key) && removedInputs.add(key)) changed = true;
        saveConfig();
        FlamingSmeltCache.invalidate();
        return changed;
    }

    public synchronized SmeltSpec find(String inputId) {
        // Exact string match, so callers must pass a normalized id such as a registry id's
        // toString.
        if (removedInputs.contains(inputId)) return null;
        SmeltSpec spec = recipes.get(inputId);
        return spec != null ? spec : builtins.get(inputId);
    }

    public static boolean allows(SmeltSpec spec, class_3956<?> type) {
        // field_17546 is always allowed, field_17548 follows the smoker flag, and every other type
        // follows the blast flag.
        if (class_3956.field_17546.equals(type)) return true;
        if (class_3956.field_17548.equals(type)) return spec.smokerAllowed();
        return spec.blastAllowed();
    }

    /** 该物品是否有允许以此烧制方式进行的配置配方 */
    public synchronized boolean hasRecipe(class_1799 stack, class_3956<?> type) {
        // A null or empty stack has no rule.
        if (stack == null || stack.method_7960()) return false;
        SmeltSpec spec = find(class_7923.field_41178.method_10221(stack.method_7909()).toString());
        return spec != null && allows(spec, type);
    }

    /** 按配置为输入物品生成对应烧制方式的配方，没有配置时沿用原版结果。 */
    public Optional<class_1874> applyCustom(Optional<? extends class_1874> vanilla, class_1263 container,
                                            class_1937 level, class_3956<? extends class_1874> type) {
        // Only slot 0 is read; an empty container, empty input, missing spec or unresolvable
        // output returns the incoming value unchanged.
        if (container.method_5439() == 0) return narrow(vanilla);
        class_1799 inputStack = container.method_5438(0);
        if (inputStack.method_7960()) return narrow(vanilla);
        String inputId = class_7923.field_41178.method_10221(inputStack.method_7909()).toString();
        SmeltSpec spec;
        // Only find is locked; the record is immutable, so the rest runs without the lock.
        synchronized (this) { spec = find(inputId); }
        if (spec == null) return narrow(vanilla);
        class_1799 customOut = outputStack(spec);
        if (customOut.method_7960()) return narrow(vanilla);
        class_1874 vanillaRecipe = vanilla.map(r -> (class_1874) r).orElse(null);
        // Compares item ids only, not counts.
        boolean sameOutput = vanillaRecipe != null && sameItem(vanillaRecipe, customOut, level);
        // 该烧制方式被禁用：同输出的原版配方被压制，其他原版配方放行。
        if (!allows(spec, type)) return sameOutput ? Optional.empty() : narrow(vanilla);
        // 配置与原版产物相同且无额外参数时保持原版配方。
        if (sameOutput && spec.bare()) return narrow(vanilla);
        // The incoming cook time is inherited only when the outputs match.
        int time = effectiveTime(spec, type, sameOutput ? vanillaRecipe : null);
        // Experience comes from the spec, then from a matching incoming class_1874, then
        // DEFAULT_EXPERIENCE.
        float experience = spec.experience() != null ? spec.experience()
                : sameOutput && vanillaRecipe != null ? vanillaRecipe.method_8171() : DEFAULT_EXPERIENCE;
        // A matching output reuses the incoming id, so the built object overrides it under the
        // same id; otherwise a custom_ id is used.
        class_2960 id = sameOutput && vanillaRecipe != null
                ? vanillaRecipe.method_8114() : customId(inputId);
        class_1874 built = build(type, id, class_1856.method_8091(new class_1935[]{inputStack.method_7909()}),
                customOut, time, experience);
        // customId does not include the type, so builds for one input under different types share
        // an id and the last one stays in APPLIED.
        APPLIED.put(built.method_8114(), built);
        return Optional.of(built);
    }

    /** Optional<? extends A> 不能直接赋给 Optional<A>，通过 map 转换 */
    private static Optional<class_1874> narrow(Optional<? extends class_1874> vanilla) {
        // An empty Optional stays empty; a present value is only cast.
        return vanilla.map(r -> (class_1874) r);
    }

    private class_1799 outputStack(SmeltSpec spec) {
        class_2960 out = parseId(spec.output());
        // Returns field_8037 for any unusable output; applyCustom detects this through method_7960
        // and falls back.
        if (out == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(out);
        return item == null || item == class_1802.field_8162
                ? class_1799.field_8037 : new class_1799(item, Math.max(1, spec.count()));
    }

    private static boolean sameItem(class_1874 vanilla, class_1799 customOut, class_1937 level) {
        // The result is read through method_8110 with level.method_30349(); an empty result never
        // counts as a match.
        class_1799 vanillaOut = vanilla.method_8110(level.method_30349());
        return vanillaOut != null && !vanillaOut.method_7960()
                && class_7923.field_41178.method_10221(vanillaOut.method_7909())
                .equals(class_7923.field_41178.method_10221(customOut.method_7909()));
    }

    /** 当前方式的显式时间 → 同输出原版配方的时间 → 熔炉默认/高炉与烟熏取熔炉时间的一半。 */
    private static int effectiveTime(SmeltSpec spec, class_3956<?> type, class_1874 vanillaSame) {
        // furnaceTime applies only to field_17546 and blastTime to every other type. Example:
        // blastTime null, furnaceTime 1800 and no match gives 900; with neither set, 200/2 gives
        // 100.
        boolean isFurnace = class_3956.field_17546.equals(type);
        Integer explicit = isFurnace ? spec.furnaceTime() : spec.blastTime();
        if (explicit != null) return Math.max(1, explicit);
        if (vanillaSame != null) return Math.max(1, vanillaSame.method_8167());
        if (isFurnace) return DEFAULT_COOK_TIME;
        int furnace = spec.furnaceTime() != null ? Math.max(1, spec.furnaceTime()) : DEFAULT_COOK_TIME;
        // The outer max keeps furnaceTime 1 from halving to 0.
        return Math.max(1, furnace / 2);
    }

    /** 按烧制方式构造对应类型的配方。 */
    private static class_1874 build(class_3956<?> type, class_2960 id, class_1856 ingredient,
                                    class_1799 result, int time, float experience) {
        // field_17547 builds class_3859, field_17548 builds class_3862, and every other type
        // builds class_3861, all with an empty group string and class_7709.field_40244.
        if (class_3956.field_17547.equals(type)) {
            return new class_3859(id, "", class_7709.field_40244, ingredient, result, experience, time);
        }
        if (class_3956.field_17548.equals(type)) {
            return new class_3862(id, "", class_7709.field_40244, ingredient, result, experience, time);
        }
        return new class_3861(id, "", class_7709.field_40244, ingredient, result, experience, time);
    }

    /** 自定义配方 ID：custom_<输入> */
    private static class_2960 customId(String inputId) {
        // Example: "minecraft:rotten_flesh" gives
        // fl_flaming_remastered:custom_minecraft_rotten_flesh.
        return new class_2960("fl_flaming_remastered", "custom_" + inputId.replace(':', '_'));
    }

    private static class_2960 parseId(String raw) {
        try {
            // Splits on the first colon only; text with no colon gets the "minecraft" namespace. A
            // null input or an exception from the constructor returns null.
            String[] parts = raw.split(":", 2);
            return parts.length == 2 ? new class_2960(parts[0], parts[1]) : new class_2960("minecraft", raw);
        } catch (Exception e) { return null; }
    }

    /**
     * Flattened view for editing: blast and smoker are already turned into allowed flags, and
     * custom marks entries that come from the configuration.
     */
    public record SmeltEntry(String inputId, class_1792 input, String outputId, class_1792 output, boolean custom,
                             Integer furnaceTime, Integer blastTime, Float experience, boolean blast, boolean smoker) {}
}
