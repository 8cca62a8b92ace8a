/*
 * Renders the small emitter's snowball with the vanilla thrown-item renderer, at normal scale and
 * under world lighting, showing whichever item the entity supplies.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.SmallEmitterSnowballEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * Draws the small emitter's snowball, drawn as its item.
 */
public class SmallEmitterSnowballRenderer extends ThrownItemRenderer<SmallEmitterSnowballEntity> {
    public SmallEmitterSnowballRenderer(EntityRendererProvider.Context context) {
        super(context, 1.0F, false);
    }
}
