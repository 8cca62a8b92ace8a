/*
 * Wires up the mod's client side. On the mod bus it registers the toggle key, links the infusion
 * menu type to EnergyInfusionScreen, and sets the projectile's renderer. The nested KeyEvents
 * class listens on the Forge bus for client ticks and turns presses of that key into
 * SharkModePacket messages sent to the server.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.network.SharkModePacket;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "watermelonmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
  /**
   * Defaults to the M key, is active only in game, and is listed under the mod's own key category;
   * registerKeys must add it before any presses are seen.
   */
  public static final KeyMapping TOGGLE_SHARK_MODE = new KeyMapping(
    "key.watermelonmod.toggle_shark_mode",
    KeyConflictContext.IN_GAME,
    InputConstants.Type.KEYSYM,
    InputConstants.KEY_M,
    "key.categories.watermelonmod"
  );

  private ClientEvents() {
  }

  @SubscribeEvent
  public static void registerKeys(RegisterKeyMappingsEvent event) {
    event.register(TOGGLE_SHARK_MODE);
  }

  @SubscribeEvent
  public static void clientSetup(FMLClientSetupEvent event) {
    // The screen registration is queued through enqueueWork rather than run directly inside the
    // event handler.
    event.enqueueWork(() -> MenuScreens.m_96206_(
      GeneratedMod.ENERGY_INFUSION_MENU.get(),
      (menu, inventory, title) -> new EnergyInfusionScreen(menu, inventory, title)
    ));
  }

  @SubscribeEvent
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    // Draws the projectile with ThrownItemRenderer at a scale of 0.65.
    event.registerEntityRenderer(GeneratedMod.WATERMELON_PROJECTILE.get(),
      context -> new ThrownItemRenderer<>(context, 0.65F, false));
  }

  /** Sends the mode packet once for each press of the toggle key. */
  @Mod.EventBusSubscriber(modid = "watermelonmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
  public static final class KeyEvents {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
      // A while loop, rather than an if, sends one packet for each of several presses buffered
      // within one tick, and the phase test limits sending to the END phase.
      while (event.phase == TickEvent.Phase.END && TOGGLE_SHARK_MODE.m_90859_()) {
        GeneratedMod.NETWORK.sendToServer(new SharkModePacket());
      }
    }
  }
}
