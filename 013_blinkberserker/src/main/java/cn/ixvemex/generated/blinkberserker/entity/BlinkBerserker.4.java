package cn.ixvemex.generated.blinkberserker.entity;
import cn.ixvemex.generated.blinkberserker.block.MarkAssimilation;

import java.util.ArrayDeque;
import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {
    // ===================== 武器形态 =====================

    /** 武器形态及其攻击伤害。 */
    public enum Weapon {
        NONE(0.0), WOOD(10.0), STONE(20.0), IRON(40.0), DIAMOND(80.0), NETHERITE(100.0);
        public final double damage;
        Weapon(double damage) { this.damage = damage; }
        public static Weapon byId(int id) {
            Weapon[] values = values();
            // Out-of-range ids are clamped instead of throwing, so a bad synced value maps to NONE
            // or NETHERITE.
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    private static final DustParticleOptions VOID_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.12f, 0.08f), 1.5f);
    private static final DustParticleOptions VOID_DUST_VIOLET =
            new DustParticleOptions(new Vector3f(0.62f, 0.1f, 1.0f), 1.5f);

    // ===================== 同步数据 =====================

    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WALK_BEAT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STYLE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PERFORM_CENTER =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SHOT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PHANTOM_STRIKE_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE_VICTIM =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    // ===================== 服务端状态 =====================

    private final ServerBossEvent bossEvent;
    private float lastBarProgress = -1;
    /** 受命中后主动闪避的冷却。 */
    private int hurtBlinkCooldown;
    /** 受击无敌帧。 */
    private int hurtInvulnTicks;
    /** 本把剑已命中的次数。 */
    private int swordHits;
    private boolean weaponReady;
    private int copyCooldown;
    private int tauntHealClock;
    private int tauntGrace;
    private int parryCooldown;
    private int poseHoldTicks;
    private int spaceCooldown;
    private int farewellCooldown;
    private int performCooldown;
    private int forgetGrace;
    public final ArrayDeque<StrikeFx> phantomStrikes = new ArrayDeque<>();
    public int phantomStrikeSeenSeq = -1;
    /** 下一 tick 以中断方式收尾演出。 */
    private boolean performResumeCleanup;
    private int voidEchoTicks;
    private boolean voidEchoArmed;

    /** 客户端幻影打击特效：出生点、受害者、风格与表情。 */
    public static final class StrikeFx {
        public final int style;
        public final int emotion;
        public final int victimId;
        public final float birthTick;
        public final Vec3 origin;
        public Vec3 pos;
        public Vec3 posOld;
        public float yawDeg;
        public float landedTick = -1.0f;

        StrikeFx(Vec3 origin, int victimId, int style, int emotion, float birthTick) {
            this.origin = origin;
            pos = origin;
            posOld = origin;
            this.victimId = victimId;
            this.style = style;
            this.emotion = emotion;
            this.birthTick = birthTick;
        }
    }
    private int phaseStartTick;
    /** 走路节拍同步到的客户端年龄。 */
    public float walkBeatSyncAge = -1000.0f;
    /** 最近一次处理的演出射击包序（低16位）：客户端见变化才新建光束。 */
    public int performShotSeenSeq = -1;
    /** 演出射击光束的客户端队列：槽号、颜色、锁定点与发射时刻。 */
    public final ArrayDeque<PerformBeam> performBeams = new ArrayDeque<>();

    public static final class PerformBeam {
        public final int slot;
        /** 0..7：来自 DATA_PERFORM_SHOT 的 bit19..21。 */
        public final int color;
        /** 发射刹那的目标位置。 */
        public final double lockX;
        public final double lockY;
        public final double lockZ;
        /** 发期（客户端年龄）。 */
        public final float startTick;

        PerformBeam(int slot, int color, double lockX, double lockY, double lockZ, float startTick) {
            this.slot = slot;
            this.color = color;
            this.lockX = lockX;
            this.lockY = lockY;
            this.lockZ = lockZ;
            this.startTick = startTick;
        }
    }
    // ===================== 同步与客户端特效 =====================

    /** 当前阶段进度 0~1：IDLE 或无时长的阶段为 0。 */
    public float phaseProgress(float ageInTicks) {
        Phase phase = combatPhase();
        if (phase == Phase.IDLE || phase.duration <= 0) return 0;
        // SLAM takes its length from the current attack style rather than the phase, so a style
        // change mid-SLAM restarts timing.
        int length = phase == Phase.SLAM ? attackStyle().duration : phaseDuration(phase);
        // Progress is clamped to 0..1; for example, 30 ticks into a 60-tick phase gives 0.5.
        return Mth.m_14036_((ageInTicks - phaseStartTick) / length, 0, 1);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        if (DATA_PHASE.equals(key)) {
            // The phase start is recorded in client ticks so phaseProgress can measure elapsed
            // time against the phase length.
            phaseStartTick = f_19797_;
        } else if (DATA_ATTACK_STYLE.equals(key) && combatPhase() == Phase.SLAM) {
            // SLAM 期间换风格时重新计时
            phaseStartTick = f_19797_;
        } else if (DATA_WALK_BEAT.equals(key)) {
            walkBeatSyncAge = f_19797_;
        } else if (DATA_PERFORM_SHOT.equals(key)) {
            // 低16位包序，bit16..18 槽号，bit19..21 颜色；0 表示清空
            int packed = f_19804_.m_135370_(DATA_PERFORM_SHOT);
            // Zero is reserved as the clear signal, so the server must never send a live shot
            // whose whole packed value is 0.
            if (packed == 0) {
                performBeams.clear();
                // Resetting to -1 ensures the next shot is accepted even if its sequence matches
                // the one before the clear.
                performShotSeenSeq = -1;
            } else {
                // Low 16 bits are the shot sequence, so a new beam is made only when the sequence
                // changes; a resync of the same value adds nothing. Example: packed 0x2A0003 gives
                // seq 3, slot (0x2A0003 >> 16) & 7 = 2, color (0x2A0003 >> 19) & 7 = 5.
                int seq = packed & 0xFFFF;
                if (seq != performShotSeenSeq) {
                    performShotSeenSeq = seq;
                    // 锁定点：受害者存活则瞄其身上，否则瞄笼中心，再不然瞄自身
                    Entity victimNow = performVictimClientSide();
                    double lx;
                    double ly;
                    double lz;
                    if (victimNow != null && victimNow.m_6084_()) {
                        lx = victimNow.m_20185_();
                        ly = victimNow.m_20186_() + victimNow.m_20206_() * 0.55;
                        lz = victimNow.m_20189_();
                    } else {
                        BlockPos center = performCageCenter();
                        lx = center == null ? m_20185_() : center.m_123341_() + 0.5;
                        ly = center == null ? m_20186_() + 1.0 : center.m_123342_() + 1.0;
                        lz = center == null ? m_20189_() : center.m_123343_() + 0.5;
                    }
                    performBeams.addLast(new PerformBeam(packed >> 16 & 7, packed >> 19 & 7, lx, ly, lz, f_19797_));
                    while (performBeams.size() > 12) performBeams.pollFirst();
                }
            }
        } else if (DATA_PHANTOM_STRIKE.equals(key)) {
            // 低8位包序，bit8..11 风格，bit12..14 表情
            int packed = f_19804_.m_135370_(DATA_PHANTOM_STRIKE);
            // The phantom strike sequence uses only 8 bits, so it wraps after 256 strikes; a
            // change is detected, not an increase.
            int seq = packed & 0xFF;
            if (seq != phantomStrikeSeenSeq) {
                phantomStrikeSeenSeq = seq;
                BlockPos spot = f_19804_.m_135370_(DATA_PHANTOM_STRIKE_POS).orElse(null);
                // With no synced position no effect is queued, but the sequence is still consumed,
                // so that strike is never replayed.
                if (spot != null) {
                    int style = packed >> 8 & 0xF;
                    // The 3-bit field allows 0..7, and the modulo folds 7 back to 0 so emotion
                    // always stays in 0..6.
                    int emotion = (packed >> 12 & 7) % 7;
                    phantomStrikes.addLast(new StrikeFx(
                            new Vec3(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5),
                            f_19804_.m_135370_(DATA_PHANTOM_STRIKE_VICTIM), style, emotion, f_19797_));
                    while (phantomStrikes.size() > 8) phantomStrikes.pollFirst();
                }
            }
        } else if (DATA_PERFORM_CENTER.equals(key) && f_19804_.m_135370_(DATA_PERFORM_CENTER).isEmpty()) {
            // 演出中心被清空：清掉光束并重置包序
            performBeams.clear();
            performShotSeenSeq = -1;
        }
        // The super call runs after the local bookkeeping so the base class still sees every key.
        super.m_7350_(key);
    }

    public Weapon weapon() {
        return Weapon.byId(f_19804_.m_135370_(DATA_WEAPON));
    }

    public boolean isSecondForm() {
        // Depends on enum order: DIAMOND and NETHERITE count as the second form, so reordering the
        // constants changes this check.
        return weapon().ordinal() >= Weapon.DIAMOND.ordinal();
    }

    public boolean isNetherForm() {
        return weapon() == Weapon.NETHERITE;
    }

    public void beginAsSecondForm() {
        beginAsForm(Weapon.DIAMOND);
    }

    public void beginAsThirdForm() {
        beginAsForm(Weapon.NETHERITE);
    }

    /** 以指定形态入场：换剑、满血、Boss栏改名换色、登场特效。 */
    public void beginAsForm(Weapon form) {
        equipWeapon(form);
        swordHits = 0;
        weaponReady = true;
        // Health is refilled after equipWeapon, because equipWeapon may have changed the maximum
        // health.
        m_21153_(m_21233_());
        setCombatPhase(Phase.IDLE);
        // 低于钻石的形态不改身份也无登场特效
        if (form.ordinal() < Weapon.DIAMOND.ordinal()) return;
        applyFormIdentity();
        m_5496_(SoundEvents.f_12563_, 0.65f, form == Weapon.NETHERITE ? 0.8f : 1.6f);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double fx = m_20185_();
            double fy = m_20186_();
            double fz = m_20189_();
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123767_, fx, fy + 1.0, fz, 30, 0.7, 1.1, 0.7, 0.1);
            serverLevel.m_8767_(VOID_DUST, fx, fy + 1.2, fz, 24, 0.9, 0.9, 0.9, 0.02);
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, fx, fy + 0.4, fz, 14, 0.6, 0.5, 0.6, 0.03);
            if (form == Weapon.NETHERITE) {
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_, fx, fy + 1.0, fz, 18, 0.8, 0.9, 0.8, 0.02);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, fx, fy + 1.3, fz, 18, 0.8, 1.0, 0.8, 0.03);
            }
        }
    }

    /** 形态身份刷新：Boss栏名称与颜色。 */
    private void applyFormIdentity() {
        if (weapon() == Weapon.NETHERITE) {
            bossEvent.m_6456_(net.minecraft.network.chat.Component.m_237115_(m_6095_().m_20675_() + ".third_form"));
            bossEvent.m_6451_(BossEvent.BossBarColor.WHITE);
        } else {
            bossEvent.m_6456_(net.minecraft.network.chat.Component.m_237115_(m_6095_().m_20675_() + ".second_form"));
            bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        }
    }

    /** 给予并同步该形态的武器：主手物品、攻击伤害、血量上限与护甲。 */
    private void equipWeapon(Weapon weapon) {
        // The synced weapon id is written first, since the health and armor helpers read weapon()
        // back.
        f_19804_.m_135381_(DATA_WEAPON, weapon.ordinal());
        net.minecraft.world.item.ItemStack main;
        if (weapon == Weapon.WOOD) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42420_);
        } else if (weapon == Weapon.STONE) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42425_);
        } else if (weapon == Weapon.IRON) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42383_);
        } else if (weapon == Weapon.DIAMOND) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42388_);
        } else if (weapon == Weapon.NETHERITE) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42393_);
        } else {
            main = net.minecraft.world.item.ItemStack.f_41583_;
        }
        m_8061_(EquipmentSlot.MAINHAND, main);
        net.minecraft.world.entity.ai.attributes.AttributeInstance atk = m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22100_(weapon.damage);
        applyFormHealth();
        applyFormArmor();
    }

    /** 血量上限随形态：下界合金 888，其余 800；当前生命不超过上限。 */
    private void applyFormHealth() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance hp = m_21051_(Attributes.f_22276_);
        if (hp == null) return;
        double base = weapon() == Weapon.NETHERITE ? 888.0 : 800.0;
        // Base health is only written when it really differs, so calling this every tick does no
        // redundant attribute updates.
        if (Math.abs(hp.m_22115_() - base) > 1.0e-4) {
            hp.m_22100_(base);
            // When the maximum is lowered, for example from 888 to 800, current health is trimmed
            // to fit.
            if (m_21223_() > m_21233_()) m_21153_(m_21233_());
        }
    }

    /** 护甲随形态：石剑起为 30，否则为 0。 */
    private void applyFormArmor() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance armor = m_21051_(Attributes.f_22284_);
        if (armor == null) return;
        // Ordinal comparison: STONE, IRON, DIAMOND and NETHERITE get 30 armor, while NONE and WOOD
        // get 0.
        double base = weapon().ordinal() >= Weapon.STONE.ordinal() ? 30.0 : 0.0;
        if (Math.abs(armor.m_22115_() - base) > 1.0e-4) armor.m_22100_(base);
    }

    /** 空手时发木剑；主手与形态不符时重新装备，否则重设伤害、血量与护甲。 */
    private void reconcileWeapon() {
        Weapon weapon = weapon();
        net.minecraft.world.item.ItemStack main = m_21205_();
        // NONE is never kept as a state; it always resolves to the wooden sword and resets the hit
        // count.
        if (weapon == Weapon.NONE) {
            swordHits = 0;
            equipWeapon(Weapon.WOOD);
            return;
        }
        boolean matches = switch (weapon) {
            case WOOD -> main.m_150930_(Items.f_42420_);
            case STONE -> main.m_150930_(Items.f_42425_);
            case IRON -> main.m_150930_(Items.f_42383_);
            case DIAMOND -> main.m_150930_(Items.f_42388_);
            case NETHERITE -> main.m_150930_(Items.f_42393_);
            default -> false;
        };
        // A mismatch means the main hand was changed from outside, so the item is put back;
        // otherwise only the attributes are reapplied.
        if (!matches) {
            equipWeapon(weapon);
        } else {
            net.minecraft.world.entity.ai.attributes.AttributeInstance atk = m_21051_(Attributes.f_22281_);
            if (atk != null) atk.m_22100_(weapon.damage);
            applyFormHealth();
            applyFormArmor();
        }
    }

    public int swordHits() {
        return swordHits;
    }

    RandomSource berserkerRandom() {
        return f_19796_;
    }

    /** 每10tick：目标不可达时清除目标并停止寻路。 */
    private void pruneStaleTarget() {
        // Runs on every 10th tick, so an unreachable target is kept for at most 10 ticks.
        if (f_19797_ % 10 != 0) return;
        LivingEntity target = m_5448_();
        if (target == null) return;
        if (!NaviGuard.reachable(this, target)) {
            m_6710_(null);
            m_21573_().m_26573_();
        }
    }

    // ===================== 每tick更新 =====================

    @Override
    public void m_8119_() {
        // Stale targets are pruned before super.tick so AI in this tick does not path toward a
        // target already dropped.
        if (!m_9236_().f_46443_) pruneStaleTarget();
        super.m_8119_();

        if (m_9236_().f_46443_) {
            tickStrikePhantomsClient();
        }

        if (!m_9236_().f_46443_) {
            tickCoffinRitual();
            if (forgetGrace > 0) forgetGrace--;
            // On the first server tick after weaponReady is cleared, equipment is reconciled once.
            if (!weaponReady) {
                weaponReady = true;
                reconcileWeapon();
            }
            if (hurtBlinkCooldown > 0) hurtBlinkCooldown--;
            if (hurtInvulnTicks > 0) hurtInvulnTicks--;
            if (parryCooldown > 0) parryCooldown--;
            if (spaceCooldown > 0) spaceCooldown--;
            if (performCooldown > 0) performCooldown--;
            if (farewellCooldown > 0) farewellCooldown--;
            if (copyCooldown > 0) copyCooldown--;
            // 每10tick：处理复制盟友、被动扫描，下界合金形态执行同化
            if (f_19797_ % 10 == 0) {
                tickCopyAllies();
                CopyAllyEvents.passiveSweep(this);
                if (isNetherForm()) MarkAssimilation.assimilate(this);
            }
            // The interrupted perform is finished a tick later, not when the flag was set, and
            // here it runs before this tick's phase logic.
            if (performResumeCleanup) {
                performResumeCleanup = false;
                finishPerform(true);
            }
            if (combatPhase() == Phase.GUARD) {
                tickParryGuard();
            }
            tickPendingStrikes();
            tickPhantomFlurry();
            tickRangedDodge();
            if (combatPhase() == Phase.PHANTOM_POSE) {
                // 原地保持姿势 120 tick 后回到 IDLE
                lockInPlace();
                // The pose is held for 120 ticks, after which the entity returns to IDLE; any
                // other phase resets the counter.
                if (++poseHoldTicks >= 120) {
                    poseHoldTicks = 0;
                    setCombatPhase(Phase.IDLE);
                }
            } else {
                poseHoldTicks = 0;
            }

            if (voidEchoTicks > 0) {
                tickVoidEcho();
            } else if (voidEchoArmed && !isSkySkill()) {
                // 待天空技能结束后启动虚空回声
                voidEchoArmed = false;
                startVoidEcho();
            }
            tickAirWatchdog();
            tickPhaseFailsafe();
            // Fall distance is cleared each tick while airborne during an action, unless
            // no-gravity is on, so leaps do not cause fall damage.
            if (!m_20096_() && isActionBusy() && !m_20068_()) {
                f_19789_ = 0; // 动作中悬空时不累积摔落距离
            }
            if (tauntGrace > 0) tauntGrace--;
            if (isTaunting()) {
                // 嘲讽时每2tick回复最大生命的2%，并伴随音效与粒子
                tauntHealClock++;
                // Healing happens every 2 ticks at 2% of max health, which is about 20% per
                // second; for example, 16 health per heal at 800 max.
                if (tauntHealClock >= 2) {
                    tauntHealClock = 0;
                    float heal = m_21233_() * 0.02f;
                    m_5634_(heal);
                    // The sound only plays on ticks that are multiples of 20, and only if that
                    // tick also lands on a heal.
                    if (f_19797_ % 20 == 0) {
                        m_5496_(SoundEvents.f_11871_, 0.8f, 1.4f);
                    }
                    if (m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_, m_20185_(), m_20186_() + 1.8, m_20189_(), 3, 0.35, 0.25, 0.35, 0.0);
                        if (f_19797_ % 2 == 0) {
                            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, m_20185_(), m_20186_() + 1.0, m_20189_(), 4, 0.5, 0.8, 0.5, 0.01);
                        }

                    }
                }
            } else {
                tauntHealClock = 0;
            }

            // 非动作中移动时的拖尾粒子
            if (m_20184_().m_165925_() > 0.0004 && f_19797_ % 2 == 0 && !isActionBusy()
                    && m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.9, m_20186_() + 0.3 + f_19796_.m_188500_() * 1.6, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.9, 2, 0.1, 0.3, 0.1, 0.02);
                if (f_19796_.m_188503_(3) == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.0 + f_19796_.m_188500_(), m_20189_(), 1, 0.4, 0.7, 0.4, 0.01);
                }
            }

            if (!m_6084_()) {
                // 死亡后移除所有Boss栏观众
                if (!bossEvent.m_8324_().isEmpty()) bossEvent.m_7706_();
            } else {
                float progress = m_21223_() / m_21233_();
                // The bar is updated only when the ratio changes, which avoids a boss event update
                // every tick.
                if (progress != lastBarProgress) {
                    bossEvent.m_142711_(progress);
                    lastBarProgress = progress;
                }
                if (f_19797_ % 20 == 0) {
                    // Viewer membership is refreshed once per second.
                    updateBossBarViewers();
                }
            }
        } else if (m_9236_() instanceof ClientLevel clientLevel && m_6084_()) {
            // 客户端气场粒子：数量随阶段、狂暴与是否行走变化
            Phase phase = combatPhase();
            boolean diving = phase == Phase.KICK || phase == Phase.FLIP
                    || phase == Phase.SKY_FLIP || phase == Phase.SKY_HOLD || phase == Phase.SKY_SLASH
                    || phase == Phase.FAREWELL_FLY || phase == Phase.FAREWELL_CHARGE;
            double mdx = m_20185_() - f_19790_;
            double mdz = m_20189_() - f_19792_;
            // Walking is judged from the change in position since the last tick, because velocity
            // is not reliable on the client.
            boolean walking = mdx * mdx + mdz * mdz > 1.0e-4;
            // Aura priority: diving phases give 6, then enraged gives 3, then IDLE gives 3 when
            // walking or 2 when standing, and any other phase gives 4.
            int aura = diving ? 6 : isEnraged() ? 3 : phase == Phase.IDLE ? (walking ? 3 : 2) : 4;
            for (int i = 0; i < aura; i++) {
                double ax = m_20185_() + (f_19796_.m_188500_() - 0.5) * 1.0;
                double ay = m_20186_() + f_19796_.m_188500_() * 2.1;
                double az = m_20189_() + (f_19796_.m_188500_() - 0.5) * 1.0;
                clientLevel.m_7106_(i % 3 == 0 ? ParticleTypes.f_123760_ : ParticleTypes.f_123799_,
                        ax, ay, az, 0, diving ? 0 : -0.015, 0);
            }
            if (f_19796_.m_188503_(4) == 0) {
                clientLevel.m_7106_(ParticleTypes.f_123771_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.8, m_20186_() + 0.4 + f_19796_.m_188500_() * 1.6, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.8, 0, 0.03, 0);
            }
            if (isVoidEcho()) {
                for (int i = 0; i < 10; i++) {
                    // Ten particles are spaced evenly around a ring that rotates 0.8 radians per
                    // tick, using three radii.
                    double ang = f_19797_ * 0.8 + i * (Math.PI * 2 / 10);
                    double radius = 0.5 + (i % 3) * 0.18;
                    clientLevel.m_7106_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET,
                            m_20185_() + Math.cos(ang) * radius, m_20186_() + 0.1 + (i * 0.19) % 1.9,
                            m_20189_() + Math.sin(ang) * radius, 0, 0.04, 0);
                }
                if (f_19797_ % 3 == 0) {
                    clientLevel.m_7106_(ParticleTypes.f_175830_,
                            m_20185_() + (f_19796_.m_188500_() - 0.5) * 1.6, m_20186_() + 0.2 + f_19796_.m_188500_() * 1.8,
                            m_20189_() + (f_19796_.m_188500_() - 0.5) * 1.6, 0, -0.01, 0);
                }
            }
            if (m_20096_() && walking && f_19797_ % 3 == 0) {
                clientLevel.m_7106_(ParticleTypes.f_123760_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.5,
                        m_20186_() + 0.05, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.5, 0, 0.01, 0);
            }
            if (isEnraged() && f_19797_ % 2 == 0) {
                for (int i = 0; i < 2; i++) {
                    clientLevel.m_7106_(ParticleTypes.f_123746_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.9,
                            m_20186_() + f_19796_.m_188500_() * 2.0, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.9,
                            0, -0.02, 0);
                }
            }
        }
    }

}
