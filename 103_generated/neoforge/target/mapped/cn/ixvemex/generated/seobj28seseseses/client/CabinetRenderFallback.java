package cn.ixvemex.generated.seobj28seseseses.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_casket", value = Dist.CLIENT)
public final class CabinetRenderFallback {
    /**
     * Weak keys let a renderer that the game discards drop out of the set, and the set makes
     * install add the back layer at most once per renderer.
     */
    private static final Set<PlayerRenderer> INSTALLED = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<UUID> RENDERED = new HashSet<>();

    private CabinetRenderFallback() {}

    public static void install(PlayerRenderer renderer) {
        // Set.add returns false for a renderer already seen, so repeated Pre events never stack
        // duplicate layers.
        if (renderer != null && INSTALLED.add(renderer)) {
            renderer.addLayer(new CabinetBackRenderer((RenderLayerParent) renderer));
        }
    }

    @SubscribeEvent
    public static void player(RenderPlayerEvent.Pre event) { install(event.getRenderer()); }

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        // Cleared at the start of each frame so only players drawn this frame count as rendered.
        if (event.phase == TickEvent.Phase.START) RENDERED.clear();
    }

    static void rendered(UUID player) { RENDERED.add(player); }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        // AFTER_SKY comes before entities, so clearing here drops marks left from an earlier pass
        // of the same frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            RENDERED.clear();
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        try {
            // Players not marked in RENDERED this frame get the fallback drawing.
            CabinetBackRenderer.renderFallback(event.getPoseStack(),
                    Minecraft.getInstance().renderBuffers().bufferSource(),
                    event.getPartialTick(), event.getCamera().getPosition(), RENDERED);
        } finally {
            // Cleared even if the fallback throws, so stale marks never suppress the next frame.
            RENDERED.clear();
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { RENDERED.clear(); }
}
