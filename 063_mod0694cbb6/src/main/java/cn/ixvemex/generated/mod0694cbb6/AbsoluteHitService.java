/*
 * Handles absolute hit on the server. contact records, per owner, a weak reference to the last
 * touched target with an expiry game time. markedTarget checks that mark and discards it when it
 * is stale. guide moves a summoned sword one straight step per call toward that target and settles
 * the hit through hitSummonedSword on contact. hitSlashEffect damages only the marked target, and
 * applyDamage bypasses the invulnerability window. feedback sets hit state and broadcasts a flash
 * at most once per target per game tick; clear empties both maps.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.SlashBladeConfig;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.util.AttackHelper;
import mods.flammpfeil.slashblade.util.AttackManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

/**
 * 剑气短暂记住持有者最近接触过的目标，并引导召唤剑命中它。
 */
public final class AbsoluteHitService {
    // 按持有者记录标记目标，弱引用随实体释放。
    private static final Map<LivingEntity, Mark> MARKS = new WeakHashMap<>();
    /**
     * Last game time a flash was broadcast for each target, used to suppress duplicate broadcasts.
     */
    private static final Map<LivingEntity, Long> FEEDBACK = new WeakHashMap<>();

    /**
     * The weak reference keeps a mark from holding its target in memory. expiresAt is an absolute
     * game time.
     */
    private record Mark(WeakReference<LivingEntity> target, long expiresAt) {
    }

    private AbsoluteHitService() {
    }

    /**
     * Replaces any earlier mark, so an owner tracks only its latest target. If HIT_MARK.ticks()
     * were 60, a contact at time 1000 stays valid through 1060 inclusive.
     */
    public static void contact(LivingEntity owner, LivingEntity target) {
        MARKS.put(
            owner,
            new Mark(
                new WeakReference<>(target),
                owner.m_9236_().m_46467_() + AbilityTuning.HIT_MARK.ticks()
            )
        );
        feedback(owner, target);
    }

    /**
     * Only summoned swords and slash effects resolve to an owner, so any other projectile gives
     * false.
     */
    public static boolean active(Entity projectile) {
        if (!(projectileOwner(projectile) instanceof LivingEntity owner)) {
            return false;
        }
        return active(owner);
    }

    public static boolean active(LivingEntity owner) {
        // Either the three-flowers ultimate or the main-hand blade carrying the effect enables
        // absolute hit. A main-hand item with no blade state yields false.
        return owner != null && !owner.m_9236_().f_46443_
            && !owner.m_5833_()
            && (
                ThreeFlowersService.ultimate(owner)
                    || BladeCompat.state(owner.m_21205_())
                        .map(AbsoluteHitService::enabled)
                        .orElse(false)
            );
    }

    public static boolean enabled(ISlashBladeState state) {
        // All four switches must be on: the global switch, the SE switch, the per-effect switch,
        // and the effect on this blade.
        return AddonConfig.get().enabled()
            && AddonConfig.get().seEnabled()
            && AddonData.effectEnabled(GeneratedMod.ABSOLUTE_HIT)
            && state.hasSpecialEffect(GeneratedMod.ABSOLUTE_HIT);
    }

    public static LivingEntity markedTarget(Entity projectile) {
        Entity source = projectileOwner(projectile);
        if (!(source instanceof LivingEntity owner) || !active(owner)) {
            return null;
        }

        Mark mark = MARKS.get(owner);
        // The expiry test is strict, so a mark is still usable on its expiry tick.
        if (mark == null
            || owner.m_9236_().m_46467_() > mark.expiresAt()) {
            MARKS.remove(owner);
            return null;
        }

        LivingEntity target = mark.target().get();
        // A collected target, one in another level, or one no longer allowed all discard the mark,
        // so later calls return null straight away.
        if (target == null
            || target.m_9236_() != owner.m_9236_()
            || !AbsoluteDamageService.allowed(owner, target)) {
            MARKS.remove(owner);
            return null;
        }
        return target;
    }

