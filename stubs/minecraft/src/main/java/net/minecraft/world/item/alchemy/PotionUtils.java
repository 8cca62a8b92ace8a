// Stand-in for Minecraft's PotionUtils: a potion item's kind and extra effects, kept in its tag as
// the game keeps them ("Potion", "CustomPotionEffects"; an effect by its id, as Forge writes it).
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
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

    /** The potion's effects and the extra ones in the stack's tag. */
    public static List<MobEffectInstance> getMobEffects(ItemStack stack) {
        List<MobEffectInstance> effects = new ArrayList<>(getPotion(stack.getTag()).getEffects());
        effects.addAll(getCustomEffects(stack.getTag()));
        return effects;
    }

    /** The potion an item stack holds (1.20's form over the stack): its tag's, else its potion contents' (a 1.21 stack). */
    public static Potion getPotion(net.minecraft.world.item.ItemStack stack) {
        Potion potion = getPotion(stack.getTag());
        // Unlike the game's 1.20 form, which reads only the tag, this falls back to the stack's
        // potion contents component.
        PotionContents contents = stack.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS);
        if (potion == Potions.EMPTY && contents != null && contents.potion().isPresent()) {
            return contents.potion().get().value();
        }
        return potion;
    }
}
