package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A lacewing's first death calls the Empress at its place, as the summon command does: her form
 * follows the time of day, and no second Empress comes while one lives nearby.
 */
public final class LacewingSummoning {
    private LacewingSummoning() {
    }

    public static void onDeath(ServerLevel level, PrismaticLacewingEntity lacewing, DamageSource source) {
        ContentConfig rules = ContentConfig.current;
        if (!rules.summonOnDeath) return;
        // A death with no causing entity counts as not a player kill.
        if (rules.playerKillOnly && !(source.getEntity() instanceof Player)) return;
        if (level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return;
        Vec3 centre = lacewing.position();
        // A point box grown by duplicateRadius; any living Empress inside it stops the summon.
        if (!level.getEntitiesOfClass(EmpressEntity.class, new AABB(centre, centre).inflate(rules.duplicateRadius), Entity::isAlive).isEmpty()) return;
        EmpressEntity boss = GeneratedMod.EMPRESS.get().create(level);
        if (boss == null) return;
        // She appears 7 up and 10 along +z: a lacewing at z 4 gives z 14.
        boss.setPos(centre.add(0, 7, 10));
        boss.activate(centre);
        level.addFreshEntity(boss);
    }
}
