// Stand-in for Minecraft's TextGizmo (1.21.11): a text shown in the world, facing the camera.
package net.minecraft.gizmos;

import net.minecraft.world.phys.Vec3;

public record TextGizmo(Vec3 pos, String text, Style style) {
    /** The text's colour and size. */
    public record Style(int color, float scale) {
        public static Style forColor(int color) {
            return new Style(color, 1.0F);
        }

        public Style withScale(float scale) {
            return new Style(color, scale);
        }
    }
}
