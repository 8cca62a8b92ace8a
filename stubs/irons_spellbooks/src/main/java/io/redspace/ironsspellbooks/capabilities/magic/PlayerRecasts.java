// Stand-in for Iron's Spellbooks' PlayerRecasts: a player's open recast windows, by spell id. Each cast
// of a spell inside its window uses one recast; when none are left, or the window times out, it closes
// and the spell's cooldown starts.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;

public class PlayerRecasts {
    private final Map<String, RecastInstance> recastLookup = new LinkedHashMap<>();
    private final ServerPlayer serverPlayer;

    public PlayerRecasts(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Opens a window, unless the spell has one already. */
    public boolean addRecast(RecastInstance recastInstance, MagicData magicData) {
        if (hasRecastForSpell(recastInstance.getSpellId())) {
            return false;
        }
        recastLookup.put(recastInstance.getSpellId(), recastInstance);
        return true;
    }

    public boolean hasRecastForSpell(String spellId) {
        return recastLookup.containsKey(spellId);
    }

    public RecastInstance getRecastInstance(String spellId) {
        return recastLookup.get(spellId);
    }

    public List<RecastInstance> getActiveRecasts() {
        return new ArrayList<>(recastLookup.values());
    }

    /** One recast of the spell is used; the window closes when none are left. */
    public void decrementRecastCount(String spellId) {
        RecastInstance instance = recastLookup.get(spellId);
        if (instance != null && --instance.remainingRecasts <= 0) {
            removeRecast(instance, RecastResult.USED_ALL_RECASTS);
        }
    }

    public void removeRecast(RecastInstance instance, RecastResult result) {
        if (recastLookup.remove(instance.getSpellId()) != null) {
            triggerRecastComplete(instance, result);
        }
    }

    /** The window closed: the spell's cooldown starts. */
    public void triggerRecastComplete(RecastInstance instance, RecastResult result) {
        // The result goes unused in this stub; Iron's Spellbooks also hands it to the spell's
        // recast-finished hook.
        if (serverPlayer != null) {
            MagicManager.addCooldown(serverPlayer, SpellRegistry.getSpell(instance.getSpellId()), instance.getCastSource());
        }
    }

    /** A tick: windows count down and close when their time is up. */
    public void tick(int actualTicks) {
        for (RecastInstance instance : getActiveRecasts()) {
            instance.remainingTicks -= actualTicks;
            if (instance.remainingTicks <= 0) {
                removeRecast(instance, RecastResult.TIMEOUT);
            }
        }
    }
}
