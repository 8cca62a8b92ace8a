/*
 * Runs the server side of multiplayer phone mini-games (chess, gomoku, go, ludo and the dou_dizhu
 * card game) and relays their state back to clients. It registers one client-to-server action
 * payload and one server-to-client state payload, and each action is dispatched on the main thread
 * to handlers for invites, moves, dice rolls, card plays, resets and leaving. Two static maps
 * keyed by player UUID hold all shared state: pending invites by invitee, and the session each
 * player belongs to. Board games become sessions when an invite is accepted, while a dou_dizhu
 * room is filled by invites and started by its host. Handlers answer with state, notice, invite or
 * ended payloads, and board rules are checked by PhoneGameRules.
 */
package cn.ixvemex.generated.generatedmod;

import cn.ixvemex.generated.emelectronicsmod.PhoneGameActionPayload;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameClientInbox;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameRules;
import cn.ixvemex.generated.emelectronicsmod.PhoneGameStatePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PhoneGameNetwork {
    /**
     * Keyed by the invited player's UUID, so a player holds at most one pending invite and a newer
     * invite replaces the older one.
     */
    private static final Map<UUID, PendingInvite> INVITES = new HashMap<>();
    /**
     * Every member of a game maps to the same GameSession object, so ending a game means removing
     * the entry of each member, not just one.
     */
    private static final Map<UUID, GameSession> SESSIONS = new HashMap<>();

    private PhoneGameNetwork() {
    }

    /**
     * NeoForge compares the "3" version string between client and server for this payload set.
     * Actions flow only client to server and state only server to client.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("3")
                .playToServer(PhoneGameActionPayload.TYPE, PhoneGameActionPayload.STREAM_CODEC, PhoneGameNetwork::handleAction)
                .playToClient(PhoneGameStatePayload.TYPE, PhoneGameStatePayload.STREAM_CODEC, PhoneGameNetwork::handleState);
    }

    private static void handleAction(PhoneGameActionPayload payload, IPayloadContext context) {
        // Payload handlers are not run on the main game thread; enqueueWork defers processing
        // there, which is where the plain HashMaps above are read and written.
        context.enqueueWork(() -> {
            // On the server, context.player() is the sender; the pattern match skips anything that
            // is not a ServerPlayer.
            if (context.player() instanceof ServerPlayer player) {
                process(player, payload);
            }
        });
    }

    private static void handleState(PhoneGameStatePayload payload, IPayloadContext context) {
        // Client side: the decoded state is queued in the client inbox for the phone UI to pick
        // up.
        context.enqueueWork(() -> PhoneGameClientInbox.offer(payload));
    }

    private static void process(ServerPlayer sender, PhoneGameActionPayload payload) {
        if ("sync".equals(payload.action())) {
            sync(sender);
            return;
        }
        // Only the five known games get past this point. Sync is handled earlier so it works
        // without a game name. Rejections use "chess" as the fallback game label.
        if (!"chess".equals(payload.game()) && !"gomoku".equals(payload.game()) && !"go".equals(payload.game())
                && !"ludo".equals(payload.game()) && !"dou_dizhu".equals(payload.game())) {
            notice(sender, "chess", "不支持的游戏");
            return;
        }
        // "move" and "play" share one handler, which sends dou_dizhu to playDizhu. "start" ignores
        // the game name and "leave" exits whatever session the sender is in.
        switch (payload.action()) {
            case "create" -> create(sender, payload.game());
            case "invite" -> invite(sender, payload);
            case "accept" -> accept(sender, payload);
            case "decline" -> decline(sender, payload);
            case "move", "play" -> move(sender, payload);
            case "pass" -> passDizhu(sender, payload.game());
            case "roll" -> rollLudo(sender, payload.game());
            case "start" -> startDizhu(sender);
            case "reset" -> reset(sender, payload.game());
            case "leave" -> leave(sender, "对手已退出对局");
            default -> notice(sender, payload.game(), "未知的游戏操作");
        }
    }

    /**
     * Answers in priority order: a pending invite is shown before an active session, and only with
     * neither does the client get an idle state. This lets a client rebuild its screen after
     * reopening.
     */
    private static void sync(ServerPlayer player) {
        PendingInvite invite = INVITES.get(player.getUUID());
        if (invite != null) {
            send(player, new PhoneGameStatePayload("invite", invite.game, invite.hostName,
                    "", 0, 0, invite.hostName + " 邀请你游玩" + gameName(invite.game)));
            return;
        }
        GameSession session = SESSIONS.get(player.getUUID());
        if (session != null) {
            sendState(session, player, "联机房间已恢复");
            return;
        }
        send(player, new PhoneGameStatePayload("idle", "", "", "", 0, 0, "当前没有联机对局"));
    }

    /**
     * Only dou_dizhu rooms are created up front; two-player board games get a session only when an
     * invite is accepted. Repeating create on an unstarted dou_dizhu room just resends its state.
     */
    private static void create(ServerPlayer sender, String game) {
        if (!"dou_dizhu".equals(game)) {
            notice(sender, game, "不支持创建该游戏房间");
            return;
        }
        GameSession existing = SESSIONS.get(sender.getUUID());
        if (existing != null) {
            if ("dou_dizhu".equals(existing.game) && !existing.started) {
                sendState(existing, sender, "斗地主房间已准备好，可邀请好友");
            } else {
                notice(sender, game, "请先退出当前联机对局");
            }
            return;
        }
        // The room starts with only the host and one empty hand; the hands list stays
        // index-aligned with the players list.
        GameSession session = new GameSession(game, sender.server, sender.getUUID(), newBoard(game));
        SESSIONS.put(sender.getUUID(), session);
        sendState(session, sender, "斗地主房间已创建，可邀请最多三位好友");
    }

    /**
     * A player already in a session may only invite when hosting an unstarted dou_dizhu room and
     * inviting to dou_dizhu; any other session blocks inviting.
     */
    private static void invite(ServerPlayer sender, PhoneGameActionPayload payload) {
        GameSession own = SESSIONS.get(sender.getUUID());
        if (own != null && !("dou_dizhu".equals(payload.game())
                && "dou_dizhu".equals(own.game)
                && !own.started
                && own.first.equals(sender.getUUID()))) {
            notice(sender, payload.game(), "请先退出当前联机对局");
            return;
        }
        // Looks the target up by exact name among online players; null means not online.
        ServerPlayer target = sender.server.getPlayerList().getPlayerByName(payload.target());
        if (target == null || target.getUUID().equals(sender.getUUID())) {
            notice(sender, payload.game(), "未找到可邀请的玩家");
            return;
        }
        if (SESSIONS.containsKey(target.getUUID())) {
            notice(sender, payload.game(), "该玩家正在其他对局中");
            return;
        }
        // Only joined players are counted, so several invites can be out at once; accept checks
        // the room size again.
        if (own != null && own.players.size() >= 4) {
            notice(sender, payload.game(), "房间已满，最多邀请三位好友");
            return;
        }
        // put returns the replaced invite; its host is told it was cancelled, unless the same host
        // is simply re-inviting.
        PendingInvite previous = INVITES.put(target.getUUID(),
                new PendingInvite(sender.getUUID(), sender.getGameProfile().getName(), payload.game()));
        if (previous != null && !previous.hostId.equals(sender.getUUID())) {
            ServerPlayer previousHost = sender.server.getPlayerList().getPlayer(previous.hostId);
            if (previousHost != null) notice(previousHost, previous.game, "对方收到了新的邀请，本次邀请已取消");
        }
        send(target, new PhoneGameStatePayload("invite", payload.game(),
                sender.getGameProfile().getName(), "", 0, 0,
                sender.getGameProfile().getName() + " 邀请你游玩" + gameName(payload.game())));
        notice(sender, payload.game(), "已向 " + target.getGameProfile().getName() + " 发送邀请");
    }

    /**
     * The invite is removed before any check, so a failed accept still uses it up.
     */
    private static void accept(ServerPlayer sender, PhoneGameActionPayload payload) {
        PendingInvite invite = INVITES.remove(sender.getUUID());
        if (invite == null || !invite.game.equals(payload.game())) {
            notice(sender, payload.game(), "邀请已失效");
            return;
        }
        ServerPlayer host = sender.server.getPlayerList().getPlayer(invite.hostId);
        if (host == null || SESSIONS.containsKey(sender.getUUID())) {
            notice(sender, payload.game(), "邀请者已离线或你正在其他对局中");
            return;
        }
        GameSession session = SESSIONS.get(invite.hostId);
        // If the host never called create, accepting a dou_dizhu invite builds a two-player room
        // here. If the host has a session of another game, the invite is refused; otherwise the
        // accepter joins the existing room.
        if ("dou_dizhu".equals(invite.game)) {
            if (session == null || !"dou_dizhu".equals(session.game)) {
                if (session != null) {
                    notice(sender, payload.game(), "邀请房间类型已改变，请重新邀请");
                    return;
                }
                session = new GameSession(invite.game, host.server, host.getUUID(), sender.getUUID(), newBoard(invite.game));
                SESSIONS.put(host.getUUID(), session);
            } else {
                if (session.started || session.players.size() >= 4) {
                    notice(sender, payload.game(), "房间已经开始或已满");
                    return;
                }
                // Players and hands grow together so seat index i addresses both lists; seats
                // follow acceptance order.
                session.players.add(sender.getUUID());
                session.hands.add(new ArrayList<>());
            }
            SESSIONS.put(sender.getUUID(), session);
            // Example: the third player to join makes the message read 3/4.
            broadcastState(session, "玩家加入房间（" + session.players.size() + "/4）");
            return;
        }
        // A board-game invite needs a host with no session at all, since the new session is
        // registered under both UUIDs.
        if (session != null || SESSIONS.containsKey(host.getUUID())) {
            notice(sender, payload.game(), "邀请者正在其他对局中");
            return;
        }
        // The host is passed as first, so sideOf gives the host side 1 and the turn, which starts
        // at 1, opens with the host.
        session = new GameSession(invite.game, host.server, host.getUUID(), sender.getUUID(), newBoard(invite.game));
        SESSIONS.put(host.getUUID(), session);
        SESSIONS.put(sender.getUUID(), session);
        broadcastState(session, "联机对局已开始");
    }

    /**
     * Declining consumes the invite and tells both sides; the host is only told if online.
     */
    private static void decline(ServerPlayer sender, PhoneGameActionPayload payload) {
        PendingInvite invite = INVITES.remove(sender.getUUID());
        if (invite == null) {
            notice(sender, payload.game(), "邀请已失效");
            return;
        }
        ServerPlayer host = sender.server.getPlayerList().getPlayer(invite.hostId);
        if (host != null) {
            notice(host, invite.game, sender.getGameProfile().getName() + " 拒绝了邀请");
        }
        notice(sender, invite.game, "已拒绝邀请");
    }

    private static void move(ServerPlayer sender, PhoneGameActionPayload payload) {
        GameSession session = SESSIONS.get(sender.getUUID());
        if (session == null || !session.game.equals(payload.game())) {
            notice(sender, payload.game(), "当前没有对应的联机对局");
            return;
        }
        if ("dou_dizhu".equals(session.game)) {
            playDizhu(sender, payload.target());
            return;
        }
        // The host is side 1; anyone else is side 2, or -1 in chess, where the rules code uses
        // sign for colour.
        int side = session.sideOf(sender.getUUID());
        if (session.finished || side != session.turn) {
            notice(sender, session.game, session.finished ? "本局已经结束，请点击重开" : "还没轮到你");
            return;
        }
        int winner;
        boolean draw = false;
        if ("chess".equals(session.game)) {
            if (!PhoneGameRules.isLegalChessMove(session.board, session.turn,
                    payload.a(), payload.b(), payload.c(), payload.d())) {
                notice(sender, session.game, "这一步不符合象棋规则");
                return;
            }
            // The piece is read before its square is cleared; moving it to the target first and
            // then zeroing the source completes the move.
            int piece = PhoneGameRules.get(session.board, payload.a(), payload.b());
            PhoneGameRules.set(session.board, payload.c(), payload.d(), piece);
            PhoneGameRules.set(session.board, payload.a(), payload.b(), 0);
            int nextSide = -session.turn;
            // chessWinner is asked with the side about to move; a non-zero result ends the game,
            // and only a zero result hands the turn over.
            winner = PhoneGameRules.chessWinner(session.board, nextSide);
            if (winner == 0) {
                session.turn = nextSide;
            }
        } else if ("gomoku".equals(session.game)) {
            if (!PhoneGameRules.placeGomoku(session.board, session.turn, payload.a(), payload.b())) {
                notice(sender, session.game, "该位置不能落子");
                return;
            }
            winner = PhoneGameRules.gomokuWinner(session.board, payload.a(), payload.b());
            // A full board counts as a draw only when the last stone did not already win.
            draw = winner == 0 && PhoneGameRules.isGomokuFull(session.board);
            if (winner == 0 && !draw) {
                session.turn = session.turn == 1 ? 2 : 1;
            }
        } else if ("go".equals(session.game)) {
            // Go has no end here: a stone is placed (captures and suicide by the rules) and the turn passes.
            if (!PhoneGameRules.placeGo(session.board, session.turn, payload.a(), payload.b())) {
                notice(sender, session.game, "该位置不能落子");
                return;
            }
            winner = 0;
            session.turn = session.turn == 1 ? 2 : 1;
        } else {
            // The ludo board keeps the pending die roll at index 8 (0 = not rolled yet).
            int die = session.board[8];
            if (die == 0) {
                notice(sender, session.game, "请先掷骰子");
                return;
            }
            int piece = payload.a();
            if (!PhoneGameRules.isLegalLudoMove(session.board, session.turn, piece, die)) {
                notice(sender, session.game, "这架飞机当前不能移动");
                return;
            }
            // After a move the stored roll is cleared so the next action must be a roll. A 6 keeps
            // the turn: rolling 6 and moving lets side 1 roll again, while rolling 3 passes the
            // turn from 1 to 2.
            PhoneGameRules.moveLudo(session.board, session.turn, piece, die);
            winner = PhoneGameRules.ludoWinner(session.board);
            session.board[8] = 0;
            if (winner == 0 && die != 6) {
                session.turn = session.turn == 1 ? 2 : 1;
            }
        }
        // turn is set to 0, which no side value (1, 2 or -1) matches, so further moves and rolls
        // are refused until reset.
        if (winner != 0 || draw) {
            session.finished = true;
            session.turn = 0;
            broadcastState(session, draw ? "棋盘已满，本局和棋"
                    : sideName(session.game, winner) + "获胜");
            return;
        }
        broadcastState(session, "ludo".equals(session.game) ? "飞机移动完成" : "对局进行中");
    }

    /**
     * Only the room host may start, and at least two seated players are needed.
     */
    private static void startDizhu(ServerPlayer sender) {
        GameSession session = SESSIONS.get(sender.getUUID());
        if (session == null || !"dou_dizhu".equals(session.game)) {
            notice(sender, "dou_dizhu", "请先创建斗地主房间");
            return;
        }
        if (!session.first.equals(sender.getUUID())) { notice(sender, session.game, "只有房主可以开始游戏"); return; }
        if (session.players.size() < 2) { notice(sender, session.game, "至少需要两名玩家才能开始"); return; }
        dealDizhu(session); broadcastState(session, "发牌完成，" + playerName(session, session.turn) + "先出牌");
    }

    /**
     * All 54 cards are dealt round-robin with nothing held back. Example: 3 players get 18 each; 4
     * players give seats 0 and 1 fourteen cards and seats 2 and 3 thirteen.
     */
    private static void dealDizhu(GameSession session) {
        List<Integer> deck = new ArrayList<>(54); for (int i = 0; i < 54; i++) deck.add(i);
        Collections.shuffle(deck, new Random()); session.hands.clear();
        for (int i = 0; i < session.players.size(); i++) session.hands.add(new ArrayList<>());
        for (int i = 0; i < deck.size(); i++) session.hands.get(i % session.players.size()).add(deck.get(i));
        for (List<Integer> hand : session.hands) hand.sort(Integer::compareTo);
        // The landlord is picked at random among seats and leads the first trick.
        session.started = true; session.finished = false; session.landlord = new Random().nextInt(session.players.size());
        // lastCount 0 means the current player may lead any set of cards freely.
        session.turn = session.landlord; session.lastPlayer = -1; session.lastCount = 0; session.lastRank = -1; session.lastCards = new ArrayList<>(); session.passCount = 0;
    }

    /**
     * Simplified rule: after a lead, a play must use the same number of cards with a strictly
     * higher top rank; card combinations are not checked.
     */
    private static void playDizhu(ServerPlayer sender, String cards) {
        GameSession session = SESSIONS.get(sender.getUUID());
        if (session == null || !"dou_dizhu".equals(session.game) || !session.started) { notice(sender, "dou_dizhu", "牌局尚未开始"); return; }
        // indexOf gives the sender's seat, or -1 for a non-member, which never equals a valid
        // turn.
        int player = session.players.indexOf(sender.getUUID());
        if (player != session.turn || session.finished) { notice(sender, session.game, session.finished ? "本局已经结束，请点击重开" : "还没轮到你"); return; }
        List<Integer> selected = parseCards(cards);
        if (selected.isEmpty() || !containsCards(session.hands.get(player), selected)) { notice(sender, session.game, "请选择手里的牌"); return; }
        int rank = highestRank(selected);
        // Example: the last play was two cards with rank 7. Playing cards 32 and 33 gives rank 8
        // and passes; cards 28 and 29 give rank 7 and are refused as not higher.
        if (session.lastCount > 0 && (selected.size() != session.lastCount || rank <= session.lastRank)) { notice(sender, session.game, "需要出相同张数且更大的牌（简化规则）"); return; }
        // removeAll removes by value; parseCards has already ruled out duplicates, so each
        // selected card leaves the hand once.
        session.hands.get(player).removeAll(selected); session.lastPlayer = player; session.lastCount = selected.size(); session.lastRank = rank; session.lastCards = selected; session.passCount = 0;
        // turn -1 matches no seat, so no further plays or passes are accepted after a win.
        if (session.hands.get(player).isEmpty()) { session.finished = true; session.turn = -1; broadcastState(session, playerName(session, player) + "出完牌，获得胜利"); return; }
        session.turn = (player + 1) % session.players.size(); broadcastState(session, playerName(session, player) + "出了" + selected.size() + "张牌");
    }

    /**
     * The player who made the last play, or one facing a free lead, cannot pass.
     */
    private static void passDizhu(ServerPlayer sender, String game) {
        if (!"dou_dizhu".equals(game)) return; GameSession session = SESSIONS.get(sender.getUUID());
        if (session == null || !session.started || session.finished) { notice(sender, game, "当前没有进行中的斗地主牌局"); return; }
        int player = session.players.indexOf(sender.getUUID());
        if (player != session.turn) { notice(sender, game, "还没轮到你"); return; }
        if (session.lastCount == 0 || session.lastPlayer == player) { notice(sender, game, "当前没有可以不要的牌"); return; }
        // Once every other player has passed in a row, the trick is cleared. Example with 3
        // players: seat 0 plays, seats 1 and 2 pass, passCount reaches 2, and seat 0 leads freely.
        session.passCount++; if (session.passCount >= session.players.size() - 1) { session.lastCount = 0; session.lastRank = -1; session.lastCards = new ArrayList<>(); session.passCount = 0; }
        session.turn = (player + 1) % session.players.size(); broadcastState(session, playerName(session, player) + "选择不要");
    }

    /**
     * Expects "cards:" followed by comma-separated card numbers. Any non-number, value outside 0
     * to 53 or repeat empties the whole result, which playDizhu rejects. Example: "cards:3,7"
     * gives [3, 7]; "cards:3,3" gives an empty list; a trailing comma is dropped by split.
     */
    private static List<Integer> parseCards(String value) {
        List<Integer> cards = new ArrayList<>(); if (value == null || !value.startsWith("cards:")) return cards;
        String raw = value.substring(6); if (raw.isBlank()) return cards;
        try {
            for (String item : raw.split(",")) {
                int card = Integer.parseInt(item);
                if (card < 0 || card >= 54 || cards.contains(card)) return new ArrayList<>();
                cards.add(card);
            }
        } catch (NumberFormatException ignored) { return new ArrayList<>(); }
        return cards;
    }

    private static boolean containsCards(List<Integer> hand, List<Integer> selected) {
        // Works on a copy so the real hand is untouched. Removing Integer.valueOf(card) removes by
        // value rather than by index, so a card held once cannot match twice.
        List<Integer> remaining = new ArrayList<>(hand); for (int card : selected) if (!remaining.remove(Integer.valueOf(card))) return false; return true;
    }

    // Cards 0-51 rank by value (four suits each); 52 and 53 are the jokers and rank above all.
    private static int highestRank(List<Integer> cards) {
        // Example: card 13 has rank 3, card 51 rank 12, and card 53 rank 21, so either joker beats
        // every other card.
        int highest = -1; for (int card : cards) { int rank = card >= 52 ? 20 + (card - 52) : card / 4; highest = Math.max(highest, rank); } return highest;
    }

    private static void rollLudo(ServerPlayer sender, String game) {
        GameSession session = SESSIONS.get(sender.getUUID());
        if (session == null || !"ludo".equals(game) || !session.game.equals(game)) {
            notice(sender, game, "当前没有对应的联机飞行棋");
            return;
        }
        int side = session.sideOf(sender.getUUID());
        if (session.finished || side != session.turn) {
            notice(sender, game, session.finished ? "本局已经结束" : "还没轮到你");
            return;
        }
        if (session.board[8] != 0) {
            notice(sender, game, "请先移动一架飞机");
            return;
        }
        // Gives a value from 1 to 6 and stores it in the ludo board's roll slot.
        int die = sender.getRandom().nextInt(6) + 1;
        session.board[8] = die;
        // With no legal move the roll is discarded and the turn passes at once, even on a 6.
        if (!PhoneGameRules.hasLegalLudoMove(session.board, side, die)) {
            session.board[8] = 0;
            session.turn = session.turn == 1 ? 2 : 1;
            broadcastState(session, "掷出 " + die + "，没有可移动的飞机，自动换方");
        } else {
            broadcastState(session, "掷出 " + die + "，请选择一架飞机");
        }
    }

    /**
     * A dou_dizhu reset is a host-only redeal; board games get a fresh board with the host's side
     * 1 to move.
     */
    private static void reset(ServerPlayer sender, String game) {
        GameSession session = SESSIONS.get(sender.getUUID());
        if (session == null || !session.game.equals(game)) {
            notice(sender, game, "当前没有对应的联机对局");
            return;
        }
        if ("dou_dizhu".equals(game)) {
            if (!session.first.equals(sender.getUUID())) { notice(sender, game, "只有房主可以重开"); return; }
            if (session.players.size() < 2) { notice(sender, game, "至少需要两名玩家才能开始"); return; }
            dealDizhu(session);
        } else { session.board = newBoard(game); session.turn = 1; session.finished = false; }
        broadcastState(session, "棋局已重置");
    }

    /**
     * Any other name falls through to a ludo board; process admits only the five known names.
     */
    private static int[] newBoard(String game) {
        if ("chess".equals(game)) return PhoneGameRules.newChessBoard();
        if ("gomoku".equals(game)) return PhoneGameRules.newGomokuBoard();
        if ("go".equals(game)) return PhoneGameRules.newGoBoard();
        if ("dou_dizhu".equals(game)) return new int[54];
        return PhoneGameRules.newLudoBoard();
    }

    /**
     * Drops the invite sent to this player and every invite this player sent, then ends any
     * session as leave does.
     */
    public static void disconnect(ServerPlayer player) {
        INVITES.remove(player.getUUID());
        INVITES.entrySet().removeIf(entry -> entry.getValue().hostId.equals(player.getUUID()));
        leave(player, "对手已离线");
    }

    /**
     * Leaving a dou_dizhu room dissolves it for every member, and each other online member gets an
     * ended payload. In a two-player game both entries are removed, the opponent is told if
     * online, and the leaver gets a confirmation.
     */
    private static void leave(ServerPlayer player, String message) {
        INVITES.entrySet().removeIf(entry -> entry.getValue().hostId.equals(player.getUUID()));
        GameSession session = SESSIONS.get(player.getUUID());
        if (session == null) return;
        if ("dou_dizhu".equals(session.game)) {
            for (UUID id : new ArrayList<>(session.players)) SESSIONS.remove(id);
            for (UUID id : session.players) { ServerPlayer other = player.server.getPlayerList().getPlayer(id); if (other != null && !id.equals(player.getUUID())) send(other, new PhoneGameStatePayload("ended", session.game, player.getGameProfile().getName(), "", 0, 0, message)); }
            return;
        }
        SESSIONS.remove(player.getUUID());
        // For the host this is the second player; for the guest it is the host.
        UUID otherId = session.other(player.getUUID());
        SESSIONS.remove(otherId);
        ServerPlayer other = player.server.getPlayerList().getPlayer(otherId);
        if (other != null) {
            send(other, new PhoneGameStatePayload("ended", session.game, player.getGameProfile().getName(), "", 0, 0, message));
        }
        send(player, new PhoneGameStatePayload("ended", session.game, "", "", 0, 0, "已退出联机对局"));
    }

    /**
     * Members who are offline are skipped rather than failing the broadcast.
     */
    private static void broadcastState(GameSession session, String message) {
        for (UUID id : new ArrayList<>(session.players)) {
            ServerPlayer player = session.server.getPlayerList().getPlayer(id); if (player != null) sendState(session, player, message);
        }
    }

    private static void sendState(GameSession session, ServerPlayer recipient, String message) {
        // Each recipient's card string carries only that seat's hand; before the start the turn is
        // sent as -1.
        if ("dou_dizhu".equals(session.game)) { int side = session.players.indexOf(recipient.getUUID()); send(recipient, new PhoneGameStatePayload("state", session.game, "斗地主房间", encodeDizhuState(session, side), session.started ? session.turn : -1, side, message)); return; }
        UUID otherId = session.other(recipient.getUUID());
        ServerPlayer other = session.server.getPlayerList().getPlayer(otherId);
        // If the opponent is offline the recipient gets an ended payload instead of a state, while
        // the session stays registered.
        if (other == null) { send(recipient, new PhoneGameStatePayload("ended", session.game, "", "", 0, 0, "对手已离线")); return; }
        String board = PhoneGameRules.encodeBoard(session.board);
        send(recipient, new PhoneGameStatePayload("state", session.game, other.getGameProfile().getName(),
                board, session.turn, session.sideOf(recipient.getUUID()), message));
    }

    /**
     * Format: "DDZ1;started;finished;players;landlord;lastPlayer;lastCount;lastRank;" then the
     * recipient's hand, '|', each seat's hand size, '|', the last cards played. Example: two
     * players, seat 0 holding 1 and 5, seat 1 holding three cards, seat 1 just played card 9:
     * "DDZ1;1;0;2;0;1;1;2;1,5|2,3|9".
     */
    private static String encodeDizhuState(GameSession session, int recipient) {
        StringBuilder out = new StringBuilder("DDZ1;");
        out.append(session.started ? 1 : 0).append(';').append(session.finished ? 1 : 0).append(';').append(session.players.size()).append(';').append(session.landlord).append(';').append(session.lastPlayer).append(';').append(session.lastCount).append(';').append(session.lastRank).append(';');
        // A seat outside the hands list, such as -1, leaves the hand section empty, so such a
        // recipient sees no cards.
        if (recipient >= 0 && recipient < session.hands.size()) for (int i = 0; i < session.hands.get(recipient).size(); i++) { if (i > 0) out.append(','); out.append(session.hands.get(recipient).get(i)); }
        out.append('|');
        for (int i = 0; i < session.players.size(); i++) { if (i > 0) out.append(','); out.append(session.hands.get(i).size()); }
        out.append('|');
        for (int i = 0; i < session.lastCards.size(); i++) { if (i > 0) out.append(','); out.append(session.lastCards.get(i)); }
        return out.toString();
    }

    /**
     * Notices carry only the game label and a message, with empty board and zero turn and side
     * fields.
     */
    private static void notice(ServerPlayer player, String game, String message) {
        send(player, new PhoneGameStatePayload("notice", game, "", "", 0, 0, message));
    }

    private static void send(ServerPlayer player, PhoneGameStatePayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    private static String gameName(String game) {
        if ("chess".equals(game)) return "象棋";
        if ("gomoku".equals(game)) return "五子棋";
        if ("go".equals(game)) return "围棋";
        if ("dou_dizhu".equals(game)) return "斗地主";
        return "飞行棋";
    }

    /**
     * Chess uses the sign of the side (positive is red); gomoku and go treat side 1 as black; ludo
     * treats side 1 as red and any other as blue.
     */
    private static String sideName(String game, int side) {
        if ("chess".equals(game)) return side > 0 ? "红方" : "黑方";
        if ("gomoku".equals(game) || "go".equals(game)) return side == 1 ? "黑方" : "白方";
        return side == 1 ? "红方" : "蓝方";
    }

    /**
     * A seat out of range or an offline player falls back to a generic player label.
     */
    private static String playerName(GameSession session, int index) {
        if (index < 0 || index >= session.players.size()) return "玩家";
        ServerPlayer player = session.server.getPlayerList().getPlayer(session.players.get(index));
        return player == null ? "玩家" : player.getGameProfile().getName();
    }

    /**
     * The host's name is captured when the invite is sent and reused by sync.
     */
    private record PendingInvite(UUID hostId, String hostName, String game) {
    }

    /**
     * One class serves both modes: board games use board, turn and finished with exactly two
     * players, while dou_dizhu uses the seat list, hands and the last-play fields.
     */
    private static final class GameSession {
        private final String game;
        private final MinecraftServer server;
        private final UUID first;
        private final List<UUID> players = new ArrayList<>();
        private int[] board;
        /**
         * Starts at 1 so the host, who has side 1, moves first; dou_dizhu overwrites it with a
         * seat index when dealing.
         */
        private int turn = 1;
        private boolean finished;
        private boolean started;
        private int landlord = -1;
        private int lastPlayer = -1;
        /**
         * Number of cards in the trick to beat; 0 means a free lead.
         */
        private int lastCount;
        private int lastRank = -1;
        /**
         * Consecutive passes since the last play, compared against players.size() - 1.
         */
        private int passCount;
        /**
         * Index-aligned with players: hands.get(i) is the hand of seat i.
         */
        private final List<List<Integer>> hands = new ArrayList<>();
        private List<Integer> lastCards = new ArrayList<>();

        /**
         * Adds the host as the first player, and for dou_dizhu a matching empty hand.
         */
        private GameSession(String game, MinecraftServer server, UUID first, int[] board) {
            this.game = game;
            this.server = server;
            this.first = first;
            this.board = board;
            this.players.add(first);
            if ("dou_dizhu".equals(game)) this.hands.add(new ArrayList<>());
        }

        private GameSession(String game, MinecraftServer server, UUID first, UUID second, int[] board) {
            this(game, server, first, board);
            this.players.add(second);
            if ("dou_dizhu".equals(game)) this.hands.add(new ArrayList<>());
        }

        /**
         * Returns 1 for the host and 2 (or -1 in chess) for any other UUID, member or not.
         */
        private int sideOf(UUID player) {
            if (first.equals(player)) return 1;
            return "chess".equals(game) ? -1 : 2;
        }

        /**
         * Reads index 1, so it needs a session with a second player.
         */
        private UUID other(UUID player) {
            return first.equals(player) ? players.get(1) : first;
        }
    }
}
