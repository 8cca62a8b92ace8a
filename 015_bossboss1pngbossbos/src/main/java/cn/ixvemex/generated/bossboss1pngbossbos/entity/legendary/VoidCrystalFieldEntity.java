/*
 * A skill field that spawn fills with randomly placed, upward-facing amethyst clusters around a
 * target block, then runs each server tick. Each tick it checks the clusters for contact, hurting
 * and slowing a touching target at most once per cooldown, and drops clusters that have been
 * broken. clusters holds the placed positions and lastContact holds the tick of each target's last
 * hit; both live only on this entity. When the entity's age reaches CRUMBLE_TICKS, crumble breaks
 * the remaining clusters, hurts and lifts nearby targets once each, and removes the field. If
 * every cluster vanishes first, the field ends early.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 「虚空晶簇」。
 * <p>在目标区域内放置至多 30 个朝上的紫水晶簇；目标触碰晶簇时造成 5 点伤害并施加缓慢；
 * 存在 10 秒后仍在的晶簇全部崩解，对周边目标造成伤害并向上弹起。
 */
public final class VoidCrystalFieldEntity extends LegendaryFieldEntity {

    public static final int CLUSTER_COUNT = 30;
    /**
     * 200 ticks, which is ten seconds at 20 ticks per second.
     */
    public static final int CRUMBLE_TICKS = 20 * 10;
    public static final int CONTACT_DAMAGE = 5;
    public static final int CRUMBLE_DAMAGE = 3;
    public static final double CRUMBLE_RADIUS = 2.6;
    /**
     * The number of ticks a single target must wait between contact hits, tracked by its UUID in
     * lastContact.
     */
    private static final int CONTACT_COOLDOWN = 30;

    /**
     * Immutable positions placed by buildField. Each tick, positions whose block is no longer a
     * cluster are removed.
     */
    private final List<BlockPos> clusters = new ArrayList<>();
    private final Map<UUID, Integer> lastContact = new HashMap<>();

    public VoidCrystalFieldEntity(EntityType<? extends VoidCrystalFieldEntity> type, Level level) {
        super(type, level);
    }

    public static boolean spawn(ServerLevel level, LivingEntity owner, BlockPos areaCenter) {
        // The entity is created before building, but it is only added to the world if at least one
        // cluster was placed. Otherwise spawn returns false and no blocks have been changed.
        VoidCrystalFieldEntity field = new VoidCrystalFieldEntity(LegendarySkillEntities.CRYSTAL_FIELD.get(), level);
        List<BlockPos> placed = buildField(level, areaCenter);
        if (placed.isEmpty()) {
            return false;
        }
        field.clusters.addAll(placed);
        BlockPos c = areaCenter;
        // Placed at the block's x and z middle, at its bottom y.
        field.m_6034_(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 0.5);
        field.setOwnerId(owner.m_19879_());
        level.m_7967_(field);
        level.m_6263_(null, c.m_123341_() + 0.5, c.m_123342_() + 0.5, c.m_123343_() + 0.5,
                SoundEvents.f_144243_, SoundSource.BLOCKS, 1.6F, 0.5F);
        return true;
    }

