package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BlinkBerserker extends Monster {

    // Show ticks at which each phantom slot is spawned, in slot order.
    public static final int[] PERFORM_SPAWN_TICKS = {4, 10, 16, 22, 28, 34, 40};

    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PERFORM_CENTER =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SLOTS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SHOT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_VICTIM_ID =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_MODE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_CHARGE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    // Comma-separated entity ids of the living copy allies, synced to clients.
    private static final EntityDataAccessor<String> DATA_COPY_IDS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135030_);

    private UUID copyVictimId;
    private final ArrayList<UUID> copyAllyIds = new ArrayList<>();
    private final Map<UUID, Integer> copyAbsentScans = new HashMap<>(); // consecutive scans an ally was not found

    // ---- Perform state ----

    private int performCooldown;

    private int performTicks;

    // cage blocks replaced -> original state id
    private final LinkedHashMap<BlockPos, Integer> cageReplaced = new LinkedHashMap<>();

    private BlockPos cageCenter;

    private UUID performVictimId;
    private int performSlots;          // number of phantoms already materialized (slots fill in order)
    private boolean performSeated;     // conductor has blinked to its firing distance for the show
    private int nextWaveTick = -1;     // show tick at which the next wave fires
    private int waveShots;             // waves already fired (drives decaying cadence)
    private int pendingSlot = -1;      // telegraphed shooter slot awaiting detonation; -1 = none
    private int performFireCursor;     // rotating striker pointer — waves fire in slot order
    private int pendingColor;          // telegraphed warning-line color index
    private final ArrayDeque<LaserBeam> laserQueue = new ArrayDeque<>();
    private final ArrayList<PhantomShell> performShells = new ArrayList<>();

    private void spawnCopyOfVictim() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (copyVictimId == null) return;
        Entity e = sl.m_8791_(copyVictimId);
        if (!(e instanceof Mob tmpl) || !e.m_6084_()) return;
        Mob mim = createCopyOf(sl, tmpl);
        if (mim == null) return;
        mim.getPersistentData().m_128362_("BlinkCopyOwner", m_20148_());
        mim.getPersistentData().m_128362_("BlinkCopyOf", tmpl.m_20148_());
        tmpl.getPersistentData().m_128362_("BlinkCopiedOf", mim.m_20148_());
        tmpl.getPersistentData().m_128362_("BlinkCopyHouse", m_20148_());
        mim.m_6034_(m_20185_(), m_20186_(), m_20189_());
        mim.m_146922_(m_146908_());
        mim.m_146926_(0f);
        Vec3 look = Vec3.m_82498_(0f, m_146908_());
        boolean fit = false;
        // Try spots in front of the boss, closest last, until the copy fits.
        for (double depth = 2.0; depth >= 0.0 && !fit; depth -= 0.5) {
            mim.m_6034_(m_20185_() + look.f_82479_ * depth, m_20186_(), m_20189_() + look.f_82481_ * depth);
            mim.m_146922_(m_146908_());
            if (sl.m_45786_(mim)) fit = true;
        }
        // If nothing fits, the copy falls back to the boss's own position.
        if (!fit) mim.m_6034_(m_20185_(), m_20186_(), m_20189_());
        LivingEntity cmd = m_5448_();
        // The target is not passed on if it is the copy itself or is immune to the house.
        if (cmd != null && cmd.m_6084_() && cmd != mim && !CopyAllyEvents.immuneToHouse(cmd)) {
            CopyAllyEvents.setHouseTarget(mim, cmd);  // the copy inherits the boss's current target
        }
        // Markers and position are set before the entity is added to the world, so it never
        // appears without them.
        sl.m_7967_(mim);
        registerCopyAlly(mim);
        m_5496_(SoundEvents.f_12418_, 1.2F, 1.1F);
        m_5496_(SoundEvents.f_11852_, 0.9F, 0.7F);
        sl.m_8767_(ParticleTypes.f_123755_, mim.m_20185_(), mim.m_20186_() + 1.0, mim.m_20189_(),
                18, 0.5, 0.8, 0.5, 0.04);
        sl.m_8767_(ParticleTypes.f_123810_, mim.m_20185_(), mim.m_20186_() + 1.2, mim.m_20189_(),
                18, 0.5, 0.9, 0.5, 0.05);
        sl.m_8767_(ParticleTypes.f_123746_, mim.m_20185_(), mim.m_20186_() + 0.6, mim.m_20189_(),
                8, 0.4, 0.6, 0.4, 0.02);
    }

    static Mob createCopyOf(ServerLevel sl, Mob src) {
        if (src == null || !src.m_6084_() || src.m_213877_()) return null;
        Mob mim;
        try {
            Entity e = src.m_6095_().m_20615_(sl); // same entity type as the original
            mim = e instanceof Mob m ? m : null;
        } catch (Throwable t) { return null; }
        if (mim == null) return null;
        CompoundTag snap = new CompoundTag();
        // A failed save falls back to an empty tag, so the copy loads defaults rather than
        // aborting.
        try { src.m_20240_(snap); } catch (Throwable t) { snap = new CompoundTag(); }
        // Drop identity, position and relationship data before loading the snapshot into the copy.
        for (String k : new String[]{"UUID", "Pos", "Motion", "Rotation", "Dimension", "Air",
                "CustomName", "CustomNameVisible", "Tags", "Passengers", "RootVehicle",
                "Leashed", "Owner", "ForcedPersistence", "HurtBy", "Target", "Brain"}) snap.m_128473_(k);
        try { mim.m_20258_(snap); } catch (Throwable t) {}
        CopyAllyEvents.scrubHouseholdMarkers(mim);
        SpecialGear.stripSpecialGear(mim);
        mim.m_21530_();
        // A duration of -1 with hidden visuals marks the copy permanently.
        mim.m_7292_(new MobEffectInstance(VampireInit.COPY_MARK.get(), -1, 0, false, false, false));
        ensureCopyMeleeGoal(mim);
        return mim;
    }

    static void ensureCopyMeleeGoal(Mob mim) {
        if (mim == null || mim.m_9236_().f_46443_) return;
        boolean melee = false, house = false;
        for (WrappedGoal wg : mim.f_21345_.m_148105_()) {
            Goal g = wg.m_26015_();
            if (g instanceof CopyMeleeGoal) melee = true;
            else if (g instanceof HouseTargetGoal) house = true;
        }
        // If both goals are present this returns without touching target goals, so the method can
        // safely be called again.
        if (melee && house) return;
        try { mim.f_21346_.m_262460_(g -> true); } catch (Throwable t) {} // drop all target goals
        if (!melee) mim.f_21345_.m_25352_(0, new CopyMeleeGoal(mim));
        if (!house) mim.f_21345_.m_25352_(0, new HouseTargetGoal(mim));
        // A newly given melee goal starts with no house target.
        if (!melee) CopyAllyEvents.setHouseTarget(mim, null);
        mim.m_21561_(true);
    }

    void notePassiveCopy(Mob mim) {
        if (m_9236_().f_46443_ || mim == null || !m_6084_() || m_213877_()) return;
        registerCopyAlly(mim);
    }

    private void registerCopyAlly(Mob mim) {
        CopyAllyEvents.register(mim.m_20148_(), m_20148_());
        copyAllyIds.add(mim.m_20148_());
        syncCopyIds();
    }

    private void syncCopyIds() {
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel sl)) return;
        StringBuilder sb = new StringBuilder();
        for (UUID id : copyAllyIds) {
            Entity e = sl.m_8791_(id);
            if (!(e instanceof Mob m) || !m.m_6084_() || m.m_213877_()) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(e.m_19879_());
        }
        // Only live, present allies are written, as entity ids joined by commas. The id list
        // itself may still hold absent ones.
        f_19804_.m_135381_(DATA_COPY_IDS, sb.toString());
    }

    public Set<Integer> copyIdsClient() {
        Set<Integer> s = new HashSet<>();
        String raw = f_19804_.m_135370_(DATA_COPY_IDS);
        if (raw == null || raw.isEmpty()) return s;
        for (String p : raw.split(",")) {
            // Malformed entries are skipped, so one bad token does not empty the set.
            try { s.add(Integer.parseInt(p.trim())); } catch (NumberFormatException ignored) {}
        }
        return s;
    }

    // Keeps copy allies registered; drops ones that died or stayed missing for 90 scans.
    private void tickCopyAllies() {
        if (m_9236_().f_46443_ || copyAllyIds.isEmpty()) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (!m_6084_() || m_213877_()) return;

        Iterator<UUID> it = copyAllyIds.iterator();
        while (it.hasNext()) {
            UUID cid = it.next();
            Entity e = sl.m_8791_(cid);
            if (e == null) {
                // The count is consecutive: any scan that finds the entity resets it.
                int m = copyAbsentScans.merge(cid, 1, Integer::sum);
                if (m >= 90) {
                    copyAbsentScans.remove(cid);
                    CopyAllyEvents.unregister(cid);
                    it.remove();
                }
                continue;
            }
            copyAbsentScans.remove(cid);
            // An entity that is found but is dead, removed or not a Mob is dropped immediately,
            // with no grace period.
            if (!(e instanceof Mob cm) || !cm.m_6084_() || cm.m_213877_()) {
                CopyAllyEvents.unregister(cid);
                it.remove();
                continue;
            }
            // Re-registering each scan keeps the ally's owner mapping current.
            CopyAllyEvents.register(cm.m_20148_(), m_20148_());
        }
        syncCopyIds();
    }

    private void releaseCopies() {
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel sl)) return;
        for (UUID cid : copyAllyIds) {
            Entity e = sl.m_8791_(cid);
            if (e instanceof Mob cm && cm.m_6084_() && !cm.m_213877_()) {
                cm.m_21530_();
                double x = cm.m_20185_(), y = cm.m_20186_(), z = cm.m_20189_();
                sl.m_8767_(ParticleTypes.f_123755_, x, y + 0.9, z, 14, 0.4, 0.7, 0.4, 0.03);
                sl.m_8767_(ParticleTypes.f_123810_, x, y + 1.1, z, 14, 0.4, 0.8, 0.4, 0.04);
            }
        }
    }

    boolean canUsePerform() {
        return isSecondForm() && performCooldown <= 0;
    }

    void beginPerform(LivingEntity victim) {
        if (m_9236_().f_46443_) return;
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        performVictimId = victim.m_20148_();
        performTicks = 0;
        performSlots = 0;
        performSeated = false;
        // Each field is reset here because the previous perform may have ended early. Without
        // this, stale cursor, pending-slot or queue state would carry into the new show.
        nextWaveTick = 72;
        waveShots = 0;
        performFireCursor = 0;
        pendingSlot = -1;
        laserQueue.clear();
        cageCenter = null;

        f_19804_.m_135381_(DATA_PERFORM_SLOTS, 0);
        f_19804_.m_135381_(DATA_PERFORM_SHOT, 0);
        f_19804_.m_135381_(DATA_PERFORM_MODE, 0);
        f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
        f_19804_.m_135381_(DATA_PERFORM_CENTER, Optional.empty());
        // The victim's network id is synced so clients can resolve the victim without its UUID.
        f_19804_.m_135381_(DATA_PERFORM_VICTIM_ID, victim.m_19879_());

        // Clear any leftover shells from a previous perform.
        for (PhantomShell p : performShells) if (!p.m_213877_()) p.m_146870_();
        // Clears the list after discarding, so later code never sees a removed shell.
        performShells.clear();

        blinkNear(victim, 2.2, 3.4);          // conductor steps in close
        faceEntitySafe(victim);
        m_5496_(SoundEvents.f_11862_, 1.0F, 1.55F);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 2.1, m_20189_(),
                    16, 0.5, 0.5, 0.5, 0.02);
        }
        setCombatPhase(Phase.PERFORM_WAVE);
    }

    void performWaveStep(int t) {
        LivingEntity victim = resolvePerformVictim();
        if (victim == null) { finishPerform(true); return; }

        lockInPlace();
        faceEntitySafe(victim);
        if (t == 1) m_5496_(SoundEvents.f_12216_.m_203334_(), 1.0F, 1.15F);
        if (t == 26) m_5496_(SoundEvents.f_11671_, 0.8F, 1.5F);
        // The cage goes up mid-wave, once per perform, at tick 30.
        if (t == 30) raiseTheCage(victim);

        // Hands over to the show phase and resets nextWaveTick to 72 show ticks, so the first wave
        // follows the spawn schedule.
        if (t >= phaseDuration(Phase.PERFORM_WAVE)) {
            setCombatPhase(Phase.PERFORM_SHOW);
            m_5496_(SoundEvents.f_11894_, 0.7F, 1.5F);
            nextWaveTick = 72;
        }
    }

    void performShowStep(int t) {
        LivingEntity victim = resolvePerformVictim();
        if (victim == null) { finishPerform(true); return; }

        // ---- conductor: locked on the victim ----
        lockInPlace();
        m_21563_().m_24960_(victim, 50.0F, 30.0F);

        // ---- pull the trapped victim back into the cage ----
        if (t % 4 == 0 && cageCenter != null && !isInsideCage(victim)) {
            tpIntoCageCenter(victim);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123789_, victim.m_20185_(), victim.m_20186_() + 0.9,
                        victim.m_20189_(), 20, 0.4, 0.8, 0.4, 0.04);
            }
            m_5496_(SoundEvents.f_11852_, 0.9F, 1.35F);
        }

        // ---- slot phantoms blink in one by one ----
        int nextSlotTick = performSlots < PERFORM_SPAWN_TICKS.length ? PERFORM_SPAWN_TICKS[performSlots] : -1;
        // At most one phantom spawns per tick, and performSlots advances one slot at a time. Once
        // all seven spawn ticks are used, nextSlotTick is -1 and spawning stops.
        if (nextSlotTick > 0 && t >= nextSlotTick) performBlinkAndSpawnPhantom(victim);

        // ---- once assembled: conductor blinks out to a firing distance ----
        if (!performSeated && t >= 52) {
            performSeated = true;
            // Try the far ring first, then closer rings if no spot is found.
            if (!blinkNear(victim, 15.0, 23.0)) {
                if (!blinkNear(victim, 10.0, 15.0)) {
                    blinkNear(victim, 6.0, 10.0);
                }
            }
            lockInPlace();
            faceEntitySafe(victim);
            f_19804_.m_135381_(DATA_PERFORM_MODE, 1);
            m_5496_(SoundEvents.f_11862_, 0.8F, 0.9F);
        }

        // ---- conductor baton taps ----
        if (performSeated && t % 4 == 0 ) {
            m_5496_(SoundEvents.f_12215_.m_203334_(), 0.75F, 1.7F + f_19796_.m_188501_() * 0.2F);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_() + 1.9, m_20189_(),
                        3, 0.35, 0.25, 0.35, 0.0);
            }
        }

        // ---- waves telegraph in cycle — next slot, random color each shot ----
        if (performSlots > 0 && pendingSlot < 0 && t >= nextWaveTick - 14) {
            // Slots are taken round-robin over the phantoms materialized so far, so with 3 slots
            // the cursor values 0, 1, 2, 3, 4 pick slots 0, 1, 2, 0, 1. floorMod keeps the result
            // non-negative even if the cursor overflows.
            pendingSlot = Math.floorMod(performFireCursor++, performSlots);
            pendingColor = f_19796_.m_188503_(7);
            // Packs the slot plus one into the low byte and the color index (0..6) into the next
            // byte, so 0 still means no charge. For example, slot 2 with color 5 gives 3 | (5 <<
            // 8) = 1283.
            f_19804_.m_135381_(DATA_PERFORM_CHARGE, (pendingSlot + 1) | (pendingColor << 8));
        }
        if (pendingSlot >= 0 && t >= nextWaveTick - 14 && t < nextWaveTick) {
            emitWaveChargeWarn(nextWaveTick - t);
        }
        // Fires only a telegraphed slot. Clearing pendingSlot and the synced charge afterwards
        // lets the next telegraph start.
        if (pendingSlot >= 0 && t >= nextWaveTick) {
            fireWave(victim, t);
            waveShots++;
            // Wave spacing shrinks by 3 ticks per wave and never drops below 5: after waves 1, 2,
            // 5, 9 and 10 the next wave fires 27, 24, 15, 5 and 5 ticks later.
            nextWaveTick = t + Math.max(5, 30 - waveShots * 3); // each wave lands sooner than the last
            pendingSlot = -1;
            f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
        }

        stepLasers(t);

        if (t % 3 == 0 && m_9236_() instanceof ServerLevel sl && cageCenter != null) {
            double ang = sl.f_46441_.m_188500_() * Math.PI * 2;
            sl.m_8767_(ParticleTypes.f_123760_,
                    cageCenter.m_123341_() + 0.5 + Mth.m_14089_((float) ang) * 2.3,
                    cageCenter.m_123342_() + 3.2 + sl.f_46441_.m_188500_() * 0.6,
                    cageCenter.m_123343_() + 0.5 + Mth.m_14031_((float) ang) * 2.3,
                    2, 0.1, 0.15, 0.1, 0.02);
        }

        // Ends on the phase's full duration, even when waves or lasers are still in flight.
        if (t >= Phase.PERFORM_SHOW.duration) finishPerform(false);
    }

    private void raiseTheCage(LivingEntity victim) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        int cx = Mth.m_14107_(victim.m_20185_());
        int cy = Mth.m_14107_(victim.m_20186_());
        int cz = Mth.m_14107_(victim.m_20189_());
        cageCenter = new BlockPos(cx, cy, cz);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        // 5x5 floor under the victim.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                mp.m_122178_(cx + dx, cy - 1, cz + dz);
                setCageBlock(sl, mp, victim.m_9236_().m_8055_(mp));
            }
        }
        // Wall ring on the perimeter, at foot level and two blocks up.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean perim = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                if (!perim) continue;
                mp.m_122178_(cx + dx, cy, cz + dz);
                setCageBlock(sl, mp, victim.m_9236_().m_8055_(mp));
                // The wall covers foot level and two blocks up; the middle layer (cy + 1) is not
                // placed here.
                mp.m_122178_(cx + dx, cy + 2, cz + dz);
                setCageBlock(sl, mp, victim.m_9236_().m_8055_(mp));
            }
        }
        // Clear the 3x3x3 interior to air, remembering what was there.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    mp.m_122178_(cx + dx, cy + dy, cz + dz);
                    // Only non-air blocks are recorded and cleared, so air positions add no entry
                    // to cageReplaced.
                    if (!victim.m_9236_().m_8055_(mp).m_60795_()) {
                        // m_7949_ stores an immutable copy, because mp is mutated on every
                        // iteration and would otherwise corrupt the map keys.
                        cageReplaced.put(mp.m_7949_(), Block.m_49956_(victim.m_9236_().m_8055_(mp)));
                        sl.m_7731_(mp, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        f_19804_.m_135381_(DATA_PERFORM_CENTER, Optional.of(cageCenter));
        m_5496_(SoundEvents.f_11668_, 1.4F, 0.6F);
        m_5496_(SoundEvents.f_12090_, 0.8F, 0.7F);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    sl.m_8767_(ParticleTypes.f_123755_, cx + 0.5 + dx, cy + 0.3, cz + 0.5 + dz,
                            3, 0.1, 0.2, 0.1, 0.02);
                }
            }
        }
        // The cage is built around the floored victim position before the victim is snapped to the
        // centre of that block.
        tpIntoCageCenter(victim);
    }

    /** Records a block's original state and replaces it with the cage block; a cage block already there is left alone. */
    private void setCageBlock(ServerLevel sl, BlockPos pos, BlockState prev) {
        // Skipping an existing cage block keeps the first recorded original state, so a repeated
        // call cannot overwrite it with the cage block itself.
        if (prev.m_60713_(Blocks.f_50752_)) return;
        cageReplaced.put(pos.m_7949_(), Block.m_49956_(prev));
        sl.m_7731_(pos, Blocks.f_50752_.m_49966_(), 3);
    }

    /** Snaps the victim to the cage centre, clearing its motion and fall distance and dismounting it. */
    private void tpIntoCageCenter(LivingEntity victim) {
        if (cageCenter == null || m_9236_().f_46443_) return;
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0f;
        if (victim.m_20159_()) victim.m_8127_();
        // The victim is placed at the block centre, slightly above the floor, so it stands on the
        // cage floor rather than inside it.
        victim.m_6021_(cageCenter.m_123341_() + 0.5, cageCenter.m_123342_() + 0.02, cageCenter.m_123343_() + 0.5);
    }

    /** True when the victim is still inside the cage box (horizontal + vertical). */
    private boolean isInsideCage(LivingEntity victim) {
        if (cageCenter == null) return false;
        double dx = victim.m_20185_() - (cageCenter.m_123341_() + 0.5);
        double dz = victim.m_20189_() - (cageCenter.m_123343_() + 0.5);
        double dy = victim.m_20186_() - cageCenter.m_123342_();
        // The box is ±2.5 blocks horizontally from the centre, which covers the 5x5 footprint.
        // Vertically it spans from 1.5 below the floor level to 3.5 above it.
        return Math.abs(dx) <= 2.5 && Math.abs(dz) <= 2.5 && dy > -1.5 && dy < 3.5;
    }

}
