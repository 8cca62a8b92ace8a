/*
 * Registers the operator-only /stalker command and implements its handlers, which place a single
 * stalker-type entity near a chosen player for testing. register wires each literal under "event"
 * to a handler, and each event works on either the command source's own player or a player given
 * as "target". Each event handler first asks a goal class helper for a spot (a tree column,
 * window, door, slope, stair, bed, wall or open ground). Only if a spot is found does it call
 * clearExisting to remove that level's current stalkers, then create, configure, position and add
 * the new entity. report turns the outcome into chat feedback and the integer result of the
 * command; clear and count walk every loaded level.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.command;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.DespairCullerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindJumpscareGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindWallGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromDoor2Goal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromDoorGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromSlopeGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromStairsGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromTreeGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromWindow2Goal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromWindowGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.StandingGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.UnderBedGoal;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * /stalker —— 运维与联调命令。
 *
 * 用法：/stalker <子命令>
 *   clear                    删除全部 stalker（所有世界）
 *   count                    查看 stalker 数量
 *   event                    列出可点击的事件菜单
 *   event tree [player]
 *   event tree_2 [player]
 *   event tree_3 [player]
 *   event under_bed [player]
 *   event window [player]
 *   event window_2 [player]
 *   event window_3 [player]
 *   event window_4 [player]
 *   event window_5 [player]
 *   event watcher [player]
 *   event ladder [player]    StalkerEntity.Variant.STAIR
 *   event door [player]      StalkerEntity.Variant.DOOR
 *   event door_2 [player]    StalkerEntity.Variant.DOOR2
 *   event door_3 [player]    StalkerEntity.Variant.DOOR3
 *   event chaser [player]
 *   event chaser_1 [player]
 *   event chaser_2 [player]
 *   event behind [player]    StalkerEntity.Variant.BEHIND
 *   event standing [player]
 *   event jumpscare [player]
 *   event tormentor [player]
 *   event despair [player]
 */
public final class StalkerCommand {

    // 各类生成点以玩家为中心的搜索半径（格）。
    private static final int TREE_SEARCH_RADIUS = 64;
    /**
     * Radius handed to PeekFromSlopeGoal.findSlopeNear by the watcher event.
     */
    private static final int WATCHER_SEARCH_RADIUS = 32;
    /**
     * Radius handed to PeekFromStairsGoal.findStairNear by the ladder event, which uses the STAIR
     * variant.
     */
    private static final int STAIR_SEARCH_RADIUS = 32;
    /**
     * Upper distance limit also passed to findStairNear; the ladder event uses it together with
     * the 0.0 lower limit given beside it.
     */
    private static final double STAIR_MAX_OPENING_DIST = 96.0;
    /**
     * Used both as the bed search radius and, cast to int, as the number shown in the "no bed"
     * failure message, so the two stay in step.
     */
    private static final double BED_SEARCH_RADIUS = 16.0;

    // 兜底落点距玩家的距离区间。
    private static final double SPAWN_MIN_DIST = 8.0;
    /**
     * Upper end of the fallback range; openSpot reaches it by adding a random fraction of the
     * literal 6.0 to SPAWN_MIN_DIST, so a change here also needs that 6.0 changed.
     */
    private static final double SPAWN_MAX_DIST = 14.0;

    /**
     * Holds only static members, so no instances are created.
     */
    private StalkerCommand() {
    }

