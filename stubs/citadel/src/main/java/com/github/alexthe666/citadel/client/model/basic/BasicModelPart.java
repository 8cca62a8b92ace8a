// Stand-in for Citadel's BasicModelPart: a named model part with a rotation (radians); drawing is the engine's.
package com.github.alexthe666.citadel.client.model.basic;

public class BasicModelPart {
    public final String boxName;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;

    public BasicModelPart(String name) {
        this.boxName = name;
    }
}
