package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.downed.SpectateRevive;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.util.SoundBudget;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Drone Carrier — airship that flies a straight line between two points, keeping the chunks
 * along its path forceloaded, and optionally completes a spectate-revive drop on the way.
 *
 * Invulnerable, no gravity, no AI.
 */
public class DroneCarrierEntity extends Mob {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Number of consecutive ticks where the carrier moved less than `STALL_EPS` will trigger removal. */
    private static final int STALL_TICKS = 10;
    /** Horizontal movement per-tick below this value counts as "stalled". */
    private static final double STALL_EPS = 0.01;
    /** Grace period (ticks after spawning) before watching for stalls. */
    private static final int STALL_WARMUP = 10;

    private Vec3 endPos = Vec3.f_82478_;
    private Vec3 midPos = Vec3.f_82478_;
    private Vec3 runDir = Vec3.f_82478_;

    /** Once we get within ~12 blocks of {@link #midPos}, this flips true and we play the pass sounds. */
    private boolean overheadAnnounced = false;

    /** Player this carrier is flying for. May be null. */
    private UUID owner = null;

    /** Flight ground-speed in blocks/tick. */
    private static final double FLY_SPEED = 1.0125;

    /** Ticks to linger after reaching the endpoint before despawning. */
    private static final long LINGER_TICKS = 10L;

    /**
     * Absolute game-time at which the carrier despawns after reaching its endpoint. Negative
     * while still flying the forward leg.
     */
    private long lingerUntil = -1L;

    /**
     * Tick count until which rumble screen-shake packets keep being sent. Set once when the
     * carrier first comes overhead.
     */
    private long rumbleUntil = -1L;

    /**
     * Sliding window of chunks the carrier keeps forceloaded each tick.
     *
     * <p>The window is sampled at <em>two</em> positions every frame (current chunk + the chunk
     * we're about to step into at the end of this tick), so at any moment we know both the chunk
     * containing the carrier and the chunk it's about to cross. We keep up to {@link #FORCED_CHUNK_WINDOW}
     * slots; a newly-requested chunk evicts the oldest unprotected one.
     */
    private static final int FORCED_CHUNK_WINDOW = 3;
    /**
     * Long.MIN_VALUE marks an empty slot, and isForcedInWindow never reports it as present.
     */
    private final long[] forcedChunks = {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};

    /** Ring-buffer cursor: next slot to overwrite when a fresh chunk needs to be forceloaded. */
    private int forcedChunkSlot = 0;

    /** Offsets from the carrier center that the two wingtip trail spawners sit at. */
    private static final double WING_TRAIL_OFFSET = 13.0;
    private static final double WING_TRAIL_BACK = 3.0;
    private static final double WING_TRAIL_DROP = 1.5;

    /** Previous-tick horizontal position used by {@link #m_8107_} to detect a stalled pose. */
    private double lastStallX = 0.0;
    private double lastStallZ = 0.0;
    private int stallCounter = 0;
    private boolean stallWarnLogged = false;

