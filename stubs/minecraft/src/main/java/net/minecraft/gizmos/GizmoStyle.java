// Stand-in for Minecraft's GizmoStyle (1.21.11): how a debug shape is drawn (stroke colour and width, fill).
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    public static GizmoStyle strokeAndFill(int stroke, float strokeWidth, int fill) {
        return new GizmoStyle(stroke, strokeWidth, fill);
    }

    public static GizmoStyle fill(int fill) {
        return new GizmoStyle(0, 0.0F, fill);
    }
}
