package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 兼容 Stellar Decay：把剑匣内各刀上的 Stellar Decay 特效放进虚拟主手上下文，
 * 交给传入的原处理器执行；实际主手和副手已带有的特效会被跳过，同一特效只执行一次。
 */
public final class StellarDecayCompat {
    private static final String STELLAR_EFFECT_PACKAGE = "com.dinzeer.stellar_decay.";
    private static final ThreadLocal<Boolean> DISPATCHING = ThreadLocal.withInitial(() -> false);

    /**
     * Resolved lazily on first use. A failed lookup leaves it null, so the next call tries again.
     */
    private static Object specialEffectRegistry;

    /**
     * Runs server-side only, for a player holding a cabinet. The handler's own "handle(effect,
     * entity)" method is invoked through reflection for each selected effect, inside that blade's
     * virtual main-hand context.
     */
    public static void appendCabinetEffects(LivingEntity entity, Object handler) {
        if (!CabinetInventoryBridge.anyUsableBlade() || !(entity instanceof Player player)
                || entity.level().isClientSide || handler == null
                || VirtualMainHandContext.isActiveFor(entity) || Boolean.TRUE.equals(DISPATCHING.get()))
            return;
        ItemStack cabinet = CabinetEffects.heldCabinet(player);
        if (cabinet.isEmpty()) return;

        NonNullList<ItemStack> blades = CabinetInventoryBridge.blades(player, cabinet);
        Map<ItemStack, List<Object>> effectsByBlade = selectStellarEffects(player, blades);
        if (effectsByBlade.isEmpty()) return;
        Method handle = findHandleMethod(handler);
        if (handle == null) return;
        // Set before the batch so that nested calls made by the handler are skipped by the guard
        // check above.
        DISPATCHING.set(true);
        try {
            VirtualMainHandContext.runBatch(entity, () -> {
                for (Map.Entry<ItemStack, List<Object>> entry : effectsByBlade.entrySet()) {
                    ItemStack blade = entry.getKey();
                    VirtualMainHandContext.run(entity, blade, () -> {
                        for (Object effect : entry.getValue()) invokeHandler(handle, handler, effect, entity);
                    });
                    // Each blade's state is written back to NBT after its effects run, while the
                    // batch is still open.
                    SlashBladeBridge.pushStateToNbt(blade);
                }
            });
        } finally {
            // remove() rather than set(false) clears the thread-local entry even if the batch
            // throws.
            DISPATCHING.remove();
        }
        // Only reached when at least one effect was dispatched; the early returns above leave the
        // inventory untouched.
        CabinetInventoryBridge.markDirty(player);
    }

    /**
     * Returns, for each blade, the Stellar effects it should run. Effects already on the real main
     * hand or off hand are excluded. An effect carried by several blades is kept only on the first
     * blade in slot order, because putIfAbsent keeps the earliest. Identity maps keep same-looking
     * stacks apart.
     */
    private static Map<ItemStack, List<Object>> selectStellarEffects(Player player, NonNullList<ItemStack> blades) {
        Map<ItemStack, List<Object>> effectsByBlade = new IdentityHashMap<>();
        Map<Object, ItemStack> selected = new IdentityHashMap<>();
        Set<Object> equippedEffects = Collections.newSetFromMap(new IdentityHashMap<>());
        Object registry = specialEffectRegistry();
        // With no effect registry nothing can be resolved, so the result stays empty.
        if (registry == null) return effectsByBlade;
        // Reads the selected hotbar slot directly, so the result reflects the real main hand even
        // while a virtual main-hand context is active.
        collectStellarEffects(player.getInventory().items.get(player.getInventory().selected), registry, equippedEffects);
        collectStellarEffects(player.getOffhandItem(), registry, equippedEffects);
        for (ItemStack blade : blades) {
            Object state = SlashBladeBridge.stateObject(blade);
            // Broken blades contribute nothing.
            if (state == null || booleanValue(call(state, "isBroken"))) continue;
            Object rawEffects = call(state, "getSpecialEffects");
            if (!(rawEffects instanceof Iterable<?> effects)) continue;
            for (Object rawId : effects) {
                if (!(rawId instanceof ResourceLocation effectId)) continue;
                Object effect = call(registry, "getValue", effectId);
                if (isStellarEffect(effect) && !equippedEffects.contains(effect)) selected.putIfAbsent(effect, blade);
            }
        }
        for (Map.Entry<Object, ItemStack> entry : selected.entrySet()) {
            effectsByBlade.computeIfAbsent(entry.getValue(), ignored -> new ArrayList<>()).add(entry.getKey());
        }
        return effectsByBlade;
    }

