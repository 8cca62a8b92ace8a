// Stand-in for Minecraft's LayerDefinitions: the deformations of the vanilla armour layers.
package net.minecraft.client.model.geom;

import net.minecraft.client.model.geom.builders.CubeDeformation;

public final class LayerDefinitions {
    public static final CubeDeformation OUTER_ARMOR_DEFORMATION = new CubeDeformation(1.0F);
    public static final CubeDeformation INNER_ARMOR_DEFORMATION = new CubeDeformation(0.5F);
    public static final CubeDeformation PLAYER_OUTER_ARMOR_DEFORMATION = new CubeDeformation(1.0F);

    private LayerDefinitions() {
    }
}
