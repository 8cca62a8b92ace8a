/*
 * Turns qualifying block breaks into special drops, for players and, when allowed, for explosions.
 * Both paths check the per-position cooldown, ask RockOreManager for a SpecialDrop, replace the
 * block with air themselves, spawn the items built by rewardStacks, then record a new cooldown.
 * The other handlers reload RockOreManager when this mod's config reloads, when the server starts,
 * and when static tag data is updated.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class RockOreEvents {
    @SubscribeEvent
    public static void onConfigReload(ModConfigEvent.Reloading event) {
        // Reloads of other mods' configs also reach this handler, so only this mod's spec triggers
        // a reload.
        if (event.getConfig().getSpec() == RockOreConfig.SPEC) {
            RockOreManager.reload();
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        RockOreManager.reload(event.getServer());
    }

    @SubscribeEvent
    public void onTagsUpdated(TagsUpdatedEvent event) {
        if (event.shouldUpdateStaticData()) {
            RockOreManager.reload();
        }
    }

    @SubscribeEvent
    public void onRockBreak(BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Player player = event.getPlayer();
        // Players matching either check take no special path, and neither does any break while the
        // game rule is off; the normal break proceeds instead.
        if (player.m_7500_() || player.m_5833_() || !level.m_46469_().m_46207_(GameRules.f_46136_)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState sourceState = event.getState();
        RockOreCooldownData cooldown = RockOreCooldownData.get(level);
        long now = level.m_46467_();
        // A position that is still cooling breaks normally, so the same spot cannot pay out again
        // before its expiry tick.
        if (cooldown.isCoolingDown(pos, now)) {
            return;
        }
        RockOreManager.SpecialDrop specialDrop = RockOreManager.select(level, pos, sourceState, player);
        if (specialDrop == null) {
            return;
        }
        // 取消原版破坏, 自行替换为空气并产出特殊掉落; 替换失败则恢复原版流程
        event.setCanceled(true);
        if (!level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35)) {
            event.setCanceled(false);
            return;
        }
        // With the normal break cancelled, the break effect, game event, mined statistic and tool
        // use are all applied here by hand.
        level.m_5898_(player, 2001, pos, Block.m_49956_(sourceState));
        level.m_220407_(GameEvent.f_157794_, pos,
                GameEvent.Context.m_223719_(player, sourceState));
        player.m_36246_(Stats.f_12949_.m_12902_(sourceState.m_60734_()));
        ItemStack tool = player.m_21205_();
        tool.m_41686_(level, sourceState, pos, player);

        for (ItemStack reward : rewardStacks(specialDrop, sourceState, pos, player, level)) {
            if (!reward.m_41619_()) {
                Block.m_49840_(level, pos, reward);
            }
        }
        // Experience is given only when the tool fails the same EnchantmentHelper check that, in
        // rewardStacks, switches the drop to the variant block.
        if (!EnchantmentHelper.m_272262_(tool)) {
            int experience = specialDrop.rule().experience(level.m_213780_());
            if (experience > 0) {
                ExperienceOrb.m_147082_(level, pos.m_252807_(), experience);
            }
        }
        // The cooldown is recorded only after a successful special break.
        markCooldown(level, pos, now, cooldown);
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // With PLAYER_ONLY_TRIGGER on, explosions never convert blocks, and every affected block
        // is left to the explosion.
        if (RockOreConfig.PLAYER_ONLY_TRIGGER.get()
                || !(event.getLevel() instanceof ServerLevel level)
                || !level.m_46469_().m_46207_(GameRules.f_46136_)) {
            return;
        }
        RockOreCooldownData cooldown = RockOreCooldownData.get(level);
        long now = level.m_46467_();
        Iterator<BlockPos> iterator = event.getAffectedBlocks().iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            BlockState sourceState = level.m_8055_(pos);
            // Air, blocks RockOreManager will not trigger on, and cooling positions are all left
            // to the explosion.
            if (sourceState.m_60795_() || !RockOreManager.canTrigger(level, sourceState)
                    || cooldown.isCoolingDown(pos, now)) {
                continue;
            }
            // No player is involved here, so selection ignores the tool, and this path spawns no
            // experience.
            RockOreManager.SpecialDrop specialDrop = RockOreManager.selectIgnoringTool(level, pos, sourceState);
            if (specialDrop == null) {
                continue;
            }
            // 从爆炸影响列表中移除, 由本 mod 自行处理该方块
            iterator.remove();
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
            level.m_5898_(null, 2001, pos, Block.m_49956_(sourceState));
            // A null player makes rewardStacks use ItemStack.f_41583_ as the tool and
            // plainQuantity for the count.
            for (ItemStack reward : rewardStacks(specialDrop, sourceState, pos, null, level)) {
                if (!reward.m_41619_()) {
                    Block.m_49840_(level, pos, reward);
                }
            }
            markCooldown(level, pos, now, cooldown);
        }
    }

    private static void markCooldown(ServerLevel level, BlockPos pos, long now, RockOreCooldownData cooldown) {
        // Negative config values clamp to zero, and zero records nothing, so the cooldown is
        // effectively off; otherwise now 1000 with a duration of 200 gives an expiry of 1200.
        long duration = Math.max(0L, RockOreConfig.COORDINATE_COOLDOWN_TICKS.get());
        if (duration > 0L) {
            // Adding near Long.MAX_VALUE would overflow, so the expiry saturates at that value
            // instead.
            long expiry = now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
            cooldown.mark(pos, expiry);
        }
    }

    private static List<ItemStack> rewardStacks(RockOreManager.SpecialDrop specialDrop, BlockState sourceState, BlockPos pos,
                                                Player player, ServerLevel level) {
        RockOreRule rule = specialDrop.rule();
        ItemStack tool = player == null ? ItemStack.f_41583_ : player.m_21205_();
        List<ItemStack> rewards = new ArrayList<>();
        // Rules flagged by isAncientDebris always yield exactly one item of the ore block,
        // skipping the quantity and extra-drop rolls.
        if (rule.isAncientDebris()) {
            rewards.add(new ItemStack(rule.oreBlock().m_5456_()));
            return rewards;
        }
        // When the tool passes this check, the only drop is the variant block chosen for the
        // state, height and rock group, and nothing drops if its item equals Items.f_41852_.
        if (EnchantmentHelper.m_272262_(tool)) {
            Block variant = rule.selectedVariant(sourceState, pos.m_123342_(), specialDrop.rockGroup());
            if (variant.m_5456_() != Items.f_41852_) {
                rewards.add(new ItemStack(variant.m_5456_()));
            }
            return rewards;
        }

        // Player breaks count with rule.quantity for that player, while explosions use
        // plainQuantity.
        int count = player == null ? rule.plainQuantity(level.m_213780_()) : rule.quantity(player, level.m_213780_());
        if (count > 0) {
            rewards.add(new ItemStack(rule.dropItem(), count));
        }
        for (RockOreRule.DropEntry extra : rule.extraDrops()) {
            // Each extra drop rolls on its own and drops when the m_188500_ value falls below its
            // chance, so a chance of 0.25 succeeds on a roll of 0.1 and fails on 0.3.
            if (level.m_213780_().m_188500_() < extra.chance()) {
                int extraCount = extra.rollCount(level.m_213780_());
                if (extraCount > 0) {
                    rewards.add(new ItemStack(extra.item(), extraCount));
                }
            }
        }
        return rewards;
    }
}
