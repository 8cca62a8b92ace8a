/*
 * Client screen for the stasis console menu. Every button and the height slider report to the
 * server only as numbered button ids through sendButton, and each tick pulls the menu's synced
 * values back into the slider and the export buttons. Mouse press, drag and release events are
 * offered to a SliderDragRouter before the normal container handling, and that router is rebuilt
 * whenever the widgets are. The background pass draws the whole panel from solid fills and text,
 * reading energy, height, slot contents and link count directly from the menu.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.StasisConsoleMenu;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Stasis Console GUI: a compact panel with energy, vault status and link count,
 * plus the capture-height slider and Auto toggle.
 */
public class StasisConsoleScreen extends AbstractContainerScreen<StasisConsoleMenu> {
    private static final int PANEL_W = 190;
    private static final int PANEL_H = 272;
    private DragSlider heightSlider;
    /** Export one-shot (button 4) and auto-export toggle (button 5). */
    private Button exportButton;
    private Button autoButton;
    private boolean autoButtonOn;
    // routes the height slider's press/drag/release events
    private SliderDragRouter dragRouter = new SliderDragRouter();

    /**
     * Stores the 190x272 panel size in the inherited size fields; every widget and fill below is
     * placed relative to f_97735_/f_97736_ inside that box.
     */
    public StasisConsoleScreen(StasisConsoleMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = PANEL_W;
        this.f_97727_ = PANEL_H;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The router gets the first look at a press; when it claims the event, the superclass
        // never sees it, so slot handling cannot also react to a slider grab.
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
        // Unlike press and drag, a release always reaches both the router and the superclass, so
        // neither is left holding half-finished state; the event counts as handled if either took
        // it.
        boolean handled = dragRouter.onRelease(button);
        boolean superHandled = super.m_6348_(mouseX, mouseY, button);
        return superHandled || handled;
    }

    // release any drag still in progress when the screen closes
    @Override
    public void m_7379_() {
        // Ends any drag before the superclass tears the screen down, so the slider is not left in
        // a dragging state.
        dragRouter.forceRelease();
        super.m_7379_();
    }

