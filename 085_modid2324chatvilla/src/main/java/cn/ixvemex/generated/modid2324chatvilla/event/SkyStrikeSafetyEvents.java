/*
 * Forge event handlers that keep sky-strike damage off players and, depending on config, off
 * villagers. Each damage handler first asks VillagerSkyStrikeManager whether the explosion or
 * damage source belongs to a sky strike, and returns early if it does not. Explosions are filtered
 * when they detonate, and hurt events are cancelled as a second check for any damage that still
 * lands. Villagers joining a level are handed to the same manager so it can restore abandoned
 * ones.
 */
package cn.ixvemex.generated.modid2324chatvilla.event;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.follow.VillagerSkyStrikeManager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mod_id_2_3_24_chat_villa", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkyStrikeSafetyEvents {

    private SkyStrikeSafetyEvents() {
    }

    /**
     * 空袭爆炸在结算阶段直接把所有玩家从受害列表剔除；
     * 配置不允许伤害村民时，村民也一并剔除。
     */
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!VillagerSkyStrikeManager.INSTANCE.isSkyStrikeBlast(event.getExplosion().m_46077_())) {
            return;
        }
        // Players are removed from every sky-strike blast. The villager filter reads the config on
        // each detonation, so a config change takes effect on the next blast.
        event.getAffectedEntities().removeIf(e -> e instanceof Player);
        if (!VDConfig.SKY_STRIKE_HURT_VILLAGERS.get()) {
            event.getAffectedEntities().removeIf(e -> e instanceof Villager);
        }
    }

    /**
     * 兜底：空袭造成的伤害不落到玩家、正在飞行的村民，
     * 以及（配置不允许时）村民身上。
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!VillagerSkyStrikeManager.INSTANCE.isSkyStrikeBlast(event.getSource())) {
            return;
        }
        // The checks run in order: players first, then flying villagers, then the config. A flying
        // villager is protected even when SKY_STRIKE_HURT_VILLAGERS is true. Any other entity that
        // is not a player or a villager takes the damage normally.
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player) {
            event.setCanceled(true);
            return;
        }
        if (VillagerSkyStrikeManager.INSTANCE.isFlying(victim.m_20148_())) {
            event.setCanceled(true);
            return;
        }
        if (victim instanceof Villager && !VDConfig.SKY_STRIKE_HURT_VILLAGERS.get()) {
            event.setCanceled(true);
        }
    }

    /**
     * 服务端有村民加入世界时，交给空袭管理器回收被遗弃的空袭村民。
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Joins on a level whose f_46443_ flag is set are ignored, so only the other side reaches
        // the manager.
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof Villager villager) {
            VillagerSkyStrikeManager.INSTANCE.reviveAbandonedShell(villager);
        }
    }
}
