package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client wiring on the mod bus: the radial-wheel keybind, the aim overlay and the entity renderers.
 */
@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    /** Default key "V" (GLFW_KEY_V=86). Users can rebind in vanilla Controls. */
    public static final KeyMapping WHEEL_KEY = new KeyMapping(
            "key." + GeneratedMod.MOD_ID + ".wheel", 86,
            "key.categories." + GeneratedMod.MOD_ID);

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(WHEEL_KEY);
    }

    /** Aiming overlay, drawn above all other overlays by {@link AimClient#renderOverlay}. */
    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // The overlay id is registered under the mod's namespace by Forge.
        event.registerAboveAll("aim_marker", (gui, graphics, partialTick, width, height) -> {
            AimClient.renderOverlay(graphics, width, height);
        });
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The smoke wall is never rendered itself.
        event.registerEntityRenderer(GeneratedMod.SMOKE_WALL.get(), NoopRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SUPPLY_CRATE.get(), SupplyCrateRenderer::new);
        // The airdrop target marker renders as a beacon-style light column.
        event.registerEntityRenderer(GeneratedMod.AIRDROP_BEAM.get(), AirdropBeamRenderer::new);
    }
}