    private static void collectStellarEffects(ItemStack blade, Object registry, Set<Object> result) {
        Object state = SlashBladeBridge.stateObject(blade);
        Object rawEffects = state == null ? null : call(state, "getSpecialEffects");
        if (!(rawEffects instanceof Iterable<?> effects)) return;
        for (Object rawId : effects) {
            if (rawId instanceof ResourceLocation effectId) {
                Object effect = call(registry, "getValue", effectId);
                if (isStellarEffect(effect)) result.add(effect);
            }
        }
    }

    /**
     * Takes the first declared "handle" method whose second parameter accepts a LivingEntity.
     * Returns null if that method cannot be made accessible; no later overload is tried.
     */
    private static Method findHandleMethod(Object handler) {
        for (Method method : handler.getClass().getDeclaredMethods()) {
            if (!method.getName().equals("handle") || method.getParameterCount() != 2
                    || !LivingEntity.class.isAssignableFrom(method.getParameterTypes()[1])) continue;
            try {
                if (method.canAccess(handler) || method.trySetAccessible()) return method;
                return null;
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * The effect is passed only if it fits the first parameter type. Exceptions from the handler
     * are swallowed so one failing effect does not stop the rest.
     */
    private static void invokeHandler(Method handle, Object handler, Object effect, LivingEntity entity) {
        try {
            if (handle.getParameterTypes()[0].isInstance(effect)) handle.invoke(handler, effect, entity);
        } catch (Throwable ignored) {
        }
    }

    /**
     * An effect counts as Stellar purely by its class's package prefix.
     */
    public static boolean isStellarEffect(Object effect) {
        return effect != null && effect.getClass().getName().startsWith(STELLAR_EFFECT_PACKAGE);
    }

    /** 检查实际主手或副手的刀上是否带有 Stellar Decay 特效。 */
    public static boolean equippedHasStellarEffect(Player player, ItemStack actualMain) {
        if (player == null) return false;
        Object registry = specialEffectRegistry();
        if (registry == null) return false;
        Set<Object> effects = Collections.newSetFromMap(new IdentityHashMap<>());
        collectStellarEffects(actualMain, registry, effects);
        collectStellarEffects(player.getOffhandItem(), registry, effects);
        return !effects.isEmpty();
    }

    private static Object specialEffectRegistry() {
        if (specialEffectRegistry != null) return specialEffectRegistry;
        try {
            Class<?> registryClass = Class.forName("mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry");
            Field field = registryClass.getField("REGISTRY");
            Object supplier = field.get(null);
            // REGISTRY may be a Supplier or any object with a no-argument get(); either way the
            // value is unwrapped once and cached.
            specialEffectRegistry = supplier instanceof Supplier<?> value ? value.get() : call(supplier, "get");
        } catch (Throwable ignored) {
            specialEffectRegistry = null;
        }
        return specialEffectRegistry;
    }

    /**
     * Calls the first method with this name and argument count that invokes without a reflection
     * or argument error. Returns null when the target is null or no candidate fits.
     */
    private static Object call(Object target, String methodName, Object... args) {
        if (target == null) return null;
        for (Method method : CompatReflection.methods(target.getClass(), methodName)) {
            if (method.getParameterCount() != args.length) continue;
            try {
                return method.invoke(target, args);
            } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            }
        }
        return null;
    }

    private static boolean booleanValue(Object value) {
        return value instanceof Boolean result && result;
    }

    private StellarDecayCompat() {}
}
