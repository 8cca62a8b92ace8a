/*
 * A single-stack, fire-resistant sword that never loses durability and carries fixed main-hand
 * attribute bonuses. On the server, right-click starts a cinematic cast through
 * ExcaliburCinematicManager unless the item is on cooldown, and releasing use calls
 * ExcaliburAbility.release. While the exact stack is in either hand, each server inventory tick
 * tops up hidden buffs, zeroes fall distance and strips poison, wither and weakness. The name and
 * tooltip are rebuilt per character with a time-driven colour wave that flows from gold to pale
 * blue. Dropped item entities are handed to EaDropProtection.guard on every update.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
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
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ExcaliburItem extends SwordItem {

    private static final ResourceLocation EXCALIBUR_REACH_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_reach");
    private static final ResourceLocation EXCALIBUR_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_speed");
    private static final ResourceLocation EXCALIBUR_KB_RES_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_kb_res");
    private static final ResourceLocation EXCALIBUR_ARMOR_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_armor");

    /**
     * Damage and speed reuse the vanilla base IDs and are added to the player's base values of 1
     * and 4. That gives 38 damage and 4 - 2.1 = 1.9 attacks per second. ADD_MULTIPLIED_TOTAL
     * multiplies final movement speed by 1.2.
     */
    private static final ItemAttributeModifiers EXCALIBUR_MODIFIERS = ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE,
                    new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 37.0D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED,
                    new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.1D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ENTITY_INTERACTION_RANGE,
                    new AttributeModifier(EXCALIBUR_REACH_ID, 1.25D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(EXCALIBUR_SPEED_ID, 0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(EXCALIBUR_KB_RES_ID, 0.7D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ARMOR,
                    new AttributeModifier(EXCALIBUR_ARMOR_ID, 6.0D, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
            .build();

    public ExcaliburItem(Item.Properties properties) {
        // The attributes component is set on the properties passed to the tier constructor.
        // stacksTo(1) keeps one sword per slot.
        super(Tiers.NETHERITE, properties.stacksTo(1).fireResistant().attributes(EXCALIBUR_MODIFIERS));
    }

    /**
     * This override and the empty hurt and mine overrides below together keep the stack from
     * taking any durability damage.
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

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // 攻击不消耗耐久。
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // 挖方块不消耗耐久。
        return true;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the normal item-entity update carry on after the guard runs.
        EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown check comes first, so both sides fail while the cooldown lasts.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(stack);
        }
        // On the server, the result follows startCast: a refused start returns fail. On the
        // client, sidedSuccess reports success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            boolean started = ExcaliburCinematicManager.startCast(serverPlayer);
            return started ? InteractionResultHolder.success(stack) : InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is one hour at 20 ticks per second, long enough to count as holding
        // indefinitely.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Only a server-side player triggers the release.
        if (level instanceof ServerLevel serverLevel && entity instanceof Player player) {
            ExcaliburAbility.release(serverLevel, player);
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        if (level.isClientSide || !(entity instanceof Player player)) {
            return;
        }
        // This is an identity check, so another equal Excalibur stack in a hand does not count for
        // this stack.
        if (player.getMainHandItem() != stack && player.getOffhandItem() != stack) {
            return;
        }
        // Each call passes the amplifier, the 12-tick duration, and the remaining-duration
        // threshold of 4 ticks below which the effect is renewed.
        refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 1, 12, 4);
        refreshEffect(player, MobEffects.REGENERATION, 2, 12, 4);
        refreshEffect(player, MobEffects.DAMAGE_BOOST, 1, 12, 4);
        refreshEffect(player, MobEffects.MOVEMENT_SPEED, 1, 12, 4);
        refreshEffect(player, MobEffects.JUMP, 0, 12, 4);
        refreshEffect(player, MobEffects.FIRE_RESISTANCE, 0, 12, 4);
        // Clearing fall distance every tick means the player takes no fall damage while holding
        // the sword.
        if (player.fallDistance > 0.0F) {
            player.fallDistance = 0.0F;
        }
        if (player.hasEffect(MobEffects.POISON)) {
            player.removeEffect(MobEffects.POISON);
        }
        if (player.hasEffect(MobEffects.WITHER)) {
            player.removeEffect(MobEffects.WITHER);
        }
        if (player.hasEffect(MobEffects.WEAKNESS)) {
            player.removeEffect(MobEffects.WEAKNESS);
        }
    }

    private static void refreshEffect(Player player, Holder<MobEffect> effect,
            int amplifier, int duration, int refreshBelow) {
        // The effect is reapplied when it is missing, weaker, or at the same amplifier with 4 or
        // fewer ticks left. For example, Regeneration at amplifier 2 with 3 ticks left is renewed
        // to 12 ticks. A stronger effect from elsewhere is left untouched. The new instance is
        // ambient, has no particles and shows its icon.
        MobEffectInstance current = player.getEffect(effect);
        if (current == null
                || current.getAmplifier() < amplifier
                || (current.getAmplifier() == amplifier && current.getDuration() <= refreshBelow)) {
            player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        // A limit of -1 keeps trailing empty pieces, so blank lines in the translation survive and
        // come back as empty components.
        String[] lines = Component.translatable("item.mod_47ef859b.excalibur.desc").getString().split("\\n", -1);
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            tooltip.add(animatedLine(lines[lineIndex], lineIndex));
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        return animatedLine(Component.translatable(getDescriptionId(stack)).getString(), -1);
    }

    private static MutableComponent animatedLine(String text, int lineIndex) {
        if (text.isEmpty()) {
            return Component.empty();
        }
        // Phase advances 0.42 radians per second and lags 0.18 per line. Breath swings slowly
        // between 0.80 and 1.00 and dims the whole line.
        double phase = System.currentTimeMillis() / 1000.0 * 0.42 - lineIndex * 0.18;
        float breath = (float) (0.90 + 0.10 * Math.sin(phase * 0.55));
        MutableComponent result = Component.empty();
        for (int index = 0; index < text.length(); index++) {
            // Each character is 0.2 radians further along the wave. raw stays within 0..1, so wave
            // does too after the smoothstep below.
            double raw = 0.5 + 0.5 * Math.sin(phase + index * 0.2);
            float wave = (float) (raw * raw * (3.0 - 2.0 * raw)); // 平滑缓动，棱角更柔和
            result.append(Component.literal(String.valueOf(text.charAt(index)))
                    .setStyle(Style.EMPTY.withColor(flowingGoldColor(wave, breath))));
        }
        return result;
    }

    private static int flowingGoldColor(float wave, float breath) {
        int[] brightGold = {255, 232, 102};
        int[] pureGold = {255, 215, 0};
        int[] starBlue = {168, 235, 255};
        int base;
        // The lower half of the wave blends bright gold into pure gold, and the upper half blends
        // pure gold into pale blue. For example, wave 0.75 gives t = 0.5 between pure gold and
        // blue, which is (212, 225, 128) before breath.
        if (wave < 0.5F) {
            base = blend(brightGold, pureGold, wave * 2.0F);
        } else {
            base = blend(pureGold, starBlue, (wave - 0.5F) * 2.0F);
        }
        // Breath is at most 1.0, so scaling only darkens. The min caps any rounding overshoot at
        // 255.
        int red = Math.min(255, Math.round(((base >> 16) & 255) * breath));
        int green = Math.min(255, Math.round(((base >> 8) & 255) * breath));
        int blue = Math.min(255, Math.round((base & 255) * breath));
        return (red << 16) | (green << 8) | blue;
    }

    private static int blend(int[] first, int[] second, float amount) {
        // The blend amount is clamped to 0..1 so out-of-range input cannot push channels past
        // either endpoint colour.
        float t = Math.max(0.0F, Math.min(1.0F, amount));
        int red = Math.round(first[0] + (second[0] - first[0]) * t);
        int green = Math.round(first[1] + (second[1] - first[1]) * t);
        int blue = Math.round(first[2] + (second[2] - first[2]) * t);
        return (red << 16) | (green << 8) | blue;
    }
}
