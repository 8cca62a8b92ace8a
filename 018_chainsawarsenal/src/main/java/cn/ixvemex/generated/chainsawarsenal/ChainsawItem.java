/*
 * Implements a held-use chainsaw weapon whose grinding runs on the server while the player keeps
 * using the item. Each use tick on the server calls grindTick on every GRIND_INTERVAL-th player
 * tick. grindTick collects living entities in a box around the player, keeps those within
 * GRIND_RANGE and inside the look cone, and damages each one with a source built from
 * ModDamageTypes. ChainsawTier flags switch on erosion and execute, frenzy charge, the magic
 * damage type and an extra soul_rend hit. Frenzy charge lives in the stack's tag and erosion
 * progress lives in the target's persistent data, so both carry over between ticks.
 */
package cn.ixvemex.generated.chainsawarsenal;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Chain saw: hold to revv, grinds everything in a cone in front of the
 * player every other tick. Variants layer on top of the shared grind logic:
 * <ul>
 *   <li>LOST tiers apply Erosion stacks and execute targets below their tier's execute ratio of max HP.</li>
 *   <li>Frenzy tiers build charge that ramps up grind damage.</li>
 *   <li>True-damage tiers deal an extra {@code soul_rend} hit based on max HP.</li>
 *   <li>Magic tiers grind with the {@code grind_magic} damage type.</li>
 * </ul>
 */
public class ChainsawItem extends SwordItem {
    /** Grind reach/behavior constants. */
    public static final double GRIND_RANGE = 5.5D;
    /**
     * Grinding happens only on player ticks divisible by this value; with 2, half of the use ticks
     * grind.
     */
    public static final int GRIND_INTERVAL = 2;
    /** Targets within this dot-product of the player's look direction are grinded. */
    private static final float GRIND_CONE_DOT = 0.55F;

    /**
     * Erosion progress needed per level; applyErosion adds 2 per hit, so 20 hits raise the level
     * by one.
     */
    private static final int EROSION_TICKS_PER_LEVEL = 40;
    /**
     * Highest erosion amplifier; amplifiers run from 0, so there are ten possible levels.
     */
    private static final int EROSION_MAX_AMPLIFIER = 9;
    /**
     * Duration passed on each erosion application; every hit reapplies the effect with this value.
     */
    private static final int EROSION_DURATION = 400;
    /**
     * Duration of Grind Wound from off-hand grinding, reapplied on each off-hand hit.
     */
    private static final int GRIND_WOUND_DURATION = 200;
    /**
     * soul_rend damage as a fraction of the target's max health, floored at 0.1; a 300-health
     * target takes 3.
     */
    private static final float TRUE_DAMAGE_RATIO = 0.01F;
    /** Charge cell: fills via grind hits, drains when not fed. */
    public static final int CHARGE_MAX = 200;
    /**
     * Added once per grind tick that struck at least one target, not once per target; 67 striking
     * ticks fill the 200 cap.
     */
    private static final int CHARGE_PER_HIT = 3;

    /**
     * TAG_CHARGE_TICK stores the player tick of the last addCharge, so drainCharge skips draining
     * on that same tick.
     */
    public static final String TAG_CHARGE = "ca_saw_charge";
    public static final String TAG_CHARGE_TICK = "ca_saw_charge_tick";
    /**
     * Key in the target's persistent data that holds erosion progress toward the next level.
     */
    private static final String TAG_EROSION_ACC = "ca_erosion_acc";

    /**
     * Source of grind damage, execute ratio and the four behavior flags read by the methods below.
     */
    private final ChainsawTier sawTier;

    public ChainsawItem(ChainsawTier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
        this.sawTier = tier;
    }

    public ChainsawTier getSawTier() {
        return sawTier;
    }

    // ---- Charge (Frenzy) -----------------------------------------------

    public static int getCharge(ItemStack stack) {
        // A stack with no tag has zero charge; stored values are clamped to 0..CHARGE_MAX, so
        // chargeMultiplier stays within 1x..3x.
        if (!stack.m_41782_()) return 0;
        return Math.max(0, Math.min(CHARGE_MAX, stack.m_41783_().m_128451_(TAG_CHARGE)));
    }

    public static void addCharge(ItemStack stack, int amount, int nowTick) {
        // Creates the tag if absent; the sum is capped at CHARGE_MAX but has no lower clamp, and
        // the current tick is stored for drainCharge.
        CompoundTag tag = stack.m_41784_();
        int charge = Math.min(CHARGE_MAX, tag.m_128451_(TAG_CHARGE) + amount);
        tag.m_128405_(TAG_CHARGE, charge);
        tag.m_128405_(TAG_CHARGE_TICK, nowTick);
    }

