package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flies toward its aim point. When it strikes a block, reaches (or passes) the aim point, or runs out of
 * flight time, it EXPLODES and then becomes a {@link SoulMeteoriteBlock} with soul fire on top.
 */
public class SoulMeteorite extends Entity {

    /** TNT-class blast power. */
    public static final float EXPLOSION_POWER = 4.0F;

    /** Blocks per tick. */
    public static final double SPEED = 1.2;

    /** Living entities inside this radius of impact gain the Vulnerability marker. */
    private static final double VULNERABLE_RADIUS = 8.0;

    /**
     * Hard cap on flight: the meteorite detonates on its own after this many ticks (~5 s at 1.2 b/t ≈ 120 blocks)
     * even if it never hits a block.
     */
    private static final int MAX_LIFE_TICKS = 100;

    private LivingEntity owner;
    private Vec3 aim = Vec3.ZERO;

    public SoulMeteorite(EntityType<? extends SoulMeteorite> type, Level level) {
        super(type, level);
        // noPhysics keeps vanilla movement and collision out of the way, since tick moves the
        // entity itself with setPos.
        this.noPhysics = true;
        this.noCulling = true;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public void setAim(Vec3 aim) {
        this.aim = aim;
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies only draw the trail; detonation, block placement and removal all happen on
        // the server.
        if (level().isClientSide) {
            spawnTrailParticles();
            return;
        }
        // Self-detonate after a bounded flight so the orb can never hang in the air indefinitely.
        if (this.tickCount >= MAX_LIFE_TICKS) {
            impact(position());
            return;
        }

        Vec3 from = position();
        Vec3 next = from.add(getDeltaMovement());

        // The segment is traced against block colliders before moving; noPhysics means vanilla
        // movement never stops the orb, so this clip is the only block collision check. Fluids are
        // ignored, so water does not trigger impact.
        BlockHitResult hit = level().clip(new ClipContext(from, next, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            impact(hit.getLocation());
            return;
        }
        // Detonate once the aim point is behind the orb or within one step of it.
        if (aim != Vec3.ZERO && (aim.subtract(from).dot(getDeltaMovement()) <= 0.0
                || from.distanceToSqr(aim) <= 1.44)) {
            // Detonates at the next position, not the current one, so the blast lands where this
            // step would have ended.
            impact(next);
            return;
        }
        setPos(next.x, next.y, next.z);
    }

    private void impact(Vec3 at) {
        if (level() instanceof ServerLevel serverLevel) {
            // owner may be null if setOwner was never called or the entity was reloaded from save,
            // because owner is not persisted.
            DamageSource source = serverLevel.damageSources().indirectMagic(this, owner);
            serverLevel.explode(this, source, new ExplosionDamageCalculator(),
                    at.x, at.y, at.z, EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);

            // Mark everyone near the impact as vulnerable.
            AABB area = new AABB(at, at).inflate(VULNERABLE_RADIUS);
            for (LivingEntity victim : serverLevel.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
                // 400 ticks is 20 seconds of vulnerability.
                WitherArchmage.applyVulnerability(victim, 400);
                WitherArchmage.spawnVulnerabilityParticles(serverLevel, victim);
            }

            placeLandedBlock(serverLevel, at);
        }
        // discard runs even off the server, so the entity is always removed after one impact.
        discard();
    }

    /**
     * The meteorite becomes a physical meteorite block where it lands, and soul fire lights on top of it.
     */
    private void placeLandedBlock(ServerLevel level, Vec3 at) {
        // If the impact cell is solid, one block higher is tried; if that is also solid, nothing
        // is placed and no soul fire is lit.
        BlockPos landed = BlockPos.containing(at.x, at.y, at.z);
        if (!level.getBlockState(landed).canBeReplaced()) {
            landed = landed.above();
        }
        if (!level.getBlockState(landed).canBeReplaced()) {
            return;
        }
        level.setBlockAndUpdate(landed, GeneratedMod.SOUL_METEORITE_BLOCK.get().defaultBlockState());
        // Soul fire is lit only when the cell above the new block is replaceable.
        placeSoulFireAbove(level, landed.above());
    }

    private static void placeSoulFireAbove(ServerLevel level, BlockPos above) {
        if (!level.getBlockState(above).canBeReplaced()) {
            return;
        }
        level.setBlockAndUpdate(above, Blocks.SOUL_FIRE.defaultBlockState());
    }

    private void spawnTrailParticles() {
        for (int i = 0; i < 3; i++) {
            double x = getX() + (random.nextDouble() - 0.5) * 0.9;
            double y = getY() + 0.5 + (random.nextDouble() - 0.5) * 0.9;
            double z = getZ() + (random.nextDouble() - 0.5) * 0.9;
            level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 0.0, 0.0, 0.0);
            if (i == 0) {
                level().addParticle(ParticleTypes.LARGE_SMOKE, x, y, z, 0.0, 0.0, 0.0);
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean displayFireAnimation() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("AimX")) {
            aim = new Vec3(tag.getDouble("AimX"), tag.getDouble("AimY"), tag.getDouble("AimZ"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // An unset aim writes no keys, and readAdditionalSaveData then leaves aim at Vec3.ZERO, so
        // the "no aim" state survives a save and reload.
        if (aim != Vec3.ZERO) {
            tag.putDouble("AimX", aim.x);
            tag.putDouble("AimY", aim.y);
            tag.putDouble("AimZ", aim.z);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
