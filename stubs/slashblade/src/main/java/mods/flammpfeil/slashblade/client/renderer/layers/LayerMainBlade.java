// Stand-in for SlashBlade's LayerMainBlade: the layer that draws the blade held in the main hand
// (drawing is not rebuilt).
package mods.flammpfeil.slashblade.client.renderer.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public class LayerMainBlade<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public LayerMainBlade(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }
}
