package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-mob combat profile: resource pools, regen rates and resistances,
 * parsed from the configured stat and resistance lines.
 * <p>
 * Each line is an entity id followed by tokens separated by {@code |},
 * {@code ,}, {@code ;} or whitespace: {@code name=value} or
 * {@code name:value} pairs, and bare {@code on}/{@code off} flags.
 * A missing namespace defaults to {@code minecraft:}.
 * <pre>{@code
 * "minecraft:blaze|mana=120|battle_qi=80|mana_regen=6"
 * }</pre>
 * {@code all} is the fallback resistance for elements and type keys that
 * have no explicit entry; other keys are element ids or special keys.
 */
public final class MobProfile {
    /**
     * Lookups read CACHE without holding the lock; only ensureBuilt and invalidate synchronize. A
     * rebuild clears CACHE and refills it, so a concurrent reader can briefly miss a profile.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("dimensional_mana/mobs");
    private static final Map<String, MobProfile> CACHE = new HashMap<>();
    /**
     * Starts true so the first lookup builds the cache. Cleared inside ensureBuilt before parsing,
     * so an invalidate that arrives during a rebuild forces another rebuild.
     */
    private static boolean dirty = true;

    private final Double mana;
    private final Double battleQi;
    private final Double manaRegen;
    private final Double battleQiRegen;
    private final Map<CombatElement, Double> elementResistances;
    private final Map<String, Double> specialResistances;
    private final double allResistance;
    private final boolean disabled;

    private MobProfile(
        Double mana,
        Double battleQi,
        Double manaRegen,
        Double battleQiRegen,
        Map<CombatElement, Double> elementResistances,
        Map<String, Double> specialResistances,
        double allResistance,
        boolean disabled
    ) {
        this.mana = mana;
        this.battleQi = battleQi;
        this.manaRegen = manaRegen;
        this.battleQiRegen = battleQiRegen;
        this.elementResistances = elementResistances;
        this.specialResistances = specialResistances;
        this.allResistance = allResistance;
        this.disabled = disabled;
    }

    public boolean disabled() {
        return disabled;
    }

    /** Configured max mana, or null. */
    public Double mana() {
        return mana;
    }

    public Double battleQi() {
        return battleQi;
    }

    public Double manaRegen() {
        return manaRegen;
    }

    public Double battleQiRegen() {
        return battleQiRegen;
    }

    /** Element resistance: explicit element entry, else the {@code all} fallback. */
    public double resistance(CombatElement element) {
        // A null element falls back to the all value and never throws.
        Double specific = element == null ? null : elementResistances.get(element);
        return specific == null ? allResistance : specific;
    }

    /** Special resistance by key; absent means zero. */
    public double special(String key) {
        return specialResistances.getOrDefault(key, 0.0D);
    }

    /**
     * Resistance for a generic hit classification: a specific special key
     * wins if configured, otherwise {@code all}.
     */
    public double typeResistance(String key) {
        // Unlike special(), an absent key here yields the all fallback rather than zero.
        Double specific = specialResistances.get(key);
        return specific == null ? allResistance : specific;
    }

    /** All explicit element resistances. */
    public Map<CombatElement, Double> elementResistances() {
        return elementResistances;
    }

    /** The {@code all} fallback (0 when absent). */
    public double allResistance() {
        return allResistance;
    }

    /** All explicit special resistances. */
    public Map<String, Double> specialResistances() {
        return specialResistances;
    }

    /** Whether a special key carries an explicit non-zero entry. */
    public boolean hasSpecial(String key) {
        // An entry explicitly set to 0 counts as absent here, even though typeResistance would
        // return that 0 instead of all.
        return specialResistances.containsKey(key) && specialResistances.get(key) != 0.0D;
    }

    /**
     * Whether this profile contributes nothing: no disable flag, no
     * resources, no element or special entries and a zero {@code all}.
     * Empty profiles are not cached.
     */
    public boolean isEmpty() {
        return !disabled
            && mana == null
            && battleQi == null
            && manaRegen == null
            && battleQiRegen == null
            && elementResistances.isEmpty()
            && specialResistances.isEmpty()
            && allResistance == 0.0D;
    }

    /**
     * Returns null for a null type, and also for a mob whose profile is empty or not configured.
     */
    public static MobProfile of(EntityType<?> type) {
        if (type == null) {
            return null;
        }
        return byId(key(type));
    }

    public static MobProfile byId(String id) {
        // "Blaze " and "minecraft:blaze" resolve to the same cache key.
        String normalized = normalizeId(id);
        if (normalized == null) {
            return null;
        }

        if (dirty) {
            ensureBuilt();
        }

        return CACHE.get(normalized);
    }

    /** Marks the cache stale so profiles rebuild on the next lookup. */
    public static synchronized void invalidate() {
        dirty = true;
    }

