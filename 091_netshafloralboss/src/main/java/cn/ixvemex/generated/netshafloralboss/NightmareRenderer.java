/*
 * Draws the nightmare entity only on the client whose local player UUID equals the entity's
 * viewer; every other client returns before drawing anything. Each frame it turns the model to the
 * interpolated yaw and tilts the head by part of the pitch. It then picks an animation from the
 * entity's combat action, or from its mode when no attack is running, and plays it at a time
 * measured in seconds.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class NightmareRenderer extends EntityRenderer<NightmareEntity> {
    private final FloralGeometry model = new FloralGeometry("horror_combat_r36");
    private static final ResourceLocation TEXTURE = new ResourceLocation("netsha_floral_boss",
            "textures/entity/horror_netsha_r28_atlas.png");
    public NightmareRenderer(EntityRendererProvider.Context c) { super(c); f_114477_ = 0.0F; }
    @Override public ResourceLocation m_5478_(NightmareEntity e) { return TEXTURE; }
    @Override public void m_7392_(NightmareEntity e, float yaw, float partial, PoseStack p,
                                  MultiBufferSource b, int light) {
        // Only the haunted viewer can see the nightmare
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null || !local.m_20148_().equals(e.viewer())) return;
        // The push here pairs with the pop at the end, so this rotation does not leak into later
        // renders.
        p.m_85836_();
        // Yaw is blended between the previous and current tick by partial, then subtracted from
        // 180 so the model faces the entity's heading.
        p.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partial, e.f_19859_, e.m_146908_())));
        // The head follows only 0.45 of the body pitch; for example, a pitch of 40 degrees gives a
        // head tilt of 18.
        model.setExtraRotations(Map.of("head", new float[]{e.m_146909_() * 0.45F, 0, 0}));
        // A combat action of 1 or 2 takes priority. Otherwise mode 2 plays chase, mode 0 plays
        // stalk, and any other mode plays idle.
        String anim = "animation.horror_combat_r36." + (e.combatAction() == 1 ? "array"
                : e.combatAction() == 2 ? "slash" : e.mode() == 2 ? "chase" : e.mode() == 0 ? "stalk" : "idle");
        // During an attack the clock is combatAge, so the clip starts from its own beginning. With
        // 20 ticks per second, combatAge 30 and partial 0.5 play at 1.525 seconds.
        float age = e.combatAction() == 0 ? e.f_19797_ + partial : e.combatAge() + partial;
        // Light is floored at 64, so the model is never drawn darker than that value.
        model.render(p, b.m_6299_(RenderType.m_110458_(TEXTURE)), Math.max(light, 64), anim, age / 20F, true, 1F, true);
        p.m_85849_();
    }
}
