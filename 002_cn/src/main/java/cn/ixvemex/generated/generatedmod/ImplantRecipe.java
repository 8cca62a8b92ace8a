/*
 * Defines a crafting recipe that matches, assembles and reports ingredients exactly like a wrapped
 * vanilla shaped recipe, but answers with its own recipe type and serializer. Because getType
 * returns TYPE, it is found only by lookups for generated_mod:implant_crafting, not alongside
 * ordinary crafting recipes. Its data and network forms reuse the shaped recipe codecs, so a
 * definition is written just like a shaped recipe.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;

/** 委托给原版有序配方的植入体合成配方，使用独立的配方类型。 */
public final class ImplantRecipe implements CraftingRecipe {
    /**
     * Identified as generated_mod:implant_crafting; recipe lookups by type use this value to find
     * these recipes.
     */
    public static final RecipeType<ImplantRecipe> TYPE = RecipeType.simple(
            ResourceLocation.fromNamespaceAndPath("generated_mod", "implant_crafting"));
    public static final RecipeSerializer<ImplantRecipe> SERIALIZER = new Serializer();

    /**
     * All recipe behaviour is forwarded to this shaped recipe; this class adds only the type and
     * the serializer.
     */
    private final ShapedRecipe delegate;

    public ImplantRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern,
                         ItemStack result, boolean showNotification) {
        this.delegate = new ShapedRecipe(group, category, pattern, result, showNotification);
    }

    /**
     * Exposed so the serializer can encode the wrapped shaped recipe unchanged.
     */
    public ShapedRecipe delegate() {
        return delegate;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return delegate.matches(input, level);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return delegate.assemble(input, registries);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return delegate.canCraftInDimensions(width, height);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return delegate.getResultItem(registries);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }

    @Override
    public CraftingBookCategory category() {
        return delegate.category();
    }

    @Override
    public String getGroup() {
        return delegate.getGroup();
    }

    @Override
    public boolean showNotification() {
        return delegate.showNotification();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return delegate.getIngredients();
    }

    private static final class Serializer implements RecipeSerializer<ImplantRecipe> {
        /**
         * Decoding reads a normal shaped recipe and rebuilds an ImplantRecipe from its group,
         * category, pattern, result and notification flag. Encoding hands back the delegate, so
         * both directions use the vanilla layout.
         */
        private static final MapCodec<ImplantRecipe> CODEC = ShapedRecipe.Serializer.CODEC.xmap(
                shaped -> new ImplantRecipe(shaped.getGroup(), shaped.category(), shaped.pattern,
                        shaped.getResultItem(null), shaped.showNotification()),
                ImplantRecipe::delegate);

        /**
         * The network form mirrors the codec. The delegate is written with the vanilla shaped
         * stream codec, and on read a new ImplantRecipe is built from the decoded fields, so the
         * client and server copies carry the same pattern and result.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, ImplantRecipe> STREAM_CODEC = StreamCodec.of(
                (buffer, recipe) -> ShapedRecipe.Serializer.STREAM_CODEC.encode(buffer, recipe.delegate),
                buffer -> {
                    ShapedRecipe shaped = ShapedRecipe.Serializer.STREAM_CODEC.decode(buffer);
                    return new ImplantRecipe(shaped.getGroup(), shaped.category(), shaped.pattern,
                            shaped.getResultItem(null), shaped.showNotification());
                });

        @Override
        public MapCodec<ImplantRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ImplantRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
