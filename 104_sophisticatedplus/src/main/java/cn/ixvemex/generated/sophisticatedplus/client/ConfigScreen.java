/*
 * Shows one yellow-labelled on/off button bound to HIDE_BACKPACK_BUTTONS, plus a done button. A
 * change updates the config value at once, and leaving by the done button or by m_7379_ saves
 * CLIENT_SPEC and shows the parent screen again.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * 配置界面——唯一选项（隐藏背包整理按钮）。
 */
public final class ConfigScreen extends Screen {
    private final Screen parent;

    public ConfigScreen(Screen parent) {
        super(Component.m_237115_("config.sophisticated_plus.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Cycles between false and true, starting from the stored value, and 0xFFFF00 colours the
        // label yellow. The 300-wide button is centred horizontally with its top 10 above the
        // vertical middle; the 200-wide done button sits 20 below the middle.
        this.m_142416_(CycleButton.<Boolean>m_168894_(value -> {
                    MutableComponent label = Component.m_237115_(
                            value ? "config.sophisticated_plus.hide" : "config.sophisticated_plus.show");
                    return label.m_130948_(Style.f_131099_.m_178520_(0xFFFF00));
                })
                .m_168961_(new Boolean[] {false, true})
                .m_168948_(GeneratedMod.HIDE_BACKPACK_BUTTONS.get())
                .m_168936_(this.f_96543_ / 2 - 150, this.f_96544_ / 2 - 10, 300, 20,
                        Component.m_237115_("config.sophisticated_plus.hide_backpack_buttons"),
                        (button, value) -> GeneratedMod.HIDE_BACKPACK_BUTTONS.set(value)));

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> {
                    // Saves before going back; closing the screen any other way saves too.
                    GeneratedMod.CLIENT_SPEC.save();
                    this.f_96541_.m_91152_(this.parent);
                })
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 2 + 20, 200, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Draws the title centred, 45 above the vertical middle, before super's rendering.
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 45, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        GeneratedMod.CLIENT_SPEC.save();
        this.f_96541_.m_91152_(this.parent);
    }

}
