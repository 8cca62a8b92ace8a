/*
 * Runs the gate ability on the server as a per-player state machine keyed by UUID. handleAction
 * handles three action bytes. USE opens a Session (phase 1), then, once it is at least 6 ticks
 * old, switches it to firing (phase 2). NEXT and PREV rotate the player's stored volley. tick must
 * be called per ServerLevel each server tick: it advances sessions in that dimension and drops any
 * that finish or whose player is gone. Each change is sent to every player in the level as phase,
 * seed, count and volley ordinal, with phase 0 meaning closed. The Dominion volley is handed to
 * BabylonDominionManager instead of opening a session.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 王之财宝服务端状态机：打开 → 齐射 → 消散。
 *
 * <p>放出的每件武器都是 {@link GateOfBabylonProjectile}，按阵势序列有间隔地朝瞄准点齐射。</p>
 */
public final class GateOfBabylonAbility {
    /**
     * These are the action codes received in handleAction.
     */
    public static final byte ACTION_USE = 0;
    public static final byte ACTION_NEXT = 1;
    public static final byte ACTION_PREV = 2;

    /**
     * Keying by player UUID allows at most one open session per player. Both maps are shared
     * static state.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /** 每名玩家当前选择的阵势 */
    private static final Map<UUID, GateOfBabylonData.Volley> VOLLEYS = new HashMap<>();

    private GateOfBabylonAbility() {
    }

    /** USE：持门具时开门，门开后再次使用则朝瞄准点齐射。NEXT/PREV：切换阵势。 */
    public static void handleAction(ServerPlayer player, byte action) {
        if (player == null) {
            return;
        }
        if (RhongomyniadServerHandler.isCinematicCasting(player.getUUID())) {
            return; // 电影施法期间不响应。
        }
        Session current = SESSIONS.get(player.getUUID());
        // A dead or spectating player, or one outside a server level, only gets a closed state
        // echoed back. Any existing session is left for tick to end.
        if (!player.isAlive() || player.isSpectator() || !(player.level() instanceof ServerLevel serverLevel)) {
            ModNetwork.sendGateState(player, player.getUUID(), (byte) 0, 0L, 0,
                    (byte) volley(player).ordinal());
            return;
        }
        if (action == ACTION_NEXT || action == ACTION_PREV) {
            // 未持门具又无会话时不改写阵势，只回发当前状态
            if (!holdsGateTool(player) && current == null) {
                ModNetwork.sendGateState(player, player.getUUID(), (byte) 0, 0L, 0,
                        (byte) volley(player).ordinal());
                return;
            }
            // The stored volley rotates by one step. The change is stored even if the session is
            // then closed.
            GateOfBabylonData.Volley changed = volley(player).shift(action == ACTION_NEXT ? 1 : -1);
            VOLLEYS.put(player.getUUID(), changed);
            // Switching to Dominion closes any open classic portals; other tiers reopen them
            // with the new volley.
            if (changed.isDominion() && current != null && current.phase == 1) {
                SESSIONS.remove(player.getUUID());
                current = null;
            } else if (current != null && current.phase == 1) {
                // Reopening rolls a new seed and count and resets age to 0, so the 6-tick wait
                // before firing starts over.
                current.reopen(serverLevel, changed);
            }
            // With no session left, viewers get phase 0, seed 0 and count 0 with the new volley.
            broadcastState(serverLevel, player.getUUID(),
                    current == null ? 0 : current.phase,
                    current == null ? 0L : current.seed,
                    current == null ? 0 : current.count,
                    changed);
            return;
        }

        // ── USE ───────────────────────────────────────────────────────────
        // 只有持门具才能起势
        if (!holdsGateTool(player)) {
            return;
        }
        // Dominion 阵势交由 BabylonDominionManager 处理
        if (volley(player).isDominion()) {
            BabylonDominionManager.startCast(player);
            return;
        }
        // The first USE opens the gate. A later USE fires only in phase 1 after at least 6 ticks.
        // USE while firing, or too early, does nothing.
        if (current == null) {
            Session session = new Session(player.getUUID(), serverLevel.dimension());
            session.reopen(serverLevel, volley(player));
            SESSIONS.put(player.getUUID(), session);
            GateOfBabylonSounds.rippleOpen(serverLevel, player.position(), session.count);
            broadcastState(serverLevel, player.getUUID(), session.phase, session.seed, session.count,
                    volley(player));
        } else if (current.phase == 1 && current.age >= 6) {
            // The seed and count are unchanged, so clients keep the same portal layout while
            // firing.
            current.beginFiring(serverLevel, player);
            broadcastState(serverLevel, player.getUUID(), current.phase, current.seed, current.count,
                    volley(player));
        }
    }

