/*
 * Client screen for StarInfusionTableMenu, drawn mostly with flat filled rectangles instead of a
 * background texture. It draws three panels, a 3x3 grid of slot frames, three single frames, and
 * an arrow copied from the crafting-table texture. A dust bar reads menu data slot 0 against a
 * maximum of 16. render wraps the drawing with the dimmed backdrop and tooltips.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Drawn like the furnace screen: panels, slot frames, the arrow where JEI's click area is, and the
 * dust bar out of 16.
 */
public class StarInfusionTableScreen extends AbstractContainerScreen<StarInfusionTableMenu> {
   private static final ResourceLocation CRAFTING_TABLE_TEXTURE = new ResourceLocation("textures/gui/container/crafting_table.png");

   public StarInfusionTableScreen(StarInfusionTableMenu menu, Inventory inventory, Component title) {
      super(menu, inventory, title);
      // The image is 176x186. The title sits at (8,6) and the inventory label at (8,92), the top
      // edge of the lower panel drawn in renderBg.
      this.f_97726_ = 176;
      this.f_97727_ = 186;
      this.f_97728_ = 8;
      this.f_97729_ = 6;
      this.f_97730_ = 8;
      this.f_97731_ = 92;
   }

   protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
      int x = this.f_97735_;
      int y = this.f_97736_;
      graphics.m_280509_(x, y, x + 176, y + 186, -14670285);
      // The upper panel spans y 4 to 88 and the lower one 92 to 182, both inset 4 pixels from the
      // sides.
      graphics.m_280509_(x + 4, y + 4, x + 176 - 4, y + 92 - 4, -13616566);
      graphics.m_280509_(x + 4, y + 92, x + 176 - 4, y + 186 - 4, -14340806);
      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 3; ++col) {
            // Frames are 18 px, so the grid covers x and y 30 to 84; for example, row 1, column 2
            // spans x 66 to 84 and y 48 to 66.
            graphics.m_280509_(x + 30 + col * 18, y + 30 + row * 18, x + 30 + col * 18 + 18, y + 30 + row * 18 + 18, -15657442);
         }
      }
      // Three lone frames at (8,30), (8,66) and (130,48), separate from the grid.
      graphics.m_280509_(x + 8, y + 30, x + 8 + 18, y + 30 + 18, -15657442);
      graphics.m_280509_(x + 8, y + 66, x + 8 + 18, y + 66 + 18, -15657442);
      graphics.m_280509_(x + 130, y + 48, x + 130 + 18, y + 48 + 18, -15657442);
      // Copies the 24x17 region at u 176, v 0 of the 256x256 crafting-table texture to (99,48),
      // between the grid and the right-hand frame.
      graphics.m_280398_(CRAFTING_TABLE_TEXTURE, x + 99, y + 48, 0, 176.0F, 0.0F, 24, 17, 256, 256);
      int dust = this.f_97732_.getData().m_6413_(0);
      graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.dust_label"), x + 58, y + 7, -1707009);
      graphics.m_280509_(x + 79, y + 7, x + 79 + 86, y + 7 + 8, -15657442);
      // Fill width is dust*84/16 with integer division: 5 dust gives 420/16 = 26 px, and 16 fills
      // the whole 84 px inside the 86 px frame.
      graphics.m_280509_(x + 79 + 1, y + 7 + 1, x + 79 + 1 + dust * 84 / 16, y + 7 + 1 + 6, -7414785);
      // Prints the count as, say, "5/16" near the bar's right end.
      graphics.m_280488_(this.f_96547_, dust + "/16", x + 79 + 54, y + 7 + 2, -4466196);
   }

   protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
      // Label coordinates are relative to the screen's top-left, because labels are drawn with the
      // pose already moved to leftPos and topPos.
      graphics.m_280430_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, -657409);
      graphics.m_280430_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, -2038033);
   }

   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      // The dimmed backdrop goes first and tooltips last, so tooltips draw above slots and items.
      this.m_280273_(graphics);
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
      this.m_280072_(graphics, mouseX, mouseY);
   }
}
