/*
 * Runs each player's Venus cast as an IshtarVenusState in ACTIVE. startCast picks a target ground
 * point and freezes the area around it, and tickServer runs once per server tick. Each tick holds
 * the caster in the air and keeps the freeze until IMPACT_START_TICK, the impact and fireball
 * strikes land at their ticks, and the crater is carved one shell at a time. The state's tick
 * counter drives every phase and keeps counting GRACE_TICKS past TOTAL_TICKS before the entry is
 * dropped. stopCast, cleanupPlayer and clearAll drop entries early and give frozen entities their
 * recorded flags back.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of Ishtar's Venus cast, in the shape of LionKingRhongomyniadManager: the caster is
 * lifted over the origin by IshtarVenusState.getCasterYOffset() with the hotbar locked, living
 * entities and projectiles around the target are frozen until the impact, the impact and the
 * fireball strike the target ground point and a crater is carved shell by shell (game rule), and the
 * cast ends at TOTAL_TICKS. The damage amounts and radii are not written in the code; the ones
 * below are this class's choice (README).
 */
public class IshtarVenusManager {
    /**
     * A concurrent map, so tickServer can drop entries through its iterator.
     */
    private static final Map<UUID, IshtarVenusState> ACTIVE = new ConcurrentHashMap<>();

    /**
     * How far ahead the target is placed when the look ray hits no block.
     */
    public static final double DEFAULT_TARGET_DIST = 96.0D;
    /**
     * Half-width of the freeze cube, centred on the target, not on the caster.
     */
    public static final double FREEZE_RADIUS = 200.0D;
    public static final double IMPACT_RADIUS = 48.0D;
    /**
     * Damage at the target point; strike scales both damages down to 55% at the edge of their
     * radius.
     */
    public static final float IMPACT_DAMAGE = 3000.0F;
    public static final double FIREBALL_RADIUS = 64.0D;
    public static final float FIREBALL_DAMAGE = 6000.0F;
    /**
     * Number of one-block shells carved, so the crater reaches 32 blocks from the target.
     */
    public static final int CRATER_RADIUS = 32;
    /**
     * Ticks past TOTAL_TICKS during which the entry, and with it isInvincible, remains.
     */
    public static final int GRACE_TICKS = 40;

    public static boolean isCasting(UUID playerId) {
        IshtarVenusState state = ACTIVE.get(playerId);
        // False during grace ticks, when the entry is listed but finished.
        return state != null && !state.finished;
    }

    /** Invincible while listed: the cast and its grace ticks. */
    public static boolean isInvincible(UUID playerId) {
        return ACTIVE.containsKey(playerId);
    }

    public static boolean startCast(ServerPlayer player) {
        UUID id = player.getUUID();
        if (RhongomyniadServerHandler.isCinematicCasting(id)) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();
        float yaw = player.getYRot();
        // The target is chosen once here; impact, fireball and crater all use it.
        Vec3 target = computeTargetGroundCenter(level, player, origin, yaw);
        IshtarVenusState state = new IshtarVenusState(id, level.dimension(), origin, target, yaw, player.getXRot());
        ACTIVE.put(id, state);

        player.setDeltaMovement(Vec3.ZERO);
        player.setNoGravity(true);
        player.fallDistance = 0.0F;
        RhongomyniadServerHandler.lockHotbarSlot(player);

        captureAndFreezeEntities(level, player, state);
        ModNetwork.sendIshtarVenusState(level, state, (byte) 0);
        return true;
    }

    private static Vec3 computeTargetGroundCenter(ServerLevel level, ServerPlayer player, Vec3 origin, float yaw) {
        Vec3 eye = player.getEyePosition();
        // The look ray reaches 96 + 36 = 132 blocks; a block hit within that is the target as
        // found.
        Vec3 rayEnd = eye.add(player.getLookAngle().normalize().scale(DEFAULT_TARGET_DIST + 36.0D));
        BlockHitResult hit = level.clip(new ClipContext(eye, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() == HitResult.Type.BLOCK) {
            return hit.getLocation();
        }
        // The fallback is 96 blocks along the yaw, ignoring pitch. The angle is negated before sin
        // and cos, so yaw 0 gives +z and yaw 90 gives -x.
        float yawRad = -yaw * Mth.DEG_TO_RAD;
        double tx = origin.x + Mth.sin(yawRad) * DEFAULT_TARGET_DIST;
        double tz = origin.z + Mth.cos(yawRad) * DEFAULT_TARGET_DIST;
        int surfY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(tx), Mth.floor(tz));
        // The caster's own height is used when the surface is within 2 of the world's bottom or
        // more than 64 above or below the caster.
        double ty = surfY <= level.getMinBuildHeight() + 2 || Math.abs(surfY - origin.y) > 64.0D ? origin.y : surfY;
        return new Vec3(tx, ty, tz);
    }

