package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.core.BlockPos;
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

public final class KanshouBakuyaItem extends SwordItem {
    /**
     * Identifiers shared by both modifier sets below, so switching forms changes values under the
     * same keys.
     */
    private static final ResourceLocation KB_REACH_ID =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "kanshou_reach");
    private static final ResourceLocation KB_SPEED_ID =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "kanshou_speed");
    private static final ResourceLocation KB_ARMOR_ID =
        ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "kanshou_armor");

    /**
     * Normal form, main hand only: 1.0 + 17 = 18 damage, 4.0 − 1.55 = 2.45 attacks per second,
     * +0.65 reach, ×1.14 movement speed and +4 armor.
     */
    private static final ItemAttributeModifiers NORMAL_MODIFIERS = ItemAttributeModifiers.builder()
        .add(Attributes.ATTACK_DAMAGE,
            new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 17.0d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ATTACK_SPEED,
            new AttributeModifier(BASE_ATTACK_SPEED_ID, -1.55d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ENTITY_INTERACTION_RANGE,
            new AttributeModifier(KB_REACH_ID, 0.65d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.MOVEMENT_SPEED,
            new AttributeModifier(KB_SPEED_ID, 0.14d, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ARMOR,
            new AttributeModifier(KB_ARMOR_ID, 4.0d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .build();

    /**
     * Overedge form trades speed for power: 1.0 + 31 = 32 damage, 4.0 − 2.15 = 1.85 attacks per
     * second, +2 reach, ×1.12 movement speed and +6 armor.
     */
    private static final ItemAttributeModifiers OVEREDGE_MODIFIERS = ItemAttributeModifiers.builder()
        .add(Attributes.ATTACK_DAMAGE,
            new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 31.0d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ATTACK_SPEED,
            new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.15d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ENTITY_INTERACTION_RANGE,
            new AttributeModifier(KB_REACH_ID, 2.0d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.MOVEMENT_SPEED,
            new AttributeModifier(KB_SPEED_ID, 0.12d, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
            EquipmentSlotGroup.MAINHAND)
        .add(Attributes.ARMOR,
            new AttributeModifier(KB_ARMOR_ID, 6.0d, AttributeModifier.Operation.ADD_VALUE),
            EquipmentSlotGroup.MAINHAND)
        .build();

    public KanshouBakuyaItem() {
        // The stored attribute component is empty; this class supplies its modifiers per stack
        // through getDefaultAttributeModifiers.
        super(Tiers.NETHERITE, new Item.Properties()
            .stacksTo(1)
            .fireResistant()
            .rarity(Rarity.EPIC)
            .attributes(ItemAttributeModifiers.EMPTY));
    }

    public static boolean isOveredge(ItemStack stack) {
        // A null stack, an empty stack, or a stack without the component counts as the normal
        // form.
        return stack != null && !stack.isEmpty()
            && stack.getOrDefault(ModDataComponents.KANSHOU_OVEREDGE.get(), false);
    }

    public static void setOveredge(ItemStack stack, boolean overedge) {
        // Null and empty stacks are ignored, so nothing is written to them.
        if (stack != null && !stack.isEmpty()) {
            stack.set(ModDataComponents.KANSHOU_OVEREDGE.get(), overedge);
        }
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // The component is read on each call, so setOveredge changes the stats without replacing
        // the stack.
        return isOveredge(stack) ? OVEREDGE_MODIFIERS : NORMAL_MODIFIERS;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        if (level.isClientSide || !(entity instanceof Player player)) {
            return;
        }
        // The check compares references, so only this exact stack in either hand counts.
        if (player.getMainHandItem() != stack && player.getOffhandItem() != stack) {
            return;
        }
        MobEffectInstance cur = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (cur == null || cur.getDuration() <= 5) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 14, 0, true, false, true));
        }
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide && attacker.level() instanceof ServerLevel serverLevel) {
            // The form is read once, so the damage, particles and sound for this hit all match.
            boolean over = isOveredge(stack);
            Vec3 hitPos = target.position().add(0.0d, target.getBbHeight() * 0.52d, 0.0d);
            // A player attacker gives a player-attack source; any other attacker gives a
            // mob-attack source.
            DamageSource src = attacker instanceof Player p
                ? serverLevel.damageSources().playerAttack(p)
                : serverLevel.damageSources().mobAttack(attacker);
            // The extra hit is 12 in overedge and 6 otherwise. invulnerableTime is cleared first
            // so it is not absorbed right after the melee hit.
            float bonus = over ? 12.0F : 6.0F;
            target.invulnerableTime = 0;
            DamagePenetration.hurt(target, src, bonus);
            // Spawns 7 red dust particles, then 7 pale dust whose tint and size depend on the
            // form, then 7 or 4 cyan dust; overedge also adds 4 end-rod particles.
            serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(0.96f, 0.22f, 0.16f), over ? 1.25f : 0.95f),
                hitPos.x, hitPos.y, hitPos.z, 7, 0.34, 0.32, 0.34, 0.06);
            serverLevel.sendParticles(new EABeamDustOptions(
                    over ? new Vector3f(0.86f, 0.82f, 1.0f) : new Vector3f(0.94f, 0.97f, 1.0f),
                    over ? 1.25f : 0.95f),
                hitPos.x, hitPos.y, hitPos.z, 7, 0.34, 0.32, 0.34, 0.06);
            serverLevel.sendParticles(new EABeamDustOptions(new Vector3f(0.18f, 1.0f, 0.80f), 0.9f),
                hitPos.x, hitPos.y, hitPos.z, over ? 7 : 4, 0.28, 0.28, 0.28, 0.07);
            if (over) {
                serverLevel.sendParticles(ParticleTypes.END_ROD,
                    hitPos.x, hitPos.y, hitPos.z, 4, 0.32, 0.24, 0.32, 0.08);
            }
            // A lower pitch of 0.82 marks the overedge form; the normal form uses 1.32.
            serverLevel.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS,
                0.85F, over ? 0.82F : 1.32F);
        }
        return true;
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // hurtEnemy() 已处理
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // The order matters: the unlock check runs first and explains the refusal in the
            // action bar (overlay true). A cinematic cast then blocks silently, and only after
            // that does sneaking choose between the two moves.
            if (!EmiyaState.isUnlocked(serverPlayer)) {
                serverPlayer.displayClientMessage(
                    Component.translatable("message.mod_47ef859b.emiya_locked"), true);
                return InteractionResultHolder.fail(stack);
            }
            if (RhongomyniadServerHandler.isCinematicCasting(serverPlayer.getUUID())) {
                return InteractionResultHolder.fail(stack);
            }
            // Sneaking calls triggerCraneWingThreeRealms instead of the throw; each path reports
            // success only if its handler returns true.
            if (serverPlayer.isShiftKeyDown()) {
                if (EmiyaCombatHandler.triggerCraneWingThreeRealms(serverPlayer)) {
                    return InteractionResultHolder.success(stack);
                }
                return InteractionResultHolder.fail(stack);
            }
            // The current form is passed to the throw so it can match the held stack.
            if (EmiyaCombatHandler.throwKanshouBakuyaPair(serverPlayer, isOveredge(stack))) {
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        // The client reports success without knowing what the server checks will decide.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Together with isBarVisible, this means the item has no durability and shows no bar.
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
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Returns true without calling the inherited logic, so mining costs nothing.
        return true;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Returning false lets the normal dropped-item update continue after the guard.
        EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public Component getName(ItemStack stack) {
        // Overedge uses its own translation key; the normal form uses the item's own description
        // id.
        String key = isOveredge(stack)
            ? "item.mod_47ef859b.kanshou_bakuya.overedge"
            : this.getDescriptionId(stack);
        return EmiyaDivineText.animatedWeaponTitle(Component.translatable(key).getString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Both forms share one description key. The -1 split limit keeps trailing blank lines, and
        // each line goes to animatedTooltipLine with its index.
        String[] lines = Component.translatable("item.mod_47ef859b.kanshou_bakuya.desc").getString().split("\\n", -1);
        for (int i = 0; i < lines.length; i++) {
            tooltip.add(EmiyaDivineText.animatedTooltipLine(lines[i], i));
        }
    }
}
