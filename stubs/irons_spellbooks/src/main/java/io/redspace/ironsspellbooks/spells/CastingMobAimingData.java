// Stand-in for Iron's Spellbooks' CastingMobAimingData: where a casting mob aims, this tick and the last.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.ICastData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class CastingMobAimingData implements ICastData {
    /** How far ahead of its eyes a mob aims when nothing else sets the point. */
    private static final double AIM_RANGE = 32.0D;
    public Vec3 aimPosition;
    public Vec3 lastAimPosition;

    @Override
    public void reset() {
        aimPosition = null;
        lastAimPosition = null;
    }

    /** The aim moves on: last tick's point is kept, the new one lies along the mob's view. */
    public void updateAim(LivingEntity caster, float partialTick) {
        lastAimPosition = aimPosition;
        aimPosition = caster.getEyePosition(partialTick).add(caster.getViewVector(partialTick).scale(AIM_RANGE));
    }
}
