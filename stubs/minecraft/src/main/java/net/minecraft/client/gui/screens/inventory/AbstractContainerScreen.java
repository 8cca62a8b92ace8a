// Stand-in for Minecraft's AbstractContainerScreen: the screen of a menu, laid out in the middle of
// the window; it draws the menu's title and the inventory label (as recorded text).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;
    /** The slot under the mouse as the screen was last drawn. */
    protected Slot hoveredSlot;

    /** Whether the mouse is over that box of the screen (x and y from the screen's corner). */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - leftPos;
        double relY = mouseY - topPos;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = inventory.getDisplayName();
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    /** Forge's: the left edge of the menu's image. */
    public int getGuiLeft() {
        return leftPos;
    }

    /** Forge's: the top edge of the menu's image. */
    public int getGuiTop() {
        return topPos;
    }

    /** Forge's: the slot under the mouse. */
    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // a slot takes the 16x16 pixels from its place in the image
        hoveredSlot = menu.slots.stream().filter(slot -> mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16
            && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16).findFirst().orElse(null);
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        menu.slots.stream().filter(Slot::isActive).forEach(slot -> renderSlot(graphics, slot));
        renderLabels(graphics, mouseX, mouseY);
    }

    /** One slot: its item and count (an empty slot draws nothing). */
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) {
            renderSlotContents(graphics, stack, slot, null);
        }
    }

    /** The slot's item, with the count text (null: the stack's own count). */
    protected void renderSlotContents(GuiGraphics graphics, ItemStack stack, Slot slot, String countString) {
        graphics.renderItem(stack, slot.x, slot.y);
        graphics.renderItemDecorations(font, stack, slot.x, slot.y, countString);
    }

    /** The tooltip lines of an item in the menu. */
    protected java.util.List<Component> getTooltipFromContainerItem(ItemStack stack) {
        return getTooltipFromItem(minecraft, stack);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 4210752, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 4210752, false);
    }

    /** The hovered slot's item tooltip (the 1.20.1 form: GuiGraphics draws the stack's tooltip). */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.renderTooltip(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    /** Escape: the player closes the menu (on the server too), then the screen closes. */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public final void tick() {
        containerTick();
    }

    protected void containerTick() {
    }
}
