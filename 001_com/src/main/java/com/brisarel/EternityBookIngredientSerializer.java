package com.brisarel;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.IIngredientSerializer;

/** Serializer for the stateless Eternity book ingredient. */
public class EternityBookIngredientSerializer implements IIngredientSerializer<EternityBookIngredient> {
    /**
     * This id has to match the ingredient type named in recipe JSON, otherwise parsing of those
     * recipes fails.
     */
    public static final ResourceLocation ID = new ResourceLocation("eternity", "eternity_book");

    /** The registered instance, which the ingredient names as its serializer. */
    public static final EternityBookIngredientSerializer INSTANCE = new EternityBookIngredientSerializer();

    @Override
    public EternityBookIngredient parse(JsonObject json) {
        // The ingredient has no settings, so both JSON and network parsing return a new default
        // instance and nothing else in the JSON is read.
        return new EternityBookIngredient();
    }

    @Override
    public EternityBookIngredient parse(FriendlyByteBuf buffer) {
        return new EternityBookIngredient();
    }

    @Override
    public void write(FriendlyByteBuf buffer, EternityBookIngredient ingredient) {
        // Stateless ingredient — nothing to sync.
    }

    /** Registers the serializer with Forge's CraftingHelper. */
    public static void register() {
        CraftingHelper.register(ID, INSTANCE);
    }
}
