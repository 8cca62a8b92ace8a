/*
 * Draws a dark fixed-size panel holding a search box, three toggle buttons, a deposit button and a
 * close button, and leaves the game running while it is open. Presses go straight to ClientState,
 * as action with an index 0 to 2 or as depositHeld. On every frame, render reads the enabled,
 * networkFirst and nbtFilter flags from ClientState to relabel the toggles and recolor the
 * outline. init must run before render, because render relabels the buttons that init creates.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NetworkScreen extends Screen {
    private EditBox search;
    private Button enabledButton;
    private Button priorityButton;
    private Button nbtButton;

    public NetworkScreen() {
        super(Component.translatable("screen.emc_network.title"));
    }

    @Override
    protected void init() {
        final int x = 18;
        // The panel top centers a 210-pixel-tall area but is clamped to 18: a height of 240 gives
        // max(18, 15) = 18, and a height of 400 gives 95. render repeats these x, y and w values,
        // so both places must change together.
        final int y = Math.max(18, this.height / 2 - 105);
        final int w = 194;

        // The box is w - 18 = 176 pixels wide and starts 8 pixels in, so its right edge sits 10
        // pixels inside the panel.
        this.search = new EditBox(this.font, x + 8, y + 28, w - 18, 20, Component.translatable("screen.emc_network.search"));
        this.search.setMaxLength(48);
        this.search.setHint(Component.translatable("screen.emc_network.search_hint"));
        this.addRenderableWidget(this.search);

        // Each toggle sends its action index; render rebuilds the labels from ClientState once the
        // server's reply has changed it.
        this.enabledButton = this.addRenderableWidget(Button.builder(this.enabledText(), button -> ClientState.action(0))
                .bounds(x + 8, y + 55, 86, 20).build());

        this.priorityButton = this.addRenderableWidget(Button.builder(this.priorityText(), button -> ClientState.action(1))
                .bounds(x + 98, y + 55, 86, 20).build());

        this.nbtButton = this.addRenderableWidget(Button.builder(this.nbtText(), button -> ClientState.action(2))
                .bounds(x + 8, y + 79, w - 18, 20).build());

        // Deposit and close share a row at y + 128 and end at y + 148, inside the 160-tall panel
        // that render draws.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.emc_network.deposit"), button -> ClientState.depositHeld())
                .bounds(x + 8, y + 128, 86, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("screen.emc_network.close"), button -> this.onClose())
                .bounds(x + 98, y + 128, 86, 20).build());
    }

    private Component enabledText() {
        return Component.translatable(ClientState.enabled ? "screen.emc_network.enabled" : "screen.emc_network.disabled");
    }

    private Component priorityText() {
        return Component.translatable(ClientState.networkFirst ? "screen.emc_network.priority_network" : "screen.emc_network.priority_table");
    }

    private Component nbtText() {
        return Component.translatable(ClientState.nbtFilter ? "screen.emc_network.nbt_on" : "screen.emc_network.nbt_off");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        final int x = 18;
        final int y = Math.max(18, this.height / 2 - 105);
        final int w = 194;
        final int h = 160;
        // The panel is filled before super.render, so the widgets are drawn on top of it.
        graphics.fill(x, y, x + w, y + h, 0xE014101C);
        graphics.renderOutline(x, y, w, h, ClientState.enabled ? 0xFFD6A93A : 0xFF696969);
        graphics.drawString(this.font, this.title, x + 8, y + 8, 0xFFF1C75B);
        // Labels are reset every frame, so they also follow ClientState changes that came from
        // elsewhere.
        this.enabledButton.setMessage(this.enabledText());
        this.priorityButton.setMessage(this.priorityText());
        this.nbtButton.setMessage(this.nbtText());
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only passes the click on to Screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
