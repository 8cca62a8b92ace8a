/*
 * Runs the flight of a spell projectile on the server. The spell id and index are synced to
 * clients and saved to NBT. configure sets the owner, spell, start point and a unit direction.
 * Each tick then moves the entity along a segment cut short by blocks and resolves entity hits in
 * a way chosen by the spell. It also adds to traveled until a block or the spell's range ends the
 * flight. Pyroblast then calls explode, rock orbs call shatter, and other spells are simply
 * discarded.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpellProjectile extends Projectile {
    /**
     * Spell id and index live in synced entity data rather than plain fields, so clients read the
     * same spell() and index() that configure sets on the server.
     */
    private static final EntityDataAccessor<String> SPELL = SynchedEntityData.defineId(SpellProjectile.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> INDEX = SynchedEntityData.defineId(SpellProjectile.class, EntityDataSerializers.INT);
    /**
     * UUIDs of entities already struck, kept across ticks and saves; the water branch skips a
     * target when add returns false, and the slash lanes pass this same set.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * direction is made unit-length by configure; launch is the spawn point, used for the rock-orb
     * rise and for the slash lane checks.
     */
    private Vec3 direction = new Vec3(0, 0, 1), launch = Vec3.ZERO;
    /**
     * traveled sums the length of every segment moved and is compared with range(); age counts
     * ticks on both client and server.
     */
    private double traveled; private int age;

    public SpellProjectile(EntityType<? extends SpellProjectile> type, Level level) { super(type, level); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(SPELL, "pyroblast"); builder.define(INDEX, 0); }
    /**
     * An unknown or unset id falls back to PYROBLAST, so a saved string that no longer matches a
     * spell still gives a usable spell.
     */
    public SpellDefinition spell() { var s = SpellDefinition.byId(entityData.get(SPELL)); return s == null ? SpellDefinition.PYROBLAST : s; }
    public int index() { return entityData.get(INDEX); }
    /**
     * Must run before the first server tick, since tick() reads launch and direction. SPELL is set
     * before speed() is called because speed() reads spell(). Yaw is atan2(-x, z) of the
     * direction.
     */
    public void configure(ServerPlayer owner, SpellDefinition spell, Vec3 at, Vec3 direction, int index) {
        setOwner(owner); entityData.set(SPELL, spell.id()); entityData.set(INDEX, index); setPos(at); launch = at;
        this.direction = direction.normalize(); setDeltaMovement(this.direction.scale(speed()));
        setYRot((float) Math.toDegrees(Math.atan2(-direction.x, direction.z))); setXRot((float) -Math.toDegrees(Math.asin(direction.y)));
    }
    /**
     * Blocks moved per tick; spells not listed use 0.85.
     */
    private double speed() { return switch (spell()) { case PYROBLAST -> 0.7; case ROCK_ORBS -> 0.42; case WATER_PYTHON -> 0.65; default -> 0.85; }; }
    /**
     * Path length in blocks; spells not listed use 12.
     */
    private double range() { return switch (spell()) { case ROCK_ORBS -> 13; case WATER_PYTHON -> 16; case FLAME_SLASH -> 6; default -> 12; }; }
    @Override public void tick() {
        // Clients only run super.tick and count age; the server discards when the owner is not a
        // living entity, is dead, or age passes 160 ticks.
        super.tick(); age++; if (level().isClientSide) return; if (!(getOwner() instanceof LivingEntity owner) || !owner.isAlive() || age > 160) { discard(); return; }
        ServerLevel level = (ServerLevel) level();
        // Rock orbs first rise 1.7 blocks over 16 ticks and hang there, and each index waits 10
        // ticks more: index 2 hovers through age 36.
        if (spell() == SpellDefinition.ROCK_ORBS && age <= 16 + index() * 10) { setPos(launch.add(0, Math.min(1, age / 16.0) * 1.7, 0)); setDeltaMovement(Vec3.ZERO); return; }
        // On the first tick after hovering (age 37 for index 2), a rock orb gets direction × 0.42
        // plus 0.2 up, then loses 0.025 vertical speed each tick. Other spells fly straight and
        // cap the step at the remaining range: a flame slash at 0.85 reaches 5.95 after 7 ticks,
        // then moves 0.05.
        Vec3 velocity; if (spell() == SpellDefinition.ROCK_ORBS) {
            if (age == 17 + index() * 10) setDeltaMovement(direction.scale(speed()).add(0, 0.2, 0));
            velocity = getDeltaMovement().add(0, -0.025, 0); setDeltaMovement(velocity);
        } else velocity = direction.scale(Math.min(speed(), range() - traveled));
        Vec3 start = position(), intended = start.add(velocity), end = NewSpellSystem.blockEnd(owner, start, intended);
        if (spell().element() == ElementType.FIRE) SpellEnvironmentSystem.igniteAlong(owner, level, start, end);
        // Stops in an unloaded chunk before any hits or damage are applied.
        if (!level.hasChunkAt(BlockPos.containing(end))) { discard(); return; }
        // A squared gap above 0.0001 means end stopped more than 0.01 blocks short of intended.
        boolean block = end.distanceToSqr(intended) > 0.0001;
        // Rock orbs also stop when a 0.96-block cube at end overlaps a collision.
        if (spell() == SpellDefinition.ROCK_ORBS && !level.noCollision(this, new AABB(end.add(-0.48, -0.48, -0.48), end.add(0.48, 0.48, 0.48)))) block = true;
        // Entity hits are resolved against the block-clipped segment.
        if (spell() == SpellDefinition.PYROBLAST || spell() == SpellDefinition.ROCK_ORBS) {
            // Only the first target counts. Impact is where the segment enters its box, inflated
            // by the same radius, or start when no entry is found. Returning skips the setPos(end)
            // and traveled update.
            var targets = NewSpellSystem.pathTargets(owner, start, end, spell() == SpellDefinition.ROCK_ORBS ? 0.5 : 0.4);
            if (!targets.isEmpty()) { Vec3 impact = targets.get(0).getBoundingBox().inflate(spell() == SpellDefinition.ROCK_ORBS ? 0.5 : 0.4).clip(start, end).orElse(start); setPos(impact); if (spell() == SpellDefinition.PYROBLAST) explode(owner); else { NewSpellSystem.damage(owner, targets.get(0), 30, ElementType.EARTH); shatter(); } return; }
        } else if (spell() == SpellDefinition.WATER_PYTHON) {
            // Sweep from the tail (up to 5 blocks behind) to the current head.
            Vec3 tail = start.subtract(direction.scale(Math.min(5.0, traveled)));
            // The sweep runs from the tail to the head. A target is damaged only if the line from
            // the head to its centre is clear, and only once per flight. Knockback comes from one
            // block behind the head, and stun lasts 40 ticks.
            for (var target : NewSpellSystem.pathTargets(owner, tail, end, 0.65))
                if (NewSpellSystem.clear(owner, start, target.getBoundingBox().getCenter()) && hit.add(target.getUUID())) { NewSpellSystem.damage(owner, target, 28, ElementType.WATER); NewSpellSystem.knock(start.subtract(direction), target, 4.0); NewSpellSystem.control(owner, target, NewSpellContent.STUN, 40); }
        } else {
            // Lane axis is horizontal and perpendicular to flight; straight up or down flight
            // gives a zero cross product, so the x axis is used instead.
            Vec3 side = direction.cross(new Vec3(0, 1, 0)).normalize();
            if (side.lengthSqr() < 0.01) side = new Vec3(1, 0, 0);
            // The second gale slash turns the lane axis a quarter turn about direction, so its
            // lanes spread across the other plane.
            if (spell() == SpellDefinition.GALE_SLASHES && index() == 1) side = direction.cross(side).normalize();
            // Thirteen parallel lanes 0.4 apart, at offsets from -2.5 up to 2.3.
            for (double offset = -2.5; offset <= 2.501; offset += 0.4) {
                Vec3 a = start.add(side.scale(offset)), b = end.add(side.scale(offset)), tip = NewSpellSystem.blockEnd(owner, a, b);
                // Skip lanes whose origin is blocked from the launch point or from the projectile centre.
                if (!NewSpellSystem.clear(owner, launch.add(side.scale(offset)), a) || !NewSpellSystem.clear(owner, start, a)) continue;
                // Damage is 8 for flame slash; otherwise it is 5, 24 or 8 for index 0, 1 or
                // higher.
                NewSpellSystem.pathDamage(owner, a, tip, .3, spell() == SpellDefinition.FLAME_SLASH ? 8 : index() == 0 ? 5 : index() == 1 ? 24 : 8, spell().element(), hit, 0);
            }
        }
        setPos(end); traveled += start.distanceTo(end);
        // The 0.01 slack lets float sums such as 5.95 + 0.05 count as having reached range.
        if (block || traveled >= range() - 0.01) { if (spell() == SpellDefinition.PYROBLAST) explode(owner); else if (spell() == SpellDefinition.ROCK_ORBS) shatter(); else discard(); }
    }
    /**
     * Deals 32 fire damage to each enemy within 4 blocks, ignites the spot, shows particles and
     * sends the player owner a visual, then discards.
     */
    private void explode(net.minecraft.world.entity.LivingEntity owner) { for (var target : NewSpellSystem.enemies(owner, position(), 4)) NewSpellSystem.damage(owner, target, 32, ElementType.FIRE); ServerLevel level = (ServerLevel) level(); SpellEnvironmentSystem.igniteAt(level, position(), owner); level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 8, 1.5, 1.5, 1.5, 0); if (owner instanceof ServerPlayer player) NewSpellSystem.visual(player, SpellDefinition.PYROBLAST, position(), position(), -1, 24); discard(); }
    /**
     * Only effects and removal; any damage is applied by the caller first.
     */
    private void shatter() { ServerLevel level = (ServerLevel) level(); level.sendParticles(new BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), getX(), getY(), getZ(), 35, .4, .4, .4, .12); level.playSound(null, blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1, 0.8F); discard(); }
    /**
     * Hit UUIDs are stored as keys of a nested compound, each with a true value.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putString("Spell", spell().id()); tag.putInt("Index", index()); tag.putInt("Age", age); tag.putDouble("Traveled", traveled); tag.putDouble("Dx", direction.x); tag.putDouble("Dy", direction.y); tag.putDouble("Dz", direction.z); tag.putDouble("Lx", launch.x); tag.putDouble("Ly", launch.y); tag.putDouble("Lz", launch.z); CompoundTag hits = new CompoundTag(); for (var id : hit) hits.putBoolean(id.toString(), true); tag.put("Hits", hits); }
    /**
     * Keys that do not parse as UUIDs are skipped rather than failing the load.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); entityData.set(SPELL, tag.getString("Spell")); entityData.set(INDEX, tag.getInt("Index")); age = tag.getInt("Age"); traveled = tag.getDouble("Traveled"); direction = new Vec3(tag.getDouble("Dx"), tag.getDouble("Dy"), tag.getDouble("Dz")); launch = new Vec3(tag.getDouble("Lx"), tag.getDouble("Ly"), tag.getDouble("Lz")); for (String key : tag.getCompound("Hits").getAllKeys()) try { hit.add(UUID.fromString(key)); } catch (IllegalArgumentException ignored) { } }
}
