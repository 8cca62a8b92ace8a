/*
 * Builds the /commander Brigadier command tree and the handlers behind each branch. Admin branches
 * are gated by a requires predicate on the source, while the vote and skill branches check
 * eligibility inside their handlers and send any failure to the player as a chat line. Handlers
 * read and change shared state held in CommanderSavedData, CommanderConfig.INSTANCE and
 * VoteManager. The artillery tuning handlers first write a field on the live config object, then
 * call applyAndTell, which saves the whole config and replies. Each handler returns 1 on success
 * and 0 after reporting an error.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /commander 命令树。
 * 玩家子命令（vote/skill）不加 requires，在执行阶段校验，确保不满足条件时也能收到提示。
 */
public final class CommanderCommands {
    /**
     * Static-only holder; never instantiated.
     */
    private CommanderCommands() {
    }

    /**
     * Returns the root literal unregistered, so the caller must add it to a dispatcher for any
     * branch to work.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The literal "artillery" appears twice, once at the top level for tuning and once under
        // skill as a skill name; each sits under a different parent, so they do not clash. The
        // checknbt argument is a greedy string, so it takes the rest of the input, spaces
        // included, and nothing can follow it.
        return Commands.m_82127_("commander")
                .then(Commands.m_82127_("enable").requires(s -> s.m_6761_(2))
                        .executes(c -> setEnabled(c.getSource(), true)))
                .then(Commands.m_82127_("disable").requires(s -> s.m_6761_(2))
                        .executes(c -> setEnabled(c.getSource(), false)))
                .then(Commands.m_82127_("reload").requires(s -> s.m_6761_(2))
                        .executes(c -> reloadConfig(c.getSource())))
                .then(Commands.m_82127_("checknbt").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(CommanderCommands::checkNbt)))
                // 等级限制开关
                .then(Commands.m_82127_("levellimit").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("on").executes(c -> setLevelLimit(c.getSource(), true)))
                        .then(Commands.m_82127_("off").executes(c -> setLevelLimit(c.getSource(), false))))
                .then(Commands.m_82127_("grant").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                                .executes(c -> grant(c.getSource(), EntityArgument.m_91477_(c, "players")))))
                .then(Commands.m_82127_("cancel").requires(s -> s.m_6761_(2))
                        .executes(c -> cancelAll(c.getSource())))
                .then(Commands.m_82127_("vote")
                        .then(Commands.m_82127_("start").executes(CommanderCommands::voteStart))
                        .then(Commands.m_82127_("yes").executes(c -> voteCast(c, true)))
                        .then(Commands.m_82127_("no").executes(c -> voteCast(c, false))))
                // 炮击参数微调：在游戏里改来袭方向/入射仰角/摄像机摇晃，改完立刻写回配置
                .then(Commands.m_82127_("artillery").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("approach")
                                .then(Commands.m_82127_("vertical").executes(c -> setApproach(c, "vertical")))
                                .then(Commands.m_82127_("mortar").executes(c -> setApproach(c, "mortar"))))
                        .then(Commands.m_82127_("angle")
                                .then(Commands.m_82129_("degrees", IntegerArgumentType.integer(15, 80))
                                        .executes(CommanderCommands::setAngle)))
                        .then(Commands.m_82127_("bearing")
                                .then(Commands.m_82127_("look").executes(c -> setBearing(c, "look")))
                                .then(Commands.m_82127_("south").executes(c -> setBearing(c, "south")))
                                .then(Commands.m_82127_("west").executes(c -> setBearing(c, "west")))
                                .then(Commands.m_82127_("north").executes(c -> setBearing(c, "north")))
                                .then(Commands.m_82127_("east").executes(c -> setBearing(c, "east"))))
                        .then(Commands.m_82127_("shake")
                                .then(Commands.m_82127_("off").executes(c -> setShake(c, 0)))
                                .then(Commands.m_82129_("intensity", DoubleArgumentType.doubleArg(0, 3))
                                        .executes(CommanderCommands::setShake))))
                // 技能在执行阶段校验指挥官身份，不是指挥官也能收到提示
                .then(Commands.m_82127_("skill")
                        .then(Commands.m_82127_("scan").executes(c -> useSkill(c, "scan")))
                        .then(Commands.m_82127_("airdrop").executes(c -> useSkill(c, "airdrop")))
                        .then(Commands.m_82127_("smoke").executes(c -> useSkill(c, "smoke")))
                        .then(Commands.m_82127_("artillery").executes(c -> useSkill(c, "artillery")))
                        .then(Commands.m_82127_("assault").executes(c -> useSkill(c, "assault")))
                        .then(Commands.m_82127_("retreat").executes(c -> useSkill(c, "retreat"))))
                .then(Commands.m_82127_("help").executes(CommanderCommands::help));
    }

    /** 重载配置，并发现用户写错 nbt 字段时提示 */
    private static int reloadConfig(CommandSourceStack source) {
        // reload returns null on success and error text otherwise.
        String err = CommanderConfig.reload();
        if (err != null) {
            source.m_81352_(CommanderConfig.line(CommanderConfig.fmt(
                    CommanderConfig.INSTANCE.messages.reloadFailed, "error", err)));
            // The extra quoting hint is added only when the error text contains "nbt".
            if (err.contains("nbt")) {
                source.m_81352_(CommanderConfig.line(
                        "§7提示：JSON 里 NBT 字符串中的双引号必须写成 \\\"（反斜杠+引号），" +
                        "可先在游戏里用 /commander checknbt <文本> 检验，再写进配置"));
            }
            // Stops here, so the nbt field scan below runs only after a reload that succeeded.
            return 0;
        }
        source.m_288197_(() -> CommanderConfig.line(CommanderConfig.INSTANCE.messages.reloadDone), true);
        // 重载后检查配置里的 nbt 字段，有问题就提示
        String nbtProblems = CommanderConfig.nbtFieldProblems();
        // Problems found here are warnings only; the reload still counts as done and returns 1.
        if (nbtProblems != null) {
            source.m_81352_(CommanderConfig.line(
                    "§c检测到 NBT 写法问题：" + nbtProblems +
                    "\n§7（对应技能用到这段配置时会召唤失败；改完再 /commander reload）"));
        }
        return 1;
    }

