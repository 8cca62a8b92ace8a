/*
 * Runs chain mining on the server: when a player breaks a block while the config is enabled and
 * the client reports the chain key held, ChainRules.scan collects matching positions, which are
 * queued as an ActiveChain in RUNNING. tickChains then breaks blocksPerTick of them per server
 * tick through the player's own destroyBlock, with GUARD set so those breaks don't start new
 * chains. All transient state lives in static maps keyed by player UUID and is dropped on
 * disconnect, while per-player panel settings persist in a JSON file loaded at server start. For
 * the "none" durability mode a tool snapshot is restored before and after each tick's draining,
 * and finished chains are reported on the action bar only after the second restore. A
 * gamemaster-only /chainmine command reloads, shows or temporarily toggles the config.
 */
package cn.ixvemex.generated.universalchainmine;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Server-side orchestration of the chain (vein) mining.
 *
 * <p>Trigger: the player holds the chain keybind (sent by the client). While held and
 * enabled server-side, breaking a qualifying block expands to its same group, bounded
 * by break radius and max break count, and those extra blocks are drained at
 * {@code config.blocksPerTick} per server tick.
 */
public final class ChainManager {
    /**
     * Everything here is static, so the class is never instantiated.
     */
    private ChainManager() {}

    /**
     * Loaded once at class init, replaced on server start and by /chainmine reload, and mutated in
     * place by /chainmine force.
     */
    private static ChainConfig config = ChainConfig.loadOrCreate();

    /** Player id to whether the chain key is held (as reported by the client). */
    private static final Map<UUID, Boolean> WANTED = new HashMap<>();
    /** Player id to per-player chain settings (from the in-game control panel). */
    private static final Map<UUID, PlayerSettings> PLAYER_SETTINGS = new HashMap<>();
    /** Player to current chain task. */
    private static final Map<UUID, ActiveChain> RUNNING = new HashMap<>();
    /** Player to the tool state restored while a "none" durability chain runs. */
    private static final Map<UUID, ToolSnapshot> NONE_BASELINE = new HashMap<>();
    /**
     * Chains that finished or were cancelled. Reported at the end of {@code tickChains}
     * after the {@code NONE_BASELINE} restore, so cost reports see the restored durability.
     */
    private static final List<ActiveChain> JUST_FINISHED = new ArrayList<>();
    /** Players we are breaking chain blocks for; their break events fired by our own destroyBlock are ignored. */
    private static final Set<UUID> GUARD = new HashSet<>();
    /** Gson for the per-player settings file: player UUID string to settings object. */
    private static final com.google.gson.Gson PLAYER_GSON = new com.google.gson.GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Group tags per origin block state, computed once and reused (weak keys).
     */
    private static final Map<BlockState, List<TagKey<Block>>> GROUP_TAG_CACHE = new WeakHashMap<>();

    /** Current config. Mutable in place; swapped wholesale by reload. */
    public static ChainConfig config() {
        // Returns the live instance; a reference kept across a reload still points at the old
        // object, because reloadConfig assigns a new one.
        return config;
    }

    public static void reloadConfig() {
        // Only the reference changes; running chains keep the blocksPerTick value they captured
        // when their ActiveChain was built.
        config = ChainConfig.loadOrCreate();
    }

    /**
     * 该玩家的设置：只读（无则用配置默认值），绝不在此写入，
     * 以免「读取」在存盘文件里落一条新 UUID 条目。
     */
    public static PlayerSettings settingsFor(ServerPlayer player) {
        // The fallback is built fresh from the current config on every call and never stored, so
        // players without a saved entry follow config reloads.
        return PLAYER_SETTINGS.getOrDefault(player.getUUID(),
                new PlayerSettings(config.maxBlocks, config.treeMode, config.gatherDrops, config.durabilityMode, config.durabilityReport));
    }

