/*
 * Creates tridents for mobs to throw. These cannot be picked up, have Loyalty stripped, and carry
 * a tracking flag and an age counter in their persistent data. The entity-tick handler raises that
 * counter on the server once per tick and discards the trident when it reaches LIFETIME_TICKS.
 * Tridents thrown any other way carry no flag and are left alone.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class MobThrownTridentHandler {
    /**
     * 200 ticks is ten seconds at 20 ticks per second.
     */
    public static final int LIFETIME_TICKS = 200;
    private static final String TRACKED_TAG = "NetherArmyMobTrident";
    private static final String AGE_TAG = "NetherArmyMobTridentAge";

    private MobThrownTridentHandler() {
    }

    public static ThrownTrident create(Level level, LivingEntity thrower, ItemStack held) {
        // The trident carries a Loyalty-free copy of the held stack, so it never flies back to the
        // thrower and the mob's own item is left unchanged.
        ThrownTrident trident = new ThrownTrident(level, thrower, withoutLoyalty(held));
        // Setting pickup to DISALLOWED means players cannot collect the trident as an item.
        trident.pickup = AbstractArrow.Pickup.DISALLOWED;
        CompoundTag data = trident.getPersistentData();
        data.putBoolean(TRACKED_TAG, true);
        data.putInt(AGE_TAG, 0);
        return trident;
    }

    private static ItemStack withoutLoyalty(ItemStack held) {
        ItemStack stack = held.copy();
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getEnchantments());
        // Only Loyalty is filtered out; every other enchantment on the copy is written back
        // unchanged.
        mutable.removeIf(holder -> holder.is(Enchantments.LOYALTY));
        EnchantmentHelper.setEnchantments(stack, mutable.toImmutable());
        return stack;
    }

    // Removes tracked mob-thrown tridents once they reach LIFETIME_TICKS
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        // Only server-side trident entities are aged.
        if (!(event.getEntity() instanceof ThrownTrident trident) || trident.level().isClientSide()) {
            return;
        }
        CompoundTag data = trident.getPersistentData();
        // getBoolean reads a missing key as false, so any trident without the flag returns here
        // untouched.
        if (!data.getBoolean(TRACKED_TAG)) {
            return;
        }
        // The age starts at 0, so 199 is stored after tick 199. On the next tick the new age is
        // 200, which meets the limit, and the trident is discarded during its 200th handled tick.
        int age = data.getInt(AGE_TAG) + 1;
        if (age >= LIFETIME_TICKS) {
            trident.discard();
            return;
        }
        // The new age is written back only when the trident survives this tick.
        data.putInt(AGE_TAG, age);
    }
}
