/*
 * Reads one properties file, creating it from the template when absent, and also writes a sibling
 * ".defaults.properties" copy of the template. number, integer and bool each read one key with a
 * fallback and a warning callback. Each also passes the key, default and range to describe, which
 * forwards them only when ConfigCatalog has installed a thread-local collector, so the catalogue
 * reuses the same parser calls.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;

/** Loads one editable properties document and emits a byte-identical default sibling. */
final class ConfigFile {
    private ConfigFile() {}

    /**
     * Being thread-local, a collector set on one thread does not capture parses running on others.
     */
    static final ThreadLocal<Consumer<ConfigCatalog.Entry>> COLLECTOR = new ThreadLocal<>();

    static void describe(String key, Object value, double min, double max) {
        Consumer<ConfigCatalog.Entry> collector = COLLECTOR.get();
        if (collector != null) collector.accept(new ConfigCatalog.Entry(key, value, min, max));
    }

    static java.util.Properties load(Path file, String template, Consumer<String> warning) {
        java.util.Properties result = new java.util.Properties();
        try {
            // toAbsolutePath gives a bare file name a parent directory.
            Files.createDirectories(file.toAbsolutePath().getParent());
            // CREATE_NEW throws if the file appears after the check, which lands in the
            // default-value path.
            if (Files.notExists(file)) Files.writeString(file, template, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW);
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                result.load(reader);
            }
        } catch (IOException | IllegalArgumentException ex) {
            warning.accept("无法读取女皇配置，本次使用默认值：" + ex.getMessage());
            // Clearing drops any keys loaded before a failure, so every value falls back together.
            result.clear();
        }
        try {
            Files.writeString(file.resolveSibling(file.getFileName().toString()
                    .replace(".properties", ".defaults.properties")), template, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            warning.accept("无法更新女皇配置示例：" + ex.getMessage());
        }
        return result;
    }

    static double number(
            java.util.Properties p, String key, double fallback, double min, double max,
            Consumer<String> warning) {
        describe(key, fallback, min, max);
        String value = p.getProperty(key);
        // A missing key returns the fallback silently, while an unparseable, infinite or
        // out-of-range value warns first.
        if (value == null) return fallback;
        try {
            double n = Double.parseDouble(value.trim());
            if (Double.isFinite(n) && n >= min && n <= max) return n;
        } catch (NumberFormatException ignored) {}
        warning.accept("回响配置 " + key + " 无效，使用默认值 " + fallback + "；文件未覆盖。");
        return fallback;
    }

    static int integer(
            java.util.Properties p, String key, int fallback, int min, int max, Consumer<String> warning) {
        double n = number(p, key, fallback, min, max, warning);
        // Describing again with the int fallback boxes it as Integer, replacing the Double entry
        // from number, so the catalogue's validate then requires whole numbers.
        describe(key, fallback, min, max);
        // A fractional value such as 2.5 passes the range check, then warns and falls back here.
        if (n != Math.rint(n)) {
            warning.accept("回响配置 " + key + " 必须为整数，使用默认值。");
            return fallback;
        }
        return (int) n;
    }

    static boolean bool(java.util.Properties p, String key, boolean fallback, Consumer<String> warning) {
        // The 0 to 1 range is recorded only for the catalogue, whose Boolean validation ignores
        // it.
        describe(key, fallback, 0, 1);
        String value = p.getProperty(key);
        if (value == null) return fallback;
        if (value.trim().equalsIgnoreCase("true")) return true;
        if (value.trim().equalsIgnoreCase("false")) return false;
        warning.accept("回响配置 " + key + " 必须为 true 或 false，使用默认值。");
        return fallback;
    }
}
