/*
 * True only for entities that MyriadBossCombat.boss maps to a boss in Ω form; any other entity
 * gives false.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.world.entity.Entity;

/** Render-state predicates. */
public final class MyriadVisuals {
    private MyriadVisuals() {}

    public static boolean flowersOnly(Entity entity) {
        MyriadSwordBoss boss = MyriadBossCombat.boss(entity);
        return boss != null && boss.isOmega();
    }
}
