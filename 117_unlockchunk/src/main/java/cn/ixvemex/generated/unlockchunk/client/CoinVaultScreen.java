/*
 * Draws the coin vault screen and lets the player ask the server to settle it. The first 27 menu
 * slots are treated as the vault and the rest as the player inventory. Each frame, the labels show
 * a countdown to dayTime 1000 and the summed value of the vault slots, and vault slots holding
 * 1000 or more items get a compact count. Hovering a filled vault slot adds price lines to the
 * tooltip. The settle button sends a SettleVaultPayload carrying the vault position, and each tick
 * decides whether the button is enabled.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.ChunkSpecials;
import cn.ixvemex.generated.unlockchunk.CoinCategories;
import cn.ixvemex.generated.unlockchunk.CoinItem;
import cn.ixvemex.generated.unlockchunk.CoinPrices;
import cn.ixvemex.generated.unlockchunk.CoinVaultMenu;
import cn.ixvemex.generated.unlockchunk.ModRegistries;
import cn.ixvemex.generated.unlockchunk.SettleVaultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 硬币仓库界面：左上显示距结算（每天 6:00，即 dayTime 1000）的倒计时，背包标题行右侧显示实时总货值；
 * 槽位物品数量达到 1000 时以 "8.8k" 式紧凑数量显示；悬停仓库槽位时在 tooltip 中给出价格细分。
 * 底部的「立即结算」按钮向服务端请求结算当前仓库。
 */
@OnlyIn(Dist.CLIENT)
public class CoinVaultScreen extends AbstractContainerScreen<CoinVaultMenu> {
    private static final ResourceLocation CONTAINER_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    private Button settleButton;

    public CoinVaultScreen(CoinVaultMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 168;
        // With an image height of 168 this puts the player inventory label at y = 74, just above
        // the inventory half of the background.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();
        // The button is 80 by 18, centred horizontally and placed 4 px below the bottom edge of
        // the panel. A click only sends the vault position; the server decides what settling does.
        settleButton = Button.builder(
                        Component.translatable("screen.unlockchunk.settle_now_button"),
                        button -> PacketDistributor.sendToServer(new SettleVaultPayload(menu.getVaultPos())))
                .bounds(this.leftPos + (this.imageWidth - 80) / 2, this.topPos + this.imageHeight + 4,
                        80, 18)
                .tooltip(Tooltip.create(Component.translatable("screen.unlockchunk.settle_now_tooltip")))
                .build();
        addRenderableWidget(settleButton);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // 仓库里没有可交易货物时置灰按钮
        if (settleButton != null) {
            // This is recomputed every tick so the button follows slot changes; the null check
            // covers a tick before init has created the button.
            settleButton.active = hasShippableItems();
        }
    }

    /**
     * Coins are skipped here, so a vault holding only coins leaves the button disabled even though
     * totalValue counts their value. Values use the client-side bonus from ClientUnlocks.
     */
    private boolean hasShippableItems() {
        for (int i = 0; i < 27; i++) {
            ItemStack stack = menu.getSlot(i).getItem();
            if (stack.isEmpty() || stack.getItem() == ModRegistries.COIN.get()) continue;
            if (CoinCategories.stackValue(stack, ClientUnlocks.bonus()) > 0) return true;
        }
        return false;
    }

    // 1000 物品起显示 "8.8k" 式紧凑数量（一位小数；1.0k 收成 1k）
    @Override
    protected void renderSlotContents(GuiGraphics graphics, ItemStack stack, Slot slot, String countString) {
        // Only vault slots (index below 27) get the compact count; player inventory slots keep the
        // count string they were given.
        if (slot.index < 27 && stack.getCount() >= 1000) {
            super.renderSlotContents(graphics, stack, slot,
                    compactCount(stack.getCount()));
            return;
        }
        super.renderSlotContents(graphics, stack, slot, countString);
    }

