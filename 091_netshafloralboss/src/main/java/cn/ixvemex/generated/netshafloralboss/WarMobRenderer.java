/*
 * Draws each mob with a per-kind geometry built once, rotates it by the interpolated body yaw plus
 * a death tilt, and chooses an animation by action. Animation time runs from the action age during
 * actions and from the tick count otherwise, so each action clip starts at zero when the action
 * restarts. The head bone gets extra pitch and yaw from the look angles.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class WarMobRenderer extends EntityRenderer<AnimatedWarMob> {
    private final Map<WarContent.Kind, FloralGeometry> models = new EnumMap<>(WarContent.Kind.class);
    public WarMobRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.7F;
        for (WarContent.Kind kind : WarContent.Kind.values()) {
            // Keys use the same suffix rule as WarMob.combatModel, so rendering finds a geometry
            // for every kind.
            models.put(kind, new FloralGeometry(kind.id + (kind == WarContent.Kind.IMPERIAL_KNIGHT || kind.archer() ? "_r27" : "_r25")));
        }
    }
    /**
     * Faction 2 uses the ent atlas; every other faction shares one texture.
     */
    @Override public ResourceLocation m_5478_(AnimatedWarMob e) { return new ResourceLocation("netsha_floral_boss", "textures/entity/" + (e.kind().faction == 2 ? "ent_atlas" : "war_r25") + ".png"); }
    @Override public void m_7392_(AnimatedWarMob e, float yaw, float partial, PoseStack stack, MultiBufferSource buffers, int light) {
        if (!e.m_20145_()) {
            stack.m_85836_();
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0F - Mth.m_14189_(partial, e.f_20884_, e.f_20883_)));
            // The death tilt grows 4 degrees per tick and stops at 90, which it reaches after 22.5
            // ticks.
            if (e.f_20919_ > 0) stack.m_252781_(Axis.f_252403_.m_252977_(Math.min(90.0F, (e.f_20919_ + partial) * 4.0F)));
            String action = switch (e.action()) { case 1 -> "attack"; case 2 -> "shoot"; case 3 -> "guard"; case 4 -> "slam"; case 5 -> "shield_bash"; default -> e.f_267362_.m_267731_() > 0.01F ? "walk" : "idle"; };
            // Dividing by 20 converts ticks to seconds.
            float time = (e.action() == 0 ? e.f_19797_ + partial : e.actionAge() + partial) / 20.0F;
            var model = models.get(e.kind());
            // The head pitches half the entity pitch and yaws 60% of the head-to-body yaw
            // difference, wrapped into -180 to 180.
            model.setExtraRotations(Map.of("head", new float[]{e.m_146909_() * 0.5F, Mth.m_14177_(e.f_20885_ - e.f_20883_) * 0.6F, 0.0F}));
            model.render(stack, buffers.m_6299_(RenderType.m_110458_(m_5478_(e))), light, "animation." + e.combatModel() + "." + action, time, true, 1.0F, true);
            stack.m_85849_();
        }
        super.m_7392_(e, yaw, partial, stack, buffers, light);
    }
}
