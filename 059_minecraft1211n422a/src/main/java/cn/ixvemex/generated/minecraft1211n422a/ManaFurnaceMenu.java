/*
 * A furnace menu serves both kinds and picks its menu type and recipe type from the kind. It reads
 * cooking progress and total time from the shared ContainerData so the screen can draw the arrow
 * and the remaining time.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.crafting.RecipeType;

public final class ManaFurnaceMenu extends AbstractFurnaceMenu {
    private final ManaCookingRecipe.FurnaceKind kind;
    private final ContainerData furnaceData;

    public ManaFurnaceMenu(int containerId, Inventory inventory) {
        // When no kind is given, the menu assumes MANA_FORGE.
        this(containerId, inventory, ManaCookingRecipe.FurnaceKind.MANA_FORGE);
    }

    public ManaFurnaceMenu(int containerId, Inventory inventory, ManaCookingRecipe.FurnaceKind kind) {
        // This client-side form uses a local container with three slots and four data values. It
        // is filled by server synchronization rather than by a block entity.
        this(containerId, inventory, new SimpleContainer(3), new SimpleContainerData(4), kind);
    }

    public ManaFurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data, ManaCookingRecipe.FurnaceKind kind) {
        super(menuType(kind), recipeType(kind), RecipeBookType.FURNACE, containerId, inventory, container, data);
        this.kind = kind;
        this.furnaceData = data;
    }

    private static MenuType<ManaFurnaceMenu> menuType(ManaCookingRecipe.FurnaceKind kind) {
        return kind == ManaCookingRecipe.FurnaceKind.MANA_FORGE
            ? GeneratedMod.MANA_FORGE_MENU.get()
            : GeneratedMod.PROFESSIONAL_FURNACE_MENU.get();
    }

    private static RecipeType<ManaCookingRecipe> recipeType(ManaCookingRecipe.FurnaceKind kind) {
        return ManaCookingRecipe.recipeType(kind);
    }

    public ManaCookingRecipe.FurnaceKind kind() { return kind; }
    /**
     * Indices 2 and 3 follow the furnace data layout: cooking progress first, then total cooking
     * time.
     */
    public int cookingProgressTicks() { return furnaceData.get(2); }
    public int cookingTotalTicks() { return furnaceData.get(3); }
    /**
     * For example, a total of 160 with progress 40 leaves 120. If progress ever exceeds the total,
     * the result is clamped to 0.
     */
    public int remainingTicks() { return Math.max(0, cookingTotalTicks() - cookingProgressTicks()); }
}
