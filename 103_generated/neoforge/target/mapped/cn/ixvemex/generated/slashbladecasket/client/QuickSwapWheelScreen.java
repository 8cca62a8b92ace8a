package cn.ixvemex.generated.slashbladecasket.client;

import cn.ixvemex.generated.slashbladecasket.CabinetAccess;
import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;
import cn.ixvemex.generated.slashbladecasket.net.CabinetHotkeyPayload;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Radial picker shown while a hotbar key is held: releasing that key or left-clicking sends the
 * hovered cabinet slot to the server, and Escape closes without sending.
 */
public final class QuickSwapWheelScreen extends Screen {
    private final int cabinetSlot;
    private final int holdHotbarSlot;
    private final ItemStack initialCabinet;
    private int selected = -1;
    private boolean committed;
    private double radius = 76;

    public QuickSwapWheelScreen(int cabinetSlot, int holdHotbarSlot, ItemStack cabinet) {
        super(Component.translatable("se_cabinet.wheel.title"));
        this.cabinetSlot = cabinetSlot;
        this.holdHotbarSlot = holdHotbarSlot;
        // Copied so later changes to the live stack cannot alter the reference used to detect a
        // swapped cabinet.
        initialCabinet = cabinet.copy();
    }

    @Override
    public void tick() {
        // Closes without committing when the player is gone, dead or has moved off the hotbar slot
        // whose key opened the wheel.
        if (minecraft == null || minecraft.player == null || !minecraft.player.isAlive()
                || minecraft.player.getInventory().selected != holdHotbarSlot) {
            onClose();
            return;
        }
        var current = CabinetAccess.get(minecraft.player, cabinetSlot);
        // Only closes when both the components and the item differ, so a cabinet of the same item
        // whose contents changed keeps the wheel open.
        if (!ItemStack.isSameItemSameComponents(initialCabinet, current) && !current.is(initialCabinet.getItem())) {
            onClose();
            return;
        }
        // Releasing the hotbar key confirms the current selection.
        if (!physicallyDown(minecraft)) commitAndClose();
    }

    /**
     * Reads the raw key or mouse state because a key mapping's own pressed flag is not reliable
     * while a screen holds input; other binding types fall back to the mapping.
     */
    private boolean physicallyDown(Minecraft client) {
        var mapping = client.options.keyHotbarSlots[holdHotbarSlot];
        var key = mapping.getKey();
        long window = client.getWindow().getWindow();
        if (key.getType() == InputConstants.Type.KEYSYM) return InputConstants.isKeyDown(window, key.getValue());
        if (key.getType() == InputConstants.Type.MOUSE)
            return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
        return mapping.isDown();
    }

    private List<ItemStack> blades() {
        // Copies each blade so rendering cannot modify the cabinet's stored stacks.
        return CabinetData.get(CabinetAccess.get(minecraft.player, cabinetSlot)).blades().stream().map(ItemStack::copy).toList();
    }

    /**
     * Empty override suppresses the default background; render draws it itself before the wheel.
     */
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        if (minecraft == null || minecraft.player == null) return;
        int cx = width / 2, cy = height / 2;
        // Shrinks the ring on small windows so the 28-pixel cells plus margin stay on screen,
        // capped at 76 pixels.
        radius = Math.min(76, Math.min(width / 2.0 - 22, height / 2.0 - 22));
        List<ItemStack> blades = blades();
        // Hover is recomputed every frame, so the selection committed on key release is whatever
        // was under the cursor last frame.
        selected = slotAt(mouseX - cx, mouseY - cy, blades);
        graphics.fill(cx - 35, cy - 16, cx + 35, cy + 16, 0xE8121118);
        graphics.drawCenteredString(font, title, cx, cy - 11, 0xFFFFD8A0);
        graphics.drawCenteredString(font, Component.literal("松开换刀"), cx, cy + 2, 0xFFBEB8C7);
        for (int i = 0; i < 8; i++) {
            // Slot 0 sits at the top (angle -π/2) and the slots go clockwise in 45° steps,
            // matching slotAt.
            double angle = -Math.PI / 2 + i * Math.PI / 4;
            // The 14-pixel offset centres the 28-pixel cell on the ring point.
            int x = cx + (int) Math.round(Math.cos(angle) * radius) - 14;
            int y = cy + (int) Math.round(Math.sin(angle) * radius) - 14;
            boolean filled = i < blades.size() && BladeCompat.isBlade(blades.get(i));
            graphics.fill(x - 2, y - 2, x + 30, y + 30, 0xD90B0C11);
            graphics.fill(x, y, x + 28, y + 28, i == selected ? 0xFFF0B85B : filled ? 0xFF66513A : 0xFF33343E);
            graphics.fill(x + 2, y + 2, x + 26, y + 26, i == selected ? 0xFF3E3024 : 0xFF171821);
            graphics.drawString(font, Integer.toString(i + 1), x + 2, y + 2, 0xFFE7C887);
            if (filled) graphics.renderItem(blades.get(i), x + 6, y + 6);
        }
        if (selected >= 0) {
            var name = font.plainSubstrByWidth(blades.get(selected).getHoverName().getString(), 115);
            graphics.drawCenteredString(font, name, cx, cy + 31, 0xFFFFFFFF);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    // Maps an offset from the centre to one of the 8 sectors (slot 0 at the top), ignoring the inner hub and far outside.
    private int slotAt(double dx, double dy, List<ItemStack> blades) {
        // Dead zone inside a 28-pixel hub and beyond radius+44, so a centred cursor selects
        // nothing.
        if (dx * dx + dy * dy < 28 * 28 || dx * dx + dy * dy > (radius + 44) * (radius + 44)) return -1;
        // Rotates by +π/2 so that straight up becomes angle 0, as in the drawing loop.
        double angle = Math.atan2(dy, dx) + Math.PI / 2;
        if (angle < 0) angle += Math.PI * 2;
        // Adding π/8 centres each 45° sector on its slot; "& 7" wraps the last half-sector back to
        // 0. For example, 350° gives floor(372.5/45)=8, which becomes 0.
        int index = (int) Math.floor((angle + Math.PI / 8) / (Math.PI / 4)) & 7;
        // Empty slots and non-blade stacks cannot be selected.
        return index < blades.size() && BladeCompat.isBlade(blades.get(index)) ? index : -1;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Marked committed so no later release or click sends a swap after Escape.
            committed = true;
            onClose();
        }
        // Consumes every key so gameplay bindings do not fire while the wheel is open.
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (minecraft != null && minecraft.player != null)
            selected = slotAt(mouseX - width / 2.0, mouseY - height / 2.0, blades());
        if (button == 0) commitAndClose();
        return true;
    }

    private void commitAndClose() {
        // Guard makes the send happen at most once, because tick and mouse clicks can both reach
        // this.
        if (committed) return;
        committed = true;
        if (selected >= 0) PacketDistributor.sendToServer(new CabinetHotkeyPayload(cabinetSlot, holdHotbarSlot, selected));
        onClose();
    }
}
