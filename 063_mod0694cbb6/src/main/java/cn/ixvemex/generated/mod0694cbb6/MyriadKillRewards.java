/*
 * Counts a player's kills of non-player living entities and gives summon items at milestones.
 * confirmedDeath marks each victim with COUNTED so it is counted once per life, and newLife
 * removes that mark. The count lives in the player's PlayerPersisted subtag. Every 1,000th kill
 * gives MYRIAD_SUMMON, and every 10,000th also gives MYRIAD_DAO_SUMMON.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;

public final class MyriadKillRewards {
    public static final String KILLS = "BrainholeMyriadRewardKills";
    private static final String COUNTED = "BrainholeMyriadRewardCounted";

    public static boolean milestone(long kills, long interval) {
        // Example: 2000 with interval 1000 is true; 0 is never a milestone.
        return kills > 0L && kills % interval == 0L;
    }

    public static void newLife(LivingEntity victim) {
        victim.getPersistentData().m_128473_(COUNTED);
    }

    public static void confirmedDeath(LivingEntity victim, DamageSource source) {
        // Skips victims that are players, armor stands or HatredMirrorEntity, victims already
        // counted, and levels whose f_46443_ flag is set.
        if (victim.m_9236_().f_46443_ || victim instanceof Player || victim instanceof ArmorStand
                || victim instanceof HatredMirrorEntity || victim.getPersistentData().m_128471_(COUNTED)) return;

        // The attacker is resolved in order: the absolute damage service, then the sword spirit
        // owner.
        LivingEntity attacker = AbsoluteDamageService.attacker(source);
        if (attacker == null) attacker = SwordSpiritTechniqueService.independentOwner(source);
        // A victim-recorded attacker is used only when the source names no entity and the tick gap
        // is 0 to 100.
        if (attacker == null && source.m_7639_() == null && source.m_7640_() == null) {
            int elapsed = victim.f_19797_ - victim.m_21213_();
            if (elapsed >= 0 && elapsed <= 100) attacker = victim.m_21188_();
        }
        // Only a real ServerPlayer that is not a FakePlayer and not the victim itself earns a
        // kill.
        if (!(attacker instanceof ServerPlayer player) || attacker instanceof FakePlayer
                || attacker == victim) return;

        // The flag is set before counting, so a repeated call for the same death returns early.
        victim.getPersistentData().m_128379_(COUNTED, true);
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");
        // A negative stored count is treated as 0, and at Long.MAX_VALUE counting stops.
        long count = Math.max(0L, persisted.m_128454_(KILLS));
        if (count == Long.MAX_VALUE) return;
        count++;
        persisted.m_128356_(KILLS, count);
        // The updated subtag is stored back under the root.
        root.m_128365_("PlayerPersisted", persisted);

        if (milestone(count, 1000L))
            give(player, GeneratedMod.MYRIAD_SUMMON.get(), count);
        // Kill 10,000 meets both milestones, so both items are given.
        if (milestone(count, 10_000L))
            give(player, GeneratedMod.MYRIAD_DAO_SUMMON.get(), count);
    }

    private static void give(ServerPlayer player, Item item, long count) {
        ItemStack reward = new ItemStack(item);
        // If the inventory call reports failure, the stack is dropped via m_36176_; any resulting
        // item entity gets the player's UUID and m_32061_.
        if (!player.m_150109_().m_36054_(reward)) {
            ItemEntity drop = player.m_36176_(reward, false);
            if (drop != null) {
                drop.m_266426_(player.m_20148_());
                drop.m_32061_();
            }
        }
        player.m_5661_(Component.m_237110_(
                "message.slashblade_brainhole_sa_se.myriad_kill_reward", count, item.m_41466_()), false);
    }

    private MyriadKillRewards() {}
}
