package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Defers client-side model-property registration until Forge's setup queue runs it on the main thread. */
public final class ClientSetupDeferral {
    /**
     * Names of the setup methods being run on this thread; defer returns false for these so the
     * re-entered method does its work directly instead of queueing itself again forever.
     */
    private static final ThreadLocal<Set<String>> RUNNING =
            ThreadLocal.withInitial(HashSet::new);

    /**
     * Queues the named static client-setup method to run through the event's work queue.
     *
     * @return {@code true} when the call was queued, or {@code false} when that method is
     *         already being run on this thread and the caller should go on directly
     */
    public static boolean defer(FMLClientSetupEvent event, String className, String methodName) {
        // The key joins class and method, so two methods with the same name in different classes
        // are tracked separately.
        String scopeKey = className + "#" + methodName;
        if (RUNNING.get().contains(scopeKey)) return false;
        event.enqueueWork(() -> invokeOriginal(event, className, methodName, scopeKey));
        return true;
    }

    private static void invokeOriginal(FMLClientSetupEvent event, String className,
                                       String methodName, String scopeKey) {
        // Runs on the queue's thread, so the marker is set on the thread where the method will
        // call defer again.
        Set<String> running = RUNNING.get();
        running.add(scopeKey);
        try {
            Class<?> handlerClass = Class.forName(className);
            Method method = handlerClass.getDeclaredMethod(methodName, FMLClientSetupEvent.class);
            // A public method can be called as it is; otherwise it must be made accessible, and if
            // that fails the error below is raised.
            if (!method.canAccess(null) && !method.trySetAccessible()) {
                throw new IllegalAccessException(
                        "无法访问客户端初始化方法: " + scopeKey);
            }
            method.invoke(null, event);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException exception) {
            throw new IllegalStateException(
                    "无法延后执行客户端模型属性注册: " + scopeKey, exception);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            // Unchecked failures from the method itself are rethrown unwrapped, so the queue sees
            // the real exception rather than a reflection wrapper.
            if (cause instanceof RuntimeException runtimeException) throw runtimeException;
            if (cause instanceof Error error) throw error;
            throw new IllegalStateException(
                    "客户端模型属性注册失败: " + scopeKey, cause);
        } finally {
            running.remove(scopeKey);
            // Removing the empty set frees the thread-local slot on a long-lived worker thread.
            if (running.isEmpty()) RUNNING.remove();
        }
    }

    private ClientSetupDeferral() {}
}
