/*
 * Lists the client's recipes of the implant recipe type one at a time, drawing each shaped pattern
 * as a grid of ingredient slots beside its result. init loads the recipes sorted by id text, so
 * the pages come in the same order on every open, and clamps the current page; the arrow buttons
 * and the arrow keys both go through changeRecipe, which wraps around. render resets hoveredStack,
 * lets renderRecipe and drawIngredient record the stack under the mouse, and draws its tooltip
 * only after the widgets so it sits on top.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.ImplantRecipe;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipePattern;

public final class ImplantRecipeScreen extends Screen {
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 220;
    private static final int PANEL = 0xF0162329;
    private static final int PANEL_EDGE = 0xFF5BCBD0;
    private static final int SLOT = 0xFF2B3B42;
    private static final int SLOT_EDGE = 0xFF81949A;
    private static final int TEXT = 0xFFE6F6F7;
    private static final int MUTED = 0xFFA9C4C7;
    private static final int CYAN = 0xFF68E4EA;
    private static final int ORANGE = 0xFFFFB15A;

    /**
     * Starts empty so render and changeRecipe work when there is no player to load from.
     */
    private List<RecipeHolder<ImplantRecipe>> recipes = List.of();
    private int recipeIndex;
    private Button previousButton;
    private Button nextButton;
    /**
     * Written while each frame draws and read at its end; reset at the start of every render so a
     * tooltip never outlives the hover.
     */
    private ItemStack hoveredStack = ItemStack.EMPTY;

    public ImplantRecipeScreen() {
        super(Component.translatable("screen.generated_mod.implant_recipes"));
    }

    @Override
    protected void init() {
        if (minecraft.player != null) {
            recipes = minecraft.player.level().getRecipeManager()
                    .getAllRecipesFor(GeneratedMod.IMPLANT_RECIPE_TYPE.get())
                    .stream()
                    .sorted(Comparator.comparing(holder -> holder.id().toString()))
                    .toList();
        }
        // init runs again when the window is resized, so the kept index is pulled back into range:
        // with 3 recipes an index of 5 becomes 2, and an empty list gives 0.
        recipeIndex = Math.min(recipeIndex, Math.max(0, recipes.size() - 1));

        int left = panelLeft();
        int top = panelTop();
        previousButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> changeRecipe(-1))
                .bounds(left + 20, top + PANEL_HEIGHT - 28, 28, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + PANEL_WIDTH / 2 - 38, top + PANEL_HEIGHT - 28, 76, 20)
                .build());
        nextButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> changeRecipe(1))
                .bounds(left + PANEL_WIDTH - 48, top + PANEL_HEIGHT - 28, 28, 20)
                .build());
        updateButtonState();
    }

    private void changeRecipe(int delta) {
        if (recipes.isEmpty()) {
            return;
        }
        // floorMod wraps both ways: from page 0 with delta -1 and 3 recipes it gives 2, where %
        // would give -1.
        recipeIndex = Math.floorMod(recipeIndex + delta, recipes.size());
        updateButtonState();
    }

    private void updateButtonState() {
        // With zero or one recipe both arrows are disabled, since paging would stay on the same
        // page.
        boolean hasMultiple = recipes.size() > 1;
        if (previousButton != null) {
            previousButton.active = hasMultiple;
        }
        if (nextButton != null) {
            nextButton.active = hasMultiple;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // render draws the background itself, under the panel; the base render's call draws none over it.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = panelLeft();
        int top = panelTop();
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, PANEL);
        graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, PANEL_EDGE);
        graphics.fill(left + 1, top + 28, left + PANEL_WIDTH - 1, top + 29, 0xFF31565B);
        graphics.drawCenteredString(font, title, width / 2, top + 9, TEXT);
        hoveredStack = ItemStack.EMPTY;

        if (recipes.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("screen.generated_mod.no_implant_recipes"),
                    width / 2, top + 94, ORANGE);
        } else {
            // The index is in range here because init clamps it and changeRecipe only wraps within
            // the list size.
            renderRecipe(graphics, left, top, recipes.get(recipeIndex).value(), mouseX, mouseY);
            graphics.drawCenteredString(font, Component.translatable("screen.generated_mod.recipe_page",
                    recipeIndex + 1, recipes.size()), width / 2, top + PANEL_HEIGHT - 42, MUTED);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
        if (!hoveredStack.isEmpty()) {
            graphics.renderTooltip(font, hoveredStack, mouseX, mouseY);
        }
    }

    private void renderRecipe(GuiGraphics graphics, int left, int top, ImplantRecipe recipe, int mouseX, int mouseY) {
        ShapedRecipePattern pattern = recipe.delegate().pattern;
        int gridLeft = left + 32;
        int gridTop = top + 49;
        graphics.drawString(font, Component.translatable("screen.generated_mod.ingredients"), gridLeft, top + 35, CYAN, false);
        // Ingredients are stored row by row, so the cell at (row, column) is at row * width +
        // column; in a 3-wide pattern, row 1, column 2 is index 5. Cells sit 32 pixels apart on
        // both axes.
        for (int row = 0; row < pattern.height(); row++) {
            for (int column = 0; column < pattern.width(); column++) {
                drawIngredient(graphics, pattern.ingredients().get(row * pattern.width() + column),
                        gridLeft + column * 32, gridTop + row * 32, mouseX, mouseY);
            }
        }

        graphics.drawCenteredString(font, Component.literal("->"), left + 176, top + 91, ORANGE);
        ItemStack result = recipe.getResultItem(minecraft.player.level().registryAccess());
        int slotLeft = left + 232;
        int slotTop = top + 73;
        graphics.drawCenteredString(font, Component.translatable("screen.generated_mod.result"), slotLeft + 24, top + 35, CYAN);
        drawSlot(graphics, slotLeft, slotTop, 48);
        // The 16-pixel item is offset by 16 to sit centred in the 48-pixel slot; ingredients use
        // an offset of 8 in 32-pixel slots the same way.
        graphics.renderItem(result, slotLeft + 16, slotTop + 16);
        graphics.renderItemDecorations(font, result, slotLeft + 16, slotTop + 16);
        if (isInside(mouseX, mouseY, slotLeft, slotTop, 48)) {
            hoveredStack = result;
        }

        // Cuts the name to 112 pixels so a long name does not run past the result column.
        String resultName = font.plainSubstrByWidth(result.getHoverName().getString(), 112);
        graphics.drawCenteredString(font, resultName, slotLeft + 24, top + 132, TEXT);
        graphics.drawCenteredString(font, Component.translatable("screen.generated_mod.recipe_uses_workbench"),
                width / 2, top + 157, MUTED);
    }

    private void drawIngredient(GuiGraphics graphics, Ingredient ingredient, int x, int y, int mouseX, int mouseY) {
        drawSlot(graphics, x, y, 32);
        ItemStack[] options = ingredient.getItems();
        // An ingredient with no items, such as a blank pattern cell, leaves an empty slot with no
        // tooltip.
        if (options.length == 0) {
            return;
        }
        // Only the first matching item is shown, so an ingredient that accepts several items
        // displays just one of them.
        ItemStack stack = options[0];
        graphics.renderItem(stack, x + 8, y + 8);
        if (isInside(mouseX, mouseY, x, y, 32)) {
            hoveredStack = stack;
        }
    }

    private void drawSlot(GuiGraphics graphics, int x, int y, int size) {
        // The edge is drawn one pixel larger on each side, and the body then covers everything but
        // that border.
        graphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, SLOT_EDGE);
        graphics.fill(x, y, x + size, y + size, SLOT);
    }

    private boolean isInside(int mouseX, int mouseY, int x, int y, int size) {
        // Bounds are half-open: a 32-pixel slot at x = 100 covers 100 to 131.
        return mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
    }

    private int panelLeft() {
        return width / 2 - PANEL_WIDTH / 2;
    }

    private int panelTop() {
        return height / 2 - PANEL_HEIGHT / 2;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Left and right arrows page like the buttons and consume the key; all other keys, Escape
        // included, fall through to the default handling.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT) {
            changeRecipe(-1);
            return true;
        }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT) {
            changeRecipe(1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the recipes are browsed.
        return false;
    }
}