    /**
     * 只有绝对命中主动控制召唤剑。碰撞接触直接生效，未接触时只做确定的直线逼近。
     */
    public static boolean guide(final EntityAbstractSummonedSword sword) {
        // Swords that are already removed, that match m_20159_, or that already hold a hit entity
        // are not guided.
        if (sword.m_213877_() || sword.m_20159_()
            || sword.getHitEntity() != null) {
            return false;
        }

        LivingEntity target = markedTarget(sword);
        if (target == null) {
            return false;
        }

        // 开启无碰撞后直接改变世界位置，不被方块拦住。
        sword.setNoClip(true);
        Vec3 current = sword.m_20182_();
        Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(current);
        double distance = toTarget.m_82553_();
        double previousSpeed = sword.m_20184_().m_82553_();
        // The previous speed is clamped into 3 to 6. For example, 1.5 becomes 3, 8 becomes 6 and
        // 4.2 stays.
        double speed =
            Math.max(3.0D, Math.min(6.0D, previousSpeed));
        // The step is never longer than the distance to the box centre. At distance 2 and speed 3,
        // the step is 2.
        Vec3 direction = toTarget.m_82541_()
            .m_82490_(Math.min(speed, distance));
        // Inflating the box by 0.25 makes a near miss count as contact.
        AABB targetBox = target.m_20191_().m_82400_(0.25D);
        Vec3 segmentEnd = current.m_82549_(direction);
        // 路径与目标碰撞箱相交时停在交点并立即结算命中。
        final Optional<Vec3> swebInterceptionPoint =
            targetBox.m_82371_(current, segmentEnd);
        // A sword starting inside the box stays where it is; otherwise it moves to the
        // interception point before the hit is settled.
        if (targetBox.m_82390_(current) || swebInterceptionPoint.isPresent()) {
            sword.m_146884_(swebInterceptionPoint.orElse(current));
            return hitSummonedSword(sword, target);
        }

        sword.m_6075_();
        // Velocity and position both take the same step vector, so each call advances exactly one
        // step.
        sword.m_20256_(direction);
        sword.m_146884_(current.m_82549_(direction));
        // 朝向与移动方向保持一致。
        sword.m_146922_((float) Math.toDegrees(
            Math.atan2(-direction.f_82479_, -direction.f_82481_)));
        // Pitch comes from the vertical part over the horizontal length. For a direction of (3, 0,
        // 4), that is atan2(0, 5) = 0.
        sword.m_146926_((float) Math.toDegrees(
            Math.atan2(direction.f_82480_, Math.sqrt(direction.m_165925_()))));
        sword.f_19812_ = true;
        // Lifetime is raised to at least 20 ticks past the drive's f_19797_ value, so a guided
        // drive is not cut short mid-flight.
        if ((Object) sword instanceof EntityDrive drive) {
            drive.setLifetime(
                Math.max(drive.getLifetime(), drive.f_19797_ + 20));
        }
        return true;
    }

    /**
     * Returns true when absolute hit took over the contact, including a contact it deliberately
     * ignores. Returns false when nothing was handled.
     */
    public static boolean hitSummonedSword(
        EntityAbstractSummonedSword sword, Entity rawTarget
    ) {
        if (sword.m_213877_()) {
            return false;
        }

        LivingEntity owner = sword.getShooter() instanceof LivingEntity living
            ? living
            : null;
        LivingEntity target = AbsoluteDamageService.target(rawTarget);
        if (owner == null || !active(owner)
            || !AbsoluteDamageService.allowed(owner, target)) {
            return false;
        }

        // 存在标记目标时只对它结算，穿过其他实体不造成伤害。
        LivingEntity markedTarget = markedTarget(sword);
        // When the sword touches some other entity, it reports handled without dealing damage, so
        // it passes through toward its mark.
        if (markedTarget != null && markedTarget != target) {
            return true;
        }

        DamageSource source = sword.m_269291_()
            .m_269104_(sword, owner);
        BladeContactService.hurt(target, source, projectileDamage(sword, owner));
        // The sword is ended right after dealing damage, so each sword settles only once.
        sword.m_146870_();
        return true;
    }

    /**
     * Unlike swords, a slash effect never falls back to the entity it touched and acts only on the
     * marked target. Its result is the result of the hurt call.
     */
    public static boolean hitSlashEffect(EntitySlashEffect slash) {
        LivingEntity owner = slash.getShooter() instanceof LivingEntity living
            ? living
            : null;
        LivingEntity target = markedTarget(slash);
        if (owner == null || target == null
            || !AbsoluteDamageService.allowed(owner, target)) {
            return false;
        }

        DamageSource source = slash.m_269291_()
            .m_269104_(slash, owner);
        return BladeContactService.hurt(
            target, source, projectileDamage(slash, owner));
    }

