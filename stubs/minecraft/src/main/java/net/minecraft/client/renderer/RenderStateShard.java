// Stand-in for Minecraft's RenderStateShard: a named piece of render state (shader, lines, depth
// test...) that a render type is built from; it sets nothing.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

public abstract class RenderStateShard {
    public static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    public static final ShaderStateShard POSITION_COLOR_TEX_SHADER = new ShaderStateShard("position_color_tex");
    public static final ShaderStateShard POSITION_COLOR_TEX_LIGHTMAP_SHADER = new ShaderStateShard("position_color_tex_lightmap");
    public static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard("rendertype_lines");
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    public static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target");
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color_write");
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    public static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    public static final CullStateShard CULL = new CullStateShard("cull");
    public static final ShaderStateShard RENDERTYPE_EYES_SHADER = new ShaderStateShard("rendertype_eyes");
    public static final ShaderStateShard RENDERTYPE_ENTITY_SOLID_SHADER = new ShaderStateShard("rendertype_entity_solid");
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard("color_depth_write");
    public static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER = new ShaderStateShard("rendertype_entity_translucent_emissive");
    public static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    public static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
    public static final LayeringStateShard POLYGON_OFFSET_LAYERING = new LayeringStateShard("polygon_offset_layering");
    public static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering");
    public static final OutputStateShard WEATHER_TARGET = new OutputStateShard("weather_target");
    public static final OutputStateShard PARTICLES_TARGET = new OutputStateShard("particles_target");
    public static final TexturingStateShard DEFAULT_TEXTURING = new TexturingStateShard("default_texturing", () -> { }, () -> { });
    public static final OutputStateShard TRANSLUCENT_TARGET = new OutputStateShard("translucent_target");
    public static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
    public static final ShaderStateShard RENDERTYPE_LIGHTNING_SHADER = new ShaderStateShard("rendertype_lightning");
    public static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency");
    public static final ColorLogicStateShard NO_COLOR_LOGIC = new ColorLogicStateShard("no_logic_op", () -> { }, () -> { });
    public static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency");
    public static final LineStateShard DEFAULT_LINE = new LineStateShard(OptionalDouble.of(1.0D));
    public static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    public static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    /**
     * A shard made by name alone runs nothing when set up or cleared in this stub, unlike
     * Minecraft, where shards such as the shader, transparency, depth test and cull ones change
     * the render system's state around drawing.
     */
    protected RenderStateShard(String name) {
        this(name, () -> {
        }, () -> {
        });
    }

    /** A shard with its own setup and clear actions, run around drawing with it. */
    protected RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) {
            super(name);
        }

        /** A shader that the supplier gives when drawing starts (set as the render system's shader). */
        public ShaderStateShard(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader) {
            super("shader", () -> com.mojang.blaze3d.systems.RenderSystem.setShader(shader), () -> { });
        }
    }

    /** A texture to draw with (the stand-in loads none). */
    public static class TextureStateShard extends EmptyTextureStateShard {
        /**
         * Texture, blur and mipmap only go into the name here; Minecraft's binds the texture and
         * sets its filtering when set up.
         */
        public TextureStateShard(net.minecraft.resources.ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]");
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        /**
         * Sets nothing here; Minecraft's turns the light map on or off around drawing.
         */
        public LightmapStateShard(boolean lightmap) {
            super(lightmap ? "lightmap" : "no_lightmap");
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        /**
         * Sets nothing here; Minecraft's turns the overlay texture on or off around drawing.
         */
        public OverlayStateShard(boolean overlay) {
            super(overlay ? "overlay" : "no_overlay");
        }
    }

    public static class LineStateShard extends RenderStateShard {
        /**
         * The width only goes into the name here; Minecraft's sets the line width when set up.
         */
        public LineStateShard(OptionalDouble width) {
            super("line_width[" + width + "]");
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) {
            super(name);
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name);
        }

        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) {
            super(name);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name) {
            super(name);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) {
            super(name);
        }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ColorLogicStateShard extends RenderStateShard {
        public ColorLogicStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    /** No texture. */
    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard() {
            super("no_texture");
        }

        protected EmptyTextureStateShard(String name) {
            super(name);
        }
    }
}
