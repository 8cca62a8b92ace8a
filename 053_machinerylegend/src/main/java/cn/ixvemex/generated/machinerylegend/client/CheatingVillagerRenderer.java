/*
 * Renders the cheating villager with the vanilla villager renderer and changes only the base
 * texture it reads, so the inherited model and layers draw as they do for any villager.
 */
package cn.ixvemex.generated.machinerylegend.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/**
 * The cheating villager: a vanilla villager with its own texture.
 */
public class CheatingVillagerRenderer extends VillagerRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "machinery_legend", "textures/entity/cheating_villager.png");

    public CheatingVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(Villager entity) {
        return TEXTURE;
    }
}
