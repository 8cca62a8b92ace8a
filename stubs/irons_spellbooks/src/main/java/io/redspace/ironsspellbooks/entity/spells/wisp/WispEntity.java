// Stand-in for Iron's Spellbooks' WispEntity: a homing wisp that its caster sends at a target.
package io.redspace.ironsspellbooks.entity.spells.wisp;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class WispEntity extends PathfinderMob {
    private Entity cachedOwner;

    public WispEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
    }

    @Override
    public void setTarget(LivingEntity target) {
        super.setTarget(target);
    }

    @Override
    public LivingEntity getTarget() {
        return super.getTarget();
    }
}
