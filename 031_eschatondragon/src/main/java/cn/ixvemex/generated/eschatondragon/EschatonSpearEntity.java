/*
 * A thrown spear projectile that steers toward the nearest living entity within a few blocks,
 * deals more damage the farther it has flown, and on impact adds a visual lightning bolt and an
 * area shockwave. tick drives each flight step: it bends the motion toward a target, tests for a
 * hit along that motion, dispatches to onHitEntity or onHitBlock, then advances the position and
 * adds to the flown distance. An entity hit discards the spear at once. A block hit freezes it for
 * a short count before it is discarded. The item and the landed flag are synced to clients, and
 * the item, mob bonus and flown distance are kept in save data.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class EschatonSpearEntity extends Projectile implements ItemSupplier {
    public static final float FLIGHT_SPEED = 2.5F;
    public static final float BASE_DAMAGE = 12.0F;
    public static final float PER_BLOCK_BONUS = 0.2F;
    public static final float MAX_DISTANCE_BONUS = 2.0F;
    public static final float PER_MOB_BONUS = 0.05F;
    public static final float MAX_MOB_BONUS = 0.3F;
    private static final double HOMING_RADIUS = 3.0;
    private static final double HOMING_TURN = 0.4;
    private static final int MAX_LIFE = 100;
    private static final int STUCK_TICKS = 10;
    private static final float SHOCKWAVE_RADIUS = 24.0F;
    private static final float SHOCKWAVE_DAMAGE = 5.0F;

    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(EschatonSpearEntity.class,
            EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Boolean> DATA_LANDED = SynchedEntityData.defineId(EschatonSpearEntity.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Extra damage fraction fixed at creation and added to the multiplier in currentDamage.
     */
    private float mobBonus;
    /**
     * Total blocks travelled, summed from the motion length of every moving tick.
     */
    private double flown;
    /**
     * Holds -1 while flying; once a block is hit it counts up from 0 on the server and drives the
     * discard.
     */
    private int stuckTicks = -1;

    public EschatonSpearEntity(EntityType<? extends EschatonSpearEntity> type, Level level) {
        super(type, level);
    }

    /**
     * No velocity is set here, so the spear stays still until the caller assigns delta movement.
     */
    public EschatonSpearEntity(Level level, LivingEntity shooter, ItemStack renderStack, float mobBonus) {
        this(GeneratedMod.HOGGENI_SPEAR_ENTITY.get(), level);
        setOwner(shooter);
        setItem(renderStack);
        this.mobBonus = mobBonus;
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
        builder.define(DATA_LANDED, false);
    }

    public boolean hasLanded() {
        return entityData.get(DATA_LANDED);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public float currentDamage() {
        // The bonus grows 0.2 per block and caps at 2.0 from 10 blocks; 5 blocks flown gives 1.0.
        float distanceBonus = (float) Math.min(MAX_DISTANCE_BONUS, flown * PER_BLOCK_BONUS);
        float fixed = BASE_DAMAGE;
        // Owners wearing the Warrior Soul Crane deal 1.5x base damage.
        if (getOwner() instanceof Player player && WarriorSoulCrane.wearing(player)) {
            fixed *= 1.5F;
        }
        // Example: 10 blocks flown with mobBonus 0.1 gives 12 * (1 + 2 + 0.1) = 37.2, or 18 * 3.1
        // = 55.8 with the crane.
        return fixed * (1.0F + distanceBonus + mobBonus);
    }

    @Override
    public void tick() {
        super.tick();
        // A stuck spear never moves; the server discards it once the counter passes 10, on the
        // eleventh tick after the block hit.
        if (stuckTicks >= 0) {
            setDeltaMovement(Vec3.ZERO);
            if (!level().isClientSide() && ++stuckTicks > STUCK_TICKS) {
                discard();
            }
            return;
        }

        Vec3 motion = getDeltaMovement();
        Entity target = findTarget();
        // Homing needs nonzero motion, because normalizing and scaling by a zero length would
        // leave nothing to steer.
        if (target != null && motion.lengthSqr() > 1.0E-6) {
            Vec3 desired = target.getBoundingBox().getCenter().subtract(position()).normalize().scale(motion.length());
            // Blends 60% of the current motion with 40% aimed at the target's center at the same
            // speed. Motion (2.5,0,0) toward a target straight up becomes (1.5,1,0), length about
            // 1.8, so sharp turns cost speed.
            motion = motion.scale(1.0 - HOMING_TURN).add(desired.scale(HOMING_TURN));
        }
        setDeltaMovement(motion);
        updateRotation();

        // The hit is tested along the motion just set, before the position moves, using the same
        // filter as homing.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::isValidTarget);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
        }
        // An entity hit discards the spear inside onHit, so it must not move or trail afterwards.
        if (isRemoved()) {
            return;
        }

        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        flown += motion.length();
        trail();
        // Spears that hit nothing are discarded on the server once tickCount passes 100.
        if (!level().isClientSide() && tickCount > MAX_LIFE) {
            discard();
        }
    }

    /**
     * Rotation is only updated on the server, and only while the spear is still moving.
     */
    @Override
    protected void updateRotation() {
        if (level().isClientSide()) {
            return;
        }
        if (getDeltaMovement().lengthSqr() < 1.0E-6) {
            return;
        }
        super.updateRotation();
    }

    /** Ring buffer of recorded trail points, three doubles per point. */
    private final double[] trailSamples = new double[40 * 3];
    /**
     * Index of the next slot to write, always in 0..39.
     */
    private int trailHead;
    /**
     * Number of valid points, capped at 40.
     */
    private int trailCount;

    /**
     * Records a trail point, skipping it if it lies too close to the previously recorded one.
     */
    public void recordTrailPoint(double x, double y, double z) {
        if (trailCount > 0) {
            int last = previousTrailSlot() * 3;
            double dx = x - trailSamples[last];
            double dy = y - trailSamples[last + 1];
            double dz = z - trailSamples[last + 2];
            // Squared distances are compared, so there is no square root; points under 0.26 blocks
            // from the last one are dropped.
            if (dx * dx + dy * dy + dz * dz < 0.26 * 0.26) {
                return;
            }
        }
        int slot = trailHead * 3;
        trailSamples[slot] = x;
        trailSamples[slot + 1] = y;
        trailSamples[slot + 2] = z;
        // Wrapping means that once 40 points are held, each new point overwrites the oldest.
        trailHead = (trailHead + 1) % 40;
        if (trailCount < 40) {
            trailCount++;
        }
    }

    /** Number of recorded trail points. */
    public int trailPointCount() {
        return trailCount;
    }

    /**
     * Index 0 is the oldest point and trailCount - 1 the newest; callers should stay in that
     * range. With head 3 and count 40, index 0 gives (3 - 40) % 40 = -37, plus 40 gives slot 3.
     * The second modulo fixes Java's negative remainder.
     */
    public void trailPoint(int index, double[] out) {
        int slot = (((trailHead - trailCount + index) % 40) + 40) % 40 * 3;
        out[0] = trailSamples[slot];
        out[1] = trailSamples[slot + 1];
        out[2] = trailSamples[slot + 2];
    }

    private int previousTrailSlot() {
        // With head 0 this gives -1 % 40 = -1, then 39, the last slot written.
        return (((trailHead - 1) % 40) + 40) % 40;
    }

    private void trail() {
        if (level() instanceof ServerLevel serverLevel) {
            Vec3 pos = position();
            // Particles are spawned only by the server and sent to clients, two per tick with a
            // small spread.
            serverLevel.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 2, 0.08, 0.08, 0.08, 0.01);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Damage, lightning and shockwave run on the server only.
        if (level().isClientSide()) {
            return;
        }
        Entity target = result.getEntity();
        Entity owner = getOwner();
        Player attacker = owner instanceof Player player ? player : null;
        // Creative players hit by another player are handled separately.
        if (attacker != null && target instanceof Player victim && victim != attacker && victim.isCreative()) {
            EschatonSpearCombat.hitCreative(attacker, victim, currentDamage());
            strikeLightning(victim);
            shockwave();
            land();
            return;
        }
        // Non-living entities take no direct damage, but the shockwave still fires and the spear
        // still lands.
        if (target instanceof LivingEntity living) {
            // Clear invulnerability frames so the hit always lands.
            living.invulnerableTime = 0;
            // Damage comes from thrownDamage, which adds the dragon multiplier on top of
            // currentDamage.
            living.hurt(GeneratedMod.eschatonDamage(level(), owner), thrownDamage(living));
            EschatonSpearCombat.applyMaxHealthStrike(living, owner);
            strikeLightning(living);
        }
        shockwave();
        land();
    }

    private float thrownDamage(LivingEntity target) {
        float damage = currentDamage();
        // Dragon players take 30% more damage from the thrown spear.
        if (target instanceof Player victim && HumanSoulBlessing.isDragon(victim)) {
            // Example: 37.2 becomes 48.36 against a dragon player.
            damage *= 1.3F;
        }
        return damage;
    }

    private void strikeLightning(Entity target) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level());
        // create can return null, and then the strike is skipped.
        if (bolt == null) {
            return;
        }
        // The bolt is placed at the bottom center of the target's block. Being visual only, it
        // deals no damage and starts no fire.
        bolt.moveTo(Vec3.atBottomCenterOf(target.blockPosition()));
        bolt.setVisualOnly(true);
        level().addFreshEntity(bolt);
    }

    private void land() {
        // A null player argument lets every nearby player hear the sound.
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1.0F, 1.0F);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (level().isClientSide()) {
            return;
        }
        shockwave();
        // The landed flag reaches clients through synced data; the lower pitch sets this sound
        // apart from an entity hit.
        entityData.set(DATA_LANDED, true);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1.0F, 0.85F);
        // Starting the counter switches tick into the stuck branch from the next tick.
        stuckTicks = 0;
    }

    /** Damages every other living entity around the spear and spawns the shockwave effect. */
    private void shockwave() {
        if (level() instanceof ServerLevel serverLevel) {
            Entity owner = getOwner();
            DamageSource wave = GeneratedMod.shockwaveDamage(serverLevel, owner);
            // The area is a box grown 24 blocks on each side, not a sphere. It excludes the owner
            // but includes an entity just hit directly, which takes the extra 5 as well.
            for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(SHOCKWAVE_RADIUS),
                    candidate -> candidate.isAlive() && !candidate.isSpectator() && candidate != owner)) {
                // Invulnerability is cleared so the wave lands even right after the direct hit.
                target.invulnerableTime = 0;
                target.hurt(wave, SHOCKWAVE_DAMAGE);
            }
            WaterOrbEntity.spawnShockwave(serverLevel, position(), SHOCKWAVE_RADIUS);
        }
    }

    private Entity findTarget() {
        AABB box = getBoundingBox().inflate(HOMING_RADIUS);
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Keeps the candidate with the smallest squared distance; on a tie the first one found
        // wins.
        for (Entity candidate : level().getEntities(this, box, this::isValidTarget)) {
            double distance = candidate.distanceToSqr(this);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    private boolean isValidTarget(Entity entity) {
        // The owner is never a target, so the spear cannot home on or hit its thrower.
        return entity != getOwner() && entity.isAlive() && entity.isPickable() && !entity.isSpectator()
                && entity instanceof LivingEntity;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no stored item the synced default, an empty stack, is kept.
        if (tag.contains("SpearItem")) {
            setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("SpearItem")));
        }
        // Missing keys read as 0, meaning no mob bonus and no distance bonus.
        mobBonus = tag.getFloat("MobBonus");
        flown = tag.getDouble("Flown");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An empty item is left out, which matches the contains check when loading.
        if (!getItem().isEmpty()) {
            tag.put("SpearItem", getItem().save(registryAccess()));
        }
        tag.putFloat("MobBonus", mobBonus);
        tag.putDouble("Flown", flown);
    }
}
