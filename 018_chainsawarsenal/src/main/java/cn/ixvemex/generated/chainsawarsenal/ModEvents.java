/*
 * Forge handlers that tie the chainsaw items into play: an off-hand right-click redirect, a damage
 * hook for lost-tier saws, a healing cut under the wound effect, a per-tick charge drain, and
 * extra drops and loot pools. Every handler is static and is wired up through the class
 * annotation, so no instance is ever made. The hurt hook reads LOST_EROSION from ModEffects and
 * tier data from ChainsawItem. The drop and loot hooks hand out items from ModItems. The hurt,
 * heal and tick handlers return at once when the level's f_46443_ flag is set.
 */
package cn.ixvemex.generated.chainsawarsenal;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceWithLootingCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chainsaw_arsenal")
public final class ModEvents {
    private ModEvents() {}

    /**
     * 主手不是锯、副手持锯时右键：取消原版处理，改为开始使用副手的锯；
     * 服务端同时播放启动音效。两手都持锯时不做处理。
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the main-hand event is acted on, so the off-hand saw is started from the main-hand
        // click even though the item held there is not a saw.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Player player = event.getEntity();
        if (player.m_5833_() || player.m_6117_()) {
            return;
        }
        ItemStack offhand = player.m_21120_(InteractionHand.OFF_HAND);
        if (!(offhand.m_41720_() instanceof ChainsawItem)) {
            return;
        }
        ItemStack mainhand = player.m_21205_();
        // When both hands hold saws, the event is left uncancelled and the main-hand saw's own use
        // goes ahead.
        if (mainhand.m_41720_() instanceof ChainsawItem) {
            return;
        }
        // Cancelling happens whatever f_46443_ holds. Only the m_6672_ call and the sound are
        // gated on it.
        event.setCanceled(true);

        Level level = event.getLevel();
        if (!level.f_46443_) {
            player.m_6672_(InteractionHand.OFF_HAND);
            // If m_188501_ returns values in [0, 1), the pitch falls in [0.65, 0.8); a roll of 0.5
            // gives 0.725.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11998_, SoundSource.PLAYERS, 1.0F,
                    0.65F + level.m_213780_().m_188501_() * 0.15F);
        }
    }

    /**
     * 失落等级锯的伤害钩子：失落腐蚀的增伤、残血斩杀与生命虹吸。
     */
    @SubscribeEvent
    public static void onLostSawHit(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Non-positive amounts are skipped, so neither the multiplier nor the siphon acts on empty
        // hits.
        if (target.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }
        DamageSource source = event.getSource();
        // Soul Rend 伤害不吃「失落腐蚀」的增伤：每级 +5%。
        boolean soulRend = source.m_276093_(ModDamageTypes.SOUL_REND);
        // Corrosion is read before any attacker check, so the bonus applies to damage from any
        // source, not only saw hits.
        MobEffectInstance corrosion = target.m_21124_(ModEffects.LOST_EROSION.get());
        if (corrosion != null && !soulRend) {
            // Worked example: amplifier 0 gives a factor of 1.05 and amplifier 2 gives 1.15, so 10
            // damage becomes 11.5.
            float bonus = 1.0F + 0.05F * (corrosion.m_19564_() + 1);
            event.setAmount(event.getAmount() * bonus);
        }

        // Non-player sources and self-damage stop here, keeping only the corrosion bonus applied
        // above.
        if (!(source.m_7640_() instanceof Player player) || player == target) {
            return;
        }
        // 只处理绞肉（含魔法系）、Soul Rend 与玩家直接攻击。
        boolean grind = source.m_276093_(ModDamageTypes.GRIND) || source.m_276093_(ModDamageTypes.GRIND_MAGIC);
        boolean sawAttack = grind || soulRend || source.m_276093_(DamageTypes.f_268464_);
        if (!sawAttack) {
            return;
        }

        // 持有判定：直接攻击要求主手拿着失落等级锯；
        // 绞肉与 Soul Rend 则主手或副手拿着即可。
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        ChainsawItem lostSaw;
        if (grind || soulRend) {
            lostSaw = firstLostSaw(main, off);
            if (lostSaw == null) {
                return;
            }
        } else {
            lostSaw = null;
            if (main.m_41720_() instanceof ChainsawItem s && s.getSawTier().isLost()) {
                lostSaw = s;
            }
            if (lostSaw == null) {
                return;
            }
        }
        // dealt is captured after the corrosion bonus and before any execute override, so the
        // siphon heals by the boosted amount rather than by 100000.
        float dealt = event.getAmount();

        // 残血斩杀：绞肉与 Soul Rend 不参与。
        if (!grind && !soulRend
                && target.m_21223_() <= target.m_21233_() * lostSaw.getSawTier().executeRatio()) {
            // A flat 100000 replaces the amount, so the hit outweighs any ordinary value of
            // m_21233_.
            event.setAmount(100000.0F);
            if (target.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123809_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                        8, 0.3, 0.4, 0.3, 0.05);
            }
        }

