/*
 * Draws the kunpeng model as four translucent, full-bright copies: the body plus three fading
 * ghosts trailing behind it, each with a body and two flapping wings. Every pose push is paired
 * with a pop in a finally block, and the colour override is reset at the end, so an exception
 * mid-draw leaves neither the pose stack nor the tint behind.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.awt.Color;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class KunpengRenderer extends EntityRenderer<KunpengEntity> {
    private static final ResourceLocation MODEL = GeneratedMod.id("models/entity/kunpeng.obj");
    private static final ResourceLocation TEXTURE = GeneratedMod.id("textures/entity/kunpeng.png");

    public KunpengRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(KunpengEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(KunpengEntity entity, float yaw, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        WavefrontObject model = BladeModelManager.getInstance().getModel(MODEL);
        pose.m_85836_();
        try {
            // Lowers the model 0.35 blocks; the storm spiral drawn elsewhere uses the same drop,
            // so the two stay aligned.
            pose.m_85837_(0.0, -0.35, 0.0);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
            pose.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
            pose.m_85841_(0.0625F, 0.0625F, 0.0625F);
            // Ghosts are drawn farthest first (3 down to 0), so the brightest body is blended
            // last. Each step back is 42 model units along z and 1.5 down, which after the 1/16
            // scale is 2.625 blocks back and about 0.094 down.
            for (int ghost = 3; ghost >= 0; ghost--) {
                pose.m_85836_();
                try {
                    pose.m_85837_(0.0, -ghost * 1.5, ghost * 42);
                    // Ghost 0 gets 0.65; the others get 0.22/(ghost+1), which is 0.11, about 0.073
                    // and 0.055 for ghosts 1 to 3.
                    float alpha = ghost == 0 ? 0.65F : 0.22F / (ghost + 1);
                    for (String part : new String[]{"body", "wing_left", "wing_right"}) {
                        pose.m_85836_();
                        try {
                            if (!part.equals("body")) {
                                int sign = part.equals("wing_left") ? -1 : 1;
                                pose.m_252880_(sign * 8, 0, -8);
                                // The wing hinges at (±8, 0, -8): move to the hinge, roll about z,
                                // then move back. The angle -2 + 10·cos(ticks·π/20) swings between
                                // -12 and 8 degrees over a 40-tick period, mirrored by sign.
                                pose.m_252781_(Axis.f_252403_.m_252977_(sign * (float) (-2 + 10
                                        * Math.cos((entity.f_19797_ + partial) * Math.PI / 20))));
                                pose.m_252880_(-sign * 8, 0, 8);
                            }
                            BladeRenderState.setCol(new Color(0.5F, 0.95F, 1.0F, alpha));
                            // 0xF000F0 is the full-brightness light value, so the ghosts glow
                            // whatever the world lighting.
                            BladeRenderState.renderOverridedColorWrite(ItemStack.f_41583_, model, part,
                                    TEXTURE, pose, buffers, 0xF000F0);
                        } finally {
                            pose.m_85849_();
                        }
                    }
                } finally {
                    pose.m_85849_();
                }
            }
        } finally {
            BladeRenderState.resetCol();
            pose.m_85849_();
        }
    }
}
