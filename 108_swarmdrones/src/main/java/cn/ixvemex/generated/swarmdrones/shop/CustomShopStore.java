/*
 * Keeps the server's custom shop catalog as one in-memory list, loaded lazily from an NBT file in
 * the config folder and rewritten after each successful add or delete. Edits pass the enable
 * switch and CustomShopPermissions before dispatching to synchronized add or delete, which
 * validate, change the list, save, then broadcast the new snapshot to every player. Purchases look
 * up an entry, check and deduct points through PointsManager, then hand out its stacks. A failed
 * read disables saving for the rest of the run, so the file that could not be read is left
 * untouched.
 */
package cn.ixvemex.generated.swarmdrones.shop;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>自定义商店</b>：服务端的商品目录——增删走持久化 + 广播同步，购买走点数扣款 + 发放。
 *
 * <p>目录存于 {@code <config>\swarm_drones\custom_shop.nbt}。</p>
 *
 * <ul>
 *   <li>增删入口 = {@link #edit}：开头校验开关与权限。</li>
 *   <li>读取/解析失败 → 空目录继续。</li>
 * </ul>
 */
public final class CustomShopStore {

    private static final Logger LOG = LogManager.getLogger("swarm_drones/custom_shop");

    private static final String DIR = "swarm_drones";
    private static final String FILE = "custom_shop.nbt";
    /** 文件格式版本。 */
    private static final int FILE_VERSION = 1;

    /** 加载时的条目硬上限（防损坏文件灌爆内存）。 */
    private static final int HARD_ENTRY_CAP = 256;

    private static final CustomShopStore INSTANCE = new CustomShopStore();

    /**
     * Guarded by this object's monitor: each method reading or changing it is synchronized or is
     * called only from one that is.
     */
    private final List<CustomShopEntry> entries = new ArrayList<>();
    /**
     * Set before the read is attempted, so a failed load is not retried during this run.
     */
    private boolean loaded;
    /** 读盘失败后置位，本次运行不再写盘，避免覆盖原文件。 */
    private boolean saveDisabled;

    /**
     * Action codes accepted by edit; any other value is ignored without a message to the player.
     */
    public static final byte ACTION_ADD = 0;
    public static final byte ACTION_DELETE = 1;

    private CustomShopStore() {}

    public static CustomShopStore get() {
        return INSTANCE;
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(DIR).resolve(FILE);
    }

    // ---------------- 目录读取 ----------------

    /** 目录快照（插入顺序；只读）。 */
    public synchronized List<CustomShopEntry> snapshot() {
        loadIfNeeded();
        // The snapshot is a copy, so later adds or deletes do not alter a list already handed to
        // the network code.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /** 按 id 找商品；null=无。 */
    public synchronized CustomShopEntry find(String id) {
        if (id == null) {
            return null;
        }
        loadIfNeeded();
        for (CustomShopEntry e : entries) {
            // The first entry with a matching id wins; ids created by add are random UUID strings.
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private void loadIfNeeded() {
        if (loaded) {
            return;
        }
        loaded = true;   // 尝试一次即止（失败=空目录继续，不致每次访问重试）
        try {
            Path p = file();
            if (!Files.exists(p)) {
                return;   // 无文件 = 空目录
            }
            CompoundTag root = NbtIo.m_128953_(p.toFile());
            if (root == null) {
                return;
            }
            ListTag list = root.m_128437_("Entries", 10);
            // Reading stops once 256 entries are kept, even if the file holds more. This cap is
            // separate from customShopMaxEntries, so a file can load more entries than add would
            // allow when that setting is below 256.
            for (int i = 0; i < list.size() && entries.size() < HARD_ENTRY_CAP; i++) {
                CustomShopEntry e = CustomShopEntry.load(list.m_128728_(i));
                // Entries that load as null or have an empty id are skipped and do not count
                // toward the cap.
                if (e != null && !e.id.isEmpty()) {
                    entries.add(e);
                }
            }
            LOG.info("[SwarmDrones] 自定义商店目录已载入：{} 条（{}）", entries.size(), p);
        } catch (Throwable t) {
            LOG.warn("[SwarmDrones] 自定义商店目录读取失败，按空目录继续：{}", t.toString());
            // Entries read before the failure are discarded, so a half-read file gives an empty
            // catalog rather than a partial one.
            entries.clear();
            saveDisabled = true;
        }
    }

    private void saveFile() {
        if (saveDisabled) {
            return;
        }
        try {
            Path p = file();
            Files.createDirectories(p.getParent());
            CompoundTag root = new CompoundTag();
            // The whole catalog is rewritten on every save, with a Version tag alongside the
            // Entries list.
            root.m_128405_("Version", FILE_VERSION);
            ListTag list = new ListTag();
            for (CustomShopEntry e : entries) {
                list.add(e.save());
            }
            root.m_128365_("Entries", list);
            NbtIo.m_128955_(root, p.toFile());
        } catch (Throwable t) {
            // A write failure is only logged: the in-memory change stays, and the caller still
            // broadcasts it.
            LOG.warn("[SwarmDrones] 自定义商店目录写入失败：{}", t.toString());
        }
    }

    // ---------------- 同步 ----------------

    /** 向单个玩家推送目录快照。 */
    public void syncTo(ServerPlayer player) {
        if (player != null) {
            // snapshot performs the first file read if needed, so syncing can trigger the initial
            // load.
            NetworkHandler.sendShopCatalog(player, snapshot());
        }
    }

    /** 向全体玩家推送目录快照。 */
    public void broadcast() {
        NetworkHandler.sendShopCatalogAll(snapshot());
    }

    // ---------------- 增删入口 ----------------

    /**
     * 编辑入口：先校验开关与权限，再按动作分派。非法一律拒绝并提示。
     *
     * @param action   {@link #ACTION_ADD} / {@link #ACTION_DELETE}
     * @param id       DELETE 的目标 id（ADD 忽略）
     * @param name     商品名（会净化）
     * @param price    点数价格（&lt;0 或超 max 拒绝）
     * @param rawItems 待提交物品
     */
    public void edit(ServerPlayer player, byte action, String id, String name, int price, List<ItemStack> rawItems) {
        if (player == null) {
            return;
        }
        // The enable switch is checked before permissions, so with the shop off even a permitted
        // player only sees the disabled message.
        if (!SwarmConfig.customShopEnabled()) {
            tell(player, "msg.swarm_drones.custom.disabled");
            return;
        }
        // 权限判定（创造/作弊资格 + 可选 OP 收紧，见 CustomShopPermissions）
        if (!CustomShopPermissions.canEdit(player)) {
            tell(player, "msg.swarm_drones.custom.edit_blocked");
            return;
        }
        // Delete is handled before ADD is checked; name, price and items are ignored for deletes.
        if (action == ACTION_DELETE) {
            delete(player, id);
            return;
        }
        if (action != ACTION_ADD) {
            return;   // 未知动作=忽略
        }
        add(player, name, price, rawItems);
    }

    private synchronized void add(ServerPlayer player, String name, int price, List<ItemStack> rawItems) {
        loadIfNeeded();
        // 商品名净化后为空 → 拒绝
        String clean = CustomShopEntry.cleanName(name);
        if (clean.isEmpty()) {
            tell(player, "msg.swarm_drones.custom.invalid_name");
            return;
        }
        int maxPrice = SwarmConfig.customShopMaxPrice();
        // Price must lie within 0..customShopMaxPrice inclusive; with a maximum of 1000, 1000 is
        // accepted and 1001 is rejected.
        if (price < 0 || price > maxPrice) {
            tell(player, "msg.swarm_drones.custom.invalid_price");
            return;
        }
        int maxEntries = SwarmConfig.customShopMaxEntries();
        // The entry limit is checked before items are filtered, so a full catalog rejects even a
        // submission that would have turned out to have no items.
        if (entries.size() >= maxEntries) {
            tell(player, "msg.swarm_drones.custom.limit");
            return;
        }
        int maxItems = SwarmConfig.customShopMaxItemsPerEntry();
        List<ItemStack> items = new ArrayList<>();
        if (rawItems != null) {
            for (ItemStack s : rawItems) {
                // The per-entry limit counts kept stacks, not submitted ones. With a limit of 2
                // and input [empty, A, B, C], A and B are kept and C is never examined.
                if (items.size() >= maxItems) {
                    break;
                }
                if (s == null || s.m_41619_()) {
                    continue;
                }
                if (CustomShopEntry.nbtTooLarge(s)) {
                    continue;   // 过大 NBT 静默丢弃本件
                }
                ItemStack copy = s.m_41777_();
                // A stack of 100 is stored as 64.
                copy.m_41764_(Mth.m_14045_(copy.m_41613_(), 1, 64));   // 数量钳到 1..64
                items.add(copy);
            }
        }
        if (items.isEmpty()) {
            tell(player, "msg.swarm_drones.custom.no_items");
            return;
        }
        // The id is always a fresh random UUID string; no id from the caller is used for adds.
        CustomShopEntry entry = new CustomShopEntry(UUID.randomUUID().toString(), clean, price, items);
        entries.add(entry);
        // Saving runs before broadcasting, so clients see the entry only after the write has been
        // attempted.
        saveFile();
        broadcast();
        tell(player, "msg.swarm_drones.custom.saved");
    }

    private synchronized void delete(ServerPlayer player, String id) {
        loadIfNeeded();
        // A null id matches nothing, because equals is called on each entry's id; every entry
        // sharing the id is removed.
        boolean removed = entries.removeIf(e -> e.id.equals(id));
        if (removed) {
            saveFile();
            broadcast();
            tell(player, "msg.swarm_drones.custom.deleted");
        } else {
            tell(player, "msg.swarm_drones.custom.not_found");
        }
    }

    // ---------------- 购买 ----------------

    /**
     * 购买自定义商品：校验点数 → 扣款 → 逐个发放（背包装不下就地掉落）。
     */
    public void buy(ServerPlayer player, String id) {
        if (player == null) {
            return;
        }
        if (!SwarmConfig.customShopEnabled()) {
            tell(player, "msg.swarm_drones.custom.disabled");
            return;
        }
        // The returned entry is immutable, so a concurrent delete does not change what this
        // purchase hands out.
        CustomShopEntry entry = find(id);
        if (entry == null) {
            tell(player, "msg.swarm_drones.custom.not_found");
            return;
        }
        // The player needs at least the price: 50 points buys a 50-point entry, 49 does not.
        if (PointsManager.get(player) < entry.price) {
            tell(player, "msg.swarm_drones.custom.no_points");
            return;
        }
        // Points are deducted, by adding the negated price, before any item is given.
        PointsManager.add(player, -entry.price);
        for (ItemStack stack : entry.items) {
            // Each delivery passes the result of m_41777_ rather than the stored stack itself.
            ItemStack give = stack.m_41777_();
            if (!player.m_150109_().m_36054_(give)) {
                // 塞不下的余料就地掉落
                player.m_36176_(give, false);
            }
        }
        // The message receives the entry name and the number of stacks in the entry, not the total
        // item count.
        player.m_213846_(Component.m_237110_("msg.swarm_drones.custom.bought",
                entry.name, entry.items.size()));
    }

    /**
     * Sends a translatable message by key; every caller passes a key with no arguments.
     */
    private static void tell(ServerPlayer player, String key) {
        player.m_213846_(Component.m_237115_(key));
    }
}
