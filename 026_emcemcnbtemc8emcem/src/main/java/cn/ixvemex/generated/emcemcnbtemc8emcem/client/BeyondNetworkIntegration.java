/*
 * Adds an EMC slot button and a status panel to the dimensional network's container screen, and
 * lets shift + left-click on player inventory slots deposit items. When the screen initialises,
 * the code finds the small side widgets to the left of the GUI and places the button beside the
 * second-lowest one. The panel goes beside the button and is clamped to the screen. The button
 * toggles the panel, and clicks on the panel's rows send action codes through ClientState. Every
 * check and drawn line reads ClientState's static flags, so what is shown follows the latest
 * status the server sent.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "emc_emc_nbt_emc_8_emc_em", value = Dist.CLIENT)
public final class BeyondNetworkIntegration {
    /**
     * isDimensionsNetwork matches this full name, and also any class name that ends with
     * DimensionsNetGUI.
     */
    private static final String DIMENSIONS_NET_GUI = "com.wintercogs.beyonddimensions.client.gui.DimensionsNetGUI";
    private static final int BUTTON_SIZE = 16;
    /**
     * The button is a square with sides of BUTTON_SIZE + 4 = 20, the same size EmcSlotButton
     * passes to its superclass.
     */
    private static final int E_BUTTON_HITBOX = BUTTON_SIZE + 4;
    private static final int E_BUTTON_GAP = 4;
    private static final int PANEL_MIN_WIDTH = 76;
    /**
     * Covers five text rows drawn every 16 pixels, from offset 6 down to 70.
     */
    private static final int PANEL_HEIGHT = 84;

    private BeyondNetworkIntegration() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // This runs after the screen has added its own widgets, so the loop below can see them.
        // The button only needs the server to report the feature as unlocked, not enabled.
        if (!isDimensionsNetwork(screen) || !ClientState.unlocked || !(screen instanceof AbstractContainerScreen<?> container)) {
            return;
        }

        // This is the fallback anchor, one button column left of the GUI: Y = guiTop + 6 + 6 × 18
        // = guiTop + 114.
        int defaultFunctionX = container.getGuiLeft() - BUTTON_SIZE - 2;
        int defaultFunctionY = container.getGuiTop() + 6 + 6 * (BUTTON_SIZE + 2);
        int lowestFunctionY = Integer.MIN_VALUE;
        int lowestFunctionX = defaultFunctionX;
        int targetFunctionY = Integer.MIN_VALUE;
        int targetFunctionX = defaultFunctionX;
        // Find the second-lowest small widget left of the GUI; the button is placed next to it
        for (Object listener : event.getListenersList()) {
            if (!(listener instanceof AbstractWidget widget)) {
                continue;
            }
            if (widget.getX() < container.getGuiLeft()
                    && widget.getWidth() <= BUTTON_SIZE + 2
                    && widget.getHeight() <= BUTTON_SIZE + 2
                    && widget.getY() >= container.getGuiTop()) {
                // A new lowest widget pushes the old lowest into second place. A widget that is
                // not lower than the lowest but is lower than the current second replaces the
                // second. For small widgets at Y 100, 120 and 140 in any order, lowest ends at 140
                // and target at 120. A widget tied with the lowest can also become the target.
                if (widget.getY() > lowestFunctionY) {
                    targetFunctionY = lowestFunctionY;
                    targetFunctionX = lowestFunctionX;
                    lowestFunctionY = widget.getY();
                    lowestFunctionX = widget.getX();
                } else if (widget.getY() > targetFunctionY) {
                    targetFunctionY = widget.getY();
                    targetFunctionX = widget.getX();
                }
            }
        }
        // With fewer than two matching widgets the target stays unset, so the fixed fallback is
        // used.
        if (targetFunctionY == Integer.MIN_VALUE) {
            targetFunctionY = defaultFunctionY;
            targetFunctionX = defaultFunctionX;
        }

        // The 20-pixel button ends 4 pixels left of the anchor widget: for targetFunctionX = 50,
        // buttonX = 50 − 20 − 4 = 26. It also sits 2 pixels higher than the anchor.
        int buttonX = targetFunctionX - E_BUTTON_HITBOX - E_BUTTON_GAP;
        int buttonY = targetFunctionY - 2;

        int panelWidth = computePanelWidth();
        int panelX = buttonX - panelWidth - E_BUTTON_GAP;
        // The panel sits left of the button and is centred on it vertically: panelY = buttonY + 10
        // − 42 = buttonY − 32.
        int panelY = buttonY + E_BUTTON_HITBOX / 2 - PANEL_HEIGHT / 2;
        // Clamping keeps a 2-pixel margin inside the screen. If the screen is narrower than the
        // panel, the outer max wins and the position becomes 2.
        panelX = Math.max(2, Math.min(panelX, screen.width - panelWidth - 2));
        panelY = Math.max(2, Math.min(panelY, screen.height - PANEL_HEIGHT - 2));

        NativeEmcPanel panel = new NativeEmcPanel(panelX, panelY, panelWidth, PANEL_HEIGHT);
        EmcSlotButton slotButton = new EmcSlotButton(buttonX, buttonY, panel);
        slotButton.setTooltip(Tooltip.create(Component.translatable("screen.emc_network.native_slot_tooltip")));
        // Both widgets become screen listeners so they receive clicks and render. The panel starts
        // hidden, and only the button shows it.
        event.addListener(slotButton);
        event.addListener(panel);
    }

    /**
     * The panel is as wide as the widest label it can display in the current language, plus 12 for
     * the 6-pixel side margins. A widest label of 80 gives 92; a label of 50 gives 62, so the 76
     * minimum applies.
     */
    private static int computePanelWidth() {
        Font font = Minecraft.getInstance().font;
        Component[] samples = {
                Component.translatable("screen.emc_network.native_title"),
                Component.translatable("screen.emc_network.enabled"),
                Component.translatable("screen.emc_network.disabled"),
                Component.translatable("screen.emc_network.priority_network"),
                Component.translatable("screen.emc_network.priority_table"),
                Component.translatable("screen.emc_network.nbt_on"),
                Component.translatable("screen.emc_network.nbt_off"),
                Component.translatable("screen.emc_network.convert_hint_on"),
                Component.translatable("screen.emc_network.convert_hint_off")
        };
        int widest = 0;
        for (Component text : samples) {
            widest = Math.max(widest, font.width(text));
        }
        return Math.max(PANEL_MIN_WIDTH, widest + 12);
    }

    @SubscribeEvent
    public static void onNetworkInventoryClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // This handles shift + left-click in the Pre phase, so cancelling the event keeps the
        // container screen from running its own click handling.
        if (event.getButton() != 0 || !Screen.hasShiftDown() || !(event.getScreen() instanceof AbstractContainerScreen<?> container)) {
            return;
        }
        // Depositing requires the feature to be both unlocked and enabled, which is stricter than
        // the check for showing the button.
        if (!isDimensionsNetwork(event.getScreen()) || !ClientState.unlocked || !ClientState.enabled) {
            return;
        }
        Slot slot = container.getSlotUnderMouse();
        // Only slots backed by the player's own inventory qualify; network slots and empty slots
        // fall through to normal handling.
        if (slot == null || slot.container != container.getMinecraft().player.getInventory() || slot.getItem().isEmpty()) {
            return;
        }
        // getContainerSlot gives the index inside the player inventory, which is the range
        // depositSlot checks.
        ClientState.depositSlot(slot.getContainerSlot());
        event.setCanceled(true);
    }

    /**
     * Walks up the superclass chain so that subclasses also match. The superclass of Object is
     * null, which ends the loop.
     */
    private static boolean isDimensionsNetwork(Screen screen) {
        Class<?> type = screen.getClass();
        while (type != null) {
            if (DIMENSIONS_NET_GUI.equals(type.getName()) || type.getName().endsWith("DimensionsNetGUI")) {
                return true;
            }
            type = type.getSuperclass();
        }
        return false;
    }

    /**
     * The outline colour is read from ClientState.enabled on every frame.
     */
    private static final class EmcSlotButton extends AbstractWidget {
        private final NativeEmcPanel panel;

        private EmcSlotButton(int x, int y, NativeEmcPanel panel) {
            super(x, y, 4 + BUTTON_SIZE, 4 + BUTTON_SIZE, Component.translatable("screen.emc_network.native_slot"));
            this.panel = panel;
        }

        @Override
        protected void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            int background = this.isHoveredOrFocused() ? 0xFF80662A : 0xFF3A303E;
            gui.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, background);
            gui.renderOutline(this.getX(), this.getY(), this.width, this.height, ClientState.enabled ? 0xFFD6A93A : 0xFF696969);
            Font font = Minecraft.getInstance().font;
            Component label = Component.translatable("screen.emc_network.native_slot");
            int textWidth = font.width(label);
            // The label is centred using integer division. A label wider than 20 pixels gets a
            // negative offset and spills over both sides.
            gui.drawString(font, label, this.getX() + (this.width - textWidth) / 2, this.getY() + (this.height - font.lineHeight) / 2, 0xFFF1C75B);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Flipping visible makes the panel draw and accept clicks. The message only feeds
            // narration; renderWidget always draws the same label.
            panel.visible = !panel.visible;
            this.setMessage(Component.translatable(panel.visible
                    ? "screen.emc_network.native_slot_open"
                    : "screen.emc_network.native_slot"));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }
    }

    /**
     * Its five lines read ClientState on every frame, so they change as soon as a status packet is
     * applied.
     */
    private static final class NativeEmcPanel extends AbstractWidget {
        private NativeEmcPanel(int x, int y, int width, int height) {
            super(x, y, width, height, Component.translatable("screen.emc_network.native_slot"));
            this.visible = false;
        }

        @Override
        protected void renderWidget(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            gui.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xF014101C);
            gui.renderOutline(this.getX(), this.getY(), this.width, this.height, ClientState.enabled ? 0xFFD6A93A : 0xFF696969);
            Font font = Minecraft.getInstance().font;
            gui.drawString(font, Component.translatable("screen.emc_network.native_title"), this.getX() + 6, this.getY() + 6, 0xFFF1C75B);
            gui.drawString(font, Component.translatable(ClientState.enabled ? "screen.emc_network.enabled" : "screen.emc_network.disabled"), this.getX() + 6, this.getY() + 22, 0xFFFFFFFF);
            gui.drawString(font, Component.translatable(ClientState.networkFirst ? "screen.emc_network.priority_network" : "screen.emc_network.priority_table"), this.getX() + 6, this.getY() + 38, 0xFFFFFFFF);
            gui.drawString(font, Component.translatable(ClientState.nbtFilter ? "screen.emc_network.nbt_on" : "screen.emc_network.nbt_off"), this.getX() + 6, this.getY() + 54, 0xFFFFFFFF);
            gui.drawString(font, Component.translatable(ClientState.convertHint ? "screen.emc_network.convert_hint_on" : "screen.emc_network.convert_hint_off"), this.getX() + 6, this.getY() + 70, 0xFFFFFFFF);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // While hidden it returns false so the click passes on. Once visible, it consumes any
            // left click inside it, even on the title row or the bottom margin.
            if (!this.visible || button != 0 || !this.isMouseOver(mouseX, mouseY)) {
                return false;
            }
            // Click height maps to the row drawn there: 16–31 is the enabled line at 22, 32–47
            // priority at 38, 48–63 NBT at 54, and 64–81 the hint line at 70.
            int localY = (int) mouseY - this.getY();
            if (localY >= 16 && localY < 32) {
                ClientState.action(0);
            } else if (localY >= 32 && localY < 48) {
                ClientState.action(1);
            } else if (localY >= 48 && localY < 64) {
                ClientState.action(2);
            } else if (localY >= 64 && localY < 82) {
                ClientState.action(7);
            }
            return true;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }
    }
}
