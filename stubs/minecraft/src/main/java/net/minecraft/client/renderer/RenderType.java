// Stand-in for Minecraft's RenderType: a named way of drawing (format, mode and state); it draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode) {
        super(name);
        this.format = format;
        this.mode = mode;
    }

    /** Vanilla's full form: the buffer size, crumbling and sorting flags and the set-up and clear actions (the stand-in runs none). */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
            Runnable setupState, Runnable clearState) {
        this(name, format, mode);
        this.bufferSize = bufferSize;
        this.sortOnUpload = sortOnUpload;
    }

    private boolean sortOnUpload;

    /** Whether its quads are sorted back to front before upload (translucent types). */
    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    /** The size of its buffer (vanilla's common 256 for the short forms). */
    private int bufferSize = 256;

    /**
     * Drops the buffer size, flags and composite state, so the result reports 256 and no sorting;
     * the game's type keeps and applies them.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return new RenderType(name, format, mode);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
            CompositeState state) {
        return new RenderType(name, format, mode);
    }

    private static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    private static final RenderType CUTOUT = new RenderType("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);

    /** Debug quads: coloured, see-through. */
    public static RenderType debugQuads() {
        return new RenderType("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    /** The lightning bolt's: coloured, see-through, lit by nothing. */
    public static RenderType lightning() {
        return new RenderType("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    /** An entity's texture drawn see-through and lit by itself. */
    public static RenderType entityTranslucentEmissive(net.minecraft.resources.ResourceLocation texture, boolean outline) {
        return new RenderType("entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    /** Glowing eyes over an entity (the texture lit by itself). */
    public static RenderType eyes(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("eyes", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    /** Blocks drawn whole. */
    public static RenderType solid() {
        return SOLID;
    }

    private static final RenderType TRANSLUCENT = new RenderType("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);

    /** Blocks drawn see-through. */
    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    /** Blocks whose see-through texels are left out. */
    public static RenderType cutout() {
        return CUTOUT;
    }

    /** An entity's texture, see-through texels left out, both sides of each face drawn. */
    public static RenderType entityCutoutNoCull(net.minecraft.resources.ResourceLocation texture) {
        // A new type each call, with the texture dropped; the game's caches one per texture, so
        // identity checks differ.
        return new RenderType("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    /** The beacon's beam, see-through or not. */
    public static RenderType beaconBeam(net.minecraft.resources.ResourceLocation texture, boolean translucent) {
        return new RenderType("beacon_beam", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS);
    }

    /** An entity's texture drawn solid. */
    public static RenderType entitySolid(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("entity_solid", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    /** An entity's texture drawn see-through. */
    public static RenderType entityTranslucent(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("entity_translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    /** An entity's texture drawn see-through and lit fully (1.20). */
    public static RenderType entityTranslucentEmissive(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    /** Lines (outlines, debug). */
    public static RenderType lines() {
        return new RenderType("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
    }

    /** The later GUI's textured quads, one for each texture. */
    public static RenderType guiTextured(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("gui_textured", DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS);
    }

    /** The swirling glint of charged creepers over a texture, scrolled by u and v. */
    public static RenderType energySwirl(net.minecraft.resources.ResourceLocation texture, float u, float v) {
        // The format is null here, where the game's uses the entity format.
        return new RenderType("energy_swirl", null, VertexFormat.Mode.QUADS);
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;

        private CompositeState(List<RenderStateShard> states) {
            this.states = states;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> states = new ArrayList<>();

            private Builder add(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setShaderState(ShaderStateShard state) {
                return add(state);
            }

            public Builder setTextureState(EmptyTextureStateShard state) {
                return add(state);
            }

            public Builder setLightmapState(LightmapStateShard state) {
                return add(state);
            }

            public Builder setOverlayState(OverlayStateShard state) {
                return add(state);
            }

            public Builder setLineState(LineStateShard state) {
                return add(state);
            }

            public Builder setLayeringState(LayeringStateShard state) {
                return add(state);
            }

            public Builder setTransparencyState(TransparencyStateShard state) {
                return add(state);
            }

            public Builder setOutputState(OutputStateShard state) {
                return add(state);
            }

            public Builder setWriteMaskState(WriteMaskStateShard state) {
                return add(state);
            }

            public Builder setDepthTestState(DepthTestStateShard state) {
                return add(state);
            }

            public Builder setCullState(CullStateShard state) {
                return add(state);
            }

            public Builder setTexturingState(TexturingStateShard state) {
                return add(state);
            }

            public Builder setColorLogicState(ColorLogicStateShard state) {
                return add(state);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(states));
            }
        }
    }

    /** Armour's texture, see-through texels left out, both sides drawn. */
    public static RenderType armorCutoutNoCull(net.minecraft.resources.ResourceLocation texture) {
        return new RenderType("armor_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public com.mojang.blaze3d.vertex.VertexFormat format() {
        return format;
    }

    public int bufferSize() {
        return bufferSize;
    }
    // part 090 (nether army)
    public static RenderType entityCutout(net.minecraft.resources.ResourceLocation texture) {
        // Gives the no-cull type here, where the game's entityCutout is its own type that culls
        // back faces.
        return entityCutoutNoCull(texture);
    }

    public static RenderType armorEntityGlint() {
        // A plain cutout of the glint texture, where the game's draws the glint scrolling and
        // additively blended.
        return entityCutoutNoCull(net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png"));
    }


    /** The text background's: coloured quads behind a name tag. */
    public static RenderType textBackground() {
        return new RenderType("text_background", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    /** The text background seen through walls. */
    public static RenderType textBackgroundSeeThrough() {
        return new RenderType("text_background_see_through", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }
}
