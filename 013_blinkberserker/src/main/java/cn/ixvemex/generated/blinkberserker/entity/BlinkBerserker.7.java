package cn.ixvemex.generated.blinkberserker.entity;

import java.util.List;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {

    private static final DustParticleOptions VOID_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.12F, 0.08F), 1.5F);
    private static final DustParticleOptions VOID_DUST_VIOLET = new DustParticleOptions(new Vector3f(0.62F, 0.1F, 1.0F),
            1.5F);

    /** 攻击招式：持续 tick 数与命中 tick。 */
    public enum AttackStyle {
        THRUST(6, 3),    // 直刺
        LAUNCH(8, 4),    // 挑飞
        SMASH(9, 5),     // 重斩
        CLEAVE(7, 3),    // 斜斩
        HORIZON(7, 3),   // 水平横切
        RIPPER(8, 4),    // 裂舞
        DIVE(16, 9),     // 俯冲斩
        RUSH_R(2, 1),    // 虚步右
        RUSH_L(2, 1);    // 虚步左

        public final int duration;
        public final int hitTick;

        AttackStyle(int duration, int hitTick) {
            this.duration = duration;
            this.hitTick = hitTick;
        }

        public static AttackStyle byId(int id) {
            AttackStyle[] v = values();
            // The id is clamped into range, so an out-of-range synced value maps to the first or
            // last constant instead of throwing.
            return v[Mth.m_14045_(id, 0, v.length - 1)];
        }
    }

    /** 武器形态及对应攻击力。 */
    public enum Weapon {
        NONE(0),
        WOOD(10),
        STONE(20),
        IRON(40),
        DIAMOND(80),
        NETHERITE(100);

        public final double damage;

        Weapon(double damage) {
            this.damage = damage;
        }

        public static Weapon byId(int id) {
            Weapon[] v = values();
            // Clamped the same way as AttackStyle.byId; negative ids give NONE and large ids give
            // NETHERITE.
            return v[Mth.m_14045_(id, 0, v.length - 1)];
        }
    }

    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    /** 当前武器的命中计数。 */
    private int swordHits;

    /** 原地一刀：清除目标受击无敌时间后按攻击力造成伤害。 */
    private boolean echoFrameStrike(LivingEntity target) {
        // Runs only on the server and only against a living target that has not been removed; in
        // any other case it reports a miss.
        if (m_9236_().f_46443_ || !target.m_6084_() || target.m_213877_()) return false;
        net.minecraft.world.entity.ai.attributes.AttributeInstance atk = m_21051_(Attributes.f_22281_);
        // 40 is used only when this entity has no attack-damage attribute. Otherwise the value set
        // by shatterSwordInto (Weapon.damage) is used.
        float dmg = atk != null ? (float) atk.m_22135_() : 40.0F;
        // The target's hurt-invulnerability timer is zeroed first; without this, a hit landing
        // during its cooldown would be ignored.
        target.f_19802_ = 0;
        boolean ok = target.m_6469_(m_269291_().m_269333_(this), dmg);
        // The sound plays only on even ticks, so strikes on consecutive ticks do not stack the
        // sound.
        if (ok && f_19797_ % 2 == 0) {
            m_5496_(SoundEvents.f_12313_, 0.3F, 1.7F + f_19796_.m_188501_() * 0.3F);
        }
        return ok;
    }

    /** 俯冲斩步进：第 4 tick 朝目标起跳，之后在空中每两 tick 留下残迹粒子。 */
    void diveSlashStep(LivingEntity target, int diveTick) {
        faceEntitySafe(target);
        // Fall distance is reset on every dive tick, so the leap and landing never build up fall
        // damage.
        f_19789_ = 0.0F;
        // diveTick 4 is the launch tick; ticks 0 to 3 only turn to face the target. Horizontal
        // speed is 0.42 toward the target and vertical speed is 0.52.
        if (diveTick == 4) {
            // 起手：朝目标水平方向起跳。
            double sx = target.m_20185_() - m_20185_(), sz = target.m_20189_() - m_20189_();
            double h = Math.sqrt(sx * sx + sz * sz);
            // When the two are almost stacked, the direction cannot be normalized (division by
            // near zero), so a random unit direction is used instead.
            if (h < 1.0E-4) { // 与目标水平重合时取随机方向。
                double a = f_19796_.m_188500_() * 2.0 * Math.PI;
                sx = Math.cos(a); sz = Math.sin(a); h = 1.0;
            }
            m_20334_(sx / h * 0.42, 0.52, sz / h * 0.42);
            m_5496_(SoundEvents.f_11916_, 0.9F, 0.85F);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 0.35, m_20189_(),
                        22, 0.45, 0.25, 0.45, 0.08);
            }
        } else if (diveTick > 4 && !m_20096_() && diveTick % 2 == 0
                && m_9236_() instanceof ServerLevel sl) {
            // 腾空残迹：命中 tick 前后用不同粒子，仅视觉。
            sl.m_8767_(diveTick < AttackStyle.DIVE.hitTick
                            ? ParticleTypes.f_123789_ : ParticleTypes.f_123799_,
                    m_20185_(), m_20186_() + 1.4, m_20189_(), 3, 0.25, 0.4, 0.25, 0.02);
        }
    }

    private void applyStyleFollowup(LivingEntity target, boolean hit) {
        // Nothing runs on the client or for a dead target, including the particles.
        if (m_9236_().f_46443_ || !target.m_6084_()) return;
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Same near-zero guard as the dive; nx and nz below are always a unit vector.
        if (d < 1.0E-4) {
            double a = f_19796_.m_188500_() * 2.0 * Math.PI;
            dx = Math.cos(a); dz = Math.sin(a); d = 1.0;
        }
        double nx = dx / d, nz = dz / d;
        // py is the target's mid-height, where most effects are centered.
        double px = target.m_20185_(), py = target.m_20186_() + target.m_20206_() * 0.5, pz = target.m_20189_();

        if (m_9236_() instanceof ServerLevel sl) {
            switch (attackStyle()) {
                case THRUST -> {
                    for (int i = 0; i < 5; i++) {
                        double t = -0.6 + i * 0.3;
                        sl.m_8767_(ParticleTypes.f_123789_, px - nx * t, py + f_19796_.m_188583_() * 0.12, pz - nz * t, 2, 0.08, 0.12, 0.08, 0.0);
                    }
                }
                case LAUNCH -> {
                    sl.m_8767_(ParticleTypes.f_123799_, px, target.m_20186_() + 0.15, pz, 18, 0.35, 0.15, 0.35, 0.02);
                    sl.m_8767_(ParticleTypes.f_123797_, px, py + 0.8, pz, 14, 0.3, 0.7, 0.3, 0.2);
                }
                case SMASH -> {
                    sl.m_8767_(ParticleTypes.f_123755_, px, target.m_20186_() + 0.1, pz, 20, 0.9, 0.25, 0.9, 0.05);
                    for (int i = 0; i < 8; i++) {
                        double ang = i / 8.0 * Math.PI * 2.0;
                        sl.m_8767_(ParticleTypes.f_123760_, px + Mth.m_14089_((float) ang) * 1.4, target.m_20186_() + 0.1, pz + Mth.m_14031_((float) ang) * 1.4, 3, 0.05, 0.1, 0.05, 0.03);
                    }
                    m_5496_(SoundEvents.f_11913_, 1.15F, 0.52F + f_19796_.m_188501_() * 0.1F);
                    // 重斩冲击波：推开目标周围的其他实体。
                    slamShockwave(target, 3.2, 0.62);
                }
                case HORIZON -> {
                    sl.m_8767_(ParticleTypes.f_123760_, px, py, pz, 24, 0.9, 0.12, 0.9, 0.06);
                    sl.m_8767_(ParticleTypes.f_123766_, px, py, pz, 6, 0.5, 0.2, 0.5, 0.0);
                }
                case RIPPER -> sl.m_8767_(ParticleTypes.f_123808_, px, py, pz, 12, 0.25, 0.5, 0.25, 0.08);
                // 俯冲落点：地面粒子环 + 竖列残迹，冲击波比重斩更大。
                case DIVE -> {
                    sl.m_8767_(ParticleTypes.f_123755_, px, target.m_20186_() + 0.1, pz, 26, 1.1, 0.2, 1.1, 0.06);
                    for (int i = 0; i < 10; i++) {
                        double ang = i / 10.0 * Math.PI * 2.0;
                        sl.m_8767_(ParticleTypes.f_123760_, px + Mth.m_14089_((float) ang) * 1.7, target.m_20186_() + 0.1,
                                pz + Mth.m_14031_((float) ang) * 1.7, 3, 0.06, 0.12, 0.06, 0.04);
                    }
                    for (int i = 0; i < 7; i++) {
                        sl.m_8767_(ParticleTypes.f_123789_, px, target.m_20186_() + 0.25 * i, pz, 2, 0.1, 0.12, 0.1, 0.0);
                    }
                    m_5496_(SoundEvents.f_11913_, 1.3F, 0.46F + f_19796_.m_188501_() * 0.1F);
                    slamShockwave(target, 3.9, 0.86);
                }
                case RUSH_R, RUSH_L -> {
                    // 虚步：在目标一侧画一道随机半圆上的斜列尘迹。
                    double ang = attackStyle() == AttackStyle.RUSH_R ? f_19796_.m_188500_() * Math.PI - Math.PI / 2.0 : f_19796_.m_188500_() * Math.PI + Math.PI / 2.0;
                    for (int i = 0; i < 5; i++) {
                        // The five dust points fan out ±0.68 rad around that angle. Their radius
                        // grows from 0.55 to 0.87 while their height drops by 0.24 per step.
                        double off = ang + (i - 2) * 0.34;
                        sl.m_8767_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET, px + Mth.m_14089_((float) off) * (0.55 + i * 0.08), py + 0.6 - i * 0.24, pz + Mth.m_14031_((float) off) * (0.55 + i * 0.08), 2, 0.06, 0.06, 0.06, 0.0);
                    }
                    sl.m_8767_(ParticleTypes.f_123810_, px, py, pz, 4, 0.3, 0.4, 0.3, 0.02);
                }
                default -> sl.m_8767_(ParticleTypes.f_175830_, px, py, pz, 10, 0.4, 0.4, 0.4, 0.1);
            }
        }

        // Particles always play, hit or miss; knockback and hit sounds apply only on a landed hit.
        if (!hit) return;
        switch (attackStyle()) {
            // 直刺：向前推开，略微抬起。
            case THRUST -> {
                target.m_20334_(nx * 0.52, 0.16, nz * 0.52);
                m_5496_(SoundEvents.f_12313_, 0.9F, 1.5F);
            }
            // 挑飞：高高抛起。
            case LAUNCH -> {
                target.m_20334_(nx * 0.42, 1.32, nz * 0.42);
                m_5496_(SoundEvents.f_12391_, 1.1F, 0.6F);
            }
            // 重斩：下压并向前推。
            case SMASH -> {
                target.m_20334_(nx * 0.95, -0.28, nz * 0.95);
                m_5496_(SoundEvents.f_11668_, 0.75F, 1.1F);
            }
            // 横切：随机向左或向右甩开。
            case HORIZON -> {
                double side = f_19796_.m_188499_() ? 1.0 : -1.0;
                // (-nz, nx) is the facing direction turned 90°, so the push is purely sideways at
                // 1.22, with a random sign.
                target.m_20334_(-nz * 1.22 * side, 0.42, nx * 1.22 * side);
                m_5496_(SoundEvents.f_12316_, 1.0F, 1.35F);
            }
            // 裂舞：向前并挑空。
            case RIPPER -> {
                target.m_20334_(nx * 0.58, 0.84, nz * 0.58);
                m_5496_(SoundEvents.f_12313_, 0.8F, 1.2F);
            }
            // 俯冲：向下压。
            case DIVE -> {
                target.m_20334_(nx * 0.35, -0.34, nz * 0.35);
                m_5496_(SoundEvents.f_11668_, 0.9F, 0.85F);
                m_5496_(SoundEvents.f_11913_, 0.4F, 1.5F);
            }
            // 虚步：向侧方推开。
            case RUSH_R, RUSH_L -> {
                double side = attackStyle() == AttackStyle.RUSH_R ? -1.0 : 1.0;
                // A forward push of 0.34 plus a sideways push of 0.8. RUSH_R pushes to the
                // opposite side from RUSH_L.
                target.m_20334_(nx * 0.34 - nz * side * 0.8, 0.26, nz * 0.34 + nx * side * 0.8);
                m_5496_(SoundEvents.f_12317_, 0.7F, 1.6F);
            }
            default -> {
                target.m_20334_(nx * 0.6, 0.3, nz * 0.6);
                m_5496_(SoundEvents.f_12316_, 0.9F, 0.8F);
            }
        }
    }

    /**
     * 冲击波：以 center 为圆心，把范围内其余实体水平推开并抛起，离圆心越近越强。
     */
    private void slamShockwave(LivingEntity center, double radius, double power) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        double cx = center.m_20185_(), cy = center.m_20186_(), cz = center.m_20189_();
        // The box is square in x and z (±radius) and runs from 1 block below to 2.6 above the
        // center's feet. Entities in the box corners are farther than radius away; the clamp still
        // gives them f = 0.3.
        List<LivingEntity> hit = sl.m_6443_(LivingEntity.class, new AABB(
                cx - radius, cy - 1.0, cz - radius, cx + radius, cy + 2.6, cz + radius),
                e -> e != this && e != center && e.m_6084_() && !e.m_213877_() && !e.m_20159_()
                        && !(e instanceof PhantomShell));
        for (LivingEntity e : hit) {
            double dx = e.m_20185_() - cx, dz = e.m_20189_() - cz;
            double dd = Math.sqrt(dx * dx + dz * dz);
            if (dd < 1.0E-4) {
                double ang = f_19796_.m_188500_() * 2.0 * Math.PI;
                dx = Math.cos(ang);
                dz = Math.sin(ang);
                dd = 1.0;
            }
            // Knockback falloff: f = 1 - dd/radius, clamped to [0.3, 1.0]. With radius 3.2, an
            // entity 1.6 blocks away gets f = 0.5; anything past 70% of the radius still gets the
            // 0.3 floor, so the whole box is pushed.
            double f = Mth.m_14008_(1.0 - dd / radius, 0.3, 1.0);
            // The vertical part keeps any upward speed the entity already had, but never a
            // downward one, then adds 0.3 to 0.72 by f. A falling entity is therefore always
            // thrown up, never pushed down.
            e.m_20334_(dx / dd * power * f,
                    Math.max(e.m_20184_().f_82480_, 0.0) + 0.3 + 0.42 * f,
                    dz / dd * power * f);
            // Fall distance is cleared so that landing after the launch does not add fall damage.
            e.f_19789_ = 0.0F;
            // Flags the velocity change so the new motion is sent out, not just set on the server.
            e.f_19864_ = true;
        }
    }

    /** 木剑碎裂，武器换为石剑。 */
    private void shatterWoodenSword() {
        shatterSwordInto(Weapon.STONE, 0.7F);
    }

    /** 石剑碎裂，武器换为铁剑，并追加粒子。 */
    private void shatterStoneSword() {
        shatterSwordInto(Weapon.IRON, 0.55F);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_() + 1.1, z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123755_, x, y, z, 10, 0.35, 0.45, 0.35, 0.05);
            sl.m_8767_(ParticleTypes.f_175830_, x, y, z, 8, 0.3, 0.4, 0.3, 0.15);
        }
    }

    /** 碎剑：重置命中计数，武器状态切到 next 并同步攻击力，清空主手，停步后进入 HOLD_HEAD 阶段。 */
    private void shatterSwordInto(Weapon next, float breakPitch) {
        // The hit counter is kept per weapon, so it restarts at zero whenever the weapon changes.
        swordHits = 0;
        // The ordinal is what gets synced, so the order of the Weapon constants is part of the
        // saved and synced state. Reordering them changes which weapon an existing value means.
        f_19804_.m_135381_(DATA_WEAPON, next.ordinal());
        var atk = m_21051_(Attributes.f_22281_);
        // The base attack damage is replaced to match the new weapon, which is what
        // echoFrameStrike reads.
        if (atk != null) atk.m_22100_(next.damage);
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_5496_(SoundEvents.f_12018_, 1.0F, breakPitch);
        // Pathing is stopped and velocity zeroed before the phase switch, so the HOLD_HEAD phase
        // starts from a standstill.
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_() + 1.1, z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123759_, x, y, z, 14, 0.3, 0.35, 0.3, 0.06);
            sl.m_8767_(ParticleTypes.f_123755_, x, y, z, 8, 0.3, 0.4, 0.3, 0.04);
            sl.m_8767_(ParticleTypes.f_123760_, x, y, z, 18, 0.5, 0.8, 0.5, 0.1);
        }
        setCombatPhase(Phase.HOLD_HEAD);
    }

    /** 播放召唤音效并进入 SUMMON 阶段。 */
    private void beginSummon() {
        m_5496_(SoundEvents.f_11736_, 0.6F, 1.7F);
        setCombatPhase(Phase.SUMMON);
    }

    /** 亮出武器：空手时取木剑，铁剑额外有地面环形粒子，随后回到 IDLE 阶段。 */
    private void revealWeapon() {
        // With no weapon, the wooden sword is drawn. Any other weapon is re-equipped as it is.
        Weapon w = weapon() == Weapon.NONE ? Weapon.WOOD : weapon();
        equipWeapon(w);
        if (w == Weapon.IRON) {
            m_5496_(SoundEvents.f_11894_, 0.9F, 1.35F);
            if (m_9236_() instanceof ServerLevel ring) {
                double rx = m_20185_(), rz = m_20189_();
                for (int seg = 0; seg < 12; seg++) {
                    double a = seg / 12.0 * Math.PI * 2.0;
                    ring.m_8767_(VOID_DUST,
                            rx + Mth.m_14089_((float) a) * 1.6, m_20186_() + 0.15,
                            rz + Mth.m_14031_((float) a) * 1.6, 2, 0.08, 0.1, 0.08, 0.0);
                }
                ring.m_8767_(ParticleTypes.f_175830_, rx, m_20186_() + 1.2, rz, 20, 0.7, 0.9, 0.7, 0.15);
            }
        }
        m_5496_(SoundEvents.f_11887_, 1.0F, 1.25F);
        m_5496_(SoundEvents.f_11671_, 0.9F, 1.4F);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123809_, x, y + 0.4, z, 40, 0.55, 1.1, 0.55, 0.05);
            sl.m_8767_(ParticleTypes.f_123806_, x, y + 1.2, z, 30, 0.5, 0.9, 0.5, 0.0);
            sl.m_8767_(ParticleTypes.f_123810_, x, y + 1.6, z, 16, 0.4, 0.5, 0.4, 0.02);
            sl.m_8767_(ParticleTypes.f_123799_, x, y + 1.2, z, 24, 0.5, 1.0, 0.5, 0.02);
            sl.m_8767_(ParticleTypes.f_123771_, x, y + 1.4, z, 18, 0.5, 1.0, 0.5, 0.01);
        }
        setCombatPhase(Phase.IDLE);
    }

    /**
     * 终段过渡：重置命中计数，主手为空时补上铁剑，停步后进入 FRENZY_HIGH 阶段。
     */
    private void beginFinalTransition() {
        swordHits = 0;
        // An iron sword is equipped only when the main hand is empty; a weapon already held is
        // kept.
        if (m_21205_().m_41619_()) equipWeapon(Weapon.IRON);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_11862_, 1.1F, 0.45F);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123760_, x, y + 1.2, z, 26, 0.5, 0.9, 0.5, 0.12);
            sl.m_8767_(ParticleTypes.f_175830_, x, y + 1.4, z, 12, 0.4, 0.7, 0.4, 0.2);
        }
        setCombatPhase(Phase.FRENZY_HIGH);
    }

    /** 当前目标失效时取 48 格内最近的存活玩家。 */
    private LivingEntity resolveShowTarget() {
        LivingEntity t = m_5448_();
        // The current target is kept while it is alive and not removed. Otherwise the nearest
        // player within 48 blocks is used, or null if that player is dead or none is found.
        if (t != null && t.m_6084_() && !t.m_213877_()) return t;
        var p = m_9236_().m_45930_(this, 48.0);
        return p != null && p.m_6084_() ? p : null;
    }
}
