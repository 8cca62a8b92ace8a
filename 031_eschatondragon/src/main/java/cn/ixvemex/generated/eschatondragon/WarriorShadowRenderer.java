/*
 * Renders WarriorShadowEntity through the vanilla mob renderer. It uses a humanoid model baked
 * from the player model layer, so the shadow has a player's shape and limbs, and a ground shadow
 * of radius 0.5.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;

/** Draws the warrior shadow as a player model (the default player skin as its texture). */
public class WarriorShadowRenderer extends MobRenderer<WarriorShadowEntity, HumanoidModel<WarriorShadowEntity>> {

    /**
     * Package-private, in the minecraft namespace. This is the wide-arm default skin, which
     * matches the layout the player model layer expects.
     */
    static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public WarriorShadowRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius handed to MobRenderer.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(WarriorShadowEntity entity) {
        return TEXTURE;
    }
}
