/*
 * Each tick checks whether the player is in a world and, three seconds after joining, asks the
 * site once for a code when none is stored for this server and player name. register posts server,
 * player and renew to /api/code through SiteHttp, stores any returned code with
 * ModConfig.setSiteCode and, when who is given, reports the result in chat.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonObject;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * 官网验证码：每个「服务器 + 玩家」一个码，向官网 /api/code 领取（renew 时换发），存在 eabal_site_codes.json。
 * 进世界后本机还没有码就自动领一次。
 */
public final class SiteAuth {
    private SiteAuth() {}

    private static volatile boolean busy;
    /** 本次进世界已自动领过（不论成败），离开世界清掉。 */
    private static boolean asked;
    private static long joinAt;

    /** 当前服务器 + 玩家的码；没有（或没在世界里）返回空串。 */
    public static String currentCode(class_310 client) {
        if (client == null || client.field_1724 == null) return "";
        return ModConfig.siteCode(SiteUpload.serverName(), client.field_1724.method_5477().getString());
    }

    public static void tick(class_310 client) {
        // Leaving the world resets both fields, so the next join gets a fresh automatic attempt.
        if (client.field_1687 == null || client.field_1724 == null) { asked = false; joinAt = 0; return; }
        if (joinAt == 0) joinAt = System.currentTimeMillis();
        // One attempt per join, whatever its outcome.
        if (asked || System.currentTimeMillis() - joinAt < 3_000 || !currentCode(client).isEmpty()) return;
        asked = true;
        register(SiteUpload.serverName(), client.field_1724.method_5477().getString(), null, false);
    }

    /** 向官网领码（renew=换发新码）；结果存下，并在 player 不为空时发在聊天里。 */
    public static void register(String server, String player, class_746 who, boolean renew) {
        // While a request is in flight, further calls are dropped with no reply.
        if (busy) return;
        busy = true;
        JsonObject b = new JsonObject();
        b.addProperty("server", server);
        b.addProperty("player", player);
        b.addProperty("renew", renew);
        SiteHttp.post(ModConfig.siteUrl() + "/api/code", ModConfig.siteToken(), b::toString, res -> {
            busy = false;
            // A code is taken only from an ok reply with a code member; otherwise nothing is
            // stored.
            String code = res.ok() && res.value() != null && res.value().has("code") ? res.value().get("code").getAsString() : "";
            if (!code.isEmpty()) ModConfig.setSiteCode(server, player, code);
            if (who == null) return;
            who.method_7353(class_2561.method_43470(code.isEmpty()
                    ? "§c没领到官网验证码：" + (res.error() == null ? "官网没给码" : res.error())
                    : "你的官网验证码：§b" + code + " §7（在官网右上角输入即可绑定）"), false);
        });
    }
}
