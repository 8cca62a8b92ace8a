/*
 * Runs actions through the casket mod's VirtualMainHandContext when that mod is loaded and the
 * class exposes runBatch and run, both found by reflection. Otherwise the action runs directly.
 * Unchecked exceptions from the invoked method are rethrown unwrapped, and checked ones are
 * wrapped.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Guarded reflective bridge to the optional casket mod's virtual main-hand context.
 * When the mod or its API is absent, actions run directly.
 */
public final class CasketTechniqueBridge {
    /**
     * Set before the lookup, so a skipped or failed probe is never retried and later calls use the
     * cached result.
     */
    private static boolean probed;
    private static Method batch;
    private static Method run;

    private static void probe() {
        if (probed) {
            return;
        }
        probed = true;
        if (!ModList.get().isLoaded("slashblade_casket")) {
            return; // optional dependency absent
        }
        try {
            Class<?> context = Class.forName("cn.ixvemex.generated.seobj28seseseses.logic.VirtualMainHandContext");
            batch = context.getMethod("runBatch", LivingEntity.class, Runnable.class);
            run = context.getMethod("run", LivingEntity.class, ItemStack.class, Runnable.class);
        } catch (ReflectiveOperationException | LinkageError ex) {
            // The dependency is present but its API is unavailable; fall back to running actions directly.
            LogUtils.getLogger().warn("剑灵剑技：剑匣虚拟主手接口不可用，将仅派发标准命中事件", ex);
            batch = null;
            run = null;
        }
    }

    public static void batch(LivingEntity owner, Runnable action) {
        probe();
        if (batch == null) {
            action.run();
        } else {
            // Owner and action form the argument array matching runBatch(LivingEntity, Runnable).
            invoke(batch, owner, action);
        }
    }

    public static void blade(LivingEntity owner, ItemStack blade, Runnable action) {
        probe();
        if (run == null) {
            action.run();
        } else {
            invoke(run, owner, blade, action);
        }
    }

    private static void invoke(Method method, Object... args) {
        try {
            // The target methods are static, hence the null receiver.
            method.invoke(null, args);
        } catch (InvocationTargetException ex) {
            // Unchecked failures from the action propagate as they are, so callers see the same
            // exception as on the direct path.
            if (ex.getCause() instanceof RuntimeException failure) {
                throw failure;
            }
            if (ex.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("剑匣剑技执行失败", ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("剑匣剑技接口调用失败", ex);
        }
    }

    private CasketTechniqueBridge() {
    }
}
