/*
 * Implements a "stop" ability for a server player, which either pins a living target in place for
 * a fixed number of ticks before a heart-stop finisher, or records blocks as frozen, swapping
 * water and lava for stopped variants and putting back the saved state later. cast picks the mode
 * from what the crosshair finds. Entity freezing lives in the target's persistent data, keyed by
 * the caster's UUID string. Block freezing lives in the static FROZEN map per caster. tickFrozen
 * must run each tick for frozen entities and tickPlayer each tick for players; the event hooks
 * guard frozen blocks and entities and release state on death or logout.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * 停止。用法:
 *  - 准心对准生物 → 定住它 5 秒,期满心脏停止;再按一次可提前解除。
 *  - 准心对准方块 → 静止这一格(水、熔岩换成静止变体);Shift 则静止一大块;
 *    已静止的再按一次解除,恢复原样。
 *  - Shift 对准空气 → 切换停止状态:脚下的水/熔岩会被静止,可以直接走在上面。
 */
public final class RegulusStop {

    public static final double RANGE = 20.0;
    /**
     * Added to the level's game time when a target is frozen; at 20 ticks a second, 100 ticks is
     * the five seconds the messages promise.
     */
    public static final int FREEZE_TICKS = 100;
    /**
     * Reach used for both the living-target aim and the block ray in cast.
     */
    private static final double REACH = 20.0;
    /**
     * Also the half-width of the cube releaseBlocks clears, so a Shift cast with any recorded
     * block within 4 on every axis releases instead of freezing.
     */
    private static final int BIG_RADIUS = 4;          // 一大块 = 以准心为中心、dx²+dy²+dz² ≤ 20 的近似球
    private static final int WALK_RADIUS = 4;         // 脚下站定时水平冻结半径
    /**
     * Per-caster cap on recorded blocks; freezeBlock restores and drops the oldest records until a
     * new one fits.
     */
    private static final int MAX_FROZEN_BLOCKS = 1200;
    /**
     * validateFrozenBlocks only does work on ticks where the player's tick counter is a multiple
     * of this.
     */
    private static final int VALIDATE_INTERVAL = 5;
    /**
     * Entity-side state lives in the target's persistent data under these keys; a non-empty owner
     * string is what every check here treats as "frozen".
     */
    private static final String OWNER_KEY = "regulus_stop_owner";
    private static final String UNTIL_KEY = "regulus_stop_until";
    private static final String X_KEY = "regulus_stop_x";
    private static final String Y_KEY = "regulus_stop_y";
    private static final String Z_KEY = "regulus_stop_z";
    /**
     * Holds the mob's own no-AI flag from before the freeze, so release puts back that value
     * instead of simply turning AI on.
     */
    private static final String NOAI_KEY = "regulus_stop_noai";
    /**
     * Marks on the player that the stop effect was seen active, so tickPlayer can tell when the
     * effect disappears without toggleBuff.
     */
    private static final String BUFF_KEY = "regulus_stop_buff";

    // 被「静止」的方块记录:位置 → 原方块(解除时恢复)。
    private record FrozenKey(ResourceKey<Level> dim, BlockPos pos) {
      }
    /**
     * Caster UUID to that caster's frozen blocks, keyed by dimension plus immutable position and
     * kept in insertion order, so the first entry is always the oldest. The value is the original
     * state used for restoring.
     */
    private static final Map<UUID, LinkedHashMap<FrozenKey, BlockState>> FROZEN = new HashMap<>();
    /**
     * Last surface cell freezeWalkArea handled for each player, so the area pass only reruns when
     * that cell changes.
     */
    private static final Map<UUID, BlockPos> LAST_WALK = new HashMap<>();

    private RegulusStop() {
    }

