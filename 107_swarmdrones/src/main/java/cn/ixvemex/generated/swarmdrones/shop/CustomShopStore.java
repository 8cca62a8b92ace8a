/*
 * Keeps the server's custom shop catalog as one shared instance, loaded lazily from the config
 * directory on first access under its lock. Add and delete check the config limits, change the
 * list, rewrite the whole file and broadcast the catalog to every online player. Buy checks the
 * per-player limit and points, then takes the points, hands out the items, records the purchase in
 * the per-world `CustomShopPurchases` and resyncs the buyer. The catalog file is shared by all
 * worlds, while purchase counts follow each world.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 自定义商店的服务端单例：持有条目目录并持久化到配置目录下的 {@code swarm_drones/custom_shop.nbt}。
 * 首次访问时懒加载。
 */
public final class CustomShopStore {

    private static final Logger LOG = LogManager.getLogger("swarm_drones/custom_shop");

    private static final String DIR = "swarm_drones";

    private static final String FILE = "custom_shop.nbt";

    /**
     * Written on every save; loadIfNeeded does not read it back.
     */
    private static final int FILE_VERSION = 1;

    /** 载入目录文件时最多读取的条目数。 */
    private static final int HARD_ENTRY_CAP = 256;

    /**
     * The only instance, since the constructor is private.
     */
    private static final CustomShopStore INSTANCE = new CustomShopStore();

    /** 当前条目目录（顺序 = UI 顺序，新条目追加在尾部）。 */
    private final List<CustomShopEntry> entries = new ArrayList<>();

    /**
     * Set before reading, so a failed read is not retried.
     */
    private boolean loaded;
    /** 读盘失败后置位，本次运行不再写盘，避免覆盖原文件。 */
    private boolean saveDisabled;

    // ------------------------- 上行动作 -------------------------

    /** 新增条目（服务端生成 ID、追加尾部）。 */
    public static final byte ACTION_ADD = 0;
    /** 删除条目（按 ID）。 */
    public static final byte ACTION_DELETE = 1;

    private CustomShopStore() {}

    public static CustomShopStore get() {
        return INSTANCE;
    }