    public static void init() {
        // AFTER fires once the origin block is already gone, so the scan starts from a broken
        // position and the state passed in.
        PlayerBlockBreakEvents.AFTER.register(ChainManager::onBlockBroken);
        // Chains advance after the rest of the server tick.
        ServerTickEvents.END_SERVER_TICK.register(ChainManager::tickChains);

        // Sends both the config and the stored settings on join, so the client panel opens with
        // the values saved last time.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer p = handler.getPlayer();
            ModPackets.sendConfig(p, config); // trigger hint on join
            ModPackets.sendPlayerSettings(p, settingsFor(p)); // restore 上次保存的设置
        });
        // Clears every transient per-player map but keeps PLAYER_SETTINGS, which are persistent; a
        // queued JUST_FINISHED entry is skipped in reportChain because the player is removed.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer p = handler.getPlayer();
            if (p != null) {
                UUID id = p.getUUID();
                WANTED.remove(id);
                RUNNING.remove(id);
                GUARD.remove(id);
                NONE_BASELINE.remove(id);
            }
        });

        // PLAYER_SETTINGS is static, so it is cleared and re-read here instead of carrying over
        // from a previous server run in the same process.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            reloadConfig();
            loadPlayerSettings(); // restore 上次存盘的各玩家设置
        });

        // ── 客户端 → 服务端：连锁键状态 / 控制面板设置 ──
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.ToggleChainPayload.TYPE,
                (payload, ctx) -> {
                    // Null payloads are ignored; a held=false packet also cuts any running chain
                    // short.
                    if (payload != null) onPlayerHold(ctx.player(), payload.active());
                });
        ServerPlayNetworking.registerGlobalReceiver(ModPackets.PlayerSettingsPayload.TYPE,
                (payload, ctx) -> {
                    if (payload != null) applyPlayerSettings(ctx.player(), payload);
                });

        CommandRegistrationCallback.EVENT.register(ChainManager::registerCommands);
    }

    // =====================================================================
    // Trigger & collection
    // =====================================================================

    private static void onPlayerHold(ServerPlayer player, boolean held) {
        // Recording the state first lets triggerAllows see it immediately, including on the very
        // next break.
        UUID id = player.getUUID();
        WANTED.put(id, held);
        if (!held) {
            // The NONE_BASELINE entry is kept, because restoreNoneBaselines still restores
            // snapshots for players found in JUST_FINISHED.
            ActiveChain leftover = RUNNING.remove(id);
            if (leftover != null) {
                // Player released the key mid-chain — collection stops; queue its finish, which will
                // process after "none" restore at end of tick so cost reads post-restore durability.
                JUST_FINISHED.add(leftover);
            }
        }
    }

    private static boolean triggerAllows(ServerPlayer player) {
        // Both the global switch and the key must be on; a player who never sent a packet counts
        // as not holding the key.
        return config.enabled && WANTED.getOrDefault(player.getUUID(), false);
    }

    private static void onBlockBroken(Level world, Player player, BlockPos pos,
                                      BlockState state, BlockEntity be) {
        if (!(world instanceof ServerLevel level)) return;
        if (!(player instanceof ServerPlayer sp)) return;

        UUID id = sp.getUUID();
        // Without this check, every block broken by breakOne would start a nested chain of its
        // own.
        if (GUARD.contains(id)) return;          // we are inner feeding a chain (not user break)
        // Only one chain per player; breaks made while a chain drains are ordinary single breaks.
        if (RUNNING.containsKey(id)) return;      // already breaking a chain
        if (sp.isSpectator()) return;          // ignore spectators

        if (!triggerAllows(sp)) return;

        PlayerSettings s = settingsFor(sp); // 连锁参数人人可自定义
        // Caps the player's limit at 256 even when it comes from the config default, e.g.
        // config.maxBlocks 500 with no saved settings gives effMax 256.
        int effMax = Math.min(s.maxBlocks(), 256);

        ChainRules.ScanResult result = ChainRules.scan(
                level, pos, state, config, s.treeMode(), effMax);

        // An empty result also drops any stale snapshot; the limit warning is still shown if the
        // scan was truncated.
        if (result.blocks().isEmpty()) {
            NONE_BASELINE.remove(id);
            if (result.truncated()) notifyLimit(sp, effMax);
            // Nothing to chain.
            return;
        }

        // For "none" durability, snapshot the tool so its durability can be restored while
        // the chain runs; otherwise drop any old snapshot.
        ItemStack held = sp.getMainHandItem();
        // Slot, damage and item are recorded for the final report in every durability mode; an
        // empty hand gives originItem null, which reportChain treats as tool-less.
        int originSlot = sp.getInventory().getSelectedSlot();
        int originDamage = held.isEmpty() ? 0 : held.getDamageValue();
        Item originItem = held.isEmpty() ? null : held.getItem();
        // Snapshots only a damageable tool in non-creative play, since only such a tool can lose
        // durability during the chain.
        if (s.durabilityMode() == ChainConfig.DurabilityMode.NONE && !held.isEmpty()
                && held.isDamageableItem() && !sp.hasInfiniteMaterials()) {
            // A copy is stored so later wear on the live stack cannot change the baseline.
            NONE_BASELINE.put(id, new ToolSnapshot(originSlot, held.copy()));
        } else {
            NONE_BASELINE.remove(id);
        }

        if (s.gatherDrops()) {
            // Works only on this tick's drops, because gatherToPlayer moves items whose age is
            // still 0.
            gatherToPlayer(level, pos, sp); // origin drops gathered too
        }

        // pos.immutable() guards against the event passing a mutable position that is reused
        // later.
        RUNNING.put(id, new ActiveChain(
                sp, level, pos.immutable(), state, result.blocks(), config.blocksPerTick, s.gatherDrops(), s.durabilityMode(),
                originItem, originSlot, originDamage, s.durabilityReport()));

        // The warning comes after the chain is queued, so the truncated batch still gets mined.
        if (result.truncated()) notifyLimit(sp, effMax);
    }

    /**
     * When the scan hits the limit, tell the player on the action bar and hint at raising it (cap 256).
     */
    private static void notifyLimit(ServerPlayer player, int effMax) {
        // Shown on the action bar, so it replaces whatever overlay text was there.
        player.sendOverlayMessage(Component.literal(
                "连锁达到上限 " + effMax + " 个，剩余方块请再次挖掘（可在控制面板调大，最大 256）")
                .withStyle(ChatFormatting.YELLOW));
    }

    // =====================================================================
    // Tick loop
    // =====================================================================

    private static void tickChains(MinecraftServer server) {
        // Restore "none" baselines first, undoing wear from earlier breaks.
        restoreNoneBaselines(server);

        // The first restore runs even when nothing is running, so stale NONE_BASELINE entries are
        // pruned every tick.
        if (RUNNING.isEmpty() && JUST_FINISHED.isEmpty()) return;

        // ── Drain running chains ──
        if (!RUNNING.isEmpty()) {
            // An explicit iterator is used so chains can be removed while the loop walks RUNNING.
            Iterator<Map.Entry<UUID, ActiveChain>> it = RUNNING.entrySet().iterator();
            while (it.hasNext()) {
                ActiveChain chain = it.next().getValue();
                ServerPlayer player = chain.player;
                // A player who left or changed dimension loses the chain with no report, and the
                // snapshot goes with it, so no durability is restored afterwards.
                if (player.isRemoved() || player.level() != chain.level) {
                    it.remove();
                    NONE_BASELINE.remove(player.getUUID());
                    continue;
                }
                // Covers both a released key and /chainmine force false.
                if (!triggerAllows(player)) {
                    // Trigger lifted mid chain (e.g. key released); stop and report at the end of this tick.
                    it.remove();
                    JUST_FINISHED.add(chain);
                    continue;
                }
                int budget = chain.blocksPerTick;
                // The cursor advances and the budget shrinks even when breakOne skips an air or
                // non-matching block; e.g. blocksPerTick 4, queue size 10, cursor 8 breaks indices
                // 8 and 9 and stops at 10. With blocksPerTick 0 or less nothing is broken, and the
                // chain ends only by trigger or removal.
                while (budget-- > 0 && chain.cursor < chain.queue.size()) {
                    BlockPos target = chain.queue.get(chain.cursor++);
                    breakOne(chain, target);
                }
                // The queue is used up, so the chain moves to reporting in this same tick.
                if (chain.cursor >= chain.queue.size()) {
                    it.remove();
                    JUST_FINISHED.add(chain);
                }
            }
        }

        // ── Restore again so finished chains report the restored durability ──
        restoreNoneBaselines(server);
        if (!JUST_FINISHED.isEmpty()) {
            for (ActiveChain chain : JUST_FINISHED) {
                UUID id = chain.player.getUUID();
                // A player can release, re-press and start a new chain before this point; the
                // check keeps that new chain's snapshot.
                if (!RUNNING.containsKey(id)) NONE_BASELINE.remove(id);
                reportChain(chain);
            }
            // Cleared only after all reports, because containsFinished needed these entries during
            // the restore above.
            JUST_FINISHED.clear();
        }
    }

    /**
     * Restores each pending {@code NONE_BASELINE} snapshot for players whose chain is running or
     * just finished. Drops entries for other players and for players who are offline or removed.
     */
    private static void restoreNoneBaselines(MinecraftServer server) {
        // The cheap empty check skips the player lookups on most ticks.
        if (NONE_BASELINE.isEmpty()) return;
        Iterator<Map.Entry<UUID, ToolSnapshot>> it = NONE_BASELINE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ToolSnapshot> e = it.next();
            UUID id = e.getKey();
            // Drop entries with no running or just-finished chain.
            if (!RUNNING.containsKey(id) && !containsFinished(id)) {
                it.remove();
                continue;
            }
            // Looks the player up by UUID in the player list rather than trusting a stored
            // reference.
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null || player.isRemoved()) {
                it.remove();
                continue;
            }
            // Tool dropped or moved away: nothing to restore here, and no copy is put back.
            if (player.getInventory().getItem(e.getValue().slot()).isEmpty()) continue;
            // restoreDurabilityOnly only changes damage and count, and only when the slot still
            // holds the same item.
            restoreDurabilityOnly(player, e.getValue());
        }
    }

    /** Whether a chain of this player is waiting in JUST_FINISHED. */
    private static boolean containsFinished(UUID id) {
        // A linear scan; JUST_FINISHED only holds chains that ended in the current tick.
        for (ActiveChain chain : JUST_FINISHED) if (chain.player.getUUID().equals(id)) return true;
        return false;
    }

    /** Breaks a single block in the chain and gathers its drops to the player when enabled. */
    private static void breakOne(ActiveChain chain, BlockPos target) {
        ServerLevel level = chain.level;
        ServerPlayer player = chain.player;

        // Re-reads the state because earlier breaks, other players or physics may have changed the
        // block since the scan.
        BlockState current = level.getBlockState(target);
        if (current.isAir()) return;                      // already gone
        // The group tags of the origin state are cached, so this check does not recompute them for
        // every block.
        if (!ChainRules.matchesOrigin(current, chain.origin,
                groupTagsFor(chain.origin), config)) return;

        UUID id = player.getUUID();
        // Any mode other than PER_BLOCK undoes this single break's wear right after it, unless the
        // player has infinite materials.
        boolean restoreDurability = chain.durabilityMode != ChainConfig.DurabilityMode.PER_BLOCK
                && !player.hasInfiniteMaterials();
        ToolSnapshot toolSnapshot = null;
        if (restoreDurability) {
            ItemStack held = player.getMainHandItem();
            if (!held.isEmpty() && held.isDamageableItem()) {
                // Takes the currently selected slot, which may differ from originSlot if the
                // player switched hotbar slots mid-chain.
                toolSnapshot = new ToolSnapshot(player.getInventory().getSelectedSlot(), held.copy());
            }
        }

        // GUARD must be set before destroyBlock, because the break event it triggers reaches
        // onBlockBroken synchronously.
        GUARD.add(id);
        boolean broken;
        try {
            // Re-enters our break event; GUARD ignores it.
            broken = player.gameMode.destroyBlock(target);
        } finally {
            // The finally block clears GUARD even if destroyBlock throws, otherwise the player's
            // later own breaks would all be ignored.
            GUARD.remove(id);
        }
        // A refused break, for example from protection or game mode, adds no count, drops,
        // particles or sound.
        if (!broken) return;

        chain.extraBroken++;
        // Restoring straight after the break means each block's wear is undone one at a time, so
        // the tool cannot break partway through the batch.
        if (toolSnapshot != null) restoreDurabilityOnly(player, toolSnapshot);
        if (chain.gatherDrops) gatherToPlayer(level, target, player);

        // Crack particles + break sound for the block we're taking down.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, current),
                target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5,
                12, 0.3, 0.3, 0.3, 0.15);
        // A null player in playSound means everyone nearby hears it, including the breaker.
        if (config.soundFeedback) {
            level.playSound(null, target,
                    current.getSoundType().getBreakSound(),
                    SoundSource.BLOCKS, 0.8f, 1.0f);
        }
    }

    /**
     * Sets the item in the snapshot's slot back to the snapshot's damage and count, leaving other
     * data alone. An emptied slot gets the snapshot back; a different item is left untouched.
     */
    private static void restoreDurabilityOnly(ServerPlayer player, ToolSnapshot snap) {
        // A null or empty snapshot means there is nothing to restore to.
        if (snap == null || snap.stack().isEmpty()) return;
        ItemStack saved = snap.stack();
        int slot = snap.slot();
        ItemStack now = player.getInventory().getItem(slot);
        if (now.isEmpty()) {
            // Slot emptied (e.g. the tool broke): put the snapshot back.
            player.getInventory().setItem(slot, saved.copy());
            player.containerMenu.broadcastChanges();
            return;
        }
        if (!ItemStack.isSameItem(now, saved)) return; // Different item: leave it alone.
        boolean changed = false;
        // Example: snapshot damage 10 and current damage 13 set the tool back to 10; enchantments,
        // name and other components on the current stack are kept.
        int wantDamage = saved.getDamageValue();
        int wantCount = saved.getCount();
        // Only touch the values that drifted; other components stay as they are.
        if (now.getDamageValue() != wantDamage) {
            now.setDamageValue(wantDamage);
            changed = true;
        }
        // Count is restored too, for a stack that shrank or grew during the chain.
        if (now.getCount() != wantCount) {
            now.setCount(wantCount);
            changed = true;
        }
        if (changed) {
            // Sync the inventory so the client repaints the durability bar.
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Action-bar summary after a chain: block count and durability cost; creative or tool-less
     * chains say no durability was charged. No message when no chain block was broken.
     */
    private static void reportChain(ActiveChain chain) {
        if (!chain.report) return;       // opt out via player settings (persisted, per-player)
        // A chain that broke no extra block stays silent, e.g. when every queued block was already
        // air.
        if (chain.extraBroken <= 0) return; // only report chain that actually broke blocks
        ServerPlayer player = chain.player;
        if (player == null || player.isRemoved()) return;
        // Example: extraBroken 5 gives total 6, counting the block the player broke by hand.
        int total = chain.extraBroken + 1; // incl. player broken 原方块
        // originItem null means the hand was empty when the chain began.
        if (player.hasInfiniteMaterials() || chain.originItem == null) {
            // Creative or no tool: durability isn't charged.
            player.sendOverlayMessage(Component.literal(
                    "连锁 " + total + " 格 · 创造/无工具，不扣耐久")
                    .withStyle(ChatFormatting.AQUA));
            return;
        }
        // Otherwise compare against the tool's damage before the chain.
        ItemStack now = player.getInventory().getItem(chain.originSlot);
        if (now.isEmpty() || now.getItem() != chain.originItem) {
            // Tool no longer in its slot: fall back to the main hand.
            now = player.getMainHandItem();
        }
        String cost;
        // An empty stack means the tool broke and was restored nowhere.
        if (now.isEmpty()) {
            cost = "工具已损坏";
        } else if (now.getItem() != chain.originItem) {
            cost = "工具已更换，不计耐久";
        } else {
            // Example: originDamage 20 and current damage 27 report 7; a lower current damage, for
            // example after repair, is clamped to 0.
            int extra = Math.max(0, now.getDamageValue() - chain.originDamage);
            cost = "实际消耗 " + extra + " 耐久（" + chain.durabilityMode.displayName() + "）";
        }
        player.sendOverlayMessage(Component.literal(
                "连锁 " + total + " 格 · " + cost)
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * Moves fresh drops and experience orbs around the broken block to the player's feet.
     *
     * Drops are picked out by age 0 in a box around the block rather than via a drop event.
     */
    private static void gatherToPlayer(ServerLevel level, BlockPos at, ServerPlayer player) {
        // The block's unit box inflated by 0.75 on every side, i.e. a 2.5-block cube centered on
        // the block.
        AABB box = new AABB(at).inflate(0.75);
        double px = player.getX();
        // A quarter block above the feet keeps moved items from sitting at ground level.
        double py = player.getY() + 0.25;
        double pz = player.getZ();

        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {
            if (item.isRemoved() || item.getItem().isEmpty()) continue;
            // Age 0 limits the move to items spawned this tick, so older items lying nearby stay
            // put.
            if (item.getAge() != 0) continue; // only drops spawned this tick
            item.setPos(px, py, pz);
            item.setDeltaMovement(0, 0, 0);
            // Zero pickup delay lets the player collect the drop at once.
            item.setPickUpDelay(0); 
            item.setExtendedLifetime();     // despawns much later
        }
        // Orbs have no age filter, so every orb inside the box is moved, including older ones.
        for (ExperienceOrb orb : level.getEntitiesOfClass(ExperienceOrb.class, box)) {
            if (orb.isRemoved()) continue;
            orb.setPos(px, py, pz);
            orb.setDeltaMovement(0, 0, 0);
        }
    }

    // =====================================================================
    // Per-player settings (in-game control panel) persistence
    // =====================================================================

    private static void applyPlayerSettings(ServerPlayer player, ModPackets.PlayerSettingsPayload payload) {
        // Clamps to 1..256, e.g. 0 becomes 1 and 1000 becomes 256.
        int maxBlocks = Math.max(1, Math.min(payload.maxBlocks(), 256));
        ChainConfig.DurabilityMode mode = ChainConfig.DurabilityMode.fromId(payload.durabilityMode());
        PlayerSettings next = new PlayerSettings(maxBlocks, payload.treeMode(),
                payload.gatherDrops(), mode, payload.durabilityReport());
        // The whole settings map is rewritten to disk on every panel change.
        PLAYER_SETTINGS.put(player.getUUID(), next);
        savePlayerSettings();
    }

    public static java.nio.file.Path playerSettingsPath() {
        // Lives in the Fabric config directory beside the main config.
        return FabricLoader.getInstance().getConfigDir().resolve("universal_chain_mine_players.json");
    }

    /** On server start: read the per-player control panel settings back from disk. */
    private static void loadPlayerSettings() {
        // Cleared first so entries removed from the file don't linger from an earlier run.
        PLAYER_SETTINGS.clear();
        java.nio.file.Path path = playerSettingsPath();
        try {
            // No file means no saved settings, and every player gets the config defaults.
            if (Files.notExists(path)) return;
            com.google.gson.JsonObject root = PLAYER_GSON.fromJson(
                    Files.readString(path, StandardCharsets.UTF_8), com.google.gson.JsonObject.class);
            // Gson returns null for empty input, so an empty file is treated as having no entries.
            if (root == null) return;
            for (Map.Entry<String, com.google.gson.JsonElement> entry : root.entrySet()) {
                // Non-object values are skipped rather than failing the whole load.
                if (!entry.getValue().isJsonObject()) continue;
                com.google.gson.JsonObject o = entry.getValue().getAsJsonObject();
                UUID uuid;
                try {
                    uuid = UUID.fromString(entry.getKey());
                } catch (IllegalArgumentException e) {
                    continue; // Skip malformed entries.
                }
                // Missing keys take the config values at load time; those values are then fixed
                // into the entry and no longer follow later config changes.
                int maxBlocks = o.has("max_blocks") ? o.get("max_blocks").getAsInt() : config.maxBlocks;
                boolean tree = o.has("tree_mode") ? o.get("tree_mode").getAsBoolean() : config.treeMode;
                boolean gather = o.has("gather_drops") ? o.get("gather_drops").getAsBoolean() : config.gatherDrops;
                ChainConfig.DurabilityMode mode = config.durabilityMode;
                if (o.has("durability_mode")) {
                    var parsed = ChainConfig.DurabilityMode.fromName(o.get("durability_mode").getAsString());
                    // An unrecognized mode name keeps the config default instead of failing.
                    if (parsed != null) mode = parsed;
                }
                boolean report = o.has("durability_report") ? o.get("durability_report").getAsBoolean() : config.durabilityReport;
                PLAYER_SETTINGS.put(uuid, new PlayerSettings(
                        Math.max(1, Math.min(maxBlocks, 256)), tree, gather, mode, report));
            }
        } catch (Exception e) {
            // A bad value, such as a non-number for max_blocks, ends the load at that entry;
            // entries read before it stay loaded.
            GeneratedMod.LOGGER.warn("读取玩家连锁参数失败，使用默认值: {}", e.getMessage());
        }
    }

    /** Persists 当前 per-player settings to disk. */
    private static void savePlayerSettings() {
        java.nio.file.Path path = playerSettingsPath();
        try {
            // Creates the config directory if it is absent, so the first save works.
            Files.createDirectories(path.getParent());
            com.google.gson.JsonObject root = new com.google.gson.JsonObject();
            for (Map.Entry<UUID, PlayerSettings> entry : PLAYER_SETTINGS.entrySet()) {
                com.google.gson.JsonObject o = new com.google.gson.JsonObject();
                o.addProperty("max_blocks", entry.getValue().maxBlocks());
                o.addProperty("tree_mode", entry.getValue().treeMode());
                o.addProperty("gather_drops", entry.getValue().gatherDrops());
                o.addProperty("durability_mode", entry.getValue().durabilityMode().jsonName());
                o.addProperty("durability_report", entry.getValue().durabilityReport());
                root.add(entry.getKey().toString(), o);
            }
            // The whole file is overwritten with the current in-memory map.
            Files.writeString(path, PLAYER_GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failed save is only logged; the in-memory settings stay in effect until the server
            // stops.
            GeneratedMod.LOGGER.warn("保存玩家连锁参数失败: {}", e.getMessage());
        }
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    private static List<TagKey<Block>> groupTagsFor(BlockState origin) {
        // Tags are computed with the config current at the first lookup; later reloads don't
        // recompute entries already cached.
        return GROUP_TAG_CACHE.computeIfAbsent(origin,
                o -> ChainRules.groupTagsOf(o, config));
    }

    private static void broadcastConfig(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Resending the settings lets clients update panels that show config-based defaults
            // after a reload or force.
            ModPackets.sendConfig(p, config);
            ModPackets.sendPlayerSettings(p, settingsFor(p)); 
        }
    }

    // =====================================================================
    // Commands: /chainmine reload | status | force <true|false>
    // =====================================================================

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher,
                                         CommandBuildContext registryAccess,
                                         Commands.CommandSelection environment) {
        // The whole command tree requires gamemaster permission.
        dispatcher.register(Commands.literal("chainmine")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

                // /chainmine reload
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // Reload replaces the config only; per-player settings saved in the
                            // players file are not reread here.
                            reloadConfig();
                            broadcastConfig(ctx.getSource().getServer());
                            ctx.getSource().sendSystemMessage(
                                    Component.literal("连锁配置已重载").withStyle(ChatFormatting.GREEN));
                            return 1;
                        }))

                // /chainmine status
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            // Shows the global config values, not the settings of the player who
                            // ran the command.
                            ctx.getSource().sendSystemMessage(Component.literal(
                                    "连锁采集 启用=" + config.enabled
                                    + " 触发=按住连锁键"
                                            + " 默认数量=" + config.maxBlocks + "（玩家可自定义至 256）"
                                            + " 耐久档位=" + config.durabilityMode.jsonName()
                                            + " 半径=" + config.radius
                                            + " 树木连锁=" + config.treeMode
                                            + " 集中掉落=" + config.gatherDrops
                                            + " 速度=" + config.blocksPerTick + "/tick"
                                            + " 动作栏报告=" + config.durabilityReport)
                                            .withStyle(ChatFormatting.AQUA));
                            return 1;
                        }))

                // /chainmine force <bool>  —— 临时改内存，不写盘（数量由玩家在控制面板自定义）
                .then(Commands.literal("force")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // Changes the live config only, so the next reload or server
                                    // start reads the value from the file again.
                                    config.enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    // Broadcasting updates every client's trigger hint; running
                                    // chains stop on the next tick through triggerAllows.
                                    broadcastConfig(ctx.getSource().getServer());
                                    ctx.getSource().sendSystemMessage(Component.literal(
                                            "连锁采集已" + (config.enabled ? "开启" : "关闭") + "（未写入文件）")
                                            .withStyle(ChatFormatting.YELLOW));
                                    return 1;
                                })))
        );
    }

    /** Chain parameters persisted to disk, per player, edited by themselves on control panel. */
    public record PlayerSettings(int maxBlocks, boolean treeMode, boolean gatherDrops,
                                 ChainConfig.DurabilityMode durabilityMode, boolean durabilityReport) {}

    /** Tool slot and a copy of the tool, used to restore its durability. */
    private record ToolSnapshot(int slot, ItemStack stack) {}

    /** In-flight chain job; {@code cursor} points to next 待 break block. */
    private static final class ActiveChain {
        final ServerPlayer player;
        final ServerLevel level;
        final BlockPos start;
        final BlockState origin;
        /**
         * Positions in scan order; entries before cursor have already been tried, whether or not
         * they broke.
         */
        final List<BlockPos> queue;
        /**
         * Index of the next position; cursor at or past queue.size() means the chain is finished.
         */
        int cursor;
        final int blocksPerTick;
        final boolean gatherDrops;
        final ChainConfig.DurabilityMode durabilityMode;
        /** Blocks broken by the chain, not counting the player's own break. */
        int extraBroken;
        /**
         * Null when the main hand was empty at the start, which makes reportChain say no
         * durability was charged.
         */
        final Item originItem;
        final int originSlot;
        /**
         * Damage of the tool at the start, the baseline for the reported cost.
         */
        final int originDamage;
        /**
         * Copied from the player's durabilityReport setting when the chain began.
         */
        final boolean report;

        /**
         * cursor and extraBroken start at Java's default of 0.
         */
        ActiveChain(ServerPlayer player, ServerLevel level, BlockPos start, BlockState origin,
                    List<BlockPos> queue, int blocksPerTick, boolean gatherDrops,
                    ChainConfig.DurabilityMode durabilityMode, Item originItem,
                    int originSlot, int originDamage, boolean report) {
            this.player = player;
            this.level = level;
            this.start = start;
            this.origin = origin;
            this.queue = queue;
            this.blocksPerTick = blocksPerTick;
            this.gatherDrops = gatherDrops;
            this.durabilityMode = durabilityMode;
            this.originItem = originItem;
            this.originSlot = originSlot;
            this.originDamage = originDamage;
            this.report = report;
        }
    }
}
