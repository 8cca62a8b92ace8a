/*
 * Registers a Brigadier command tree under the root literal flesh and sends each leaf to a static
 * handler. Castle summoning and flesh spread are per-save switches that work the same way. Their
 * handlers write an override of 0, 1 or 2 to FleshMaidenSettings, then read back the effective
 * value, so the reply shows both the stored choice and what now applies. Castle build finds the
 * nearest maiden and hands the work to her spire. Spread status and purge act only on the
 * dimension the command source is in.
 */
package cn.ixvemex.generated.modd4d33478.command;

import cn.ixvemex.generated.modd4d33478.config.FleshMaidenConfig;
import cn.ixvemex.generated.modd4d33478.config.FleshMaidenSettings;
import cn.ixvemex.generated.modd4d33478.entity.FleshMaidenEntity;
import cn.ixvemex.generated.modd4d33478.entity.FleshSpire;
import cn.ixvemex.generated.modd4d33478.world.FleshSpread;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Administration commands (permission level 2):
 *
 * <ul>
 *   <li>{@code /flesh castle-summon allow|deny|reset}</li>
 *   <li>{@code /flesh castle-summon status}</li>
 *   <li>{@code /flesh castle build [堡基]}</li>
 *   <li>{@code /flesh spread allow|deny|reset|purge}</li>
 *   <li>{@code /flesh spread status}</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "mod_d4d33478", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FleshMaidenCommands {
    private static final String PREFIX = "/flesh";

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private FleshMaidenCommands() {
    }

    /**
     * Forge calls this on the FORGE bus each time commands are registered, so the tree is rebuilt
     * on every dispatcher Forge hands out.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root literal, so every subcommand below inherits the same
        // permission gate. The build literal is executable on its own (no position, passed as
        // null) and also accepts an optional position argument.
        dispatcher.register(Commands.m_82127_("flesh")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("castle-summon")
                        .then(Commands.m_82127_("allow").executes(ctx -> set(ctx, 1)))
                        .then(Commands.m_82127_("deny").executes(ctx -> set(ctx, 2)))
                        .then(Commands.m_82127_("reset").executes(ctx -> set(ctx, 0)))
                        .then(Commands.m_82127_("status").executes(FleshMaidenCommands::status)))
                .then(Commands.m_82127_("castle")
                        .then(Commands.m_82127_("build").executes(ctx -> castleBuild(ctx, null))
                                .then(Commands.m_82129_("堡基", BlockPosArgument.m_118239_()).executes(FleshMaidenCommands::castleBuildAt))))
                .then(Commands.m_82127_("spread")
                        .then(Commands.m_82127_("allow").executes(ctx -> setSpread(ctx, 1)))
                        .then(Commands.m_82127_("deny").executes(ctx -> setSpread(ctx, 2)))
                        .then(Commands.m_82127_("reset").executes(ctx -> setSpread(ctx, 0)))
                        .then(Commands.m_82127_("status").executes(FleshMaidenCommands::spreadStatus))
                        .then(Commands.m_82127_("purge").executes(FleshMaidenCommands::spreadPurge))));
    }

    /**
     * Stores the castle-summon override, where 1 is allow, 2 is deny and 0 drops the override so
     * the config default applies. It always returns 1.
     */
    private static int set(CommandContext<CommandSourceStack> ctx, int value) {
        MinecraftServer server = ctx.getSource().m_81377_();
        FleshMaidenSettings.setCastleSummonOverride(server, value);
        // The override is read back through allowSummonInCastle on the server's m_129783_ level.
        // The reply therefore shows the resolved result, not just the stored number.
        boolean nowAllow = FleshMaidenSettings.allowSummonInCastle(server.m_129783_());
        String state = switch (value) {
            case 1 -> ChatFormatting.GREEN + "本存档已设为【允许】";
            case 2 -> ChatFormatting.RED + "本存档已设为【禁止】";
            default -> ChatFormatting.YELLOW
                    + "已抹掉本存档的单独设置，跟随配置文件默认，默认值是"
                    + (FleshMaidenConfig.allowMaidenSummonInCastleDefault()
                    ? ChatFormatting.GREEN + "允许" : ChatFormatting.RED + "禁止");
        };
        // For a reset, the state text already shows the config default, so the separate
        // effective-value detail is left out.
        String detail = value == 0 ? "" : "　现在生效："
                + (nowAllow ? ChatFormatting.GREEN + "允许" : ChatFormatting.RED + "禁止");
        // The flag is true here and in the other changing commands, but false in the read-only
        // status replies.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§l血肉娘 · 城堡内召唤§r　" + state + detail + "（改动已随本存档保存，退出重进不丢）"), true);
        return 1;
    }

    /**
     * Read-only report of the castle-summon switch: the effective value, where it comes from (an
     * override of 1 or 2, or the config default for anything else), the rule text and
     * FleshSpire.shelterCount().
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        int override = FleshMaidenSettings.castleSummonOverride(server);
        boolean allow = FleshMaidenSettings.allowSummonInCastle(server.m_129783_());
        String source = switch (override) {
            case 1 -> "本存档单独设置：允许";
            case 2 -> "本存档单独设置：禁止";
            default -> "配置文件默认（config/mod_d4d33478.toml）："
                    + (FleshMaidenConfig.allowMaidenSummonInCastleDefault() ? "允许" : "禁止");
        };
        String message = "§l血肉娘 · 城堡内召唤§r　现在"
                + (allow ? "§a允许§r" : "§c禁止§r")
                + "　来源：" + source
                + "\n规则：只有当血肉娘的出生点落在某座§b竣工血肉城堡§r的城墙圈里时，这个开关才拦她；母体在城外生产、创造模式用刷怪蛋手动放置都不受管。\n"
                + "当前世界已加载的竣工血肉城堡：§e" + FleshSpire.shelterCount() + "§r 座。\n"
                + "改本存档：/flesh castle-summon allow|deny|reset　改所有存档默认：编辑 config/mod_d4d33478.toml";
        ctx.getSource().m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    /**
     * {@code /flesh castle build <堡基>}: reads the (loaded) position argument
     * and hands it to {@link #castleBuild}.
     */
    private static int castleBuildAt(CommandContext<CommandSourceStack> ctx) {
        BlockPos wanted;
        try {
            // Any CommandSyntaxException from reading this argument is reported as an unloaded
            // chunk, and the command returns 0 without calling castleBuild.
            wanted = BlockPosArgument.m_118242_(ctx, "堡基");
        } catch (CommandSyntaxException e) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "§c那格坐标所在的区块还没加载：走近一点再下指令。"));
            return 0;
        }
        return castleBuild(ctx, wanted);
    }

    /**
     * Finds the nearest living maiden around the command source and asks her
     * spire to raise the castle now, at {@code wanted} or (when null) wherever
     * the spire decides. The receipt's message is reported as success or failure.
     */
    private static int castleBuild(CommandContext<CommandSourceStack> ctx, BlockPos wanted) {
        ServerLevel level = ctx.getSource().m_81372_();
        Vec3 origin = ctx.getSource().m_81371_();
        // A zero-size box at the source position is grown by 64, 48 and 64 on each side. At origin
        // (10, 70, -5) it spans x -54..74, y 22..118 and z -69..59.
        AABB near = new AABB(origin.f_82479_, origin.f_82480_, origin.f_82481_, origin.f_82479_, origin.f_82480_, origin.f_82481_).m_82377_(64D, 48D, 64D);
        // Among maidens in the box that pass LivingEntity::m_6084_, the one with the smallest
        // m_20238_ value against the origin is chosen. An empty list gives null.
        FleshMaidenEntity maiden = level.m_6443_(FleshMaidenEntity.class, near, LivingEntity::m_6084_)
                .stream().min(Comparator.comparingDouble(entity -> entity.m_20238_(origin)))
                .orElse(null);
        // Without a maiden there is no spire to ask, so the command fails with 0.
        if (maiden == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "§c身边 64 格内没有活着的血肉娘：到她身边再下这条指令（或先把她放出来）。"));
            return 0;
        }
        // The spire decides everything about the build, including where to place it when wanted is
        // null. This method only relays the receipt.
        FleshSpire.RaiseReceipt receipt = maiden.spire().raiseCastleNow(level, wanted);
        // A receipt that is not ok is sent as an error and returns 0. The same message text is
        // used on both paths.
        if (!receipt.ok()) {
            ctx.getSource().m_81352_(Component.m_237113_(receipt.message()));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(receipt.message()), true);
        return 1;
    }

    // ----------------------------------------------------------------------
    // /flesh spread — 血肉蔓延的存档开关：默认跟随配置（config/mod_d4d33478.toml），
    // 单独设置写进存档。
    // ----------------------------------------------------------------------

    private static int setSpread(CommandContext<CommandSourceStack> ctx, int value) {
        // Works like set but for the spread switch: 1 allows, 2 pauses, 0 returns to the config
        // default.
        MinecraftServer server = ctx.getSource().m_81377_();
        FleshMaidenSettings.setSpreadOverride(server, value);
        ServerLevel here = ctx.getSource().m_81372_();
        // Unlike set, the effective value is resolved on the source's own level, so the result can
        // depend on where the command is run.
        boolean nowAllow = FleshMaidenSettings.allowFleshSpread(here);
        String state = switch (value) {
            case 1 -> ChatFormatting.GREEN + "本存档已设为【允许蔓延】：伤口会自己往外啃";
            case 2 -> ChatFormatting.RED + "本存档已设为【暂停蔓延】：名单原地留着，重新允许就接着爬";
            default -> ChatFormatting.YELLOW
                    + "已抹掉本存档的单独设置，跟随配置文件默认，默认值是"
                    + (FleshMaidenConfig.allowFleshSpreadDefault()
                    ? ChatFormatting.GREEN + "允许" : ChatFormatting.RED + "禁止");
        };
        // As in set, a reset shows the default in the state text and skips the detail.
        String detail = value == 0 ? "" : "　现在生效："
                + (nowAllow ? ChatFormatting.GREEN + "会爬" : ChatFormatting.RED + "不爬");
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§l血肉娘 · 血肉蔓延§r　" + state + detail
                        + "（改动已随本存档保存，退出重进不丢）"), true);
        return 1;
    }

    /**
     * Reports the spread switch and its source, the configured spread speed, and the number of
     * tracked cells in the source's dimension only.
     */
    private static int spreadStatus(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        ServerLevel here = ctx.getSource().m_81372_();
        // Any override other than 1 or 2 is shown as following the config default, the same rule
        // status uses.
        int override = FleshMaidenSettings.spreadOverride(server);
        boolean allow = FleshMaidenSettings.allowFleshSpread(here);
        String source = switch (override) {
            case 1 -> "本存档单独设置：允许";
            case 2 -> "本存档单独设置：禁止";
            default -> "配置文件默认（config/mod_d4d33478.toml）："
                    + (FleshMaidenConfig.allowFleshSpreadDefault() ? "允许" : "禁止");
        };
        String message = "§l血肉娘 · 血肉蔓延§r　现在"
                + (allow ? "§a会往外爬§r" : "§c不爬§r")
                + "　来源：" + source
                + "\n速度档：§e" + FleshMaidenConfig.spreadSpeed() + "§r（每秒每维度至多啃这么多格）"
                + "\n脚下维度 §b" + here.m_46472_().m_135782_() + "§r 的蔓延名单上挂着 §e"
                + FleshSpread.trackedCells(here) + "§r 格活跃伤口。"
                + "\n改本存档：/flesh spread allow|deny|reset|purge　改所有存档默认：编辑 config/mod_d4d33478.toml";
        ctx.getSource().m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static int spreadPurge(CommandContext<CommandSourceStack> ctx) {
        ServerLevel here = ctx.getSource().m_81372_();
        // Clears the spread list of the source's dimension only. Other dimensions keep their
        // lists, and the reply says blocks already converted stay as they are.
        int removed = FleshSpread.purge(here);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§l血肉娘 · 血肉蔓延§r　已清空脚下维度 §b" + here.m_46472_().m_135782_()
                        + "§r 的蔓延名单：摘掉 §e" + removed + "§r 格伤口。这些肉地不会再往外啃"
                        + "（已变成肉的方块保持原样），以后新感染到的地方会照常重新记名。"), true);
        // The command result is the number removed, so purging an empty list returns 0, the same
        // value the failure paths return.
        return removed;
    }
}
