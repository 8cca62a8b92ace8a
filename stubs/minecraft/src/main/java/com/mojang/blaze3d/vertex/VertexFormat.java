// Stand-in for Mojang's VertexFormat (blaze3d): what each vertex of a buffer holds, and how
// vertices make shapes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES, LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
