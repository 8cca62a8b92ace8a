// Stand-in for Minecraft's Gizmos (1.21.11): debug shapes (boxes, lines, quads, texts) a mod adds to
// the world for a while. The stand-in keeps each shape with its time to live; drawing them is the
// engine's.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    private static final List<Shown> SHOWN = new ArrayList<>();

    private Gizmos() {
    }

    /** A shape added, what it is (for a text: the text), until when it shows. */
    public static final class Shown implements GizmoProperties {
        public final String what;
        public long until;
        public boolean alwaysOnTop;

        Shown(String what) {
            this.what = what;
        }

        @Override
        public GizmoProperties persistForMillis(int millis) {
            until = System.currentTimeMillis() + millis;
            return this;
        }

        @Override
        public GizmoProperties setAlwaysOnTop() {
            alwaysOnTop = true;
            return this;
        }
    }

    /** Shapes added while a collection is open go to it (the client collects a tick's shapes). */
    public static final class TemporaryCollection implements AutoCloseable {
        @Override
        public void close() {
        }
    }

    /** Adds a shape; the ones whose time is up go. */
    private static synchronized Shown add(String what) {
        long now = System.currentTimeMillis();
        SHOWN.removeIf(s -> s.until != 0 && s.until < now);
        Shown shown = new Shown(what);
        SHOWN.add(shown);
        return shown;
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return add("box " + box);
    }

    public static GizmoProperties line(Vec3 from, Vec3 to, int color, float width) {
        return add("line " + from + " " + to);
    }

    public static GizmoProperties rect(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) {
        return add("quad " + a + " " + b + " " + c + " " + d);
    }

    public static GizmoProperties billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        return add("text " + text);
    }
}