    public static void tick(ServerLevel serverLevel) {
        if (SESSIONS.isEmpty()) {
            return;
        }
        // Finished IDs are collected and removed after the loop, because removing during iteration
        // over values() would throw.
        List<UUID> finished = new ArrayList<>();
        for (Session session : SESSIONS.values()) {
            // Sessions in other dimensions are skipped here and advance when tick runs for their
            // own level.
            if (!session.dimension.equals(serverLevel.dimension())) {
                continue;
            }
            Player online = serverLevel.getPlayerByUUID(session.playerId);
            // An offline, dead or spectating caster ends the session without ticking it.
            if (!(online instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator()) {
                finished.add(session.playerId);
                continue;
            }
            if (!session.tick(serverLevel, player)) {
                finished.add(session.playerId);
            }
        }
        for (UUID id : finished) {
            // Each removed session is announced as closed, with the player's stored volley or
            // MEDIUM if none.
            SESSIONS.remove(id);
            broadcastState(serverLevel, id, 0, 0L, 0,
                    VOLLEYS.getOrDefault(id, GateOfBabylonData.Volley.MEDIUM));
        }
    }

    public static void close(ServerLevel serverLevel, Player player) {
        // The close state is broadcast only if a session actually existed.
        if (SESSIONS.remove(player.getUUID()) != null) {
            broadcastState(serverLevel, player.getUUID(), 0, 0L, 0,
                    volley(player));
        }
    }

    public static boolean isActive(Player player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /**
     * Only the stored volley is cleared; an open session stays in SESSIONS.
     */
    public static void forget(UUID playerId) {
        if (playerId != null) {
            VOLLEYS.remove(playerId);
        }
    }

    private static void broadcastState(ServerLevel serverLevel, UUID casterId, int phase, long seed,
                                       int count, GateOfBabylonData.Volley volley) {
        for (ServerPlayer viewer : serverLevel.players()) {
            ModNetwork.sendGateState(viewer, casterId, (byte) phase, seed, count, (byte) volley.ordinal());
        }
    }

    /**
     * Players who never switched volley get MEDIUM.
     */
    private static GateOfBabylonData.Volley volley(Player player) {
        return VOLLEYS.getOrDefault(player.getUUID(), GateOfBabylonData.Volley.MEDIUM);
    }

    /**
     * 主手、副手或背包中是否有 EA 钥匙或 EA 剑。
     */
    public static boolean holdsGateTool(Player player) {
        if (player == null) {
            return false;
        }
        // Hands are checked first, then the main inventory list. Either item counts.
        if (isGateTool(player.getMainHandItem()) || isGateTool(player.getOffhandItem())) {
            return true;
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            if (isGateTool(inv.items.get(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGateTool(ItemStack stack) {
        return stack.is(GeneratedMod.EA_KEY.get()) || stack.is(GeneratedMod.EA_SWORD.get());
    }

    /** 视线所指之处（最远 96 格），取较近的方块或活体命中点。 */
    public static Vec3 aimPoint(Level level, Player player) {
        // A 96-block ray from the eyes is tested against block collision shapes, ignoring fluids.
        // A living, non-spectator entity other than the caster inside the ray's box (grown by 1)
        // wins if it is closer.
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 view = player.getViewVector(1.0F).normalize();
        Vec3 end = eye.add(view.scale(96.0D));
        Vec3 point = end;
        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (block.getType() != HitResult.Type.MISS) {
            point = block.getLocation();
        }
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, player, eye, end,
                new AABB(eye, end).inflate(1.0D),
                entity -> entity instanceof LivingEntity living && living != player && living.isAlive()
                        && !living.isSpectator());
        // Squared distances are compared, which gives the same order as real distances without a
        // square root.
        if (entityHit != null && entityHit.getLocation().distanceToSqr(eye) < point.distanceToSqr(eye)) {
            point = entityHit.getLocation();
        }
        return point;
    }

    /**
     * One player's open or firing gate. Phase 1 means open, phase 2 means firing.
     */
    private static final class Session {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        /**
         * This per-session generator only jitters aim. The seed and count come from the level's
         * random.
         */
        private final Random random = new Random();
        private int phase = 1;
        private long seed;
        private int count;
        private int age;
        private int fireAge;
        private List<GateOfBabylonData.Portal> portals = List.of();
        private List<GateOfBabylonData.Shot> shots = List.of();
        /**
         * nextShot indexes the next unfired entry in shots. lastShotTick is the tick of the final
         * entry and sets when the session ends.
         */
        private int nextShot;
        private int lastShotTick;

        private Session(UUID playerId, ResourceKey<Level> dimension) {
            this.playerId = playerId;
            this.dimension = dimension;
        }

        /** 开门（或换阵势重开）：新种子决定门阵与发射序列 */
        private void reopen(ServerLevel serverLevel, GateOfBabylonData.Volley volley) {
            // A fresh seed rebuilds both portals and schedule from the same value, which is what
            // clients receive.
            this.seed = serverLevel.random.nextLong();
            this.count = volley.roll(serverLevel.random);
            this.portals = GateOfBabylonData.portals(seed, count);
            this.shots = GateOfBabylonData.schedule(seed, count, volley);
            this.age = 0;
            this.fireAge = 0;
            this.nextShot = 0;
            this.phase = 1;
        }

        private void beginFiring(ServerLevel serverLevel, ServerPlayer player) {
            this.phase = 2;
            this.fireAge = 0;
            this.nextShot = 0;
            // An empty schedule gives 0, so the session ends after the 26-tick fade alone.
            this.lastShotTick = shots.isEmpty() ? 0 : shots.get(shots.size() - 1).tick();
            GateOfBabylonSounds.volleyRelease(serverLevel, player.position(), count);
        }

        private boolean tick(ServerLevel serverLevel, ServerPlayer player) {
            age++;
            // In phase 1 nothing fires. The session returns false once age reaches 900 ticks (45
            // s), which closes the gate.
            if (phase == 1) {
                // The echo plays once, at age 12, and only for counts of 40 or more.
                if (age == 12 && count >= 40) {
                    GateOfBabylonSounds.rippleEcho(serverLevel, player.position(), count);
                }
                // 张开太久未下令，门自行合上
                return age < 900;
            }

            fireAge++;
            Vec3 casterPos = player.position();
            float yaw = player.getYRot();
            // While shots remain and after fireAge 14, an extra release sound plays every 16 ticks
            // for counts of 40 or more, otherwise every 22. For example, with count 40 it plays at
            // fireAge 16, 32, 48 and so on.
            int interval = count >= 40 ? 16 : 22;
            if (nextShot < shots.size() && fireAge > 14
                    && (fireAge % interval) == 0) {
                GateOfBabylonSounds.volleyRelease(serverLevel, casterPos, count);
            }
            // This records whether shots remained before this tick, so the dissolve sound plays
            // only on the tick the last one goes out, and never for an empty schedule.
            boolean firedAny = nextShot < shots.size();
            // Every shot whose tick has been reached goes out, in list order. Several can fire in
            // one tick.
            while (nextShot < shots.size() && fireAge >= shots.get(nextShot).tick()) {
                fire(serverLevel, player, shots.get(nextShot), casterPos, yaw);
                nextShot++;
            }
            // After the last shot, the return below keeps the session for 26 more ticks. With a
            // last shot tick of 60, it returns true through fireAge 86 and false at 87.
            if (firedAny && nextShot >= shots.size()) {
                // 最后一枚发射后播放消散音效
                GateOfBabylonSounds.dissolve(serverLevel, casterPos);
            }
            // 全部发射后再保留 26 tick 供门消散
            return nextShot < shots.size() || fireAge <= lastShotTick + 26;
        }

        private void fire(ServerLevel serverLevel, ServerPlayer player, GateOfBabylonData.Shot shot,
                          Vec3 casterPos, float yaw) {
            // A shot with an out-of-range portal index is skipped, but the caller still counts it
            // as fired.
            if (shot.portal() < 0 || shot.portal() >= portals.size()) {
                return;
            }
            GateOfBabylonData.Portal portal = portals.get(shot.portal());
            // Portal positions come from the caster's current position and yaw, so the gate
            // follows the player while firing.
            Vec3 origin = GateOfBabylonData.portalWorld(casterPos, yaw, portal);
            // 每枚在瞄准点周围随机偏移
            Vec3 aim = aimPoint(serverLevel, player);
            Vec3 axis = aim.subtract(origin);
            // If the aim lands on the portal itself, the caster's view vector is used as the axis.
            if (axis.lengthSqr() < 1.0E-6D) {
                axis = player.getViewVector(1.0F);
            }
            axis = axis.normalize();
            // World up is the reference unless the axis is within about 20 degrees of vertical
            // (|y| ≥ 0.94). In that case x is used so the cross product does not collapse.
            Vec3 reference = Math.abs(axis.y) < 0.94D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            Vec3 side = axis.cross(reference).normalize();
            Vec3 up = side.cross(axis).normalize();
            // The angle covers a full turn. Taking the square root of the radius spreads hits
            // evenly over a disc of radius 0.62 around the aim point.
            double angle = random.nextDouble() * 6.2831854820251465D;
            double radius = Math.sqrt(random.nextDouble()) * 0.62D;
            Vec3 jittered = aim.add(side.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius));
            Vec3 direction = jittered.subtract(origin);
            // This fallback keeps normalize from acting on a zero vector when the jittered point
            // coincides with the origin.
            if (direction.lengthSqr() < 1.0E-6D) {
                direction = axis;
            }
            direction = direction.normalize();

            // The launch point moves forward from the portal along the yaw facing by an offset
            // that depends on portal scale and weapon kind.
            int kind = GateOfBabylonData.weaponKind(portal.weapon());
            // 出膛点沿朝向前移至炮口
            Vec3 muzzle = origin.add(GateOfBabylonData.facing(yaw)
                    .scale(GateOfBabylonData.muzzleOffset(portal.scale(), kind)));
            GateOfBabylonProjectile.fire(serverLevel, player, kind,
                    GateOfBabylonData.weaponRenderScale(portal.scale()), muzzle, direction);
        }
    }
}
