package com.brisarel;

import cn.ixvemex.generated.bboss9.GeneratedMod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Convergence — the final boss.
 *
 * Its visible health stays full; the fight is won by draining its CORE
 * through three tenses. Only when the final tense's core runs out does it die.
 */
public class ConvergenceEntity extends PathfinderMob {

    // ── The three TENSEs (boss phases): future → present → past ──
    // index = the DATA_TENSE value; max core shrinks as the scar offset grows.
    public static final double[] TENSE_MAX = {700.0, 500.0, 300.0};
    // Share of each hit that each tense keeps off the core.
    public static final double[] TENSE_DAMAGE_REDUCTION = {0.75, 0.60, 0.40};
    // Back-door damage (Rend, Heat Death) only meets this share of the tense's reduction.
    public static final double BACKDOOR_REDUCTION_SHARE = 0.20;
    /**
     * Each harmful effect on the target adds this share to the damage multiplier.
     */
    public static final float DEBUFF_DAMAGE_BONUS = 0.10F;
    public static final int MAX_COUNTED_DEBUFFS = 5;
    /**
     * Out-of-range tenses clamp to the nearest end: -1 reads as 0.75, 5 reads as 0.40.
     */
    public static double tenseDamageReduction(int tense) {
        return TENSE_DAMAGE_REDUCTION[Math.max(0, Math.min(TENSE_DAMAGE_REDUCTION.length - 1, tense))];
    }
    /**
     * Tense 0 gives 0.75 * 0.20 = 0.15, so a back-door hit keeps 85% instead of 25%.
     */
    public static double backdoorDamageReduction(int tense) {
        return tenseDamageReduction(tense) * BACKDOOR_REDUCTION_SHARE;
    }
    // +10% per harmful effect on the target, counting at most five.
    public static float debuffDamageMultiplier(LivingEntity target) {
        int count = 0;
        // Only non-beneficial effects count; beneficial ones are skipped.
        for (MobEffectInstance instance : target.m_21220_()) {
            if (!instance.m_19544_().m_19486_()) {
                count++;
            }
        }
        // Three debuffs give 1.30; eight still give 1.50 because the count caps at five.
        return 1.0F + Math.min(MAX_COUNTED_DEBUFFS, count) * DEBUFF_DAMAGE_BONUS;
    }
    public static final String[] TENSE_KEY = {
            "entity.eternity.convergence.future",
            "entity.eternity.convergence.present",
            "entity.eternity.convergence.past",
    };
    // Floor for the core's maximum, however deep the scar goes.
    public static final double CORE_MIN = 1.0;
    /**
     * Shared halving factor for scar and pierce sources; any scaling happens wherever these are
     * read.
     */
    public static final double LIFE_SCAR_RESISTANCE = 0.5;
    public static final double PIERCE_RESISTANCE = 0.5;
    /**
     * Twenty ticks per second, so the revive comes back after 1200 ticks, one minute.
     */
    public static final int UNFULFILLED_COOLDOWN_TICKS = 20 * 60;

    /**
     * A 40-tick cycle: 12 ticks of wind-up, 16 of recovery, then 12 idle ticks at zero.
     */
    public static final int ATTACK_PERIOD = 40;
    private static final int ATTACK_WINDUP = 12;
    private static final int ATTACK_RECOVERY = 16;

    public static final double MAX_HEALTH = 1000;
    public static final double MOVEMENT_SPEED = 0.23;
    public static final double ARMOR = 22;
    public static final double ARMOR_TOUGHNESS = 12;
    public static final double ATTACK_DAMAGE = 14;
    /**
     * Separate from TENSE_MAX; coreMax() is built from TENSE_MAX and the scar alone.
     */
    public static final double CORE_MAX = 1500.0;
    public static final double ECHO_RATIO = 0.5;

