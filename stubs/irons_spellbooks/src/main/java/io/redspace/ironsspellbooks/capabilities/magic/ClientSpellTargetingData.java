// Stand-in for Iron's Spellbooks' ClientSpellTargetingData: which entities the client shows as locked by the spell it casts.
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

public class ClientSpellTargetingData {
    public final String spellId;
    private final List<UUID> targetUUIDs;

    public ClientSpellTargetingData(String spellId, List<UUID> targets) {
        this.spellId = spellId;
        this.targetUUIDs = new ArrayList<>(targets);
    }

    public boolean isTargeted(LivingEntity entity) {
        return entity != null && targetUUIDs.contains(entity.getUUID());
    }
}
