/*
 * Draws the infusion table screen from filled rectangles and text, and turns left clicks on its
 * three drawn buttons into menu button ids. The first two buttons light up for the mode the menu
 * reports, and the third lights up while the menu's canInfuse holds. A click sends id 0, 1 or 2
 * together with the menu's f_38840_ through f_96541_.f_91072_, so the hit boxes in m_6375_ must
 * match the rectangles drawn in m_7286_.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.menu.EnergyInfusionMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class EnergyInfusionScreen extends AbstractContainerScreen<EnergyInfusionMenu> {
  private static final ResourceLocation GUI = GeneratedMod.id("textures/gui/energy_infusion_table.png");

  public EnergyInfusionScreen(EnergyInfusionMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
    // These fix the panel at 176 by 166, the size the background draws to, and place the f_169604_
    // text at 8, 72 for m_280003_.
    f_97726_ = 176;
    f_97727_ = 166;
    f_97728_ = 8;
    f_97729_ = 6;
    f_97730_ = 8;
    f_97731_ = 72;
  }

  @Override
  protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    int x = f_97735_;
    int y = f_97736_;
    graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF2B202F);
    // Coordinates are offsets from the panel corner f_97735_, f_97736_: the upper section spans y
    // 4 to 74, and the lower one starts at y 79.
    graphics.m_280509_(x + 4, y + 4, x + f_97726_ - 4, y + 74, 0xFF5A4353);
    graphics.m_280509_(x + 7, y + 79, x + f_97726_ - 7, y + f_97727_ - 5, 0xFF3B2D3A);

    // Two 18 by 18 dark wells sit at x 39 and x 111, with a bar from x 64 to 106 between them.
    graphics.m_280509_(x + 39, y + 30, x + 57, y + 48, 0xFF17131A);
    graphics.m_280509_(x + 111, y + 30, x + 129, y + 48, 0xFF17131A);
    graphics.m_280509_(x + 64, y + 34, x + 106, y + 44, 0xFF241B27);

    // These use the same rectangles as the hit boxes in m_6375_; the labels read "lapis lazuli 4",
    // "experience 3 levels" and "batch infusion".
    button(graphics, x + 8, y + 55, 48, 14, "青金石 4", f_97732_.selectedMode() == 0);
    button(graphics, x + 60, y + 55, 48, 14, "经验 3级", f_97732_.selectedMode() == 1);
    button(graphics, x + 112, y + 55, 56, 14, "批量灌注", f_97732_.canInfuse());

    graphics.m_280653_(f_96547_, Component.m_237115_("container.watermelonmod.energy_infusion_table"), x + f_97726_ / 2, y + 7, 0xFFF4D9FF);
    graphics.m_280430_(f_96547_, Component.m_237115_("container.watermelonmod.input"), x + 28, y + 20, 0xFFD6BFD2);
    graphics.m_280430_(f_96547_, Component.m_237115_("container.watermelonmod.output"), x + 104, y + 20, 0xFFD6BFD2);
  }

  private void button(GuiGraphics graphics, int x, int y, int width, int height, String label, boolean active) {
    graphics.m_280509_(x, y, x + width, y + height, active ? 0xFF8B5AA8 : 0xFF60445F);
    graphics.m_280637_(x, y, width, height, active ? 0xFFE6B8FF : 0xFF8D708D);
    // The label is centred on the button's middle, 3 pixels below its top edge.
    graphics.m_280137_(f_96547_, label, x + width / 2, y + 3, 0xFFFFFFFF);
  }

  @Override
  protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    graphics.m_280430_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFFE5D6E5);
  }

  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    // Only button 0 is tested here; any other click, or a click outside all three boxes, falls
    // through to super.
    if (button == 0) {
      int x = f_97735_;
      int y = f_97736_;
      if (inside(mouseX, mouseY, x + 8, y + 55, 48, 14)) {
        clickButton(0);
        return true;
      }
      if (inside(mouseX, mouseY, x + 60, y + 55, 48, 14)) {
        clickButton(1);
        return true;
      }
      if (inside(mouseX, mouseY, x + 112, y + 55, 56, 14)) {
        clickButton(2);
        return true;
      }
    }
    return super.m_6375_(mouseX, mouseY, button);
  }

  /**
   * The box is half-open: a button at offset 8 with width 48 takes offsets 8 through 55, and
   * offset 56 misses.
   */
  private boolean inside(double mx, double my, int x, int y, int w, int h) {
    return mx >= x && mx < x + w && my >= y && my < y + h;
  }

  private void clickButton(int id) {
    // Nothing is sent when either f_96541_ or its f_91072_ is null.
    if (f_96541_ != null && f_96541_.f_91072_ != null) {
      f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
    }
  }
}
