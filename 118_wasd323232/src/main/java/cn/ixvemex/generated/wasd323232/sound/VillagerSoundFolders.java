/*
 * Keeps a shared folder of audio files under the game directory. It creates the folder and a
 * readme, and copies vanilla villager .ogg files out of the resource manager when the folder holds
 * no playable file. It scans the folder through a 5-second cache. The helpers split scan results
 * into auto-exported files (a villager_ prefix) and the user's own files, build sorted names
 * relative to the folder, and resolve a name back to a path. A separate id registry maps numbers
 * to paths so that a file can be fetched again at decode time.
 */
package cn.ixvemex.generated.wasd323232.sound;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 「村民载具模组」所有音响模块共用的曲库文件夹：
 * <p>
 * {@code <游戏目录>/villager_sound/}——子文件夹也会被扫描。
 * 支持 {@code .ogg}、{@code .wav}、{@code .mp3}。文件夹为空时会把原版村民音频导出进去；
 * 之后你可以自由增删、放入自己喜欢的文件，约 5 秒内生效。
 */
public final class VillagerSoundFolders {

    /** 曲库文件夹名（相对游戏目录）。 */
    public static final String FOLDER_NAME = "villager_sound";

    private static final Logger LOGGER = LoggerFactory.getLogger("villager_vehicle/speaker");
    /**
     * Ids start at 1 and only grow, so a smaller id always means an older registration, and the
     * eviction in registerForDecode relies on that.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /**
     * A concurrent map lets put, get and the eviction stream run without an extra lock.
     */
    private static final Map<Long, Path> DECODE_REGISTRY = new ConcurrentHashMap<>();

    /**
     * Holds an immutable snapshot from the last walk. An empty list is never served from cache:
     * scan walks the folder again whenever this is empty.
     */
    private static volatile List<Path> cachedFiles = List.of();
    /**
     * Epoch milliseconds after which scan walks the folder again; zero forces the next call to
     * walk.
     */
    private static volatile long nextScanAt;
    /**
     * Becomes true once the folder is found non-empty or at least one file was copied. While
     * false, each seeding call tries again.
     */
    private static volatile boolean seeded;

    private VillagerSoundFolders() {
    }

    /**
     * Any failure from the loader's path lookup falls back to the process working directory, or
     * "." if that property is missing.
     */
    public static Path gameDirectory() {
        try {
            return FMLPaths.GAMEDIR.get();
        } catch (Throwable ignored) {
            return Path.of(System.getProperty("user.dir", "."));
        }
    }

    public static Path folder() {
        return gameDirectory().resolve(FOLDER_NAME);
    }

    /** 创建文件夹与说明文件。 */
    public static void ensureFolder() {
        Path dir = folder();
        try {
            Files.createDirectories(dir);
            Path readme = dir.resolve("README.txt");
            // The readme is written only when absent, so user edits to it are kept. Its .txt name
            // also keeps it out of scan results.
            if (!Files.exists(readme)) {
                Files.writeString(readme,
                        "这里是「村民载具模组」音响模块的曲库文件夹。\n"
                                + "\n"
                                + "· 装了音响模块的村民方块会按间隔播放本文件夹里的音频（默认随机，\n"
                                + "  可在模块面板的「播放菜单」改成指定 / 顺序 / 单曲循环）。\n"
                                + "· 支持 .ogg、.wav、.mp3 三种格式（子文件夹也会被扫描）。\n"
                                + "· 首次进世界时已自动放入原版村民「闲逛、交易」时的音频。\n"
                                + "· 文件夹里被清空时，会直接播放原版村民的叫声作为兜底。\n"
                                + "· 你可以自由删改、放入自己喜欢的文件；改完后约 5 秒内生效。\n"
                                + "· 播放间隔（每 20 秒 ~ 每 5 分钟）在右键村民方块的模块面板里调整。\n"
                                + "· 模块面板底部的「播放菜单」可选播放方式：随机、指定、顺序、单曲循环，\n"
                                + "  还能试听——原版村民音效和你自己的文件夹音效分两栏列。\n",
                        StandardCharsets.UTF_8);
            }
        } catch (IOException exception) {
            // A failure is only logged. Later scans then find no directory and return an empty
            // list.
            LOGGER.warn("无法创建 {} 文件夹：{}", FOLDER_NAME, exception.toString());
        }
    }