    /** 校验一段 NBT 文本能否被 Minecraft 自己的 TagParser 解析（自检写进 JSON 的字符串用） */
    private static int checkNbt(CommandContext<CommandSourceStack> ctx) {
        // Trimmed, so leading and trailing spaces from the greedy argument do not reach the
        // parser.
        String text = StringArgumentType.getString(ctx, "text").trim();
        CommandSourceStack source = ctx.getSource();
        try {
            // Any exception from parsing is caught below and turned into an error line, never
            // thrown to the dispatcher.
            Tag parsed = TagParser.m_129359_(text);
            // The reply shows the parsed tag through its string form, so the admin sees how the
            // parser read the text.
            source.m_288197_(() -> CommanderConfig.line("§aNBT 语法正确 ✓ §7解析为：§f" + parsed), true);
            source.m_288197_(() -> CommanderConfig.line(
                    "§7写进 JSON 配置时，把里面每个双引号都改成 \\\" 再加到 nbt 字段的引号中间即可；改完 /commander reload"),
                    true);
        } catch (Exception e) {
            // The hint from nestedArrayHint, computed from the same trimmed text, is appended
            // straight after the parser's message.
            source.m_81352_(CommanderConfig.line(
                    "§cNBT 语法错误：§f" + e.getMessage() + CommanderConfig.nestedArrayHint(text)));
        }
        // Returns 1 on both paths; whether the syntax was valid is shown only by the message sent.
        return 1;
    }

    private static int setEnabled(CommandSourceStack source, boolean enabled) {
        CommanderSavedData data = CommanderSavedData.get(source.m_81377_());
        data.setEnabled(enabled);
        source.m_288197_(() -> CommanderConfig.line(enabled
                ? CommanderConfig.INSTANCE.messages.systemEnabled
                : CommanderConfig.INSTANCE.messages.systemOff), true);
        // Disabling also cancels any running vote. Enabling starts nothing.
        if (!enabled) {
            VoteManager.cancel(source.m_81377_());
        }
        return 1;
    }