    public static String key(EntityType<?> type) {
        // Uses the built-in registry key, so the id has the same namespace:path form as a
        // normalized config id.
        ResourceLocation id = type.builtInRegistryHolder().key().location();
        return id.toString();
    }

    /** Every id mentioned in the stat and resistance lines. */
    public static LinkedHashSet<String> configuredIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();

        for (String line : statLines()) {
            String id = lineId(line);
            if (id != null) {
                ids.add(id);
            }
        }

        for (String line : resistanceLines()) {
            String id = lineId(line);
            if (id != null) {
                ids.add(id);
            }
        }

        return ids;
    }

    private static List<? extends String> statLines() {
        try {
            // Reading the config value before it is loaded can throw IllegalStateException. Both
            // that case and the unloaded case fall back to the default lines.
            if (MobCombatConfig.SPEC.isLoaded()) {
                return MobCombatConfig.SPECIAL_MOBS.get();
            }
        } catch (IllegalStateException ignored) {
            // config not available yet; fall back to the defaults
        }

        return MobCombatConfig.defaultSpecialMobs();
    }

    /** The configured resistance lines, or the defaults when the config is not loaded. */
    private static List<? extends String> resistanceLines() {
        try {
            if (MobCombatConfig.SPEC.isLoaded()) {
                return MobCombatConfig.RESISTANCES.get();
            }
        } catch (IllegalStateException ignored) {
        }

        return MobCombatConfig.defaultResistances();
    }

    private static synchronized void ensureBuilt() {
        List<? extends String> mobs = statLines();
        List<? extends String> resistances = resistanceLines();
        // Set before parsing, so a rebuild that throws partway stays marked clean with a partial
        // cache until the next invalidate.
        dirty = false;
        CACHE.clear();
        Map<String, Builder> builders = new LinkedHashMap<>();

        // Defaults first so keys missing from the configured lines keep their
        // default values, while configured values override them (later lines win).
        for (String line : MobCombatConfig.defaultSpecialMobs()) {
            parseLine(line, builders);
        }
        for (String line : MobCombatConfig.defaultResistances()) {
            parseLine(line, builders);
        }

        // Stat lines are parsed before resistance lines, so a key that appears in both for the
        // same mob takes the resistance line's value.
        for (String line : mobs) {
            parseLine(line, builders);
        }

        for (String line : resistances) {
            parseLine(line, builders);
        }

        for (Map.Entry<String, Builder> entry : builders.entrySet()) {
            MobProfile profile = entry.getValue().build();
            // A mob whose lines contain only unknown flags or unparsable pairs yields an empty
            // profile and is skipped, so byId returns null for it.
            if (!profile.isEmpty()) {
                CACHE.put(entry.getKey(), profile);
            }
        }

        LOGGER.info("Loaded {} mob combat profiles ({} stat lines, {} resistance lines)", CACHE.size(), mobs.size(), resistances.size());
    }

    private static Builder builder(Map<String, Builder> builders, String id) {
        // normalizeId already lower-cases its result; this keeps the map key canonical for any
        // other caller.
        return builders.computeIfAbsent(id.toLowerCase(Locale.ROOT), ignored -> new Builder());
    }

    /**
     * One mob line, merged in place: tokens fill the fields their key names
     * (last occurrence wins), other {@code name=value} pairs become element
     * or special resistances, and bare tokens are read as on/off flags.
     * A pair with a non-numeric value is skipped without affecting the rest
     * of the line.
     */
    private static void parseLine(String line, Map<String, Builder> builders) {
        String[] parts = tokens(line);
        if (parts.length == 0) {
            return;
        }

        String id = normalizeId(parts[0]);
        if (id == null) {
            return;
        }
        Builder builder = builder(builders, id);

        for (int i = 1; i < parts.length; i++) {
            String[] pair = pair(parts[i]);
            if (pair == null) {
                applyFlag(builder, parts[i]);
                continue;
            }

            // Non-finite and malformed values such as "NaN" or "1e999" come back null and are
            // skipped.
            Double value = number(pair[1]);
            if (value == null) {
                continue;
            }

            apply(builder, pair[0].toLowerCase(Locale.ROOT), value);
        }
    }

    private static void apply(Builder builder, String key, double value) {
        switch (key) {
            case "mana", "m" -> builder.mana = value;
            case "battle_qi", "battleqi", "qi", "q" -> builder.battleQi = value;
            case "mana_regen", "mr" -> builder.manaRegen = value;
            case "battle_qi_regen", "battleqi_regen", "qi_regen", "qr" -> builder.battleQiRegen = value;
            // A numeric flag sets the state: "on=0" disables the mob and "off=0" enables it.
            case "enabled", "enable", "on" -> builder.disabled = value == 0.0D;
            case "disabled", "disable", "off" -> builder.disabled = value != 0.0D;
            case "all" -> builder.all = value;
            default -> {
                CombatElement element = CombatElement.byId(key);
                if (element != null) {
                    builder.elements.put(element, value);
                } else {
                    builder.specials.put(key, value);
                }
            }
        }
    }

    private static void applyFlag(Builder builder, String token) {
        switch (token.toLowerCase(Locale.ROOT)) {
            case "off", "disable", "disabled" -> builder.disabled = true;
            case "on", "enable", "enabled" -> builder.disabled = false;
            default -> {
            }
        }
    }

    // --- shared token vocabulary ---

    /** Whether {@code key} names a resource/flag parsed by {@link #parseLine} itself. */
    public static boolean isStatKey(String key) {
        if (key == null) {
            return false;
        }

        return switch (key.toLowerCase(Locale.ROOT)) {
            case "mana", "m",
                 "battle_qi", "battleqi", "qi", "q",
                 "mana_regen", "mr",
                 "battle_qi_regen", "battleqi_regen", "qi_regen", "qr",
                 "enabled", "enable", "on",
                 "disabled", "disable", "off" -> true;
            default -> false;
        };
    }

    /**
     * Whether {@code key} is a recognised key: a resource/flag, {@code all},
     * an element id, or one of the common special keys.
     */
    public static boolean knownKey(String key) {
        if (key == null) {
            return false;
        }

        if (isStatKey(key)) {
            return true;
        }

        String normalized = key.toLowerCase(Locale.ROOT);
        return normalized.equals("all")
            || CombatElement.byId(normalized) != null
            || switch (normalized) {
                // the common special resistance keys
                case "physical", "explosion", "magic_crit", "melt" -> true;
                default -> false;
            };
    }

    /**
     * Canonical short form of a key (m/q/mr/qr/on/off/all).
     * Other keys are returned lower-cased and otherwise unchanged.
     */
    public static String shortKey(String key) {
        // A null key maps to "" and never throws.
        String normalized = key == null ? "" : key.toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "mana", "m" -> "m";
            case "battle_qi", "battleqi", "qi", "q" -> "q";
            case "mana_regen", "mr" -> "mr";
            case "battle_qi_regen", "battleqi_regen", "qi_regen", "qr" -> "qr";
            case "enabled", "enable", "on" -> "on";
            case "disabled", "disable", "off" -> "off";
            // "*" is only an alias here; apply() stores "*" as a special key, not as all.
            case "all", "*" -> "all";
            default -> normalized;
        };
    }

    static String normalizeId(String raw) {
        if (raw == null) {
            return null;
        }

        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty()) {
            return null;
        }

        // Any colon counts as a namespace, so "foo:" passes through unchanged.
        if (id.indexOf(':') < 0) {
            id = "minecraft:" + id;
        }
        return id;
    }

    static String lineId(String line) {
        String[] parts = tokens(line);
        return parts.length == 0 ? null : normalizeId(parts[0]);
    }

    static String[] tokens(String line) {
        if (line == null || line.isBlank()) {
            return new String[0];
        }

        List<String> list = new ArrayList<>();
        // Separators run together, so "a||b" gives two tokens. A trailing "=" or ":" stays inside
        // its token.
        for (String token : line.trim().split("[|,;\\s]+")) {
            if (!token.isBlank()) {
                list.add(token);
            }
        }
        return list.toArray(new String[0]);
    }

    static String[] pair(String token) {
        // '=' is checked first, so in "a:b=1" the key is "a:b". The ':' form is tried only when
        // there is no '='.
        int split = token.indexOf('=');
        if (split < 0) {
            split = token.indexOf(':');
        }
        // A leading separator (empty key) or a trailing one (empty value) means the token is not a
        // pair, so parseLine then tries it as a bare flag.
        if (split <= 0 || split == token.length() - 1) {
            return null;
        }
        return new String[] { token.substring(0, split).trim(), token.substring(split + 1).trim() };
    }

    static Double number(String raw) {
        try {
            double value = Double.parseDouble(raw);
            return Double.isFinite(value) ? value : null;
        } catch (NumberFormatException invalid) {
            return null;
        }
    }

    /** Mutable accumulator for the merge in {@link #ensureBuilt}. */
    private static final class Builder {
        private Double mana;
        private Double battleQi;
        private Double manaRegen;
        private Double battleQiRegen;
        private double all;
        private final Map<CombatElement, Double> elements = new EnumMap<>(CombatElement.class);
        /**
         * Kept per mob across all merged lines; a later line overwrites the same key.
         */
        private final Map<String, Double> specials = new HashMap<>();
        private boolean disabled;

        private MobProfile build() {
            return new MobProfile(
                mana, battleQi, manaRegen, battleQiRegen,
                Collections.unmodifiableMap(elements), Collections.unmodifiableMap(specials),
                all, disabled
            );
        }
    }
}
