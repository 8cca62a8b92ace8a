/*
 * Forge event handlers for the legendary wither skills, in two groups. Eating during erosion
 * queues a give-back amount per player in PENDING. At the end of that server tick, the queued
 * hunger and saturation are subtracted, so the food applies in full first and is then cut back.
 * The LivingHurtEvent handlers rescale damage. The barrier handlers ask BombingBarrierEntity
 * whether a victim is inside a barrier and whether a teleport crosses one, and let every level's
 * barriers contain entities each tick.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.legendary;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.LegendaryWither;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ShadowlessEscape;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 传奇凋零技能的独立事件监听。
 * <p>覆盖：侵蚀期间进食恢复减半、传奇凋零该类伤害固定为 25 点、
 * 轰炸屏障内伤害加倍、轰炸屏障封锁传送与每 Tick 收纳。
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class LegendaryWitherSkillEvents {

    /** 玩家持久化数据中的标记：侵蚀结束的游戏时刻。 */
    public static final String FOOD_UNTIL_KEY = "LegendaryWitherErosionFoodUntil";

    /**
     * Maps a player UUID to [hunger to take back, saturation to take back]. Entries exist only
     * between a finished meal and the next tick end.
     */
    private static final Map<UUID, float[]> PENDING = new HashMap<>();

    private LegendaryWitherSkillEvents() {
    }

    /** 进食结束：侵蚀期间不立即扣减，只累积该玩家应扣回的饥饿值与饱和度。 */
    @SubscribeEvent
    public static void onFinishUsingFood(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }
        ItemStack stack = event.getItem();
        FoodProperties food = stack.getFoodProperties(player);
        if (food == null) {
            return;
        }
        // Reading a missing long from the persistent tag gives 0, so players never hit by erosion
        // always return here.
        long until = player.getPersistentData().m_128454_(FOOD_UNTIL_KEY);
        if (until <= player.m_9236_().m_46467_()) {
            return;
        }
        float[] pending = PENDING.computeIfAbsent(player.m_20148_(), ignore -> new float[2]);
        // Amounts add up over several meals in one tick. A food value of 6 with a saturation
        // modifier of 0.6 queues 3 hunger and 3.6 saturation.
        pending[0] += food.m_38744_() / 2.0F;
        pending[1] += food.m_38744_() * food.m_38745_();
    }

    /** 每 Tick 末统一扣回累积的恢复量，只遍历累积表。 */
    @SubscribeEvent
    public static void onServerTickEnd(TickEvent.ServerTickEvent event) {
        // Settles only in the END phase, after that tick's meals have been recorded.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        if (PENDING.size() > 0) {
            applyPending(event);
        }
    }

    private static void applyPending(TickEvent.ServerTickEvent event) {
        // The map is copied and cleared before applying. Amounts queued for players who are no
        // longer online are not carried over.
        Map<UUID, float[]> snapshot = new HashMap<>(PENDING);
        PENDING.clear();
        snapshot.forEach((uuid, amount) -> {
            // Players who are offline by now are skipped, and their queued amount is dropped with
            // the snapshot.
            ServerPlayer player = event.getServer().m_6846_().m_11259_(uuid);
            if (player == null) {
                return;
            }
            LegendarySkillCombat.runSafely("侵蚀进食减半结算", () -> {
                // The hunger amount is truncated only here, after summing. Two meals queuing 2.5
                // each take back 5, while one such meal takes back 2. Both results are clamped at
                // zero.
                player.m_36324_().m_38705_(Math.max(0, player.m_36324_().m_38702_() - (int) amount[0]));
                player.m_36324_().m_38717_(Math.max(0.0F, player.m_36324_().m_38722_() - amount[1]));
            });
        });
    }

    /** 传奇凋零造成的该类伤害：直接覆写为 25 点。 */
    @SubscribeEvent
    public static void onLegendarySkullDamage(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        // Only this one damage type counts, and only when the source's attributed entity is a
        // LegendaryWither. Any earlier change to the amount is overwritten.
        if (!source.m_276093_(DamageTypes.f_268641_)) {
            return;
        }
        if (!(source.m_7639_() instanceof LegendaryWither)) {
            return;
        }
        event.setAmount(25.0F);
    }

    /** 轰炸屏障内的实体受到的伤害翻倍。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBarrierDamage(LivingHurtEvent event) {
        // HIGH priority runs before onLegendarySkullDamage at normal priority, so that handler's
        // fixed 25 replaces the doubled amount. Other normal-priority handlers see the doubled
        // value.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) {
            return;
        }
        if (BombingBarrierEntity.containsAny(victim)) {
            event.setAmount(event.getAmount() * 2.0F);
        }
    }

    /** 取消穿越轰炸屏障的传送。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBarrierTeleport(EntityTeleportEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof Player player && ShadowlessEscape.isActive(player)) {
            // 无影逃脱激活中的玩家不受限制。
            return;
        }
        // HIGHEST priority cancels the teleport before lower-priority listeners see it. The check
        // uses the event's start and target positions.
        if (BombingBarrierEntity.teleportCrosses(event.getEntity().m_9236_(), event.getPrev(), event.getTarget())) {
            event.setCanceled(true);
        }
    }

    /** 每 Tick 末让各维度的屏障收纳其中的实体。 */
    @SubscribeEvent
    public static void onBarrierContainTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Every server level is passed to containAll at the end of every tick.
        for (ServerLevel level : event.getServer().m_129785_()) {
            BombingBarrierEntity.containAll(level);
        }
    }
}
