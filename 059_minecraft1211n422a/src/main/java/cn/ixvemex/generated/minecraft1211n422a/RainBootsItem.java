/*
 * Defines a feet-slot Curios accessory. While equipped on the server side, it calls
 * ElementReactionSystem.stripMudSlow every curio tick. Other code can ask, through worn and
 * attachmentMultiplier, whether an entity wears the boots and by how much water application is
 * scaled.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class RainBootsItem extends Item implements ICurioItem {
    public static final String ITEM_ID = "rain_boots";
    public static final String SLOT = "feet";
    public static final float WATER_ATTACHMENT_MULTIPLIER = 0.5F;

    public RainBootsItem(Item.Properties properties) {
        super(properties);
        // The item registers itself as its own curio handler, so the ICurioItem overrides below
        // apply to its stacks.
        CuriosApi.registerCurio(this, this);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Only the "feet" slot identifier is accepted, so the boots cannot go into other slots.
        return SLOT.equals(slotContext.identifier());
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // The effect runs only on the logical server, so the client does not change mud state on
        // its own.
        if ((Object) slotContext.entity() instanceof LivingEntity living && !living.level().isClientSide) {
            ElementReactionSystem.stripMudSlow(living);
        }
    }

    public static boolean worn(LivingEntity entity) {
        // A null entity counts as not wearing them; otherwise at least one equipped "rain_boots"
        // in "feet" is needed.
        return entity != null && MagicEquipment.equippedCount(entity, ITEM_ID, SLOT) > 0;
    }

    public static float attachmentMultiplier(LivingEntity target, ElementType element) {
        // Example: WATER on a target wearing the boots gives 0.5. Any other element, or a target
        // without them, gives 1.0.
        return element == ElementType.WATER && worn(target) ? WATER_ATTACHMENT_MULTIPLIER : 1.0F;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.dimensional_mana.relic.header",
                Component.translatable("tooltip.dimensional_mana.relic.slot.feet")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.rain_boots.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.rain_boots.2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.rain_boots.obtain").withStyle(ChatFormatting.DARK_GRAY));
    }
}