    public ConvergenceEntity(EntityType<? extends ConvergenceEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        // The full Unfulfilled armour and the Afterglow in hand.
        this.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.UNFULFILLED_HELMET.get()));
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.UNFULFILLED_CHESTPLATE.get()));
        this.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.UNFULFILLED_LEGGINGS.get()));
        this.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.UNFULFILLED_BOOTS.get()));
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.AFTERGLOW.get()));
        // The worn equipment never drops.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // A drop chance of zero keeps the armour and Afterglow from scattering on death.
            this.m_21409_(slot, 0f);
        }
    }

    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237115_("entity.eternity.convergence")
                    .m_130940_(ChatFormatting.DARK_RED),
            BossEvent.BossBarColor.WHITE,
            BossEvent.BossBarOverlay.PROGRESS);

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossBar.m_6539_(player);
    }

    @Override
    public void m_8107_() {
        // Runs before the base AI step so the swing animation advances every tick.
        m_21203_();
        super.m_8107_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Boss bar and attack logic run on the server only; the client leaves here.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // The bar shows the core, not the visible HP, which is held at full.
        bossBar.m_142711_(coreProgress());
        bossBar.m_6456_(tenseName());

        attackTick();
        stripHaste();
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Clears the bar's players so no stale bar stays on screen after death.
        bossBar.m_7706_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Removal by kill or discard is refused unless the core finished the boss;
        // other removals (unloading, changing dimension) always go through.
        boolean worldDriven = reason != Entity.RemovalReason.KILLED
                && reason != Entity.RemovalReason.DISCARDED;
        // A refused kill or discard returns early, leaving the entity and its boss bar in place.
        if (!worldDriven && !coreKill) {
            return;
        }
        super.m_142687_(reason);
        bossBar.m_7706_();
    }

    private static final EntityDataAccessor<Integer> DATA_TENSE =
            SynchedEntityData.m_135353_(ConvergenceEntity.class, EntityDataSerializers.f_135028_);

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The tense is synced data so the client's tense and bar name match the server.
        this.f_19804_.m_135372_(DATA_TENSE, 0);
    }

    private double scarOffset = 0.0;
    /**
     * Starts at the first tense's max, which equals coreMax() while the scar is zero.
     */
    private double coreHealth = TENSE_MAX[0];

    public int tense() { return this.f_19804_.m_135370_(DATA_TENSE); }

    // Animation phase of the attack cycle: rises during the wind-up, falls during recovery.
    public float attackProgress(float partialTick) {
        // At t = 6 this gives 0.5; at t = 20, 1 - 8/16 = 0.5; from t = 28 on it stays 0.
        float t = (this.f_19797_ + partialTick) % ATTACK_PERIOD;
        return t < ATTACK_WINDUP
                ? t / ATTACK_WINDUP
                : Math.max(0.0f, 1.0f - (t - ATTACK_WINDUP) / ATTACK_RECOVERY);
    }
    /**
     * Tense 1 with a scar of 120 gives 500 - 120 = 380; a scar of 600 gives the floor of 1.
     */
    public double coreMax() { return Math.max(CORE_MIN, TENSE_MAX[this.tense()] - this.scarOffset); }
    public double coreHealth() { return this.coreHealth; }
    public double scarOffset() { return this.scarOffset; }
    public float coreProgress() {
        double max = this.coreMax();
        // Capped at 1.0 so a core healed above its max still shows a full bar.
        return max <= 0.0 ? 0.0f : (float) Math.min(1.0, this.coreHealth / max);
    }

    public Component tenseName() {
        return Component.m_237115_("entity.eternity.convergence")
                .m_7220_(Component.m_237113_(" · "))
                .m_7220_(Component.m_237115_(TENSE_KEY[this.tense()]))
                .m_130940_(ChatFormatting.DARK_RED);
    }

    // Lower the CORE by amount (a negative amount heals it); returns what is left.
    public double drainCore(double amount) {
        // Negative amounts heal with no cap against coreMax(), so revives can overfill.
        this.coreHealth = Math.max(0.0, this.coreHealth - amount);
        return this.coreHealth;
    }

    // Advance TENSE by one. Returns true if moved into a new phase.
    public boolean nextTense() {
        if (this.tense() >= TENSE_MAX.length - 1) {
            return false;
        }
        this.f_19804_.m_135381_(DATA_TENSE, this.tense() + 1);
        // The new tense starts on a full core of its own, already shrunk by any scar.
        this.coreHealth = this.coreMax();
        return true;
    }

    // Carve CORE's max permanently and clamp the current core. Returns how much the max dropped.
    public double carveCore(double amount) {
        double maxBefore = this.coreMax();
        this.scarOffset += amount;
        // The drop can be smaller than amount once the max sits on CORE_MIN.
        double carved = maxBefore - this.coreMax();
        // Clamping keeps the current core from sitting above the lowered max.
        this.coreHealth = Math.min(this.coreHealth, this.coreMax());
        return carved;
    }

    // The Unfulfilled revive: once per cooldown, a depleted core comes back at 15% of its max.
    public static final double UNFULFILLED_HEAL = 0.15;
    private long unfulfilledReadyAt = 0L;
    /**
     * Reads the level's game time, which keeps counting across loads like the saved ready time.
     */
    public boolean unfulfilledReady() { return this.m_9236_().m_46467_() >= this.unfulfilledReadyAt; }
    public void consumeUnfulfilled() { this.unfulfilledReadyAt = this.m_9236_().m_46467_() + UNFULFILLED_COOLDOWN_TICKS; }
    public long unfulfilledCooldownLeft() { return Math.max(0L, this.unfulfilledReadyAt - this.m_9236_().m_46467_()); }

    // The Afterglow: stored from melee hits; once it holds a quarter of the core's
    // max it can revive a depleted core.
    private double afterglowStore = 0.0;

    public static final double AFTERGLOW_THRESHOLD = 0.25;
    public double afterglowStored() { return this.afterglowStore; }
    /**
     * With a max of 500 the store must reach 125 before it can revive.
     */
    public boolean afterglowReady() { return this.afterglowStore >= this.coreMax() * AFTERGLOW_THRESHOLD; }
    public void feedAfterglowForTest(double amount) { this.afterglowStore += amount; }
    public void consumeAfterglow() { this.afterglowStore = 0.0; }

    // ── Damage dealt by each player ──
    private final Map<UUID, Double> echoPool = new HashMap<>();
    private boolean coreKill = false;

    private void attackTick() {}

    private List<Player> playersWithin(double r) {
        return this.m_9236_().m_6443_(Player.class,
                this.m_20191_().m_82400_(r),
                p -> !p.m_5833_() && !p.m_7500_() && p.m_6084_());
    }

    // Half of each landed melee hit goes into the Afterglow.
    public void noteMeleeHit(float damage) {
        // A 14-damage hit stores 7; the store only empties through consumeAfterglow().
        this.afterglowStore += damage * 0.5;
    }

    // Tally the damage a player has dealt.
    public void noteDamageFrom(Player p, float amount) {
        if (p == null) return;
        this.echoPool.merge(p.m_20148_(), (double) amount, Double::sum);
    }

    // Only the final TENSE's core can run out for good.
    public boolean coreDepleted() {
        if (this.tense() >= TENSE_MAX.length - 1) {
            // Also counts as depleted once the scar has pushed the max down to the floor.
            return this.coreHealth <= 0.0 || this.coreMax() <= CORE_MIN;
        }
        return false;
    }

    // Draws nearby players (not spectators or creative) toward the boss.
    private void pullNearby() {
        // Runs only on ticks that are multiples of 10.
        if (this.f_19797_ % 10 != 0) return; // 0.5s
        if (!EternityConfig.get(EternityConfig.CONVERGENCE_PULL_ENABLED)) return;
        double range = EternityConfig.get(EternityConfig.CONVERGENCE_PULL_RANGE, 16);
        double strength = EternityConfig.get(EternityConfig.CONVERGENCE_PULL_STRENGTH, 0.06);
        for (Player p : this.m_9236_().m_6443_(Player.class,
                this.m_20191_().m_82400_(range), pl -> !pl.m_5833_() && !pl.m_7500_())) {
            Vec3 d = this.m_20182_().m_82546_(p.m_20182_());
            // Horizontal pull only.
            Vec3 flat = new Vec3(d.f_82479_, 0.0, d.f_82481_);
            double len = flat.m_82553_();
            // Skips players almost straight above or below, whose direction would be undefined.
            if (len < 0.01) continue;
            Vec3 push = flat.m_82541_().m_82490_(strength);
            // Added as velocity each run, so the pull builds up while a player stays in range.
            p.m_5997_(push.f_82479_, 0.0, push.f_82481_);
        }
    }

    @Override
    public void m_21153_(float health) {
        // The visible HP stays full: only the CORE's depletion may finish it.
        if (this.coreKill) {
            super.m_21153_(health);
            return;
        }
        // Any other health write snaps back to max, so ordinary damage and effects never lower it.
        super.m_21153_(this.m_21233_());
    }

    // Healing the visible HP does nothing.
    @Override
    public void m_5634_(float amount) {}

    // The final TENSE's core has run out: let the body die.
    public void killFromCore(DamageSource source) {
        this.coreKill = true;
        // Calls the parent directly because this class's own setter would refill the HP.
        super.m_21153_(0.0F);
        this.m_6667_(source);
    }

    // Test helper only: deliberately return the encounter state to a clean floor.
    public void resetForTest() {
        this.f_19804_.m_135381_(DATA_TENSE, 0);
        this.scarOffset = 0.0;
        // Runs after the tense and scar are reset, so the core refills to 700.
        this.coreHealth = this.coreMax();
    }

    // Persist the TENSE phase, scar, core and revive cooldown so a reload
    // does not reset the fight.
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("EternityTense", this.tense());
        tag.m_128347_("EternityScarOffset", this.scarOffset);
        tag.m_128347_("EternityCoreHealth", this.coreHealth);
        tag.m_128356_("EternityUnfulfilledReadyAt", this.unfulfilledReadyAt);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("EternityTense")) {
            // A corrupt tense is clamped so TENSE_MAX and TENSE_KEY lookups stay in range.
            this.f_19804_.m_135381_(DATA_TENSE,
                    Math.max(0, Math.min(TENSE_MAX.length - 1, tag.m_128451_("EternityTense"))));
        }
        if (tag.m_128441_("EternityScarOffset")) {
            this.scarOffset = tag.m_128459_("EternityScarOffset");
        }
        if (tag.m_128441_("EternityCoreHealth")) {
            // Loaded as saved with no clamp against coreMax().
            this.coreHealth = tag.m_128459_("EternityCoreHealth");
        }
        if (tag.m_128441_("EternityUnfulfilledReadyAt")) {
            this.unfulfilledReadyAt = tag.m_128454_("EternityUnfulfilledReadyAt");
        }
    }

    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.5));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        // Chase the target and swing at it.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22284_, ARMOR)
                .m_22268_(Attributes.f_22285_, ARMOR_TOUGHNESS)
                .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE);
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {}

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // Haste never stays on the boss.
    private void stripHaste() {
        if (this.m_21023_(MobEffects.f_19598_)) {
            this.m_21195_(MobEffects.f_19598_);
        }
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // No effect can be applied to it.
        return false;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        // With Break Eternity set, drop the Unfulfilled set, the Afterglow and the Sigil.
        Level level = this.m_9236_();
        // Extra drops come only on a server level with the Break Eternity flag set.
        if (level instanceof ServerLevel sl
                && ConvergenceData.get(sl).breakEternity()) {
            for (Item drop : new Item[] {
                    ModItems.UNFULFILLED_HELMET.get(),
                    ModItems.UNFULFILLED_CHESTPLATE.get(),
                    ModItems.UNFULFILLED_LEGGINGS.get(),
                    ModItems.UNFULFILLED_BOOTS.get(),
                    ModItems.AFTERGLOW.get(),
                    GeneratedMod.SIGIL.get(),
            }) {
                this.m_19998_(drop);
            }
        }
    }
}
