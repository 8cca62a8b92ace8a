/*
 * Runs the server side of a sword's skill set for each player: a short step blink or a long blink
 * along the view ray, a ten-hit timed strike on a locked target, placement of up to MAX_PHANTOMS
 * stationary phantom entities, and a volley in which each phantom fires a laser in turn before all
 * are recalled. The public entry points check their input and write fields of a per-player Gaze
 * record held in a concurrent map keyed by UUID. The END phase of each server tick counts
 * cooldowns down and advances the strike and volley state machines, then sends a nine-value
 * snapshot to the client only when it differs from the last one sent. Death, logout, dimension
 * change and server stop discard the records, and a hurt handler cancels or quarters some damage
 * for players wearing the wings item.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.item.GazeKatanaItem;
import cn.ixvemex.generated.blinkberserker.item.ZechengWingsItem;
import cn.ixvemex.generated.blinkberserker.network.GazeSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "blink_berserker")
public final class GazeSkillEvents {

    /**
     * Enforced in tryPlacePhantom after stale ids are pruned, so dead phantoms do not count toward
     * the cap.
     */
    public static final int MAX_PHANTOMS = 6;
    /**
     * Also divides the full turn, so with no steering input each hit is rotated 36 degrees further
     * around the strike's base yaw.
     */
    public static final int STRIKE_COUNT = 10;

    /**
     * The short blink probes whole-block steps from 1 to this distance, eight steps in all.
     */
    private static final double SHORT_DIST = 8.0;
    /**
     * Length of the long-blink view ray, and also the cap on how far findLookLanding backs off
     * from the ray's end.
     */
    private static final double LONG_MAX = 36.0;
    /**
     * Checked only when a strike starts; later hits do not recheck the distance.
     */
    private static final double STRIKE_LOCK = 64.0;
    /**
     * The first hit lands two ticks after the strike starts and each later hit follows this many
     * ticks on, so ten hits span 2 + 9 * 13 = 119 ticks.
     */
    private static final int STRIKE_BEAT = 13;
    /**
     * Measured from the player's position to the bottom centre of the chosen block.
     */
    private static final double PLACE_RANGE = 20.0;
    // 激光锁敌距离
    private static final double LASER_LOCK = 64.0;
    /**
     * Set once the recall finishes, and sent to the client as the volley's maximum cooldown.
     */
    private static final int VOLLEY_CD = 60;
    private static final int STRIKE_CD_FULL = 200;
    private static final int STRIKE_CD_LOST = 40;

    /**
     * Entries are created lazily by gaze() and removed by clearAll or on server stop.
     */
    private static final Map<UUID, Gaze> GAZES = new ConcurrentHashMap<>();
    private static final double BLINK_KEEP_SPEED = 0.5;

    private GazeSkillEvents() {
    }

    
    /**
     * Uses GAZES.get rather than gaze(), so no record is created here. A non-ServerPlayer owner, a
     * player with no record, or stored input whose squared length is below 0.01 (a stick length
     * under 0.1) all return the fallback.
     */
    public static float liveSteerYaw(Entity owner, float fallbackYaw) {
        if (!(owner instanceof ServerPlayer sp)) {
            return fallbackYaw;
        }
        Gaze g = GAZES.get(sp.m_20148_());
        if (g == null || (g.steerForward * g.steerForward + g.steerStrafe * g.steerStrafe) < 0.01f) {
            return fallbackYaw;
        }
        return inputYaw(sp.m_146908_(), g.steerForward, g.steerStrafe);
    }

    
    /**
     * A failed landing search still costs a 5-tick lockout, which damps repeated presses. On
     * success the cooldown is 30 ticks for the long blink and 10 for the short one, and blinkCdMax
     * mirrors it as the second value of the client snapshot.
     */
    public static void onBlink(ServerPlayer sp, boolean longRange, float forward, float strafe) {
        if (!GazeKatanaItem.isHolding(sp) || !sp.m_6084_() || sp.m_5833_()) {
            return;
        }
        Gaze g = gaze(sp);
        if (g.blinkCd > 0) {
            return;
        }
        Vec3 landing = longRange ? findLookLanding(sp) : findInputLanding(sp, forward, strafe);
        if (landing == null) {
            sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12169_.m_203334_(), SoundSource.PLAYERS, 0.4f, 0.5f);
            g.blinkCd = 5;
            g.blinkCdMax = 5;
            return;
        }
        applyBlink(sp, landing);
        g.blinkCd = longRange ? 30 : 10;
        g.blinkCdMax = g.blinkCd;
    }

    
    /**
     * The target id comes from the caller and is resolved in the player's own level. A rejected
     * target only plays a message and sound and sets no cooldown. On success the base yaw is fixed
     * from the input at this moment, and the steering values are seeded for tickStrike.
     */
    public static void onStrike(ServerPlayer sp, int targetId, float forward, float strafe) {
        if (!GazeKatanaItem.isHolding(sp) || !sp.m_6084_() || sp.m_5833_()) {
            return;
        }
        Gaze g = gaze(sp);
        if (g.strikesLeft > 0 || g.strikeCd > 0) {
            return;
        }
        Entity seen = sp.m_9236_().m_6815_(targetId);
        if (!(seen instanceof LivingEntity target) || !target.m_6084_() || target.m_213877_()
                || target == sp || sp.m_20270_(target) > STRIKE_LOCK) {
            actionbar(sp, "message.blink_berserker.gaze.no_target");
            sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12169_.m_203334_(), SoundSource.PLAYERS, 0.4f, 0.7f);
            return;
        }
        g.strikesLeft = STRIKE_COUNT;
        g.strikeTimer = 2;
        g.strikeTargetId = targetId;
        g.strikeDone = 0;
        g.steerForward = forward;
        g.steerStrafe = strafe;
        g.strikeBaseYaw = inputYaw(sp.m_146908_(), forward, strafe);
    }

    
    /**
     * Has no holding or liveness check and creates a record if none exists. The values it stores
     * are read each hit by tickStrike and by liveSteerYaw.
     */
    public static void onSteer(ServerPlayer sp, float forward, float strafe) {
        Gaze g = gaze(sp);
        g.steerForward = forward;
        g.steerStrafe = strafe;
    }

    
    public static void onVolley(ServerPlayer sp) {
        if (!GazeKatanaItem.isHolding(sp) || !sp.m_6084_() || sp.m_5833_()) {
            return;
        }
        Gaze g = gaze(sp);
        // Pruning is skipped while a volley runs because tickVolley walks phantoms by index, and a
        // removal would shift entries it has not fired yet.
        if (g.volleyIndex < 0) {
            prunePhantoms(sp.m_284548_(), g);
        }
        if (g.phantoms.isEmpty()) {
            actionbar(sp, "message.blink_berserker.gaze.no_phantom");
            sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12169_.m_203334_(), SoundSource.PLAYERS, 0.4f, 0.6f);
            return;
        }
        // The empty-list check comes first, so a press during a volley with no phantoms left still
        // shows the message.
        if (g.volleyIndex >= 0) {
            return;
        }
        if (g.volleyCd > 0) {
            return;
        }
        // A timer of 12 makes the first phantom warn at tick 6 and fire at tick 12; any leftover
        // recall state is reset here.
        g.volleyIndex = 0;
        g.volleyTimer = 12;
        g.volleyWarned = false;
        g.recalling = false;
        g.recallIndex = 0;
        g.recallQueue.clear();
    }

    
    /**
     * Returns true only when a phantom was spawned. The cap is checked before placeCd, so the full
     * message shows even during the cooldown, while placeCd is set before the room checks, so
     * failed placements also cost 6 ticks.
     */
    public static boolean tryPlacePhantom(ServerLevel level, Player player, BlockPos clicked, Direction face) {
        if (!(player instanceof ServerPlayer sp) || !GazeKatanaItem.isHolding(sp)) {
            return false;
        }
        Gaze g = gaze(sp);
        if (g.volleyIndex < 0) {
            prunePhantoms(level, g);
        }
        if (g.phantoms.size() >= MAX_PHANTOMS) {
            actionbar(sp, "message.blink_berserker.gaze.phantom_full");
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12169_.m_203334_(), SoundSource.PLAYERS, 0.4f, 0.6f);
            return false;
        }
        if (g.placeCd > 0) {
            return false;
        }
        g.placeCd = 6;
        // The phantom needs two stacked blocks that pass m_46859_, first beside the clicked face
        // and, failing that, directly above the clicked block.
        BlockPos spot = clicked.m_121945_(face);
        if (!level.m_46859_(spot) || !level.m_46859_(spot.m_7494_())) {
            spot = clicked.m_7494_();
            if (!level.m_46859_(spot) || !level.m_46859_(spot.m_7494_())) {
                actionbar(sp, "message.blink_berserker.gaze.no_room");
                return false;
            }
        }
        // The x and z are centred in the block and y is its bottom, so the range check uses the
        // phantom's base point.
        Vec3 pos = new Vec3(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
        if (pos.m_82554_(sp.m_20182_()) > PLACE_RANGE) {
            actionbar(sp, "message.blink_berserker.gaze.no_room");
            return false;
        }
        // poseCursor is shared with the strike visuals and cycles poses 0 to 6. A null result
        // aborts after the cooldown has already been set.
        GazePhantom marker = GazePhantom.create(level, sp.m_19879_(), pos, g.poseCursor++ % 7);
        if (marker == null) {
            return false;
        }
        level.m_7967_(marker);
        g.phantoms.add(marker.m_19879_());
        spawnRedBlackPortal(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, sp.m_146908_());
        level.m_6263_(null, pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7f, 1.15f);
        return true;
    }

    /**
     * The first loop only updates records whose player is online and passes m_6084_; records of
     * other players are kept unchanged. The second loop covers every player holding the katana and
     * handles pruning and sync.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        for (Map.Entry<UUID, Gaze> entry : GAZES.entrySet()) {
            ServerPlayer sp = server.m_6846_().m_11259_(entry.getKey());
            if (sp == null || !sp.m_6084_()) {
                continue;
            }
            Gaze g = entry.getValue();
            if (g.blinkCd > 0) {
                g.blinkCd--;
            }
            if (g.placeCd > 0) {
                g.placeCd--;
            }
            if (g.strikeCd > 0) {
                g.strikeCd--;
            }
            if (g.volleyCd > 0) {
                g.volleyCd--;
            }
            tickStrike(sp, g);
            tickVolley(sp, g);
        }

        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (!GazeKatanaItem.isHolding(sp) || !sp.m_6084_() || sp.m_5833_()) {
                continue;
            }
            Gaze g = gaze(sp);
            // The post-decrement makes the check succeed every fifth tick: the clock is reset to 4
            // and then reads 4, 3, 2, 1, 0 before the next prune.
            if (g.syncClock-- <= 0) {
                g.syncClock = 4;
                if (g.volleyIndex < 0) {
                    prunePhantoms(sp.m_284548_(), g);
                }
            }
            // The snapshot's order matches the arguments of sendSkillState. Slot 7 is a
            // volley-running flag and slot 8 the phantom count, and VOLLEY_CD is passed separately
            // as a constant.
            int[] snap = {g.blinkCd, g.blinkCdMax, g.placeCd, g.strikeCd, g.strikeCdMax,
                    g.volleyCd, g.strikesLeft, g.volleyIndex >= 0 ? 1 : 0, g.phantoms.size()};
            // 状态无变化时不重复同步
            if (g.lastSync != null && Arrays.equals(g.lastSync, snap)) {
                continue;
            }
            // The stored copy is compared on the next tick, so a packet is sent only when some
            // value changed.
            g.lastSync = snap.clone();
            GazeSync.sendSkillState(sp, snap[0], snap[1], snap[2],
                    snap[3], snap[4], snap[5], VOLLEY_CD,
                    snap[6], snap[7] != 0, snap[8]);
        }
    }

    /**
     * Reached every tick while strikesLeft is positive, and counts strikeTimer down to the next
     * hit.
     */
    private static void tickStrike(ServerPlayer sp, Gaze g) {
        if (g.strikesLeft <= 0) {
            return;
        }
        ServerLevel level = sp.m_284548_();
        if (--g.strikeTimer > 0) {
            return;
        }
        g.strikeTimer = STRIKE_BEAT;
        Entity seen = level.m_6815_(g.strikeTargetId);
        // A missing, dead or removed target ends the strike early with a 40-tick cooldown instead
        // of the 200 given after a full run.
        if (!(seen instanceof LivingEntity target) || !target.m_6084_() || target.m_213877_()) {
            g.strikesLeft = 0;
            g.strikeCd = 40;
            g.strikeCdMax = 40;
            return;
        }
        g.strikesLeft--;

        // done takes its value before the increment, so the first hit uses offset 0.
        int done = g.strikeDone++;
        float yaw;
        // With live input each hit follows the current steer direction. Otherwise it steps around
        // the base, for example base 90 on the fourth hit (done = 3) gives 90 + 3 * 36 = 198
        // degrees.
        if ((g.steerForward * g.steerForward + g.steerStrafe * g.steerStrafe) >= 0.01f) {
            yaw = inputYaw(sp.m_146908_(), g.steerForward, g.steerStrafe);
        } else {
            yaw = g.strikeBaseYaw + done * (360f / STRIKE_COUNT);
        }
        // The visual starts at 0.62 of the player's height and rushes toward the target's
        // mid-height.
        Vec3 from = sp.m_20182_().m_82520_(0, sp.m_20206_() * 0.62, 0);
        Vec3 rush = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(from);
        GazePhantom visual = GazePhantom.spawnStrike(level, sp.m_19879_(), from, rush,
                target.m_19879_(), g.poseCursor++ % 7, yaw);
        if (visual != null) {
            level.m_7967_(visual);
        }
        spawnRedBlackPortal(level, from.f_82479_, from.f_82480_ - 0.4, from.f_82481_, sp.m_146908_());
        level.m_6263_(null, from.f_82479_, from.f_82480_ + 1, from.f_82481_,
                SoundEvents.f_12317_, SoundSource.PLAYERS,
                0.55f, 1.3f + level.f_46441_.m_188501_() * 0.3f);

        // While steering, the player's body also blinks in the steered direction on every hit;
        // without input the player stays in place.
        if (g.steerForward * g.steerForward + g.steerStrafe * g.steerStrafe >= 0.01f) {
            Vec3 bodyLanding = findInputLanding(sp, g.steerForward, g.steerStrafe);
            if (bodyLanding != null) {
                applyBlink(sp, bodyLanding);
            }
        }

        // Only the last hit sets the full 200-tick cooldown.
        if (g.strikesLeft <= 0) {
            g.strikeCd = 200;
            g.strikeCdMax = 200;
        }
    }

    /**
     * Has two phases. Firing steps through phantoms by index, one shot per beat; recalling then
     * starts each queued phantom's return in order and finally closes the volley.
     */
    private static void tickVolley(ServerPlayer sp, Gaze g) {
        if (g.volleyIndex < 0) {
            return;
        }
        ServerLevel level = sp.m_284548_();
        if (g.recalling) {
            // Returns begin 10 ticks after the last shot and then every 7 ticks. One further beat
            // after the queue is exhausted ends the volley.
            if (--g.volleyTimer > 0) {
                return;
            }
            g.volleyTimer = 7;
            if (g.recallIndex < g.recallQueue.size()) {
                GazePhantom ph = phantomById(level, g.recallQueue.get(g.recallIndex));
                if (ph != null) {
                    ph.beginReturn();
                }
                g.recallIndex++;
            } else {
                g.volleyIndex = -1;
                g.recalling = false;
                // Only the recalled ids are removed, so a phantom placed after the queue was
                // filled stays in the list.
                g.phantoms.removeAll(g.recallQueue);
                g.recallQueue.clear();
                g.recallIndex = 0;
                g.volleyCd = VOLLEY_CD;
            }
            return;
        }
        if (--g.volleyTimer > 0) {
            // Each beat warns once at timer 6, switching the next phantom to state 1 with
            // particles. volleyWarned stops the warning repeating, and a missing phantom gets no
            // warning.
            if (g.volleyTimer == 6 && !g.volleyWarned && g.volleyIndex < g.phantoms.size()) {
                GazePhantom ph = phantomById(level, g.phantoms.get(g.volleyIndex));
                if (ph != null) {
                    ph.setState(1);
                    level.m_8767_(ParticleTypes.f_123789_,
                            ph.m_20185_(), ph.m_20186_() + 1.2, ph.m_20189_(), 6, 0.25, 0.5, 0.25, 0.02);
                    g.volleyWarned = true;
                }
            }
            return;
        }
        g.volleyWarned = false;
        // The index advances even when the phantom is gone, so missing ones are skipped. With
        // three phantoms, shots fall at ticks 12, 28 and 44, and at 60 the index equals the size
        // and recall begins.
        if (g.volleyIndex < g.phantoms.size()) {
            GazePhantom ph = phantomById(level, g.phantoms.get(g.volleyIndex));
            if (ph != null) {
                ph.setState(0);
                fireLaser(sp, level, ph);
                ph.armSelfVanish();
            }
            g.volleyIndex++;
            g.volleyTimer = 16;
        } else {
            g.recalling = true;
            g.recallQueue.clear();
            g.recallQueue.addAll(g.phantoms);
            g.recallIndex = 0;
            g.volleyTimer = 10;
        }
    }

    /**
     * The beam starts 1.35 above the phantom but aims where the player is looking: at a locked
     * entity's 0.55 height, else at the first block hit, else at a point 64 ahead. If the aim
     * point sits on the origin, the player's look vector is used instead.
     */
    private static void fireLaser(ServerPlayer sp, ServerLevel level, GazePhantom ph) {
        Vec3 chest = ph.m_20182_().m_82520_(0, 1.35, 0);
        LivingEntity lock = findLookTarget(sp, LASER_LOCK);
        Vec3 look = sp.m_20154_();
        Vec3 aim;
        int targetId = -1;
        if (lock != null) {
            aim = lock.m_20182_().m_82520_(0, lock.m_20206_() * 0.55, 0);
            targetId = lock.m_19879_();
        } else {
            Vec3 eye = sp.m_146892_();
            BlockHitResult clip = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(LASER_LOCK)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
            aim = clip.m_6662_() == HitResult.Type.MISS
                    ? eye.m_82549_(look.m_82490_(LASER_LOCK)) : clip.m_82450_();
        }
        Vec3 dir = aim.m_82546_(chest);
        if (dir.m_82556_() < 1.0e-4) {
            dir = look;
        }
        GazeLaser.fire(level, sp, chest, dir, aim, ph.pose(), targetId);
        level.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_,
                SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 0.7f,
                1.25f + level.f_46441_.m_188501_() * 0.3f);
    }

    /**
     * The block ray's hit distance caps the entity search, so entities behind a wall are ignored.
     * The broad box sweeps the player's box along the look and grows it by 2. Each candidate's
     * box, grown by 0.35, is ray-tested, and the smallest entry parameter wins. The player,
     * phantoms and shells are excluded.
     */
    private static LivingEntity findLookTarget(ServerPlayer sp, double range) {
        ServerLevel level = sp.m_284548_();
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_();
        if (look.m_82556_() < 1.0e-8) {
            return null;
        }
        Vec3 tip = eye.m_82549_(look.m_82490_(range));
        BlockHitResult block = level.m_45547_(new ClipContext(eye, tip, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, sp));
        double limit = block.m_6662_() == HitResult.Type.MISS ? range : eye.m_82554_(block.m_82450_());
        AABB scan = sp.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.0);
        LivingEntity best = null;
        double bestT = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, scan,
                t -> t != sp && t.m_6084_() && !t.m_5833_()
                        && !(t instanceof GazePhantom) && !(t instanceof PhantomShell))) {
            double t = rayHitAABB(eye, look, e.m_20191_().m_82400_(0.35), limit);
            if (t >= 0 && t < bestT) {
                bestT = t;
                best = e;
            }
        }
        return best;
    }

    // 射线与包围盒求交（slab 法），返回命中距离，未命中返回 -1
    private static double rayHitAABB(Vec3 o, Vec3 d, AABB b, double maxDist) {
        // tMin starts at 0, so a ray starting inside the box returns 0. Results are parameters
        // along d: for origin x 0, d x 1 and a box from 2 to 3, the slab gives t1 2 and t2 3,
        // which returns 2 if the other axes agree.
        double tMin = 0.0;
        double tMax = maxDist;
        double[] os = {o.f_82479_, o.f_82480_, o.f_82481_};
        double[] ds = {d.f_82479_, d.f_82480_, d.f_82481_};
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_};
        double[] hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        for (int i = 0; i < 3; i++) {
            // On an axis the ray runs almost parallel to, division is avoided and the ray can only
            // hit if the origin already lies inside that slab.
            if (Math.abs(ds[i]) < 1.0e-7) {
                if (os[i] < lo[i] || os[i] > hi[i]) {
                    return -1;
                }
            } else {
                double t1 = (lo[i] - os[i]) / ds[i];
                double t2 = (hi[i] - os[i]) / ds[i];
                if (t1 > t2) {
                    double s = t1;
                    t1 = t2;
                    t2 = s;
                }
                tMin = Math.max(tMin, t1);
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) {
                    return -1;
                }
            }
        }
        return tMin;
    }

    /**
     * Plays a sound and opens a portal at both the origin and the landing. Horizontal velocity is
     * clamped to ±0.5 per axis and vertical velocity is zeroed, so (1.2, -0.8, 0.1) becomes (0.5,
     * 0, 0.1).
     */
    private static void applyBlink(ServerPlayer sp, Vec3 landing) {
        ServerLevel level = sp.m_284548_();
        double ox = sp.m_20185_();
        double oy = sp.m_20186_();
        double oz = sp.m_20189_();
        level.m_6263_(null, ox, oy, oz, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.9f, 0.85f);
        sp.m_6021_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
        Vec3 mv = sp.m_20184_();
        sp.m_20334_(Mth.m_14008_(mv.f_82479_, -0.5, 0.5), 0, Mth.m_14008_(mv.f_82481_, -0.5, 0.5));
        sp.f_19789_ = 0;
        sp.f_19864_ = true;
        spawnRedBlackPortal(level, ox, oy, oz, sp.m_146908_());
        spawnRedBlackPortal(level, landing.f_82479_, landing.f_82480_, landing.f_82481_, sp.m_146908_());
        level.m_6263_(null, landing.f_82479_, landing.f_82480_, landing.f_82481_, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.9f, 0.85f);
    }

    /**
     * Height offsets tried at each step: level first, then one up, then one to three down.
     */
    private static final double[] BLINK_DY_ORDER = {0, 1, -1, -2, -3};

    /**
     * Walks outward one block at a time and keeps the first standable offset at each step, settled
     * downward. It stops at the first step with none, so the blink never passes a blocked step. If
     * step 4 fails, the step-3 landing is returned even though step 5 would have been free.
     */
    private static Vec3 findInputLanding(ServerPlayer sp, float forward, float strafe) {
        ServerLevel level = sp.m_284548_();
        Vec3 dir = horizontalFromYaw(inputYaw(sp.m_146908_(), forward, strafe));
        Vec3 best = null;
        for (double r = 1.0; r <= SHORT_DIST + 0.01; r += 1.0) {
            Vec3 base = sp.m_20182_().m_82520_(dir.f_82479_ * r, 0.0, dir.f_82481_ * r);
            Vec3 step = null;
            for (double dy : BLINK_DY_ORDER) {
                Vec3 cand = base.m_82520_(0, dy, 0);
                if (canStand(level, sp, cand)) {
                    step = settleLanding(level, sp, cand);
                    break;
                }
            }
            if (step == null) {
                break;
            }
            best = step;
        }
        // 落点离原地太近则视为无效
        if (best != null && best.m_82509_(sp.m_20182_(), 1.5)) {
            return null;
        }
        return best;
    }

    /**
     * A blocked ray is backed 0.9 along the look off the surface. The search then retreats 0.75
     * per step while more than 2 from the eye, trying feet heights from floor(y)+1 down to
     * floor(y)-3: for y 70.4 these are 71 down to 67. Each candidate needs floor below and room.
     */
    private static Vec3 findLookLanding(ServerPlayer sp) {
        ServerLevel level = sp.m_284548_();
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20154_();
        BlockHitResult clip = level.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(LONG_MAX)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 tip = clip.m_6662_() == HitResult.Type.MISS
                ? eye.m_82549_(look.m_82490_(LONG_MAX)) : clip.m_82450_().m_82546_(look.m_82490_(0.9));
        Vec3 end = tip;
        double walked = 0.0;
        // 从视线终点往回退，寻找第一个脚下有地面且能站立的位置
        while (end.m_82546_(eye).m_82553_() > 2.0 && walked < LONG_MAX) {
            int base = Mth.m_14107_(end.f_82480_);
            for (int y = base + 1; y >= base - 3; y--) {
                Vec3 cand = new Vec3(end.f_82479_, y, end.f_82481_);
                if (hasFloorBelow(level, cand) && canStand(level, sp, cand)) {
                    return cand;
                }
            }
            end = end.m_82546_(look.m_82490_(0.75));
            walked += 0.75;
        }
        return null;
    }

    /**
     * Lowers the feet in 0.5 steps, at most six times (3 blocks), while the lower box still fits,
     * so a landing in the air sinks toward the ground only within that limit.
     */
    private static Vec3 settleLanding(ServerLevel level, net.minecraft.world.entity.player.Player sp, Vec3 cand) {
        Vec3 cur = cand;
        for (int i = 0; i < 6; i++) {
            Vec3 lower = new Vec3(cur.f_82479_, cur.f_82480_ - 0.5, cur.f_82481_);
            if (!canStand(level, sp, lower)) {
                break;
            }
            cur = lower;
        }
        return cur;
    }

    /**
     * Tests the block directly under the block holding the feet, using m_280555_ on its state.
     */
    private static boolean hasFloorBelow(ServerLevel level, Vec3 feet) {
        BlockPos below = new BlockPos(Mth.m_14107_(feet.f_82479_), Mth.m_14107_(feet.f_82480_) - 1,
                Mth.m_14107_(feet.f_82481_));
        return level.m_8055_(below).m_280555_();
    }

    /**
     * Places the player's bounding box for its current pose at the given feet position and tests
     * it with m_45756_.
     */
    private static boolean canStand(ServerLevel level, net.minecraft.world.entity.player.Player sp, Vec3 feet) {
        AABB box = sp.m_6972_(sp.m_20089_()).m_20393_(feet);
        return level.m_45756_(sp, box);
    }

    /**
     * Adds atan2(strafe, forward) in degrees to the player's yaw: forward 1, strafe 0 leaves it
     * unchanged, while forward 0, strafe 1 adds 90. Input shorter than 0.1 counts as none.
     */
    private static float inputYaw(float playerYaw, float forward, float strafe) {
        if (forward * forward + strafe * strafe < 0.01f) {
            return playerYaw;
        }
        return playerYaw + (float) Math.toDegrees(Math.atan2(strafe, forward));
    }

    /**
     * Builds a horizontal direction from a yaw in degrees, with y fixed at 0, used as the per-step
     * offset by findInputLanding.
     */
    private static Vec3 horizontalFromYaw(float yawDeg) {
        double rad = Math.toRadians(yawDeg);
        return new Vec3(-Mth.m_14031_((float) rad), 0.0, Mth.m_14089_((float) rad));
    }

    // 红黑传送光阵
    private static void spawnRedBlackPortal(ServerLevel level, double x, double y, double z, float yaw) {
        DustParticleOptions blood = new DustParticleOptions(new Vector3f(0.75f, 0.05f, 0.10f), 1.6f);
        DustParticleOptions hot = new DustParticleOptions(new Vector3f(0.98f, 0.24f, 0.08f), 1.1f);
        DustParticleOptions pitch = new DustParticleOptions(new Vector3f(0.045f, 0.018f, 0.025f), 2.0f);

        // The ring lies in a vertical plane turned 90 degrees from the given yaw, centred 1.35
        // above y.
        double yawRad = Math.toRadians(yaw + 90.0);
        double dirX = Mth.m_14089_((float) yawRad);
        double dirZ = Mth.m_14031_((float) yawRad);
        double centerY = y + 1.35;

        // Twenty jittered points trace an oval about 0.66 wide and 1.5 high, each scaled by a
        // random 0.9 to 1.1.
        int ringPoints = 20;
        for (int i = 0; i < ringPoints; i++) {
            double angle = (i / (double) ringPoints) * Math.PI * 2.0 + (level.f_46441_.m_188500_() - 0.5) * 0.24;
            double wob = 0.9 + level.f_46441_.m_188500_() * 0.2;
            double reach = Math.cos(angle) * 0.66 * wob;
            double px = x + dirX * reach;
            double py = centerY + Math.sin(angle) * 1.5 * wob;
            double pz = z + dirZ * reach;
            // Colours cycle blood, pitch, blood, hot, so half of the points are blood red.
            DustParticleOptions kind = switch (i % 4) {
                case 0 -> blood;
                case 1 -> pitch;
                case 2 -> blood;
                default -> hot;
            };
            level.m_8767_(kind, px, py, pz, 1, 0, 0, 0, 0);
        }

        level.m_8767_(ParticleTypes.f_123755_, x, centerY, z, 5,
                0.42, 1.15, 0.42, 0.012);
        level.m_8767_(ParticleTypes.f_123746_, x, centerY, z, 3,
                0.4, 1.2, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123784_, x, centerY, z, 4, 0.55, 1.3, 0.55, 0.01);

    }


    /**
     * Creates the record on first use; any caller, onSteer included, can add an entry.
     */
    private static Gaze gaze(ServerPlayer sp) {
        return GAZES.computeIfAbsent(sp.m_20148_(), id -> new Gaze());
    }

    /**
     * Returns null when the id is unknown, belongs to another entity type, or the phantom has been
     * removed.
     */
    private static GazePhantom phantomById(ServerLevel level, int id) {
        Entity e = level.m_6815_(id);
        return e instanceof GazePhantom ph && !ph.m_213877_() ? ph : null;
    }

    /**
     * Removes stale ids from the list in place through the iterator.
     */
    private static void prunePhantoms(ServerLevel level, Gaze g) {
        Iterator<Integer> it = g.phantoms.iterator();
        while (it.hasNext()) {
            if (phantomById(level, it.next()) == null) {
                it.remove();
            }
        }
    }

    /**
     * Sends the translation key as a component to the player.
     */
    private static void actionbar(Player player, String key) {
        player.m_5661_(Component.m_237115_(key), true);
    }

    /**
     * Death, logout and dimension change all drop the record and dissipate the player's phantoms.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            clearAll(sp);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            clearAll(sp);
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            clearAll(sp);
        }
    }

    /**
     * Clears every record without dissipating any phantoms.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        GAZES.clear();
    }

    /**
     * Runs only when the level's f_46443_ flag is false and the wearer passes both the m_7500_ and
     * m_5833_ checks. One damage type is cancelled outright, while sources carrying the tag are
     * cut to a quarter: 8 becomes 2, and particles show when more than 0.5 remains.
     */
    @SubscribeEvent
    public static void onWingsCushion(LivingHurtEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof Player p) || p.m_9236_().f_46443_) {
            return;
        }
        if (!ZechengWingsItem.isWearing(p) || p.m_7500_() || p.m_5833_()) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268576_)) {
            event.setCanceled(true);
            return;
        }
        if (!event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
            return;
        }
        event.setAmount(event.getAmount() * 0.25f);
        if (event.getAmount() > 0.5f && p instanceof ServerPlayer sp) {
            sp.m_284548_().m_8767_(ParticleTypes.f_123759_,
                    sp.m_20185_(), sp.m_20186_() + 0.4, sp.m_20189_(), 6, 0.4, 0.3, 0.4, 0.02);
        }
    }

    /**
     * The record is removed first, so the tick loop stops touching it even if the level lookup
     * then fails.
     */
    private static void clearAll(ServerPlayer sp) {
        Gaze g = GAZES.remove(sp.m_20148_());
        if (g == null) {
            return;
        }
        ServerLevel level = sp.m_284548_();
        if (level == null) {
            return;
        }
        for (int id : g.phantoms) {
            GazePhantom ph = phantomById(level, id);
            if (ph != null) {
                ph.dissipate();
            }
        }
        g.phantoms.clear();
    }

    /**
     * Mutable per-player state shared by the entry points and the tick loops; every cooldown
     * counts down once per tick in onServerTick.
     */
    private static final class Gaze {
        int blinkCd;
        /**
         * The non-zero defaults give the client a usable maximum before any skill has been used.
         */
        int blinkCdMax = 10;
        int placeCd;
        int strikeCd;
        int strikeCdMax = 200;
        int volleyCd;
        /**
         * Entity ids of placed phantoms in placement order; the volley fires in this order.
         */
        final List<Integer> phantoms = new ArrayList<>();
        int poseCursor;
        int strikesLeft;
        int strikeTimer;
        /**
         * -1 means no target has been locked yet.
         */
        int strikeTargetId = -1;
        float strikeBaseYaw;
        int strikeDone;
        float steerForward;
        float steerStrafe;
        /**
         * -1 means no volley is running; 0 or more is the next phantom to fire.
         */
        int volleyIndex = -1;
        int volleyTimer;
        boolean volleyWarned;
        boolean recalling;
        int recallIndex;
        final List<Integer> recallQueue = new ArrayList<>();
        /**
         * Null until the first send, so the first snapshot always goes out.
         */
        int[] lastSync;
        /**
         * Counts down to the next prune in the sync loop.
         */
        int syncClock;
    }
}
