/*
 * A small, non-pausing screen for editing four sign lines for the block at a given position. The
 * lines are pre-filled from the strings passed in. Pressing Done or Enter sends the four current
 * values through ModPackets.sendSignUpdate and closes the screen. init lays out a centred panel
 * and rebuilds the text boxes, so layout follows the window size, and render draws the panel by
 * hand before the widgets.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.network.ModPackets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Four-line text editor for the villager's sign. */
public final class VillagerSignEditScreen extends Screen {

    private final BlockPos pos;
    /**
     * May hold fewer than four entries, in which case the missing lines start empty; any entries
     * past the fourth are ignored.
     */
    private final String[] initial;
    /**
     * Kept in line order so that index i is line i when confirm reads the values.
     */
    private final List<EditBox> boxes = new ArrayList<>();

    private int panelX, panelY, panelW, panelH;

    public VillagerSignEditScreen(BlockPos pos, String[] initialLines) {
        super(Component.translatable("screen.villager_vehicle.sign_edit.title"));
        this.pos = pos.immutable();
        this.initial = initialLines;
    }

    @Override
    protected void init() {
        // init runs again on every resize, so the old boxes are dropped first; otherwise confirm
        // would read stale boxes at indices 0 to 3.
        boxes.clear();
        panelW = 268;
        panelH = 158;
        // Centres the panel; for example, a 480-wide screen gives panelX = (480 - 268) / 2 = 106.
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;

        int firstY = panelY + 36;
        for (int i = 0; i < 4; i++) {
            // Boxes are 220 wide, with 24 px margins, and 24 px apart; the fourth ends at panelY +
            // 126, just above the Done button at panelY + 132.
            EditBox box = new EditBox(this.font, panelX + 24, firstY + i * 24, panelW - 48, 18,
                    Component.literal("line " + (i + 1)));
            box.setMaxLength(90);
            box.setValue(i < initial.length ? initial[i] : "");
            boxes.add(box);
            addRenderableWidget(box);
        }

        addRenderableWidget(Button.builder(
                        Component.translatable("screen.villager_vehicle.sign_edit.done"),
                        b -> confirm())
                .bounds(panelX + (panelW - 80) / 2, panelY + panelH - 26, 80, 20)
                .build());

        if (!boxes.isEmpty()) setInitialFocus(boxes.get(0));
    }

    private void confirm() {
        String[] lines = new String[4];
        // Relies on init having created exactly four boxes; empty boxes are sent as empty strings.
        for (int i = 0; i < 4; i++) lines[i] = boxes.get(i).getValue();
        ModPackets.sendSignUpdate(pos, lines);
        onClose();
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Both Enter keys confirm, while every other key, Escape included, falls through to the
        // default screen handling.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            confirm();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is dimmed, then an outer and an inner wooden fill and a dark outline form
        // the panel; the widgets are drawn last so they sit on top.
        graphics.fill(0, 0, this.width, this.height, 0xB0080A0D);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF9C7F55);
        graphics.fill(panelX + 3, panelY + 3, panelX + panelW - 3, panelY + panelH - 3, 0xFFB89A6A);
        graphics.renderOutline(panelX, panelY, panelW, panelH, 0xFF5B4426);

        graphics.drawCenteredString(this.font, this.title, this.width / 2, panelY + 12, 0xFF2A1D0E);
        graphics.drawCenteredString(this.font,
                Component.translatable("screen.villager_vehicle.sign_edit.hint"),
                this.width / 2, panelY + panelH - 42, 0xFF4A381F);
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
