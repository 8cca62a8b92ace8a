/*
 * Renames one vehicle binding: an edit box centred on the screen shows the binding's name, and the
 * done button sends a Rename payload with the binding's id and the box's text to the server, then
 * brings the parent screen back. The title is drawn centred 36 pixels above the middle.
 */
package cn.ixvemex.generated.enterbackspacecapslock.client;

import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleBinding;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehicleNetworking;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehiclePayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * An edit box holding the binding's name; done sends the new name and goes back to the parent.
 */
public final class VehicleRenameScreen extends Screen {
    private final Screen parent;
    private final VehicleBinding binding;
    private EditBox nameBox;

    public VehicleRenameScreen(Screen parent, VehicleBinding binding) {
        super(Component.m_237115_("vehicle.button.rename"));
        this.parent = parent;
        this.binding = binding;
    }

    @Override
    protected void m_7856_() {
        // The payload writes at most 32 characters, so the box takes no more.
        nameBox = new EditBox(f_96547_, f_96543_ / 2 - 100, f_96544_ / 2 - 20, 200, 18, f_96539_);
        nameBox.m_94199_(32);
        nameBox.m_94144_(binding.name());
        m_142416_(nameBox);
        m_7522_(nameBox);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> {
            // The text is sent exactly as typed, and the parent screen returns at once, without
            // waiting for the server's reply.
            VehicleNetworking.sendToServer(new VehiclePayloads.Rename(binding.id(), nameBox.m_94155_()));
            f_96541_.m_91152_(parent);
        }).m_252987_(f_96543_ / 2 - 50, f_96544_ / 2 + 6, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 36, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
