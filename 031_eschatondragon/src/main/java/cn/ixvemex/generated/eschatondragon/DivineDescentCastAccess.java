/*
 * Reads and controls another mod's ability casting state through reflection, so this mod needs no
 * compile-time link to it. resolve looks up the magic-data and ability-instance methods once and
 * caches them in static fields. Every entry point calls resolve first and does nothing when it
 * fails. A failed lookup, or any exception while checking casting, sets unavailable, which turns
 * all later calls into no-ops for the rest of the run. The target ability is matched by the id
 * eschaton_dragon:divine_descent.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

final class DivineDescentCastAccess {
    private static final String MAGIC_DATA = "by.dragonsurvivalteam.dragonsurvival.registry.attachments.MagicData";
    private static final String ABILITY_INSTANCE =
            "by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability.DragonAbilityInstance";
    private static Method getData;
    private static Method isCasting;
    private static Method getCurrentlyCasting;
    private static Method getAbilities;
    private static Method location;
    private static Method setCooldown;
    private static Method stopCasting;
    private static Method cancelCasting;
    /**
     * Set to true on failure and never cleared, so the lookup is not retried.
     */
    private static boolean unavailable;

    private DivineDescentCastAccess() {
    }

    static boolean isCastingDivineDescent(Player player) {
        if (player == null || !resolve()) {
            return false;
        }
        try {
            // getData is a static method, hence the null receiver.
            Object data = getData.invoke(null, player);
            // This is an unboxing cast; a non-Boolean result throws and is caught below, which
            // disables access.
            if (data == null || !(Boolean) isCasting.invoke(data)) {
                return false;
            }
            Object ability = getCurrentlyCasting.invoke(data);
            if (ability == null) {
                return false;
            }
            return isOurAbility(location.invoke(ability));
        } catch (Throwable ignored) {
            // Any failure here, including an exception thrown inside the called method, disables
            // every later call.
            unavailable = true;
            return false;
        }
    }

    static void applyCooldown(Player player, int ticks) {
        if (player == null || !resolve()) {
            return;
        }
        // Failures here are swallowed without setting unavailable, so later calls still try again.
        try {
            Object data = getData.invoke(null, player);
            if (data == null) {
                return;
            }
            Object abilities = getAbilities.invoke(data);
            // Only a Map result is searched, and each of its values is treated as an ability
            // instance.
            if (!(abilities instanceof Map<?, ?> map)) {
                return;
            }
            for (Object instance : map.values()) {
                if (isOurAbility(location.invoke(instance))) {
                    // The loop stops at the first match, so at most one instance gets the
                    // cooldown.
                    setCooldown.invoke(instance, ticks);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isOurAbility(Object id) {
        return id instanceof ResourceLocation resource
                && "eschaton_dragon".equals(resource.getNamespace())
                && "divine_descent".equals(resource.getPath());
    }

    static void cancelCasting(Player player) {
        if (player == null || !resolve()) {
            return;
        }
        try {
            Object data = getData.invoke(null, player);
            if (data == null) {
                return;
            }
            // stopCasting is preferred; if neither optional method was found, the call does
            // nothing.
            if (stopCasting != null) {
                stopCasting.invoke(data);
            } else if (cancelCasting != null) {
                cancelCasting.invoke(data);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null instead of failing when a method is absent; only public no-argument methods can
     * be found this way.
     */
    private static Method optionalMethod(Class<?> type, String name) {
        try {
            return type.getMethod(name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean resolve() {
        if (unavailable) {
            return false;
        }
        // A non-null getData means the whole lookup below succeeded, because a failure resets it
        // to null.
        if (getData != null) {
            return true;
        }
        try {
            Class<?> magic = Class.forName(MAGIC_DATA);
            getData = magic.getMethod("getData", Player.class);
            isCasting = magic.getMethod("isCasting");
            getCurrentlyCasting = magic.getMethod("getCurrentlyCasting");
            getAbilities = magic.getMethod("getAbilities");
            Class<?> instance = Class.forName(ABILITY_INSTANCE);
            location = instance.getMethod("location");
            setCooldown = instance.getMethod("setCooldown", int.class);
            // Optional methods cannot make resolution fail; cancelCasting checks them for null
            // before use.
            stopCasting = optionalMethod(magic, "stopCasting");
            cancelCasting = optionalMethod(magic, "cancelCasting");
            return true;
        } catch (Throwable ignored) {
            unavailable = true;
            getData = null;
            return false;
        }
    }
}
