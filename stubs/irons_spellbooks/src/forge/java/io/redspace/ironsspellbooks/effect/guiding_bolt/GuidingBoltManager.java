// Stand-in for Iron's Spellbooks' GuidingBoltManager (Forge form): projectiles home on entities marked by
// the guiding bolt; each tick of a marked entity turns its tracked projectiles towards it.
package io.redspace.ironsspellbooks.effect.guiding_bolt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;

public class GuidingBoltManager {
    public static final GuidingBoltManager INSTANCE = new GuidingBoltManager();

    private final HashMap<UUID, Collection<Projectile>> trackedEntities = new HashMap<>();

    /** The projectile homes on the marked entity from now on. */
    public void track(LivingEntity target, Projectile projectile) {
        trackedEntities.computeIfAbsent(target.getUUID(), id -> new ArrayList<>()).add(projectile);
    }

    /** A marked entity's tick: its live tracked projectiles turn towards it, keeping their speed. */
    public static void livingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        Collection<Projectile> projectiles = INSTANCE.trackedEntities.get(entity.getUUID());
        if (projectiles == null) {
            return;
        }
        projectiles.removeIf(Projectile::isRemoved);
        for (Projectile projectile : projectiles) {
            Vec3 to = entity.getBoundingBox().getCenter().subtract(projectile.position());
            double speed = projectile.getDeltaMovement().length();
            if (to.lengthSqr() > 1.0e-6) {
                projectile.setDeltaMovement(to.normalize().scale(speed));
            }
        }
    }
}
