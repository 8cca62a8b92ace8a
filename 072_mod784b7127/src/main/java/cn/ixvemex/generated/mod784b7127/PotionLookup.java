package cn.ixvemex.generated.mod784b7127;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;

/**
 * Finds the registered potion that best matches a mob effect. Potions listing the effect
 * first score higher, as do potions without a long_ or strong_ prefix. Results, including
 * effects without any matching potion, are cached.
 */
public final class PotionLookup {

    /**
     * CHECKED separates "looked up, no potion" from "never looked up", since CACHE holds null for
     * the former.
     */
    private static final Map<MobEffect, Potion> CACHE = new HashMap<>();
    private static final Map<MobEffect, Boolean> CHECKED = new HashMap<>();

    private PotionLookup() {
    }

    /** Returns a registered potion whose effect list contains the given effect, or null. */
    public static synchronized Potion findPotionFor(MobEffect effect) {
        if (CHECKED.containsKey(effect)) {
            return CACHE.get(effect);
        }
        Potion best = null;
        int bestScore = -1;
        for (ResourceKey<Potion> registryKey : BuiltInRegistries.f_256980_.m_214010_()) {
            ResourceLocation key = registryKey.m_135782_();
            Potion potion = BuiltInRegistries.f_256980_.m_7745_(key);
            if (potion == null) {
                continue;
            }
            List<MobEffectInstance> effects = potion.m_43488_();
            if (effects.isEmpty()) {
                continue;
            }
            boolean contains = effects.stream().anyMatch(inst -> inst.m_19544_() == effect);
            if (!contains) {
                continue;
            }
            boolean primary = effects.get(0).m_19544_() == effect;
            String path = key.m_135815_();
            boolean unmodified = !path.startsWith("long_") && !path.startsWith("strong_");
            // Score example: effect listed first and no long_ or strong_ prefix gives 2 + 1 = 3;
            // listed second with long_ gives 0.
            int score = (primary ? 2 : 0) + (unmodified ? 1 : 0);
            // Strictly greater keeps the first potion in registry order when scores tie.
            if (score > bestScore) {
                bestScore = score;
                best = potion;
            }
        }
        CACHE.put(effect, best);
        CHECKED.put(effect, Boolean.TRUE);
        return best;
    }

    /** Registry id of a potion as a string, or an empty string when it is unregistered. */
    public static String potionNameKey(Potion potion) {
        ResourceLocation key = BuiltInRegistries.f_256980_.m_7981_(potion);
        return key == null ? "" : key.toString();
    }
}
