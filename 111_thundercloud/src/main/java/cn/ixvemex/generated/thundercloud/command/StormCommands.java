/*
 * Registers a Forge event-bus listener that builds the thundercloud command tree when commands are
 * registered. The tree has five subcommands: spawn with an optional type word, query with a
 * radius, dismiss, list and reload. Each subcommand runs one static handler that calls
 * ThunderCloudCoreApi or StormConfigManager, sends a feedback message to the command source and
 * returns a count as the command result. register must run before RegisterCommandsEvent fires, or
 * the tree is never added.
 */
package cn.ixvemex.generated.thundercloud.command;

import cn.ixvemex.generated.thundercloud.api.ThunderCloudCoreApi;
import cn.ixvemex.generated.thundercloud.config.StormConfig;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /thundercloud 命令。挂在 RegisterCommandsEvent 上，需要权限等级 2。
 */
public final class StormCommands {
    private StormCommands() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(StormCommands::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        // Bare spawn passes the type "default". The query radius is parsed as a float bounded to
        // 0.5–128, so values outside that range are rejected before doQuery runs.
        event.getDispatcher().register(Commands.m_82127_("thundercloud")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("spawn")
                        .executes(ctx -> doSpawn(ctx, "default"))
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                .executes(ctx -> doSpawn(ctx, StringArgumentType.getString(ctx, "type")))))
                .then(Commands.m_82127_("query")
                        .then(Commands.m_82129_("radius", FloatArgumentType.floatArg(0.5f, 128f))
                                .executes(StormCommands::doQuery)))
                .then(Commands.m_82127_("dismiss").executes(StormCommands::doDismiss))
                .then(Commands.m_82127_("list").executes(StormCommands::doList))
                .then(Commands.m_82127_("reload").executes(StormCommands::doReload)));
    }

    // 在发令者位置正上方、世界高度 Y=128 处生成雷云实体
    private static int doSpawn(CommandContext<CommandSourceStack> ctx, String typeId) {
        CommandSourceStack source = ctx.getSource();
        Vec3 pos = source.m_81371_();
        // Keeps the source's X and Z and replaces only Y, so a source at (10.5, 64, -3) spawns the
        // cloud at (10.5, 128, -3).
        Vec3 spawnPos = new Vec3(pos.f_82479_, 128.0d, pos.f_82481_);
        ThunderCloudCoreEntity cloud = ThunderCloudCoreApi.spawnCloud(source.m_81372_(), spawnPos, typeId);
        // A null cloud from spawnCloud is reported as a failure and gives command result 0.
        if (cloud == null) {
            source.m_81352_(Component.m_237113_("雷云实体类型尚未注册"));
            return 0;
        }
        // The diameter is the storm radius doubled and shown with one decimal, so radius 64 shows
        // as 128.0.
        source.m_288197_(() -> Component.m_237113_("已在 " + cloud.m_20183_().m_123344_()
                + " 生成雷云，类型=" + typeId + "，直径=" + String.format("%.1f", cloud.getStormRadius() * 2.0) + " 格，中心固定在世界高度 Y=128"), true);
        return 1;
    }

    private static int doDismiss(CommandContext<CommandSourceStack> ctx) {
        // 让当前维度所有尚未消散的雷云开始消散
        List<ThunderCloudCoreEntity> clouds = new ArrayList<>();
        // Clouds are gathered first and dismissed afterwards, so dismissCloud never runs while the
        // entity iteration is still in progress. Clouds already dissipating are skipped, so the
        // count covers only newly started dismissals.
        for (Entity e : ctx.getSource().m_81372_().m_8583_()) {
            if (e instanceof ThunderCloudCoreEntity cloud && !cloud.m_213877_() && !cloud.isDissipating()) {
                clouds.add(cloud);
            }
        }
        clouds.forEach(ThunderCloudCoreApi::dismissCloud);
        int affected = clouds.size();
        ctx.getSource().m_288197_(() -> Component.m_237113_("已开始驱散当前维度的 " + affected + " 朵雷云，消散结束后移除"), true);
        return affected;
    }

    private static int doQuery(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        double radius = FloatArgumentType.getFloat(ctx, "radius");
        // Two separate sphere queries use the same source position and radius: one for every
        // entity in range, one for clouds from queryCloudsInSphere. mobs counts only the
        // LivingEntity subset of the first query.
        List<Entity> targets = ThunderCloudCoreApi.queryEntitiesInSphere(source.m_81372_(), source.m_81371_(), radius, null);
        List<ThunderCloudCoreEntity> clouds = ThunderCloudCoreApi.queryCloudsInSphere(source.m_81372_(), source.m_81371_(), radius);
        long mobs = targets.stream().filter(e -> e instanceof LivingEntity).count();
        source.m_288197_(() -> Component.m_237113_("球形查询 r=" + String.format("%.1f", radius) + "："
                + targets.size() + " 个实体（含 " + mobs + " 个生物），" + clouds.size() + " 朵雷云覆盖"), false);
        // The command result is the total entity count, not the mob or cloud count.
        return targets.size();
    }

    private static int doList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        StormConfig cfg = StormConfigManager.get();
        StringBuilder sb = new StringBuilder("云类型：");
        // Each key is followed by two spaces, and trim removes the trailing pair.
        cfg.types.keySet().forEach(k -> sb.append(k).append("  "));
        source.m_288197_(() -> Component.m_237113_(sb.toString().trim()), false);
        return cfg.types.size();
    }

    private static int doReload(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // A false result means StormConfigManager kept the previous valid configuration, and the
        // command then returns 0.
        boolean ok = ThunderCloudCoreApi.reloadConfig();
        source.m_288197_(() -> Component.m_237113_(ok
                ? "clouds.json 已热重载"
                : "重载失败，沿用上一份有效配置（看日志）"), false);
        return ok ? 1 : 0;
    }
}
