/*
 * Renders the parasite bot with the vanilla thrown-item renderer, at scale 1 and without
 * full-bright lighting, as the item the entity supplies.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.ParasiteBotEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * Draws a parasite bot, drawn as its item.
 */
public class ParasiteBotRenderer extends ThrownItemRenderer<ParasiteBotEntity> {
    public ParasiteBotRenderer(EntityRendererProvider.Context context) {
        super(context, 1.0F, false);
    }
}
