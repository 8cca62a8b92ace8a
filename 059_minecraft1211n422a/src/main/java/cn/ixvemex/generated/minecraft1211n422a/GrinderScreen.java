/*
 * The client screen for a GrinderMenu. init adds a start button that sends inventory button id 0
 * for this container to the server. containerTick enables that button only while the menu can
 * grind and is not already grinding. renderBg paints a flat panel and a progress bar scaled from
 * the menu's progress values.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The grinder's screen: input, output, progress bar and the start button (menu button 0). */
public final class GrinderScreen extends AbstractContainerScreen<GrinderMenu> {
    private Button start;

    public GrinderScreen(GrinderMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // The bounds are relative to leftPos and topPos, so the button moves with the centred
        // panel.
        start = addRenderableWidget(Button.builder(Component.translatable("gui.dimensional_mana.grinder.start"),
                button -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + 62, topPos + 58, 52, 16).build());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Guarded because the field is set only in init.
        if (start != null) start.active = !menu.isGrinding() && menu.canGrind();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF3A3A3A);
        // Scales progress to a bar up to 24 pixels wide. Progress 60 of 120 gives 60*24/120 = 12
        // pixels, and integer division truncates to whole pixels.
        int progress = menu.progress() * 24 / menu.totalProgress();
        graphics.fill(leftPos + 79, topPos + 35, leftPos + 79 + progress, topPos + 51, 0xFFD0D0D0);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dimmed background is drawn first and the container next. Tooltips come last so they
        // sit on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
