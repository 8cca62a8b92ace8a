/*
 * Saves maids to, and loads them from, compressed NBT files named by id with a .throne extension,
 * kept in a folder outside the world save. write strips inventories, identity, position, motion
 * and custom name from the maid's save data, then stores it with a gear list, display name,
 * timestamp and owner. list reads back only the gear lists, for a menu. readRoot returns a whole
 * record for summoning after checking that the id is made of hex characters and hyphens. dir picks
 * the first writable candidate folder and caches it, so every later read and write uses that same
 * folder.
 */
package cn.ixvemex.generated.modf9eb8b1b.spirit;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.inventory.handler.BaubleItemHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * 女仆 ↔ 磁盘英灵仓库之间的序列化。
 *
 * 英灵存档不存于 Minecraft 世界存档中，而是保存为仓库目录下的文件，位于
 *   - Windows → C:\英灵座\ 
 *   - 其他系统 → /mnt/c/英灵座/ 
 *   - 回落 → ~/英灵座/ 
 * 每个文件是压缩的 {@link CompoundTag}，包含 {@code maid} 子标签
 * （去除背包、UUID、位置、速度与自定义名后的女仆 NBT）、{@code gear} 列表与显示名。
 */
public final class ThroneStorage {

    private ThroneStorage() {}

    /**
     * Null until dir() first runs; only the synchronized dir() writes it.
     */
    private static Path baseDir;

    /** 解析仓库目录。结果会缓存。 */
    public static synchronized Path dir() {
        if (baseDir != null) return baseDir;
        String home = System.getProperty("user.home", ".");
        List<Path> candidates = new ArrayList<>();
        String os = System.getProperty("os.name", "").toLowerCase();
        // On Windows the folder at the drive root is tried first, elsewhere the /mnt/c folder; the
        // home-folder candidate comes second in both cases.
        if (os.contains("win")) {
            candidates.add(Paths.get("C:\\英灵座"));
        } else {
            candidates.add(Paths.get("/mnt/c/英灵座"));
        }
        candidates.add(Paths.get(home, "英灵座"));
        for (Path c : candidates) {
            try {
                Files.createDirectories(c);
                // A candidate that cannot be created or is not writable is skipped; if all fail,
                // the home folder is used anyway without a writability check.
                if (Files.isWritable(c)) { baseDir = c; return c; }
            } catch (Exception ignored) {}
        }
        baseDir = Paths.get(home, "英灵座");
        try { Files.createDirectories(baseDir); } catch (IOException ignored) {}
        return baseDir;
    }

    /** 将女仆写入仓库新文件，返回新生成的英灵 id。 */
    public static String write(EntityMaid maid, HolderLookup.Provider provider) throws IOException {
        // A random UUID string is 36 hex characters and hyphens, so every id written here passes
        // isValidHeroId when it is read back.
        String id = UUID.randomUUID().toString();
        CompoundTag full = new CompoundTag();
        maid.saveWithoutId(full);                       // 不含 ID 的完整存档
        // 剥离背包、身份与位置数据。
        full.remove("MaidInventory");
        full.remove("MaidHideInventory");
        full.remove("MaidTaskInventory");
        full.remove("UUID"); full.remove("Pos"); full.remove("Motion");
        // 自定义名不保存，召唤时重新写入带职阶尾缀的名字。
        for (String k : new String[]{"CustomName", "custom_name", "CustomNameVisible", "custom_name_visible"}) {
            full.remove(k);
        }

        // 收集装备栈（用于列表显示），通过 provider 序列化。
        List<ItemStack> gear = collectGear(maid);
        ListTag gearTag = new ListTag();
        // Stacks are serialized through the provider so their component data survives, and
        // readEntry can show the gear without rebuilding the maid.
        for (ItemStack s : gear) gearTag.add(s.save(provider));

        CompoundTag root = new CompoundTag();
        root.putString("id", id);
        root.putString("name", ServantClass.stripClassTag(maid.getDisplayName().getString()));
        root.putLong("time", System.currentTimeMillis());
        // An empty string means the maid had no owner when saved.
        root.putString("owner", maid.getOwner() == null ? "" : maid.getOwner().getUUID().toString());
        root.put("maid", full);
        root.put("gear", gearTag);

        Path file = dir().resolve(id + ".throne");
        try (OutputStream os = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(root, os);
        }
        return id;
    }

