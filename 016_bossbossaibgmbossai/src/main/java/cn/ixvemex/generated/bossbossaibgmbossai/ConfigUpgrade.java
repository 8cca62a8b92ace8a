/*
 * Migrates old absolute configuration values to multiplier keys by dividing each by a fixed base
 * value. properties does this on an in-memory Properties set, and upgrade rewrites config text
 * line by line. file runs upgrade on a file on disk, keeping a one-time backup before overwriting
 * it. An old key is migrated only when its new counterpart is absent, so an existing multiplier
 * always wins.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConfigUpgrade {
    /**
     * The new key keeps the old key's dotted prefix and swaps the leaf: "battle.boss.armor" = 16
     * becomes "battle.boss.armorMultiplier" = 2.0 (16 / 8).
     */
    private record Change(String to, double divisor) {}
    private static final Map<String, Change> KEYS = Map.ofEntries(
            Map.entry("golem.golemBodyHealth", new Change("golemBodyHealthMultiplier", 360)),
            Map.entry("golem.golemHeadHealth", new Change("golemHeadHealthMultiplier", 480)),
            Map.entry("golem.golemFistHealth", new Change("golemFistHealthMultiplier", 160)),
            Map.entry("golem.golemArmor", new Change("golemArmorMultiplier", 10)),
            Map.entry("golem.golemDamage", new Change("golemDamageMultiplier", 16)),
            Map.entry("battle.boss.nightHealth", new Change("nightHealthMultiplier", 600)),
            Map.entry("battle.boss.dayHealth", new Change("dayHealthMultiplier", 800)),
            Map.entry("battle.boss.armor", new Change("armorMultiplier", 8)),
            Map.entry("battle.global.nightDamage", new Change("nightDamageMultiplier", 6)),
            Map.entry("battle.global.dayDamage", new Change("dayDamageMultiplier", 13)));

    /**
     * The old key is left in place. A missing old value, an existing destination, or an
     * unparseable, negative, NaN or infinite value is skipped silently.
     */
    static void properties(Properties values) {
        KEYS.forEach((old, change) -> {
            String raw = values.getProperty(old);
            String destination = old.substring(0, old.lastIndexOf('.') + 1) + change.to();
            if (raw == null || values.containsKey(destination)) return;
            try {
                double n = Double.parseDouble(raw.trim());
                if (Double.isFinite(n) && n >= 0) values.setProperty(destination, Double.toString(n / change.divisor()));
            } catch (NumberFormatException ignored) {
            }
        });
    }

    static String upgrade(String source) {
        String section = "";
        Set<String> existing = new HashSet<>();
        // Groups: 1 is leading whitespace, 2 the dotted key, 3 the value up to the first '#', and
        // 4 the rest of the line, including any trailing comment.
        Pattern assignment = Pattern.compile("^(\\s*)([A-Za-z0-9_.]+)\\s*=\\s*([^#]*)(.*)$");
        // Collect keys already present so that existing new-style keys are not overwritten.
        for (String line : source.split("\\R")) {
            String trimmed = line.trim();
            // A section header sets the prefix for later keys, so "[battle]" plus "boss.armor"
            // forms the full key "battle.boss.armor" used to look up KEYS.
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) section = trimmed.substring(1, trimmed.length() - 1);
            else {
                Matcher m = assignment.matcher(line);
                if (m.matches()) existing.add((section.isEmpty() ? "" : section + ".") + m.group(2));
            }
        }
        StringBuilder out = new StringBuilder();
        section = "";
        // Limit -1 keeps trailing empty strings so trailing blank lines survive the rewrite; the
        // first pass only collects keys and does not need them.
        for (String line : source.split("\\R", -1)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) section = trimmed.substring(1, trimmed.length() - 1);
            Matcher m = assignment.matcher(line);
            if (m.matches()) {
                String full = (section.isEmpty() ? "" : section + ".") + m.group(2);
                Change change = KEYS.get(full);
                if (change != null) {
                    String destination = full.substring(0, full.lastIndexOf('.') + 1) + change.to();
                    // The old line is kept but commented out, so its value no longer takes effect
                    // next to the existing multiplier key.
                    if (existing.contains(destination)) line = "# 已采用新倍率键；旧值：" + line;
                    else {
                        try {
                            // Underscores are removed so digit separators such as 1_000 parse. A
                            // value that still fails, or is negative or non-finite, leaves the
                            // line unchanged.
                            double n = Double.parseDouble(m.group(3).trim().replace("_", ""));
                            if (Double.isFinite(n) && n >= 0) {
                                // Only the leaf is replaced, keeping any dotted prefix written on
                                // the line. In section [battle], "boss.dayHealth = 1600" becomes
                                // "boss.dayHealthMultiplier = 2.0 " plus the original trailing
                                // text (1600 / 800).
                                String key = m.group(2).contains(".") ? m.group(2).substring(0, m.group(2).lastIndexOf('.') + 1) + change.to() : change.to();
                                line = m.group(1) + key + " = " + (n / change.divisor()) + " " + m.group(4);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }
            // Lines are rejoined with '\n' whatever line breaks the source used.
            if (!out.isEmpty()) out.append('\n');
            out.append(line);
        }
        return out.toString();
    }

    /**
     * Returns without writing when the file is absent or upgrade changes nothing, so a repeated
     * run leaves the file alone.
     */
    static void file(Path target, Consumer<String> warning) {
        if (!Files.isRegularFile(target)) return;
        try {
            String original = Files.readString(target);
            String updated = upgrade(original);
            if (original.equals(updated)) return;
            // The backup is written only if none exists, so the first pre-migration contents are
            // kept across later runs. CREATE_NEW still fails if the file appears between the check
            // and the write.
            Path backup = target.resolveSibling(target.getFileName() + ".r26.bak");
            if (!Files.exists(backup)) Files.writeString(backup, original, StandardOpenOption.CREATE_NEW);
            Files.writeString(target, updated);
        } catch (IOException exception) {
            // Read and write errors go to the callback instead of being thrown, and the message
            // points the user to the backup.
            warning.accept("旧配置倍率迁移失败，原配置请从备份核对：" + exception.getMessage());
        }
    }
}
