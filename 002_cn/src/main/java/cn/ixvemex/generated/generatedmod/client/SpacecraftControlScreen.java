/*
 * Provides a non-pausing control panel for one SpacecraftEntity. Its five buttons only send
 * SpacecraftControlPayload packets to the server and change nothing locally. Each frame the panel
 * re-reads the client-side entity's defense mode and speed level to show them, so what it displays
 * follows whatever state that entity holds.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ModNetworking;
import cn.ixvemex.generated.generatedmod.SpacecraftEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SpacecraftControlScreen extends Screen {
    private final SpacecraftEntity spacecraft;

    public SpacecraftControlScreen(SpacecraftEntity spacecraft) {
        super(Component.translatable("screen.generated_mod.spacecraft_panel"));
        this.spacecraft = spacecraft;
    }

    @Override
    protected void init() {
        // The 220x112 panel is centered by these offsets (110 is half of 220, 58 about half of
        // 112), and render repeats the same formula. Buttons keep a 5-pixel margin on both sides:
        // the bottom row 94+6+52+6+52 also fills the 210-pixel width.
        int x = this.width / 2 - 110;
        int y = this.height / 2 - 58;
        // The mode numbers are 1 for defense, 2 for nonviolent and 0 for off, the same numbers
        // modeName maps back to labels.
        this.addRenderableWidget(Button.builder(Component.translatable("button.generated_mod.defense_mode"), button -> sendMode(1))
                .bounds(x + 5, y + 38, 210, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("button.generated_mod.nonviolent_mode"), button -> sendMode(2))
                .bounds(x + 5, y + 62, 210, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("button.generated_mod.off_mode"), button -> sendMode(0))
                .bounds(x + 5, y + 86, 94, 20)
                .build());
        // The speed buttons send a step of -1 or +1, and this screen applies no bound to the level
        // itself.
        this.addRenderableWidget(Button.builder(Component.literal("速度 -"), button -> sendSpeed(-1))
                .bounds(x + 105, y + 86, 52, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("速度 +"), button -> sendSpeed(1))
                .bounds(x + 163, y + 86, 52, 20)
                .build());
    }

    // Action 0 sets the defense mode
    private void sendMode(int mode) {
        PacketDistributor.sendToServer(new ModNetworking.SpacecraftControlPayload(0, mode));
    }

    // Action 1 adjusts the speed level by the given step
    private void sendSpeed(int direction) {
        PacketDistributor.sendToServer(new ModNetworking.SpacecraftControlPayload(1, direction));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // render draws the background itself, under the panel; the base render's call draws none over it.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // This must match the offsets in init, or the panel and the buttons drift apart.
        int panelX = this.width / 2 - 110;
        int panelY = this.height / 2 - 58;
        graphics.fill(panelX, panelY, panelX + 220, panelY + 112, 0xE8172329);
        graphics.renderOutline(panelX, panelY, 220, 112, 0xFF5BCBD0);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 7, 0xFFFFFF);
        graphics.drawCenteredString(this.font, Component.translatable("label.generated_mod.current_mode", modeName(spacecraft.getDefenseMode())), this.width / 2, panelY + 20, 0xA0FFB0);
        // The speed level is shown one-based, so a level of 0 displays as 1.
        graphics.drawCenteredString(this.font, Component.translatable("label.generated_mod.current_speed", spacecraft.getSpeedLevel() + 1), this.width / 2, panelY + 31, 0xA0D8FF);
        // Widgets are drawn last, over the panel fill and text.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Any mode other than 1 or 2, including unknown values, is labeled as off.
     */
    private Component modeName(int mode) {
        return Component.translatable(mode == 1 ? "mode.generated_mod.defense" : mode == 2 ? "mode.generated_mod.nonviolent" : "mode.generated_mod.off");
    }

    /**
     * Returning false keeps the game running while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
    }
}