    private static int setLevelLimit(CommandSourceStack source, boolean enabled) {
        CommanderSavedData data = CommanderSavedData.get(source.m_81377_());
        data.setLevelLimitEnabled(enabled);
        source.m_288197_(() -> CommanderConfig.line(enabled
                ? CommanderConfig.INSTANCE.messages.levelLimitOn
                : CommanderConfig.INSTANCE.messages.levelLimitOff), true);
        return 1;
    }

    /** 炮击参数微调的统一收尾：写回配置文件并回复执行者 */
    private static void applyAndTell(CommandSourceStack source, String detail) {
        // save writes the whole INSTANCE, so callers must change their field before calling this,
        // or the old value is saved.
        CommanderConfig.save();
        source.m_288197_(() -> CommanderConfig.line("§a已改好并写回配置文件：" + detail), true);
    }

    private static int setApproach(CommandContext<CommandSourceStack> ctx, String approach) {
        // Only the two literals "vertical" and "mortar" reach this handler, so the stored value is
        // always one of them.
        CommanderConfig.INSTANCE.artillery.approach = approach;
        // Any value other than "mortar" is described as a vertical drop.
        applyAndTell(ctx.getSource(), "§e炮击来袭方向 = " + ("mortar".equals(approach)
                ? "迫击炮斜向来袭§a（预览上会多一条斜着进来的弹道带）"
                : "垂直落下§a（原来的样子）"));
        return 1;
    }

    private static int setAngle(CommandContext<CommandSourceStack> ctx) {
        int deg = IntegerArgumentType.getInteger(ctx, "degrees");
        // The argument type already bounds the value to 15..80, so out-of-range input is rejected
        // before this runs.
        CommanderConfig.INSTANCE.artillery.mortarAngle = deg;
        applyAndTell(ctx.getSource(), "§e迫击炮入射仰角 = " + deg + " 度§a（越大越接近垂直，越小越平）");
        return 1;
    }

    private static int setBearing(CommandContext<CommandSourceStack> ctx, String bearing) {
        CommanderConfig.INSTANCE.artillery.mortarBearing = bearing;
        // "look" is not a case and falls through to the default text.
        String bearingText = switch (bearing) {
            case "south" -> "从南方打来";
            case "west" -> "从西方打来";
            case "north" -> "从北方打来";
            case "east" -> "从东方打来";
            default -> "跟着释放者视线（从你身后打来）";
        };
        applyAndTell(ctx.getSource(), "§e迫击炮来袭方位 = " + bearingText);
        return 1;
    }

    /**
     * Shared by both shake branches: "off" passes 0 directly, and the intensity branch passes the
     * parsed argument.
     */
    private static int setShake(CommandContext<CommandSourceStack> ctx, double intensity) {
        CommanderConfig.INSTANCE.artillery.shakeIntensity = intensity;
        // A value of 0 or less is shown as off. Otherwise it is shown with two decimals, e.g. 1.5
        // becomes "1.50". Locale.ROOT keeps the dot as the decimal separator whatever the server's
        // locale.
        applyAndTell(ctx.getSource(), "§e摄像机摇晃强度 = " + (intensity <= 0
                ? "0（不晃了）"
                : String.format(Locale.ROOT, "%.2f", intensity) + "§a（1.0 = 爆心附近明显一晃）"));
        return 1;
    }

    private static int setShake(CommandContext<CommandSourceStack> ctx) {
        // DoubleArgumentType bounds the intensity to 0..3 before this handler runs.
        return setShake(ctx, DoubleArgumentType.getDouble(ctx, "intensity"));
    }

