/*
 * Draws the furnace screen from flat rectangles instead of a full background texture. It reads
 * dust, progress and processingTime from the menu's ContainerData to size a progress arrow and a
 * dust bar, and shows a dust tooltip when the bar is hovered. The slot wells are drawn at the same
 * coordinates the menu uses for its slots.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class StarEnergyFurnaceScreen extends AbstractContainerScreen<StarEnergyFurnaceMenu> {
   private static final int WIDTH = 176;
   private static final int HEIGHT = 186;
   private static final ResourceLocation CRAFTING_TABLE_TEXTURE = new ResourceLocation("textures/gui/container/crafting_table.png");

   public StarEnergyFurnaceScreen(StarEnergyFurnaceMenu menu, Inventory inventory, Component title) {
      super(menu, inventory, title);
      this.f_97726_ = WIDTH;
      this.f_97727_ = HEIGHT;
      this.f_97728_ = 8;
      this.f_97729_ = 6;
      this.f_97730_ = 8;
      this.f_97731_ = 92;
   }

   /**
    * The upper panel ends at y 92, where the inventory label sits. The textured region is 24x17 at
    * u 176, v 0 of the vanilla crafting table texture.
    */
   protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
      int x = this.f_97735_;
      int y = this.f_97736_;
      graphics.m_280509_(x, y, x + WIDTH, y + HEIGHT, -14670285);
      graphics.m_280509_(x + 4, y + 4, x + WIDTH - 4, y + 92 - 4, -13616566);
      graphics.m_280509_(x + 4, y + 92, x + WIDTH - 4, y + HEIGHT - 4, -14340806);
      graphics.m_280509_(x + 19, y + 25, x + 19 + 18, y + 25 + 18, -15657442);
      graphics.m_280509_(x + 19, y + 65, x + 19 + 18, y + 65 + 18, -15657442);
      graphics.m_280509_(x + 66, y + 40, x + 66 + 18, y + 40 + 18, -15657442);
      graphics.m_280509_(x + 126, y + 40, x + 126 + 18, y + 40 + 18, -15657442);
      graphics.m_280509_(x + 91, y + 45, x + 91 + 26, y + 45 + 6, -15657442);
      graphics.m_280398_(CRAFTING_TABLE_TEXTURE, x + 93, y + 40, 0, 176.0F, 0.0F, 24, 17, 256, 256);
      // Flooring the total at 1 avoids division by zero before processingTime arrives. The fill
      // width scales progress to 28 pixels; for example, 80 of 160 gives 14.
      int total = Math.max(1, this.f_97732_.getData().m_6413_(2));
      int progress = Math.max(0, this.f_97732_.getData().m_6413_(1));
      int arrowWidth = Math.min(28, progress * 28 / total);
      if (arrowWidth > 0) {
         graphics.m_280509_(x + 92, y + 45, x + 92 + arrowWidth, y + 45 + 6, -2043764);
      }

      // The inner bar is 84 pixels wide for 16 dust, so dust 8 fills 42.
      int dust = this.f_97732_.getData().m_6413_(0);
      graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.stardust.dust_label"), x + 58, y + 7, -1707009);
      graphics.m_280509_(x + 79, y + 7, x + 79 + 86, y + 7 + 8, -15657442);
      graphics.m_280509_(x + 79 + 1, y + 7 + 1, x + 79 + 1 + dust * 84 / 16, y + 7 + 1 + 6, -7414785);
      graphics.m_280488_(this.f_96547_, dust + "/16", x + 79 + 54, y + 7 + 2, -4466196);
   }

   protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
      graphics.m_280430_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, -657409);
      graphics.m_280430_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, -2038033);
   }

   /**
    * The backdrop is drawn before the container and the dust tooltip before the slot hover
    * tooltip. The hover test uses the bar's outer rectangle with inclusive edges.
    */
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(graphics);
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
      if (mouseX >= this.f_97735_ + 79 && mouseX <= this.f_97735_ + 79 + 86 && mouseY >= this.f_97736_ + 7 && mouseY <= this.f_97736_ + 7 + 8) {
         graphics.m_280557_(this.f_96547_, Component.m_237110_("gui.stardust.dust_value", new Object[]{this.f_97732_.getData().m_6413_(0), 16}), mouseX, mouseY);
      }

      this.m_280072_(graphics, mouseX, mouseY);
   }
}
