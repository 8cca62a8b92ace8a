/*
 * Builds the /superhostile command tree and the handlers behind each subcommand. Every subcommand
 * except the bare root (help) and status carries a requires check of source.m_6761_(2). Settings
 * handlers fetch the world's SuperHostileState through SuperHostileState.get(source.m_81377_()),
 * change one field, call state.m_77762_() and then reply. Wave, clear and count queries go to
 * SuperHostileMode, and the wool toggle writes the config through SuperHostileCompat.safe. Numeric
 * settings use sentinels: despawnSeconds -1 means auto and 0 means forever, while intervalSeconds
 * and spawnCount use 0 for auto.
 */
package cn.ixvemex.generated.SuperHostileMod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class SuperHostileCommands {

    private SuperHostileCommands() { }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The Brigadier bounds reject out-of-range numbers before any handler runs: despawntime
        // 1..360000, interval 1..3600, count 100..200. The auto and forever literals pass -1, 0
        // and 0 directly, so a stored positive value always comes from a typed number. Note that
        // despawntime auto is -1, not 0, because 0 is taken by forever.
        dispatcher.register(Commands.m_82127_("superhostile")
                .executes(SuperHostileCommands::help)
                .then(Commands.m_82127_("enable").requires(source -> source.m_6761_(2)).executes(ctx -> setEnabled(ctx, true)))
                .then(Commands.m_82127_("disable").requires(source -> source.m_6761_(2)).executes(ctx -> setEnabled(ctx, false)))
                .then(Commands.m_82127_("status").executes(SuperHostileCommands::status))
                .then(Commands.m_82127_("trigger").requires(source -> source.m_6761_(2)).executes(SuperHostileCommands::trigger))
                .then(Commands.m_82127_("clear").requires(source -> source.m_6761_(2)).executes(SuperHostileCommands::clear))
                // despawntime <秒|auto|forever>：怪物留存时间；auto=原版一样每波随机 15~30 秒消失，
                // forever=永不自动消失（只能用 clear 手动清场），数字=固定秒数，到点清场
                .then(Commands.m_82127_("despawntime").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 360000)).executes(SuperHostileCommands::setDespawnTime))
                        .then(Commands.m_82127_("auto").executes(ctx -> applyDespawnTime(ctx, -1)))
                        .then(Commands.m_82127_("forever").executes(ctx -> applyDespawnTime(ctx, 0))))
                // interval <秒|auto>：每波之间隔（auto=原版一样随机 40~90 秒）
                .then(Commands.m_82127_("interval").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600)).executes(SuperHostileCommands::setInterval))
                        .then(Commands.m_82127_("auto").executes(ctx -> applyInterval(ctx, 0))))
                // count <100~200|auto>：每波刷怪数量（auto=原版一样随机尝试 100~200 只）
                .then(Commands.m_82127_("count").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(100, 200)).executes(SuperHostileCommands::setCount))
                        .then(Commands.m_82127_("auto").executes(ctx -> applyCount(ctx, 0))))
                // wool true|false：头盔槽位概率刷随机颜色羊毛的开关（写回配置文件）
                .then(Commands.m_82127_("wool").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("onoff", BoolArgumentType.bool()).executes(SuperHostileCommands::setWool))));
    }

    /**
     * Reads no state and always returns 1; the lines here have to be kept in step with the
     * branches registered above by hand.
     */
    private static int help(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        source.m_288197_(() -> Component.m_237113_("超级敌对模式（愚人节“Java版2.0”移植）").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile enable|disable — 激活/关闭模式（默认关闭）").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile status — 查看当前状态").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile trigger — 立刻在脚下刷一波（雷暴+失明+闪电束，盔甲品质随机）").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile despawntime <秒|auto|forever> — 留存时间（auto=原版随机15~30秒）").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile interval <秒|auto> — 波间隔（auto=原版随机40~90秒）").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile count <100~200|auto> — 每波固定刷出 N 只（auto=原版随机尝试100~200）").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile wool <true|false> — 头盔槽位 25% 概率刷随机颜色羊毛（写回配置文件）").m_130940_(ChatFormatting.GRAY), false);
        source.m_288197_(() -> Component.m_237113_("/superhostile clear — 手动清掉本模式的怪").m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Only flips the flag; mobs already spawned are not touched here, which is why the disable
     * message points to clear.
     */
    private static int setEnabled(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        CommandSourceStack source = ctx.getSource();
        SuperHostileState state = SuperHostileState.get(source.m_81377_());
        state.enabled = enabled;
        // Called after every field write in this class, so each change goes through the same state
        // object before the reply is sent.
        state.m_77762_();
        if (enabled) {
            source.m_288197_(() -> Component.m_237113_("超级敌对模式已激活：每 40~90 秒在玩家周围刷一波穿锁链/铁/钻石随机盔甲的原版怪，伴随雷暴与失明；"
                    + "用 /superhostile trigger 可以先来一波试试。").m_130940_(ChatFormatting.GOLD), true);
        } else {
            source.m_288197_(() -> Component.m_237113_("超级敌对模式已关闭。已经刷出来的怪会按留存时间自行消失，"
                    + "也可以用 /superhostile clear 立刻清场。").m_130940_(ChatFormatting.YELLOW), true);
        }
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        SuperHostileState state = SuperHostileState.get(source.m_81377_());
        // Three-way mapping of the sentinel: a negative value is the vanilla random window, 0 is
        // permanent, and anything else is shown literally, e.g. 45 becomes "45 秒".
        String retention = state.despawnSeconds < 0
                ? "原版（每波随机 15~30 秒）"
                : state.despawnSeconds == 0 ? "永久（只会被 clear 清掉）" : state.despawnSeconds + " 秒";
        // Zero or negative both fall to the vanilla text, matching the 0 that interval auto and
        // count auto store.
        String interval = state.intervalSeconds > 0 ? state.intervalSeconds + " 秒" : "原版（随机 40~90 秒）";
        String countMode = state.spawnCount > 0 ? state.spawnCount + " 只（固定）" : "原版（随机尝试 100~200）";
        int mobs = SuperHostileMode.liveCount();
        int waves = SuperHostileMode.waveCount();
        source.m_288197_(() -> Component.m_237113_((state.enabled ? "[运行中] " : "[已关闭] ") + "超级敌对模式"
                + " | 波间隔 " + interval
                + " | 每波数量 " + countMode
                + " | 怪物留存 " + retention
                + " | 场上本模式怪物 " + mobs + " 只（" + waves + " 波在追踪）")
                .m_130940_(state.enabled ? ChatFormatting.RED : ChatFormatting.GRAY), false);
        // Copied into a local so the message, its colour and the extra hint below all test the
        // same count.
        int errors = SuperHostileCompat.errorCount();
        source.m_288197_(() -> Component.m_237113_("兼容性自检：" + (errors == 0
                        ? "本轮没有吞下任何异常（没报错）"
                        : "已吞下 " + errors + " 次异常，最后一次：" + SuperHostileCompat.lastError()))
                .m_130940_(errors == 0 ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
        if (errors > 0) {
            source.m_288197_(() -> Component.m_237113_("（这些异常都被安全外壳拦住了、没有崩游戏。要排查请把日志里带 [超级敌对模式] 的行发出来。）")
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    private static int trigger(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // When the source is not a player, e.g. the console or a command block, null is passed and
        // the wave still spawns at the source position.
        ServerPlayer player = source.m_81373_() instanceof ServerPlayer sp ? sp : null;
        int count = SuperHostileMode.spawnWave(level, pos, player);
        // A zero count is reported as the peaceful-difficulty case and yields result 0; otherwise
        // the mob count becomes the command result, e.g. a 150-mob wave returns 150.
        if (count == 0) {
            source.m_288197_(() -> Component.m_237113_("超级敌对模式已开波：和平难度下不生成怪物，只有雷暴与闪电束。").m_130940_(ChatFormatting.YELLOW), true);
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("这一波共 " + count + " 只").m_130940_(ChatFormatting.GOLD), true);
        return count;
    }

    private static int setWool(CommandContext<CommandSourceStack> ctx) {
        boolean on = BoolArgumentType.getBool(ctx, "onoff");
        CommandSourceStack source = ctx.getSource();
        // If setting the value or saving throws, the failure is only counted by SuperHostileCompat
        // and the success message below is still sent.
        SuperHostileCompat.safe("切换头盔羊毛开关", () -> {
            // 既改内存（立刻生效）也写回配置文件（下次启动还在）
            SuperHostileConfig.WOOL_HELMET.set(on);
            SuperHostileMod.saveCommonConfig();
        });
        source.m_288197_(() -> Component.m_237113_((on ? "已开启" : "已关闭") + "头盔槽位概率刷羊毛")
                .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // The number removed becomes the command result, so an empty field returns 0.
        int count = SuperHostileMode.clearAll();
        source.m_288197_(() -> Component.m_237113_("已清掉本模式留下的 " + count + " 只怪物。").m_130940_(ChatFormatting.GREEN), true);
        return count;
    }

    // 留存时间：既支持数字（秒），也保留 auto（原版随机）/forever（永久）两个特殊档
    private static int setDespawnTime(CommandContext<CommandSourceStack> ctx) {
        // The parser only allows 1..360000 here, so this path always lands in the fixed-seconds
        // branch of applyDespawnTime.
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        return applyDespawnTime(ctx, seconds);
    }

    private static int applyDespawnTime(CommandContext<CommandSourceStack> ctx, int seconds) {
        CommandSourceStack source = ctx.getSource();
        SuperHostileState state = SuperHostileState.get(source.m_81377_());
        state.despawnSeconds = seconds;
        state.m_77762_();
        // The same sentinel split as in status: a negative value restores the random 15~30 second
        // window, a positive value fixes the time, and 0 keeps mobs until clear.
        if (seconds < 0) {
            source.m_288197_(() -> Component.m_237113_("怪物留存时间已设回原版：每波事件持续 15~30 秒（随机），到点生成的怪直接消失。")
                    .m_130940_(ChatFormatting.GREEN), true);
        } else if (seconds > 0) {
            source.m_288197_(() -> Component.m_237113_("怪物留存时间已设为 " + seconds + " 秒：之后刷出的波次到期会被清场。")
                    .m_130940_(ChatFormatting.GREEN), true);
        } else {
            source.m_288197_(() -> Component.m_237113_("怪物留存时间已设为永久：本模式的怪不会自动消失，随时可用 /superhostile clear 手动清场。")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
        return 1;
    }

    // 波间隔：只支持数字（秒）——原版节奏就是"随机 40~90 秒"，也就是 /superhostile interval auto
    private static int setInterval(CommandContext<CommandSourceStack> ctx) {
        // The parser limits this to 1..3600, so only the auto literal can store 0.
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        return applyInterval(ctx, seconds);
    }

    private static int applyInterval(CommandContext<CommandSourceStack> ctx, int seconds) {
        CommandSourceStack source = ctx.getSource();
        SuperHostileState state = SuperHostileState.get(source.m_81377_());
        state.intervalSeconds = seconds; // 0 = 原版随机档，其余固定间隔
        state.m_77762_();
        source.m_288197_(() -> Component.m_237113_(seconds > 0
                ? "波间隔已设为 " + seconds + " 秒。"
                : "波间隔已设回原版：每波之间随机等 40~90 秒。").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // 每波数量：数字范围 100~200，auto(0) = 原版随机尝试 100~200
    private static int setCount(CommandContext<CommandSourceStack> ctx) {
        int count = IntegerArgumentType.getInteger(ctx, "count");
        return applyCount(ctx, count);
    }

    private static int applyCount(CommandContext<CommandSourceStack> ctx, int count) {
        CommandSourceStack source = ctx.getSource();
        SuperHostileState state = SuperHostileState.get(source.m_81377_());
        // The reply branches on the raw argument but prints the stored, clamped value, so the text
        // always shows what was actually saved.
        state.spawnCount = SuperHostileState.clampCount(count); // 保险：再夹一次边界
        state.m_77762_();
        source.m_288197_(() -> Component.m_237113_(count > 0
                ? "每波数量已固定为 " + state.spawnCount + " 只：刷不满会自动补刷怪点（可用范围 100~200）。"
                : "每波数量已设回原版：每波随机尝试刷 100~200 只，未加载区块可能让实际少几只。")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }
}