    /**
     * 曲库为空时把原版村民闲逛、交易音频导出进去。
     */
    public static void seedVanillaSounds(ResourceManager resources) {
        if (seeded || resources == null) {
            return;
        }
        ensureFolder();
        // Any playable file counts, including the user's own, so a folder holding only user files
        // is never seeded.
        List<Path> existing = scan();
        if (!existing.isEmpty()) {
            seeded = true;
            return;
        }
        Path dir = folder();
        int copied = 0;
        // 先查 villager2，再查 villager。
        for (String prefix : new String[]{"sounds/entity/villager2", "sounds/entity/villager"}) {
            Map<ResourceLocation, Resource> found;
            try {
                found = resources.listResources(prefix,
                        candidate -> candidate.getPath().endsWith(".ogg"));
            } catch (RuntimeException exception) {
                // If listing one prefix throws, that prefix is skipped and the loop moves on to
                // the next.
                continue;
            }
            for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
                ResourceLocation location = entry.getKey();
                if (!"minecraft".equals(location.getNamespace())) {
                    continue;
                }
                String path = location.getPath();
                // Paths containing "zombie" are skipped even when they match the folder filter
                // below.
                if (path.contains("zombie")) {
                    continue;
                }
                // 只要 villager 与 trade 子目录下的音频。
                if (!path.contains("/villager/") && !path.contains("/trade/")) {
                    continue;
                }
                // 导出为曲库根目录下的 villager_<原文件名> 单层文件。
                String fileName = "villager_" + path.substring(path.lastIndexOf('/') + 1);
                Path target = dir.resolve(fileName);
                if (Files.exists(target)) {
                    continue;
                }
                // Each resource stream is closed by try-with-resources. A failed copy is logged
                // and skipped without counting toward copied.
                try (InputStream in = entry.getValue().open()) {
                    Files.copy(in, target);
                    copied++;
                } catch (IOException exception) {
                    LOGGER.warn("导出 {} 失败：{}", fileName, exception.toString());
                }
            }
        }
        if (copied > 0) {
            seeded = true;
        } else {
            LOGGER.info("{} 未从本侧资源找到原版村民音频，等待客户端补导。", FOLDER_NAME);
        }
        // Clearing the snapshot and the timer makes the next scan walk the folder again and pick
        // up the newly copied files.
        cachedFiles = List.of();
        nextScanAt = 0L;
    }

    /** 带缓存的曲库扫描（约 5 秒刷新一次）。 */
    public static List<Path> scan() {
        long now = System.currentTimeMillis();
        // The cache is reused only while it is non-empty, so an empty folder is walked on every
        // call.
        if (now < nextScanAt && !cachedFiles.isEmpty()) {
            return cachedFiles;
        }
        // For example, a walk at 10000 ms sets the next one for 15000 ms. Calls in between return
        // the cached list.
        nextScanAt = now + 5000L;
        List<Path> result = new ArrayList<>();
        Path dir = folder();
        if (Files.isDirectory(dir)) {
            // A depth of 4 reaches files such as a/b/c/x.ogg. Anything nested deeper is not
            // listed.
            try (Stream<Path> stream = Files.walk(dir, 4)) {
                stream.filter(Files::isRegularFile)
                        .filter(path -> isPlayable(path.getFileName().toString()))
                        .forEach(result::add);
            } catch (IOException exception) {
                // Paths gathered before the error stay in result and are cached as the snapshot.
                LOGGER.warn("扫描 {} 失败：{}", FOLDER_NAME, exception.toString());
            }
        }
        cachedFiles = List.copyOf(result);
        return cachedFiles;
    }

    public static boolean isPlayable(String fileName) {
        // The extension check ignores case, and Locale.ROOT keeps lowercasing independent of the
        // system locale.
        String lower = fileName.toLowerCase(Locale.ROOT);
        return lower.endsWith(".ogg") || lower.endsWith(".wav") || lower.endsWith(".mp3");
    }

    /** 随机挑选一首；曲库为空返回 null。 */
    public static Path randomFile(RandomSource random) {
        List<Path> files = scan();
        if (files.isEmpty()) {
            return null;
        }
        return files.get(random.nextInt(files.size()));
    }

    /** 是否是模块自动补入的原版音效文件（{@code villager_*}）。 */
    public static boolean isAutoExported(Path file) {
        // Any villager_ file counts, including files in subfolders or placed by the user, unlike
        // the stricter root-only test in autoExportedNames.
        return file.getFileName().toString().toLowerCase(Locale.ROOT).startsWith("villager_");
    }

    /** 文件在曲库里的展示名（含相对子路径）。 */
    public static String displayName(Path file) {
        try {
            // Backslashes become slashes so that names look the same on every platform. If the
            // paths cannot be relativized, only the bare file name is shown.
            return folder().relativize(file).toString().replace('\\', '/');
        } catch (IllegalArgumentException exception) {
            return file.getFileName().toString();
        }
    }

    /** 曲库里「你自己放入」的文件（非原版 {@code villager_*} 自动导出）。 */
    public static List<Path> userFiles() {
        List<Path> result = new ArrayList<>();
        for (Path file : scan()) {
            if (!isAutoExported(file)) {
                result.add(file);
            }
        }
        // Sorting by display name gives the menu a stable order, whatever order the folder walk
        // used.
        result.sort(Comparator.comparing(VillagerSoundFolders::displayName));
        return result;
    }

    /** 模块自动导出的原版村民音效文件。 */
    public static List<Path> vanillaFiles() {
        List<Path> result = new ArrayList<>();
        for (Path file : scan()) {
            if (isAutoExported(file)) {
                result.add(file);
            }
        }
        result.sort(Comparator.comparing(VillagerSoundFolders::displayName));
        return result;
    }

    /** 仅从你自己的文件里随机挑一首；没有则返回 null。 */
    public static Path randomUserFile(RandomSource random) {
        List<Path> files = userFiles();
        if (files.isEmpty()) {
            return null;
        }
        return files.get(random.nextInt(files.size()));
    }

    /** 曲库根目录下已导出的原版村民音频文件名。 */
    public static Set<String> autoExportedNames() {
        List<Path> files = scan();
        Set<String> names = new HashSet<>();
        Path root = folder();
        for (Path file : files) {
            Path parent = file.getParent();
            // Only files directly in the folder root count, because that is where seeding writes.
            if (parent == null || !parent.equals(root)) {
                continue;
            }
            String fileName = file.getFileName().toString();
            // The prefix test is case-sensitive while the .ogg test ignores case.
            if (fileName.startsWith("villager_") && fileName.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
                names.add(fileName);
            }
        }
        return names;
    }

    // ---- 指定曲名：用相对曲库文件夹的路径寻址单首 ----

    /** 生成某个曲库文件的相对路径名（如 {@code "boss/真心话.ogg"}）；不在曲库内则 null。 */
    public static String trackName(Path file) {
        Path root = folder();
        // Both sides are made absolute and normalized, so the startsWith test compares where paths
        // really point. For example, root /g/villager_sound and file /g/villager_sound/boss/x.ogg
        // give "boss/x.ogg".
        Path normalized = file.toAbsolutePath().normalize();
        Path normalizedRoot = root.toAbsolutePath().normalize();
        if (!normalized.startsWith(normalizedRoot)) {
            return null;
        }
        return normalizedRoot.relativize(normalized).toString().replace('\\', '/');
    }

    /**
     * 按相对路径名解析曲目文件。先精确比对相对路径，找不到再按纯文件名兜底。
     * 曲名为空或找不到时返回 null。
     */
    public static Path resolveTrack(String track) {
        if (track == null || track.isEmpty()) {
            return null;
        }
        Path exact = null;
        Path byFileName = null;
        // For example, "boss/x.ogg" gives the fallback file name "x.ogg", and a name with no slash
        // is used as it is.
        String fileName = track.contains("/") ? track.substring(track.lastIndexOf('/') + 1) : track;
        for (Path file : scan()) {
            String name = trackName(file);
            if (name == null) {
                continue;
            }
            if (name.equals(track)) {
                exact = file;
                // An exact relative-path match ends the search at once. The file-name fallback
                // keeps the first match in scan order.
                break;
            }
            if (byFileName == null && file.getFileName().toString().equals(fileName)) {
                byFileName = file;
            }
        }
        return exact != null ? exact : byFileName;
    }

    /**
     * 菜单清单：优先只列你自己放入的文件；若没有自定义文件，则列全部曲库文件。
     */
    public static List<String> folderTrackList() {
        Set<String> exported = autoExportedNames();
        List<String> names = new ArrayList<>();
        Path root = folder();
        for (Path file : scan()) {
            String name = trackName(file);
            if (name == null) {
                continue;
            }
            // This test repeats the one in autoExportedNames. For a root file the relative name
            // has no slash, so it equals the file name.
            boolean auto = file.getParent() != null && file.getParent().equals(root)
                    && name.startsWith("villager_") && name.toLowerCase(Locale.ROOT).endsWith(".ogg")
                    && exported.contains(name);
            if (!auto) {
                names.add(name);
            }
        }
        // With no user files, every scanned track is listed, the exported ones included.
        if (names.isEmpty()) {
            for (Path file : scan()) {
                String name = trackName(file);
                if (name != null) {
                    names.add(name);
                }
            }
        }
        // Names are sorted in plain string order.
        Collections.sort(names);
        return names;
    }

    // ---- 解码时根据注册 id 取回文件 ----

    public static long registerForDecode(Path file) {
        long id = NEXT_ID.getAndIncrement();
        DECODE_REGISTRY.put(id, file);
        // 防无限增长：超过 4096 条就清掉 id 最小的 2048 条。
        if (DECODE_REGISTRY.size() > 4096) {
            DECODE_REGISTRY.keySet().stream()
                    .sorted()
                    .limit(2048)
                    .forEach(DECODE_REGISTRY::remove);
        }
        return id;
    }

    public static Path lookupDecoded(long id) {
        // Returns null for an id that was never issued or has been evicted.
        return DECODE_REGISTRY.get(id);
    }
}
