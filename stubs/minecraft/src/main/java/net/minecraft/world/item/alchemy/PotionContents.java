// Stand-in for Minecraft's PotionContents: the potion an item stack holds, its custom colour and its
// extra effects.
package net.minecraft.world.item.alchemy;

import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, java.util.List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

    public PotionContents(Optional<Holder<Potion>> potion) {
        this(potion, Optional.empty(), java.util.List.of());
    }

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().value() == other.value();
    }

    /** Equal when they hold the same potion (however its holder was looked up). */
    @Override
    public boolean equals(Object other) {
        // Only the potion and the number of custom effects are compared, so colour and effect
        // details are ignored; the game's record compares every field.
        return other instanceof PotionContents contents && potion.map(Holder::value).equals(contents.potion.map(Holder::value))
            && customEffects.size() == contents.customEffects.size();
    }

    @Override
    public int hashCode() {
        return potion.map(Holder::value).hashCode() * 31 + customEffects.size();
    }

    /** Hands on a fresh instance of each effect of the potion, then of each custom effect. */
    public void forEachEffect(Consumer<MobEffectInstance> action) {
        potion.ifPresent(p -> p.value().getEffects().forEach(e -> action.accept(new MobEffectInstance(e))));
        customEffects.forEach(e -> action.accept(new MobEffectInstance(e)));
    }
    // part 090 (nether army)
    /** The potion's effects and the custom ones. */
    public Iterable<MobEffectInstance> getAllEffects() {
        java.util.List<MobEffectInstance> all = new java.util.ArrayList<>();
        potion.ifPresent(holder -> all.addAll(holder.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }
}
