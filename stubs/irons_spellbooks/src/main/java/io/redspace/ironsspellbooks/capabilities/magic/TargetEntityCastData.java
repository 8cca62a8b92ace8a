// Stand-in for Iron's Spellbooks' TargetEntityCastData: the one entity a targeted spell locked on to while it is cast.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements ICastData {
    private final UUID targetUUID;

    public TargetEntityCastData(LivingEntity target) {
        this.targetUUID = target.getUUID();
    }

    public UUID getTargetUUID() {
        return targetUUID;
    }

    /** The target, while it is a living entity of that level. */
    public LivingEntity getTarget(ServerLevel level) {
        return level.getEntity(targetUUID) instanceof LivingEntity living ? living : null;
    }

    @Override
    public void reset() {
    }
}
