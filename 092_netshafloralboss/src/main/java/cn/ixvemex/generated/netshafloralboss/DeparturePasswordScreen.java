/*
 * Shows a box where the player types a ten-character code and sends it, upper-cased, through
 * NightmareNetwork.submitPassword. m_7856_ builds the text field and two buttons, and can run
 * again on the same screen while carrying over what was typed. The button and the key handler both
 * go through submit, which holds the one length check. The render method draws the panel and hint
 * lines before the widgets.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

final class DeparturePasswordScreen extends Screen {
    private EditBox input;

    DeparturePasswordScreen() { super(ModText.component("她藏起的出口")); }

    @Override
    protected void m_7856_() {
        // When m_7856_ runs again, the old field's text is read before the field is replaced, so
        // typed input survives.
        String old = input == null ? "" : input.m_94155_();
        this.input = new EditBox(this.f_96547_, this.f_96543_ / 2 - 100, this.f_96544_ / 2 - 10, 200, 22,
                ModText.component("十位离别密码"));
        // Together with the filter below, a limit of 10 caps the input at ten letters or digits.
        input.m_94199_(10);
        // The filter accepts only ASCII letters and digits: "ab12" is allowed, "ab-1" is refused.
        input.m_94153_(text -> text.matches("[0-9A-Za-z]*"));
        input.m_94144_(old);
        input.m_257771_(ModText.component("输入十位数字编号（兼容旧字母密码）"));
        this.m_142416_(input);
        this.m_264313_(input);
        this.m_142416_(Button.m_253074_(ModText.component("打开箱子"), button -> submit())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 2 + 25, 96, 20).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.component("暂时离开"), button -> m_7379_())
                .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ / 2 + 25, 96, 20).m_253136_());
    }

    private void submit() {
        // Shorter input is silently ignored. For example, "abc123defg" passes and is sent as
        // "ABC123DEFG", with Locale.ROOT so upper-casing does not depend on the system locale.
        if (input.m_94155_().length() == 10) {
            NightmareNetwork.submitPassword(input.m_94155_().toUpperCase(Locale.ROOT));
            m_7379_();
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Key codes 257 and 335 submit directly and report the key as handled instead of passing
        // it to the parent.
        if (key == 257 || key == 335) { submit(); return true; }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override public void m_86600_() { input.m_94120_(); }
    /**
     * Returns false from m_7043_ unconditionally.
     */
    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(this.f_96543_ / 2 - 130, this.f_96544_ / 2 - 85,
                this.f_96543_ / 2 + 130, this.f_96544_ / 2 + 80, 0xEE100C1B);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 68, 0xFFDDBBF5);
        graphics.m_280137_(this.f_96547_, ModText.text("十位字符，散落在不同存档。"), this.f_96543_ / 2,
                this.f_96544_ / 2 - 46, 0xFFBFAACB);
        graphics.m_280137_(this.f_96547_, ModText.text("按残页标注的位序拼合。"), this.f_96543_ / 2,
                this.f_96544_ / 2 - 32, 0xFFBFAACB);
        graphics.m_280137_(this.f_96547_, ModText.text("密码错误后需等待两秒，才能再次提交。"), this.f_96543_ / 2,
                this.f_96544_ / 2 + 59, 0xFF9989A8);
        // The parent call comes last so the field and buttons are drawn on top of the panel and
        // text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
