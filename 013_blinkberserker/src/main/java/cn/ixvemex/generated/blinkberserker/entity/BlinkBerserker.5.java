package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;
import cn.ixvemex.generated.blinkberserker.item.DiamondFormSpawnEggItem;
import cn.ixvemex.generated.blinkberserker.item.NetheriteFormSpawnEggItem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class BlinkBerserker extends Monster {
    public enum Weapon {
        NONE(0.0D), WOOD(10.0D), STONE(20.0D), IRON(40.0D), DIAMOND(80.0D), NETHERITE(100.0D);

        public final double damage;
        Weapon(double damage) { this.damage = damage; }
        /**
         * Out-of-range ids are clamped instead of throwing, so corrupt saves map to NONE or
         * NETHERITE.
         */
        public static Weapon byId(int id) { Weapon[] values = values(); return values[Mth.m_14045_(id, 0, values.length - 1)]; }
    }

    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WEAPON = SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WALK_BEAT = SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_VOID_ECHO = SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_COFFIN_POS = SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    /**
     * Per-slot duration in ticks for the 13-slot walk cycle. The slot index is packed into 4 bits,
     * so there can be at most 16 slots.
     */
    public static final int[] WALK_SLOT_LEN = {8, 14, 12, 14, 8, 10, 14, 10, 10, 10, 10, 10, 10};
    /**
     * Movement mode per slot. 0 means stand still (input zeroed), 1 means creep (input × 0.42), 2
     * means a strong kick, and 3 means a light kick with input × 0.6.
     */
    public static final int[] WALK_SLOT_MOVE = {1, 0, 2, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3};
    private final ServerBossEvent bossEvent;
    private int swordHits;
    private boolean weaponReady;
    private int copyCooldown, copyTicks; private UUID copyVictimId; private final ArrayList<UUID> copyAllyIds = new ArrayList<>();
    private int tauntHealClock, tauntGrace; private int parryCooldown, guardTicks; private LivingEntity parryAttacker;
    private int spaceCooldown; private int performCooldown, altarTicks, forgetGrace;
    private final LinkedHashMap<BlockPos, Integer> cageReplaced = new LinkedHashMap<>(); private boolean performResumeCleanup;
    private int voidEchoTicks; private boolean voidEchoArmed; private int airShowTicks, danglingAirTicks;
    private int walkBeatClock; private boolean walkBeatRunning; public boolean animPoseReady;
    private boolean gazeKatanaDropped, wingsDropped;

    @Override protected void m_8024_() {
        super.m_8024_(); tickWalkBeat();
        // During a standing beat (move mode 0) in idle, small horizontal drift (squared horizontal
        // speed under 0.05) is zeroed so the pose holds still. Faster knockback is left alone.
        if (walkBeatRunning && combatPhase() == Phase.IDLE && WALK_SLOT_MOVE[walkSlot()] == 0) { net.minecraft.world.phys.Vec3 mv = m_20184_(); if (mv.m_165925_() < 0.05D) m_20334_(0.0D, mv.f_82480_, 0.0D); }
    }
    /**
     * Server-only step sequencer. It runs only when idle, on the ground, with an active path, and
     * not in the second form. Leaving any of those states stops it, and re-entering restarts at
     * clock 0.
     */
    private void tickWalkBeat() {
        if (m_9236_().f_46443_) return;
        boolean wantRunning = combatPhase() == Phase.IDLE && m_20096_() && !m_21573_().m_26571_() && !isSecondForm();
        if (!wantRunning) { walkBeatRunning = false; return; }
        int slot = walkSlot(); boolean resync = false;
        // The counter runs 1..WALK_SLOT_LEN[slot] inclusive, so slot 0 lasts 8 ticks after its
        // first rollover. The slot wraps modulo 13, which must equal the length of both WALK_SLOT
        // arrays.
        if (!walkBeatRunning) { walkBeatRunning = true; walkBeatClock = 0; resync = true; }
        else { walkBeatClock++; if (walkBeatClock > WALK_SLOT_LEN[slot]) { walkBeatClock = 1; slot = (slot + 1) % 13; resync = true; } }
        // 同步值：低 4 位为步点槽，其上为递增序号
        if (resync) { int seq = ((((Integer) f_19804_.m_135370_(DATA_WALK_BEAT)) >> 4) + 1) & 0xFF; f_19804_.m_135381_(DATA_WALK_BEAT, (seq << 4) | slot); }
        // The kick fires only once, on the tick a slot is entered. A restart lands at clock 0 and
        // a rollover at clock 1, and both pass the <= 1 test.
        if (resync && walkBeatClock <= 1) {
            int mode = WALK_SLOT_MOVE[slot];
            if (mode == 2) walkKick(0.16D, 0.045D); else if (mode == 3) walkKick(0.08D, 0.018D);
        }
    }
    /**
     * Adds a horizontal push along the current yaw using Minecraft's convention (−sin yaw, cos
     * yaw) plus a small upward hop.
     */
    private void walkKick(double power, double hop) { double angle = Math.toRadians(m_146908_()); m_20256_(m_20184_().m_82520_(-Mth.m_14031_((float) angle) * power, hop, Mth.m_14089_((float) angle) * power)); }
    @Override public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        if (!m_9236_().f_46443_ && walkBeatRunning && combatPhase() == Phase.IDLE) {
            // The slot is read back from synced data, so the input scaling follows the last
            // broadcast slot.
            int mode = WALK_SLOT_MOVE[walkSlot()];
            if (mode == 0) input = net.minecraft.world.phys.Vec3.f_82478_; else if (mode == 1) input = input.m_82490_(0.42D); else if (mode == 3) input = input.m_82490_(0.6D);
        }
        super.m_7023_(input);
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128405_("SwordStage", weapon().ordinal()); tag.m_128405_("SwordHits", swordHits); tag.m_128405_("SpaceCooldown", spaceCooldown);
        tag.m_128405_("VoidEchoTicks", voidEchoTicks); tag.m_128379_("VoidEchoArmed", voidEchoArmed); tag.m_128405_("PerformCooldown", performCooldown);
        if (copyCooldown > 0) tag.m_128405_("CopyCooldown", copyCooldown);
        if (!copyAllyIds.isEmpty()) { ListTag copies = new ListTag(); for (UUID id : copyAllyIds) { CompoundTag ct = new CompoundTag(); ct.m_128362_("Id", id); copies.add(ct); } tag.m_128365_("CopyAllies", copies); }
        BlockPos coffin = coffinPos();
        // Coffin data is written only while a ritual phase is active. Otherwise the load path
        // clears the coffin position.
        if (coffin != null && isCoffinRitual()) { tag.m_128405_("CoffinX", coffin.m_123341_()); tag.m_128405_("CoffinY", coffin.m_123342_()); tag.m_128405_("CoffinZ", coffin.m_123343_()); tag.m_128405_("CoffinPhase", combatPhase().ordinal()); tag.m_128405_("CoffinTicks", altarTicks); }
        if (forgetGrace > 0) tag.m_128405_("CoffinForget", forgetGrace);
        if (!cageReplaced.isEmpty()) { tag.m_128405_("PerformLive", 1); ListTag blocks = new ListTag(); for (java.util.Map.Entry<BlockPos, Integer> entry : cageReplaced.entrySet()) { CompoundTag bt = new CompoundTag(); BlockPos p = entry.getKey(); bt.m_128385_("P", new int[] {p.m_123341_(), p.m_123342_(), p.m_123343_()}); bt.m_128405_("S", entry.getValue()); blocks.add(bt); } tag.m_128365_("CageBlocks", blocks); }
    }

    @Override public void m_7378_(CompoundTag tag) {
        // Combat phase always loads as IDLE and the weapon is not ready. Only a saved coffin
        // ritual phase is restored further down.
        super.m_7378_(tag); f_19804_.m_135381_(DATA_WEAPON, Weapon.byId(tag.m_128451_("SwordStage")).ordinal()); swordHits = Mth.m_14045_(tag.m_128451_("SwordHits"), 0, 20); weaponReady = false; f_19804_.m_135381_(DATA_PHASE, Phase.IDLE.ordinal());
        if (isSecondForm()) applyFormIdentity(); airShowTicks = 0; danglingAirTicks = 0; tauntHealClock = 0; tauntGrace = 0; parryCooldown = 0; guardTicks = 0; parryAttacker = null; spaceCooldown = Math.max(0, tag.m_128451_("SpaceCooldown")); performCooldown = Math.max(0, tag.m_128451_("PerformCooldown"));
        copyCooldown = Math.max(0, tag.m_128451_("CopyCooldown")); copyVictimId = null; copyTicks = 0; copyAllyIds.clear();
        // Each restored ally id is registered with CopyAllyEvents against this entity's UUID
        // again, since those links are not saved anywhere else.
        if (tag.m_128425_("CopyAllies", 9)) { ListTag copies = tag.m_128437_("CopyAllies", 10); for (int i = 0; i < copies.size(); i++) { CompoundTag ct = copies.m_128728_(i); if (ct.m_128403_("Id")) { UUID allyId = ct.m_128342_("Id"); copyAllyIds.add(allyId); CopyAllyEvents.register(allyId, m_20148_()); } } }
        voidEchoTicks = Mth.m_14045_(tag.m_128451_("VoidEchoTicks"), 0, 100); voidEchoArmed = tag.m_128471_("VoidEchoArmed"); if (voidEchoTicks > 0) { f_19804_.m_135381_(DATA_VOID_ECHO, true); applyVoidEchoSpeed(); }
        // PerformLive is written only when replaced cage blocks exist. Loading them sets
        // performResumeCleanup so the blocks can be restored. Entries whose position array is not
        // three ints are skipped.
        if (tag.m_128451_("PerformLive") == 1) { performResumeCleanup = true; cageReplaced.clear(); ListTag blocks = tag.m_128437_("CageBlocks", 10); for (int i = 0; i < blocks.size(); i++) { CompoundTag bt = blocks.m_128728_(i); int[] p = bt.m_128465_("P"); if (p.length == 3) cageReplaced.put(new BlockPos(p[0], p[1], p[2]), bt.m_128451_("S")); } } else { performResumeCleanup = false; cageReplaced.clear(); }
        // Runs before the coffin restore, which may set no-gravity and noPhysics to true again for
        // ritual phases.
        m_20242_(false); f_19794_ = false; animPoseReady = false; walkBeatClock = 0; walkBeatRunning = false;
        if (tag.m_128441_("CoffinX")) { BlockPos coffin = new BlockPos(tag.m_128451_("CoffinX"), tag.m_128451_("CoffinY"), tag.m_128451_("CoffinZ")); f_19804_.m_135381_(DATA_COFFIN_POS, Optional.of(coffin)); Phase saved = Phase.byId(tag.m_128451_("CoffinPhase")); altarTicks = tag.m_128451_("CoffinTicks");
            if (isCoffinRitualPhase(saved)) { setCombatPhase(saved); m_20331_(true); m_20242_(true); f_19794_ = true;
                // A sleeping entity is snapped back onto the coffin's lying position and yaw, with
                // body and head yaw matched, so it does not load standing.
                if (saved == Phase.COFFIN_SLEEP) { net.minecraft.world.phys.Vec3 lying = coffinLyingPos(m_9236_(), coffin); m_6034_(lying.f_82479_, lying.f_82480_, lying.f_82481_); m_20256_(net.minecraft.world.phys.Vec3.f_82478_); float yaw = coffinLyingYaw(coffinFacing(m_9236_(), coffin)); m_146922_(yaw); f_20883_ = yaw; f_20885_ = yaw; } }
        } else { f_19804_.m_135381_(DATA_COFFIN_POS, Optional.empty()); altarTicks = 0; }
        // Clamped to 0..140 ticks.
        forgetGrace = Mth.m_14045_(tag.m_128451_("CoffinForget"), 0, 140);
    }

    private void updateBossBarViewers() {
        // During the coffin ritual the bar is hidden from everyone and distance updates are
        // skipped.
        if (isCoffinRitual()) { if (!bossEvent.m_8324_().isEmpty()) bossEvent.m_7706_(); return; }
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        // 16384 is 128 squared, so players within 128 blocks see the bar and everyone else is
        // removed from it.
        for (ServerPlayer player : serverLevel.m_6907_()) if (player.m_20280_(this) < 16384.0D) bossEvent.m_6543_(player); else bossEvent.m_6539_(player);
    }

    @Override public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnGroupData, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnGroupData, tag);
        Item egg = GeneratedMod.BLINK_BERSERKER_DIAMOND_SPAWN_EGG.get();
        // The spawn eggs expose a flag for whether they are spawning an alternate form. Checking
        // it here lets an egg spawn start directly in that form.
        if (egg instanceof DiamondFormSpawnEggItem diamondEgg && diamondEgg.isSpawningSecondForm()) beginAsSecondForm();
        Item netherEgg = GeneratedMod.BLINK_BERSERKER_NETHERITE_SPAWN_EGG.get();
        if (netherEgg instanceof NetheriteFormSpawnEggItem netherFormEgg && netherFormEgg.isSpawningThirdForm()) beginAsThirdForm();
        return result;
    }

    @Override public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        // A running perform show is finished first, so any cage blocks it replaced get restored
        // even if the method returns early below.
        if (!m_9236_().f_46443_ && isPerformShow()) finishPerform(true);
        // An iron-stage death is converted into the final transition. Health goes back to 1, the
        // death timer and fall distance are cleared, motion stops, and the method returns before
        // the base death logic, the drops or the boss bar teardown.
        if (!m_9236_().f_46443_ && weapon() == Weapon.IRON && !isFinalTransition() && !m_213877_()) { m_21153_(1.0F); f_20919_ = 0; m_20256_(net.minecraft.world.phys.Vec3.f_82478_); f_19789_ = 0.0F; m_20242_(false); f_19794_ = false; beginFinalTransition(); return; }
        if (!m_9236_().f_46443_ && weapon() == Weapon.NETHERITE) releaseCopies();
        // The flags stop a second death call from spawning duplicate drops. They are not saved, so
        // they reset after a reload.
        if (!m_9236_().f_46443_ && !gazeKatanaDropped) { gazeKatanaDropped = true; dropGazeKatana(); }
        if (!m_9236_().f_46443_ && weapon() == Weapon.NETHERITE && !wingsDropped) { wingsDropped = true; dropZechengWings(); }
        super.m_6667_(source); m_20242_(false); f_19794_ = false; bossEvent.m_142711_(0.0F); bossEvent.m_8321_(false); bossEvent.m_7706_();
    }

    private void dropGazeKatana() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        ItemStack katana = new ItemStack(GeneratedMod.GAZE_KATANA.get());
        ItemEntity drop = new ItemEntity(serverLevel, m_20185_(), m_20186_() + 0.60D, m_20189_(), katana);
        drop.m_20334_(0.0D, 0.22D, 0.0D); drop.m_32010_(60); serverLevel.m_7967_(drop);
        m_5496_(SoundEvents.f_11860_, 0.30F, 1.75F);
        serverLevel.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.1D, m_20189_(), 30, 0.5D, 0.9D, 0.5D, 0.03D);
        serverLevel.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 1.4D, m_20189_(), 8, 0.3D, 0.5D, 0.3D, 0.01D);
    }
    private void dropZechengWings() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        ItemStack wings = new ItemStack(GeneratedMod.ZECHENG_WINGS.get());
        ItemEntity drop = new ItemEntity(serverLevel, m_20185_(), m_20186_() + 0.70D, m_20189_(), wings);
        drop.m_20334_(0.0D, 0.28D, 0.0D); drop.m_32010_(60); serverLevel.m_7967_(drop);
        m_5496_(SoundEvents.f_11860_, 0.30F, 1.45F);
        serverLevel.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.2D, m_20189_(), 36, 0.7D, 1.0D, 0.7D, 0.04D);
        serverLevel.m_8767_(ParticleTypes.f_123784_, m_20185_(), m_20186_() + 1.6D, m_20189_(), 14, 0.5D, 0.7D, 0.5D, 0.01D);
    }
    /**
     * Removal by unloading or discarding also tears down the bar and restores cage blocks, which
     * keeps the world from being left altered.
     */
    @Override public void onRemovedFromWorld() { super.onRemovedFromWorld(); if (!m_9236_().f_46443_) { bossEvent.m_7706_(); m_20242_(false); f_19794_ = false; if (isPerformShow() || !cageReplaced.isEmpty()) finishPerform(true); } }
    public boolean isEnraged() { return m_21223_() <= m_21233_() * 0.4F; }
    /**
     * Lower values mean more frequent blinks. Enraged is at or below 40% health, and void echo
     * forces an interval of 2.
     */
    public int blinkIntervalFor() { if (isVoidEcho()) return Math.max(1, 2); Weapon weapon = weapon(); boolean enraged = isEnraged(); if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) return enraged ? 5 : 8; if (weapon == Weapon.IRON) return enraged ? 1 : 3; if (weapon == Weapon.STONE) return enraged ? 2 : 6; return enraged ? 4 : 10; }
    private float hurtBlinkChance() { Weapon weapon = weapon(); if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) return isVoidEcho() ? 0.97F : 0.80F; if (weapon == Weapon.IRON) return isVoidEcho() ? 0.95F : 0.85F; if (weapon == Weapon.STONE) return 0.75F; return 0.60F; }
    private int hurtBlinkCooldownFor() { Weapon weapon = weapon(); if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) return isVoidEcho() ? 4 : 8; if (weapon == Weapon.IRON) return isVoidEcho() ? 3 : 8; return weapon == Weapon.STONE ? 16 : 30; }
    @Override public boolean m_6052_() { return isWeaponTransition() || isTaunting() || isDrinking() || super.m_6052_(); }

    /** 单次伤害上限：最多削去最大血量乘以 damageCapRatio() 的量；NaN 或非正数视为 0。 */
    public float capIncomingDamage(float amount) { if (Float.isNaN(amount) || amount <= 0.0F) return 0.0F; float cap = m_21233_() * damageCapRatio(); return amount > cap ? cap : amount; }
    /** 单次伤害削血帽比例（占最大血量）。所有形态 15%。 */
    public float damageCapRatio() {
      // Both branches give 0.15, so every weapon stage caps a single hit at 15% of max health.
      // Example: max health 500 caps one hit at 75.
      return weapon().ordinal() >= Weapon.DIAMOND.ordinal() ? 0.15F : 0.15F;
    }
    /**
     * Server-side floor on every health write after the first tick: a single lowering call can
     * remove at most maxHealth × damageCapRatio(). Example: max 400, current 300 gives a floor of
     * 240, so a request for 100 becomes 240. A NaN request is dropped entirely. Raising health is
     * never limited.
     */
    @Override public void m_21153_(float health) { if (!m_9236_().f_46443_ && f_19797_ > 0) { if (Float.isNaN(health)) return; float current = m_21223_(); if (health < current) { float floor = current - m_21233_() * damageCapRatio(); if (health < floor) health = floor; } } super.m_21153_(health); }
    /**
     * Caps the amount before armour and absorption run. A non-positive result returns early, so no
     * damage event reaches the base class at all.
     */
    @Override protected void m_6475_(DamageSource source, float amount) { if (!m_9236_().f_46443_) { amount = capIncomingDamage(amount); if (amount <= 0.0F) return; } super.m_6475_(source, amount); }
}
