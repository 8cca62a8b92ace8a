/*
 * Draws the figurine's configuration panel on the client. It shows a background, slot wells for
 * the ten figurine slots, a live entity preview that turns toward the mouse, and a button naming
 * the current mode. Pressing the button only sends a request to the server. The label is re-read
 * from the entity every tick, so it changes once the new mode is visible on the client. Tooltips
 * for the button and for empty hand and storage slots are drawn after the standard rendering, so
 * they appear on top.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/** 营养舱配置面板 — 10个槽位、实体预览、[切换模式]按钮与玩家背包。 */
public final class SoulsandFigurineScreen extends AbstractContainerScreen<SoulsandFigurineMenu> {
    /**
     * The background reuses the vanilla horse container texture; the slot wells are cut from the
     * vanilla inventory texture.
     */
    private static final ResourceLocation HORSE_BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/horse.png");
    private static final ResourceLocation INVENTORY_TEXTURES =
            ResourceLocation.withDefaultNamespace("textures/gui/container/inventory.png");
    /**
     * Source rectangle of one 18x18 slot well in the inventory texture.
     */
    private static final int WELL_U = 7;
    private static final int WELL_V = 83;
    private static final int WELL_SIZE = 18;
    /**
     * The preview box spans x 26–74 and y 14–70 inside the panel, 48 by 56 pixels.
     */
    private static final int PREVIEW_LEFT = 26;
    private static final int PREVIEW_TOP = 14;
    private static final int PREVIEW_RIGHT = 74;
    private static final int PREVIEW_BOTTOM = 70;
    private static final int PREVIEW_SCALE = 26;

    /** 模式按钮位置与尺寸（相对面板左上角）。 */
    private static final int MODE_BUTTON_LEFT = 98;
    private static final int MODE_BUTTON_TOP = 54;
    private static final int MODE_BUTTON_WIDTH = 68;
    private static final int MODE_BUTTON_HEIGHT = 16;

    private float xMouse;
    private float yMouse;
    private Button modeButton;

    public SoulsandFigurineScreen(SoulsandFigurineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.titleLabelX = 26;
        this.titleLabelY = 4;
        this.inventoryLabelX = 26;
        // The inventory label sits 94 pixels above the bottom edge: 166 - 94 = 72.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        int width = this.font.width(this.title);
        int boxWidth = 48;
        // Centres the title over the 48-pixel preview box that starts at x 26. A 30-pixel title
        // gives 26 + 9 = 35, and a 60-pixel one gives 26 - 6 = 20, overhanging both sides equally.
        this.titleLabelX = width <= boxWidth ? 26 + (boxWidth - width) / 2 : 26 - (width - boxWidth) / 2;
        // The button is built here, not in the constructor, because leftPos and topPos are known
        // only after super.init. init runs again on resize, which rebuilds the button at the new
        // position. Its default label is replaced at once below.
        this.modeButton = this.addRenderableWidget(Button
                .builder(modeLabel(SoulsandFigurineMode.DEFAULT), button -> this.cycleMode())
                .pos(this.leftPos + MODE_BUTTON_LEFT, this.topPos + MODE_BUTTON_TOP)
                .size(MODE_BUTTON_WIDTH, MODE_BUTTON_HEIGHT)
                .build());
        this.refreshModeButton();
    }

    private static Component modeLabel(SoulsandFigurineMode mode) {
        return Component.translatable("container.netherarmy.soulsand_figurine.mode_button", mode.shortName());
    }

    /** 向服务端发送切换模式请求；本地不直接修改模式。 */
    private void cycleMode() {
        SoulsandFigurine figurine = this.menu.getFigurine();
        if (figurine != null) {
            PacketDistributor.sendToServer(new SoulsandFigurineModePayload(figurine.getId()));
        }
    }

    /** 每tick刷新按钮文字，以反映实体当前模式。 */
    @Override
    protected void containerTick() {
        super.containerTick();
        this.refreshModeButton();
    }

