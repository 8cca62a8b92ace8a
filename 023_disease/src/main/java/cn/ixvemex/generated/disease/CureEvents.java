/*
 * Handles the end of item use by players. When the finished item is one of two specific items, it
 * clears the mod's flu, food-poisoning and night-blindness effects, ends vomiting, adjusts vitamin
 * A and removes related vanilla effects. onItemFinish filters the event and picks the enchanted
 * flag. cureAll records which states were present before removing anything, then uses that record
 * to limit vanilla-effect removal and to build the purge byte sent to the client. A sound plays
 * only when something was actually cured.
 */
package cn.ixvemex.generated.disease;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 治愈食物的消耗事件：吃下金苹果后清除流感、食物中毒、夜盲与催吐状态，并调整维生素A。
 *
 * <p>附魔金苹果：除治疗外，还把维 A 补满到 100。</p>
 */
@Mod.EventBusSubscriber(modid = DiseaseMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CureEvents {
    private CureEvents() {
    }

    /** 可治病的食物：金苹果、附魔金苹果。 */
    public static final Set<Item> CURE_FOODS = Set.of(Items.f_42436_, Items.f_42437_);

    // 清除标记位，随治愈包发往客户端
    static final byte PURGE_FLU = 1;
    static final byte PURGE_POISON = 2;
    static final byte PURGE_NIGHT_BLINDNESS = 4;

    @SubscribeEvent
    public static void onItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        if (!FluConfig.GOLDEN_APPLE_CURE_ENABLED.get()) return;

        Item item = event.getItem().m_41720_();
        // Only the two items below continue and any other finished item returns, so this flag
        // alone decides between the full and the partial vitamin A restore.
        boolean enchanted;
        if (item == Items.f_42436_) {
            enchanted = false;
        } else if (item == Items.f_42437_) {
            enchanted = true;
        } else {
            return;
        }

        if (cureAll(player, enchanted)) {
            // 真的治好了（原本有病/在吐/夜盲）才有声效；健康人吃金苹果不放声
            playCureSound(player, level);
        }
    }

    /**
     * 清除所有急性状态。
     *
     * @param fullCure true 时无论是否夜盲都把维 A 补满；
     *                 false 则只在夜盲时把维 A 抬到该玩家的恢复阈值。
     * @return 原本是否"有病"（有流感/食物中毒/夜盲/在吐）——用于调用方决定是否播放音效。
     */
    private static boolean cureAll(Player player, boolean fullCure) {
        // All four states are read before anything is removed; reading them afterwards would
        // always see a healthy player and skip the sound, the vanilla-effect cleanup and the purge
        // bits.
        boolean hadFlu = player.m_21023_(DiseaseMod.INFLUENZA.get());
        boolean hadPoison = player.m_21023_(DiseaseMod.FOOD_POISONING.get());
        boolean hadNightBlindness = player.m_21023_(DiseaseMod.NIGHT_BLINDNESS.get());
        boolean wasVomiting = FoodEvents.isVomiting(player.m_20148_());
        boolean wasIll = hadFlu || hadPoison || hadNightBlindness || wasVomiting;

        // 1) 移除流感
        player.m_21195_(DiseaseMod.INFLUENZA.get());
        // 2) 移除食物中毒
        player.m_21195_(DiseaseMod.FOOD_POISONING.get());
        // 3) 结束催吐状态
        FoodEvents.endVomiting(player.m_20148_());
        // 4) 重置维生素A：
        //    - fullCure（附魔金苹果）→ 补满
        //    - 普通金苹果 → 只在夜盲时把维A抬到恢复阈值；否则不动
        if (fullCure) {
            VitaminA.set(player, 100F);
        } else if (hadNightBlindness) {
            float cur = VitaminA.get(player);
            // This raises the value but never lowers it: if the threshold were 30, a current 10
            // becomes 30 while 80 stays 80.
            VitaminA.set(player, Math.max(cur, VitaminA.cureThreshold(player)));
        }
        // 夜盲与其他急性病一起清除
        player.m_21195_(DiseaseMod.NIGHT_BLINDNESS.get());

        // 一并移除各病症附带的原版效果；按 amplifier 判断，
        // 只删除不超过本 mod 所施加等级的效果，更强的同类效果保留。
        if (hadFlu) {
            // Caps differ by illness: an f_19599_ effect at amplifier 2 is removed when flu was
            // present but kept if only poisoning was, since that branch caps at 1.
            removeIfManaged(player, MobEffects.f_19599_, 2);
            removeIfManaged(player, MobEffects.f_19597_, 0);
            removeIfManaged(player, MobEffects.f_19612_, 0);
        }
        if (hadPoison) {
            removeIfManaged(player, MobEffects.f_19599_, 1);
            removeIfManaged(player, MobEffects.f_19597_, 0);
            removeIfManaged(player, MobEffects.f_19604_, 0);
        }
        if (hadNightBlindness) {
            removeIfManaged(player, MobEffects.f_19610_, 0);
        }

        // 通知流感逻辑治愈已完成
        FluEvents.afterCure(player);

        // 把本次清除的急性状态同步给玩家客户端。
        // 只在本次 cure 真的清掉了对应急性状态时才置位。
        if (player instanceof ServerPlayer sp) {
            // Zero means no effect was purged; vomiting alone sets no bit.
            byte purge = 0;
            if (hadFlu) purge |= PURGE_FLU;
            if (hadPoison) purge |= PURGE_POISON;
            if (hadNightBlindness) purge |= PURGE_NIGHT_BLINDNESS;
            FluNetwork.sendCured(sp, purge);
        }

        return wasIll;
    }

    private static void playCureSound(Player player, Level level) {
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_,
            SoundSource.PLAYERS, 1F, 1F);
    }

    /**
     * 若当前 {@code effect} 的 amplifier 不超过 {@code managedAmplifier}，就 remove——
     * 避免误删更高等级的同类效果；玩家没有该效果时直接跳过。
     */
    private static void removeIfManaged(Player player, MobEffect effect, int managedAmplifier) {
        MobEffectInstance inst = player.m_21124_(effect);
        // With a cap of 0, an instance at amplifier 0 is removed while one at amplifier 1 is kept;
        // an effect the player lacks gives null and is skipped.
        if (inst != null && inst.m_19564_() <= managedAmplifier) {
            player.m_21195_(effect);
        }
    }
}
