/*
 * Runs a server-side "pick up" action. `cast` picks a branch from whether a living target is aimed
 * at, the `m_6144_` check and whether a block is within reach. The branches can hand out
 * compressed air, lift one block, clear a ball of blocks or fluid sources, store a mob in an item,
 * or carry another player. Carrying is a pair of string keys in persistent data, one on each
 * player, holding the other's UUID: `tickCarry` moves the carried player, `tickCarried` drops a
 * stale link, and the detach methods clear both sides. Stored mobs get `MARK_KEY`; `tickMarked`
 * removes them when the owner is too far away, and `forceDrop` and `spawnStored` put them back
 * into the world.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class RegulusPickup {

    /**
     * Written on the carrier and holds the carried player's UUID; a non-empty value is what
     * `isCarrying` tests.
     */
    private static final String CARRY_KEY = "regulus_carrying_player";
    /**
     * Written on the carried player and holds the carrier's UUID, so either side can find the
     * other through `findPlayer`.
     */
    private static final String CARRIED_BY_KEY = "regulus_carried_by";
    /** 被捡起生物的标记，值是捡它的玩家的 UUID。 */
    public static final String MARK_KEY = "regulus_picked_mark";
    /**
     * Horizontal distance in blocks; `tickMarked` compares its square, 250000, against a squared
     * distance.
     */
    private static final double KEEP_DISTANCE = 500.0;

    /**
     * Reach for aiming at a living target and for the single-block pickup.
     */
    private static final double REACH = 6.0;
    /**
     * Used only when `m_6144_` is true, for `pickGiant` and its fluid variant.
     */
    private static final double GIANT_REACH = 10.0;
    private static final int MIN_FLUID_BLOCKS = 12; // 流体至少捞到 12 格
    /** 潜行对着空气时一次压缩的空气数量。 */
    private static final int COMPRESSED_AIR_STACK = 64;

    /**
     * Holds only static methods and is never instantiated.
     */
    private RegulusPickup() {}

    /** 「捡起」：压缩空气 / 捡方块 / 捡起生物或拎起玩家。 */
    public static void cast(ServerPlayer player) {
        // The entity is looked up before any branch, but it is used only when `m_6144_` is false.
        // With `m_6144_` true, an aimed mob is ignored and the block or air branch runs.
        LivingEntity aimed = RegulusHeart.aimedLiving(player, REACH);
        if (aimed != null && !player.m_6144_()) { pickEntity(player, aimed); return; }
        // With `m_6144_` true, a block within 10 leads to `pickGiant`; otherwise a full stack of
        // 64 compressed air is given.
        if (player.m_6144_()) {
            if (hasBlock(player, GIANT_REACH)) pickGiant(player); else compressAir(player, COMPRESSED_AIR_STACK);
            return;
        }
        // A normal use with no target hits a block within 6 or else yields a single compressed
        // air.
        if (hasBlock(player, REACH)) pickBlock(player); else compressAir(player, 1);
    }

    private static boolean hasBlock(ServerPlayer player, double reach) {
        // The same ray cast (`true` as the last argument) is repeated by `pickBlock` and
        // `pickGiant`, so this test and their own check see the same hit.
        return player.m_19907_(reach, 0f, true).m_6662_() == HitResult.Type.BLOCK;
    }

    /** 面对空气：压缩出 count 团空气（1 到 64）交给玩家。 */
    private static void compressAir(ServerPlayer player, int count) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();

        ItemStack air = RegulusStacks.ofCompressedAir();
        // Clamps the count into 1..64; for example, 0 becomes 1 and 100 becomes 64.
        int size = Math.max(1, Math.min(count, COMPRESSED_AIR_STACK));
        air.m_41764_(size);
        give(player, air);

        // The particle burst is placed 1.2 blocks along the look vector from the eye.
        level.m_8767_(ParticleTypes.f_123796_,
                eye.f_82479_ + look.f_82479_ * 1.2, eye.f_82480_ + look.f_82480_ * 1.2, eye.f_82481_ + look.f_82481_ * 1.2,
                18, 0.25, 0.25, 0.25, 0.08);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11781_, SoundSource.PLAYERS, 0.7f, 1.8f);
        player.m_5661_(Component.m_237113_(size > 1
                ? "§b一口气压满了 §e" + size + "§b 团压缩空气。用「扔」扔出去，伤害极高。"
                : "§b压缩了一团空气。用「扔」扔出去，伤害极高。"), true);
    }

    private static void pickBlock(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        HitResult hit = player.m_19907_(REACH, 0f, true);
        // Both the class of the hit and its type are checked before the cast to a block hit is
        // trusted.
        if (!(hit instanceof BlockHitResult bhr) || hit.m_6662_() != HitResult.Type.BLOCK) {
            player.m_5661_(Component.m_237113_("§c准心处没有能捡的东西。"), true);
            return;
        }
        BlockPos pos = bhr.m_82425_();
        BlockState state = level.m_8055_(pos);
        // The ray can report a block whose state is now empty, so that case gets the same message
        // as a miss.
        if (state.m_60795_()) { player.m_5661_(Component.m_237113_("§c准心处没有能捡的东西。"), true); return; }
        // A negative value from `m_60800_` marks a block that cannot be lifted.
        if (state.m_60800_(level, pos) < 0) {
            player.m_5661_(Component.m_237113_("§c这个东西捡不起来。"), true); return;
        }
        // 带方块实体的方块不让捡。
        if (state.m_155947_()) {
            player.m_5661_(Component.m_237113_("§c这里面装着东西，捡不起来。"), true);
            return;
        }

        // Some states map to `Items.f_41852_`; for those `RegulusStacks.ofBlock` stores the state
        // itself, otherwise a plain one-count stack of the block's item is given.
        Item item = state.m_60734_().m_5456_();
        ItemStack stored = (item == Items.f_41852_) ? RegulusStacks.ofBlock(state) : new ItemStack(item);

        // The block is cleared before the item is given, so the player never ends up holding the
        // item while the block still stands.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                12, 0.3, 0.3, 0.3, 0.02);
        level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8f, 0.7f);
        give(player, stored);
        player.m_5661_(Component.m_237113_("§b捡起了 " + state.m_60734_().m_49954_().getString()), true);
    }

    /** 潜行对准方块：拔起周围一大团方块。 */
    private static void pickGiant(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        HitResult hit = player.m_19907_(GIANT_REACH, 0f, true);
        if (!(hit instanceof BlockHitResult bhr) || hit.m_6662_() != HitResult.Type.BLOCK) {
            player.m_5661_(Component.m_237113_("§c准心处没有能捡的东西。"), true);
            return;
        }
        BlockPos origin = bhr.m_82425_();

        // 瞄准水或岩浆就改成卷流体。
        FluidState fluid = level.m_8055_(origin).m_60819_();
        // Only the origin cell decides between fluid and solid mode; a solid block with fluid next
        // to it still goes down the solid path.
        if (fluid.m_205070_(FluidTags.f_13131_) || fluid.m_205070_(FluidTags.f_13132_)) {
            pickGiantFluid(player, level, origin, fluid.m_205070_(FluidTags.f_13132_));
            return;
        }

        // The cube spans -3..3, but the squared-radius test below keeps only 147 of its 343
        // offsets. For example, (3,1,0) gives 10 and stays, while (2,2,2) gives 12 and is skipped.
        int half = 3;

        // Read once before the loop and used by the column guard on every cell.
        BlockPos playerFoot = player.m_20183_();
        int taken = 0;
        // 拔起一团方块：直接清成空气，不掉落，按格数给一件物品。
        for (int dx = -half; dx <= half; dx++) {
            for (int dy = -half; dy <= half; dy++) {
                for (int dz = -half; dz <= half; dz++) {
                    // The distance is measured from the hit block, not from the player.
                    if (dx * dx + dy * dy + dz * dz > 10) continue;
                    BlockPos p = origin.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(p)) continue;
                    // 玩家脚下及周围几列不挖，别把人底下掏空。
                    if (Math.abs(p.m_123341_() - playerFoot.m_123341_()) <= 1
                            && Math.abs(p.m_123343_() - playerFoot.m_123343_()) <= 1
                            && p.m_123342_() <= playerFoot.m_123342_()) continue;
                    BlockState s = level.m_8055_(p);
                    // Empty, unbreakable and block-entity cells are skipped silently with the same
                    // tests as `pickBlock`, so the count holds only cells that were really
                    // cleared.
                    if (s.m_60795_() || s.m_60800_(level, p) < 0 || s.m_155947_()) continue;
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                    taken++;
                }
            }
        }
        // When every candidate was filtered out, nothing was changed and no item is given.
        if (taken <= 0) {
            player.m_5661_(Component.m_237113_("§c这里没有能挖起来的方块。"), true);
            return;
        }
        level.m_8767_(ParticleTypes.f_123812_, origin.m_123341_() + 0.5, origin.m_123342_() + 0.5, origin.m_123343_() + 0.5,
                3, 1.5, 1.5, 1.5, 0);
        level.m_5594_(null, origin, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 0.6f);
        // One item records the cleared-cell count instead of giving one item per block.
        give(player, RegulusStacks.ofGiant(taken));
        player.m_5661_(Component.m_237113_("§b拔起了一大块地：§e" + taken + "§b 格"), true);
    }

    /** 卷起附近一团水或岩浆；源头格不够就不卷。 */
    private static void pickGiantFluid(ServerPlayer player, ServerLevel level, BlockPos origin, boolean lava) {
        // The boolean from `pickGiant` is true only when the origin fluid carries the lava tag,
        // and this tag is matched for every other cell.
        TagKey<Fluid> tag = lava ? FluidTags.f_13132_ : FluidTags.f_13131_;

        // 在半径 3 的球内收集同种流体的源头格。
        ArrayList<BlockPos> found = new ArrayList<>();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // The squared radius here is 9, tighter than the 10 used for solid blocks, so
                    // (3,0,0) counts but (2,2,1) does not; only source cells of the fluid's own
                    // block are collected, and flowing fluid and waterlogged blocks are left alone.
                    if (dx * dx + dy * dy + dz * dz > 9) continue;
                    BlockPos p = origin.m_7918_(dx, dy, dz);
                    if (!level.m_46749_(p)) continue;
                    BlockState s = level.m_8055_(p);
                    if (!s.m_60713_(lava ? Blocks.f_49991_ : Blocks.f_49990_)) continue;
                    FluidState f = s.m_60819_();
                    if (f.m_205070_(tag) && f.m_76170_()) found.add(p);
                }
            }
        }
        // Fewer than 12 matching source cells aborts before anything is removed, so a failed
        // attempt leaves the world as it was.
        if (found.size() < MIN_FLUID_BLOCKS) {
            player.m_5661_(Component.m_237113_(lava
                    ? "§c这里的岩浆太少了，卷不起来。" : "§c这里的水太少了，卷不起来。"), true);
            return;
        }
        // All collected cells are cleared in one pass after counting, so the count given below
        // equals the cells removed.
        for (BlockPos p : found) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);

        BlockPos c = found.get(0);
        // 在第一个被卷起的格子处放粒子和音效。
        level.m_8767_(lava ? ParticleTypes.f_123756_ : ParticleTypes.f_123769_,
                c.m_123341_() + 0.5, c.m_123342_() + 0.5, c.m_123343_() + 0.5, 60, 2.0, 1.2, 2.0, 0.15);
        level.m_5594_(null, c, lava ? SoundEvents.f_12032_ : SoundEvents.f_11781_,
                SoundSource.PLAYERS, 1.0f, lava ? 0.7f : 1.1f);
        give(player, RegulusStacks.ofGiantFluid(lava, found.size()));
        player.m_5661_(Component.m_237113_((lava ? "§6卷起了一大坨岩浆：§e" : "§b卷起了一大块水：§e")
                + found.size() + "§7 格"), true);
    }

    private static void pickEntity(ServerPlayer player, LivingEntity target) {
        // Checked before the player branch, because the carrying path assumes two distinct
        // players.
        if (target == player) {
            player.m_5661_(Component.m_237113_("§c捡不起自己。"), true);
            return;
        }
        // Server players go to the carrying path; any other `Player` is refused below.
        if (target instanceof ServerPlayer other) {
            carryPlayer(player, other);
            return;
        }
        if (target instanceof Player) {
            player.m_5661_(Component.m_237113_("§c这个目标捡不起来。"), true);
            return;
        }

        // A type with no registry key cannot be written as a type id, so such a mob is refused and
        // left in the world.
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (typeId == null) {
            player.m_5661_(Component.m_237113_("§c这个生物捡不起来。"), true);
            return;
        }

        // 先打标，再装进物品。
        markPicked(target, player.m_20149_());
        ItemStack picked = RegulusStacks.ofEntity(target, typeId.toString());
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123759_, target.m_20185_(), target.m_20186_() + 0.6, target.m_20189_(),
                20, 0.4, 0.6, 0.4, 0.05);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7f, 1.4f);
        player.m_5661_(Component.m_237113_("§b捡起了 " + target.m_7755_().getString()), true);
        // Effects and the name message read the target's position and name, so they run before
        // `m_146870_` takes it out; the item is given last.
        target.m_146870_();
        give(player, picked);
    }

    private static void carryPlayer(ServerPlayer player, ServerPlayer carried) {
        // The three guards keep one carrier per player, stop someone being carried from carrying,
        // and stop two carriers sharing a target.
        if (isCarrying(player)) {
            player.m_5661_(Component.m_237113_("§c手上已经拎着一个人了，先放下再说。"), true);
            return;
        }
        if (!player.getPersistentData().m_128461_(CARRIED_BY_KEY).isEmpty()) {
            player.m_5661_(Component.m_237113_("§c你正被别人拎着，没法捡人。"), true);
            return;
        }
        if (!carried.getPersistentData().m_128461_(CARRIED_BY_KEY).isEmpty()) {
            player.m_5661_(Component.m_237113_("§c这个人已经被别人捡着了。"), true);
            return;
        }

        // The link is stored before the marker item is given, so `isCarrying` is already true when
        // the item arrives.
        attachCarry(player, carried);
        give(player, RegulusStacks.ofCarriedPlayer());
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123760_, carried.m_20185_(), carried.m_20186_() + 1.0, carried.m_20189_(),
                24, 0.4, 0.7, 0.4, 0.3);
        level.m_6263_(null, carried.m_20185_(), carried.m_20186_(), carried.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.9f);
        player.m_5661_(Component.m_237113_("§b把 " + carried.m_7755_().getString() + " 拎在手里了。"), true);
        carried.m_5661_(Component.m_237113_("§d你被 " + player.m_7755_().getString() + " 捡起来了，视角会跟着他手上的位置走。"), false);
    }

    public static void attachCarry(ServerPlayer player, ServerPlayer carried) {
        // Also called from outside this class without the `carryPlayer` guards, so callers must
        // make sure neither side is already linked.
        carried.m_8127_();
        player.getPersistentData().m_128359_(CARRY_KEY, carried.m_20149_());
        carried.getPersistentData().m_128359_(CARRIED_BY_KEY, player.m_20149_());
        // Every detach path reverses this call with `m_20242_(false)`.
        carried.m_20242_(true);
        carried.m_20256_(Vec3.f_82478_);
        carried.f_19789_ = 0f;
    }

    public static boolean isCarrying(ServerPlayer player) {
        return !player.getPersistentData().m_128461_(CARRY_KEY).isEmpty();
    }

    public static ServerPlayer releaseCarried(ServerPlayer player) {
        // An empty value means the player is not carrying anyone, and `null` is returned without
        // touching any state.
        String targetId = player.getPersistentData().m_128461_(CARRY_KEY);
        if (targetId.isEmpty()) return null;
        // The target is looked up before detaching, so the caller still gets the player object
        // even though the key is cleared next.
        ServerPlayer target = findPlayer(player, targetId);
        detachCarry(player);
        return target;
    }

    public static void tickCarry(ServerPlayer player) {
        String targetId = player.getPersistentData().m_128461_(CARRY_KEY);
        if (targetId.isEmpty()) return;
        ServerPlayer carried = findPlayer(player, targetId);
        // An offline, dead or other-dimension target ends the carry from the carrier's side.
        if (carried == null || !carried.m_6084_() || !sameDimension(player, carried)) {
            detachCarry(player);
            return;
        }

        Vec3 look = player.m_20154_();
        // The anchor sits 0.7 blocks along the look vector from the eye, lowered by 0.25. For
        // example, with the eye at y 65.62 and a level look, the anchor y is 65.37; with an
        // `eyeOffset` of 1.62 the carried player is placed at y 63.75, so their eye lands on the
        // anchor.
        Vec3 anchor = player.m_146892_().m_82549_(look.m_82490_(0.7)).m_82520_(0.0, -0.25, 0.0);
        float eyeOffset = carried.m_20192_();
        // The carried player keeps their own yaw and pitch; only the position follows the carrier.
        carried.m_8999_(player.m_284548_(), anchor.f_82479_, anchor.f_82480_ - eyeOffset, anchor.f_82481_,
                carried.m_146908_(), carried.m_146909_());
        carried.m_20256_(Vec3.f_82478_);
        carried.f_19789_ = 0f;
        carried.f_19864_ = true;
    }

    public static void tickCarried(ServerPlayer player) {
        String carrierId = player.getPersistentData().m_128461_(CARRIED_BY_KEY);
        if (carrierId.isEmpty()) return;
        ServerPlayer carrier = findPlayer(player, carrierId);
        // `isCarrying` only tests that the carrier holds some UUID, not that it is this player's.
        // When the link is stale, only this side's key and flag are reset.
        if (carrier == null || !isCarrying(carrier) || !sameDimension(player, carrier)) {
            player.getPersistentData().m_128473_(CARRIED_BY_KEY);
            player.m_20242_(false);
        }
    }

    private static boolean sameDimension(Entity first, Entity second) {
        return first.m_9236_() == second.m_9236_();
    }

    public static void detachCarryFor(ServerPlayer player) {
        // Handles a player in either role: first as carrier, then as the one being carried.
        if (isCarrying(player)) detachCarry(player);
        String carrierId = player.getPersistentData().m_128461_(CARRIED_BY_KEY);
        if (carrierId.isEmpty()) return;
        // When the carrier is online, `detachCarry` on the carrier clears the carried side through
        // the UUID the carrier stores.
        ServerPlayer carrier = findPlayer(player, carrierId);
        if (carrier != null) {
            detachCarry(carrier);
        } else {
            // With the carrier offline, this player's side is reset directly, since no
            // carrier-side call can reach it.
            player.getPersistentData().m_128473_(CARRIED_BY_KEY);
            player.m_20242_(false);
            player.m_20256_(Vec3.f_82478_);
        }
    }

    public static void detachCarry(ServerPlayer player) {
        String targetId = player.getPersistentData().m_128461_(CARRY_KEY);
        if (targetId.isEmpty()) return;
        player.getPersistentData().m_128473_(CARRY_KEY);
        ServerPlayer carried = findPlayer(player, targetId);
        if (carried != null) {
            carried.getPersistentData().m_128473_(CARRIED_BY_KEY);
            carried.m_20242_(false);
            carried.m_20256_(Vec3.f_82478_);
        }
    }

    private static ServerPlayer findPlayer(Entity anyPlayer, String uuid) {
        // Returns `null` when the entity has no server, so callers treat that as an offline
        // player.
        if (anyPlayer.m_20194_() == null) return null;
        // A malformed UUID string makes `UUID.fromString` throw `IllegalArgumentException`, which
        // is mapped to `null` like an unknown player.
        try { return anyPlayer.m_20194_().m_6846_().m_11259_(UUID.fromString(uuid)); }
        catch (IllegalArgumentException ex) { return null; }
    }

    /** 受到伤害时：放下拎着的人，手里捡起的东西脱手一件。 */
    public static void forceDrop(ServerPlayer player) {
        if (isCarrying(player)) {
            detachCarry(player);
        }
        // Only the main-hand stack is checked, and nothing more happens unless
        // `RegulusItems.isPicked` accepts it.
        ItemStack held = player.m_21205_();
        if (!RegulusItems.isPicked(held)) return;

        // `dropped` is obtained with count 1 before `held` is reduced by one; for example, a held
        // count of 5 leaves 4 in hand and one dropped.
        ItemStack dropped = held.m_255036_(1);
        held.m_41774_(1);
        // 装着生物的就把生物放回世界，放不出来再当物品掉落。
        if (dropped.m_150930_(RegulusItems.PICKED_ENTITY.get()) && !RegulusStacks.isCarriedPlayer(dropped)) {
            // Spawns at the player's position; if that fails, the item is dropped so the stored
            // mob is not lost.
            Entity returned = spawnStored(player.m_284548_(), dropped, player.m_20182_());
            if (returned == null) {
                player.m_36176_(dropped, false);
            }
        } else {
            // 其余的直接作为物品掉落。
            player.m_36176_(dropped, false);
        }
        player.m_5661_(Component.m_237113_("§c受到伤害，手里的东西脱手了。"), true);
    }

    /** 按物品里存的类型和数据，在 pos 处放出生物；放不出来返回 null。 */
    public static Entity spawnStored(ServerLevel level, ItemStack stack, Vec3 pos) {
        CompoundTag tag = RegulusStacks.entityTag(stack);
        if (tag == null || tag.m_128456_()) return null;
        // `ResourceLocation.m_135820_` yields `null` for an unparsable id, which ends the spawn
        // here.
        ResourceLocation typeId = ResourceLocation.m_135820_(tag.m_128461_("EntityType"));
        if (typeId == null) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(typeId);
        if (type == null) return null;
        Entity entity = type.m_20615_(level);
        if (entity == null) return null;
        // The stored data is loaded first; the position is then overwritten with `pos`, while yaw
        // and pitch are read back from the loaded entity, so only the location changes.
        entity.m_20258_(tag.m_128469_("EntityData"));
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, entity.m_146908_(), entity.m_146909_());
        level.m_7967_(entity);
        return entity;
    }

    /** 给被捡起的生物打标，并让它不会自然消失。 */
    public static void markPicked(LivingEntity entity, String ownerUuid) {
        if (entity == null || ownerUuid == null || ownerUuid.isEmpty()) return;
        entity.getPersistentData().m_128359_(MARK_KEY, ownerUuid);
        if (entity instanceof Mob mob && !mob.m_21532_()) {
            mob.m_21530_();
        }
    }

    /** 主人在同一维度且水平距离太远时，让被捡起的生物消失；被扔出去的不管。 */
    public static void tickMarked(LivingEntity entity) {
        // Unmarked entities leave before any change, so only picked mobs are affected.
        String ownerId = entity.getPersistentData().m_128461_(MARK_KEY);
        if (ownerId.isEmpty()) return;
        // Runs on every call, so the persistence set by `markPicked` is reapplied if something
        // cleared it.
        if (entity instanceof Mob mob && !mob.m_21532_()) {
            mob.m_21530_();
        }
        CompoundTag rootTag = entity.getPersistentData();
        // The `"flag_despawn"` key is removed on every call while the entity is marked.
        rootTag.m_128473_("flag_despawn");
        ServerPlayer owner = findPlayer(entity, ownerId);
        // An offline owner or one in another dimension never causes removal; the mob stays.
        if (owner == null || owner.m_9236_() != entity.m_9236_()) return;
        // A non-empty `"regulus_thrown_owner"` value exempts a thrown mob from the distance rule.
        String flingUuid = entity.getPersistentData().m_128461_("regulus_thrown_owner");
        if (!flingUuid.isEmpty()) return;
        // For example, an owner 400 blocks east and 400 north gives 320000, which exceeds 250000,
        // so the mob vanishes.
        if (RegulusThrow.horizontalDistanceSqr(entity, owner) <= KEEP_DISTANCE * KEEP_DISTANCE) return;
        vanishMarked(entity);
    }

    /** 去掉标记，冒一团烟后移除生物。 */
    public static void vanishMarked(LivingEntity entity) {
        // The mark is removed first, so nothing handling this entity treats it as picked during
        // its removal.
        entity.getPersistentData().m_128473_(MARK_KEY);
        if (entity.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(),
                    12, 0.4, 0.4, 0.4, 0.05);
        }
        entity.m_146870_();
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // An empty main hand receives the stack directly. Otherwise the inventory is tried, and a
        // stack that does not fit is dropped at the player.
        if (player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
        } else if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
