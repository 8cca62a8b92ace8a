/*
 * Registers the two display payloads and runs the server side of the protocol. Each client action
 * is moved onto the main thread and checked in a fixed order: source prefix, reach and block
 * presence, then control rights. It is then applied to the block entity or relayed as an input
 * event. Notices go back to the sender alone, while state changes go to other nearby players.
 * State payloads arriving on the client are only queued in DisplayClientInbox.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class DisplayNetwork {
    /**
     * Protocol version for these payloads; client and server must register the same value.
     */
    private static final String VERSION = "3";

    private DisplayNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar(VERSION)
                .playToServer(DisplayActionPayload.TYPE, DisplayActionPayload.STREAM_CODEC, DisplayNetwork::handleAction)
                .playToClient(DisplayStatePayload.TYPE, DisplayStatePayload.STREAM_CODEC, DisplayNetwork::handleState);
    }

    private static void handleAction(DisplayActionPayload payload, IPayloadContext context) {
        // Handlers run on the network thread, so the work is queued onto the main thread before it
        // touches the level.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                process(player, payload);
            }
        });
    }

    private static void handleState(DisplayStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> DisplayClientInbox.offer(payload));
    }

    private static void process(ServerPlayer player, DisplayActionPayload payload) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = BlockPos.of(payload.pos());
        String action = payload.action();
        // An optional "source:" prefix is allowed; only the "display" source is accepted.
        int separator = action.indexOf(':');
        // For example, "display:claim" becomes "claim", and "claim" has no colon and stays as it
        // is. ":claim" has its separator at index 0, keeps its colon and ends up as an unknown
        // action.
        if (separator > 0) {
            String source = action.substring(0, separator);
            if (!source.equals("display")) {
                send(player, new DisplayStatePayload("notice", payload.pos(), 0, "", "不支持的显示器输入来源"));
                return;
            }
            action = action.substring(separator + 1);
        }
        // hasChunkAt is tested first so an unloaded position is refused without loading it. The 64
        // is a squared distance from the block centre, so a player 8 blocks away (64) passes and
        // one 8.1 blocks away (65.61) does not.
        if (!level.hasChunkAt(pos) || player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D
                || !(level.getBlockEntity(pos) instanceof DisplayBlockEntity display)) {
            send(player, new DisplayStatePayload("notice", payload.pos(), 0, "", "显示器不在可用范围内"));
            return;
        }
        // Every action below, release included, needs control rights, so a blocked player only
        // gets a notice.
        if (!display.canUse(player.getUUID())) {
            send(player, new DisplayStatePayload("notice", payload.pos(), 0, "", "显示器正在由其他玩家操控"));
            return;
        }
        if ("claim".equals(action)) {
            if (display.claim(player.getUUID())) {
                // The claimer is excluded from broadcast, so only other nearby players receive
                // this state.
                broadcast(level, pos, player, new DisplayStatePayload("state", payload.pos(), modeId(display), display.url(), "已连接显示器"));
            }
            return;
        }
        if ("release".equals(action)) {
            display.release(player.getUUID());
            return;
        }
        switch (action) {
            case "toggle_mode" -> {
                if (display.toggleMode(player.getUUID())) {
                    broadcast(level, pos, player, new DisplayStatePayload("state", payload.pos(), modeId(display), display.url(), "规格已切换为 " + display.mode().label()));
                }
            }
            case "navigate" -> {
                if (display.setUrl(player.getUUID(), payload.text())) {
                    broadcast(level, pos, player, new DisplayStatePayload("navigate", payload.pos(), modeId(display), display.url(), ""));
                }
            }
            // Input events are flattened into one event string with the text last. For example, a
            // press with button 0 at 10,20, all key fields 0 and empty text becomes
            // "input:mouse_press:10:20:0:0:0:0:".
            case "mouse_move", "mouse_press", "mouse_release", "mouse_wheel", "key_press", "key_release", "char_typed" ->
                    broadcast(level, pos, player, new DisplayStatePayload(
                            "input:" + action + ":" + payload.x() + ":" + payload.y() + ":" + payload.button() + ":" + payload.keyCode()
                                    + ":" + payload.scanCode() + ":" + payload.modifiers() + ":" + payload.text(),
                            payload.pos(), modeId(display), display.url(), ""));
            default -> send(player, new DisplayStatePayload("notice", payload.pos(), modeId(display), display.url(), "未知显示器操作"));
        }
    }

    private static int modeId(DisplayBlockEntity display) {
        // Same 1/0 mapping as the saved Mode tag.
        return display.mode() == DisplayMode.SEVEN_BY_FOUR ? 1 : 0;
    }

    /**
     * Sends to every player in the level within 8 blocks of the block centre, except the sender.
     */
    private static void broadcast(ServerLevel level, BlockPos pos, ServerPlayer sender, DisplayStatePayload payload) {
        for (ServerPlayer viewer : level.players()) {
            if (!viewer.equals(sender) && viewer.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D) {
                PacketDistributor.sendToPlayer(viewer, payload);
            }
        }
    }

    private static void send(ServerPlayer player, DisplayStatePayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