    /** 收集女仆身上的全部非空装备（装备槽 + 饰品栏 + Curios）的副本。 */
    public static List<ItemStack> collectGear(EntityMaid maid) {
        List<ItemStack> out = new ArrayList<>();
        // Order is main hand, off hand, head, chest, legs and feet, then every bauble slot, then
        // the equipped curios; all entries are copies, so changing the list leaves the maid
        // untouched.
        out.add(maid.getItemBySlot(EquipmentSlot.MAINHAND).copy());
        out.add(maid.getItemBySlot(EquipmentSlot.OFFHAND).copy());
        out.add(maid.getItemBySlot(EquipmentSlot.HEAD).copy());
        out.add(maid.getItemBySlot(EquipmentSlot.CHEST).copy());
        out.add(maid.getItemBySlot(EquipmentSlot.LEGS).copy());
        out.add(maid.getItemBySlot(EquipmentSlot.FEET).copy());
        BaubleItemHandler bauble = maid.getMaidBauble();
        for (int i = 0; i < bauble.getSlots(); i++) out.add(bauble.getStackInSlot(i).copy());
        // 穿戴中的饰品（Curios）
        Optional<ICuriosItemHandler> curios = CuriosApi.getCuriosInventory(maid);
        curios.ifPresent(h -> {
            var eq = h.getEquippedCurios();
            for (int i = 0; i < eq.getSlots(); i++) out.add(eq.getStackInSlot(i).copy());
        });
        // Empty stacks are removed at the end, so the list size is the piece count used for upkeep
        // and for countGearOnMaid.
        out.removeIf(ItemStack::isEmpty);
        return out;
    }

    /** 英灵仓库条目：id、显示名、装备清单与维持槽数。 */
    public record HeroEntry(String id, String name, List<ItemStack> gear, int upkeepSlots) {}

    /** 列出仓库中全部英灵条目，按名称排序（供 GUI 使用）。读取失败的文件被跳过。 */
    public static List<HeroEntry> list(HolderLookup.Provider provider) {
        List<HeroEntry> out = new ArrayList<>();
        Path d = dir();
        if (!Files.isDirectory(d)) return out;
        try (Stream<Path> s = Files.list(d)) {
            // Only names ending in .throne are read; each unreadable file is skipped on its own,
            // and a failure listing the folder leaves whatever was gathered, possibly nothing.
            List<Path> files = s.filter(p -> p.toString().endsWith(".throne")).toList();
            for (Path f : files) {
                try {
                    HeroEntry e = readEntry(f, provider);
                    if (e != null) out.add(e);
                } catch (Exception ignored) {}
            }
        } catch (IOException ignored) {}
        // Sorted by stored name, ignoring case; the sort is stable, so equal names keep the order
        // the folder listing gave.
        out.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));
        return out;
    }

    private static HeroEntry readEntry(Path file, HolderLookup.Provider provider) throws IOException {
        try (InputStream is = Files.newInputStream(file)) {
            CompoundTag root = NbtIo.readCompressed(is, NbtAccounter.unlimitedHeap());
            // 仅解析装备栈，不重建女仆。
            List<ItemStack> gear = parseGear(root, provider);
            // upkeepSlots is the number of non-empty gear stacks that parsed.
            return new HeroEntry(root.getString("id"), root.getString("name"), gear, gear.size());
        }
    }

    /** 读取原始存档标签（用于 summon/GUI）。 */
    public static CompoundTag readRoot(String id) throws IOException {
        // The id is checked before it is used to build a path; a bad id and a missing file both
        // return null rather than throwing.
        if (!isValidHeroId(id)) return null;   // 拒绝路径遍历
        Path file = dir().resolve(id + ".throne");
        if (!Files.isRegularFile(file)) return null;
        try (InputStream is = Files.newInputStream(file)) {
            return NbtIo.readCompressed(is, NbtAccounter.unlimitedHeap());
        }
    }

    /** 严格英灵 id（仅十六进制字符与连字符）以拒绝路径遍历尝试。 */
    public static boolean isValidHeroId(String id) {
        // Accepts 8 to 40 characters, each a hex digit or a hyphen, so '/', '\' and '.' never
        // reach resolve; a 36-character UUID passes and "../x" fails.
        if (id == null || id.length() < 8 || id.length() > 40) return false;
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            boolean ok = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || c == '-';
            if (!ok) return false;
        }
        return true;
    }

    /** 读取存档中的 "maid" 子标签。 */
    public static CompoundTag readMaidTag(String id) throws IOException {
        CompoundTag root = readRoot(id);
        // A missing "maid" key yields an empty compound, not null; null means the record itself
        // was not found.
        return root == null ? null : root.getCompound("maid");
    }

    /** 从存档 "gear" 列表解析装备栈，跳过空栈。 */
    public static List<ItemStack> parseGear(CompoundTag root, HolderLookup.Provider provider) {
        List<ItemStack> out = new ArrayList<>();
        // getList returns an empty list when "gear" is missing or holds another element type, so
        // an old or damaged record gives no gear.
        for (Tag t : root.getList("gear", Tag.TAG_COMPOUND)) {
            if (t instanceof CompoundTag ct) {
                // parseOptional gives an empty stack for entries it cannot read, such as an
                // unknown item id, and those are dropped.
                ItemStack s = ItemStack.parseOptional(provider, ct);
                if (!s.isEmpty()) out.add(s);
            }
        }
        return out;
    }

    /** 女仆身上的装备件数。 */
    public static int countGearOnMaid(EntityMaid maid) {
        // Counts every non-empty stack, native or foreign, the same way upkeep does.
        return collectGear(maid).size();
    }
}
