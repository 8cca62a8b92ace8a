/*
 * Defines a single-stack, fire-resistant sword that takes its stats from a fixed set of main-hand
 * attribute modifiers and never uses durability. On the server, while this exact stack is in
 * either hand, inventoryTick uses refreshEffect to keep six beneficial effects topped up, clears
 * fall distance and strips six harmful effects. Each melee hit adds a separate magic hit through
 * DamagePenetration, with particles and a chime. Right-clicking on the server passes control to
 * IshtarVenusManager.startCast, and the name and tooltip are passed through IshtarVenusDivineText.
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

public class IshtarVenusItem extends SwordItem {

    /**
     * Identifiers for the modifiers that have no inherited ID; each one is used on exactly one
     * attribute below.
     */
    private static final ResourceLocation MAANNA_REACH_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "maanna_reach");
    private static final ResourceLocation MAANNA_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "maanna_speed");
    private static final ResourceLocation MAANNA_KB_RES_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "maanna_kb_res");
    private static final ResourceLocation MAANNA_ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "maanna_armor");
    private static final ResourceLocation MAANNA_KB_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "maanna_kb");

    /**
     * Every entry applies only in the main hand. Damage and speed reuse the inherited base IDs, so
     * they take the usual weapon slots: a player's base 1.0 damage plus 43 gives 44, and base 4.0
     * attack speed minus 1.95 gives 2.05 swings per second. Movement uses ADD_MULTIPLIED_TOTAL, so
     * 0.26 scales the final speed by 1.26.
     */
    private static final ItemAttributeModifiers MAANNA_MODIFIERS = ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 43.0d, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED,
                    new AttributeModifier(BASE_ATTACK_SPEED_ID, -1.95d, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ENTITY_INTERACTION_RANGE,
                    new AttributeModifier(MAANNA_REACH_ID, 2.0d, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(MAANNA_SPEED_ID, 0.26d, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_KNOCKBACK,
                    new AttributeModifier(MAANNA_KB_ID, 2.4d, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(MAANNA_KB_RES_ID, 0.8d, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ARMOR,
                    new AttributeModifier(MAANNA_ARMOR_ID, 6.0d, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .build();

    public IshtarVenusItem() {
        // The attribute component is supplied directly from MAANNA_MODIFIERS, so the tier does not
        // set this item's damage or speed.
        super(Tiers.NETHERITE, new Item.Properties()
                .stacksTo(1)
                .fireResistant()
                .rarity(Rarity.EPIC)
                .attributes(MAANNA_MODIFIERS));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Only the server applies effects, and only to players; mobs holding the item get nothing.
        if (level.isClientSide || !(entity instanceof Player player)) return;

        // The check compares references, so only this exact stack in the main hand or off hand
        // counts; the same item elsewhere in the inventory is skipped.
        if (player.getMainHandItem() != stack && player.getOffhandItem() != stack) {
            return;
        }

        // 正面药水：伤害抗性 伤害增幅 生命恢复 速度 跳跃提升 抗火
        refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 1, 12, 4);
        // Amplifier 1 is level II. Each effect lasts 12 ticks and is renewed once 4 or fewer ticks
        // remain, so it does not lapse while the item is held.
        refreshEffect(player, MobEffects.DAMAGE_BOOST, 1, 12, 4);
        refreshEffect(player, MobEffects.REGENERATION, 1, 12, 4);
        refreshEffect(player, MobEffects.MOVEMENT_SPEED, 1, 12, 4);
        refreshEffect(player, MobEffects.JUMP, 1, 12, 4);
        refreshEffect(player, MobEffects.FIRE_RESISTANCE, 0, 12, 4);
        // Resetting fall distance every tick means the holder takes no fall damage.
        if (player.fallDistance > 0.0f) player.fallDistance = 0.0f;

        // 清除负面效果：中毒 凋零 减速 虚弱 失明 黑暗
        if (player.hasEffect(MobEffects.POISON)) player.removeEffect(MobEffects.POISON);
        // Only these six effects are removed; any other harmful effect stays in place.
        if (player.hasEffect(MobEffects.WITHER)) player.removeEffect(MobEffects.WITHER);
        if (player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        if (player.hasEffect(MobEffects.WEAKNESS)) player.removeEffect(MobEffects.WEAKNESS);
        if (player.hasEffect(MobEffects.BLINDNESS)) player.removeEffect(MobEffects.BLINDNESS);
        if (player.hasEffect(MobEffects.DARKNESS)) player.removeEffect(MobEffects.DARKNESS);
    }

    /**
     * Re-adds the effect only when it is missing, weaker, or at the same level with refreshBelow
     * or fewer ticks left. Example with amplifier 1 and refreshBelow 4: level II with 4 ticks left
     * is renewed to 12 ticks. Level II with 300 ticks from a potion, or any level III, fails every
     * branch and is left as it is.
     */
    private static void refreshEffect(Player player, Holder<MobEffect> effect,
                                      int amplifier, int duration, int refreshBelow) {
        MobEffectInstance current = player.getEffect(effect);
        if (current == null || current.getAmplifier() < amplifier
                || (current.getAmplifier() == amplifier && current.getDuration() <= refreshBelow)) {
            // The flags mark the effect as ambient, hide its particles and keep its icon shown.
            player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
        }
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Runs only on the server; the ServerLevel binding is needed for damage sources and
        // particle packets.
        if (!attacker.level().isClientSide && attacker.level() instanceof ServerLevel serverLevel) {
            Vec3 hitPos = target.position().add(0.0d, target.getBbHeight() * 0.55d, 0.0d);
            // A player attacker is recorded as both the direct and the causing entity of the magic
            // damage; any other attacker produces an unattributed magic source.
            DamageSource venusSrc = attacker instanceof Player p
                    ? serverLevel.damageSources().indirectMagic(p, p)
                    : serverLevel.damageSources().magic();
            // Clearing the invulnerability window lets this extra 14-point hit land right after
            // the melee hit that triggered hurtEnemy, instead of being absorbed.
            target.invulnerableTime = 0;
            DamagePenetration.hurt(target, venusSrc, 14.0F);
            // Two coloured dust bursts of 12 and 10 particles and 8 end-rod particles all spawn at
            // 55% of the target's height.
            serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(1.0f, 0.36f, 0.84f), 1.35f),
                    hitPos.x, hitPos.y, hitPos.z, 12, 0.36, 0.36, 0.36, 0.08);
            serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(1.0f, 0.84f, 0.32f), 1.15f),
                    hitPos.x, hitPos.y, hitPos.z, 10, 0.32, 0.32, 0.32, 0.07);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    hitPos.x, hitPos.y, hitPos.z, 8, 0.28, 0.35, 0.28, 0.08);
            // With a null player the sound goes to every nearby listener, the attacker included.
            serverLevel.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                    0.70F, 1.45F);
        }
        // Reports the hit as handled on both sides, whether or not the server branch ran.
        return true;
    }

    /**
     * The empty body skips the inherited post-hit handling.
     */
    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        // Together with isBarVisible, this means the item has no durability and shows no bar.
        return false;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Returns true without calling the inherited logic, so mining with the item costs nothing.
        return true;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the normal dropped-item update run after the guard.
        EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // No enchantment glint is drawn, even when the item is enchanted.
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // On the server the result follows startCast: success if the cast starts, fail
            // otherwise.
            if (IshtarVenusManager.startCast(serverPlayer)) {
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        // The client reports success without knowing whether the server will start the cast.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Resolves the translated name to a plain string before animatedTitle wraps it.
        return IshtarVenusDivineText.animatedTitle(Component.translatable(this.getDescriptionId(stack)).getString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The regex splits on line breaks, and the -1 limit keeps trailing empty strings, so blank
        // lines at the end still become tooltip lines. Each line goes to animatedTooltipLine
        // together with its index.
        String[] lines = Component.translatable("item.mod_47ef859b.ishtar_maanna.desc").getString().split("\\n", -1);
        for (int i = 0; i < lines.length; i++) {
            tooltip.add(IshtarVenusDivineText.animatedTooltipLine(lines[i], i));
        }
    }
}
