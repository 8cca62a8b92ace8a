/*
 * Registers the /eternity blacksun command, with an optional ahead literal, when the command
 * dispatcher is built, and spawns one BlackSunEntity per run. summon takes the source's
 * ServerLevel, picks a spawn point, creates the entity through GeneratedMod.BLACK_SUN, places it
 * and adds it to the level. It stops at the first failing step with a chat error and returns 0,
 * and returns 1 only after the level accepted the entity. culpritOf shortens a thrown error to one
 * stack frame for the chat line, while the full trace goes to the log.
 */
package cn.ixvemex.generated.bboss9;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * /eternity blacksun [ahead] — 直接召唤黑日。
 *
 * 每一步失败（拿不到世界、造不出实体、addFreshEntity 返回 false 或抛异常）都把原因告诉执行者，
 * 完整栈写进日志。
 */
@Mod.EventBusSubscriber (modid = "b_boss_9", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackSunCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger("b_boss_9");

    private BlackSunCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Both branches call summon, the bare literal with ahead false and the nested ahead
        // literal with true; the requires check sits on the blacksun node, so it also gates the
        // ahead child below it.
        dispatcher.register(Commands.m_82127_("eternity")
                .then(Commands.m_82127_("blacksun")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> summon(ctx.getSource(), false))
                        .then(Commands.m_82127_("ahead")
                                .executes(ctx -> summon(ctx.getSource(), true)))));
    }

    /**
     * 堆栈里第一个不属于 MC/Forge/JDK/本模组的类及行号；找不到就返回异常的类名。
     */
    public static String culpritOf(Throwable t) {
        for (StackTraceElement frame : t.getStackTrace()) {
            String cls = frame.getClassName();
            if (cls.startsWith("net.minecraft.")
                    || cls.startsWith("net.minecraftforge.")
                    || cls.startsWith("cpw.mods.")
                    || cls.startsWith("java.")
                    || cls.startsWith("jdk.")
                    || cls.startsWith("sun.")
                    || cls.startsWith("cn.ixvemex.generated.bboss9.")
                    || cls.startsWith("com.brisarel.")) {
                continue;
            }
            return cls + ":" + frame.getLineNumber();
        }
        // Reached when the trace is empty or every frame matched one of the skipped prefixes.
        return t.getClass().getName();
    }

    private static int summon(CommandSourceStack source, boolean ahead) {
        ServerLevel level;
        try {
            level = source.m_81372_();
        } catch (Throwable t) {
            // Each failing step returns 0, so the command reports no success and the later steps
            // never run.
            source.m_81352_(Component.m_237113_("[黑日] 拿不到世界： " + t));
            return 0;
        }

        // When the source's entity is not a Player, player stays null, ahead is ignored and the
        // source position below is used instead.
        Player player = source.m_81373_() instanceof Player p ? p : null;
        Vec3 spawn;
        if (ahead && player != null) {
            // Only the X and Z parts of the look vector are kept and rescaled to length 1, so
            // pitch does not tilt the offset; facing along +Z with m_20182_() at (0, 64, 0), the
            // spawn point is (0, 67, 10), ten blocks out and three up.
            Vec3 look = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_).m_82541_();
            spawn = player.m_20182_().m_82549_(look.m_82490_(10)).m_82520_(0, 3, 0);
        } else {
            spawn = source.m_81371_();
        }

        BlackSunEntity boss;
        try {
            boss = GeneratedMod.BLACK_SUN.get().m_20615_(level);
        } catch (Throwable t) {
            // 完整栈写进日志，聊天里只报栈上第一个外部类。
            LOGGER.error("[b_boss_9] command: create() 抛异常", t);
            source.m_81352_(Component.m_237113_("[黑日] 造实体时就炸了：" + culpritOf(t)
                    + "（很可能是有模组没给这个实体属性表 ✗ 完整栈在日志里）"));
            return 0;
        }
        // A null result is handled apart from a thrown error; without this check the positioning
        // call below would throw on the null boss.
        if (boss == null) {
            LOGGER.warn("[b_boss_9] command: EntityType.create() returned null");
            source.m_81352_(Component.m_237113_("[黑日] 实体造不出来（EntityType.create() 返回 null）"));
            return 0;
        }

        boss.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0, 0);
        // 标记为常驻，不会因为远离玩家被自然移除。
        boss.m_21530_();
        try {
            // A false return means the level refused the entity without throwing; both that and an
            // exception end the command with 0 before any success message.
            if (!level.m_7967_(boss)) {
                LOGGER.warn("[b_boss_9] command: addFreshEntity() returned FALSE at {} -> 被拦下了", spawn);
                source.m_81352_(Component.m_237113_(
                        "[黑日] 添加失败：有模组取消了这一次加入（看日志里 b_boss_9 那几行）"));
                return 0;
            }
        } catch (Throwable t) {
            LOGGER.error("[b_boss_9] command: 添加时抛异常", t);
            source.m_81352_(Component.m_237113_("[黑日] 添加时出错：" + t.getClass().getName()
                    + "（日志里有完整栈 ✗ 栈顶那个类就是元凶）"));
            return 0;
        }

        LOGGER.info("[b_boss_9] command: summoned at {} (ahead={})", spawn, ahead);
        // The coordinates are cast to int, which truncates toward zero, so -3.7 shows as -3.
        source.m_288197_(() -> Component.m_237113_("[黑日] 已召唤于 "
                + (int) spawn.f_82479_ + " " + (int) spawn.f_82480_ + " " + (int) spawn.f_82481_
                + " —— 如果游戏里看不到它，那说明有别的东西立刻把它移除了"), true);
        return 1;
    }
}
