package cn.ixvemex.generated.netherarmy;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Registered by name only. Plainest reading: the Overlord and its faction are never hostile to each
 * other; a target change between them is cancelled (README).
 */
public final class OverlordHostilityHandler {
    private OverlordHostilityHandler() {
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null new target means the target is being cleared, and that is never cancelled.
        if (event.getNewAboutToBeSetTarget() == null) return;
        // Both directions are checked, so neither the Overlord nor a faction member can pick the
        // other as a target.
        boolean overlordOnFaction = event.getEntity() instanceof OverlordWitherBoss
                && WitherFactionRoster.isMember(event.getNewAboutToBeSetTarget());
        boolean factionOnOverlord = event.getNewAboutToBeSetTarget() instanceof OverlordWitherBoss
                && WitherFactionRoster.isMember(event.getEntity());
        if (overlordOnFaction || factionOnOverlord) {
            // Cancelling the event leaves the mob's previous target in place.
            event.setCanceled(true);
        }
    }
}
