/*
 * Draws the tosser menu's 176 × 259 panel and its control rows: a full-width toggle for automatic
 * mode, and minus/plus pairs for rate, power and shutdown timer with the current value between
 * each pair. A button only sends its BUTTON_ id through sendButton; the screen then reads the
 * settings back through ItemTosserMenu getters. updateButtons runs after m_7856_ and on every
 * m_181908_, refreshing the toggle text and disabling any step button whose value sits at the
 * menu's MIN_ or MAX_ bound. The background is pieced together from three regions of one chest
 * texture.
 */
package cn.ixvemex.generated.itemtosser;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class ItemTosserScreen extends AbstractContainerScreen<ItemTosserMenu> {
    /**
     * Every background region is cut from this one texture, chosen by the section constants below.
     */
    private static final ResourceLocation CONTAINER_BACKGROUND =
            new ResourceLocation("minecraft", "textures/gui/container/generic_54.png");
    private static final int PANEL_WIDTH = 176;
    /**
     * Texture rows 0 to 70 form the top section. Rows starting at STRIP_V = 126 supply both the
     * 13-row filler strip and the 96-row player section.
     */
    private static final int TOP_SECTION_HEIGHT = 71;
    private static final int STRIP_V = 126;
    private static final int STRIP_HEIGHT = 13;
    private static final int BOTTOM_SECTION_HEIGHT = 96;
    private static final int PLAYER_SECTION_TOP = 164;
    private static final int PANEL_HEIGHT = 259;

    private static final int MARGIN = 8;
    private static final int BUTTON_H = 20;
    private static final int STEP_W = 20;
    /**
     * Row tops are 22 pixels apart (74, 96, 118, 140), which leaves 2 pixels between the 20-high
     * buttons; the timer row ends at 160, above the player section at 164.
     */
    private static final int TOGGLE_Y = 74;
    private static final int RATE_Y = 96;
    private static final int POWER_Y = 118;
    private static final int TIMER_Y = 140;
    private static final int MINUS_X = MARGIN;
    /**
     * For the 176-wide panel, the minus buttons sit at x 8 and the plus buttons at 148. Labels
     * start at 34, just right of the minus button, and values end at 144, 4 pixels left of the
     * plus button.
     */
    private static final int PLUS_X = PANEL_WIDTH - MARGIN - STEP_W;
    private static final int LABEL_X = MARGIN + STEP_W + 6;
    private static final int VALUE_RIGHT = PANEL_WIDTH - MARGIN - STEP_W - 4;
    /**
     * Text drawn 6 pixels below a row's top falls inside that row's 20-pixel button height.
     */
    private static final int TEXT_Y_OFFSET = 6;
    private static final int TEXT_COLOR = 4210752;

    /**
     * The tooltip arguments come from the menu's bounds: rate reads 1 to 64, power 20 to 5 × 20 =
     * 100 percent, and timer 0 to 60. All three are built once when the class loads.
     */
    private static final Component RATE_TIP = Component.m_237110_(
            "gui.auto_tosser.rate.tip", ItemTosserMenu.MIN_RATE, ItemTosserMenu.MAX_RATE);
    private static final Component POWER_TIP = Component.m_237110_(
            "gui.auto_tosser.power.tip", ItemTosserMenu.POWER_STEP,
            ItemTosserMenu.MAX_POWER * ItemTosserMenu.POWER_STEP);
    private static final Component TIMER_TIP = Component.m_237110_(
            "gui.auto_tosser.timer.tip", ItemTosserMenu.MIN_SHUTDOWN_SECONDS,
            ItemTosserMenu.MAX_SHUTDOWN_SECONDS);

    private Button autoButton;
    private Button rateDownButton;
    private Button rateUpButton;
    private Button powerDownButton;
    private Button powerUpButton;
    private Button timerDownButton;
    private Button timerUpButton;

    public ItemTosserScreen(ItemTosserMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
        // f_97731_ becomes 259 - 94 = 165, one pixel below PLAYER_SECTION_TOP.
        this.f_97731_ = PANEL_HEIGHT - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The toggle's text starts empty and updateButtons fills it in. Its width of 160 is the
        // panel width minus both 8-pixel margins.
        this.autoButton = this.m_142416_(Button.m_253074_(Component.m_237119_(),
                        button -> this.sendButton(ItemTosserMenu.BUTTON_TOGGLE_AUTO))
                .m_252987_(this.f_97735_ + MARGIN, this.f_97736_ + TOGGLE_Y, 160, BUTTON_H)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.auto_tosser.auto.tip")))
                .m_253136_());
        this.rateDownButton = this.m_142416_(stepButton(MINUS_X, RATE_Y, "-",
                ItemTosserMenu.BUTTON_RATE_DOWN, RATE_TIP));
        this.rateUpButton = this.m_142416_(stepButton(PLUS_X, RATE_Y, "+",
                ItemTosserMenu.BUTTON_RATE_UP, RATE_TIP));
        this.powerDownButton = this.m_142416_(stepButton(MINUS_X, POWER_Y, "-",
                ItemTosserMenu.BUTTON_POWER_DOWN, POWER_TIP));
        this.powerUpButton = this.m_142416_(stepButton(PLUS_X, POWER_Y, "+",
                ItemTosserMenu.BUTTON_POWER_UP, POWER_TIP));
        this.timerDownButton = this.m_142416_(stepButton(MINUS_X, TIMER_Y, "-",
                ItemTosserMenu.BUTTON_TIMER_DOWN, TIMER_TIP));
        this.timerUpButton = this.m_142416_(stepButton(PLUS_X, TIMER_Y, "+",
                ItemTosserMenu.BUTTON_TIMER_UP, TIMER_TIP));
        // Running this now makes the text and enabled states correct before the first m_181908_
        // call.
        this.updateButtons();
    }

    /**
     * x and y are panel-relative offsets added to f_97735_ and f_97736_, the same origin the
     * toggle button uses.
     */
    private Button stepButton(int x, int y, String text, int buttonId, Component tooltip) {
        return Button.m_253074_(Component.m_237113_(text), button -> this.sendButton(buttonId))
                .m_252987_(this.f_97735_ + x, this.f_97736_ + y, STEP_W, BUTTON_H)
                .m_257505_(Tooltip.m_257550_(tooltip))
                .m_253136_();
    }

    /**
     * Nothing is sent if f_96541_ or its f_91072_ is null. Otherwise the id goes out with the
     * menu's f_38840_, and the id values match the cases ItemTosserMenu.m_6366_ switches on.
     */
    private void sendButton(int buttonId) {
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        this.updateButtons();
    }

    private void updateButtons() {
        // autoButton stays null until m_7856_ runs, and the six step buttons are assigned in that
        // same call, so this one check covers all seven.
        if (this.autoButton == null) {
            return;
        }
        this.autoButton.m_93666_(Component.m_237115_(this.f_97732_.isAutoEnabled()
                ? "gui.auto_tosser.auto_on"
                : "gui.auto_tosser.auto_off"));
        // A button is enabled only while its value can still move in its direction. For example,
        // rate 1 disables rate minus, rate 64 disables rate plus, and a timer of 0 disables timer
        // minus.
        this.rateDownButton.f_93623_ = this.f_97732_.getRate() > ItemTosserMenu.MIN_RATE;
        this.rateUpButton.f_93623_ = this.f_97732_.getRate() < ItemTosserMenu.MAX_RATE;
        this.powerDownButton.f_93623_ = this.f_97732_.getPower() > ItemTosserMenu.MIN_POWER;
        this.powerUpButton.f_93623_ = this.f_97732_.getPower() < ItemTosserMenu.MAX_POWER;
        this.timerDownButton.f_93623_ = this.f_97732_.getShutdownSeconds() > ItemTosserMenu.MIN_SHUTDOWN_SECONDS;
        this.timerUpButton.f_93623_ = this.f_97732_.getShutdownSeconds() < ItemTosserMenu.MAX_SHUTDOWN_SECONDS;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super draws first, and then m_280072_ runs with the same mouse position, so its output
        // lies on top.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(CONTAINER_BACKGROUND, this.f_97735_, this.f_97736_,
                0, 0, PANEL_WIDTH, TOP_SECTION_HEIGHT);
        // Stretch a thin strip of the texture to fill the area holding the control rows.
        graphics.m_280543_(CONTAINER_BACKGROUND, this.f_97735_, this.f_97736_ + TOP_SECTION_HEIGHT,
                PANEL_WIDTH, PLAYER_SECTION_TOP - TOP_SECTION_HEIGHT, 0, STRIP_V, PANEL_WIDTH, STRIP_HEIGHT);
        // The stretched strip above fills 164 - 71 = 93 pixels from 13 texture rows. This draw
        // then copies 96 rows starting at the same texture row 126 into the player section at y
        // 164.
        graphics.m_280218_(CONTAINER_BACKGROUND, this.f_97735_, this.f_97736_ + PLAYER_SECTION_TOP,
                0, STRIP_V, PANEL_WIDTH, BOTTOM_SECTION_HEIGHT);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Each row uses the same RATE_Y, POWER_Y or TIMER_Y as its buttons, with no f_97735_ or
        // f_97736_ added. Rate shows the current value against MAX_RATE, and power shows the
        // percent form.
        super.m_280003_(graphics, mouseX, mouseY);
        drawStepperRow(graphics, RATE_Y, Component.m_237115_("gui.auto_tosser.rate.title"),
                Component.m_237110_("gui.auto_tosser.rate.value",
                        this.f_97732_.getRate(), ItemTosserMenu.MAX_RATE));
        drawStepperRow(graphics, POWER_Y, Component.m_237115_("gui.auto_tosser.power.title"),
                Component.m_237110_("gui.auto_tosser.power.value",
                        this.f_97732_.getPowerPercent()));
        drawStepperRow(graphics, TIMER_Y, Component.m_237115_("gui.auto_tosser.timer.title"),
                timerValue());
    }

    /**
     * There are three cases: a setting of 0 or less shows the off text; with auto on and time
     * left, it shows both the setting and the remaining seconds, for example 30 and 12; otherwise
     * it shows only the setting, for example 30 while auto is off or once the remaining time
     * reaches 0.
     */
    private Component timerValue() {
        int set = this.f_97732_.getShutdownSeconds();
        if (set <= 0) {
            return Component.m_237115_("gui.auto_tosser.timer.off");
        }
        int remaining = this.f_97732_.getRemainingSeconds();
        if (this.f_97732_.isAutoEnabled() && remaining > 0) {
            return Component.m_237110_("gui.auto_tosser.timer.running", set, remaining);
        }
        return Component.m_237110_("gui.auto_tosser.timer.value", set);
    }

    /**
     * The label is left-aligned at LABEL_X. The value is right-aligned by subtracting its measured
     * width, so a 30-pixel value starts at 144 - 30 = 114, and longer values grow leftward toward
     * the label.
     */
    private void drawStepperRow(GuiGraphics graphics, int rowY, Component label, Component value) {
        graphics.m_280614_(this.f_96547_, label, LABEL_X, rowY + TEXT_Y_OFFSET,
                TEXT_COLOR, false);
        graphics.m_280614_(this.f_96547_, value,
                VALUE_RIGHT - this.f_96547_.m_92852_(value),
                rowY + TEXT_Y_OFFSET, TEXT_COLOR, false);
    }
}
