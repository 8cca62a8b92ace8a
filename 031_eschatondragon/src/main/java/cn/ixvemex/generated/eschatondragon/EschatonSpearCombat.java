/*
 * Adds a true-damage strike scaled by the target's max health to Hoggeni spear melee hits, reaches
 * creative-mode players through a separate path, and keeps an owned spear through death. A plain
 * player attack with the spear in the main hand, made while FlightSpin reports no spin, triggers
 * the strike once the hit has landed. The strike is 2% of max health, raised by 30% against
 * players HumanSoulBlessing marks as dragons. Attacks on creative players skip the normal event
 * chain and call hurt directly with attack damage plus that share. On death the first spear the
 * player owns is stored in persistent data, and the Clone event after respawn hands it back.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "eschaton_dragon")
public final class EschatonSpearCombat {
    /**
     * For example, 500 max health gives a 10-point strike.
     */
    public static final float MAX_HEALTH_RATIO = 0.02F;

    /**
     * Raises the ratio against dragon players: 0.02 × 1.3 = 0.026.
     */
    public static final float DRAGON_TARGET_BONUS = 0.3F;

    private static final ResourceLocation PLAYER_ATTACK = ResourceLocation.withDefaultNamespace("player_attack");

    private static final String SOULBOUND_KEY = "eschaton_soulbound_spear";

    private EschatonSpearCombat() {}

    public static boolean isSpearMelee(DamageSource source) {
        if (!(source.getEntity() instanceof Player attacker)) return false;
        // A damage type with no registry key gives null, and the check fails.
        ResourceLocation id = source.typeHolder().unwrapKey()
                .map(key -> key.location())
                .orElse(null);
        return PLAYER_ATTACK.equals(id)
                && !FlightSpin.isSpinning(attacker)
                && attacker.getMainHandItem().is(GeneratedMod.HOGGENI_SPEAR.get());
    }

    public static void applyMaxHealthStrike(LivingEntity target, Entity owner) {
        // A hit that already killed the target gets no extra strike.
        if (!target.isAlive()) {
            return;
        }
        float ratio = MAX_HEALTH_RATIO;
        if (target instanceof Player targetPlayer && HumanSoulBlessing.isDragon(targetPlayer)) {
            ratio *= (1.0F + DRAGON_TARGET_BONUS);
        }
        GeneratedMod.trueDamageByMaxHealth(target, GeneratedMod.trueDamage(target.level(), owner), ratio);
    }

    @SubscribeEvent
    public static void spearMeleeStrike(LivingDamageEvent.Post event) {
        if (!isSpearMelee(event.getSource())) {
            return;
        }
        applyMaxHealthStrike(event.getEntity(), event.getSource().getEntity());
    }

    @SubscribeEvent
    public static void attackCreative(AttackEntityEvent event) {
        if (!((Object) event.getEntity() instanceof Player attacker)) return;
        if (!(event.getTarget() instanceof Player target) || !target.isCreative()) return;
        if (attacker == target) return;
        if (!attacker.getMainHandItem().is(GeneratedMod.HOGGENI_SPEAR.get())) return;
        // Uses the attacker's ATTACK_DAMAGE attribute value as the intended damage.
        hitCreative(attacker, target, (float)attacker.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public static void hitCreative(Player attacker, Player target, float intended) {
        if (target.level().isClientSide()) return;
        // 1.3 for dragon players, 1.0 otherwise; it scales both parts of the sum.
        float dragon = HumanSoulBlessing.isDragon(target) ? (1.0F + DRAGON_TARGET_BONUS) : 1.0F;
        // If EschatonBalance.health returns 100 and intended is 8: non-dragon 8 + 100 × 0.02 = 10;
        // dragon (8 + 2) × 1.3 = 13. Negative intended damage counts as 0.
        float damage = Math.max(0.0F, intended) * dragon
                + EschatonBalance.health(target.getMaxHealth()) * MAX_HEALTH_RATIO * dragon;
        target.hurt(GeneratedMod.trueDamage(target.level(), attacker), damage);
    }

    // Owned spears are stashed in persistent data on death and handed back on respawn.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void keepOnDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            // Spears whose owner id is not this player's UUID string are left alone.
            if (stack.is(GeneratedMod.HOGGENI_SPEAR.get())
                    && player.getStringUUID().equals(EschatonSpearItem.ownerId(stack))) {
                // One key holds one stack, so only the first owned spear is stashed; any others
                // stay in the inventory.
                player.getPersistentData().put(SOULBOUND_KEY, stack.copy().save(player.registryAccess()));
                // Cleared from the inventory so only the stashed copy remains.
                player.getInventory().setItem(i, ItemStack.EMPTY);
                break;
            }
        }
    }

    @SubscribeEvent
    public static void restoreOnRespawn(PlayerEvent.Clone event) {
        // Dimension changes also clone the player; only death clones restore.
        if (!event.isWasDeath()) return;
        CompoundTag data = event.getOriginal().getPersistentData();
        if (data == null || !data.contains(SOULBOUND_KEY)) return;
        ItemStack stack = ItemStack.parseOptional(
                event.getEntity().registryAccess(),
                data.getCompound(SOULBOUND_KEY));
        // Removed from both the old and the new player's data, so a later respawn cannot hand the
        // spear back again.
        data.remove(SOULBOUND_KEY);
        event.getEntity().getPersistentData().remove(SOULBOUND_KEY);
        if (stack.isEmpty()) return;
        event.getEntity().getInventory().add(stack);
        // The true flag shows the message as an overlay rather than in chat.
        event.getEntity().displayClientMessage(
                Component.translatable("eschaton_dragon.item.hoggeni_spear.soulbound_back"),
                true);
    }
}
