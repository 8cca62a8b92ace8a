/*
 * Appraisal glasses as a Curios wearable. isEquipped reports whether an entity currently wears any
 * pair.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Appraisal glasses, worn in a Curios slot, as the other wearables are. */
public final class AppraisalGlassesItem extends Item implements ICurioItem {
    /**
     * Registers this item as its own curio handler as soon as it is constructed.
     */
    public AppraisalGlassesItem(Properties properties) { super(properties); CuriosApi.registerCurio(this, this); }

    @Override
    public boolean canEquip(SlotContext slot, ItemStack stack) { return true; }

    /**
     * False for null, for an entity without a Curios inventory, or when no equipped stack is a
     * pair of glasses.
     */
    public static boolean isEquipped(LivingEntity entity) {
        if (entity == null) return false;
        return CuriosApi.getCuriosInventory(entity)
                .map(inventory -> inventory.isEquipped(stack -> stack.getItem() instanceof AppraisalGlassesItem)).orElse(false);
    }
}
