// Stand-in for Minecraft's MultiBufferSource: where drawing code puts its vertices (nothing is
// drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    default com.mojang.blaze3d.vertex.VertexConsumer getBuffer(RenderType type) {
        return com.mojang.blaze3d.vertex.VertexConsumer.NONE;
    }

    /** The game's buffers for one frame. */
    class BufferSource implements MultiBufferSource {
        public void endBatch(RenderType type) {
        }
    }
}
