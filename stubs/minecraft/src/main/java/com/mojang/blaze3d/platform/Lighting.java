// Stand-in for Blaze3D's Lighting: the light directions set before drawing items and entities in a GUI
// (drawing is the engine's, so nothing is set).
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupForEntityInInventory() {
    }

    public static void setupForEntityInInventory(org.joml.Quaternionf rotation) {
    }

    public static void setupFor3DItems() {
    }
}
