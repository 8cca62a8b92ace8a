// Stand-in for Minecraft's AbstractWidget: a screen's widget with its place, size and message; it
// draws its message (recorded by GuiGraphics).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public abstract class AbstractWidget implements net.minecraft.client.gui.components.events.GuiEventListener, Renderable {
    private Tooltip tooltip;
    protected int width;
    protected int height;
    /** An invisible widget takes no clicks either. */
    public boolean visible = true;
    private boolean focused;
    private boolean hovered;
    private int x;
    private int y;
    private Component message;
    /** An inactive widget shows, but takes no clicks. */
    public boolean active = true;
    protected float alpha = 1.0F;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** How opaque the widget draws (the stand-in draws no pixels). */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Late 1.21: size and place at once. */
    public void setRectangle(int width, int height, int x, int y) {
        setWidth(width);
        setHeight(height);
        setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    /** The mouse moves with the button held over the widget (a slider's value follows it). */
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** A typed character; a plain widget takes none. */
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    /** The click sound, played as the widget is clicked. */
    public void playDownSound(SoundManager handler) {
        handler.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /** A key pressed while the widget has the focus; false: not used. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** The mouse button let go over the widget. */
    public void onRelease(double mouseX, double mouseY) {
    }

    /** The 1.20.1 wheel turn over the widget; false: not used. */
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return false;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** An invisible widget is not drawn. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            hovered = isMouseOver(mouseX, mouseY);
            renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Whether the mouse was over the widget as it was last drawn. */
    public boolean isHovered() {
        return hovered;
    }

    /** What the narrator reads of the widget (the stand-in has no narrator). */
    protected void updateWidgetNarration(net.minecraft.client.gui.narration.NarrationElementOutput output) {
    }

    protected void defaultButtonNarrationText(net.minecraft.client.gui.narration.NarrationElementOutput output) {
    }

    /** Whether the mouse was over the widget as it was last drawn, or the widget has the focus. */
    public boolean isHoveredOrFocused() {
        return hovered || focused;
    }

    /** Draws the widget (its message). */
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawCenteredString(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    /** A left click on the widget at the mouse position. */
    public void onClick(double mouseX, double mouseY) {
    }

    /**
     * Checks only the bounds here; the game's widget also answers false while it is inactive or
     * invisible.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        playDownSound(Minecraft.getInstance().getSoundManager());
        onClick(mouseX, mouseY);
        return true;
    }
}
