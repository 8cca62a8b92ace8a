/*
 * Runs a spell projectile on the server that first charges while hovering in front of its owner's
 * eyes and then flies along a fixed direction, tunnelling through blocks until it explodes.
 * Charge, the released flag and the direction are synced entity data, and every combat stat is
 * recomputed from the charge on each call. While charging, tick re-aims and repositions it each
 * tick and auto-releases it after AUTO_RELEASE_TICKS. Once released, tick moves it in sub-steps;
 * each sub-step checks chunk loading and unbreakable blocks, clears the path and drags enemies
 * along, until range runs out or a hard block ends the flight in explode. A light block placed at
 * its position follows it and is removed on explosion or removal.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BlazingSun extends Entity {
    /**
     * Caps the charge, both in addCharge and when loading. At 18 the stat methods give radius 4.6,
     * damage 302.5, explosion radius 36.5, range 48 and speed about 2.4 blocks per second.
     */
    public static final int MAX_CHARGE = 18;
    /**
     * 600 ticks, which is 30 seconds at 20 ticks per second.
     */
    public static final int AUTO_RELEASE_TICKS = 30 * 20;
    public static final double BASE_RADIUS = 1.0;
    public static final double BASE_DAMAGE = 55.0;
    public static final double BASE_EXPLOSION = 5.0;
    public static final double BASE_RANGE = 30.0;
    public static final double BASE_SPEED = 24.0;
    /**
     * A block whose destroy speed is at or above this value, or is negative (unbreakable), stops
     * the flight and is never removed.
     */
    private static final float OBSIDIAN_HARDNESS = 50.0F;
    /**
     * Caps only block removal in destroyExplosion; entity damage and liquid evaporation still use
     * the full explosionRadius.
     */
    private static final double MAX_DESTRUCTION_RADIUS = 12.0;
    /**
     * Synced so clients see charge, release state and aim; the defaults are set in
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> CHARGE = SynchedEntityData.defineId(BlazingSun.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RELEASED = SynchedEntityData.defineId(BlazingSun.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DIR_X = SynchedEntityData.defineId(BlazingSun.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y = SynchedEntityData.defineId(BlazingSun.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z = SynchedEntityData.defineId(BlazingSun.class, EntityDataSerializers.FLOAT);
    private static final String OWNER_TAG = "Owner";
    /**
     * Resolved to a live entity through owner() on every tick; if it is null or unresolvable, the
     * sun discards itself.
     */
    private UUID ownerId;
    /**
     * Creatures caught by pushCreatures, kept across ticks and saves so they keep being dragged.
     */
    private final Set<UUID> carried = new HashSet<>();
    /**
     * Server ticks lived; it discards the sun after 3600, and its multiples pace the light refresh
     * (5), the sync (10), fire placement (2) and burn damage (20).
     */
    private int age;
    private int chargingTicks;
    /**
     * Blocks moved since release, compared against range() after each sub-step.
     */
    private double traveled;
    /**
     * Where this sun placed its light block, so the block can be cleared once the sun moves away.
     */
    private BlockPos lightPos;
    /**
     * Guards explode so the damage, destruction and discard happen only once.
     */
    private boolean exploded;

    /**
     * noPhysics keeps the engine from colliding it; collisions are checked by hand in tick.
     */
    public BlazingSun(EntityType<? extends BlazingSun> type, Level level) { super(type, level); noPhysics = true; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The default direction points along +Z, matching the fallback used in setDirection.
        builder.define(CHARGE, 0); builder.define(RELEASED, false); builder.define(DIR_X, 0.0F); builder.define(DIR_Y, 0.0F); builder.define(DIR_Z, 1.0F);
    }

    /**
     * Must be called before the first server tick; without an owner, tick discards the entity
     * immediately.
     */
    public void configure(ServerPlayer owner, Vec3 at, Vec3 direction) { ownerId = owner.getUUID(); setPos(at); setDirection(direction); entityData.set(CHARGE, 0); entityData.set(RELEASED, false); }
    public int charge() { return entityData.get(CHARGE); }
    public boolean isReleased() { return entityData.get(RELEASED); }
    /**
     * Each stat grows with charge. For example, charge 10 gives radius 3.0, damage 192.5,
     * explosion radius 22.5, range 40 and speed 24 × 0.88^10 ≈ 6.7.
     */
    public double radius() { return BASE_RADIUS + charge() * 0.20; }
    public double criticalDamage() { return BASE_DAMAGE * (1.0 + charge() * 0.25); }
    public double explosionRadius() { return BASE_EXPLOSION * (1.0 + charge() * 0.35); }
    public double range() { return BASE_RANGE + charge(); }
    public double speed() { return BASE_SPEED * Math.pow(0.88, charge()); }
    public int remainingChargeTicks() { return Math.max(0, AUTO_RELEASE_TICKS - chargingTicks); }
    public Vec3 direction() { return new Vec3(entityData.get(DIR_X), entityData.get(DIR_Y), entityData.get(DIR_Z)); }

    /**
     * Normalises the direction, falling back to +Z when its squared length is below 0.0001, so a
     * zero vector never yields NaN; the components are stored as floats.
     */
    private void setDirection(Vec3 direction) { Vec3 value = direction.lengthSqr() < 0.0001 ? new Vec3(0, 0, 1) : direction.normalize(); entityData.set(DIR_X, (float) value.x); entityData.set(DIR_Y, (float) value.y); entityData.set(DIR_Z, (float) value.z); }

    /**
     * Returns false when the sun is already released or at MAX_CHARGE; otherwise it adds one
     * charge, and the sound pitch rises by 0.025 per charge level.
     */
    public boolean addCharge() {
        if (isReleased() || charge() >= MAX_CHARGE) return false;
        entityData.set(CHARGE, charge() + 1);
        if (level() instanceof ServerLevel level) {
            double r = radius();
            level.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 18, r * .55, r * .55, r * .55, .04);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_BURN, SoundSource.PLAYERS, .9F, 1.05F + charge() * .025F);
        }
        return true;
    }

    /**
     * Idempotent: a second call returns at once, so the sound and particles play only once.
     */
    public void release() {
        if (isReleased()) return;
        entityData.set(RELEASED, true);
        NewSpellSystem.forgetSun(ownerId, this);
        if (level() instanceof ServerLevel level) {
            Vec3 dir = direction();
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.2F, .82F);
            level.sendParticles(ParticleTypes.FLAME, getX(), getY(), getZ(), 32, radius() * .7, radius() * .7, radius() * .7, .12);
            // Twelve puffs at fractions 0 to 11/12 of 4 blocks draw a trail up to about 3.7 blocks
            // ahead.
            for (int i = 0; i < 12; i++) { double f = i / 12.0; level.sendParticles(ParticleTypes.FLAME, getX() + dir.x * f * 4.0, getY() + dir.y * f * 4.0, getZ() + dir.z * f * 4.0, 2, .1, .1, .1, .01); }
        }
    }

    @Override public void tick() {
        super.tick(); if (level().isClientSide) return;
        // The age limit is checked before the owner, so even an owned sun is discarded after 180
        // seconds.
        ServerLevel level = (ServerLevel) level(); age++; if (age > 20 * 180) { discard(); return; }
        LivingEntity owner = owner(); if (owner == null || !owner.isAlive() || owner.level() != level) { discard(); return; }
        if (!isReleased()) {
            chargingTicks++;
            // On auto-release there is no return, so the flight code below runs in this same tick.
            if (chargingTicks > AUTO_RELEASE_TICKS) release();
            else {
                // While charging, hover in front of the owner's eyes without clipping into blocks
                Vec3 dir = owner.getViewVector(1.0F); setDirection(dir); Vec3 eye = owner.getEyePosition(); Vec3 at = eye.add(dir.scale(4.0));
                // If blocks stop the ray before 3.9 blocks, the sun is pulled back 0.35 short of
                // the hit, but never nearer than 0.6 to the eye; a hit at 2.0 places it at 1.65.
                Vec3 hit = NewSpellSystem.blockEnd(owner, eye, at); double distance = eye.distanceTo(hit); if (distance < 3.9) at = eye.add(dir.scale(Math.max(.6, distance - .35))); setPos(at);
                if (age % 5 == 0) refreshLight(level); if (age % 10 == 0 && owner instanceof ServerPlayer player) SpellSyncPayload.send(player); return;
            }
        }
        // Advance in sub-steps of at most half a block so collisions are not skipped
        Vec3 dir = direction(); double step = Math.max(.02, speed() / 20.0); double remaining = step;
        while (remaining > .0001 && !exploded) {
            double move = Math.min(.5, remaining); remaining -= move; Vec3 from = position(); Vec3 next = from.add(dir.scale(move));
            // Explodes at the last loaded position instead of entering an unloaded chunk.
            if (!level.hasChunkAt(BlockPos.containing(next))) { explode(level, from); return; }
            // Snaps to the centre of the blocking block so the explosion happens against it.
            BlockPos hard = hardBlock(level, from, next); if (hard != null) { setPos(hard.getX() + .5, hard.getY() + .5, hard.getZ() + .5); explode(level, position()); return; }
            destroyPath(level, next); pushCreatures(level, next, dir, owner); setPos(next); traveled += move;
            // Range is checked per sub-step, so the sun stops within one half-block move of the
            // limit.
            if (traveled >= range()) { explode(level, next); return; }
        }
        if (age % 5 == 0) refreshLight(level); if (age % 10 == 0 && owner instanceof ServerPlayer player) SpellSyncPayload.send(player);
    }

    private LivingEntity owner() { return ownerId != null && level() instanceof ServerLevel level && level.getEntity(ownerId) instanceof LivingEntity living ? living : null; }

    /**
     * Removes the old light only if that block is still the light block, and places a new one only
     * on an empty block, so other blocks are never overwritten.
     */
    private void refreshLight(ServerLevel level) {
        BlockPos now = blockPosition();
        if (lightPos != null && !lightPos.equals(now)) { if (level.getBlockState(lightPos).is(NewSpellContent.BLAZING_LIGHT.get())) level.setBlock(lightPos, Blocks.AIR.defaultBlockState(), 3); lightPos = null; }
        if (level.hasChunkAt(now) && level.isEmptyBlock(now)) { level.setBlock(now, NewSpellContent.BLAZING_LIGHT.get().defaultBlockState(), 3); lightPos = now; }
    }

    private void clearLight(ServerLevel level) { if (lightPos != null && level.getBlockState(lightPos).is(NewSpellContent.BLAZING_LIGHT.get())) level.setBlock(lightPos, Blocks.AIR.defaultBlockState(), 3); lightPos = null; }

    private BlockPos hardBlock(ServerLevel level, Vec3 from, Vec3 to) {
        // A sub-step is at most 0.5 blocks, so in tick this normally takes one sample at the
        // sub-step's end point.
        double radius = radius(); int samples = Math.max(1, (int) Math.ceil(from.distanceTo(to) / .5));
        for (int i = 1; i <= samples; i++) { Vec3 center = from.lerp(to, i / (double) samples); BlockPos found = hardBlockNear(level, center, radius); if (found != null) return found; }
        return null;
    }

    private BlockPos hardBlockNear(ServerLevel level, Vec3 center, double radius) {
        int r = (int) Math.ceil(radius); BlockPos origin = BlockPos.containing(center);
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            // The integer offsets are tested against the real radius, so with radius 1.2 only the
            // centre and its six face neighbours pass.
            if (x*x+y*y+z*z > radius*radius) continue; BlockPos pos = origin.offset(x, y, z); if (!level.hasChunkAt(pos)) continue;
            // Air and any block holding fluid never count as hard, so liquids are left to
            // destroyPath.
            BlockState state = level.getBlockState(pos); if (state.isAir() || !state.getFluidState().isEmpty()) continue; float hardness = state.getDestroySpeed(level, pos); if (hardness < 0.0F || hardness >= OBSIDIAN_HARDNESS) return pos;
        }
        return null;
    }

    /**
     * Works in three passes around the new position: it clears a core sphere of radius(), turns
     * stone-like blocks in a shell of radius + 1.2 into lava, and on even ages places fire within
     * radius + 3.
     */
    private void destroyPath(ServerLevel level, Vec3 center) {
        double radius = radius(); int r = (int) Math.ceil(radius); BlockPos origin = BlockPos.containing(center);
        for (int x=-r; x<=r; x++) for (int y=-r; y<=r; y++) for (int z=-r; z<=r; z++) {
            if (x*x+y*y+z*z > radius*radius) continue; BlockPos pos = origin.offset(x,y,z); if (!level.hasChunkAt(pos)) continue; BlockState state = level.getBlockState(pos); if (state.isAir()) continue;
            // Liquids are vaporised rather than removed, so they do not flow back into the tunnel.
            if (isLiquidBlock(state)) { vaporize(level, pos); continue; }
            float hardness = state.getDestroySpeed(level, pos); if (hardness < 0.0F || hardness >= OBSIDIAN_HARDNESS) continue; level.removeBlock(pos, false);
        }
        // At radius 1.0 the shell spans ceil(2.2) = 3 blocks each way; any core cells cleared
        // above are already air, so they are not turned to lava.
        int shell = (int) Math.ceil(radius + 1.2); double shellRadius = radius + 1.2; List<BlockPos> scorched = new ArrayList<>();
        for (int x=-shell; x<=shell; x++) for (int y=-shell; y<=shell; y++) for (int z=-shell; z<=shell; z++) {
            if (x*x+y*y+z*z > shellRadius*shellRadius) continue; BlockPos pos = origin.offset(x,y,z); if (!level.hasChunkAt(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (stoneLike(state)) { level.setBlockAndUpdate(pos, Blocks.LAVA.defaultBlockState()); scorched.add(pos); }
        }
        // Every lava position placed by this pass is handed to coolLavaLater together.
        NewSpellSystem.coolLavaLater(level, scorched);
        if (age % 2 == 0) igniteAround(level, center, radius + 3.0);
    }

    private static boolean stoneLike(BlockState state) { return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.BASE_STONE_NETHER) || state.is(BlockTags.STONE_BRICKS) || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES); }

    private void igniteAround(ServerLevel level, Vec3 center, double radius) {
        int r = (int) Math.ceil(radius); BlockPos origin = BlockPos.containing(center);
        for (int x=-r; x<=r; x++) for (int y=-r; y<=r; y++) for (int z=-r; z<=r; z++) {
            if (x*x+y*y+z*z > radius*radius) continue; BlockPos pos = origin.offset(x,y,z); if (!level.hasChunkAt(pos) || !level.isEmptyBlock(pos)) continue;
            // Fire is set only on empty cells that rest on a block with a solid render shape.
            BlockPos below = pos.below(); if (level.getBlockState(below).isSolidRender(level, below)) level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
        }
    }

    private void pushCreatures(ServerLevel level, Vec3 center, Vec3 dir, LivingEntity owner) {
        // The burn flag is true only on ages that are multiples of 20.
        double reach = radius() + .8; boolean burn = age % 20 == 0;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(reach), entity -> entity != owner && entity.isAlive() && NewSpellSystem.enemy(owner, entity))) {
            // Newly caught creatures are placed 0.55 × radius ahead of the centre.
            carried.add(victim.getUUID()); Vec3 push = center.add(dir.scale(radius() * .55)); moveCarried(victim, push);
        }
        // Keep dragging previously caught creatures until they die or fall more than 8 blocks behind
        Iterator<UUID> iterator = carried.iterator();
        while (iterator.hasNext()) {
            // A squared distance of 64 means creatures more than 8 blocks from the centre are
            // dropped.
            UUID id = iterator.next(); Entity entity = level.getEntity(id); if (!(entity instanceof LivingEntity victim) || !victim.isAlive() || victim.distanceToSqr(center) > 64.0) { iterator.remove(); continue; }
            // Caught creatures already within reach are left where they are; only stragglers are
            // pulled back in front.
            if (victim.distanceToSqr(center) > reach * reach) moveCarried(victim, center.add(dir.scale(radius() * .55)));
            if (burn && NewSpellSystem.enemy(owner, victim)) NewSpellSystem.damage(owner, victim, 16.0F, ElementType.FIRE);
        }
    }

    private static void moveCarried(LivingEntity victim, Vec3 at) {
        // Players are moved through their connection, keeping their current view rotation.
        if (victim instanceof ServerPlayer player) player.connection.teleport(at.x, at.y - .6, at.z, player.getYRot(), player.getXRot());
        else victim.teleportTo(at.x, at.y - .6, at.z);
        // Clearing the velocity and fall distance stops the creature from drifting or taking fall
        // damage, and hurtMarked pushes the new motion to the client.
        victim.setDeltaMovement(Vec3.ZERO); victim.hurtMarked = true; victim.resetFallDistance();
    }

    private void explode(ServerLevel level, Vec3 at) {
        if (exploded) return; exploded = true; LivingEntity owner = owner(); double radius = explosionRadius(); double damage = criticalDamage();
        if (owner != null) {
            // The filter measures distance from the target's bounding box, so large creatures
            // whose centre lies outside the radius can still be hit.
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius), entity -> entity.isAlive() && NewSpellSystem.enemy(owner, entity) && entity.getBoundingBox().distanceToSqr(at) <= radius*radius)) NewSpellSystem.damage(owner, victim, (float) damage, ElementType.FIRE);
            SpellEnvironmentSystem.igniteAt(level, at, owner);
        } else SpellEnvironmentSystem.igniteAt(level, at);
        destroyExplosion(level, at);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, Math.max(2, (int) Math.ceil(radius * .35)), radius * .22, radius * .22, radius * .22, 0.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5F, 0.72F + (float) Math.min(.35, radius * .01));
        // discard comes last, after the light is cleared and forgetSun is called.
        SpellVisualPayload.send(this, SpellDefinition.BLAZING_SUN, 1, -1, at, at, 32); clearLight(level); NewSpellSystem.forgetSun(ownerId, this); discard();
    }

    private void destroyExplosion(ServerLevel level, Vec3 at) {
        // Liquids evaporate over the full explosion radius first, and only then are blocks removed
        // within the capped limit, so fluid cannot refill the crater.
        double radius = explosionRadius(); evaporateLiquids(level, at, radius); double limit = Math.min(radius, MAX_DESTRUCTION_RADIUS); double limitSqr = limit*limit; int r = (int) Math.ceil(limit); BlockPos origin = BlockPos.containing(at);
        for (int x=-r; x<=r; x++) for (int y=-r; y<=r; y++) for (int z=-r; z<=r; z++) {
            if (x*x+y*y+z*z > limitSqr) continue; BlockPos pos = origin.offset(x,y,z); if (!level.hasChunkAt(pos)) continue; BlockState state = level.getBlockState(pos); if (state.isAir()) continue; float hardness = state.getDestroySpeed(level, pos); if (hardness < 0.0F || hardness >= OBSIDIAN_HARDNESS) continue; level.removeBlock(pos, false);
        }
    }

    /**
     * Requires both a LiquidBlock and a non-empty fluid state.
     */
    private static boolean isLiquidBlock(BlockState state) { return state.getBlock() instanceof LiquidBlock && !state.getFluidState().isEmpty(); }

    // Flag 18 = send to clients (2) without neighbour updates (16), so surrounding fluid does not flow back in
    private static void vaporize(ServerLevel level, BlockPos pos) { level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18); }

    private static void evaporateLiquids(ServerLevel level, Vec3 at, double radius) {
        int r = (int) Math.ceil(radius); BlockPos origin = BlockPos.containing(at); double radiusSqr = radius*radius; int steam = 0;
        for (int x=-r; x<=r; x++) for (int y=-r; y<=r; y++) for (int z=-r; z<=r; z++) {
            if (x*x+y*y+z*z > radiusSqr) continue; BlockPos pos = origin.offset(x,y,z); if (!level.hasChunkAt(pos)) continue; BlockState state = level.getBlockState(pos); if (!isLiquidBlock(state)) continue;
            boolean water = state.getFluidState().is(FluidTags.WATER); vaporize(level, pos);
            // Steam is capped at 96 emissions, each with a one-in-six chance per water block,
            // which keeps the particle count bounded in large lakes.
            if (water && steam < 96 && level.getRandom().nextInt(6) == 0) { steam++; level.sendParticles(ParticleTypes.CLOUD, pos.getX() + .5, pos.getY() + .9, pos.getZ() + .5, 3, .25, .12, .25, .02); }
        }
    }

    /**
     * Clears the light only on the server, then runs the same forgetSun cleanup as release and
     * explode.
     */
    @Override public void remove(RemovalReason reason) { if (!level().isClientSide && level() instanceof ServerLevel level) clearLight(level); NewSpellSystem.forgetSun(ownerId, this); super.remove(reason); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        // The carried set is saved as boolean tags keyed by UUID strings.
        if (ownerId != null) tag.putUUID(OWNER_TAG, ownerId); tag.putInt("Charge", charge()); tag.putBoolean("Released", isReleased()); tag.putFloat("Dx", (float) direction().x); tag.putFloat("Dy", (float) direction().y); tag.putFloat("Dz", (float) direction().z); tag.putInt("Age", age); tag.putInt("ChargingTicks", chargingTicks); tag.putDouble("Traveled", traveled); CompoundTag carriedTag = new CompoundTag(); for (UUID id : carried) carriedTag.putBoolean(id.toString(), true); tag.put("Carried", carriedTag); if (lightPos != null) tag.putLong("LightPos", lightPos.asLong());
    }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        // Charge is clamped to 0–18, the direction is renormalised, keys that are not UUIDs are
        // skipped, and a missing Owner leaves ownerId null, so the sun is discarded on its next
        // tick.
        ownerId = tag.hasUUID(OWNER_TAG) ? tag.getUUID(OWNER_TAG) : null; entityData.set(CHARGE, Math.max(0, Math.min(MAX_CHARGE, tag.getInt("Charge")))); entityData.set(RELEASED, tag.getBoolean("Released")); setDirection(new Vec3(tag.getFloat("Dx"), tag.getFloat("Dy"), tag.getFloat("Dz"))); age = tag.getInt("Age"); chargingTicks = tag.getInt("ChargingTicks"); traveled = tag.getDouble("Traveled"); carried.clear(); CompoundTag carriedTag = tag.getCompound("Carried"); for (String key : carriedTag.getAllKeys()) try { carried.add(UUID.fromString(key)); } catch (IllegalArgumentException ignored) {} lightPos = tag.contains("LightPos") ? BlockPos.of(tag.getLong("LightPos")) : null;
    }
}
