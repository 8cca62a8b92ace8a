/*
 * Turns eating into a food-poisoning risk and plays out its symptoms on the server. When a player
 * finishes a junk or raw-meat item, onItemFinish rolls that category's configured percent, and
 * infectFoodPoisoning applies the effect for a random number of seconds along with companion
 * effects. While a player is poisoned, onUseItemStart cancels eating anything except potions and
 * cure foods. onPlayerTick advances the shared VOMITING countdown on every tick, then once a
 * second refreshes symptoms and may call vomit, which seeds that countdown; the map is keyed by
 * player UUID and is cleared on logout, on respawn, or when tickVomiting ends a vomit early.
 */
package cn.ixvemex.generated.disease;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * 食源性感染：吃垃圾食物或生肉（有概率，可配置）触发【食物中毒】；
 * 持续一段时间（可配置），持续期间随机呕吐（粒子 + 音效 + 扣饥饿值 + 掉血，数值可配置）；
 * 持续期间无胃口——进食会被取消，药水与治愈食物除外。
 * <p>
 * 触发：玩家吃完食物（{@link LivingEntityUseItemEvent.Finish}）时判定是否中毒；
 * 无胃口：{@link LivingEntityUseItemEvent.Start} 取消；
 * 呕吐：服务端 {@link #VOMITING} 计时 + {@link FluNetwork} 通知客户端。
 */
@Mod.EventBusSubscriber(modid = "disease", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FoodEvents {

    /** 垃圾/不卫生食物。 */
    private static final Set<Item> JUNK_FOODS =
            Set.of(Items.f_42583_, Items.f_42591_, Items.f_42529_);

    /** 生肉：未煮熟食用可能食物中毒。 */
    private static final Set<Item> RAW_MEATS = Set.of(
            Items.f_42579_, Items.f_42485_, Items.f_42581_, Items.f_42658_, Items.f_42697_);

    /** 呕吐粒子（墨绿）。 */
    private static final Vector3f VOMIT_GREEN = new Vector3f(0.16F, 0.42F, 0.10F);

    /** 服务端呕吐计时：玩家 UUID → 剩余 ticks。 */
    private static final Map<UUID, Integer> VOMITING = new ConcurrentHashMap<>();

    /** 结束该玩家的呕吐计时。 */
    public static void endVomiting(UUID id) {
        VOMITING.remove(id);
    }

    /** 该玩家是否正在呕吐。 */
    public static boolean isVomiting(UUID id) {
        return VOMITING.containsKey(id);
    }

    private FoodEvents() {
    }

    /** 吃完食物：按食物类型（垃圾食物 / 生肉）取各自中毒概率（配置），命中则中毒。 */
    @SubscribeEvent
    public static void onItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;

        ItemStack stack = event.getItem();
        if (!stack.m_41614_()) return; // 只对食物判定
        Item item = stack.m_41720_();

        int chance; // 该食物的感染概率（整数%）
        // Junk is tested before raw meat, so an item listed in both would use the junk chance; any
        // other edible item never poisons.
        if (JUNK_FOODS.contains(item)) {
            chance = FluConfig.FP_JUNK_CHANCE_PERCENT.get();
        } else if (RAW_MEATS.contains(item)) {
            chance = FluConfig.FP_RAW_MEAT_CHANCE_PERCENT.get();
        } else {
            return; // 其他食物不会触发
        }
        if (FluEvents.roll(level, chance)) {
            infectFoodPoisoning(player, level);
        }
    }

    /** 在配置的持续秒区间内随机持续时间，施加食物中毒并同步症状。 */
    private static void infectFoodPoisoning(Player player, Level level) {
        int lo = Math.min(FluConfig.FP_MIN_DURATION_SECONDS.get(), FluConfig.FP_MAX_DURATION_SECONDS.get());
        int hi = Math.max(FluConfig.FP_MIN_DURATION_SECONDS.get(), FluConfig.FP_MAX_DURATION_SECONDS.get());
        // Taking the min and max of the two settings tolerates a minimum above the maximum, and
        // the bound hi - lo + 1 keeps hi reachable: settings of 30 and 60 give a bound of 31 and
        // 30 to 60 seconds.
        int seconds = lo + level.m_213780_().m_188503_(hi - lo + 1);
        // Durations are converted to ticks at 20 per second, the same rate onPlayerTick uses for
        // its once-a-second work.
        FluEvents.forceApply(player, newFoodPoisoningInstance(seconds * 20, 0));
        syncSymptoms(player, seconds * 20);
    }

    /** 新建食物中毒实例并清空 cure-items，使其无法被常规解毒物品解除。 */
    private static MobEffectInstance newFoodPoisoningInstance(int durationTicks, int amplifier) {
        MobEffectInstance i = new MobEffectInstance(DiseaseMod.FOOD_POISONING.get(), durationTicks, amplifier, false, true);
        // With an empty curative list, no item that removes effects by matching this list can
        // remove this instance.
        i.setCurativeItems(Collections.emptyList());
        return i;
    }

    // ===== 无胃口：取消进食（药水与治愈食物除外）=====

    /** 中毒中尝试吃东西：取消本次食用。药水与治愈食物不受影响。 */
    @SubscribeEvent
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // 创造/旁观模式不取消进食
        if (player.m_7500_() || player.m_5833_()) return;
        ItemStack stack = event.getItem();
        if (!stack.m_41614_()) return;
        if (stack.m_41720_() instanceof PotionItem) return; // 药水放行
        // Cure foods are let through only while GOLDEN_APPLE_CURE_ENABLED is on, because
        // isCureFood checks that setting first.
        if (isCureFood(stack)) return;                      // 治愈食物放行
        // The cheap item checks run before the effect lookup; a player without food poisoning eats
        // normally.
        if (!player.m_21023_(DiseaseMod.FOOD_POISONING.get())) return; // 没中毒不干预
        // Cancellation happens on whichever side fired the event, while the no-appetite message is
        // shown only in the f_46443_ branch.
        event.setCanceled(true);
        if (player.m_9236_().f_46443_) {
            FluClientHandler.showNoAppetite();
        }
    }

    /** 治愈功能开启时，该物品是否为治愈食物。 */
    public static boolean isCureFood(ItemStack stack) {
        return FluConfig.GOLDEN_APPLE_CURE_ENABLED.get() && CureEvents.CURE_FOODS.contains(stack.m_41720_());
    }

    // ===== 持续：随机呕吐 =====

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        Level level = player.m_9236_();
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) return;

        // 呕吐计时必须在一切短路之前推进
        tickVomiting(sp);

        // 创造/旁观模式下跳过结算，不清除中毒效果
        if (player.m_7500_() || player.m_5833_()) return;
        // Creative and spectator players keep the countdown running above but skip the symptom
        // refresh and new vomiting; past this point only every 20th tick continues.
        if (player.f_19797_ % 20 != 0) return; // 按秒结算

        MobEffectInstance fp = player.m_21124_(DiseaseMod.FOOD_POISONING.get());
        if (fp == null) return;

        // Refreshing with the remaining duration m_19557_ each second keeps the companion effects
        // lined up with what is left of the poisoning.
        syncSymptoms(player, fp.m_19557_());

        // A new vomit cannot start while one is counting down or while m_5803_ is true, the same
        // condition that makes tickVomiting end a vomit early.
        if (player.m_5803_() || VOMITING.containsKey(player.m_20148_())) return;

        if (FluEvents.roll(level, FluConfig.FP_VOMIT_CHANCE_PERCENT.get())) {
            vomit(sp);
        }
    }

    /** 服务端呕吐计时：到 0 结束；玩家被移除、睡觉或不再中毒时立即结束。计时期间每 2 tick 补一次粒子。 */
    private static void tickVomiting(ServerPlayer player) {
        UUID id = player.m_20148_();
        Integer left = VOMITING.get(id);
        if (left == null) return;
        // These ending conditions drop the entry without spawning particles, so an interrupted
        // vomit stops its effects at once.
        if (player.m_213877_() || player.m_5803_() || player.m_21124_(DiseaseMod.FOOD_POISONING.get()) == null) {
            VOMITING.remove(id);
            return;
        }
        // Example: vomit stores 60 for 3 seconds; the next tick leaves 59 and spawns nothing, 58
        // spawns particles, and the tick that reaches 0 removes the entry but still spawns, since
        // 0 is even.
        left--;
        if (left <= 0) {
            VOMITING.remove(id);
        } else {
            VOMITING.put(id, left);
        }
        if (left % 2 == 0) {
            spawnVomitParticles(player);
        }
    }

    /** 在玩家嘴前方生成少量呕吐粒子。 */
    private static void spawnVomitParticles(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        // The spot is 0.55 blocks ahead along only the x and z parts of the look vector and 0.28
        // below the m_20188_ height; vomit uses the same formula.
        double x = player.m_20185_() + look.f_82479_ * 0.55;
        double y = player.m_20188_() - 0.28;
        double z = player.m_20189_() + look.f_82481_ * 0.55;
        level.m_8767_(new DustParticleOptions(VOMIT_GREEN, 1.15F), x, y, z, 3, 0.1, 0.08, 0.1, 0.015);
        level.m_8767_(ParticleTypes.f_123764_, x, y, z, 1, 0.1, 0.06, 0.1, 0.05);
    }

    /** 呕吐一次：开始倒计时，播放粒子与音效，扣饥饿值和生命值（可配置），并通知客户端。 */
    private static void vomit(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        // 呕吐持续时间（秒，配置可调）
        int lo = Math.min(FluConfig.FP_VOMIT_MIN_DURATION_SECONDS.get(), FluConfig.FP_VOMIT_MAX_DURATION_SECONDS.get());
        int hi = Math.max(FluConfig.FP_VOMIT_MIN_DURATION_SECONDS.get(), FluConfig.FP_VOMIT_MAX_DURATION_SECONDS.get());
        int seconds = lo + level.m_213780_().m_188503_(hi - lo + 1);
        int ticks = seconds * 20;
        VOMITING.put(player.m_20148_(), ticks);

        Vec3 look = player.m_20154_();
        double x = player.m_20185_() + look.f_82479_ * 0.55;
        double y = player.m_20188_() - 0.28;
        double z = player.m_20189_() + look.f_82481_ * 0.55;
        level.m_8767_(new DustParticleOptions(VOMIT_GREEN, 1.15F), x, y, z, 18, 0.16, 0.12, 0.16, 0.015);
        level.m_8767_(ParticleTypes.f_123764_, x, y, z, 7, 0.12, 0.08, 0.12, 0.05);
        level.m_8767_(ParticleTypes.f_123759_, x, y, z, 2, 0.1, 0.06, 0.1, 0.01);

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12388_, SoundSource.PLAYERS, 0.9F, 0.55F);

        // 每次呕吐的饥饿值与生命值消耗（0 = 关闭）
        FoodData food = player.m_36324_();
        int hungerCost = FluConfig.FP_VOMIT_HUNGER_COST.get();
        if (hungerCost > 0) {
            // Hunger is clamped at zero: with 5 food and a cost of 3 it becomes 2, and with a cost
            // of 8 it becomes 0.
            food.m_38705_(Math.max(0, food.m_38702_() - hungerCost));
        }
        int healthCost = FluConfig.FP_VOMIT_HEALTH_COST.get();
        if (healthCost > 0) {
            player.m_6469_(level.m_269111_().m_269425_(), healthCost);
        }

        // 通知该玩家客户端：呕吐持续总 ticks
        FluNetwork.sendVomit(player, ticks);
    }

    // ===== 清理呕吐计时 =====

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing on logout keeps the map from holding entries for absent players and stops a
        // rejoining player from resuming an old countdown.
        VOMITING.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        VOMITING.remove(event.getEntity().m_20148_());
    }

    /** 按食物中毒剩余时长补齐伴随症状。 */
    private static void syncSymptoms(Player player, int fpDuration) {
        // Three companion effects are topped up to the given ticks, the first at amplifier 1 and
        // the other two at 0.
        FluEvents.topUpSymptom(player, MobEffects.f_19599_, 1, fpDuration);
        FluEvents.topUpSymptom(player, MobEffects.f_19597_, 0, fpDuration);
        FluEvents.topUpSymptom(player, MobEffects.f_19604_, 0, fpDuration);
    }
}
