/*
 * Runs a 14-slot processing station powered by stored mana, with a 3x3 input grid, four output
 * slots and one fuel slot. Each call to serverTick first turns fuel crystals into mana. It then
 * picks one job in a fixed priority: an element plating job, then an enchanted book upgrade, then
 * the first matching entry of a static recipe table. That job's progress advances while enough
 * mana is held, and when it reaches the job's tick count the inputs are consumed, the outputs or
 * in-place changes are applied and the mana cost is deducted. Progress, total, fuel progress and
 * mana reach the menu through a ContainerData view and are saved to NBT with the items and the
 * active job id.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Acts as its own Container for the menu and for hoppers or other callers, so all slot access goes
 * through the single items list below.
 */
public final class CrystalProcessorBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * Slot ranges are half-open: grid slots 0 to 8 with slot 4 as the centre, outputs 9 to 12,
     * fuel 13; SLOT_COUNT must stay one past the fuel slot, because the items list is sized from
     * it.
     */
    public static final int INPUT_START = 0;
    public static final int INPUT_END = 9;
    public static final int OUTPUT_START = 9;
    public static final int OUTPUT_END = 13;
    public static final int FUEL_SLOT = 13;
    public static final int SLOT_COUNT = 14;
    /**
     * Upper bound for stored mana; digestFuel, addMana, setMana, the data view and NBT loading all
     * clamp to it.
     */
    public static final int MAX_MANA = 20_000;
    /**
     * Number of digest steps a fuel item needs before one of it is eaten and its mana value is
     * added.
     */
    public static final int FUEL_DIGEST_TICKS = 100;
    /**
     * Tick count used for the five simple crystal recipes and shown as the total while nothing
     * matches.
     */
    public static final int DEFAULT_PROCESS_TICKS = 80;
    /**
     * Built once when the class loads; order matters because findRecipe returns the first match,
     * so an earlier recipe shadows any later one that the same grid would also satisfy.
     */
    private static final List<ProcessRecipe> RECIPES = createRecipes();

    /**
     * Replaced wholesale in loadAdditional, so other code must read it through this field and not
     * keep a reference.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Ticks the active job has advanced; reset to 0 when the job changes, when mana runs short or
     * when the job completes.
     */
    private int processProgress;
    /**
     * Tick count of the active job, kept for display through the data view; it is never used to
     * decide completion, which uses the job's own tick count.
     */
    private int processTotal = DEFAULT_PROCESS_TICKS;
    private int fuelProgress;
    private int mana;
    /**
     * Id of the job being worked on, or the empty string when none; a change of id is what resets
     * progress.
     */
    private String activeRecipe = "";
    /**
     * Five-value view for menu sync: index 0 progress, 1 total, 2 fuel progress, 3 the constant
     * digest length, 4 mana; unknown indexes read as 0.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case 0 -> processProgress;
                case 1 -> processTotal;
                case 2 -> fuelProgress;
                case 3 -> FUEL_DIGEST_TICKS;
                case 4 -> mana;
                default -> 0;
            };
        }

        // Index 3 is a constant, so writes to it fall to the default branch and are dropped; total
        // is kept at least 1 and mana inside 0 to MAX_MANA.
        @Override public void set(int index, int value) {
            switch (index) {
                case 0 -> processProgress = value;
                case 1 -> processTotal = Math.max(1, value);
                case 2 -> fuelProgress = value;
                case 4 -> mana = Math.max(0, Math.min(MAX_MANA, value));
                default -> {}
            }
        }

        // Must equal the number of readable indexes in get, since the menu syncs exactly this many
        // values.
        @Override public int getCount() {
            return 5;
        }
    };

    public CrystalProcessorBlockEntity(BlockPos pos, BlockState state) {
        super(GeneratedMod.CRYSTAL_PROCESSOR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Each call advances at most one job kind: the plating and book branches return early, so a
     * grid that forms a plating job never reaches the book or recipe checks. Mana is checked
     * against the full cost every tick but deducted only on completion, and a shortfall resets
     * progress to 0 rather than pausing it.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CrystalProcessorBlockEntity entity) {
        // Fuel is digested before any job is chosen, so mana gained on this call can already let
        // the job advance on the same call.
        boolean changed = entity.digestFuel();
        // A non-null plating job takes precedence over book upgrades and table recipes.
        ElementPlating.PlatingJob plating = ElementPlating.findJob(entity.items);
        if (plating != null) {
            // Switching to a different job discards partial progress; the same id on later calls
            // keeps counting.
            if (!entity.activeRecipe.equals(plating.recipeId())) {
                entity.activeRecipe = plating.recipeId();
                entity.processProgress = 0;
                entity.processTotal = plating.ticks();
                changed = true;
            }
            // Example: with manaCost 300 and mana 300 the job advances each call, and after
            // finishPlating mana becomes 0.
            if (entity.mana >= plating.manaCost()) {
                // Reassigned on every advancing call so the total seen through the data view
                // matches the job even if a loaded or synced value differed.
                entity.processTotal = plating.ticks();
                ++entity.processProgress;
                changed = true;
                if (entity.processProgress >= plating.ticks()) {
                    entity.finishPlating(plating);
                    // The completion sound is skipped when the block entity was removed during
                    // completion.
                    if (!entity.isRemoved()) {
                        level.playSound(null, pos, GeneratedMod.CRYSTAL_PROCESS_COMPLETE.get(), SoundSource.BLOCKS, 0.9f,
                                0.92f + level.random.nextFloat() * 0.16f);
                    }
                }
            } else if (entity.processProgress != 0) {
                // Not enough mana drops progress back to 0 instead of holding it.
                entity.processProgress = 0;
                changed = true;
            }
            if (changed) {
                entity.setChanged();
            }
            // Returning here keeps the book and recipe branches from running while a plating job
            // exists.
            return;
        }
        // Checked only when no plating job was found; it follows the same advance, reset and
        // complete steps as the plating branch.
        EnchantBookUpgrade.Job enchantBook = EnchantBookUpgrade.findJob(entity.items);
        if (enchantBook != null) {
            if (!entity.activeRecipe.equals(enchantBook.recipeId())) {
                entity.activeRecipe = enchantBook.recipeId();
                entity.processProgress = 0;
                entity.processTotal = enchantBook.ticks();
                changed = true;
            }
            if (entity.mana >= enchantBook.manaCost()) {
                entity.processTotal = enchantBook.ticks();
                ++entity.processProgress;
                changed = true;
                if (entity.processProgress >= enchantBook.ticks()) {
                    entity.finishBookUpgrade(enchantBook);
                    if (!entity.isRemoved()) {
                        level.playSound(null, pos, GeneratedMod.CRYSTAL_PROCESS_COMPLETE.get(), SoundSource.BLOCKS, 0.9f,
                                0.92f + level.random.nextFloat() * 0.16f);
                    }
                }
            } else if (entity.processProgress != 0) {
                entity.processProgress = 0;
                changed = true;
            }
            if (changed) {
                entity.setChanged();
            }
            return;
        }
        // Fallback path through the static table; unlike the two job kinds above, it also requires
        // room in the output slots.
        ProcessRecipe recipe = entity.findRecipe();
        // With no recipe the id is empty, so an idle grid still resets progress when the previous
        // job's items are removed.
        String recipeId = recipe == null ? "" : recipe.id();
        if (!entity.activeRecipe.equals(recipeId)) {
            entity.activeRecipe = recipeId;
            entity.processProgress = 0;
            // While idle the displayed total returns to DEFAULT_PROCESS_TICKS.
            entity.processTotal = recipe == null ? DEFAULT_PROCESS_TICKS : recipe.processTicks();
            changed = true;
        }
        // All three conditions must hold on the same call; if the outputs fill up mid-job,
        // progress is reset to 0 just as for missing mana.
        if (recipe != null && entity.mana >= recipe.manaCost() && entity.canFitOutputs(recipe)) {
            entity.processTotal = recipe.processTicks();
            ++entity.processProgress;
            changed = true;
            if (entity.processProgress >= recipe.processTicks()) {
                // finish may destroy the processor, which is why the sound below checks isRemoved.
                entity.finish(recipe);
                if (!entity.isRemoved()) {
                    level.playSound(null, pos, GeneratedMod.CRYSTAL_PROCESS_COMPLETE.get(), SoundSource.BLOCKS, 0.9f,
                            0.92f + level.random.nextFloat() * 0.16f);
                }
            }
        } else if (entity.processProgress != 0) {
            entity.processProgress = 0;
            changed = true;
        }
        if (changed) {
            entity.setChanged();
        }
    }

    /**
     * Returns whether any saved state changed, so serverTick can decide whether to call
     * setChanged. Example: a medium crystal worth 400 with mana at 19,800 finishes after 100 calls
     * and leaves mana at 20,000, with the 200 over the cap discarded.
     */
    private boolean digestFuel() {
        ItemStack fuel = items.get(FUEL_SLOT);
        int value = fuelValue(fuel);
        // An empty or non-fuel slot, or a full tank, stops digestion and clears partial fuel
        // progress, so removing fuel loses the steps already made.
        if (value <= 0 || mana >= MAX_MANA) {
            if (fuelProgress != 0) {
                fuelProgress = 0;
                return true;
            }
            return false;
        }
        // Progress counts while the slot holds fuel; the item is only taken at the last step, so
        // pulling it out earlier costs nothing.
        ++fuelProgress;
        if (fuelProgress >= FUEL_DIGEST_TICKS) {
            // Shrinks the stack held in the slot itself, so the fuel slot empties once its last
            // item is eaten.
            fuel.shrink(1);
            mana = Math.min(MAX_MANA, mana + value);
            fuelProgress = 0;
        }
        return true;
    }

    /**
     * Linear scan over RECIPES in construction order; returns null when nothing matches.
     */
    private ProcessRecipe findRecipe() {
        for (ProcessRecipe recipe : RECIPES) {
            if (matches(recipe)) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * Two matching modes, chosen by whether the recipe has a pattern. Pattern mode is
     * position-exact. Shapeless mode sums counts per ingredient across the grid and allows
     * surplus. Example: crystal_lesser needs 4 lesser_mana_crystal_dust and 1 lapis_dust; slots
     * holding 3 and 2 of that dust plus 1 lapis_dust give totals 5 and 1 and match, while any
     * extra unrelated item fails the match.
     */
    private boolean matches(ProcessRecipe recipe) {
        // A non-empty pattern is assumed to have exactly nine cells, which patternRecipe enforces.
        if (!recipe.pattern().isEmpty()) {
            for (int index = 0; index < 9; index++) {
                String expected = recipe.pattern().get(index);
                ItemStack stack = items.get(INPUT_START + index);
                // Blank cells must be empty, so pattern recipes cannot accept stray items around
                // the required ones.
                if (expected.isBlank()) {
                    if (!stack.isEmpty()) {
                        return false;
                    }
                } else if (stack.isEmpty() || !matchesIngredient(stack, expected)) {
                    // Only presence is checked per cell; stack size does not matter, since finish
                    // takes one item from each non-blank cell.
                    return false;
                }
            }
            return true;
        }
        // Every ingredient id is seeded with 0 so the increment below never reads a missing key.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (IngredientStack ingredient : recipe.inputs()) {
            counts.put(ingredient.itemId(), 0);
        }
        // Every non-empty grid slot must belong to some ingredient; a single unmatched stack
        // rejects the recipe.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                String matchedId = null;
                // The first ingredient in list order claims the whole stack, so a stack matching
                // two ingredient ids counts only toward the earlier one.
                for (IngredientStack ingredient : recipe.inputs()) {
                    if (matchesIngredient(stack, ingredient.itemId())) {
                        matchedId = ingredient.itemId();
                        break;
                    }
                }
                if (matchedId == null) {
                    return false;
                }
                // Whole stack counts are added, so stacks of the same ingredient in several slots
                // combine toward the required amount.
                counts.put(matchedId, counts.get(matchedId) + stack.getCount());
            }
        }
        // Surplus is allowed; only totals below the required count fail.
        for (IngredientStack ingredient : recipe.inputs()) {
            if (counts.getOrDefault(ingredient.itemId(), 0) < ingredient.count()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids beginning with "#" name groups checked by item class and registry path; any other id is
     * resolved to one item. A null id or an empty stack never matches.
     */
    private static boolean matchesIngredient(ItemStack stack, String ingredientId) {
        if (ingredientId == null || stack.isEmpty()) {
            return false;
        }
        // Any MagicFragmentItem in the dimensional_mana namespace counts, except arcane fragments.
        if ("#magic_fragment".equals(ingredientId)) {
            ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
            String path = id.getPath();
            return id.getNamespace().equals("dimensional_mana")
                    && stack.getItem() instanceof MagicFragmentItem
                    && !path.endsWith("_arcane_fragment");
        }
        // The text after the prefix is the element id handed to isElementFragment; fragments whose
        // path starts with "special_" are rejected even when the suffix matches.
        if (ingredientId.startsWith("#element_fragment:")) {
            String elementId = ingredientId.substring("#element_fragment:".length());
            if (!isElementFragment(stack, elementId)) {
                return false;
            }
            return !net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().startsWith("special_");
        }
        // Matches only paths of the exact form special_<element id>_fragment for some ElementType.
        if ("#special_element_fragment".equals(ingredientId)) {
            if (!(stack.getItem() instanceof MagicFragmentItem)) {
                return false;
            }
            String path = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            for (ElementType element : ElementType.values()) {
                if (path.equals("special_" + element.id() + "_fragment")) {
                    return true;
                }
            }
            return false;
        }
        // Matches only paths of the exact form special_<school>_school_fragment for an entry of
        // SCHOOL_IDS.
        if ("#special_school_fragment".equals(ingredientId)) {
            if (!(stack.getItem() instanceof MagicFragmentItem)) {
                return false;
            }
            String path = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
            for (String school : GeneratedMod.SCHOOL_IDS) {
                if (path.equals("special_" + school + "_school_fragment")) {
                    return true;
                }
            }
            return false;
        }
        // Any ElementCrystalItem in the dimensional_mana namespace counts, regardless of element.
        if ("#element_crystal".equals(ingredientId)) {
            ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
            return id.getNamespace().equals("dimensional_mana")
                    && stack.getItem() instanceof ElementCrystalItem;
        }
        // Matches the powder of any slime variant, so mixed powders add up toward one
        // "#element_crystal_dust" count; variants whose powder id has no registered item are
        // skipped.
        if ("#element_crystal_dust".equals(ingredientId)) {
            for (ElementalSlimeVariant variant : ElementalSlimeVariant.values()) {
                var holder = GeneratedMod.MOD_ITEMS.get(variant.powderId());
                if (holder != null && stack.is(holder.get())) {
                    return true;
                }
            }
            return false;
        }
        // Needs the book's stored enchantment to be Thorns at level 3 or higher.
        if ("#enchanted_book_thorns_3".equals(ingredientId)) {
            return isThornsThreeBook(stack);
        }
        // Any QiSkillBookItem counts, whatever its contents.
        if ("#qi_skill_book".equals(ingredientId)) {
            return stack.getItem() instanceof QiSkillBookItem;
        }
        // Plain ids go through the same lookup as outputs; an id with no item matches nothing.
        Item item = ingredientItem(ingredientId);
        return item != null && stack.is(item);
    }

    /**
     * Both branches require a MagicFragmentItem in the dimensional_mana namespace; the element is
     * read only from the path suffix, for example _<element id>_fragment.
     */
    private static boolean isElementFragment(ItemStack stack, String elementId) {
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("dimensional_mana")
                && stack.getItem() instanceof MagicFragmentItem
                && ("arcane".equals(elementId)
                ? id.getPath().endsWith("_arcane_fragment")
                : id.getPath().endsWith("_" + elementId + "_fragment"));
    }

    /**
     * Reads STORED_ENCHANTMENTS, the component an enchanted book carries, and compares each
     * enchantment's key with the vanilla thorns location; holders without a key never count.
     */
    private static boolean isThornsThreeBook(ItemStack stack) {
        if (!stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK)) {
            return false;
        }
        ItemEnchantments stored = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Holder<Enchantment> holder : stored.keySet()) {
            boolean thorns = holder.unwrapKey()
                    .map(key -> key.location().equals(ResourceLocation.withDefaultNamespace("thorns")))
                    .orElse(false);
            if (thorns && stored.getLevel(holder) >= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids with the minecraft: prefix are parsed and read from the vanilla item registry; any other
     * id is looked up in MOD_ITEMS and gives null when absent.
     */
    private static Item outputItem(String outputId) {
        if (outputId.startsWith("minecraft:")) {
            return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse(outputId));
        }
        var holder = GeneratedMod.MOD_ITEMS.get(outputId);
        return holder == null ? null : holder.get();
    }

    /**
     * Same resolution rule as outputItem, applied to ingredient ids.
     */
    private static Item ingredientItem(String ingredientId) {
        if (ingredientId.startsWith("minecraft:")) {
            return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse(ingredientId));
        }
        var holder = GeneratedMod.MOD_ITEMS.get(ingredientId);
        return holder == null ? null : holder.get();
    }

    /**
     * Works on copies of the four output slots and inserts the outputs one after another, so later
     * outputs see the space used by earlier ones. Any output that resolves to an empty stack makes
     * the recipe count as not fitting.
     */
    private boolean canFitOutputs(ProcessRecipe recipe) {
        NonNullList<ItemStack> simulated = NonNullList.withSize(OUTPUT_END - OUTPUT_START, ItemStack.EMPTY);
        for (int i = OUTPUT_START; i < OUTPUT_END; i++) {
            simulated.set(i - OUTPUT_START, items.get(i).copy());
        }
        for (OutputStack output : recipe.outputs()) {
            // registries() gives null without a level; stackOf then builds a plain stack instead
            // of an enchanted book.
            ItemStack produced = stackOf(output, registries());
            if (produced.isEmpty() || !insertInto(simulated, produced)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null when the block entity has no level yet.
     */
    private HolderLookup.Provider registries() {
        return level == null ? null : level.registryAccess();
    }

    /**
     * Resolves one output into a stack. With an enchantment id and a registry provider, it looks
     * up dimensional_mana:<enchantmentId> and returns an enchanted book at the given level,
     * ignoring count and item. Returns EMPTY when the item id resolves to nothing.
     */
    public static ItemStack stackOf(OutputStack output, HolderLookup.Provider registries) {
        Item item = outputItem(output.itemId());
        if (item == null) {
            return ItemStack.EMPTY;
        }
        if (output.enchantmentId() != null && registries != null) {
            java.util.Optional<Holder.Reference<Enchantment>> holder = registries.lookupOrThrow(Registries.ENCHANTMENT)
                    .get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("dimensional_mana", output.enchantmentId())));
            // An unknown enchantment falls back to the plain item with the declared count.
            if (holder.isEmpty()) {
                return new ItemStack(item, output.count());
            }
            return EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder.get(), output.enchantmentLevel()));
        }
        return new ItemStack(item, output.count());
    }

    /**
     * Mutates the given list in place and returns true only if the whole amount was placed; a
     * false result can leave part of it already placed. Matching stacks are topped up first, then
     * empty entries are filled. Example: adding 10 to [60 of the same item, empty] with max 64
     * puts 4 into the first entry and a new stack of 6 into the second.
     */
    private static boolean insertInto(NonNullList<ItemStack> outputs, ItemStack addition) {
        int remaining = addition.getCount();
        for (ItemStack output : outputs) {
            if (!ItemStack.isSameItemSameComponents(output, addition)) {
                continue;
            }
            // Only stacks with the same item and components merge, so enchanted books at different
            // levels never share a slot.
            int moved = Math.min(remaining, output.getMaxStackSize() - output.getCount());
            output.grow(moved);
            remaining -= moved;
            if (remaining <= 0) {
                return true;
            }
        }
        for (int i = 0; i < outputs.size(); i++) {
            if (outputs.get(i).isEmpty()) {
                // Each empty entry takes at most one full stack, so a large addition can spread
                // over several empty slots.
                int moved = Math.min(remaining, addition.getMaxStackSize());
                // The addition itself is copied and never stored, so the caller's stack stays
                // untouched.
                ItemStack placed = addition.copy();
                placed.setCount(moved);
                outputs.set(i, placed);
                remaining -= moved;
                if (remaining <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Consumes inputs, inserts outputs, may add a bonus scroll, deducts mana, clears the job and
     * may destroy the processor. Callers in serverTick have already checked mana against the cost
     * and, for table recipes, space for the outputs.
     */
    private void finish(ProcessRecipe recipe) {
        // Pattern recipes take exactly one item from each non-blank cell; shapeless recipes take
        // the declared counts through consumeIngredient.
        if (!recipe.pattern().isEmpty()) {
            for (int index = 0; index < 9; index++) {
                if (!recipe.pattern().get(index).isBlank()) {
                    items.get(INPUT_START + index).shrink(1);
                }
            }
        } else {
            for (IngredientStack ingredient : recipe.inputs()) {
                consumeIngredient(ingredient.itemId(), ingredient.count());
            }
        }
        // The registry provider is read again here, so an enchanted book output is built at
        // completion time.
        for (OutputStack output : recipe.outputs()) {
            ItemStack produced = stackOf(output, registries());
            if (!produced.isEmpty()) {
                insertOutput(produced);
            }
        }
        // Only recipes whose primary product is special_mana_crystal roll the bonus; a threshold
        // of 0.005 on nextFloat succeeds about once in 200 completions.
        if ("special_mana_crystal".equals(recipe.primaryProduct())
                && level != null
                && level.random.nextFloat() < 0.005f) {
            // The element is picked uniformly from all ElementType values, and its scroll is
            // inserted into the output slots.
            ElementType element = ElementType.values()[level.random.nextInt(ElementType.values().length)];
            insertOutput(new ItemStack(GeneratedMod.MOD_ITEMS.get(element.scrollId()).get()));
            level.playSound(null, worldPosition, net.minecraft.sounds.SoundEvents.PLAYER_LEVELUP,
                    SoundSource.BLOCKS, 0.7f, 1.65f);
        }
        // Deducted without clamping; serverTick only calls finish with mana at or above the cost,
        // so the result stays non-negative.
        mana -= recipe.manaCost();
        processProgress = 0;
        // Clearing the id makes the next call select a job again and start it from 0, even when
        // the same recipe still matches.
        activeRecipe = "";
        this.setChanged();
        // State is saved before destruction, so the contents dropped by destroyProcessor already
        // reflect consumed inputs and inserted outputs.
        if (recipe.destroysProcessor()) {
            destroyProcessor();
        }
    }

    /**
     * Takes one item from each of the eight surrounding slots and hands the centre stack to
     * ElementPlating.addLayer, which changes it in place; no output slot is used.
     */
    private void finishPlating(ElementPlating.PlatingJob job) {
        // Slot 4 is the centre of the grid and holds the item being plated.
        for (int slot = 0; slot < 9; slot++) {
            if (slot != 4) {
                items.get(slot).shrink(1);
            }
        }
        ElementPlating.addLayer(items.get(4), job.elementId());
        // Clamped at 0, unlike finish, which subtracts the cost directly.
        mana = Math.max(0, mana - job.manaCost());
        processProgress = 0;
        activeRecipe = "";
        setChanged();
    }

    /**
     * Same consumption pattern as finishPlating, with the upgrade applied to the centre book in
     * place by EnchantBookUpgrade.apply.
     */
    private void finishBookUpgrade(EnchantBookUpgrade.Job job) {
        // Slot 4 is the centre of the grid and holds the book being upgraded.
        for (int slot = 0; slot < 9; slot++) {
            if (slot != 4) {
                items.get(slot).shrink(1);
            }
        }
        EnchantBookUpgrade.apply(items.get(4), job);
        mana = Math.max(0, mana - job.manaCost());
        processProgress = 0;
        activeRecipe = "";
        setChanged();
    }

    /**
     * Only runs on a server level. Copies every non-empty stack, empties the slots, plays the
     * anvil break sound, removes the block and drops the copies plus a fixed 3 iron ingots and 5
     * sticks at the position.
     */
    private void destroyProcessor() {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // An immutable copy of the position is used for the sound, the removal and every drop.
        BlockPos pos = worldPosition.immutable();
        List<ItemStack> spill = new ArrayList<>();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                spill.add(stack.copy());
            }
        }
        // The slots are emptied before removal, so only the copies made above are dropped.
        items.clear();
        level.playSound(null, pos, SoundEvents.ANVIL_DESTROY, SoundSource.BLOCKS, 1.0f, 0.85f);
        server.removeBlock(pos, false);
        for (ItemStack stack : spill) {
            Block.popResource(level, pos, stack);
        }
        // These drops are added on top of the contents every time the processor is destroyed.
        Block.popResource(level, pos, new ItemStack(net.minecraft.world.item.Items.IRON_INGOT, 3));
        Block.popResource(level, pos, new ItemStack(net.minecraft.world.item.Items.STICK, 5));
    }

    /**
     * Walks the grid in slot order with the same matcher used by matches, taking from each
     * matching stack until the amount is met. Example: needing 4 from slots holding 3 and 2 takes
     * 3 then 1 and leaves 1; any shortfall is left unmet.
     */
    private void consumeIngredient(String ingredientId, int amount) {
        int remaining = amount;
        for (int slot = INPUT_START; slot < INPUT_END && remaining > 0; slot++) {
            ItemStack stack = items.get(slot);
            if (matchesIngredient(stack, ingredientId)) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
    }

    /**
     * Builds a view list holding the same stack objects as the output slots, so merges in
     * insertInto grow the real stacks; new stacks placed in empty entries exist only in the view
     * until copied back.
     */
    private void insertOutput(ItemStack addition) {
        NonNullList<ItemStack> outputs = NonNullList.withSize(OUTPUT_END - OUTPUT_START, ItemStack.EMPTY);
        for (int i = OUTPUT_START; i < OUTPUT_END; i++) {
            outputs.set(i - OUTPUT_START, items.get(i));
        }
        // Merges land in the live slot stacks; new stacks are added only to the view list.
        insertInto(outputs, addition);
        // Writes every entry back so stacks created in previously empty output slots reach the
        // items list.
        for (int i = OUTPUT_START; i < OUTPUT_END; i++) {
            items.set(i, outputs.get(i - OUTPUT_START));
        }
    }

    /**
     * Fills the table in a fixed order: five crystal upgrades, graded fragment upgrades, pattern
     * components, then the helper groups. The result is an unmodifiable copy. Because findRecipe
     * takes the first match, this order decides which recipe wins when one grid satisfies several.
     */
    private static List<ProcessRecipe> createRecipes() {
        List<ProcessRecipe> recipes = new ArrayList<>();
        recipes.add(simpleRecipe("crystal_lesser", "lesser_mana_crystal_dust", "lapis_dust", "lesser_mana_crystal", "lapis_dust", 20));
        recipes.add(simpleRecipe("crystal_medium", "medium_mana_crystal_dust", "amethyst_dust", "medium_mana_crystal", "amethyst_dust", 120));
        recipes.add(simpleRecipe("crystal_advanced", "advanced_mana_crystal_dust", "medium_mana_crystal_dust", "advanced_mana_crystal", "lesser_mana_crystal_dust", 550));
        recipes.add(simpleRecipe("crystal_supreme", "supreme_mana_crystal_dust", "advanced_mana_crystal_dust", "supreme_mana_crystal", "medium_mana_crystal_dust", 2_000));
        recipes.add(simpleRecipe("crystal_special", "special_mana_crystal_dust", "supreme_mana_crystal_dust", "special_mana_crystal", "advanced_mana_crystal_dust", 5_000));
        // Indexed by the lower grade of each pair; with four entries, FRAGMENT_GRADES may hold at
        // most five grades or the loop indexes past the arrays.
        int[] times = {80, 120, 160, 200};
        int[] manaCosts = {50, 220, 840, 2_080};
        // Pairs each grade with the next one, so the last grade only ever appears as an upgrade
        // target.
        for (int grade = 0; grade < GeneratedMod.FRAGMENT_GRADES.size() - 1; grade++) {
            String lower = GeneratedMod.FRAGMENT_GRADES.get(grade);
            String higher = GeneratedMod.FRAGMENT_GRADES.get(grade + 1);
            String higherDust = higher + "_mana_crystal_dust";
            String lowerDust = lower + "_mana_crystal_dust";
            for (ElementType element : ElementType.values()) {
                // fragmentRecipe adds the "fragment_" prefix, so these ids read
                // fragment_element_<element id>_<grade>.
                recipes.add(fragmentRecipe("element_" + element.id() + "_" + lower,
                        element.fragmentId(lower), element.fragmentId(higher), higherDust, lowerDust,
                        manaCosts[grade], times[grade]));
            }
            // School fragments follow the same cost table as element fragments, using the
            // <grade>_<school>_school_fragment naming.
            for (String school : GeneratedMod.SCHOOL_IDS) {
                recipes.add(fragmentRecipe("school_" + school + "_" + lower,
                        lower + "_" + school + "_school_fragment", higher + "_" + school + "_school_fragment",
                        higherDust, lowerDust, manaCosts[grade], times[grade]));
            }
            // Arcane is not among ElementType values, so it gets its own recipe per grade.
            recipes.add(fragmentRecipe("arcane_" + lower,
                    lower + "_arcane_fragment", higher + "_arcane_fragment", higherDust, lowerDust,
                    manaCosts[grade], times[grade]));
        }
        // Pattern cells are listed row by row, three per row, and map directly to grid slots 0 to
        // 8.
        recipes.add(patternRecipe("rough_magic_component", List.of(
                "advanced_mana_crystal_dust", "minecraft:netherite_scrap", "advanced_mana_crystal_dust",
                "#magic_fragment", "medium_mana_crystal", "#magic_fragment",
                "advanced_mana_crystal_dust", "minecraft:netherite_scrap", "advanced_mana_crystal_dust"
        ), "rough_magic_component", 300, 1_200));
        recipes.add(patternRecipe("refined_magic_component", List.of(
                "supreme_mana_crystal_dust", "minecraft:nether_star", "supreme_mana_crystal_dust",
                "minecraft:netherite_ingot", "rough_magic_component", "minecraft:netherite_ingot",
                "supreme_mana_crystal_dust", "minecraft:amethyst_block", "supreme_mana_crystal_dust"
        ), "refined_magic_component", 1_800, 1_800));
        recipes.add(patternRecipe("professional_crystal_furnace", List.of(
                "minecraft:lapis_block", "special_mana_crystal", "minecraft:lapis_block",
                "minecraft:iron_block", "mana_forge", "minecraft:iron_block",
                "minecraft:lapis_block", "minecraft:netherite_ingot", "minecraft:lapis_block"
        ), "professional_crystal_furnace", 800, 200));
        // The empty strings require the side columns to stay empty, so only the middle column may
        // hold items.
        recipes.add(patternRecipe("ancient_casket", List.of(
                "", "advanced_mana_crystal", "",
                "", "minecraft:diamond", "",
                "", "cracked_ancient_casket", ""
        ), "ancient_casket", 8_000, 2_400));
        recipes.add(patternRecipe("greater_magic_etching", List.of(
                "special_mana_crystal_dust", "minecraft:netherite_scrap", "special_mana_crystal_dust",
                "minecraft:netherite_scrap", "refined_magic_component", "minecraft:netherite_scrap",
                "special_mana_crystal_dust", "minecraft:netherite_scrap", "special_mana_crystal_dust"
        ), "greater_magic_etching", 8_000, 2_000));
        // Added after the pattern components above, so those match first when both would fit.
        addElementCrystalRecipes(recipes);
        addElementRingRecipes(recipes);
        addEquipmentRecipes(recipes);
        addAncientMaterialRecipes(recipes);
        addRelicRecipes(recipes);
        addQiRecipes(recipes);
        addEnchantBookRecipes(recipes);
        // The unmodifiable copy is what recipes() hands out.
        return List.copyOf(recipes);
    }

    /**
     * The superconducting recipe costs 20,000 mana, equal to MAX_MANA, so it only advances with a
     * full tank; it takes 40 ticks and destroys the processor on completion.
     */
    private static void addAncientMaterialRecipes(List<ProcessRecipe> recipes) {
        recipes.add(patternRecipe("superconducting_crystal", List.of(
                "minecraft:blaze_powder", "superconducting_crystal_dust", "minecraft:blaze_powder",
                "superconducting_crystal_dust", "#element_crystal", "superconducting_crystal_dust",
                "minecraft:blaze_powder", "superconducting_crystal_dust", "minecraft:blaze_powder"
        ), List.of(
                new OutputStack("superconducting_crystal", 1),
                new OutputStack("special_mana_crystal_dust", 3),
                new OutputStack("minecraft:blaze_rod", 1)
        ), 20_000, 40, "superconducting_crystal", true));
        // Returns supreme dust next to the billet; both outputs must fit before this recipe can
        // advance.
        recipes.add(patternRecipe("ancient_magic_steel_billet", List.of(
                "special_mana_crystal_dust", "ancient_magic_fragment", "special_mana_crystal_dust",
                "ancient_magic_fragment", "minecraft:netherite_ingot", "ancient_magic_fragment",
                "special_mana_crystal_dust", "ancient_magic_fragment", "special_mana_crystal_dust"
        ), List.of(
                new OutputStack("ancient_magic_steel_billet", 1),
                new OutputStack("supreme_mana_crystal_dust", 4)
        ), 10_000, 800, "ancient_magic_steel_billet", false));
        recipes.add(patternRecipe("resonance_core", List.of(
                "minecraft:sculk_catalyst", "superconducting_crystal", "minecraft:sculk_catalyst",
                "minecraft:netherite_ingot", "special_magic_steel", "minecraft:netherite_ingot",
                "magic_silk", "minecraft:netherite_ingot", "magic_silk"
        ), List.of(new OutputStack("resonance_core", 1)), 10_000, 3_000, "resonance_core", false));
    }

    /**
     * Shapeless recipes: ingredient positions are free, but every grid item must belong to one of
     * the listed ingredients.
     */
    private static void addRelicRecipes(List<ProcessRecipe> recipes) {
        recipes.add(new ProcessRecipe("relic_serene_bracelet", List.of(
                new IngredientStack("purification_core", 3)
        ), List.of(), List.of(new OutputStack("serene_bracelet", 1)), 200, 300, "serene_bracelet"));
        recipes.add(new ProcessRecipe("relic_mage_delight", List.of(
                new IngredientStack(MagicEquipment.crystalId("arcane"), 1),
                new IngredientStack("special_mana_crystal_dust", 3),
                new IngredientStack("magic_silk", 2)
        ), List.of(), List.of(new OutputStack("mage_delight", 1)), 800, 600, "mage_delight"));
        recipes.add(new ProcessRecipe("relic_universal_belt", List.of(
                new IngredientStack("special_mana_crystal", 2),
                new IngredientStack("refined_magic_component", 1),
                new IngredientStack("magic_silk", 4)
        ), List.of(), List.of(new OutputStack("universal_belt", 1)), 5_000, 1_200, "universal_belt"));
        // Six different heads, one each; a second head of any kind is surplus and still matches.
        recipes.add(new ProcessRecipe("relic_scarlet_spirit_charm", List.of(
                new IngredientStack("minecraft:skeleton_skull", 1),
                new IngredientStack("minecraft:zombie_head", 1),
                new IngredientStack("minecraft:creeper_head", 1),
                new IngredientStack("minecraft:wither_skeleton_skull", 1),
                new IngredientStack("minecraft:piglin_head", 1),
                new IngredientStack("minecraft:dragon_head", 1)
        ), List.of(), List.of(new OutputStack("scarlet_spirit_charm", 1)), 3_000, 900, "scarlet_spirit_charm"));
        // Seven gold blocks may be spread over several slots, since counts are summed across the
        // grid.
        recipes.add(new ProcessRecipe("relic_angel_crown", List.of(
                new IngredientStack("radiant_core", 1),
                new IngredientStack("minecraft:enchanted_golden_apple", 1),
                new IngredientStack("minecraft:gold_block", 7)
        ), List.of(), List.of(new OutputStack("angel_crown", 1)), 8_000, 1_800, "angel_crown"));
        recipes.add(new ProcessRecipe("relic_omniscient_shard", List.of(
                new IngredientStack("omniscient_page", 3)
        ), List.of(), List.of(new OutputStack("omniscient_shard", 1)), 10_000, 2_400, "omniscient_shard"));
    }

    /**
     * Outputs are enchanted books built by stackOf from a mod enchantment at level 1; the
     * minecraft:enchanted_book item id is replaced by the book stackOf creates.
     */
    private static void addEnchantBookRecipes(List<ProcessRecipe> recipes) {
        recipes.add(new ProcessRecipe("book_goblin_slayer", List.of(
                new IngredientStack("goblin_clan_crest", 1),
                new IngredientStack("minecraft:book", 1)
        ), List.of(), List.of(new OutputStack("minecraft:enchanted_book", 1, "goblin_slayer", 1)), 100, 80, "enchanted_book"));
        // Five crystal dust of any variants, in any mix, satisfy the first ingredient.
        recipes.add(new ProcessRecipe("book_slime_slayer", List.of(
                new IngredientStack("#element_crystal_dust", 5),
                new IngredientStack("minecraft:slime_ball", 1),
                new IngredientStack("minecraft:book", 1)
        ), List.of(), List.of(new OutputStack("minecraft:enchanted_book", 1, "slime_slayer", 1)), 100, 80, "enchanted_book"));
    }

    /**
     * Shapeless equipment recipes consuming a mix of mod and vanilla materials.
     */
    private static void addQiRecipes(List<ProcessRecipe> recipes) {
        recipes.add(new ProcessRecipe("qi_battle_gloves", List.of(
                new IngredientStack("magic_cloth", 2),
                new IngredientStack("minecraft:gold_ingot", 3),
                new IngredientStack("rough_magic_component", 1),
                new IngredientStack("medium_mana_crystal", 1)
        ), List.of(), List.of(new OutputStack("battle_qi_gloves", 1)), 600, 400, "battle_qi_gloves"));
        // Any Qi skill book is consumed as the third ingredient.
        recipes.add(new ProcessRecipe("qi_swordsman_charm", List.of(
                new IngredientStack("minecraft:gold_ingot", 2),
                new IngredientStack("minecraft:iron_block", 2),
                new IngredientStack("#qi_skill_book", 1)
        ), List.of(), List.of(new OutputStack("swordsman_charm", 1)), 800, 600, "swordsman_charm"));
    }

    /**
     * Slime variants turn 9 powder into their crystal. Graded recipes combine mana crystals with
     * one element fragment, and higher grades need fewer crystals, less mana and fewer ticks. Each
     * returns one crystal of the same grade, so the net cost is one fewer. Example: supreme uses 2
     * crystals, 125 mana and 150 ticks and returns 1 supreme crystal, net 1.
     */
    private static void addElementCrystalRecipes(List<ProcessRecipe> recipes) {
        for (ElementalSlimeVariant variant : ElementalSlimeVariant.values()) {
            recipes.add(new ProcessRecipe("slime_element_crystal_" + variant.id(), List.of(
                    new IngredientStack(variant.powderId(), 9)
            ), List.of(), List.of(new OutputStack(variant.crystalId(), 1)), 1_200, 640, variant.crystalId()));
        }
        // The four arrays are read at the same index, so they must keep equal length and the same
        // grade order.
        String[] grades = {"lesser", "medium", "advanced", "supreme"};
        int[] counts = {9, 7, 5, 2};
        int[] manaCosts = {1_000, 500, 250, 125};
        int[] ticks = {1_200, 600, 300, 150};
        List<String> elementIds = new ArrayList<>();
        for (ElementType element : ElementType.values()) {
            elementIds.add(element.id());
        }
        // Arcane is appended to the element list and relies on the _arcane_fragment suffix rule in
        // isElementFragment.
        elementIds.add("arcane");
        for (int index = 0; index < grades.length; index++) {
            String grade = grades[index];
            for (String elementId : elementIds) {
                // The crystal id serves as both the first output and the primary product.
                String crystalId = MagicEquipment.crystalId(elementId);
                recipes.add(new ProcessRecipe("element_crystal_" + elementId + "_" + grade, List.of(
                        new IngredientStack(grade + "_mana_crystal", counts[index]),
                        new IngredientStack("#element_fragment:" + elementId, 1)
                ), List.of(), List.of(
                        new OutputStack(crystalId, 1),
                        new OutputStack(grade + "_mana_crystal", 1),
                        new OutputStack(grade + "_mana_crystal_dust", 1),
                        new OutputStack("amethyst_dust", 1)
                ), manaCosts[index], ticks[index], crystalId));
            }
        }
    }

    /**
     * One ring pattern per element plus arcane, each with the matching element crystal in the
     * centre surrounded by gold and medium dust.
     */
    private static void addElementRingRecipes(List<ProcessRecipe> recipes) {
        List<String> elementIds = new ArrayList<>();
        for (ElementType element : ElementType.values()) {
            elementIds.add(element.id());
        }
        elementIds.add("arcane");
        // Every ring shares the same mana cost of 400 and 280 ticks.
        for (String elementId : elementIds) {
            recipes.add(patternRecipe("element_ring_" + elementId, List.of(
                    "medium_mana_crystal_dust", "minecraft:gold_ingot", "medium_mana_crystal_dust",
                    "minecraft:gold_ingot", MagicEquipment.crystalId(elementId), "minecraft:gold_ingot",
                    "medium_mana_crystal_dust", "minecraft:gold_ingot", "medium_mana_crystal_dust"
            ), MagicEquipment.ringId(elementId), 400, 280));
        }
    }

    /**
     * magic_cloth and magic_silk are added first; later entries in this group use them as
     * ingredients.
     */
    private static void addEquipmentRecipes(List<ProcessRecipe> recipes) {
        recipes.add(patternRecipe("magic_cloth", List.of(
                "lesser_mana_crystal_dust", "lapis_dust", "lesser_mana_crystal_dust",
                "lapis_dust", "minecraft:leather", "lapis_dust",
                "lesser_mana_crystal_dust", "lapis_dust", "lesser_mana_crystal_dust"
        ), "magic_cloth", 50, 100));
        recipes.add(patternRecipe("magic_silk", List.of(
                "advanced_mana_crystal_dust", "amethyst_dust", "advanced_mana_crystal_dust",
                "amethyst_dust", "magic_cloth", "amethyst_dust",
                "advanced_mana_crystal_dust", "amethyst_dust", "advanced_mana_crystal_dust"
        ), "magic_silk", 50, 100));
        recipes.add(patternRecipe("universal_magic_component", List.of(
                "magic_cloth", "minecraft:lapis_lazuli", "magic_cloth",
                "minecraft:lapis_lazuli", "rough_magic_component", "minecraft:lapis_lazuli",
                "magic_cloth", "minecraft:lapis_lazuli", "magic_cloth"
        ), "universal_magic_component", 500, 200));
        recipes.add(patternRecipe("magic_focus_cloak", List.of(
                "minecraft:gold_ingot", "magic_cloth", "minecraft:gold_ingot",
                "magic_cloth", "magic_cloth", "magic_cloth",
                "magic_cloth", "magic_cloth", "magic_cloth"
        ), "magic_focus_cloak", 100, 500));
        // One cell takes the Thorns III book group, so a plain or lower-level book leaves the
        // recipe unmatched.
        recipes.add(patternRecipe("damage_deflect_cloak", List.of(
                "magic_silk", "#enchanted_book_thorns_3", "magic_silk",
                "magic_silk", "supreme_mana_crystal", "magic_silk",
                "minecraft:phantom_membrane", "minecraft:phantom_membrane", "minecraft:phantom_membrane"
        ), "damage_deflect_cloak", 800, 900));
        // The bottom corners accept any special element fragment and any special school fragment
        // respectively.
        recipes.add(patternRecipe("magic_master_cloak", List.of(
                "special_mana_crystal", "special_mana_crystal", "special_mana_crystal",
                "magic_silk", "magic_silk", "magic_silk",
                "#special_element_fragment", "magic_silk", "#special_school_fragment"
        ), "magic_master_cloak", 900, 1_100));
        recipes.add(patternRecipe("mana_enhance_amulet", List.of(
                "minecraft:amethyst_shard", "minecraft:sculk_shrieker", "minecraft:amethyst_shard",
                "minecraft:end_crystal", "universal_magic_component", "minecraft:end_crystal",
                "minecraft:amethyst_shard", "supreme_mana_crystal", "minecraft:amethyst_shard"
        ), "mana_enhance_amulet", 400, 200));
        // Glove recipes sit between the amulet and the glasses in table order.
        addGloveRecipes(recipes);
        // Uses the long patternRecipe form to list three outputs; destroysProcessor is false.
        recipes.add(patternRecipe("professional_appraisal_glasses", List.of(
                "minecraft:amethyst_shard", "superconducting_crystal_dust", "minecraft:amethyst_shard",
                "superconducting_crystal_dust", "appraisal_glasses", "superconducting_crystal_dust",
                "minecraft:amethyst_shard", "universal_magic_component", "minecraft:amethyst_shard"
        ), List.of(
                new OutputStack("professional_appraisal_glasses", 1),
                new OutputStack("amethyst_dust", 2),
                new OutputStack("special_mana_crystal_dust", 1)
        ), 1_500, 600, "professional_appraisal_glasses", false));
    }

    /**
     * Both glove recipes are shapeless and also return by-products, which must fit in the output
     * slots.
     */
    private static void addGloveRecipes(List<ProcessRecipe> recipes) {
        recipes.add(new ProcessRecipe("swift_casting_gloves", List.of(
                new IngredientStack("magic_cloth", 4),
                new IngredientStack("magic_silk", 3),
                new IngredientStack("mana_harmonizer", 1)
        ), List.of(), List.of(
                new OutputStack(CastingGloveItem.Kind.SWIFT.itemId(), 1),
                new OutputStack("minecraft:glass_bottle", 1)
        ), 300, 240, CastingGloveItem.Kind.SWIFT.itemId()));
        recipes.add(new ProcessRecipe("master_casting_gloves", List.of(
                new IngredientStack("magic_silk", 3),
                new IngredientStack("superconducting_crystal_dust", 3),
                new IngredientStack("minecraft:amethyst_shard", 2),
                new IngredientStack("universal_magic_component", 1)
        ), List.of(), List.of(
                new OutputStack(CastingGloveItem.Kind.MASTER.itemId(), 1),
                new OutputStack("amethyst_dust", 2),
                new OutputStack("special_mana_crystal_dust", 1)
        ), 600, 240, CastingGloveItem.Kind.MASTER.itemId()));
    }

    /**
     * Shapeless 4 primary plus 1 catalyst giving 1 product plus 1 remainder, at the default tick
     * count, with the product as primary product.
     */
    private static ProcessRecipe simpleRecipe(String id, String primary, String catalyst,
                                              String product, String remainder, int manaCost) {
        return new ProcessRecipe(id, List.of(
                new IngredientStack(primary, 4),
                new IngredientStack(catalyst, 1)
        ), List.of(), List.of(
                new OutputStack(product, 1),
                new OutputStack(remainder, 1)
        ), manaCost, DEFAULT_PROCESS_TICKS, product);
    }

    /**
     * Single-output form: one of the product, primary product set to it, processor kept.
     */
    private static ProcessRecipe patternRecipe(String id, List<String> pattern, String product, int manaCost, int processTicks) {
        return patternRecipe(id, pattern, List.of(new OutputStack(product, 1)), manaCost, processTicks, product, false);
    }

    /**
     * Rejects any pattern that is not exactly nine cells when the table is built, and stores
     * copies of the lists. Inputs are left empty, which puts matches into pattern mode.
     */
    private static ProcessRecipe patternRecipe(String id, List<String> pattern, List<OutputStack> outputs,
                                               int manaCost, int processTicks,
                                               String primaryProduct, boolean destroysProcessor) {
        if (pattern.size() != 9) {
            throw new IllegalArgumentException("processor pattern must contain 9 slots");
        }
        return new ProcessRecipe(id, List.of(), List.copyOf(pattern), List.copyOf(outputs),
                manaCost, processTicks, primaryProduct, destroysProcessor);
    }

    /**
     * Shapeless upgrade: 1 fragment, 3 dust of the higher grade, 1 amethyst dust and 2 lapis dust
     * give the upgraded fragment, 3 dust of the lower grade and 1 lapis dust back.
     */
    private static ProcessRecipe fragmentRecipe(String id, String fragment, String upgradedFragment,
                                                String higherDust, String lowerDust, int manaCost, int ticks) {
        return new ProcessRecipe("fragment_" + id, List.of(
                new IngredientStack(fragment, 1),
                new IngredientStack(higherDust, 3),
                new IngredientStack("amethyst_dust", 1),
                new IngredientStack("lapis_dust", 2)
        ), List.of(), List.of(
                new OutputStack(upgradedFragment, 1),
                new OutputStack(lowerDust, 3),
                new OutputStack("lapis_dust", 1)
        ), manaCost, ticks, upgradedFragment);
    }

    /**
     * Mana gained per fuel item, from a fixed table of the five mana crystal grades; any other
     * stack is worth 0, which both digestFuel and canPlaceItem treat as not fuel.
     */
    public static int fuelValue(ItemStack stack) {
        if (stack.is(GeneratedMod.MOD_ITEMS.get("lesser_mana_crystal").get())) {
            return 100;
        }
        if (stack.is(GeneratedMod.MOD_ITEMS.get("medium_mana_crystal").get())) {
            return 400;
        }
        if (stack.is(GeneratedMod.MOD_ITEMS.get("advanced_mana_crystal").get())) {
            return 1_600;
        }
        if (stack.is(GeneratedMod.MOD_ITEMS.get("supreme_mana_crystal").get())) {
            return 4_000;
        }
        if (stack.is(GeneratedMod.MOD_ITEMS.get("special_mana_crystal").get())) {
            return 12_000;
        }
        return 0;
    }

    /**
     * Rebuilds the item list before loading so slots missing from the tag come back empty, then
     * restores the counters with clamping.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        processProgress = tag.getInt("ProcessProgress");
        // A missing int key reads as 0, so the max keeps the total at least 1 before the
        // missing-key case below.
        processTotal = Math.max(1, tag.getInt("ProcessTotal"));
        // A tag without ProcessTotal gets the default rather than the clamped 1.
        if (!tag.contains("ProcessTotal")) {
            processTotal = DEFAULT_PROCESS_TICKS;
        }
        fuelProgress = tag.getInt("FuelProgress");
        // Mana from the tag is clamped into 0 to MAX_MANA.
        mana = Math.max(0, Math.min(MAX_MANA, tag.getInt("Mana")));
        activeRecipe = tag.getString("ActiveRecipe");
    }

    /**
     * Writes the same keys that loadAdditional reads.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("ProcessProgress", processProgress);
        tag.putInt("ProcessTotal", processTotal);
        tag.putInt("FuelProgress", fuelProgress);
        tag.putInt("Mana", mana);
        tag.putString("ActiveRecipe", activeRecipe);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.dimensional_mana.crystal_processor");
    }

    /**
     * Passes this container and the shared data view, so the menu works on the live slots and
     * counters.
     */
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new CrystalProcessorMenu(id, inventory, this, data);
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

    /**
     * Only marks the block entity changed when something was actually taken.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) {
            setChanged();
        }
        return result;
    }

    /**
     * Takes the whole stack without calling setChanged.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    /**
     * The stack is stored first and then trimmed to the container's limit for that stack, so the
     * slot holds the trimmed object.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (stack.getCount() > getMaxStackSize(stack)) {
            stack.setCount(getMaxStackSize(stack));
        }
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    /**
     * Output slots refuse any placement; the fuel slot accepts only stacks with a fuel value; grid
     * slots accept anything.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot >= OUTPUT_START && slot < OUTPUT_END) {
            return false;
        }
        return slot != FUEL_SLOT || fuelValue(stack) > 0;
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    public ContainerData dataAccess() {
        return data;
    }

    /**
     * Ignores non-positive amounts and a full tank; otherwise clamps. Example: 19,950 plus 100
     * gives 20,000.
     */
    public void addMana(int amount) {
        if (amount <= 0 || mana >= MAX_MANA) {
            return;
        }
        mana = Math.min(MAX_MANA, mana + amount);
        setChanged();
    }

    public int mana() {
        return mana;
    }

    /**
     * Clamps into 0 to MAX_MANA and skips setChanged when the value does not change.
     */
    public void setMana(int value) {
        int next = Math.max(0, Math.min(MAX_MANA, value));
        if (next == mana) {
            return;
        }
        mana = next;
        setChanged();
    }

    /**
     * The unmodifiable table built at class load, in matching order.
     */
    public static List<ProcessRecipe> recipes() {
        return RECIPES;
    }

    /**
     * itemId is either a plain item id or a "#" group understood by matchesIngredient; count is
     * the total needed across the grid.
     */
    public record IngredientStack(String itemId, int count) {
    }

    /**
     * A null enchantmentId means a plain item; otherwise stackOf builds an enchanted book at
     * enchantmentLevel.
     */
    public record OutputStack(String itemId, int count, String enchantmentId, int enchantmentLevel) {
        /**
         * Plain-item form with no enchantment.
         */
        public OutputStack(String itemId, int count) {
            this(itemId, count, null, 0);
        }
    }

    /**
     * A non-empty pattern selects position matching and leaves inputs unused; an empty pattern
     * selects shapeless matching over inputs.
     */
    public record ProcessRecipe(String id, List<IngredientStack> inputs, List<String> pattern,
                                List<OutputStack> outputs, int manaCost, int processTicks,
                                String primaryProduct, boolean destroysProcessor) {
        /**
         * Shapeless form used by most recipes; destroysProcessor defaults to false.
         */
        public ProcessRecipe(String id, List<IngredientStack> inputs, List<String> pattern,
                             List<OutputStack> outputs, int manaCost, int processTicks,
                             String primaryProduct) {
            this(id, inputs, pattern, outputs, manaCost, processTicks, primaryProduct, false);
        }
    }
}
