/*
 * Coordinates on-hit effects for an attack by one entity on another, so that each effect fires at
 * most once per attack. hurt and melee send attacks through during when the owner has any active
 * enhancement and AbsoluteDamageService allows the pair. during pushes an owner-target Contact
 * onto a per-thread stack, reports the hit once, then runs the damage. report fires absolute hit,
 * chaos stripping, qi ban and severance, and uses the Contact's flags to skip effects that already
 * fired. onBladeHit reports blade hits the same way, and the thread-local stack is dropped
 * whenever it ends empty.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;

import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.util.AttackHelper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

public final class BladeContactService {
    /**
     * Stack of contacts open on this thread, newest first. get() creates an empty deque when none
     * exists, so each caller that may leave it empty removes it.
     */
    private static final ThreadLocal<Deque<Contact>> CONTACTS = ThreadLocal.withInitial(ArrayDeque::new);

    private static final class Contact {
        final LivingEntity owner;
        final LivingEntity target;
        /**
         * Each flag records that one effect already fired within this contact, so a later report
         * for the same pair skips that effect.
         */
        boolean marked;
        boolean stripped;
        boolean qiBanned;
        boolean severed;

        Contact(LivingEntity owner, LivingEntity target) {
            this.owner = owner;
            this.target = target;
        }
    }

    /**
     * Matches both entities by reference identity, scanning from the newest contact; null means
     * the pair has no open contact on this thread.
     */
    private static Contact current(LivingEntity owner, LivingEntity target) {
        for (Contact contact : CONTACTS.get()) {
            if (contact.owner == owner && contact.target == target) return contact;
        }
        return null;
    }

    /**
     * A nested call for the same pair runs the action directly, with no second report. Otherwise
     * the four services' active states are read before the action runs. The contact is popped in
     * finally even when the action throws, so no stale entry is left behind.
     */
    public static <T> T during(LivingEntity owner, LivingEntity target, Supplier<T> action) {
        Deque<Contact> contacts = CONTACTS.get();
        // 同一攻击者与目标的嵌套调用沿用外层接触，不再重复结算。
        Contact already = current(owner, target);
        if (already != null) return action.get();
        Contact contact = new Contact(owner, target);
        contacts.push(contact);
        try {
            boolean guaranteed = AbsoluteHitService.active(owner);
            boolean chaosStrip = ChaosStrippingService.active(owner);
            boolean qiBan = QiBanService.active(owner);
            boolean severance = SeveranceService.active(owner);
            report(owner, target, guaranteed, chaosStrip, qiBan, severance);
            return action.get();
        } finally {
            contacts.pop();
            if (contacts.isEmpty()) CONTACTS.remove();
        }
    }

    private static void report(LivingEntity owner, LivingEntity target, boolean guaranteed,
                               boolean chaosStrip, boolean qiBan, boolean severance) {
        // Returns early when the owner is null, when the owner's world has its f_46443_ flag set,
        // or when AbsoluteDamageService refuses the pair. The attack is recorded before the
        // silence check, so a silenced owner is still recorded but fires no effects.
        if (owner == null || owner.m_9236_().f_46443_) return;
        if (!AbsoluteDamageService.allowed(owner, target)) return;
        DaoAuthorityService.recordAttack(owner, target);
        if (QiBanService.isSilenced(owner)) return;
        Contact contact = current(owner, target);
        // Each flag is set before its service call, so a report re-entered from inside that call
        // skips the effect. With no open contact nothing is remembered, and the effect fires on
        // every report. Example: during marks the contact, then a blade hit event for the same
        // pair inside the action finds marked already true and skips AbsoluteHitService.contact.
        if (guaranteed && (contact == null || !contact.marked)) {
            if (contact != null) contact.marked = true;
            AbsoluteHitService.contact(owner, target);
        }
        if (chaosStrip && (contact == null || !contact.stripped)) {
            if (contact != null) contact.stripped = true;
            ChaosStrippingService.strip(owner, target);
        }
        if (qiBan && (contact == null || !contact.qiBanned)) {
            if (contact != null) contact.qiBanned = true;
            QiBanService.tryApply(owner, target, true);
        }
        if (severance && (contact == null || !contact.severed)) {
            if (contact != null) contact.severed = true;
            SeveranceService.tryApply(owner, target, true);
        }
        // 没有进行中的接触时，清理查找时创建的线程局部队列。
        if (contact == null) CONTACTS.remove();
    }

    public static void onBladeHit(SlashBladeEvent.HitEvent event) {
        // Uses the blade state's enabled flags rather than the owner's active ones, and
        // EarthlyArtsService runs even when report returned early.
        report(event.getUser(), event.getTarget(),
                AbsoluteHitService.enabled(event.getSlashBladeState()),
                ChaosStrippingService.enabled(event.getSlashBladeState()),
                QiBanService.enabled(event.getSlashBladeState()),
                SeveranceService.enabled(event.getSlashBladeState()));
        EarthlyArtsService.onBladeHit(event);
    }

    /**
     * current() creates the deque through get(), so an empty one is removed before returning.
     */
    public static boolean processing(LivingEntity owner, LivingEntity target) {
        boolean result = current(owner, target) != null;
        if (CONTACTS.get().isEmpty()) CONTACTS.remove();
        return result;
    }
    public static boolean enhanced(LivingEntity owner) {
        return AbsoluteHitService.active(owner) || AbsoluteDamageService.active(owner)
                || ChaosStrippingService.active(owner) || QiBanService.active(owner) || SeveranceService.active(owner);
    }

    public static boolean hurt(Entity entity, DamageSource source, float amount) {
        LivingEntity owner = AbsoluteDamageService.attacker(source);
        LivingEntity target = AbsoluteDamageService.target(entity);
        // When DaoAuthorityService denies damage to the target, false is returned before any
        // contact is opened and no damage is dealt.
        if (target != null && DaoAuthorityService.denyDamage(target, source)) return false;
        if (enhanced(owner) && AbsoluteDamageService.allowed(owner, target)) {
            return during(owner, target, () -> {
                // absolute is captured before damage so that feedback, in finally, runs for the
                // path actually taken, even if the damage call throws. AbsoluteDamageService gets
                // the first try, and a true result from it ends the attempt.
                boolean absolute = AbsoluteHitService.active(owner);
                try {
                    if (AbsoluteDamageService.tryApply(entity, source, amount)) return true;
                    if (absolute) return AbsoluteHitService.applyDamage(target, source, owner, amount);
                    return entity.m_6469_(source, amount);
                } finally {
                    if (absolute) AbsoluteHitService.feedback(owner, target);
                }
            });
        }
        return entity.m_6469_(source, amount);
    }

    public static boolean melee(LivingEntity owner, Entity entity, float ratio) {
        LivingEntity target = AbsoluteDamageService.target(entity);
        DaoAuthorityService.recordAttack(owner, target);
        // A silenced owner gets true, so the attack counts as handled with no damage. The false at
        // the end means this method did not handle the attack at all.
        if (QiBanService.isSilenced(owner)) return true;
        if (enhanced(owner) && AbsoluteDamageService.allowed(owner, target)) {
            return during(owner, target, () -> {
                boolean guaranteed = AbsoluteHitService.active(owner) || AbsoluteDamageService.active(owner);
                boolean accepted = !(owner instanceof Player player) || ForgeHooks.onPlayerAttackTarget(player, entity);
                // Guaranteed attacks skip the Forge veto, the m_6097_ check and the m_7313_ check;
                // other attacks that fail any of them stop here and still return true.
                if (!guaranteed && (!accepted || !entity.m_6097_() || entity.m_7313_(owner))) return true;
                boolean critical = ThreeFlowersService.ultimate(owner) || AttackHelper.isCriticalHit(owner, entity);
                // For example, a raw value of NaN gives 0, -3 gives 0, and 1e40 gives
                // Float.MAX_VALUE.
                double raw = AttackHelper.calculateTotalDamage(owner, entity, ratio, critical);
                // 非有限值记为零，其余限制在 float 范围内。
                float amount = Double.isFinite(raw) ? (float) Math.max(0.0, Math.min(Float.MAX_VALUE, raw)) : 0.0F;
                // Fire aspect, motion and knockback are taken before hurt changes the target, so
                // the post-hit steps work from pre-hit values.
                AttackHelper.FireAspectResult fire = AttackHelper.handleFireAspect(owner, entity);
                Vec3 motion = entity.m_20184_();
                float knockback = AttackHelper.calculateKnockback(owner);
                DamageSource source = owner instanceof Player attacker ? owner.m_269291_().m_269075_(attacker)
                        : owner.m_269291_().m_269333_(owner);
                // If hurt resolves the same owner and target from this source, its call to during
                // finds the open contact and skips a second report.
                if (hurt(entity, source, amount)) {
                    AttackHelper.applyKnockback(owner, entity, knockback);
                    AttackHelper.restoreTargetMotionIfNeeded(entity, motion);
                    AttackHelper.playAttackEffects(owner, entity, critical);
                    AttackHelper.handleEnchantmentsAndDurability(owner, entity);
                    AttackHelper.handlePostAttackEffects(owner, entity, fire);
                } else {
                    AttackHelper.handleFailedAttack(owner, entity, fire);
                }
                return true;
            });
        }
        return false;
    }

    private BladeContactService() {}
}
