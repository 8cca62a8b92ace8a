// Stand-in for Minecraft's PotionUtils: the potion and custom effects stored in NBT.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public final class PotionUtils {
    private PotionUtils() {
    }

    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        stack.getOrCreateTag().putString("Potion", BuiltInRegistries.POTION.getKey(potion).toString());
        return stack;
    }

    /** The potion named under "Potion", or the empty one. */
    public static Potion getPotion(CompoundTag tag) {
        ResourceLocation id = tag == null ? null : ResourceLocation.tryParse(tag.getString("Potion"));
        Potion potion = id == null ? null : BuiltInRegistries.POTION.get(id);
        return potion == null ? Potions.EMPTY : potion;
    }

    /** The effects listed under "CustomPotionEffects". */
    public static List<MobEffectInstance> getCustomEffects(CompoundTag tag) {
        List<MobEffectInstance> effects = new ArrayList<>();
        if (tag != null && tag.contains("CustomPotionEffects", Tag.TAG_LIST)) {
            ListTag list = tag.getList("CustomPotionEffects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.load(list.getCompound(i));
                if (effect != null) {
                    effects.add(effect);
                }
            }
        }
        return effects;
    }
}
