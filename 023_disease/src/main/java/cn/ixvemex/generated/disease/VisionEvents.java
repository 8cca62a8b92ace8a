/*
 * Drives night blindness on the server. Every tick, for a player who has NIGHT_BLINDNESS, it
 * compares the light at the player's block position with VA_BLIND_LIGHT_LEVEL, keeps a short
 * f_19610_ effect topped up while the player is dark and awake, and removes it otherwise. Once a
 * second, unless the player is asleep, it drains vitamin A by a random share of the per-minute
 * maximum or, with drain off, re-checks disease. Carrots and an op command change the value
 * through VitaminA, whose set can infect or cure.
 */
package cn.ixvemex.generated.disease;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 夜盲症（维生素 A 缺乏）的服务端逻辑：
 * <ol>
 *   <li>{@link #onPlayerTick} 判定环境光，不高于阈值时维持 {@code BLINDNESS}，高于阈值时清除。</li>
 *   <li>{@link #onItemFinish} 吃胡萝卜 / 金胡萝卜 → {@link VitaminA#add} 随机 [N, M]% 加成。</li>
 *   <li>{@link #onPlayerTick} 每秒衰减维生素 A，或调用 {@link VitaminA#checkDisease}。</li>
 * </ol>
 */
@Mod.EventBusSubscriber(modid = "disease", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VisionEvents {

    /** 黑暗中维持的 BLINDNESS 时长（tick）。 */
    private static final int DARK_BLINDNESS_TICKS = 40;

    private VisionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        // 创造/旁观模式：跳过夜盲处理与维生素 A 衰减
        if (player.m_7500_() || player.m_5833_()) return;

        // 夜盲判定：只在患病时处理
        if (player.m_21023_(DiseaseMod.NIGHT_BLINDNESS.get())) {
            int light = level.m_46803_(player.m_20183_());
            if (light <= FluConfig.VA_BLIND_LIGHT_LEVEL.get() && !player.m_5803_()) {
                FluEvents.topUpSymptom(player, MobEffects.f_19610_, 0, DARK_BLINDNESS_TICKS);
            } else if (player.m_21023_(MobEffects.f_19610_)) {
                player.m_21195_(MobEffects.f_19610_);
            }
        }

        // 每秒：配置了衰减速率时衰减，否则只做患病检查
        if (player.f_19797_ % 20 != 0) return;
        // 睡觉时不衰减
        if (player.m_5803_()) return;

        int perMinute = FluConfig.VA_DECAY_MAX_PERCENT_PER_MINUTE.get();
        if (perMinute > 0) {
            // Example: with perMinute 6 and a random factor of 0.5, the drop this second is 0.5 *
            // 6 / 60 = 0.05; the factor is drawn again each second.
            float decay = level.m_213780_().m_188501_() * perMinute / 60.0F;
            // set clamps to 0..100 and runs checkDisease, so this drain is what infects once the
            // value nears zero.
            VitaminA.set(player, VitaminA.get(player) - decay);
        } else {
            // With drain off, this still cures a player whose value already sits at or above the
            // cure line, or infects one left at zero.
            VitaminA.checkDisease(player);
        }
    }

    @SubscribeEvent
    public static void onItemFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Level level = player.m_9236_();
        if (level.f_46443_) return;
        Item item = event.getItem().m_41720_();
        int minPct, maxPct;
        if (item == Items.f_42619_) {
            minPct = FluConfig.VA_CARROT_MIN_PERCENT.get();
            maxPct = FluConfig.VA_CARROT_MAX_PERCENT.get();
        } else if (item == Items.f_42677_) {
            minPct = FluConfig.VA_GOLDEN_CARROT_MIN_PERCENT.get();
            maxPct = FluConfig.VA_GOLDEN_CARROT_MAX_PERCENT.get();
        } else return;
        int lo = Math.min(minPct, maxPct);
        int hi = Math.max(minPct, maxPct);
        // Example: carrot settings of 5 and 10 give a bound of 6 and a gain of 5 to 10 whole
        // percent; swapped settings give the same range.
        float gain = lo + level.m_213780_().m_188503_(hi - lo + 1);
        VitaminA.add(player, gain);
    }

    /** OP 命令：{@code /vitamin_a <targets>} 查百分比 / {@code /vitamin_a <targets> <value>} 精确设置。 */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("vitamin_a")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(VisionEvents::queryValues)
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                                .executes(VisionEvents::setValue))));
    }

    private static int queryValues(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
        CommandSourceStack source = ctx.getSource();
        for (ServerPlayer target : targets) {
            // Each target gets its own feedback line with the rounded percent; the command result
            // is the number of targets.
            int percent = VitaminA.percent(target);
            Component name = target.m_5446_();
            source.m_288197_(() -> Component.m_237110_("cmd.disease.vitamin_a.query", name, percent), false);
        }
        return targets.size();
    }

    private static int setValue(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
        int value = IntegerArgumentType.getInteger(ctx, "value");
        for (ServerPlayer target : targets) {
            // Each set clamps and runs checkDisease, so setting 0 infects a player outside
            // creative or spectator, and a high value can cure at once.
            VitaminA.set(target, value);
        }
        int count = targets.size();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cmd.disease.vitamin_a.set", count, value), true);
        return count;
    }

}
