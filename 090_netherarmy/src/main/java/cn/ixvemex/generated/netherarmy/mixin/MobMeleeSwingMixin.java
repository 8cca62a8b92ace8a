/*
 * Forwards each mob's doHurtTarget call, at its start, to
 * NetherArmyFlagWitherAoeHandler.onMobMeleeSwing with the attacker and the target. The hook is not
 * cancellable and sets no return value, so the attack itself proceeds unchanged.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.NetherArmyFlagWitherAoeHandler;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 怪物近战命中 {@link Mob#doHurtTarget} 时转交 {@link NetherArmyFlagWitherAoeHandler}，
 * 让怪物的近战挥击也能触发其处理。
 *
 * <p>require=0：注入失败时仅跳过。
 */
@Mixin(Mob.class)
public abstract class MobMeleeSwingMixin {

    @Inject(method = "doHurtTarget(Lnet/minecraft/world/entity/Entity;)Z",
            at = @At("HEAD"),
            require = 0)
    private void netherarmy$flagWitherAuraOnMobSwing(Entity target, CallbackInfoReturnable<Boolean> cir) {
        // Fires before vanilla's damage logic runs, so it is called whether or not the hit later
        // deals damage.
        NetherArmyFlagWitherAoeHandler.onMobMeleeSwing((Mob) (Object) this, target);
    }
}
