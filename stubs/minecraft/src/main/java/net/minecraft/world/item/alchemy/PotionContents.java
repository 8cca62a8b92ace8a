// Stand-in for Minecraft's PotionContents: the potion an item stack holds (the stand-in keeps no
// custom colour or extra effects).
package net.minecraft.world.item.alchemy;

import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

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
        return other instanceof PotionContents contents && potion.map(Holder::value).equals(contents.potion.map(Holder::value));
    }

    @Override
    public int hashCode() {
        return potion.map(Holder::value).hashCode();
    }

    /** Hands on a fresh instance of each effect of the potion. */
    public void forEachEffect(Consumer<MobEffectInstance> action) {
        potion.ifPresent(p -> p.value().getEffects().forEach(e -> action.accept(new MobEffectInstance(e))));
    }
}