    /** Drains one point unless charge was added on this same tick. */
    public static void drainCharge(ItemStack stack, int nowTick) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        int charge = tag.m_128451_(TAG_CHARGE);
        // An equal tick means addCharge ran this tick, so nothing drains; otherwise a positive
        // charge drops by exactly one and never goes below zero.
        if (charge > 0 && tag.m_128451_(TAG_CHARGE_TICK) != nowTick) {
            tag.m_128405_(TAG_CHARGE, charge - 1);
        }
    }

    /** 1x..3x multiplier applied to grind damage from charge. */
    public static float chargeMultiplier(ItemStack stack) {
        // Linear in charge: 0 gives 1.0, 100 gives 2.0, 200 gives 3.0.
        return 1.0F + 2.0F * (getCharge(stack) / (float) CHARGE_MAX);
    }

    // ---- Bar/tooltip ---------------------------------------------------

    @Override
    public boolean m_142522_(ItemStack stack) {
        // Show the bar as a charge meter while frenzy charge is held.
        return (sawTier.hasFrenzy() && getCharge(stack) > 0) || super.m_142522_(stack);
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Bar fills with charge; color shifts from purple to yellow-orange.
        if (sawTier.hasFrenzy()) {
            int charge = getCharge(stack);
            // Scales charge onto 0..13; Math.max keeps a small charge visible, e.g. charge 1
            // rounds to 0 and is raised to 1, while charge 200 gives 13.
            if (charge > 0) return Math.max(1, Math.round(13.0F * charge / CHARGE_MAX));
        }
        return super.m_142158_(stack);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        if (sawTier.hasFrenzy()) {
            int charge = getCharge(stack);
            if (charge > 0) {
                // Interpolates each channel from 0x9A32CD at t=0 to 0xFFD24A at t=1; the int casts
                // truncate, and the channels are packed as 0xRRGGBB.
                float t = charge / (float) CHARGE_MAX;
                int r = (int) (0x9A + (0xFF - 0x9A) * t);
                int g = (int) (0x32 + (0xD2 - 0x32) * t);
                int b = (int) (0xCD + (0x4A - 0xCD) * t);
                return (r << 16) | (g << 8) | b;
            }
        }
        return super.m_142159_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Grind damage is formatted with Locale.ROOT to one decimal, so the decimal separator does
        // not depend on the user's locale.
        tooltip.add(Component.m_237110_("tooltip.chainsaw_arsenal.grind",
                Component.m_237113_(String.format(Locale.ROOT, "%.1f", sawTier.grindDamage())))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.chainsaw_arsenal.offhand")
                .m_130940_(ChatFormatting.GRAY));
        if (sawTier.isLost()) {
            tooltip.add(Component.m_237115_("tooltip.chainsaw_arsenal.erosion")
                    .m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237115_("tooltip.chainsaw_arsenal.lifesteal")
                    .m_130940_(ChatFormatting.DARK_AQUA));
            // executeRatio is shown as a rounded percentage, e.g. 0.15 becomes 15%.
            tooltip.add(Component.m_237110_("tooltip.chainsaw_arsenal.execute",
                    Component.m_237113_(Math.round(sawTier.executeRatio() * 100.0F) + "%"))
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
        if (sawTier.hasFrenzy()) {
            tooltip.add(Component.m_237115_("tooltip.chainsaw_arsenal.frenzy")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        if (sawTier.isMagicGrind()) {
            tooltip.add(Component.m_237115_("tooltip.chainsaw_arsenal.magic")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        if (sawTier.hasTrueDamage()) {
            tooltip.add(Component.m_237115_("tooltip.chainsaw_arsenal.soulrend")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        // No sword sweep: the saw's area attack is its grind.
        if (toolAction == ToolActions.SWORD_SWEEP) {
            return false;
        }
        return super.canPerformAction(stack, toolAction);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The use starts whatever the level check below decides; only the sound depends on it,
        // with a pitch drawn from 0.65 to 0.8.
        player.m_6672_(hand);
        if (!level.f_46443_) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11998_, SoundSource.PLAYERS, 1.0F,
                    0.65F + level.m_213780_().m_188501_() * 0.15F);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int timeLeft) {
        if (level.f_46443_ || !(living instanceof Player player)) return;
        // Only the player's tick counter sets the rhythm, so the remaining use time is ignored;
        // non-player users never grind.
        if ((player.f_19797_ % GRIND_INTERVAL) != 0) return;
        // The hand currently in use is passed so the off-hand rules in grindTick and
        // computeGrindDamage apply when the saw is held there.
        grindTick(player, stack, player.m_7655_());
    }

    /**
     * Server-side grind: everything in the look cone, cooldown ignored.
     * @param usedHand the hand holding the saw. An off-hand saw grinds with its
     *                 own damage only and applies Grind Wound; a main-hand saw
     *                 also adds the off-hand weapon's damage.
     */
    private void grindTick(Player player, ItemStack stack, InteractionHand usedHand) {
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The box is only a coarse filter, reaching GRIND_RANGE sideways and 3.3 up and down;
        // exact range and cone checks follow per target.
        AABB area = player.m_20191_().m_82377_(GRIND_RANGE, 3.3D, GRIND_RANGE);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, entity ->
                entity != player && entity.m_6084_() && !entity.m_213877_());

        DamageSource grindSource = null;
        DamageSource soulSource = null;
        boolean struck = false;
        for (LivingEntity target : targets) {
            // Aims from the eye at the target's mid-height; e.g. for a 2-tall target the point is
            // 1 above its position.
            Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5D, 0).m_82546_(eye);
            double distSqr = target.m_20280_(player);
            // Compares squared distance with 5.5 squared, 30.25, which avoids a square root.
            if (distSqr > GRIND_RANGE * GRIND_RANGE) continue;
            // A near-zero vector cannot be normalized, so a target at the eye point is skipped.
            if (toTarget.m_82556_() < 1.0E-4D) continue;
            // The dot product of the unit direction and the look vector must reach 0.55, a cone of
            // about 56.6 degrees from the look axis.
            if (toTarget.m_82541_().m_82526_(look) < GRIND_CONE_DOT) continue;

            // Sources are built lazily, at most once per tick and only if a target passes the
            // checks; soulSource is built only for true-damage tiers, the only ones that use it.
            if (grindSource == null) {
                grindSource = makeSource(level, sawTier.isMagicGrind()
                        ? ModDamageTypes.GRIND_MAGIC : ModDamageTypes.GRIND, player);
            }
            if (sawTier.hasTrueDamage() && soulSource == null) {
                soulSource = makeSource(level, ModDamageTypes.SOUL_REND, player);
            }
            // Erosion and Grind Wound are applied before the damage call, so they land even when
            // the hit is refused.
            if (sawTier.isLost()) {
                applyErosion(target);
            }

            // Off-hand grinding marks targets with Grind Wound.
            if (usedHand == InteractionHand.OFF_HAND) {
                target.m_7292_(new MobEffectInstance(ModEffects.GRIND_WOUND.get(),
                        GRIND_WOUND_DURATION, 0, false, true));
            }

            // Computed per target because the enchantment bonus depends on the target's mob type.
            float damage = computeGrindDamage(player, stack, usedHand, target);
            boolean killShot = false;
            // Compares current health before this hit with executeRatio of max health: a target
            // with 100 max and 20 current meets 0.2 and takes 1,000,000 instead. Non-LOST tiers
            // never reach the health check.
            if (sawTier.isLost() && target.m_21223_() <= target.m_21233_() * sawTier.executeRatio()) {
                damage = 1_000_000.0F;
                killShot = true;
            }
            // This block runs only when the hit is accepted; struck records that at least one
            // target took a hit this tick.
            if (target.m_6469_(grindSource, damage)) {
                struck = true;
                target.f_19802_ = 0;
                if (level instanceof ServerLevel server) {
                    server.m_8767_(killShot ? ParticleTypes.f_123809_ : ParticleTypes.f_123797_,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
                            target.m_20189_(), killShot ? 8 : 2, 0.3D, 0.4D, 0.3D, 0.05D);
                }
                // The soul hit is gated on the same per-entity check the target query uses, so it
                // follows a grind hit that passes it, and its damage is max(0.1, 1% of max
                // health).
                if (sawTier.hasTrueDamage() && target.m_6084_()) {
                    float soulDamage = Math.max(0.1F, target.m_21233_() * TRUE_DAMAGE_RATIO);
                    target.m_6469_(soulSource, soulDamage);
                    target.f_19802_ = 0;
                    if (level instanceof ServerLevel server) {
                        server.m_8767_(ParticleTypes.f_123746_, target.m_20185_(),
                                target.m_20186_() + target.m_20206_() * 0.6D, target.m_20189_(),
                                1, 0.2D, 0.3D, 0.2D, 0.0D);
                    }
                }
                // Runs once for each target that accepted the hit; the callback receives usedHand
                // so it acts on the hand that holds this saw.
                stack.m_41622_(1, player, living -> {
                    player.m_21253_();
                    player.m_21190_(usedHand);
                });
            }
        }
        // Charge, sparks and sound happen at most once per tick, however many targets were struck.
        if (struck) {
            if (sawTier.hasFrenzy()) {
                addCharge(stack, CHARGE_PER_HIT, player.f_19797_);
            }
            // Sparks at the blade on connect.
            if (level instanceof ServerLevel server) {
                // Sparks appear at the eye plus the look vector, lowered by 0.15.
                Vec3 spark = eye.m_82520_(look.f_82479_, look.f_82480_ - 0.15D, look.f_82481_);
                server.m_8767_(ParticleTypes.f_123762_, spark.f_82479_, spark.f_82480_,
                        spark.f_82481_, 2, 0.05D, 0.05D, 0.05D, 0.02D);
                server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11998_, SoundSource.PLAYERS, 1.0F,
                        0.7F + server.m_213780_().m_188501_() * 0.2F);
            }
        }
    }

    /** Accumulates 2 points per grind hit; each full 40 is +1 erosion level. */
    private static void applyErosion(LivingEntity target) {
        // Progress is stored on the target rather than the stack, so hits from any LOST saw add
        // up.
        CompoundTag data = target.getPersistentData();
        MobEffectInstance current = target.m_21124_(ModEffects.LOST_EROSION.get());
        int amplifier = 0;
        int acc;
        // Without an active erosion effect, progress restarts at 2 and the level at 0, whatever
        // was stored before.
        if (current == null) {
            acc = 2;
        } else {
            amplifier = current.m_19564_();
            acc = data.m_128451_(TAG_EROSION_ACC) + 2;
            // Turns whole 40-point blocks into levels while below the cap; e.g. amplifier 0 with
            // 38 stored becomes 40, then 0 at amplifier 1.
            while (acc >= EROSION_TICKS_PER_LEVEL && amplifier < EROSION_MAX_AMPLIFIER) {
                acc -= EROSION_TICKS_PER_LEVEL;
                amplifier++;
            }
            // At the cap, progress is held to at most 38, so the stored value stays below one
            // level's worth.
            if (amplifier >= EROSION_MAX_AMPLIFIER) {
                acc = Math.min(acc, EROSION_TICKS_PER_LEVEL - 2);
            }
        }
        data.m_128405_(TAG_EROSION_ACC, acc);
        // Reapplied on every hit, which restarts the duration at EROSION_DURATION with the new
        // amplifier.
        target.m_7292_(new MobEffectInstance(ModEffects.LOST_EROSION.get(),
                EROSION_DURATION, amplifier, false, true));
    }

    private static DamageSource makeSource(Level level, ResourceKey<DamageType> type, Player player) {
        // Looks up the damage-type holder through the level's registry access; the player is both
        // the direct and the causing entity.
        Holder<DamageType> holder = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type);
        return new DamageSource(holder, player, player);
    }

    /**
     * Grind damage = saw tier base + mob-type enchant bonus, times the charge
     * multiplier for frenzy tiers. When the saw is in the main hand and the
     * off hand holds a non-saw item, that item's mob-type enchant bonus is
     * added and its main-hand attack damage modifiers are applied: multiply
     * base/total scale the sum, flat additions are added on top. Never below 0.1.
     */
    private float computeGrindDamage(Player player, ItemStack stack, InteractionHand usedHand,
                                     LivingEntity target) {
        MobType type = target.m_6336_();
        float base = sawTier.grindDamage();
        // The saw's enchantment bonus is added before the frenzy multiplier, so it is scaled as
        // well.
        base += EnchantmentHelper.m_44833_(stack, type);
        if (sawTier.hasFrenzy()) {
            base *= chargeMultiplier(stack);
        }
        // An off-hand saw ignores the other hand entirely.
        if (usedHand == InteractionHand.OFF_HAND) {
            return Math.max(0.1F, base);
        }
        ItemStack weapon = player.m_21120_(InteractionHand.OFF_HAND);
        // An empty off hand, or a second saw there, adds nothing, so two saws never add each
        // other's bonuses.
        if (weapon.m_41619_() || weapon.m_41720_() instanceof ChainsawItem) {
            return Math.max(0.1F, base);
        }
        base += EnchantmentHelper.m_44833_(weapon, type);
        double flat = 0.0D;
        double multiplyBase = 0.0D;
        double multiplyTotal = 0.0D;
        // Amounts are summed per operation; e.g. MULTIPLY_BASE modifiers of 0.2 and 0.3 give a
        // factor of 1.5.
        for (AttributeModifier modifier : weapon.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            switch (modifier.m_22217_()) {
                case ADDITION -> flat += modifier.m_22218_();
                case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplyTotal += modifier.m_22218_();
            }
        }
        // Both factors scale the whole base, and flat is added afterward: base 10.4 with
        // MULTIPLY_TOTAL 0.5 and ADDITION 6 gives 10.4 × 1.5 + 6 = 21.6. The 0.1 floor keeps
        // negative modifiers from reaching zero or below.
        float damage = base * (float) (1.0D + multiplyBase) * (float) (1.0D + multiplyTotal);
        damage += (float) flat;
        return Math.max(0.1F, damage);
    }
}
