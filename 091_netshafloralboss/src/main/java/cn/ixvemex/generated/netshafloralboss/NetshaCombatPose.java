/*
 * Evaluates the grip rotation of the boss's combat animations with a one-bone model, without
 * drawing anything. rotation() drives m_6973_ with zero limb and head inputs, which resets the
 * bone, syncs the entity's combat animation, advances the animator and applies keyframes for
 * whichever of three COMBAT_ANIMATIONS entries is playing. The grip's resulting Euler angles are
 * then returned as a quaternion. The bone is shared state, so each call overwrites the previous
 * result.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.github.L_Ender.lionfishapi.client.model.Animations.ModelAnimator;
import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedEntityModel;
import com.github.L_Ender.lionfishapi.client.model.tools.AdvancedModelBox;
import com.github.L_Ender.lionfishapi.client.model.tools.BasicModelPart;

import java.util.List;

import org.joml.Quaternionf;

/**
 * Single-bone keyframe model used to compute the grip rotation of the combat animations.
 */
final class NetshaCombatPose extends AdvancedEntityModel<AnimatedNetshaEntity> {
    /**
     * The only bone; root() and getAllParts() both return it, so pose resets and animator updates
     * reach it.
     */
    private final AdvancedModelBox grip = new AdvancedModelBox(this, "grip");
    private final ModelAnimator animator = ModelAnimator.create();

    NetshaCombatPose() {
        // Records grip's zero rotation as the default pose, which resetToDefaultPose() restores on
        // every evaluation.
        updateDefaultPose();
    }

    @Override
    public Iterable<AdvancedModelBox> getAllParts() {
        return List.of(grip);
    }

    @Override
    public BasicModelPart root() {
        return grip;
    }

    @Override
    public void m_6973_(
            AnimatedNetshaEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        // Without this reset, each evaluation would start from the previous call's rotation
        // instead of the default pose.
        resetToDefaultPose();
        entity.syncCombatAnimation();
        animator.update(entity);

        // Timeline for entry 4: swing back over 7 ticks, strike over 3, hold 2, return over 8, 20
        // ticks in all. Entry 1 runs 4+14+6 = 24 ticks and entry 2 runs 12+4+12 = 28.
        if (animator.setAnimation(AnimatedNetshaEntity.COMBAT_ANIMATIONS[4])) {
            key(7, -0.08f, -0.35f, -0.025f);
            key(3, 0.12f, 0.65f, 0.035f);
            animator.setStaticKeyframe(2);
            animator.resetKeyframe(8);
        }
        if (animator.setAnimation(AnimatedNetshaEntity.COMBAT_ANIMATIONS[1])) {
            key(4, -0.07f, 0.0f, 0.035f);
            animator.setStaticKeyframe(14);
            animator.resetKeyframe(6);
        }
        if (animator.setAnimation(AnimatedNetshaEntity.COMBAT_ANIMATIONS[2])) {
            key(12, -0.08f, -0.12f, 0.0f);
            key(4, 0.08f, 0.15f, 0.0f);
            animator.resetKeyframe(12);
        }
    }

    /**
     * One keyframe lasting length ticks that ends with grip at the given angles, in the same units
     * as rotateAngleX/Y/Z.
     */
    private void key(int length, float pitch, float yaw, float roll) {
        animator.startKeyframe(length);
        animator.rotate(grip, pitch, yaw, roll);
        animator.endKeyframe();
    }

    /**
     * Limb and head inputs are zero because only the entity's animation timing affects the grip.
     * The call mutates grip, and a new quaternion is returned on each call.
     */
    Quaternionf rotation(AnimatedNetshaEntity entity) {
        m_6973_(entity, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        return new Quaternionf().rotationXYZ(grip.rotateAngleX, grip.rotateAngleY, grip.rotateAngleZ);
    }
}
