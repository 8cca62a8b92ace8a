/*
 * On the server, at the end of each updateUsingItem call, a living entity with a
 * NetherCrystalArmorItem in its legs slot loses one extra tick of remaining use time while using a
 * food item.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.NetherCrystalArmorItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 下界水晶护腿：进食更快。服务端每 tick 末额外扣减一次剩余使用时间。 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityEatSpeedMixin {
    @Shadow
    protected int useItemRemaining;

    @Inject(method = "updateUsingItem", at = @At("TAIL"))
    private void netherarmy$crystalLeggingsFastEat(ItemStack stack, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Only the server decrements, so the client's own counter is not changed by this hook.
        if (self.level().isClientSide()) {
            return;
        }
        if (!(self.getItemBySlot(EquipmentSlot.LEGS).getItem() instanceof NetherCrystalArmorItem)) {
            return;
        }
        // 仅加速带 FOOD 组件的物品。
        if (!stack.isEmpty() && stack.has(DataComponents.FOOD) && useItemRemaining > 1) {
            useItemRemaining--;
        }
    }
}
