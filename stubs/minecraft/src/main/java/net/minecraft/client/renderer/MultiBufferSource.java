// Stand-in for Minecraft's MultiBufferSource: where drawing code puts its vertices (nothing is
// drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    /** The game's buffers for one frame. */
    class BufferSource implements MultiBufferSource {
    }
}
