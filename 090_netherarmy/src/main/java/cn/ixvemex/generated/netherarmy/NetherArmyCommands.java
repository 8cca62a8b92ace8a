/*
 * Registers the admin-only /netherarmy command tree and the /geardle toggle on the command
 * dispatcher when commands are registered. The /netherarmy subcommands place a trap, force nearby
 * traps to detonate, stage an ambush, or self-check the mod's advancements. Each executor reads
 * the source's level, position and entity, then hands the work to DullahanTrapSpawner,
 * GeardleHandler or the server advancement manager. It reports back through sendSuccess or
 * sendFailure and returns a count that Brigadier uses as the command's result. The only state
 * shared across calls is the two constant advancement path arrays at the bottom of the class.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class NetherArmyCommands {
    private NetherArmyCommands() {
    }

    /**
     * Every /netherarmy child literal carries its own permission-level-2 check, and the bare
     * /netherarmy root has no executor, so running it alone is an incomplete command.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("netherarmy")
                .then(Commands.literal("dullahan_trap")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> placeTrap(context, null))
                        .then(Commands.argument("position", Vec3Argument.vec3())
                                .executes(context -> placeTrap(context, Vec3Argument.getVec3(context, "position")))))
                .then(Commands.literal("dullahan_detonate")
                        .requires(source -> source.hasPermission(2))
                        .executes(NetherArmyCommands::detonateTrap))
                .then(Commands.literal("dullahan_ambush")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> ambush(context, null))
                        .then(Commands.argument("position", Vec3Argument.vec3())
                                .executes(context -> ambush(context, Vec3Argument.getVec3(context, "position")))))
                .then(Commands.literal("advancement_check")
                        .requires(source -> source.hasPermission(2))
                        .executes(NetherArmyCommands::checkAdvancements)));

        // /geardle is a separate root, so it is not bound by the level-2 checks on the /netherarmy
        // children.
        registerGeardle(event);
    }

    private static void registerGeardle(RegisterCommandsEvent event) {
        // The bare on/off literals have no requires clause, so any player may toggle themselves;
        // only the optional player argument node demands level 2.
        event.getDispatcher().register(Commands.literal("geardle")
                .then(Commands.literal("on")
                        .executes(context -> toggleGeardle(context, true, null))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> toggleGeardle(context, true, "player"))))
                .then(Commands.literal("off")
                        .executes(context -> toggleGeardle(context, false, null))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(source -> source.hasPermission(2))
                                .executes(context -> toggleGeardle(context, false, "player")))));
    }

    /**
     * playerName is the name of the argument node to read, not a player's name; null means the
     * executor toggles itself, and a console without an argument gets a usage failure and result
     * 0.
     */
    private static int toggleGeardle(CommandContext<CommandSourceStack> context, boolean on, String playerName) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer target;
        if (playerName != null) {
            target = EntityArgument.getPlayer(context, playerName);
        } else if (source.getEntity() instanceof ServerPlayer player) {
            target = player;
        } else {
            source.sendFailure(Component.literal("/geardle 需要玩家执行者；控制台请用 /geardle on|off <玩家>。"));
            return 0;
        }
        String name = target.getGameProfile().getName();
        // A false return is reported as the target already being in the requested state, and the
        // command yields 0 as a failure.
        if (!GeardleHandler.setApocalypse(target, on)) {
            source.sendFailure(Component.literal(name + (on ? " 本来就处于格尔多效果中。" : " 本来就没有激活格尔多效果。")));
            return 0;
        }
        // The true flag broadcasts the success line to other operators as well as the executor.
        source.sendSuccess(() -> Component.literal((on ? "已开启" : "已关闭") + name + "的格尔多效果"), true);
        return 1;
    }

    /**
     * Without a position argument, the trap goes at the source's own position; a false return from
     * the spawner is reported as no standable ground near the point.
     */
    private static int placeTrap(CommandContext<CommandSourceStack> context, Vec3 requested) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        Vec3 at = requested != null ? requested : source.getPosition();
        if (!DullahanTrapSpawner.spawnTrapHorseAt(level, at, level.getRandom())) {
            source.sendFailure(Component.literal("在指定坐标附近找不到可站立的地面，陷阱骷髅马未能放置。"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(String.format("已在[%s]处生成无头骑士陷阱", shortPos(at))), true);
        return 1;
    }

    /**
     * victim is null when run from the console or a command block; the detonation count is
     * returned, so zero counts as failure and the number can be stored via /execute.
     */
    private static int detonateTrap(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        ServerPlayer victim = source.getEntity() instanceof ServerPlayer player ? player : null;
        int detonated = DullahanTrapSpawner.detonateNearbyTraps(level, source.getPosition(), victim);
        if (detonated == 0) {
            source.sendFailure(Component.literal("执行者 64 格内没有待引爆的无头骑士陷阱骷髅马。"));
            return 0;
        }
        source.sendSuccess(() -> Component.literal(String.format("已强制引爆 %d 只无头骑士陷阱骷髅马。", detonated)), true);
        return detonated;
    }

    // /netherarmy dullahan_ambush [pos]：在目标处引爆一次等效 TNT 爆炸，
    // 随后召唤全副武装的无头骑士。
    private static int ambush(CommandContext<CommandSourceStack> context, Vec3 requested) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        Vec3 at = requested != null ? requested : source.getPosition();
        // 引爆点高度不低于世界最低建筑高度 + 1
        Vec3 center = new Vec3(at.x, Math.max(at.y, level.getMinBuildHeight() + 1), at.z);
        // Null source entity, power 4.0 and TNT interaction mode give the blast a TNT-sized radius
        // and block handling before any rider is summoned.
        level.explode(null, center.x, center.y, center.z, 4.0F, Level.ExplosionInteraction.TNT);
        ServerPlayer victim = source.getEntity() instanceof ServerPlayer player ? player : null;
        // The rider count is returned even when it is 0, yet the success message is still sent, so
        // a zero-rider ambush does not show as a failure.
        int riders = DullahanTrapSpawner.summonArmedRiders(level, center, victim, level.getRandom());
        source.sendSuccess(() -> Component.literal(String.format(
                "已在 %s 引爆无头骑士伏击：TNT 等价爆炸 + %d 名全副武装的无头骑士。",
                shortPos(center), riders)), true);
        return riders;
    }

    /**
     * Each axis is floored before building the block position, so (-0.5, 64.9, 3.2) prints as "-1,
     * 64, 3".
     */
    private static String shortPos(Vec3 at) {
        return new BlockPos(net.minecraft.util.Mth.floor(at.x), net.minecraft.util.Mth.floor(at.y), net.minecraft.util.Mth.floor(at.z)).toShortString();
    }

    // 逐条核验模组成就：服务端是否加载、parent 链能否追溯到栏目根、
    // 执行者当前进度（已达成 / 还差哪些条件）。
    private static int checkAdvancements(CommandContext<CommandSourceStack> context) {
        // broken counts both advancements the server cannot find and those whose parent chain hits
        // an unloaded node; achieved stays 0 when the executor is not a player.
        CommandSourceStack source = context.getSource();
        net.minecraft.server.ServerAdvancementManager advancements = source.getServer().getAdvancements();
        ServerPlayer player = source.getEntity() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        int loaded = 0;
        int broken = 0;
        int achieved = 0;

        // Header is sent without broadcasting, as is every later line of this report.
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                "=== netherarmy 成就自检：共 " + MOD_ADVANCEMENTS.length + " 枚 ===")
                .withStyle(net.minecraft.ChatFormatting.GOLD), false);

        for (String path : MOD_ADVANCEMENTS) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("netherarmy", path);
            net.minecraft.advancements.AdvancementHolder holder = advancements.get(id);
            // A missing advancement is counted once as broken and skips the chain walk and
            // progress lookup, so loaded plus missing always equals the array length.
            if (holder == null) {
                broken++;
                source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                        "✗ " + path + "：服务端加载不到这条成就（jar 里没有这个 JSON，或 JSON 解析失败）")
                        .withStyle(net.minecraft.ChatFormatting.RED), false);
                continue;
            }
            loaded++;

            // parent 链寻根：一路沿 parent 向上走到没有 parent 的节点（栏目根）。
            // 遇到服务端未加载的 parent 即记为断链。
            net.minecraft.resources.ResourceLocation parent =
                    holder.value().parent().orElse(null);
            net.minecraft.resources.ResourceLocation cursor = id;
            net.minecraft.resources.ResourceLocation brokenAt = null;
            // The walk ends at a node with no parent, at an unloaded parent, or after 24 steps; a
            // chain longer than 24 steps stops early, and cursor is then the last ancestor
            // reached, which is not marked broken.
            int guard = 0;
            while (parent != null && guard++ < 24) {
                net.minecraft.advancements.AdvancementHolder parentHolder = advancements.get(parent);
                if (parentHolder == null) {
                    brokenAt = parent;
                    break;
                }
                cursor = parent;
                parent = parentHolder.value().parent().orElse(null);
            }
            if (brokenAt != null) {
                broken++;
            }
            // For an advancement with no parent, cursor is still its own id, so the tab reads as a
            // mod-defined root named after itself.
            final net.minecraft.resources.ResourceLocation rootId = cursor;
            final String tabName = tabNameFor(rootId);
            final String parentText = holder.value().parent()
                    .map(net.minecraft.resources.ResourceLocation::toString)
                    .orElse("无（自身即根）");

            boolean done = false;
            String progressText;
            if (player == null) {
                progressText = "执行者不是玩家，未查询个人进度";
            } else {
                // getOrStartProgress returns a progress object for the player even when none is
                // stored yet, so remaining criteria can be listed for every loaded advancement.
                net.minecraft.advancements.AdvancementProgress progress =
                        player.getAdvancements().getOrStartProgress(holder);
                done = progress.isDone();
                if (done) {
                    achieved++;
                    progressText = "已达成";
                } else {
                    StringBuilder remaining = new StringBuilder();
                    for (String criterion : progress.getRemainingCriteria()) {
                        // Criteria names are joined with the Chinese enumeration comma; an empty
                        // list while not done is shown as not started yet.
                        remaining.append(remaining.isEmpty() ? "" : "、").append(criterion);
                    }
                    progressText = remaining.isEmpty()
                            ? "未达成（前置成就还没完成，条件尚未开始判定）"
                            : "未达成，还差条件：" + remaining;
                }
            }

            // done, progressText and brokenAt are reassigned in this iteration, so they are copied
            // into final locals for the message lambda to capture.
            final boolean doneSnapshot = done;
            final String progressSnapshot = progressText;
            final net.minecraft.resources.ResourceLocation brokenSnapshot = brokenAt;
            // Each line shows a green check or a yellow circle, then the path, tab, parent,
            // progress and, when the chain broke, a red note naming the unloaded parent.
            source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                    doneSnapshot ? "√ " : "○ ")
                    .withStyle(doneSnapshot ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.YELLOW)
                    .append(net.minecraft.network.chat.Component.literal(path + "　"))
                    .append(net.minecraft.network.chat.Component.literal("栏目：" + tabName + "　")
                            .withStyle(net.minecraft.ChatFormatting.AQUA))
                    .append(net.minecraft.network.chat.Component.literal("parent：" + parentText)
                            .withStyle(net.minecraft.ChatFormatting.DARK_GRAY))
                    .append(net.minecraft.network.chat.Component.literal("　" + progressSnapshot)
                            .withStyle(doneSnapshot ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.GRAY))
                    .append(brokenSnapshot == null ? net.minecraft.network.chat.Component.empty()
                            : net.minecraft.network.chat.Component.literal(
                            "　父链断裂于 " + brokenSnapshot + "：这条成就连同它的子链都不会出现在任何栏目里")
                            .withStyle(net.minecraft.ChatFormatting.RED)), false);
        }

        // Recipe-unlock advancements are only checked for being loaded; neither their parent
        // chains nor the executor's progress are examined.
        int recipeLoaded = 0;
        for (String path : RECIPE_ADVANCEMENTS) {
            if (advancements.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("netherarmy", path)) != null) {
                recipeLoaded++;
            }
        }
        // The counters were mutated in the loop, so final copies are needed before the summary
        // lambda can capture them.
        final int loadedSnapshot = loaded;
        final int brokenSnapshot = broken;
        final int achievedSnapshot = achieved;
        final int recipeSnapshot = recipeLoaded;

        // The summary turns red whenever broken is non-zero, which includes advancements that
        // failed to load at all.
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                String.format("汇总：加载 %d/%d 枚，父链异常 %d 枚，执行者已达成 %d 枚；配方解锁进度 %d/%d 枚。",
                        loadedSnapshot, MOD_ADVANCEMENTS.length, brokenSnapshot, achievedSnapshot, recipeSnapshot, RECIPE_ADVANCEMENTS.length))
                .withStyle(brokenSnapshot == 0 ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED), false);
        // The result is the loaded count, e.g. 13 when every mod advancement loads.
        return loadedSnapshot;
    }

    // 把寻到的根 id 映射成可读的栏目名（模组自定义根另行标注）
    private static String tabNameFor(net.minecraft.resources.ResourceLocation root) {
        // Any root in the mod namespace gets the custom label; for all other namespaces only the
        // path is matched, so any namespace's "story/root" maps to the Story label.
        if (root.getNamespace().equals("netherarmy")) {
            return "模组自定义（根：" + root + "）";
        }
        return switch (root.getPath()) {
            case "story/root" -> "故事";
            case "adventure/root" -> "冒险";
            case "husbandry/root" -> "畜牧";
            case "nether/root" -> "下界";
            case "end/root" -> "末地";
            case "recipes/root" -> "配方书（不占成就栏目）";
            default -> "原版其他（根：" + root + "）";
        };
    }

    // 本模组的成就路径
    private static final String[] MOD_ADVANCEMENTS = {
            "every_arrow_misses", "who_is_the_hunter", "kill_by_borrowed_knife",
            "flying_ace", "god_of_the_hunt", "the_sky_is_war",
            "drive_wolf_devour_tiger", "crystal_alloy", "bad_apple",
            "dullahan_ambush", "explosion_against_explosion", "fellow_pressure",
            "i_am_my_own_master",
    };

    // recipes/ 配方解锁进度里的模组路径
    private static final String[] RECIPE_ADVANCEMENTS = {
            "recipes/bad_apple", "recipes/disha_battle_axe", "recipes/mesmerizer_crown",
            "recipes/nether_crystal_ingot", "recipes/nether_crystal_helmet",
            "recipes/nether_crystal_chestplate", "recipes/nether_crystal_leggings",
            "recipes/nether_crystal_boots", "recipes/nether_reactor_core",
            "recipes/soul_shield",
    };
}
