package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.MesmerizerControl;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets projectiles fired by wither-skeleton-faction shooters pass through living entities
 * that the shooter may not attack.
 *
 * <p>{@link MesmerizerControl} decides both faction membership and whether the shooter may attack the target.
 */
@Mixin(Projectile.class)
public abstract class WitherFactionProjectilePassThroughMixin {

    /**
     * Only ever returns false; it never makes a projectile hit something vanilla would skip.
     */
    @Inject(method = "canHitEntity", at = @At("HEAD"), cancellable = true)
    private void netherarmy$letFactionProjectilePassThrough(Entity target, CallbackInfoReturnable<Boolean> cir) {
        Projectile projectile = (Projectile) (Object) this;
        Entity owner = projectile.getOwner();
        // Ownerless projectiles, non-faction shooters and non-living targets fall through to
        // vanilla.
        if (!(owner instanceof LivingEntity shooter)
                || !MesmerizerControl.isWitherSkeletonFaction(shooter)
                || !(target instanceof LivingEntity living)) {
            return;
        }
        // When the shooter may attack, vanilla still decides whether the hit lands.
        if (!MesmerizerControl.canAttack(shooter, living)) {
            cir.setReturnValue(false);
        }
    }
}
