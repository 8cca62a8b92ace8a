// Stand-in for Minecraft's DustColorTransitionOptions: a dust particle that fades from one colour to another, and its size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustColorTransitionOptions extends DustParticleOptions {
    private final Vector3f toColor;

    public DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) {
        super(fromColor, scale);
        this.toColor = toColor;
    }

    public Vector3f getFromColor() {
        return getColor();
    }

    public Vector3f getToColor() {
        return toColor;
    }

    /** As the particle command writes it. */
    @Override
    public String toString() {
        return "minecraft:dust_color_transition{from_color:[" + getColor().x + "," + getColor().y + "," + getColor().z + "],to_color:["
            + toColor.x + "," + toColor.y + "," + toColor.z + "],scale:" + getScale() + "}";
    }
}