    /**
     * Works out damage as follows. Base: 4 for a sword; with enchantment level 5 this becomes 4.5.
     * Multiplied by an attribute of 2 gives 9, plus a rank bonus of 1 gives 10. This is then
     * multiplied by both scale factors. NaN or infinite results become 0, and the rest are clamped
     * into 0 to Float.MAX_VALUE.
     */
    private static float projectileDamage(
        Entity projectile, LivingEntity owner
    ) {
        double base = projectile instanceof EntityAbstractSummonedSword sword
            ? sword.getDamage()
            : projectile instanceof EntitySlashEffect slash
                ? slash.getDamage()
                : 0.0D;
        // The per-level 0.1 enchantment bonus is added only for projectiles that are not slash
        // effects.
        if (!(projectile instanceof EntitySlashEffect)) {
            base += owner.m_21205_().getEnchantmentLevel(Enchantments.f_44988_)
                * 0.1D;
        }
        double amount = base * owner.m_21133_(Attributes.f_22281_)
            + AttackHelper.getRankBonus(owner);
        amount *= AttackManager.getSlashBladeDamageScale(owner);
        amount *= SlashBladeConfig.SLASHBLADE_DAMAGE_MULTIPLIER.get();
        return Double.isFinite(amount)
            ? (float) Math.max(
            0.0D, Math.min(Float.MAX_VALUE, amount))
            : 0.0F;
    }

    /**
     * 绕过普通免疫窗口直接结算伤害，仍会触发 LivingAttack 事件。调用方必须已经另行确认
     * 允许的目标和活动持有者。
     */
    public static boolean applyDamage(
        LivingEntity target,
        DamageSource source,
        LivingEntity owner,
        float amount
    ) {
        // Off the server this returns false and sends no feedback.
        if (!(target.m_9236_() instanceof ServerLevel)) {
            return false;
        }

        // Saving the field and restoring it in finally puts the original window back even if
        // damage throws. Feedback is sent in every case.
        int previousInvulnerableTime = target.f_19802_;
        boolean actuallyHurt = false;
        try {
            // 临时清零免疫时间，结束后恢复原值。
            target.f_19802_ = 0;
            // Amounts that are NaN, infinite, zero or negative skip damage, as does an attack that
            // ForgeHooks.onLivingAttack vetoes. The method still returns true and still sends
            // feedback.
            if (Float.isFinite(amount)
                && amount > 0.0F
                && ForgeHooks.onLivingAttack(target, source, amount)) {
                ((AbsoluteLivingAccess) target)
                    .brainhole$actuallyHurt(source, amount);
                actuallyHurt = true;
            }
        } finally {
            target.f_19802_ = previousInvulnerableTime;
            feedback(owner, target);
        }

        // 造成伤害后若致死且图腾未生效，执行完整的死亡流程。
        if (actuallyHurt && target.m_21223_() <= 0.0F && !target.m_213877_()
            && !((AbsoluteLivingAccess) target).brainhole$checkTotem(source)) {
            target.m_6667_(source);
        }
        // True means the attempt was made on a server level, not that health changed.
        return true;
    }

    /**
     * Skipped off the server and for removed targets. Otherwise the hit fields are set and the
     * target and owner are linked through the m_6703_, m_6598_ and m_21335_ calls.
     */
    public static void feedback(LivingEntity owner, LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel)
            || target.m_213877_()) {
            return;
        }

        target.f_20917_ = 10;
        target.f_20916_ = 10;
        target.m_6703_(owner);
        if (owner instanceof Player player) {
            target.m_6598_(player);
        }
        owner.m_21335_(target);

        // 同一 tick 内同一目标只广播一次。
        long gameTime = target.m_9236_().m_46467_();
        // put stores the new time before the comparison. With two calls at time 500, the first
        // sees null and broadcasts; the second sees 500 and returns.
        Long previousFeedback = FEEDBACK.put(target, gameTime);
        if (previousFeedback != null && previousFeedback == gameTime) {
            return;
        }

        // 向客户端广播受击闪烁。
        RefiningNetwork.broadcastAbsoluteHit(target);
    }

    /**
     * Returns null for any other entity type.
     */
    private static Entity projectileOwner(Entity projectile) {
        if (projectile instanceof EntityAbstractSummonedSword sword) {
            return sword.getShooter();
        }
        if (projectile instanceof EntitySlashEffect slash) {
            return slash.getShooter();
        }
        return null;
    }

    public static void clear() {
        MARKS.clear();
        FEEDBACK.clear();
    }
}