    private static int grant(CommandSourceStack source, Collection<ServerPlayer> players) {
        CommanderSavedData data = CommanderSavedData.get(source.m_81377_());
        int granted = 0;
        int skipped = 0;
        for (ServerPlayer p : players) {
            // A player with no team gets a null teamId and skips the same-team check.
            String teamId = p.m_5647_() == null ? null : p.m_5647_().m_5758_();
            // A player who is already a commander bypasses the team check and is re-added below.
            // The player's own UUID is passed as the exclude argument, so only other commanders in
            // the team can block the grant.
            if (teamId != null && !data.isCommander(p.m_20148_())
                    && data.hasCommanderInTeam(source.m_81377_(), teamId, p.m_20148_())) {
                p.m_213846_(CommanderConfig.line(CommanderConfig.fmt(
                        CommanderConfig.INSTANCE.messages.grantedTeamBusy,
                        "player", p.m_36316_().getName(), "team", VoteManager.teamTag(p.m_5647_()))));
                // Blocked players are told why and counted, but they are not added.
                skipped++;
                continue;
            }
            // put overwrites an existing entry, so granting again refreshes the stored name.
            data.addCommander(p.m_20148_(), p.m_36316_().getName());
            p.m_213846_(CommanderConfig.line(CommanderConfig.INSTANCE.messages.grantedYou));
            granted++;
        }
        // The counters are copied into final locals because the reply lambda can only capture
        // effectively final values.
        final int g = granted;
        final int s = skipped;
        // The skipped suffix is added only when at least one player was blocked. Example: three
        // players where one team already has a commander gives count 2, plus a suffix with count
        // 1.
        source.m_288197_(() -> CommanderConfig.line(CommanderConfig.fmt(
                CommanderConfig.INSTANCE.messages.grantedCount, "count", String.valueOf(g))
                + (s > 0 ? CommanderConfig.fmt(CommanderConfig.INSTANCE.messages.grantedSkipped,
                "count", String.valueOf(s)) : "")), true);
        return 1;
    }

    private static int cancelAll(CommandSourceStack source) {
        CommanderSavedData data = CommanderSavedData.get(source.m_81377_());
        // Read before clearCommanders, because commanders() is a live key view that clearing would
        // empty.
        int count = data.commanders().size();
        for (UUID id : data.commanders()) {
            // Offline commanders get no message but are still removed by the clear below.
            ServerPlayer p = source.m_81377_().m_6846_().m_11259_(id);
            if (p != null) {
                p.m_213846_(CommanderConfig.line(CommanderConfig.INSTANCE.messages.revokedYou));
            }
        }
        data.clearCommanders();
        // Any running vote is cancelled as well.
        VoteManager.cancel(source.m_81377_());
        source.m_288197_(() -> CommanderConfig.line(CommanderConfig.fmt(
                CommanderConfig.INSTANCE.messages.revokedAll, "count", String.valueOf(count))), true);
        return 1;
    }

    private static int voteStart(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Any CommandSyntaxException from resolving the player propagates to the dispatcher, not
        // to this handler.
        ServerPlayer starter = ctx.getSource().m_81375_();
        // VoteManager.start returns null on success; otherwise its text is sent to the starter in
        // red.
        String error = VoteManager.start(starter);
        if (error != null) {
            starter.m_213846_(CommanderConfig.line("§c" + error));
            return 0;
        }
        return 1;
    }

    private static int voteCast(CommandContext<CommandSourceStack> ctx, boolean yes) throws CommandSyntaxException {
        ServerPlayer voter = ctx.getSource().m_81375_();
        // Same contract as start: null on success, otherwise error text that is sent to the voter
        // in red.
        String error = VoteManager.cast(voter, yes);
        if (error != null) {
            voter.m_213846_(CommanderConfig.line("§c" + error));
            return 0;
        }
        return 1;
    }

    private static int useSkill(CommandContext<CommandSourceStack> ctx, String skill) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        // Commander status is read from the saved data of the player's own server.
        CommanderSavedData data = CommanderSavedData.get(player.f_8924_);
        // 第一道闸：没指挥官身份的人，直接用不授权提示回应。
        if (!data.isCommander(player.m_20148_())) {
            player.m_213846_(CommanderConfig.line("§c" + CommanderConfig.INSTANCE.messages.notCommander));
            return 0;
        }
        // SkillManager makes the remaining checks and returns null on success. The third argument
        // is passed as an empty string.
        String error = SkillManager.useSkill(player, skill, "");
        if (error != null) {
            player.m_213846_(CommanderConfig.line("§c" + error));
            return 0;
        }
        return 1;
    }

    private static int help(CommandContext<CommandSourceStack> ctx) {
        // The help text is sent as a plain literal component, not wrapped by CommanderConfig.line
        // like the other replies.
        ctx.getSource().m_288197_(
                () -> Component.m_237113_(CommanderConfig.INSTANCE.messages.help), false);
        return 1;
    }
}
