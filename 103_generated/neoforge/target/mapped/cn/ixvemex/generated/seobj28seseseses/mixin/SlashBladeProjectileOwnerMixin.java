package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.SummonedBladeController;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mods.flammpfeil.slashblade.entity.Projectile", remap = false)
public abstract class SlashBladeProjectileOwnerMixin {
    /**
     * Set only when the owner is a Caster, so ordinary owners keep their vanilla getter behaviour.
     */
    @Unique
    private SummonedBladeController.Caster swordCabinet$caster;

    @Inject(method = {"setOwner(Lnet/minecraft/world/entity/Entity;)V",
                      "setOwner(Lnet/minecraft/world/entity/Entity;)V"},
            at = @At("HEAD"),
            remap = false,
            require = 1)
    private void swordCabinet$rememberCaster(Entity owner, CallbackInfo ci) {
        // A later non-Caster owner clears the remembered caster, so it cannot outlive an owner
        // change.
        swordCabinet$caster = owner instanceof SummonedBladeController.Caster caster ? caster : null;
    }

    @Inject(method = {"getOwner()Lnet/minecraft/world/entity/Entity;",
                      "getOwner()Lnet/minecraft/world/entity/Entity;"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private void swordCabinet$keepCaster(CallbackInfoReturnable<Entity> ci) {
        if (swordCabinet$caster != null) {
            // An inactive caster reports no owner rather than falling back to the vanilla owner
            // lookup.
            ci.setReturnValue(swordCabinet$caster.isActive() ? swordCabinet$caster : null);
        }
    }
}
