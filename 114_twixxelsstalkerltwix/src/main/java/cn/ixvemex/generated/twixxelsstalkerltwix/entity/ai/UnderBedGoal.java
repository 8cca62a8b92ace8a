/*
 * Keeps an UNDERBED stalker pinned beneath its bed and turns player contact with that bed into a
 * single jumpscare. Each tick it removes the mob in three cases: the bed position no longer holds
 * a block tagged as a bed, a started jumpscare has finished, or 600 unscared ticks have passed.
 * Otherwise it scares the first server player that BedHide reports hiding at the bed. The static
 * helpers let other code spawn a stalker at a bed, find a nearby bed and match a clicked bed to
 * its stalker. Repeated clicks escalate from two messages to a scare, which fires once per stalker
 * because scare checks and sets the scared mark.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai;

import cn.ixvemex.generated.twixxelsstalkerltwix.BedHide;
import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class UnderBedGoal extends Goal {

    /**
     * Distance limit for matching a player to a stalker. It is compared squared, as 64.0, against
     * a squared distance.
     */
    private static final double INTERACT_RANGE = 8.0;

    private static final double INTERACT_RANGE_SQR = INTERACT_RANGE * INTERACT_RANGE;

    private final StalkerEntity mob;

    /**
     * Advances only on ticks where the bed is valid and the mob is unscared.
     */
    private int ageTicks;

    public UnderBedGoal(StalkerEntity mob) {
        this.mob = mob;
    }

    private Level level() {
        return mob.m_9236_();
    }

    @Override
    public boolean m_8036_() {
        return !level().m_5776_() && mob.m_6084_()
                && mob.getVariant() == StalkerEntity.Variant.UNDERBED;
    }

    @Override
    public boolean m_8045_() {
        // Continuing checks only that the mob is alive. Bed loss and aging are handled inside the
        // tick instead.
        return mob.m_6084_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        ageTicks = 0;
        mob.setModelVisible(true);
        mob.setPeek(1.0F);
        mob.m_20256_(Vec3.f_82478_);
        // Pins immediately, so the mob sits at the bed center before its first tick.
        pin();
    }

    @Override
    public void m_8037_() {
        BlockPos bed = mob.getUnderBed();
        if (bed == null || !level().m_8055_(bed).m_204336_(BlockTags.f_13038_)) {
            mob.m_146870_();
            return;
        }
        pin();

        // While scared, the mob stays for as long as its jumpscare runs and is removed on the
        // first tick after it ends. No hiding or age checks run meanwhile.
        if (mob.isUnderBedScared()) {
            if (!mob.isJumpscaring()) {
                mob.m_146870_();
            }
            return;
        }

        try {
            ServerLevel serverLevel = (ServerLevel) level();
            for (ServerPlayer player : serverLevel.m_6907_()) {
                if (BedHide.isHidingAt(player, bed)) {
                    scare(mob, player);
                    // Only the first hiding player in list order is scared. A failure here is
                    // reported, and the tick still reaches the age check.
                    break;
                }
            }
        } catch (Throwable error) {
            GeneratedMod.reportError("床下跟踪者（钻床底判定）", error);
        }
        // A scare in this tick skips aging.
        if (mob.isUnderBedScared()) {
            return;
        }

        if (++ageTicks >= 600) {
            mob.m_146870_();
        }
    }

    // Keeps the entity fixed at the center beneath its bed
    private void pin() {
        Vec3 center = mob.underBedCenter();
        mob.m_20242_(true);
        mob.m_20256_(Vec3.f_82478_);
        // Keeps the current rotation values while moving to the center.
        mob.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, mob.m_146908_(), mob.m_146909_());
    }

    /**
     * Returns true whenever a matching stalker is found, whatever the click count. It returns
     * false when there is no match or an error occurs.
     */
    public static boolean onBedInteract(ServerPlayer player, BlockPos pos) {
        try {
            StalkerEntity stalker = findUnderBed(player, pos);
            if (stalker == null) {
                return false;
            }
            int clicks = stalker.addUnderBedClick(player);
            // A count of 1 or less shows the first message and 2 shows the second in red. Any
            // higher count calls scare, which does nothing if the stalker is already scared.
            if (clicks <= 1) {
                player.m_5661_(Component.m_237115_("message.what_is_that.under_bed.one"), true);
            } else if (clicks == 2) {
                player.m_5661_(Component.m_237115_("message.what_is_that.under_bed.two").m_130940_(ChatFormatting.RED), true);
            } else {
                scare(stalker, player);
            }
            return true;
        } catch (Throwable error) {
            GeneratedMod.reportError("床下跟踪者（右键床）", error);
            return false;
        }
    }

    /**
     * Scares without counting clicks. The result tells whether a stalker was found under that bed.
     */
    public static boolean scareIfHiding(ServerPlayer player, BlockPos pos) {
        try {
            StalkerEntity stalker = findUnderBed(player, pos);
            if (stalker == null) {
                return false;
            }
            scare(stalker, player);
            return true;
        } catch (Throwable error) {
            GeneratedMod.reportError("床下跟踪者（钻床底突脸）", error);
            return false;
        }
    }

    public static boolean spawnAt(ServerLevel level, BlockPos bed, Player reference) {
        // Returns false when the position is not a bed, when creation yields null, or when m_7967_
        // rejects the entity. The appear sound plays only after a successful add.
        if (level == null || bed == null || !level.m_8055_(bed).m_204336_(BlockTags.f_13038_)) {
            return false;
        }
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return false;
        }
        stalker.setVariant(StalkerEntity.Variant.UNDERBED);
        stalker.setOwner(reference);
        stalker.setUnderBed(bed);
        Vec3 center = stalker.underBedCenter();

        // Yaw comes from flatYaw and pitch is 0.
        stalker.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, flatYaw(level, bed, reference), 0.0f);
        stalker.m_21530_();
        stalker.setModelVisible(true);
        stalker.setPeek(1.0F);
        if (!level.m_7967_(stalker)) {
            return false;
        }

        level.m_6263_(null, bed.m_123341_() + 0.5, bed.m_123342_() + 0.5, bed.m_123343_() + 0.5,
                GeneratedMod.UNDER_BED_APPEAR.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
        return true;
    }

    public static BlockPos findBedNear(Level level, BlockPos origin, double range) {
        if (level == null || origin == null) {
            return null;
        }
        // Scans a square of columns around origin. It skips columns outside the circle of radius
        // range or not strictly closer than the best so far, and checks dy from -3 to 3 in each,
        // taking the lowest bed block. Example: range 2.5 gives radius 3, so column (3,0) at
        // distance 3.0 is skipped and (2,1) at about 2.24 is kept.
        int radius = (int) Math.ceil(range);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > range || dist >= bestDist) {
                    continue;
                }
                for (int dy = -3; dy <= 3; dy++) {
                    cursor.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (level.m_8055_(cursor).m_204336_(BlockTags.f_13038_)) {
                        bestDist = dist;
                        best = cursor.m_7949_();
                        break;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Returns the first UNDERBED stalker in the player's level that isUnderBedAt the position and
     * is within INTERACT_RANGE. It returns null for null input or no match.
     */
    public static StalkerEntity findUnderBed(ServerPlayer player, BlockPos pos) {
        if (player == null || pos == null) {
            return null;
        }
        ServerLevel level = player.m_284548_();
        List<StalkerEntity> underBeds = level.m_143280_(GeneratedMod.STALKER.get(),
                s -> s.getVariant() == StalkerEntity.Variant.UNDERBED);
        for (StalkerEntity stalker : underBeds) {
            if (stalker.isUnderBedAt(pos) && stalker.m_20280_(player) <= INTERACT_RANGE_SQR) {
                return stalker;
            }
        }
        return null;
    }

    public static void scare(StalkerEntity stalker, ServerPlayer player) {
        // The scared mark makes repeat calls return early, so each stalker starts at most one
        // jumpscare.
        if (stalker == null || player == null || stalker.isUnderBedScared()) {
            return;
        }
        stalker.markUnderBedScared();
        stalker.setModelVisible(true);
        stalker.startJumpscare(player);
    }

    /**
     * Returns 90 when the facing direction's axis is Z and 0 otherwise. It reads the bed's
     * f_54117_ property first, falls back to the player's m_6350_, and uses 0 if neither is
     * available.
     */
    public static float flatYaw(Level level, BlockPos bed, Player fallback) {
        Direction facing = null;
        try {
            BlockState state = level.m_8055_(bed);
            if (state.m_61138_(BedBlock.f_54117_)) {
                Object value = state.m_61143_(BedBlock.f_54117_);
                if (value instanceof Direction dir) {
                    facing = dir;
                }
            }
        } catch (Throwable ignored) {
        }
        if (facing == null && fallback != null) {
            facing = fallback.m_6350_();
        }
        if (facing == null) {
            return 0.0f;
        }
        return facing.m_122434_() == Direction.Axis.Z ? 90.0f : 0.0f;
    }
}
