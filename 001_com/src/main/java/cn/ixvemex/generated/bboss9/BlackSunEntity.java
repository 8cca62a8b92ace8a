/*
 * A flying two-phase boss whose real health is a separate "core" pool rather than the vanilla
 * health field. On the server the pool lives in the coreHealth field and is mirrored in
 * BlackSunCoreStore under the entity UUID; reconcileCore runs first in every tick, and the store
 * value wins when the two differ. Damage reaches the pool through drainCore, carveCore and
 * killByCleanup, and through whatever other code lowers the store. An empty pool in phase one
 * starts a 160-tick transition to phase two, and death is accepted only once coreKill is set. Each
 * idle cooldown picks a target and a skill and locks an anchor; the skill's timeline then drives
 * the hit checks in execute. Synced SKILL, CLOCK, PHASE, GUST, ANGLE and anchor values let clients
 * follow the fight, and NBT saving reads both current and legacy keys.
 */
package cn.ixvemex.generated.bboss9;

import cn.ixvemex.generated.mod92f92620.BossDamageLimit;

import com.brisarel.EternityTitles;
import com.brisarel.compat.SoftHealthBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BlackSunEntity extends Monster {

    /**
     * Pool ceiling for each form; coreMax picks 1200 in phase one and 2400 in phase two, and
     * setFormHealth writes the same numbers into the attributes.
     */
    public static final float BLACK_SUN_HEALTH = 1200.0F;
    public static final float SERAPH_HEALTH = 2400.0F;
    /**
     * Wing-gust frame counter synced to clients: -1 while idle, then 0 up to 26 while a gust
     * plays; gustClock reads it with a partial tick.
     */
    private static final EntityDataAccessor<Integer> GUST =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server-only countdown before another gust may start: 40 at spawn, 100 after each gust,
     * clamped to 0..100 on load.
     */
    private int gustCooldown = 40;
    /**
     * Current action: -1 intro, -2 phase transition, 0 idle, 1 to 15 a skill id; setSkill is the
     * only writer shown and it also zeroes CLOCK.
     */
    private static final EntityDataAccessor<Integer> SKILL =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Ticks since the current action started; incremented once per server tick through
     * transitionSafeClock.
     */
    private static final EntityDataAccessor<Integer> CLOCK =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Form number, 1 or 2; every phase-dependent value (coreMax, skill pool, damage scaling,
     * flight speed) reads it.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Skill anchor split into a block position plus three float offsets (AX, AY, AZ) so that
     * anchor() can rebuild it on both sides.
     */
    private static final EntityDataAccessor<BlockPos> ANCHOR_BLOCK =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Float> AX =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> AY =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> AZ =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135029_);
    /**
     * The server places its boss bar UUID here so a client can match the bar to this entity.
     */
    private static final EntityDataAccessor<Optional<UUID>> BAR_ID =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Heading in radians from the boss to the anchor, set by atan2 when a skill is cast; the
     * patterns in execute rotate with it.
     */
    private static final EntityDataAccessor<Float> ANGLE =
            SynchedEntityData.m_135353_(BlackSunEntity.class, EntityDataSerializers.f_135029_);
    public static final int TRANSITION_DURATION = 160;
    public static final int DEATH_DURATION = 80;
    /**
     * Indexed by skill id 1 to 15 (index 0 unused); each slot holds the castCount value at that
     * skill's last cast, and 0 means never cast.
     */
    private final int[] skillHistory = new int[16];
    private int castCount;
    private int lastSkill;
    private int dodgeTicks;
    private int dodgeCooldown;
    private int orbitDirection = 1;
    /**
     * Base order of the 15 phase-two skills; seraphSequenceIndex moves one step per cast, modulo
     * 15, and chooseSkill gives the current entry a +2 bonus.
     */
    private static final int[] SERAPH_SEQUENCE = {10, 1, 11, 2, 12, 3, 13, 4, 14, 5, 15, 6, 7, 8, 9};
    private int seraphSequenceIndex;
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237115_("entity.b_boss_9.black_sun"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Phase-one base skill, cycling 1..9 after each cast; cooldown counts idle ticks down to the
     * next cast.
     */
    private int nextSkill = 1;
    private int cooldown = 40;
    /**
     * Cached pool value; the store is authoritative on the server. coreKill is the only flag that
     * lets removal, kill and phase-two death proceed, and deathSettled marks the first accepted
     * die call.
     */
    private float coreHealth = BLACK_SUN_HEALTH;
    private boolean coreKill;
    private boolean deathSettled;

    private static final long ETERNITY_DAMAGE_COOLDOWN = 24L;
    /**
     * After a pool loss these two record the game time; for the next 24 ticks drainCore ignores
     * further drains.
     */
    private boolean eternity$hasDamage;
    private long eternity$lastDamageTick;
    private DamageSource lastHurtSource;

    public float coreMax() {
        return phase() == 2 ? SERAPH_HEALTH : BLACK_SUN_HEALTH;
    }

    /**
     * On the server the store is read under this entity's UUID, with the cached field passed as
     * the second argument.
     */
    public float coreHealth() {
        // 客户端读同步下来的字段，服务器以池子表为准
        return m_9236_().f_46443_ ? coreHealth : BlackSunCoreStore.get(m_20148_(), coreHealth);
    }

    /**
     * Clamps into 0..coreMax after sanitizeCore and logs with the caller's caller frame: a value
     * changed by clamping (e.g. 3000 in phase one becomes 1200, or NaN becomes the previous pool)
     * or any change larger than 0.0001.
     */
    private void writeCore(float value) {
        // 先夹紧到 [0, 上限]，再写入字段和池子表
        float _clamped = Math.max(0.0F, Math.min(sanitizeCore(value), coreMax()));
        if (!m_9236_().f_46443_) {
            float _before = coreHealth;
            StackTraceElement _caller = null;
            // Bit patterns are compared so that a NaN input, which never equals anything under ==,
            // still counts as changed by the clamp.
            if (Float.floatToIntBits(_clamped) != Float.floatToIntBits(value)) {
                _caller = (new Throwable()).getStackTrace().length > 2 ? (new Throwable()).getStackTrace()[2] : null;
                LOGGER.warn("[b_boss_9] 池子写入被夹：{} ⇒ {}（上限 {}）调用者 {}", new Object[]{value, _clamped, coreMax(), _caller});
            } else if (Math.abs(value - _before) > 1.0E-4F) {
                _caller = (new Throwable()).getStackTrace().length > 2 ? (new Throwable()).getStackTrace()[2] : null;
                LOGGER.warn("[b_boss_9] 池子写入：{} ⇒ {}（上限 {}）调用者 {}", new Object[]{_before, _clamped, coreMax(), _caller});
            }
        }
        // The field is written before the store so both hold the same value when reconcileCore
        // compares them on the next tick.
        coreHealth = _clamped;
        if (!m_9236_().f_46443_) BlackSunCoreStore.put(m_20148_(), _clamped);
    }

    /**
     * Runs first in the server tick. The field value is used to repair the store if
     * repairIfTampered reports it; a missing entry is recreated from the field; otherwise the
     * store value replaces a differing field. Returns true when something was corrected.
     */
    public boolean reconcileCore() {
        // 服务器每刻核对字段与池子表，不一致时以池子表为准改回
        if (m_9236_().f_46443_) return false;
        UUID _id = m_20148_();
        boolean _fix = false;
        if (BlackSunCoreStore.repairIfTampered(_id, coreHealth)) {
            LOGGER.warn("[b_boss_9] 池子表被盲写过（镜像对不上）⇒ 按缓存值 {} 修回", Float.valueOf(coreHealth));
            _fix = true;
        }
        if (!BlackSunCoreStore.has(_id)) {
            BlackSunCoreStore.put(_id, coreHealth);
        } else {
            float _truth = BlackSunCoreStore.get(_id, coreHealth);
            if (Float.floatToIntBits(_truth) != Float.floatToIntBits(coreHealth)) {
                LOGGER.warn("[b_boss_9] 有人反射写了 coreHealth（{} ⇒ {}）✗ 改回真值 {}", new Object[]{coreHealth, _truth, _truth});
                coreHealth = _truth;
                _fix = true;
            }
        }
        return _fix;
    }

    /**
     * KILLED and DISCARDED are refused while coreKill is false. Other reasons pass through, and
     * any removal that goes ahead drops the store entry on the server; reconcileCore recreates it
     * from the field if this entity ticks again.
     */
    public void m_142687_(RemovalReason _reason) {
        // 未经 coreKill 的击杀/丢弃移除一律拒绝
        boolean _kill = _reason == RemovalReason.KILLED || _reason == RemovalReason.DISCARDED;
        if (_kill && !coreKill) {
            if (!m_9236_().f_46443_) {
                StackTraceElement[] _st = (new Throwable()).getStackTrace();
                LOGGER.warn("[b_boss_9] 移除诊断：reason={} ✗ 阶段 {} ✗ 池子 {} / {} ✗ coreKill false ⇒ 拒绝 ✗ 调用者 {} ← {}",
                        _reason, Integer.valueOf(phase()), Float.valueOf(coreHealth()), Float.valueOf(coreMax()), _st.length > 2 ? _st[2] : null, _st.length > 3 ? _st[3] : null);
            }
            return;
        }
        if (!m_9236_().f_46443_) BlackSunCoreStore.remove(m_20148_());
        super.m_142687_(_reason);
    }

    public boolean coreDepleted() {
        return coreHealth() <= 0.0F;
    }

    /**
     * For this boss, combat death means removed, coreKill set, or a pool that is non-finite or at
     * most 0; any other entity uses its own m_21224_ result.
     */
    public static boolean eternity$isCombatDead(LivingEntity _entity) {
        if (_entity instanceof BlackSunEntity _boss) return _boss.m_213877_() || _boss.coreKill || !Float.isFinite(_boss.coreHealth()) || _boss.coreHealth() <= 0.0F;
        return _entity.m_21224_();
    }

    /**
     * Example: a loss marked at game time 1000 cools until 1023, and 1024 is open again. A
     * negative elapsed value, such as after the game time is set backwards, ends the cooldown.
     */
    private boolean eternity$isDamageCooling() {
        if (!this.eternity$hasDamage) {
            return false;
        } else {
            long _elapsed = this.m_9236_().m_46467_() - this.eternity$lastDamageTick;
            return _elapsed >= 0L && _elapsed < 24L;
        }
    }

    /**
     * The gate is set only when the pool actually dropped, so a drain clamped to no change does
     * not start the 24-tick cooldown.
     */
    private void eternity$markDamage(float _hpBefore) {
        if (this.coreHealth() < _hpBefore) {
            this.eternity$lastDamageTick = this.m_9236_().m_46467_();
            this.eternity$hasDamage = true;
        }
    }

    /**
     * Example: NaN arriving while the previous pool is 800 in phase two gives 800; if the previous
     * pool was 0 or non-finite, the form maximum is used instead.
     */
    private float sanitizeCore(float _value) {
        // 非有限值退回先前的有效值或上限
        if (Float.isFinite(_value)) return _value;
        float _previous = coreHealth;
        return (Float.isFinite(_previous) && _previous > 0.0F) ? Math.min(_previous, coreMax()) : coreMax();
    }

    /**
     * The client has no store, so it reads the cached field directly.
     */
    private boolean coreAlive() {
        return (m_9236_().f_46443_ ? coreHealth : coreHealth()) > 0.0F;
    }

    /**
     * Starting at half of Long.MIN_VALUE keeps the subtraction in lastHurtAge from overflowing
     * before any hurt is recorded; that first age is clamped to 1000000.
     */
    private long lastHurtTick = Long.MIN_VALUE / 2L;
    private float bookedThisTick;

    /**
     * Adds to bookedThisTick, which the server tick clears right after reconcileCore and
     * SoftHealthBridge.observe, so the sum covers hurts recorded since the last clear.
     */
    public void rememberHurt(DamageSource _source, float _amount) {
        this.lastHurtSource = _source;
        this.lastHurtTick = this.m_9236_().m_46467_();
        this.bookedThisTick += _amount;
    }

    public DamageSource lastHurtSource() {
        return this.lastHurtSource;
    }

    /**
     * Example: a hurt at game time 500 read at 530 gives 30; negative ages and ages above 1000000
     * both report 1000000.
     */
    public long lastHurtAge() {
        long _age = this.m_9236_().m_46467_() - this.lastHurtTick;
        return _age >= 0L && _age <= 1000000L ? _age : 1000000L;
    }

    public float bookedThisTick() {
        return this.bookedThisTick;
    }

    public void clearBookedThisTick() {
        this.bookedThisTick = 0.0F;
    }

    /**
     * Highest transition clock reached, kept outside the synced data in a weak, synchronized map
     * keyed by the entity.
     */
    private static final Map<BlackSunEntity, Integer> TRANSITION_PROGRESS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Game time at which invulnerability ends; 0 means no window was ever started.
     */
    private long invulnerableUntil;
    public static final int INTRO_INVULNERABLE_TICKS = 120;
    public static final int TRANSITION_INVULNERABLE_TICKS = 160;
    /**
     * flightHome is the first position seen by updateFlight and is the orbit centre when no target
     * exists; flightTarget is shared by flight, target choice and the dodge in the hurt handler.
     */
    private Vec3 flightHome;
    private double orbitAngle;
    private Player flightTarget;

    /**
     * Outside a transition the map entry is dropped and stored+1 is returned, so a negative stored
     * value gives 1. In a transition, stored 30 against a remembered 50 gives 51, so a lowered
     * synced clock cannot move the transition backwards; the result is capped at 160.
     */
    private int transitionSafeClock(int _skill, int _stored) {
        // 转场期间刻度只增不减，并限制在 [0,160]；进度记在内存表里
        int _safe = Math.max(0, _stored);
        if (_skill != -2) {
            TRANSITION_PROGRESS.remove(this);
            return _safe + 1;
        }
        _safe = Math.min(TRANSITION_DURATION, _safe);
        Integer _prev = TRANSITION_PROGRESS.get(this);
        int _progress = Math.max(_safe, (_prev == null ? 0 : _prev)) + 1;
        _progress = Math.max(0, Math.min(TRANSITION_DURATION, _progress));
        TRANSITION_PROGRESS.put(this, _progress);
        return _progress;
    }

    /**
     * Clamped to 0..160 so a debug value cannot overshoot the transition length.
     */
    public void debugSetClock(int _value) {
        this.f_19804_.m_135381_(CLOCK, Math.max(0, Math.min(TRANSITION_DURATION, _value)));
    }

    /**
     * Runs every server tick while coreKill is false, before the vanilla health field is
     * rewritten, so negative modifiers cannot lower the health attributes the boss reads.
     */
    public int purgeHealthModifiers() {
        // 摘掉血量属性上的所有负修正
        int _removed = purgeOne(this.m_21051_(Attributes.f_22276_));
        Attribute _cosmic = cosmicOrNull();
        if (_cosmic != null) _removed += purgeOne(this.m_21051_(_cosmic));
        return _removed;
    }

    /**
     * Iterates over a copy so that removing modifiers does not disturb the iteration, and logs the
     * count and summed amount on the server.
     */
    private int purgeOne(AttributeInstance _instance) {
        if (_instance == null) return 0;
        int _rm = 0;
        double _sum = 0.0D;
        for (AttributeModifier _mod : new ArrayList<>(_instance.m_22122_())) {
            if (_mod.m_22218_() < 0.0D) { _instance.m_22120_(_mod.m_22209_()); _sum += _mod.m_22218_(); _rm++; }
        }
        if (_rm > 0 && !m_9236_().f_46443_) {
            LOGGER.warn("[b_boss_9] 属性消毒：摘掉一条属性上的负修正 {} 个（合计 {}）⇒ 现在属性值 {}", _rm, _sum, _instance.m_22135_());
        }
        return _rm;
    }

    /**
     * Only counts; used by the once-per-second status line.
     */
    private static int negativeMods(AttributeInstance _instance) {
        if (_instance == null) return 0;
        int _count = 0;
        for (AttributeModifier _mod : _instance.m_22122_()) if (_mod.m_22218_() < 0.0D) _count++;
        return _count;
    }

    /**
     * Server-only direct pool damage. Non-finite or non-positive amounts are ignored, as are
     * drains after coreKill, inside an invulnerability window or inside the 24-tick gate. The
     * amount is limited by BossDamageLimit, given the form maximum, phase and current pool.
     * Example: pool 100 with a limited drain of 150 writes 0 and calls killFromScar, which in
     * phase one starts the transition.
     */
    public void drainCore(float _amount, DamageSource _src) {
        if (!m_9236_().f_46443_) {
            if (Float.isFinite(_amount) && _amount > 0.0F && !coreKill && !inInvulnerableWindow() && !eternity$isDamageCooling()) {
                float _limited = _amount;
                if (!m_9236_().f_46443_) _limited = BossDamageLimit.limit(this, _amount, coreMax(), phase(), coreHealth());
                if (_limited <= 0.0F) return;
                float _hpBefore = this.coreHealth();
                this.writeCore(Math.max(0.0F, this.coreHealth() - _limited));
                this.eternity$markDamage(_hpBefore);
                if (coreHealth() <= 0.0F) killFromScar(_src);
            }
        }
    }

    /**
     * writeCore(0) comes first. In phase one, enterSeraph then refills the pool to 2400; in phase
     * two, coreKill is set so the overridden die and removal paths accept the death. The vanilla
     * field is zeroed through super because this class's own setter ignores writes.
     */
    public void killFromScar(DamageSource _src) {
        // 池子归零：一阶段转入二阶段，二阶段直接判死
        if (m_9236_().f_46443_ || coreKill || inInvulnerableWindow()) return;
        writeCore(0.0F);
        if (phase() == 1) { enterSeraph(); return; }
        coreKill = true;
        super.m_21153_(0.0F);
        m_6667_(_src == null ? m_269291_().m_287172_() : _src);
    }

    /**
     * A window can only be extended: at time 5000 a 160-tick call gives 5160, and a later 120-tick
     * call at 5010 (ending at 5130) changes nothing. Negative tick counts are treated as 0.
     */
    public void startInvulnerableWindow(int _ticks) {
        if (m_9236_().f_46443_) return;
        long _now = m_9236_().m_46467_();
        long _until = _now + Math.max(0, _ticks);
        if (_until > invulnerableUntil) invulnerableUntil = _until;
    }

    public boolean inInvulnerableWindow() {
        return invulnerableUntil > 0L && m_9236_().m_46467_() < invulnerableUntil;
    }

    public long invulnerableTicksLeft() {
        return Math.max(0L, invulnerableUntil - m_9236_().m_46467_());
    }

    /**
     * Kills in any phase without entering the transition. Inside a window it only lifts an empty
     * pool to the larger of 1 and 5% of the maximum (60 in phase one, 120 in phase two) and
     * returns. It calls super's die directly, so this class's die override with its phase-one
     * redirect is skipped.
     */
    public void killByCleanup(DamageSource _src) {
        if (m_9236_().f_46443_ || coreKill) return;
        if (inInvulnerableWindow()) {
            if (coreHealth() <= 0.0F) writeCore(Math.max(1.0F, coreMax() * 0.05F));
            return;
        }
        writeCore(0.0F);
        coreKill = true;
        super.m_21153_(0.0F);
        announce("defeat");
        impact(center());
        this.bossBar.m_7706_();
        super.m_6667_(_src == null ? m_269291_().m_287172_() : _src);
    }

    /**
     * An active invulnerability window is checked first and makes every source count as
     * invulnerable.
     */
    public boolean m_6673_(DamageSource _src) {
        if (inInvulnerableWindow()) return true;
        return super.m_6673_(_src);
    }

    // 直接削减专用血量属性的基础值（不低于 1），池子随之不高于新值
    public double carveCore(double amount) {
        // Lowers the cosmic attribute's base value instead of the pool; the pool is lowered only
        // if it now exceeds the new base. Example: if scarResistance returned 0.25, amount 100
        // consumes 75, so base 1200 becomes 1125 and 75 is returned. Base 50 with 75 consumed
        // stops at 1 and returns 49. Without the cosmic attribute it returns 0. setFormHealth
        // resets the base on a phase change and on load.
        if (m_9236_().f_46443_ || amount <= 0.0D) return 0.0D;
        double _resist = BossBalance.scarResistance(phase());
        final double consumed = amount * (1.0D - _resist);
        final AttributeInstance _instance = cosmicOrNull() == null ? null : this.m_21051_(cosmicOrNull());
        if (_instance == null) return 0.0D;
        final double _before = _instance.m_22115_(), _after = Math.max(1.0D, _before - consumed);
        _instance.m_22100_(_after); if (this.coreHealth() > _after) this.writeCore((float) _after);
        return _before - _after;
    }

    public void debugSetCore(float _value) {
        writeCore(_value);
    }

    public float previewPoolDamage(DamageSource _src, float _amount) {
        return BlackSunDamage.poolAmount(this, _src, _amount);
    }

    public int nextSkill() {
        return this.nextSkill;
    }

    public int cooldown() {
        return this.cooldown;
    }

    /**
     * Only the server writes the boss bar UUID into BAR_ID; a client copy keeps the empty default
     * until the synced value arrives.
     */
    public BlackSunEntity(EntityType<? extends Monster> _type, Level _world) {
        super(_type, _world);
        this.f_21364_ = 500;
        this.m_20242_(true);
        this.m_21530_();
        this.bossBar.m_7003_(true);
        if (!_world.f_46443_) this.f_19804_.m_135381_(BAR_ID, Optional.of(this.bossBar.m_18860_()));
    }

    /**
     * Any failure while resolving the registered attribute gives null, and callers then use the
     * vanilla max health attribute alone.
     */
    private static Attribute cosmicOrNull() {
        try { return GeneratedMod.COSMIC_HEALTH == null ? null : GeneratedMod.COSMIC_HEALTH.get(); } catch (Throwable _error) { return null; }
    }

    public static boolean hasCosmicAttribute() {
        return cosmicOrNull() != null;
    }

    /**
     * Both the vanilla max health and the cosmic attribute start at 1200, the phase-one maximum;
     * setFormHealth raises both to 2400 in phase two.
     */
    public static AttributeSupplier.Builder attributes() {
        AttributeSupplier.Builder _builder = Monster.m_33035_().m_22268_(Attributes.f_22276_, 1200.0D)
                .m_22268_(Attributes.f_22284_, 10.0D).m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D).m_22268_(Attributes.f_22279_, 0.26D);
        Attribute _cosmic = cosmicOrNull();
        if (_cosmic != null) {
            _builder.m_22268_(_cosmic, 1200.0D);
        } else {
            LOGGER.error("[b_boss_9] 专用属性 cosmic_health 拿不到 ⇒ 退回原版 MAX_HEALTH（2400 会被原版 1024 上限截断，但至少这只 Boss 能生成 ✗ 能打 ✓）");
        }
        return _builder;
    }

    // 读原版 MAX_HEALTH 时改读专用属性（若存在）
    public double m_21133_(Attribute _attribute) {
        Attribute _target = _attribute;
        if (_attribute == Attributes.f_22276_) {
            Attribute _cosmic = cosmicOrNull();
            if (_cosmic != null) _target = _cosmic;
        }
        if (super.m_21204_() == null) return 0.0D;
        return super.m_21133_(_target);
    }

    /**
     * Sets the base value of both health attributes to the form maximum, e.g. 2400 once PHASE is
     * 2.
     */
    private void setFormHealth() {
        float _max = phase() == 2 ? SERAPH_HEALTH : BLACK_SUN_HEALTH;
        Attribute _cosmic = cosmicOrNull();
        if (_cosmic != null) {
            AttributeInstance _instance = this.m_21051_(_cosmic);
            if (_instance != null) _instance.m_22100_((double) _max);
        }
        AttributeInstance _la = this.m_21051_(Attributes.f_22276_);
        if (_la != null) _la.m_22100_((double) _max);
    }

    /**
     * enterSeraph sets PHASE to 2 before this runs, so coreMax is 2400 and the pool refills to
     * 2400 rather than 1200.
     */
    private void fillCore() {
        setFormHealth();
        writeCore(coreMax());
        coreKill = false;
    }

    /**
     * On the server only the pool decides; on a client the boss counts as alive while either the
     * vanilla field or the cached pool is above 0.
     */
    public boolean m_6084_() {
        if (this.m_213877_()) return false;
        if (this.m_9236_().f_46443_) return super.m_21223_() > 0.0F || this.coreHealth > 0.0F;
        return this.coreHealth() > 0.0F;
    }

    public boolean m_21224_() {
        if (this.m_213877_()) return true;
        return this.coreKill || this.coreDepleted();
    }

    /**
     * Reports either the full form maximum or 0 once coreKill is set, never a partial value;
     * displayedHealth and the boss bar use the pool instead. Before the attribute map exists it
     * defers to super.
     */
    public float m_21223_() {
        if (super.m_21204_() == null) return super.m_21223_();
        return this.coreKill ? 0.0F : this.coreMax();
    }

    // 血量由池子管理，忽略外部写入
    public void m_21153_(float _health) {
    }

    /**
     * Refused and logged with two caller frames unless coreKill is set; with coreKill the call
     * reaches super.
     */
    public void m_6074_() {
        if (!m_9236_().f_46443_ && !coreKill) {
            StackTraceElement[] _st = (new Throwable()).getStackTrace();
            LOGGER.warn("[b_boss_9] 有人调用 kill()：阶段 {} ✗ 池子 {} / {} ⇒ 拒绝 ✗ 调用者 {} ← {}", new Object[]{phase(), coreHealth(), coreMax(), _st.length > 2 ? _st[2] : null, _st.length > 3 ? _st[3] : null});
        }
        if (coreKill) super.m_6074_();
    }

    /**
     * Spawning goes through Forge's NetworkHooks packet.
     */
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Empty, so this hook adds nothing; behaviour runs from the tick override.
     */
    protected void m_8099_() {
    }

    /**
     * Defaults mean a newly created boss starts in the intro (SKILL -1), in phase one, with no
     * gust and no bar id yet.
     */
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(GUST, -1);
        this.f_19804_.m_135372_(SKILL, -1);
        this.f_19804_.m_135372_(CLOCK, 0);
        this.f_19804_.m_135372_(PHASE, 1);
        this.f_19804_.m_135372_(ANCHOR_BLOCK, BlockPos.f_121853_);
        this.f_19804_.m_135372_(BAR_ID, Optional.empty());
        this.f_19804_.m_135372_(AX, 0.0F);
        this.f_19804_.m_135372_(AY, 0.0F);
        this.f_19804_.m_135372_(AZ, 0.0F);
        this.f_19804_.m_135372_(ANGLE, 0.0F);
    }

    /**
     * Frame plus partial tick while a phase-two gust plays on a living boss with m_21525_ off; -1
     * otherwise.
     */
    public float gustClock(float _partial) {
        return (this.phase() == 2 && this.m_6084_() && !this.m_21525_() && this.f_19804_.m_135370_(GUST) >= 0) ? this.f_19804_.m_135370_(GUST).intValue() + _partial : -1.0F;
    }

    public int skill() {
        return this.f_19804_.m_135370_(SKILL);
    }

    public int clock() {
        return this.f_19804_.m_135370_(CLOCK);
    }

    public int phase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    public float angle() {
        return this.f_19804_.m_135370_(ANGLE);
    }

    public Component formName() {
        return Component.m_237115_(this.phase() == 2 ? "entity.b_boss_9.black_sun_seraph" : "entity.b_boss_9.black_sun");
    }

    public Component m_7755_() {
        return this.m_8077_() ? super.m_7755_() : this.formName();
    }

    /**
     * Maps clock 40 to 0 and clock 140 to 1, linearly; clock 90 with partial 0 gives 0.5.
     */
    public float transitionProgress(float _partial) {
        return Math.max(0.0F, Math.min(1.0F, ((float) this.clock() + _partial - 40.0F) / 100.0F));
    }

    /**
     * Pool fraction of the form maximum; during the transition it is multiplied by
     * transitionProgress, so a full 2400 pool shows 0.5 at clock 90 and the bar refills between
     * clock 40 and 140.
     */
    public float displayedHealth() {
        float _max = Math.max(1.0F, this.coreMax());
        float _base = Math.max(0.0F, Math.min(1.0F, this.coreHealth() / _max));
        return this.skill() == -2 ? _base * this.transitionProgress(0.0F) : _base;
    }

    public Optional<UUID> bossEventId() {
        return this.f_19804_.m_135370_(BAR_ID);
    }

    /**
     * Positive skills take their length from CombatTimeline; the intro lasts 120 ticks and the
     * transition 160, matching the two invulnerability windows, and idle returns 0.
     */
    public int skillDuration() {
        return this.skill() > 0 ? CombatTimeline.duration(this.skill(), this.phase())
                : (this.skill() == -1 ? 120 : (this.skill() == -2 ? 160 : 0));
    }

    public float visualClock(float _partial) {
        return CombatTimeline.visualTime(this.skill(), this.phase(), (float) this.clock() + _partial);
    }

    public int visualDuration() {
        return CombatTimeline.visualDuration(this.skill());
    }

    /**
     * Same key mapping that setSkill uses for the boss bar title.
     */
    public String skillKey() {
        return this.skill() > 0 ? "skill." + this.skill()
                : (this.skill() == -1 ? "intro" : (this.skill() == -2 ? "phase" : "idle"));
    }

    /**
     * Block coordinates plus float offsets give the anchor back with sub-block precision.
     */
    public Vec3 anchor() {
        BlockPos _origin = this.f_19804_.m_135370_(ANCHOR_BLOCK);
        return new Vec3((double) _origin.m_123341_() + this.f_19804_.m_135370_(AX).floatValue(),
                (double) _origin.m_123342_() + this.f_19804_.m_135370_(AY).floatValue(),
                (double) _origin.m_123343_() + this.f_19804_.m_135370_(AZ).floatValue());
    }

    /**
     * Example: if the block is the floored point, then (10.3, 64.1, -2.6) stores block (10, 64,
     * -3) and offsets 0.3, 0.1, 0.4.
     */
    private void lockAnchor(Vec3 _point) {
        BlockPos _origin = BlockPos.m_274446_(_point);
        this.f_19804_.m_135381_(ANCHOR_BLOCK, _origin);
        this.f_19804_.m_135381_(AX, (float) (_point.f_82479_ - (double) _origin.m_123341_()));
        this.f_19804_.m_135381_(AY, (float) (_point.f_82480_ - (double) _origin.m_123342_()));
        this.f_19804_.m_135381_(AZ, (float) (_point.f_82481_ - (double) _origin.m_123343_()));
    }

    /**
     * Effects and gust height checks use a point 1.5 blocks above the entity position.
     */
    public Vec3 center() {
        return this.m_20182_().m_82520_(0.0D, 1.5D, 0.0D);
    }

    /**
     * From visual tick 50 the beam turns 0.019 rad per tick; at tick 170 that is 120 × 0.019 =
     * 2.28 rad past angle().
     */
    public double beamAngle(int _tick) {
        return this.angle() + Math.max(0, _tick - 50) * 0.019D;
    }

    /**
     * Alive players inside the bounding box grown by 56 blocks on every side, minus those excluded
     * by the m_5833_ and m_7500_ flags.
     */
    public List<Player> combatPlayers() {
        return this.m_9236_().m_6443_(Player.class, this.m_20191_().m_82400_(56.0D),
                p -> p.m_6084_() && !p.m_5833_() && !p.m_7500_());
    }

    public void m_8119_() {
        // The flag set by m_20242_ is reapplied every tick; client copies stop after that line.
        super.m_8119_();
        this.m_20242_(true);
        if (this.m_9236_().f_46443_) return;
        // Reconciling first means everything later in the tick reads the corrected pool; the
        // booked amount is cleared only after SoftHealthBridge.observe has seen it.
        reconcileCore();
        SoftHealthBridge.observe(this);
        clearBookedThisTick();
        // 每秒输出一次状态诊断
        if (!m_9236_().f_46443_ && this.f_19797_ % 20 == 0) {
            final AttributeInstance _hp = this.m_21051_(Attributes.f_22276_);
            final float _pure = this.coreKill ? 0.0F : this.coreMax(), _read = this.m_21223_();
            LOGGER.warn("[b_boss_9] 状态诊断：阶段 {} ✗ skill {} ✗ 池子 {} / coreMax {} ✗ getHealth {} ✗ 原版字段 {} ✗ 死亡计时 {} ✗ coreKill {} ✗ 属性值 {} / base {} ✗ 负修正 {} ✗ 存活 {}",
                    this.phase(), this.skill(), this.coreHealth(), this.coreMax(), _read, super.m_21223_(), this.f_20919_, this.coreKill, _hp == null ? "null" : Double.valueOf(_hp.m_22135_()), _hp == null ? "null" : Double.valueOf(_hp.m_22115_()), negativeMods(_hp), this.m_6084_());
            // The comparison is between getHealth and what it should return from coreKill and form
            // alone (0 or coreMax); a difference over 0.01 means the reading was altered
            // elsewhere.
            if (Math.abs(_read - _pure) > 0.01F) {
                LOGGER.warn("[b_boss_9] ★ 读数被外部改写：getHealth() 返回 {} ✗ 本模组算出来应该是 {}（差 {}） ⇒ 有别的模组在运行时改了「读血量」的结果（不是我们的代码 ✗ 我们的数只由形态决定 ✓）", _read, _pure, _read - _pure);
            }
        }
        // An empty pool outside the transition and outside any window goes through the empty-pool
        // path here even when it was not emptied by drainCore: phase one starts the transition,
        // phase two dies.
        if (!m_9236_().f_46443_ && !this.coreKill && this.skill() != -2 && !this.inInvulnerableWindow() && this.coreHealth() <= 0.0F) {
            LOGGER.warn("[b_boss_9] 负数自愈：池子 {} ✗ 补走空池流程（阶段 {}）", Float.valueOf(this.coreHealth()), Integer.valueOf(this.phase()));
            this.killFromScar(m_269291_().m_287172_());
        }
        if (!m_9236_().f_46443_ && !this.coreKill && this.skill() != -2 && !this.inInvulnerableWindow() && this.coreHealth() <= 0.0F) {
            this.killFromScar(m_269291_().m_287172_());
        }
        // 按池子比例同步原版血量字段，并清理负修正与死亡计时
        if (!this.coreKill) {
            // Example: pool 600 of 1200 gives ratio 0.5, so the vanilla field is set to 600; the
            // modifiers are purged first so the write is not limited by a lowered attribute.
            float _ratio = this.coreMax() > 0.0F ? Math.max(0.0F, Math.min(1.0F, this.coreHealth() / this.coreMax())) : 1.0F;
            this.purgeHealthModifiers();
            super.m_21153_(this.coreMax() * _ratio);
            float _raw = super.m_21223_();
            // A vanilla field still below 0 after the write is forced to 0 and logged at most once
            // per second.
            if (_raw < 0.0F) {
                super.m_21153_(0.0F);
                if (this.f_19797_ % 20 == 0) {
                    LOGGER.warn("[b_boss_9] 原版血量字段被外部写成负数（{}）⇒ 压回 {}（消毒后上限 {}） ✗ 池子 {} / {}",
                            new Object[]{_raw, super.m_21223_(), this.m_21233_(), this.coreHealth(), this.coreMax()});
                }
            }
            // The death timer is held at 0 while the boss has not been killed, so the death
            // animation in m_6153_ cannot start early.
            if (this.f_20919_ > 0) this.f_20919_ = 0;
        }
        // When BossUpdate.tick returns true, the rest of this tick is skipped.
        if (BossUpdate.tick(this)) return;
        // summonAwarded is not written to NBT, so it resets when the entity is reloaded.
        if (!this.summonAwarded && !this.coreDepleted()) { this.summonAwarded = true; this.awardNearby(ADV_SUMMON); }
        // Dead or depleted outside a transition, or with m_21525_ set: velocity is zeroed and
        // nothing else runs.
        if (this.coreKill || (this.coreDepleted() && this.skill() != -2) || this.m_21525_()) { this.m_20256_(Vec3.f_82478_); return; }
        this.updateFlight();
        this.bossBar.m_142711_(Math.max(0.0F, this.displayedHealth()));
        int _skill = this.skill();
        // Clock advance for every action; the transition path cannot go backwards.
        int _clock = transitionSafeClock(_skill, this.clock());
        this.f_19804_.m_135381_(CLOCK, _clock);
        // Intro and transition are scripted by the clock alone; no targeting or skills run during
        // them.
        if (_skill == -1 || _skill == -2) {
            // A transition with an empty pool, as loaded from an old save, is refilled to the
            // maximum so the transition can finish.
            if (_skill == -2 && this.coreDepleted()) {
                LOGGER.warn("[b_boss_9] 转场中池子是空的（旧存档状态）⇒ 按上限补回 {} 继续转场", Float.valueOf(this.coreMax()));
                this.writeCore(this.coreMax());
            }
            // Clock 1 is the first tick of the action: sound, announcement and the matching
            // invulnerability window.
            if (_clock == 1) {
                this.sound(SoundEvents.f_12563_, 1.1F, 0.65F);
                this.announce(_skill == -1 ? "intro" : "phase");
                this.startInvulnerableWindow(_skill == -1 ? INTRO_INVULNERABLE_TICKS : TRANSITION_INVULNERABLE_TICKS);
            }
            if (_clock % 15 == 0) this.burst(this.center(), 18);
            // Transition beats: large bursts at 45, 100 and 140, a different sound on the last
            // beat, and the "revelation" message at 100.
            if (_skill == -2 && (_clock == 45 || _clock == 100 || _clock == 140)) {
                this.burst(this.center(), 65);
                this.sound(_clock == 140 ? SoundEvents.f_11860_ : SoundEvents.f_11739_, 1.6F,
                        _clock == 140 ? 0.7F : 1.2F);
                if (_clock == 100) this.announce("revelation");
            }
            // The intro ends at clock 120 and the transition at 160, both into idle with a 35-tick
            // cooldown.
            if (_clock >= (_skill == -1 ? INTRO_INVULNERABLE_TICKS : TRANSITION_INVULNERABLE_TICKS)) {
                this.setSkill(0);
                this.cooldown = 35;
            }
            return;
        }
        // The gust runs whether the boss is idle or casting.
        List<Player> _players = this.combatPlayers();
        this.updateWingGust(_players);
        if (_skill == 0) {
            // The cooldown keeps dropping below 0 while no player is in range, so the first tick a
            // player appears starts a cast.
            if (--this.cooldown <= 0 && !_players.isEmpty()) {
                Player _target = this.chooseTarget(_players);
                this.flightTarget = _target;
                // Only horizontal velocity leads the anchor. Example: velocity (0.2, y, 0.1) × 5 =
                // (1.0, 0, 0.5), length 1.12, kept; phase-two velocity (0.5, y, 0) × 7 = 3.5, cut
                // to 2.5.
                Vec3 _lead =
                        _target.m_20184_().m_82542_(1.0D, 0.0D, 1.0D).m_82490_(this.phase() == 2 ? 7.0D : 5.0D);
                if (_lead.m_82553_() > 2.5D) _lead = _lead.m_82541_().m_82490_(2.5D);
                Vec3 _anc = _target.m_20182_().m_82549_(_lead).m_82520_(0.0D, 0.1D, 0.0D);
                this.lockAnchor(_anc);
                // atan2(dz, dx) from the boss to the locked anchor.
                this.f_19804_.m_135381_(ANGLE,
                        (float) Math.atan2(_anc.f_82481_ - this.m_20189_(), _anc.f_82479_ - this.m_20185_()));
                int _chosen = this.chooseSkill(_target, _players);
                // The history slot stores the new castCount before the base advances: in phase one
                // nextSkill 9 wraps to 1, and in phase two the index wraps modulo 15.
                this.skillHistory[_chosen] = ++this.castCount;
                this.lastSkill = _chosen;
                this.setSkill(_chosen);
                this.announce("skill." + _chosen);
                this.sound(SoundEvents.f_11736_, 1.1F, 0.6F + _chosen * 0.06F);
                if (this.phase() == 2)
                    this.seraphSequenceIndex = (this.seraphSequenceIndex + 1) % SERAPH_SEQUENCE.length;
                else
                    this.nextSkill = this.nextSkill % 9 + 1;
            }
            return;
        }
        // 按视觉时间逐帧执行技能判定，避免跳帧漏判
        int _prev = (int) CombatTimeline.visualTime(_skill, this.phase(), _clock - 1);
        int _cur = (int) CombatTimeline.visualTime(_skill, this.phase(), _clock);
        // Each visual tick from the previous value up to the current one is executed once, so with
        // a stretched timeline mapping clock 30 to visual 28 and clock 31 to visual 31, ticks 29,
        // 30 and 31 all run. An unchanged visual value runs nothing.
        for (int _v = _prev + 1; _v <= _cur; _v++) {
            this.execute(_skill, _v, _players);
        }
        // Skill end uses the raw clock against skillDuration; the next cast follows after 10 idle
        // ticks in phase two or 16 in phase one.
        if (_clock >= this.skillDuration()) {
            this.setSkill(0);
            this.cooldown = this.phase() == 2 ? 10 : 16;
        }
    }

    /**
     * Within 7 blocks horizontally, with the player's middle height within 7 blocks of center(),
     * and passing the m_142582_ check.
     */
    private boolean inWingGust(Player _player) {
        return CosmicPatterns.flatDistance(_player.m_20182_(), this.m_20182_()) <= 7.0D
                && Math.abs(_player.m_20186_() + _player.m_20206_() / 2.0F - this.center().f_82480_) <= 7.0D
                && this.m_142582_(_player);
    }

    /**
     * Phase two only. While idle (-1) the cooldown counts down, and at 0 a player in range starts
     * frame 0. Frames then advance once per tick: the push lands on frame 12 and frame 26 ends the
     * gust with a 100-tick cooldown.
     */
    private void updateWingGust(List<Player> _players) {
        if (this.phase() != 2) return;
        int _frame = this.f_19804_.m_135370_(GUST);
        if (_frame < 0) {
            if (this.gustCooldown > 0) this.gustCooldown--;
            if (this.gustCooldown == 0 && _players.stream().anyMatch(this::inWingGust)) {
                this.f_19804_.m_135381_(GUST, 0);
                this.sound(SoundEvents.f_11893_, 1.3F, 0.7F);
            }
            return;
        }
        this.f_19804_.m_135381_(GUST, ++_frame);
        if (_frame == 12) {
            for (Player _player : _players) {
                if (!this.inWingGust(_player)) continue;
                // Horizontal push away from the boss; a player directly above or below has no
                // horizontal offset, so the boss heading is used instead.
                Vec3 _push = _player.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
                if (_push.m_82556_() < 0.001D) _push = new Vec3(Math.cos(this.angle()), 0.0D, Math.sin(this.angle()));
                _push = _push.m_82541_();
                // 按击退抗性缩放推力，完全抗击退者不受影响
                final double _res = Math.max(0.0D, Math.min(1.0D, 1.0D - _player.m_21133_(Attributes.f_22278_)));
                if (_res <= 0.0D) continue;
                Vec3 _old = _player.m_20184_();
                _player.m_20334_(_old.f_82479_ + _push.f_82479_ * 1.25D * _res,
                        Math.max(_old.f_82480_, 0.85D * _res),
                        _old.f_82481_ + _push.f_82481_ * 1.25D * _res);
                _player.f_19864_ = true;
            }
            this.burst(this.center(), 40);
            this.sound(SoundEvents.f_11893_, 1.8F, 1.1F);
        }
        if (_frame >= 26) {
            this.f_19804_.m_135381_(GUST, -1);
            this.gustCooldown = 100;
        }
    }

    /**
     * The list must not be empty. Lowest score wins: squared distance, plus 900 without line of
     * sight, minus 80 for the current flight target. Example: a visible player at 10 blocks scores
     * 100, a hidden one at 5 blocks scores 925, so the visible one is chosen.
     */
    private Player chooseTarget(List<Player> _players) {
        Player _best = _players.get(0);
        double _score = Double.MAX_VALUE, _dist;
        for (Player _player : _players) {
            _dist = this.m_20280_(_player) + (this.m_142582_(_player) ? 0 : 900);
            if (_player == this.flightTarget) _dist -= 80.0D;
            if (_dist < _score) {
                _score = _dist;
                _best = _player;
            }
        }
        return _best;
    }

    /**
     * Candidates are 1..9 or 1..15. The last skill and any skill cast within the previous two
     * casts are skipped, and if every candidate is skipped the base skill is returned. Never-cast
     * skills score 10 + castCount; others score 1.5 per cast since, plus bonuses for distance,
     * clustering, target speed and low pool, and a random 0 to 2. Phase two opens with skill 10
     * while that skill has never been cast.
     */
    private int chooseSkill(Player _target, List<Player> _players) {
        int _max = this.phase() == 2 ? 15 : 9;
        if (this.phase() == 2 && this.seraphSequenceIndex == 0 && this.skillHistory[10] == 0) return 10;
        double _dist = Math.sqrt(this.m_20280_(_target));
        long _cluster = _players.stream().filter(p -> p.m_20280_(_target) < 64.0D).count();
        int _base = this.phase() == 2 ? SERAPH_SEQUENCE[this.seraphSequenceIndex] : this.nextSkill;
        int _best = _base;
        double _bestScore = -Double.MAX_VALUE;
        for (int _id = 1; _id <= _max; _id++) {
            if (_id == this.lastSkill) continue;
            if (this.skillHistory[_id] > 0 && this.castCount - this.skillHistory[_id] < 3) continue;
            // Example: castCount 6 and a skill last cast at 2 gives (6 − 2) × 1.5 = 6.0, while a
            // never-cast skill gives 16.
            double _value = this.skillHistory[_id] == 0 ? 10 + this.castCount
                    : (this.castCount - this.skillHistory[_id]) * 1.5;
            if (_id == _base) _value += 2.0D;
            if (_dist > 14.0D && (_id == 1 || _id == 6 || _id == 11 || _id == 12)) _value += 5.0D;
            if (_dist < 9.0D && (_id == 4 || _id == 7 || _id == 13)) _value += 5.0D;
            if (_cluster > 1L && (_id == 2 || _id == 5 || _id == 14)) _value += 4.0D;
            if (_target.m_20184_().m_165925_() > 0.035D && (_id == 3 || _id == 8)) _value += 4.0D;
            if (this.coreHealth() < this.coreMax() * 0.35F && (_id == 9 || _id == 15)) _value += 3.0D;
            _value += this.f_19796_.m_188501_() * 2.0F;
            if (_value > _bestScore) {
                _bestScore = _value;
                _best = _id;
            }
        }
        return _best;
    }

    /**
     * Server-side, living and with m_21525_ off, the boss moves by its own velocity and the
     * incoming movement argument is ignored; updateFlight sets that velocity.
     */
    public void m_7023_(Vec3 _incomingMovement) {
        if (this.m_9236_().f_46443_ || !this.m_6084_() || this.m_21525_()) return;
        this.m_6478_(MoverType.SELF, this.m_20184_());
    }

    /**
     * During the transition the boss is held in place.
     */
    private void updateFlight() {
        if (this.skill() == -2) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // Home and starting orbit angle are set on first use; seeding the angle from the entity id
        // × 0.73 starts different bosses at different orbit points.
        if (this.flightHome == null) {
            this.flightHome = this.m_20182_();
            this.orbitAngle = this.m_19879_() * 0.73D;
        }
        // Retargets every 10 ticks or when the target is missing or dead; creative, spectator or
        // more than 64 blocks away then clears it.
        if (this.f_19797_ % 10 == 0 || this.flightTarget == null || !this.flightTarget.m_6084_()) {
            List<Player> _players = this.combatPlayers();
            this.flightTarget = _players.isEmpty() ? null : this.chooseTarget(_players);
        }
        if (this.flightTarget != null && (this.flightTarget.m_7500_() || this.flightTarget.m_5833_()
                || this.m_20280_(this.flightTarget) > 64.0D * 64.0D)) this.flightTarget = null;
        double _time = this.f_19797_;
        if (this.dodgeCooldown > 0) this.dodgeCooldown--;
        if (this.dodgeTicks > 0) this.dodgeTicks--;
        this.orbitAngle += (this.phase() == 2 ? 0.028D : 0.020D) * this.orbitDirection;
        // With no target the boss circles home at radius 2.4. Otherwise it circles the anchor
        // during a skill and the player at other times, at radius 5 in intro or transition, 5.5
        // for skills 4, 7 and 13, and 9 for the rest.
        Vec3 _focus = this.flightTarget == null ? this.flightHome : (this.skill() > 0 ? this.anchor()
                : this.flightTarget.m_20182_());
        double _orbit = this.flightTarget == null ? 2.4D
                : (this.skill() < 0 ? 5.0D : (this.skill() == 4 || this.skill() == 7 || this.skill() == 13 ? 5.5D : 9.0D));
        // Without line of sight it closes in to radius 4 around the player itself.
        if (this.flightTarget != null && !this.m_142582_(this.flightTarget)) {
            _focus = this.flightTarget.m_20182_();
            _orbit = 4.0D;
        }
        double _height = this.flightTarget == null
                ? (this.phase() == 2 ? 3.5D : 0.7D)
                : (this.phase() == 2 ? 4.2D : 2.4D);
        // Target point on the orbit, raised by the form's hover height plus a bob of up to 0.85
        // blocks.
        Vec3 _position = _focus.m_82520_(Math.cos(this.orbitAngle) * _orbit,
                _height + Math.sin(_time * 0.055D) * 0.85D, Math.sin(this.orbitAngle) * _orbit);
        // Steering is 5.5% of the offset, capped at 0.15 during intro or transition and otherwise
        // at 0.27 or 0.34 depending on phase.
        Vec3 _delta = _position.m_82546_(this.m_20182_()).m_82490_(0.055D);
        double _maxSpeed = this.skill() < 0 ? 0.15D : (this.phase() == 2 ? 0.34D : 0.27D);
        // Dodge: sideways (the away vector crossed with up), signed by orbitDirection, at 0.38
        // with a small lift, allowed up to 0.40.
        if (this.dodgeTicks > 0 && this.flightTarget != null) {
            Vec3 _away = this.m_20182_().m_82546_(this.flightTarget.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
            _delta = _away.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82490_(this.orbitDirection * 0.38D)
                    .m_82520_(0.0D, 0.04D, 0.0D);
            _maxSpeed = 0.40D;
        }
        if (_delta.m_82553_() > _maxSpeed) _delta = _delta.m_82541_().m_82490_(_maxSpeed);
        // Keeps 78% of the old velocity and adds 22% of the steering; e.g. old 0.3 plus steering
        // 0.27 on the same axis gives 0.234 + 0.0594 = 0.2934.
        Vec3 _vel = this.m_20184_().m_82490_(0.78D).m_82549_(_delta.m_82490_(0.22D));
        // 前方受阻时依次尝试上升、侧移，都不行则停住
        if (!this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(_vel.m_82490_(5.0D)))) {
            Vec3 _up = new Vec3(_vel.f_82479_ * 0.2D, 0.16D, _vel.f_82481_ * 0.2D);
            Vec3 _turn = new Vec3(-_vel.f_82481_, 0.03D, _vel.f_82479_);
            if (this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(_up.m_82490_(5.0D))))
                _vel = _up;
            else if (this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(_turn.m_82490_(5.0D))))
                _vel = _turn;
            else
                _vel = Vec3.f_82478_;
        }
        this.m_20256_(_vel);
        this.f_19789_ = 0.0F;
    }

    /**
     * Zeroes the clock and retitles the boss bar as "form name · action message".
     */
    private void setSkill(int _value) {
        this.f_19804_.m_135381_(SKILL, _value);
        this.f_19804_.m_135381_(CLOCK, 0);
        String _key = _value > 0 ? "skill." + _value : (_value == -1 ? "intro" : (_value == -2 ? "phase" : "idle"));
        this.bossBar.m_6456_(formName().m_6881_().m_130946_(" · ")
                .m_7220_(Component.m_237115_("message.b_boss_9." + _key)));
    }

    /**
     * The tick argument is a visual tick; each case fires at exact ticks or at fixed spacing, so
     * visual ticks must not be skipped.
     */
    private void execute(int _skill, int _tick, List<Player> _players) {
        Vec3 _anchor = this.anchor();
        switch (_skill) {
        // Seven meteors at ticks 60 to 114, nine apart; each hits within 2.5 blocks horizontally
        // and 5 vertically.
        case 1:
            for (int i = 0; i < 7; i++) {
                if (_tick == 60 + i * 9) {
                    Vec3 point = CosmicPatterns.meteor(_anchor, i, this.angle());
                    this.impact(point);
                    for (Player pl : _players)
                        if (CosmicPatterns.flatDistance(pl.m_20182_(), point) < 2.5D
                                && Math.abs(pl.m_20186_() - point.f_82480_) < 5.0D)
                            this.damage(pl, 10.0F);
                }
            }
            break;
        case 2:
            // From 40 to 135 players between 0.7 and 13 blocks of the anchor are pulled in at
            // 0.045, with upward pull capped at 0.025. Within 2.6 blocks they are hit every 20
            // ticks, and tick 136 ends with a blast hitting within 4.
            if (_tick >= 40 && _tick <= 135) for (Player pl : _players) {
                Vec3 dv = _anchor.m_82546_(pl.m_20182_());
                if (dv.m_82553_() < 13.0D && dv.m_82553_() > 0.7D) {
                    Vec3 mp = dv.m_82541_().m_82490_(0.045D);
                    pl.m_5997_(mp.f_82479_, Math.min(0.025D, mp.f_82480_), mp.f_82481_);
                    pl.f_19864_ = true;
                }
                if (_tick % 20 == 0 && dv.m_82553_() < 2.6D) this.damage(pl, 5.0F);
            }
            if (_tick == 136) {
                this.impact(_anchor);
                for (Player pl : _players)
                    if (pl.m_20182_().m_82554_(_anchor) < 4.0D) this.damage(pl, 9.0F);
            }
            break;
        case 3:
            // Every 10 ticks from 50 to 170 a 48-block segment through the anchor, one block up,
            // rotating per beamAngle, hits players within 1.1.
            if (_tick >= 50 && _tick <= 170 && _tick % 10 == 0) {
                double _bearing = this.beamAngle(_tick);
                Vec3 _dir = new Vec3(Math.cos(_bearing) * 24.0D, 0.0D, Math.sin(_bearing) * 24.0D);
                Vec3 _bs = _anchor.m_82520_(0.0D, 1.0D, 0.0D);
                for (Player pl : _players)
                    if (CosmicPatterns.segmentDistance(pl.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                            _bs.m_82546_(_dir), _bs.m_82549_(_dir)) < 1.1D)
                        this.damage(pl, 6.0F);
            }
            break;
        // A ring grows 0.4 blocks per tick from tick 50, reaching 24 at 110; it is checked every 4
        // ticks within ±1.1 of its radius and ±1 vertically, with knockback outward.
        case 4:
            if (_tick == 50) this.impact(_anchor);
            if (_tick >= 50 && _tick <= 110 && _tick % 4 == 0) {
                double _radius = (_tick - 50) * 0.40D;
                for (Player pl : _players)
                    if (Math.abs(CosmicPatterns.flatDistance(pl.m_20182_(), _anchor) - _radius) < 1.1D
                            && Math.abs(pl.m_20186_() - _anchor.f_82480_) < 1.0D) {
                        this.damage(pl, 10.0F);
                        Vec3 pv = pl.m_20182_().m_82546_(_anchor).m_82541_();
                        pl.m_5997_(pv.f_82479_ * 0.4D, 0.30D, pv.f_82481_ * 0.4D);
                        pl.f_19864_ = true;
                    }
            }
            break;
        case 5:
            // Each star edge joins point i to point i+2, which traces a five-pointed star; players
            // within 3 blocks vertically are tested at anchor height every 15 ticks, hit once per
            // check and given a 30-tick effect.
            if (_tick >= 60 && _tick <= 145 && _tick % 15 == 0) for (Player pl : _players) {
                if (Math.abs(pl.m_20186_() - _anchor.f_82480_) > 3.0D) continue;
                Vec3 fp = new Vec3(pl.m_20185_(), _anchor.f_82480_, pl.m_20189_());
                for (int i = 0; i < 5; i++)
                    if (CosmicPatterns.segmentDistance(fp, CosmicPatterns.star(_anchor, i, this.angle()),
                            CosmicPatterns.star(_anchor, (i + 2) % 5, this.angle())) < 0.75D) {
                        this.damage(pl, 6.0F);
                        pl.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0));
                        break;
                    }
            }
            break;
        case 6:
            // Four comets start 22 ticks apart, from tick 50; each lives 33 ticks with its head
            // moving 0.9 per tick toward the anchor and hits on even local ticks.
            for (int i = 0; i < 4; i++) {
                int lt = _tick - 50 - i * 22;
                if (lt < 0 || lt > 32) continue;
                Vec3 from = this.cometStart(i);
                Vec3 end = _anchor.m_82520_(0.0D, 1.0D, 0.0D), dir = end.m_82546_(from).m_82541_();
                Vec3 head = from.m_82549_(dir.m_82490_(lt * 0.9D));
                if (lt % 2 == 0) for (Player pl : _players)
                    if (CosmicPatterns.segmentDistance(pl.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), head,
                            head.m_82549_(dir.m_82490_(1.8D))) < 1.4D)
                        this.damage(pl, 9.0F);
                if (lt == 20) this.sound(SoundEvents.f_11928_, 1.0F, 0.6F);
            }
            break;
        case 7:
            // Three rings start at 45, 73 and 101; each shrinks from radius 19 by 0.35 per tick
            // for 53 ticks and is checked every 4 ticks.
            for (int i = 0; i < 3; i++) {
                int lt = _tick - 45 - i * 28;
                if (lt < 0 || lt > 52 || _tick % 4 != 0) continue;
                double radius = 19.0D - lt * 0.35D;
                for (Player pl : _players)
                    if (Math.abs(CosmicPatterns.flatDistance(pl.m_20182_(), _anchor) - radius) < 0.85D
                            && Math.abs(pl.m_20186_() - _anchor.f_82480_) < 0.85D)
                        this.damage(pl, 7.0F);
            }
            break;
        case 8:
            if (_tick >= 65 && _tick <= 135 && _tick % 10 == 0) for (Player pl : _players) {
                Vec3 pv = pl.m_20182_().m_82546_(_anchor);
                // lx is the offset along the heading and lz across it, so the two tests describe a
                // cross of bars 2.8 wide and 40 long turned with angle().
                double lx = pv.f_82479_ * Math.cos(this.angle()) + pv.f_82481_ * Math.sin(this.angle()),
                       lz = -pv.f_82479_ * Math.sin(this.angle()) + pv.f_82481_ * Math.cos(this.angle());
                if (Math.abs(pv.f_82480_) < 8.0D && ((Math.abs(lx) < 1.4D && Math.abs(lz) < 20.0D)
                        || (Math.abs(lz) < 1.4D && Math.abs(lx) < 20.0D)))
                    this.damage(pl, 8.0F);
            }
            if (_tick == 65) this.sound(SoundEvents.f_215771_, 1.5F, 0.7F);
            break;
        case 9:
            // One blast at tick 110 hits only between 4.5 and 23 blocks, so a player standing
            // close to the anchor is not hit.
            if (_tick == 110) {
                this.impact(_anchor);
                for (Player pl : _players) {
                    double distance = CosmicPatterns.flatDistance(pl.m_20182_(), _anchor);
                    if (distance > 4.5D && distance < 23.0D && Math.abs(pl.m_20186_() - _anchor.f_82480_) < 12.0D)
                        this.damage(pl, 18.0F);
                }
            }
            break;
        case 10:
            // Six rays, 15 ticks apart from 60, run 22 blocks out from the anchor at even angular
            // steps.
            for (int i = 0; i < 6; i++)
                if (_tick == 60 + i * 15) {
                    Vec3 to = CosmicPatterns.radial(_anchor, i, 6, this.angle(), 22.0D).m_82520_(0.0D, 1.0D, 0.0D);
                    this.sound(SoundEvents.f_215771_, 0.9F, 1.4F);
                    for (Player pl : _players)
                        if (CosmicPatterns.segmentDistance(pl.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                                _anchor.m_82520_(0.0D, 1.0D, 0.0D), to) < 1.1D)
                            this.damage(pl, 10.0F);
                }
            break;
        case 11:
            // Eight strikes, 10 ticks apart from 65, alternate between radius 6 and 11.
            for (int i = 0; i < 8; i++)
                if (_tick == 65 + i * 10) {
                    Vec3 point = CosmicPatterns.radial(_anchor, i, 8, this.angle(),
                            i % 2 == 0 ? 6.0D : 11.0D);
                    this.impact(point);
                    for (Player pl : _players)
                        if (CosmicPatterns.flatDistance(pl.m_20182_(), point) < 2.6D
                                && Math.abs(pl.m_20186_() - _anchor.f_82480_) < 10.0D)
                            this.damage(pl, 11.0F);
                }
            break;
        case 12:
            // Three wall waves 35 ticks apart sweep from depth -18 at 1.2 per tick. Lanes sit 4
            // apart and are 2.8 wide; lane wave−1 (-1, 0, then 1) is left open as the gap, and the
            // break limits each player to one hit per check.
            for (int wave = 0; wave < 3; wave++) {
                int lt = _tick - 55 - wave * 35;
                if (lt < 0 || lt > 30 || _tick % 4 != 0) continue;
                double depth = -18.0D + lt * 1.2D;
                for (Player pl : _players)
                    for (int lane = -3; lane <= 3; lane++) {
                        if (lane == wave - 1) continue;
                        Vec3 from = CosmicPatterns.local(_anchor, this.angle(), lane * 4 - 1.4D, 1.0D, depth),
                             to = CosmicPatterns.local(_anchor, this.angle(), lane * 4 + 1.4D, 1.0D, depth);
                        if (CosmicPatterns.segmentDistance(pl.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), from, to) < 1.0D) {
                            this.damage(pl, 8.0F);
                            break;
                        }
                    }
            }
            break;
        case 13:
            // Three rings 35 ticks apart grow 0.42 per tick; the middle ring sits 2.8 above the
            // anchor, the others at 0.35, and a hit needs the player's body to overlap that height
            // ±0.3.
            for (int ring = 0; ring < 3; ring++) {
                int lt = _tick - 55 - ring * 35;
                if (lt < 0 || lt > 50 || _tick % 4 != 0) continue;
                double radius = lt * 0.42D, height = ring == 1 ? 2.8D : 0.35D;
                for (Player pl : _players)
                    if (Math.abs(CosmicPatterns.flatDistance(pl.m_20182_(), _anchor) - radius) < 0.90D
                            && pl.m_20186_() < _anchor.f_82480_ + height + 0.3D
                            && pl.m_20186_() + pl.m_20206_() > _anchor.f_82480_ + height - 0.3D)
                        this.damage(pl, 9.0F);
            }
            break;
        case 14:
            // Two points 9 blocks either side of the heading pull players from 1 to 7 blocks away
            // during 45 to 109, then burst at tick 120 within 7 blocks.
            for (int side = 0; side < 2; side++) {
                Vec3 point = CosmicPatterns.local(_anchor, this.angle(), side == 0 ? -9.0D : 9.0D, 0.0D, 0.0D);
                for (Player pl : _players) {
                    Vec3 dv = point.m_82546_(pl.m_20182_());
                    if (_tick >= 45 && _tick < 110 && dv.m_82553_() < 7.0D && dv.m_82553_() > 1.0D) {
                        Vec3 mp = dv.m_82541_().m_82490_(0.035D);
                        pl.m_5997_(mp.f_82479_, 0.0D, mp.f_82481_);
                        pl.f_19864_ = true;
                    }
                    if (_tick == 120 && CosmicPatterns.flatDistance(pl.m_20182_(), point) < 7.0D
                            && Math.abs(pl.m_20186_() - _anchor.f_82480_) < 8.0D)
                        this.damage(pl, 14.0F);
                }
                if (_tick == 120) this.impact(point);
            }
            break;
        case 15:
            // At 90, 130 and 170 every player within 23 blocks who is more than 3.6 blocks from
            // that round's safe point takes 16.
            for (int i = 0; i < 3; i++)
                if (_tick == 90 + i * 40) {
                    Vec3 safe = CosmicPatterns.sanctuary(_anchor, this.angle(), i);
                    this.sound(SoundEvents.f_11860_, 1.3F, 0.8F + i * 0.2F);
                    this.burst(safe.m_82520_(0.0D, 8.0D, 0.0D), 40);
                    for (Player pl : _players)
                        if (CosmicPatterns.flatDistance(pl.m_20182_(), _anchor) < 23.0D
                                && Math.abs(pl.m_20186_() - _anchor.f_82480_) < 12.0D
                                && CosmicPatterns.flatDistance(pl.m_20182_(), safe) > 3.6D)
                            this.damage(pl, 16.0F);
                }
            break;
        }
    }

    /**
     * Four start points 90° apart, 18 blocks out and 2 up from the anchor, turned with angle().
     */
    public Vec3 cometStart(int _index) {
        double _theta = this.angle() + _index * Math.PI / 2.0D;
        return this.anchor().m_82520_(Math.cos(_theta) * 18.0D, 2.0D, Math.sin(_theta) * 18.0D);
    }

    /**
     * No hit without the m_142582_ check passing; in phase two a base of 10 becomes 12.
     */
    private void damage(Player _player, float _base) {
        if (!this.m_142582_(_player)) return;
        // 二阶段伤害 ×1.2
        BlackSunDamage.hitPlayer(this, _player, _base * (this.phase() == 2 ? 1.2F : 1.0F));
    }

    /**
     * Particles only on a ServerLevel; calls on a client do nothing.
     */
    private void burst(Vec3 _at, int _count) {
        if (m_9236_() instanceof ServerLevel _server)
            _server.m_8767_(ParticleTypes.f_123810_, _at.f_82479_, _at.f_82480_, _at.f_82481_, _count, 1.8D, 1.8D,
                    1.8D, 0.05D);
    }

    private void impact(Vec3 _at) {
        this.burst(_at, 36);
        if (m_9236_() instanceof ServerLevel _server)
            _server.m_8767_(ParticleTypes.f_123813_, _at.f_82479_, _at.f_82480_ + 0.4D, _at.f_82481_, 3, 0.5D, 0.5D, 0.5D,
                    0.0D);
        this.sound(SoundEvents.f_11913_, 1.2F, 0.65F);
    }

    private void sound(SoundEvent _event, float _volume, float _pitch) {
        this.m_9236_().m_5594_(null, this.m_20183_(), _event, SoundSource.HOSTILE, _volume, _pitch);
    }

    private void announce(String _key) {
        for (Player _player : this.m_9236_().m_6443_(Player.class, this.m_20191_().m_82400_(64.0D), p -> !p.m_5833_()))
            _player.m_5661_(Component.m_237115_("message.b_boss_9." + _key), true);
    }

    /**
     * Effects whose type fails m_19486_ are refused at all three entry points and removed on the
     * server whenever m_21217_ runs.
     */
    public boolean m_7301_(MobEffectInstance _effect) {
        return _effect.m_19544_().m_19486_() && super.m_7301_(_effect);
    }

    public boolean m_147207_(MobEffectInstance _effect, Entity _source) {
        return _effect.m_19544_().m_19486_() && super.m_147207_(_effect, _source);
    }

    public void m_147215_(MobEffectInstance _effect, Entity _source) {
        if (_effect.m_19544_().m_19486_()) super.m_147215_(_effect, _source);
    }

    private void clearNegativeEffects() {
        for (MobEffectInstance _effect : List.copyOf(this.m_21220_())) {
            if (!_effect.m_19544_().m_19486_()) this.m_21195_(_effect.m_19544_());
        }
    }

    protected void m_21217_() {
        if (!this.m_9236_().f_46443_) this.clearNegativeEffects();
        super.m_21217_();
    }

    public boolean m_142079_() {
        return false;
    }

    /**
     * Reduced damage is scaled by BossBalance.damageMultiplier for the current phase unless the
     * source carries the f_268738_ tag.
     */
    protected float m_6515_(DamageSource _src, float _amount) {
        float _left = super.m_6515_(_src, _amount);
        return _src.m_269533_(DamageTypeTags.f_268738_) ? _left : _left * BossBalance.damageMultiplier(this.phase());
    }

    /**
     * After super has applied damage, the vanilla field is rewritten from the pool ratio, so it
     * follows the pool rather than the amount just dealt.
     */
    protected void m_6475_(DamageSource _src, float _amount) {
        super.m_6475_(_src, _amount);
        if (m_9236_().f_46443_ || coreKill || coreMax() <= 0.0F) return;
        super.m_21153_(coreMax() * Math.max(0.0F, Math.min(1.0F, coreHealth() / coreMax())));
    }

    /**
     * Refuses damage during a window, from four damage types, and during intro or transition
     * unless the source has the f_268738_ tag. A hit counts as landed if super accepted it or the
     * pool dropped.
     */
    public boolean m_6469_(DamageSource _src, float _amount) {
        if (this.inInvulnerableWindow()) return false;
        if (_src.m_276093_(DamageTypes.f_268515_) || _src.m_276093_(DamageTypes.f_268530_)
                || _src.m_276093_(DamageTypes.f_268493_) || _src.m_276093_(DamageTypes.f_268444_)) return false;
        if ((this.skill() == -1 || this.skill() == -2) && !_src.m_269533_(DamageTypeTags.f_268738_)) return false;
        final float _before = coreHealth();
        final boolean _accepted = super.m_6469_(_src, _amount);
        if (!m_9236_().f_46443_ && !coreKill && coreMax() > 0.0F) super.m_21153_(coreMax() * Math.max(0.0F, Math.min(1.0F, coreHealth() / coreMax())));
        final boolean _landed = _accepted || coreHealth() < _before;
        // 被玩家打中后反向绕飞闪避
        if (_landed && !m_9236_().f_46443_ && this.m_6084_() && this.skill() >= 0 && this.dodgeCooldown == 0
                && _src.m_7639_() instanceof Player _attacker && !_attacker.m_7500_() && !_attacker.m_5833_()) {
            this.flightTarget = _attacker;
            this.orbitDirection = -this.orbitDirection;
            this.dodgeTicks = this.phase() == 2 ? 16 : 12;
            this.dodgeCooldown = this.phase() == 2 ? 70 : 100;
        }
        return _landed;
    }

    protected void m_6153_() {
        // While the pool is alive and coreKill is false, the death timer is held at 0.
        if (!this.coreKill && this.coreAlive()) { this.f_20919_ = 0; return; }
        this.m_20256_(Vec3.f_82478_);
        // The custom animation runs up to timer 79, with bursts and sounds at 24 and 48.
        if (this.f_20919_ < DEATH_DURATION - 1) {
            ++this.f_20919_;
            if (!m_9236_().f_46443_ && (this.f_20919_ == 24 || this.f_20919_ == 48)) {
                this.burst(this.center(), this.f_20919_ == 48 ? 60 : 24);
                this.sound(this.f_20919_ == 48 ? SoundEvents.f_11913_ : SoundEvents.f_11738_, 1.3F, 0.6F);
            }
            return;
        }
        // 动画播完后让原版死亡处理在本刻走到移除
        this.f_20919_ = 19;
        super.m_6153_();
        this.f_20919_ = DEATH_DURATION;
    }

    public void m_6667_(DamageSource _src) {
        if (!m_9236_().f_46443_) LOGGER.warn("[b_boss_9] die() 被调用：阶段 {} ✗ 池子 {} / {} ✗ coreKill {} ✗ 来源 {}",
                new Object[]{phase(), coreHealth(), coreMax(), coreKill, _src == null ? "null" : _src.m_19385_()});
        // 一阶段的死亡一律转入二阶段
        if (this.phase() == 1 && !this.coreKill && !m_9236_().f_46443_) { this.enterSeraph(); return; }
        if (!this.coreKill && this.phase() == 2) return;
        // The first accepted call runs BossUpdate.death once and later grants the kill
        // advancement, the star_eclipse title and the defeat effects; repeat calls skip those.
        boolean _first = !this.deathSettled;
        this.deathSettled = true;
        if (_first) BossUpdate.death(this);
        if (!m_9236_().f_46443_ && this.phase() == 1 && !BlackSunDamage.isCleanup(_src)) { this.enterSeraph(); return; }
        if (!this.coreKill && !m_9236_().f_46443_) {
            if (this.phase() == 1) { this.enterSeraph(); return; }
            if (this.coreHealth() > 0.0F) {
                LOGGER.warn("[b_boss_9] 有人想直接杀它（die 被调用 ✗ 来源 {}）—— 池子还有 {} / {}，拒绝",
                        _src == null ? "?" : _src.m_19385_(), this.coreHealth(), this.coreMax());
                return;
            }
        }
        if (_first && !m_9236_().f_46443_) this.awardNearby(ADV_KILL);
        if (_first && !m_9236_().f_46443_ && m_9236_() instanceof ServerLevel _server) {
            for (ServerPlayer _sp : _server.m_6907_()) {
                // The title unlocks for players within 48 blocks whose StarEclipse layers are at
                // the maximum.
                if (_sp.m_20280_(this) <= 48.0D * 48.0D && StarEclipse.layers(_sp) >= StarEclipse.maxLayers())
                    EternityTitles.unlock(_sp, "star_eclipse");
            }
        }
        if (_first && !m_9236_().f_46443_) {
            this.announce("defeat");
            this.impact(this.center());
            this.bossBar.m_7706_();
        }
        super.m_6667_(_src);
    }

    /**
     * Returns false for every distance.
     */
    public boolean m_6785_(double _distance) {
        return false;
    }

    /**
     * Falls never cause damage or further handling here.
     */
    public boolean m_142535_(float _fallDistance, float _damageMultiplier, DamageSource _source) {
        return false;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("b_boss_9");

    /**
     * Resolved as advancements in the "eternity" namespace by awardNearby.
     */
    private static final String ADV_SUMMON = "boss/black_sun_summon";
    private static final String ADV_KILL = "boss/black_sun_kill";
    private boolean summonAwarded;

    // NBT 键：N_* 为当前写入的键，O_* 为旧存档仍可读取的键
    public static final int SAVE_REVISION = 9;
    public static final String N_PHASE = "EternityBlackSunPhase";
    public static final String N_NEXT_SKILL = "EternityBlackSunNextSkill";
    public static final String N_ARRIVAL = "EternityBlackSunArrivalDone";
    public static final String N_SERAPH = "EternityBlackSunSeraphForm";
    public static final String N_SEQUENCE = "EternityBlackSunSeraphSequence";
    public static final String N_TRANSITION = "EternityBlackSunTransition";
    public static final String N_TRANSITION_CLOCK = "EternityBlackSunTransitionClock";
    public static final String N_CASTS = "EternityBlackSunCastCount";
    public static final String N_LAST_SKILL = "EternityBlackSunLastSkill";
    public static final String N_HISTORY = "EternityBlackSunSkillHistory";
    public static final String N_DEATH_CLOCK = "EternityBlackSunDeathClock";
    public static final String N_REVISION = "EternityBlackSunSaveRevision";
    public static final String N_GUST = "EternityBlackSunGustCooldown";
    public static final String N_CORE = "EternityBlackSunCoreHealth";
    public static final String N_CORE_KILL = "EternityBlackSunCoreKill";
    private static final String O_SERAPH    = "SeraphForm";
    private static final String O_REVISION  = "CosmicHealthRevision";
    private static final String O_CORE      = "CosmicCoreHealth";
    private static final String O_CORE_KILL = "CosmicCoreKill";
    private static final String O_GUST      = "WingGustCooldown";
    private static final String O_NEXT_SKILL   = "NextCosmicSkill";
    private static final String O_SEQUENCE   = "SeraphSequence";
    private static final String O_ARRIVAL    = "ArrivalFinished";
    private static final String O_TRANSITION = "SeraphTransition";
    private static final String O_TRANSITION_CLOCK = "SeraphTransitionClock";
    private static final String O_CASTS     = "CosmicCastCount";
    private static final String O_LAST_SKILL = "CosmicLastSkill";
    private static final String O_HISTORY   = "CosmicSkillHistory";
    private static final String O_DEATH_CLOCK = "CosmicDeathClock";

    private void enterSeraph() {
        // 已在二阶段时拒绝重复进入，避免重填池子
        if (phase() == 2) {
            LOGGER.warn("[b_boss_9] enterSeraph 被重复调用（已经是二阶段 ✗ 池子 {} / {} ✗ 转场计时 {}） ⇒ 拒绝重填 / 拒绝重置转场",
                    Float.valueOf(coreHealth()), Float.valueOf(coreMax()), Integer.valueOf(clock()));
            return;
        }
        // BossUpdate.shatter runs while PHASE is still 1.
        BossUpdate.shatter(this);
        this.f_19804_.m_135381_(PHASE, 2);
        this.fillCore();
        this.m_21219_();
        this.f_20919_ = 0;
        this.m_20256_(Vec3.f_82478_);
        this.seraphSequenceIndex = 0;
        this.bossBar.m_6451_(BossEvent.BossBarColor.YELLOW);
        this.bossBar.m_7003_(false);
        // setSkill(-2) zeroes the clock and the bar is set to 0, so the refill shown by
        // displayedHealth starts from empty; the 160-tick window covers the whole transition.
        this.setSkill(-2);
        this.bossBar.m_142711_(0.0F);
        startInvulnerableWindow(TRANSITION_INVULNERABLE_TICKS);
    }

    /**
     * Players are added to the bar in this hook and removed in the one below.
     */
    public void m_6457_(ServerPlayer _player) {
        super.m_6457_(_player);
        this.bossBar.m_6543_(_player);
    }

    public void m_6452_(ServerPlayer _player) {
        super.m_6452_(_player);
        this.bossBar.m_6539_(_player);
    }

    /**
     * Does nothing off a ServerLevel or when the advancement cannot be found; otherwise players
     * within 48 blocks get its "done" criterion.
     */
    private void awardNearby(String _path) {
        if (!(m_9236_() instanceof ServerLevel _server)) return;
        Advancement _advancement = _server.m_7654_().m_129889_().m_136041_(new ResourceLocation("eternity", _path));
        if (_advancement == null) return;
        for (ServerPlayer _player : _server.m_6907_()) {
            if (_player.m_20280_(this) <= 48.0D * 48.0D) _player.m_8960_().m_135988_(_advancement, "done");
        }
    }

    /**
     * These two hooks return no sound event.
     */
    protected SoundEvent m_7975_(DamageSource _source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    public void m_7380_(CompoundTag _tag) {
        super.m_7380_(_tag);
        _tag.m_128405_(N_PHASE, this.phase());
        _tag.m_128405_(N_NEXT_SKILL, this.nextSkill);
        // Arrival counts as done for any action except the intro, so a boss saved mid-skill
        // resumes idle, not in the intro.
        _tag.m_128379_(N_ARRIVAL, this.skill() != -1);
        _tag.m_128379_(N_SERAPH, this.phase() == 2);
        _tag.m_128405_(N_SEQUENCE, this.seraphSequenceIndex);
        _tag.m_128379_(N_TRANSITION, this.skill() == -2);
        // The clock is saved only during the transition; other actions restart on load.
        _tag.m_128405_(N_TRANSITION_CLOCK, -2 == this.skill() ? this.clock() : 0);
        _tag.m_128405_(N_CASTS, this.castCount);
        _tag.m_128405_(N_LAST_SKILL, this.lastSkill);
        _tag.m_128385_(N_HISTORY, this.skillHistory);
        _tag.m_128405_(N_DEATH_CLOCK, this.f_20919_);
        _tag.m_128405_(N_REVISION, SAVE_REVISION);
        _tag.m_128350_(N_CORE, this.coreHealth());
        _tag.m_128379_(N_CORE_KILL, this.coreKill);
        // 旋风进行中存档时按满冷却保存
        _tag.m_128405_(N_GUST, Math.max(this.gustCooldown, this.f_19804_.m_135370_(GUST).intValue() >= 0 ? 100 : 0));
    }

    public void m_7378_(CompoundTag _tag) {
        super.m_7378_(_tag);
        this.coreKill = false;
        // Phase is restored first because coreMax, setFormHealth and every clamp below depend on
        // it.
        this.f_19804_.m_135381_(PHASE, readBool(_tag, N_SERAPH, O_SERAPH, false) ? 2 : 1);
        // The Health key from the vanilla save is the fallback source of the pool; without it the
        // form maximum is used.
        float _health = _tag.m_128441_("Health") ? _tag.m_128457_("Health") : (this.phase() == 2 ? SERAPH_HEALTH : BLACK_SUN_HEALTH);
        // 修订号 ≥ 8 的存档上限即当前形态上限，更早的存档取原版血量属性
        float _old = (readInt(_tag, N_REVISION, O_REVISION, 0) >= 8)
                ? coreMax() : (float) this.m_21051_(Attributes.f_22276_).m_22135_();
        setFormHealth();
        _health = BossBalance.migrateHealth(_health, _old, coreMax());
        // An explicit core key overrides the migrated value, clamped to 0..coreMax, and the saved
        // coreKill comes with it.
        if (_tag.m_128441_(N_CORE) || _tag.m_128441_(O_CORE)) {
            _health = Math.max(0.0F, Math.min(coreMax(), readFloat(_tag, N_CORE, O_CORE, coreMax())));
            coreKill = readBool(_tag, N_CORE_KILL, O_CORE_KILL, false);
        }
        writeCore(_health);
        clearNegativeEffects();
        this.f_19804_.m_135381_(GUST, -1);
        this.gustCooldown = !_tag.m_128441_(N_GUST) && !_tag.m_128441_(O_GUST) ? 40 : Math.max(0, Math.min(100, readInt(_tag, N_GUST, O_GUST, 40)));
        this.nextSkill = Math.max(1, Math.min(9, readInt(_tag, N_NEXT_SKILL, O_NEXT_SKILL, 1)));
        // floorMod keeps a negative saved index in range: -1 becomes 14.
        this.seraphSequenceIndex = Math.floorMod(readInt(_tag, N_SEQUENCE, O_SEQUENCE, 0), SERAPH_SEQUENCE.length);
        this.setSkill(readBool(_tag, N_ARRIVAL, O_ARRIVAL, false) ? 0 : -1);
        if (this.skill() == -1) this.startInvulnerableWindow(INTRO_INVULNERABLE_TICKS);
        if (this.phase() == 2) {
            this.bossBar.m_6451_(BossEvent.BossBarColor.YELLOW);
            this.bossBar.m_7003_(false);
            // The transition clock is capped at 159 so at least one transition tick runs after
            // load; the window is the time left, e.g. a saved clock of 100 gives 60 ticks.
            if (readBool(_tag, N_TRANSITION, O_TRANSITION, false)) {
                this.setSkill(-2);
                this.f_19804_.m_135381_(CLOCK, Math.max(0, Math.min(TRANSITION_DURATION - 1, readInt(_tag, N_TRANSITION_CLOCK, O_TRANSITION_CLOCK, 0))));
                this.startInvulnerableWindow(Math.max(0, TRANSITION_DURATION - this.clock()));
            }
        }
        this.castCount = Math.max(0, readInt(_tag, N_CASTS, O_CASTS, 0));
        this.lastSkill = Math.max(0, Math.min(15, readInt(_tag, N_LAST_SKILL, O_LAST_SKILL, 0)));
        int[] _history = _tag.m_128441_(N_HISTORY) ? _tag.m_128465_(N_HISTORY)
                : (_tag.m_128441_(O_HISTORY) ? _tag.m_128465_(O_HISTORY) : new int[0]);
        // Entries are clamped to 0..castCount so the "casts since" gaps in chooseSkill cannot go
        // negative; missing entries become 0.
        for (int i = 0; i < this.skillHistory.length; i++) this.skillHistory[i] = i < _history.length ? Math.max(0, Math.min(this.castCount, _history[i])) : 0;
        // The death timer is restored only for a dead or depleted boss, capped at 79.
        if (this.coreKill || this.coreDepleted()) {
            this.f_20919_ = Math.max(0, Math.min(DEATH_DURATION - 1, readInt(_tag, N_DEATH_CLOCK, O_DEATH_CLOCK, 0)));
        }
        this.cooldown = this.phase() == 2 ? 10 : 16;
    }

    /**
     * The three readers try the current key, then the legacy key, then the fallback.
     */
    private static int readInt(CompoundTag _tag, String _key, String _old, int _fallback) {
        if (_tag.m_128441_(_key)) return _tag.m_128451_(_key);
        return _tag.m_128441_(_old) ? _tag.m_128451_(_old) : _fallback;
    }

    private static float readFloat(CompoundTag _tag, String _key, String _old, float _fallback) {
        if (_tag.m_128441_(_key)) return _tag.m_128457_(_key);
        return _tag.m_128441_(_old) ? _tag.m_128457_(_old) : _fallback;
    }

    private static boolean readBool(CompoundTag _tag, String _key, String _old, boolean _fallback) {
        if (_tag.m_128441_(_key)) return _tag.m_128471_(_key);
        return _tag.m_128441_(_old) ? _tag.m_128471_(_old) : _fallback;
    }
}
