// Stand-in for Touhou Little Maid's EntityMaidRenderer: draws a maid with her bedrock model
// (draws nothing in the stand-in).
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class EntityMaidRenderer extends MobRenderer<Mob, BedrockModel<Mob>> {
    public EntityMaidRenderer(EntityRendererProvider.Context context) {
        super(context, new BedrockModel<>(null), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(Mob maid) {
        return ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "textures/entity/maid.png");
    }
}
