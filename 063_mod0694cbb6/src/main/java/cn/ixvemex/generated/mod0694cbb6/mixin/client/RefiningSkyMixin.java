/*
 * Replaces the pose stack passed into sky rendering with a rotated and stretched copy whenever
 * RefiningClient reports a positive strength. The strength multiplies every rotation angle and the
 * stretch, so a strength of 0 or below returns the original stack unchanged. Level time plus the
 * partial tick drives the sine and cosine terms, so the motion stays smooth between ticks.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin.client;

import cn.ixvemex.generated.mod0694cbb6.RefiningClient;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LevelRenderer.class)
public abstract class RefiningSkyMixin {
    @ModifyVariable(method = "renderSky", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private PoseStack brainhole$twistSky(PoseStack original) {
        Minecraft mc = Minecraft.m_91087_();
        float partialTick = mc.m_91296_();
        float strength = RefiningClient.strengthAt(mc.f_91063_.m_109153_().m_90583_(), partialTick);
        // Without a level there is no game time to drive the motion, so the sky falls back to the
        // untouched pose.
        if (strength <= 0.0F || mc.f_91073_ == null) {
            return original;
        }
        // Copy the incoming pose, then wobble and stretch the sky in proportion to the effect strength.
        PoseStack twisted = new PoseStack();
        // Both matrices are copied into a fresh stack rather than pushed onto the original, so the
        // caller's stack is never changed and the twist affects only this sky pass.
        twisted.m_85850_().m_252922_().set(original.m_85850_().m_252922_());
        twisted.m_85850_().m_252943_().set(original.m_85850_().m_252943_());
        double time = mc.f_91073_.m_46467_() + partialTick;
        // At strength 1 this angle swings between -95 and +95 degrees, and at strength 0.5 between
        // -47.5 and +47.5; the 0.024 factor gives a period of about 262 ticks.
        twisted.m_252781_(Axis.f_252436_.m_252977_((float) Math.sin(time * 0.024D) * 95.0F * strength));
        twisted.m_252781_(Axis.f_252403_.m_252977_((float) Math.sin(time * 0.031D) * 28.0F * strength));
        twisted.m_252781_(Axis.f_252529_.m_252977_((float) Math.cos(time * 0.018D) * 16.0F * strength));
        float pulse = (float) Math.sin(time * 0.04D) * 0.32F * strength;
        // At strength 1 with pulse at its peak of 0.32, the scale is (1.32, 0.68, 1.176), so one
        // axis stretches while the middle axis shrinks.
        twisted.m_85841_(1.0F + pulse, 1.0F - pulse, 1.0F + pulse * 0.55F);
        return twisted;
    }
}
