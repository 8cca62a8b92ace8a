/*
 * Wraps a class_4588 so that every call is forwarded to the wrapped consumer. The only change is
 * in method_1336, where red, green and blue are replaced before forwarding. Each override returns
 * the wrapper and not the delegate's result. Because of this, a chained sequence of calls never
 * leaves the wrapper partway through.
 */
package cn.ixvemex.generated.memorycanvas.client;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import org.joml.Matrix4f;

/**
 * 白化：把顶点原样转交给被包的 vertex consumer，只把颜色换成白色（保留 alpha），
 * 供 {@code ModelMixin} 给未画过种类的实体模型使用。
 */
public final class WhiteningVertexConsumer implements class_4588 {

    /**
     * The consumer that every call goes to. It is set once by the private constructor, so every
     * instance comes from wrap.
     */
    private final class_4588 delegate;

    private WhiteningVertexConsumer(class_4588 delegate) {
        this.delegate = delegate;
    }

    /** 包装一个 vertex consumer，经它的顶点都是白色。 */
    public static class_4588 wrap(class_4588 consumer) {
        // An argument that is already a WhiteningVertexConsumer is returned as it is, so wrapping
        // twice never stacks two layers. Any other argument gets a new wrapper, null included;
        // with a null argument the first forwarded call would throw a NullPointerException.
        return consumer instanceof WhiteningVertexConsumer ? consumer : new WhiteningVertexConsumer(consumer);
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        delegate.method_22912(x, y, z);
        // Returning this keeps the caller's chain on the wrapper. A later method_1336 in the same
        // chain is therefore still replaced with white.
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        delegate.method_60796(u, v);
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        delegate.method_22921(u, v);
        return this;
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        delegate.method_22918(matrix, x, y, z);
        return this;
    }

    @Override
    public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        delegate.method_56824(pose, x, y, z);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        // Only alpha comes from the caller. For example, (10, 20, 30, 128) reaches the delegate as
        // (255, 255, 255, 128).
        delegate.method_1336(255, 255, 255, alpha);
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        delegate.method_22913(u, v);
        return this;
    }

    @Override
    public class_4588 method_22922(int overlay) {
        delegate.method_22922(overlay);
        return this;
    }

    @Override
    public class_4588 method_60803(int light) {
        delegate.method_60803(light);
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        delegate.method_22914(x, y, z);
        return this;
    }

    @Override
    public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        delegate.method_60831(pose, x, y, z);
        return this;
    }
}
