/*
 * Brewing-stand rules for a hypno potion family. An awkward potion plus a golden apple gives the
 * base potion, redstone lengthens it, gunpowder makes the splash form, and dragon's breath turns
 * the splash form into the lingering form. Every output holds one custom rebellion effect whose
 * duration is counted in ticks. The custom recipe reads the real duration from its input, while
 * the fixed recipes added beside it in register list only base-duration stacks.
 */
package cn.ixvemex.generated.machinerylegend.potion;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.brewing.BrewingRecipe;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

public final class HypnoBrewingRecipe implements IBrewingRecipe {
    /**
     * At 20 ticks a second this is 600 ticks (thirty seconds), and LONG_DURATION is 1800 ticks
     * (ninety seconds).
     */
    private static final int BASE_DURATION = 30 * 20;
    private static final int LONG_DURATION = 90 * 20;

    @Override
    public boolean isInput(ItemStack input) {
        // Accepts any hypno-family stack whatever its effect; getOutput then decides whether the
        // ingredient actually fits.
        return isAwkwardPotion(input)
                || input.is(GeneratedMod.HYPNO_POTION.get())
                || input.is(GeneratedMod.SPLASH_HYPNO_POTION.get())
                || input.is(GeneratedMod.LINGERING_HYPNO_POTION.get());
    }

    @Override
    public boolean isIngredient(ItemStack ingredient) {
        return ingredient.is(Items.GOLDEN_APPLE)
                || ingredient.is(Items.REDSTONE)
                || ingredient.is(Items.GUNPOWDER)
                || ingredient.is(Items.DRAGON_BREATH);
    }

    @Override
    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        // Pairs that match none of these branches, such as a splash potion with redstone, fall
        // through to the empty stack, which means no result.
        if (isAwkwardPotion(input) && ingredient.is(Items.GOLDEN_APPLE)) {
            return create(GeneratedMod.HYPNO_POTION.get(), BASE_DURATION);
        }
        if (input.is(GeneratedMod.HYPNO_POTION.get())) {
            if (ingredient.is(Items.REDSTONE)) {
                // Redstone always sets 1800 ticks, so brewing an already long potion with redstone
                // again gives the same potion.
                return create(GeneratedMod.HYPNO_POTION.get(), LONG_DURATION);
            }
            if (ingredient.is(Items.GUNPOWDER)) {
                // Gunpowder keeps the input duration: a 1800-tick potion gives a 1800-tick splash
                // potion.
                return create(GeneratedMod.SPLASH_HYPNO_POTION.get(), durationOf(input));
            }
        }
        if (input.is(GeneratedMod.SPLASH_HYPNO_POTION.get()) && ingredient.is(Items.DRAGON_BREATH)) {
            return create(GeneratedMod.LINGERING_HYPNO_POTION.get(), durationOf(input));
        }
        return ItemStack.EMPTY;
    }

    private static boolean isAwkwardPotion(ItemStack stack) {
        if (!stack.is(Items.POTION)) {
            return false;
        }
        // A potion with no contents component counts as empty contents, so it is never treated as
        // awkward.
        var contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        return contents.is(Potions.AWKWARD);
    }

    // Duration of the stack's rebellion effect, or the base duration when it has none.
    private static int durationOf(ItemStack stack) {
        var contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        // Only custom effects are searched, and the first rebellion effect found wins; with none,
        // the 600-tick base is used.
        for (var effect : contents.customEffects()) {
            if (effect.is(GeneratedMod.REBELLION)) {
                return effect.getDuration();
            }
        }
        return BASE_DURATION;
    }

    private static ItemStack create(Item item, int duration) {
        var stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, contents(duration));
        return stack;
    }

    private static PotionContents contents(int duration) {
        // No base potion and no custom color; the effect has amplifier 0, is not ambient, shows no
        // particles and shows its icon.
        return new PotionContents(
                Optional.empty(),
                Optional.empty(),
                List.of(new MobEffectInstance(GeneratedMod.REBELLION, duration, 0, false, false, true))
        );
    }

    public static void register(RegisterBrewingRecipesEvent event) {
        var builder = event.getBuilder();
        builder.addRecipe(new HypnoBrewingRecipe());
        // With strict set to false, an awkward potion still matches when it carries extra
        // components.
        builder.addRecipe(new BrewingRecipe(
                DataComponentIngredient.of(false, DataComponents.POTION_CONTENTS, new PotionContents(Potions.AWKWARD), Items.POTION),
                Ingredient.of(Items.GOLDEN_APPLE),
                create(GeneratedMod.HYPNO_POTION.get(), BASE_DURATION)
        ));
        // Each of these entries names the 600-tick input and output; inputs with other durations
        // are handled by the custom recipe added above.
        builder.addRecipe(new BrewingRecipe(
                Ingredient.of(create(GeneratedMod.HYPNO_POTION.get(), BASE_DURATION)),
                Ingredient.of(Items.REDSTONE),
                create(GeneratedMod.HYPNO_POTION.get(), LONG_DURATION)
        ));
        builder.addRecipe(new BrewingRecipe(
                Ingredient.of(create(GeneratedMod.HYPNO_POTION.get(), BASE_DURATION)),
                Ingredient.of(Items.GUNPOWDER),
                create(GeneratedMod.SPLASH_HYPNO_POTION.get(), BASE_DURATION)
        ));
        builder.addRecipe(new BrewingRecipe(
                Ingredient.of(create(GeneratedMod.SPLASH_HYPNO_POTION.get(), BASE_DURATION)),
                Ingredient.of(Items.DRAGON_BREATH),
                create(GeneratedMod.LINGERING_HYPNO_POTION.get(), BASE_DURATION)
        ));
    }
}