    /** 在 11×5×11 区域内最多尝试 600 次，放置至多 30 个晶簇（本格与上方为空气，下方为无流体的非空气方块）。 */
    private static List<BlockPos> buildField(ServerLevel level, BlockPos areaCenter) {
        List<BlockPos> placed = new ArrayList<>();
        Set<BlockPos> used = new HashSet<>();
        int attempts = 0;
        // Stops at 30 clusters or 600 tries, whichever comes first, so a crowded or airborne area
        // yields fewer clusters or none.
        while (placed.size() < CLUSTER_COUNT && attempts < 600) {
            attempts++;
            // Offsets span -5..5 on x and z and -2..2 on y, which gives the 11×5×11 box.
            BlockPos pos = areaCenter.m_7918_(
                    level.f_46441_.m_188503_(11) - 5,
                    level.f_46441_.m_188503_(5) - 2,
                    level.f_46441_.m_188503_(11) - 5);
            // Repeated rolls are rejected but still count as attempts.
            if (used.contains(pos)) {
                continue;
            }
            BlockState ground = level.m_8055_(pos.m_7495_());
            if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) {
                continue;
            }
            // The block below must be non-air and hold no fluid, so clusters are never placed in
            // midair or on water.
            if (ground.m_60795_() || !ground.m_60819_().m_76178_()) {
                continue;
            }
            // A roll of 0..3 picks one of four block variants, all facing up.
            BlockState cluster = pickClusterState(level.f_46441_.m_188503_(4));
            level.m_46597_(pos, cluster);
            used.add(pos);
            placed.add(pos.m_7949_());
            level.m_8767_(ParticleTypes.f_123760_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, 8, 0.3, 0.3, 0.3, 0.0);
        }
        return placed;
    }

    /**
     * Case 0 falls to default, so each of the four kinds has the same chance.
     */
    private static BlockState pickClusterState(int kind) {
        return switch (kind) {
            case 1 -> Blocks.f_152493_.m_49966_().m_61124_(net.minecraft.world.level.block.AmethystClusterBlock.f_152006_,
                    net.minecraft.core.Direction.UP);
            case 2 -> Blocks.f_152494_.m_49966_().m_61124_(net.minecraft.world.level.block.AmethystClusterBlock.f_152006_,
                    net.minecraft.core.Direction.UP);
            case 3 -> Blocks.f_152495_.m_49966_().m_61124_(net.minecraft.world.level.block.AmethystClusterBlock.f_152006_,
                    net.minecraft.core.Direction.UP);
            default -> Blocks.f_152492_.m_49966_().m_61124_(net.minecraft.world.level.block.AmethystClusterBlock.f_152006_,
                    net.minecraft.core.Direction.UP);
        };
    }

    private static boolean isAmethyst(BlockState state) {
        return state.m_60734_() instanceof net.minecraft.world.level.block.AmethystClusterBlock;
    }

    @Override
    public void m_8119_() {
        // Only the server runs the field logic, and the later cast to ServerLevel depends on this
        // check.
        if (m_9236_().f_46443_) {
            return;
        }
        // Age is checked before anything else, so no contact damage is dealt on the crumble tick.
        if (f_19797_ >= CRUMBLE_TICKS) {
            crumble();
            return;
        }
        LivingEntity owner = getSkillOwner();
        // The search box reaches 18 blocks sideways and 6 vertically from the field, beyond the ±5
        // and ±2 placement offsets, so every cluster is in range.
        AABB area = m_20191_().m_82377_(18, 6, 18);
        List<LivingEntity> nearby = m_9236_().m_6443_(LivingEntity.class, area,
                le -> LegendarySkillCombat.skillTargetValid(le, owner));
        for (LivingEntity target : nearby) {
            Integer last = lastContact.get(target.m_20148_());
            // With a 30-tick cooldown, a target hit at tick 40 is skipped until tick 70.
            if (last != null && f_19797_ - last < CONTACT_COOLDOWN) {
                continue;
            }
            AABB box = target.m_20191_();
            for (BlockPos pos : clusters) {
                // Contact means the target's box overlaps the full block cube at a cluster
                // position.
                if (box.m_82381_(new AABB(pos))) {
                    // The tick is recorded before the damage runs, so a failed hit still starts
                    // the cooldown.
                    lastContact.put(target.m_20148_(), f_19797_);
                    LegendarySkillCombat.runSafely("虚空晶簇触碰伤害", () -> {
                        // Contact damage is credited to the owner when one is found; otherwise a
                        // generic source is used.
                        target.m_6469_(owner != null
                                ? m_9236_().m_269111_().m_269333_(owner)
                                : m_9236_().m_269111_().m_269425_(), CONTACT_DAMAGE);
                        // Applies slowness for 100 ticks at amplifier 1, which is level II.
                        target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                                net.minecraft.world.effect.MobEffects.f_19597_, 100, 1));
                        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123759_,
                                target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 6, 0.3, 0.4, 0.3, 0.04);
                    });
                    // A target takes at most one cluster hit per tick, however many clusters it
                    // touches.
                    break;
                }
            }
        }
        // 已不再是紫水晶簇的位置（被破坏等）从列表中移除；全部消失则技能结束。
        clusters.removeIf(pos -> !isAmethyst(m_9236_().m_8055_(pos)));
        // Removing the entity when no clusters remain ends the skill early; crumble never runs in
        // that case.
        if (clusters.isEmpty()) {
            m_146870_();
        }
    }

    /** 时间到：破坏仍存在的晶簇，对周边目标各造成一次伤害并向上弹起，随后移除本实体。 */
    private void crumble() {
        ServerLevel level = (ServerLevel) m_9236_();
        LegendarySkillCombat.runSafely("虚空晶簇崩解", () -> {
            // Shared across all clusters, so a target standing near several is hit only once.
            Set<UUID> struck = new HashSet<>();
            for (BlockPos pos : clusters) {
                if (!isAmethyst(level.m_8055_(pos))) {
                    continue;
                }
                // Breaks the cluster with drops enabled and credits it to the owner.
                level.m_46953_(pos, true, getSkillOwner());
                level.m_8767_(ParticleTypes.f_123813_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                        pos.m_123343_() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
                level.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                        SoundEvents.f_144050_, SoundSource.BLOCKS, 1.0F, 0.8F);
                AABB blastBox = new AABB(pos).m_82377_(2.2, 2.0, 2.2);
                for (LivingEntity target : level.m_6443_(LivingEntity.class, blastBox,
                        le -> LegendarySkillCombat.skillTargetValid(le, getSkillOwner()))) {
                    if (!struck.add(target.m_20148_())) {
                        continue;
                    }
                    // Unlike contact hits, crumble damage always uses the generic source.
                    target.m_6469_(level.m_269111_().m_269425_(), CRUMBLE_DAMAGE);
                    // 向上弹起。
                    Vec3 push = target.m_20184_();
                    // Vertical speed is raised to at least 0.35. A target already rising faster
                    // keeps its speed, and horizontal speed is left unchanged.
                    target.m_20334_(push.f_82479_, Math.max(push.f_82480_, 0.35), push.f_82481_);
                }
            }
        });
        // Called outside runSafely, so the field is removed even if the crumble step threw.
        m_146870_();
    }
}
