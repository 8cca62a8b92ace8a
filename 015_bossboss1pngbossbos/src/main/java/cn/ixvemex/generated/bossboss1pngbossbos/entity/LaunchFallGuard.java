/*
 * Cancels fall damage once per entity after protect registers it, until a given game time, and
 * clears entries lazily.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "boss_boss_1_png_boss_bos")
public final class LaunchFallGuard {
    /**
     * Keyed by entity id, with the last protected game time as the value; protection still applies
     * at exactly that time, since removal needs now > until.
     */
    private static final Map<Integer, Long> PROTECTED =
            new ConcurrentHashMap<>();

    private LaunchFallGuard() {}

    public static void protect(Entity entity, long untilGameTime) {
        PROTECTED.put(entity.m_19879_(), untilGameTime);
        // Prune expired entries once the map grows
        if (PROTECTED.size() > 96 && entity.m_9236_() instanceof ServerLevel level) {
            long now = level.m_46467_();
            PROTECTED.entrySet().removeIf(entry -> now > entry.getValue());
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel)) return;
        Integer id = event.getEntity().m_19879_();
        Long until = PROTECTED.get(id);
        if (until == null) return;
        if (event.getEntity().m_9236_() instanceof ServerLevel level
                && level.m_46467_() > until) {
            PROTECTED.remove(id);
            return;
        }
        // The entry is consumed by the first fall, so a second fall takes damage.
        PROTECTED.remove(id);
        event.setDistance(0f);
        event.setDamageMultiplier(0f);
        event.getEntity().m_183634_();
    }
}
