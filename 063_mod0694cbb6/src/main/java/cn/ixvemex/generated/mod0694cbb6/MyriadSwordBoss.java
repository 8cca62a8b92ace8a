/*
 * Implements a summoned sword boss mob that fights through a MyriadBossPlayer proxy and comes in
 * three forms: ordinary, Dao manifestation (a non-null daoDomain) and omega. initialize must run
 * first on the server. It records the owner and the owner's death epoch, picks the form, level,
 * attributes and lifetime, equips the blade and sets initialized, which most per-tick logic
 * checks. On the server, m_8119_ handles lifetime expiry, maximum-health tracking and AI upkeep,
 * while m_8024_ runs tickCombat to pick a target, chase it and choose between special moves,
 * rapid-slash bursts, charged arts and combos, with a separate decision path for omega.
 * Self-healing, void-death cancellation, loot and an NBT format with revision-based migration
 * share the same health and cooldown fields.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import mods.flammpfeil.slashblade.ability.StunManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Most state here is meaningful only on the server; the client side keeps only the synced flags
 * and the chargeBlend and lockBlend values used for smooth interpolation. Many methods re-check
 * m_6084_ and m_213877_ after calling into combatPlayer, so a call that ends the boss also ends
 * the current step.
 */
public final class MyriadSwordBoss extends PathfinderMob {
    /**
     * Chooses the current target and records provocations; its state is written and read with the
     * entity NBT.
     */
    private final MyriadTargeting targeting = new MyriadTargeting();
    /**
     * Persisted as the "MyriadDamageStats" compound tag and restored in m_7378_.
     */
    private final MyriadDamageStats damageStats = new MyriadDamageStats();

    public MyriadDamageStats damageStats() { return damageStats; }
    /**
     * The four accessors below are registered with defaults in m_8097_ and synced to clients;
     * isOmega and charging read them, not the plain fields.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(MyriadSwordBoss.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> LEVEL = SynchedEntityData.m_135353_(MyriadSwordBoss.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> CHARGING = SynchedEntityData.m_135353_(MyriadSwordBoss.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> OMEGA = SynchedEntityData.m_135353_(MyriadSwordBoss.class, EntityDataSerializers.f_135035_);

    /**
     * Shown to players as they are added in m_6457_ and hidden as they are removed in m_6452_;
     * updateBar writes its name with a level suffix and its progress.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.m_237115_("entity.slashblade_brainhole_sa_se.myriad_sword_incarnation"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Created lazily by tickCombat or releaseOpeningArt and closed and set to null in m_142687_,
     * so any code path may find it null before the first combat tick.
     */
    private MyriadBossPlayer combatPlayer;
    /**
     * A non-null value marks a Dao manifestation; initialize and m_7378_ force it to null for the
     * omega form.
     */
    private ResourceLocation daoDomain;
    /**
     * Saved under "MyriadOmega"; isOmega reads the synced OMEGA flag, which initialize and m_7378_
     * set to the same value.
     */
    private boolean omega;
    public boolean isDaoManifestation() { return daoDomain != null; }
    public boolean isOmega() { return f_19804_.m_135370_(OMEGA); }
    public boolean hasDomainPowers() { return isDaoManifestation() || isOmega(); }
    /**
     * Both hasDomainPowers inputs feed MyriadLifetime, and the result decides whether the boss has
     * a deadline and whether the owner's death ends it.
     */
    public boolean survivesOwnerDeath() {
        return MyriadLifetime.survivesOwnerDeath(isDaoManifestation(), isOmega());
    }
    /**
     * The deadline on the overworld clock, or -1 when there is none; -1 is also the lower clamp
     * when loading.
     */
    private long expiresAt = -1L;
    // Uses the overworld clock so the deadline is the same in every dimension.
    private long lifetimeClock() {
        return ((ServerLevel) m_9236_()).m_7654_().m_129783_().m_46467_();
    }
    /**
     * Forms that do not survive owner death get -1; the others get a deadline from the omega or
     * Dao lifetime in seconds, handed to MyriadLifetime.deadline together with the current clock.
     * It reads isOmega and isDaoManifestation, so the form must be set before this runs.
     */
    private void startLifetime() {
        expiresAt = survivesOwnerDeath()
                ? MyriadLifetime.deadline(lifetimeClock(), (int) (isOmega() ? MyriadBossConfig.OMEGA_LIFETIME_SECONDS : MyriadBossConfig.DAO_LIFETIME_SECONDS).get())
                : -1L;
    }
    /**
     * Returns true only after dissolving, so m_8119_ can stop the rest of the tick. A surviving
     * form still at -1, such as one loaded from a tag without "MyriadExpiresAt", gets its deadline
     * started lazily here.
     */
    private boolean expireIfNeeded() {
        if (!initialized || !survivesOwnerDeath()) return false;
        if (expiresAt == -1L) startLifetime();
        if (!MyriadLifetime.expired(lifetimeClock(), expiresAt)) return false;
        dissolve();   // dissolve is the terminal finalizer; it is not re-entered
        return true;
    }
    // When the maximum health rises while the boss is hurt, restore it to the
    // new maximum.
    private void syncDifficultyHealthBoost() {
        // Runs twice per server tick in m_8119_, before and after the base tick, so a maximum
        // raised during the base tick is caught in the same tick.
        if (!initialized || !m_6084_() || m_213877_()) return;

        float currentMaximum = m_21233_();
        if (!Float.isFinite(currentMaximum) || currentMaximum <= 0F) return;
        // The first valid observation only seeds observedMaxHealth, which is never restored on
        // that pass.
        if (!Float.isFinite(observedMaxHealth) || observedMaxHealth <= 0F) {
            observedMaxHealth = currentMaximum;
            return;
        }
        // increased must be computed before observe replaces observedMaxHealth, or the comparison
        // would be against the new value.
        boolean increased = MyriadHealthScaling.increased(observedMaxHealth, currentMaximum);
        observedMaxHealth = MyriadHealthScaling.observe(observedMaxHealth, currentMaximum);
        // A boss at zero health or already at the new maximum is left alone; only a hurt, living
        // boss is topped up.
        if (!increased || m_21223_() <= 0F || m_21223_() >= currentMaximum) return;
        m_21153_(currentMaximum);
        // If setting the health did not reach the new maximum, write it directly.
        if (m_21223_() < currentMaximum) ((AbsoluteLivingAccess) (Object) this).brainhole$writeRawHealth(currentMaximum);
        // The raw write bypasses the m_21153_ override, so lastLivingHealth has to be updated by
        // hand here.
        lastLivingHealth = currentMaximum;
        updateBar();
    }
    /**
     * Both rhythms hold only short-lived decisions; cancelCombat and m_7378_ clear them and they
     * are never saved.
     */
    private final MyriadCombatRhythm combatRhythm = new MyriadCombatRhythm();
    private final MyriadOmegaRhythm omegaRhythm = new MyriadOmegaRhythm();
    private boolean omegaWeaving;
    /**
     * The cooldowns below are tick counters; tickCombat decrements combo, art, move and rapid
     * cooldowns only after summon grace has ended.
     */
    private int comboCooldown;
    private int artCooldown;
    private int chargeTicks;
    /**
     * Set from SUMMON_GRACE in initialize; while positive, tickCombat only ticks the blade and
     * returns.
     */
    private int graceTicks;
    private int moveCooldown;
    private int rapidCooldown;
    private int healCooldown;
    /**
     * Remaining ticks of the phase healing window; m_8119_ counts it down and ownBuffsActive reads
     * it.
     */
    private int healingBuffTicks;
    /**
     * A bit mask of the health phases already crossed; tickHealingPhases compares it with the
     * freshly crossed mask to find new ones.
     */
    private int triggeredHealingPhases;
    private int pendingHealingPhases;
    /**
     * Counts down to the 3% periodic heal; m_7378_ clamps the saved value into 0..20.
     */
    private int permanentHealCooldown;
    /**
     * The last maximum health seen by syncDifficultyHealthBoost; m_7378_ falls back to the current
     * maximum when it is missing, non-finite or not positive.
     */
    private float observedMaxHealth;
    // The owner's death epoch at summon time; a change means the owner died.
    private long ownerDeathEpoch;
    /**
     * Held as a separate tag: setCuriosSnapshot stores m_6426_ of the given tag, and m_7380_
     * writes m_6426_ of it again.
     */
    private Tag curiosSnapshot;
    // Omega keeps the configured delay; other forms use the combat-rhythm recovery.
    public int recoveryDelay(int configured) {
        int configuredRecovery = MyriadDaoRules.comboDelay(hasDomainPowers(), configured);
        return isOmega() ? configuredRecovery : MyriadCombatRhythm.recovery(configuredRecovery);
    }
    public int comboInterval() {
        return recoveryDelay((int) MyriadBossConfig.COMBO_INTERVAL.get());
    }
    /**
     * True while healingBuffTicks still counts as active by MyriadHealingPhases; tickHealingPhases
     * only heals in that window.
     */
    public boolean ownBuffsActive() { return MyriadHealingPhases.active(healingBuffTicks); }
    /**
     * The modifiers last added by syncCurioModifiers, kept so exactly that set can be removed
     * before the next one is added.
     */
    private Multimap<Attribute, AttributeModifier> curioModifiers = ImmutableMultimap.of();
    /**
     * A value view of one modifier; record equality over attribute, id, amount and operation lets
     * syncCurioModifiers detect an unchanged set.
     */
    private record CurioValue(Attribute attribute, UUID id, double amount, AttributeModifier.Operation operation) {
    }
    private Set<CurioValue> curioValues = Set.of();
    /**
     * Stored as amplifier plus one (zero meaning none) so m_7378_ can match and remove effects
     * written by older saves.
     */
    private int appliedResistance;
    private int appliedRegeneration;