    /**
     * Must be given the server's command dispatcher so that /stalker exists; every handler below
     * is private and reached only through the nodes built here.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each event literal has two runnable forms: bare, which acts on the source's own player,
        // and with a "target" argument, which acts on the parsed player. Running "event" with no
        // sub-command prints the clickable menu instead. Literal names do not always match handler
        // names: tree maps to event, tree_2 to event2, tree_3 to event3 and ladder to the STAIR
        // variant.
        dispatcher.register(Commands.m_82127_("stalker")
                .requires(source -> source.m_6761_(2)) // 仅 op 等级 2 及以上可用
                .then(Commands.m_82127_("event")
                        .executes(context -> eventMenu(context.getSource()))
                        .then(Commands.m_82127_("tree")
                                .executes(context -> event(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> event(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("tree_2")
                                .executes(context -> event2(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> event2(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("tree_3")
                                .executes(context -> event3(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> event3(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("under_bed")
                                .executes(context -> underBed(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> underBed(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("window")
                                .executes(context -> window(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> window(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("window_2")
                                .executes(context -> window2(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> window2(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("window_3")
                                .executes(context -> window3(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> window3(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("window_4")
                                .executes(context -> window4(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> window4(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("window_5")
                                .executes(context -> window5(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> window5(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("watcher")
                                .executes(context -> watcher(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> watcher(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("ladder")
                                .executes(context -> ladder(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> ladder(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("door")
                                .executes(context -> door(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> door(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("door_2")
                                .executes(context -> door2(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> door2(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("door_3")
                                .executes(context -> door3(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> door3(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("chaser")
                                .executes(context -> chaser(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> chaser(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("chaser_1")
                                .executes(context -> chaser1(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> chaser1(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("chaser_2")
                                .executes(context -> chaser2(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> chaser2(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("behind")
                                .executes(context -> behind(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> behind(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("standing")
                                .executes(context -> standing(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> standing(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("jumpscare")
                                .executes(context -> jumpscare(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> jumpscare(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("tormentor")
                                .executes(context -> tormentor(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> tormentor(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                        .then(Commands.m_82127_("despair")
                                .executes(context -> despair(context.getSource(), context.getSource().m_81375_()))
                                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                        .executes(context -> despair(context.getSource(),
                                                EntityArgument.m_91474_(context, "target")))))
                )
                .then(Commands.m_82127_("clear")
                        .executes(context -> clear(context.getSource())))
                .then(Commands.m_82127_("count")
                        .executes(context -> count(context.getSource()))));
    }

    /**
     * Sends a header and then one clickable line per event, in the same order as the registered
     * sub-commands; clear and count are not listed. Lines are built lazily through suppliers and
     * are not broadcast to other operators. Returns 1 as the command result.
     */
    private static int eventMenu(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237115_("commands.what_is_that.event.menu.header"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.tree", "/stalker event tree", "commands.what_is_that.event.menu.tree.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.tree_2", "/stalker event tree_2", "commands.what_is_that.event.menu.tree_2.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.tree_3", "/stalker event tree_3", "commands.what_is_that.event.menu.tree_3.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.under_bed", "/stalker event under_bed", "commands.what_is_that.event.menu.under_bed.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.window", "/stalker event window", "commands.what_is_that.event.menu.window.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.window_2", "/stalker event window_2", "commands.what_is_that.event.menu.window_2.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.window_3", "/stalker event window_3", "commands.what_is_that.event.menu.window_3.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.window_4", "/stalker event window_4", "commands.what_is_that.event.menu.window_4.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.window_5", "/stalker event window_5", "commands.what_is_that.event.menu.window_5.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.watcher", "/stalker event watcher", "commands.what_is_that.event.menu.watcher.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.ladder", "/stalker event ladder", "commands.what_is_that.event.menu.ladder.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.door", "/stalker event door", "commands.what_is_that.event.menu.door.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.door_2", "/stalker event door_2", "commands.what_is_that.event.menu.door_2.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.door_3", "/stalker event door_3", "commands.what_is_that.event.menu.door_3.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.chaser", "/stalker event chaser", "commands.what_is_that.event.menu.chaser.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.chaser_1", "/stalker event chaser_1", "commands.what_is_that.event.menu.chaser_1.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.chaser_2", "/stalker event chaser_2", "commands.what_is_that.event.menu.chaser_2.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.behind", "/stalker event behind", "commands.what_is_that.event.menu.behind.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.standing", "/stalker event standing", "commands.what_is_that.event.menu.standing.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.jumpscare", "/stalker event jumpscare", "commands.what_is_that.event.menu.jumpscare.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.tormentor", "/stalker event tormentor", "commands.what_is_that.event.menu.tormentor.tip"), false);
        source.m_288197_(() -> option("commands.what_is_that.event.menu.despair", "/stalker event despair", "commands.what_is_that.event.menu.despair.tip"), false);
        return 1;
    }

    /** 菜单项：青色文字，点击填入对应指令，悬停显示说明。 */
    private static Component option(String key, String command, String tipKey) {
        // The line shows the translated key in aqua. Clicking it only places the command text into
        // the chat box, using SUGGEST_COMMAND, so the player can add a target before running it.
        // Hovering shows the translated tip key.
        return Component.m_237115_(key)
                .m_130948_(Style.f_131099_
                        .m_131140_(ChatFormatting.AQUA)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_(tipKey))));
    }

    /**
     * Plain tree event; all three tree commands share treeEvent and differ only in the variant
     * passed.
     */
    private static int event(CommandSourceStack source, ServerPlayer player) {
        return treeEvent(source, player, StalkerEntity.Variant.TREE);
    }

    /**
     * tree_2 is the only tree variant that treeEvent pairs with the looser column rule.
     */
    private static int event2(CommandSourceStack source, ServerPlayer player) {
        return treeEvent(source, player, StalkerEntity.Variant.TREE2);
    }

    /**
     * tree_3 shares tree's strict column rule and differs only in the variant stored on the
     * entity.
     */
    private static int event3(CommandSourceStack source, ServerPlayer player) {
        return treeEvent(source, player, StalkerEntity.Variant.TREE3);
    }

    private static int underBed(CommandSourceStack source, ServerPlayer player) {
        // Any Throwable thrown while finding the bed or spawning is logged through
        // GeneratedMod.reportError and turned into an ordinary failure report, so the command
        // returns 0 instead of propagating the error.
        try {
            ServerLevel level = player.m_284548_();
            // 附近无床时不开事件、不清场，并报告原因。
            BlockPos bed = UnderBedGoal.findBedNear(level, player.m_20183_(), BED_SEARCH_RADIUS);
            // A null bed means none was found within BED_SEARCH_RADIUS of the player's block
            // position; the error message names the player, the mechanism and the radius.
            if (bed == null) {
                source.m_81352_(Component.m_237110_("commands.what_is_that.trigger.failed.reason",
                        player.m_5446_(), Component.m_237113_("under_bed"),
                        Component.m_237110_("commands.what_is_that.under_bed.reason.no_bed", (int) BED_SEARCH_RADIUS)));
                return 0;
            }
            // Existing stalkers are removed only after a bed is confirmed, so a failed attempt
            // leaves the current one in place.
            clearExisting(level);
            // Placement is delegated to UnderBedGoal.spawnAt, whose boolean result feeds report
            // directly.
            return report(source, player, "under_bed", UnderBedGoal.spawnAt(level, bed, player));
        } catch (Throwable error) {
            // The label passed here identifies the failing command in the error report.
            GeneratedMod.reportError("指令 /stalker event under_bed", error);
            return report(source, player, "under_bed", false);
        }
    }

    /**
     * The mechanism name and the column rule are both derived from the variant. TREE2 gives
     * "tree_2" with LOOSE_NO_LEAVES, TREE3 gives "tree_3" with CLEAN_NO_LEAVES, and any other
     * variant falls to "tree" with CLEAN_NO_LEAVES.
     */
    private static int treeEvent(CommandSourceStack source, ServerPlayer player, StalkerEntity.Variant variant) {
        ServerLevel level = player.m_284548_();
        String name;
        switch (variant) {
            case TREE2 -> name = "tree_2";
            case TREE3 -> name = "tree_3";
            default -> name = "tree";
        }
        String mechanism = name;
        // tree_2 用宽松的树干规则，其余用严格规则。
        PeekFromTreeGoal.ColumnRule rule = switch (variant) {
            case TREE2 -> PeekFromTreeGoal.ColumnRule.LOOSE_NO_LEAVES;
            default -> PeekFromTreeGoal.ColumnRule.CLEAN_NO_LEAVES;
        };
        // The search is centred on the player's block position with TREE_SEARCH_RADIUS 64; the
        // trailing predicate accepts every candidate column, so only the rule and the distance
        // arguments filter results.
        BlockPos column = PeekFromTreeGoal.findColumnNear(
                level, player.m_20183_(), 0.0D, TREE_SEARCH_RADIUS, false, rule, pos -> true);
        // Returning before placement means no existing stalker is cleared when no column
        // qualifies.
        if (column == null) {
            return report(source, player, mechanism, false);
        }
        // The spot is computed from the chosen column and the player's current position, so it
        // depends on where the player stands at the moment the command runs.
        Vec3 spot = PeekFromTreeGoal.hiddenSpot(level, column, player.m_20182_());
        // placeStalkerOnColumn also stores the column on the entity, in addition to the usual
        // spawn steps.
        return report(source, player, mechanism, placeStalkerOnColumn(level, spot, player, variant, column));
    }

    private static int window(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The window search uses the player plus two values read from the player at 1.0F, a fixed
        // 64.0 and true; a null result means no usable glass was found.
        BlockPos glass = PeekFromWindowGoal.findWindow(level, player,
                player.m_20299_(1.0F), player.m_20252_(1.0F),
                64.0D, true);
        // windowSpot is skipped when no glass was found, so spot stays null.
        Vec3 spot = glass == null ? null : PeekFromWindowGoal.windowSpot(level, glass, player);
        // The && short-circuit matters: with a null spot placeStalker is never called, so nothing
        // is cleared. The found glass is stored on the entity as its planted window.
        return report(source, player, "window", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.WINDOW, glass));
    }

    /**
     * Uses the PeekFromWindow2Goal search and spot helpers instead of PeekFromWindowGoal's.
     */
    private static int window2(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos glass = PeekFromWindow2Goal.findWindow2(level, player,
                player.m_20299_(1.0F), player.m_20252_(1.0F),
                64.0D, true);
        Vec3 spot = glass == null ? null : PeekFromWindow2Goal.windowSpot2(level, glass, player);
        return report(source, player, "window_2", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.WINDOW2, glass));
    }

    /**
     * Finds its glass and spot exactly as window2 does; only the WINDOW3 variant and the reported
     * name differ.
     */
    private static int window3(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos glass = PeekFromWindow2Goal.findWindow2(level, player,
                player.m_20299_(1.0F), player.m_20252_(1.0F),
                64.0D, true);
        Vec3 spot = glass == null ? null : PeekFromWindow2Goal.windowSpot2(level, glass, player);
        return report(source, player, "window_3", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.WINDOW3, glass));
    }

    /**
     * Same search and spot as window2 and window3, stored as WINDOW4 and reported as "window_4".
     */
    private static int window4(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos glass = PeekFromWindow2Goal.findWindow2(level, player,
                player.m_20299_(1.0F), player.m_20252_(1.0F),
                64.0D, true);
        Vec3 spot = glass == null ? null : PeekFromWindow2Goal.windowSpot2(level, glass, player);
        return report(source, player, "window_4", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.WINDOW4, glass));
    }

    /**
     * Uses the first window helper like window, but through the windowSpot overload that also
     * receives the WINDOW5 variant.
     */
    private static int window5(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos glass = PeekFromWindowGoal.findWindow(level, player,
                player.m_20299_(1.0F), player.m_20252_(1.0F),
                64.0D, true);
        // Passing the variant here lets the helper compute a spot specific to WINDOW5 rather than
        // the spot used by window.
        Vec3 spot = glass == null ? null : PeekFromWindowGoal.windowSpot(level, glass, player, StalkerEntity.Variant.WINDOW5);
        return report(source, player, "window_5", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.WINDOW5, glass));
    }

    /**
     * Watcher spawns use no planted window or column, so the four-argument placeStalker overload
     * is used.
     */
    private static int watcher(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The slope search is centred on the player's block position, with WATCHER_SEARCH_RADIUS
        // and the fixed 2.0 and 32.0 bounds; the helper returns the final position directly rather
        // than a block.
        Vec3 spot = PeekFromSlopeGoal.findSlopeNear(level, player, player.m_20183_(),
                WATCHER_SEARCH_RADIUS, 2.0D,
                32.0D, false);
        return report(source, player, "watcher", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.WATCHER));
    }

    /**
     * The "ladder" command spawns the STAIR variant, as the class comment notes.
     */
    private static int ladder(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The fixed 0.0 lower limit and STAIR_MAX_OPENING_DIST 96.0 are passed next to the
        // 32-block search radius.
        Vec3 spot = PeekFromStairsGoal.findStairNear(level, player, player.m_20183_(),
                STAIR_SEARCH_RADIUS, 0.0D, STAIR_MAX_OPENING_DIST, false);
        return report(source, player, "ladder", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.STAIR));
    }

    /**
     * Unlike the peek events, the jumpscare stalker starts fully visible with peek at 1.0 and is
     * built inline instead of through placeStalker.
     */
    private static int jumpscare(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // 找到落点才生成，否则报告失败。
        Vec3 spot = BehindJumpscareGoal.findSpot(level, player);
        if (spot == null) {
            return report(source, player, "jumpscare", false);
        }
        // Clearing happens only after a spot is known, so a failed search leaves existing stalkers
        // alone.
        clearExisting(level);
        // Creating the entity from its registered type can yield null, which is reported as a
        // failure.
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return report(source, player, "jumpscare", false);
        }
        // Variant and owner are set before positioning, in the same order every inline spawn in
        // this class follows.
        stalker.setVariant(StalkerEntity.Variant.JUMPSCARE);
        stalker.setOwner(player);
        // The skin index is drawn from the level's random source.
        stalker.setJumpscareSkin(level.f_46441_.m_188503_(1));
        // 朝向与玩家相反，正对玩家
        stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        stalker.m_21530_();
        // The jumpscare variant starts visible with a full peek value.
        stalker.setModelVisible(true);
        stalker.setPeek(1.0F);
        // The result of adding the entity to the level decides success, so a rejected add is
        // reported as failure.
        return report(source, player, "jumpscare", level.m_7967_(stalker));
    }

    /**
     * door and door3 share the same door search with 45.0 and 8.0 and the same doorSpot; only the
     * variant differs.
     */
    private static int door(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos door = PeekFromDoorGoal.findDoor(level, player,
                45.0D, 8.0D);
        Vec3 spot = door == null ? null : PeekFromDoorGoal.doorSpot(level, door, player);
        return report(source, player, "door", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.DOOR));
    }

    private static int door2(CommandSourceStack source, ServerPlayer player) {
        try {
            ServerLevel level = player.m_284548_();
            // The returned Spot carries two parts: a windowSpot position used to place the entity
            // and a door that is stored on it.
            PeekFromDoor2Goal.Spot spot = PeekFromDoor2Goal.findSpot(level, player);
            if (spot == null) {
                return report(source, player, "door_2", false);
            }
            // As in the other inline spawns, the level is cleared only after a spot was found.
            clearExisting(level);
            StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
            if (stalker == null) {
                return report(source, player, "door_2", false);
            }
            stalker.setVariant(StalkerEntity.Variant.DOOR2);
            stalker.setOwner(player);
            // The entity is placed at the spot's window position, not at the door, and the door is
            // kept separately through setDoor2Door.
            Vec3 window = spot.windowSpot();
            stalker.m_7678_(window.f_82479_, window.f_82480_, window.f_82481_, player.m_146908_(), 0.0F);
            stalker.m_21530_();
            stalker.setDoor2Door(spot.door());
            // DOOR2 starts hidden with peek 0.0, matching the stalkers placed by placeStalker.
            stalker.setModelVisible(false);
            stalker.setPeek(0.0F);
            return report(source, player, "door_2", level.m_7967_(stalker));
        } catch (Throwable error) {
            GeneratedMod.reportError("指令 /stalker event door_2", error);
            return report(source, player, "door_2", false);
        }
    }

    /**
     * Identical to door except that the spawned entity is marked DOOR3.
     */
    private static int door3(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos door = PeekFromDoorGoal.findDoor(level, player,
                45.0D, 8.0D);
        Vec3 spot = door == null ? null : PeekFromDoorGoal.doorSpot(level, door, player);
        return report(source, player, "door_3", spot != null
                && placeStalker(level, spot, player, StalkerEntity.Variant.DOOR3));
    }

    // chaser 与 chaser_1 配置相同；chaser_2 额外开启床下惊吓脸与四足追击。
    private static int chaser(CommandSourceStack source, ServerPlayer player) {
        // Bare chaser: no under-bed jumpscare face and no four-legged chase.
        return chaser(source, player, false, false, "chaser");
    }

    private static int chaser1(CommandSourceStack source, ServerPlayer player) {
        return chaser(source, player, false, false, "chaser_1");
    }

    /**
     * Only chaser_2 turns both flags on.
     */
    private static int chaser2(CommandSourceStack source, ServerPlayer player) {
        return chaser(source, player, true, true, "chaser_2");
    }

    /**
     * The two flags are applied to the entity after it spawns; mechanism is used only for the
     * report text.
     */
    private static int chaser(CommandSourceStack source, ServerPlayer player,
                              boolean underBedFace, boolean quad, String mechanism) {
        ServerLevel level = player.m_284548_();
        // 附近有门就从门处生成，否则退回到空旷落点
        BlockPos door = PeekFromDoorGoal.findDoor(level, player,
                45.0D, 8.0D);
        // openSpot never returns null, so spot can be null only when a door was found but doorSpot
        // gave null; in that case there is no fall back to open ground.
        Vec3 spot = door == null
                ? openSpot(level, player)
                : PeekFromDoorGoal.doorSpot(level, door, player);
        if (spot == null) {
            return report(source, player, mechanism, false);
        }
        // Clearing happens after the spot check and before spawnChaser, so the new chaser is not
        // among the removed entities.
        clearExisting(level);
        // door is null here when the open-ground fallback was used, and spawnChaser receives it as
        // is.
        StalkerEntity spawned = PeekFromDoorGoal.spawnChaser(level, spot, door, player);
        // Flags are set only on a successfully spawned entity; a null result skips them and is
        // reported as failure.
        if (spawned != null) {
            spawned.setUnderBedJumpscareFace(underBedFace);
            spawned.setQuadChaser(quad);
        }
        return report(source, player, mechanism, spawned != null);
    }

    /**
     * The behind stalker is stored with the wall found by BehindWallGoal and placed at the head
     * spot computed from that wall.
     */
    private static int behind(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // A null wall means no suitable wall was found near the player, and the command fails
        // before anything is cleared.
        BehindWallGoal.Spot wall = BehindWallGoal.findWall(level, player);
        if (wall == null) {
            return report(source, player, "behind", false);
        }
        clearExisting(level);
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return report(source, player, "behind", false);
        }
        stalker.setVariant(StalkerEntity.Variant.BEHIND);
        stalker.setOwner(player);
        // The wall block from the Spot is stored on the entity before it is positioned.
        stalker.setBehindWall(wall.wall());
        // The position comes from headSpot(wall), not from the wall block itself.
        Vec3 spot = BehindWallGoal.headSpot(wall);
        stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0.0F);
        stalker.m_21530_();
        // Starts hidden with peek already at 1.0, a pairing used only by this event.
        stalker.setModelVisible(false);
        stalker.setPeek(1.0F);
        return report(source, player, "behind", level.m_7967_(stalker));
    }

    /**
     * The standing event uses the three-argument findSpot, while tormentor and despair pass
     * explicit distance ranges.
     */
    private static int standing(CommandSourceStack source, ServerPlayer player) {
        try {
            ServerLevel level = player.m_284548_();
            // The boolean passed is the same true used by tormentor and despair.
            Vec3 spot = StandingGoal.findSpot(level, player, true);
            if (spot == null) {
                return report(source, player, "standing", false);
            }
            clearExisting(level);
            StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
            if (stalker == null) {
                return report(source, player, "standing", false);
            }
            stalker.setVariant(StalkerEntity.Variant.STANDING);
            stalker.setOwner(player);
            // The skin is chosen by StalkerEntity.rollStandingSkin from the level's random source,
            // unlike jumpscare's skin which is drawn inline.
            stalker.setStandingSkin(StalkerEntity.rollStandingSkin(level.f_46441_));
            stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0.0F);
            stalker.m_21530_();
            stalker.setModelVisible(true);
            stalker.setPeek(1.0F);
            return report(source, player, "standing", level.m_7967_(stalker));
        } catch (Throwable error) {
            GeneratedMod.reportError("指令 /stalker event standing", error);
            return report(source, player, "standing", false);
        }
    }

    // 生成距离 15~30 格。
    private static int tormentor(CommandSourceStack source, ServerPlayer player) {
        // Same flow as standing but with a 15 to 30 block range, the TORMENTOR variant and no skin
        // roll; failures and throwables both return 0.
        try {
            ServerLevel level = player.m_284548_();
            // Distances 15.0 and 30.0 go to the five-argument findSpot.
            Vec3 spot = StandingGoal.findSpot(level, player, true, 15.0D, 30.0D);
            if (spot == null) {
                return report(source, player, "tormentor", false);
            }
            clearExisting(level);
            StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
            if (stalker == null) {
                return report(source, player, "tormentor", false);
            }
            stalker.setVariant(StalkerEntity.Variant.TORMENTOR);
            stalker.setOwner(player);
            stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0.0F);
            stalker.m_21530_();
            stalker.setModelVisible(true);
            stalker.setPeek(1.0F);
            return report(source, player, "tormentor", level.m_7967_(stalker));
        } catch (Throwable error) {
            GeneratedMod.reportError("指令 /stalker event tormentor", error);
            return report(source, player, "tormentor", false);
        }
    }

    // 生成 DespairCullerEntity，距离 15~26 格。
    private static int despair(CommandSourceStack source, ServerPlayer player) {
        try {
            ServerLevel level = player.m_284548_();
            // Range 15.0 to 26.0; the spot search is the same as tormentor's.
            Vec3 spot = StandingGoal.findSpot(level, player, true, 15.0D, 26.0D);
            if (spot == null) {
                return report(source, player, "despair", false);
            }
            clearExisting(level);
            // A DespairCullerEntity is created from its own registered type instead of STALKER,
            // and no variant is set on it.
            DespairCullerEntity culler = GeneratedMod.DESPAIR_CULLER.get().m_20615_(level);
            if (culler == null) {
                return report(source, player, "despair", false);
            }
            // Owner, position and visibility follow the same sequence as the standing stalker.
            culler.setOwner(player);
            culler.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0.0F);
            culler.m_21530_();
            culler.setModelVisible(true);
            culler.setPeek(1.0F);
            return report(source, player, "despair", level.m_7967_(culler));
        } catch (Throwable error) {
            GeneratedMod.reportError("指令 /stalker event despair", error);
            return report(source, player, "despair", false);
        }
    }

    /** 在玩家周围 8~14 格随机尝试 32 次，找脚下与头部两格都无碰撞的落点；都失败则返回玩家位置。 */
    private static Vec3 openSpot(ServerLevel level, ServerPlayer player) {
        // One mutable position is reused across all 32 tries and both cells of each try, so no new
        // BlockPos is allocated per check.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Each try picks a random angle and a distance in [8, 14). For example, with the player at
        // x=100, z=50, angle 0 and dist 10, the candidate is x=110, z=50.
        for (int i = 0; i < 32; i++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            // SPAWN_MIN_DIST plus a random fraction of 6.0 yields the 8 to 14 block distance.
            double dist = SPAWN_MIN_DIST + player.m_217043_().m_188500_() * 6.0D;
            double x = player.m_20185_() + Math.cos(angle) * dist;
            double z = player.m_20189_() + Math.sin(angle) * dist;
            // The ground height is searched near the player's own floored Y, so the candidate
            // stays within a few blocks vertically of the player.
            int y = groundY(level, Mth.m_14107_(x), Mth.m_14107_(z), Mth.m_14107_(player.m_20186_()));
            pos.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            // An empty collision shape at the feet cell and then at the cell above means the
            // two-block-tall space is open.
            if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                pos.m_122178_(Mth.m_14107_(x), y + 1, Mth.m_14107_(z));
                if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                    // The returned X and Z keep their fractional values while Y is the integer
                    // ground height from groundY.
                    return new Vec3(x, y, z);
                }
            }
        }
        // If every try fails, the player's exact position is returned, so callers never receive
        // null.
        return new Vec3(player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    /**
     * The returned int becomes the command's result: 1 on success, 0 on failure.
     */
    private static int report(CommandSourceStack source, ServerPlayer player, String mechanism, boolean ok) {
        if (ok) {
            // Success feedback is broadcast to other operators (the true argument) and names the
            // player and the mechanism.
            source.m_288197_(() -> Component.m_237110_("commands.what_is_that.trigger.success",
                    player.m_5446_(), mechanism), true);
            return 1;
        }
        // Failure uses the error channel with the same player and mechanism arguments, so both
        // outcomes read alike.
        source.m_81352_(Component.m_237110_("commands.what_is_that.trigger.failed",
                player.m_5446_(), mechanism));
        return 0;
    }

    /**
     * Overload for spawns that store neither a window nor a column.
     */
    private static boolean placeStalker(ServerLevel level, Vec3 spot, ServerPlayer player,
                                        StalkerEntity.Variant variant) {
        return placeStalker(level, spot, player, variant, null, null);
    }

    /** 树系列生成：记录所用树干位置。 */
    private static boolean placeStalkerOnColumn(ServerLevel level, Vec3 spot, ServerPlayer player,
                                                StalkerEntity.Variant variant, BlockPos column) {
        // Tree events pass the column as plantedColumn and a null plantedWindow.
        return placeStalker(level, spot, player, variant, null, column);
    }

    /**
     * Window events pass the glass block as plantedWindow and no column.
     */
    private static boolean placeStalker(ServerLevel level, Vec3 spot, ServerPlayer player,
                                        StalkerEntity.Variant variant, BlockPos plantedWindow) {
        return placeStalker(level, spot, player, variant, plantedWindow, null);
    }

    /**
     * Shared spawn path for every peek variant. It returns false on a null spot before clearing
     * anything, otherwise clears the level, creates the entity, applies the variant and any
     * planted window or column, sets owner and position, and adds it hidden.
     */
    private static boolean placeStalker(ServerLevel level, Vec3 spot, ServerPlayer player,
                                        StalkerEntity.Variant variant, BlockPos plantedWindow,
                                        BlockPos plantedColumn) {
        if (spot == null) {
            return false;
        }
        // Clearing comes after the null check, so a missing spot leaves existing stalkers
        // untouched.
        clearExisting(level);
        StalkerEntity stalker = GeneratedMod.STALKER.get().m_20615_(level);
        if (stalker == null) {
            return false;
        }
        stalker.setVariant(variant);
        // Each planted position is applied only when non-null, so the overloads can pass null for
        // the ones they lack.
        if (plantedWindow != null) {
            stalker.setPlantedWindow(plantedWindow);
        }
        if (plantedColumn != null) {
            // The column is stored together with the fixed 1.0F passed alongside it.
            stalker.setPlantedColumn(plantedColumn, 1.0F);
        }
        stalker.setOwner(player);
        // The entity takes the player's yaw and a pitch of 0.
        stalker.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0.0F);
        stalker.m_21530_();
        // Peek variants start invisible with peek at 0.0.
        stalker.setModelVisible(false);
        stalker.setPeek(0.0F);
        // Success is whatever the level reports when the entity is added.
        return level.m_7967_(stalker);
    }

    /** 删除该世界中已有的全部 stalker，保证同时只有一个。 */
    private static void clearExisting(ServerLevel level) {
        // Every stalker the level finds is removed, because the filter accepts all of them; called
        // before each spawn so only the new one remains in this level.
        for (StalkerEntity old : StalkerEntity.findStalkers(level, e -> true)) {
            old.m_146870_();
        }
    }

    /** 从 hintY+4 向下扫到 hintY-6，返回第一个下方有碰撞方块的高度；找不到则返回 hintY。 */
    private static int groundY(ServerLevel level, int x, int z, int hintY) {
        // The scan checks the block under each candidate height and stops at the first one with a
        // non-empty collision shape.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The loop covers 11 heights, from hintY+4 down to hintY-6. For example, with hintY=64 and
        // solid ground at y=63, the scan first finds a solid block under y=64 and returns 64.
        for (int y = hintY + 4; y >= hintY - 6; y--) {
            pos.m_122178_(x, y - 1, z);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return y;
            }
        }
        // When no solid block lies under any tested height, hintY is returned, so openSpot's
        // collision checks still run at the player's level.
        return hintY;
    }

    /**
     * Unlike clearExisting, this walks every loaded level of the server, and the removal total
     * becomes both the message value and the command result.
     */
    private static int clear(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        int removed = 0;
        // Each level's stalkers are listed with an accept-all filter and removed one by one while
        // counting.
        for (ServerLevel level : server.m_129785_()) {
            for (StalkerEntity stalker : StalkerEntity.findStalkers(level, e -> true)) {
                stalker.m_146870_();
                removed++;
            }
        }
        // The count is copied into total because removed changes inside the loop and cannot be
        // captured by the message lambda.
        int total = removed;
        source.m_288197_(() -> Component.m_237110_("commands.what_is_that.clear.success", total), true);
        return total;
    }

    /**
     * Sums the number of stalkers found in every loaded level without changing anything; the sum
     * is broadcast and returned as the result, so zero stalkers gives a result of 0.
     */
    private static int count(CommandSourceStack source) {
        int total = 0;
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            total += StalkerEntity.findStalkers(level, e -> true).size();
        }
        // The sum is copied into amount for the same lambda-capture reason as in clear.
        int amount = total;
        source.m_288197_(() -> Component.m_237110_("commands.what_is_that.count.result", amount), true);
        return amount;
    }
}
