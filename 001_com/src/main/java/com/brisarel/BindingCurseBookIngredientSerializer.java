/*
 * Serializes an ingredient that carries no state. Both parse methods ignore their JSON or buffer
 * input and return a new BindingCurseBookIngredient, and write emits nothing, so the reading and
 * writing sides agree on zero bytes. register must run to bind the id eternity:binding_curse_book
 * to INSTANCE through CraftingHelper.
 */
package com.brisarel;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.IIngredientSerializer;

/**
 * Serializer for the stateless {@link BindingCurseBookIngredient}.
 */
public class BindingCurseBookIngredientSerializer implements IIngredientSerializer<BindingCurseBookIngredient> {

    public static final ResourceLocation ID = new ResourceLocation("eternity", "binding_curse_book");

    /** The registered instance, which the ingredient names as its serializer. */
    public static final BindingCurseBookIngredientSerializer INSTANCE = new BindingCurseBookIngredientSerializer();

    @Override
    public BindingCurseBookIngredient parse(JsonObject json) {
        // The JSON object is not read at all, so any extra fields in a recipe entry are ignored.
        return new BindingCurseBookIngredient();
    }

    @Override
    public BindingCurseBookIngredient parse(FriendlyByteBuf buffer) {
        return new BindingCurseBookIngredient();
    }

    @Override
    public void write(FriendlyByteBuf buffer, BindingCurseBookIngredient ingredient) {
        // Stateless - nothing to write.
    }

    public static void register() {
        // Registers the shared INSTANCE under ID, the same object that
        // BindingCurseBookIngredient.getSerializer returns.
        CraftingHelper.register(ID, INSTANCE);
    }
}
