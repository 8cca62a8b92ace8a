/*
 * Reaches the Twilight Forest boss base class through reflection, so this code needs no
 * compile-time link to that mod. Every public method first calls resolve, which looks up the class
 * and its two methods at most once and caches them in static fields. When the mod is absent or any
 * lookup fails, all three stay null. In that case isBoss reports false, shouldSpawnLoot falls back
 * to the doMobLoot game rule, and postmortem does nothing.
 */
package cn.ixvemex.generated.machinerylegend.compat;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.ModList;

public final class TwilightForestBossCompat {
    private static final String MOD_ID = "twilightforest";
    private static final String BOSS_CLASS = "twilightforest.entity.boss.BaseTFBoss";
    private static final String POSTMORTEM = "postmortem";
    private static final String SHOULD_SPAWN_LOOT = "shouldSpawnLoot";
    private static boolean resolved;
    private static Class<?> bossClass;
    private static Method postmortem;
    private static Method shouldSpawnLoot;

    private TwilightForestBossCompat() {
    }

    private static void resolve() {
        if (resolved) {
            return;
        }
        // Set before any work, so a skipped or failed lookup is never retried on later calls.
        resolved = true;

        if (!ModList.get().isLoaded(MOD_ID)) {
            return;
        }

        try {
            Class<?> resolvedBoss = Class.forName(BOSS_CLASS);
            Method resolvedPostmortem = resolvedBoss.getDeclaredMethod(POSTMORTEM, ServerLevel.class, DamageSource.class);
            // getDeclaredMethod also finds non-public methods declared on that class, so access is
            // opened here before invoke is used.
            resolvedPostmortem.setAccessible(true);
            Method resolvedShouldSpawnLoot = resolvedBoss.getDeclaredMethod(SHOULD_SPAWN_LOOT);
            resolvedShouldSpawnLoot.setAccessible(true);
            // The fields are published only after every lookup has succeeded, so callers never see
            // the class without both of its methods.
            bossClass = resolvedBoss;
            postmortem = resolvedPostmortem;
            shouldSpawnLoot = resolvedShouldSpawnLoot;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            bossClass = null;
            postmortem = null;
            shouldSpawnLoot = null;
        }
    }

    public static boolean isBoss(LivingEntity entity) {
        resolve();
        return bossClass != null && bossClass.isInstance(entity);
    }

    public static boolean shouldSpawnLoot(LivingEntity boss) {
        resolve();
        if (shouldSpawnLoot != null) {
            try {
                return (Boolean) shouldSpawnLoot.invoke(boss);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Fall through to the vanilla rule.
            }
        }
        // Also reached when the reflective call fails; on a client-side level the result is false.
        return boss.level() instanceof ServerLevel serverLevel && serverLevel.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT);
    }

    public static void postmortem(LivingEntity boss, ServerLevel level, DamageSource source) {
        resolve();
        if (postmortem == null) {
            return;
        }

        try {
            postmortem.invoke(boss, level, source);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }
}
