/*
 * Hooks the head of BackpackCurioRenderer.render. For a backpack worn in any slot other than
 * "backpack", it scans the wearer's "backpack" stacks handler and cancels this render on the first
 * occupied slot.
 */
package cn.ixvemex.generated.sophisticatedplus.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;

/**
 * 渲染非 backpack 槽里的背包时，若穿戴者 Curios 的 backpack 槽中已有物品，
 * 则取消这次渲染，只保留 backpack 槽的背包。
 */
@Mixin(targets = "net.p3pp3rf1y.sophisticatedbackpacks.compat.curios.BackpackCurioRenderer", remap = false)
public abstract class BackpackCurioRenderOrderMixin<T extends LivingEntity, M extends EntityModel<T>> {
    /**
     * HEAD with cancellable lets ci.cancel skip the whole original render. remap is off because
     * the target is a mod class named by plain string.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, remap = false)
    private void sophisticatedPlus$skipLowerPrioritySlot(ItemStack stack, SlotContext context, PoseStack poseStack, RenderLayerParent<T, M> parent, MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netSwing, float headPitch, CallbackInfo ci) {
        // The backpack slot's own render always proceeds. Only other slots are checked.
        if ("backpack".equals(context.identifier())) return;
        LivingEntity wearer = context.getWearer();
        // With no wearer, nothing is looked up and the render continues.
        if (wearer == null) return;
        // If the wearer has no Curios inventory or no "backpack" handler, both ifPresent calls do
        // nothing and rendering continues.
        CuriosApi.getCuriosInventory(wearer).ifPresent(inventory -> inventory.getStacksHandler("backpack").ifPresent(stacks -> {
            for (int slot = 0; slot < stacks.getSlots(); slot++) {
                if (!stacks.getStacks().getStackInSlot(slot).m_41619_()) {
                    ci.cancel();
                    // This return exits only the lambda, which ends the loop after the first hit.
                    return;
                }
            }
        }));
    }
}
