/*
 * Gives the mod's render types access to render state pieces. Subclassing RenderStateShard exposes
 * its protected shared instances, which are republished here as public constants next to one new
 * additive transparency. The private constructor exists only to satisfy the superclass; the class
 * is used through its static fields.
 */
package cn.ixvemex.generated.thundercloud.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.RenderStateShard;

public final class StormRenderShards extends RenderStateShard {
    /**
     * The inherited static shards are copied into public constants so code outside the subclass
     * can build render types from them.
     */
    public static final RenderStateShard.ShaderStateShard
            SHADER_POSITION_COLOR_TEX = StormRenderShards.f_173101_;
    public static final RenderStateShard.TransparencyStateShard
            TRANSLUCENT = StormRenderShards.f_110139_;
    /**
     * Setup blends with SRC_ALPHA and ONE, which adds the source color scaled by its alpha onto
     * the destination, so overlapping draws only brighten. Teardown disables blending and restores
     * the default blend function so later draws are not affected.
     */
    public static final RenderStateShard.TransparencyStateShard ADDITIVE =
            new RenderStateShard.TransparencyStateShard("storm_alpha_additive", () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE);
            }, () -> {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });
    public static final RenderStateShard.TransparencyStateShard
            OPAQUE = StormRenderShards.f_110134_;
    public static final RenderStateShard.WriteMaskStateShard
            SOLID_WRITE = StormRenderShards.f_110114_;
    public static final RenderStateShard.OutputStateShard
            MAIN_OUTPUT = StormRenderShards.f_110123_;
    public static final RenderStateShard.CullStateShard
            NO_CULL = RenderStateShard.f_110110_;
    public static final RenderStateShard.DepthTestStateShard
            DEPTH_TEST = StormRenderShards.f_110113_;
    public static final RenderStateShard.WriteMaskStateShard
            COLOR_WRITE_ONLY = StormRenderShards.f_110115_;
    public static final RenderStateShard.LightmapStateShard
            NO_LIGHTMAP = RenderStateShard.f_110153_;
    public static final RenderStateShard.OverlayStateShard
            NO_OVERLAY = RenderStateShard.f_110155_;
    public static final RenderStateShard.LayeringStateShard
            NO_LAYERING = RenderStateShard.f_110117_;
    public static final RenderStateShard.OutputStateShard
            WEATHER_OUTPUT = RenderStateShard.f_110127_;
    public static final RenderStateShard.TexturingStateShard
            DEFAULT_TEXTURING = RenderStateShard.f_110148_;
    public static final RenderStateShard.LineStateShard
            DEFAULT_LINE = RenderStateShard.f_110130_;
    public static final RenderStateShard.ColorLogicStateShard
            NO_COLOR_LOGIC = RenderStateShard.f_285585_;

    /**
     * The superclass constructor needs a name and setup and teardown actions, so empty ones are
     * passed; being private, the constructor is never called from elsewhere.
     */
    private StormRenderShards() {
        super("thundercloud_shards", () -> {
        }, () -> {
        });
    }
}