    private boolean initialized;
    /**
     * Set once by m_7472_ before any drop, so loot and the held blade drop at most once;
     * rescueFlowers also refuses to act after it.
     */
    private boolean rewardDropped;
    /**
     * Set only by dissolve; blocks combat, rescue, loot and void restoration from then on.
     */
    private boolean dissolving;
    /**
     * Hysteresis state for chasing; see the spacing test in tickCombat.
     */
    private boolean pursuing;
    /**
     * Persisted, so a boss reloaded before its opening art still releases it on first valid sight.
     */
    private boolean openingArtPending;
    private boolean restoringVoidHealth;
    /**
     * Raised by m_5634_ when a heal gave no gain and an external effect is present;
     * tickFallbackHealing acts on it.
     */
    private boolean fallbackHealingBlocked;
    /**
     * A reentry guard: a nested call while a rescue runs returns true at once instead of restoring
     * a second time.
     */
    private boolean rescuingFlowers;

    /**
     * Returns false on the client, while dissolving, when removed, after loot, or without
     * ThreeFlowersService.has, and also when the maximum is not a positive finite number.
     * Otherwise it clears severance and silence, sets brainhole$setDead(false) and f_20919_ to
     * zero, writes full health both through m_21153_ and raw, and shows the bar again.
     */
    public boolean rescueFlowers() {
        if (m_9236_().f_46443_ || dissolving || m_213877_() || rewardDropped || !ThreeFlowersService.has(this)) return false;
        if (rescuingFlowers) return true;
        float maximum = m_21233_();
        if (!Float.isFinite(maximum) || maximum <= 0F) return false;
        rescuingFlowers = true;
        try {
            // Strip severance and silence, then restore full health.
            SeveranceService.remove(this);
            QiBanService.remove(this);
            ((AbsoluteLivingAccess) (Object) this).brainhole$setDead(false);
            f_20919_ = 0;
            m_21153_(maximum);
            ((AbsoluteLivingAccess) (Object) this).brainhole$writeRawHealth(maximum);
            bar.m_8321_(true);
            updateBar();
            return true;
        } finally {
            rescuingFlowers = false;
        }
    }

    /**
     * The last finite positive health seen; starts at 1 so void restoration always has a positive
     * value to use.
     */
    private float lastLivingHealth = 1F;
    /**
     * Chase fields: the checkpoint and stall counter drive recoverStalledChase, while
     * nextPathTick, detourUntilTick and pathTarget pace updateChasePath.
     */
    private Vec3 chaseCheckpoint;
    /**
     * Set by initialize and rememberSafePosition; m_7378_ restores it only when all three saved
     * coordinates are finite.
     */
    private Vec3 lastSafePosition;
    private int stalledChaseTicks;
    private int nextPathTick;
    private int detourUntilTick;
    private Vec3 pathTarget;

    public boolean restoringVoidHealth() { return restoringVoidHealth; }

    @Override
    public void m_21153_(float value) {
        float before = m_21223_();
        if (Float.isFinite(before) && before > 0F) lastLivingHealth = before;
        super.m_21153_(value);
        float after = m_21223_();
        if (Float.isFinite(after) && after > 0F) lastLivingHealth = after;
    }

    @Override
    public void m_5634_(float amount) {
        float before = m_21223_();
        super.m_5634_(amount);
        if (m_9236_().f_46443_ || !initialized || !m_6084_() || m_213877_()) return;
        if (!Float.isFinite(amount) || amount <= 0F) return;

        // Every successful increase clears the fallback lock.
        if (before >= m_21233_()) return;
        if (m_21223_() > before) {
            fallbackHealingBlocked = false;
            return;
        }

        // Non-zero healing that delivered no gain marks an external healing block.
        fallbackHealingBlocked = hasExternalEffect() && !ownHealingBlocks(before, amount);
    }

    /**
     * Returns true for every void damage source, even on the client or while dissolving, so
     * m_6667_ never runs the normal death for void damage; health is restored only on the server
     * for a boss that is neither removed, dissolving, f_20890_ nor looted.
     */
    public boolean cancelVoidDeath(DamageSource source) {
        if (!MyriadBossCombat.isVoidDamage(source)) return false;
        if (!m_9236_().f_46443_ && !m_213877_() && !dissolving && !f_20890_ && !rewardDropped) {
            restoringVoidHealth = true;
            try {
                if (!Float.isFinite(m_21223_()) || m_21223_() <= 0F) {
                    // Example: maximum 1000 and lastLivingHealth 420 restore 420; a
                    // lastLivingHealth of 0.5 restores 1, and 1500 is capped at 1000.
                    m_21153_(Math.min(m_21233_(), Math.max(1F, lastLivingHealth)));
                }
                f_20919_ = 0;
                updateBar();
            } finally {
                restoringVoidHealth = false;
            }
        }
        return true;
    }

    public Vec3 lastSafePosition() { return lastSafePosition; }

    /**
     * tickCombat never calls this; initialize sets the first position, and other callers can
     * update it.
     */
    public void rememberSafePosition() { lastSafePosition = m_20182_(); }

    public MyriadSwordBoss(EntityType<? extends MyriadSwordBoss> type, Level level) {
        // The constructor turns off m_21553_, writes 0.0F through m_21409_ for each equipment slot
        // and zeroes f_21364_.
        super(type, level);
        m_21530_();
        m_21553_(false);
        for (EquipmentSlot slot : EquipmentSlot.values()) m_21409_(slot, 0.0F);
        f_21364_ = 0;
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
    }

    @Override
    public void m_21557_(boolean noAi) {
        super.m_21557_(false);
    }

    @Override
    public boolean m_21525_() {
        return false;
    }

    // Requests to strip the boss's goals are ignored so it keeps its AI.
    public void m_147272_() {
    }

    public void m_262441_(Predicate<Goal> predicate) {
    }

    // Reasserts AI, clears stun and keeps the float goal and every control flag.
    private void maintainActions() {
        super.m_21557_(false);
        StunManager.removeStun(this);
        if (f_21345_.m_148105_().stream().noneMatch(goal -> goal.m_26015_() instanceof FloatGoal)) {
            f_21345_.m_25352_(0, new FloatGoal(this));
        }
        for (Goal.Flag flag : Goal.Flag.values()) {
            f_21345_.m_25374_(flag);
        }
    }