    public static boolean stopCast(ServerPlayer player) {
        // Ends at once with no grace ticks. The result is false when no cast was listed, though
        // hotbar and gravity are reset either way.
        IshtarVenusState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendIshtarVenusState(player.serverLevel(), state, (byte) 1);
            return true;
        }
        return false;
    }

    /**
     * Like stopCast without a result; the unfreeze and packet are skipped when the player has no
     * level.
     */
    public static void cleanupPlayer(ServerPlayer player) {
        IshtarVenusState state = ACTIVE.remove(player.getUUID());
        RhongomyniadServerHandler.unlockHotbarSlot(player.getUUID());
        player.setNoGravity(false);
        if (state != null && player.serverLevel() != null) {
            unfreezeAllEntities(player.serverLevel(), state);
            ModNetwork.sendIshtarVenusState(player.serverLevel(), state, (byte) 1);
        }
    }

    public static void clearAll(MinecraftServer server) {
        if (server != null) {
            // Restores frozen entities only; hotbar locks and the casters' gravity are not touched
            // here.
            for (IshtarVenusState state : ACTIVE.values()) {
                ServerLevel level = server.getLevel(state.dimension);
                if (level != null) {
                    unfreezeAllEntities(level, state);
                }
            }
        }
        ACTIVE.clear();
    }

    public static void tickServer(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, IshtarVenusState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            IshtarVenusState state = it.next().getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(state.playerId);
            // Leaving, dying or changing dimension ends the cast at once, with no grace ticks.
            if (player == null || !player.isAlive() || !player.level().dimension().equals(state.dimension)) {
                ServerLevel dimLevel = server.getLevel(state.dimension);
                if (dimLevel != null) {
                    unfreezeAllEntities(dimLevel, state);
                }
                if (player != null) {
                    player.setNoGravity(false);
                }
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                it.remove();
                continue;
            }
            if (state.finished) {
                // grace ticks after the landing: tick counts on past TOTAL_TICKS
                player.fallDistance = 0.0F;
                // E.g. a cast that finished at tick TOTAL_TICKS stays listed until the counter
                // reaches TOTAL_TICKS + 40.
                if (++state.tick >= IshtarVenusState.TOTAL_TICKS + GRACE_TICKS) {
                    it.remove();
                }
                continue;
            }

            ServerLevel level = player.serverLevel();
            player.setDeltaMovement(Vec3.ZERO);
            player.setNoGravity(true);
            player.fallDistance = 0.0F;
            // The caster is held above the origin by the state's offset and pulled back when more
            // than 0.2 blocks away.
            Vec3 held = state.origin.add(0.0D, state.getCasterYOffset(), 0.0D);
            if (player.position().distanceToSqr(held) > 0.04D) {
                player.teleportTo(held.x, held.y, held.z);
            }
            RhongomyniadServerHandler.enforceLockedHotbarSlot(player);

            int tick = state.tick;
            // Before the impact the area is recaptured every 10 ticks and held still. From the
            // impact on, the freeze is lifted once, since unfreezeAllEntities empties the map.
            if (tick < IshtarVenusState.IMPACT_START_TICK) {
                if (tick % 10 == 0) {
                    captureAndFreezeEntities(level, player, state);
                }
                maintainFrozenEntities(level, state);
            } else if (!state.frozenEntities.isEmpty()) {
                unfreezeAllEntities(level, state);
            }

            // The done flags keep each strike to a single run.
            if (tick == IshtarVenusState.IMPACT_START_TICK && !state.initialImpactDone) {
                state.initialImpactDone = true;
                strike(level, player, state, IMPACT_DAMAGE, IMPACT_RADIUS);
            }
            if (tick == IshtarVenusState.FIREBALL_START_TICK && !state.fireballDetonationDone) {
                state.fireballDetonationDone = true;
                strike(level, player, state, FIREBALL_DAMAGE, FIREBALL_RADIUS);
            }
            // One crater shell every 2 ticks from the fireball to the aftermath.
            if (tick >= IshtarVenusState.FIREBALL_START_TICK && tick < IshtarVenusState.AFTERMATH_TICK
                    && tick % 2 == 0 && state.carvedShellCursor < CRATER_RADIUS
                    && NoblePhantasmDestruction.isTerrainDestructionAllowed(level)) {
                // Shell k removes blocks at squared distance k² up to (k+1)². All 32 shells take
                // 64 ticks, so shells not reached by AFTERMATH_TICK are never carved. While the
                // rule forbids destruction the cursor does not move.
                carveShell(level, state, state.carvedShellCursor, state.carvedShellCursor + 1);
                state.carvedShellCursor++;
            }

            // tick is raised before the check, so the cast finishes on the tick it reaches
            // TOTAL_TICKS.
            state.tick++;
            if (state.tick >= IshtarVenusState.TOTAL_TICKS) {
                unfreezeAllEntities(level, state);
                state.finished = true;
                RhongomyniadServerHandler.unlockHotbarSlot(state.playerId);
                player.setNoGravity(false);
                player.setDeltaMovement(Vec3.ZERO);
                ModNetwork.sendIshtarVenusState(level, state, (byte) 1);
            }
        }
    }

    private static void strike(ServerLevel level, ServerPlayer caster, IshtarVenusState state, float damage, double radius) {
        Vec3 c = state.targetCenter;
        // The box is trimmed to a sphere by the distance check below; allies, spectators and the
        // caster are left out.
        List<Entity> targets = level.getEntities(caster, new AABB(c, c).inflate(radius),
                e -> e.isAlive() && !e.isSpectator() && e != caster && !e.isAlliedTo(caster));
        DamageSource src = level.damageSources().indirectMagic(caster, caster);
        for (Entity entity : targets) {
            double dist = entity.position().distanceTo(c);
            if (dist > radius || !(entity instanceof LivingEntity living)) {
                continue;
            }
            // Zeroed so the hurt cooldown of a recent hit, such as the impact before the fireball,
            // does not cut this damage.
            living.invulnerableTime = 0;
            // Scale is 1 - 0.45 × dist / radius, kept within 0.55 to 1; e.g. the impact at 24 of
            // 48 blocks deals 3000 × 0.775 = 2325.
            DamagePenetration.hurt(living, src, damage * (float) Mth.clamp(1.0D - dist / radius * 0.45D, 0.55D, 1.0D));
            living.igniteForSeconds(8.0F);
        }
    }

    private static void carveShell(ServerLevel level, IshtarVenusState state, int rIn, int rOut) {
        BlockPos center = BlockPos.containing(state.targetCenter);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -rOut; dx <= rOut; dx++) {
            for (int dy = -rOut; dy <= rOut; dy++) {
                for (int dz = -rOut; dz <= rOut; dz++) {
                    int d2 = dx * dx + dy * dy + dz * dz;
                    // Keeps blocks with rIn² ≤ d² < rOut²: shell 0 to 1 is only the centre block,
                    // and shell 1 to 2 holds the blocks at squared distance 1 to 3.
                    if (d2 < rIn * rIn || d2 >= rOut * rOut) {
                        continue;
                    }
                    pos.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState bs = level.getBlockState(pos);
                    if (NoblePhantasmDestruction.canShatter(level, pos, bs)) {
                        // Flag 3 updates neighbours and sends the change to clients.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    private static void captureAndFreezeEntities(ServerLevel level, ServerPlayer caster, IshtarVenusState state) {
        // A cube of half-width 200 around the target; players, the caster included, are never
        // frozen.
        AABB box = new AABB(state.targetCenter, state.targetCenter).inflate(FREEZE_RADIUS);
        List<Entity> nearby = level.getEntities(caster, box, e -> e.isAlive() && !(e instanceof Player)
                && (e instanceof LivingEntity || e instanceof Projectile));
        for (Entity e : nearby) {
            // Entities already recorded are skipped so their original flags stay intact.
            if (state.frozenEntities.containsKey(e.getUUID())) {
                continue;
            }
            state.frozenEntities.put(e.getUUID(), new IshtarVenusState.FrozenEntityData(
                    e.position(), e.getYRot(), e.getXRot(), e instanceof Mob mob && mob.isNoAi(), e.isNoGravity()));
            if (e instanceof Mob mob) {
                mob.setNoAi(true);
            }
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            e.hurtMarked = true;
        }
    }

    private static void maintainFrozenEntities(ServerLevel level, IshtarVenusState state) {
        for (Map.Entry<UUID, IshtarVenusState.FrozenEntityData> entry : state.frozenEntities.entrySet()) {
            Entity e = level.getEntity(entry.getKey());
            // Unloaded or dead entities are skipped but keep their records for the restore.
            if (e == null || !e.isAlive()) {
                continue;
            }
            IshtarVenusState.FrozenEntityData rec = entry.getValue();
            // Unlike the capture step, AI is not forced off again here, while yaw and pitch are
            // put back every tick.
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            // Snaps back beyond 0.05 blocks (0.0025 squared).
            if (e.position().distanceToSqr(rec.pos) > 0.0025D) {
                e.setPos(rec.pos.x, rec.pos.y, rec.pos.z);
            }
            e.setYRot(rec.yRot);
            e.setXRot(rec.xRot);
            e.fallDistance = 0.0F;
        }
    }

    private static void unfreezeAllEntities(ServerLevel level, IshtarVenusState state) {
        for (Map.Entry<UUID, IshtarVenusState.FrozenEntityData> entry : state.frozenEntities.entrySet()) {
            IshtarVenusState.FrozenEntityData data = entry.getValue();
            // Entities not currently loaded get their flags back when they are next loaded.
            RhongomyniadServerHandler.restoreNowOrWhenLoaded(level, entry.getKey(), data.pos, e -> {
                if (e instanceof Mob mob) {
                    mob.setNoAi(data.hadNoAi);
                }
                e.setNoGravity(data.hadNoGravity);
            });
        }
        // The emptied map makes tickServer's isEmpty check skip further unfreezes after the
        // impact.
        state.frozenEntities.clear();
    }
}
