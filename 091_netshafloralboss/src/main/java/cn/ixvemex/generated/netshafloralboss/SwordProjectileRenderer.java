/*
 * Draws the flying sword on the client, turned to face its velocity and spinning about its length.
 * Twisted swords use the twisted greatsword item at 1.35 scale. The others use the
 * knight_flying_sword geometry with the knight texture. The entity's twisted flag also picks which
 * texture location is reported.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class SwordProjectileRenderer extends EntityRenderer<SwordProjectile> {

    private final FloralGeometry knightSword = new FloralGeometry("knight_flying_sword");
    private final ItemRenderer items;

    public SwordProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        items = context.m_174025_();
        f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(SwordProjectile entity) {
        return new ResourceLocation("netsha_floral_boss", entity.twisted()
                ? "textures/item/twisted_relic_atlas.png" : "textures/item/nocturne_atlas.png");
    }

    @Override
    public void m_7392_(SwordProjectile entity, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        Vec3 motion = entity.m_20184_();
        pose.m_85836_();
        // Align with the flight direction, then spin around it
        pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(-motion.f_82479_, -motion.f_82481_))));
        pose.m_252781_(Axis.f_252529_.m_252977_((float) Math.toDegrees(Math.atan2(motion.f_82480_, motion.m_165924_()))));
        // Spins 18° per tick, so one full turn takes 20 ticks.
        pose.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partial) * 18.0F));
        // The item model and the geometry are tilted in opposite directions.
        pose.m_252781_(Axis.f_252529_.m_252977_(entity.twisted() ? -90.0F : 90.0F));
        pose.m_85841_(entity.twisted() ? 1.35F : 1.0F, entity.twisted() ? 1.35F : 1.0F, entity.twisted() ? 1.35F : 1.0F);
        ItemStack sword = new ItemStack(entity.twisted() ? GeneratedMod.TWISTED_GREATSWORD.get()
                : GeneratedMod.GREATSWORD.get());
        if (entity.twisted()) {
            items.m_269128_(sword, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                    pose, buffers, entity.m_9236_(), entity.m_19879_());
        } else {
            knightSword.render(pose, buffers.m_6299_(RenderType.m_110458_(
                    new ResourceLocation("netsha_floral_boss", "textures/entity/netsha_knight_r23.png"))),
                    light, "", 0.0F, true, 1.0F, true);
        }
        // The pose is popped before the base call, so the base rendering gets the unrotated pose.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