    public static void cast(ServerPlayer player) {
        // 1) 对准生物:定住它
        LivingEntity entity = RegulusHeart.aimedLiving(player, REACH);
        if (entity != null) {
            toggleEntity(player, entity);
            return;
        }
        // 2) 对准方块:静止这一格;Shift 则静止一大块。
        HitResult ray = player.m_19907_(REACH, 0, true);
        // Only a real block hit is handled; a miss falls through to the Shift or usage-hint
        // branch.
        if (ray.m_6662_() == HitResult.Type.BLOCK && ray instanceof BlockHitResult blockHit) {
            if (player.m_6144_())
                toggleRegion(player, blockHit.m_82425_());
            else
                toggleBlock(player, blockHit.m_82425_());
            return;
        }
        // 3) 没对准东西:Shift 切换停止状态，否则提示用法。
        if (player.m_6144_()) {
            toggleBuff(player);
            return;
        }
        player.m_5661_(Component.m_237113_("§7「停止」：准心对准生物或方块；Shift + 停止 对准空气可以开启停止状态。"), true);
    }

    // ---------------- 按实体 ----------------

    private static void toggleEntity(ServerPlayer player, LivingEntity entity) {
        if (entity == player) {
            player.m_5661_(Component.m_237113_("§c不能停止自己。"), true);
            return;
        }
        // The stored owner is compared with the same UUID-string call freezeEntity used to write
        // it. Empty means free, equal means the caller releases it, and any other value means
        // another caster holds it.
        String owner = entity.getPersistentData().m_128461_(OWNER_KEY);
        if (!owner.isEmpty()) {
            if (owner.equals(player.m_20149_())) {
                releaseEntity(entity);
                player.m_5661_(Component.m_237113_("§b停止解除：§f" + entity.m_7755_().getString() + "§b 又能动了。"), false);
            } else {
                player.m_5661_(Component.m_237113_("§c这个目标已经被别人停止了。"), true);
            }
            return;
        }
        freezeEntity(player, entity);
    }

