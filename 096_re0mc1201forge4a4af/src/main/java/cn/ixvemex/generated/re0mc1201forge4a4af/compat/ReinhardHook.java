package cn.ixvemex.generated.re0mc1201forge4a4af.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

/**
 * Optional hook into the Reinhard mod's blessings.
 *
 * <p>Reflection, so an absent sibling costs nothing and a renamed one
 * degrades to "no blessing", never a crash.
 */
public final class ReinhardHook {

    public static final String MOD_ID = "reinhard_jujutsu";

    /** Blessing id checked by {@link #hasSuffocationBlessing}. */
    private static final int SUFFOCATION_AVOID = 24;

    private ReinhardHook() {}

    public static boolean loaded() {
        try {
            // Any failure, for example while ModList is not yet available, is treated as not
            // loaded.
            return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether the caster carries Reinhard's suffocation blessing. */
    public static boolean hasSuffocationBlessing(LivingEntity caster) {
        if (caster == null || !loaded()) {
            return false;
        }
        // Resolved once and cached. A failed lookup is also cached, so reflection is never
        // retried.
        Method has = blessingHas();
        if (has == null) {
            return false;
        }
        try {
            // The method is invoked statically with a null receiver. Any result other than
            // Boolean.TRUE, including null or an exception, counts as no blessing.
            return Boolean.TRUE.equals(has.invoke(null, caster, SUFFOCATION_AVOID));
        } catch (Throwable t) {
            return false;
        }
    }

    private static Method blessingHas;
    private static boolean blessingLookedUp;

    /**
     * Synchronized so that concurrent first calls perform the lookup only once and see the cached
     * result.
     */
    private static synchronized Method blessingHas() {
        if (blessingLookedUp) {
            return blessingHas;
        }
        // Set before the lookup so that a thrown lookup is not repeated.
        blessingLookedUp = true;
        try {
            Class<?> cls = Class.forName(
                    "cn.ixvemex.generated.npcnpc7fea.gameplay.ReinhardBlessings");
            blessingHas = cls.getMethod("has", LivingEntity.class, int.class);
        } catch (Throwable t) {
            blessingHas = null;
        }
        return blessingHas;
    }
}
