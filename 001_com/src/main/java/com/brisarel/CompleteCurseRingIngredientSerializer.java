/*
 * Reads and writes the complete-curse-ring ingredient, which carries no settings. Both parse
 * methods ignore their input and return a new ingredient, and write puts nothing in the buffer.
 * register binds INSTANCE to ID through CraftingHelper so recipes can name the ingredient by that
 * ID.
 */
package com.brisarel;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.IIngredientSerializer;

public class CompleteCurseRingIngredientSerializer implements IIngredientSerializer<CompleteCurseRingIngredient> {

    public static final ResourceLocation ID = new ResourceLocation("eternity", "complete_curse_ring");

    /** The registered instance, which the ingredient names as its serializer. */
    public static final CompleteCurseRingIngredientSerializer INSTANCE = new CompleteCurseRingIngredientSerializer();

    @Override
    public CompleteCurseRingIngredient parse(JsonObject json) {
        return new CompleteCurseRingIngredient();
    }

    @Override
    public CompleteCurseRingIngredient parse(FriendlyByteBuf buffer) {
        return new CompleteCurseRingIngredient();
    }

    /**
     * Writes nothing, which matches parse(FriendlyByteBuf) reading nothing, so both sides of the
     * buffer stay in step.
     */
    @Override
    public void write(FriendlyByteBuf buffer, CompleteCurseRingIngredient ingredient) {
    }

    public static void register() {
        CraftingHelper.register(ID, INSTANCE);
    }
}
