/*
 * Keeps a companion orb circling a player and periodically firing at that player's recent foe.
 * summon either refreshes an orb this owner already has nearby or creates a new one and binds it
 * with setOwner. Each server tick then looks the owner up by UUID, moves the orb toward a point on
 * a circle around them, and calls fire every SHOT_INTERVAL ticks. The client only advances phase
 * and spawns particles, because the owner lookup needs a ServerLevel. Owner UUID and phase are
 * kept in save data, and the orb discards itself once the owner is gone, dead, or LIFETIME ticks
 * have passed.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ManaOrb extends Entity {
    /**
     * Age limit in ticks, 12 seconds at 20 ticks per second; summon resets tickCount, which
     * restarts this window.
     */
    private static final int LIFETIME = 240;
    /**
     * A shot is attempted whenever tickCount is a multiple of 40, that is every 2 seconds.
     */
    private static final int SHOT_INTERVAL = 40;
    private static final double ORBIT_RADIUS = 1.15D;
    /**
     * validTarget compares squared distances, so the limit is 576 and no square root is taken;
     * summon searches a box inflated by half of this, 12 blocks.
     */
    private static final double MAX_RANGE = 24;
    private static final float ARCANE_COLOR = 0.68F;
    private UUID ownerId;
    /**
     * Angle in radians, advanced by 0.06 per tick; orbitPoint uses it for both the horizontal
     * circle and the vertical bob.
     */
    private double phase;

    public ManaOrb(EntityType<? extends ManaOrb> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setNoGravity(true);
    }

    public void setOwner(Player owner) {
        ownerId = owner.getUUID();
        setPos(orbitPoint(owner));
    }

    public UUID ownerId() {
        return ownerId;
    }

    private Player owner() {
        // Returns null on the client, when no owner is set, or when the player is not in this
        // server's player list; tick treats any null as a reason to discard.
        if (ownerId == null || !(level() instanceof ServerLevel level)) return null;
        return level.getServer().getPlayerList().getPlayer(ownerId);
    }

    /**
     * Offsets the owner's feet by radius 1.15 on the circle and lifts the point to 70% of their
     * bounding-box height, bobbing ±0.18 at 1.7 times the orbit rate. Example: phase 0 gives
     * offset (1.15, 0.7·height, 0).
     */
    private Vec3 orbitPoint(Player owner) {
        double angle = phase;
        return owner.position().add(Math.cos(angle) * ORBIT_RADIUS, owner.getBbHeight() * 0.7D + Math.sin(angle * 1.7D) * 0.18D, Math.sin(angle) * ORBIT_RADIUS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Owner is only read when present, so an orb loaded without one keeps a null owner and is
        // discarded on its first server tick; a missing Phase reads as 0.
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner");
        phase = tag.getDouble("Phase");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putDouble("Phase", phase);
    }

    @Override
    public void tick() {
        super.tick();
        // Advanced on both sides, but only the server's value feeds orbitPoint and so the
        // position.
        phase += 0.06D;
        if (level().isClientSide) {
            // Client side only: one rising particle every third tick, then return, since nothing
            // below can run without a ServerLevel.
            if (tickCount % 3 == 0) level().addParticle(ParticleTypes.END_ROD, getX(), getY(), getZ(), 0, 0.01D, 0);
            return;
        }
        Player owner = owner();
        if (owner == null || !owner.isAlive() || tickCount > LIFETIME) {
            discard();
            return;
        }
        // Closes 35% of the remaining gap each tick instead of snapping; with a still owner the
        // gap shrinks to 0.65^n of its start after n ticks.
        setPos(position().lerp(orbitPoint(owner), 0.35D));
        if (tickCount % SHOT_INTERVAL == 0) fire(owner);
    }

    private void fire(Player owner) {
        // Prefers the mob the owner last hit, then the mob that last hurt the owner; if neither
        // passes validTarget, no shot is made.
        LivingEntity target = validTarget(owner, owner.getLastHurtMob()) ? owner.getLastHurtMob()
                : validTarget(owner, owner.getLastHurtByMob()) ? owner.getLastHurtByMob() : null;
        if (target == null || !(level() instanceof ServerLevel level)) return;
        ManaData.Snapshot data = ManaData.get(owner);
        // Damage is 7.5% of the owner's maximum mana, e.g. 200 max mana deals 15.
        NewSpellSystem.damage(owner, target, (float) (data.maxMana() * 0.075D), null);
        Vec3 from = position();
        Vec3 to = target.getBoundingBox().getCenter();
        DustParticleOptions particle = new DustParticleOptions(new org.joml.Vector3f(ARCANE_COLOR, 0.48F, 1.0F), 0.9F);
        // Draws 17 dust particles evenly spaced from the orb to the target's centre, both ends
        // included, because i runs from 0 to 16.
        for (int i = 0; i <= 16; i++) {
            Vec3 point = from.lerp(to, i / 16.0D);
            level.sendParticles(particle, point.x, point.y, point.z, 1, 0, 0, 0, 0);
        }
        level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.7F, 1.6F);
    }

    private boolean validTarget(Player owner, LivingEntity target) {
        // The null check comes first, so a missing mob never reaches the later calls; owner,
        // out-of-range, other-level and dead targets are all rejected.
        return target != null && target.isAlive() && target.level() == level()
                && target != owner && distanceToSqr(target) <= MAX_RANGE * MAX_RANGE && NewSpellSystem.enemy(owner, target);
    }

    public static void summon(Player owner) {
        if (!(owner.level() instanceof ServerLevel level)) return;
        // Keeps one orb per owner within the search box: a match gets its age reset and is snapped
        // to the orbit point, and no new entity is spawned.
        for (ManaOrb orb : level.getEntitiesOfClass(ManaOrb.class, owner.getBoundingBox().inflate(MAX_RANGE / 2.0D))) {
            if (owner.getUUID().equals(orb.ownerId)) {
                orb.tickCount = 0;
                orb.setPos(orb.orbitPoint(owner));
                return;
            }
        }
        ManaOrb orb = GeneratedMod.MANA_ORB.get().create(level);
        // create can return null; in that case nothing is spawned.
        if (orb == null) return;
        orb.setOwner(owner);
        level.addFreshEntity(orb);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }
}
