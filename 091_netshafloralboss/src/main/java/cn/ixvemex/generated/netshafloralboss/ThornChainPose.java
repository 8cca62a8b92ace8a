/*
 * Animates a five-link chain for ThornProjectile with the helpers of Citadel's model class. Each
 * animate call resets the links to the pose saved in the constructor and then layers a wave and a
 * swing driven by age. rotations runs the same animation and returns each link's angles in
 * degrees, keyed "link_0" to "link_4", so callers can read the pose without rendering. The class
 * owns no render parts, so it serves only as a source of joint angles.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.github.alexthe666.citadel.client.model.AdvancedEntityModel;
import com.github.alexthe666.citadel.client.model.AdvancedModelBox;
import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ThornChainPose extends AdvancedEntityModel<ThornProjectile> {
    private final AdvancedModelBox[] links = new AdvancedModelBox[5];
    private final List<AdvancedModelBox> allParts;

    ThornChainPose() {
        for (int i = 0; i < links.length; i++) links[i] = new AdvancedModelBox(this, "link_" + i);
        allParts = List.of(links);
        // Saves the zero pose that resetToDefaultPose returns to, so animations never build up
        // between calls.
        updateDefaultPose();
    }

    @Override public Iterable<AdvancedModelBox> getAllParts() { return allParts; }
    @Override public Iterable<BasicModelPart> parts() { return List.of(); }

    @Override
    public void m_6973_(ThornProjectile entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        animate(ageInTicks);
    }

    private void animate(float age) {
        resetToDefaultPose();
        // The phase spread across links is -4·5/π ≈ -6.37.
        double phaseSpread = -4.0 * links.length / Math.PI;
        chainWave(links, 0.35F, 0.12F, phaseSpread, age, 1.0F);
        chainSwing(links, 0.25F, 0.16F, phaseSpread, age, 1.0F);
    }

    /**
     * Every call recomputes the pose for the given age into a new map.
     */
    Map<String, float[]> rotations(float age) {
        animate(age);
        Map<String, float[]> result = new HashMap<>();
        for (int i = 0; i < links.length; i++) {
            AdvancedModelBox link = links[i];
            result.put("link_" + i, new float[]{(float) Math.toDegrees(link.rotateAngleX),
                    (float) Math.toDegrees(link.rotateAngleY), (float) Math.toDegrees(link.rotateAngleZ)});
        }
        return result;
    }
}
