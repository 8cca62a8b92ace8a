/*
 * Menu for an energy converter block. Its single input slot takes redstone, redstone blocks, or
 * items whose crafting recipe uses redstone, and converting turns as many of them as fit into the
 * player's energy, kept by EnergyData and capped here at 10000. Conversion runs on the server when
 * the convert button is pressed, and automatically while the block has a redstone signal: whenever
 * the input changes, and once at the moment the signal appears. Two data slots sync energy and
 * signal to the client, where the getters read the synced copies. Closing the menu returns the
 * input to the player.
 */
package cn.ixvemex.generated.machinerylegend.menu;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.player.EnergyData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class ConverterMenu extends AbstractContainerMenu
{
    /**
     * Button id the client sends through clickMenuButton to ask for a manual conversion.
     */
    public static final int CONVERT_BUTTON = 0;
    private static final int INPUT_SLOT = 0;
    /**
     * Player slots are menu indices 1 to 36; the end bound is exclusive, as moveItemStackTo
     * expects.
     */
    private static final int PLAYER_INV_START = 1;
    private static final int PLAYER_INV_END = 37;

    private final Container input;
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    private final Player player;
    private final ContainerData data;
    /**
     * Client-side copies of the two data slots, written by ContainerData.set when sync packets
     * arrive.
     */
    private int syncedEnergy;
    private int syncedRedstoneSignal;
    /**
     * Guards against re-entry: convertInput writes back to the input, which triggers slotsChanged
     * again.
     */
    private boolean converting;
    /**
     * Signal state seen at the previous broadcastChanges, used to detect the moment the signal
     * switches on.
     */
    private boolean lastAutoMode;

    public ConverterMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data)
    {
        // Client-side constructor; it reads the block position the server wrote when it opened the
        // menu.
        this(containerId, inventory, data.readBlockPos());
    }

    public ConverterMenu(int containerId, Inventory inventory, BlockPos blockPos)
    {
        super(GeneratedMod.CONVERTER_MENU.get(), containerId);
        this.player = inventory.player;
        this.blockPos = blockPos;
        this.access = ContainerLevelAccess.create(this.player.level(), blockPos);
        this.data = new ContainerData()
        {
            @Override
            public int get(int index)
            {
                return switch (index)
                {
                    // The server reads live values and the client returns the last synced copy, so
                    // getEnergy and getRedstoneSignal work on both sides.
                    case 0 -> ConverterMenu.this.player.level().isClientSide ? ConverterMenu.this.syncedEnergy : EnergyData.get(ConverterMenu.this.player);
                    case 1 -> ConverterMenu.this.player.level().isClientSide ? ConverterMenu.this.syncedRedstoneSignal : ConverterMenu.this.redstoneSignal();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value)
            {
                if (index == 0)
                {
                    // Synced values are clamped to 0..10000 for energy and 0..15 for the signal.
                    ConverterMenu.this.syncedEnergy = Math.max(0, Math.min(10000, value));
                }
                else if (index == 1)
                {
                    ConverterMenu.this.syncedRedstoneSignal = Math.max(0, Math.min(15, value));
                }
            }

            @Override
            public int getCount()
            {
                return 2;
            }
        };
        this.addDataSlots(this.data);
        this.input = new SimpleContainer(1)
        {
            @Override
            public void setChanged()
            {
                super.setChanged();
                // Forwarding to slotsChanged is what lets inserting items trigger automatic
                // conversion.
                ConverterMenu.this.slotsChanged(this);
            }
        };
        // Seeding from the current signal means a block already powered when the menu opens is not
        // treated as a new signal by broadcastChanges.
        this.lastAutoMode = this.isAutoMode();

        this.addSlot(new Slot(this.input, INPUT_SLOT, 56, 17)
        {
            @Override
            public boolean mayPlace(ItemStack stack)
            {
                // Only items with a positive conversion value can be placed, so the slot never
                // holds anything convertInput would reject.
                return conversionValue(ConverterMenu.this.player, stack) > 0;
            }

            @Override
            public int getMaxStackSize()
            {
                return 64;
            }

            @Override
            public int getMaxStackSize(ItemStack stack)
            {
                // The limit is the item's own maximum stack size, capped at 64.
                return Math.min(64, stack.getMaxStackSize());
            }
        });

        this.addPlayerInventory(inventory);
    }

    private void addPlayerInventory(Inventory inventory)
    {
        for (int row = 0; row < 3; row++)
        {
            for (int column = 0; column < 9; column++)
            {
                // Main inventory rows map to Inventory indices 9-35 and the hotbar to 0-8, so menu
                // index 1 is inventory slot 9 and menu index 28 is hotbar slot 0.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++)
        {
            this.addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    private int redstoneSignal()
    {
        // Any neighbor signal counts as full strength 15 and no signal as 0, so the synced value
        // has only two states.
        return this.player.level().hasNeighborSignal(this.blockPos) ? 15 : 0;
    }

    public int getEnergy()
    {
        return this.data.get(0);
    }

    public int getMaxEnergy()
    {
        return 10000;
    }

    public int getRedstoneSignal()
    {
        return this.data.get(1);
    }

    public boolean isAutoMode()
    {
        return this.getRedstoneSignal() > 0;
    }

    public ItemStack getInputStack()
    {
        return this.input.getItem(INPUT_SLOT);
    }

    public int getInputCount()
    {
        return this.getInputStack().getCount();
    }

    public int getInputConversionValue()
    {
        return conversionValue(this.player, this.getInputStack());
    }

    public int getInputTotalEnergy()
    {
        // Multiplied in long and clamped to Integer.MAX_VALUE; for example 64 redstone blocks give
        // 64 × 250 = 16000.
        long total = (long)this.getInputCount() * (long)this.getInputConversionValue();
        return (int)Math.min(Integer.MAX_VALUE, total);
    }

    @Override
    public boolean stillValid(Player player)
    {
        return stillValid(this.access, player, GeneratedMod.MECHANICAL_ENERGY_CONVERTER.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem())
        {
            return result;
        }
        ItemStack source = slot.getItem();
        result = source.copy();

        // Shift-clicking the input moves it to the player inventory, filled from the end so the
        // hotbar comes first. From the player side only convertible items move into the input, and
        // anything else stays where it is.
        if (index == INPUT_SLOT)
        {
            if (!this.moveItemStackTo(source, PLAYER_INV_START, PLAYER_INV_END, true))
            {
                return ItemStack.EMPTY;
            }
        }
        else if (conversionValue(player, source) > 0)
        {
            if (!this.moveItemStackTo(source, INPUT_SLOT, INPUT_SLOT + 1, false))
            {
                return ItemStack.EMPTY;
            }
        }
        else
        {
            return ItemStack.EMPTY;
        }

        // An emptied source slot is cleared; otherwise setChanged notifies the container, which
        // for the input slot can start automatic conversion.
        if (source.isEmpty())
        {
            slot.set(ItemStack.EMPTY);
        }
        else
        {
            slot.setChanged();
        }
        return result;
    }

    @Override
    public void slotsChanged(Container container)
    {
        super.slotsChanged(container);
        // Automatic conversion starts only for server-side changes to the input, and not while a
        // conversion is already writing back.
        if (container == this.input && !this.converting && !this.player.level().isClientSide)
        {
            this.convertIfAutoMode();
        }
    }

    @Override
    public void broadcastChanges()
    {
        boolean autoMode = this.isAutoMode();
        // 红石信号从无到有时，立即转换一次当前输入。
        if (!this.player.level().isClientSide && autoMode && !this.lastAutoMode)
        {
            this.convertInput();
        }
        // Updated on every broadcast whether or not a conversion ran, so a steady signal converts
        // only once here; later conversions come from input changes.
        this.lastAutoMode = autoMode;
        super.broadcastChanges();
    }

    private void convertIfAutoMode()
    {
        if (this.isAutoMode())
        {
            this.convertInput();
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id)
    {
        // Only the convert button, sent by this menu's own player and handled on the server, is
        // accepted; the result says whether anything was converted.
        if (id != CONVERT_BUTTON || player != this.player || player.level().isClientSide)
        {
            return false;
        }
        return this.convertInput();
    }

    private boolean convertInput()
    {
        ItemStack stack = this.input.getItem(INPUT_SLOT);
        int value = conversionValue(this.player, stack);
        if (value <= 0)
        {
            return false;
        }

        // The room left below the 10000 cap decides how many items fit. For example, energy 9900
        // with redstone worth 25 gives 100 / 25 = 4 items, then limited by the stack count.
        int availableEnergy = Math.max(0, 10000 - EnergyData.get(this.player));
        int amount = Math.min(stack.getCount(), availableEnergy / value);
        // If not even one item fits, the stack is left untouched.
        if (amount <= 0)
        {
            return false;
        }

        // The flag is set before setItem so the slotsChanged callback it causes does not convert
        // again; finally clears it even if a call throws.
        this.converting = true;
        try
        {
            EnergyData.add(this.player, amount * value);
            stack.shrink(amount);
            this.input.setItem(INPUT_SLOT, stack);
            return true;
        }
        finally
        {
            this.converting = false;
        }
    }

    @Override
    public void removed(Player player)
    {
        super.removed(player);
        // Returns any remaining input to the player, since the input container exists only inside
        // this menu.
        this.clearContainer(player, this.input);
    }

    /**
     * Energy per item is 25 for redstone and 250 for a redstone block. Any other item is valued
     * from the first crafting recipe that produces it and uses redstone: 25 per counted ingredient
     * plus 15. For example, a recipe with one redstone ingredient and one repeater ingredient
     * counts 2, giving 2 × 25 + 15 = 65. Items with no such recipe get 0.
     */
    public static int conversionValue(Player player, ItemStack stack)
    {
        if (stack.isEmpty())
        {
            return 0;
        }
        if (stack.is(Items.REDSTONE))
        {
            return 25;
        }
        if (stack.is(Items.REDSTONE_BLOCK))
        {
            return 250;
        }

        List<RecipeHolder<CraftingRecipe>> recipes = player.level().getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING);
        for (RecipeHolder<CraftingRecipe> holder : recipes)
        {
            CraftingRecipe recipe = holder.value();
            ItemStack result = recipe.getResultItem(player.level().registryAccess());
            // Only the result item is compared, ignoring count. Recipes that use no redstone are
            // skipped, and the search continues.
            if (!result.is(stack.getItem()))
            {
                continue;
            }

            int redstoneCount = 0;
            for (Ingredient ingredient : recipe.getIngredients())
            {
                redstoneCount += redstoneIngredientCount(ingredient);
            }
            if (redstoneCount > 0)
            {
                return redstoneCount * 25 + 15;
            }
        }
        return 0;
    }

    /**
     * Each ingredient counts once even if it accepts several items: the best match wins, 9 for a
     * redstone block and 1 for dust or one of the four listed redstone components.
     */
    private static int redstoneIngredientCount(Ingredient ingredient)
    {
        int best = 0;
        for (ItemStack item : ingredient.getItems())
        {
            if (item.is(Items.REDSTONE))
            {
                best = Math.max(best, 1);
            }
            else if (item.is(Items.REDSTONE_BLOCK))
            {
                best = Math.max(best, 9);
            }
            else
            {
                String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
                if (id.equals("minecraft:redstone_torch")
                    || id.equals("minecraft:redstone_lamp")
                    || id.equals("minecraft:comparator")
                    || id.equals("minecraft:repeater"))
                {
                    best = Math.max(best, 1);
                }
            }
        }
        return best;
    }
}
