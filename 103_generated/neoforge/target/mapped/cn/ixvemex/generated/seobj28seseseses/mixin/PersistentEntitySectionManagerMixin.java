package cn.ixvemex.generated.seobj28seseseses.mixin;

import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PersistentEntitySectionManager.class)
public abstract class PersistentEntitySectionManagerMixin {
    @Inject(method = "addNewEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$rejectNullEntity(EntityAccess entity, CallbackInfoReturnable<Boolean> cir) {
        // A null entity is refused with false before the original body runs. Non-null entities go
        // through the vanilla path untouched.
        if (entity == null) {
            cir.setReturnValue(false);
        }
    }
}
