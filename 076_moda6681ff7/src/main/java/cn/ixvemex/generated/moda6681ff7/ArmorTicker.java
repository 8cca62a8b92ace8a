/*
 * Keeps armor bonuses in force for players each tick and scales incoming damage and fall distance
 * from the armor a living entity wears. onPlayerTick reads the four armor stacks once, turns them
 * into lord-piece flags and per-set counts through countSet, and keeps effects alive through
 * ensure, which only reissues when needed. The lord full-set bonus depends on a per-ServerLevel
 * LordSetRegistry: the first wearer to complete the set while it has no owner is bound, and only
 * that owner gets the full-set effects and damage cut. onLivingHurt rescans the slots through
 * ARMOR_SLOTS and multiplies the damage by each matching factor, while onLivingFall scales or
 * zeroes the fall distance.
 */
package cn.ixvemex.generated.moda6681ff7;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 护甲效果处理：每刻为套装与领主护甲续期效果、处理领主全套的绑定，并负责受伤减免与摔落减免。
 */
@Mod.EventBusSubscriber(modid = "monster_gear", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorTicker {

    /** 剩余时长不高于此才重发，避免每刻重发效果。 */
    private static final int REFRESH_AT = 20;
    /**
     * Slot order for the single scan in onLivingHurt; the lord chest test there depends on CHEST
     * being one of these entries.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase, so the effects and counters below run once per tick rather
        // than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        Level level = player.m_9236_();
        // Returns when m_5776_ is true, so effects, registry binding and messages happen only on
        // the other side.
        if (level.m_5776_()) return;

        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        ItemStack legs = player.m_6844_(EquipmentSlot.LEGS);
        ItemStack feet = player.m_6844_(EquipmentSlot.FEET);

        boolean lordHelmet = head.m_150930_(ModItems.LORD_HELMET.get());
        boolean lordChest = chest.m_150930_(ModItems.LORD_CHESTPLATE.get());
        boolean lordLegs = legs.m_150930_(ModItems.LORD_LEGGINGS.get());
        boolean lordBoots = feet.m_150930_(ModItems.LORD_BOOTS.get());

        // ---- 领主护甲（单件效果）----
        if (lordChest) {
            // With duration 60 and REFRESH_AT 20, ensure skips while more than 20 ticks remain, so
            // an instance applied at tick 0 is reissued around tick 40 rather than every tick.
            ensure(player, MobEffects.f_19606_, 60, 2);
            // 每 200 刻补发一次伤害吸收
            if (player.f_19797_ % 200 == 0) {
                // Added unconditionally every 200 ticks, and the 240-tick duration outlasts the
                // 200-tick gap, so the effect does not lapse between issues.
                player.m_7292_(effect(MobEffects.f_19617_, 240, 1));
            }
        }
        if (lordLegs) {
            ensure(player, MobEffects.f_19596_, 60, 1);
            ensure(player, MobEffects.f_19603_, 60, 1);
        }
        // 领主靴子：清零累计的摔落距离
        if (lordBoots && player.f_19789_ > 0.5F) player.f_19789_ = 0.0F;
        // The boots both zero fall distance above 0.5 here and zero it again in onLivingFall.
        if (lordBoots) ensure(player, MobEffects.f_19621_, 60, 1);
        // ---- 领主全套：首次集齐且尚无主人时自动绑定，之后只有主人获得全套效果 ----
        if (lordHelmet && lordChest && lordLegs && lordBoots && level instanceof ServerLevel serverLevel) {
            // Ownership is stored per ServerLevel, so each level's registry has its own single
            // owner.
            LordSetRegistry lordRegistry = LordSetRegistry.get(serverLevel);
            if (!lordRegistry.hasOwner()) {
                // Binding happens only while the registry has no owner; a later player who
                // completes the set keeps only the single-piece effects.
                lordRegistry.bind(player);
                serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.8F);
                serverLevel.m_8767_(ParticleTypes.f_123809_,
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 60, 0.6, 1.0, 0.6, 0.6);
            }
            // Checked after the bind in the same tick, so the player who just bound gets the
            // full-set effects immediately.
            if (lordRegistry.isOwner(player)) {
                ensure(player, MobEffects.f_19607_, 60, 0);
                // 清除黑暗效果
                if (player.m_21023_(MobEffects.f_216964_)) player.m_21195_(MobEffects.f_216964_);
                // 每 3 秒补发再生、力量与怪物护佑
                if (player.f_19797_ % 60 == 0) {
                    // The 100- and 120-tick durations exceed the 60-tick issue period, so these
                    // effects stay active between issues.
                    player.m_7292_(effect(MobEffects.f_19605_, 100, 3));
                    player.m_7292_(effect(MobEffects.f_19600_, 100, 2));
                    player.m_7292_(effect(ModEffects.MONSTER_WARD.get(), 120, 1));
                }
            }
        }

        // ---- 领主头盔：每 30 刻让 16 格内未隐身的怪物发光；10 格内有苦力怕时提示玩家 ----
        if (lordHelmet && player.f_19797_ % 30 == 0 && level instanceof ServerLevel serverLevel) {
            // The creeper alert box reaches 10 blocks while the search reaches 16, so a creeper
            // between 10 and 16 blocks still glows but raises no alert.
            AABB warnBox = player.m_20191_().m_82400_(10.0);
            boolean found = false;
            for (Monster monster : serverLevel.m_6443_(Monster.class,
                    player.m_20191_().m_82400_(16.0), LivingEntity::m_6084_)) {
                // Monsters for which m_20145_ is true get no glow, but they are still checked for
                // the creeper alert below.
                if (!monster.m_20145_()) {
                    MobEffectInstance existing = monster.m_21124_(MobEffects.f_19619_);
                    // Reapplies only when the glow is absent or has fewer than 20 ticks left, so
                    // each 30-tick pass renews it before the 60-tick instance expires.
                    if (existing == null || existing.m_19557_() < 20) {
                        monster.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, true, false));
                    }
                }
                // Once a creeper is found the box test is skipped, but the loop continues so every
                // other monster is still made to glow.
                if (!found && monster instanceof Creeper && warnBox.m_82381_(monster.m_20191_())) {
                    found = true;
                }
            }
            if (found) {
                // Sent at most once per 30-tick pass, however many creepers are in range.
                player.m_5661_(Component.m_237115_("msg.monster_gear.creeper_alert")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }

        // ---- 骸骨套装 ----
        int boneCount = countSet(head, chest, legs, feet, "bone");
        // 一件起：夜间（一天中第 13000 刻之后）获得夜视
        if (boneCount >= 1 && level.m_46468_() % 24000L >= 13000L) {
            // Example: a game time of 37000 gives 37000 % 24000 = 13000, which counts as night.
            // The 220-tick duration is reissued once 20 or fewer ticks remain.
            ensure(player, MobEffects.f_19611_, 220, 0);
        }
        // The set thresholds are cumulative, so four pieces also receive the one- and two-piece
        // effects.
        if (boneCount >= 2) ensure(player, MobEffects.f_19598_, 60, 0);
        if (boneCount >= 4) {
            // The lord owner asks for this effect at amplifier 2; because ensure skips when the
            // current amplifier is already at least the requested one, this amplifier-1 request
            // never downgrades it.
            ensure(player, MobEffects.f_19600_, 60, 1);
            ensure(player, ModEffects.HUNTER_MARK.get(), 60, 0);
        }

        // ---- 炽魂套装 ----
        int blazeCount = countSet(head, chest, legs, feet, "blaze");
        if (blazeCount >= 1) ensure(player, MobEffects.f_19607_, 60, 0);
        if (blazeCount >= 2) ensure(player, MobEffects.f_19598_, 60, 0);
        if (blazeCount >= 4) {
            ensure(player, MobEffects.f_19600_, 60, 1);
            ensure(player, MobEffects.f_19606_, 60, 0);
        }

        // ---- 虚影套装 ----
        int voidCount = countSet(head, chest, legs, feet, "void");
        if (voidCount >= 1) ensure(player, MobEffects.f_19608_, 60, 0);
        if (voidCount >= 4) {
            ensure(player, MobEffects.f_19609_, 60, 0);
            ensure(player, MobEffects.f_19596_, 60, 0);
        }

        // ---- 幻翼之翼：下落超过 1 格时获得缓降 ----
        if (chest.m_150930_(ModItems.PHANTOM_WINGS.get()) && player.f_19789_ > 1.0F) {
            // The duration equals REFRESH_AT, so ensure reissues this effect on every tick while
            // the wings are worn and the fall distance exceeds 1.
            ensure(player, MobEffects.f_19591_, 20, 0);
        }
    }

    /**
     * 套装受伤减免：炽魂四件、虚影两件对特定伤害类型减免，骸骨两件减免来自怪物的伤害，领主胸甲与领主全套（绑定主人）叠加减免。
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity living = event.getEntity();
        // Returns on the m_5776_ side without touching the amount.
        if (living.m_9236_().m_5776_()) return;

        // 单次扫描统计各套装件数与领主件。
        int bone = 0, blaze = 0, voidKit = 0;
        boolean lordC = false;
        // Starts true and is cleared by any slot that is not a LordArmorItem, so it stays true
        // only when all four slots hold lord pieces.
        boolean lordAll = true;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armor = living.m_6844_(slot);
            if (armor.m_41720_() instanceof SetArmorItem setArmor) {
                String setId = setArmor.getSetId();
                if ("bone".equals(setId)) {
                    bone++;
                } else if ("blaze".equals(setId)) {
                    blaze++;
                } else if ("void".equals(setId)) {
                    voidKit++;
                }
            }
            // Uses the LordArmorItem type rather than the specific registered items that
            // onPlayerTick compares against.
            if (!(armor.m_41720_() instanceof LordArmorItem)) {
                lordAll = false;
            } else if (slot == EquipmentSlot.CHEST) {
                lordC = true;
            }
        }
        // A full lord set always sets lordC through its chest, so skipping when lordC is false
        // cannot miss the full-set reduction.
        if (bone == 0 && blaze == 0 && voidKit == 0 && !lordC) return;

        DamageSource source = event.getSource();
        float amount = event.getAmount();
        // The factors below multiply together. Example: a bound owner in full lord armor takes 10
        // × 0.9 × 0.85 = 7.65, and two bone pieces plus a lord chest against a monster give 10 ×
        // 0.75 × 0.9 = 6.75.
        if (blaze >= 4 && (source.m_276093_(DamageTypes.f_268468_) || source.m_276093_(DamageTypes.f_268631_)
                || source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268434_))) {
            amount *= 0.3F; // 炽魂四件：降至 30%
        }
        if (voidKit >= 2 && source.m_276093_(DamageTypes.f_268515_)) {
            amount *= 0.5F; // 虚影两件：减半
        }
        // Tests the entity returned by m_7639_ on the source, so only damage whose source entity
        // is a Monster is reduced.
        if (bone >= 2 && source.m_7639_() instanceof Monster) {
            amount *= 0.75F; // 骸骨两件：来自怪物的伤害降至 75%
        }
        if (lordC) {
            amount *= 0.9F;
            // 领主全套且为绑定主人：再降至 85%
            if (lordAll && living instanceof Player lordWearer
                    && living.m_9236_() instanceof ServerLevel s && LordSetRegistry.get(s).isOwner(lordWearer)) amount *= 0.85F;
        }
        // The amount is written back even when no factor matched, and is then left unchanged.
        event.setAmount(amount);
    }

    /**
     * 虚影靴子减少摔落距离；幻翼之翼大幅减少；领主靴子完全免除。
     */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        // Runs for any living entity, with no m_5776_ check.
        LivingEntity living = event.getEntity();
        ItemStack boots = living.m_6844_(EquipmentSlot.FEET);
        if (boots.m_41720_() instanceof SetArmorItem setArmor && "void".equals(setArmor.getSetId())) {
            event.setDistance(event.getDistance() * 0.4F);
        }
        if (living.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.PHANTOM_WINGS.get())) {
            // Scales whatever the boots left. Example: void boots plus wings turn a distance of 10
            // into 10 × 0.4 × 0.25 = 1.0.
            event.setDistance(event.getDistance() * 0.25F);
        }
        // 领主靴子：摔落距离清零
        if (boots.m_150930_(ModItems.LORD_BOOTS.get())) {
            // Applied last, so lord boots give 0 regardless of the earlier scaling.
            event.setDistance(0.0F);
        }
    }

    /**
     * Returns 0 to 4, one count for each of the four stacks whose SetArmorItem reports the given
     * set id; other items are ignored.
     */
    private static int countSet(ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet, String setId) {
        int count = 0;
        if (head.m_41720_() instanceof SetArmorItem armor && setId.equals(armor.getSetId())) count++;
        if (chest.m_41720_() instanceof SetArmorItem armor && setId.equals(armor.getSetId())) count++;
        if (legs.m_41720_() instanceof SetArmorItem armor && setId.equals(armor.getSetId())) count++;
        if (feet.m_41720_() instanceof SetArmorItem armor && setId.equals(armor.getSetId())) count++;
        return count;
    }

    /** 效果不存在、等级不够或剩余时长不高于刷新点时才重发。 */
    private static void ensure(Player player, MobEffect effect, int duration, int amplifier) {
        // Returns early only when the effect exists, its amplifier is at least the requested one
        // and more than REFRESH_AT ticks remain. Example: amplifier 1 with 30 ticks left keeps a
        // request for amplifier 1, but a request for amplifier 2 reissues.
        MobEffectInstance current = player.m_21124_(effect);
        if (current != null && current.m_19564_() >= amplifier
                && current.m_19557_() > REFRESH_AT) {
            return;
        }
        player.m_7292_(effect(effect, duration, amplifier));
    }

    private static MobEffectInstance effect(MobEffect effect, int duration, int amplifier) {
        // Every effect created through this helper, and so through ensure, carries the same true
        // and false flags.
        return new MobEffectInstance(effect, duration, amplifier, true, false);
    }

    /**
     * There are only static event handlers, so no instance is needed.
     */
    private ArmorTicker() {
    }
}
