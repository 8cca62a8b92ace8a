package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 通过反射找到 scorchfrost 的静态 {@link SubscribeEvent} 处理器，
 * 并在虚拟主手覆盖下为载体刀上的 Hoarfrost 效果重放这些处理器。
 */
public final class HoarfrostCompat {
    /**
     * Effects whose id has this namespace count as Hoarfrost effects. They are replayed through
     * the handlers below and are never grafted.
     */
    private static final String NAMESPACE = "scorchfrost";
    private static final String[] HANDLER_CLASSES = {
            "com.xiu.scorchfrost.ScorchEffectHandlers",
            "com.xiu.scorchfrost.WuniHandlers",
            "com.xiu.scorchfrost.SummonedHitHandler",
            "com.xiu.scorchfrost.TwilightHandler",
            "com.xiu.scorchfrost.ScorchAffixHandlers",
            "com.xiu.scorchfrost.CaizhuSeHandlers",
            "com.xiu.scorchfrost.XueshiSeHandlers",
            "com.xiu.scorchfrost.WanxiangGuixuHandler",
            "com.xiu.scorchfrost.YoumingBladeEnhanceHandler",
            "com.xiu.scorchfrost.YoumingSeHandlers"
    };

    private static volatile List<Method> handlerMethods;
    /**
     * Caches, per event class, the handlers whose parameter type accepts that class. An empty list
     * means handles returns false.
     */
    private static final ClassValue<List<Method>> EVENT_METHODS = new ClassValue<>() {
        @Override
        protected List<Method> computeValue(Class<?> type) {
            return methods().stream()
                    .filter(method -> method.getParameterTypes()[0].isAssignableFrom(type))
                    .toList();
        }
    };

    public static boolean handles(Event event) {
        return !EVENT_METHODS.get(event.getClass()).isEmpty();
    }

    public static boolean isHoarfrostEffect(ResourceLocation id) {
        return id != null && NAMESPACE.equals(id.getNamespace());
    }

    public static void replayAdditional(Event event, Player player,
                                        List<GlobalSeEventCompat.ReplayCarrier> carriers) {
        // Each carrier blade is replayed on its own isolated copy that keeps only its Hoarfrost
        // effects. A failing carrier does not stop the rest.
        if (event == null || player == null || carriers.isEmpty()) return;
        List<Method> methods = EVENT_METHODS.get(event.getClass());
        if (methods.isEmpty()) return;
        for (GlobalSeEventCompat.ReplayCarrier carrier : carriers) {
            List<ResourceLocation> effects = carrier.effects().stream()
                    .filter(HoarfrostCompat::isHoarfrostEffect).toList();
            if (effects.isEmpty()) continue;
            ItemStack virtual = SlashBladeBridge.isolatedCopy(carrier.blade());
            List<ResourceLocation> unrelated = new ArrayList<>(SlashBladeBridge.specialEffects(virtual));
            unrelated.removeAll(effects);
            SlashBladeBridge.removeSpecialEffects(virtual, unrelated);
            List<ResourceLocation> available = SlashBladeBridge.addSpecialEffects(virtual, effects);
            if (!available.containsAll(effects)) continue;
            try (AutoCloseable ignored = VirtualMainHandContext.pushEventOverride(player, virtual, event)) {
                invoke(methods, event);
            } catch (Exception ignored) {
            }
        }
    }

    private static void invoke(List<Method> methods, Event event) {
        for (Method method : methods) {
            // Checked again per event instance, because the cache is keyed by class.
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                if (!method.canAccess(null) && !method.trySetAccessible()) continue;
                method.invoke(null, event);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Double-checked lazy discovery on the volatile field. A missing handler class or a link
     * failure is skipped, so the result may be empty.
     */
    private static List<Method> methods() {
        List<Method> cached = handlerMethods;
        if (cached != null) return cached;
        synchronized (HoarfrostCompat.class) {
            if (handlerMethods != null) return handlerMethods;
            ArrayList<Method> discovered = new ArrayList<>();
            for (String className : HANDLER_CLASSES) {
                try {
                    // Passing false skips class initialization during discovery.
                    Class<?> type = Class.forName(className, false, HoarfrostCompat.class.getClassLoader());
                    for (Method method : type.getDeclaredMethods()) {
                        if (Modifier.isStatic(method.getModifiers())
                                && method.getParameterCount() == 1
                                && Event.class.isAssignableFrom(method.getParameterTypes()[0])
                                && method.isAnnotationPresent(SubscribeEvent.class)) {
                            discovered.add(method);
                        }
                    }
                } catch (ClassNotFoundException | LinkageError | SecurityException ignored) {
                }
            }
            handlerMethods = Collections.unmodifiableList(discovered);
            return handlerMethods;
        }
    }

    private HoarfrostCompat() {
    }
}
