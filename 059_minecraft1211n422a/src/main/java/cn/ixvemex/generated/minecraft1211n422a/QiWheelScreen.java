/*
 * Draws a three-slot radial wheel around the screen centre and turns mouse clicks into
 * QiActionPayload requests ("select", "clear" or "assign") sent to the server. render recomputes
 * hoveredSlot every frame, and mouseClicked reads that value. assigningSlot holds
 * Integer.MIN_VALUE while the ability picker is closed, or the slot being filled while it is open.
 * wheelBindingReleased records that the key or mouse button that opened the wheel has been let go.
 * After that, a finished action closes the screen. Before that, the screen stays open until the
 * binding is released.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;

public final class QiWheelScreen extends Screen {
    /**
     * Slots sit at equal angles, starting at the top: index 0 at -π/2, index 1 at π/6 and index 2
     * at 5π/6, each offset by RING_RADIUS from the centre.
     */
    private static final int SLOT_COUNT = 3;
    private static final double RING_RADIUS = 62.0D;
    private static final int CARD_WIDTH = 96;
    private static final int CARD_HEIGHT = 44;
    /**
     * Picker cards are CARD_WIDTH wide and placed every CARD_STEP pixels, which leaves an 8-pixel
     * gap between cards. Grid widths subtract 8 to drop the trailing gap.
     */
    private static final int CARD_STEP = 104;

    /**
     * Set only by render, so mouseClicked acts on the slot that was under the cursor at the last
     * frame; -1 means no slot.
     */
    private int hoveredSlot = -1;
    /**
     * Integer.MIN_VALUE is the "picker closed" sentinel, so any real slot index, including 0,
     * means the picker is open.
     */
    private int assigningSlot = Integer.MIN_VALUE;
    private boolean wheelBindingReleased;

    public QiWheelScreen() {
        super(Component.translatable("gui.dimensional_mana.qi_wheel.title"));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x800A0506);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The title, hint and status lines are drawn at fixed offsets from the centre: 107 above,
        // and 100 and 78 below.
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = this.width / 2;
        int cy = this.height / 2;
        this.hoveredSlot = slotAt(mouseX, mouseY, cx, cy);
        graphics.drawCenteredString(this.font, this.title, cx, cy - 107, 0xFFFFE3B0);
        graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.qi_wheel.hint"), cx, cy + 100,
                0xFFC9A98E);

        for (int index = 0; index < SLOT_COUNT; index++) {
            // Example with RING_RADIUS 62: index 1 gives angle π/6, so x = cx + round(53.7) = cx +
            // 54 and y = cy + 31. Index 0 lands at (cx, cy - 62).
            double angle = -Math.PI / 2.0D + Math.PI * 2.0D * index / SLOT_COUNT;
            int x = cx + (int) Math.round(Math.cos(angle) * RING_RADIUS);
            int y = cy + (int) Math.round(Math.sin(angle) * RING_RADIUS);
            boolean selected = index == ClientQiState.selectedSlot();
            boolean hovered = index == this.hoveredSlot;
            // Each slot is a 40x40 box centred on its ring point. Hover changes the fill colour,
            // and selection takes priority over hover for the outline colour.
            graphics.fill(x - 20, y - 20, x + 20, y + 20, hovered ? 0xE04A2418 : 0xC02A1410);
            graphics.renderOutline(x - 20, y - 20, 40, 40, selected ? 0xFFFFC46B : (hovered ? 0xFFE8B87A : 0xFF6E4A38));

            QiProgression.Ability ability = ClientQiState.abilityAt(index);
            if (ability != null) {
                ItemStack icon = iconOf(ability);
                if (!icon.isEmpty()) {
                    graphics.renderItem(icon, x - 8, y - 8);
                }
                if (selected) {
                    graphics.drawCenteredString(this.font, Component.literal("◆"), x, y + 24, 0xFFFFD66B);
                }
            } else {
                // An empty slot shows its 1-based number instead of an icon.
                graphics.drawCenteredString(this.font, Component.literal(Integer.toString(index + 1)), x, y - 4,
                        0xFF8A7568);
            }
        }

        if (this.hoveredSlot >= 0) {
            QiProgression.Ability hovered = ClientQiState.abilityAt(this.hoveredSlot);
            // The hovered slot number is shown 1-based; a filled slot also shows the ability name
            // and its cost.
            Component line = hovered == null
                    ? Component.translatable("gui.dimensional_mana.qi_wheel.empty", this.hoveredSlot + 1)
                    : Component.translatable("gui.dimensional_mana.qi_wheel.slot",
                    this.hoveredSlot + 1, Component.translatable(hovered.translation()), hovered.cost());
            graphics.drawCenteredString(this.font, line, cx, cy + 78, 0xFFFFFFFF);
        } else {
            graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.qi_wheel.select_hint"), cx,
                    cy + 78, 0xFFC9A98E);
        }

        if (this.assigningSlot != Integer.MIN_VALUE) {
            graphics.pose().pushPose();
            // The pose is pushed forward on z so the picker overlay and its dimming fill draw
            // above the item icons already rendered for the wheel.
            graphics.pose().translate(0.0F, 0.0F, 200.0F);
            renderPicker(graphics, mouseX, mouseY);
            graphics.pose().popPose();
        }
    }

    private void renderPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        List<QiProgression.Ability> abilities = availableAbilities();
        // An empty list still counts one column, so the panel keeps its minimum size. Example: 2
        // abilities give gridWidth 2*104-8 = 200 and panelWidth max(240, 236) = 240; 3 abilities
        // give 304 and 340.
        int columns = Math.max(1, abilities.size());
        int gridWidth = columns * CARD_STEP - 8;
        int panelWidth = Math.max(240, gridWidth + 36);
        int panelHeight = 112;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = (this.height - panelHeight) / 2;
        graphics.fill(0, 0, this.width, this.height, 0xE6000000);
        graphics.fillGradient(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF34181A, 0xFF1A0C0F);
        graphics.renderOutline(panelX, panelY, panelWidth, panelHeight, 0xFFE0B478);
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.dimensional_mana.qi_wheel.assign_title", Math.max(0, this.assigningSlot) + 1),
                this.width / 2, panelY + 9, 0xFFFFE8A6);
        if (abilities.isEmpty()) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.dimensional_mana.qi_wheel.no_abilities"),
                    this.width / 2, panelY + 47, 0xFFC9B7CE);
            return;
        }
        int gridX = (this.width - gridWidth) / 2;
        int gridY = panelY + 32;
        for (int index = 0; index < abilities.size(); index++) {
            QiProgression.Ability ability = abilities.get(index);
            int cardX = gridX + index * CARD_STEP;
            boolean hover = mouseX >= cardX && mouseX < cardX + CARD_WIDTH
                    && mouseY >= gridY && mouseY < gridY + CARD_HEIGHT;
            graphics.fill(cardX, gridY, cardX + CARD_WIDTH, gridY + CARD_HEIGHT,
                    hover ? 0xD06A3A22 : 0xB0341B16);
            graphics.renderOutline(cardX, gridY, CARD_WIDTH, CARD_HEIGHT, hover ? 0xFFFFD678 : 0xFF9D6E4B);
            ItemStack icon = iconOf(ability);
            if (!icon.isEmpty()) {
                graphics.renderItem(icon, cardX + 6, gridY + 4);
            }
            graphics.drawString(this.font, Component.translatable(ability.translation()), cardX + 26, gridY + 6,
                    hover ? 0xFFFFFFFF : 0xFFE6D2BE, false);
            graphics.drawString(this.font, Component.translatable("gui.dimensional_mana.qi_manual.cost", ability.cost()),
                    cardX + 26, gridY + 17, 0xFF9FE3FF, false);
            // The first manual line of the ability is used as a summary and cut to 84 pixels so it
            // fits inside the 96-wide card after its 6-pixel inset.
            String summary = Component.translatable("gui.dimensional_mana.qi_manual." + ability.id() + ".1").getString();
            graphics.drawString(this.font, this.font.plainSubstrByWidth(summary, 84), cardX + 6, gridY + 30,
                    0xFFB99A80, false);
        }
    }

    /**
     * Click handling branches in order: swallow the wheel's own mouse button until it is released,
     * then handle the open picker, then right-click clear, then left-click select or open the
     * picker.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the opening mouse button is still held, its click events are consumed so they
        // trigger no wheel action.
        if (!this.wheelBindingReleased && ClientModEvents.matchesQiWheelMouse(button)) {
            return true;
        }
        if (this.assigningSlot != Integer.MIN_VALUE) {
            // A right click cancels the picker. If the binding was already released, it also
            // closes the wheel, since no release event will come to do so.
            if (button == 1) {
                this.assigningSlot = Integer.MIN_VALUE;
                if (this.wheelBindingReleased) {
                    onClose();
                }
                return true;
            }
            if (button != 0) {
                return true;
            }
            // This layout must match renderPicker exactly, or clicks will hit different cards than
            // the ones drawn.
            List<QiProgression.Ability> abilities = availableAbilities();
            int columns = Math.max(1, abilities.size());
            int gridWidth = columns * CARD_STEP - 8;
            int panelWidth = Math.max(240, gridWidth + 36);
            int panelY = (this.height - 112) / 2;
            int gridX = (this.width - gridWidth) / 2;
            int gridY = panelY + 32;
            for (int index = 0; index < abilities.size(); index++) {
                int cardX = gridX + index * CARD_STEP;
                if (mouseX >= cardX && mouseX < cardX + CARD_WIDTH
                        && mouseY >= gridY && mouseY < gridY + CARD_HEIGHT) {
                    // Math.max clamps the sentinel to 0, so the server never receives
                    // Integer.MIN_VALUE.
                    PacketDistributor.sendToServer(new QiActionPayload("assign", abilities.get(index).id(),
                            Math.max(0, this.assigningSlot)));
                    this.assigningSlot = Integer.MIN_VALUE;
                    if (this.wheelBindingReleased) {
                        onClose();
                    }
                    return true;
                }
            }
            // A left click that misses every card is consumed and leaves the picker open.
            return true;
        }
        if (button == 1 && this.hoveredSlot >= 0) {
            PacketDistributor.sendToServer(new QiActionPayload("clear", "", this.hoveredSlot));
            return true;
        }
        if (button != 0) {
            return false;
        }
        // A left click on a filled slot selects it. A click on an empty slot, or on no slot, opens
        // the picker for that slot, or for slot 0 when nothing is hovered.
        QiProgression.Ability hovered = this.hoveredSlot < 0 ? null : ClientQiState.abilityAt(this.hoveredSlot);
        if (hovered != null) {
            PacketDistributor.sendToServer(new QiActionPayload("select", "", this.hoveredSlot));
            if (this.wheelBindingReleased) {
                onClose();
            }
        } else {
            this.assigningSlot = this.hoveredSlot >= 0 ? this.hoveredSlot : 0;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing the binding closes the wheel at once, unless the picker is open. In that case
        // the flag lets the picker's finishing click close it instead.
        if (ClientModEvents.matchesQiWheelMouse(button)) {
            this.wheelBindingReleased = true;
            if (this.assigningSlot == Integer.MIN_VALUE) {
                onClose();
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (ClientModEvents.matchesQiWheelKey(keyCode, scanCode)) {
            this.wheelBindingReleased = true;
            if (this.assigningSlot == Integer.MIN_VALUE) {
                onClose();
            }
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    /**
     * Builds a new list on every call, in enum declaration order, keeping only learned abilities.
     * That order decides card positions in both drawing and hit-testing.
     */
    private static List<QiProgression.Ability> availableAbilities() {
        List<QiProgression.Ability> result = new ArrayList<>();
        for (QiProgression.Ability ability : QiProgression.Ability.values()) {
            if (ClientQiState.learned(ability)) {
                result.add(ability);
            }
        }
        return result;
    }

    private static ItemStack iconOf(QiProgression.Ability ability) {
        // Looks up the ability's manual item in GeneratedMod.MOD_ITEMS. If none is registered it
        // returns ItemStack.EMPTY, and callers skip drawing an icon for it.
        DeferredItem<?> holder = GeneratedMod.MOD_ITEMS.get(ability.manualId());
        return holder == null ? ItemStack.EMPTY : new ItemStack(holder.get());
    }

    private static int slotAt(double mouseX, double mouseY, int cx, int cy) {
        for (int index = 0; index < SLOT_COUNT; index++) {
            double angle = -Math.PI / 2.0D + Math.PI * 2.0D * index / SLOT_COUNT;
            double x = cx + Math.cos(angle) * RING_RADIUS;
            double y = cy + Math.sin(angle) * RING_RADIUS;
            // The hit area is a circle of radius 22, which reaches slightly past the 20-pixel
            // half-width of the drawn box but not into its corners, which lie about 28 pixels out.
            // The lowest matching index wins.
            if ((mouseX - x) * (mouseX - x) + (mouseY - y) * (mouseY - y) <= 22.0D * 22.0D) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the wheel is open.
        return false;
    }

    @Override
    public void removed() {
        // Input captured by the wheel is handed back however the screen closes.
        ClientModEvents.releaseQiWheelInput();
        super.removed();
    }
}
