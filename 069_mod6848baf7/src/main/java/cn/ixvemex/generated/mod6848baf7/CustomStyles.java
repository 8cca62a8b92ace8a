/*
 * Finds style folders under the config directory's styles folder, loads their background and
 * foreground PNGs as textures registered with the client under ids derived from the folder name,
 * and keeps one entry per sanitized name in a static, insertion-ordered map. Scanning only adds: a
 * name already present is skipped and nothing removes entries, so later scans do not reload edited
 * images. Lookups and the name list both read that map, and get sanitizes its argument the same
 * way folder names are sanitized.
 */
package cn.ixvemex.generated.mod6848baf7;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Loads user-defined durability styles from the styles folder, e.g.:
 *
 *   styles/&lt;name&gt;/background.png   (empty durability, optional)
 *                 /foreground.png   (full durability)
 *
 * Each sub-folder is read and its images are registered as runtime
 * DynamicTextures. The foreground image is revealed left-to-right according
 * to remaining durability.
 */
public final class CustomStyles {
    /**
     * Static-only holder that is never instantiated.
     */
    private CustomStyles() {
    }

    /** Loaded custom style. */
    public static class Entry {
        public final String name;
        /**
         * Both ids are non-null; when only one image exists, they are the same id.
         */
        public final class_2960 bgId;
        public final class_2960 fgId;
        /**
         * Pixel size of the foreground image, or of the background when there is no foreground;
         * always positive.
         */
        public final int width;
        public final int height;

        Entry(String name, class_2960 bgId, class_2960 fgId, int width, int height) {
            this.name = name;
            this.bgId = bgId;
            this.fgId = fgId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Keyed by sanitized name; order follows the sorted scan, and styles found in later scans are
     * appended at the end.
     */
    private static final Map<String, Entry> STYLES = new LinkedHashMap<>();

    /** The folder where users drop their own style folders. */
    public static Path stylesDir() {
        return OhdConfig.configDir().resolve("styles");
    }

    /** Scan the styles folder and load any styles not yet loaded. Safe to call multiple times. */
    public static void rescan() {
        class_310 mc = class_310.method_1551();
        // Textures are registered through the object returned by method_1531, so nothing is
        // scanned until the client and that object exist.
        if (mc == null || mc.method_1531() == null)
            return;

        Path dir = stylesDir();
        try {
            // Failures creating the folder or its README are ignored; if the folder is missing,
            // the listing below fails quietly too.
            Files.createDirectories(dir);
            writeReadmeIfNeeded(dir);
        } catch (Exception ignored) {
        }

        try (Stream<Path> s = Files.list(dir)) {
            // Sorting by path keeps the load order, and so the order of names, the same from one
            // scan to the next.
            List<Path> subdirs = s.filter(Files::isDirectory).sorted().toList();
            for (Path sub : subdirs) {
                // Folders that collide after sanitizing, such as 'A-b' and 'a_b', keep only the
                // one that comes first in sorted order.
                String name = sanitize(sub.getFileName().toString());
                if (name.isEmpty() || STYLES.containsKey(name))
                    continue;
                try {
                    Entry e = load(mc, name, sub);
                    if (e != null) {
                        STYLES.put(name, e);
                        OffhandDurabilityMod.LOGGER.info("Loaded custom durability style '{}'", e.name);
                    }
                } catch (Exception ex) {
                    OffhandDurabilityMod.LOGGER.warn("Failed to load custom style in {}", sub, ex);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static Entry load(class_310 mc, String name, Path dir) throws IOException {
        Path bg = dir.resolve("background.png");
        Path fg = dir.resolve("foreground.png");
        boolean hasBg = Files.exists(bg);
        boolean hasFg = Files.exists(fg);
        // A folder with neither image is ignored and tried again on a later scan.
        if (!hasBg && !hasFg)
            return null;

        // Ids depend only on the sanitized name, e.g. folder 'Fire!' gives
        // custom/fire_/background.
        class_2960 bgId = class_2960.method_60655("mod_6848baf7", "custom/" + name + "/background");
        class_2960 fgId = class_2960.method_60655("mod_6848baf7", "custom/" + name + "/foreground");

        int width = 0;
        int height = 0;

        // The foreground's size wins; the background only supplies it when there is no foreground.
        if (hasFg) {
            try (InputStream in = Files.newInputStream(fg)) {
                class_1011 img = class_1011.method_4309(in);
                width = img.method_4307();
                height = img.method_4323();
                // The texture is registered as soon as it loads, before the size check below.
                mc.method_1531().method_4616(fgId, new class_1043(img));
            }
        }
        if (hasBg) {
            try (InputStream in = Files.newInputStream(bg)) {
                class_1011 img = class_1011.method_4309(in);
                // A width of 0 here means there was no foreground.
                if (width <= 0) {
                    width = img.method_4307();
                    height = img.method_4323();
                }
                mc.method_1531().method_4616(bgId, new class_1043(img));
            }
        }
        if (width <= 0 || height <= 0)
            return null;

        // If one image is missing, both ids point to the one that exists.
        if (!hasBg)
            bgId = fgId;
        if (!hasFg)
            fgId = bgId;

        return new Entry(name, bgId, fgId, width, height);
    }

    /**
     * Sanitizes the query so a raw folder name finds its entry; a null or empty name returns null.
     */
    public static Entry get(String name) {
        if (name == null || name.isEmpty())
            return null;
        return STYLES.get(sanitize(name));
    }

    /**
     * Returns a copy, so callers can change the list without touching the map.
     */
    public static List<String> names() {
        return new ArrayList<>(STYLES.keySet());
    }

    /**
     * Lowercases with the root locale, then replaces each character outside a-z, 0-9 and
     * underscore with an underscore, e.g. 'Dark-Blue v2' becomes 'dark_blue_v2'.
     */
    public static String sanitize(String raw) {
        return raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * Writes a Chinese how-to in UTF-8 only when none exists, so edits to it survive. It explains
     * the folder layout, that images are drawn at their pixel size times the scale setting, and
     * that a style is chosen after reopening the config screen.
     */
    private static void writeReadmeIfNeeded(Path dir) throws IOException {
        Path readme = dir.resolve("README.txt");
        if (Files.exists(readme))
            return;
        String text = "在这里导入你自己的耐久显示风格：\n"
                + "  1. 新建一个文件夹，名字随意（建议用小写字母、数字、下划线）。\n"
                + "  2. 放进去两张 PNG：\n"
                + "       foreground.png = 满耐久时的样子\n"
                + "       background.png = 空耐久时的底（可选）\n"
                + "  3. 图片像素多大，游戏里就画多大（再乘配置里的“大小”倍率）。\n"
                + "  4. 重开配置界面，在“风格”里选 CUSTOM，再选到这个文件夹的名字即可。\n"
                + "前景会从左到右按耐久比例裁切显示。\n";
        Files.writeString(readme, text);
    }
}
