/*
 * Defines a single-stack, fire-resistant sword that never loses durability. Static main-hand
 * attribute modifiers boost damage, reach, speed and defence. On the server, inventoryTick keeps a
 * set of buffs topped up and strips several harmful effects while the stack is held in either
 * hand. hurtEnemy adds a second magic hit with particles and a sound, and use passes right-click
 * casting to LionKingRhongomyniadManager.startCast. The name and tooltip are rebuilt through
 * LionKingRhongomyniadDivineText on every request, which lets them animate.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class LionKingRhongomyniadItem extends SwordItem {
    /**
     * Each extra attribute gets its own id in the mod's namespace, while damage and attack speed
     * reuse the base ids inherited from Item.
     */
    private static final ResourceLocation LANCE_REACH_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "lk_lance_reach");
    private static final ResourceLocation LANCE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "lk_lance_speed");
    private static final ResourceLocation LANCE_KB_RES_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "lk_lance_kb_res");
    private static final ResourceLocation LANCE_ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "lk_lance_armor");
    private static final ResourceLocation LANCE_KB_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "lk_lance_kb");

    /**
     * Every modifier applies only in the main hand. The -2.15 attack speed on the player's base of
     * 4.0 leaves 1.85 attacks per second, and the movement bonus multiplies the final speed by
     * 1.22.
     */
    private static final ItemAttributeModifiers LANCE_MODIFIERS = ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 47.0D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED,
                    new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.15D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ENTITY_INTERACTION_RANGE,
                    new AttributeModifier(LANCE_REACH_ID, 2.25D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(LANCE_SPEED_ID, 0.22D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_KNOCKBACK,
                    new AttributeModifier(LANCE_KB_ID, 2.8D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(LANCE_KB_RES_ID, 0.9D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ARMOR,
                    new AttributeModifier(LANCE_ARMOR_ID, 7.0D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .build();

    public LionKingRhongomyniadItem() {
        super(Tiers.NETHERITE, new Item.Properties()
                .stacksTo(1)
                .fireResistant()
                .rarity(Rarity.EPIC)
                .attributes(LANCE_MODIFIERS));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Effects and cleansing run only on the logical server.
        if (level.isClientSide) {
            return;
        }
        if (!(entity instanceof Player player)) {
            return;
        }
        // This is an identity check, so only this exact stack object in the main hand or off hand
        // counts; the effects apply in the off hand even though the attribute modifiers do not.
        if (player.getMainHandItem() != stack && player.getOffhandItem() != stack) {
            return;
        }

        // Amplifier 1 means level II. A 12-tick duration that is renewed at 4 ticks or less
        // re-adds each effect roughly every 8 ticks, and the effects run out within 12 ticks of
        // letting go.
        refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 1, 12, 4);
        refreshEffect(player, MobEffects.DAMAGE_BOOST, 1, 12, 4);
        refreshEffect(player, MobEffects.REGENERATION, 1, 12, 4);
        refreshEffect(player, MobEffects.MOVEMENT_SPEED, 1, 12, 4);
        refreshEffect(player, MobEffects.JUMP, 0, 12, 4);
        refreshEffect(player, MobEffects.FIRE_RESISTANCE, 0, 12, 4);

        // Resetting every tick stops fall distance from building up, so no fall damage lands while
        // the lance is held.
        if (player.fallDistance > 0) {
            player.fallDistance = 0;
        }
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

    /**
     * Replaces the effect when it is missing, weaker, or at the same level with 4 or fewer ticks
     * left; a stronger existing effect is left alone. The flags make the effect ambient, hide its
     * particles and keep its icon.
     */
    private static void refreshEffect(Player player, Holder<MobEffect> effect, int amplifier, int duration, int refreshBelow) {
        MobEffectInstance current = player.getEffect(effect);
        if (current == null
                || current.getAmplifier() < amplifier
                || (current.getAmplifier() == amplifier && current.getDuration() <= refreshBelow)) {
            player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
        }
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide && attacker.level() instanceof ServerLevel serverLevel) {
            // The effects are centred at 55% of the target's height.
            Vec3 hitPos = target.position().add(0.0D, target.getBbHeight() * 0.55D, 0.0D);
            // A player attacker is used as both the direct and the causing entity, so the bonus
            // hit counts as theirs; any other attacker deals plain magic damage.
            DamageSource holySrc = attacker instanceof Player p
                    ? serverLevel.damageSources().indirectMagic(p, p)
                    : serverLevel.damageSources().magic();
            // Undead targets take 18 bonus damage, and every other target takes 10.
            float bonus = target.getType().is(EntityTypeTags.UNDEAD) ? 18.0F : 10.0F;
            // Clears the hurt cooldown the melee hit just started, so the bonus hit that follows
            // is not blocked by the invulnerability window.
            target.invulnerableTime = 0;
            DamagePenetration.hurt(target, holySrc, bonus);

            serverLevel.sendParticles(ParticleTypes.END_ROD, hitPos.x, hitPos.y, hitPos.z, 14, 0.35D, 0.45D, 0.35D, 0.09D);
            serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(1.0F, 0.88F, 0.42F), 1.25F),
                    hitPos.x, hitPos.y, hitPos.z, 10, 0.38D, 0.38D, 0.38D, 0.07D);
            serverLevel.playSound(null, target.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.35F, 1.85F);
        }
        return true;
    }

    /**
     * An empty body, so a hit spends no durability.
     */
    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    /**
     * Returns true and does nothing else, so mining costs no durability.
     */
    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        return true;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        EaDropProtection.guard(entity);
        // Returning false lets the normal dropped-item update continue after the guard call.
        return false;
    }

    /**
     * The enchantment glint never shows, even when the stack is enchanted.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The server reports success or failure depending on startCast. The client always reports
        // success, since sidedSuccess is given true on that side.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (LionKingRhongomyniadManager.startCast(serverPlayer)) {
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Component getName(ItemStack stack) {
        // The translated name is flattened to a plain string before animation, so any styling it
        // carried is dropped.
        return LionKingRhongomyniadDivineText.animatedTitle(
                Component.translatable(this.getDescriptionId(stack)).getString());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The limit -1 keeps trailing empty lines, which animatedTooltipLine turns into empty
        // components; each line's index sets its animation phase.
        String[] lines = Component.translatable("item.mod_47ef859b.lion_king_rhongomyniad.desc").getString().split("\\n", -1);
        for (int i = 0; i < lines.length; i++) {
            tooltip.add(LionKingRhongomyniadDivineText.animatedTooltipLine(lines[i], i));
        }
    }
}
