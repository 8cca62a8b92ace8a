/*
 * Whitens Sodium's block and fluid tints by replacing each color provider from its registry with a
 * java.lang.reflect.Proxy around the real one. Both getColorProvider hooks run at RETURN, skip
 * null results and pass the original to WhiteColorProvider.wrap. The proxy implements whichever
 * interface findColorProviderInterface finds, and every call goes through invoke. A getColors call
 * with seven arguments and an int[] sixth argument runs the real provider and then fills that
 * array with -1; any other call is forwarded. require = 0 means a missing target method is not an
 * error.
 */
package cn.ixvemex.generated.memorycanvas.client.mixin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import net.minecraft.class_2248;
import net.minecraft.class_3611;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sodium 方块/流体着色白化（动态代理避免编译期依赖 Sodium API）：
 * {@code ColorProviderRegistry#getColorProvider} 返回值经 dynamic proxy 包装——
 * 在真实 {@code getColors} 调用后强制把输出颜色写成 -1（白）。
 */
@Mixin(targets = "net.caffeinemc.mods.sodium.client.model.color.ColorProviderRegistry")
public abstract class SodiumColorProviderMixin {

    /**
     * 在 {@code getColorProvider(Block)} 返回前包一层 proxy。
     */
    @Inject(
            method = "getColorProvider(Lnet/minecraft/class_2248;)Lnet/caffeinemc/mods/sodium/client/model/color/ColorProvider;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void memoryCanvas$forceWhiteTint(class_2248 block, CallbackInfoReturnable<Object> cir) {
        Object original = cir.getReturnValue();
        // A null provider is returned as is; wrapping it would fail because wrap calls getClass on
        // the delegate.
        if (original == null) return;
        // Each call builds a new proxy, so repeated lookups for the same block return distinct
        // wrapper objects.
        cir.setReturnValue(WhiteColorProvider.wrap(original));
    }

    /** 同 {@link #memoryCanvas$forceWhiteTint}，针对流体入口。 */
    @Inject(
            method = "getColorProvider(Lnet/minecraft/class_3611;)Lnet/caffeinemc/mods/sodium/client/model/color/ColorProvider;",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void memoryCanvas$forceWhiteFluidTint(class_3611 fluid, CallbackInfoReturnable<Object> cir) {
        Object original = cir.getReturnValue();
        if (original == null) return;
        // Same handling as the block hook, so fluid colors are forced white too.
        cir.setReturnValue(WhiteColorProvider.wrap(original));
    }

    /**
     * 动态代理 InvocationHandler：包装一个真实 ColorProvider impl。
     * 对 7 个参数、第 6 个为 int[] 的 {@code getColors}：先调真实 impl，再把该数组全填 -1；
     * 其它方法一律转发真实 impl。
     */
    static final class WhiteColorProvider implements InvocationHandler {
        /**
         * The real provider. Every proxied call is sent here, including the getColors call whose
         * output is then overwritten.
         */
        private final Object delegate;

        private WhiteColorProvider(Object delegate) {
            this.delegate = delegate;
        }

        static Object wrap(Object delegate) {
            Class<?> iface = findColorProviderInterface(delegate.getClass());
            // The proxy uses this handler's class loader, so the found interface must be visible
            // from it; otherwise Proxy.newProxyInstance throws IllegalArgumentException.
            return Proxy.newProxyInstance(
                    WhiteColorProvider.class.getClassLoader(),
                    new Class<?>[]{iface},
                    new WhiteColorProvider(delegate)
            );
        }

        /** 从真实 impl 的接口树里找到 ColorProvider 接口，用于构造 Proxy 的类型。 */
        private static Class<?> findColorProviderInterface(Class<?> type) {
            // Walks the class and each superclass, checking only directly declared interfaces, and
            // returns the first whose name ends with .model.color.ColorProvider; interfaces
            // inherited through other interfaces are not searched.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Class<?> itf : c.getInterfaces()) {
                    if (itf.getName().endsWith(".model.color.ColorProvider")) return itf;
                }
            }
            // 兜底：用标准 Sodium 接口名
            try {
                // Reached only when the hierarchy has no match. If loading by name also fails,
                // wrap throws IllegalStateException out of the getColorProvider hook.
                return Class.forName("net.caffeinemc.mods.sodium.client.model.color.ColorProvider");
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("找不到钠的 ColorProvider 接口", e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Matching is by method name, argument count and runtime type. For example, a
            // getColors call whose sixth argument is an int[] of length 4 ends with all four
            // entries at -1. Calls of any other shape fall through to plain forwarding.
            if (method.getName().equals("getColors") && args != null && args.length == 7 && args[5] instanceof int[] colors) {
                // 先让真实 impl 跑完，再覆盖写白
                try {
                    // Any exception from the real provider is swallowed, so the colors are still
                    // forced white.
                    method.invoke(delegate, args);
                } catch (Throwable ignored) {
                    // 真实 impl 失败时仍继续覆盖白
                }
                Arrays.fill(colors, -1);
                // The proxy returns null for this call, whatever the real method returned.
                return null;
            }
            // 其它方法一律转发
            try {
                // hashCode, equals and toString also reach this line and go to the delegate; args
                // is null for methods without parameters, which Method.invoke accepts.
                return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // A RuntimeException from the real provider is rethrown as is; a checked exception
                // or an Error is wrapped in a RuntimeException.
                throw e.getCause() instanceof RuntimeException re ? re : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
