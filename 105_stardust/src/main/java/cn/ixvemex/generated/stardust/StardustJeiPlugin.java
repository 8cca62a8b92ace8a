/*
 * Registers two custom recipe kinds with JEI, a 3x3 infusion grid and a single-input energy
 * furnace, and fills them with hard-coded recipes. The static RecipeType constants tie the
 * category, recipe, catalyst and click-area registrations together, so each recipe list shows up
 * under the matching category and screen. Infusion recipes are built by small factory helpers that
 * all produce a nine-slot input array in row-major order; recipes that use items from Botania,
 * Twilight Forest or the Aether are added only when those items resolve at registration time. The
 * nested categories turn each recipe into slot positions and draw its translated name and cost
 * text.
 */
package cn.ixvemex.generated.stardust;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.fml.ModList;

/**
 * Found by JEI through the annotation; each override below is called by JEI with its own
 * registration object.
 */
@JeiPlugin
public final class StardustJeiPlugin implements IModPlugin {
    /**
     * The namespace and path form the category id, and the class ties the type to InfusionRecipe;
     * the same constant must be passed to the category, addRecipes, the catalyst and the click
     * area, or recipes would not be listed in that category.
     */
    public static final RecipeType<InfusionRecipe> INFUSION_TYPE = RecipeType.create("stardust", "star_infusion", InfusionRecipe.class);
    public static final RecipeType<FurnaceRecipe> FURNACE_TYPE = RecipeType.create("stardust", "star_energy", FurnaceRecipe.class);

    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("stardust", "jei_plugin");
    }

    /**
     * Both categories share the JEI slot drawable taken from this helper as their icon.
     */
    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new InfusionCategory(guiHelper), new FurnaceCategory(guiHelper));
    }

    /**
     * The lists are rebuilt on every call, so optional-mod checks inside them reflect the mod list
     * at the time JEI registers recipes.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(INFUSION_TYPE, infusionRecipes());
        registration.addRecipes(FURNACE_TYPE, furnaceRecipes());
    }

    /**
     * Makes the table and furnace items show up as the workstations for their recipe type.
     */
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(StardustItems.STAR_INFUSION_TABLE.get(), INFUSION_TYPE);
        registration.addRecipeCatalyst(StardustItems.STAR_ENERGY_FURNACE.get(), FURNACE_TYPE);
    }

    /**
     * Each rectangle is x, y, width, height in the screen's own coordinates; clicking inside the
     * 24x17 area opens that screen's recipe type.
     */
    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addRecipeClickArea(StarInfusionTableScreen.class, 99, 48, 24, 17, INFUSION_TYPE);
        registration.addRecipeClickArea(StarEnergyFurnaceScreen.class, 93, 40, 24, 17, FURNACE_TYPE);
    }

    /**
     * Collects the base recipes, then appends dust-cost recipes and compat recipes whose
     * ingredients resolve. The List.of result is copied into an ArrayList because List.of is
     * immutable and later steps add to it.
     */
    private static List<InfusionRecipe> infusionRecipes() {
        List<InfusionRecipe> recipes = new ArrayList<>(List.of(
                pattern("ascension_platform", new ItemStack(StardustItems.ASCENSION_PLATFORM.get()), true,
                        "GJG", "ISI", "III",
                        'G', Items.f_41904_, 'J', Items.f_42415_, 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', StardustItems.NIGHTGLOW_WATER_BUCKET.get()),
                pattern("star_iron_sword", new ItemStack(StardustItems.STAR_IRON_SWORD.get()), true,
                        " I ", " I ", " S ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', StardustItems.STAR_WOOD_STICK.get()),
                pattern("star_iron_pickaxe", new ItemStack(StardustItems.STAR_IRON_PICKAXE.get()), true,
                        "III", " S ", " S ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', StardustItems.STAR_WOOD_STICK.get()),
                pattern("star_iron_axe", new ItemStack(StardustItems.STAR_IRON_AXE.get()), true,
                        "II ", "IS ", " S ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', StardustItems.STAR_WOOD_STICK.get()),
                pattern("star_iron_shovel", new ItemStack(StardustItems.STAR_IRON_SHOVEL.get()), true,
                        " I ", " S ", " S ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', StardustItems.STAR_WOOD_STICK.get()),
                pattern("star_iron_hoe", new ItemStack(StardustItems.STAR_IRON_HOE.get()), true,
                        "II ", " S ", " S ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', StardustItems.STAR_WOOD_STICK.get()),
                pattern("star_lamp", new ItemStack(StardustItems.STAR_LAMP.get()), true,
                        "ISI", "SBS", "ISI", 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', StardustItems.STAR_WOOD_STICK.get(), 'B', StardustItems.NIGHTGLOW_WATER_BOTTLE.get()),
                pattern("mirror_star_basin", new ItemStack(StardustItems.MIRROR_STAR_BASIN.get()), false,
                        "IPI", "III", "   ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'P', Items.f_42027_),
                pattern("star_gathering_mirror", new ItemStack(StardustItems.STAR_GATHERING_MIRROR.get()), false,
                        " G ", "S S", "TIT", 'G', Items.f_41904_, 'S', StardustItems.STAR_WOOD_STICK.get(), 'I', StardustItems.STAR_IRON_INGOT.get(), 'T', Items.f_151052_),
                shaped("star_iron_block", new ItemStack(StardustItems.STAR_IRON_BLOCK.get()),
                        "III", "III", "III", 'I', StardustItems.STAR_IRON_INGOT.get()),
                single("star_iron_block_uncraft", new ItemStack(StardustItems.STAR_IRON_BLOCK.get()), new ItemStack(StardustItems.STAR_IRON_INGOT.get(), 9)),
                single("star_wood_planks", new ItemStack(StardustItems.STAR_WOOD.get()), new ItemStack(StardustItems.STAR_WOOD_PLANKS.get(), 4)),
                pair("star_wood_stick", new ItemStack(StardustItems.STAR_WOOD_PLANKS.get()), new ItemStack(StardustItems.STAR_WOOD_STICK.get(), 4))
        ));
        // The cost passed here is stored as is, so this recipe shows a cost of 9 rather than the 1
        // used by pattern(..., true, ...).
        recipes.add(patternDust("star_bond_thread", new ItemStack(StardustItems.STAR_BOND_THREAD.get()), 9,
                "aba", "ece", "ddd", 'b', Items.f_42415_, 'c', Items.f_42401_, 'd', StardustItems.STAR_IRON_INGOT.get(), 'e', StardustItems.STARDUST_FLASK.get()));
        // The air rune is looked up once and shared by both Botania recipes below; if it is
        // missing, neither is added.
        Item nimbus = itemOrNull("botania", "super_cloud_pendant");
        Item airRune = itemOrNull("botania", "rune_air");
        if (nimbus != null && airRune != null) {
            recipes.add(patternDust("nebula_amulet", new ItemStack(StardustItems.NEBULA_AMULET.get()), 8,
                    " I ", "FDF", " R ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'F', Items.f_42402_, 'D', nimbus, 'R', airRune));
        }
        Item dodgeRing = itemOrNull("botania", "dodge_ring");
        if (dodgeRing != null && airRune != null) {
            recipes.add(patternDust("flash_star_ring", new ItemStack(StardustItems.FLASH_STAR_RING.get()), 8,
                    " S ", "IRD", " S ", 'I', StardustItems.STAR_IRON_INGOT.get(), 'S', Items.f_42401_, 'R', dodgeRing, 'D', airRune));
        }
        // The null check on the compat holder comes first, so the .get() calls below only run when
        // the holder is set; the ingots are then looked up because the mod being loaded does not
        // by itself make those ids present.
        if (GeneratedMod.twilightForestLoaded() && StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT != null) {
            Item ironwoodIngot = itemOrNull("twilightforest", "ironwood_ingot");
            Item steeleafIngot = itemOrNull("twilightforest", "steeleaf_ingot");
            if (ironwoodIngot != null && steeleafIngot != null) {
                recipes.add(patternDust("star_steeleaf_ironwood_ingot", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT.get()), 1,
                        "IJS", "   ", "   ", 'I', ironwoodIngot, 'J', steeleafIngot, 'S', StardustItems.STAR_IRON_INGOT.get()));
                // One stick and one ingot stack are shared as keys by the five tool patterns;
                // patternInputs places its own m_41777_ result in each slot rather than these
                // objects.
                ItemStack starStick = new ItemStack(StardustItems.STAR_WOOD_STICK.get());
                ItemStack ssIngot = new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT.get());
                recipes.add(patternDust("star_steeleaf_ironwood_sword", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SWORD.get()), 2,
                        " I ", " I ", " S ", 'I', ssIngot, 'S', starStick));
                recipes.add(patternDust("star_steeleaf_ironwood_pickaxe", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_PICKAXE.get()), 3,
                        "III", " S ", " S ", 'I', ssIngot, 'S', starStick));
                recipes.add(patternDust("star_steeleaf_ironwood_axe", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_AXE.get()), 3,
                        "II ", "IS ", " S ", 'I', ssIngot, 'S', starStick));
                recipes.add(patternDust("star_steeleaf_ironwood_shovel", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SHOVEL.get()), 1,
                        " I ", " S ", " S ", 'I', ssIngot, 'S', starStick));
                recipes.add(patternDust("star_steeleaf_ironwood_hoe", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_HOE.get()), 2,
                        "II ", " S ", " S ", 'I', ssIngot, 'S', starStick));

                // Runs only when both ingots resolved, so these alternative recipes never appear
                // without the pattern recipes above.
                addStarSteeleafThreeToolRecipes(recipes);
            }
        }
        // Each of the three accessories is checked on its own, so a missing Aether item drops only
        // its pair of recipes.
        if (GeneratedMod.aetherLoaded() && StardustAetherCompat.STAR_IRON_GLOVES != null) {
            Item aeGloves = itemOrNull("aether", "iron_gloves");
            Item aePendant = itemOrNull("aether", "iron_pendant");
            Item aeRing = itemOrNull("aether", "iron_ring");
            // Built once and used as the key for the plain recipes of all three accessories.
            ItemStack ingot = new ItemStack(StardustItems.STAR_IRON_INGOT.get());
            // The upgrade recipe puts the Aether item alone in the centre slot (row 2, column 2,
            // array index 4).
            if (aeGloves != null) {
                recipes.add(patternDust("star_iron_gloves_upgrade", new ItemStack(StardustAetherCompat.STAR_IRON_GLOVES.get()), 4,
                        "   ", " a ", "   ", 'a', aeGloves));
                recipes.add(patternDust("star_iron_gloves", new ItemStack(StardustAetherCompat.STAR_IRON_GLOVES.get()), 2,
                        "I I", "   ", "   ", 'I', ingot));
            }
            if (aePendant != null) {
                recipes.add(patternDust("star_iron_pendant_upgrade", new ItemStack(StardustAetherCompat.STAR_IRON_PENDANT.get()), 2,
                        "   ", " a ", "   ", 'a', aePendant));
                recipes.add(patternDust("star_iron_pendant", new ItemStack(StardustAetherCompat.STAR_IRON_PENDANT.get()), 1,
                        "SSS", "S S", " I ", 'S', Items.f_42401_, 'I', ingot));
            }
            if (aeRing != null) {
                recipes.add(patternDust("star_iron_ring_upgrade", new ItemStack(StardustAetherCompat.STAR_IRON_RING.get()), 8,
                        "   ", " a ", "   ", 'a', aeRing));
                recipes.add(patternDust("star_iron_ring", new ItemStack(StardustAetherCompat.STAR_IRON_RING.get()), 4,
                        " I ", "I I", " I ", 'I', ingot));
            }
        }
        return recipes;
    }

    /**
     * Adds one three-item recipe per tool whose ironwood and steeleaf versions both resolve, each
     * also using the matching star iron tool; each tool pair is checked on its own, so any subset
     * may be added.
     */
    private static void addStarSteeleafThreeToolRecipes(List<InfusionRecipe> recipes) {
        Item ironwoodSword = itemOrNull("twilightforest", "ironwood_sword");
        Item steeleafSword = itemOrNull("twilightforest", "steeleaf_sword");
        Item ironwoodPickaxe = itemOrNull("twilightforest", "ironwood_pickaxe");
        Item steeleafPickaxe = itemOrNull("twilightforest", "steeleaf_pickaxe");
        Item ironwoodAxe = itemOrNull("twilightforest", "ironwood_axe");
        Item steeleafAxe = itemOrNull("twilightforest", "steeleaf_axe");
        Item ironwoodShovel = itemOrNull("twilightforest", "ironwood_shovel");
        Item steeleafShovel = itemOrNull("twilightforest", "steeleaf_shovel");
        Item ironwoodHoe = itemOrNull("twilightforest", "ironwood_hoe");
        Item steeleafHoe = itemOrNull("twilightforest", "steeleaf_hoe");
        if (ironwoodSword != null && steeleafSword != null) {
            recipes.add(unorderedThreeDust("star_steeleaf_ironwood_sword_shape", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SWORD.get()), 4,
                    ironwoodSword, steeleafSword, StardustItems.STAR_IRON_SWORD.get()));
        }
        if (ironwoodPickaxe != null && steeleafPickaxe != null) {
            recipes.add(unorderedThreeDust("star_steeleaf_ironwood_pickaxe_shape", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_PICKAXE.get()), 6,
                    ironwoodPickaxe, steeleafPickaxe, StardustItems.STAR_IRON_PICKAXE.get()));
        }
        if (ironwoodAxe != null && steeleafAxe != null) {
            recipes.add(unorderedThreeDust("star_steeleaf_ironwood_axe_shape", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_AXE.get()), 6,
                    ironwoodAxe, steeleafAxe, StardustItems.STAR_IRON_AXE.get()));
        }
        if (ironwoodShovel != null && steeleafShovel != null) {
            recipes.add(unorderedThreeDust("star_steeleaf_ironwood_shovel_shape", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SHOVEL.get()), 2,
                    ironwoodShovel, steeleafShovel, StardustItems.STAR_IRON_SHOVEL.get()));
        }
        if (ironwoodHoe != null && steeleafHoe != null) {
            recipes.add(unorderedThreeDust("star_steeleaf_ironwood_hoe_shape", new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_HOE.get()), 4,
                    ironwoodHoe, steeleafHoe, StardustItems.STAR_IRON_HOE.get()));
        }
    }

    /**
     * Returns null when the mod namespace is not loaded, when the id is not in the item registry,
     * or when the lookup gives null or Items.f_41852_, so callers only need one null check.
     */
    private static Item itemOrNull(String namespace, String path) {
        // Checking the mod list first skips the registry lookup for mods that are absent.
        if (!ModList.get().isLoaded(namespace)) {
            return null;
        }
        ResourceLocation rl = new ResourceLocation(namespace, path);
        // The containsKey-style check runs before the lookup, so an unknown id returns null
        // instead of whatever value the registry lookup would give for it.
        if (!BuiltInRegistries.f_257033_.m_7804_(rl)) {
            return null;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(rl);
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /**
     * Each entry gives input, output, dust cost and processing time in ticks; the star_wood entry
     * uses an item-tag Ingredient and so goes through the constructor that leaves the stack list
     * empty.
     */
    private static List<FurnaceRecipe> furnaceRecipes() {
        return List.of(
                new FurnaceRecipe("star_iron_ingot", List.of(new ItemStack(Items.f_42416_)), new ItemStack(StardustItems.STAR_IRON_INGOT.get()), 1, 160),
                new FurnaceRecipe("star_iron_block", List.of(new ItemStack(Items.f_41913_)), new ItemStack(StardustItems.STAR_IRON_BLOCK.get()), 9, 1280),
                new FurnaceRecipe("star_wood", Ingredient.m_204132_(ItemTags.f_13182_), new ItemStack(StardustItems.STAR_WOOD.get()), 1, 160),
                new FurnaceRecipe("pure_mixture", List.of(new ItemStack(StardustItems.NIGHTGLOW_WATER_BOTTLE.get())), new ItemStack(GeneratedMod.PURE_MIXTURE.get()), 1, 160),
                new FurnaceRecipe("stardust_flask", List.of(new ItemStack(Items.f_42590_)), new ItemStack(StardustItems.STARDUST_FLASK.get()), 8, 160)
        );
    }

    /**
     * The boolean becomes a dust cost of 1 when true and 0 when false through the InfusionRecipe
     * constructor.
     */
    private static InfusionRecipe pattern(String name, ItemStack output, boolean requiresDust, String row1, String row2, String row3, Object... keys) {
        ItemStack[] inputs = patternInputs(row1, row2, row3, keys);
        return new InfusionRecipe(name, inputs, output, requiresDust);
    }

    /**
     * Same grid building as pattern, but with an explicit dust cost that is stored unchanged.
     */
    private static InfusionRecipe patternDust(String name, ItemStack output, int dustCost, String row1, String row2, String row3, Object... keys) {
        ItemStack[] inputs = patternInputs(row1, row2, row3, keys);
        return new InfusionRecipe(name, inputs, output, dustCost);
    }

    /**
     * Fills slots 0, 1 and 2, the top row, in argument order and leaves the other six as
     * ItemStack.f_41583_; each argument may be an ItemStack, an Item or a Supplier of an Item.
     */
    private static InfusionRecipe unorderedThreeDust(String name, ItemStack output, int dustCost, Object first, Object second, Object third) {
        ItemStack[] inputs = new ItemStack[9];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = ItemStack.f_41583_;
        }
        inputs[0] = itemStack(first);
        inputs[1] = itemStack(second);
        inputs[2] = itemStack(third);
        return new InfusionRecipe(name, inputs, output, dustCost);
    }

    /**
     * Turns three three-character rows and alternating key/value pairs into a row-major array of
     * nine stacks. Keys must be chars followed by an item value, so the pair count must be even;
     * an odd count runs past the end of keys, and a non-char key fails the cast. Each row must
     * have at least three characters or charAt throws.
     */
    private static ItemStack[] patternInputs(String row1, String row2, String row3, Object... keys) {
        ItemStack[] inputs = new ItemStack[9];
        // Every slot starts as ItemStack.f_41583_, so characters with no key, such as spaces,
        // leave that filler in place.
        for (int i = 0; i < 9; i++) {
            inputs[i] = ItemStack.f_41583_;
        }
        // Steps by two to read a key and its value; if a character is keyed twice, the later pair
        // overwrites the earlier slots.
        for (int i = 0; i < keys.length; i += 2) {
            char key = (char) keys[i];
            ItemStack stack = itemStack(keys[i + 1]);
            for (int index = 0; index < 9; index++) {
                // Index / 3 picks the row and index % 3 the column; for example index 7 reads row3
                // at column 1.
                String row = index / 3 == 0 ? row1 : index / 3 == 1 ? row2 : row3;
                if (row.charAt(index % 3) == key) {
                    // Every matching cell gets its own m_41777_ result instead of sharing the one
                    // stack object.
                    inputs[index] = stack.m_41777_();
                }
            }
        }
        return inputs;
    }

    /**
     * Dust-free shorthand for pattern, used for recipes that need no dust.
     */
    private static InfusionRecipe shaped(String name, ItemStack output, String row1, String row2, String row3, Object... keys) {
        return pattern(name, output, false, row1, row2, row3, keys);
    }

    /**
     * Puts the input only in the centre slot, index 4, and needs no dust.
     */
    private static InfusionRecipe single(String name, ItemStack input, ItemStack output) {
        ItemStack[] inputs = new ItemStack[9];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = ItemStack.f_41583_;
        }
        inputs[4] = input.m_41777_();
        return new InfusionRecipe(name, inputs, output, false);
    }

    /**
     * Fills index 1 (top middle) and index 4 (centre), a vertical pair in the middle column.
     */
    private static InfusionRecipe pair(String name, ItemStack input, ItemStack output) {
        ItemStack[] inputs = new ItemStack[9];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = ItemStack.f_41583_;
        }
        inputs[1] = input.m_41777_();
        inputs[4] = input.m_41777_();
        return new InfusionRecipe(name, inputs, output, false);
    }

    /**
     * An ItemStack is returned as passed, while an Item or a Supplier that yields an Item is
     * wrapped in a new single-count stack.
     */
    private static ItemStack itemStack(Object value) {
        if (value instanceof ItemStack stack) {
            return stack;
        }
        if (value instanceof Item item) {
            return new ItemStack(item);
        }
        // A Supplier whose value is not an Item falls through to the exception below, as do null
        // and any other type.
        if (value instanceof Supplier<?> supplier && supplier.get() instanceof Item supplied) {
            return new ItemStack(supplied);
        }
        // Throwing here fails JEI registration with the value named in the message.
        throw new IllegalArgumentException("Unsupported JEI item: " + value);
    }

    /**
     * Infusion layout: a 3x3 input grid of 18-pixel cells in the top-left, the output to the
     * right, and two text lines below.
     */
    private static final class InfusionCategory extends AbstractRecipeCategory<InfusionRecipe> {
        private InfusionCategory(IGuiHelper guiHelper) {
            // 150x86 fits the 54-pixel-high grid plus two text lines at y 62 and 73.
            super(INFUSION_TYPE, Component.m_237115_("jei.stardust.infusion_category"), guiHelper.getSlotDrawable(), 150, 86);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, InfusionRecipe recipe, IFocusGroup focuses) {
            // Slot i is drawn at column i % 3 and row i / 3, 18 pixels apart; index 5, for
            // example, lands at x 36, y 18.
            for (int i = 0; i < recipe.inputs().length; i++) {
                ItemStack input = recipe.inputs()[i];
                if (!input.m_41619_()) {
                    // Slots whose stack reports m_41619_() are skipped, so unused grid cells get
                    // no slot or background.
                    builder.addInputSlot((i % 3) * 18, (i / 3) * 18).setStandardSlotBackground().addItemStack(input);
                }
            }
            // y 27 places the output between the grid's top and bottom, which span y 0 to 54.
            builder.addOutputSlot(108, 27).setOutputSlotBackground().addItemStack(recipe.output());
        }

        @Override
        public void draw(InfusionRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            // The recipe name is used as part of a translation key, so each recipe needs a
            // matching language entry.
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("jei.stardust.recipe." + recipe.name()), 0, 62, 0xFF404040, false);
            // The cost line appears only for positive costs, so recipes built with requiresDust
            // false show no cost.
            if (recipe.dustCost() > 0) {
                graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237110_("jei.stardust.infusion_cost", recipe.dustCost()), 0, 73, 0xFF6A6A6A, false);
            }
        }
    }

    /**
     * Furnace layout: one input slot at x 20 and one output at x 106 on the same row, with two
     * text lines under them.
     */
    private static final class FurnaceCategory extends AbstractRecipeCategory<FurnaceRecipe> {
        private FurnaceCategory(IGuiHelper guiHelper) {
            super(FURNACE_TYPE, Component.m_237115_("jei.stardust.furnace_category"), guiHelper.getSlotDrawable(), 150, 60);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, FurnaceRecipe recipe, IFocusGroup focuses) {
            // An empty stack list marks a recipe made from an Ingredient alone, so the slot shows
            // the Ingredient's items; otherwise the stacks are listed directly.
            if (recipe.inputs().isEmpty()) {
                builder.addInputSlot(20, 10).setStandardSlotBackground().addIngredients(recipe.ingredient);
            } else {
                builder.addInputSlot(20, 10).setStandardSlotBackground().addItemStacks(recipe.inputs());
            }
            builder.addOutputSlot(106, 10).setOutputSlotBackground().addItemStack(recipe.output());
        }

        @Override
        public void draw(FurnaceRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("jei.stardust.recipe." + recipe.name()), 0, 38, 0xFF404040, false);
            // Processing time is in ticks and is shown in whole seconds by integer division by 20:
            // 160 gives 8 and 1280 gives 64.
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237110_("jei.stardust.furnace_cost",
                    recipe.dustCost(), recipe.processingTime() / 20), 0, 49, 0xFF6A6A6A, false);
        }
    }

    /**
     * Holds a name, nine row-major input stacks, an output and a dust cost; the array is returned
     * from inputs() as stored.
     */
    public static final class InfusionRecipe {
        private final String name;
        private final ItemStack[] inputs;
        private final ItemStack output;
        private final int dustCost;

        /**
         * Turns the boolean flag into a cost of 1 or 0 so both constructors end in one dust-cost
         * field.
         */
        private InfusionRecipe(String name, ItemStack[] inputs, ItemStack output, boolean requiresDust) {
            this(name, inputs, output, requiresDust ? 1 : 0);
        }

        private InfusionRecipe(String name, ItemStack[] inputs, ItemStack output, int dustCost) {
            this.name = name;
            this.inputs = inputs;
            this.output = output;
            this.dustCost = dustCost;
        }

        public String name() {
            return name;
        }

        public ItemStack[] inputs() {
            return inputs;
        }

        public ItemStack output() {
            return output;
        }

        public int dustCost() {
            return dustCost;
        }
    }

    /**
     * Holds either an explicit list of input stacks with an Ingredient built from them, or an
     * Ingredient with an empty list; the category relies on the list being empty to tell the two
     * apart.
     */
    public static final class FurnaceRecipe {
        private final String name;
        private final List<ItemStack> inputs;
        private final Ingredient ingredient;
        private final ItemStack output;
        private final int dustCost;
        private final int processingTime;

        /**
         * Builds the Ingredient from the same stacks, so both fields describe the same inputs.
         */
        private FurnaceRecipe(String name, List<ItemStack> inputs, ItemStack output, int dustCost, int processingTime) {
            this(name, inputs, Ingredient.m_43927_(inputs.toArray(ItemStack[]::new)), output, dustCost, processingTime);
        }

        /**
         * Leaves the list empty so setRecipe falls back to showing this Ingredient.
         */
        private FurnaceRecipe(String name, Ingredient ingredient, ItemStack output, int dustCost, int processingTime) {
            this(name, List.of(), ingredient, output, dustCost, processingTime);
        }

        /**
         * Every other constructor ends here; the fields are final and set only once.
         */
        private FurnaceRecipe(String name, List<ItemStack> inputs, Ingredient ingredient, ItemStack output, int dustCost, int processingTime) {
            this.name = name;
            this.inputs = inputs;
            this.ingredient = ingredient;
            this.output = output;
            this.dustCost = dustCost;
            this.processingTime = processingTime;
        }

        public String name() {
            return name;
        }

        public List<ItemStack> inputs() {
            return inputs;
        }

        public ItemStack output() {
            return output;
        }

        public int dustCost() {
            return dustCost;
        }

        public int processingTime() {
            return processingTime;
        }
    }
}
