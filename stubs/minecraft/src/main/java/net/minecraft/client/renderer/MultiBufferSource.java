// Stand-in for Minecraft's MultiBufferSource: where drawing code puts its vertices, by render type
// (nothing is drawn here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The game's buffers for one frame. */
    class BufferSource implements MultiBufferSource {
        /**
         * The text drawn into the buffers (GuiGraphics made on them), for the host to read: a line a row,
         * a piece drawn on the row of the last one, after its end, joined to it (with a space if apart).
         */
        public final java.util.List<String> drawnText;

        /** 1.21's batching state: the shared buffer, the fixed ones, the builders begun and the type on the shared buffer. */
        protected com.mojang.blaze3d.vertex.ByteBufferBuilder sharedBuffer;
        protected java.util.Map<RenderType, com.mojang.blaze3d.vertex.ByteBufferBuilder> fixedBuffers = new java.util.HashMap<>();
        protected final java.util.Map<RenderType, com.mojang.blaze3d.vertex.BufferBuilder> startedBuilders = new java.util.HashMap<>();
        protected RenderType lastSharedType;

        public BufferSource() {
            this(new java.util.ArrayList<>());
        }

        /** Buffers whose text goes to that list (a GuiGraphics's own). */
        public BufferSource(java.util.List<String> drawnText) {
            this.drawnText = drawnText;
        }

        protected BufferSource(com.mojang.blaze3d.vertex.ByteBufferBuilder sharedBuffer, java.util.Map<RenderType, com.mojang.blaze3d.vertex.ByteBufferBuilder> fixedBuffers) {
            this();
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }
        private int lastY;
        private int lastEnd;

        public void addText(String text, int x, int y, int width) {
            if (!drawnText.isEmpty() && y == lastY && x >= lastEnd) {
                drawnText.set(drawnText.size() - 1, drawnText.get(drawnText.size() - 1) + (x > lastEnd ? " " : "") + text);
            } else {
                drawnText.add(text);
            }
            lastY = y;
            lastEnd = x + width;
        }

        /** How many buffers were asked of it (part 090: what a frame draws into the client's own buffers). */
        public int askedBuffers;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            askedBuffers++;
            // Every type gets a consumer that keeps nothing, where the game's gives a builder that
            // collects that type's vertices.
            return VertexConsumer.NONE;
        }

        /**
         * Draws nothing, where the game's draws and clears what was batched.
         */
        public void endBatch(RenderType type) {
        }

        public void endBatch() {
        }
    }

    /** 1.21's form: through the one memory buffer (part 059). */
    static BufferSource immediate(com.mojang.blaze3d.vertex.ByteBufferBuilder memory) {
        return new BufferSource();
    }

    /** 1.21's form: a buffer per render type, the rest through the shared one (part 059). */
    static BufferSource immediateWithBuffers(java.util.Map<RenderType, com.mojang.blaze3d.vertex.ByteBufferBuilder> buffers, com.mojang.blaze3d.vertex.ByteBufferBuilder memory) {
        return new BufferSource();
    }

    /** Buffers that draw at once through the one builder. */
    static BufferSource immediate(com.mojang.blaze3d.vertex.BufferBuilder builder) {
        return new BufferSource();
    }
}
