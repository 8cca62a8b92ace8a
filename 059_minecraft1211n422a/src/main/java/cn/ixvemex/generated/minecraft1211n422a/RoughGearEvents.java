/*
 * Implements server-side rough gear behavior through three event handlers. The player tick handler
 * adds or removes a transient −5% movement or attack speed modifier depending on whether a full
 * cloth or iron set is worn. The shield handler can make the buckler fail a successful block
 * against strong hits, damaging it, pushing the blocker away from the attacker and playing
 * effects. The anvil handler builds its own repair result for rough gear so that the level cost
 * can be halved.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** 粗糙装备的事件行为：套装减益 / 简陋盾牌碎裂 / 铁砧材料修复消耗减半。 */
public final class RoughGearEvents {

    /**
     * Fixed ids let applyModifier find and remove exactly its own modifier and nothing else.
     */
    private static final ResourceLocation CLOTH_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "rough_cloth_set_speed");
    private static final ResourceLocation IRON_ATTACK_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "rough_iron_set_attack_speed");

    /**
     * ADD_MULTIPLIED_TOTAL scales the final value by 0.95; for example, a movement speed of 0.1
     * becomes 0.095.
     */
    private static final AttributeModifier CLOTH_SPEED = new AttributeModifier(
            CLOTH_SPEED_ID, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    private static final AttributeModifier IRON_ATTACK_SPEED = new AttributeModifier(
            IRON_ATTACK_SPEED_ID, -0.05, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** 简陋盾牌格挡时碎裂的伤害阈值与概率。 */
    private static final float BUCKLER_BREAK_MIN_DAMAGE = 4.0F;
    private static final float BUCKLER_BREAK_CHANCE = 0.10F;

    private RoughGearEvents() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!((Object) event.getEntity() instanceof Player player)) return;
        // Attribute changes are made only on the server.
        if (player.level().isClientSide) return;

        applyModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), CLOTH_SPEED, RoughSet.CLOTH.wearsFullSet(player));
        applyModifier(player.getAttribute(Attributes.ATTACK_SPEED), IRON_ATTACK_SPEED, RoughSet.IRON.wearsFullSet(player));
    }

    /**
     * Changes the instance only when the current state differs from the wanted one, so running
     * every tick does not re-add the modifier. Because the modifier is transient it is not saved,
     * and the next tick restores it while the set is still worn. A missing attribute instance is
     * ignored.
     */
    private static void applyModifier(AttributeInstance instance, AttributeModifier modifier, boolean shouldHave) {
        if (instance == null) return;
        boolean has = instance.getModifier(modifier.id()) != null;
        if (shouldHave && !has) {
            instance.addOrUpdateTransientModifier(modifier);
        } else if (!shouldHave && has) {
            instance.removeModifier(modifier.id());
        }
    }

    public static void onShieldBlock(LivingShieldBlockEvent event) {
        if (!((Object) event.getEntity() instanceof LivingEntity blocker)) return;
        if (!(blocker.level() instanceof ServerLevel level)) return;
        // Only blocks that would succeed can be turned into a failure.
        if (!event.getBlocked()) return;

        ItemStack shield = blocker.getUseItem();
        if (!(shield.getItem() instanceof RoughBucklerItem)) return;
        // The threshold uses the original blocked damage, so a 3.5-damage hit never breaks the
        // buckler.
        if (event.getOriginalBlockedDamage() < BUCKLER_BREAK_MIN_DAMAGE) return;
        // nextFloat returns a value in [0, 1), so continuing past here happens for values below
        // 0.10, a 10% chance.
        if (level.random.nextFloat() >= BUCKLER_BREAK_CHANCE) return;

        // Cancelling the block lets the full hit through to the blocker.
        event.setBlocked(false);
        // The slot follows the hand that is holding the shield up, so the damage lands on the
        // correct equipment slot.
        EquipmentSlot slot = blocker.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        // A buckler with 30 or fewer durability points left breaks outright.
        shield.hurtAndBreak(30, blocker, slot);
        // Ends the blocking pose so the shield is no longer raised.
        blocker.stopUsingItem();

        if (event.getDamageSource().getEntity() != null) {
            Entity attacker = event.getDamageSource().getEntity();
            double dx = attacker.getX() - blocker.getX();
            double dz = attacker.getZ() - blocker.getZ();
            // Only horizontal distance is used. knockback pushes the blocker away from the
            // direction (dx, dz), that is, away from the attacker.
            double length = Math.sqrt(dx * dx + dz * dz);
            // An attacker almost straight above or below would give a near-zero length to divide
            // by, so a fixed unit direction is used in that case.
            if (length < 0.01) {
                dx = 0;
                dz = 1;
                length = 1;
            }
            blocker.knockback(1.2, dx / length, dz / length);
        }

        // Twelve crit particles appear around chest height, spread 0.3 blocks on each axis.
        level.sendParticles(ParticleTypes.CRIT, blocker.getX(), blocker.getY() + 1.0, blocker.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, blocker.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1.0F, 0.9F);
    }

    /**
     * 粗糙的装备在铁砧上用修复材料修复时，消耗减半（至少 1）。事件的消耗只随它给出的产物生效，
     * 故按原版做出修复后的产物：每个材料修复最大耐久的 1/4，改名另计 1 级，累积惩罚照常增加。
     * 同类物品合并（须合并附魔）仍由原版按全价处理。
     */
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        if (!isRoughGear(left)) return;
        ItemStack right = event.getRight();
        if (right.isEmpty()) return;
        if (!left.getItem().isValidRepairItem(left, right)) return;
        ItemStack output = left.copy();
        int used = 0;
        // Each item used removes up to a quarter of max durability. With max 200 and damage 130,
        // the damage goes 130 → 80 → 30 → 0, using three items if the right stack has at least
        // three. With only two items, used is 2 and damage 30 remains.
        for (; used < right.getCount() && Math.min(output.getDamageValue(), output.getMaxDamage() / 4) > 0; used++) {
            output.setDamageValue(output.getDamageValue() - Math.min(output.getDamageValue(), output.getMaxDamage() / 4));
        }
        // An undamaged item uses nothing, and the vanilla result is left as it is.
        if (used == 0) return;
        String name = event.getName();
        boolean blank = name == null || name.isBlank();
        // A blank name counts as a rename only if it clears an existing custom name. A non-blank
        // name counts only if it differs from the current displayed name.
        int renamed = (blank ? left.has(DataComponents.CUSTOM_NAME) : !name.equals(left.getHoverName().getString())) ? 1 : 0;
        if (renamed > 0) output.set(DataComponents.CUSTOM_NAME, blank ? null : Component.literal(name));
        // The larger repair cost of the two inputs is increased by the vanilla rule of doubling
        // and adding one, for example 0 → 1 and 1 → 3.
        output.set(DataComponents.REPAIR_COST, AnvilMenu.calculateIncreasedRepairCost(Math.max(
                left.getOrDefault(DataComponents.REPAIR_COST, 0), right.getOrDefault(DataComponents.REPAIR_COST, 0))));
        event.setOutput(output);
        event.setMaterialCost(used);
        // Integer halving with a floor of 1: an incoming cost of 3, with two items used and no
        // rename, gives (3 + 2 + 0) / 2 = 2.
        event.setCost(Math.max(1, (event.getCost() + used + renamed) / 2));
    }

    /**
     * Only armor, the buckler and the weapons qualify; the staff, bow and lore items do not get
     * the discount.
     */
    private static boolean isRoughGear(ItemStack stack) {
        return stack.getItem() instanceof RoughArmorItem
                || stack.getItem() instanceof RoughBucklerItem
                || stack.getItem() instanceof RoughWeaponItem;
    }
}