    private static void freezeEntity(ServerPlayer owner, LivingEntity entity) {
        Level level = entity.m_9236_();
        // All the freezing work, effects included, runs only on a server level.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128359_(OWNER_KEY, owner.m_20149_());
        // Expiry is stored as an absolute game time, for example 24000 + 100 = 24100, which
        // tickFrozen compares against the live clock.
        data.m_128356_(UNTIL_KEY, entity.m_9236_().m_46467_() + FREEZE_TICKS);
        // The saved coordinates are where tickFrozen snaps the entity back to on every tick.
        data.m_128347_(X_KEY, entity.m_20185_());
        data.m_128347_(Y_KEY, entity.m_20186_());
        data.m_128347_(Z_KEY, entity.m_20189_());
        // AI 管的才存旧值/关 AI;NoAI 检查保留,否则取消停止时可能把一开始就无 AI 的怪重新激活。
        if (entity instanceof Mob mob) {
            data.m_128379_(NOAI_KEY, mob.m_21525_());
            mob.m_21557_(true);
            mob.m_21573_().m_26573_();
        }
        // These four writes are undone by releaseEntity, with gravity turned back on, and repeated
        // every tick by tickFrozen.
        entity.m_20242_(true);
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0;
        entity.f_19864_ = true;
        // 玩家目标:同时打断他正在施放的术式。
        stopCasting(entity);

        server.m_8767_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + 0.9, entity.m_20189_(),
                26, 0.35, 0.8, 0.35, 0.02);
        server.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.6f);
        owner.m_5661_(Component.m_237113_("§b停止：§f" + entity.m_7755_().getString()
                + "§b 被定住了，心脏停止倒计时 5 秒（再按一次可解除）。"), false);
    }

    /**
     * 停止命中的是玩家时,移除 cursed_technique 效果并把 skill 清零,强制打断他正在施放的术式。
     */
    private static void stopCasting(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer frozen)) {
            return;
        }
        frozen.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        frozen.getPersistentData().m_128347_("skill", 0.0);
    }

    private static void releaseEntity(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // Removing OWNER_KEY is what makes isFrozen and frozenUntil report the entity as free.
        data.m_128473_(OWNER_KEY);
        data.m_128473_(UNTIL_KEY);
        data.m_128473_(X_KEY);
        data.m_128473_(Y_KEY);
        data.m_128473_(Z_KEY);
        if (entity instanceof Mob mob) {
            // If no flag was saved, the mob keeps whatever AI setting it has now.
            if (data.m_128441_(NOAI_KEY)) {
                mob.m_21557_(data.m_128471_(NOAI_KEY));
            }
            data.m_128473_(NOAI_KEY);
        }
        // Same call as in freezeEntity with false, so gravity comes back; velocity is zeroed again
        // so the entity does not keep any drift.
        entity.m_20242_(false);
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0;
        entity.f_19864_ = true;
    }

    /** 被「停止」时返回 5 秒期满的游戏刻,没被停止返回 0。 */
    public static long frozenUntil(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128461_(OWNER_KEY).isEmpty() ? 0L : data.m_128454_(UNTIL_KEY);
    }

    public static boolean isFrozen(Entity entity) {
        return !entity.getPersistentData().m_128461_(OWNER_KEY).isEmpty();
    }

    /** 每刻调用:把被停止的实体锁死在原地,5 秒到了收尾并放开。 */
    public static void tickFrozen(LivingEntity entity) {
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        String owner = data.m_128461_(OWNER_KEY);
        if (owner.isEmpty()) {
            return;
        }
        ServerPlayer player = findPlayer(server, owner);
        // The freeze ends without the finisher if the caster cannot be found, is dead, is in
        // another level, or is more than 20 blocks away (400 is the squared distance; 21 blocks
        // gives 441).
        if (player == null || !player.m_6084_() || player.m_9236_() != server
                || player.m_20280_(entity) > 400) {
            releaseEntity(entity);
            return;
        }
        // On or after the stored expiry tick, the heart-stop finisher runs first and the record is
        // cleared afterwards.
        if (server.m_46467_() >= data.m_128454_(UNTIL_KEY)) {
            finishFreeze(server, player, entity);
            releaseEntity(entity);
            return;
        }
        double x = data.m_128459_(X_KEY);
        double y = data.m_128459_(Y_KEY);
        double z = data.m_128459_(Z_KEY);
        // Players are moved with the level-aware call and other entities with the plain one; both
        // keep the entity's current rotation, so only position is locked.
        if (entity instanceof ServerPlayer frozenPlayer) {
            frozenPlayer.m_8999_(server, x, y, z, frozenPlayer.m_146908_(), frozenPlayer.m_146909_());
        } else {
            entity.m_7678_(x, y, z, entity.m_146908_(), entity.m_146909_());
        }
        entity.m_20256_(Vec3.f_82478_);
        entity.m_20242_(true);
        entity.f_19789_ = 0;
        entity.f_19864_ = true;
        // Repeating this every tick keeps a frozen player from starting a technique again during
        // the freeze.
        stopCasting(entity);
    }

    /** 停止期满收尾:心脏停止,放粒子和音效并提示施术者。 */
    private static void finishFreeze(ServerLevel server, ServerPlayer player, LivingEntity entity) {
        RegulusDeath.heartStopped(entity);
        server.m_8767_(ParticleTypes.f_123746_, entity.m_20185_(), entity.m_20186_() + 0.8, entity.m_20189_(),
                30, 0.4, 0.8, 0.4, 0.06);
        server.m_8767_(ParticleTypes.f_123812_, entity.m_20185_(), entity.m_20186_() + 0.8, entity.m_20189_(),
                1, 0.2, 0.4, 0.2, 0);
        server.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12563_, SoundSource.PLAYERS, 0.5f, 1.8f);
        player.m_5661_(Component.m_237113_("§4停止结束：§f" + entity.m_7755_().getString()
                + "§4 的时间走完了。"), true);
    }

    /** 被停止实体所属施术者,取不到返回 null。 */
    public static ServerPlayer stopOwnerOf(LivingEntity entity) {
        String owner = entity.getPersistentData().m_128461_(OWNER_KEY);
        if (owner.isEmpty()) {
            return null;
        }
        Level level = entity.m_9236_();
        // Players are only looked up from a server level; a client-side entity yields null.
        return level instanceof ServerLevel server ? findPlayer(server, owner) : null;
    }

    private static ServerPlayer findPlayer(ServerLevel level, String uuid) {
        // With no server attached there is no player list to search.
        if (level.m_7654_() == null) {
            return null;
        }
        try {
            // A malformed owner string makes UUID.fromString throw; returning null then makes
            // tickFrozen release the entity instead of failing every tick.
            return level.m_7654_().m_6846_().m_11259_(UUID.fromString(uuid));
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
    }

    // ---------------- 按方块 ----------------

    private static void toggleBlock(ServerPlayer player, BlockPos target) {
        // 已静止的再按一次 = 解除这一格,恢复原样。
        if (releaseBlocks(player, target, 0) > 0) {
            player.m_5661_(Component.m_237113_("§b停止解除，方块恢复原样。"), true);
            return;
        }
        BlockState state = player.m_9236_().m_8055_(target);
        if (state.m_60795_()) {
            player.m_5661_(Component.m_237113_("§c准心处没有能停止的方块。"), true);
            return;
        }
        // freezeBlock refuses unloaded cells, already recorded cells, air, states that fail its
        // second state test, and blocks with negative hardness.
        if (!freezeBlock(player, target)) {
            player.m_5661_(Component.m_237113_("§c这个东西停不住（比如基岩、箱子）。"), true);
            return;
        }
        ServerLevel server = player.m_284548_();
        server.m_8767_(ParticleTypes.f_123810_, target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5,
                14, 0.3, 0.3, 0.3, 0.02);
        server.m_5594_(null, target, SoundEvents.f_12346_, SoundSource.PLAYERS, 0.7f, 1.7f);
        // The name comes from the state read before freezing, so frozen water is reported as water
        // rather than as the stopped variant.
        player.m_5661_(Component.m_237113_("§b停止了 " + state.m_60734_().m_49954_().getString() + "§b（再按一次解除）"), true);
    }

    /** 一大块:以准心为中心的近似球,把水/熔岩/方块一起停住。再按一次整片解除。 */
    private static void toggleRegion(ServerPlayer player, BlockPos center) {
        // The release test uses a 9×9×9 cube, which is wider than the sphere frozen below, so
        // pressing near any recorded block in that box clears every record in it.
        if (releaseBlocks(player, center, BIG_RADIUS) > 0) {
            player.m_5661_(Component.m_237113_("§b一大块方块恢复了原样。"), true);
            return;
        }
        int frozen = 0;
        for (int dx = -BIG_RADIUS; dx <= BIG_RADIUS; dx++) {
            for (int dy = -BIG_RADIUS; dy <= BIG_RADIUS; dy++) {
                for (int dz = -BIG_RADIUS; dz <= BIG_RADIUS; dz++) {
                    // Keeps only offsets with squared length up to 20: (4,2,0) gives 16+4+0 = 20
                    // and is frozen, while (4,2,1) gives 21 and is skipped.
                    if (dx * dx + dy * dy + dz * dz > 20) {
                        continue;
                    }
                    if (freezeBlock(player, center.m_7918_(dx, dy, dz))) {
                        frozen++;
                    }
                }
            }
        }
        if (frozen <= 0) {
            player.m_5661_(Component.m_237113_("§c这附近没有能停止的方块。"), true);
            return;
        }
        ServerLevel server = player.m_284548_();
        server.m_8767_(ParticleTypes.f_123810_, center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5,
                60, 3.0, 3.0, 3.0, 0.02);
        server.m_5594_(null, center, SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0f, 0.8f);
        player.m_5661_(Component.m_237113_("§b静止了一大块区域：§e" + frozen + "§b 格"), true);
    }

    /** 把一格记成「静止」:存原方块,换成静止变体(水/熔岩)或保留原方块(石头等走路静止)。 */
    private static boolean freezeBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // Unloaded positions are never recorded, which keeps restores from touching chunks that
        // are not loaded.
        if (!level.m_46749_(pos)) {
            return false;
        }
        LinkedHashMap<FrozenKey, BlockState> map = FROZEN.computeIfAbsent(player.m_20148_(), uuid -> new LinkedHashMap<>());
        // The position is made immutable because callers pass offsets computed in loops, and the
        // key must not change after it is stored.
        FrozenKey key = new FrozenKey(level.m_46472_(), pos.m_7949_());
        if (map.containsKey(key)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_155947_()) {
            return false;
        }
        // 硬度为负的方块(基岩、屏障等)不静止。
        if (state.m_60800_(level, pos) < 0) {
            return false;
        }
        // Eviction restores the oldest record before dropping it, so with the cap at 1200 the
        // 1201st freeze puts back the first block that was frozen.
        while (map.size() >= MAX_FROZEN_BLOCKS) {
            Iterator<Map.Entry<FrozenKey, BlockState>> it = map.entrySet().iterator();
            if (!it.hasNext()) {
                break;
            }
            Map.Entry<FrozenKey, BlockState> eldest = it.next();
            restoreBlock(player, eldest.getKey(), eldest.getValue());
            it.remove();
        }
        // The original state is stored, not the stopped form, so a restore puts back real water or
        // lava.
        map.put(key, state);
        BlockState frozen = frozenForm(state);
        if (!frozen.equals(state)) {
            // Only water and lava are replaced. Update flag 2 sends the change to clients without
            // the neighbor-update bit.
            level.m_7731_(pos, frozen, 2);
        }
        return true;
    }

    private static BlockState frozenForm(BlockState original) {
        // Any other block is returned unchanged, so it stays in the world as itself and counts as
        // frozen only through the FROZEN records.
        if (original.m_60713_(Blocks.f_49990_)) {
            return RegulusBlocks.STOPPED_WATER.get().m_49966_();
        }
        if (original.m_60713_(Blocks.f_49991_)) {
            return RegulusBlocks.STOPPED_LAVA.get().m_49966_();
        }
        return original;
    }

    private static void restoreBlock(ServerPlayer player, FrozenKey key, BlockState original) {
        if (player.m_20194_() == null) {
            return;
        }
        // The level comes from the record's own dimension, so eviction can restore a block in a
        // dimension the player has left.
        ServerLevel level = player.m_20194_().m_129880_(key.dim());
        if (level != null && level.m_46749_(key.pos())) {
            level.m_7731_(key.pos(), original, 2);
        }
    }

    /** 把施术者 radius 半径内记录的静止方块恢复原样。 */
    private static int releaseBlocks(ServerPlayer player, BlockPos center, int radius) {
        LinkedHashMap<FrozenKey, BlockState> map = FROZEN.get(player.m_20148_());
        if (map == null || map.isEmpty()) {
            return 0;
        }
        int released = 0;
        Iterator<Map.Entry<FrozenKey, BlockState>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<FrozenKey, BlockState> entry = it.next();
            FrozenKey key = entry.getKey();
            // Only records in the player's current dimension are considered; records elsewhere
            // stay in place.
            if (!key.dim().equals(player.m_9236_().m_46472_())) {
                continue;
            }
            BlockPos pos = key.pos();
            // Chebyshev cube test: with radius 4, a record at offset (4,-4,3) is released, but one
            // at (5,0,0) is not.
            if (Math.abs(pos.m_123341_() - center.m_123341_()) <= radius
                    && Math.abs(pos.m_123342_() - center.m_123342_()) <= radius
                    && Math.abs(pos.m_123343_() - center.m_123343_()) <= radius) {
                restoreBlock(player, key, entry.getValue());
                it.remove();
                released++;
            }
        }
        // An emptied map is removed so FROZEN holds no empty entries for this caster.
        if (map.isEmpty()) {
            FROZEN.remove(player.m_20148_());
        }
        return released;
    }

    private static void validateFrozenBlocks(ServerPlayer player) {
        LinkedHashMap<FrozenKey, BlockState> map = FROZEN.get(player.m_20148_());
        // Work is skipped unless records exist, and even then it only runs on one tick in every
        // VALIDATE_INTERVAL.
        if (map == null || map.isEmpty() || player.f_19797_ % VALIDATE_INTERVAL != 0) {
            return;
        }
        ResourceKey<Level> dim = player.m_9236_().m_46472_();
        Iterator<Map.Entry<FrozenKey, BlockState>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<FrozenKey, BlockState> entry = it.next();
            FrozenKey key = entry.getKey();
            ServerLevel level = player.m_20194_() == null ? null : player.m_20194_().m_129880_(key.dim());
            // Records whose level is missing or unloaded are dropped without writing anything
            // back.
            if (level == null || !level.m_46749_(key.pos())) {
                it.remove();
                continue;
            }
            boolean sameDim = key.dim().equals(dim);
            // Records in another dimension or more than 20 blocks away are restored and forgotten;
            // for example, a block 21 blocks off gives 441 > 400.
            if (!sameDim || player.m_20238_(Vec3.m_82512_(key.pos())) > 400) {
                level.m_7731_(key.pos(), entry.getValue(), 2);
                it.remove();
                continue;
            }
            // For records that are kept, the frozen form is written again if the world differs, so
            // a changed block is reset; for stone, which has no stopped form, that means stone
            // again.
            BlockState frozen = frozenForm(entry.getValue());
            BlockState current = level.m_8055_(key.pos());
            if (!current.equals(frozen)) {
                level.m_7731_(key.pos(), frozen, 2);
            }
        }
        if (map.isEmpty()) {
            FROZEN.remove(player.m_20148_());
        }
    }

    /** 该坐标是否是某个「静止」方块。 */
    public static boolean isFrozenBlock(Level level, BlockPos pos) {
        // Every caster's map is scanned, so a block frozen by anyone counts, and the cost grows
        // with the total number of records.
        FrozenKey key = new FrozenKey(level.m_46472_(), pos);
        for (LinkedHashMap<FrozenKey, BlockState> map : FROZEN.values()) {
            if (map.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    // ---------------- 停止状态:周围方块静止 → 踩在上面不陷入 ----------------

    private static MobEffectInstance buff() {
        // Duration -1 is the effect's unending form, and the visibility flags come from the last
        // three arguments; tickPlayer re-applies this instance whenever its check on the current
        // instance fails.
        return new MobEffectInstance(RegulusEffects.STOP.get(), -1, 0, false, false, true);
    }

    private static void toggleBuff(ServerPlayer player) {
        // The effect and BUFF_KEY are switched together, so turning the effect off also restores
        // every block this player froze.
        if (player.m_21023_(RegulusEffects.STOP.get())) {
            player.m_21195_(RegulusEffects.STOP.get());
            player.getPersistentData().m_128473_(BUFF_KEY);
            // 关状态时把静止的方块全部恢复。
            releaseAll(player);
            player.m_5661_(Component.m_237113_("§7停止状态解除，被静止的方块恢复原样。"), true);
        } else {
            player.m_7292_(buff());
            player.getPersistentData().m_128379_(BUFF_KEY, true);
            player.m_5661_(Component.m_237113_("§b停止展开：脚下的方块会被静止，可以直接走在水和岩浆上。再按一次解除。"), false);
        }
    }

    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        boolean active = player.m_21023_(RegulusEffects.STOP.get());
        // The effect is gone while the flag is still set, meaning something other than toggleBuff
        // removed it; the same cleanup runs as for a manual toggle-off.
        if (!active && data.m_128471_(BUFF_KEY)) {
            data.m_128473_(BUFF_KEY);
            releaseAll(player);
            player.m_5661_(Component.m_237113_("§7停止状态解除，被静止的方块恢复原样。"), true);
        }
        if (active) {
            // Covers an effect that was applied from elsewhere, so a later removal is still
            // noticed.
            if (!data.m_128471_(BUFF_KEY)) {
                data.m_128379_(BUFF_KEY, true);
            }
            MobEffectInstance current = player.m_21124_(RegulusEffects.STOP.get());
            if (current == null || !current.m_267577_()) {
                player.m_7292_(buff());
            }
            standOnSurface(player);
        } else {
            // Clearing the last walked cell makes the area pass run again right away the next time
            // the effect is turned on.
            LAST_WALK.remove(player.m_20148_());
        }
        // Validation and particles run whether or not the effect is active, so blocks frozen by
        // cast or by clicks are still maintained.
        validateFrozenBlocks(player);
        spawnFrozenParticles(player);
    }

    /** 静止方块周围的粒子(每 4 刻最多 3 个;只打记录中的方块)。 */
    private static void spawnFrozenParticles(ServerPlayer player) {
        LinkedHashMap<FrozenKey, BlockState> map = FROZEN.get(player.m_20148_());
        if (map == null || map.isEmpty() || player.f_19797_ % 4 != 0) {
            return;
        }
        ServerLevel level = player.m_284548_();
        ResourceKey<Level> dim = level.m_46472_();
        int max = 3;
        int size = map.size();
        int count = Math.min(max, size);
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            // Picks up to three insertion-order indices spaced by size/count from a random start.
            // For example, with size 10 and start 0 they are 0, 3 and 6.
            indices[i] = (player.m_217043_().m_188503_(size) + i * (size / Math.max(1, count))) % size;
        }
        int idx = 0;
        int next = 0;
        for (Map.Entry<FrozenKey, BlockState> entry : map.entrySet()) {
            if (next >= indices.length) {
                break;
            }
            // Entries are walked in order and matched against indices[next] one at a time; the
            // loop stops once every index has been used.
            if (idx++ != indices[next]) {
                continue;
            }
            next++;
            FrozenKey key = entry.getKey();
            BlockPos pos = key.pos();
            // Picked blocks in another dimension or more than 20 blocks away are skipped, so they
            // get no particle.
            if (!key.dim().equals(dim) || player.m_20238_(Vec3.m_82512_(pos)) > 400) {
                continue;
            }
            level.m_8767_(ParticleTypes.f_175830_,
                    pos.m_123341_() + 0.5 + (player.m_217043_().m_188500_() - 0.5) * 0.7,
                    pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5 + (player.m_217043_().m_188500_() - 0.5) * 0.7,
                    1, 0, 0, 0, 0);
        }
    }

    private static void standOnSurface(ServerPlayer player) {
        Level level = player.m_9236_();
        // The feet cell is sampled 0.1 above the player's position, so standing exactly on a
        // block's top face counts as the cell above it.
        BlockPos feet = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_());
        BlockPos surface;
        boolean inFluid = !level.m_8055_(feet).m_60819_().m_76178_();
        if (inFluid) {
            // 身在水/熔岩里:向上找到最上面一格流体,把它静止并站在它上表面。
            surface = feet;
            // Climbs at most 96 cells up to the topmost fluid cell, so a deep column is frozen at
            // its surface rather than where the player is.
            for (int i = 0; i < 96; i++) {
                BlockPos above = surface.m_7494_();
                if (level.m_8055_(above).m_60819_().m_76178_()) {
                    break;
                }
                surface = above;
            }
        } else {
            // 脚在空气里:脚下是流体或已静止的水/熔岩才站定,否则不管。
            BlockPos below = feet.m_7495_();
            BlockState belowState = level.m_8055_(below);
            // In air, the player is only held if the cell below holds fluid or is already a
            // stopped block; otherwise the walk cache is cleared and nothing is frozen.
            if (belowState.m_60819_().m_76178_() && !isStoppedSurface(belowState)) {
                LAST_WALK.remove(player.m_20148_());
                return;
            }
            surface = below;
        }
        // The surface cell is frozen directly, then the surrounding disk around it is frozen.
        freezeBlock(player, surface);
        freezeWalkArea(player, surface);

        player.m_7311_(0);
        player.m_146868_(false);
        player.f_19789_ = 0;
        // 水/岩浆里把人托到它上表面,不让它往下陷。
        if (inFluid) {
            // The target height is the top face of the surface cell. For example, if the surface
            // is at y = 62, top is 63, and a player at 62.5 is below 62.98, so the player is moved
            // to 63 and motion is cleared.
            double top = surface.m_123342_() + 1.0;
            if (player.m_20186_() < top - 0.02) {
                player.m_8999_(player.m_284548_(), player.m_20185_(), top, player.m_20189_(),
                        player.m_146908_(), player.m_146909_());
                player.m_20334_(0, 0, 0);
                player.m_6853_(true);
                player.f_19789_ = 0;
            }
        }
    }

    private static boolean isStoppedSurface(BlockState state) {
        return state.m_60713_(RegulusBlocks.STOPPED_WATER.get())
                || state.m_60713_(RegulusBlocks.STOPPED_LAVA.get());
    }

    private static void freezeWalkArea(ServerPlayer player, BlockPos feet) {
        UUID uuid = player.m_20148_();
        BlockPos currentFeet = feet.m_7949_();
        // The walked cell is compared with LAST_WALK, so the loop below runs once per new cell and
        // not on every tick.
        if (currentFeet.equals(LAST_WALK.get(uuid))) {
            return;
        }
        LAST_WALK.put(uuid, currentFeet);
        ServerLevel level = player.m_284548_();
        // The player's box is grown by 0.05; cells whose box, grown by the same margin, touches it
        // are not frozen.
        AABB playerBox = player.m_20191_().m_82400_(0.05);
        // 水平扩大停止范围:把周围的水面/岩浆面一起静止。
        // 跳过与玩家碰撞箱重叠的格子,避免身体被静止方块顶住。
        for (int x = -WALK_RADIUS; x <= WALK_RADIUS; x++) {
            for (int z = -WALK_RADIUS; z <= WALK_RADIUS; z++) {
                // Disk of radius 4: (4,0) gives 16 and is kept, while (3,3) gives 18 and is
                // skipped.
                if (x * x + z * z > WALK_RADIUS * WALK_RADIUS) {
                    continue;
                }
                // 每列自上而下:空气跳过;碰到实心方块或已静止面就停;碰到流体就静止它。
                for (int dy = 1; dy >= -2; dy--) {
                    BlockPos pos = feet.m_7918_(x, dy, z);
                    if (!level.m_46749_(pos)) {
                        break;
                    }
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60819_().m_76178_()) {
                        if (isStoppedSurface(state) || state.m_280296_()) {
                            break;
                        }
                        continue;
                    }
                    if (new AABB(pos).m_82406_(0.05).m_82381_(playerBox)) {
                        break;
                    }
                    freezeBlock(player, pos);
                    break;
                }
            }
        }
    }

    // ---------------- 事件钩子 ----------------

    /** 静止方块破坏不掉。 */
    public static void onBreak(BlockEvent.BreakEvent event) {
        // The level is cast through Object because the event's level is typed as an accessor;
        // non-Level values and unrecorded cells pass through untouched.
        if (!((Object) event.getLevel() instanceof Level level) || !isFrozenBlock(level, event.getPos())) {
            return;
        }
        event.setCanceled(true);
        if (event.getPlayer() instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_("§b这块方块被停止了，破坏不了。"), true);
        }
    }

    /** 停止展开且未潜行时,左键直接静止目标方块并取消原本的交互。 */
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()
                || event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        // Sneaking turns the override off, leaving normal block interaction available while the
        // effect is active.
        if (player.m_21023_(RegulusEffects.STOP.get()) && !player.m_6144_()) {
            freezeBlock(player, event.getPos());
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
            event.setCanceled(true);
        }
    }

    /** 停止展开且未潜行时,右键直接静止目标方块并取消原本的交互。 */
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) {
            return;
        }
        // The freeze attempt is made even on a recorded cell; freezeBlock returns false there, but
        // the interaction is still cancelled.
        if (player.m_21023_(RegulusEffects.STOP.get()) && !player.m_6144_()) {
            freezeBlock(player, event.getPos());
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
            event.setCanceled(true);
        }
    }

    /** 被停止的实体发起的攻击一律取消。 */
    public static void onAttack(LivingAttackEvent event) {
        Entity source = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();
        // Both the direct source entity and the causing entity are checked, so a frozen entity's
        // attacks are cancelled either way.
        if ((source != null && isFrozen(source)) || (attacker != null && isFrozen(attacker))) {
            event.setCanceled(true);
        }
    }

    /** 被停止的实体死了 → 清理停止状态。 */
    public static void onDeath(LivingEntity entity) {
        // Clears the persistent-data record and restores mob AI and gravity for a dying frozen
        // entity.
        if (isFrozen(entity)) {
            releaseEntity(entity);
        }
    }

    /** 退服:恢复自己静止的方块;自己被停止的话也当场放行。 */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The player's frozen blocks are restored before the player leaves, since FROZEN is not
        // saved anywhere and the records would otherwise be lost.
        releaseAll(player);
        if (isFrozen(player)) {
            releaseEntity(player);
        }
    }

    public static void releaseAll(ServerPlayer player) {
        LAST_WALK.remove(player.m_20148_());
        // The map is removed before restoring, so nothing else sees these records while they are
        // being written back; unloaded cells are dropped without being restored.
        LinkedHashMap<FrozenKey, BlockState> map = FROZEN.remove(player.m_20148_());
        if (map == null || player.m_20194_() == null) {
            return;
        }
        for (Map.Entry<FrozenKey, BlockState> entry : map.entrySet()) {
            ServerLevel level = player.m_20194_().m_129880_(entry.getKey().dim());
            if (level != null && level.m_46749_(entry.getKey().pos())) {
                level.m_7731_(entry.getKey().pos(), entry.getValue(), 2);
            }
        }
    }

}