    private SoulsandFigurineMode currentMode() {
        SoulsandFigurine figurine = this.menu.getFigurine();
        // Falls back to the default mode when the menu has no figurine.
        return figurine == null ? SoulsandFigurineMode.DEFAULT : figurine.getMode();
    }

    private void refreshModeButton() {
        // Guards calls made before init has created the button.
        if (this.modeButton != null) {
            this.modeButton.setMessage(modeLabel(this.currentMode()));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        // Draws the full 176x166 background, then wells under the active figurine slots. Each well
        // is shifted one pixel up and left so the 16-pixel item sits inside the 18-pixel frame.
        graphics.blit(HORSE_BACKGROUND, left, top, 0, 0, this.imageWidth, this.imageHeight);
        for (int i = 0; i < this.menu.getFigurineSlotCount(); i++) {
            Slot slot = this.menu.getSlot(i);
            if (slot.isActive()) {
                graphics.blit(INVENTORY_TEXTURES, left + slot.x - 1, top + slot.y - 1,
                        WELL_U, WELL_V, WELL_SIZE, WELL_SIZE);
            }
        }
        SoulsandFigurine figurine = this.menu.getFigurine();
        if (figurine != null && figurine.isAlive()) {
            // The preview is drawn only for a living entity, and it faces the mouse position
            // stored in render.
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics,
                    left + PREVIEW_LEFT, top + PREVIEW_TOP, left + PREVIEW_RIGHT, top + PREVIEW_BOTTOM,
                    PREVIEW_SCALE, 0.0625F, xMouse, yMouse, figurine);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Stored first because renderBg, which super.render calls, reads them for the preview.
        this.xMouse = mouseX;
        this.yMouse = mouseY;
        super.render(graphics, mouseX, mouseY, partialTick);
        // Item tooltip, then empty-slot hint, then mode tooltip, each drawn over what came before.
        this.renderTooltip(graphics, mouseX, mouseY);
        this.renderEmptySlotHint(graphics, mouseX, mouseY);
        this.renderModeTooltip(graphics, mouseX, mouseY);
    }

    /** 模式按钮悬停提示：当前模式名 + 说明 + 操作提示。按钮绘制在 super.render 里，故提示在它后面画。 */
    private void renderModeTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.modeButton != null && this.modeButton.isMouseOver(mouseX, mouseY)) {
            SoulsandFigurineMode mode = this.currentMode();
            graphics.renderComponentTooltip(this.font, List.of(
                    mode.displayName(),
                    mode.description().copy().withStyle(ChatFormatting.GRAY),
                    Component.translatable("container.netherarmy.soulsand_figurine.mode_hint")
                            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)), mouseX, mouseY);
        }
    }

    /** 悬停在空的手持/存储槽上时显示该槽用途。 */
    private void renderEmptySlotHint(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = this.hoveredSlot;
        // Only empty figurine slots, with menu index below 10, get a hint.
        if (slot == null || slot.hasItem() || slot.index >= SoulsandFigurineMenu.FIGURINE_SLOT_COUNT) {
            return;
        }
        List<Component> lines;
        if (slot.index == SoulsandFigurineMenu.MAINHAND_SLOT) {
            lines = List.of(Component.translatable("container.netherarmy.soulsand_figurine.main_hand"));
        } else if (slot.index == SoulsandFigurineMenu.OFFHAND_SLOT) {
            lines = List.of(Component.translatable("container.netherarmy.soulsand_figurine.off_hand"));
        } else if (slot.index >= SoulsandFigurineMenu.STORAGE_SLOT_START) {
            lines = List.of(
                    Component.translatable("container.netherarmy.soulsand_figurine.storage"),
                    Component.translatable("container.netherarmy.soulsand_figurine.storage_hint")
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else {
            // Armor slots 0–3 get no text hint; they show an icon when empty.
            return;
        }
        graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
    }
}
