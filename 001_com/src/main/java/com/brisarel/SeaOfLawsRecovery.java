/*
 * Keeps a short history of full NBT snapshots for each connected player holding the relic, and
 * rebuilds or re-indexes that player when their entries in the player list, level and connection
 * stop pointing at one live instance. serverTick drives everything: it walks WATCHES, drops stale
 * entries, calls recover when registered fails, and in the END phase records snapshots through
 * observe and capture. recover either repairs the indexes in place or revives the old instance,
 * merges its current inventory-like keys into the newest valid snapshot and calls
 * PlayerList.m_11236_ while RESTORING is set. afterPlayerCopy then loads that snapshot into a
 * replacement whose UUID matches the original. rejectRemoval and trustedLoad are static checks for
 * other callers, and all state lives in static maps and thread locals that stop clears.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "eternity")
public final class SeaOfLawsRecovery {

    /**
     * Measured in server ticks: a new snapshot is due once tick minus lastSnapshot reaches 20.
     */
    private static final int SNAPSHOT_INTERVAL = 20;
    /**
     * History is kept newest first and trimmed to this many entries after each capture.
     */
    private static final int HISTORY_LIMIT = 3;
    /**
     * Keyed by game profile UUID; the plain HashMap is only touched from these event handlers.
     */
    private static final Map<UUID, Watch> WATCHES = new HashMap<>();
    /**
     * Set only inside recover's try block and removed in its finally; while present, serverTick
     * skips every entry and rejectRemoval lets the original instance go.
     */
    private static final ThreadLocal<Restore> RESTORING = new ThreadLocal<>();
    /**
     * Holds the player whose snapshot is being loaded; loadSnapshot saves and restores the outer
     * value so nested loads unwind correctly.
     */
    private static final ThreadLocal<ServerPlayer> TRUSTED_LOAD = new ThreadLocal<>();
    /**
     * RETAIN_CLASS_REFERENCE is required because rejectRemoval compares getDeclaringClass against
     * PlayerList.
     */
    private static final StackWalker CALLERS = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    /**
     * Reflective field handles, looked up lazily on the first repairPlayerList call and reused
     * afterwards.
     */
    private static Field playersField;
    private static Field uuidField;

    private SeaOfLawsRecovery() {}

    // 快照保存完整 NBT 以及保存时所在的维度、坐标和朝向。
    private record Snapshot(CompoundTag data, ServerLevel level, double x, double y, double z,
                            float yaw, float pitch) {}

    /**
     * A watch is tied to the connection it was created with; player is replaced after a rebuild
     * while connection stays fixed.
     */
    private static final class Watch {
        ServerPlayer player;
        final ServerGamePacketListenerImpl connection;
        final ArrayDeque<Snapshot> history = new ArrayDeque<>();
        /**
         * With MIN_VALUE, tick minus lastSnapshot overflows to a negative number (100 - MIN_VALUE
         * wraps to MIN_VALUE + 100), so the first capture is triggered by the empty-history check
         * instead.
         */
        long lastSnapshot = Long.MIN_VALUE;
        /**
         * Tick before which recover is not attempted; zero allows an immediate first try.
         */
        long retryAfter;
        /**
         * Counts consecutive recover failures for the backoff in serverTick and is reset to zero
         * after a success.
         */
        int failures;

        Watch(ServerPlayer player) {
            this.player = player; this.connection = player.f_8906_;
        }
    }

    /**
     * Pairs the instance being replaced with the merged snapshot to load into its replacement.
     */
    private record Restore(ServerPlayer original, Snapshot snapshot) {}

    // 持有遗物且仍在线的玩家拒绝被杀死或丢弃，恢复流程和原版重生调用除外。
    public static boolean rejectRemoval(Object object, Object reason) {
        // Refusal is only considered for a ServerPlayer with the relic, with m_9232_ false, that
        // is a FakePlayer, has a null connection, or whose connection passes m_129536_; any other
        // object is let through.
        if (!(object instanceof ServerPlayer player) || !SeaOfLawsGuard.hasRelic(player) || player.m_9232_()
                || !(player instanceof FakePlayer || player.f_8906_ == null
                || player.f_8906_.f_9742_.m_129536_())) {
            return false;
        }
        // Only KILLED and DISCARDED are refused; other removal reasons always pass.
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) {
            return false;
        }
        // The instance recover is currently replacing must be allowed to go.
        Restore current = RESTORING.get();
        if (current != null && current.original == player) {
            return false;
        }
        // Removal is allowed when any stack frame is in PlayerList under either method name,
        // "respawn" or "m_11236_".
        boolean respawn = CALLERS.walk(frames -> frames.anyMatch(frame ->
                frame.getDeclaringClass() == net.minecraft.server.players.PlayerList.class
                        && (frame.getMethodName().equals("respawn")
                        || frame.getMethodName().equals("m_11236_"))));
        return !respawn;
    }

    // 只有 loadSnapshot 正在载入的玩家视为可信加载。
    static boolean trustedLoad(Object player) {
        return TRUSTED_LOAD.get() == player;
    }

    /**
     * Decides whether the watch stays in WATCHES; serverTick removes it when this returns false.
     */
    private static boolean eligible(Watch watch) {
        ServerPlayer player = watch.player;
        if (SeaOfLawsGuard.hasRelic(player)) {
            return true;
        }
        // 不再持有遗物时，只有已被移除、仍绑定原连接且有历史快照的玩家可以恢复。
        return player.m_213877_() && player.f_8906_ == watch.connection
                && !watch.history.isEmpty();
    }

    // 把快照载入玩家，载入期间该玩家视为可信加载。
    static void loadSnapshot(ServerPlayer player, CompoundTag tag) {
        // Remembered so a nested load restores the outer player instead of clearing it.
        ServerPlayer previous = TRUSTED_LOAD.get();
        TRUSTED_LOAD.set(player);
        try {
            CompoundTag data = tag.m_6426_();
            // The "UUID" key is written from the profile id before loading, so the loaded data
            // keeps this player's identity.
            data.m_128362_("UUID", player.m_36316_().getId());
            player.m_20258_(data);
            player.m_143427_(data);
            SeaOfLawsGuard.reconcile(player);
        } finally {
            // The thread local is removed rather than set to null when no outer load was running.
            if (previous == null) {
                TRUSTED_LOAD.remove();
            } else {
                TRUSTED_LOAD.set(previous);
            }
        }
    }

    /**
     * Acts only while RESTORING is set and original is the instance being replaced; any other call
     * returns without doing anything.
     */
    public static void afterPlayerCopy(Object replacement, Object original) {
        Restore restore = RESTORING.get();
        if (restore == null || original != restore.original || !(replacement instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_36316_().getId().equals(restore.original.m_36316_().getId())) {
            // The connection is rebound to the replacement before its snapshot is loaded.
            player.f_8906_.f_9743_ = player;
            loadSnapshot(player, restore.snapshot.data);
        } else {
            // 不同 UUID 的替换实例不能载入快照。
            throw new IllegalStateException("万象主权拒绝跨 UUID 恢复");
        }
    }

    /**
     * Holds only for a non-FakePlayer with a connection, m_9232_ false, and m_129536_ true on the
     * connection field.
     */
    private static boolean connected(ServerPlayer player) {
        return !(player instanceof FakePlayer) && player.f_8906_ != null
                && !player.m_9232_() && player.f_8906_.f_9742_.m_129536_();
    }

    /**
     * Requires UUID equal to owner, Pos of size 3 and Rotation of size 2 with finite values,
     * Inventory and Attributes present, and x and z within 30,000,000. For example, Pos [0, 64,
     * 30000000] passes, x = 30000001 fails, and y is only checked for being finite.
     */
    static boolean validSnapshot(CompoundTag tag, UUID owner) {
        if (!tag.m_128403_("UUID") || !owner.equals(tag.m_128342_("UUID"))) {
            return false;
        }
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        return pos.size() == 3 && rotation.size() == 2
                && Double.isFinite(pos.m_128772_(0)) && Double.isFinite(pos.m_128772_(1))
                && Double.isFinite(pos.m_128772_(2))
                && Math.abs(pos.m_128772_(0)) <= 30_000_000
                && Math.abs(pos.m_128772_(2)) <= 30_000_000
                && Float.isFinite(rotation.m_128775_(0))
                && Float.isFinite(rotation.m_128775_(1))
                && tag.m_128425_("Inventory", 9) && tag.m_128425_("Attributes", 9);
    }

    /**
     * The player counts as registered only when the player list, both level lookups, the level
     * player list, the connection and the world flags all point at this exact instance, and the
     * instance appears exactly once in each list.
     */
    private static boolean registered(ServerPlayer player) {
        net.minecraft.server.players.PlayerList players = player.f_8924_.m_6846_();
        ServerLevel level = player.m_284548_();
        return players.m_11259_(player.m_20148_()) == player
                && identityCount(players.m_11314_(), player) == 1
                && level.m_8791_(player.m_20148_()) == player
                && level.m_6815_(player.m_19879_()) == player
                && identityCount(level.m_6907_(), player) == 1
                && player.f_8906_.f_9743_ == player
                && player.isAddedToWorld() && !player.m_213877_();
    }

    /**
     * Compares with == instead of equals, so the same instance listed twice gives 2 and another
     * instance with the same UUID gives 0.
     */
    static int identityCount(List<ServerPlayer> list, ServerPlayer player) {
        int count = 0;
        for (ServerPlayer entry : list) {
            if (entry == player) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing for an unregistered or relic-less player, and drops any tag that fails
     * validSnapshot, so history only holds snapshots that passed the check when they were taken.
     */
    private static void capture(Watch watch, long tick) {
        ServerPlayer player = watch.player;
        if (!registered(player) || !SeaOfLawsGuard.hasRelic(player)) {
            return;
        }
        // 先校正玩家状态，再保存快照。
        SeaOfLawsGuard.reconcile(player);
        CompoundTag saved = player.m_20240_(new CompoundTag()).m_6426_();
        if (!validSnapshot(saved, player.m_36316_().getId())) {
            return;
        }
        ServerLevel level = player.m_284548_();
        watch.history.addFirst(new Snapshot(saved, level, player.m_20185_(),
                player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_()));
        // With three entries, adding a fourth removes the oldest, since new entries go on the
        // front.
        while (watch.history.size() > HISTORY_LIMIT) {
            watch.history.removeLast();
        }
        watch.lastSnapshot = tick;
    }

    /**
     * Starts or refreshes tracking for a connected, registered player with the relic for whom
     * m_8958_ is false.
     */
    private static void observe(ServerPlayer player, long tick) {
        if (!connected(player) || player.m_8958_() || !SeaOfLawsGuard.hasRelic(player)
                || !registered(player)) {
            return;
        }
        UUID id = player.m_36316_().getId();
        Watch watch = WATCHES.get(id);
        // A missing watch or a different connection (a new login) gets a fresh Watch; the same
        // connection with a new instance keeps the watch but discards the old instance's history.
        if (watch == null || watch.connection != player.f_8906_) {
            watch = new Watch(player);
            WATCHES.put(id, watch);
        } else if (watch.player != player) {
            watch.player = player; watch.history.clear(); watch.lastSnapshot = Long.MIN_VALUE;
        }
        if (watch.history.isEmpty() || tick - watch.lastSnapshot >= SNAPSHOT_INTERVAL) {
            capture(watch, tick);
        }
    }

    /**
     * Removes every entry that is this exact instance, then appends it once and points the UUID
     * map at it; reflective access failures surface as IllegalAccessException.
     */
    private static void repairPlayerList(net.minecraft.server.players.PlayerList players,
                                         ServerPlayer player) throws IllegalAccessException {
        if (playersField == null) {
            playersField = ObfuscationReflectionHelper.findField(
                    net.minecraft.server.players.PlayerList.class, "f_11196_");
        }
        if (uuidField == null) {
            uuidField = ObfuscationReflectionHelper.findField(
                    net.minecraft.server.players.PlayerList.class, "f_11197_");
        }
        @SuppressWarnings("unchecked")
        List<ServerPlayer> playerList = (List<ServerPlayer>) playersField.get(players);
        @SuppressWarnings("unchecked")
        Map<UUID, ServerPlayer> uuidMap = (Map<UUID, ServerPlayer>) uuidField.get(players);
        playerList.removeIf(entry -> entry == player);
        playerList.add(player);
        uuidMap.put(player.m_20148_(), player);
    }

    /**
     * Checks the server player list, each level's UUID lookup and player list, and the current
     * level's entity-id lookup for any other instance.
     */
    private static boolean conflictingEntity(ServerPlayer player) {
        // UUID 或实体 ID 被其他实例占用时视为冲突。
        UUID id = player.m_36316_().getId();
        for (ServerPlayer entry : player.f_8924_.m_6846_().m_11314_()) {
            if (entry != player && id.equals(entry.m_36316_().getId())) {
                return true;
            }
        }
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            net.minecraft.world.entity.Entity entry = level.m_8791_(id);
            if (entry != null && entry != player) {
                return true;
            }
            for (ServerPlayer playerEntity : level.m_6907_()) {
                if (playerEntity != player && id.equals(playerEntity.m_36316_().getId())) {
                    return true;
                }
            }
        }
        net.minecraft.world.entity.Entity live = player.m_284548_().m_6815_(player.m_19879_());
        return live != null && live != player;
    }

    /**
     * History is newest first, so this returns the most recent snapshot that still validates for
     * the current player's UUID, or null.
     */
    private static Snapshot latest(Watch watch) {
        UUID owner = watch.player.m_36316_().getId();
        for (Snapshot snapshot : watch.history) {
            if (validSnapshot(snapshot.data, owner)) {
                return snapshot;
            }
        }
        return null;
    }

    /**
     * Throws when no snapshot validates or a conflict exists; serverTick catches the exception and
     * backs off.
     */
    private static void recover(Watch watch, long tick) throws IllegalAccessException {
        ServerPlayer old = watch.player;
        Snapshot snapshot = latest(watch);
        if (snapshot == null) {
            throw new IllegalStateException("没有通过校验的玩家快照");
        }
        if (conflictingEntity(old)) {
            throw new IllegalStateException("玩家 UUID 或实体 ID 存在冲突，保留现场");
        }
        // If the instance is still live in its level, only the indexes and the connection binding
        // are repaired.
        if (!old.m_213877_() && old.m_284548_().m_8791_(old.m_20148_()) == old
                && old.m_284548_().m_6815_(old.m_19879_()) == old && old.isAddedToWorld()) {
            // 玩家仍在世界中但缺少登记时，只修复玩家列表和连接绑定，不重建实例。
            repairPlayerList(old.f_8924_.m_6846_(), old);
            // Ensures the level's player list holds this instance exactly once.
            if (identityCount(old.m_284548_().m_6907_(), old) != 1) {
                old.m_284548_().m_6907_().removeIf(entry -> entry == old);
                old.m_284548_().m_6907_().add(old);
            }
            watch.connection.f_9743_ = old;
            SeaOfLawsGuard.reconcile(old);
            sync(old);
            // A still-unregistered player throws here, so capture is skipped and the retry is
            // delayed.
            if (!registered(old)) {
                throw new IllegalStateException("玩家索引原位恢复未完成");
            }
            capture(watch, tick);
            return;
        }
        // Rebuild path: the old instance is revived and serialized to obtain its current data.
        old.revive();
        old.m_6915_();
        old.m_8127_();
        old.m_19877_();
        net.minecraft.nbt.CompoundTag current = old.m_20240_(new net.minecraft.nbt.CompoundTag());
        net.minecraft.nbt.CompoundTag merged = snapshot.data.m_6426_();
        // 背包、末影箱、能力、经验和配方书沿用当前实例的数据，其余取自快照。
        for (String key : new String[]{"Inventory", "EnderItems", "ForgeCaps", "XpP", "XpLevel",
                "XpTotal", "XpSeed", "SelectedItemSlot", "recipeBook"}) {
            // Keys missing from the current data keep the snapshot's value.
            if (current.m_128441_(key)) {
                merged.m_128365_(key, current.m_128423_(key).m_6426_());
            }
        }
        Snapshot restored = new Snapshot(merged, snapshot.level,
                snapshot.x, snapshot.y, snapshot.z, snapshot.yaw, snapshot.pitch);
        // 恢复期间 afterPlayerCopy 会把快照载入重生得到的新实例。
        RESTORING.set(new Restore(old, restored));
        try {
            loadSnapshot(old, restored.data);
            // The player list must index old before m_11236_ is called with it.
            repairPlayerList(old.f_8924_.m_6846_(), old);
            ServerPlayer replacement = old.f_8924_.m_6846_().m_11236_(old, true);
            // The watch and the connection switch to the replacement before validation, so later
            // ticks track it even if the check below fails.
            watch.player = replacement;
            watch.connection.f_9743_ = replacement;
            // Passes the snapshot's level, position and angles to m_8999_, then zeroes the motion
            // vector.
            replacement.m_8999_(restored.level, restored.x, restored.y, restored.z,
                    restored.yaw, restored.pitch);
            replacement.m_20334_(0.0D, 0.0D, 0.0D);
            SeaOfLawsGuard.reconcile(replacement);
            sync(replacement);
            if (!registered(replacement)) {
                throw new IllegalStateException("玩家重建后索引一致性检查失败");
            }
            // Older snapshots belong to the previous instance, so history restarts from a fresh
            // capture.
            watch.history.clear();
            capture(watch, tick);
            LogUtils.getLogger().info("万象主权：已重建玩家 {} 并重载快照数据",
                    replacement.m_36316_().getName());
        } finally {
            // Removed even when an exception escapes, so later ticks are not skipped indefinitely.
            RESTORING.remove();
        }
    }

    /**
     * Runs a fixed sequence of refresh calls on the connection, player list, inventory and menu,
     * then sends an attribute packet and one packet per active effect.
     */
    private static void sync(ServerPlayer player) {
        player.f_8906_.m_9953_(); player.m_9233_(); player.m_6885_();
        player.f_8924_.m_6846_().m_11292_(player);
        player.f_8924_.m_6846_().m_11289_(player);
        player.m_150109_().m_6596_(); player.f_36095_.m_182423_();
        player.f_8906_.m_9829_(new ClientboundUpdateAttributesPacket(
                player.m_19879_(), player.m_21204_().m_22170_()));
        player.m_8952_().m_12789_(player); player.m_8960_().m_135992_(player);
        for (MobEffectInstance effect : player.m_21220_()) {
            player.f_8906_.m_9829_(new ClientboundUpdateMobEffectPacket(player.m_19879_(), effect));
        }
    }

    /**
     * Handles both tick phases: recovery can run in either, while snapshots are taken only in END.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void serverTick(TickEvent.ServerTickEvent event) {
        net.minecraft.server.MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_() || !server.m_130010_()) return;
        long tick = server.m_129921_();
        // Iterates over a copy because entries are removed inside the loop.
        for (Map.Entry<UUID, Watch> entry : new ArrayList<>(WATCHES.entrySet())) {
            Watch watch = entry.getValue();
            ServerPlayer player = watch.player;
            if (player.f_8924_ != server) continue;
            // A disconnected player or a changed connection ends tracking for this entry.
            if (!connected(player) || watch.connection != player.f_8906_) {
                WATCHES.remove(entry.getKey()); continue;
            }
            if (RESTORING.get() != null || player.m_8958_()) continue;
            ServerPlayer current = server.m_6846_().m_11259_(entry.getKey());
            // Another instance holds this UUID in the player list. If it shares the watch's
            // connection but is unregistered, a warning is logged at most once per 200 ticks and
            // no rebuild is tried; otherwise the watch is dropped.
            if (current != null && current != player) {
                if (current.f_8906_ == watch.connection && !registered(current)) {
                    if (tick >= watch.retryAfter) {
                        LogUtils.getLogger().warn("万象主权：玩家 {} 的 UUID 索引冲突，暂停自动重建",
                                entry.getKey());
                        watch.retryAfter = tick + 200L;
                    }
                } else {
                    WATCHES.remove(entry.getKey());
                }
                continue;
            }
            try {
                if (!eligible(watch)) {
                    WATCHES.remove(entry.getKey());
                    continue;
                }
                if (SeaOfLawsGuard.hasRelic(player)) {
                    // 持有遗物时保持玩家可更新，并校正其状态。
                    player.canUpdate(true);
                    SeaOfLawsGuard.reconcile(player);
                }
                // After a successful recovery, the next attempt is held off for at least 20 ticks.
                if (!registered(player) && tick >= watch.retryAfter) {
                    recover(watch, tick); watch.failures = 0; watch.retryAfter = tick + 20L;
                    continue;
                }
                if (event.phase == TickEvent.Phase.END
                        && (watch.history.isEmpty() || tick - watch.lastSnapshot >= SNAPSHOT_INTERVAL)) {
                    capture(watch, tick);
                }
            } catch (RuntimeException | IllegalAccessException failure) {
                watch.failures++;
                // The backoff doubles per failure from 40 ticks (1 failure) through 80, 160 and
                // 320 to 640, and stays at 640 from the fifth failure on.
                watch.retryAfter = tick + Math.min(1200L, 20L << Math.min(watch.failures, 5));
                LogUtils.getLogger().error("万象主权：玩家数据恢复失败，已延后重试；保留可信快照", failure);
            }
        }
        if (event.phase == TickEvent.Phase.END) {
            // Iterates over a copy of the player list, and each player's errors are caught
            // separately so one failure does not stop the rest.
            for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
                try {
                    observe(player, tick);
                } catch (RuntimeException failure) {
                    LogUtils.getLogger().warn("万象主权：玩家快照保存失败", failure);
                }
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The watch is removed only if it tracks this exact instance, so a logout from an older
        // instance leaves a rebuilt one's watch in place.
        Watch watch = WATCHES.get(event.getEntity().m_20148_());
        if (watch != null && watch.player == event.getEntity()) {
            WATCHES.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // The thread locals are cleared only on the thread that handles this event.
        WATCHES.clear(); RESTORING.remove(); TRUSTED_LOAD.remove();
    }
}
