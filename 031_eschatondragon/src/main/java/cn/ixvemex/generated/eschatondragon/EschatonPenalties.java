/*
 * Two admin commands that penalize the player who runs them, plus an entity tick handler that
 * undoes one of them. expulsion_order makes neutral mobs within 20 blocks angry at the player and
 * records each one in a weak map with an expiry in the mob's own tickCount; after expiry the tick
 * handler removes the anger it caused unless the mob has been hurt. decay wears or repairs the
 * player's equipment depending on whether the decay curse is reversed. The map belongs to the
 * registered instance, and its weak keys let entries for mobs that are no longer referenced be
 * dropped.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** 惩罚命令：驱逐令（激怒附近的中立生物）与装备衰败。 */
public final class EschatonPenalties {
    private static final List<EquipmentSlot> WEARABLE_SLOTS = List.of(
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    );

    /**
     * expiresAt is measured against the mob's tickCount, not game time.
     */
    private record Provocation(UUID player, int expiresAt) {
    }

    private final Map<Mob, Provocation> provoked = new WeakHashMap<>();

    public static void register() {
        NeoForge.EVENT_BUS.register(new EschatonPenalties());
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("eschaton_penalty")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("expulsion_order").executes(context -> provoke(context.getSource().getPlayerOrException())))
                .then(Commands.literal("decay").executes(context -> decay(context.getSource().getPlayerOrException()))));
    }

    /** 每件可损坏的装备（四件护甲 + 主/副手）损耗 1 点耐久；衰败反转时改为修复 1 点。 */
    private int decay(ServerPlayer player) {
        // Dead, creative and spectator players are left alone, and the command returns 0 for them.
        if (!player.isAlive() || player.isCreative() || player.isSpectator()) return 0;
        boolean immortal = EschatonCurses.isDecayReversed(player);
        int touched = 0;
        for (EquipmentSlot slot : WEARABLE_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isDamageableItem()) continue;
            if (immortal) {
                if (stack.getDamageValue() > 0) {
                    stack.setDamageValue(stack.getDamageValue() - 1);
                    touched++;
                }
            } else {
                // May break the item when its durability runs out.
                stack.hurtAndBreak(1, player, slot);
                touched++;
            }
        }
        return touched;
    }

    private int provoke(ServerPlayer player) {
        if (!player.isAlive() || player.isCreative() || player.isSpectator()) return 0;
        if (EschatonCurses.isExpulsionReversed(player)) return 0;
        int count = 0;
        // The box is inflated by 20 and then filtered to squared distance ≤400, which leaves a
        // sphere of radius 20.
        for (Mob mob : player.serverLevel().getEntitiesOfClass(
                Mob.class,
                player.getBoundingBox().inflate(20.0D),
                candidate -> candidate instanceof NeutralMob && candidate.isAlive() && candidate.distanceToSqr(player) <= 400.0D
        )) {
            NeutralMob neutral = (NeutralMob) mob;
            Provocation previous = this.provoked.get(mob);
            // 不抢占真正的敌对仇恨。
            if (previous != null && mob.getTarget() != null && mob.getTarget() != player
                    && mob.getTarget().isAlive() && mob.distanceToSqr(mob.getTarget()) <= mob.distanceToSqr(player)
                    || previous == null && (mob.getTarget() != null || neutral.getPersistentAngerTarget() != null)) {
                continue;
            }
            neutral.setPersistentAngerTarget(player.getUUID());
            neutral.setRemainingPersistentAngerTime(40);
            mob.setTarget(player);
            // Example: a mob at tickCount 100 expires at 125 and is cleaned up on tick 126.
            this.provoked.put(mob, new Provocation(player.getUUID(), mob.tickCount + 25));
            count++;
        }
        return count;
    }

    /** 挑衅到期后，若生物未被攻击过，则撤销由挑衅造成的仇恨。 */
    @SubscribeEvent
    public void tick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) return;
        Provocation previous = this.provoked.get(mob);
        if (previous == null || mob.tickCount <= previous.expiresAt()) return;
        this.provoked.remove(mob);
        // The cast holds because only NeutralMob instances are ever put in the map.
        NeutralMob neutral = (NeutralMob) mob;
        // A mob that has been hurt keeps its anger; its map entry is already removed.
        if (mob.getLastHurtByMob() != null) return;
        // Clears anger only if it still points at the provoking player, leaving any later grudge
        // intact.
        if (previous.player().equals(neutral.getPersistentAngerTarget())) {
            neutral.setPersistentAngerTarget(null);
            neutral.setRemainingPersistentAngerTime(0);
        }
        if (mob.getTarget() != null && previous.player().equals(mob.getTarget().getUUID())) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
    }
}
