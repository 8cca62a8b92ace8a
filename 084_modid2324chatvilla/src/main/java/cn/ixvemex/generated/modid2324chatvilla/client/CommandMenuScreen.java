/*
 * A screen that shows eight labelled buttons in one centred column, each tied to one ChatCommand.
 * The layout method places the buttons from top to bottom through addCmd. A click sends that
 * button's command with CommandNetwork.send and then calls m_7379_.
 */
package cn.ixvemex.generated.modid2324chatvilla.client;

import cn.ixvemex.generated.modid2324chatvilla.chat.ChatCommand;
import cn.ixvemex.generated.modid2324chatvilla.net.CommandNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 村民指挥菜单：点按钮即通过 CommandNetwork 发送对应口令。 */
public final class CommandMenuScreen extends Screen {

    private static final int BTN_W = 140;
    private static final int BTN_H = 22;
    private static final int GAP = 8;

    public CommandMenuScreen() {
        super(Component.m_237113_("村民指挥"));
    }

    @Override
    protected void m_7856_() {
        // Eight buttons and seven gaps stack to 8*22 + 7*8 = 232 pixels, and the column is centred
        // on both axes; for example, if f_96543_ is 400, x = (400 - 140) / 2 = 130.
        int total = BTN_H * 8 + GAP * 7;
        int x = (this.f_96543_ - BTN_W) / 2;
        int y = (this.f_96544_ - total) / 2;
        // The buttons appear in the order of these calls rather than the enum's order, so SUMMON
        // sits above APOTHEOSIS here.
        addCmd(x, y, "跟随",     ChatCommand.FOLLOW);     y += BTN_H + GAP;
        addCmd(x, y, "列队",     ChatCommand.FORMATION);  y += BTN_H + GAP;
        addCmd(x, y, "攻击",     ChatCommand.ATTACK);     y += BTN_H + GAP;
        addCmd(x, y, "射击",     ChatCommand.SHOOT);      y += BTN_H + GAP;
        addCmd(x, y, "天基炮",   ChatCommand.SKY_STRIKE); y += BTN_H + GAP;
        addCmd(x, y, "召唤",     ChatCommand.SUMMON);     y += BTN_H + GAP;
        addCmd(x, y, "神临",     ChatCommand.APOTHEOSIS); y += BTN_H + GAP;
        addCmd(x, y, "解散",     ChatCommand.DISMISS);
    }

    private void addCmd(int x, int y, String label, ChatCommand cmd) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> {
            CommandNetwork.send(cmd);
            this.m_7379_();
        }).m_252987_(x, y, BTN_W, BTN_H).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 28, 0xFFFFFF);
        g.m_280137_(this.f_96547_, "点一下就等于在聊天栏喊口令", this.f_96543_ / 2, 44, 0xAAAAAA);
        // This runs after the text is drawn, so whatever the superclass draws lands on top of the
        // title and hint.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