    // labels are drawn in the background pass instead
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Widget positions are computed once from the panel origin here, so they are recomputed
        // each time the widget set is rebuilt.
        int x = f_97735_;
        int y = f_97736_;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.stasis_ward.fill"), button -> sendButton(3))
                .m_252987_(x + 34, y + 21, 146, 20)
                .m_253136_());
        // The slider covers 4 to 96, and the starting value is clamped into that range. Moving it
        // sends 1000 + value, so heights map to ids 1004 to 1096, clear of the small ids 2 to 5
        // used by the buttons.
        heightSlider = new DragSlider(
                x + 10, y + 66, 130, 20,
                Component.m_237115_("gui.stasis_ward.height_prefix"),
                Component.m_237115_("gui.stasis_ward.height_suffix"),
                4, 96, Mth.m_14045_(f_97732_.displayHeight(), 4, 96), value -> sendButton(1000 + value));
        m_142416_(heightSlider);
        // Registered with the router as well as the widget list so its press, drag and release
        // events reach it through the router. Each build starts from a fresh router.
        dragRouter = new SliderDragRouter();
        dragRouter.add(heightSlider);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.stasis_ward.auto"), button -> sendButton(2))
                .m_252987_(x + 144, y + 66, 38, 20)
                .m_253136_());
        // export controls on the footer strip
        exportButton = m_142416_(Button.m_253074_(Component.m_237115_("gui.stasis_ward.export"), button -> sendButton(4))
                .m_252987_(x + 8, y + 257, 64, 12)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.stasis_ward.export_tip")))
                .m_253136_());
        autoButton = m_142416_(Button.m_253074_(Component.m_237115_("gui.stasis_ward.auto_export_off"), button -> sendButton(5))
                .m_252987_(x + 74, y + 257, 70, 12)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.stasis_ward.auto_export_tip")))
                .m_253136_());
        // the freshly built button shows the "off" label
        autoButtonOn = false;
        // Applies the menu's current export state right away so the first frame does not wait for
        // a tick.
        syncExportWidgets();
    }

    /**
     * Relabels the auto button only when the menu's flag differs from the cached autoButtonOn, and
     * enables export only while linkCount is above zero.
     */
    private void syncExportWidgets() {
        boolean on = f_97732_.autoExport();
        if (on != autoButtonOn) {
            autoButtonOn = on;
            autoButton.m_93666_(Component.m_237115_(on ? "gui.stasis_ward.auto_export_on" : "gui.stasis_ward.auto_export_off"));
        }
        if (exportButton != null) {
            exportButton.f_93623_ = f_97732_.linkCount() > 0;
        }
    }

    /**
     * Button ids go through the client's game-mode object tagged with the menu's container id;
     * with no such object (f_91072_ null) the click is silently dropped.
     */
    private void sendButton(int id) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91072_ != null) {
            minecraft.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        int cur = f_97732_.displayHeight();
        // Copies the menu's height into the slider only while the player is not dragging it, so a
        // value synced from elsewhere never overwrites a drag in progress.
        if (!heightSlider.dragging() && heightSlider.intValue() != cur) {
            heightSlider.setValueSilently(cur);
        }
        syncExportWidgets();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ runs before the superclass draw and m_280072_ after it, so whatever the latter
        // draws sits on top of slots and widgets.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        // console panel drawn with fills, no GUI texture
        graphics.m_280509_(x, y, x + PANEL_W, y + PANEL_H, 0xF2121020);
        // Fills are layered in order: the outer rectangle, an inset body two pixels in, then four
        // one-pixel edge strips on top.
        graphics.m_280509_(x + 2, y + 2, x + PANEL_W - 2, y + PANEL_H - 2, 0xFF1B1631);
        graphics.m_280509_(x, y, x + PANEL_W, y + 1, 0xFF6B5AA8);
        graphics.m_280509_(x, y + PANEL_H - 1, x + PANEL_W, y + PANEL_H, 0xFF6B5AA8);
        graphics.m_280509_(x, y, x + 1, y + PANEL_H, 0xFF6B5AA8);
        graphics.m_280509_(x + PANEL_W - 1, y, x + PANEL_W, y + PANEL_H, 0xFF6B5AA8);
        graphics.m_280614_(f_96547_, Component.m_237115_("menu.stasis_ward.console"), x + 8, y + 5, 0xE9DFFF, false);

        graphics.m_280614_(f_96547_, f_169604_, x + 10, y + 170, 0xB9AED6, false);

        // Each slot gets an 18x18 frame starting one pixel up and left of the slot position, with
        // its top and left edges in one colour and its bottom and right edges in another.
        for (Slot slot : f_97732_.f_38839_) {
            int sx = x + slot.f_40220_ - 1;
            int sy = y + slot.f_40221_ - 1;
            graphics.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF100D1D);
            graphics.m_280509_(sx, sy, sx + 18, sy + 1, 0xFF090714);
            graphics.m_280509_(sx, sy, sx + 1, sy + 18, 0xFF090714);
            graphics.m_280509_(sx, sy + 17, sx + 18, sy + 18, 0x40B794F6);
            graphics.m_280509_(sx + 17, sy, sx + 18, sy + 18, 0x40B794F6);
        }

        // energy
        int energy = Mth.m_14045_(f_97732_.energy(), 0, 10000);
        int barX = x + 8;
        int barY = y + 48;
        int barW = 174;
        int barH = 10;
        graphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF090714);
        graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF151129);
        // The bar width scales linearly with the clamped energy: 5000 of 10000 gives 174 * 0.5 =
        // 87 filled pixels; zero skips the fill entirely.
        int filled = (int) ((double) barW * energy / 10000.0);
        if (filled > 0) {
            graphics.m_280024_(barX, barY, barX + filled, barY + barH, 0xFFC39CFF, 0xFF6E3FE0);
            // A two-pixel highlight at the leading edge of the fill; Math.max keeps it from
            // starting left of the bar when only one pixel is filled.
            graphics.m_280509_(barX + Math.max(0, filled - 2), barY, barX + filled, barY + barH, 0x80FFFFFF);
            graphics.m_280509_(barX, barY + 1, barX + filled, barY + 2, 0x33FFFFFF);
        }
        graphics.m_280653_(f_96547_,
                Component.m_237110_("gui.stasis_ward.energy", String.valueOf(energy), String.valueOf(10000)),
                x + 95, barY + 1, 0xFFEFE6FF);

        int raw = f_97732_.rawHeight();
        // A negative raw height selects the auto label and zero or more selects the manual label;
        // both show effectiveHeight, not the raw value.
        Component hText = raw >= 0
                ? Component.m_237110_("gui.stasis_ward.height_manual", String.valueOf(f_97732_.effectiveHeight()))
                : Component.m_237110_("gui.stasis_ward.height_auto_label", String.valueOf(f_97732_.effectiveHeight()));
        graphics.m_280614_(f_96547_, hText, x + 10, y + 90, 0xB9AED6, false);

        // vault status
        graphics.m_280509_(x + 8, y + 98, x + PANEL_W - 8, y + 99, 0x406B5AA8);
        Component vaultLabel = Component.m_237115_("gui.stasis_ward.vault_label");
        graphics.m_280614_(f_96547_, vaultLabel, x + 10, y + 101, 0xE9DFFF, false);
        int used = 0;
        // Counts slots 1 through 27 whose m_6657_ check passes and shows the count out of 27; slot
        // 0 is left out of the tally.
        for (int i = 1; i < 28; i++) {
            if (f_97732_.f_38839_.get(i).m_6657_()) {
                used++;
            }
        }
        Component usedText = Component.m_237110_("gui.stasis_ward.vault_used", String.valueOf(used), String.valueOf(27));
        // The used and link-count texts are placed after the measured width of the text before
        // them, so they stay packed on one line whatever the translation length.
        int usedX = x + 18 + f_96547_.m_92852_(vaultLabel);
        graphics.m_280614_(f_96547_, usedText, usedX, y + 102, 0x9A8FC0, false);
        // linked block count
        graphics.m_280614_(f_96547_,
                Component.m_237110_("gui.stasis_ward.link_count", String.valueOf(f_97732_.linkCount())),
                usedX + 8 + f_96547_.m_92852_(usedText), y + 102, 0x9A8FC0, false);

        // Resets the shader colour to opaque white after the background pass.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
