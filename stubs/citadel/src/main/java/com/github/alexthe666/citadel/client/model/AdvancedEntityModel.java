// Stand-in for Citadel's AdvancedEntityModel: an entity model of AdvancedModelBox parts with default
// poses and chain animation helpers (a wave turns each box about X, a swing about Y, each box later in
// the cycle by the root offset spread over the chain).
package com.github.alexthe666.citadel.client.model;

import com.github.alexthe666.citadel.client.model.basic.BasicModelPart;
import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class AdvancedEntityModel<T extends Entity> extends EntityModel<T> {
    public abstract Iterable<AdvancedModelBox> getAllParts();

    public abstract Iterable<BasicModelPart> parts();

    public void updateDefaultPose() {
        getAllParts().forEach(AdvancedModelBox::updateDefaultPose);
    }

    public void resetToDefaultPose() {
        getAllParts().forEach(AdvancedModelBox::resetToDefaultPose);
    }

    public void chainWave(AdvancedModelBox[] boxes, float speed, float degree, double rootOffset, float swing, float swingAmount) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].rotateAngleX += chainRotation(boxes.length, i, speed, degree, rootOffset, swing, swingAmount);
        }
    }

    public void chainSwing(AdvancedModelBox[] boxes, float speed, float degree, double rootOffset, float swing, float swingAmount) {
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].rotateAngleY += chainRotation(boxes.length, i, speed, degree, rootOffset, swing, swingAmount);
        }
    }

    private static float chainRotation(int length, int index, float speed, float degree, double rootOffset, float swing, float swingAmount) {
        double offset = rootOffset * Math.PI / (2 * length);
        return (float) (Math.cos(swing * speed + offset * index) * degree * swingAmount);
    }
}
