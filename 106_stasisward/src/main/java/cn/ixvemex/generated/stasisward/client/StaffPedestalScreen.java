/*
 * Container screen for the pedestal menu, with width, depth and height sliders and shape, summon
 * and dismiss buttons. Every control reports through send as a single integer id. A button sends a
 * small id, and a slider sends its value offset by 1000, 2000 or 3000, so one channel carries all
 * of them. Mouse press, drag and release reach SliderDragRouter before the default handling, and
 * each container tick pulls the menu's current sizes back into any slider not being dragged.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.StaffPedestalMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class StaffPedestalScreen extends AbstractContainerScreen<StaffPedestalMenu> {
    private DragSlider widthSlider;
    private DragSlider depthSlider;
    private DragSlider heightSlider;
    /**
     * Created here so the mouse handlers have a router even before m_7856_ has run.
     */
    private SliderDragRouter dragRouter = new SliderDragRouter();

    public StaffPedestalScreen(StaffPedestalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 200;
        this.f_97727_ = 230;
    }

    /**
     * Left empty so the default labels are skipped; the title and inventory label are drawn in
     * m_7286_ instead.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_97735_;
        int y = this.f_97736_;
        // Width sends 1000 + value within the 7..64 range passed in, so a width of 20 sends 1020;
        // depth uses 2000 + value and height 3000 + value (range 6..48), and these bands never
        // overlap the button ids 0, 1 and 2.
        widthSlider = this.m_142416_(new DragSlider(x + 10, y + 36, 180, 16, Component.m_237113_("W"), Component.m_237119_(), 7, 64, this.f_97732_.width(), value -> send(1000 + value)));
        depthSlider = this.m_142416_(new DragSlider(x + 10, y + 54, 180, 16, Component.m_237113_("D"), Component.m_237119_(), 7, 64, this.f_97732_.depth(), value -> send(2000 + value)));
        heightSlider = this.m_142416_(new DragSlider(x + 10, y + 72, 180, 16, Component.m_237113_("H"), Component.m_237119_(), 6, 48, this.f_97732_.height(), value -> send(3000 + value)));
        // Each m_7856_ call builds new slider objects, so the router is replaced to hold only the
        // current three rather than stale ones.
        dragRouter = new SliderDragRouter();
        dragRouter.add(widthSlider).add(depthSlider).add(heightSlider);
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.stasis_ward.shape"), button -> this.send(2)).m_252987_(x + 10, y + 92, 56, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.stasis_ward.summon"), button -> this.send(0)).m_252987_(x + 70, y + 92, 76, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.stasis_ward.dismiss"), button -> this.send(1)).m_252987_(x + 150, y + 92, 40, 20).m_253136_());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A press claimed by a slider stops here and never reaches the default widget handling.
        if (dragRouter.onPress(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragRouter.onDrag(mouseX, mouseY, button)) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Both the router and the superclass get the release, even if one of them handles it, so
        // neither is left thinking a drag is still in progress.
        boolean handled = dragRouter.onRelease(button);
        boolean superHandled = super.m_6348_(mouseX, mouseY, button);
        return superHandled || handled;
    }

    @Override
    public void m_7379_() {
        // Drops any active drag before the screen goes away, so no slider stays stuck in its
        // dragging state.
        dragRouter.forceRelease();
        super.m_7379_();
    }

    private void send(int id) {
        // Sends nothing if the client or its f_91072_ is not available; the id is paired with the
        // menu's f_38840_.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
    }

    @Override
    protected void m_181908_() {
        // A slider being dragged keeps the user's value. Otherwise it is reset to the menu's value
        // through setValueSilently only when the two differ, which avoids rewriting an unchanged
        // slider every tick.
        if (!widthSlider.dragging() && widthSlider.intValue() != this.f_97732_.width()) widthSlider.setValueSilently(this.f_97732_.width());
        if (!depthSlider.dragging() && depthSlider.intValue() != this.f_97732_.depth()) depthSlider.setValueSilently(this.f_97732_.depth());
        if (!heightSlider.dragging() && heightSlider.intValue() != this.f_97732_.height()) heightSlider.setValueSilently(this.f_97732_.height());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        // An outer translucent fill, then an opaque inner fill inset by 2 pixels on every side.
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xF2121020);
        graphics.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, 0xFF1B1631);

        // Four 1-pixel strips on the top, bottom, left and right edges form the frame border.
        graphics.m_280509_(x, y, x + f_97726_, y + 1, 0xFF6B5AA8);
        graphics.m_280509_(x, y + f_97727_ - 1, x + f_97726_, y + f_97727_, 0xFF6B5AA8);
        graphics.m_280509_(x, y, x + 1, y + f_97727_, 0xFF6B5AA8);
        graphics.m_280509_(x + f_97726_ - 1, y, x + f_97726_, y + f_97727_, 0xFF6B5AA8);
        graphics.m_280614_(this.f_96547_, this.f_96539_, x + 10, y + 6, 0xE9DFFF, false);
        // Shows the localized shape label followed by the name looked up from the menu's current
        // shape value.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.stasis_ward.shape").m_130946_("：").m_7220_(Component.m_237115_("gui.stasis_ward.shape_" + this.f_97732_.shape())), x + 10, y + 24, 0xB9AED6, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, x + 10, y + 136, 0xB9AED6, false);
        for (Slot slot : this.f_97732_.f_38839_) {
            // Each slot gets an 18x18 dark square placed one pixel up and left of its position,
            // which frames the 16x16 item area.
            int sx = x + slot.f_40220_ - 1;
            int sy = y + slot.f_40221_ - 1;
            graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF100D1D);
        }
        // Fuel is clamped to 0..40 before both the bar fill and the label use it.
        int fuel = Mth.m_14045_(this.f_97732_.fuelShards(), 0, 40);
        int barX = x + 10;
        int barY = y + 118;
        int barW = this.f_97726_ - 20;
        graphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + 11, 0xFF090714);
        graphics.m_280509_(barX, barY, barX + barW, barY + 10, 0xFF151129);
        // With a bar width of 180, a fuel of 10 gives 180 * 10 / 40 = 45 filled pixels; the double
        // division keeps precision before truncation.
        int filled = (int) ((double) barW * fuel / 40.0);
        // At zero fuel the filled width is 0, so no gradient is drawn.
        if (filled > 0) graphics.m_280024_(barX, barY, barX + filled, barY + 10, 0xFFC39CFF, 0xFF6E3FE0);
        // The centred text shows the clamped fuel, the maximum of 40 and the menu's blocksPerDay
        // value.
        graphics.m_280653_(this.f_96547_, Component.m_237110_("gui.stasis_ward.matrix_fuel", fuel, 40, this.f_97732_.blocksPerDay()), x + this.f_97726_ / 2, barY + 1, 0xFFEFE6FF);
    }
}
