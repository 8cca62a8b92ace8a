package cn.ixvemex.generated.blinkberserker.command;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;
import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blink_berserker")
public final class LinZechengCommands {

    /**
     * Only these English words are offered as suggestions; parseForm also accepts further aliases.
     */
    private static final List<String> FORM_WORDS = List.of(
            "wood", "stone", "iron", "diamond", "netherite"
    );

    private static final SuggestionProvider<CommandSourceStack> FORM_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.m_82970_(FORM_WORDS, builder);

    private LinZechengCommands() {
    }

    /**
     * Forge calls this through the class's event-bus subscription and supplies the dispatcher that
     * receives the tree.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both form arguments use StringArgumentType.string(), so any word or quoted string gets
        // through parsing and unknown words are rejected in the handlers, not by Brigadier.
        dispatcher.register(Commands.m_82127_("lzc")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> usage(ctx.getSource()))
                .then(Commands.m_82127_("spawn")
                        .executes(ctx -> usage(ctx.getSource()))
                        .then(Commands.m_82129_("form", StringArgumentType.string())
                                .suggests(FORM_SUGGESTIONS)
                                .executes(LinZechengCommands::spawn)))
                .then(Commands.m_82127_("form")
                        .executes(ctx -> usage(ctx.getSource()))
                        .then(Commands.m_82129_("form", StringArgumentType.string())
                                .suggests(FORM_SUGGESTIONS)
                                .executes(LinZechengCommands::setForm))));
    }

    /**
     * Bare /lzc and either branch without an argument end here, and returning 1 counts showing the
     * help as a successful run.
     */
    private static int usage(CommandSourceStack src) {
        src.m_288197_(() -> Component.m_237113_("§b林泽诚指令：/lzc spawn <形态> 在你脚下生成｜/lzc form <形态> 切换最近的一尊\n"
                + "形态：wood 木剑 / stone 石剑 / iron 铁剑 / diamond 钻石剑 / netherite 下界合金（拼音也认）"), false);
        return 1;
    }

    private static int spawn(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // The spawn point and facing come from the executing player, so a source without a player
        // entity gets an error instead.
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("这条指令要由玩家来敲（boss 生成在敲指令的人脚下）"));
            return 0;
        }
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            return 0;
        }
        BlinkBerserker.Weapon form = parseForm(StringArgumentType.getString(ctx, "form"));
        if (form == null) {
            src.m_81352_(Component.m_237113_("认不出这个形态词，可用：wood / stone / iron / diamond / netherite"));
            return 0;
        }
        // Creation can yield null, which is reported rather than passed on to the spawn steps
        // below.
        BlinkBerserker boss = GeneratedMod.BLINK_BERSERKER.get().m_20615_(serverLevel);
        if (boss == null) {
            src.m_81352_(Component.m_237113_("林泽诚创建失败（实体注册没到位？）"));
            return 0;
        }
        Vec3 at = player.m_20182_();
        // The order is: place at the player's coordinates with the player's yaw, run spawn setup
        // as a COMMAND spawn, add to the level, then make it persistent; beginAsForm runs last,
        // after all of that setup.
        boss.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0.0F);
        boss.m_6518_(serverLevel, serverLevel.m_6436_(BlockPos.m_274446_(at)),
                MobSpawnType.COMMAND, null, null);
        serverLevel.m_7967_(boss);
        boss.m_21530_(); // 指令生成的 boss 不会被自然消失
        boss.beginAsForm(form);
        src.m_288197_(() -> Component.m_237113_("已生成 " + describe(form)), true);
        return 1;
    }

    private static int setForm(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // Unlike spawn, this works from any source and uses that source's level and position as
        // the search center.
        ServerLevel serverLevel = src.m_81372_();
        BlinkBerserker.Weapon form = parseForm(StringArgumentType.getString(ctx, "form"));
        if (form == null) {
            src.m_81352_(Component.m_237113_("认不出这个形态词，可用：wood / stone / iron / diamond / netherite"));
            return 0;
        }
        Vec3 center = src.m_81371_();
        // The box reaches 64 blocks each way along every axis, so a boss in a corner can be about
        // 110.9 blocks away (64 × √3), and the reported distance can exceed range.
        double range = 64.0D;
        BlinkBerserker nearest = null;
        double best = Double.MAX_VALUE;
        for (BlinkBerserker mob : serverLevel.m_45976_(BlinkBerserker.class, new AABB(
                center.f_82479_ - range, center.f_82480_ - range, center.f_82481_ - range,
                center.f_82479_ + range, center.f_82480_ + range, center.f_82481_ + range))) {
            if (mob.m_213877_()) {
                continue;
            }
            // Squared distances avoid a square root per mob; on a tie the earlier mob in the list
            // wins, because only a strictly smaller value replaces it.
            double distSq = mob.m_20238_(center);
            if (distSq < best) {
                best = distSq;
                nearest = mob;
            }
        }
        if (nearest == null) {
            src.m_81352_(Component.m_237113_("附近 " + (int) range + " 格内没有林泽诚——先 /lzc spawn 一尊再说"));
            return 0;
        }
        nearest.beginAsForm(form);
        // The root is taken once for the message, e.g. best = 100 gives 10 blocks, which is then
        // rounded.
        double blocks = Math.sqrt(best);
        src.m_288197_(() -> Component.m_237113_("已把最近的一尊林泽诚（约 " + Math.round(blocks) + " 格外）切成 " + describe(form)), true);
        return 1;
    }

    private static BlinkBerserker.Weapon parseForm(String raw) {
        // Lowercasing with Locale.ROOT makes IRON or Iron match regardless of the server's default
        // locale; unknown words return null, and both handlers report that.
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "wood", "mu", "muquan", "normal", "putong" -> BlinkBerserker.Weapon.WOOD;
            case "stone", "shi", "shijian" -> BlinkBerserker.Weapon.STONE;
            case "iron", "tie", "tiejian" -> BlinkBerserker.Weapon.IRON;
            case "diamond", "zuanshi", "diamonds" -> BlinkBerserker.Weapon.DIAMOND;
            case "netherite", "heijin", "xiajiehejin", "nether" -> BlinkBerserker.Weapon.NETHERITE;
            default -> null;
        };
    }

    /**
     * Only WOOD reaches the default branch with today's constants, but any constant without its
     * own case would also get the wood text.
     */
    private static String describe(BlinkBerserker.Weapon form) {
        return switch (form) {
            case STONE -> "【石剑形态】的林泽诚（攻 20、有护甲，从这一档起剑要砍满才换代）";
            case IRON -> "【铁剑形态】的林泽诚（攻 40、碎裂虚空已解锁）";
            case DIAMOND -> "【钻石剑形态】的林泽诚（攻 80、满血 800、红翅血泪——谢幕已演完）";
            case NETHERITE -> "【下界合金形态】的林泽诚（攻 100、满血 888、浑身黑白闪 + 复制技能"
                    + "；r170 起纯彩蛋——钻石阶段死了不变身，只有指令能请出来）";
            default -> "【木剑形态】的林泽诚（攻 10、开局那一档）";
        };
    }
}
