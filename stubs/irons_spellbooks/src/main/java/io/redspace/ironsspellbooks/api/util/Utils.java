// Stand-in for Iron's Spellbooks' Utils: the raycast spells aim with, and the rule for what anti-magic may hit.
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.entity.mobs.AntiMagicSusceptible;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Utils {
    /**
     * The first entity the filter accepts on the line from start to end (boxes grown by bbInflation),
     * before the first block in the way when checkForBlocks; else the block hit, or a miss at the end.
     */
    public static HitResult raycastForEntity(Level level, Entity originEntity, Vec3 start, Vec3 end, boolean checkForBlocks, float bbInflation, Predicate<? super Entity> filter) {
        return new RaycastBuilder(level, originEntity, start, end, checkForBlocks, bbInflation, filter).performRaycast();
    }

    /** Anti-magic hits players (who may carry spells) and magic things that answer to it. */
    public static boolean validAntiMagicTarget(Entity entity) {
        return entity instanceof AntiMagicSusceptible || entity instanceof Player;
    }
}