    /**
     * Resolved under the Forge config directory on every call.
     */
    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(DIR).resolve(FILE);
    }

    // ==================== 查询 ====================

    /** 当前条目目录的不可变快照。 */
    public synchronized List<CustomShopEntry> snapshot() {
        loadIfNeeded();
        // Copies the list so callers can iterate without holding the lock; the entries themselves
        // are immutable.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public synchronized CustomShopEntry find(String id) {
        if (id == null) return null;
        loadIfNeeded();
        // Linear scan; the first entry whose id matches wins.
        for (CustomShopEntry e : entries) {
            if (e.id.equals(id)) return e;
        }
        return null;
    }

    // ==================== 持久化（NBT 文件）====================

    /** 只在首次调用时读取目录文件；读取失败按空目录继续。 */
    private void loadIfNeeded() {
        if (loaded) return;
        // Set before the try, so the failure path also counts as loaded.
        loaded = true;
        try {
            Path p = file();
            // With no file, the catalog starts empty and saving stays enabled, so the first add
            // creates the file.
            if (!Files.exists(p)) return;
            CompoundTag root = NbtIo.m_128953_(p.toFile());
            if (root == null) return;
            ListTag list = root.m_128437_("Entries", 10);
            // Entries beyond 256 are not loaded, and the next save writes only what is in memory.
            for (int i = 0; i < list.size() && entries.size() < HARD_ENTRY_CAP; i++) {
                CustomShopEntry e = CustomShopEntry.load(list.m_128728_(i));
                // Entries that load as null (no items) or have an empty id are skipped.
                if (e != null && !e.id.isEmpty()) entries.add(e);
            }
            LOG.info("[SwarmDrones] \u81ea\u5b9a\u4e49\u5546\u5e97\u76ee\u5f55\u5df2\u8f7d\u5165\uff1a{} \u6761\uff08{}\uff09",
                    entries.size(), p);
        } catch (Throwable t) {
            LOG.warn("[SwarmDrones] \u81ea\u5b9a\u4e49\u5546\u5e97\u76ee\u5f55\u8bfb\u53d6\u5931\u8d25\uff0c\u6309\u7a7a\u76ee\u5f55\u7ee7\u7eed\uff1a{}",
                    t.toString());
            // Discards entries already added from a partly read file.
            entries.clear();
            // Stays true for the rest of the run: add and delete still update memory and clients,
            // but nothing is written.
            saveDisabled = true;
        }
    }

    private void saveFile() {
        if (saveDisabled) return;
        try {
            Path p = file();
            // Creates the `swarm_drones` folder on the first save.
            Files.createDirectories(p.getParent());
            CompoundTag root = new CompoundTag();
            root.m_128405_("Version", FILE_VERSION);
            ListTag list = new ListTag();
            // The whole catalog is rewritten on every save.
            for (CustomShopEntry e : entries) list.add(e.save());
            root.m_128365_("Entries", list);
            NbtIo.m_128955_(root, p.toFile());
        } catch (Throwable t) {
            // A failed write is only logged; the change stays in memory.
            LOG.warn("[SwarmDrones] \u81ea\u5b9a\u4e49\u5546\u5e97\u76ee\u5f55\u5199\u5165\u5931\u8d25\uff1a{}",
                    t.toString());
        }
    }

    // ==================== 同步 ====================

    /** 把最新目录连同该玩家的已购次数下发给其客户端。 */
    public void syncTo(ServerPlayer player) {
        if (player == null) return;
        List<CustomShopEntry> snap = snapshot();
        // The same snapshot is used for the counts and the packet, so the indexes line up.
        int[] bought = CustomShopPurchases.get(player.m_20194_()).counts(player.m_20148_(), snap);
        NetworkHandler.sendShopCatalog(player, snap, bought);
    }

    /** 向全体在线玩家广播最新目录（增删时调）。 */
    public void broadcast() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, nothing is sent.
        if (server == null) return;
        // Each player gets the catalog along with their own purchase counts.
        for (ServerPlayer p : server.m_6846_().m_11314_()) syncTo(p);
    }

    // ==================== 上行处理 ====================

    /** 处理上行编辑请求：按 action 转交 add/delete。始终校验功能开关与编辑许可。 */
    public void edit(ServerPlayer player, byte action, String id, String name, int price,
                     int limit, List<ItemStack> rawItems) {
        if (player == null) return;
        // Checks run in order: feature switch, then edit permission, then action. Unknown action
        // codes do nothing and send no message.
        if (!SwarmConfig.customShopEnabled()) {
            tell(player, "msg.swarm_drones.custom.disabled");
            return;
        }
        if (!CustomShopPermissions.canEdit(player)) {
            tell(player, "msg.swarm_drones.custom.edit_blocked");
            return;
        }
        if (action == ACTION_DELETE) {
            delete(player, id);
        } else if (action == ACTION_ADD) {
            add(player, name, price, limit, rawItems);
        }
    }

    /**
     * Holds the lock for the whole add; broadcast() goes through snapshot(), which re-enters the
     * same lock.
     */
    private synchronized void add(ServerPlayer player, String name, int price, int limit, List<ItemStack> rawItems) {
        loadIfNeeded();
        String clean = CustomShopEntry.cleanName(name);
        // A name that cleans to nothing, such as "   ", is rejected.
        if (clean.isEmpty()) {
            tell(player, "msg.swarm_drones.custom.invalid_name");
            return;
        }
        int maxPrice = SwarmConfig.customShopMaxPrice();
        // The price must lie between 0 and the configured maximum, inclusive; with a maximum of
        // 1000, 1001 is rejected rather than lowered.
        if (price < 0 || price > maxPrice) {
            tell(player, "msg.swarm_drones.custom.invalid_price");
            return;
        }
        // 限购次数：0=不限购；负数或超过上限拒绝。
        if (limit < 0 || limit > CustomShopEntry.MAX_LIMIT) {
            tell(player, "msg.swarm_drones.custom.invalid_limit");
            return;
        }
        // Checked against the configured entry count at the moment of adding.
        if (entries.size() >= SwarmConfig.customShopMaxEntries()) {
            tell(player, "msg.swarm_drones.custom.limit");
            return;
        }
        // 每条条目最多收录的物品数
        int maxItems = SwarmConfig.customShopMaxItemsPerEntry();
        List<ItemStack> items = new ArrayList<>();
        if (rawItems != null) {
            for (ItemStack s : rawItems) {
                // Only accepted stacks count toward the cap; skipped ones do not use a slot.
                if (items.size() >= maxItems) break;
                if (s == null || s.m_41619_()) continue;
                if (CustomShopEntry.nbtTooLarge(s)) continue; // 超 NBT 上限的物品不收录
                ItemStack copy = s.m_41777_();
                // The stack count is passed through `Mth.m_14045_` with bounds 1 and 64.
                copy.m_41764_(Mth.m_14045_(copy.m_41613_(), 1, 64));
                items.add(copy);
            }
        }
        if (items.isEmpty()) {
            tell(player, "msg.swarm_drones.custom.no_items");
            return;
        }
        CustomShopEntry entry = new CustomShopEntry(
                UUID.randomUUID().toString(), clean, price, limit, items);
        // The list is updated first, then the file is saved, then clients are updated, then the
        // editor is told.
        entries.add(entry);
        saveFile();
        broadcast();
        tell(player, "msg.swarm_drones.custom.saved");
    }

    private synchronized void delete(ServerPlayer player, String id) {
        loadIfNeeded();
        // A null id matches nothing and leads to not_found.
        boolean removed = entries.removeIf(e -> e.id.equals(id));
        if (!removed) {
            tell(player, "msg.swarm_drones.custom.not_found");
            return;
        }
        // 条目没了，其购买记录一并清掉。
        CustomShopPurchases.get(player.m_20194_()).clearEntry(id);
        saveFile();
        broadcast();
        tell(player, "msg.swarm_drones.custom.deleted");
    }

    // ==================== 购买 ====================

    /**
     * 处理上行购买：校验目录、该人对该条目的限购、积分，全过才扣费、发物品并记账。
     */
    public void buy(ServerPlayer player, String id) {
        if (player == null) return;
        if (!SwarmConfig.customShopEnabled()) {
            tell(player, "msg.swarm_drones.custom.disabled");
            return;
        }
        // find() takes the lock only for the lookup.
        CustomShopEntry entry = find(id);
        if (entry == null) {
            tell(player, "msg.swarm_drones.custom.not_found");
            return;
        }
        CustomShopPurchases purchases = CustomShopPurchases.get(player.m_20194_());
        int already = purchases.bought(player.m_20148_(), entry.id);
        // With a limit of 3, a player who already bought 3 is refused (4 > 3), while one who
        // bought 2 may buy.
        if (entry.limited() && already + 1 > entry.limit) {
            player.m_213846_(Component.m_237110_(
                    "msg.swarm_drones.custom.limit_reached", entry.name, entry.limit));
            return;
        }
        if (PointsManager.get(player) < entry.price) {
            tell(player, "msg.swarm_drones.custom.no_points");
            return;
        }
        // The price is taken only after both checks pass, by adding its negative.
        PointsManager.add(player, -entry.price);
        for (ItemStack stack : entry.items) {
            ItemStack give = stack.m_41777_();
            // When `m_36054_` returns false, the stack goes to `m_36176_` instead.
            if (!player.m_150109_().m_36054_(give)) player.m_36176_(give, false);
        }
        // The purchase is recorded after the items are handed out, always as one.
        purchases.add(player.m_20148_(), entry.id, 1);
        player.m_213846_(Component.m_237110_(
                "msg.swarm_drones.custom.bought", entry.name, entry.items.size()));
        syncTo(player); // 已购次数变化，立即同步该玩家客户端
    }

    private static void tell(ServerPlayer player, String key) {
        // Sends a translatable message with no arguments.
        player.m_213846_(Component.m_237115_(key));
    }
}
