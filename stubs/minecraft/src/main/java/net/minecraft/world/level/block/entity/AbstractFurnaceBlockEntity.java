// Stand-in for Minecraft's AbstractFurnaceBlockEntity (1.20.1): a furnace's three slots (input 0, fuel 1,
// result 2), its burn and cook counters, and its server tick: fuel is burnt while a recipe of its kind can
// cook the input, the input cooks for the recipe's time into the result, the recipes used are kept for the
// experience that taking the result pops.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike vanilla, this implements no WorldlyContainer, so there are no per-face slot rules such as
 * getSlotsForFace or canTakeItemThroughFace for hoppers.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    int litTime;
    int litDuration;
    int cookingProgress;
    int cookingTotalTime;
    protected final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> litTime;
                case 1 -> litDuration;
                case 2 -> cookingProgress;
                case 3 -> cookingTotalTime;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> litTime = value;
                case 1 -> litDuration = value;
                case 2 -> cookingProgress = value;
                case 3 -> cookingTotalTime = value;
                default -> { }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };
    private final Map<ResourceLocation, Integer> recipesUsed = new LinkedHashMap<>();
    private final RecipeManager.CachedCheck<Container, ? extends AbstractCookingRecipe> quickCheck;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(type, pos, state);
        this.quickCheck = RecipeManager.createCheck((RecipeType) recipeType);
        this.recipeType = recipeType;
    }

    /** A furnace standing nowhere, for a caller that only asks for burn times. */
    protected AbstractFurnaceBlockEntity() {
        this(null, BlockPos.ZERO, null, RecipeType.SMELTING);
    }

    /** Vanilla's fuel table (the fuels that the mods name). */
    public static Map<Item, Integer> getFuel() {
        Map<Item, Integer> fuel = new LinkedHashMap<>();
        fuel.put(Items.LAVA_BUCKET, 20000);
        fuel.put(Items.COAL, 1600);
        fuel.put(Items.DRIED_KELP_BLOCK, 4001);
        fuel.put(Items.OAK_LOG, 300);
        fuel.put(Items.STICK, 100);
        return fuel;
    }

    private boolean isLit() {
        return litTime > 0;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items);
        // Vanilla also reads the RecipesUsed counts here, and saveAdditional writes them; this
        // stub does neither, so recipesUsed starts empty after a load and the experience it held
        // is lost.
        litTime = tag.getInt("BurnTime");
        cookingProgress = tag.getInt("CookTime");
        cookingTotalTime = tag.getInt("CookTimeTotal");
        litDuration = getBurnDuration(items.get(1));
    }

    /** 1.21's reading, with the registries: as the 1.20 form. */
    @Override
    protected void loadAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
    }

    /** Writes what load reads, the counters and the slots (1.21's form, with the registries; what a 1.20 form adds first). */
    @Override
    protected void saveAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putShort("BurnTime", (short) litTime);
        tag.putShort("CookTime", (short) cookingProgress);
        tag.putShort("CookTimeTotal", (short) cookingTotalTime);
        ContainerHelper.saveAllItems(tag, items);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) {
            furnace.litTime--;
        }
        ItemStack fuel = furnace.items.get(1);
        boolean hasInput = !furnace.items.get(0).isEmpty();
        if (furnace.isLit() || !fuel.isEmpty() && hasInput) {
            Recipe<?> recipe = hasInput ? furnace.quickCheck.getRecipeFor(furnace, level).orElse(null) : null;
            int maxStackSize = furnace.getMaxStackSize();
            if (!furnace.isLit() && canBurn(level.registryAccess(), recipe, furnace.items, maxStackSize)) {
                furnace.litTime = furnace.getBurnDuration(fuel);
                furnace.litDuration = furnace.litTime;
                if (furnace.isLit()) {
                    changed = true;
                    if (!fuel.isEmpty()) {
                        Item remainder = fuel.getItem().getCraftingRemainingItem();
                        fuel.shrink(1);
                        if (fuel.isEmpty()) {
                            furnace.items.set(1, remainder == null ? ItemStack.EMPTY : new ItemStack(remainder));
                        }
                    }
                }
            }
            if (furnace.isLit() && canBurn(level.registryAccess(), recipe, furnace.items, maxStackSize)) {
                furnace.cookingProgress++;
                if (furnace.cookingProgress == furnace.cookingTotalTime) {
                    furnace.cookingProgress = 0;
                    furnace.cookingTotalTime = getTotalCookTime(level, furnace);
                    if (burn(level.registryAccess(), recipe, furnace.items, maxStackSize)) {
                        furnace.setRecipeUsed(new RecipeHolder<Recipe<?>>(recipe instanceof AbstractCookingRecipe cooking ? cooking.getId() : null, recipe));
                    }
                    changed = true;
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (!furnace.isLit() && furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, furnace.cookingProgress - 2);
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            state = state.setValue(AbstractFurnaceBlock.LIT, furnace.isLit());
            level.setBlock(pos, state, 3);
        }
        if (changed) {
            furnace.setChanged();
        }
    }

    private static boolean canBurn(RegistryAccess registryAccess, Recipe<?> recipe, NonNullList<ItemStack> items, int maxStackSize) {
        if (items.get(0).isEmpty() || recipe == null) {
            return false;
        }
        ItemStack result = ((Recipe<Container>) recipe).assemble(new net.minecraft.world.SimpleContainer(items.get(0)), registryAccess);
        if (result.isEmpty()) {
            return false;
        }
        ItemStack present = items.get(2);
        if (present.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItem(present, result)) {
            return false;
        }
        int sum = present.getCount() + result.getCount();
        return sum <= maxStackSize && sum <= present.getMaxStackSize() || sum <= result.getMaxStackSize();
    }

    private static boolean burn(RegistryAccess registryAccess, Recipe<?> recipe, NonNullList<ItemStack> items, int maxStackSize) {
        if (recipe == null || !canBurn(registryAccess, recipe, items, maxStackSize)) {
            return false;
        }
        ItemStack input = items.get(0);
        ItemStack result = ((Recipe<Container>) recipe).assemble(new net.minecraft.world.SimpleContainer(input), registryAccess);
        ItemStack present = items.get(2);
        if (present.isEmpty()) {
            items.set(2, result.copy());
        } else if (present.is(result.getItem())) {
            present.grow(result.getCount());
        }
        if (input.is(Items.WET_SPONGE) && !items.get(1).isEmpty() && items.get(1).is(Items.BUCKET)) {
            items.set(1, new ItemStack(Items.WATER_BUCKET));
        }
        input.shrink(1);
        return true;
    }

    /** How long the fuel burns here: vanilla's table, as the loaders' hook leaves it (NeoForge's FurnaceFuelBurnTimeEvent). */
    protected int getBurnDuration(ItemStack fuel) {
        if (fuel.isEmpty()) {
            return 0;
        }
        return standin.GameEvents.fuelBurnTime(fuel, getFuel().getOrDefault(fuel.getItem(), 0), recipeType);
    }

    private static int getTotalCookTime(Level level, AbstractFurnaceBlockEntity furnace) {
        return furnace.quickCheck.getRecipeFor(furnace, level).map(AbstractCookingRecipe::getCookingTime).orElse(200);
    }

    /** Whether it burns at all (the loaders' hook asked with no furnace kind). */
    public static boolean isFuel(ItemStack stack) {
        return standin.GameEvents.fuelBurnTime(stack, getFuel().getOrDefault(stack.getItem(), 0), null) > 0;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        ItemStack present = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameTags(present, stack);
        items.set(slot, stack);
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        if (slot == 0 && !same && level != null) {
            cookingTotalTime = getTotalCookTime(level, this);
            cookingProgress = 0;
            setChanged();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == 2) {
            return false;
        }
        if (slot != 1) {
            return true;
        }
        ItemStack fuel = items.get(1);
        return isFuel(stack) || stack.is(Items.BUCKET) && !fuel.is(Items.BUCKET);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    /** 1.21's form, by the recipe's holder; it records the recipe as the 1.20 form does. */
    public void setRecipeUsed(RecipeHolder<?> recipe) {
        setRecipeUsed(recipe == null ? null : (Recipe<?>) recipe.value());
    }

    public void setRecipeUsed(Recipe<?> recipe) {
        if (recipe instanceof AbstractCookingRecipe cooking) {
            recipesUsed.merge(cooking.getId(), 1, Integer::sum);
        }
    }

    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        // Vanilla also unlocks the returned recipes for the player through awardRecipes; here they
        // only pop experience before the counts are cleared.
        getRecipesToAwardAndPopExperience(player.serverLevel(), player.position());
        recipesUsed.clear();
    }

    public List<Recipe<?>> getRecipesToAwardAndPopExperience(ServerLevel level, Vec3 pos) {
        List<Recipe<?>> recipes = new ArrayList<>();
        for (var entry : recipesUsed.entrySet()) {
            // untyped: a mod's hook on the lookup may hand back a 1.20 recipe rather than a holder
            Optional<?> found = level.getRecipeManager().byKey(entry.getKey());
            found.ifPresent(holder -> {
                Object recipe = holder instanceof RecipeHolder<?> h ? h.value() : holder;
                recipes.add((Recipe<?>) recipe);
                createExperience(level, pos, entry.getValue(), ((AbstractCookingRecipe) recipe).getExperience());
            });
        }
        return recipes;
    }

    private static void createExperience(ServerLevel level, Vec3 pos, int count, float experience) {
        int whole = (int) Math.floor(count * experience);
        float part = count * experience - whole;
        if (part != 0.0F && Math.random() < part) {
            whole++;
        }
        ExperienceOrb.award(level, pos, whole);
    }

    @Override
    protected Component getDefaultName() {
        // In vanilla each furnace kind names itself; here any kind that does not override this
        // gets the furnace's name.
        return Component.translatable("container.furnace");
    }

    /** A furnace's menu (the blast furnace and smoker show their own). */
    @Override
    protected net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory) {
        return new net.minecraft.world.inventory.FurnaceMenu(containerId, inventory, this, dataAccess);
    }
}
