/*
 * Fires a hitscan shot for the palm-cannon arm implant. fire checks the implant, reads the power
 * level, traces a ray from the eye, then draws effects, deals damage and, at higher power, blows
 * up blocks. The power level is stored in the player's persistent data under POWER_KEY, and
 * cyclePower advances it. Two static maps keyed by player UUID throttle denial messages and record
 * the last arm state sent to clients; forget clears both maps and the stored power.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Resolves palm-cannon shots with a server-side ray cast: power cycling, damage, effects,
 * block destruction along the beam and syncing of the arm state to clients.
 */
public final class PalmCannonManager {
    /**
     * These values index RANGES, DAMAGES and the particle choice, so they must stay 0, 1 and 2.
     */
    public static final int POWER_SMALL = 0;
    public static final int POWER_MEDIUM = 1;
    public static final int POWER_LARGE = 2;

    private static final String POWER_KEY = "GeneratedModPalmCannonPower";
    /**
     * Per power level; for example large reaches 128 blocks and deals 250 damage.
     */
    private static final double[] RANGES = {40.0D, 64.0D, 128.0D};
    private static final float[] DAMAGES = {25.0F, 75.0F, 250.0F};
    private static final DustParticleOptions SMALL_BOLT = new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.35F), 1.35F);
    private static final DustParticleOptions MEDIUM_BOLT = new DustParticleOptions(new Vector3f(1.0F, 0.75F, 0.05F), 2.5F);
    private static final DustParticleOptions LARGE_BOLT = new DustParticleOptions(new Vector3f(1.0F, 0.95F, 0.1F), 4.5F);
    private static final SoundEvent WARDEN_SONIC_BOOM = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("minecraft", "entity.warden.sonic_boom"));
    /**
     * While the arm is active, its state is re-sent once every this many ticks even if it has not
     * changed.
     */
    private static final int STATE_HEARTBEAT_TICKS = 20;
    private static final int LARGE_POWER_COOLDOWN_TICKS = 400; // 20 seconds
    /**
     * Server-wide and held until forget runs or the entry is overwritten; entries for players who
     * never pass through forget stay in the map.
     */
    private static final Map<UUID, Long> LAST_DENIAL_NOTICE = new HashMap<>();
    private static final Map<UUID, Boolean> LAST_SYNCED_STATE = new HashMap<>();

    private PalmCannonManager() {
    }

    public static void cyclePower(ServerPlayer player) {
        if (!ImplantData.canUseImplants(player)
                || !ImplantData.hasImplant(player, ImplantSlotType.ARM, GeneratedMod.PALM_CANNON.get())) {
            showMissingImplantMessage(player);
            return;
        }

        // Cycles small, medium, large, then back; from large, (2 + 1) % 3 gives 0, which is small.
        int next = (power(player) + 1) % 3;
        player.getPersistentData().putInt(POWER_KEY, next);
        player.displayClientMessage(Component.translatable("message.generated_mod.palm_power", powerName(next)), true);
    }

    public static void fire(ServerPlayer player, float yaw, float pitch) {
        if (!canFire(player)) {
            showMissingImplantMessage(player);
            return;
        }
        // A successful attempt clears the throttle, so the next denial shows its message at once.
        LAST_DENIAL_NOTICE.remove(player.getUUID());

        int power = power(player);
        // Only large shots are gated by the item cooldown; small and medium can still fire while
        // it runs.
        if (power == POWER_LARGE && player.getCooldowns().isOnCooldown(GeneratedMod.PALM_CANNON.get())) {
            player.displayClientMessage(Component.translatable("message.generated_mod.palm_large_cooldown"), true);
            return;
        }

        player.swing(InteractionHand.MAIN_HAND, true);
        double range = RANGES[power];
        Vec3 direction = aimDirection(player, yaw, pitch);
        Ray ray = trace(player, range, direction);

        Vec3 eye = player.getEyePosition();
        Vec3 hitPosition = ray.end();
        // A horizontal vector perpendicular to the aim. When the player looks straight up or down,
        // x and z are near zero, so the code falls back to +x to avoid normalizing a zero vector.
        Vec3 right = new Vec3(-direction.z, 0.0D, direction.x);
        right = right.lengthSqr() < 0.000001D ? new Vec3(1.0D, 0.0D, 0.0D) : right.normalize();
        double side = player.getMainArm() == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        // Places the muzzle at the hand holding the implant. Facing +z with the right arm,
        // direction is (0,0,1) and right is (-1,0,0), so the muzzle is the eye plus (-0.34, -0.34,
        // 0.48).
        Vec3 muzzle = eye.add(direction.scale(0.48D))
                .add(right.scale(0.34D * side))
                .add(0.0D, -0.34D, 0.0D);
        spawnShotEffects(player, muzzle, hitPosition, direction, power);
        damageTarget(player, ray.hit(), direction, power);

        // Medium explodes only when the ray hit something. Large always explodes, even at the far
        // end of a miss, after first carving the beam path.
        if (power == POWER_MEDIUM && ray.hit().getType() != HitResult.Type.MISS) {
            explode(player, hitPosition, 4.0F, false);
        } else if (power == POWER_LARGE) {
            destroyBeamPath(player.serverLevel(), muzzle, hitPosition, player);
            explode(player, hitPosition, 8.0F, true);
            // The cooldown starts after the shot, so the large shot that triggered it still lands
            // in full.
            player.getCooldowns().addCooldown(GeneratedMod.PALM_CANNON.get(), LARGE_POWER_COOLDOWN_TICKS);
        }
    }

    /**
     * Drops every piece of state this class keeps for the player, so the next fire starts at small
     * power.
     */
    public static void forget(ServerPlayer player) {
        LAST_DENIAL_NOTICE.remove(player.getUUID());
        LAST_SYNCED_STATE.remove(player.getUUID());
        player.getPersistentData().remove(POWER_KEY);
    }

    public static void syncArmState(ServerPlayer player) {
        syncArmState(player, ImplantData.hasImplant(player, ImplantSlotType.ARM, GeneratedMod.PALM_CANNON.get())
                && ImplantData.canUseImplants(player));
    }

    /**
     * Sends a packet the first time a player is seen, when the state changes, or on a heartbeat
     * tick. The heartbeat phase comes from the entity id: id 45 gives 45 mod 20 = 5, so the packet
     * goes out on tick counts 5, 25, 45 and so on, which spreads players across ticks. A player
     * whose arm is inactive is re-sent nothing until the state changes.
     */
    public static void syncArmState(ServerPlayer player, boolean holding) {
        Boolean previous = LAST_SYNCED_STATE.get(player.getUUID());
        boolean heartbeat = holding && player.tickCount % STATE_HEARTBEAT_TICKS == Math.floorMod(player.getId(), STATE_HEARTBEAT_TICKS);
        if (previous != null && previous == holding && !heartbeat) {
            return;
        }

        LAST_SYNCED_STATE.put(player.getUUID(), holding);
        PacketDistributor.sendToAllPlayers(new ModNetworking.PalmCannonStatePayload(player.getId(), holding));
    }

    private static boolean canFire(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && ImplantData.canUseImplants(player)
                && ImplantData.hasImplant(player, ImplantSlotType.ARM, GeneratedMod.PALM_CANNON.get());
    }

    /**
     * An absent key reads as 0, which is small. floorMod maps any stored value, negative or too
     * large, into 0..2 before it is used as an array index.
     */
    private static int power(ServerPlayer player) {
        return Math.floorMod(player.getPersistentData().getInt(POWER_KEY), 3);
    }

    /**
     * Yaw and pitch arrive from the client; if they are not finite or the pitch lies outside
     * -90..90, the server's own look angle is used instead.
     */
    private static Vec3 aimDirection(ServerPlayer player, float yaw, float pitch) {
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch) || pitch < -90.0F || pitch > 90.0F) {
            return player.getLookAngle().normalize();
        }
        return Vec3.directionFromRotation(pitch, yaw).normalize();
    }

    /**
     * A block clip caps how far the shot can reach. The entity search covers the full range, and
     * an entity wins only if it is no farther than the block hit. On a miss, the end point is at
     * full range and the hit is the MISS block result.
     */
    private static Ray trace(ServerPlayer player, double range, Vec3 direction) {
        Vec3 eye = player.getEyePosition();
        Vec3 blockEnd = eye.add(direction.scale(range));
        BlockHitResult blockHit = player.serverLevel().clip(new ClipContext(
                eye, blockEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double maxDistance = blockHit.getType() == HitResult.Type.MISS
                ? range
                : eye.distanceTo(blockHit.getLocation());

        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                blockEnd,
                player.getBoundingBox().expandTowards(direction.scale(range)).inflate(1.0D),
                entity -> entity != player
                        && entity instanceof LivingEntity living
                        && living.isAlive()
                        && !living.isSpectator(),
                range * range);

        if (entityHit != null && eye.distanceTo(entityHit.getLocation()) <= maxDistance) {
            return new Ray(entityHit.getLocation(), entityHit);
        }
        return new Ray(blockHit.getType() == HitResult.Type.MISS ? blockEnd : blockHit.getLocation(), blockHit);
    }

    private static void damageTarget(ServerPlayer player, HitResult hit, Vec3 direction, int power) {
        if (!(hit instanceof EntityHitResult entityHit) || !(entityHit.getEntity() instanceof LivingEntity target)) {
            return;
        }

        // Clear the target's invulnerability frames so the shot always lands.
        target.invulnerableTime = 0;
        // Knockback applies only to small shots that hurt returns true for. The negated direction
        // pushes the target away from the shooter, and hurtMarked makes the new velocity reach
        // clients.
        if (target.hurt(player.damageSources().sonicBoom(player), DAMAGES[power]) && power == POWER_SMALL) {
            target.knockback(1.35D, -direction.x, -direction.z);
            target.hurtMarked = true;
        }
    }

    private static void spawnShotEffects(ServerPlayer player, Vec3 from, Vec3 to, Vec3 direction, int power) {
        Vec3 delta = to.subtract(from);
        // One particle point per step along the beam, clamped between 8 and 64 steps, or 128 for
        // large. A 20-block medium shot gives ceil(16) = 16 steps, so 17 points; a 100-block large
        // shot gives 150, which is clamped to 128.
        int steps = Math.max(8, Math.min(power == POWER_LARGE ? 128 : 64,
                (int) Math.ceil(delta.length() * (power == POWER_LARGE ? 1.5D : 0.8D))));
        DustParticleOptions bolt = power == POWER_SMALL ? SMALL_BOLT
                : power == POWER_MEDIUM ? MEDIUM_BOLT : LARGE_BOLT;

        for (int index = 0; index <= steps; index++) {
            Vec3 position = from.add(delta.scale(index / (double) steps));
            player.serverLevel().sendParticles(bolt, position.x, position.y, position.z,
                    power == POWER_LARGE ? 2 : 1, 0.025D, 0.025D, 0.025D, 0.0D);
            if (power == POWER_LARGE) {
                player.serverLevel().sendParticles(ParticleTypes.END_ROD, position.x, position.y, position.z,
                        1, 0.06D, 0.06D, 0.06D, 0.0D);
            }
        }
        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z,
                power == POWER_LARGE ? 35 : power == POWER_MEDIUM ? 24 : 14,
                0.25D, 0.25D, 0.25D, 0.16D);
        player.serverLevel().sendParticles(ParticleTypes.END_ROD, from.x, from.y, from.z,
                power == POWER_LARGE ? 12 : 5, direction.x * 0.08D, direction.y * 0.08D, direction.z * 0.08D, 0.02D);

        player.serverLevel().playSound(null, player.blockPosition(), GeneratedMod.PALM_CANNON_SOUND.get(),
                SoundSource.PLAYERS, 1.0F, power == POWER_LARGE ? 0.72F : power == POWER_MEDIUM ? 0.88F : 1.0F);
        player.serverLevel().playSound(null, to.x, to.y, to.z, SoundEvents.FIREWORK_ROCKET_BLAST,
                SoundSource.PLAYERS, power == POWER_LARGE ? 1.0F : 0.7F, power == POWER_LARGE ? 0.65F : 1.65F);
        if (power == POWER_LARGE) {
            player.serverLevel().playSound(null, to.x, to.y, to.z, WARDEN_SONIC_BOOM,
                    SoundSource.PLAYERS, 1.25F, 0.9F);
        }
    }

    private static void explode(ServerPlayer player, Vec3 position, float radius, boolean beam) {
        // The beam flag also turns on fire and doubles the emitter particles, so only large shots
        // set blocks alight.
        player.serverLevel().explode(player, position.x, position.y, position.z, radius,
                beam, Level.ExplosionInteraction.BLOCK);
        player.serverLevel().sendParticles(ParticleTypes.EXPLOSION_EMITTER, position.x, position.y, position.z,
                beam ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static void destroyBeamPath(ServerLevel level, Vec3 from, Vec3 to, ServerPlayer player) {
        Vec3 delta = to.subtract(from);
        // Samples two points per block of beam length and clears a 3x3x3 cube around each, drops
        // included. A 10-block beam gives 20 steps, so 21 cube centers. Air and bedrock are
        // skipped.
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 2.0D));
        for (int index = 0; index <= steps; index++) {
            BlockPos center = BlockPos.containing(from.add(delta.scale(index / (double) steps)));
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        BlockPos target = center.offset(x, y, z);
                        if (!level.getBlockState(target).isAir() && !level.getBlockState(target).is(Blocks.BEDROCK)) {
                            level.destroyBlock(target, true, player);
                        }
                    }
                }
            }
        }
    }

    private static void showMissingImplantMessage(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        // Throttles the message to at most once every 40 game ticks per player. The default is far
        // below any game time, so a player with no recorded notice is always shown it.
        if (now - LAST_DENIAL_NOTICE.getOrDefault(player.getUUID(), -4611686018427387904L) < 40L) {
            return;
        }
        // Says whether the implants lack power or the palm cannon is simply not installed.
        player.displayClientMessage(Component.translatable(ImplantData.canUseImplants(player)
                ? "message.generated_mod.no_palm_cannon" : "message.generated_mod.implants_unpowered"), true);
        LAST_DENIAL_NOTICE.put(player.getUUID(), now);
    }

    private static Component powerName(int power) {
        // Builds the key palm_power.generated_mod.<name>; any value other than 1 or 2 reads as
        // small.
        return Component.translatable("palm_power.generated_mod." + switch (power) {
            case POWER_MEDIUM -> "medium";
            case POWER_LARGE -> "large";
            default -> "small";
        });
    }

    /**
     * end is the impact point or the full-range point, and hit is the entity or block result that
     * produced it.
     */
    private record Ray(Vec3 end, HitResult hit) {
    }
}
