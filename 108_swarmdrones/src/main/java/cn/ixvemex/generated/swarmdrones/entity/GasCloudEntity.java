/*
 * A poison-cloud variant of the vanilla area-effect cloud that adds its own periodic damage on the
 * server. spawn() configures the radius, growth, duration, wait time, colour, potion, owner and
 * damage, but does not add the cloud to the world; the caller must do that. After the wait time,
 * every 20 ticks pulseDamage() hurts living entities within the cloud's current horizontal radius.
 * It skips the owner, drones, carriers and creative players. In the corruption variant, damaged
 * survivors may be corrupted through CorruptionControllerEntity.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 锈尘废气 —— 有毒 DOT 云。
 *
 * <p>继承 vanilla {@link AreaEffectCloud} 以复用其滞留/膨胀/渐消与渲染；等待期过后每
 * {@link #PULSE_TICKS} tick 对横向半径内的非 owner 生物造成一次 {@link #damagePerPulse} 伤害。
 * 可选 {@code corruption} 变体（«苏醒·腐化»）——每波有 {@link #CORRUPT_CHANCE} 概率将幸存实体
 * 腐化（见 {@link CorruptionControllerEntity}）。</p>
 */
public class GasCloudEntity extends AreaEffectCloud {

    /** 伤害脉冲间隔（tick）。 */
    private static final int PULSE_TICKS = 20;

    /** 每波对幸存者的腐化概率。 */
    private static final float CORRUPT_CHANCE = 0.1f;

    /**
     * Damage per pulse; it is never negative, and zero disables pulses.
     */
    private float damagePerPulse;
    /** «苏醒·腐化» 变体——命中后有概率将幸存实体「腐化」（见 {@link CorruptionControllerEntity}）。 */
    private boolean corruption;

    public GasCloudEntity(EntityType<? extends GasCloudEntity> type, Level level) {
        super(type, level);
    }

    /** 创建废气云（不带腐化）；不加入世界。 */
    public static GasCloudEntity spawn(ServerLevel level, double x, double y, double z,
                                       float radius, int durationTicks, float dotPerPulse, int colorArgb,
                                       @Nullable LivingEntity owner) {
        // Delegates with corruption set to false.
        return spawn(level, x, y, z, radius, durationTicks, dotPerPulse, colorArgb, owner, false);
    }

    /** 同 {@link #spawn(ServerLevel, double, double, double, float, int, float, int, LivingEntity)}，附 «苏醒·腐化» 标志——幸存实体每波有概率被「腐化」。 */
    public static GasCloudEntity spawn(ServerLevel level, double x, double y, double z,
                                       float radius, int durationTicks, float dotPerPulse, int colorArgb,
                                       @Nullable LivingEntity owner, boolean corruption) {
        // The caller must add the returned cloud to the level.
        GasCloudEntity cloud = new GasCloudEntity(ModContent.GAS_CLOUD.get(), level);
        cloud.m_6034_(x, y, z);
        cloud.m_19712_(radius);
        cloud.m_19738_(0.006f);     // 缓慢膨胀
        cloud.m_19734_(durationTicks);
        // With a wait of 4 and PULSE_TICKS of 20, the first pulse lands at tickCount 24, then at
        // 44, 64 and so on.
        cloud.m_19740_(4);
        cloud.m_19714_(colorArgb);
        cloud.m_19722_(Potions.f_43598_);
        cloud.m_19718_(owner);      // 脉冲伤害排除 owner
        // Negative input is clamped to 0, which makes pulseDamage return at once.
        cloud.damagePerPulse = Math.max(0f, dotPerPulse);
        cloud.corruption = corruption;
        return cloud;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Pulses run only on the server and stop once the cloud is removed.
        if (m_9236_().m_5776_() || m_213877_()) return;
        // 首波落在 m_146790_() 之后一个周期，此后每 PULSE_TICKS tick 一次。
        int firstPulseAt = m_146790_() + PULSE_TICKS;
        if (f_19797_ < firstPulseAt) return;
        // For example, tickCount 44: 44 − 24 = 20, and 20 % 20 == 0, so a pulse fires.
        if ((f_19797_ - firstPulseAt) % PULSE_TICKS == 0) pulseDamage();
    }

    /** 以云半径取横向 AABB（竖向外扩 2）粗筛，再按横向圆精确剔除。 */
    private void pulseDamage() {
        if (damagePerPulse <= 0f) return;
        LivingEntity owner = m_19749_();
        // Without a living owner, the cloud itself stands in as the credited attacker.
        Entity damageSource = owner != null ? owner : this;
        DamageSource source = m_9236_().m_269111_().m_269104_(this, damageSource);
        // The current radius is read each pulse, so the damage area follows the cloud's growth.
        float radius = m_19743_();
        // The broad box grows the cloud's own bounding box by the radius sideways and 2
        // vertically; the predicate then trims the result to a true horizontal circle.
        net.minecraft.world.phys.AABB broad = m_20191_().m_82377_(radius, 2.0D, radius);
        List<LivingEntity> candidates = m_9236_().m_6443_(LivingEntity.class,
            broad,
            e -> {
                if (!e.m_6084_() || e == owner) return false;
                if (e instanceof SwarmDroneEntity || e instanceof DroneCarrierEntity) return false;
                if (e instanceof Player p && p.m_7500_()) return false;
                // Compares squared values to avoid a square root; for radius 3, anything within a
                // horizontal distance of exactly 3 (9 squared) is hit.
                return horizontalDistanceSqr(e) <= (double) radius * radius;
            });
        for (LivingEntity victim : candidates) {
            // In the corruption variant, already-corrupted entities are skipped entirely and take
            // no damage.
            if (corruption && CorruptionControllerEntity.isCorrupted((ServerLevel) m_9236_(), victim)) continue;
            victim.m_6469_(source, damagePerPulse);
            // 先伤害，存活者再按 CORRUPT_CHANCE 概率腐化。
            if (corruption && victim.m_6084_() && m_9236_().f_46441_.m_188501_() < CORRUPT_CHANCE) {
                // Only survivors of this pulse's damage can be corrupted, each with a 10% roll.
                CorruptionControllerEntity.corrupt((ServerLevel) m_9236_(), victim, owner);
            }
        }
    }

    /** 横向平方距。 */
    private double horizontalDistanceSqr(Entity e) {
        // Ignores height, so an entity anywhere in the vertical band of the broad box counts as
        // inside.
        double dx = e.m_20185_() - m_20185_();
        double dz = e.m_20189_() - m_20189_();
        return dx * dx + dz * dz;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Calling super keeps the vanilla cloud fields, such as radius and duration, alongside the
        // two extra values.
        super.m_7380_(tag);
        tag.m_128350_("PulseDamage", damagePerPulse);
        tag.m_128379_("Corruption", corruption);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        damagePerPulse = tag.m_128457_("PulseDamage");
        corruption = tag.m_128471_("Corruption");
    }
}
