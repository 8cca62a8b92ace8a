/*
 * Per-boss crit state, tracking one target at a time. modify rolls a crit from currentRate and
 * builds combo layers on repeated hits to the same target. On a crit it adds a cooldown-reduction
 * stack that rescales the boss's skill cooldowns. tick must be called regularly so layers decay
 * after pauses in hitting. Only the cooldown stacks and blood suppression are saved, so combo
 * state starts fresh after a load.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class BossCritSystem {
    private static final double BASE_RATE = 15.0;
    private static final double MAX_RATE = 80.0;
    private static final double BLOOD_SUPPRESS_STEP = 4.0;
    private static final double COMBO_STEP = 1.5;
    private static final int MAX_LAYERS = 20;
    private static final float CRIT_MULTIPLIER = 1.5f;
    private static final long GAP_DECAY = 50L;
    private static final long GAP_RESET = 200L;
    private static final double CDR_STEP = 0.04;
    private static final int CDR_MAX_STACKS = 10;

    private final MoonRainbowWarden boss;
    private String targetId = "";
    private int hits;
    private int layers;
    private int decayApplied;
    private int cdrStacks;
    private int bloodSuppress;
    private long lastHitTick = -1L;

    public BossCritSystem(MoonRainbowWarden boss) {
        this.boss = boss;
    }

    public double currentRate() {
        // Layers add at most 30 points, and each blood-suppress step takes 4. The total doubles
        // below 30 percent of m_21233_ and is clamped to 0–80. Example: 10 layers and 2 suppress
        // give 15 + 15 − 8 = 22, or 44 when low.
        double rate = 15.0 + Math.min(30.0, (double)this.layers * 1.5) - (double)this.bloodSuppress * 4.0;
        if (this.boss.m_21223_() < this.boss.m_21233_() * 0.3f) {
            rate *= 2.0;
        }
        return Math.max(0.0, Math.min(80.0, rate));
    }

    public void suppressFromBloodArmor() {
        ++this.bloodSuppress;
    }

    public float modify(LivingEntity victim, float amount) {
        if (victim == null || victim == this.boss || !Float.isFinite(amount) || amount <= 0.0f) {
            return amount;
        }
        long now = this.boss.m_9236_().m_46467_();
        // Switching target resets hits and layers before the roll. The crit is rolled before
        // registerHit, so a hit's own layer does not affect its chance.
        this.syncTarget(victim, now);
        boolean crit = this.boss.m_217043_().m_188500_() * 100.0 < this.currentRate();
        this.registerHit(victim, now);
        if (crit) {
            this.applyCritCooldownReduction();
            this.spawnCritEffects(victim);
            return amount * 1.5f;
        }
        return amount;
    }

    public double cooldownFactor() {
        // Ten stacks at 0.04 give the lowest factor, 0.6.
        return 1.0 - 0.04 * (double)this.cdrStacks;
    }

    public int scaledCooldown(int baseTicks) {
        if (baseTicks <= 0) {
            return 0;
        }
        // Rounds the result and keeps at least 1 tick for positive input; 100 ticks at 5 stacks
        // give 80.
        return Math.max(1, (int)Math.round((double)baseTicks * this.cooldownFactor()));
    }

    public int cdrStacks() {
        return this.cdrStacks;
    }

    public void save(CompoundTag tag) {
        tag.m_128405_("BossCritCdrStacks", this.cdrStacks);
        tag.m_128405_("BossCritBloodSuppress", this.bloodSuppress);
    }

    public void load(CompoundTag tag) {
        this.cdrStacks = Mth.m_14045_(tag.m_128451_("BossCritCdrStacks"), 0, 10);
        this.bloodSuppress = Math.max(0, tag.m_128451_("BossCritBloodSuppress"));
    }

    /**
     * Existing cooldowns are multiplied by after/before so they match the new factor. Going from 2
     * to 3 stacks changes 0.92 to 0.88, a ratio of about 0.957. At 10 stacks nothing changes and
     * no rescale is sent.
     */
    private void applyCritCooldownReduction() {
        double before = this.cooldownFactor();
        if (this.cdrStacks < 10) {
            ++this.cdrStacks;
        }
        double after = this.cooldownFactor();
        if (after < before) {
            this.boss.scaleSkillCooldowns(after / before);
        }
    }

    public void tick() {
        if (this.hits <= 0 && this.layers <= 0 || this.lastHitTick < 0L) {
            return;
        }
        long gap = this.boss.m_9236_().m_46467_() - this.lastHitTick;
        // 200 ticks without a hit clear the target and all combo state.
        if (gap >= 200L) {
            this.reset();
            return;
        }
        if (gap >= 50L && this.layers > 0) {
            // due counts 50-tick steps since the last hit: a gap of 50–99 gives 1, and 100–149
            // gives 2. Only steps beyond decayApplied remove layers, so each step costs one layer
            // once, however often tick runs.
            int due = (int)((gap - 50L) / 50L) + 1;
            if (due > this.decayApplied) {
                this.layers = Math.max(0, this.layers - (due - this.decayApplied));
                this.decayApplied = due;
            }
        }
    }

    private void syncTarget(LivingEntity victim, long now) {
        String id = victim.m_20148_().toString();
        if (!id.equals(this.targetId)) {
            this.reset();
            this.targetId = id;
        }
    }

    private void registerHit(LivingEntity victim, long now) {
        ++this.hits;
        // Every second hit adds a layer, capped at 20, so full layers take 40 hits. Each hit
        // restarts the decay count.
        if (this.hits % 2 == 0 && this.layers < 20) {
            ++this.layers;
        }
        this.decayApplied = 0;
        this.lastHitTick = now;
    }

    private void reset() {
        this.targetId = "";
        this.hits = 0;
        this.layers = 0;
        this.decayApplied = 0;
        this.lastHitTick = -1L;
    }

    private void spawnCritEffects(LivingEntity victim) {
        if (!(this.boss.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Effects are placed half the victim's m_20206_ below its m_146892_ point. The sound pitch
        // varies between 0.94 and 1.06.
        Vec3 p = victim.m_146892_().m_82520_(0.0, -victim.m_20206_() * 0.5, 0.0);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.85f, 0.04f, 0.07f), 1.7f), p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.35, 0.45, 0.35, 0.02);
        level.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 10, 0.3, 0.4, 0.3, 0.18);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, GeneratedMod.BOSS_CRIT_SOUND.get(), SoundSource.HOSTILE, 1.65f, 0.94f + this.boss.m_217043_().m_188501_() * 0.12f);
    }
}
