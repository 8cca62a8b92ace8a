// Stand-in for Minecraft's PotionUtils: a potion item's kind and extra effects, kept in its tag as
// the game keeps them ("Potion", "CustomPotionEffects"; an effect by its id, as Forge writes it).
package net.minecraft.world.item.alchemy;

import java.util.Collection;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public final class PotionUtils {
    private PotionUtils() {
    }

    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        stack.getOrCreateTag().putString("Potion", BuiltInRegistries.POTION.getKey(potion).toString());
        return stack;
    }

    public static ItemStack setCustomEffects(ItemStack stack, Collection<MobEffectInstance> effects) {
        ListTag list = stack.getOrCreateTag().getList("CustomPotionEffects", 10);
        for (MobEffectInstance effect : effects) {
            CompoundTag tag = new CompoundTag();
            tag.putString("forge:id", BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect()).toString());
            tag.putByte("Amplifier", (byte) effect.getAmplifier());
            tag.putInt("Duration", effect.getDuration());
            list.add(tag);
        }
        stack.getOrCreateTag().put("CustomPotionEffects", list);
        return stack;
    }
}
