/*
 * Draws and drives a container screen for ScarInscriptionMenu. It has three choice buttons, one
 * for each of the first three ScarInscription.Ability values, and an apply button. A click passes
 * an id to m_105208_ together with the menu's f_38840_: 0 to 2 for a choice, 3 for apply. Each
 * frame, m_88315_ enables apply only when the menu's problem(...) for the local player is "ready",
 * and it does this before the widgets draw. m_7286_ paints the panel and slot frames from flat
 * fills. m_280003_ writes the labels, the selected ability's description, slot 0's current ability
 * and a status line keyed by the problem string.
 */
package com.brisarel;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class ScarInscriptionScreen extends AbstractContainerScreen<ScarInscriptionMenu> {

    /**
     * Assigned in m_7856_, which must run before m_88315_ reads it to set f_93623_.
     */
    private Button apply;

    public ScarInscriptionScreen(ScarInscriptionMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 256 and 236 match the base fill in m_7286_ (x to x+256, y to y+236) and the centre x of
        // 128 used for the title and status text.
        this.f_97726_ = 256;
        this.f_97727_ = 236;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Button i sits at x offset 112 + 44i, so the 42-wide buttons start at 112, 156 and 200
        // with 2-pixel gaps. i indexes Ability.values(), so that enum needs at least three
        // constants.
        for (int i = 0; i < 3; i++) {
            // The index is copied into a per-iteration local so each lambda sends its own index.
            int choice = i;
            m_142416_(new RuneButton(this.f_97735_ + 112 + i * 44, this.f_97736_ + 28, 42, 20,
                    ScarInscription.Ability.values()[i].title(), b -> send(choice), choice));
        }
        // Choice -1 keeps RuneButton from ever drawing apply as selected. Its click sends 3, one
        // past the choice ids.
        this.apply = m_142416_(new RuneButton(this.f_97735_ + 16, this.f_97736_ + 103, 82, 18,
                Component.m_237115_("inscription.eternity.apply"), b -> send(3), -1));
    }

    private void send(int id) {
        // When either reference is null the click is dropped and nothing is sent.
        if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // This is recomputed every frame before super draws the buttons, so apply follows the
        // menu's current state. With no client player it stays disabled.
        this.apply.f_93623_ = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                && this.f_97732_.problem(this.f_96541_.f_91074_).equals("ready");
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        // The fills are layered: the base rectangle, then m_280637_ at insets 1 and 4 with sizes
        // shrunk by 2 and 8 so each stays centred, then a header band from y+6 to y+24.
        g.m_280509_(x, y, x + 256, y + 236, 0xFF100C19);
        g.m_280637_(x + 1, y + 1, 254, 234, 0xFFAB8651);
        g.m_280637_(x + 4, y + 4, 248, 228, 0xFF45344F);
        g.m_280024_(x + 6, y + 6, x + 250, y + 24, 0xFF3D234D, 0xFF20142E);
        g.m_280509_(x + 10, y + 27, x + 104, y + 124, 0xFF201729);
        g.m_280509_(x + 109, y + 52, x + 246, y + 122, 0xFF191322);
        g.m_280656_(x + 10, x + 245, y + 137, 0xFF785336);
        g.m_280656_(x + 44, x + 68, y + 52, 0xFFBC925F);
        g.m_280509_(x + 54, y + 49, x + 57, y + 56, 0xFFD8BA81);
        // Each slot gets an 18×18 frame, a 16×16 inner fill and a line along its bottom. All are
        // offset from the slot's own coordinates, so the layout follows the menu's slot positions.
        for (Slot slot : this.f_97732_.f_38839_) {
            g.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, 0xFF6A5277);
            g.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16, 0xFF0D0A13);
            g.m_280656_(x + slot.f_40220_, x + slot.f_40220_ + 15, y + slot.f_40221_ + 16, 0xFFB39362);
        }
        // The four corners are at dx 7 or 242 and dy 7 or 222. Each corner is an L made of a 7×2
        // fill and a 2×7 fill. 242+7 = 249, which stays inside the inset that ends at 252.
        for (int dx : new int[] {7, 242})
            for (int dy : new int[] {7, 222}) {
                g.m_280509_(x + dx, y + dy, x + dx + 7, y + dy + 2, 0xFFD6B377);
                g.m_280509_(x + dx, y + dy, x + dx + 2, y + dy + 7, 0xFFD6B377);
            }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates here carry no f_97735_/f_97736_ offset, unlike those in m_7286_.
        g.m_280653_(this.f_96547_, this.f_96539_, 128, 11, 0xF2DDAE);
        g.m_280614_(this.f_96547_, Component.m_237115_("inscription.eternity.target"), 16, 31, 0xC7B7D6, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("inscription.eternity.material"), 63, 31, 0xC7B7D6, false);
        // The 32 and 5 are fixed format arguments; nothing in this screen reads them from the
        // menu.
        g.m_280614_(this.f_96547_, Component.m_237110_("inscription.eternity.cost.material", 32), 15, 72, 0xD8BAEF, false);
        g.m_280614_(this.f_96547_, Component.m_237110_("inscription.eternity.cost.levels", 5), 15, 86, 0xB8D989, false);
        g.m_280554_(this.f_96547_, this.f_97732_.selectedAbility().description(), 114, 57, 125, 0xCFC3DC);
        // Slot 0's item is mapped to an ability. A null result shows the "none" key instead of a
        // title.
        ScarInscription.Ability current = ScarInscription.ability(this.f_97732_.m_38853_(0).m_7993_());
        Component currentText = current == null ? Component.m_237115_("inscription.eternity.none") : current.title();
        g.m_280614_(this.f_96547_, Component.m_237110_("inscription.eternity.current", currentText), 114, 109, 0xE3C389, false);
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            String problem = this.f_97732_.problem(this.f_96541_.f_91074_);
            // The key is built from the problem string, so every string problem can return needs a
            // matching inscription.eternity.status entry. Only "ready" gets the green colour.
            g.m_280653_(this.f_96547_, Component.m_237115_("inscription.eternity.status." + problem), 128, 126,
                    problem.equals("ready") ? 0xA9DCA0 : 0xD6B7B5);
        }
        g.m_280614_(this.f_96547_, this.f_169604_, 47, 141, 0xB5A3C5, false);
    }

    private final class RuneButton extends Button {
        private final int choice;

        RuneButton(int x, int y, int width, int height, Component text, OnPress press, int choice) {
            super(x, y, width, height, text, press, f_252438_);
            this.choice = choice;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The choice >= 0 test stops apply's -1 from ever matching selected().
            boolean selected = this.choice >= 0 && ScarInscriptionScreen.this.f_97732_.selected() == this.choice;
            // The checks run in priority order: disabled, then selected, then hovered via
            // m_198029_, else the idle colour. So a disabled button never shows as selected.
            int border = !this.f_93623_ ? 0xFF514855 : selected ? 0xFFEAC27E : m_198029_() ? 0xFFCAA6EF : 0xFF8A698F;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), border);
            g.m_280509_(m_252754_() + 1, m_252907_() + 1, m_252754_() + m_5711_() - 1, m_252907_() + m_93694_() - 1,
                    selected ? 0xFF573068 : 0xFF2B1D39);
            // Text is centred horizontally and sits (height-8)/2 down. That gives 6 for the
            // 20-high choice buttons and 5 for the 18-high apply button.
            g.m_280653_(ScarInscriptionScreen.this.f_96547_, m_6035_(), m_252754_() + m_5711_() / 2,
                    m_252907_() + (m_93694_() - 8) / 2, this.f_93623_ ? 0xF1DFBE : 0x827888);
        }
    }

    @Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            // enqueueWork defers the m_96206_ binding to the main thread instead of the parallel
            // setup worker.
            event.enqueueWork(() -> MenuScreens.m_96206_(ModInscriptionMenus.TABLE.get(),
                    (menu, inventory, title) -> new ScarInscriptionScreen(menu, inventory, title)));
        }
    }
}
