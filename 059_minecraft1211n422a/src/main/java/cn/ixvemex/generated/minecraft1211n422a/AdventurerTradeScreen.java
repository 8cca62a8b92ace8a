/*
 * Draws the whole trade panel from filled rectangles and text. Cell frames and slot boxes are
 * placed with the menu's layout helpers so they match the menu's slots. Each cell's look comes
 * from the synced data: the outline from the tier, a dim background when empty or sold out, and a
 * usage count coloured by whether the player can afford it. A left click anywhere in a cell sends
 * that offer's index as a menu button click, which the server handles in the menu's
 * clickMenuButton.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** 游历者交易界面：10 条交易各占一格（代价 → 结果 + 剩余次数），下方是玩家背包。 */
public final class AdventurerTradeScreen extends AbstractContainerScreen<AdventurerTradeMenu> {

    /** 交易格尺寸——必须与菜单布局公式一致，渲染框与实槽才能对齐。 */
    private static final int CELL_WIDTH = AdventurerTradeMenu.COLUMN_WIDTH;
    private static final int CELL_HEIGHT = AdventurerTradeMenu.ROW_HEIGHT;

    public AdventurerTradeScreen(AdventurerTradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Width is 12 + 2 × 92 = 196 and height is 112 + 5 × 22 = 222. The inventory label sits at
        // y 130, just above the inventory slots at y 140.
        this.imageWidth = 12 + CELL_WIDTH * 2;
        this.imageHeight = 112 + CELL_HEIGHT * (AdventurerTradeMenu.OFFER_COUNT / 2);
        this.inventoryLabelY = 20 + CELL_HEIGHT * (AdventurerTradeMenu.OFFER_COUNT / 2);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Colours are ARGB, so the high byte sets opacity.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xF0181028);
        graphics.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF956BCE);

        for (int offer = 0; offer < AdventurerTradeMenu.OFFER_COUNT; offer++) {
            int cellX = leftPos + AdventurerTradeMenu.cellX(offer);
            int cellY = topPos + AdventurerTradeMenu.cellY(offer);
            AdventurerTrades.Tier tier = AdventurerTrades.Tier.byOrdinal(menu.tierOrdinal(offer));
            // maxUses 0 marks an empty placeholder, and remaining 0 or less marks a sold-out
            // offer.
            boolean active = menu.maxUses(offer) > 0;
            boolean sold = menu.remaining(offer) <= 0;
            boolean usable = minecraft != null && minecraft.player != null && menu.affordable(offer, minecraft.player);

            // The frame starts 3 pixels left of and 2 above the cell origin, the same rectangle
            // offerAt uses for click detection.
            graphics.fill(cellX - 3, cellY - 2, cellX + CELL_WIDTH - 3, cellY + CELL_HEIGHT - 2,
                    active && !sold ? 0x401F1533 : 0x30000000);
            graphics.renderOutline(cellX - 3, cellY - 2, CELL_WIDTH, CELL_HEIGHT,
                    active ? tier.color() : 0xFF40344F);

            for (int part = 0; part < 3; part++) {
                // Each box starts one pixel up and left of its slot, so the 18-pixel box frames
                // the 16-pixel item.
                slotBox(graphics, leftPos + AdventurerTradeMenu.partX(offer, part) - 1,
                        topPos + AdventurerTradeMenu.partY(offer) - 1);
            }
            graphics.drawString(font, "→",
                    leftPos + AdventurerTradeMenu.partX(offer, 1) + 20, cellY + 5, 0xFFBCEBFF, false);
            if (active) {
                // The count is grey when sold out, green when affordable and red otherwise.
                int usageColor = sold ? 0xFF7A6070 : usable ? 0xFFC9F0D0 : 0xFFE8A0A0;
                graphics.drawString(font,
                        menu.remaining(offer) + "/" + menu.maxUses(offer),
                        leftPos + AdventurerTradeMenu.partX(offer, 2) + 20, cellY + 5, usageColor, false);
            }
        }

        graphics.drawString(font, Component.translatable("gui.dimensional_mana.adventurer_trade.hint"),
                leftPos + 74, topPos + 6, 0xFF9A86C4, false);

        // 玩家背包槽底框，与菜单 Slot 绝对坐标一一对齐。
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // leftPos + 7 is GRID_X - 1, the same one-pixel inset used for the trade slot
                // boxes.
                slotBox(graphics, leftPos + 7 + col * 18, topPos + AdventurerTradeMenu.INVENTORY_Y - 1 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            slotBox(graphics, leftPos + 7 + col * 18, topPos + AdventurerTradeMenu.HOTBAR_Y - 1);
        }
    }

    private static void slotBox(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF0E0A18);
        graphics.renderOutline(x, y, 18, 18, 0xFF6C5591);
    }

    /** 交易格的悬停提示追加品质与剩余次数；结果格另提示能否交易。 */
    @Override
    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>(super.getTooltipFromContainerItem(stack));
        Slot hovered = this.hoveredSlot;
        // Only display slots, indices 0–29, get the extra lines. The offer is index / 3, and index
        // % 3 == 2 is the result slot.
        if (hovered != null && hovered.index >= 0 && hovered.index < AdventurerTradeMenu.OFFER_COUNT * 3) {
            int offer = hovered.index / 3;
            AdventurerTrades.Tier tier = AdventurerTrades.Tier.byOrdinal(menu.tierOrdinal(offer));
            // Empty placeholders keep the plain item tooltip.
            if (menu.maxUses(offer) <= 0) {
                return tooltip;
            }
            tooltip.add(Component.translatable(tier.translationKey()).withStyle(tier.formatting()));
            tooltip.add(Component.translatable("gui.dimensional_mana.adventurer_trade.uses",
                    menu.remaining(offer), menu.maxUses(offer)).withStyle(ChatFormatting.GRAY));
            if (hovered.index % 3 == 2) {
                boolean sold = menu.remaining(offer) <= 0;
                tooltip.add(Component.translatable(sold
                        ? "gui.dimensional_mana.adventurer_trade.sold_out"
                        : "gui.dimensional_mana.adventurer_trade.click_to_trade")
                        .withStyle(sold ? ChatFormatting.RED : ChatFormatting.YELLOW));
            }
        }
        return tooltip;
    }

    /** 左键点击交易格任意位置即向服务端发送该交易的菜单按钮点击。 */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && minecraft != null && minecraft.gameMode != null) {
            int offer = offerAt(mouseX, mouseY);
            if (offer >= 0) {
                // Returning true consumes the click, so vanilla slot handling does not also run
                // for it.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, offer);
                return true;
            }
        }
        // Other buttons and clicks outside every cell fall through, so the inventory slots still
        // work normally.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private int offerAt(double mouseX, double mouseY) {
        for (int offer = 0; offer < AdventurerTradeMenu.OFFER_COUNT; offer++) {
            int left = leftPos + AdventurerTradeMenu.cellX(offer) - 3;
            int top = topPos + AdventurerTradeMenu.cellY(offer) - 2;
            // For example, offer 0 is hit for x from leftPos + 5 up to leftPos + 97 and y from
            // topPos + 16 up to topPos + 38, both ends exclusive.
            if (mouseX >= left && mouseX < left + CELL_WIDTH && mouseY >= top && mouseY < top + CELL_HEIGHT) {
                return offer;
            }
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dimmed background is drawn first, super then draws the panel, slots and labels, and
        // the tooltip comes last so it is on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