    @Override
    protected BodyRotationControl m_7560_() {
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                f_20883_ = Mth.m_14189_(0.35F, f_20883_, m_146908_());
            }
        };
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_ && m_6084_() && !m_213877_()) {
            // Lifetime is checked before movement recovery and action maintenance.
            if (expireIfNeeded()) return;

            syncDifficultyHealthBoost();
            if (healingBuffTicks > 0) healingBuffTicks--;

            maintainActions();
            MyriadBossMovement.recoverFromVoid(this);
            MyriadBossMovement.recoverFromSky(this);
        }
        if (!m_9236_().f_46443_) {
            // Re-protect the held blade every server tick.
            MyriadBladeProtection.protectHeld(this);
        }
        super.m_8119_();
        // Max health may change during the base tick; observe it again afterwards.
        if (!m_9236_().f_46443_) syncDifficultyHealthBoost();
        // Client only: each blend closes 35% of the gap to its target per tick. Example: while
        // charging, chargeBlend goes 0 to 0.35 to 0.5775, and the old value kept first allows
        // interpolation between ticks.
        if (m_9236_().f_46443_) {
            chargeBlendOld = chargeBlend;
            lockBlendOld = lockBlend;
            chargeBlend += ((charging() ? 1F : 0F) - chargeBlend) * 0.35F;
            lockBlend += ((m_6144_() ? 1F : 0F) - lockBlend) * 0.35F;
        } else if (combatPlayer != null && m_6084_() && !m_213877_()) {
            combatPlayer.syncPose();
            MyriadSwordFlight.enqueue(combatPlayer);
        }
    }

    @Override
    public void m_7023_(Vec3 input) {
        if (!m_9236_().f_46443_ && isOmega()) {
            m_20256_(MyriadBossMovement.limitOmegaMotion(this, m_20184_()));
        }
        super.m_7023_(input);
    }

    private float chargeBlend;
    private float chargeBlendOld;
    private float lockBlend;
    private float lockBlendOld;
    /**
     * Interpolates by the partial tick between the previous and current blend values set in
     * m_8119_.
     */
    public float chargeBlend(float partial) { return Mth.m_14179_(partial, chargeBlendOld, chargeBlend); }
    public float lockBlend(float partial) { return Mth.m_14179_(partial, lockBlendOld, lockBlend); }

    /**
     * Registers the default attributes; initialize then overwrites max health, attack damage,
     * speed and armor from the config.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GeneratedMod.MYRIAD_SWORD_BOSS.get(), m_21552_()
                .m_22268_(Attributes.f_22276_, 1000.0D).m_22268_(Attributes.f_22281_, 20.0D)
                .m_22268_(Attributes.f_22282_, 0.0D).m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22277_, 128.0D).m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22278_, 0.6D).m_22265_());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(LEVEL, 1000);
        f_19804_.m_135372_(CHARGING, false);
        f_19804_.m_135372_(OMEGA, false);
    }

    public Optional<UUID> ownerId() { return f_19804_.m_135370_(OWNER); }
    public int bossLevel() { return f_19804_.m_135370_(LEVEL); }
    public boolean charging() { return f_19804_.m_135370_(CHARGING); }
    public boolean initialized() { return initialized; }

    public Tag curiosSnapshot() { return curiosSnapshot; }
    /**
     * A null snapshot clears the field instead of being copied.
     */
    public void setCuriosSnapshot(Tag snapshot) { curiosSnapshot = snapshot == null ? null : snapshot.m_6426_(); }

    /**
     * Example: if the curio modifiers are the same as last tick, the values set equals curioValues
     * and the attributes are untouched. Otherwise the previously added set is removed before the
     * new one is added, so modifiers never stack across calls. copyOf keeps a private snapshot for
     * the next removal.
     */
    public void syncCurioModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        // Reapply only when the modifier values change.
        Set<CurioValue> values = modifiers.entries().stream().map(entry -> new CurioValue(entry.getKey(), entry.getValue().m_22209_(), entry.getValue().m_22218_(), entry.getValue().m_22217_()))
                .collect(Collectors.toUnmodifiableSet());
        if (values.equals(curioValues)) return;
        m_21204_().m_22161_(curioModifiers);
        m_21204_().m_22178_(modifiers);
        curioModifiers = ImmutableMultimap.copyOf(modifiers);
        curioValues = values;
    }

    /**
     * Players use the same check as any other target.
     */
    public boolean canDuel(Player player) { return canFight(player); }

    public boolean considersEnemy(LivingEntity target) { return targeting.enemy(this, target); }

    /**
     * A target linked to another boss through MyriadBossCombat.boss is judged as that boss. A
     * dissolving, dead or removed boss can fight nothing, and a null or dead target is rejected.
     */
    public boolean canFight(LivingEntity target) {
        MyriadSwordBoss incarnation = MyriadBossCombat.boss(target);
        if (incarnation != null) target = incarnation;
        return !dissolving && m_6084_() && !m_213877_() && target != null && target.m_6084_() && considersEnemy(target);
    }

    /**
     * Ignored on the client and by a boss that is dissolving, dead or removed.
     */
    public void provoke(LivingEntity attacker) {
        if (m_9236_().f_46443_ || dissolving || !m_6084_() || m_213877_()) return;
        targeting.provoke(this, attacker);
    }

    @Override
    public void m_6710_(LivingEntity target) {
        if (!m_9236_().f_46443_ && MyriadBossCombat.boss(target) != null && MyriadBossCombat.actingBoss() != this) {
            targeting.provoke(this, target);
        }
        super.m_6710_(target);
    }

    /**
     * The overloads default to no domain and not omega.
     */
    public void initialize(ServerPlayer summoner, ItemStack blade) {
        initialize(summoner, blade, null);
    }
    public void initialize(ServerPlayer summoner, ItemStack blade, ResourceLocation domain) {
        initialize(summoner, blade, domain, false);
    }
    /**
     * Order matters: omega and daoDomain are set before startLifetime and the name, because both
     * read the form; the health attribute is raised before health is set to the maximum, so the
     * boss starts full. Omega and Dao forms get 32767 maximum health and levels 99999 or 10000;
     * ordinary forms use the configured health and level.
     */
    public void initialize(ServerPlayer summoner, ItemStack blade, ResourceLocation domain, boolean omega) {
        this.omega = omega;
        f_19804_.m_135381_(OMEGA, omega);
        daoDomain = omega ? null : domain;
        startLifetime();
        m_6593_(MyriadNames.name(blade, daoDomain, isOmega()));
        f_19804_.m_135381_(OWNER, Optional.of(summoner.m_20148_()));
        // The owner's current death epoch; tickCombat dissolves non-surviving forms once the
        // stored epoch no longer matches.
        ownerDeathEpoch = MyriadDuelData.get((ServerLevel) m_9236_()).epoch(summoner.m_20148_());
        MyriadEquipment.capture(this, summoner);
        f_19804_.m_135381_(LEVEL, isOmega() ? 99999 : isDaoManifestation() ? 10000 : (int) MyriadBossConfig.LEVEL.get());
        m_21051_(Attributes.f_22276_).m_22100_(
                isOmega() ? 32767.0D : isDaoManifestation() ? 32767.0D : (double) MyriadBossConfig.HEALTH.get());
        m_21051_(Attributes.f_22281_).m_22100_((double) MyriadBossConfig.ATTACK.get());
        m_21051_(Attributes.f_22279_).m_22100_((double) MyriadBossConfig.SPEED.get());
        m_21051_(Attributes.f_22284_).m_22100_((double) MyriadBossConfig.ARMOR.get());
        // Health is set only after the maximum-health attribute above, so this fills the new
        // maximum.
        m_21153_(m_21233_());
        m_8061_(EquipmentSlot.MAINHAND, blade);
        MyriadBladeProtection.protectHeld(this);
        graceTicks = (int) MyriadBossConfig.SUMMON_GRACE.get();
        artCooldown = 0;
        // The opening art is released on first sight of the target in range.
        openingArtPending = true;
        moveCooldown = 0;
        initialized = true;
        // Only an actual summon sets the void-recovery origin.
        rememberSafePosition();
        // Healing phases and heal cooldowns start from zero, so no phase counts as crossed at
        // summon.
        triggeredHealingPhases = 0;
        pendingHealingPhases = 0;
        healingBuffTicks = 0;
        permanentHealCooldown = 0;
        healCooldown = 0;
        // Seeded after the attributes are final, so syncDifficultyHealthBoost does not treat the
        // summon's own change as a rise.
        observedMaxHealth = m_21233_();
        tickPermanentEffects();
        updateBar();
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        MyriadBossCombat.during(this, this::tickCombat);
    }

    private void tickCombat() {
        // Each later stage returns early, so one tick performs at most the first applicable action
        // among opening art, grace, omega path, special move, rapid burst, charging, art start and
        // combo.
        if (!initialized || dissolving || !m_6084_()) return;

        // Effects and healing are ticked before the target check, so they keep running while no
        // target exists.
        tickPermanentEffects();
        // The selected combat target; the local is named owner but comes from targeting, not from
        // ownerId.
        LivingEntity owner = targeting.select(this);

        // The boss dissolves as soon as its owner's death epoch changes.
        if (!survivesOwnerDeath() && ownerId()
                .filter(id -> MyriadDuelData.get((ServerLevel) m_9236_()).epoch(id) != ownerDeathEpoch)
                .isPresent()) {
            dissolve();
            return;
        }

        if (combatPlayer == null) {
            combatPlayer = new MyriadBossPlayer((ServerLevel) m_9236_(), this);
        }
        combatPlayer.tickEquipment();
        if (!m_6084_() || m_213877_() || combatPlayer == null) return;

        updateBar();
        if (isOmega() && f_19797_ % 20 == 0) {
            RefiningNetwork.sendFlowers(combatPlayer, ThreeFlowersService.has(this), 200);
        }
        // 16384 is 128 squared, so a target more than 128 units away, in another level or dead
        // drops combat and stops navigation.
        if (owner == null || owner.m_9236_() != m_9236_() || !owner.m_6084_() || m_20280_(owner) > 16384.0D) {
            m_21573_().m_26573_();
            m_6710_(null);
            cancelCombat();
            return;
        }
        if (!canFight(owner)) {
            m_21573_().m_26573_();
            m_6710_(null);
            cancelCombat();
            return;
        }
        // Switching targets resets the chase so a stale checkpoint or path toward the old target
        // is not reused.
        if (m_5448_() != owner) {
            // A new target is a new pursuit: discard the old checkpoint and path.
            cancelCombat();
            pathTarget = null;
            stalledChaseTicks = 0;
            detourUntilTick = 0;
            nextPathTick = 0;
            chaseCheckpoint = m_20182_();
            m_21573_().m_26573_();
        }
        m_6710_(owner);

        // Yaw and pitch toward the target's eye position are computed in degrees; yaw, head yaw
        // and pitch are eased by 0.55, 0.65 and 0.55 rather than snapped, unlike in
        // releaseOpeningArt.
        Vec3 direction = owner.m_146892_().m_82546_(m_146892_());
        float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 180.0D / Math.PI - 90.0D);
        float pitch = (float) (-Mth.m_14136_(direction.f_82480_,
                Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_)) * 180.0D / Math.PI);
        m_146922_(Mth.m_14189_(0.55F, m_146908_(), yaw));
        m_5616_(Mth.m_14189_(0.65F, m_6080_(), yaw));
        m_146926_(Mth.m_14179_(0.55F, m_146909_(), pitch));
        m_21563_().m_24960_(owner, 60.0F, 40.0F);

        double reach = (double) MyriadBossConfig.REACH.get();
        boolean seen = m_142582_(owner);
        // Example: reach 5 and configured spacing 4 give spacing min(4, 3.5) = 3.5; pursuit starts
        // beyond (3.5 + 0.6)² = 16.81 squared distance or when the target is unseen, and stops at
        // or below 12.25; in between the previous state is kept.
        double combatSpacing = Math.min((double) MyriadBossConfig.COMBAT_SPACING.get(), reach * 0.7D);
        double distance = m_20280_(owner);
        // Stop pursuing inside the spacing, resume only beyond a small buffer
        // so ordinary movement cannot flip the state back and forth.
        if (!seen || distance > Math.pow(combatSpacing + 0.6D, 2.0D)) pursuing = true;
        else if (distance <= combatSpacing * combatSpacing) pursuing = false;
        // Navigation is driven only while pursuing on the ground outside a rapid slash; otherwise
        // any unfinished path is stopped.
        boolean repositioning = combatPlayer != null && combatPlayer.inRapidSlash();
        boolean chasing = pursuing && m_20096_() && !repositioning;
        if (chasing) {
            updateChasePath(owner);
        } else if (!m_21573_().m_26571_()) {
            m_21573_().m_26573_();
        }
        // Stall recovery receives the pursuit state without the rapid-slash condition, so a stall
        // is detected even while repositioning.
        recoverStalledChase(owner, pursuing && m_20096_());
        if (combatPlayer == null) combatPlayer = new MyriadBossPlayer((ServerLevel) m_9236_(), this);
        combatPlayer.prepare(owner);
        if (!m_6084_() || m_213877_() || combatPlayer == null) return;
        // Silencing either the boss or its combat player cancels any charge or burst and skips all
        // actions this tick.
        if (QiBanService.isSilenced(this) || QiBanService.isSilenced(combatPlayer)) {
            cancelCombat();
            return;
        }
        // On release the tick ends; if the lock could not be taken, the flag stays set and normal
        // combat continues this tick.
        if (openingArtPending && seen
                && m_20280_(owner) <= Math.pow((double) MyriadBossConfig.SA_RANGE.get(), 2.0D)) {
            releaseOpeningArt(owner);
            if (!openingArtPending) return;
        }

        if (graceTicks > 0) {
            graceTicks--;
            if (!openingArtPending) combatPlayer.tickBlade();
            return;
        }
        // The opening lock survives summon grace and is released only here.
        combatPlayer.endOpeningLock();
        if (comboCooldown > 0) comboCooldown--;
        if (artCooldown > 0) artCooldown--;
        if (moveCooldown > 0) moveCooldown--;
        if (rapidCooldown > 0) rapidCooldown--;

        // Omega uses its own decision path and never reaches the charge and rapid-rhythm logic
        // below.
        if (isOmega()) {
            tickOmegaCombat(owner, seen, reach);
            if (m_6084_() && !m_213877_()) m_21205_().getShareTag();
            return;
        }

        combatPlayer.tickBlade();
        if (!m_6084_() || m_213877_() || combatPlayer == null || !canFight(owner)) return;

        // Sight and distance are read again because the blade tick above may have moved the boss
        // or the target.
        seen = m_142582_(owner);
        double currentDistance = m_20280_(owner);
        double moveThreshold = MyriadBossMovement.teleportThreshold();
        // The special move is allowed only between the teleport threshold and MOVE_RANGE, compared
        // as squared distances.
        boolean special = (boolean) MyriadBossConfig.SPECIAL_MOVE.get()
                && currentDistance > moveThreshold * moveThreshold
                && currentDistance <= Math.pow((double) MyriadBossConfig.MOVE_RANGE.get(), 2.0D);
        boolean weaving = combatPlayer.inRapidSlash() || combatRhythm.active();
        // An active burst is dropped when the target is unseen, rapid slash is disabled,
        // groundRush rejects the height difference, or the target is beyond MOVE_RANGE.
        if (weaving && (!seen || !(boolean) MyriadBossConfig.RAPID_SLASH.get()
                || !MyriadTactics.groundRush(owner.m_20186_() - m_20186_())
                || currentDistance > Math.pow((double) MyriadBossConfig.MOVE_RANGE.get(), 2.0D))) {
            cancelCombat();
            combatPlayer.prepare(owner);
            if (!m_6084_() || m_213877_() || combatPlayer == null) return;
            weaving = false;
        }
        int requiredCharge = requiredArtCharge();
        // Arts are spaced when the two native-combo flags are not both on and SA_INTERVAL is not
        // positive; spacingLead then lets charging begin up to requiredCharge ticks early.
        // Example: requiredCharge 22 and artCooldown 20 allow a new charge.
        boolean spacedArts = !((boolean) MyriadBossConfig.ALL_NATIVE_COMBOS.get()
                && (boolean) MyriadBossConfig.COMBO_TECHNIQUES.get())
                && (int) MyriadBossConfig.SA_INTERVAL.get() <= 0;
        int spacingLead = spacedArts ? requiredCharge : 0;
        // Beyond reach, with the target seen and the move off cooldown, the special move takes
        // priority over starting a rapid burst.
        if (currentDistance > reach * reach && seen && moveCooldown <= 0 && special && !charging()
                && !combatPlayer.inComboSequence() && !weaving) {
            combatPlayer.specialMove();
            if (!m_6084_() || m_213877_() || combatPlayer == null) return;
            moveCooldown = (int) MyriadBossConfig.MOVE_INTERVAL.get();
            seen = m_142582_(owner);
        } else if (seen && !special && !weaving && !charging() && m_20096_() && rapidCooldown <= 0
                && (boolean) MyriadBossConfig.RAPID_SLASH.get()
                && (currentDistance > reach * reach && !combatPlayer.inComboSequence()
                    || combatPlayer.allowCombatWeave())
                && MyriadTactics.groundRush(owner.m_20186_() - m_20186_())
                && (currentDistance > reach * reach || artCooldown > spacingLead)
                && currentDistance <= Math.pow((double) MyriadBossConfig.MOVE_RANGE.get(), 2.0D)) {
            combatRhythm.start(f_19796_::m_188503_);
        }
        // Turns a started rhythm into actual rapid slashes; its result replaces the earlier
        // weaving value.
        weaving = tickRapidBurst();
        if (!m_6084_() || m_213877_() || combatPlayer == null) return;

        if (weaving) {
            m_21573_().m_26573_();
        } else if (charging()) {
            if (!seen || m_20280_(owner) > Math.pow((double) MyriadBossConfig.SA_RANGE.get(), 2.0D)) {
                cancelCombat();
            } else {
                chargeTicks++;
                if (f_19797_ % 4 == 0) ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123809_, m_20185_(), m_20186_() + 1.0D, m_20189_(), 5, 0.4D, 0.6D, 0.4D, 0.03D);
                // Example: with requiredCharge 22 the art is released on the 22nd counted tick
                // with chargeTicks 22, after which the art and combo cooldowns restart.
                if (chargeTicks >= requiredCharge) {
                    combatPlayer.releaseArt(chargeTicks);
                    f_19804_.m_135381_(CHARGING, false);
                    chargeTicks = 0;
                    artCooldown = nextArtInterval();
                    comboCooldown = comboInterval();
                }
            }
        } else if (seen && artCooldown <= spacingLead && (combatPlayer.allowCombatWeave()
                || currentDistance > reach * reach && !combatPlayer.inComboSequence()
                && combatPlayer.readyNativeAction())
                && m_20280_(owner) <= Math.pow((double) MyriadBossConfig.SA_RANGE.get(), 2.0D)) {
            // With both native-combo flags on, the art is released at once with full charge and
            // comboCooldown 1; otherwise the synced CHARGING flag starts the charge branch above.
            if ((boolean) MyriadBossConfig.ALL_NATIVE_COMBOS.get() && (boolean) MyriadBossConfig.COMBO_TECHNIQUES.get()) {
                combatPlayer.beginArt();
                combatPlayer.releaseArt(requiredCharge);
                artCooldown = nextArtInterval();
                comboCooldown = 1;
            } else {
                f_19804_.m_135381_(CHARGING, true);
                chargeTicks = 0;
                combatPlayer.beginArt();
            }
        } else if (seen && comboCooldown <= 0 && m_20280_(owner) <= Math.pow(combatPlayer.continuingCombo() ? reach + 8.0D : reach, 2.0D)) {
            if (isDaoManifestation()) combatPlayer.tickBlade();
            if (!m_6084_() || m_213877_() || combatPlayer == null) return;
            comboCooldown = combatPlayer.combo(owner);
        }
        if (m_6084_() && !m_213877_() && combatPlayer != null) {
            combatPlayer.tickBlade();
            // Reads the held blade's share tag; the result is unused.
            if (m_6084_() && !m_213877_()) m_21205_().getShareTag();
        }
    }

    // Starts or continues a rapid-slash burst; returns whether one is active.
    private boolean tickRapidBurst() {
        // An accepted slash clears the cooldown while the rhythm is still active, or else sets it
        // to 12 plus the rhythm recovery of RAPID_INTERVAL. A rejection retries after 1 tick while
        // the rhythm stays active, or else after 20; off the ground or on cooldown the rhythm
        // retries and may end with a 20-tick cooldown.
        boolean active = combatPlayer.inRapidSlash();
        if (combatRhythm.active() && !active) {
            if (m_20096_() && rapidCooldown <= 0) {
                active = combatPlayer.rapidSlash();
                if (!m_6084_() || m_213877_() || combatPlayer == null) return false;
                if (active) {
                    combatRhythm.accepted();
                    rapidCooldown = combatRhythm.active() ? 0 : 12
                            + MyriadCombatRhythm.recovery((int) MyriadBossConfig.RAPID_INTERVAL.get());
                } else {
                    // Rejected: retry shortly or give the burst up.
                    combatRhythm.retry();
                    rapidCooldown = combatRhythm.active() ? 1 : 20;
                }
            } else {
                combatRhythm.retry();
                if (!combatRhythm.active()) rapidCooldown = 20;
            }
        }
        return active || combatRhythm.active();
    }

    /**
     * Losing sight clears the omega rhythm and weave and interrupts a rapid slash. Otherwise the
     * rhythm picks a mode: 0 none, 1 the rush branch, 2 the art branch. A running slash or
     * continuing combo keeps priority over new choices.
     */
    private void tickOmegaCombat(LivingEntity owner, boolean seen, double reach) {
        combatPlayer.tickBlade();
        if (!m_6084_() || m_213877_() || combatPlayer == null || !canFight(owner)) return;
        seen = m_142582_(owner);
        if (!seen) {
            omegaWeaving = false;
            omegaRhythm.clear();
            if (combatPlayer.inRapidSlash()) combatPlayer.clearCombatInput();
            return;
        }
        omegaRhythm.tick(f_19796_::m_188503_, (boolean) MyriadBossConfig.RAPID_SLASH.get());
        if (omegaRhythm.mode() == 0) omegaWeaving = false;

        if (combatPlayer.inRapidSlash()) return;
        double distance = m_20280_(owner);
        if (combatPlayer.continuingCombo()) {
            if (comboCooldown <= 0 && distance <= Math.pow(reach + 8.0D, 2.0D)) {
                comboCooldown = combatPlayer.combo(owner);
            }
            return;
        }
        // Nothing new starts until the combat player reports an omega action as ready.
        if (!combatPlayer.readyOmegaAction()) return;

        // Out of reach, the special move closes the distance.
        double moveThreshold = MyriadBossMovement.teleportThreshold();
        if (distance > reach * reach && distance > moveThreshold * moveThreshold
                && distance <= Math.pow((double) MyriadBossConfig.MOVE_RANGE.get(), 2.0D)
                && moveCooldown <= 0 && (boolean) MyriadBossConfig.SPECIAL_MOVE.get()) {
            combatPlayer.specialMove();
            // Omega uses a fixed 5-tick move cooldown instead of MOVE_INTERVAL.
            moveCooldown = 5;
            return;
        }

        // A rush mode is dropped when groundRush rejects the height difference.
        if (omegaRhythm.mode() == 1 && !MyriadTactics.groundRush(owner.m_20186_() - m_20186_())) {
            omegaRhythm.clear();
            omegaWeaving = false;
        }
        // Once contact counts as weavable and a mode is chosen, omegaWeaving stays set until mode
        // 0, loss of sight or cancelCombat clears it.
        boolean weavableContact = omegaWeaving || combatPlayer.allowCombatWeave()
                || distance > reach * reach;
        if (weavableContact && omegaRhythm.mode() != 0) omegaWeaving = true;
        boolean rushReady = omegaRhythm.mode() == 1 && weavableContact;
        boolean artReady = omegaRhythm.mode() == 2 && weavableContact;
        // A rapid slash starts for a ready rush, or when no art is ready and the target is out of
        // reach. Acceptance sets a 12-tick cooldown and consumes a rush mode; rejection retries
        // after 1 tick and falls through to the checks below.
        if ((rushReady || !artReady && distance > reach * reach) && (boolean) MyriadBossConfig.RAPID_SLASH.get() && rapidCooldown <= 0 && m_20096_()
                && MyriadTactics.groundRush(owner.m_20186_() - m_20186_())
                && distance <= Math.pow((double) MyriadBossConfig.MOVE_RANGE.get(), 2.0D)) {
            boolean accepted = combatPlayer.rapidSlash();
            rapidCooldown = accepted ? 12 : 1;
            if (accepted) {
                if (rushReady) omegaRhythm.used(f_19796_::m_188503_);
                return;
            }
        }
        // When the art is not the choice, or the target is outside SA_RANGE, the boss falls back
        // to a combo within plain reach.
        if (!artReady && (rushReady || artCooldown > 0) || !weavableContact
                || distance > Math.pow((double) MyriadBossConfig.SA_RANGE.get(), 2.0D)) {
            if (comboCooldown <= 0 && distance <= reach * reach) {
                comboCooldown = combatPlayer.combo(owner);
            }
            return;
        }
        // An accepted omega art sets a 30-tick cooldown, the same value nextArtInterval returns
        // for omega, and consumes an art mode.
        boolean accepted = combatPlayer.omegaArt(owner, requiredArtCharge());
        if (!m_6084_() || m_213877_() || combatPlayer == null) return;
        if (accepted) {
            artCooldown = 30;
            if (artReady) omegaRhythm.used(f_19796_::m_188503_);
        }
    }

    private void updateChasePath(LivingEntity target) {
        // During a detour the current path is kept until navigation finishes. The target's squared
        // movement since the last path request is infinite when none exists, which
        // MyriadTactics.repath receives with the tick and navigation state.
        if (f_19797_ < detourUntilTick && !m_21573_().m_26571_()) return;
        double moved = pathTarget == null ? Double.POSITIVE_INFINITY : target.m_20182_().m_82557_(pathTarget);
        if (!MyriadTactics.repath(f_19797_, nextPathTick, m_21573_().m_26571_(), moved)) return;
        boolean started = m_21573_().m_5624_(target, 1.0D);
        pathTarget = target.m_20182_();
        // Retries come sooner after a path request that started (8 ticks) than after one that
        // failed (20 ticks).
        nextPathTick = f_19797_ + (started ? 8 : 20);
    }

    private void recoverStalledChase(LivingEntity owner, boolean chasing) {
        // Any real travel clears the stall.
        if (!chasing || chaseCheckpoint == null || m_20182_().m_82557_(chaseCheckpoint) >= 0.25D) {
            chaseCheckpoint = m_20182_();
            stalledChaseTicks = 0;
            return;
        }
        // Charging an art holds position on purpose.
        if (charging()) return;
        // Recovery fires after 40 stalled ticks. It cancels combat, keeps rapid slashes off for at
        // least 40 ticks, then either holds a detour for 30 ticks or requests a direct path with a
        // 20-tick wait.
        if (++stalledChaseTicks < 40) return;

        stalledChaseTicks = 0;
        chaseCheckpoint = m_20182_();
        cancelCombat();
        rapidCooldown = Math.max(rapidCooldown, 40);
        m_21573_().m_26573_();
        if (MyriadBossMovement.tryDetour(this, owner)) {
            detourUntilTick = nextPathTick = f_19797_ + 30;
        } else {
            m_21573_().m_5624_(owner, 1.0D);
            nextPathTick = f_19797_ + 20;
        }
        // Jump when blocked horizontally and the space above is safe.
        if (f_19862_ && MyriadBossMovement.safe(this, m_20182_().m_82520_(0.0D, 1.0D, 0.0D), false)) {
            m_21569_().m_24901_();
        }
    }

    /**
     * Clears combat and stall state so the chase restarts from the recovered position.
     */
    public void resetAfterVoidRecovery() {
        cancelCombat();
        chaseCheckpoint = m_20182_();
        stalledChaseTicks = 0;
        m_21573_().m_26573_();
        if (combatPlayer != null) combatPlayer.syncPose();
    }

    /**
     * Public so other code can trigger the opening art; it repeats every tickCombat precondition
     * itself. Unlike tickCombat it snaps rotation and body yaw to the target. openingArtPending is
     * cleared only after lockOpeningTarget succeeds, so a failed lock or a silence leaves the art
     * pending for a later try.
     */
    public void releaseOpeningArt(LivingEntity owner) {
        if (!openingArtPending || m_9236_().f_46443_ || !initialized || !canFight(owner)
                || !m_142582_(owner)
                || m_20280_(owner) > Math.pow((double) MyriadBossConfig.SA_RANGE.get(), 2.0D)) return;
        if (m_5448_() != owner) {
            cancelCombat();
            pathTarget = null;
            stalledChaseTicks = 0;
            detourUntilTick = 0;
            nextPathTick = 0;
            chaseCheckpoint = m_20182_();
            m_21573_().m_26573_();
        }
        m_6710_(owner);
        // Snap to face the target immediately.
        Vec3 direction = owner.m_146892_().m_82546_(m_146892_());
        float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 180.0D / Math.PI - 90.0D);
        float pitch = (float) (-Mth.m_14136_(direction.f_82480_,
                Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_)) * 180.0D / Math.PI);
        m_146922_(yaw);
        m_5616_(yaw);
        m_146926_(pitch);
        f_20883_ = yaw;
        m_146867_();
        if (combatPlayer == null) combatPlayer = new MyriadBossPlayer((ServerLevel) m_9236_(), this);
        combatPlayer.prepare(owner);
        if (!m_6084_() || m_213877_() || QiBanService.isSilenced(this) || QiBanService.isSilenced(combatPlayer)
                || !combatPlayer.lockOpeningTarget(owner)) return;
        openingArtPending = false;
        combatPlayer.beginArt();
        combatPlayer.releaseArt(requiredArtCharge());
        artCooldown = nextArtInterval();
        comboCooldown = comboInterval();
        combatPlayer.tickBlade();
        if (m_6084_() && !m_213877_()) m_21205_().getShareTag();
    }

    // The held blade's full-charge ticks plus a margin, at least the configured charge.
    private int requiredArtCharge() {
        int exactFullCharge = BladeCompat.state(m_21205_()).map(state -> state.getFullChargeTicks(this.combatPlayer)).orElse(20);
        return Math.max(exactFullCharge + 2, (int) MyriadBossConfig.SA_CHARGE.get());
    }

    // Ticks until the next art: fixed if configured, otherwise random within the configured range.
    private int nextArtInterval() {
        if (isOmega()) return 30;
        if ((int) MyriadBossConfig.SA_INTERVAL.get() > 0) return (int) MyriadBossConfig.SA_INTERVAL.get();
        int minimum = Math.min((int) MyriadBossConfig.SA_MIN_INTERVAL.get(), (int) MyriadBossConfig.SA_MAX_INTERVAL.get());
        int maximum = Math.max((int) MyriadBossConfig.SA_MIN_INTERVAL.get(), (int) MyriadBossConfig.SA_MAX_INTERVAL.get());
        return minimum + f_19796_.m_188503_(maximum - minimum + 1);
    }

    /**
     * Resets every combat decision at once: both rhythms, the omega weave, the synced charge flag
     * and its counter, m_20260_ and the combat player's input.
     */
    private void cancelCombat() {
        omegaWeaving = false;
        omegaRhythm.clear();
        combatRhythm.clear();
        f_19804_.m_135381_(CHARGING, false);
        chargeTicks = 0;
        m_20260_(false);
        if (combatPlayer != null) combatPlayer.clearCombatInput();
    }

    /**
     * Resistance is applied first, then phase healing, periodic healing and finally the fallback
     * that can write health past external blocks.
     */
    private void tickPermanentEffects() {
        applyPermanentResistance();
        tickHealingPhases();
        tickPermanentHealing();
        tickFallbackHealing();
    }

    /**
     * Counts are stored as amplifier plus one, so a count of 3 matches amplifier 2 and a count of
     * 0 removes nothing.
     */
    private void removeLegacyBuff(MobEffect effect, int count) {
        MobEffectInstance instance = m_21124_(effect);
        // Remove only an infinite effect at the amplifier this boss applied.
        if (count > 0 && instance != null && instance.m_267577_()
                && instance.m_19564_() == count - 1) m_21195_(effect);
    }

    // Same, for a finite effect at the amplifier this boss applied.
    private void removeLegacyWindowBuff(MobEffect effect, int count) {
        MobEffectInstance instance = m_21124_(effect);
        if (count > 0 && instance != null && !instance.m_267577_()
                && instance.m_19564_() == count - 1) m_21195_(effect);
    }

    /**
     * Reapplies a 100-tick level-2 resistance when none is present, the amplifier is lower, or the
     * same amplifier is finite with under 50 ticks left; the stored count is always 3.
     */
    private void applyPermanentResistance() {
        int amplifier = 2;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance == null || resistance.m_19564_() < amplifier
                || resistance.m_19564_() == amplifier && !resistance.m_267577_()
                && resistance.m_19557_() < 50) {
            m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, amplifier,
                    false, false, true));
        }
        appliedResistance = amplifier + 1;
    }

    /**
     * Example: with 1000 maximum health this heals 30 every 20 ticks, subject to the checks in
     * healMaximumRatio.
     */
    private void tickPermanentHealing() {
        if (permanentHealCooldown > 0) --permanentHealCooldown;
        if (permanentHealCooldown > 0) return;
        healMaximumRatio(0.03F);
        permanentHealCooldown = 20;
    }

    private void tickHealingPhases() {
        // New phases are the active bits not yet triggered. Example: triggered 0b0001 and active
        // 0b0011 give 0b0010, whose duration extends the healing window and zeroes healCooldown
        // for an immediate heal.
        int activePhases = MyriadHealingPhases.crossedPhases(m_21223_(), m_21233_(), triggeredHealingPhases);
        int pendingPhases = activePhases & ~triggeredHealingPhases;
        int duration = MyriadHealingPhases.duration(pendingPhases);
        triggeredHealingPhases = activePhases;
        if (duration > 0) {
            healingBuffTicks = Math.max(healingBuffTicks, duration);
            // Heal immediately on a newly crossed phase.
            healCooldown = 0;
        }
        pendingHealingPhases = 0;
        appliedRegeneration = 0;

        // Outside the healing window the fallback lock is released and no phase healing happens.
        if (!ownBuffsActive()) {
            fallbackHealingBlocked = false;
            return;
        }
        if (healCooldown > 0) --healCooldown;
        if (healCooldown <= 0) {
            healMaximumRatio(MyriadHealingPhases.healRatio(triggeredHealingPhases));
            healCooldown = MyriadHealingPhases.healInterval(triggeredHealingPhases);
        }
    }

    /**
     * Skips unless both health values are finite and positive, health is below the maximum, and
     * the ratio gives a positive finite amount that ownHealingBlocks allows.
     */
    private void healMaximumRatio(float ratio) {
        float maximum = m_21233_();
        float before = m_21223_();
        if (!Float.isFinite(maximum) || maximum <= 0F || !Float.isFinite(before) || before <= 0F
                || before >= maximum || !Float.isFinite(ratio) || ratio <= 0F) return;

        float amount = maximum * ratio;
        if (!Float.isFinite(amount) || amount <= 0F || ownHealingBlocks(before, amount)) return;

        m_5634_(amount);
        // If the heal had no effect, write the healed value directly.
        if (m_21223_() <= before) {
            ((AbsoluteLivingAccess) (Object) this).brainhole$writeRawHealth(Math.min(maximum, before + amount));
            lastLivingHealth = m_21223_();
            fallbackHealingBlocked = false;
        }
    }

    private void tickFallbackHealing() {
        // Acts only while m_5634_ has recorded an external block.
        if (!fallbackHealingBlocked) return;
        // The lock ends at full health or once no external effect remains.
        if (m_21223_() >= m_21233_() || !hasExternalEffect()) {
            fallbackHealingBlocked = false;
            return;
        }

        // Force health past an external healing block when the fallback rules allow it.
        float current = m_21223_();
        // Uses the same 3% amount as the periodic heal when asking whether the boss's own rules
        // would block it.
        float incomingHealing = m_21233_() * 0.03F;
        boolean ownBlocked = ownHealingBlocks(current, incomingHealing);
        if (!MyriadHealingFallback.shouldForce(f_19797_, fallbackHealingBlocked, true, ownBlocked,
                current, m_21233_())) return;
        ((AbsoluteLivingAccess) (Object) this).brainhole$writeRawHealth(MyriadHealingFallback.targetHealth(current, m_21233_()));
    }

    private boolean ownHealingBlocks(float before, float amount) {
        // Example: maximum 1000, health 990 and amount 30 propose 1000; a negative amount proposes
        // the current health.
        float proposed = Math.min(m_21233_(), before + Math.max(0F, amount));
        return SeveranceService.blocksHealing(this)
                || AbsoluteDamageService.blocksHealthIncrease(this, proposed);
    }

    private boolean hasExternalEffect() {
        for (MobEffectInstance effect : m_21220_()) {
            // Only effects registered outside the "minecraft" and "slashblade_brainhole_sa_se"
            // namespaces count; effects without a registry key are skipped.
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
            if (id != null && !"minecraft".equals(id.m_135827_())
                    && !"slashblade_brainhole_sa_se".equals(id.m_135827_())) return true;
        }
        return false;
    }

    private void updateBar() {
        // The bar shows the display name plus " · Lv." and the synced level; progress is health
        // over maximum clamped into 0..1.
        bar.m_6456_(m_7755_().m_6881_().m_7220_(Component.m_237113_(" · Lv." + bossLevel())));
        bar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0F, 1F));
    }

    public void dissolve() {
        // The flag makes repeated calls no-ops and blocks loot, rescue and combat from this point
        // on.
        if (dissolving) return;
        dissolving = true;
        if (m_9236_() instanceof ServerLevel server) server.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.0D, m_20189_(), 60, 0.5D, 0.8D, 0.5D, 0.08D);
        // Not an ordinary death: the entity is discarded without the death and loot path.
        m_146870_();
    }

    /**
     * Entities whose owner boss is this one count as allies, besides the default rule.
     */
    @Override public boolean m_7307_(Entity entity) { return MyriadBossCombat.ownerBoss(entity) == this || super.m_7307_(entity); }
    @Override public boolean m_6779_(LivingEntity target) { return canFight(target) && super.m_6779_(target); }
    /**
     * Returns false while this boss is the one currently acting in MyriadBossCombat.
     */
    @Override public boolean m_142066_() { return MyriadBossCombat.actingBoss() != this && super.m_142066_(); }
    @Override public boolean m_6673_(DamageSource source) { return MyriadBossCombat.rejectsDamage(this, source) || super.m_6673_(source); }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        // Rejected damage returns false before provoking; only a finite positive amount provokes
        // the attacker.
        if (MyriadBossCombat.rejectsDamage(this, source)) return false;
        if (Float.isFinite(amount) && amount > 0F) provoke(AbsoluteDamageService.attacker(source));
        return super.m_6469_(source, amount);
    }
    @Override protected float m_6515_(DamageSource source, float amount) {
        // MyriadDynamicDefense reduces the amount again, after the vanilla reduction, based on
        // current and maximum health.
        float postResistance = super.m_6515_(source, amount);
        return MyriadDynamicDefense.reduce(m_21223_(), m_21233_(), postResistance);
    }
    /**
     * Rejected sources are skipped here as well, so the damage path cannot bypass the m_6469_
     * check.
     */
    @Override protected void m_6475_(DamageSource source, float amount) { if (!MyriadBossCombat.rejectsDamage(this, source)) super.m_6475_(source, amount); }
    /**
     * The vanilla handling is replaced entirely by void recovery.
     */
    @Override protected void m_6088_() {
        MyriadBossMovement.recoverFromVoid(this);
    }
    @Override protected boolean m_8028_() { return false; }
    @Override public boolean m_6785_(double distance) { return false; }

    @Override public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bar.m_6543_(player);
    }

    @Override public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bar.m_6539_(player);
    }

    @Override public void m_142687_(Entity.RemovalReason reason) {
        // The bar is emptied and the combat player closed and released on any removal, including
        // dissolve.
        super.m_142687_(reason);
        bar.m_7706_();
        if (combatPlayer != null) { combatPlayer.close(); combatPlayer = null; }
    }

    @Override public void m_6667_(DamageSource source) {
        // Void deaths are cancelled and the boss is restored instead.
        if (cancelVoidDeath(source)) return;
        // The bar is hidden only when m_21224_ reports true after the normal death.
        super.m_6667_(source);
        if (m_21224_()) bar.m_8321_(false);
    }

    @Override protected void m_7625_(DamageSource source, boolean recentlyHit) {
        // No loot once dissolving or after the reward has dropped.
        if (!initialized || dissolving || rewardDropped) return;
        super.m_7625_(source, recentlyHit);
    }
    @Override protected ResourceLocation m_7582_() { return ResourceLocation.m_135820_(MyriadBossConfig.LOOT_TABLE.get()); }

    /**
     * rewardDropped is set before any drop, so a second call drops nothing.
     */
    @Override protected void m_7472_(DamageSource source, int looting, boolean byPlayer) {
        if (!initialized || dissolving || rewardDropped) return;
        rewardDropped = true;
        if ((boolean) MyriadBossConfig.DROP_BLADE.get() && !m_21205_().m_41619_()
                && f_19796_.m_188500_() < (double) MyriadBossConfig.HELD_BLADE_CHANCE.get()) {
            ItemStack held = m_21205_().m_41777_();
            BladeCompat.state(held).ifPresent(state -> { state.setTargetEntityId(-1); state.setOnClick(false); });
            m_19983_(held);
        }

        for (String entry : MyriadBossConfig.EXTRA_DROPS.get()) {
            if (!MyriadBossConfig.validDrop(entry)) continue;
            // Each valid entry is split on "|" into item id, count and chance. Example: a count of
            // 70 for an item stacking to 64 drops stacks of 64 and 6 when the roll is below the
            // chance; unknown items are skipped.
            String[] parts = entry.split("\\|");
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(parts[0]));
            if (item == null || f_19796_.m_188500_() >= Double.parseDouble(parts[2])) continue;
            int remaining = Integer.parseInt(parts[1]);
            while (remaining > 0) {
                int count = Math.min(remaining, item.m_7968_().m_41741_());
                m_19983_(new ItemStack(item, count));
                remaining -= count;
            }
        }

        // Clear the held blade so it cannot drop a second time.
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /**
     * Writes the current revision 105, which m_7378_ uses to migrate older saves.
     */
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        targeting.save(tag);
        tag.m_128365_("MyriadDamageStats", damageStats.save());
        ownerId().ifPresent(id -> tag.m_128362_("MyriadOwner", id));
        tag.m_128405_("MyriadLevel", bossLevel());
        if (daoDomain != null) tag.m_128359_("MyriadDaoDomain", daoDomain.toString());
        tag.m_128379_("MyriadOmega", omega);
        tag.m_128356_("MyriadExpiresAt", expiresAt);
        tag.m_128379_("MyriadInitialized", initialized);
        tag.m_128379_("MyriadRewardDropped", rewardDropped);
        tag.m_128379_("MyriadOpeningArtPending", openingArtPending);
        tag.m_128405_("MyriadGrace", graceTicks);
        tag.m_128405_("MyriadArtCooldown", artCooldown);
        tag.m_128405_("MyriadMoveCooldown", moveCooldown);
        tag.m_128405_("MyriadRapidCooldown", rapidCooldown);
        tag.m_128405_("MyriadHealCooldown", healCooldown);
        tag.m_128405_("MyriadPermanentHealCooldown", permanentHealCooldown);
        tag.m_128350_("MyriadObservedMaxHealth", observedMaxHealth);
        tag.m_128405_("MyriadBuffRevision", 105);
        tag.m_128405_("MyriadHealingBuffTicks", healingBuffTicks);
        tag.m_128405_("MyriadHealingPhases", triggeredHealingPhases);
        tag.m_128405_("MyriadPendingHealingPhases", pendingHealingPhases);
        tag.m_128405_("MyriadResistance", appliedResistance);
        tag.m_128405_("MyriadRegeneration", appliedRegeneration);
        tag.m_128356_("MyriadOwnerDeathEpoch", ownerDeathEpoch);
        if (lastSafePosition != null) {
            CompoundTag position = new CompoundTag();
            position.m_128347_("X", lastSafePosition.f_82479_);
            position.m_128347_("Y", lastSafePosition.f_82480_);
            position.m_128347_("Z", lastSafePosition.f_82481_);
            tag.m_128365_("MyriadSafePosition", position);
        }
        if (combatPlayer != null) {
            // The snapshot is refreshed from the live combat player before writing, so saved
            // curios reflect its current state.
            curiosSnapshot = MyriadEquipment.saveCurios(combatPlayer, curiosSnapshot);
        }
        if (curiosSnapshot != null) tag.m_128365_("MyriadCurios", curiosSnapshot.m_6426_());
    }

    /**
     * Loading clamps every counter and restores only validated values. Short-lived combat
     * decisions and the charge state are never restored, so a reloaded boss starts a fresh
     * decision cycle.
     */
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        targeting.load(tag);
        damageStats.load(tag.m_128469_("MyriadDamageStats"));
        if (tag.m_128403_("MyriadOwner")) f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("MyriadOwner")));
        // The saved level is raised to at least 1; omega overrides it to 99999 below.
        if (tag.m_128441_("MyriadLevel")) f_19804_.m_135381_(LEVEL, Math.max(1, tag.m_128451_("MyriadLevel")));
        String savedDomain = tag.m_128461_("MyriadDaoDomain");
        daoDomain = savedDomain.isBlank() ? null : ResourceLocation.m_135820_(savedDomain);
        omega = tag.m_128471_("MyriadOmega");
        f_19804_.m_135381_(OMEGA, omega);
        // A missing deadline stays -1; expireIfNeeded then starts it lazily for forms that survive
        // owner death.
        expiresAt = tag.m_128425_("MyriadExpiresAt", 99)
                ? Math.max(-1L, tag.m_128454_("MyriadExpiresAt")) : -1L;
        omegaRhythm.clear();   // never restore split-second input decisions
        if (isOmega()) {
            // Omega has no domain and a fixed level; repair any other saved state.
            daoDomain = null;
            f_19804_.m_135381_(LEVEL, 99999);
        }
        initialized = tag.m_128471_("MyriadInitialized");
        // The name is rebuilt from the held blade and form only for an initialized boss.
        if (initialized) m_6593_(MyriadNames.name(m_21205_(), daoDomain, isOmega()));
        combatRhythm.clear();   // never restore half-spent action decisions
        rewardDropped = tag.m_128471_("MyriadRewardDropped");
        openingArtPending = tag.m_128471_("MyriadOpeningArtPending");
        graceTicks = tag.m_128451_("MyriadGrace");
        // Counters are clamped: arts, moves and rapid slashes to 0..12000, heal cooldowns to 0..10
        // and 0..20, so corrupt values cannot freeze or skip actions.
        artCooldown = Mth.m_14045_(tag.m_128451_("MyriadArtCooldown"), 0, 12000);
        moveCooldown = Mth.m_14045_(tag.m_128451_("MyriadMoveCooldown"), 0, 12000);
        rapidCooldown = Mth.m_14045_(tag.m_128451_("MyriadRapidCooldown"), 0, 12000);
        healCooldown = Mth.m_14045_(tag.m_128451_("MyriadHealCooldown"), 0, 10);
        permanentHealCooldown = Mth.m_14045_(tag.m_128451_("MyriadPermanentHealCooldown"), 0, 20);
        observedMaxHealth = tag.m_128425_("MyriadObservedMaxHealth", 99)
                ? tag.m_128457_("MyriadObservedMaxHealth") : m_21233_();
        if (!Float.isFinite(observedMaxHealth) || observedMaxHealth <= 0F) observedMaxHealth = m_21233_();
        int savedRevision = tag.m_128451_("MyriadBuffRevision");
        int savedPhases = tag.m_128451_("MyriadHealingPhases");
        // In older saves a crossed second phase counts as an already consumed
        // grant and must not arm another heal.
        boolean consumedLegacyQuarter = savedRevision < 105
                && (savedPhases & 0b0010) != 0;
        healingBuffTicks = consumedLegacyQuarter ? 0
                : Mth.m_14045_(tag.m_128451_("MyriadHealingBuffTicks"), 0, 300);
        triggeredHealingPhases = MyriadHealingPhases.restorePhases(
                savedRevision, savedPhases, healingBuffTicks);
        pendingHealingPhases = 0;
        appliedResistance = Mth.m_14045_(tag.m_128451_("MyriadResistance"), 0, 5);
        appliedRegeneration = Mth.m_14045_(tag.m_128451_("MyriadRegeneration"), 0, 10);
        // Migration runs by revision: below 99, infinite resistance and regeneration this boss
        // applied are removed; below 104, finite regeneration; below 105, finite resistance.
        if (savedRevision < 99) {
            removeLegacyBuff(MobEffects.f_19606_, appliedResistance);
            removeLegacyBuff(MobEffects.f_19605_, appliedRegeneration);
        }
        if (savedRevision < 104) removeLegacyWindowBuff(MobEffects.f_19605_, appliedRegeneration);
        if (savedRevision < 105) removeLegacyWindowBuff(MobEffects.f_19606_, appliedResistance);
        ownerDeathEpoch = tag.m_128454_("MyriadOwnerDeathEpoch");
        // Reset first so a missing or non-finite saved position leaves no stale value.
        lastSafePosition = null;
        if (tag.m_128425_("MyriadSafePosition", 10)) {
            CompoundTag position = tag.m_128469_("MyriadSafePosition");
            double x = position.m_128459_("X");
            double y = position.m_128459_("Y");
            double z = position.m_128459_("Z");
            if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)) lastSafePosition = new Vec3(x, y, z);
        }
        if (tag.m_128441_("MyriadCurios")) setCuriosSnapshot(tag.m_128423_("MyriadCurios"));
        // Charging and m_20260_ are cleared so the client does not show a charge that the reset
        // counter cannot finish.
        f_19804_.m_135381_(CHARGING, false);
        m_20260_(false);
        updateBar();
    }
}
