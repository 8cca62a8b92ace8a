/*
 * Mod entry point. The constructor loads the switch file, registers the network messages, hooks
 * server events and, on the client only, installs ClientSetup. At command registration, every node
 * under time, weather, kill, teleport and tp gets its requirement replaced through reflection. The
 * new requirement also passes whenever the matching switch is on, and it reads the switch at each
 * check. State reaches players on login, every 100 server ticks and after each toggle.
 */
package cn.ixvemex.generated.modd36ffacb;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "command_modification";

    private static final Logger LOGGER = LoggerFactory.getLogger("CommandModification");

    /** CommandNode 中私有的 requirement 字段，通过反射访问；不可用时为 null。 */
    private static final Field REQUIREMENT_FIELD;

    static {
        // If the lookup fails, the field stays null and replaceRequirement leaves every command
        // with its own requirement.
        Field field = null;
        try {
            field = CommandNode.class.getDeclaredField("requirement");
            field.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.error("无法访问命令权限条件，指令开关将在服务器启动时回退为原版权限", e);
        }
        REQUIREMENT_FIELD = field;
    }

    public GeneratedMod() {
        // 从磁盘载入指令开关配置。
        CommandAccessConfig.load();
        // Calling init loads NetworkHandler, whose static block registers both messages during
        // construction.
        NetworkHandler.init();

        MinecraftForge.EVENT_BUS.addListener(GeneratedMod::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(GeneratedMod::onPlayerLoggedIn);
        MinecraftForge.EVENT_BUS.addListener(GeneratedMod::onServerTick);

        // 仅在客户端注册按键与界面相关的监听。
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) ClientSetup::register);
    }

    /**
     * 判定玩家是否为管理员：权限等级至少为 2、单人世界的主人或 OP。
     * 状态推送与网络包处理器共用这一规则。
     */
    public static boolean isAdmin(ServerPlayer player) {
        return player.m_20310_(2)
                || player.f_8924_.m_7779_(player.m_36316_())
                || player.f_8924_.m_6846_().m_11303_(player.m_36316_());
    }

    /** 每隔 100 tick 兜底推送一次状态，防止权限变更后镜像出现陈旧内容。 */
    private static int syncTickCounter;

    private static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only END-phase ticks with a server count toward the interval.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        // Pushes go out when the counter reaches 100, 200 and so on; at 20 ticks per second that
        // is every 5 seconds.
        if (++syncTickCounter % 100 != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            NetworkHandler.sendStateTo(player);
        }
    }

    /** 命令注册时为对应指令的整棵节点树安装权限覆盖。 */
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        patchRoot(dispatcher, "time", CommandAccessConfig.TIME);
        patchRoot(dispatcher, "weather", CommandAccessConfig.WEATHER);
        patchRoot(dispatcher, "kill", CommandAccessConfig.KILL);
        // Both literals map to TP, so one switch governs both spellings.
        patchRoot(dispatcher, "teleport", CommandAccessConfig.TP);
        patchRoot(dispatcher, "tp", CommandAccessConfig.TP);
    }

    private static void patchRoot(CommandDispatcher<CommandSourceStack> dispatcher, String literal, int index) {
        // A literal missing from the dispatcher is simply skipped.
        CommandNode<CommandSourceStack> root = dispatcher.getRoot().getChild(literal);
        if (root != null) {
            // Each root gets a fresh identity set. If a node is reachable from both tp and
            // teleport, it is wrapped twice with the same index, and the OR result is unchanged.
            patchNodeRecursively(root, index, Collections.newSetFromMap(new IdentityHashMap<>()));
        }
    }

    private static void patchNodeRecursively(CommandNode<CommandSourceStack> node, int index,
            Set<CommandNode<CommandSourceStack>> visited) {
        // Set.add returns false for a node seen before, so each node is wrapped at most once per
        // root and any cycle ends here.
        if (!visited.add(node)) {
            return;
        }
        replaceRequirement(node, index);
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            patchNodeRecursively(child, index, visited);
        }
    }

    private static void replaceRequirement(CommandNode<CommandSourceStack> node, int index) {
        if (REQUIREMENT_FIELD == null) {
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Predicate<CommandSourceStack> original =
                    (Predicate<CommandSourceStack>) REQUIREMENT_FIELD.get(node);
            // A node without a requirement is left alone.
            if (original == null) {
                return;
            }
            // A source that already passes keeps access; otherwise access follows the switch at
            // call time. With time off, a non-op fails and an op still passes; with time on, both
            // pass.
            Predicate<CommandSourceStack> replacement = source -> original.test(source)
                    || CommandAccessConfig.isServerEnabled(index);
            REQUIREMENT_FIELD.set(node, replacement);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failure on one node is logged, and the walk continues with the other nodes.
            LOGGER.warn("无法为命令 '{}' 安装开关，索引 {}", node.getName(), index, e);
        }
    }

    /** 兜底：玩家一旦进服，就立刻推送一次状态。 */
    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            NetworkHandler.sendStateTo(player);
        }
    }
}
