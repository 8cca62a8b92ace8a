/*
 * Builds the identity part of requests sent to the site, and records whispers that WhisperHook
 * recognises into one conversation per peer. registerHooks must run first, because it is what
 * routes incoming game messages to WhisperHook. The class keeps shared static state: msgs is only
 * changed while holding the SocialHub class lock. threads and lastHeard are volatile snapshots
 * that heard replaces after every message, and tick empties the state once the world is gone.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_310;

/**
 * 社交：给官网请求拼身份（服务器 + 玩家 + 验证码），收集悄悄话（WhisperHook 认出来的）按对端分成会话。
 */
public final class SocialHub {
    private SocialHub() {}

    /** 一条悄悄话：incoming=对方发给我。 */
    public record Msg(String peer, boolean incoming, String text, long at) {}

    /** 一个会话的摘要：对端、最后一句、时刻、条数。 */
    public record ThreadSum(String peer, String last, long at, int count) {}

    /** 按对端的消息（旧→新）。 */
    public static final Map<String, List<Msg>> msgs = new LinkedHashMap<>();
    /** 会话表（新→旧）。 */
    public static volatile List<ThreadSum> threads = List.of();
    /** 最近一条收录的悄悄话（给人看的）。 */
    public static volatile String lastHeard = "";

    /** 发给官网的身份部分。 */
    public static JsonObject base(class_310 c, String code) {
        JsonObject b = new JsonObject();
        b.addProperty("server", SiteUpload.serverName());
        // If c or c.field_1724 is null, the player is sent as an empty string instead of throwing.
        b.addProperty("player", c != null && c.field_1724 != null ? c.field_1724.method_5477().getString() : "");
        // A null code is sent as "", so the key is always present.
        b.addProperty("code", code == null ? "" : code);
        return b;
    }

    /** 收到的游戏消息交给 WhisperHook 认悄悄话（动作栏那行不算）。 */
    public static void registerHooks() {
        ClientReceiveMessageEvents.GAME.register((ClientReceiveMessageEvents.Game) (message, overlay) -> {
            // Overlay (action-bar) messages are skipped, so only chat lines can become whispers.
            if (!overlay) WhisperHook.onIncoming(message);
        });
    }

    /** 离开世界时清掉本次的会话。 */
    public static void tick(class_310 client) {
        // The isEmpty check runs without the lock, as a cheap gate. The clear itself uses the same
        // SocialHub.class monitor as the static synchronized heard, so it cannot interleave with a
        // rebuild.
        if (client.field_1687 == null && !msgs.isEmpty()) {
            synchronized (SocialHub.class) { msgs.clear(); threads = List.of(); }
        }
    }

    /** 收录一条悄悄话。 */
    public static synchronized void heard(String peer, boolean incoming, String text) {
        long now = System.currentTimeMillis();
        // Messages are appended in arrival order, so the last element is the newest. LinkedHashMap
        // keeps peers in first-seen order.
        msgs.computeIfAbsent(peer, k -> new ArrayList<>()).add(new Msg(peer, incoming, text, now));
        List<ThreadSum> out = new ArrayList<>();
        for (Map.Entry<String, List<Msg>> e : msgs.entrySet()) {
            List<Msg> l = e.getValue();
            // This never fails, because a list is only created together with an add.
            Msg last = l.get(l.size() - 1);
            out.add(new ThreadSum(e.getKey(), last.text(), last.at(), l.size()));
        }
        // Sorted newest first. List.sort is stable, so threads with equal times keep map order.
        // For example, peer A at 100 and peer B at 200 give [B, A].
        out.sort((a, b) -> Long.compare(b.at(), a.at()));
        // An immutable copy goes into the volatile field, so readers without the lock always see a
        // complete list.
        threads = List.copyOf(out);
        // For example, an incoming "hi" from peer P gives "P → 我：hi".
        lastHeard = (incoming ? peer + " → 我：" : "我 → " + peer + "：") + text;
    }
}
