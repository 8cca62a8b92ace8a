/*
 * Registers an operator command tree that can give, take or set points for chosen players. It can
 * also show one player's points with an upgrade summary, or print a one-line diagnostic of that
 * player's downed, spectating and scoring state. onRegisterCommands builds the same tree twice
 * through build, so both roots behave the same way. Each branch ends in apply, query or diag,
 * which read their arguments from the command context and reply through the command source. diag
 * also calls lastHitterOf, which traces a line from the player's eyes to the mob being looked at
 * and reads the last-hitter UUID that the economy damage handler stores in that mob's persistent
 * data.
 */
package cn.ixvemex.generated.swarmdrones.event;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.downed.DownedManager;
import cn.ixvemex.generated.swarmdrones.downed.SpectateRevive;
import cn.ixvemex.generated.swarmdrones.economy.PointsManager;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeManager;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 点数管理员命令（需 OP 2 级）：
 * /swarmpoints give|take|set &lt;玩家&gt; &lt;数量&gt;、/swarmpoints query [玩家]、/swarmpoints diag [玩家]（别名 /swp）。
 */
@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommandEvents {

    /**
     * Private constructor, because the class only holds static handlers and helpers.
     */
    private CommandEvents() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Each root is registered as a complete separate tree built by the same method, so a
        // change inside build affects both roots at once.
        event.getDispatcher().register(build("swarmpoints"));
        event.getDispatcher().register(build("swp"));
    }

    /**
     * The requires check at the root gates every subcommand at level 2. give and take parse amount
     * with a minimum of 1, while set allows 0, so a player can be set to zero points but a
     * zero-point give or take is rejected by the parser. query and diag without a target act on
     * the executing source's own player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> build(String root) {
        return Commands.m_82127_(root)
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> apply(ctx, Mode.ADD)))))
                .then(Commands.m_82127_("take")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> apply(ctx, Mode.SUBTRACT)))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> apply(ctx, Mode.SET)))))
                .then(Commands.m_82127_("query")
                        .executes(ctx -> query(ctx, ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> query(ctx, EntityArgument.m_91474_(ctx, "target")))))
                // 诊断命令：一眼看清一个玩家的"特殊状态"。
                .then(Commands.m_82127_("diag")
                        .executes(ctx -> diag(ctx, ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // When the target is another player, a second level-2 check
                                    // decides. If it fails, an error goes to the caller and 0 is
                                    // returned, so the command counts as unsuccessful.
                                    ServerPlayer other = EntityArgument.m_91474_(ctx, "target");
                                    // 只能查自己；查别人需要 OP 2（已由根节点 requires 保证权限 ≥2）。
                                    ServerPlayer self = ctx.getSource().m_81375_();
                                    if (other != self && !ctx.getSource().m_6761_(2)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("只能查自己（需要权限 2 才能查别人）"));
                                        return 0;
                                    }
                                    return diag(ctx, other);
                                })));
    }

    /** 诊断：汇总游戏模式/阵亡/观察/点数/模式/最近命中者/hardcore/难度/阵亡配置。 */
    private static int diag(CommandContext<CommandSourceStack> ctx, ServerPlayer p) {
        // With no server reachable from the player, diag returns 0 and sends no message.
        MinecraftServer server = p.m_20194_();
        if (server == null) return 0;
        // Upgrades are looked up by player UUID in the server-wide store, and only the
        // spectate-pending flag is read from them.
        PlayerUpgrades upgrades = UpgradeStore.get(server).get(p.m_20148_());
        Entity camera = p.m_8954_();
        // Camera label: "self" when viewing from the player's own body, the other player's name
        // when spectating a player, otherwise the entity's string form.
        String cam = camera == p ? "self" : (camera instanceof ServerPlayer cp ? cp.m_6302_() : String.valueOf(camera));
        // OFF wins whenever points are disabled, whatever the by-damage setting says.
        String mode = !SwarmConfig.pointsEnabled() ? "OFF" : (SwarmConfig.pointsByDamage() ? "byDamage" : "byKill");
        String line = p.m_6302_()
                + " | gameType=" + p.f_8941_.m_9290_()
                + " | isSpectator=" + p.m_5833_()
                + " | isDowned=" + DownedManager.isDowned(p)
                + " | spectatePending=" + upgrades.isSpectatePending()
                + " | camera=" + cam
                + " | points=" + PointsManager.get(p)
                + " | pointsMode=" + mode
                + " | lastHitter=" + lastHitterOf(p)
                + " | hardcore=" + server.m_7035_()
                + " | difficulty=" + server.m_129910_().m_5472_()
                + " | downedEnabled=" + SwarmConfig.downedEnabled()
                + " | spectatorRevive=" + SpectateRevive.effectiveSpectatorRevive(server)
                + " | downedDurationSec=" + SwarmConfig.downedDurationSec()
                + " | downedInvuln=" + SwarmConfig.downedInvulnerable()
                + " | downedCount=" + DownedManager.diagDownedCount(p.m_20148_())
                + " | lastDowner=" + DownedManager.diagLastDowner(p.m_20148_())
                + " | downedGrace=" + DownedManager.graceRemaining(p);
        // The whole report is one aqua line sent only to the caller; the false flag keeps it from
        // being echoed to other operators.
        ctx.getSource().m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.AQUA), false);
        return 1;
    }

    /** 沿视线 6 格找最近的生物，返回它记录的最后命中者 UUID 前 8 位；没有记录时返回其实体类型。 */
    private static String lastHitterOf(ServerPlayer p) {
        // The segment starts at the eye position and runs 6 blocks along the look direction.
        // Candidates are living entities in the player's box grown by 6 that pass the predicate,
        // with the player left out.
        Vec3 from = p.m_20299_(1.0F);
        Vec3 to = from.m_82549_(p.m_20252_(1.0F).m_82490_(6.0));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : p.m_9236_().m_6443_(
                LivingEntity.class,
                p.m_20191_().m_82400_(6.0),
                candidate -> candidate != p && candidate.m_6084_())) {
            // Each candidate's box is grown by 0.3 and clipped against the segment. The nearest
            // hit by squared distance wins: hits at distances 2 and 5 compare as 4 and 25, so the
            // first mob is chosen.
            Optional<Vec3> hit = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (hit.isPresent()) {
                double d = from.m_82557_(hit.get());
                if (d < bestDist) {
                    bestDist = d;
                    best = e;
                }
            }
        }
        // "-" means nothing on the line of sight was hit.
        if (best == null) return "-";
        CompoundTag tag = best.getPersistentData();
        // A mob with no last-hitter tag is shown as "-(" plus its entity type identifier plus ")",
        // so the caller can still see which mob was picked.
        if (!tag.m_128441_("swarm_last_hitter")) return "-(" + EntityType.m_20613_(best.m_6095_()) + ")";
        try {
            // A UUID's text form begins with an 8-hex-digit group, so substring(0, 8) gives just
            // that group. A tag that cannot be read as a UUID falls back to "-".
            return tag.m_128342_("swarm_last_hitter").toString().substring(0, 8);
        } catch (Exception ignored) {
            return "-";
        }
    }

    /**
     * The mode picks the points operation, the player's translation key and the operator's verb,
     * so all three stay matched.
     */
    private enum Mode {ADD, SUBTRACT, SET}

    private static int apply(CommandContext<CommandSourceStack> ctx, Mode mode) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        for (ServerPlayer player : targets) {
            switch (mode) {
                case ADD -> PointsManager.add(player, amount);
                // take is carried out by passing the negated amount to add.
                case SUBTRACT -> PointsManager.add(player, -amount);
                case SET -> PointsManager.set(player, amount);
            }
            String key = switch (mode) {
                case ADD -> "command.swarm_drones.points.added";
                case SUBTRACT -> "command.swarm_drones.points.taken";
                case SET -> "command.swarm_drones.points.set";
            };
            // The balance is read after the change, so each player sees the amount together with
            // their new total.
            player.m_5661_(
                    Component.m_237110_(key, Component.m_237113_(String.valueOf(amount)), String.valueOf(PointsManager.get(player)))
                            .m_130940_(ChatFormatting.AQUA), false);
        }
        // total is the sum of balances after all changes, not the amount moved. Giving 3 to
        // players at 10 and 5 yields 13 + 8 = 21, and the message reports 2 players, 3 points and
        // a total of 21.
        int total = targets.stream().mapToInt(PointsManager::get).sum();
        int count = targets.size();
        final String action = mode == Mode.ADD ? "发放 " : mode == Mode.SUBTRACT ? "扣除 " : "设置 ";
        // The summary is sent with the broadcast flag set to true, so other operators see it as
        // well.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "已对 " + count + " 名玩家" + action + amount + " 点（合计 " + total + "）").m_130940_(ChatFormatting.GREEN), true);
        // The result is the number of targets affected.
        return targets.size();
    }

    /**
     * Points and the stats summary are read when the message is built. The result is always 1.
     */
    private static int query(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        SwarmStats stats = UpgradeManager.stats(target);
        ctx.getSource().m_288197_(() -> Component.m_237113_(target.m_6302_() + "：")
                .m_130940_(ChatFormatting.WHITE)
                .m_7220_(Component.m_237113_(String.valueOf(PointsManager.get(target))).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" 点 · ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(stats.summary()), false);
        return 1;
    }
}
