/*
 * Patches installed shader packs on the client so that the mod's moon dimension uses the same
 * world1 setup as the end. Client setup queues patchAll, which walks the shaderpacks folder and
 * passes each folder pack to patchFolder and each zip to patchZip. Both read
 * shaders/dimension.properties as ISO-8859-1 and hand the text to patchProperties, which first
 * tries addMoonToEndLine and otherwise appends a world1 line. freshProperties supplies a whole
 * file when none exists. Any change first takes a one-time .moon-backup copy, and a zip is rebuilt
 * in a temp file that is then moved over the original.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 光影适配：让本模组的月球维度使用光影包里末地（world1）那一套配置。
 *
 * 客户端启动时遍历 shaderpacks 下的目录与 zip 包，把月球维度追加到 shaders/dimension.properties
 * 里末地那一行；改动前先备份为 *.moon-backup（仅首次）。
 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RegulusMoonShaders {

    private static final Logger LOGGER = LoggerFactory.getLogger("RegulusMoonShaders");
    private static final String MOON_DIMENSION = "re0_mc_1_20_1forge4_a4af:moon";
    /** 光影包里末地对应的 world 文件夹。 */
    private static final String END_FOLDER = "world1";
    private static final String PROPS = "dimension.properties";
    private static final String BACKUP_SUFFIX = ".moon-backup";

    private RegulusMoonShaders() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(RegulusMoonShaders::patchAll);
    }

    // ------------------------------------------------------------------ 入口

    private static void patchAll() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return;
        }
        Path sp = mc.f_91069_.toPath().resolve("shaderpacks");
        if (!Files.isDirectory(sp)) {
            return;
        }
        int changed = 0;
        int skipped = 0;
        int failed = 0;
        List<Path> packs;
        // toList collects the listing eagerly, so the try closes the directory stream before any
        // pack is touched; a listing failure stops the whole run.
        try (Stream<Path> s = Files.list(sp)) {
            packs = s.toList();
        } catch (IOException e) {
            LOGGER.warn("[月球] 读不到 shaderpacks 文件夹：{}", e.toString());
            return;
        }
        for (Path pack : packs) {
            String fname = pack.getFileName().toString();
            // 跳过已停用的包和本模组留下的备份
            if (fname.endsWith(".disabled") || fname.endsWith(BACKUP_SUFFIX)) {
                continue;
            }
            try {
                boolean did;
                if (Files.isDirectory(pack)) {
                    Path st = pack.resolve("shaders");
                    did = Files.isDirectory(st) && patchFolder(st);
                } else if (fname.endsWith(".zip")) {
                    did = patchZip(pack);
                } else {
                    continue;
                }
                if (did) {
                    changed++;
                    LOGGER.info("[月球] 已把月球接到末地的光影配置：{}", fname);
                } else {
                    skipped++;
                }
            } catch (Exception e) {
                failed++;
                LOGGER.warn("[月球] 处理光影包 {} 失败：{}", fname, e.toString());
            }
        }
        if (changed > 0) {
            LOGGER.info("[月球] 光影处理完成：改了 {} 个，跳过 {} 个，失败 {} 个。", changed, skipped, failed);
        }
    }

    // ------------------------------------------------------------------ 目录形式

    /** 目录形式：改它的 shaders/dimension.properties；文件不存在时视情况补写一份。 */
    private static boolean patchFolder(Path st) throws IOException {
        Path props = st.resolve(PROPS);
        boolean end = Files.isDirectory(st.resolve(END_FOLDER));
        if (Files.isRegularFile(props)) {
            // ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes survive the
            // read-modify-write unchanged whatever the file's real encoding is.
            String text = Files.readString(props, StandardCharsets.ISO_8859_1);
            String nt = patchProperties(text, end);
            if (nt == null || nt.equals(text)) {
                return false;
            }
            // The backup is taken only once, so later runs keep the first unpatched copy instead
            // of overwriting it with a patched one.
            Path backup = st.resolve(PROPS + BACKUP_SUFFIX);
            if (!Files.exists(backup)) {
                Files.copy(props, backup);
            }
            Files.writeString(props, nt, StandardCharsets.ISO_8859_1);
            return true;
        }
        // 没有 dimension.properties：只在同时有 world0 与 world1 文件夹时补写一份。
        if (end && Files.isDirectory(st.resolve("world0"))) {
            Files.writeString(props, freshProperties(), StandardCharsets.ISO_8859_1);
            return true;
        }
        return false;
    }

    private static String freshProperties() {
        // 主世界兜底用 world0，下界用 world-1，末地与月球共用 world1。
        return "# 由「强欲 · 雷古勒斯」模组生成：让月球直接用末地那一套光影。\n"
                + "dimension.world0=*\n"
                + "dimension.world-1=minecraft:the_nether\n"
                + "dimension.world1=minecraft:the_end " + MOON_DIMENSION + "\n";
    }

    /** 在末地那一行追加本模组月球，找不到时视情况补一行 world1；已接入或无从下手时返回 null。 */
    private static String patchProperties(String text, boolean end) {
        // This is a plain substring test over the whole text, so the id appearing anywhere, even
        // inside a # comment, counts as already linked and returns null.
        if (text.contains(MOON_DIMENSION)) {
            return null;
        }
        String withRule = addMoonToEndLine(text);
        if (withRule != null) {
            return withRule;
        }
        // If no line matched, a world1 line is appended only when the pack has a world1 folder;
        // for example "a=b" with end true becomes "a=b\ndimension.world1=minecraft:the_end " +
        // MOON_DIMENSION + "\n", with sep adding the missing newline.
        if (!end) {
            return null;
        }
        String sep = text.endsWith("\n") ? "" : "\n";
        return text + sep + "dimension." + END_FOLDER + "=minecraft:the_end " + MOON_DIMENSION + "\n";
    }

    // ------------------------------------------------------------------ zip 形式

    private static boolean patchZip(Path zip) throws IOException {
        // names and datas are parallel lists: entry i's name and its full uncompressed bytes share
        // index i, and the rebuild writes them back in that order.
        List<String> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        boolean end = false;
        int propsIdx = -1;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip), StandardCharsets.UTF_8)) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                names.add(e.getName());
                // Only paths rooted at shaders/ inside the archive match, so a pack whose contents
                // sit under an extra top-level folder has neither and is skipped.
                if (e.getName().startsWith("shaders/" + END_FOLDER + "/")) {
                    end = true;
                }
                if (e.getName().equals("shaders/" + PROPS)) {
                    propsIdx = names.size() - 1;
                }
                datas.add(in.readAllBytes());
            }
        }
        if (propsIdx < 0 && !end) {
            return false; // 既无配置也无对应维度文件夹：不知道该绑哪个 world
        }
        if (propsIdx >= 0) {
            String text = new String(datas.get(propsIdx), StandardCharsets.ISO_8859_1);
            String nt = patchProperties(text, end);
            if (nt == null || nt.equals(text)) {
                return false;
            }
            datas.set(propsIdx, nt.getBytes(StandardCharsets.ISO_8859_1));
        } else {
            names.add("shaders/" + PROPS);
            datas.add(freshProperties().getBytes(StandardCharsets.ISO_8859_1));
        }
        // The backup sits beside the zip, for example pack.zip.moon-backup, and patchAll skips it
        // on later runs because of its suffix.
        Path backup = zip.resolveSibling(zip.getFileName() + BACKUP_SUFFIX);
        if (!Files.exists(backup)) {
            Files.copy(zip, backup);
        }
        // The original zip is not touched until the finished temp file is moved over it, so a
        // write that fails partway leaves it intact; each entry is rebuilt from its name and bytes
        // alone.
        Path tmp = zip.resolveSibling(zip.getFileName() + ".moon-tmp");
        try (OutputStream os = Files.newOutputStream(tmp);
             ZipOutputStream zo = new ZipOutputStream(os, StandardCharsets.UTF_8)) {
            for (int i = 0; i < names.size(); i++) {
                ZipEntry e = new ZipEntry(names.get(i));
                zo.putNextEntry(e);
                zo.write(datas.get(i));
                zo.closeEntry();
            }
        }
        Files.move(tmp, zip, StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    // ------------------------------------------------------------------ properties 文本操作

    /** 把 MOON_DIMENSION 追加到 properties 里末地那一行的 value 末尾，其余行不动；找不到或已绑时返回 null。 */
    private static String addMoonToEndLine(String text) {
        // The -1 limit keeps trailing empty strings, so "a\n" splits to ["a", ""] and the join
        // below restores the final newline.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#") || !t.startsWith("dimension.")) {
                continue;
            }
            int eq = t.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String wn = t.substring("dimension.".length(), eq).trim();
            String val = t.substring(eq + 1).trim();
            if (val.contains(MOON_DIMENSION)) {
                return null; // 某行已绑：不动（不重复加）
            }
            // 这一行绑的是 world1 文件夹，或者 value 里带着末地维度
            boolean is = wn.equals(END_FOLDER);
            // A line matches either by folder name world1 or by holding the token
            // minecraft:the_end or minecraft:end; only the first matching line is changed.
            for (String tok : val.split("\\s+")) {
                if (tok.equals("minecraft:the_end") || tok.equals("minecraft:end")) {
                    is = true;
                }
            }
            if (!is) {
                continue;
            }
            // 追加在行末（保留行尾可能的 \r）
            String eol = line.endsWith("\r") ? "\r" : "";
            String base = eol.isEmpty() ? line : line.substring(0, line.length() - 1);
            lines[i] = base + " " + MOON_DIMENSION + eol;
            return String.join("\n", lines);
        }
        return null;
    }
}
