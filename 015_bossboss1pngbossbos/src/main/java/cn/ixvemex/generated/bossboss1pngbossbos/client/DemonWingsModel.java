/*
 * Poses two wing parts, looked up by name, as a mirrored pair. Two rotation angles are zeroed on
 * every call and only the z rotation is set: to a small rest tilt, or, while the entity passes the
 * m_21255_ check, to that tilt plus a sine flap.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Mirrored twin-wing rig. The wings rest slightly spread and flap around
 * that rest angle while the entity is gliding.
 */
public final class DemonWingsModel<T extends LivingEntity> extends ElytraModel<T> {
    private static final float REST_ZROT = 0.035F;
    // Flap phase advance in radians per tick.
    private static final float FLAP_SPEED = 0.17333333F;
    private static final float FLAP_AMPLITUDE = 0.65F;
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    public DemonWingsModel(ModelPart root) {
        super(root);
        // Parts are found by the names left_wing and right_wing, so the mesh built in
        // DemonWingsClient.createLayer must keep those names.
        leftWing = root.m_171324_("left_wing");
        rightWing = root.m_171324_("right_wing");
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // These axes are reset on every call, so nothing from an earlier pose lingers on them.
        leftWing.f_104203_ = 0.0F;
        leftWing.f_104204_ = 0.0F;
        rightWing.f_104203_ = 0.0F;
        rightWing.f_104204_ = 0.0F;
        if (entity.m_21255_()) {
            // At 0.1733 rad per tick a flap cycle takes about 2π / 0.1733 ≈ 36 ticks, and delta
            // swings ±0.65, so the left wing's roll spans -0.615 to 0.685.
            float delta = Mth.m_14031_(ageInTicks * FLAP_SPEED) * FLAP_AMPLITUDE;
            leftWing.f_104205_ = REST_ZROT + delta;
            // The right wing negates both terms to mirror the left.
            rightWing.f_104205_ = -REST_ZROT - delta;
        } else {
            leftWing.f_104205_ = REST_ZROT;
            rightWing.f_104205_ = -REST_ZROT;
        }
    }
}
