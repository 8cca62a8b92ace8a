/*
 * Builds an ordered catalogue of every config key with its default and allowed range. It runs each
 * config class's parser on empty properties while a thread-local collector records every describe
 * call, prefixing keys by section. Entry.validate checks a raw string against one entry. section
 * slices a flat prefixed map back into one section's properties, and legacy reads older per-group
 * files and renames their keys into the same prefixed scheme.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Single description of important values shared by old-file migration and updates. */
final class ConfigCatalog {
    record Entry(String key, Object fallback, double min, double max) {
        /**
         * The type follows the fallback. Booleans accept only true or false in any case, and
         * strings must pass validKey. Numbers must parse, be finite and lie in [min, max], and an
         * Integer fallback also needs a whole number, so "3.0" gives 3 and "3.5" gives the
         * fallback.
         */
        Object validate(String raw) {
            if (raw == null) return fallback;
            try {
                if (fallback instanceof Boolean) {
                    return raw.equalsIgnoreCase("true") ? true
                            : raw.equalsIgnoreCase("false") ? false : fallback;
                }
                if (fallback instanceof String) return validKey(raw) ? raw : fallback;
                double n = Double.parseDouble(raw);
                if (!Double.isFinite(n) || n < min || n > max) return fallback;
                return fallback instanceof Integer ? n == Math.rint(n) ? (int) n : fallback : n;
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
    }

    static boolean validKey(String s) {
        // Accepts "jump" or a key.keyboard. or key.mouse. name followed by lowercase letters,
        // digits, dots, underscores or hyphens.
        return s.equals("jump") || s.matches("key\\.(keyboard|mouse)\\.[a-z0-9._-]+");
    }

    static LinkedHashMap<String, Entry> entries() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // These bare calls run with no collector installed, so describe records nothing from them.
        BattleConfig.parse(new java.util.Properties(), s -> {});
        ContentConfig.parse(new java.util.Properties(), s -> {});
        TuningConfig.parse(new java.util.Properties(), s -> {});
        PresentationConfig.parse(new java.util.Properties(), s -> {});
        // A key seen again is overwritten but keeps its first position in the LinkedHashMap.
        collect(out, "battle.", () -> BattleConfig.parse(new java.util.Properties(), s -> {}));
        ChampionConfig.parse(new java.util.Properties(), s -> {});
        collect(out, "battle.", () -> ChampionConfig.parse(new java.util.Properties(), s -> {}));
        out.remove("battle.attack.neon_boomerang.blindRadius");
        out.remove("battle.arena.verticalLimit");
        // Per-attack keys without ".phase." survive only if the template, read as properties,
        // holds them without the "battle." prefix.
        java.util.Properties visible = new java.util.Properties();
        try { visible.load(new java.io.StringReader(BattleConfig.template())); }
        catch (java.io.IOException impossible) { throw new IllegalStateException(impossible); }
        out.keySet().removeIf(key -> key.startsWith("battle.attack.")
                && !key.contains(".phase.") && !visible.containsKey(key.substring("battle.".length())));
        collect(out, "content.", () -> ContentConfig.parse(new java.util.Properties(), s -> {}));
        collect(out, "content.", () -> TuningConfig.parse(new java.util.Properties(), s -> {}));
        GuardianHeartConfig.parse(new java.util.Properties(), s -> {});
        collect(out, "content.", () -> GuardianHeartConfig.parse(new java.util.Properties(), s -> {}));
        EchoAccessoryConfig.parse(new java.util.Properties(), s -> {});
        collect(out, "content.", () -> EchoAccessoryConfig.parse(new java.util.Properties(), s -> {}));
        GolemConfig.parse(new java.util.Properties(), s -> {});
        collect(out, "golem.", () -> GolemConfig.parse(new java.util.Properties(), s -> {}));
        GolemCombatConfig.parse(new java.util.Properties(), s -> {});
        collect(out, "golem.", () -> GolemCombatConfig.parse(new java.util.Properties(), s -> {}));
        GolemAttackConfig.parse(new java.util.Properties(), s -> {});
        collect(out, "golem.", () -> GolemAttackConfig.parse(new java.util.Properties(), s -> {}));
        collect(out, "client.", () -> VisualConfig.parse(new java.util.Properties(), s -> {}));
        collect(out, "client.", () -> PresentationConfig.parse(new java.util.Properties(), s -> {}));
        // A String fallback makes validate check this key with validKey, and its min and max go
        // unused.
        out.put("client.sigilTriggerKey", new Entry("client.sigilTriggerKey", "jump", 0, 0));
        return out;
    }

    /**
     * The finally block removes the collector even when a parser throws, so later parses on this
     * thread record nothing.
     */
    private static void collect(Map<String, Entry> out, String prefix, Runnable parse) {
        ConfigFile.COLLECTOR.set(e -> {
            String key = prefix + e.key();
            out.put(key, new Entry(key, e.fallback(), e.min(), e.max()));
        });
        try { parse.run(); }
        finally { ConfigFile.COLLECTOR.remove(); }
    }

    static java.util.Properties section(Map<String, ?> values, String prefix) {
        java.util.Properties p = new java.util.Properties();
        // Keys outside the prefix are dropped, and values are stored as their String.valueOf text.
        values.forEach((key, value) -> { if (key.startsWith(prefix)) p.setProperty(key.substring(prefix.length()), String.valueOf(value)); });
        return p;
    }

    /**
     * Each of the four old files is optional. A read or format failure warns and skips that file,
     * and since keys are copied only after a full load, nothing from it is merged.
     */
    static java.util.Properties legacy(Path folder, Consumer<String> warning) {
        java.util.Properties merged = new java.util.Properties();
        for (String group : List.of("battle", "content", "visual", "accessory-client")) {
            Path file = folder.resolve("empress_of_light-" + group + ".properties");
            if (!Files.isRegularFile(file)) continue;
            java.util.Properties old = new java.util.Properties();
            try (java.io.Reader reader = Files.newBufferedReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
                old.load(reader);
                for (String key : old.stringPropertyNames()) {
                    // Visual keys go under client., the accessory trigger key becomes
                    // client.sigilTriggerKey, other accessory keys go under legacy., and battle
                    // and content keys keep their group as prefix.
                    String target = group.equals("visual") ? "client." + key
                            : group.equals("accessory-client") ? key.equals("sigil.triggerKey")
                                    ? "client.sigilTriggerKey" : "legacy." + key : group + "." + key;
                    merged.setProperty(target, old.getProperty(key));
                }
            } catch (java.io.IOException | IllegalArgumentException ex) {
                warning.accept("旧配置未迁移：" + file.getFileName() + "：" + ex.getMessage());
            }
        }
        return merged;
    }
}
