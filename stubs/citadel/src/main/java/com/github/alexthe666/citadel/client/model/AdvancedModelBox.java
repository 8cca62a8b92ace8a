// Stand-in for Citadel's AdvancedModelBox: a model part that remembers a default pose.
package com.github.alexthe666.citadel.client.model;

import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;

public class AdvancedModelBox extends BasicModelPart {
    public float defaultRotationX;
    public float defaultRotationY;
    public float defaultRotationZ;

    public AdvancedModelBox(AdvancedEntityModel<?> model, String name) {
        super(name);
    }

    /**
     * Keeps only the rotation; Citadel's box also keeps its position.
     */
    public void updateDefaultPose() {
        defaultRotationX = rotateAngleX;
        defaultRotationY = rotateAngleY;
        defaultRotationZ = rotateAngleZ;
    }

    public void resetToDefaultPose() {
        rotateAngleX = defaultRotationX;
        rotateAngleY = defaultRotationY;
        rotateAngleZ = defaultRotationZ;
    }
}
