/*
 * Client render types for spell effects, built once in static and enum initialisers from the shard
 * constants this class inherits. Material and SpriteAtlas each build one textured, translucent
 * quad type per texture in the dimensional_mana namespace. SENSE_OUTLINE draws lines, and GLOW
 * draws untextured quads. All of them write colour but not depth, turn culling off and draw to the
 * weather target.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Locale;
import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Subclassing is only a way to reach the protected shard constants; the private constructor keeps
 * other classes from making instances.
 */
public final class SpellRenderTypes extends RenderStateShard {
    private SpellRenderTypes() { super("dimensional_mana_spell_glow", () -> {}, () -> {}); }
    /** Textured translucent material; one render type per texture. */
    public enum Material {
        STONE, ICE, STEEL, VINE, SMOKE, LEAF, LIQUID;
        /**
         * Texture path comes from the lower-cased constant name, so LIQUID uses
         * textures/effect/liquid.png. Unlike the sprite types, sortOnUpload is true, so these
         * translucent quads are sorted before drawing. The buffer size 0x10000 is 65536 bytes.
         */
        public final RenderType type = RenderType.create("dimensional_mana_spell_" + name().toLowerCase(Locale.ROOT),
            DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 0x10000, false, true,
            RenderType.CompositeState.builder()
                .setShaderState(POSITION_COLOR_TEX_LIGHTMAP_SHADER)
                .setTextureState(new TextureStateShard(ResourceLocation.fromNamespaceAndPath("dimensional_mana",
                    "textures/effect/" + name().toLowerCase(Locale.ROOT) + ".png"), false, false))
                .setLightmapState(LIGHTMAP).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                .setDepthTestState(LEQUAL_DEPTH_TEST).setCullState(NO_CULL).setWriteMaskState(COLOR_WRITE)
                .setOutputState(WEATHER_TARGET).createCompositeState(false));
    }
    /** Sprite atlas texture with its pixel dimensions and tile grid. */
    public enum SpriteAtlas {
        SIGILS("sigils", 64, 64, 32),
        FRAMES("frames_smooth", 896, 192, 16),
        PARTICLES("particles", 128, 64, 8),
        SIGIL_ADVANCED("sigil_advanced", 128, 64, 64),
        SIGIL_FROST("sigil_frost", 128, 64, 64),
        SKY_RIFT("sky_rift", 1024, 64, 128, 64),
        PARRY_FLASH("parry_flash", 64, 16, 16);

        /**
         * width and height are texture pixels, and tile equals tileWidth. Tiles per row is width /
         * tileWidth: FRAMES has 896 / 16 = 56 columns and 192 / 16 = 12 rows, while SKY_RIFT has
         * 1024 / 128 = 8 tiles in one row.
         */
        public final int width, height, tile, tileWidth, tileHeight;
        public final RenderType type;

        /**
         * Shorthand for square tiles, passing tile as both width and height.
         */
        SpriteAtlas(String file, int width, int height, int tile) { this(file, width, height, tile, tile); }

        SpriteAtlas(String file, int width, int height, int tileWidth, int tileHeight) {
            this.width = width; this.height = height; this.tile = tileWidth;
            this.tileWidth = tileWidth; this.tileHeight = tileHeight;
            this.type = RenderType.create("dimensional_mana_sprite_" + file,
                DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, VertexFormat.Mode.QUADS, 0x10000, false, false,
                RenderType.CompositeState.builder()
                    .setShaderState(POSITION_COLOR_TEX_LIGHTMAP_SHADER)
                    .setTextureState(new TextureStateShard(ResourceLocation.fromNamespaceAndPath("dimensional_mana",
                        "textures/effect/casting/" + file + ".png"), false, false))
                    .setLightmapState(LIGHTMAP).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST).setCullState(NO_CULL).setWriteMaskState(COLOR_WRITE)
                    .setOutputState(WEATHER_TARGET).createCompositeState(false));
        }
    }
    /**
     * NO_DEPTH_TEST makes the 2.5-wide outlines show through blocks.
     */
    public static final RenderType SENSE_OUTLINE = RenderType.create("dimensional_mana_sense_outline",
        DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 0x10000, false, false,
        RenderType.CompositeState.builder()
        .setShaderState(RENDERTYPE_LINES_SHADER)
        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(2.5)))
        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
        .setDepthTestState(NO_DEPTH_TEST)
        .setCullState(NO_CULL)
        .setWriteMaskState(COLOR_WRITE)
        .setOutputState(WEATHER_TARGET)
        .createCompositeState(false));

    /**
     * Uses the lightning shader and blending with no texture, and a 0x40000 (262144-byte) buffer,
     * four times the size of the others.
     */
    public static final RenderType GLOW = RenderType.create("dimensional_mana_spell_glow",
        DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 0x40000, false, false,
        RenderType.CompositeState.builder()
        .setShaderState(RENDERTYPE_LIGHTNING_SHADER)
        .setTransparencyState(LIGHTNING_TRANSPARENCY)
        .setDepthTestState(LEQUAL_DEPTH_TEST)
        .setCullState(NO_CULL)
        .setWriteMaskState(COLOR_WRITE)
        .setOutputState(WEATHER_TARGET)
        .createCompositeState(false));
}
