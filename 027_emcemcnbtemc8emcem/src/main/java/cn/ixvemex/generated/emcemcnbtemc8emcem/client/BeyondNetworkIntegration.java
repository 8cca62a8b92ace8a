/*
 * Adds an EMC control to container screens whose class, or any superclass, has a name ending in
 * DimensionsNetGUI, once ClientState.unlocked is set. When such a screen initialises, a small
 * toggle button is placed left of the GUI's left-side function buttons, together with a hidden
 * settings panel. Clicking the button shows or hides the panel, and each panel row sends a toggle
 * action through ClientState. Separately, a qualifying left click on a non-empty player inventory
 * slot becomes a deposit request, and the normal click is cancelled. Colours and labels are read
 * from ClientState on every draw, so the widgets follow server updates without being rebuilt.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem.client;

import java.lang.reflect.Method;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus for the client only, so both handlers receive screen events without
 * manual registration.
 */
@Mod.EventBusSubscriber(modid = "emc_emc_nbt_emc_8_emc_em", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeyondNetworkIntegration {

   private static final String DIMENSIONS_NET_GUI = "com.wintercogs.beyonddimensions.client.gui.DimensionsNetGUI";
   private static final int BUTTON_SIZE = 16;
   private static final int E_BUTTON_HITBOX = 20;
   private static final int E_BUTTON_GAP = 4;
   private static final int PANEL_MIN_WIDTH = 76;
   private static final int PANEL_HEIGHT = 68;

   private BeyondNetworkIntegration() {
   }

   @SubscribeEvent
   public static void onScreenInit(ScreenEvent.Init.Post event) {
      Screen screen = event.getScreen();
      if (isDimensionsNetwork(screen) && ClientState.unlocked && screen instanceof AbstractContainerScreen<?> container) {
         // Fallback anchor used when fewer than two function buttons qualify: 18 pixels left of
         // the GUI and 114 pixels below its top.
         int defaultFunctionX = container.getGuiLeft() - 18;
         int defaultFunctionY = container.getGuiTop() + 6 + 108;
         // Integer.MIN_VALUE lets any real position replace it, and also marks a slot as not found
         // yet.
         int lowestFunctionY = Integer.MIN_VALUE;
         int lowestFunctionX = defaultFunctionX;
         int targetFunctionY = Integer.MIN_VALUE;
         int targetFunctionX = defaultFunctionX;

         // Find the second-lowest small function button on the left side of the GUI
         for (Object listener : event.getListenersList()) {
            // Only widgets that start left of the GUI, are at most 18 by 18, and start at or below
            // the GUI's top take part.
            if (listener instanceof AbstractWidget widget
               && widget.m_252754_() < container.getGuiLeft()
               && widget.m_5711_() <= 18
               && widget.m_93694_() <= 18
               && widget.m_252907_() >= container.getGuiTop()) {
               // Keeps the two largest vertical positions, and a new lowest pushes the old lowest
               // into target. For widgets at 120, 140 and 100, 120 becomes lowest, 140 moves 120
               // into target, and 100 beats neither, so the target is 120. Two widgets at the same
               // position fill both slots.
               if (widget.m_252907_() > lowestFunctionY) {
                  targetFunctionY = lowestFunctionY;
                  targetFunctionX = lowestFunctionX;
                  lowestFunctionY = widget.m_252907_();
                  lowestFunctionX = widget.m_252754_();
               } else if (widget.m_252907_() > targetFunctionY) {
                  targetFunctionY = widget.m_252907_();
                  targetFunctionX = widget.m_252754_();
               }
            }
         }

         // With one or no qualifying widget, target still holds MIN_VALUE, because a single widget
         // only moves the sentinel into it, so the default anchor is used.
         if (targetFunctionY == Integer.MIN_VALUE) {
            targetFunctionY = defaultFunctionY;
            targetFunctionX = defaultFunctionX;
         }

         // The 20-pixel button and a 4-pixel gap sit left of the target widget, raised 2 pixels. A
         // targetX of 82 gives a buttonX of 58.
         int buttonX = targetFunctionX - E_BUTTON_HITBOX - E_BUTTON_GAP;
         int buttonY = targetFunctionY - 2;
         int panelWidth = computePanelWidth();
         // The panel goes further left of the button and is clamped to 2. With buttonX 58 and
         // width 76, 58 - 80 = -22 becomes 2, so the panel may overlap the button. Vertically it
         // starts 6 below the GUI top, is pulled up so its 68 pixels end 2 above f_96544_, and
         // never goes above 2.
         int panelX = Math.max(2, buttonX - panelWidth - E_BUTTON_GAP);
         int panelY = Math.max(2, Math.min(container.getGuiTop() + 6, screen.f_96544_ - PANEL_HEIGHT - 2));
         BeyondNetworkIntegration.NativeEmcPanel panel = new BeyondNetworkIntegration.NativeEmcPanel(panelX, panelY, panelWidth, PANEL_HEIGHT);
         BeyondNetworkIntegration.EmcSlotButton slotButton = new BeyondNetworkIntegration.EmcSlotButton(buttonX, buttonY, panel);
         slotButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.emc_network.native_slot_tooltip")));
         // The button is added before the panel. Both become screen listeners, so they draw and
         // take clicks along with the screen's own widgets.
         event.addListener(slotButton);
         event.addListener(panel);
      }
   }

   /**
    * The width fits the widest of the seven labels the panel can show, plus 6 pixels each side to
    * match the x + 6 text offset, and is never below 76. A widest label of 90 gives 102, and one
    * of 50 gives 76.
    */
   private static int computePanelWidth() {
      Font font = Minecraft.m_91087_().f_91062_;
      Component[] samples = new Component[]{
         Component.m_237115_("screen.emc_network.native_title"),
         Component.m_237115_("screen.emc_network.enabled"),
         Component.m_237115_("screen.emc_network.disabled"),
         Component.m_237115_("screen.emc_network.priority_network"),
         Component.m_237115_("screen.emc_network.priority_table"),
         Component.m_237115_("screen.emc_network.nbt_on"),
         Component.m_237115_("screen.emc_network.nbt_off")
      };
      int widest = 0;

      for (Component text : samples) {
         widest = Math.max(widest, font.m_92852_(text));
      }

      return Math.max(PANEL_MIN_WIDTH, widest + 12);
   }

   @SubscribeEvent
   public static void onNetworkInventoryClick(ScreenEvent.MouseButtonPressed.Pre event) {
      // Needs a left button press, Screen.m_96638_() true, and the feature both unlocked and
      // enabled. Otherwise the click passes through untouched.
      if (isDimensionsNetwork(event.getScreen())
         && event.getScreen() instanceof AbstractContainerScreen<?> container
         && event.getButton() == 0
         && Screen.m_96638_()
         && ClientState.unlocked
         && ClientState.enabled) {
         Slot slot = container.getSlotUnderMouse();
         // Only slots backed by the player's own inventory count, so network or container slots
         // keep their normal behaviour. The m_150661_ index is what depositSlot bounds-checks.
         if (slot != null && slot.f_40218_ == container.getMinecraft().f_91074_.m_150109_() && !slot.m_7993_().m_41619_()) {
            ClientState.depositSlot(slot.m_150661_());
            // Cancelling stops the screen from also treating this press as an ordinary slot click.
            event.setCanceled(true);
         }
      }
   }

   /**
    * Walks the class and every superclass and also accepts any name ending in DimensionsNetGUI, so
    * subclasses match as well.
    */
   private static boolean isDimensionsNetwork(Screen screen) {
      for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
         if ("com.wintercogs.beyonddimensions.client.gui.DimensionsNetGUI".equals(type.getName()) || type.getName().endsWith("DimensionsNetGUI")) {
            return true;
         }
      }

      return false;
   }

   private static void invokeMenu(AbstractContainerMenu menu, String methodName) {
      try {
         Method method = menu.getClass().getMethod(methodName);
         method.invoke(menu);
      } catch (Throwable e) {
      }
   }

   /**
    * 20 by 20 toggle whose click only flips the panel's visibility flag. It reads ClientState for
    * its outline colour but sends nothing itself.
    */
   private static final class EmcSlotButton extends AbstractWidget {

      private final BeyondNetworkIntegration.NativeEmcPanel panel;

      private EmcSlotButton(int x, int y, BeyondNetworkIntegration.NativeEmcPanel panel) {
         super(x, y, E_BUTTON_HITBOX, E_BUTTON_HITBOX, Component.m_237115_("screen.emc_network.native_slot"));
         this.panel = panel;
      }

      protected void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
         // The fill colour follows m_198029_ and the outline follows ClientState.enabled, both
         // chosen anew each frame.
         int background = this.m_198029_() ? -8362454 : -12963778;
         gui.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, background);
         gui.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, ClientState.enabled ? -2709190 : -9868951);
         Font font = Minecraft.m_91087_().f_91062_;
         Component label = Component.m_237115_("screen.emc_network.native_slot");
         int textWidth = font.m_92852_(label);
         // Centres the label. In the 20-pixel widget, a 12-pixel label starts at x + 4, and textY
         // is y + (20 - 9) / 2 = y + 5.
         int textX = this.m_252754_() + (this.f_93618_ - textWidth) / 2;
         int widgetY = this.m_252907_();
         int widgetHeight = this.f_93619_;
         Objects.requireNonNull(font);
         int textY = widgetY + (widgetHeight - 9) / 2;
         gui.m_280430_(font, label, textX, textY, -932005);
      }

      public void m_5716_(double mouseX, double mouseY) {
         // Flips the panel's f_93624_ flag, which the panel's click handler checks, and swaps the
         // button's message key to match.
         this.panel.f_93624_ = !this.panel.f_93624_;
         this.m_93666_(Component.m_237115_(this.panel.f_93624_ ? "screen.emc_network.native_slot_open" : "screen.emc_network.native_slot"));
      }

      protected void m_168797_(NarrationElementOutput output) {
         output.m_169146_(NarratedElementType.TITLE, this.m_6035_());
      }
   }

   /**
    * Created with f_93624_ false, so it ignores clicks until EmcSlotButton flips the flag. It
    * draws a title and three status rows 16 pixels apart.
    */
   private static final class NativeEmcPanel extends AbstractWidget {

      private NativeEmcPanel(int x, int y, int width, int height) {
         super(x, y, width, height, Component.m_237115_("screen.emc_network.native_slot"));
         this.f_93624_ = false;
      }

      protected void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
         // The title is at +6 and the rows at +22, +38 and +54, so the last row fits within the
         // 68-pixel height.
         gui.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, -267120612);
         gui.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, ClientState.enabled ? -2709190 : -9868951);
         Font font = Minecraft.m_91087_().f_91062_;
         gui.m_280430_(font, Component.m_237115_("screen.emc_network.native_title"), this.m_252754_() + 6, this.m_252907_() + 6, -932005);
         gui.m_280430_(
            font,
            Component.m_237115_(ClientState.enabled ? "screen.emc_network.enabled" : "screen.emc_network.disabled"),
            this.m_252754_() + 6,
            this.m_252907_() + 22,
            -1
         );
         gui.m_280430_(
            font,
            Component.m_237115_(ClientState.networkFirst ? "screen.emc_network.priority_network" : "screen.emc_network.priority_table"),
            this.m_252754_() + 6,
            this.m_252907_() + 38,
            -1
         );
         gui.m_280430_(
            font,
            Component.m_237115_(ClientState.nbtFilter ? "screen.emc_network.nbt_on" : "screen.emc_network.nbt_off"),
            this.m_252754_() + 6,
            this.m_252907_() + 54,
            -1
         );
      }

      public boolean m_6375_(double mouseX, double mouseY, int button) {
         if (this.f_93624_ && button == 0 && this.m_5953_(mouseX, mouseY)) {
            // Each text row toggles one setting
            int localY = (int)mouseY - this.m_252907_();
            // The bands overlap by two pixels and the first matching branch wins, so the effective
            // bands are 16–33, 34–49 and 50–65. A click at localY 40 sends action 1, the row drawn
            // with the priority label. The action numbers match NetworkScreen's buttons.
            if (localY >= 16 && localY < 34) {
               ClientState.action(0);
            } else if (localY >= 32 && localY < 50) {
               ClientState.action(1);
            } else if (localY >= 48 && localY < 66) {
               ClientState.action(2);
            }

            // Any left click inside the visible panel is consumed, including the title area above
            // 16, so it never reaches widgets underneath.
            return true;
         } else {
            return false;
         }
      }

      protected void m_168797_(NarrationElementOutput output) {
         output.m_169146_(NarratedElementType.TITLE, this.m_6035_());
      }
   }
}
