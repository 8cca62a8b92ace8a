// Stand-in for Minecraft's PhantomEyesLayer: the phantom's glowing eyes.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Phantom;

public class PhantomEyesLayer<T extends Phantom> extends EyesLayer<T, EntityModel<T>> {
    private static final RenderType PHANTOM_EYES = RenderType.eyes(ResourceLocation.withDefaultNamespace("textures/entity/phantom_eyes.png"));

    public PhantomEyesLayer(RenderLayerParent<T, EntityModel<T>> parent) {
        super(parent);
    }

    @Override
    public RenderType renderType() {
        return PHANTOM_EYES;
    }
}
