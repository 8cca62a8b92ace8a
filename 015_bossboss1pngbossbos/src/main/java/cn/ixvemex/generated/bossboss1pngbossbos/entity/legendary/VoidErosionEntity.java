/*
 * Spawns a one-shot erosion field whose setup must run in order: spawn sets the position,
 * buildQueue fills pending with block positions in a sphere, convertAll turns them all into
 * Blocks.f_50135_ and empties the list, and only then is the entity added to the level. After
 * that, each server tick until DURATION_TICKS looks for players in a cube around the entity and
 * erodes each one once. Eroding strips beneficial effects, takes half the remaining durability of
 * held and worn items, and writes a timestamp into persistent data. The affected set of UUIDs is
 * what blocks repeats. On the client the entity only draws two counter-rotating particle rings,
 * and it lingers ten ticks past the server's end.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class VoidErosionEntity extends LegendaryFieldEntity {
    /**
     * Lifetime in ticks. The server ends the field once the tick counter f_19797_ passes this
     * value, and the client ends ten ticks later.
     */
    public static final int DURATION_TICKS = 80;
    /**
     * Sphere radius in blocks for the block scan. Plus 1.5, it is also the half-width of the
     * player search cube.
     */
    public static final double RADIUS = 10.0D;
    /**
     * Added to level.m_46467_() to form the value stored under LegendaryWitherErosionFoodUntil.
     */
    public static final int FOOD_MARK_TICKS = 300;

    /**
     * Outer client ring particle; VOID_LILAC is used for the inner ring.
     */
    private static final DustParticleOptions VOID_PURPLE = new DustParticleOptions(
            new Vector3f(0.55F, 0.16F, 0.90F), 1.4F);
    private static final DustParticleOptions VOID_LILAC = new DustParticleOptions(
            new Vector3f(0.78F, 0.45F, 0.95F), 0.9F);

    /**
     * Filled by buildQueue and cleared by convertAll, both inside spawn, so it is already empty
     * when the entity joins the level.
     */
    private final List<BlockPos> pending = new ArrayList<>();
    /**
     * UUIDs of players already eroded by this field. Entries are added but never removed, so a
     * player is eroded at most once per field.
     */
    private final Set<UUID> affected = new HashSet<>();

    public VoidErosionEntity(EntityType<? extends VoidErosionEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The owner is kept by its m_19879_ id. Blocks are converted before m_7967_ adds the field, so
     * the terrain changes in the same call that spawns it.
     */
    public static void spawn(ServerLevel level, LivingEntity owner, Vec3 center) {
        VoidErosionEntity field = new VoidErosionEntity(LegendarySkillEntities.EROSION_FIELD.get(), level);
        field.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
        field.setOwnerId(owner.m_19879_());
        field.buildQueue(level, center);
        field.convertAll(level);
        level.m_7967_(field);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11880_, SoundSource.HOSTILE, 1.6F, 0.8F);
    }

    private void buildQueue(ServerLevel level, Vec3 center) {
        // Floors the centre to block coordinates. With r = ceil(10) = 10, the scan covers a 21 by
        // 21 by 21 cube.
        int cx = (int) Math.floor(center.f_82479_);
        int cy = (int) Math.floor(center.f_82480_);
        int cz = (int) Math.floor(center.f_82481_);
        int r = (int) Math.ceil(RADIUS);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // x and z are measured from the block centre to the floored column cx/cz, but
                    // y is measured to the exact centre height. Example: with a centre 0.5 above
                    // cy, dx = 10 and dy = dz = 0 give 10.5 and are skipped, while dx = 9 gives
                    // 9.5 and is kept.
                    double d = Math.sqrt((dx + 0.5D) * (dx + 0.5D)
                            + (dy + 0.5D - (center.f_82480_ - cy))
                            * (dy + 0.5D - (center.f_82480_ - cy))
                            + (dz + 0.5D) * (dz + 0.5D));
                    // The 0.4 tolerance keeps blocks whose centres lie up to 10.4 away.
                    if (d > RADIUS + 0.4D) {
                        continue;
                    }
                    cursor.m_122178_(cx + dx, cy + dy, cz + dz);
                    BlockState state = level.m_8055_(cursor);
                    // A position is queued only if m_60795_ is false and its fluid state passes
                    // m_76178_.
                    if (state.m_60795_() || !state.m_60819_().m_76178_()) {
                        continue;
                    }
                    // Skip unbreakable blocks
                    if (state.m_60800_(level, cursor) < 0.0F) {
                        continue;
                    }
                    // Blocks already of the target type are left out, so convertAll only counts
                    // real changes.
                    if (state.m_60713_(Blocks.f_50135_)) {
                        continue;
                    }
                    pending.add(cursor.m_7949_());
                }
            }
        }
    }

    @Override
    public void m_8119_() {
        // Client branch: it only draws particles, and it calls m_146870_ ten ticks after the
        // server would.
        if (m_9236_().f_46443_) {
            tickVisuals();
            if (f_19797_ > DURATION_TICKS + 10) {
                m_146870_();
            }
            return;
        }
        // At the server's end, one burst of 16 particles appears half a block above the entity. No
        // player checks happen after this point.
        if (f_19797_ > DURATION_TICKS) {
            Vec3 end = m_20182_();
            ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123759_,
                    end.f_82479_, end.f_82480_ + 0.5D, end.f_82481_,
                    16, 1.4D, 0.6D, 1.4D, 0.06D);
            m_146870_();
            return;
        }
        // Runs on every server tick up to DURATION_TICKS, so a player who walks in later is still
        // caught once.
        markNearbyPlayers();
    }

    private void convertAll(ServerLevel level) {
        // An empty queue skips both the conversion task and its particle burst.
        if (pending.isEmpty()) {
            return;
        }
        LegendarySkillCombat.runSafely("虚无侵蚀瞬间同化", () -> {
            int converted = 0;
            // Each queued block's state is read again and given the same tests as in buildQueue
            // before it is replaced.
            for (BlockPos pos : this.pending) {
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_() || !state.m_60819_().m_76178_()) {
                    continue;
                }
                if (state.m_60800_(level, pos) < 0.0F || state.m_60713_(Blocks.f_50135_)) {
                    continue;
                }
                level.m_46597_(pos, Blocks.f_50135_.m_49966_());
                converted++;
            }
            // The particle count is 10 plus one per 20 converted blocks, capped at 80. For
            // example, 400 blocks give 30, and 1400 or more give 80.
            if (converted > 0) {
                Vec3 c = m_20182_();
                level.m_8767_(ParticleTypes.f_123783_, c.f_82479_, c.f_82480_ + 0.8D, c.f_82481_,
                        Math.min(80, 10 + converted / 20), 10.0D, 1.2D, 10.0D, 0.01D);
            }
        });
        // Emptied after the conversion pass, so the field keeps no block positions while it lives.
        pending.clear();
    }

    private void markNearbyPlayers() {
        Vec3 center = m_20182_();
        // The search area is a cube with a half-width of 11.5, not a sphere, so players in its
        // corners beyond RADIUS are eroded too.
        double box = RADIUS + 1.5D;
        AABB area = new AABB(center.f_82479_ - box, center.f_82480_ - box, center.f_82481_ - box,
                center.f_82479_ + box, center.f_82480_ + box, center.f_82481_ + box);
        ServerLevel level = (ServerLevel) m_9236_();
        // Each player is eroded only once per field
        for (Player player : level.m_6443_(Player.class, area,
                p -> p.m_6084_() && !p.m_5833_() && !this.affected.contains(p.m_20148_()))) {
            // The UUID is recorded before erodePlayer runs, so the player counts as affected
            // whatever that wrapped call does.
            affected.add(player.m_20148_());
            LegendarySkillCombat.runSafely("虚无侵蚀玩家削弱", () -> erodePlayer(level, player));
        }
    }

    private void erodePlayer(ServerLevel level, Player player) {
        clearBeneficialEffects(player);
        erodeDurability(level, player);
        // Stores an absolute value: the current m_46467_() plus 300.
        player.getPersistentData().m_128356_("LegendaryWitherErosionFoodUntil",
                level.m_46467_() + FOOD_MARK_TICKS);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    private static void clearBeneficialEffects(Player player) {
        // Effects are gathered first and removed in a second loop, so the collection returned by
        // m_21220_ is not modified while it is being iterated.
        List<MobEffect> toRemove = new ArrayList<>();
        for (MobEffectInstance instance : player.m_21220_()) {
            if (instance.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                toRemove.add(instance.m_19544_());
            }
        }
        for (MobEffect effect : toRemove) {
            player.m_21195_(effect);
        }
    }

    private static void erodeDurability(ServerLevel level, Player player) {
        // Covers both hands and all four armour slots. Empty stacks and stacks that fail m_41763_
        // are left alone.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_() || !stack.m_41763_()) {
                continue;
            }
            int max = stack.m_41776_();
            int current = stack.m_41773_();
            // remaining is max minus current, floored at 0. For example, max 250 and current 50
            // give 200.
            int remaining = Math.max(0, max - current);
            if (remaining == 0) {
                continue;
            }
            // Take half of the remaining durability, rounded up
            int lost = (remaining + 1) / 2;
            // When the loss would reach max, the slot is set to ItemStack.f_41583_ with a sound
            // instead. For example, remaining 1 gives lost 1, which makes current + lost equal
            // max.
            if (current + lost >= max) {
                player.m_8061_(slot, ItemStack.f_41583_);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 0.85F);
            } else {
                // Otherwise the stored value rises by lost. For example, max 250 and current 50
                // give lost 100 and a new value of 150, leaving 100.
                stack.m_41721_(current + lost);
            }
        }
    }

    private void tickVisuals() {
        // Rings stop at DURATION_TICKS even though the client entity lives ten more ticks.
        if (f_19797_ > DURATION_TICKS) {
            return;
        }
        Vec3 center = m_20182_();
        // The outer ring turns 0.16 radians per tick. The inner ring turns the opposite way, 1.3
        // times as fast.
        double spin = f_19797_ * 0.16D;
        for (int ring = 0; ring < 2; ring++) {
            // Outer ring: radius 3.4 with 30 points. Inner ring: radius 2.1 with 18 points.
            double radius = ring == 0 ? 3.4D : 2.1D;
            int points = ring == 0 ? 30 : 18;
            double dir = ring == 0 ? spin : -spin * 1.3D;
            for (int i = 0; i < points; i++) {
                double angle = dir + Math.PI * 2.0D * i / points;
                double px = center.f_82479_ + Math.cos(angle) * radius;
                double pz = center.f_82481_ + Math.sin(angle) * radius;
                // Points sit 0.6 below the entity with a per-point wobble of up to 0.12, and drift
                // up at 0.04.
                m_9236_().m_7106_(ring == 0 ? VOID_PURPLE : VOID_LILAC, px,
                        center.f_82480_ - 0.6D + Math.sin(f_19797_ * 0.1D + i) * 0.12D,
                        pz, 0.0D, 0.04D, 0.0D);
            }
        }
        // Every fourth tick, one particle appears at a random spot up to 2.5 away on each
        // horizontal axis. Every ninth tick, another appears 1.4 above the centre.
        if (f_19797_ % 4 == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123809_,
                    center.f_82479_ + (f_19796_.m_188500_() - 0.5D) * 5.0D,
                    center.f_82480_ + 0.8D,
                    center.f_82481_ + (f_19796_.m_188500_() - 0.5D) * 5.0D,
                    0.0D, -0.1D, 0.0D);
        }
        if (f_19797_ % 9 == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123771_, center.f_82479_,
                    center.f_82480_ + 1.4D, center.f_82481_, 0.0D, 0.0D, 0.0D);
        }
    }
}
