/*
 * Forge event hooks for thunder clouds and the healing suppression effect. Cloud entities are
 * registered with ThunderCloudEntity when they join a level. They are dropped when they leave or
 * when their server level unloads. Lightning bolts that ThunderCloudEntity claims are kept from
 * joining. Heals become zero while HealingSuppressionEffect is active, and entities that
 * ThunderCloudEntity reports as locked targets cannot teleport or use Items.f_42584_.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import cn.ixvemex.generated.idxianidxianaquapir.effects.HealingSuppressionEffect;
import cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "immortal_spells")
public final class ThunderCloudEvents {
    private ThunderCloudEvents() {
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ThunderCloudEntity cloud) {
            ThunderCloudEntity.track(cloud);
        } else if (event.getEntity() instanceof LightningBolt bolt
            && ThunderCloudEntity.swallowsVanillaBolt(bolt)) {
            // Cancelling the join keeps the bolt out of the level entirely.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof ThunderCloudEntity cloud) {
            ThunderCloudEntity.untrack(cloud);
        }
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level && !level.f_46443_) {
            ThunderCloudEntity.forgetLevel(level);
        }
    }

    /**
     * HIGHEST priority zeroes the amount before other listeners run, so DeadKingHealthCompat's
     * LOWEST listener treats it as no heal.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHeal(LivingHealEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (HealingSuppressionEffect.active(event.getEntity())) event.setAmount(0.0F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        // Removal is blocked only while m_6084_ holds, so the effect can still be cleared once it
        // is false.
        if (!event.getEntity().m_6084_()) return;
        if (event.getEffect() == XianEffects.HEALING_SUPPRESSION.get()) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTeleport(EntityTeleportEvent event) {
        // Running at HIGHEST cancels the teleport before later listeners act on it.
        if (ThunderCloudEntity.isLockedTarget(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPearlUse(PlayerInteractEvent.RightClickItem event) {
        if (!ThunderCloudEntity.isLockedTarget(event.getEntity())) return;
        // Only right-clicks with Items.f_42584_ are blocked; other items still work for locked
        // targets.
        if (event.getItemStack().m_150930_(Items.f_42584_)) event.setCanceled(true);
    }
}
