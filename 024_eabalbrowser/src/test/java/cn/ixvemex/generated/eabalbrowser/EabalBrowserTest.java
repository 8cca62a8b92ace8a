/*
 * Drives the client mod end to end through a scripted host in a temp directory, with a local HTTP
 * server standing in for the site. The tests run in a fixed order and share state: the settings
 * file, the ledger, the site's POST list and the site address all carry over, so totals such as
 * the upload count depend on earlier tests. "told" feeds in a chat line and "hold none" steps a
 * tick. Site replies arrive on another thread, so several tests poll with short sleeps until an
 * expected line or value appears.
 */
package cn.ixvemex.generated.eabalbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.eabalbrowser.client.Balance;
import cn.ixvemex.generated.eabalbrowser.client.ChestCache;
import cn.ixvemex.generated.eabalbrowser.client.EabalClient;
import cn.ixvemex.generated.eabalbrowser.client.Ledger;
import cn.ixvemex.generated.eabalbrowser.client.LocalShops;
import cn.ixvemex.generated.eabalbrowser.client.ModList;
import cn.ixvemex.generated.eabalbrowser.client.NavGuide;
import cn.ixvemex.generated.eabalbrowser.client.Roles;
import cn.ixvemex.generated.eabalbrowser.client.EabalBrowserScreen;
import cn.ixvemex.generated.eabalbrowser.client.SocialHub;
import com.sun.net.httpserver.HttpServer;
import host.Host;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The terminal, /eabal, the balance, the ledger, the site upload, whispers and rooms, as a player drives them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EabalBrowserTest {
    /**
     * One host for the whole class, started once in start().
     */
    static Host host;
    static Path dir;
    /** The site on this machine: the POSTs it got, "path body" each. */
    static HttpServer site;
    /**
     * Synchronized because the server's handler thread appends to it while test methods stream
     * over it.
     */
    static final List<String> posts = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start(@TempDir Path tmp) throws Exception {
        dir = tmp;
        // Port 0 takes a free port, and the settings file below reads it back so the mod talks to
        // this server.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST")) {
                posts.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // Canned answers for each path; any other path gets "{}" with status 404.
            String answer = switch (path) {
                case "/api/upload" -> "{\"ok\":true,\"added\":1,\"updated\":0,\"total\":1}";
                case "/api/code" -> "{\"code\":\"AB12\"}";
                case "/api/team/create" -> "{\"room\":{\"room\":\"123456\",\"name\":\"矿队\",\"owner\":\"Dev\",\"members\":[{\"player\":\"Dev\",\"owner\":true}]}}";
                case "/api/team/leave", "/api/modlist" -> "{}";
                // A query starting with "players=" asks for other players' roles; any other query
                // gets the client player's own role.
                case "/api/role" -> exchange.getRequestURI().getQuery().startsWith("players=")
                    ? "{\"roles\":[{\"player\":\"Alex\",\"role\":\"admin\",\"roleName\":\"管理\"}]}" : "{\"role\":\"member\",\"roleName\":\"梅梅堡人\"}";
                default -> null;
            };
            byte[] reply = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        site.start();
        // the site (and no backup) on this machine, and one waypoint of the player's own
        Files.writeString(tmp.resolve("eabal_settings.json"), "{\"site_url\": \"http://127.0.0.1:" + site.getAddress().getPort()
            + "\", \"site_url_backup\": \"off\", \"map_custom_waypoints\": \"[{\\\"name\\\":\\\"家\\\",\\\"x\\\":1,\\\"y\\\":64,\\\"z\\\":2}]\"}");
        // The host starts only after the settings file is written, so the mod reads the local
        // site, the backup turned off and one custom waypoint.
        host = Host.start(tmp, true);
    }

    @AfterAll
    static void stop() {
        site.stop(0);
    }

    @Test
    @Order(1)
    void theTerminalOpensTheBrowserAndTheKeyClosesIt() {
        // The terminal stacks to one and is listed in the tools tab.
        assertEquals(1, new ItemStack(EabalBrowserMod.SIMALL_TERMINAL).getMaxStackSize());
        assertTrue(host.run("tab tools_and_utilities").get(0).contains("eabal_browser:simall_terminal"));
        host.run("give eabal_browser:simall_terminal");
        // Using the held terminal opens the browser screen, and the next tick lets the screen
        // settle before the check.
        host.run("use item");
        host.run("hold none");
        assertInstanceOf(EabalBrowserScreen.class, Minecraft.getInstance().screen);
        host.run("key key.eabal_browser.open_browser");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    @Order(2)
    void scanOffIsSaved() throws Exception {
        assertEquals(List.of("[Dev client] 清梅商店本机扫牌已关闭（只关本模组的，BCShop 不受影响）"), host.run("/eabal scan off"));
        // The switch must reach the settings file on disk, not just memory.
        assertTrue(Files.readString(dir.resolve("eabal_settings.json")).contains("\"scan_enabled\": false"));
    }

    @Test
    @Order(3)
    void anUnknownKeyNameIsRefused() {
        assertTrue(host.run("/eabal key bogus").contains("[Dev client] §c不认识这个键名：bogus"));
    }

    @Test
    @Order(4)
    void theBalanceReplyIsRead() {
        host.run("/eabal bal");
        // The reply to "/eabal bal" is parsed with its separators dropped, so "$1,234.50" becomes
        // "1234.50".
        host.run("told 您的余额：$1,234.50");
        assertEquals("余额 1234.50", Balance.label());
    }

    @Test
    @Order(5)
    void aPurchaseGoesToTheLedgerOnce() {
        host.run("told 购买成功：钻石 x1，花费 $120");
        // The same purchase line seen twice is recorded once ("1 笔").
        host.run("told 购买成功：钻石 x1，花费 $120");
        List<String> out = host.run("/eabal ledger");
        assertTrue(out.toString().contains("1 笔"), out::toString);
        double spent = Ledger.statsOf(Ledger.today()).expense;
        host.run("told 购买成功：面包 x1，花费 $12.50");
        // Taken as a difference from the day's expense so earlier entries don't matter: 12.50
        // more.
        assertEquals(12.5, Ledger.statsOf(Ledger.today()).expense - spent, 1e-9);
    }

    @Test
    @Order(6)
    void waypointsGoToTheSiteInOnePost() throws Exception {
        host.run("/eabal site upload waypoints");
        // Up to 100 polls of 50 ms, about 5 s, for the upload POST to arrive.
        for (int i = 0; i < 100 && posts.stream().noneMatch(p -> p.startsWith("/api/upload ")); i++) {
            Thread.sleep(50);
        }
        List<String> uploads = posts.stream().filter(p -> p.startsWith("/api/upload ")).toList();
        // Exactly one POST carries the waypoints, including the custom one from the settings file.
        assertEquals(1, uploads.size(), posts::toString);
        assertTrue(uploads.get(0).contains("\"kind\":\"waypoints\"") && uploads.get(0).contains("\"name\":\"家\""), uploads::toString);
        // Gives the reply time to return before a tick shows the result: 1 added, 0 updated, 1 on
        // the site.
        Thread.sleep(200);
        assertTrue(host.run("hold none").contains("[Dev client] §b路径点已传官网：新增 1 · 更新 0 · 官网现有 1 个"));
    }

    /** Uploads the waypoints and waits for the site's answer: the POSTs to /api/upload so far. */
    static long uploads() throws Exception {
        // The count is cumulative over the class, and the earlier upload test already made one.
        long before = posts.stream().filter(p -> p.startsWith("/api/upload ")).count();
        host.run("/eabal site upload waypoints");
        // Polls up to 200 times at 50 ms, about 10 s, because a dead main address can take longer
        // to fail.
        for (int i = 0; i < 200 && posts.stream().filter(p -> p.startsWith("/api/upload ")).count() == before; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        host.run("hold none");
        return posts.stream().filter(p -> p.startsWith("/api/upload ")).count();
    }

    @Test
    @Order(7)
    void aDeadMainSiteSwitchesToTheBackupAndBack() throws Exception {
        String site = "http://127.0.0.1:" + EabalBrowserTest.site.getAddress().getPort();
        // Nothing listens on port 1, so the main address fails and the backup, set to the local
        // server, takes the upload.
        host.run("/eabal site url http://127.0.0.1:1");
        host.run("/eabal site url2 " + site);
        // One upload from the earlier test plus this one through the backup makes 2.
        assertEquals(2, uploads());
        assertTrue(host.run("/eabal site").toString().contains("现在正由副地址顶班"));
        host.run("/eabal site url " + site);
        // With the main address working again the total reaches 3 and the backup notice is gone.
        assertEquals(3, uploads());
        assertFalse(host.run("/eabal site").toString().contains("现在正由副地址顶班"));
    }

    @Test
    @Order(8)
    void aWhisperIsHeard() {
        host.run("told Alex悄悄对你说：下午一起挖矿");
        assertEquals("Alex → 我：下午一起挖矿", SocialHub.lastHeard);
        // A whisper shown on the action bar is not taken as heard.
        host.run("told actionbar Steve悄悄对你说：不算");
        assertFalse(SocialHub.lastHeard.contains("Steve"));
        // The "sender -> receiver" form also counts, with the receiver shown as 我.
        host.run("told 悄悄话：Alex -> Dev：带上火把");
        assertEquals("Alex → 我：带上火把", SocialHub.lastHeard);
    }

    @Test
    @Order(9)
    void aRoomNumberIsSixDigits() {
        // "12ab" is refused because a room number must be six digits.
        assertTrue(host.run("/eabal team create 12ab").toString().contains("房号得是 6 位数字（0-9）"));
    }

    /** Steps client ticks until the site's answer has come back (a bound of 5 s). */
    static List<String> answered(String command, String expected) throws Exception {
        // Copied into a mutable list so lines from later ticks can be appended.
        List<String> out = new ArrayList<>(host.run(command));
        for (int i = 0; i < 100 && !out.toString().contains(expected); i++) {
            Thread.sleep(50);
            out.addAll(host.run("hold none"));
        }
        return out;
    }

    @Test
    @Order(10)
    void playTimeGrowsFiftyMillisecondsATick() {
        long before = EabalClient.playedMs;
        host.run("hold none 20");
        // 20 ticks at 50 ms each add exactly 1000 ms.
        assertEquals(before + 1000, EabalClient.playedMs);
    }

    @Test
    @Order(11)
    void aShopSignNearbyIsRecorded() {
        // Scanning was switched off by the second test, so it is turned back on here.
        host.run("/eabal scan on");
        host.run("sign 3 0 2 出售 | 钻石 | $25 x2 | Alex");
        // 100 ticks give the scan time to find the nearby sign.
        host.run("hold none 100");
        assertTrue(host.run("/eabal scan").toString().contains("已记录 1 家"));
        LocalShops.Shop shop = LocalShops.all().get(0);
        // The sign's lines become the item, SELL, price 25.0, amount 2 and the owner.
        assertEquals("钻石 SELL 25.0 2 Alex", shop.item + " " + shop.type + " " + shop.price + " " + shop.amount + " " + shop.owner);
    }

    @Test
    @Order(12)
    void anOpenedChestIsRecorded() {
        host.run("give minecraft:diamond 3");
        host.run("aim block 5 0 5");
        host.run("chest");
        // These slot clicks move the three diamonds into the container, which is then recorded at
        // 5,0,5.
        host.run("slot 54");
        host.run("slot 0");
        host.run("hold none");
        host.run("screen close");
        host.run("aim none");
        assertTrue(host.run("/eabal chest").toString().contains("已记录 1 个容器"));
        ChestCache.Record chest = ChestCache.all().get(0);
        assertEquals("5,0,5 {minecraft:diamond=3}", chest.x + "," + chest.y + "," + chest.z + " " + chest.items);
    }

    @Test
    @Order(13)
    void aRoomIsCreatedAndLeft() throws Exception {
        // A site code is fetched first so that the create POST carries "AB12", as checked below.
        answered("/eabal site code new", "AB12");
        assertTrue(answered("/eabal team create 123456 矿队", "建好了").contains("[Dev client] §a房间 123456 建好了"));
        assertTrue(answered("/eabal team leave", "已退出").contains("[Dev client] §a已退出房间 123456"));
        assertTrue(posts.stream().anyMatch(p -> p.startsWith("/api/team/create ") && p.contains("\"code\":\"AB12\"")), posts::toString);
        // A second leave, with no room left, only reports that the player is in none.
        assertTrue(host.run("/eabal team leave").contains("[Dev client] §7现在没在任何队伍房间里"));
    }

    @Test
    @Order(14)
    void theGuideFindsAGroundPathAndWalksIt() {
        assertTrue(host.run("/eabal guide check").toString().contains("没有进行中的引导目标"));
        // The target is at 10,0,8, and a row of stone at y -1 along z 8 gives a ground path from x
        // 0 to 10.
        NavGuide.setTarget(Minecraft.getInstance(), "箱子", 10, 0, 8);
        for (int x = 0; x <= 10; x++) {
            host.run("place minecraft:stone " + x + " -1 8");
        }
        host.run("goto 0 0 8");
        assertTrue(host.run("/eabal guide verify").toString().contains("模拟跟线行走到达路径点"));
        assertTrue(host.run("/eabal guide check").toString().contains("目标「箱子」(10 0 8)：沿地面走"));
        host.run("goto 0 0 0");
        // The stones and the target are removed so later tests see the world as it was.
        for (int x = 0; x <= 10; x++) {
            host.run("place minecraft:air " + x + " -1 8");
        }
        NavGuide.clearTarget();
    }

    @Test
    @Order(15)
    void rolesComeFromTheSite() throws Exception {
        // Until the site answers, another player's role is the default USER.
        assertEquals(Roles.USER, Roles.of("Alex"));
        // Polls up to 200 times at 50 ms until both roles have come from /api/role.
        for (int i = 0; i < 200 && (Roles.of("Alex").level() < 2 || Roles.mine().level() < 1); i++) {
            Thread.sleep(50);
            host.run("hold none");
        }
        assertEquals("管理 梅梅堡人", Roles.of("Alex").name() + " " + Roles.mine().name());
    }

    @Test
    @Order(16)
    void theModListGoesToTheSite() throws Exception {
        // Up to 400 polls of 50 ms, about 20 s, for the mod list report to finish.
        for (int i = 0; i < 400 && !ModList.lastMsg.startsWith("已上报"); i++) {
            Thread.sleep(50);
            host.run("hold none");
        }
        assertTrue(ModList.lastMsg.startsWith("已上报") && ModList.lastMsg.endsWith("个模组（Dev）"), ModList.lastMsg);
        // The POST must include this mod's own id.
        assertTrue(posts.stream().anyMatch(p -> p.startsWith("/api/modlist ") && p.contains("\"id\":\"eabal_browser\"")), posts::toString);
    }
}
