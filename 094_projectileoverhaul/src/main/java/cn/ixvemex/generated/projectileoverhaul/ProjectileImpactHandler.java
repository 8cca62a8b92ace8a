/*
 * Replaces server-side entity hits by arrow-type projectiles with its own damage and effect logic.
 * A lowest-priority listener that also receives cancelled events clears any cancellation, marks
 * the impact SKIP_ENTITY, and sends tridents to hitWithTrident and other arrows to hitWithArrow.
 * Both paths call hurtWithFallback, which retries with a second damage source if the first is
 * refused. Arrow hits then go through knockback, enchantment, potion and feedback steps. A hit
 * counter kept in the projectile's persistent data removes tagged arrows after enough hits.
 */
package cn.ixvemex.generated.projectileoverhaul;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ProjectileImpactHandler {
    private static final String PIERCE_HITS_TAG = GeneratedMod.MOD_ID + ":pierce_hits";

    private ProjectileImpactHandler() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only arrows that hit an entity are handled, and only when projectile.m_9236_().m_5776_()
        // is false.
        if (!(event.getProjectile() instanceof AbstractArrow projectile)
                || !(event.getRayTraceResult() instanceof EntityHitResult hit)
                || projectile.m_9236_().m_5776_()) {
            return;
        }

        // Because this listener runs at LOWEST priority and receives cancelled events, clearing
        // the flag here overrides a cancellation from any earlier listener.
        event.setCanceled(false);
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);

        if (projectile instanceof ThrownTrident trident) {
            hitWithTrident(trident, hit.m_82443_());
        } else {
            hitWithArrow(projectile, hit.m_82443_());
        }
    }

    private static void hitWithArrow(AbstractArrow projectile, Entity target) {
        float velocity = (float) projectile.m_20184_().m_82553_();
        // The speed (length of m_20184_()) times m_36789_() is clamped to the int range before
        // rounding. For example, speed 3.0 and m_36789_() 2.0 give 6.0.
        int damage = Mth.m_14165_(Mth.m_14008_((double) velocity * projectile.m_36789_(), 0.0D, Integer.MAX_VALUE));

        if (projectile.m_36792_()) {
            // The random bound is damage / 2 + 2, so damage 6 gives bound 5. The long sum with
            // Math.min keeps the result from overflowing int.
            long bonus = projectile.m_9236_().f_46441_.m_188503_(damage / 2 + 2);
            damage = (int) Math.min(damage + bonus, Integer.MAX_VALUE);
        }

        Entity owner = projectile.m_19749_();
        if (owner instanceof LivingEntity livingOwner) {
            livingOwner.m_21335_(target);
        }

        boolean isEnderman = target.m_6095_() == EntityType.f_20566_;
        // The old fire ticks are saved so that a refused hit can restore them below.
        int oldFireTicks = target.m_20094_();
        if (projectile.m_6060_() && !isEnderman) {
            target.m_20254_(5);
        }

        DamageSource damageSource = projectile.m_269291_().m_269418_(projectile, owner == null ? projectile : owner);
        boolean hurt = hurtWithFallback(target, damageSource, projectile, owner, damage);
        if (!hurt) {
            // Both damage attempts failed, so the fire set above is undone and the arrow bounces
            // instead of finishing the hit.
            target.m_7311_(oldFireTicks);
            bounceArrow(projectile);
            return;
        }

        if (isEnderman) {
            // Endermen skip the remaining hit effects.
            return;
        }

        if (target instanceof LivingEntity livingTarget) {
            // m_21234_() is increased by one only when m_36796_() is zero or less.
            if (projectile.m_36796_() <= 0) {
                livingTarget.m_21317_(livingTarget.m_21234_() + 1);
            }

            applyKnockback(projectile, livingTarget);
            applyEnchantmentEffects(owner, livingTarget);
            applyArrowEffects(projectile, livingTarget);
            sendPlayerHitFeedback(projectile, owner, livingTarget);
        }

        // The pitch is 1.2 divided by (r * 0.2 + 0.9). For example, r = 0.5 gives 1.2 / 1.0 = 1.2.
        projectile.m_5496_(
                SoundEvents.f_11685_,
                1.0F,
                1.2F / (projectile.m_9236_().f_46441_.m_188501_() * 0.2F + 0.9F)
        );

        finishArrowHit(projectile);
    }

    private static void hitWithTrident(ThrownTrident trident, Entity target) {
        // The trident is saved to NBT so its item can be rebuilt from the "Trident" compound.
        // DealtDamage is then written and loaded back before damage is dealt.
        CompoundTag tridentNbt = new CompoundTag();
        trident.m_7380_(tridentNbt);
        ItemStack tridentStack = ItemStack.m_41712_(tridentNbt.m_128469_("Trident"));

        // Base damage is 8, plus the m_44833_ bonus for the target's m_6336_() when the target is
        // living.
        float damage = 8.0F;
        if (target instanceof LivingEntity livingTarget) {
            damage += EnchantmentHelper.m_44833_(tridentStack, livingTarget.m_6336_());
        }

        Entity owner = trident.m_19749_();
        DamageSource damageSource = trident.m_269291_().m_269525_(trident, owner == null ? trident : owner);
        tridentNbt.m_128379_("DealtDamage", true);
        trident.m_7378_(tridentNbt);

        boolean hurt = hurtWithFallback(target, damageSource, trident, owner, damage);
        // A hurt enderman ends the hit here, with no enchantment effects, velocity change or
        // sound.
        if (hurt && target.m_6095_() == EntityType.f_20566_) {
            return;
        }

        if (hurt && target instanceof LivingEntity livingHurt) {
            applyEnchantmentEffects(owner, livingHurt);
        }

        // The velocity is reversed and shrunk, strongly on the vertical axis (-0.1) and more so on
        // the horizontal axes (-0.01).
        trident.m_20256_(trident.m_20184_().m_82542_(-0.01D, -0.1D, -0.01D));

        SoundEvent sound = SoundEvents.f_12514_;
        float volume = 1.0F;
        // All four checks must pass, and the bolt must be created, before the sound switches to
        // the louder lightning variant at volume 5.
        if (trident.m_9236_() instanceof ServerLevel serverLevel
                && serverLevel.m_46470_()
                && trident.m_150194_()
                && serverLevel.m_45527_(target.m_20183_())) {
            LightningBolt lightning = EntityType.f_20465_.m_20615_(serverLevel);
            if (lightning != null) {
                BlockPos strikePos = target.m_20183_();
                lightning.m_20219_(Vec3.m_82539_(strikePos));
                // The bolt gets the owner only when the owner is a ServerPlayer; otherwise it gets
                // null.
                lightning.m_20879_(owner instanceof ServerPlayer serverPlayer ? serverPlayer : null);
                serverLevel.m_7967_(lightning);
                sound = SoundEvents.f_12521_;
                volume = 5.0F;
            }
        }

        trident.m_5496_(sound, volume, 1.0F);
    }

    /**
     * If the target refuses the normal source, a second try uses the target's m_269264_() source.
     * When there is an owner, that source is rebuilt with the same type and the owner as its
     * entity. The method returns false only when both attempts are refused.
     */
    private static boolean hurtWithFallback(Entity target, DamageSource normalSource, AbstractArrow projectile,
            Entity owner, float amount) {
        if (target.m_6469_(normalSource, amount)) {
            return true;
        }

        DamageSource bypass = target.m_269291_()
                .m_269264_();
        DamageSource bypassSource = owner == null
                ? bypass
                : new DamageSource(bypass.m_269150_(), owner);
        return target.m_6469_(bypassSource, amount);
    }

    private static void applyKnockback(AbstractArrow projectile, LivingEntity target) {
        int knockback = projectile.m_150123_();
        if (knockback <= 0) {
            return;
        }

        // Resistance is 1 minus the attribute, floored at 0. For example, knockback 2 with an
        // attribute of 0.25 gives a horizontal push of 2 * 0.6 * 0.75 = 0.9.
        double resistance = Math.max(0.0D, 1.0D - target.m_21133_(Attributes.f_22278_));
        Vec3 push = projectile.m_20184_()
                .m_82542_(1.0D, 0.0D, 1.0D)
                .m_82541_()
                .m_82490_(knockback * 0.6D * resistance);
        // If the horizontal motion or the resistance is zero, the push is skipped. Vertical lift
        // is always a fixed 0.1.
        if (push.m_82556_() > 0.0D) {
            target.m_5997_(push.f_82479_, 0.1D, push.f_82481_);
        }
    }

    private static void applyEnchantmentEffects(Entity owner, LivingEntity target) {
        // Both helper calls run only when the owner is living.
        if (owner instanceof LivingEntity livingOwner) {
            EnchantmentHelper.m_44823_(target, owner);
            EnchantmentHelper.m_44896_(livingOwner, target);
        }
    }

    private static void applyArrowEffects(AbstractArrow projectile, LivingEntity target) {
        CompoundTag arrowData = new CompoundTag();
        projectile.m_7380_(arrowData);
        Entity effectSource = projectile.m_150173_();

        // Effects from m_43577_ last an eighth as long, with a floor of 1 tick. For example, 3600
        // becomes 450, and 7 becomes 0 and then 1.
        for (MobEffectInstance effectInstance : PotionUtils.m_43577_(arrowData).m_43488_()) {
            MobEffectInstance shortened = new MobEffectInstance(
                    effectInstance.m_19544_(),
                    Math.max(effectInstance.m_267696_(duration -> duration / 8), 1),
                    effectInstance.m_19564_(),
                    effectInstance.m_19571_(),
                    effectInstance.m_19572_()
            );
            target.m_147207_(shortened, effectSource);
        }

        // Effects from m_43573_ are applied as copies with unchanged duration.
        for (MobEffectInstance effectInstance : PotionUtils.m_43573_(arrowData)) {
            target.m_147207_(new MobEffectInstance(effectInstance), effectSource);
        }

        // A "Duration" key in the arrow data adds MobEffects.f_19619_ for that many ticks.
        if (arrowData.m_128441_("Duration")) {
            target.m_147207_(new MobEffectInstance(MobEffects.f_19619_, arrowData.m_128451_("Duration")), effectSource);
        }
    }

    private static void sendPlayerHitFeedback(AbstractArrow projectile, Entity owner, LivingEntity target) {
        // The packet goes only to a ServerPlayer owner who hit a different player, and only when
        // m_20067_() is false.
        if (owner instanceof ServerPlayer player && target instanceof Player && target != owner && !projectile.m_20067_()) {
            player.f_8906_.m_9829_(new ClientboundGameEventPacket(
                    ClientboundGameEventPacket.f_132159_,
                    0.0F
            ));
        }
    }

    private static void finishArrowHit(AbstractArrow projectile) {
        if (!projectile.m_6095_().m_204039_(EntityTypeTags.f_13123_)) {
            return;
        }

        // The counter reads as 0 when absent, so the first hit stores 1.
        int hits = projectile.getPersistentData().m_128451_(PIERCE_HITS_TAG) + 1;
        projectile.getPersistentData().m_128405_(PIERCE_HITS_TAG, hits);
        // With m_36796_() equal to 2, the arrow is removed on its third hit. Arrows without the
        // tag are never removed here.
        if (hits >= projectile.m_36796_() + 1) {
            projectile.m_146870_();
        }
    }

    private static void bounceArrow(AbstractArrow projectile) {
        projectile.m_20256_(projectile.m_20184_().m_82490_(-0.1D));
        // The yaw turns 180 degrees, and f_19859_ is shifted by the same amount so both values
        // stay in step.
        projectile.m_146922_(projectile.m_146908_() + 180.0F);
        projectile.f_19859_ += 180.0F;
    }
}
