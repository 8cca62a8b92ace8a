package cn.ixvemex.generated.seobj28seseseses.client;

import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 8向快速切换转轮。松开按键或点击选择项时只发送一次网络包；Esc 直接关闭不发送。
 */
public final class QuickSwapWheelScreen extends Screen {
    private static final int RADIUS = 76;
    private static final int SLOT_SIZE = 28;

    private final int cabinetSlot;
    private final int holdHotbarSlot;
    private final ItemStack cabinet;
    /**
     * Index of the hovered slot, 0 to 7, or -1 when the cursor is in the dead centre or over an
     * empty slot; refreshed every frame in render.
     */
    private int selected = -1;
    /**
     * Set once a packet has been sent or Esc was pressed, so a release after a click, or a second
     * tick, cannot send a second packet.
     */
    private boolean committed;

    public QuickSwapWheelScreen(int cabinetSlot, int holdHotbarSlot, ItemStack cabinet) {
        super(Component.translatable("se_cabinet.wheel.title"));
        this.cabinetSlot = cabinetSlot;
        this.holdHotbarSlot = holdHotbarSlot;
        this.cabinet = cabinet;
    }

    @Override
    public void tick() {
        super.tick();
        // 每 tick 直接核对按键的物理按下状态，松开即提交并关闭。
        if (minecraft == null || minecraft.player == null || !isPhysicallyDown(minecraft)) {
            commitAndClose();
        }
    }

    private boolean isPhysicallyDown(Minecraft client) {
        // holdHotbarSlot indexes the hotbar key array, so it must lie in 0 to 8 or this throws.
        KeyMapping mapping = client.options.keyHotbarSlots[holdHotbarSlot];
        InputConstants.Key key = mapping.getKey();
        // Keyboard keys are polled on the window directly, because the mapping's own down flag is
        // not updated while a screen has focus; mouse bindings fall back to that flag.
        if (key.getType() == InputConstants.Type.KEYSYM) {
            return InputConstants.isKeyDown(
                    client.getWindow().getWindow(), key.getValue());
        }
        return mapping.isDown();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g);
        int cx = width / 2;
        int cy = height / 2;
        NonNullList<ItemStack> blades = CabinetData.loadBlades(cabinet);
        // Mouse offset is measured from the screen centre, the same origin the slots are laid out
        // around.
        selected = slotAt(mouseX - cx, mouseY - cy, blades);

        g.fill(cx - 34, cy - 16, cx + 34, cy + 16, 0xE8121118);
        g.drawCenteredString(font, title, cx, cy - 11, 0xFFFFD8A0);
        g.drawCenteredString(font, Component.translatable("se_cabinet.wheel.release"), cx, cy + 2, 0xFFBEB8C7);

        for (int i = 0; i < 8; i++) {
            // Slot 0 sits straight up and each further slot is 45 degrees clockwise, since screen
            // y grows downward.
            double angle = -Math.PI / 2.0 + Math.PI * i / 4.0;
            int x = cx + (int) Math.round(Math.cos(angle) * RADIUS) - SLOT_SIZE / 2;
            int y = cy + (int) Math.round(Math.sin(angle) * RADIUS) - SLOT_SIZE / 2;
            boolean filled = i < blades.size() && !blades.get(i).isEmpty();
            int color = i == selected ? 0xFFF0B85B : (filled ? 0xFF66513A : 0xFF33343E);
            g.fill(x - 2, y - 2, x + SLOT_SIZE + 2, y + SLOT_SIZE + 2, 0xD90B0C11);
            g.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, color);
            g.fill(x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2,
                    i == selected ? 0xFF3E3024 : 0xFF171821);
            g.drawString(font, Integer.toString(i + 1), x + 2, y + 2, 0xFFE7C887);
            if (filled) {
                g.renderItem(blades.get(i), x + 6, y + 6);
            }
        }
        // The name label is drawn only for a slot that holds a blade, matching the rule slotAt
        // already applies.
        if (selected >= 0 && selected < blades.size() && !blades.get(selected).isEmpty()) {
            g.drawCenteredString(font, blades.get(selected).getHoverName(), cx, cy + 31, 0xFFFFFFFF);
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    private int slotAt(double dx, double dy, NonNullList<ItemStack> blades) {
        // A 30-pixel dead zone around the centre gives no selection, so releasing without moving
        // the mouse sends nothing.
        if (dx * dx + dy * dy < 30.0 * 30.0) {
            return -1;
        }
        // Adding a quarter turn makes angle 0 point up, matching slot 0 in the drawing loop;
        // negatives are wrapped into 0 to 2π.
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0;
        if (angle < 0.0) {
            angle += Math.PI * 2.0;
        }
        // The half-sector offset centres each 45-degree sector on its slot, e.g. 20 degrees gives
        // floor(65/45)=1, which is the slot to the upper right; the mask folds index 8 back to 0.
        int index = (int) Math.floor((angle + Math.PI / 8.0) / (Math.PI / 4.0)) & 7;
        return index < blades.size() && !blades.get(index).isEmpty() ? index : -1;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the Esc key code; it marks the wheel committed so closing sends nothing.
        if (keyCode == 256) {
            committed = true;
            onClose();
            return true;
        }
        // 转轮打开期间吞掉其余按键，不触发背包、聊天等其他操作。
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left click commits only over a filled slot; any other click is consumed and leaves the
        // wheel open.
        if (button == 0 && selected >= 0) {
            commitAndClose();
        }
        return true;
    }

    private void commitAndClose() {
        if (committed) {
            return;
        }
        committed = true;
        // Release with nothing selected just closes the wheel without sending a packet.
        if (selected >= 0) {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.MsgQuickSwap(cabinetSlot, selected));
        }
        onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the single-player game running while the wheel is open.
        return false;
    }
}
