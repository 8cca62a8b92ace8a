/*
 * Wraps another vertex consumer so that each incoming x, y, z is moved by a shape around a fixed
 * center, and the alpha of each incoming color is scaled by that shape's alpha. Every other call
 * passes straight through.
 */
package cn.ixvemex.generated.thundercloud.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Vertex consumer wrapper that applies a cloud animation shape to vertex positions and alpha around a center point.
 */
public final class AnimatedCloudConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    private final CloudAnimationShape shape;
    private final double cx;
    private final double cy;
    private final double cz;

    public AnimatedCloudConsumer(VertexConsumer delegate, CloudAnimationShape shape, double cx, double cy, double cz) {
        this.delegate = delegate;
        this.shape = shape;
        this.cx = cx;
        this.cy = cy;
        this.cz = cz;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        // Transform must run before the x(), y(), z() reads on the next line, since those read the
        // shape's stored result. For example, with center x 10, an input of 12 becomes local 2,
        // and an unchanged result gives 12 again.
        shape.transform(x - cx, y - cy, z - cz);
        delegate.m_5483_(cx + shape.x(), cy + shape.y(), cz + shape.z());
        // Returning the wrapper rather than the delegate keeps chained calls routed through this
        // class.
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        // Scales and rounds the alpha, so 200 with a shape alpha of 0.5 yields 100.
        delegate.m_6122_(red, green, blue, (int) Math.round(alpha * shape.alpha()));
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        delegate.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        delegate.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        delegate.m_7404_(red, green, blue, alpha);
    }

    @Override
    public void m_141991_() {
        delegate.m_141991_();
    }
}
