/*
 * Every fifth tick of a living entity on the server, reads the block it stands on; if that is a
 * soul meteorite block, passes the entity to SoulMeteoriteBlock.applyContactVulnerability.
 * Entities that already have the vulnerability effect are skipped.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Scans living entities for contact with a soul meteorite block and applies its contact-vulnerability debuff. */
public final class SoulMeteoriteContactHandler {

    public static final int SCAN_INTERVAL_TICKS = 5;

    private SoulMeteoriteContactHandler() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide()) {
            return;
        }
        // This uses the entity's own tickCount, so entities spawned on different ticks are scanned
        // on staggered ticks. For example, 10 passes, while 11 to 14 return.
        if (living.tickCount % SCAN_INTERVAL_TICKS != 0) {
            return;
        }
        if (living.getEffect(GeneratedMod.VULNERABILITY) != null) {
            return;
        }
        BlockPos standingOn = living.getOnPosLegacy();
        BlockState state = living.level().getBlockState(standingOn);
        if (state.is(GeneratedMod.SOUL_METEORITE_BLOCK.get())) {
            SoulMeteoriteBlock.applyContactVulnerability(living.level(), living);
        }
    }
}