        // 生命虹吸：目标带失落腐蚀时，按本次伤害（不超过目标当前生命）治疗攻击者。
        if (corrosion != null && dealt > 0.0F && !player.m_7500_() && !player.m_5833_()) {
            // The cap uses m_21223_ before the damage applies: 6 dealt against a target at 4 heals
            // 4.
            float heal = Math.min(dealt, target.m_21223_());
            if (heal > 0.0F) {
                player.m_5634_(heal);
                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123750_, player.m_20185_(),
                            player.m_20186_() + player.m_20206_() * 0.75, player.m_20189_(),
                            2, 0.15, 0.25, 0.15, 0.02);
                }
            }
        }
    }

    /**
     * 磨损创伤：带有 {@code GRIND_WOUND} 效果的实体，所受治疗削减 10%。
     * 效果本体见 {@link GrindWoundEffect}。
     */
    @SubscribeEvent
    public static void onGrindWound(LivingHealEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) {
            return;
        }
        if (entity.m_21023_(ModEffects.GRIND_WOUND.get())) {
            // The factor is fixed, so a heal of 4 becomes 3.6 whatever the effect level.
            event.setAmount(event.getAmount() * 0.9F);
        }
    }

    /**
     * 每 tick 遍历背包物品栏与副手，对带狂热能力的锯调用 {@link ChainsawItem#drainCharge}。
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the drain runs once per tick for each player.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        Player player = event.player;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            drainSaw(stack, player);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            drainSaw(stack, player);
        }
    }

    private static void drainSaw(ItemStack stack, Player player) {
        // Empty stacks, non-saws and tiers without frenzy fall through after the instanceof and
        // hasFrenzy checks.
        if (stack.m_41720_() instanceof ChainsawItem saw && saw.getSawTier().hasFrenzy()) {
            // The player's f_19797_ counter is passed along, so drainCharge receives a value that
            // differs from tick to tick.
            ChainsawItem.drainCharge(stack, player.f_19797_);
        }
    }

    /**
     * 末影龙额外掉落魔力核心。
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // The ServerLevel pattern both limits the drop to server levels and supplies the level
        // needed to build the ItemEntity.
        if (entity instanceof EnderDragon && entity.m_9236_() instanceof ServerLevel level) {
            ItemStack core = new ItemStack(ModItems.MAGIC_CORE.get());
            // The core spawns one block above the dragon's m_20186_ position.
            ItemEntity drop = new ItemEntity(level, entity.m_20185_(), entity.m_20186_() + 1.0D,
                    entity.m_20189_(), core);
            drop.m_32010_(40);
            event.getDrops().add(drop);
        }
    }

    /**
     * 依次检查主手、副手，返回第一把失落等级的锯；都没有则返回 null。
     */
    private static ChainsawItem firstLostSaw(ItemStack main, ItemStack off) {
        // In onLostSawHit the result only gates the grind and Soul Rend path. That path skips the
        // execute step, so which hand wins never changes executeRatio use.
        if (main.m_41720_() instanceof ChainsawItem s && s.getSawTier().isLost()) {
            return s;
        }
        if (off.m_41720_() instanceof ChainsawItem s && s.getSawTier().isLost()) {
            return s;
        }
        return null;
    }

    /**
     * 原版战利品表注入：监守者按概率（受抢夺加成）掉落古代蓝图；
     * 古代城市箱子追加古代动力核心池。
     */
    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // Only minecraft-namespace tables are touched; every other table returns unchanged.
        if (!"minecraft".equals(name.m_135827_())) {
            return;
        }
        String path = name.m_135815_();
        if (path.equals("entities/warden")) {
            event.getTable().addPool(LootPool.m_79043_()
                    .name("chainsaw_arsenal_blueprint")
                    .m_79076_(LootItem.m_79579_(ModItems.ANCIENT_BLUEPRINT.get())
                            .m_79080_(LootItemRandomChanceWithLootingCondition.m_81963_(0.8F, 0.2F)))
                    .m_79082_());
        } else if (path.equals("chests/ancient_city") || path.equals("chests/ancient_city_ice_box")) {
            // One constant roll picks between the core entry (5) and an empty entry (3). If these
            // are weights, 5 of 8 chests gain 1 to 2 cores and 3 of 8 gain nothing. Both ancient
            // city chest tables receive the same pool.
            event.getTable().addPool(LootPool.m_79043_()
                    .name("chainsaw_arsenal_power_core")
                    .m_165133_(ConstantValue.m_165692_(1.0F))
                    .m_79076_(LootItem.m_79579_(ModItems.ANCIENT_POWER_CORE.get())
                            .m_79707_(5)
                            .m_79078_(SetItemCountFunction.m_165412_(UniformGenerator.m_165780_(1.0F, 2.0F))))
                    .m_79076_(EmptyLootItem.m_79533_().m_79707_(3))
                    .m_79082_());
        }
    }
}
