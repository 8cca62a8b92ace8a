/*
 * A single-stack, fire-resistant netherite-tier sword whose combat and movement attribute bonuses
 * apply only from the main hand. While the exact stack sits in either hand, each server-side
 * inventoryTick keeps a set of short buffs topped up, clears fall distance and strips several
 * harmful effects. Durability is switched off, and the hit and mine callbacks do nothing beyond
 * returning true. Right-click hands off to EaCinematicManager.startCast, a dropped item entity is
 * passed to EaDropProtection.guard each update, and the name and each tooltip line go through
 * EaDivineText.animated.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class EaSwordItem extends SwordItem {
    private static final ResourceLocation KNOCKBACK_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_knockback");
    private static final ResourceLocation KNOCKBACK_RESISTANCE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_knockback_resistance");
    private static final ResourceLocation EA_REACH_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_reach");
    private static final ResourceLocation EA_SPEED_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_speed");
    private static final ResourceLocation EA_ARMOR_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_armor");
    /**
     * Built once and attached in the constructor, so every sword shares these modifiers. Damage
     * and attack speed reuse the vanilla base IDs. With the player's default base attack damage of
     * 1 and attack speed of 4, this gives 58 damage and 1.95 attacks per second. The movement
     * bonus uses ADD_MULTIPLIED_TOTAL, so the final speed is multiplied by 1.25. Every entry is
     * MAINHAND, so an offhand sword gets the tick effects below but none of these bonuses.
     */
    private static final ItemAttributeModifiers EA_MODIFIERS = ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                            BASE_ATTACK_DAMAGE_ID,
                            57.0D,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    EquipmentSlotGroup.MAINHAND
            )
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                            BASE_ATTACK_SPEED_ID,
                            -2.05D,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    EquipmentSlotGroup.MAINHAND
            )
            .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                            EA_REACH_MODIFIER_ID,
                            2.0D,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    EquipmentSlotGroup.MAINHAND
            )
            .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                            EA_SPEED_MODIFIER_ID,
                            0.25D,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                    ),
                    EquipmentSlotGroup.MAINHAND
            )
            .add(Attributes.ATTACK_KNOCKBACK, new AttributeModifier(
                            KNOCKBACK_MODIFIER_ID,
                            4.0D,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    EquipmentSlotGroup.MAINHAND
            )
            .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(
                            KNOCKBACK_RESISTANCE_MODIFIER_ID,
                            1.0D,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    EquipmentSlotGroup.MAINHAND
            )
            .add(Attributes.ARMOR, new AttributeModifier(
                            EA_ARMOR_MODIFIER_ID,
                            8.0D,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    EquipmentSlotGroup.MAINHAND
            )
            .build();

    public EaSwordItem(Item.Properties properties) {
        // attributes(EA_MODIFIERS) is chained last onto the caller's properties, so any attribute
        // modifiers the caller set are replaced by this set.
        super(Tiers.NETHERITE, properties
                .stacksTo(1)
                .fireResistant()
                .attributes(EA_MODIFIERS));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // The reference comparison requires this very stack instance to be in a hand, not just an
        // equal copy. isSelected only reports the main-hand hotbar slot, so checking the offhand
        // as well lets the sword work from either hand.
        if (!level.isClientSide
                && entity instanceof Player player
                && (player.getMainHandItem() == stack || player.getOffhandItem() == stack)) {
            // Amplifier 2 is level III. Each effect lasts 12 ticks and is re-added only once 4 or
            // fewer ticks remain, so it is renewed about every 8 ticks instead of on every tick.
            refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 2, 12, 4);
            refreshEffect(player, MobEffects.DAMAGE_BOOST, 2, 12, 4);
            refreshEffect(player, MobEffects.MOVEMENT_SPEED, 1, 12, 4);
            refreshEffect(player, MobEffects.JUMP, 1, 12, 4);
            refreshEffect(player, MobEffects.REGENERATION, 1, 12, 4);
            refreshEffect(player, MobEffects.FIRE_RESISTANCE, 0, 12, 4);
            refreshEffect(player, MobEffects.WATER_BREATHING, 0, 12, 4);
            // Resetting this every tick means a fall never builds up damage while the sword is
            // held.
            if (player.fallDistance > 0.0F) {
                player.fallDistance = 0.0F;
            }
            // Six harmful effects are stripped on every tick the sword is held. Each hasEffect
            // check skips the removal call when the effect is absent.
            if (player.hasEffect(MobEffects.POISON)) {
                player.removeEffect(MobEffects.POISON);
            }
            if (player.hasEffect(MobEffects.WITHER)) {
                player.removeEffect(MobEffects.WITHER);
            }
            if (player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            if (player.hasEffect(MobEffects.WEAKNESS)) {
                player.removeEffect(MobEffects.WEAKNESS);
            }
            if (player.hasEffect(MobEffects.BLINDNESS)) {
                player.removeEffect(MobEffects.BLINDNESS);
            }
            if (player.hasEffect(MobEffects.DARKNESS)) {
                player.removeEffect(MobEffects.DARKNESS);
            }
        }
    }

    /**
     * Leaves a stronger existing effect alone, and also a same-level one with more than
     * maxRefreshDuration ticks left. In every other case (absent, weaker, or about to run out) it
     * adds a fresh instance that is ambient, has no particles and shows its icon. For example,
     * Strength at amplifier 2 with 10 ticks left is skipped, while at 4 ticks left it is re-added
     * at 12. Speed at amplifier 3 is never touched.
     */
    private static void refreshEffect(Player player, Holder<MobEffect> effect, int amplifier, int duration, int maxRefreshDuration) {
        MobEffectInstance current = player.getEffect(effect);
        if (current != null && (current.getAmplifier() > amplifier
                || current.getAmplifier() == amplifier && current.getDuration() > maxRefreshDuration)) {
            return;
        }
        player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
    }

    /**
     * Together with isBarVisible, the stack never loses durability and never draws a durability
     * bar.
     */
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return true;
    }

    /**
     * The empty body drops SwordItem's after-hit handling entirely.
     */
    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /**
     * Returns true without any of the base class's per-block handling.
     */
    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        return true;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server's boolean result from startCast decides between success and fail.
        if (!level.isClientSide && level instanceof ServerLevel) {
            if (EaCinematicManager.startCast((ServerPlayer) player)) {
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        // On the client the result does not wait for the server cast and is always a sided
        // success.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Component getName(ItemStack stack) {
        // The translated name is rebuilt on every call, so the animated styling is recomputed each
        // time the name is rendered.
        return EaDivineText.animated(Component.translatable(getDescriptionId(stack)).getString(), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The translated description is split on newline characters. Each piece keeps its index so
        // EaDivineText can style it by line position.
        String[] lines = Component.translatable("item.mod_47ef859b.ea_sword.desc").getString().split("\n");
        for (int index = 0; index < lines.length; index++) {
            tooltipComponents.add(EaDivineText.animated(lines[index], false, index));
        }
    }
}
