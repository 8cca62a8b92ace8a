/*
 * Simulates a single key press on a binding looked up by its translation key. press sets the
 * binding down and adds one to its press counter through KeyBindingAccessor, and a later tick call
 * releases every binding pressed since the previous tick. displayName gives the label shown for a
 * stored key.
 */
package cn.ixvemex.generated.modc04a43a3.handler;

import cn.ixvemex.generated.modc04a43a3.mixin.KeyBindingAccessor;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_2561;
import net.minecraft.class_304;

public final class KeybindSimulator {

    private static final Deque<class_304> RELEASE_NEXT_TICK = new ArrayDeque<>();

    private KeybindSimulator() {
    }

    public static void press(String translationKey) {
        if (translationKey == null || translationKey.isBlank()) {
            return;
        }
        class_304 binding = class_304.method_65807(translationKey);
        // Nothing happens for an unknown key, or when method_1415 reports true for the binding.
        if (binding == null || binding.method_1415()) {
            return;
        }
        binding.method_23481(true);
        ((KeyBindingAccessor) binding).quickmenuPlus$setTimesPressed(
            ((KeyBindingAccessor) binding).quickmenuPlus$getTimesPressed() + 1);
        // Queued so the binding stays down until the next tick call; pressing twice before then
        // queues it twice, and tick releases both.
        RELEASE_NEXT_TICK.add(binding);
    }

    public static void tick() {
        class_304 binding;
        while ((binding = RELEASE_NEXT_TICK.pollFirst()) != null) {
            binding.method_23481(false);
        }
    }

    public static class_2561 displayName(String translationKey) {
        if (translationKey == null || translationKey.isBlank()) {
            return class_2561.method_43471("menu.quickmenu_plus.not_bound");
        }
        class_304 binding = class_304.method_65807(translationKey);
        if (binding == null) {
            return class_2561.method_43470(translationKey);
        }
        return class_2561.method_43471(binding.method_1431());
    }
}
