// Stand-in for Mojang's DefaultVertexFormat (blaze3d): the vanilla vertex formats.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Each format is an empty VertexFormat here, unlike Minecraft, where each lists its vertex
     * elements.
     */
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat();
    public static final VertexFormat POSITION = new VertexFormat();
    public static final VertexFormat PARTICLE = new VertexFormat();
    public static final VertexFormat BLOCK = new VertexFormat();
    public static final VertexFormat NEW_ENTITY = new VertexFormat();
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat();
    public static final VertexFormat POSITION_TEX = new VertexFormat();
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat();
    public static final VertexFormat POSITION_COLOR_TEX = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
