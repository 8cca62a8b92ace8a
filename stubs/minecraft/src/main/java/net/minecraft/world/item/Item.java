// Stand-in for Minecraft's Item: a kind of item, registered in its registry, and its own holder.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike, Holder.Reference<Item> {
    private final int maxStackSize;
    private final ItemAttributeModifiers attributeModifiers;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.attributeModifiers = properties.attributeModifiers;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributeModifiers;
    }

    /** A melee hit with the stack landed on the target; a plain item does nothing. */
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** The player uses the item in the air; a plain item does nothing. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public Item value() {
        return this;
    }

    @Override
    public ResourceKey<Item> key() {
        return ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(this));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            attributeModifiers = modifiers;
            return this;
        }

        public Properties durability(int damage) {
            maxStackSize = 1;
            return this;
        }
    }
}
