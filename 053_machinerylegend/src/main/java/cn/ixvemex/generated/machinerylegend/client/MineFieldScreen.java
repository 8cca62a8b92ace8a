/*
 * Draws the mine field container screen on top of the vanilla hopper background. renderBg first
 * copies the hopper texture, then adds a slot background for each of the seven field slots whose x
 * from MineFieldMenu.fieldSlotX lies outside the hopper's own slot span. It finally draws a bar
 * that fills in proportion to the menu's progress over its progress maximum. All layout offsets
 * are relative to leftPos/topPos, and render adds tooltips after the superclass has drawn
 * everything else.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.menu.MineFieldMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * 矿界的界面：以原版漏斗界面为底，补齐 7 个槽的底板，再加一根经验条样式的进度条。
 */
public final class MineFieldScreen extends AbstractContainerScreen<MineFieldMenu> {
    /** 底图复用原版漏斗界面贴图。 */
    private static final ResourceLocation HOPPER_LOCATION =
            ResourceLocation.withDefaultNamespace("textures/gui/container/hopper.png");

    /** 原版漏斗 5 个槽所覆盖的 x 范围；范围之外的槽从 hopper.png 的 (43,19) 复制一个 18px 槽底。 */
    private static final int VANILLA_FIRST_SLOT_X = 44;
    /**
     * 116 is 44 plus four 18px steps, the x of the fifth hopper slot.
     */
    private static final int VANILLA_LAST_SLOT_X = 116;
    private static final int SLOT_TEXTURE_U = 43;
    private static final int SLOT_TEXTURE_V = 19;
    private static final int SLOT_TEXTURE_SIZE = 18;

    /** 原版 HUD 经验条精灵。 */
    private static final ResourceLocation XP_BAR_BACKGROUND =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation XP_BAR_PROGRESS =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");

    // 进度条相对界面左上角的位置与尺寸
    private static final int BAR_X = 40;
    private static final int BAR_Y = 42;
    private static final int BAR_WIDTH = 128;
    private static final int BAR_HEIGHT = 5;

    public MineFieldScreen(MineFieldMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 133;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 41;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they appear above the slots and items.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        graphics.blit(HOPPER_LOCATION, x, y, 0, 0, this.imageWidth, this.imageHeight);

        // 原版底图只有 5 个槽，落在其范围之外的槽补画槽底
        for (int index = 0; index < 7; index++) {
            int slotX = MineFieldMenu.fieldSlotX(index);
            // 槽底比槽内容区向外多 1px 边框
            if (slotX < VANILLA_FIRST_SLOT_X || slotX > VANILLA_LAST_SLOT_X) {
                // The field row's slot content is assumed to start at y 20, so the 18px background
                // goes one pixel up and left: a slot at x 26 gets its background at x+25, y+19.
                graphics.blit(HOPPER_LOCATION, x + slotX - 1, y + 20 - 1,
                        SLOT_TEXTURE_U, SLOT_TEXTURE_V, SLOT_TEXTURE_SIZE, SLOT_TEXTURE_SIZE);
            }
        }

        int barX = x + BAR_X;
        int barY = y + BAR_Y;
        graphics.blitSprite(XP_BAR_BACKGROUND, barX, barY, BAR_WIDTH, BAR_HEIGHT);

        // Clamping the maximum to at least 1 avoids a division by zero when the menu reports 0;
        // progress is then kept within 0..max.
        int max = Math.max(1, this.menu.getProgressMax());
        int progress = Mth.clamp(this.menu.getProgress(), 0, max);
        // Example: progress 30 of 60 fills 128*30/60 = 64 px; progress 1 of 3 gives 42.67, rounded
        // to 43.
        int filled = Math.round((float) (BAR_WIDTH * progress) / max);
        if (filled > 0) {
            // 画整条进度精灵，用裁剪只露出已填充的部分
            graphics.enableScissor(barX, barY, barX + filled, barY + BAR_HEIGHT);
            graphics.blitSprite(XP_BAR_PROGRESS, barX, barY, BAR_WIDTH, BAR_HEIGHT);
            // Turning the scissor off again keeps later draws from being clipped to the bar area.
            graphics.disableScissor();
        }
    }
}
