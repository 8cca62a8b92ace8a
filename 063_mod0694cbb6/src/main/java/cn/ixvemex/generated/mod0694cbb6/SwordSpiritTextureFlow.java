/*
 * Scrolls a texture for the sword spirit glow by shifting the texture matrix one frame at a time,
 * and hands out one shared buffer source. Calls must pair begin with end, which flushes the buffer
 * and resets the texture matrix even if flushing throws.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

/**
 * 剑灵流光的滚动贴图：按帧平移纹理矩阵，并共享一个 BufferSource。
 */
public final class SwordSpiritTextureFlow {
    private static final int FRAMES = 16;
    private static final int TICKS_PER_FRAME = 2;
    private static final MultiBufferSource.BufferSource BUFFER = MultiBufferSource.m_109898_(new BufferBuilder(4096));

    public static MultiBufferSource.BufferSource begin(long gameTime, float partialTick) {
        // Example: time 37.5 gives 37.5/2 = 18.75, floored to 18; 18 mod 16 = 2, so the offset is
        // 0.125. floorMod keeps the frame in 0..15 even for negative values.
        int frame = Math.floorMod((int) Math.floor((gameTime + partialTick) / TICKS_PER_FRAME), FRAMES);
        float offset = frame / (float) FRAMES;
        // 每帧纹理纵向位移 1/16。
        RenderSystem.setTextureMatrix(new Matrix4f().translation(0f, offset, 0f));
        return BUFFER;
    }

    public static void end() {
        try { BUFFER.m_109911_(); } finally { RenderSystem.resetTextureMatrix(); }
    }

    private SwordSpiritTextureFlow() {}
}
