/*
 * Implements a custom crafting recipe that accepts exactly one InkItem, one paper and one
 * eternity:scar_crystal, anywhere in the grid and nothing else. It outputs a scroll holding a
 * random spell from the scar school. The ink's rarity drives both the spell pool (spells whose
 * getMinRarity is at or below the rarity's ordinal) and the spell level (getMinLevelForRarity).
 * Every assemble call draws afresh, and each failure (no ink, empty pool, unusable scroll item)
 * yields an empty stack. The Container-typed overrides cast and delegate, and the serializer
 * carries no data.
 */
package com.brisarel;

import com.google.gson.JsonObject;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.item.InkItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/** Shapeless: 1 Ink + 1 Paper + 1 Scar Crystal -> a random scar-school Scroll at the Ink's rarity. */
public class ScarScrollRecipe extends CustomRecipe {

    /**
     * isFocus compares this against each stack's registry key, so the crystal is matched by id,
     * not by class.
     */
    public static final ResourceLocation FOCUS =
            new ResourceLocation("eternity", "scar_crystal");

    public ScarScrollRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer container, Level level) {
        // The empty stack stands for "no ink yet". A second ink is caught because this is no
        // longer empty.
        ItemStack ink = ItemStack.f_41583_;
        boolean paper = false;
        boolean focus = false;
        int used = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            // Counting happens before classification, so a fourth non-empty stack fails even if it
            // is a valid item. For example, ink, paper, crystal, paper returns false on the fourth
            // stack.
            if (++used > 3) {
                return false;
            }
            if (stack.m_41720_() instanceof InkItem) {
                if (!ink.m_41619_()) {
                    return false;
                }
                ink = stack;
            } else if (stack.m_150930_(Items.f_42516_)) { // paper
                if (paper) {
                    return false;
                }
                paper = true;
            } else if (isFocus(stack)) {
                if (focus) {
                    return false;
                }
                focus = true;
            } else {
                return false; // nothing else allowed in the grid
            }
        }
        // Three used slots plus all three flags means exactly one of each, in any positions.
        return used == 3 && !ink.m_41619_() && paper && focus;
    }

    private static boolean isFocus(ItemStack stack) {
        // A null key counts as not a focus.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.equals(FOCUS);
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        SpellRarity inkRarity = inkRarityIn(container);
        // No ink gives a null rarity, as with the null container from m_8043_, and the result is
        // an empty stack.
        if (inkRarity == null) {
            return ItemStack.f_41583_;
        }
        List<AbstractSpell> pool = affordable(inkRarity);
        if (pool.isEmpty()) {
            return ItemStack.f_41583_;
        }
        // The spell is a uniform pick: with a pool of 4, each spell has a 1 in 4 chance. Repeated
        // assemble calls on the same grid can return different spells.
        AbstractSpell spell = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        ItemStack scroll = new ItemStack(ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("irons_spellbooks", "scroll")));
        // If the scroll lookup doesn't give a usable item, the recipe produces nothing instead of
        // a bare stack.
        if (scroll.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // The level is the minimum for the ink's rarity. The container is saved onto the same
        // stack that is returned.
        ISpellContainer.createScrollContainer(spell, spell.getMinLevelForRarity(inkRarity), scroll).save(scroll);
        return scroll;
    }

    private static SpellRarity inkRarityIn(CraftingContainer container) {
        // m_8043_ calls assemble with a null container, which ends here as a null rarity.
        if (container == null) {
            return null;
        }
        for (int i = 0; i < container.m_6643_(); i++) {
            // Takes the first ink found; matches already allows only one.
            if (container.m_8020_(i).m_41720_() instanceof InkItem ink) {
                return ink.getRarity();
            }
        }
        return null;
    }

    private static List<AbstractSpell> affordable(SpellRarity inkRarity) {
        List<AbstractSpell> out = new ArrayList<>();
        // The double cast reads the supplier's registry as holding SchoolType. If the scar school
        // is missing, the pool is empty.
        SchoolType school = ((IForgeRegistry<SchoolType>)
                (IForgeRegistry<?>) SchoolRegistry.REGISTRY.get())
                .getValue(ModSchools.SCAR_ID);
        if (school == null) {
            return out;
        }
        for (AbstractSpell spell : SpellRegistry.getSpellsForSchool(school)) {
            // This compares against the ordinal, so it depends on SpellRarity's declaration order.
            // For example, an ink at ordinal 2 admits spells with min rarity 0, 1 or 2.
            if (spell != null && spell.getMinRarity() <= inkRarity.ordinal()) {
                out.add(spell);
            }
        }
        return out;
    }

    /** Number of distinct spells one ink rarity can roll. */
    public static int poolSizeFor(SpellRarity inkRarity) {
        // Rebuilds the full list on every call.
        return affordable(inkRarity).size();
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return assemble((CraftingContainer) null, registryAccess); // no fixed result without an ink, so this is empty
    }

    @Override
    public boolean m_5598_() {
        return false;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Any grid with at least three cells fits the three ingredients; a 1×2 grid does not.
        return width * height >= 3;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipes.SCAR_SCROLL.get();
    }

    // Container-typed entry points; delegate to the crafting-typed ones.
    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // Requires a CraftingContainer; other container types fail the cast.
        return assemble((CraftingContainer) container, access);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }

    public static class Serializer implements RecipeSerializer<ScarScrollRecipe> {
        /**
         * Both readers ignore their input and build a MISC recipe, so m_6178_ can write nothing
         * and a network round-trip still matches.
         */
        @Override public ScarScrollRecipe m_6729_(ResourceLocation id, JsonObject json) { return new ScarScrollRecipe(id, CraftingBookCategory.MISC); }
        @Override public ScarScrollRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) { return new ScarScrollRecipe(id, CraftingBookCategory.MISC); }
        @Override public void m_6178_(FriendlyByteBuf buf, ScarScrollRecipe recipe) {}
    }
}
