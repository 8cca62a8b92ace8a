// Stand-in for Minecraft's Screen: a titled screen with its widgets, laid out in init() when
// opened; Escape closes it. Drawing draws nothing but records the text (GuiGraphics); the mouse
// clicks and scrolls it is given go to its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements net.minecraft.client.gui.components.events.ContainerEventHandler {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    protected final List<AbstractWidget> renderables = new ArrayList<>();
    /** Listeners added without being drawn by the screen (lists that the screen draws itself). */
    private final List<net.minecraft.client.gui.components.events.GuiEventListener> listeners = new ArrayList<>();
    /** Lists added to be drawn as widgets are (drawn after them, clicked after them). */
    private final List<net.minecraft.client.gui.components.AbstractSelectionList<?>> lists = new ArrayList<>();
    private AbstractWidget focused;

    /** Whether a Shift key is held (the host's tooltip verb holds it). */
    public static boolean shiftDown;

    public static boolean hasShiftDown() {
        // Read from this field, which only the host sets; the game asks the window whether either
        // Shift key is down.
        return shiftDown;
    }

    /** Whether an Alt key is held (no verb holds it; part 059). */
    public static boolean hasAltDown() {
        return false;
    }

    /** Whether a Control key is held (no verb holds it). */
    public static boolean hasControlDown() {
        return false;
    }

    /** The item's tooltip lines: its name, then its own lines. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, net.minecraft.world.item.ItemStack stack) {
        // Only the name and the item's own lines, with the normal flag and an empty context, are
        // listed; the game's list comes from the stack's full tooltip and can also hold
        // enchantments, attributes and advanced details.
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        stack.getItem().appendHoverText(stack, net.minecraft.world.item.Item.TooltipContext.EMPTY, lines,
            net.minecraft.world.item.TooltipFlag.NORMAL);
        return lines;
    }

    private boolean dragging;

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** The widgets, in the order added. */
    @Override
    public List<AbstractWidget> children() {
        return renderables;
    }

    private boolean initialized;

    /** Lays the screen out at this size: init() the first time, a rebuild when it is opened again. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        focused = null;
        if (initialized) {
            rebuildWidgets();
        } else {
            clearWidgets();
            init();
        }
        initialized = true;
    }

    protected void init() {
    }

    /** The window changed size: the screen is laid out anew. */
    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    /** A widget drawn but never clicked. */
    protected <T extends net.minecraft.client.gui.components.Renderable> T addRenderableOnly(T renderable) {
        drawnOnly.add(renderable);
        return renderable;
    }

    private final List<net.minecraft.client.gui.components.Renderable> drawnOnly = new ArrayList<>();

    /** Lays the widgets out anew (after a change they show). */
    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** A list drawn and clicked by the screen. */
    protected <T extends net.minecraft.client.gui.components.AbstractSelectionList<?>> T addRenderableWidget(T list) {
        lists.add(list);
        listeners.add(list);
        return list;
    }

    protected <T extends net.minecraft.client.gui.components.events.GuiEventListener> T addWidget(T listener) {
        listeners.add(listener);
        return listener;
    }

    /** Forge's: what ScreenEvent.Init adds to the screen (drawn when it is a widget). */
    public void addEventWidget(net.minecraft.client.gui.components.events.GuiEventListener listener) {
        if (listener instanceof AbstractWidget widget) {
            addRenderableWidget(widget);
        } else {
            addWidget(listener);
        }
    }

    /** Forge's: the client the screen is open in. */
    public Minecraft getMinecraft() {
        return minecraft;
    }

    protected void removeWidget(net.minecraft.client.gui.components.events.GuiEventListener listener) {
        renderables.remove(listener);
        listeners.remove(listener);
        lists.remove(listener);
    }

    protected void clearWidgets() {
        renderables.clear();
        drawnOnly.clear();
        listeners.clear();
        lists.clear();
    }

    public void tick() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 1.20.2 on: the background first (1.20.1's screens draw theirs themselves; this form is empty unless overridden)
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (net.minecraft.client.gui.components.Renderable drawn : List.copyOf(drawnOnly)) {
            drawn.render(graphics, mouseX, mouseY, partialTick);
        }
        for (AbstractWidget widget : List.copyOf(renderables)) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
        for (net.minecraft.client.gui.components.AbstractSelectionList<?> list : List.copyOf(lists)) {
            list.render(graphics, mouseX, mouseY, partialTick);
        }
        if (tooltipForNextRenderPass != null) {
            graphics.renderTooltip(font, tooltipForNextRenderPass, mouseX, mouseY);
            tooltipForNextRenderPass = null;
        }
    }

    private List<? extends net.minecraft.util.FormattedCharSequence> tooltipForNextRenderPass;

    /** A tooltip drawn at the mouse once this frame's widgets are drawn. */
    public void setTooltipForNextRenderPass(List<? extends net.minecraft.util.FormattedCharSequence> lines) {
        tooltipForNextRenderPass = lines;
    }

    /** The 1.20.1 form. */
    public void renderBackground(GuiGraphics graphics) {
    }

    /** The later name of render: the screen hands over what to draw. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** The later form of renderBackground: the menu's dimmed backdrop (nothing is drawn). */
    protected void extractMenuBackground(GuiGraphicsExtractor graphics) {
    }

    /**
     * A click on text with this style: its click action runs (a "/" command as the player, unsigned); true
     * when it had one.
     */
    public boolean handleComponentClicked(net.minecraft.network.chat.Style style) {
        net.minecraft.network.chat.ClickEvent click = style == null ? null : style.getClickEvent();
        if (click == null) {
            return false;
        }
        // Only run-command clicks act here; the game also opens links, suggests commands and
        // copies text, and those clicks still return true here without doing anything.
        if (click.getAction() == net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND && click.getValue().startsWith("/")) {
            minecraft.getConnection().sendUnsignedCommand(click.getValue().substring(1));
        }
        return true;
    }

    /** The screen is closed or replaced by another. */
    public void removed() {
    }

    /** No widget takes typed characters. */
    public void clearFocus() {
        setFocused(null);
    }

    /** The widget that takes typed characters. */
    public AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    /** A click goes to the first widget under it, which takes the focus. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return mouseClicked(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, button, 0), false);
    }

    /** 1.21.9's form, which the earlier one goes to. */
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        for (AbstractWidget widget : List.copyOf(renderables)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                // The game also starts a drag when the left button clicks a widget; this never
                // sets dragging, so isDragging stays false unless set from outside.
                setFocused(widget);
                return true;
            }
        }
        return List.copyOf(listeners).stream().anyMatch(listener -> listener.mouseClicked(mouseX, mouseY, button));
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return mouseReleased(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, button, 0));
    }

    /** 1.21.9's form, which the earlier one goes to. */
    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        // Always false here; the game's screen ends the drag and passes the release on to the
        // widget under the mouse.
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return mouseDragged(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, button, 0), dragX, dragY);
    }

    /** 1.21.9's form, which the earlier one goes to. */
    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double dragX, double dragY) {
        // Always false here; the game's screen passes a drag on to the focused widget while
        // dragging.
        return false;
    }

    /** The 1.20.1 form: amount is the wheel's turn, positive upwards; it turns the later form's vertical wheel. */
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        return mouseScrolled(mouseX, mouseY, 0.0, amount);
    }

    /** The 1.21 form: a horizontal and a vertical turn. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolls reach no widget here, while the game's screen passes them to the widget under
        // the mouse.
        return false;
    }

    /** A typed character goes to the focused widget. */
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    /** A released key goes to the focused widget. */
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return keyPressed(new net.minecraft.client.input.KeyEvent(keyCode, scanCode, modifiers));
    }

    /** 1.21.9's form, which the earlier one goes to. */
    public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Keys other than Escape reach no widget here, while the game's screen also passes them to
        // the focused widget and moves focus with Tab.
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean isPauseScreen() {
        return true;
    }
}
