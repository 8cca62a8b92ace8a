// Stand-in for Minecraft's WanderingTraderRenderer: draws a wandering trader with the villager model
// and the trader's texture (the drawing is the engine's).
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.WanderingTrader;

public class WanderingTraderRenderer extends MobRenderer<WanderingTrader, VillagerModel<WanderingTrader>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/wandering_trader.png");

    public WanderingTraderRenderer(EntityRendererProvider.Context context) {
        // An empty part, not the game's baked layer.
        super(context, new VillagerModel<>(new ModelPart(Map.of())), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(WanderingTrader entity) {
        return TEXTURE;
    }
}
