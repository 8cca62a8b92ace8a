/*
 * Standalone screen for the EMC network settings, with a search box, three toggle buttons, a
 * deposit button that calls ClientState.depositHeld, and a close button, all inside a 194 by 160
 * framed box. Buttons only send requests through ClientState. Each draw rewrites the toggle labels
 * from ClientState, so they change once the server's status reply has been applied.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NetworkScreen extends Screen {

   private EditBox search;
   private Button enabledButton;
   private Button priorityButton;
   private Button nbtButton;

   public NetworkScreen() {
      super(Component.m_237115_("screen.emc_network.title"));
   }

   protected void m_7856_() {
      int left = 18;
      // The box top is centred for 210 pixels of height but kept at least 18. A height of 300
      // gives 150 - 105 = 45, and a height of 200 gives -5, clamped to 18. m_88315_ repeats this
      // formula so the frame lines up with the widgets.
      int top = Math.max(18, this.f_96544_ / 2 - 105);
      this.search = new EditBox(this.f_96547_, left + 8, top + 28, 176, 20, Component.m_237115_("screen.emc_network.search"));
      this.search.m_94199_(48);
      this.search.m_257771_(Component.m_237115_("screen.emc_network.search_hint"));
      this.m_142416_(this.search);
      this.enabledButton = this.m_142416_(
         // ClientState changes only after the server's status reply; render refreshes the labels from it.
         Button.m_253074_(this.enabledText(), button -> ClientState.action(0)).m_252987_(left + 8, top + 55, 86, 20).m_253136_()
      );
      this.priorityButton = this.m_142416_(
         Button.m_253074_(this.priorityText(), button -> ClientState.action(1)).m_252987_(left + 98, top + 55, 86, 20).m_253136_()
      );
      this.nbtButton = this.m_142416_(
         Button.m_253074_(this.nbtText(), button -> ClientState.action(2)).m_252987_(left + 8, top + 79, 176, 20).m_253136_()
      );
      // Deposit and close sit 128 below the top, under the toggle rows at 55 and 79. Each takes
      // half of the 176-pixel width with a 4-pixel gap, spanning 8 to 94 and 98 to 184.
      this.m_142416_(
         Button.m_253074_(Component.m_237115_("screen.emc_network.deposit"), button -> ClientState.depositHeld()).m_252987_(left + 8, top + 128, 86, 20).m_253136_()
      );
      this.m_142416_(Button.m_253074_(Component.m_237115_("screen.emc_network.close"), button -> this.m_7379_()).m_252987_(left + 98, top + 128, 86, 20).m_253136_());
   }

   private Component enabledText() {
      return Component.m_237115_(ClientState.enabled ? "screen.emc_network.enabled" : "screen.emc_network.disabled");
   }

   private Component priorityText() {
      return Component.m_237115_(ClientState.networkFirst ? "screen.emc_network.priority_network" : "screen.emc_network.priority_table");
   }

   private Component nbtText() {
      return Component.m_237115_(ClientState.nbtFilter ? "screen.emc_network.nbt_on" : "screen.emc_network.nbt_off");
   }

   @Override
   public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(gui);
      int left = 18;
      int top = Math.max(18, this.f_96544_ / 2 - 105);
      // The frame is drawn before super draws the widgets, so the buttons appear on top of it. The
      // outline colour follows ClientState.enabled, as on the in-GUI panel.
      gui.m_280509_(left, top, left + 194, top + 160, -535556068);
      gui.m_280637_(left, top, 194, 160, ClientState.enabled ? -2709190 : -9868951);
      gui.m_280430_(this.f_96547_, this.f_96539_, left + 8, top + 8, -932005);
      this.enabledButton.m_93666_(this.enabledText());
      this.priorityButton.m_93666_(this.priorityText());
      this.nbtButton.m_93666_(this.nbtText());
      super.m_88315_(gui, mouseX, mouseY, partialTick);
   }

   @Override
   public boolean m_6375_(double mouseX, double mouseY, int button) {
      return super.m_6375_(mouseX, mouseY, button);
   }

   public boolean m_7043_() {
      return false;
   }
}