    /**
     * For example, 8800 gives 8.8, which becomes "8.8k". 1000 gives "1.0", which is trimmed to
     * "1k". 9960 rounds to "10.0", which is trimmed to "10k". From 10000 up, integer division
     * truncates, so 25500 gives "25k".
     */
    private static String compactCount(int count) {
        float k = count / 1000.0F;
        if (k < 10) {
            String s = String.format(Locale.ROOT, "%.1f", k);
            if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);
            return s + "k";
        }
        return (count / 1000) + "k";
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // 标准容器纹理：上半取 3 行容器区，下半接玩家库存
        graphics.blit(CONTAINER_TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, 71);
        // The texture is stitched from two pieces. The top 71 px hold the title and three slot
        // rows, and the strip starting at v = 126 is the player inventory, drawn directly
        // underneath.
        graphics.blit(CONTAINER_TEXTURE, this.leftPos, this.topPos + 71, 0, 126, this.imageWidth, 96);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // 左上：结算倒计时（每天 6:00 = dayTime 1000），暗金色
        graphics.drawString(this.font, countdownText(), this.inventoryLabelX, this.titleLabelY, 0x8A6D1F, false);
        // 右：容器标题
        int titleWidth = this.font.width(this.title);
        // The title is right-aligned 8 px from the right edge, because the countdown takes the
        // left side of the same row.
        graphics.drawString(this.font, this.title, this.imageWidth - 8 - titleWidth, this.titleLabelY, 0x404040, false);
        // 左：玩家背包标题
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
        // 右：总货值（与背包标题同行，各占一侧；悬停给逐物细分）
        int total = totalValue();
        // The total is gold when positive and dark grey when it is zero.
        Component totalText = Component.translatable("screen.unlockchunk.total_value", total)
                .withStyle(total > 0 ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY);
        graphics.drawString(this.font, totalText, this.imageWidth - 8 - this.font.width(totalText), this.inventoryLabelY, 0x404040, false);
    }

    private Component countdownText() {
        // Without a level, dayTime is taken as 0, so the countdown reads 50 seconds.
        long dayTime = minecraft != null && minecraft.level != null ? minecraft.level.getDayTime() : 0L;
        long dayMod = Math.floorMod(dayTime, 24000L);
        // floorMod keeps both steps in the range 0 to 23999, even for negative times. For example,
        // dayMod 23000 gives 2000 ticks, which rounds to 100 s and shows "1:40". At dayMod 1000
        // exactly, the result is 0 and shows "0:00".
        long sinceDawn = Math.floorMod(1000L - dayMod, 24000L); // 距破晓
        long seconds = Math.round(sinceDawn / 20.0);
        return Component.translatable("screen.unlockchunk.settle_countdown",
                String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    private int totalValue() {
        int total = 0;
        for (int i = 0; i < 27; i++) {
            // The sum covers the vault slots only, with coin stacks counted at their coin value.
            total += valueOfSlot(menu.getSlot(i).getItem());
        }
        return total;
    }

    private static int valueOfSlot(ItemStack stack) {
        // Coin stacks use their own stored value; every other stack is priced by category with the
        // client bonus.
        if (stack.getItem() == ModRegistries.COIN.get()) {
            return CoinItem.valueOf(stack);
        }
        return CoinCategories.stackValue(stack, ClientUnlocks.bonus());
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = this.hoveredSlot;
        // Falls back to the vanilla tooltip while an item is carried, when no filled slot is
        // hovered, or when the hovered slot belongs to the player inventory.
        if (!menu.getCarried().isEmpty() || slot == null || !slot.hasItem() || slot.index >= 27) {
            super.renderTooltip(graphics, mouseX, mouseY);
            return;
        }
        ItemStack stack = slot.getItem();
        // The vanilla lines are copied into a new list before the value lines are appended.
        List<Component> lines = new ArrayList<>(getTooltipFromContainerItem(stack));
        Optional<CoinCategories.Category> category = CoinCategories.resolve(stack);
        if (stack.getItem() == ModRegistries.COIN.get()) {
            lines.add(Component.translatable("screen.unlockchunk.item_coin", CoinItem.valueOf(stack))
                    .withStyle(ChatFormatting.GOLD));
        } else if (category.isPresent() || CoinPrices.hasCustomPrice(stack.getItem())) {
            ChunkSpecials.Bonus bonus = ClientUnlocks.bonus();
            int unit = CoinCategories.unitPrice(stack, bonus);
            lines.add(Component.translatable("screen.unlockchunk.item_value",
                    unit, stack.getCount(), CoinCategories.stackValue(stack, bonus))
                    .withStyle(ChatFormatting.GOLD));
            // The green bonus line shows the unit price with the bonus minus the base unit price,
            // and appears only when that difference is positive.
            int extra = unit - CoinCategories.unitPrice(stack);
            if (extra > 0) {
                lines.add(Component.translatable("screen.unlockchunk.item_bonus", extra)
                        .withStyle(ChatFormatting.GREEN));
            }
        } else {
            lines.add(Component.translatable("screen.unlockchunk.item_worthless")
                    .withStyle(ChatFormatting.GRAY));
        }
        graphics.renderTooltip(this.font, lines, stack.getTooltipImage(), stack, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The screen's own tooltip is drawn after super.render so that it sits on top of the slots
        // and labels.
        super.render(graphics, mouseX, mouseY, partialTick);
        // 补上自家 tooltip（含价格细分的 hover 路径）
        renderTooltip(graphics, mouseX, mouseY);
    }
}
