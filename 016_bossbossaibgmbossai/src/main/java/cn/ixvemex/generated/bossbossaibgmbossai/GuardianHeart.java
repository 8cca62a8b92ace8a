package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Golem's trophy, worn in any Curios slot; GuardianHeartEffects finds it there and does the rest.
 */
public final class GuardianHeart extends Item implements ICurioItem {
    public GuardianHeart(Properties properties) { super(properties.stacksTo(1)); }

    /**
     * Lets a right-click with the heart put it into a Curios slot.
     */
    @Override public boolean canEquipFromUse(SlotContext context, ItemStack stack) { return true; }

    /**
     * Always drawn with the enchantment glint.
     */
    @Override public boolean isFoil(ItemStack stack) { return true; }
}
