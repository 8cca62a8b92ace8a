/*
 * Undoes one kind of health jump on dead_king entities from irons_spellbooks, on the server only.
 * afterHealthLimitRestored records the health before the jump, half of m_21233_, and an expiry two
 * ticks ahead. At the end of each later level tick, afterLevelTick sets health back if it landed
 * on that half value. A positive heal in between drops the record, so real healing is kept.
 * Records sit in one static map shared by all levels.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "immortal_spells")
public final class DeadKingHealthCompat {
    /**
     * expires is a level m_46467_ tick; health is the value to restore; restoredHalf is where a
     * jump must land to count.
     */
    private record Snapshot(float health, float restoredHalf, long expires) {}
    private static final Map<LivingEntity, Snapshot> RESTORED = new IdentityHashMap<>();

    private DeadKingHealthCompat() {
    }

    public static void afterHealthLimitRestored(LivingEntity entity, float healthBefore) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (entity.m_9236_().f_46443_ || id == null || !id.m_135827_().equals("irons_spellbooks") || !id.m_135815_().equals("dead_king")) {
            return;
        }
        // Example: m_21233_ 600 and healthBefore 40 give restoredHalf 300; a second call for the
        // same entity overwrites the record.
        RESTORED.put(
            entity,
            new Snapshot(healthBefore, entity.m_21233_() * 0.5f, entity.m_9236_().m_46467_() + 2L)
        );
    }

    /**
     * LOWEST priority reads the amount after other listeners change it, so a heal zeroed earlier
     * keeps the record.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLegitimateHealing(LivingHealEvent event) {
        if (event.getAmount() > 0.0f) {
            RESTORED.remove(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void afterLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_) {
            return;
        }
        // Entities that report m_213877_ are dropped; entities in another level wait for that
        // level's tick.
        RESTORED.entrySet().removeIf(entry -> {
            LivingEntity entity = entry.getKey();
            if (entity.m_213877_()) return true;
            if (entity.m_9236_() != event.level) return false;
            Snapshot snapshot = entry.getValue();
            // Health must have risen and sit within 0.01 of restoredHalf, e.g. 300.005 with
            // restoredHalf 300 is set back to 40.
            if (entity.m_21223_() > snapshot.health() + 0.001f
                && Math.abs(entity.m_21223_() - snapshot.restoredHalf()) < 0.01f) {
                entity.m_21153_(snapshot.health());
                return true;
            }
            return event.level.m_46467_() >= snapshot.expires();
        });
    }
}
