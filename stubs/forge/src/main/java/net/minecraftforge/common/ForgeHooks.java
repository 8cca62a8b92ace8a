// Stand-in for Forge's ForgeHooks: the hooks the game calls to post Forge's events (attack, hurt,
// damage, death, anvil change) and read their results.
package net.minecraftforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public class ForgeHooks {
    /** False when a listener cancelled the attack. */
    public static boolean onLivingAttack(LivingEntity entity, DamageSource source, float amount) {
        return entity instanceof Player || !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, source, amount));
    }

    /** A player's side of the attack event; false when cancelled. */
    public static boolean onPlayerAttack(LivingEntity entity, DamageSource source, float amount) {
        return !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, source, amount));
    }

    /** The damage after the hurt listeners; 0 when cancelled. */
    public static float onLivingHurt(LivingEntity entity, DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(entity, source, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
    }

    /** The damage after the damage listeners; 0 when cancelled. */
    public static float onLivingDamage(LivingEntity entity, DamageSource source, float amount) {
        LivingDamageEvent event = new LivingDamageEvent(entity, source, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
    }

    /** True when a listener cancelled the death. */
    public static boolean onLivingDeath(LivingEntity entity, DamageSource source) {
        return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, source));
    }

    /** False when a listener cancelled the player's attack on the target. */
    public static boolean onPlayerAttackTarget(Player player, Entity target) {
        return !MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
    }

    /** False when a listener cancelled the anvil update; a listener's output is put in the result. */
    public static boolean onAnvilChange(ItemStack left, ItemStack right,
            net.minecraft.world.Container outputSlot, String name, long baseCost, Player player) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, name, baseCost, player);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // Unlike Forge, which also copies the event's cost and material count to the anvil and
        // returns false to skip the game's own result, this stub returns true.
        if (!event.getOutput().isEmpty()) {
            outputSlot.setItem(0, event.getOutput());
        }
        return true;
    }
}
