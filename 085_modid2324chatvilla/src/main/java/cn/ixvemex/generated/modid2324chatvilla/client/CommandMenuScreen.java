/*
 * Screen with seven stacked buttons, one for each ChatCommand value. Clicking a button sends that
 * command through CommandNetwork.send and then calls m_7379_ on the screen. The layout method
 * places a column BTN_W wide, offset by half of what remains of f_96543_ and f_96544_, and adds
 * the buttons top to bottom with GAP between them. The draw method paints a white title and a grey
 * hint line, then delegates to the superclass.
 */
package cn.ixvemex.generated.modid2324chatvilla.client;

import cn.ixvemex.generated.modid2324chatvilla.chat.ChatCommand;
import cn.ixvemex.generated.modid2324chatvilla.net.CommandNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 指挥菜单屏幕。7 个按钮水平居中+垂直居中堆叠。
 * 任何按钮点击都走网络包发出指令，等同于键入对应口令。
 */
public final class CommandMenuScreen extends Screen {

    private static final int BTN_W = 140;
    private static final int BTN_H = 22;
    private static final int GAP   = 8;

    public CommandMenuScreen() {
        super(Component.m_237113_("村民指挥"));
    }

    @Override
    protected void m_7856_() {
        // This is the stack height: seven buttons plus the six gaps between them, 7*22 + 6*8 =
        // 202. If f_96544_ were 402, y would start at 100, and each row moves down 30.
        int total = 7 * BTN_H + 6 * GAP;
        int x = (this.f_96543_ - BTN_W) / 2;
        int y = (this.f_96544_ - total) / 2;

        addCmd(x, y, "跟随",   ChatCommand.FOLLOW);         y += BTN_H + GAP;
        addCmd(x, y, "列队",   ChatCommand.FORMATION);      y += BTN_H + GAP;
        addCmd(x, y, "攻击",   ChatCommand.ATTACK);         y += BTN_H + GAP;
        addCmd(x, y, "射击",   ChatCommand.SHOOT);          y += BTN_H + GAP;
        addCmd(x, y, "天基炮", ChatCommand.SKY_STRIKE);     y += BTN_H + GAP;
        addCmd(x, y, "召唤",   ChatCommand.SUMMON);         y += BTN_H + GAP;
        addCmd(x, y, "解散",   ChatCommand.DISMISS);
    }

    private void addCmd(int x, int y, String label, ChatCommand cmd) {
        // Each button's lambda captures its own cmd, so every row sends only its own command.
        // Adding or removing a row also means changing the 7 and 6 used for total.
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {
            CommandNetwork.send(cmd);
            this.m_7379_();
        }).m_252987_(x, y, BTN_W, BTN_H).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 28, 0xFFFFFF);
        g.m_280137_(this.f_96547_,
                "点一下就等于在聊天栏喊口令", this.f_96543_ / 2, 44, 0xAAAAAA);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }
}
