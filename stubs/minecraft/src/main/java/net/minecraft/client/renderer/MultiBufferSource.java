// Stand-in for Minecraft's MultiBufferSource: where drawing code puts its vertices, by render type
// (nothing is drawn here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The game's buffers for one frame. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return VertexConsumer.NONE;
        }

        public void endBatch(RenderType type) {
        }

        public void endBatch() {
        }
    }
}
