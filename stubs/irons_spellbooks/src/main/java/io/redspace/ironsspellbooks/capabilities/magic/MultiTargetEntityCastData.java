// Stand-in for Iron's Spellbooks' MultiTargetEntityCastData: the entities a multi-target spell locked on to.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

public class MultiTargetEntityCastData implements ICastData {
    private List<UUID> targetUUIDs = new ArrayList<>();

    public MultiTargetEntityCastData(Entity... targets) {
        for (Entity target : targets) {
            targetUUIDs.add(target.getUUID());
        }
    }

    public void addTarget(Entity target) {
        addTarget(target.getUUID());
    }

    public void addTarget(UUID target) {
        if (!targetUUIDs.contains(target)) {
            targetUUIDs.add(target);
        }
    }

    public List<UUID> getTargets() {
        return targetUUIDs;
    }

    public boolean isTargeted(Entity entity) {
        return entity != null && targetUUIDs.contains(entity.getUUID());
    }

    /** Sends the targets to the client: their count, then each id. */
    public void writeToBuffer(FriendlyByteBuf buffer) {
        buffer.writeInt(targetUUIDs.size());
        targetUUIDs.forEach(buffer::writeUUID);
    }

    @Override
    public void reset() {
        targetUUIDs.clear();
    }
}
