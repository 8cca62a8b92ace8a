/*
 * Decides which entities follow the gold rules (the three regular dullahan part types, minus the
 * Blitz types) and what counts as a gold block, weapon or armor. It also supplies the contact kill
 * and the armor penalty used by the avoidance goals and the damage handler. checkGoldContact plays
 * a deduplicated sound, then kills with the gold_contact damage type, falling back to genericKill
 * if that type cannot be resolved. The sound-dedup fields and the warning flag are static, so all
 * entities and levels share them.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * 普通三怪共用的黄金规则；极蓝版不受这套规则约束。
 */
public final class DullahanGoldRules {
    public static final float GOLD_WEAPON_DAMAGE_MULTIPLIER = 3.0f;
    /**
     * The result is clamped at 0 in attackMultiplierAgainst; four pieces give 1 - 0.8, about 0.2.
     */
    public static final float GOLD_ARMOR_DAMAGE_PENALTY_PER_PIECE = 0.2f;
    // 金块接触判定时包围盒向外膨胀的余量（格）。
    private static final float CONTACT_EPSILON = 0.08f;
    /**
     * Only the four worn armor slots are counted; hands are not.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    /**
     * Resolved lazily at hurt time by goldContactSource.
     */
    public static final ResourceKey<DamageType> GOLD_CONTACT = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("netherarmy", "gold_contact"));

    // 伤害类型缺失时的回退警告只打印一次。
    private static final AtomicBoolean GOLD_CONTACT_FALLBACK_WARNED = new AtomicBoolean();

    private DullahanGoldRules() {
    }

    public static boolean isDullahanPart(Entity entity) {
        return entity instanceof DullahanHead || entity instanceof DullahanBody || entity instanceof DullahanHorse;
    }

    /** 极蓝不受普通三怪的黄金减伤、低效攻击和金块必死影响。 */
    public static boolean isBlitzPart(Entity entity) {
        return entity instanceof BlitzDullahanHead
                || entity instanceof BlitzDullahanBody
                || entity instanceof BlitzDullahanHorse;
    }

    /**
     * An entity qualifies only as a regular part type that is not also one of the Blitz types.
     */
    public static boolean followsGoldRules(Entity entity) {
        return isDullahanPart(entity) && !isBlitzPart(entity);
    }

    /**
     * The ore tag, solid gold blocks, gilded blackstone and the light weighted pressure plate all
     * count as gold here.
     */
    public static boolean isGoldBlock(BlockState state) {
        return state.is(BlockTags.GOLD_ORES)
                || state.is(Blocks.GOLD_BLOCK)
                || state.is(Blocks.RAW_GOLD_BLOCK)
                || state.is(Blocks.GILDED_BLACKSTONE)
                || state.is(Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE);
    }

    public static boolean touchesGoldBlock(LivingEntity entity) {
        // Inflating by 0.08 lets blocks touched but not overlapped count: feet at y 64.0 give minY
        // 63.92, so the block at y 63 below is checked.
        AABB box = entity.getBoundingBox().inflate(CONTACT_EPSILON);
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (isGoldBlock(entity.level().getBlockState(pos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the entity is dead afterwards.
     */
    public static boolean checkGoldContact(LivingEntity entity) {
        if (entity.level().isClientSide() || !entity.isAlive() || !followsGoldRules(entity) || !touchesGoldBlock(entity)) {
            return false;
        }
        playReactionSound(entity);
        // 先用金块接触伤害致死；若仍存活，再补一次 genericKill。
        entity.hurt(goldContactSource(entity.level()), Float.MAX_VALUE);
        if (entity.isAlive()) {
            entity.hurt(entity.damageSources().genericKill(), Float.MAX_VALUE);
        }
        return !entity.isAlive();
    }

    // 同一 tick 内位置相近的反应音效只播放一次。
    private static long lastReactionTick = Long.MIN_VALUE;
    private static double lastReactionX;
    private static double lastReactionY;
    private static double lastReactionZ;
    /**
     * A squared distance of 4 means within 2 blocks.
     */
    private static final double REACTION_DEDUP_DISTANCE_SQR = 4.0;

    private static void playReactionSound(LivingEntity entity) {
        long tick = entity.level().getGameTime();
        double dx = entity.getX() - lastReactionX;
        double dy = entity.getY() - lastReactionY;
        double dz = entity.getZ() - lastReactionZ;
        // Compared only against the most recent sound, and only within the same game tick.
        if (tick == lastReactionTick && dx * dx + dy * dy + dz * dz < REACTION_DEDUP_DISTANCE_SQR) {
            return;
        }
        lastReactionTick = tick;
        lastReactionX = entity.getX();
        lastReactionY = entity.getY();
        lastReactionZ = entity.getZ();
        // A null player means the sound is not excluded for anyone, and it plays at mid-height of
        // the entity.
        entity.level().playSound(null, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                GeneratedMod.GOLD_REACTION.get(), SoundSource.HOSTILE, 1.0f, 1.0f);
    }

    public static DamageSource goldContactSource(Level level) {
        try {
            return level.damageSources().source(GOLD_CONTACT);
        } catch (RuntimeException e) {
            // compareAndSet lets only the first failing call log, even across threads.
            if (GOLD_CONTACT_FALLBACK_WARNED.compareAndSet(false, true)) {
                GeneratedMod.LOGGER.warn("[netherarmy] 伤害类型 {} 未加载，黄金接触致死改用原版必死伤害", GOLD_CONTACT.location(), e);
            }
            return level.damageSources().genericKill();
        }
    }

    public static boolean isGoldWeaponOrTool(ItemStack stack) {
        // Null, empty and non-tiered stacks return false; only items of Tiers.GOLD count.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof TieredItem tiered && tiered.getTier() == Tiers.GOLD;
    }

    public static int goldArmorPieces(LivingEntity entity) {
        int pieces = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            if (isGoldArmor(entity.getItemBySlot(slot))) {
                pieces++;
            }
        }
        return pieces;
    }

    /**
     * Matches on armor material, so any armor item made of the gold material counts.
     */
    public static boolean isGoldArmor(ItemStack stack) {
        return !stack.isEmpty()
                && stack.getItem() instanceof ArmorItem armor
                && Objects.equals(armor.getMaterial().value(), ArmorMaterials.GOLD.value());
    }

    /**
     * Non-living targets and targets with no gold armor get 1.0, meaning no reduction.
     */
    public static float attackMultiplierAgainst(Entity target) {
        if (!(target instanceof LivingEntity living)) {
            return 1.0f;
        }
        int pieces = goldArmorPieces(living);
        if (pieces <= 0) {
            return 1.0f;
        }
        return Math.max(0.0f, 1.0f - GOLD_ARMOR_DAMAGE_PENALTY_PER_PIECE * pieces);
    }
}
