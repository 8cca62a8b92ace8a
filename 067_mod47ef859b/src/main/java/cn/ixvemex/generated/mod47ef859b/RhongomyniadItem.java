/*
 * Netherite-tier sword whose behaviour depends on a per-stack stage value held in a data
 * component: sealed (0) or released (1). toggleStage runs on the server for a player and flips the
 * stage of the held copy, with sounds, particles and an action-bar line as feedback. Every other
 * override reads the stage through isStage1Released to choose its result: the attribute set, the
 * effects while held, the extra on-hit effects, right-click behaviour, and the name and tooltip.
 * Right-click starts a cast through RhongomyniadManager only in the released stage, and toggling
 * is refused while RhongomyniadServerHandler reports any cinematic cast for the player.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.List;

import net.minecraft.ChatFormatting;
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

/**
 * 双阶段武器：封印状态与第一阶段「死神之鎌」，阶段存于 DataComponent，通过按键切换。
 */
public class RhongomyniadItem extends SwordItem {

    /**
     * Values written to the stage component; a stack that lacks the component reads as
     * STAGE_SEALED.
     */
    public static final int STAGE_SEALED = 0;
    public static final int STAGE_GRIM_REAPER = 1;

    /**
     * Ids for the three modifiers that only the released set carries; both sets reuse the base
     * damage and speed ids for their first two entries.
     */
    private static final ResourceLocation SCYTHE_REACH_ID = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "scythe_reach");
    private static final ResourceLocation SCYTHE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "scythe_speed");
    private static final ResourceLocation SCYTHE_KB_RES_ID = ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "scythe_kb_res");

    /**
     * Sealed stats: +3 attack damage, and an attack speed of 4.0 - 2.4 = 1.6 swings per second on
     * the player's base of 4.0, main hand only.
     */
    private static final ItemAttributeModifiers SEALED_MODIFIERS = ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 3.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .build();

    /**
     * Released stats, main hand only: +25 damage, speed 4.0 - 2.15 = 1.85, +1.5 entity reach,
     * movement speed times 1.15 (a 0.15 multiply-total), +0.4 knockback resistance. Held in the
     * off hand, neither set applies.
     */
    private static final ItemAttributeModifiers SCYTHE_MODIFIERS = ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 25.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.15, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(SCYTHE_REACH_ID, 1.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(SCYTHE_SPEED_ID, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(SCYTHE_KB_RES_ID, 0.4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .build();

    /**
     * One line is picked at random on each unseal; SEAL_QUIPS serves the same purpose on each
     * seal.
     */
    private static final String[] UNSEAL_QUIPS = {
            "【亞德】「第一階段限定解除——『死神之鎌』！好好揮舞吧！」",
            "【亞德】「呼哈！終於從那狹窄鳥籠裡出來透氣了！死神之鎌，展開！」",
            "【亞德】「溢出魔力轉換完畢——要收割哪個傢伙？」"
    };

    private static final String[] SEAL_QUIPS = {
            "【亞德】「切，又要回鳥籠裡當方塊了嗎……封印收納完成。」",
            "【亞德】「第一階段收納完畢——喂，別沒事亂搖籠子啊！」"
    };

    /**
     * The item carries no modifiers component, so getDefaultAttributeModifiers picks the set per
     * stack from its stage.
     */
    public RhongomyniadItem() {
        // Each stack holds a single item, so every item carries its own stage value.
        super(Tiers.NETHERITE, new Item.Properties()
                .stacksTo(1)
                .fireResistant()
                .rarity(Rarity.EPIC)
                .attributes(ItemAttributeModifiers.EMPTY));
    }

    /**
     * A null or empty stack, or one without the component, counts as sealed; only the exact value
     * 1 reads as released, so any other stored number also reads as sealed.
     */
    public static boolean isStage1Released(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return stack.getOrDefault(ModDataComponents.ADD_STAGE.get(), STAGE_SEALED) == STAGE_GRIM_REAPER;
    }

    /**
     * Stores 1 or 0; null and empty stacks are ignored without error.
     */
    public static void setStage1Released(ItemStack stack, boolean released) {
        if (stack == null || stack.isEmpty()) return;
        stack.set(ModDataComponents.ADD_STAGE.get(), released ? STAGE_GRIM_REAPER : STAGE_SEALED);
    }

    /**
     * Refuses dead or spectating players and players in any cinematic cast. The main hand is
     * checked first, so if both hands hold this item only the main-hand copy flips.
     */
    public static void toggleStage(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isSpectator()) return;
        if (RhongomyniadServerHandler.isCinematicCasting(player.getUUID())) return;
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof RhongomyniadItem)) {
            stack = player.getOffhandItem();
            if (!(stack.getItem() instanceof RhongomyniadItem)) return;
        }
        // The new stage is the opposite of the current one; for example, a sealed stack gives true
        // and becomes released.
        boolean nextReleased = !isStage1Released(stack);
        setStage1Released(stack, nextReleased);
        ServerLevel level = player.serverLevel();
        // Particles spawn 1.15 blocks above the feet, around the torso.
        Vec3 pos = player.position().add(0.0, 1.15, 0.0);
        if (nextReleased) {
            // A null player argument means every nearby client, including the toggling player,
            // hears the sound.
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.95F, 1.32F);
            level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.85F, 1.18F);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.x, pos.y, pos.z, 24, 0.55, 0.65, 0.55, 0.07);
            level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 16, 0.45, 0.55, 0.45, 0.09);
            // nextInt(length) yields an index from 0 to length - 1, so each quip can be chosen.
            String quip = UNSEAL_QUIPS[level.random.nextInt(UNSEAL_QUIPS.length)];
            // The true flag shows the line on the action bar instead of in chat.
            player.displayClientMessage(Component.literal(quip).withStyle(ChatFormatting.AQUA), true);
        } else {
            level.playSound(null, player.blockPosition(), SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.85F, 1.25F);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.65F, 1.45F);
            level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 12, 0.35, 0.4, 0.35, 0.04);
            String quip = SEAL_QUIPS[level.random.nextInt(SEAL_QUIPS.length)];
            player.displayClientMessage(Component.literal(quip).withStyle(ChatFormatting.GOLD), true);
        }
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // Called per stack, so two copies in different stages give different stats.
        return isStage1Released(stack) ? SCYTHE_MODIFIERS : SEALED_MODIFIERS;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        if (level.isClientSide || !(entity instanceof Player player)) return;
        if (player.getMainHandItem() != stack && player.getOffhandItem() != stack) return;
        if (isStage1Released(stack)) {
            refreshEffect(player, MobEffects.MOVEMENT_SPEED, 1, 10, 4);
            refreshEffect(player, MobEffects.JUMP, 1, 10, 4);
            refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 0, 10, 4);
            refreshEffect(player, MobEffects.DAMAGE_BOOST, 0, 10, 4);
            // Clearing fall distance on every tick while released and held means a landing builds
            // up no fall distance.
            if (player.fallDistance > 0.0F) {
                player.fallDistance = 0.0F;
            }
        } else {
            refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 0, 10, 4);
        }
    }

    // 效果缺失、等级更低或同级且剩余时间不超过 refreshBelow 时重新施加
    private static void refreshEffect(Player player, Holder<MobEffect> effect, int amplifier, int duration, int refreshBelow) {
        // With duration 10 and refreshBelow 4, Speed II at 4 ticks left is reset to 10, while at 5
        // ticks left it is kept. A stronger effect, or an equal one with more time left, is never
        // replaced. The effects are ambient, show no particles and keep their icon.
        MobEffectInstance current = player.getEffect(effect);
        if (current == null || current.getAmplifier() < amplifier || (current.getAmplifier() == amplifier && current.getDuration() <= refreshBelow)) {
            player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
        }
    }

    @Override
    public boolean isDamageable(ItemStack stack) { return false; }

    @Override
    public boolean isBarVisible(ItemStack stack) { return false; }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide && isStage1Released(stack) && attacker.level() instanceof ServerLevel serverLevel) {
            Vec3 hitPos = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
            if (target.getType().is(EntityTypeTags.UNDEAD)) {
                // A player attacker is both source and cause of indirect magic damage, so the kill
                // is credited to that player; any other attacker gives plain magic damage.
                DamageSource magicSrc = attacker instanceof Player p ? serverLevel.damageSources().indirectMagic(p, p) : serverLevel.damageSources().magic();
                // The melee hit has just set the target's hurt cooldown, and resetting it here
                // lets the extra magic damage land instead of being absorbed.
                target.invulnerableTime = 0;
                DamagePenetration.hurt(target, magicSrc, 14.0F);
                serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, hitPos.x, hitPos.y, hitPos.z, 16, 0.35, 0.45, 0.35, 0.06);
                serverLevel.sendParticles(ParticleTypes.END_ROD, hitPos.x, hitPos.y, hitPos.z, 10, 0.30, 0.35, 0.30, 0.08);
                serverLevel.playSound(null, target.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.85F, 1.35F);
            } else {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0, false, true, true));
                serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, hitPos.x, hitPos.y, hitPos.z, 7, 0.25, 0.35, 0.25, 0.04);
            }
        }
        return true;
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) { return true; }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Runs each tick for a dropped copy of the item; returning false lets the normal
        // item-entity update carry on.
        EaDropProtection.guard(entity);
        return false;
    }

    @Override
    public boolean isFoil(ItemStack stack) { return false; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isStage1Released(stack)) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_STEP, SoundSource.PLAYERS, 0.75F, 1.35F);
                Component msg = Component.literal("【亞德】「喂喂，還沒解開第一階段呢！先按 [")
                        .withStyle(ChatFormatting.GOLD)
                        .append(Component.keybind("key.mod_47ef859b.add_stage_toggle").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                        .append(Component.literal("] 解放成死神之鎌，才能右鍵拔錨啊！」").withStyle(ChatFormatting.GOLD));
                serverPlayer.displayClientMessage(msg, true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (RhongomyniadManager.startCast(serverPlayer)) {
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        // Reached on the client, where sidedSuccess with isClientSide true returns success without
        // waiting for the server's answer.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Component getName(ItemStack stack) {
        if (isStage1Released(stack)) {
            return RhongomyniadDivineText
                    .animatedScytheTitle(Component.translatable("item.mod_47ef859b.rhongomyniad.stage1").getString());
        }
        return RhongomyniadDivineText
                .animatedTitle(Component.translatable(this.getDescriptionId(stack)).getString());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The state line takes animation index 0, and the description lines follow at indices 1
        // and up.
        String stateKey = isStage1Released(stack) ? "tooltip.mod_47ef859b.add.state_stage1" : "tooltip.mod_47ef859b.add.state_sealed";
        tooltip.add(RhongomyniadDivineText
                .animatedTooltipLine(Component.translatable(stateKey).getString(), 0));
        // The regex "\\n" splits on newline characters, and the limit of -1 keeps trailing empty
        // lines: "a\nb\n" becomes ["a", "b", ""] at indices 1, 2 and 3.
        String[] lines = Component.translatable("item.mod_47ef859b.rhongomyniad.desc").getString().split("\\n", -1);
        for (int i = 0; i < lines.length; i++) {
            tooltip.add(RhongomyniadDivineText
                    .animatedTooltipLine(lines[i], i + 1));
        }
    }
}
