/*
 * Runs the server side of the command switches. At startup it loads the saved switch values, and
 * on each join it sends that player their admin flag and the switch states. A toggle request is
 * range-checked on the network thread, then checked again for admin on the server thread before
 * the switch changes. An accepted request, even one that changes nothing, resends state to all
 * online players, but only a real change is saved and logged.
 */
package cn.ixvemex.generated.commandaccess6363;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Common entry point. Loads the saved switches, registers the toggle request
 * handler on the server and syncs switch state to a player the instant they
 * join.
 * 主mod：服务端同步开关状态并处理面板发出的开关修改包，服务端复核权限并保存开关值
 */
public final class GeneratedMod implements ModInitializer {

    public static final String MOD_ID = "command_modification";

    @Override
    public void onInitialize() {
        // 【读取服务端开关】启动时读取持久化的开关值
        CommandAccessConfig.load();

        // 【同步权限状态】玩家加入时，把权限状态和各命令开关发送给该玩家
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            CommandAccessPayloads.sendStateTo(server, handler.method_32311());
        });

        //【修改权限:服务端校验】接收C2S开关请求，校验编号后提交到主线程执行。
        ServerPlayNetworking.registerGlobalReceiver(CommandAccessPayloads.TOGGLE_ID, (server, player, handler, buf, responseSender) -> {
            // readByte is signed, so an out-of-range byte such as 200 arrives as -56 and is
            // dropped by the check below.
            int index = buf.readByte();
            boolean enabled = buf.readBoolean();
            if (index < 0 || index >= CommandAccessConfig.COUNT) {
                return;
            }
            //【修改权限:获取快照】先记录玩家名，在主线程复核管理员权限。
            String playerName = player.method_5477().getString();
            Runnable work = () -> {
                // The admin check runs inside the task, so it sees the player's status when the
                // task runs on the main thread.
                if (!isAdmin(server, player)) {
                    return;
                }
                // This has to be read before the write below, or the comparison would always be
                // false.
                boolean changed = CommandAccessConfig.SERVER_ENABLED[index] != enabled;
                CommandAccessConfig.SERVER_ENABLED[index] = enabled;
                if (changed) {
                    CommandAccessConfig.save();
                }
                // 【广播状态】更新后向所有玩家重发命令树和开关状态。
                for (class_3222 other : server.method_3760().method_14571()) {
                    server.method_3760().method_14576(other);
                    // This runs for every online player, so one admin's toggle updates every
                    // client's mirror and panel labels.
                    CommandAccessPayloads.sendStateTo(server, other);
                }
                // 仅在值变化时打印日志
                if (changed) {
                    System.out.println("[Command Modification] /" + CommandAccessConfig.KEYS[index]
                        + " switch set to " + enabled + " by " + playerName);
                }
            };
            // 【回到主线程】
            server.execute(work);
        });
    }

    /** Admin check: permission level 2 or listed as an operator on the server. */
    public static boolean isAdmin(MinecraftServer server, class_3222 player) {
        return player.method_5687(2) || server.method_19466(player.method_7334());
    }
}
