// Stand-in for Minecraft's GizmoProperties (1.21.11): a debug shape just added, how long it stays and
// whether walls hide it.
package net.minecraft.gizmos;

public interface GizmoProperties {
    GizmoProperties persistForMillis(int millis);

    GizmoProperties setAlwaysOnTop();
}
