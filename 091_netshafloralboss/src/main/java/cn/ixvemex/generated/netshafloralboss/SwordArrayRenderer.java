/*
 * Draws the sword ring on the client from the synced radius, age and twisted flag. Nothing is
 * drawn outside ages 16 to 40, so the swords appear 4 ticks before the strike at tick 20. They are
 * laid out in three rings, and each sword is raised by a shared height factor.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class SwordArrayRenderer extends EntityRenderer<SwordArrayEntity> {

    private final ItemRenderer items;

    public SwordArrayRenderer(EntityRendererProvider.Context context) {
        super(context);
        items = context.m_174025_();
    }

    @Override
    public ResourceLocation m_5478_(SwordArrayEntity entity) {
        return new ResourceLocation("netsha_floral_boss", "textures/item/nocturne_atlas.png");
    }

    @Override
    public boolean m_5523_(SwordArrayEntity e, Frustum f, double x, double y, double z) {
        // The culling box grows by radius + 2 sideways and 4 vertically, because the outer swords
        // are drawn at the full radius, well past the entity's own box.
        return f.m_113029_(e.m_20191_().m_82377_(e.radius() + 2.0F, 4.0, e.radius() + 2.0F));
    }

    @Override
    public void m_7392_(SwordArrayEntity e, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {

        float age = e.age(partial);
        if (age < 16.0F || age >= 40.0F) {
            return;
        }
        // Swords rise out of the ground, then fade back down
        float sink = Mth.m_14036_((age - 16.0F) / 4.0F, 0.0F, 1.0F) * Mth.m_14036_((40.0F - age) / 8.0F, 0.0F, 1.0F);
        ItemStack sword = new ItemStack(e.twisted() ? GeneratedMod.TWISTED_GREATSWORD.get()
                : GeneratedMod.GREATSWORD.get());
        for (int ring = 0; ring < 3; ring++) {
            // 1 + 6 + 12 = 19 swords. Ring 0 sits at the centre, ring 1 at half the radius and
            // ring 2 at the full radius. Each ring is turned a further 0.30 rad, so the rings do
            // not line up.
            int count = ring == 0 ? 1 : ring == 1 ? 6 : 12;
            for (int i = 0; i < count; i++) {
                double angle = Math.PI * 2.0 * i / count + ring * 0.30;
                double distance = e.radius() * ring / 2.0F;
                pose.m_85836_();
                // A sink of 0 keeps the sword 3 blocks below the entity. A sink of 1 lifts it to
                // 0.8 above.
                pose.m_85837_(Math.cos(angle) * distance, -3.0 + sink * 3.8, Math.sin(angle) * distance);
                // Turns each sword by its own angle on the ring, so the blades point around the
                // circle.
                pose.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(angle)));
                pose.m_85841_(1.6F, 1.6F, 1.6F);
                items.m_269128_(sword, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                        pose, buffers, e.m_9236_(), e.m_19879_());
                pose.m_85849_();
            }
        }
    }
}
