/*
 * Makes Player's equipment queries agree with the Inventory override. Both hooks ask
 * VirtualMainHandContext.inventoryOverrideFor for the player and replace the result only when the
 * override's m_41619_ check is false. One handles the single-slot query, the other the pair of
 * hand stacks.
 */
package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.VirtualMainHandContext;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerEquipmentMainHandMixin {
    @Inject(method = "m_6844_", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualEquipmentSlot(EquipmentSlot slot, CallbackInfoReturnable<ItemStack> cir) {
        // Armour, off-hand and every other non-MAINHAND slot return early, so the normal lookup
        // runs.
        if (slot != EquipmentSlot.MAINHAND) {
            return;
        }
        Player self = (Player) (Object) this;
        ItemStack virtual = VirtualMainHandContext.inventoryOverrideFor(self);
        if (!virtual.m_41619_()) {
            cir.setReturnValue(virtual);
        }
    }

    @Inject(method = "m_6167_", at = @At("HEAD"), cancellable = true, remap = false)
    private void swordCabinet$virtualHandSlots(CallbackInfoReturnable<Iterable<ItemStack>> cir) {
        Player self = (Player) (Object) this;
        ItemStack virtual = VirtualMainHandContext.inventoryOverrideFor(self);
        if (!virtual.m_41619_()) {
            // List.of builds an immutable two-element list with the override first and the
            // m_21206_ stack second. It throws on a null element, so m_21206_ must not return null
            // here.
            cir.setReturnValue(List.of(virtual, self.m_21206_()));
        }
    }
}
