/*
 * Gives a player who carries a usable bell singularity three server-side behaviours, each driven
 * by a NeoForge event handler. Every 20 ticks the tick handler heals the player and grants
 * resistance. When a hit would kill, the damage handler cancels it, spends one point of the
 * singularity's durability and applies recovery effects. The anvil handler restores durability
 * using wine fox bells. Both player handlers locate the item through findSingularity, which
 * returns a SingularityCarrier so the stack can be read and written back to whichever slot or
 * accessory holds it.
 */
package cn.ixvemex.generated.touhoumaidbell;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ModEvents {

    /**
     * Sentinel slot value that InventoryCarrier reads as the offhand rather than an inventory
     * index; the inventory search counts from 0, so it never produces this value.
     */
    private static final int OFFHAND_SLOT = -2;

    private ModEvents() {
    }

    /** 奇异点：持有 → 每秒自愈与伤害抗性 */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        Level level = player.level();
        if (level == null || level.isClientSide) {
            return;
        }
        // Runs once every 20 ticks; the 45-tick resistance below outlasts this interval, so it is
        // renewed before it runs out.
        if (player.tickCount % 20 != 0) {
            return;
        }
        if (findSingularity(player) == null) {
            return;
        }
        // HEAL is instant, so a 1-tick duration is enough; it is applied at amplifier 3 with no
        // particles or icon, while the resistance at amplifier 3 does show its icon.
        player.addEffect(new MobEffectInstance(MobEffects.HEAL, 1, 3, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 45, 3, false, false, true));
    }

    /** 奇异护体：致死伤害时用掉一次耐久，保命 */
    @SubscribeEvent
    public static void onPlayerLethalDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        float damage = event.getNewDamage();
        if (damage <= 0.0F) {
            return;
        }
        // Damage that bypasses invulnerability is left alone, so the singularity never absorbs it.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        // 没到致死线不动作
        if (player.getHealth() + player.getAbsorptionAmount() > damage) {
            return;
        }
        // 原版不死图腾优先；两只手都没有图腾才动用奇异点
        if (player.getMainHandItem().is(Items.TOTEM_OF_UNDYING)
                || player.getOffhandItem().is(Items.TOTEM_OF_UNDYING)) {
            return;
        }
        // By this point the hit is lethal, e.g. health 6 plus absorption 4 against 10 damage, and
        // no hand holds a totem.
        SingularityCarrier carrier = findSingularity(player);
        if (carrier == null) {
            return;
        }
        ItemStack singularity = carrier.stack();
        if (singularity.isEmpty()) {
            return;
        }

        // Zeroing the damage is what saves the player; the durability cost is then charged to the
        // stack the carrier points at.
        event.setNewDamage(0.0F);
        // Each save costs one point, and the stack is removed at 1145: damage 1143 becomes 1144
        // and stays, while 1144 becomes 1145 and the slot is emptied.
        int newDamageValue = singularity.getDamageValue() + 1;
        if (newDamageValue >= 1145) {
            carrier.replace(ItemStack.EMPTY);
        } else {
            singularity.setDamageValue(newDamageValue);
            // Writing back through the carrier updates offhand, Curios and inventory slots each in
            // the way that slot needs.
            carrier.replace(singularity);
        }

        player.setHealth(1.0F);
        // Clearing effects must come before the recovery effects are added, or it would strip them
        // too.
        player.removeAllEffects();
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        // Broadcasts entity event 35 to clients and plays the totem use sound at full volume and
        // normal pitch.
        player.level().broadcastEntityEvent(player, (byte) 35);
        player.playSound(SoundEvents.TOTEM_USE, 1.0F, 1.0F);
    }

    /** 奇异点铁砧：消耗酒狐之铃把耐久恢复回来 */
    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        if (!left.is(ModContent.BELL_SINGULARITY.get())) {
            return;
        }
        if (!ModContent.isWineFoxBell(right)) {
            return;
        }
        // Each bell restores one point, and no more bells are consumed than points are missing:
        // damage 5 with 3 bells gives damage 2 and uses 3, while damage 5 with 10 bells gives 0
        // and uses 5.
        int missing = left.getDamageValue();
        // An undamaged singularity produces no anvil output.
        if (missing <= 0) {
            return;
        }
        int used = Math.min(right.getCount(), missing);
        // The output is always a single item, whatever the left stack's count.
        ItemStack output = left.copyWithCount(1);
        output.setDamageValue(missing - used);
        event.setOutput(output);
        // Costs 2 experience levels; the material cost tells the anvil how many bells to take from
        // the right slot.
        event.setCost(2L);
        event.setMaterialCost(used);
    }

    /**
     * Searches the offhand first, then Curios slots when that mod is loaded, then inventory slots
     * from index 0; the first usable singularity wins, and null means none was found.
     */
    private static SingularityCarrier findSingularity(Player player) {
        ItemStack off = player.getOffhandItem();
        if (isUsableSingularity(off)) {
            return new InventoryCarrier(player, OFFHAND_SLOT);
        }
        if (CuriosCompat.isLoaded()) {
            SingularityCarrier carrier = CuriosCompat.findSingularity(player);
            if (carrier != null) {
                return carrier;
            }
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (isUsableSingularity(inventory.getItem(i))) {
                return new InventoryCarrier(player, i);
            }
        }
        return null;
    }

    /**
     * Carrier for the offhand or a numbered inventory slot; it stores the slot rather than the
     * stack, so stack() returns whatever the slot holds at call time.
     */
    private static final class InventoryCarrier implements SingularityCarrier {
        private final Player player;
        private final int slot;

        InventoryCarrier(Player player, int slot) {
            this.player = player;
            this.slot = slot;
        }

        @Override
        public ItemStack stack() {
            return slot == OFFHAND_SLOT ? player.getOffhandItem() : player.getInventory().getItem(slot);
        }

        @Override
        public void replace(ItemStack newStack) {
            if (slot == OFFHAND_SLOT) {
                player.setItemSlot(EquipmentSlot.OFFHAND, newStack);
            } else {
                player.getInventory().setItem(slot, newStack);
            }
        }
    }

    /**
     * Usable means the singularity item and not depleted according to BellSingularityItem; every
     * search skips depleted ones.
     */
    private static boolean isUsableSingularity(ItemStack stack) {
        return stack.is(ModContent.BELL_SINGULARITY.get()) && !BellSingularityItem.isDepleted(stack);
    }
}
