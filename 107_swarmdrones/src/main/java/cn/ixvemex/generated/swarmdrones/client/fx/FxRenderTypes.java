/*
 * Builds the render types the drone effects draw with. It subclasses RenderType to reach its
 * protected create method and state shards. The fx helper gives each named effect the same
 * triangle-mode, position-texture-colour, no-culling setup and varies only the blending. SMOKE is
 * built separately with the position-colour shader. Nothing here creates an instance; the private
 * constructor exists only because a subclass needs one.
 */
package cn.ixvemex.generated.swarmdrones.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;

/**
 * The render states of the custom effects: each is set up around a TRIANGLES batch of
 * position-texture-colour vertices ({@link #FORMAT_TEX}), {@link #SMOKE} (team badges and bars) of
 * position-colour ones; glow, beams, tracers and rings add, smoke, clouds and scorch marks blend.
 */
public final class FxRenderTypes extends RenderType {

    public static final VertexFormat FORMAT_TEX = DefaultVertexFormat.POSITION_TEX_COLOR;

    /**
     * Additive blending makes overlapping draws brighten each other instead of covering what is
     * behind.
     */
    public static final RenderType GLOW = fx("glow", ADDITIVE_TRANSPARENCY);
    public static final RenderType BEAM = fx("beam", ADDITIVE_TRANSPARENCY);
    public static final RenderType TRACER = fx("tracer", ADDITIVE_TRANSPARENCY);
    public static final RenderType RING = fx("ring", ADDITIVE_TRANSPARENCY);
    public static final RenderType SHOCK = fx("shock", ADDITIVE_TRANSPARENCY);
    public static final RenderType SMOKE_ADD = fx("smoke_add", ADDITIVE_TRANSPARENCY);
    /**
     * This type is untextured, so its vertices carry only position and colour and must be written
     * without UV coordinates.
     */
    public static final RenderType SMOKE = create("swarm_drones_smoke", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES, 256, false, true, CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .createCompositeState(false));
    /**
     * Translucent blending covers what is behind by alpha instead of adding light.
     */
    public static final RenderType SMOKE_ALPHA = fx("smoke_alpha", TRANSLUCENT_TRANSPARENCY);
    public static final RenderType PUFF = fx("puff", TRANSLUCENT_TRANSPARENCY);
    public static final RenderType CLOUD = fx("cloud", TRANSLUCENT_TRANSPARENCY);
    public static final RenderType SCORCH = fx("scorch", TRANSLUCENT_TRANSPARENCY);
    public static final RenderType BLOCK_CHUNK = fx("block_chunk", TRANSLUCENT_TRANSPARENCY);

    private FxRenderTypes() {
        // The empty setup and clear actions mean an instance would change no render state.
        super("swarm_drones_fx", FORMAT_TEX, VertexFormat.Mode.TRIANGLES, 256, false, true, () -> { }, () -> { });
    }

    private static RenderType fx(String name, TransparencyStateShard blend) {
        // After the mode come a 256-byte starting buffer, no crumbling overlay and sorting on
        // upload. createCompositeState(false) keeps these types out of outline rendering.
        return create("swarm_drones_" + name, FORMAT_TEX, VertexFormat.Mode.TRIANGLES, 256, false, true,
                CompositeState.builder()
                        .setShaderState(new ShaderStateShard(GameRenderer::getPositionTexColorShader))
                        .setTransparencyState(blend)
                        .setCullState(NO_CULL)
                        .createCompositeState(false));
    }
}