    public DroneCarrierEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // No gravity, invulnerable, persistent, no AI.
        this.m_20242_(true);
        this.m_20331_(true);
        this.m_21530_();
        this.m_21557_(true);
    }

    // ===== animation history =====
    //
    // Ring buffer of recent (yaw, y) samples used for interpolated animation poses.

      private static final int HISTORY_SIZE = 64;
      /**
       * Each sample holds yaw and y. The third entry is never written and stays zero.
       */
      private final double[][] positions = new double[HISTORY_SIZE][3];
      private int posPointer = 0;
      private boolean positionsSeeded = false;

    /**
     * Squared distance from {@link #dropPoint} at which the revive drop fires (6-block radius).
     */
    private static final double DROP_RADIUS_SQ = 36.0;

    /**
     * Player UUID of a pending spectate-revive drop; null otherwise.
     * dropPoint == midPos when set. dropDone flips once the drop has been completed.
     */
    private java.util.UUID dropTarget = null;
    private Vec3 dropPoint = Vec3.f_82478_;
    private boolean dropDone = false;

    /** Half-runway length (blocks) beyond midPos. */
    private static final double REVIVE_RUNWAY = 80.0;

    /**
     * Starts a run along the X axis centred on {@code focus}, {@link #REVIVE_RUNWAY} blocks to
     * either side. {@link #m_8107_()} completes the revive drop once the carrier is near {@code focus}.
     */
    public void beginReviveDrop(Vec3 focus, java.util.UUID riderId) {
        // The run always lies along the X axis whatever the heading, so the drop point is the
        // exact midpoint of a 160-block line.
        Vec3 start = new Vec3(focus.f_82479_ - REVIVE_RUNWAY, focus.f_82480_, focus.f_82481_);
        Vec3 end   = new Vec3(focus.f_82479_ + REVIVE_RUNWAY, focus.f_82480_, focus.f_82481_);
        beginRun(start, end, riderId);
        // This sets the midpoint again after beginRun. The average of start and end is already the
        // focus, so the pass sound and the drop share one point.
        this.midPos = focus;
        this.dropPoint = focus;
        this.dropTarget = riderId;
        this.dropDone = false;
    }

    /** Interpolated (yaw, y) sample from {@code tickOffset} ticks ago. */
    public double[] getLatencyPos(int tickOffset, float partialTicks) {
        // The fraction is inverted so it weights the older sample. At 0 the result is the older
        // sample, at 1 the newer one.
        partialTicks = 1.0F - partialTicks;
        // floorMod keeps the index in 0..63 when the offset is larger than the cursor. Example:
        // cursor 2, offset 5 gives index 61.
        int index = Math.floorMod(this.posPointer - tickOffset, this.positions.length);
        int lastIndex = Math.floorMod(this.posPointer - tickOffset - 1, this.positions.length);
        double[] out = new double[3];
        double[] curPos = this.positions[index];
        double[] lastPos = this.positions[lastIndex];
        // The yaw difference is wrapped so that a step from 179 to -179 interpolates over 2
        // degrees rather than 358.
        out[0] = curPos[0] + Mth.m_14175_(lastPos[0] - curPos[0]) * partialTicks;
        out[1] = curPos[1] + (lastPos[1] - curPos[1]) * partialTicks;
        // Index 2 is left at zero.
        return out;
    }

    private void advanceAnimationData() {
        // On the first call every slot is filled with the current pose, so early lookups never
        // blend toward zero yaw or y.
        if (!this.positionsSeeded) {
            for (double[] pose : this.positions) {
                pose[0] = Mth.m_14177_(this.m_146908_());
                pose[1] = this.m_20186_();
            }
            this.positionsSeeded = true;
        }
        this.posPointer = this.posPointer + 1;
        if (this.posPointer >= this.positions.length) {
            this.posPointer = 0;
        }
        this.positions[this.posPointer][0] = Mth.m_14177_(this.m_146908_());
        this.positions[this.posPointer][1] = this.m_20186_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("carrier_end_x", endPos.f_82479_);
        tag.m_128347_("carrier_end_y", endPos.f_82480_);
        tag.m_128347_("carrier_end_z", endPos.f_82481_);
        tag.m_128347_("carrier_mid_x", midPos.f_82479_);
        tag.m_128347_("carrier_mid_y", midPos.f_82480_);
        tag.m_128347_("carrier_mid_z", midPos.f_82481_);
        tag.m_128347_("carrier_dir_x", runDir.f_82479_);
        tag.m_128347_("carrier_dir_z", runDir.f_82481_);
        tag.m_128356_("carrier_linger_until", lingerUntil);
        tag.m_128379_("carrier_overhead", overheadAnnounced);
        if (owner != null) tag.m_128362_("carrier_owner", owner);
        if (dropTarget != null) {
            tag.m_128362_("carrier_drop_target", dropTarget);
            tag.m_128347_("carrier_drop_x", dropPoint.f_82479_);
            tag.m_128347_("carrier_drop_y", dropPoint.f_82480_);
            tag.m_128347_("carrier_drop_z", dropPoint.f_82481_);
            tag.m_128379_("carrier_drop_done", dropDone);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("carrier_end_x")) {
            endPos = new Vec3(
                tag.m_128459_("carrier_end_x"),
                tag.m_128459_("carrier_end_y"),
                tag.m_128459_("carrier_end_z"));
            midPos = new Vec3(
                tag.m_128459_("carrier_mid_x"),
                tag.m_128459_("carrier_mid_y"),
                tag.m_128459_("carrier_mid_z"));
            // The direction's Y is never saved. It is rebuilt as 0 to match the horizontal runDir
            // that beginRun builds.
            runDir = new Vec3(tag.m_128459_("carrier_dir_x"), 0, tag.m_128459_("carrier_dir_z"));
            lingerUntil = tag.m_128454_("carrier_linger_until");
            // Overhead flag is persisted so a save that happens after the midpoint has been
            // crossed doesn't re-fire the pass sound on reload.
            overheadAnnounced = tag.m_128471_("carrier_overhead");
            if (tag.m_128441_("carrier_owner")) owner = tag.m_128342_("carrier_owner");
            if (tag.m_128441_("carrier_drop_target")) {
                dropTarget = tag.m_128342_("carrier_drop_target");
                dropPoint = new Vec3(
                    tag.m_128459_("carrier_drop_x"),
                    tag.m_128459_("carrier_drop_y"),
                    tag.m_128459_("carrier_drop_z"));
                dropDone = tag.m_128471_("carrier_drop_done");
            }
        }
        // Every load starts with an empty forced-chunk window.
        resetForcedChunkWindow();
        // Stall detector resets on every load so we never think a freshly reloaded carrier is stuck.
        this.stallCounter = 0;
        this.stallWarnLogged = false;
    }

    /**
     * Position the carrier to fly its forward leg.
     *
     * - {@code start} is the world position the carrier spawns at.
     * - {@code end} is the world position it flies towards before lingering and despawning.
     * - The center of the path is derived as {@code (start+end)/2}.
     */
    public void beginRun(Vec3 start, Vec3 end, UUID ownerUuid) {
        this.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        this.endPos = end;
        this.midPos = new Vec3(
            (start.f_82479_ + end.f_82479_) * 0.5,
            (start.f_82480_ + end.f_82480_) * 0.5,
            (start.f_82481_ + end.f_82481_) * 0.5);
        this.owner = ownerUuid;

        Vec3 dir = end.m_82546_(start);
        // For an almost vertical or zero-length run the yaw is left alone and the heading falls
        // back to +Z, so normalize never divides by zero.
        if (dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_ > 1.0e-4) {
            // atan2(-dx, dz) follows Minecraft's yaw convention, where 0 faces +Z and 90 faces -X.
            this.m_146922_((float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)));
            this.runDir = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
        } else {
            this.runDir = new Vec3(0, 0, 1);
        }

        // Force-load the starting window. After this initial priming the loader loop rolls the
        // window forward each tick, keeping [current chunk, forward chunk] always ticketed.
        if (m_9236_() instanceof ServerLevel sl) {
            long startChunk = packChunkAt(start.f_82479_, start.f_82481_);
            // The start chunk is protected so that priming the next chunk cannot evict it.
            ensureForced(sl, start.f_82479_, start.f_82481_, startChunk);
            // Also prime the chunk one step ahead on the carrier's heading.
            if (runDir.m_82556_() > 1.0e-6) {
                ensureForced(sl, start.f_82479_ + runDir.f_82479_ * FLY_SPEED,
                             start.f_82481_ + runDir.f_82481_ * FLY_SPEED, startChunk);
            }
        }
    }

    public UUID getOwner() { return owner; }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Animation history is recorded on both sides; everything below is server-only.
        this.advanceAnimationData();
        // The history has to advance on the client too, since rendering reads it there. Returning
        // early here keeps the movement and ticket logic on the server only.
        if (m_9236_().f_46443_) return;

        Vec3 snapPos = this.m_20182_();

        // ===== stall detector =====
        //
        // If the carrier stops making horizontal progress, remove it. Grace period of
        // STALL_WARMUP ticks after spawn; otherwise we count consecutive near-zero-horizontal-delta
        // ticks.
        if (this.f_19797_ > STALL_WARMUP) {
            double hDx = snapPos.f_82479_ - this.lastStallX;
            double hDz = snapPos.f_82481_ - this.lastStallZ;
            // Squared values are compared to avoid a sqrt. The threshold is 0.01² = 1e-4.
            if ((hDx * hDx + hDz * hDz) < STALL_EPS * STALL_EPS) {
                if (++this.stallCounter >= STALL_TICKS) {
                    if (!this.stallWarnLogged) {
                        this.stallWarnLogged = true;
                        LOGGER.warn("[swarm_drones] 母机连续 {} 刻水平位移 < {} 格/刻，判定卡死并强制移除：pos=({}, {}, {}), dim={}",
                            STALL_TICKS, STALL_EPS,
                            snapPos.f_82479_, snapPos.f_82480_, snapPos.f_82481_,
                            m_9236_().m_46472_());
                    }
                    // Tickets are released before discard. onRemovedFromWorld releases again,
                    // which finds the window already empty.
                    this.releaseForcedChunk();
                    this.m_146870_();
                    return;
                }
            } else {
                this.stallCounter = 0;
            }
        } else {
            // Reset at warmup boundary so the grace counter doesn't pre-accumulate.
            this.stallCounter = 0;
        }
        this.lastStallX = snapPos.f_82479_;
        this.lastStallZ = snapPos.f_82481_;

        // Pending spectate-revive drop: complete it once we are within DROP_RADIUS_SQ of dropPoint.
        if (this.dropTarget != null && !this.dropDone && snapPos.m_82557_(this.dropPoint) <= DROP_RADIUS_SQ) {
            this.dropDone = true;
            java.util.UUID rider = this.dropTarget;
            this.dropTarget = null;
            if (m_9236_() instanceof ServerLevel sl) {
                SpectateRevive.completeDrop(sl, rider, snapPos);
            }
        }

        // Two ways we can be at the "forward leg done" point:
        //   (a) we're within 2 blocks of endPos, or
        //   (b) the run direction has flipped past endPos (we've overshot — safety fallback).
        Vec3 toEnd = endPos.m_82546_(snapPos);
        double distToEnd = toEnd.m_82553_();
        // A dot product of zero or less means the endpoint is already behind along runDir. This
        // stops the run even when it ends more than 2 blocks from endPos.
        boolean atEndpoint = (distToEnd < 2.0) || (toEnd.m_82526_(runDir) <= 0);

        if (this.lingerUntil < 0) {
            if (atEndpoint) {
                // Stop flying; start the exit countdown.
                this.lingerUntil = m_9236_().m_46467_() + LINGER_TICKS;
            }
        }
        if (this.lingerUntil < 0) {
            // Forward leg — fly a short step this tick and give the loader 2 positions to ticket.
            Vec3 step = toEnd.m_82490_(Math.min(FLY_SPEED, distToEnd) / distToEnd);
            updateForcedChunks(snapPos, step);
            this.m_6034_(
                snapPos.f_82479_ + step.f_82479_,
                snapPos.f_82480_ + step.f_82480_,
                snapPos.f_82481_ + step.f_82481_);
            // Velocity is zeroed because the position is set directly, and leftover motion would
            // push the carrier off its line.
            this.m_20256_(Vec3.f_82478_);
        } else {
            // Exit leg — despawn once the countdown reaches zero.
            if (m_9236_().m_46467_() >= this.lingerUntil) {
                releaseForcedChunk();
                this.m_146870_();
                return;
            }
            // Slowing glide forward while lingering.
            float progress = 1.0f - (this.lingerUntil - m_9236_().m_46467_()) / (float) LINGER_TICKS;
            double speed = Mth.m_14139_(progress, 0.5, 0.1);
            Vec3 step = new Vec3(runDir.f_82479_ * speed, 0, runDir.f_82481_ * speed);
            updateForcedChunks(snapPos, step);
            this.m_6034_(
                snapPos.f_82479_ + step.f_82479_,
                snapPos.f_82480_,
                snapPos.f_82481_ + step.f_82481_);
            this.m_20256_(Vec3.f_82478_);
        }

          // ----- server-side particle trail -----
          //
          // Exhaust trails at the two wingtips, sent only to the owner. Every tick gets a small
          // puff; every 3rd and every 6th tick add extra batches. The spawn points sit behind
          // the carrier's facing and below it, offset to either wingtip.
          if (m_9236_() instanceof ServerLevel sl) {
              ServerPlayer rider = owner != null ? sl.m_7654_().m_6846_().m_11259_(owner) : null;
              if (rider != null) {
                  Vec3 fwd = m_20156_();
                  // This is the horizontal perpendicular of the look vector. When looking straight
                  // up or down it is near zero, so +X is used as the fallback.
                  Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                  right = right.m_82556_() > 1.0e-6 ? right.m_82541_() : new Vec3(1, 0, 0);

                  Vec3 backOrigin = snapPos.m_82546_(fwd.m_82490_(WING_TRAIL_BACK)).m_82520_(0, -WING_TRAIL_DROP, 0);
                  Vec3 leftTip    = backOrigin.m_82549_(right.m_82490_(-WING_TRAIL_OFFSET));
                  Vec3 rightTip   = backOrigin.m_82549_(right.m_82490_( WING_TRAIL_OFFSET));

                  // Every-tick primary puff.
                  sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                      leftTip.f_82479_,  leftTip.f_82480_,  leftTip.f_82481_,  3, 1.1, 0.6, 1.1, 0.07);
                  sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                      rightTip.f_82479_, rightTip.f_82480_, rightTip.f_82481_, 3, 1.1, 0.6, 1.1, 0.07);

                  // Every 3rd tick: a second, tighter batch at the same spots.
                  if (f_19797_ % 3 == 0) {
                      sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                          leftTip.f_82479_,  leftTip.f_82480_,  leftTip.f_82481_,  2, 0.8, 0.5, 0.8, 0.05);
                      sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                          rightTip.f_82479_, rightTip.f_82480_, rightTip.f_82481_, 2, 0.8, 0.5, 0.8, 0.05);
                  }

                  // Every 6th tick: wider, slower plume.
                  if (f_19797_ % 6 == 0) {
                      sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                          leftTip.f_82479_,  leftTip.f_82480_,  leftTip.f_82481_,  4, 1.3, 0.6, 1.3, 0.02);
                      sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                          rightTip.f_82479_, rightTip.f_82480_, rightTip.f_82481_, 4, 1.3, 0.6, 1.3, 0.02);
                  }
              }
          }

          if (f_19797_ % 60 == 0 && SoundBudget.canPlayCarrierEngine(m_9236_().m_46467_()))
            {
                m_9236_().m_6263_(null,
                    snapPos.f_82479_, snapPos.f_82480_, snapPos.f_82481_,
                    ModContent.CARRIER_ENGINE.get(), SoundSource.HOSTILE, 10.0f * SwarmConfig.carrierVolume(), 0.8f);
            }

            // 144 is 12 blocks squared. The flag is saved, so this fires at most once per carrier.
            if (!overheadAnnounced && snapPos.m_82557_(midPos) < 144) {
                overheadAnnounced = true;
                // Loud, low-pitched airship pass.
                m_9236_().m_6263_(null, snapPos.f_82479_, snapPos.f_82480_, snapPos.f_82481_,
                    SoundEvents.f_11886_, SoundSource.HOSTILE, 100.0f * SwarmConfig.carrierVolume(), 0.60f);
                m_9236_().m_6263_(null, snapPos.f_82479_, snapPos.f_82480_, snapPos.f_82481_,
                    SoundEvents.f_12090_,               SoundSource.HOSTILE, 50.0f * SwarmConfig.carrierVolume(), 0.45f);

                // One-time particle burst around the owner.
                if (m_9236_() instanceof ServerLevel sl) {
                    ServerPlayer rider = owner != null ? sl.m_7654_().m_6846_().m_11259_(owner) : null;
                    if (rider != null) {
                        double dx = rider.m_20185_();
                        double dy = rider.m_20186_();
                        double dz = rider.m_20189_();
                        // Wide, fast burst around the player's head.
                        sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                            dx, dy + 1.0, dz, 26, 2.6, 0.7, 2.6, 0.40);
                        // Smaller, slower burst lower down.
                        sl.m_8624_(rider, ModContent.CARRIER_TRAIL.get(), true,
                            dx, dy + 0.5, dz, 10, 1.8, 0.4, 1.8, 0.08);
                    }

                    // Screen rumble: send a shake packet to every player in the dimension.
                    // Close players get full strength; farther ones get a weaker shake. Players
                    // beyond 220 blocks get no packet.
                    for (ServerPlayer p : sl.m_6907_()) {
                        double d = Math.sqrt(p.m_20275_(snapPos.f_82479_, snapPos.f_82480_, snapPos.f_82481_));
                        if (d > 220) continue;
                        // Full power within a 40-block core, linear falloff to a 25% floor at ~145 blocks.
                        float falloff = (float) Mth.m_14008_(1.0 - (d - 40) / 140, 0.25, 1.0);
                        NetworkHandler.sendShake(p, 1.30f * falloff);
                    }
                    // Sustain-rumble window: a gentle tremor every 3 ticks for the next ~1.3 seconds.
                    rumbleUntil = this.f_19797_ + 26;
                }
            }

            // Continuous rumble tail — short periodic tremor to players within 160 blocks while
            // rumbleUntil > f_19797_.
            if (rumbleUntil > this.f_19797_ && (this.f_19797_ % 3) == 0 && m_9236_() instanceof ServerLevel sl) {
                for (ServerPlayer p : sl.m_6907_()) {
                    // 100 × 256 is 160² in squared blocks, so this needs no sqrt.
                    if (p.m_20275_(snapPos.f_82479_, snapPos.f_82480_, snapPos.f_82481_) < 100 * 256) {
                        NetworkHandler.sendShake(p, 0.17f);
                    }
                }
            }
    }

    // ---------- goal-system / damage stubs ----------
    @Override protected void m_8099_() { /* no goals */ }
    @Override protected void m_8024_() { /* no custom server AI */ }
    @Override public boolean m_6469_(DamageSource s, float a) { return false; /* invulnerable */ }
    @Override public void m_6043_() { /* never despawns naturally */ }
    @Override protected SoundEvent m_7515_() { return null; }

    /**
     * Keep the carrier's current chunk forceloaded, plus the chunk at the end of this tick's step.
     *
     * @param here  current position (its chunk is always forceloaded)
     * @param delta this tick's travel vector — if significant, we also forceload the upcoming chunk
     *              so the first move of the NEXT frame never lands in an unloaded neighbor.
     */
    private void updateForcedChunks(Vec3 here, Vec3 delta) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        long currentChunk = packChunkAt(here.f_82479_, here.f_82481_);
        ensureForced(sl, here.f_82479_, here.f_82481_, currentChunk);
        // A zero step forces nothing ahead, so only the current chunk stays ticketed while the
        // carrier stands still.
        if (delta.m_82556_() > 1.0e-9) {
            ensureForced(sl, here.f_82479_ + delta.f_82479_, here.f_82481_ + delta.f_82481_, currentChunk);
        }
    }

    private static long packChunkAt(double worldX, double worldZ) {
        return ChunkPos.m_45589_(SectionPos.m_123171_(Mth.m_14107_(worldX)),
                                 SectionPos.m_123171_(Mth.m_14107_(worldZ)));
    }

    /**
     * Ensure {@code (worldX, worldZ)} is forceloaded; if it wasn't already in the sliding window,
     * forceload it and evict the slot currently held by the OLDEST non-protected chunk.
     *
     * <p>The "oldest" here is technically the oldest trackable chunk in the ring buffer, but the
     * ring buffer doubles as a recency list because every new population evicts the slot before it
     * in FIFO order.
     *
     * @param protectLong a packed chunk that must NOT be evicted this round.
     */
    private void ensureForced(ServerLevel sl, double worldX, double worldZ, long protectLong) {
        int cx = SectionPos.m_123171_(Mth.m_14107_(worldX));
        int cz = SectionPos.m_123171_(Mth.m_14107_(worldZ));
        long myLong = ChunkPos.m_45589_(cx, cz);
        // Already tracked in the active window? That's the steady-state case — no churn this tick.
        if (isForcedInWindow(myLong)) return;
        // The ticket is requested before a slot is picked. The chunk is forced even when it lands
        // in a slot that only the cursor fallback allowed.
        sl.m_8602_(cx, cz, true);

        // Starting at the cursor, take the first slot that isn't protected. If every slot is
        // protected, just overwrite the current cursor.
        int target = -1;
        for (int i = 0; i < FORCED_CHUNK_WINDOW; i++) {
            int slot = (forcedChunkSlot + i) % FORCED_CHUNK_WINDOW;
            if (forcedChunks[slot] == protectLong) continue;
            target = slot;
            break;
        }
        // The fallback runs only when every slot holds the protected value. That cannot happen
        // after the first insert, because the new chunk fills a slot.
        if (target < 0) target = forcedChunkSlot;

        long evicted = forcedChunks[target];
        forcedChunks[target] = myLong;
        forcedChunkSlot = (target + 1) % FORCED_CHUNK_WINDOW;
        // Only actual release if the evicted entry isn't still tracked elsewhere in the window
        // (e.g. two overlapping samples pointing at the same chunk from different slots).
        if (evicted != Long.MIN_VALUE && evicted != myLong && !isForcedInWindow(evicted)) {
            sl.m_8602_(ChunkPos.m_45592_(evicted), ChunkPos.m_45602_(evicted), false);
        }
    }

    private boolean isForcedInWindow(long packed) {
        if (packed == Long.MIN_VALUE) return false;
        for (long slotPacked : forcedChunks) {
            if (slotPacked == packed) return true;
        }
        return false;
    }

    /** Clears all slots of the sliding window without releasing any forceload tickets. */
    private void resetForcedChunkWindow() {
        for (int i = 0; i < FORCED_CHUNK_WINDOW; i++) forcedChunks[i] = Long.MIN_VALUE;
        forcedChunkSlot = 0;
    }

    private void releaseForcedChunk() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        for (int i = 0; i < FORCED_CHUNK_WINDOW; i++) {
            long packed = forcedChunks[i];
            if (packed == Long.MIN_VALUE) continue;
            sl.m_8602_(ChunkPos.m_45592_(packed), ChunkPos.m_45602_(packed), false);
            forcedChunks[i] = Long.MIN_VALUE;
        }
        forcedChunkSlot = 0;
    }

    /**
     * Hands back all forceload tickets still tracked by the window whenever the carrier is
     * removed from the world, however that removal happens.
     */
    @Override
    public void onRemovedFromWorld() {
        releaseForcedChunk();
        super.onRemovedFromWorld();
    }
}
