/*
 * Admin panel with one toggle button per command plus a close button, stacked in a centred column.
 * A click flips CLIENT_MIRROR at once, relabels the buttons and asks the server to apply the
 * change. The server's later state push overwrites the mirror and calls refreshLabels again. If
 * the request is dropped, the local flip remains until the next push, such as the 100-tick sync.
 */
package cn.ixvemex.generated.modd36ffacb;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 管理员指令面板：只在点击按钮时发包。 */
public final class CommandPanelScreen extends Screen {

    /**
     * The order must match the TP, TIME, WEATHER and KILL indices in CommandAccessConfig.
     */
    private static final String[] COMMAND_LABELS = {"/tp", "/time", "/weather", "/kill"};

    private static final int BUTTON_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;

    private static final int TITLE_COLOR = 0xFFD869;

    /**
     * Each entry stays null until m_7856_ runs; refreshLabels checks for this.
     */
    private final Button[] toggles = new Button[CommandAccessConfig.COUNT];

    public CommandPanelScreen() {
        super(Component.m_237115_("command_modification.panel.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The column's left edge: with f_96543_ = 400, (400 - 160) / 2 = 120.
        int centerX = (this.f_96543_ - BUTTON_WIDTH) / 2;
        // With f_96544_ = 300, topY is 104, so the toggles sit at 104, 130, 156 and 182 (a 26 px
        // pitch for 20 px buttons).
        int topY = this.f_96544_ / 2 - 46;

        for (int i = 0; i < CommandAccessConfig.COUNT; i++) {
            // A fresh final copy per iteration gives each click handler its own index.
            final int index = i;
            Button toggle = Button.m_253074_(label(index), b -> {
                        // The mirror is flipped before sending, so the label changes without
                        // waiting for the server.
                        boolean enabled = !CommandAccessConfig.CLIENT_MIRROR[index];
                        CommandAccessConfig.CLIENT_MIRROR[index] = enabled;
                        refreshLabels();
                        // sendToggle drops the request when clientIsAdmin is false, which leaves
                        // the local flip in place.
                        NetworkHandler.sendToggle(index, enabled);
                    })
                    .m_252794_(centerX, topY + i * 26)
                    .m_253046_(BUTTON_WIDTH, BUTTON_HEIGHT)
                    .m_253136_();
            this.m_142416_(toggle);
            toggles[i] = toggle;
        }

        // The offset of 112 puts the close button 14 px below the last toggle (182 + 20 = 202, and
        // 104 + 112 = 216).
        this.m_142416_(Button.m_253074_(Component.m_237115_("command_modification.panel.close"), b -> this.m_7379_())
                .m_252794_(centerX, topY + 112)
                .m_253046_(BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());
    }

    private Component label(int index) {
        boolean on = CommandAccessConfig.CLIENT_MIRROR[index];
        // The label is the command text in white followed by the on or off text, green when on and
        // red when off.
        return Component.m_237113_(COMMAND_LABELS[index]).m_130940_(ChatFormatting.WHITE)
                .m_7220_(Component.m_237115_(on
                        ? "command_modification.panel.on"
                        : "command_modification.panel.off")
                        .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    /** 用当前镜像刷新每个按钮的文案。 */
    public void refreshLabels() {
        for (int i = 0; i < toggles.length; i++) {
            if (toggles[i] != null) {
                toggles[i].m_93666_(label(i));
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 绘制背景遮罩
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The title is drawn after super so it lies on top, 26 px above topY (78 when f_96544_ =
        // 300).
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 72, TITLE_COLOR);
    }
}
