/*
 * Holds the fixed list of assembly recipes, each pairing two input stacks with a result stack. The
 * list is built on the first call to all() and cached, and every later call returns the same
 * unmodifiable list. The method is synchronized, so concurrent first calls build the list only
 * once. Most recipes use villager material as the second input; the UFO core takes amethyst blocks
 * and a compass instead.
 */
package cn.ixvemex.generated.wasd323232.inventory;

import cn.ixvemex.generated.wasd323232.item.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class AssemblyRecipes {
    /**
     * The stacks carry counts; for example, the first entry is 3 paper plus 1 villager material,
     * giving 1 blueprint.
     */
    public record Entry(ItemStack first, ItemStack second, ItemStack result) {}

    /**
     * Null until the first all() call, and only written and read inside that synchronized method.
     */
    private static List<Entry> cache;

    private AssemblyRecipes() {
    }

    public static synchronized List<Entry> all() {
        // Later calls return the cached list, so every caller shares the same ItemStack objects;
        // the list cannot be changed, but the stacks in it are ordinary mutable ItemStacks.
        if (cache != null) {
            return cache;
        }
        List<Entry> recipes = new ArrayList<>();
        add(recipes, Items.PAPER, 3, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.VILLAGER_BLUEPRINT.get()));
        // Results can carry counts above one: here 3 iron and 3 material give 9 module frames, and
        // the gunpowder entries below give 8 head bullets or 2 body shells.
        add(recipes, Items.IRON_INGOT, 3, ModItems.VILLAGER_MATERIAL.get(), 3, new ItemStack(ModItems.MODULE_FRAME.get(), 9));
        add(recipes, Items.LEATHER, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_SEAT_FRAME.get()));
        // Same inputs as the white robe entry below (1 white wool, 1 villager material); both
        // entries are kept, with this wheel entry first in list order.
        add(recipes, Items.WHITE_WOOL, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_WHEEL.get()));
        add(recipes, Items.IRON_NUGGET, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_GEAR.get()));
        add(recipes, Items.COMPASS, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_HEAD.get()));
        add(recipes, Items.DISPENSER, 1, ModItems.VILLAGER_MATERIAL.get(), 9, new ItemStack(ModItems.MODULE_MACHINE_GUN.get()));
        add(recipes, Items.TNT, 1, ModItems.VILLAGER_MATERIAL.get(), 9, new ItemStack(ModItems.MODULE_CANNON.get()));
        add(recipes, Items.REDSTONE, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_TURRET_LIMITER.get()));
        add(recipes, Items.OAK_SIGN, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_SIGN.get()));
        add(recipes, Items.GREEN_WOOL, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_GREEN_ROBE.get()));
        // Iron ingots also start the module frame recipe, but that one needs 3 ingots and 3
        // material instead of 2 and 1.
        add(recipes, Items.IRON_INGOT, 2, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_ARMED_OUTFIT.get()));
        add(recipes, Items.WHITE_WOOL, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_WHITE_ROBE.get()));
        add(recipes, Items.PAINTING, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_EXPRESSION.get()));
        add(recipes, Items.BLUE_DYE, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_CRYING_FACE.get()));
        add(recipes, Items.BROWN_DYE, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.MODULE_BEARD.get()));
        add(recipes, Items.OAK_PLANKS, 3, ModItems.VILLAGER_MATERIAL.get(), 4, new ItemStack(ModItems.MODULE_PROPELLER.get()));
        add(recipes, Items.AMETHYST_SHARD, 10, ModItems.VILLAGER_MATERIAL.get(), 10, new ItemStack(ModItems.MODULE_UFO.get()));
        add(recipes, Items.AMETHYST_BLOCK, 4, Items.COMPASS, 1, new ItemStack(ModItems.MODULE_UFO_CORE.get()));
        add(recipes, Items.NOTE_BLOCK, 1, ModItems.VILLAGER_MATERIAL.get(), 2, new ItemStack(ModItems.MODULE_SOUND.get()));
        add(recipes, Items.GUNPOWDER, 1, ModItems.VILLAGER_MATERIAL.get(), 1, new ItemStack(ModItems.HEAD_BULLET.get(), 8));
        add(recipes, Items.GUNPOWDER, 3, ModItems.VILLAGER_MATERIAL.get(), 5, new ItemStack(ModItems.BODY_SHELL.get(), 2));
        cache = Collections.unmodifiableList(recipes);
        return cache;
    }

    private static void add(List<Entry> recipes, ItemLike first, int firstCount,
            ItemLike second, int secondCount, ItemStack result) {
        // Both inputs are wrapped in fresh stacks with the given counts, while the result stack is
        // stored exactly as passed in.
        recipes.add(new Entry(new ItemStack(first, firstCount), new ItemStack(second, secondCount), result));
    }
}
