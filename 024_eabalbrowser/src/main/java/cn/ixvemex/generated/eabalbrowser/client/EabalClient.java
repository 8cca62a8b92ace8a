/*
 * Client entry point that hooks the mod into Fabric's client events. It adds the terminal item to
 * a creative tab, starts the helper subsystems and registers one end-of-tick callback that drives
 * all per-tick work. It also registers a game-message listener for balance replies and the whole
 * /eabal command tree. Requests to open a screen (the shared openBrowser hook, /eabal menu, /eabal
 * team open and the menu keybind) only set one of three boolean flags; the tick callback clears
 * each flag and builds the matching EabalBrowserScreen. A static playedMs counter, read by
 * sessionPlayText, grows by 50 each in-world tick and resets once the world is gone. Most command
 * handlers write a setting through ModConfig and answer through sendFeedback, returning 1 on
 * success and 0 on rejected input.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import cn.ixvemex.generated.eabalbrowser.EabalBrowserMod;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/** 客户端：打开浏览器、刷新、全局热键（可改）、/eabal 命令、选项里的按键绑定、站点数据上传。 */
public final class EabalClient implements ClientModInitializer {
    /**
     * Set by the openBrowser lambda installed in onInitializeClient, which bare /eabal also
     * reaches; the tick callback clears it and then calls showBrowser.
     */
    private boolean pendingOpen;
    /** 从按键/命令里置位，tick 里由 showCmdMenu 真正打开（菜单走浏览器界面）。 */
    private boolean pendingCmdMenu;
    /** /eabal team open 置位，tick 里打开浏览器的「组队」页签。 */
    private boolean pendingTeamOpen;

    /**
     * 本次游玩时长（毫秒）：在世界里每 tick 累计 50，回到主菜单清零。
     * 不读写配置。
     */
    public static volatile long playedMs;
    /**
     * Remembers whether the previous tick was in a world, so the reset of playedMs happens once on
     * the way out instead of on every menu tick; only the tick callback reads or writes it.
     */
    private static boolean hadWorld;

    /** 「本次玩了多久」给人看的说法。 */
    public static String sessionPlayText() {
        // Integer division floors to whole minutes. For example, playedMs = 185000 gives min = 3,
        // which takes the under-5 branch with 185000 / 1000 % 60 = 5 seconds, producing "3分5秒".
        long min = playedMs / 60000L;
        // Under one minute the text only tells zero (nothing counted yet) apart from some time
        // counted; seconds are not shown here.
        if (min < 1) return playedMs > 0 ? "不足 1 分钟" : "刚开始";
        if (min < 5) return min + "分" + (playedMs / 1000 % 60) + "秒";
        if (min < 60) return min + "分钟";
        // For example, min = 125 gives hour = 2 and m = 5, so the text is "2小时5分". When m is 0 the
        // minute part is left off entirely.
        long hour = min / 60, m = min % 60;
        if (hour < 24) return hour + "小时" + (m > 0 ? m + "分" : "");
        // From 24 hours on, only days and leftover hours are shown. For example, min = 1500 gives
        // hour = 25, so the text is "1天1小时" and the minutes are dropped.
        long day = hour / 24;
        return day + "天" + (hour % 24) + "小时";
    }

    /**
     * Runs once at client start. Because all per-tick work lives in one callback registered here,
     * the order of calls inside that callback is the order the subsystems run in on every tick.
     */
    @Override
    public void onInitializeClient() {
        // 打开请求只置位，下一 tick 再真正打开。
        EabalBrowserMod.openBrowser = () -> pendingOpen = true;

        // Appends EabalBrowserMod.SIMALL_TERMINAL to the entry list of the item group whose
        // registry key is built from class_7924.field_44688 and the identifier
        // "tools_and_utilities"; the listener only affects that one group.
        ItemGroupEvents.modifyEntriesEvent(
                class_5321.method_29179(class_7924.field_44688, class_2960.method_60656("tools_and_utilities"))
        ).register(entries -> entries.method_45421(EabalBrowserMod.SIMALL_TERMINAL));

        // These init calls run before the tick callback is registered, so each subsystem has done
        // its setup before the first tick reaches it.
        Hotkeys.init();
        IconPicker.init();
        ChestCache.init();
        ModUpdate.init();
        CmdMenuConfig.load();
        CmdKeybinds.init();

        // Tick order: play-time counter, CmdExecutor and Ledger, keybind sync and menu-key
        // polling, the global hotkey, the three pending opens, the index fetches gated on being in
        // a world, then the per-subsystem ticks that run unconditionally.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // 在世界里按 tick 累计游玩时长（每 tick 50 毫秒）。
            if (client.field_1687 != null) {
                // A fixed 50 per tick matches 20 ticks per second. The counter counts ticks, not
                // wall-clock time, so an hour of ticks is 72000 × 50 = 3,600,000.
                playedMs += 50;
                hadWorld = true;
            } else if (hadWorld) {
                playedMs = 0;   // 回到主菜单——下一局重新算
                hadWorld = false;
            }
            CmdExecutor.endTick(client);
            Ledger.tick(client);
            // Both keybind refresh calls run before pollMenuKeys in the same tick, so polling
            // walks the bindings as they stand after the sync.
            CmdKeybinds.syncFromOptions();
            CmdKeybinds.refreshIndexIfStale();
            pollMenuKeys(client);
            // The hotkey is checked after the menu keys are polled and before the pending flags
            // are handled, so an open requested by a menu key this tick is still acted on in this
            // same tick.
            if (Hotkeys.justPressed()) onHotkey(client);
            // Each flag is cleared before its screen is built, so a failed open (caught inside
            // showBrowser or showCmdMenu) is attempted only once and not repeated every tick.
            if (pendingOpen) { pendingOpen = false; showBrowser(client); }
            if (pendingCmdMenu) { pendingCmdMenu = false; showCmdMenu(client); }
            // The int argument picks the starting page of EabalBrowserScreen; showCmdMenu passes 5
            // and showBrowser uses the no-argument constructor. This path builds the screen inline
            // rather than through a helper.
            if (pendingTeamOpen) { pendingTeamOpen = false; client.method_1507(new EabalBrowserScreen(14)); }

            // 进了世界才拉各站点索引。
            if (client.field_1687 != null && client.field_1724 != null) {
                // These run on every tick for which both client.field_1687 and client.field_1724
                // are set, so the index fetches never start from the title screen.
                HubRegistry.ensure();
                PortIndex.ensure();
                QingMei.ensure();
            }
            // The remaining subsystem ticks run whether or not a world is loaded; each gets the
            // client and decides for itself what to do.
            LocalShops.tick(client);
            ChestCache.tick(client);
            SiteUpload.tick(client);
            SiteAuth.tick(client);
            Roles.tick(client);
            SocialHub.tick(client);
            TeamHub.tick(client);
            ModList.tick(client);
            ItemIcons.tick(client);
            IconPicker.tick(client);
            Balance.tick(client);
            NavGuide.tick(client);
            MapWarmer.tick(client);
        });

        // /bal 的回复里认出金额，显示在浏览器顶部。
        ClientReceiveMessageEvents.GAME.register(Balance::onGameMessage);

        // Registers the event hooks these two subsystems need besides their tick methods.
        SocialHub.registerHooks();
        Ledger.registerHooks();

        // Every subcommand hangs under the literal "eabal". Handlers return 1 on success and 0
        // when they reject their input, which is the count Brigadier reports.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("eabal")
                    .executes(ctx -> {
                        // Goes through the shared hook instead of calling showBrowser, so the
                        // browser opens on the next tick, for the same reason given for the team
                        // open path further down.
                        EabalBrowserMod.openBrowser.run();
                        return 1;
                    })
                    .then(ClientCommandManager.literal("refresh").executes(ctx -> {
                        // Asks three sources to refresh: the shop repository, QingMei and
                        // PortIndex.
                        SiteRepository.refreshShop();
                        QingMei.refresh();
                        PortIndex.refresh();
                        // The feedback is sent right after the refresh calls return, so it
                        // confirms that the request was made, not that new data has arrived.
                        ctx.getSource().sendFeedback(class_2561.method_43470("已向 data.shopsite.example 请求强制刷新"));
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("key")
                            .executes(this::showKey)
                            .then(ClientCommandManager.literal("none").executes(this::clearKey))
                            .then(ClientCommandManager.argument("key_name", StringArgumentType.greedyString())
                                    .executes(this::setKey)))
                    .then(ClientCommandManager.literal("keys").executes(ctx -> {
                        // Hotkeys.hint supplies the list of key names that setKey accepts.
                        ctx.getSource().sendFeedback(class_2561.method_43470(Hotkeys.hint()));
                        return 1;
                    }))
                    // /eabal bal：发 /bal，回复里的金额显示在浏览器顶部。
                    .then(ClientCommandManager.literal("bal").executes(ctx -> {
                        // Only sends the request; the amount is picked up later by
                        // Balance::onGameMessage, registered above for incoming game messages.
                        Balance.request(ctx.getSource().getClient());
                        ctx.getSource().sendFeedback(class_2561.method_43470(
                                "已发送 /bal，回复里的金额会显示在浏览器顶部"));
                        return 1;
                    }))
                    // 清梅商店本机扫牌的开关。
                    .then(ClientCommandManager.literal("scan")
                            .executes(ctx -> {
                                // The state and the shop count are read when the command runs, so
                                // the line shows the current values.
                                ctx.getSource().sendFeedback(class_2561.method_43470("清梅商店本机扫牌现在是 §b"
                                        + (ModConfig.scanEnabled() ? "开" : "关")
                                        + "§7（/eabal scan on 或 off 切换）· 已记录 " + LocalShops.count() + " 家"));
                                return 1;
                            })
                            .then(ClientCommandManager.literal("on").executes(ctx -> setScan(ctx, true)))
                            .then(ClientCommandManager.literal("off").executes(ctx -> setScan(ctx, false))))
                    // 容器内容记录开关。
                    .then(ClientCommandManager.literal("chest")
                            .executes(ctx -> {
                                // Like the scan status, this reads ModConfig.chestCacheEnabled and
                                // ChestCache.count when the command runs.
                                ctx.getSource().sendFeedback(class_2561.method_43470("容器记录现在是 §b"
                                        + (ModConfig.chestCacheEnabled() ? "开" : "关")
                                        + "§7（/eabal chest on 或 off 切换）· 已记录 " + ChestCache.count() + " 个容器"));
                                return 1;
                            })
                            .then(ClientCommandManager.literal("on").executes(ctx -> setChest(ctx, true)))
                            .then(ClientCommandManager.literal("off").executes(ctx -> setChest(ctx, false)))
                            .then(ClientCommandManager.literal("clear").executes(ctx -> {
                                // Clears only the locally stored records; the on/off setting is
                                // left as it was.
                                ChestCache.clear();
                                ctx.getSource().sendFeedback(class_2561.method_43470("已清掉本机存的所有容器记录（再开一次容器会重新记上）"));
                                return 1;
                            })))
                    // 路面引导：点「坐标」后地面亮出引导带。
                    .then(ClientCommandManager.literal("guide")
                            .executes(ctx -> {
                                // Sends the current NavGuide status line first, then a second line
                                // that lists the subcommands.
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "§b" + NavGuide.statusLine()));
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "§7用法：/eabal guide on|off 开关"
                                        + " · coord only|both|waypoint 点坐标行为"
                                        + " · clear 收起当前引导"
                                        + " · check 看路线 · verify 仿真验证跟线能否到达"));
                                return 1;
                            })
                            .then(ClientCommandManager.literal("on").executes(ctx -> setGuide(ctx, true)))
                            .then(ClientCommandManager.literal("off").executes(ctx -> setGuide(ctx, false)))
                            // 点「坐标」的行为：只开引导带(only)/两个都做(both)/
                            // 只写路径点不亮引导带(waypoint)。only 存成 "guide"。
                            .then(ClientCommandManager.literal("coord")
                                    .executes(ctx -> {
                                        // Shows ModConfig.coordModeLabel rather than the raw
                                        // stored value, because the "only" literal is saved as
                                        // "guide".
                                        ctx.getSource().sendFeedback(class_2561.method_43470(
                                                "§b现在点商品「坐标」："
                                                + ModConfig.coordModeLabel()
                                                + "§7（/eabal guide coord only|both|waypoint 切换）"));
                                        return 1;
                                    })
                                    .then(ClientCommandManager.literal("only").executes(ctx -> setCoordMode(ctx, "guide")))
                                    .then(ClientCommandManager.literal("both").executes(ctx -> setCoordMode(ctx, "both")))
                                    .then(ClientCommandManager.literal("waypoint").executes(ctx -> setCoordMode(ctx, "waypoint"))))
                            .then(ClientCommandManager.literal("clear").executes(ctx -> {
                                // Clears only the current target; whether the guide is on or off
                                // stays as it was.
                                NavGuide.clearTarget();
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "已收起当前引导带（再点商品「坐标」会重新点亮）"));
                                return 1;
                            }))
                            .then(ClientCommandManager.literal("check").executes(ctx -> {
                                // The summary text comes entirely from NavGuide.checkSummary.
                                ctx.getSource().sendFeedback(class_2561.method_43470(
                                        "§b" + NavGuide.checkSummary()));
                                return 1;
                            }))
                            .then(ClientCommandManager.literal("verify").executes(ctx -> {
                                // NavGuide.verify receives the client and its result string is
                                // shown as it is returned.
                                ctx.getSource().sendFeedback(class_2561.method_43470("§b"
                                        + NavGuide.verify(ctx.getSource().getClient())));
                                return 1;
                            })))
                    // 快捷菜单：自定义指令按钮。
                    .then(ClientCommandManager.literal("menu").executes(ctx -> {
                        // Only sets the flag, so the menu opens on the next tick. The button count
                        // in the message is read now, before the screen exists.
                        pendingCmdMenu = true;
                        ctx.getSource().sendFeedback(class_2561.method_43470(
                                "已打开「快捷菜单」：自定义指令按钮，左键执行 / 右键编辑"
                                        + "（当前共 " + CmdMenuConfig.buttons.size() + " 个）"));
                        return 1;
                    }))
                    // 记账本。
                    .then(ClientCommandManager.literal("ledger")
                            .executes(ctx -> ledgerCmd(ctx, ""))
                            .then(ClientCommandManager.argument("子命令", StringArgumentType.word())
                                    .executes(ctx -> ledgerCmd(ctx, StringArgumentType.getString(ctx, "子命令")))))
                    // 自建官网对接。
                    .then(ClientCommandManager.literal("site")
                            .executes(ctx -> siteStatus(ctx))
                            .then(ClientCommandManager.literal("open").executes(ctx -> {
                                // SiteUpload.openSite receives the client from the command source.
                                SiteUpload.openSite(ctx.getSource().getClient());
                                return 1;
                            }))
                            .then(ClientCommandManager.literal("url")
                                    .then(ClientCommandManager.argument("地址", StringArgumentType.greedyString())
                                            .executes(ctx -> siteUrl(ctx, StringArgumentType.getString(ctx, "地址")))))
                            .then(ClientCommandManager.literal("token")
                                    .then(ClientCommandManager.argument("令牌", StringArgumentType.word())
                                            .executes(ctx -> siteToken(ctx, StringArgumentType.getString(ctx, "令牌")))))
                            .then(ClientCommandManager.literal("server")
                                    .then(ClientCommandManager.argument("名字", StringArgumentType.word())
                                            .executes(ctx -> siteServer(ctx, StringArgumentType.getString(ctx, "名字")))))
                            // 备用地址：主地址连不上自动改走它。/eabal site url2 off 关掉
                            .then(ClientCommandManager.literal("url2")
                                    .executes(ctx -> {
                                        // An empty backup value is shown as the "no backup
                                        // address" placeholder instead of a blank.
                                        ctx.getSource().sendFeedback(class_2561.method_43470("官网副地址现在是 §b"
                                                + (ModConfig.siteUrlBackup().isEmpty() ? "（没用副地址）" : ModConfig.siteUrlBackup())
                                                + " §7（/eabal site url2 <地址> 改，off 关掉）"));
                                        return 1;
                                    })
                                    .then(ClientCommandManager.argument("地址", StringArgumentType.greedyString())
                                            .executes(ctx -> siteUrl2(ctx, StringArgumentType.getString(ctx, "地址")))))
                            .then(ClientCommandManager.literal("upload")
                                    .executes(ctx -> siteUpload(ctx, "all"))
                                    .then(ClientCommandManager.argument("种类", StringArgumentType.word())
                                            .executes(ctx -> siteUpload(ctx, StringArgumentType.getString(ctx, "种类")))))
                            // 自动上传：商店/容器数据定期自己传官网；路径点只手动。
                            .then(ClientCommandManager.literal("auto")
                                    .executes(ctx -> {
                                        // Shows only whether auto upload is on; how often it runs
                                        // is decided by SiteUpload.
                                        ctx.getSource().sendFeedback(class_2561.method_43470("自动上传现在是 §b"
                                                + (ModConfig.siteAuto() ? "开" : "关")
                                                + " §7（/eabal site auto on|off 切换）"));
                                        return 1;
                                    })
                                    .then(ClientCommandManager.argument("开关", StringArgumentType.word())
                                            .executes(ctx -> siteAuto(ctx, StringArgumentType.getString(ctx, "开关")))))
                            // 官网验证码：查看或换发。
                            .then(ClientCommandManager.literal("code")
                                    .executes(ctx -> siteCode(ctx, false))
                                    .then(ClientCommandManager.literal("new").executes(ctx -> siteCode(ctx, true))))
                            // 社交同步开关：在线榜心跳 + 悄悄话同步官网。
                            .then(ClientCommandManager.literal("chat")
                                    .executes(ctx -> {
                                        // Reads ModConfig.socialOn when the command runs.
                                        ctx.getSource().sendFeedback(class_2561.method_43470("社交同步现在是 §b"
                                        + (ModConfig.socialOn() ? "开" : "关")
                                        + "§7（/eabal site chat on|off 切换）：在线榜心跳 + 悄悄话同步官网"));
                                        return 1;
                                    })
                                    .then(ClientCommandManager.argument("开关",
                                            StringArgumentType.word()).executes(ctx -> {
                                        // The word must be one token; anything other than the
                                        // accepted forms counts as off.
                                        String word = StringArgumentType.getString(ctx, "开关");
                                        // "on" and "true" match in any letter case, and "开"
                                        // matches exactly. So "ON" turns sync on, while "off",
                                        // "yes" or a typo all turn it off.
                                        boolean on = "on".equalsIgnoreCase(word) || "开".equals(word)
                                                || "true".equalsIgnoreCase(word);
                                        // The setting is written before the reply, and the reply
                                        // is picked by the parsed value, not by the word as typed.
                                        ModConfig.setSocialOn(on);
                                        // String concatenation binds tighter than the ?: operator,
                                        // so the closing parenthetical is appended only to the
                                        // "off" message.
                                        ctx.getSource().sendFeedback(class_2561.method_43470(
                                                on ? "§a社交同步已打开：在线心跳 + 悄悄话自动同步官网"
                                              : "§e社交同步已关闭：不上在线榜、悄悄话不再上传"
                                              + "（已上传的还在官网上，可去网页删号联系服主）"));
                                        return 1;
                                    }))))
                    // 组队：本机房间状态 / 创建 / 入室 / 退出 / 踢人 / 同房队友高亮 / 打开页签。
                    .then(ClientCommandManager.literal("team")
                            .executes(this::teamInfo)
                            .then(ClientCommandManager.literal("create")
                                    .then(ClientCommandManager.argument("房号", StringArgumentType.word())
                                            // 房间名可省
                                            .executes(ctx -> teamCreate(ctx, ""))
                                            .then(ClientCommandManager.argument("房间名", StringArgumentType.greedyString())
                                                    .executes(ctx -> teamCreate(ctx, StringArgumentType.getString(ctx, "房间名"))))))
                            .then(ClientCommandManager.literal("join")
                                    .then(ClientCommandManager.argument("房号", StringArgumentType.word())
                                            .executes(this::teamJoin)))
                            .then(ClientCommandManager.literal("leave").executes(this::teamLeave))
                            .then(ClientCommandManager.literal("kick")
                                    .then(ClientCommandManager.argument("玩家", StringArgumentType.word())
                                            .executes(this::teamKick)))
                            .then(ClientCommandManager.literal("hl")
                                    .executes(this::teamHl)
                                    .then(ClientCommandManager.literal("on").executes(ctx -> teamHlSet(ctx, true)))
                                    .then(ClientCommandManager.literal("off").executes(ctx -> teamHlSet(ctx, false))))
                            // 直接打开浏览器的「组队」页签。
                            .then(ClientCommandManager.literal("open").executes(ctx -> {
                                // The client comes from the command source, the same way the other
                                // handlers get it.
                                class_310 client = ctx.getSource().getClient();
                                // Like the main /eabal path, this only sets a flag and the
                                // screen opens on the tick, after the chat box has closed.
                                pendingTeamOpen = client != null;
                                return 1;
                            })))
                    // 描边高亮的状态。
                    .then(ClientCommandManager.literal("glow").executes(ctx -> {
                        // EabalGlow.status supplies the whole text.
                        ctx.getSource().sendFeedback(class_2561.method_43470(EabalGlow.status()));
                        return 1;
                    }))
                    .then(ClientCommandManager.literal("help").executes(ctx -> {
                        // Sends each HELP entry as its own feedback message, in array order.
                        for (String line : HELP) {
                            ctx.getSource().sendFeedback(class_2561.method_43470(line));
                        }
                        return 1;
                    })));
        });
    }

    /** /eabal help 放的清单 */
    private static final String[] HELP = {
            "§e奶牛猫综合服务 §7命令用法（商店物品 / 清梅商店 / 常用指令）",
            "  /eabal §7- 打开浏览界面（商店物品 / 清梅商店 / 人才市场 / 记账本…）",
            "  /eabal refresh §7- 强制重新抓取商店物品与常用指令",
            "  /eabal bal §7- 查我的余额（发 /bal 并自动认回复里的金额）",
            "  /eabal scan [on|off] §7- 清梅商店的本机扫牌开关（只存本机，不影响 BCShop）",
            "  /eabal chest [on|off|clear] §7- 容器记录开关：开箱子/木桶时抄一份内容存本机，浏览器「容器缓存」页可看坐标+更新时间，点一下寻路过去",
            "  /eabal guide [on|off] §7- 路面引导开关：点「坐标」后地面亮出跟着走到点位的引导带（引导目标是容器时那个容器会被高亮框出来）",
            "  /eabal guide coord [only|both|waypoint] §7- 点「坐标」的行为：only=只开引导带不写路径点 · both=写路径点+开引导 · waypoint=只加路径点不亮引导带（引导关着时点坐标一律只复制坐标）",
            "  /eabal guide clear §7- 收起当前引导 · check 看路线 · verify 仿真验证跟线可达",
            "  /eabal menu §7- 打开「快捷菜单」：自定义图形化指令按钮（默认 K 键直达，按钮可各绑一个快捷键）",
            "  /eabal ledger [on|off|overlay|watch|now] §7- 记账本：自动记交易流水（含箱子商店买卖）；overlay=认不认行动栏播报、watch=把没认出来的钱相关行记进 unmatched.log、now=马上落盘",
            "  /eabal site §7- 查看官网对接状态；自建官网（website/server.js）和模组靠这组命令打通：",
            "  /eabal site url <地址> §7- 官网地址（默认 http://www.mainsite.example，本地测试填 http://127.0.0.1:8787）",
            "  /eabal site url2 <地址|off> §7- 官网副地址（默认 http://203.0.113.10：主地址连不上自动改走它，通了自己切回来）",
            "  /eabal site upload [shops|chests|waypoints|all] §7- 手动整批上传（商店/容器平时静默自动传；r88 起路径点只手动：这条命令或地图页顶栏「上传路径点」）",
            "  /eabal site auto [on|off] §7- 自动上传开关（默认开：清梅商店/容器缓存有新动静就自己传官网，路径点不在此列，官网再缺什么物品图标模组自动补传）",
            "  /eabal site code [new] §7- 查看/换发官网验证码（4 位数字字母，模组自动派发；在官网右上角输入即绑定你的上传数据 · 不验证不影响模组任何功能）",
            "  /eabal site token <令牌> §7- 官网 site.json 配了 token 时配对 · /eabal site server <名字> 指定数据归到哪个服务器名下（默认当前服务器地址）",
            "  /eabal site chat [on|off] §7- 社交同步开关：进世界打官网在线榜 + 聊天框悄悄话自动同步官网（浏览器「社交」「拍卖会」页签与官网同数据）",
            "  /eabal site open §7- 用系统浏览器打开官网首页",
            "  /eabal team §7- 组队：看自己的房间 · create <6位房号> [房间名] 建房 · join <房号> 进房 · leave 退房 · kick <玩家> 请人（房主）· hl 队友高亮开关 · open 打开「组队」页签（官网「组队」页同一条数据）",
            "  /eabal glow §7- 看描边高亮状态（队友青色；注入没挂上会自动退回画框）",
            "  /eabal key §7- 查看当前快捷键",
            "  /eabal key <键名> §7- 自定义快捷键（例：/eabal key m）",
            "  /eabal key none §7- 关闭快捷键",
            "  /eabal keys §7- 查看所有可用键名",
            "  §7也可以在 选项 → 按键绑定 → 奶牛猫综合服务 里改键。",
    };

    /** /eabal scan on|off：开关清梅商店的本机扫牌。 */
    private int setScan(CommandContext<FabricClientCommandSource> ctx, boolean on) {
        // The setting is written first, and the reply is picked by the requested value.
        ModConfig.setScanEnabled(on);
        ctx.getSource().sendFeedback(class_2561.method_43470(on
                ? "清梅商店本机扫牌已打开：每 5 秒读一遍身边的商店告示牌（只存本机）"
                : "清梅商店本机扫牌已关闭（只关本模组的，BCShop 不受影响）"));
        return 1;
    }

    /** /eabal team：查看自己的房间；不在房里时顺带拉一次自己的房间状态。 */
    private int teamInfo(CommandContext<FabricClientCommandSource> ctx) {
        // Shows either the current room with one line per member, or a hint plus a status fetch
        // when not in a room.
        FabricClientCommandSource src = ctx.getSource();
        if (TeamHub.inRoom()) {
            // Shows the online count next to the member total, adds the room name in 「」 only when
            // it is not empty, and shows the highlight state.
            StringBuilder sb = new StringBuilder("§e组队：房间 §b" + TeamHub.room
                    + (TeamHub.roomName.isEmpty() ? "" : "「" + TeamHub.roomName + "」")
                    + " §e· 房主 §f" + TeamHub.ownerName + " §e· 在线 §a" + TeamHub.onlineCount()
                    + "§e/§f" + TeamHub.members.size() + " §e· 高亮 " + (TeamHub.highlight ? "§b开" : "§c关") + "§e（/eabal team hl 切）");
            src.sendFeedback(class_2561.method_43470(sb.toString()));
            // Each member line shows a filled or hollow dot for online or offline, marks the
            // owner, and ends with that member's x, y and z.
            for (TeamHub.Member m : TeamHub.members) {
                src.sendFeedback(class_2561.method_43470("   " + (m.online() ? "§a● " : "§7○ ")
                        + m.player() + (m.owner() ? "§6(房主)" : "") + " §7" + m.x() + " " + m.y() + " " + m.z()));
            }
        } else {
            src.sendFeedback(class_2561.method_43470("§e组队：现在没在房里。§f/eabal team create <6位房号> [房间名] §e建房，§f/eabal team join <房号> §e进房（官网「组队」页同一条数据）"));
            // Passes true to TeamHub.ensureMine, so the player's own room state is fetched; a
            // later /eabal team can then show the room if there is one.
            TeamHub.ensureMine(true);
        }
        return 1;
    }

    /** /eabal team create <房号> [房间名]：新建房间。房名可省。 */
    private int teamCreate(CommandContext<FabricClientCommandSource> ctx, String name) {
        // name is "" when the optional room-name argument is left out; the room number is read
        // from the context by its argument name.
        FabricClientCommandSource src = ctx.getSource();
        String room = StringArgumentType.getString(ctx, "房号");
        // The callback picks its colour from TeamHub.inRoom when the message arrives, so a
        // successful create shows green and a failure red.
        TeamHub.create(src.getClient(), room, name,
                msg -> src.sendFeedback(class_2561.method_43470((TeamHub.inRoom() ? "§a" : "§c") + msg)));
        return 1;
    }

    /** /eabal team join <房号>：按房号进房。 */
    private int teamJoin(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource src = ctx.getSource();
        String room = StringArgumentType.getString(ctx, "房号");
        // Uses the same colour rule as create: green when the player is in a room by the time the
        // result message comes back.
        TeamHub.join(src.getClient(), room,
                msg -> src.sendFeedback(class_2561.method_43470((TeamHub.inRoom() ? "§a" : "§c") + msg)));
        return 1;
    }

    /** /eabal team leave：退房。 */
    private int teamLeave(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource src = ctx.getSource();
        // Reads the room before leaving. If it is empty, the command reports that and returns 0
        // without calling TeamHub.leave.
        String gone = TeamHub.room;
        if (gone.isEmpty()) { src.sendFeedback(class_2561.method_43470("§7现在没在任何队伍房间里")); return 0; }
        TeamHub.leave(src.getClient(), msg -> src.sendFeedback(class_2561.method_43470("§a" + msg)));
        return 1;
    }

    /** /eabal team kick <玩家名>：请出房间。 */
    private int teamKick(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource src = ctx.getSource();
        String target = StringArgumentType.getString(ctx, "玩家");
        // Every result message from TeamHub.kick is shown in one colour, whatever the outcome.
        TeamHub.kick(src.getClient(), target, msg -> src.sendFeedback(class_2561.method_43470("§e" + msg)));
        return 1;
    }

    /** /eabal team hl：切换「队友高亮」（同房在线队友框 + 穿墙名牌）。 */
    private int teamHl(CommandContext<FabricClientCommandSource> ctx) {
        // Flips the highlight state and then reads the new value back for the reply.
        TeamHub.toggleHighlight();
        ctx.getSource().sendFeedback(class_2561.method_43470("队友高亮现在是 §b"
                + (TeamHub.highlight ? "开" : "关") + " §7（同房在线队友框 + 名牌穿墙可见；/eabal team hl on|off）"));
        return 1;
    }

    /** /eabal team hl on|off：直接把「队友高亮」置为开/关。 */
    private int teamHlSet(CommandContext<FabricClientCommandSource> ctx, boolean on) {
        // Toggles only when the state differs from the request, so asking for the current state
        // does nothing. For example, highlight true with on true makes no call.
        if (TeamHub.highlight != on) TeamHub.toggleHighlight();
        ctx.getSource().sendFeedback(class_2561.method_43470(on
                ? "§a队友高亮已打开：在线队友会被青色框 + 名牌标出来"
                : "§e队友高亮已关闭"));
        return 1;
    }

    /** /eabal chest on|off：切换容器记录。 */
    private int setChest(CommandContext<FabricClientCommandSource> ctx, boolean on) {
        // The setting is written first; turning it off leaves the stored records in place.
        ModConfig.setChestCacheEnabled(on);
        ctx.getSource().sendFeedback(class_2561.method_43470(on
                ? "容器记录已打开：打开箱子/木桶/潜影盒等容器时抄一份内容存本机（浏览器「容器缓存」页可看、可寻路）"
                : "容器记录已关闭：不再抄容器内容（已记录的还留在浏览器里，/eabal chest clear 可清空）"));
        return 1;
    }

    /** /eabal ledger [on|off|overlay|watch|now]——记账本的命令面。 */
    private int ledgerCmd(CommandContext<FabricClientCommandSource> ctx, String arg) {
        FabricClientCommandSource src = ctx.getSource();
        // A null argument becomes "" and the text is lowercased, so "ON" matches "on"; an empty or
        // unknown word falls through to the status view.
        String a = arg == null ? "" : arg.toLowerCase();
        switch (a) {
            case "on", "开" -> {
                ModConfig.setLedgerOn(true);
                src.sendFeedback(class_2561.method_43470("§a记账本已打开：交易播报会自动记成流水账（存本机 config/eabal_ledger）"));
            }
            case "off", "关" -> {
                ModConfig.setLedgerOn(false);
                // Turning the ledger off also flushes it, so entries still held in memory get
                // written before recording stops.
                Ledger.flushAll();
                src.sendFeedback(class_2561.method_43470("§e记账本已关闭：不再自动记流水（已经记下的还在，浏览器「记账本」页能看）"));
            }
            case "overlay" -> {
                // 切换是否也读行动栏里的交易播报。
                boolean on = !ModConfig.ledgerOverlay();
                ModConfig.setLedgerOverlay(on);
                src.sendFeedback(class_2561.method_43470(on
                        ? "§a现在也认行动栏（快捷栏上方那行）里的交易播报：箱子商店买卖多半走这条"
                        : "§e不再读行动栏的播报（箱子商店的买卖可能就记不上了）"));
            }
            case "watch" -> {
                // 切换观察模式：记下像钱却没认出来的聊天行。
                boolean on = !ModConfig.ledgerWatch();
                ModConfig.setLedgerWatch(on);
                src.sendFeedback(class_2561.method_43470(on
                        ? "§a观察模式已开：碰到「像钱却没认出来」的聊天行会记到 config/eabal_ledger/unmatched.log，把里面的原文发给开发者就能补上"
                        : "§e观察模式已关"));
            }
            case "now", "save" -> {
                // hasPending is checked after the flush, so if it is still true the flush did not
                // clear what was waiting to be written.
                Ledger.flushAll();
                src.sendFeedback(class_2561.method_43470(Ledger.hasPending()
                        ? "§e还是没落盘（看磁盘是不是满了 / 有没有权限写 config 目录）"
                        : "§a账已经写进 config/eabal_ledger/ 了，重启游戏也还在"));
            }
            default -> {
                // The default arm loads the ledger before reading today's stats, so the status
                // view works even if nothing has loaded it yet this session.
                Ledger.ensureLoaded();
                Ledger.Stats s = Ledger.statsOf(Ledger.today());
                src.sendFeedback(class_2561.method_43470("§e记账本"));
                src.sendFeedback(class_2561.method_43470("  开关：" + (ModConfig.ledgerOn() ? "§a开" : "§c关")
                        + " §7· 行动栏播报：" + (ModConfig.ledgerOverlay() ? "§a也认" : "§c不认")
                        + " §7· 观察模式：" + (ModConfig.ledgerWatch() ? "§e开" : "§7关")));
                // The net figure is coloured by its sign, with zero counted as gain. For example,
                // income 100 and expense 40 give a green +60.
                src.sendFeedback(class_2561.method_43470("  今日：" + s.count + " 笔 · 收入 §a+" + Ledger.money(s.income)
                        + " §7· 支出 §c-" + Ledger.money(s.expense)
                        + " §7· 净利润 " + (s.net() >= 0 ? "§a" : "§c") + Ledger.signed(s.net())));
                src.sendFeedback(class_2561.method_43470("  存档：config/eabal_ledger/" + Ledger.today() + ".json"
                        + (Ledger.hasPending() ? " §e（有 几笔还没落盘，5 秒内自动写）" : " §a（已落盘）")));
                src.sendFeedback(class_2561.method_43470("  §7用法：/eabal ledger on|off · overlay · watch · now（马上落盘）"));
                // 观察模式下顺带列最近几条没认出来的行。
                if (ModConfig.ledgerWatch()) {
                    List<String> un = Ledger.unmatchedLines();
                    if (un.isEmpty()) {
                        src.sendFeedback(class_2561.method_43470("  §7观察模式还没攒到没认出来的行"));
                    } else {
                        src.sendFeedback(class_2561.method_43470("  §e最近没认出来的行（最多列 5 条）："));
                        int n = 0;
                        for (String u : un) {
                            if (n++ >= 5) break;
                            src.sendFeedback(class_2561.method_43470("    §7" + u));
                        }
                    }
                }
            }
        }
        // Returns 1 on every path, unknown words included, since those show the status view
        // instead of an error.
        return 1;
    }

    /** /eabal guide on|off：开关路面引导。 */
    private int setGuide(CommandContext<FabricClientCommandSource> ctx, boolean on) {
        // 已经是目标状态就不再切换。
        if (ModConfig.guideEnabled() != on) {
            // NavGuide.toggle has no target state, so it is called only when
            // ModConfig.guideEnabled differs from the request.
            NavGuide.toggle(ctx.getSource().getClient());
        }
        // The reply follows the requested state, not a value read back afterwards.
        ctx.getSource().sendFeedback(class_2561.method_43470(on
                ? "路面引导已打开：点商品「坐标」地面会亮出引导带（先走地面绕障碍，绕不过才带你坐绿宝石块电梯）"
                : "路面引导已关闭：地面不再画引导带，点「坐标」只复制坐标（不写 Xaero 路径点）"));
        return 1;
    }

    /** /eabal guide coord only|both|waypoint：切换点商品「坐标」的行为。 */
    private int setCoordMode(CommandContext<FabricClientCommandSource> ctx, String mode) {
        // Stores the mode string given by the literal ("guide", "both" or "waypoint") and echoes
        // ModConfig.coordModeLabel for it.
        ModConfig.setCoordMode(mode);
        ctx.getSource().sendFeedback(class_2561.method_43470(
                "现在点商品「坐标」：§b" + ModConfig.coordModeLabel()));
        return 1;
    }

    /** /eabal site：查看官网对接状态（地址、验证码、上传结果、本机待传数）。 */
    private int siteStatus(CommandContext<FabricClientCommandSource> ctx) {
        // Prints one line per part of the site setup, then upload state per data kind, icon
        // backlog, avatar message and verification code.
        FabricClientCommandSource src = ctx.getSource();
        src.sendFeedback(class_2561.method_43470("§e官网对接状态"));
        src.sendFeedback(class_2561.method_43470("  地址：§b" + ModConfig.siteUrl() + " §7(/eabal site url <地址> 改)"));
        src.sendFeedback(class_2561.method_43470("  副地址："
                + (ModConfig.siteUrlBackup().isEmpty() ? "§7未配" : "§b" + ModConfig.siteUrlBackup())
                + " §7(主地址连不上自动改走 · /eabal site url2 改)"));
        // This warning line appears only while SiteHttp reports that the backup address is in use.
        if (SiteHttp.usingBackup()) {
            src.sendFeedback(class_2561.method_43470("  §e注意：现在正由副地址顶班，主地址 " + ModConfig.siteUrl() + " 没通"));
        }
        // A non-empty token is shown only as its first character between asterisks. The isEmpty
        // test comes first, so charAt(0) is never called on an empty token.
        src.sendFeedback(class_2561.method_43470("  令牌：" + (ModConfig.siteToken().isEmpty()
                ? "§7未配（官网 site.json 没设 token 就不用配）"
                : "§b已配 **" + ModConfig.siteToken().charAt(0) + "***")));
        // An empty server name means automatic, and the line then shows what SiteUpload.serverName
        // resolves to.
        src.sendFeedback(class_2561.method_43470("  服务器名：" + (ModConfig.siteServer().isEmpty()
                ? "§7自动 = " + SiteUpload.serverName() + "（/eabal site server <名字> 可指定）"
                : "§b" + ModConfig.siteServer())));
        src.sendFeedback(class_2561.method_43470("  自动上传：" + (ModConfig.siteAuto()
                ? "§a开 §7（商店/容器有新数据约 45 秒一轮自己传，/eabal site auto off 关；r88 起路径点只手动）"
                : "§c关 §7（/eabal site auto on 开）")));
        // Passes the local record count; waypoints pass -1 so no pending count is shown for them.
        src.sendFeedback(class_2561.method_43470("  商店上传：" + siteTask(SiteUpload.SHOPS, LocalShops.count())));
        src.sendFeedback(class_2561.method_43470("  容器上传：" + siteTask(SiteUpload.CHESTS, ChestCache.count())));
        src.sendFeedback(class_2561.method_43470("  路径点上传：" + siteTask(SiteUpload.WAYPOINTS, -1)));
        src.sendFeedback(class_2561.method_43470("  物品图标：" + (SiteIcons.pending() > 0
                ? "§e排队补传 " + SiteIcons.pending() + " 张"
                : "§7没有欠账（官网要的都传过了）")));
        src.sendFeedback(class_2561.method_43470("  官网头像：" + SiteAvatar.lastMsg));
        class_310 client = src.getClient();
        // The code is stored per server name and player name, so it can only be looked up while
        // client.field_1724 is set; otherwise the line shows that none has been issued yet.
        String code = client != null && client.field_1724 != null
                ? ModConfig.siteCode(SiteUpload.serverName(),
                        client.field_1724.method_5477().getString()) : "";
        src.sendFeedback(class_2561.method_43470("  官网验证码：" + (code.isEmpty()
                ? "§7未领（进世界自动领，或 /eabal site code 现在领）"
                : "§b" + code + " §7（官网右上角输入绑定；/eabal site code new 换发）")));
        src.sendFeedback(class_2561.method_43470(
                "  §7用法：/eabal site upload [shops|chests|waypoints|all] · /eabal site open · 详见 /eabal help"));
        return 1;
    }

    /** site status 里一行后台任务的简述。 */
    private static String siteTask(SiteUpload.Task t, int local) {
        // A busy task reports only that it is busy, without its last result.
        if (t.busy) return "§e正在上传…";
        // lastAt 0 means never uploaded. Otherwise a tick or cross for lastOk is followed by the
        // time formatted as month-day hour:minute in the local time zone.
        String last = t.lastAt == 0 ? "§7还没传过"
                : (t.lastOk ? "§a✓ " : "§c✗ ")
                + new SimpleDateFormat("MM-dd HH:mm").format(new Date(t.lastAt));
        // A negative local count leaves off the pending-count suffix.
        return last + (local >= 0 ? " §7（本机 " + local + " 条待传）" : "");
    }

    /** /eabal site url <地址>：设官网地址。 */
    private int siteUrl(CommandContext<FabricClientCommandSource> ctx, String url) {
        String u = url;
        if (!u.contains("://")) u = "http://" + u;   // 图省事可以只写 ip:端口
        ModConfig.setSiteUrl(u);
        // The echo reads the address back through ModConfig.siteUrl, so it shows the value as
        // stored.
        ctx.getSource().sendFeedback(class_2561.method_43470("官网地址已设为 §b" + ModConfig.siteUrl()
                + " §7（浏览器打开看看通不通；模组所有「官网」动作都走这个地址）"));
        return 1;
    }

    /** /eabal site url2 <地址|off>：设备用官网地址；off 关掉。模组只在主地址连不上时才改走它。 */
    private int siteUrl2(CommandContext<FabricClientCommandSource> ctx, String url) {
        // "off" in any case, or "关", stores the literal "off" instead of an address and skips the
        // prefixing below.
        if ("off".equalsIgnoreCase(url) || "关".equals(url)) {
            ModConfig.setSiteUrlBackup("off");
            ctx.getSource().sendFeedback(class_2561.method_43470("§e已关掉官网副地址：主地址连不上就直接报错，不再自动改道"));
            return 1;
        }
        String u = url;
        if (!u.contains("://")) u = "http://" + u;
        ModConfig.setSiteUrlBackup(u);
        ctx.getSource().sendFeedback(class_2561.method_43470("官网副地址已设为 §b" + ModConfig.siteUrlBackup()
                + " §7（主地址 " + ModConfig.siteUrl() + " 连不上时自动改走这个，通了会自己切回来）"));
        return 1;
    }

    /** /eabal site token <令牌>：保存官网令牌。 */
    private int siteToken(CommandContext<FabricClientCommandSource> ctx, String token) {
        // The reply depends on whether the given token is empty.
        ModConfig.setSiteToken(token);
        ctx.getSource().sendFeedback(class_2561.method_43470(token.isEmpty()
                ? "已清掉官网令牌"
                : "官网令牌已保存（和 site.json 里的 token 保持一致）"));
        return 1;
    }

    /** /eabal site server <名字>：指定服务器名（空白回退自动）。 */
    private int siteServer(CommandContext<FabricClientCommandSource> ctx, String name) {
        // An empty name means automatic, and the reply says the server address will be used.
        ModConfig.setSiteServer(name);
        ctx.getSource().sendFeedback(class_2561.method_43470(name.isEmpty()
                ? "服务器名改回自动（当前服务器地址）"
                : "上传的商店/容器以后都归到 §b" + name + " §7名下"));
        return 1;
    }

    /**
     * /eabal site upload [种类]：手动整批上传。
     * shops=清梅商店（本机扫得到的）、chests=容器缓存（本机记过的）、
     * waypoints=路径点，all=全部。
     */
    private int siteUpload(CommandContext<FabricClientCommandSource> ctx, String kind) {
        FabricClientCommandSource src = ctx.getSource();
        // A null kind means "all", and the text is lowercased. "all" sets all three flags, while
        // each other accepted word sets one, so "wpts" selects waypoints only.
        String k = kind == null ? "all" : kind.toLowerCase();
        boolean shops = k.equals("all") || k.equals("shops") || k.equals("商店");
        boolean chests = k.equals("all") || k.equals("chests") || k.equals("containers") || k.equals("容器");
        boolean wpts = k.equals("all") || k.equals("waypoints") || k.equals("wpts") || k.equals("路径点");
        // An unrecognised kind is rejected with 0 before any upload starts.
        if (!shops && !chests && !wpts) {
            src.sendFeedback(class_2561.method_43470("§c只认 shops / chests / waypoints / all，给的是：" + kind));
            return 0;
        }
        // One feedback consumer is shared by all three uploads; each sends its result in aqua when
        // it finishes.
        Consumer<String> fb = msg -> src.sendFeedback(class_2561.method_43470("§b" + msg));
        if (shops) {
            // When there are no local records, the upload call is skipped and a hint is sent
            // instead; chests below follow the same rule.
            if (LocalShops.count() == 0) src.sendFeedback(class_2561.method_43470("§7本机还没有清梅商店记录，先在游戏里路过几家商店"));
            else SiteUpload.uploadShops(fb);
        }
        if (chests) {
            if (ChestCache.count() == 0) src.sendFeedback(class_2561.method_43470("§7本机还没有容器记录，先开几个箱子/木桶"));
            else SiteUpload.uploadChests(fb);
        }
        // Waypoints have no local count check here and are handed straight to SiteUpload.
        if (wpts) SiteUpload.uploadWaypoints(fb);
        if (shops || chests || wpts) src.sendFeedback(class_2561.method_43470("已开始上传（后台进行，结果会再发一条）"));
        return 1;
    }

    /**
     * /eabal site auto on|off：自动上传开关。on=清梅商店/容器缓存有新动静就
     * 定期自己传官网；路径点不在此列。
     */
    private int siteAuto(CommandContext<FabricClientCommandSource> ctx, String sw) {
        // Only fixed words are accepted. "1", "true", "开" or "on" turn auto upload on, the
        // matching four turn it off, and anything else returns 0 without changing the setting.
        String s = sw.toLowerCase();
        boolean on = s.equals("on") || s.equals("开") || s.equals("true") || s.equals("1");
        boolean off = s.equals("off") || s.equals("关") || s.equals("false") || s.equals("0");
        if (!on && !off) {
            ctx.getSource().sendFeedback(class_2561.method_43470("§c只认 on / off，给的是：" + sw));
            return 0;
        }
        // Only on is stored, since at this point off is exactly the same as not on.
        ModConfig.setSiteAuto(on);
        ctx.getSource().sendFeedback(class_2561.method_43470(on
                ? "自动上传已开：清梅商店 / 容器缓存有新动静就自己传官网（约 45 秒一轮）；路径点不受影响 —— 只手动传"
                : "自动上传已关：商店/容器也只有 /eabal site upload 手动传；路径点本来就只手动（地图页顶栏「上传路径点」）"));
        return 1;
    }

    /** /eabal site code [new]：查看/换发官网验证码。new=立即向官网换发新码。 */
    private int siteCode(CommandContext<FabricClientCommandSource> ctx, boolean renew) {
        FabricClientCommandSource src = ctx.getSource();
        class_310 client = src.getClient();
        // Codes are keyed by server and player, so without client.field_1724 the command returns 0
        // before reading anything.
        if (client.field_1724 == null) { src.sendFeedback(class_2561.method_43470("§c要先进世界（验证码按 服务器 + 玩家 各发一个）")); return 0; }
        String server = SiteUpload.serverName();
        String player = client.field_1724.method_5477().getString();
        // 不是 new：有码直接显示，没码就领一个。
        if (!renew) {
            // Without new, a stored code is shown and the method returns. An empty result falls
            // through to request one, so a first run without new also registers.
            String saved = ModConfig.siteCode(server, player);
            if (!saved.isEmpty()) {
                src.sendFeedback(class_2561.method_43470("你的官网验证码：§b" + saved + " §7（在官网右上角输入即可绑定；§eeabal site code new§7 换一个）"));
                return 1;
            }
        }
        // SiteAuth.register gets the renew flag. The reply sent right after says the result will
        // arrive in chat, not here.
        SiteAuth.register(server, player, client.field_1724, renew);
        src.sendFeedback(class_2561.method_43470(renew ? "正在向官网换发新码…（结果会发在聊天里）" : "本机还没有码，正在向官网领一个…"));
        return 1;
    }

    /**
     * With no screen open the hotkey opens the browser. With the browser open and no text field in
     * use it closes it by passing null. Any other screen is left untouched.
     */
    private void onHotkey(class_310 client) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            showBrowser(client);
        } else if (screen instanceof EabalBrowserScreen browser && !browser.isTyping()) {
            client.method_1507(null);
        }
    }

    /**
     * Returns quietly for a null client. Any Throwable from building or showing the screen is
     * caught, so a broken screen cannot end the tick.
     */
    private void showBrowser(class_310 client) {
        if (client == null) return;
        try {
            client.method_1507(new EabalBrowserScreen());
        } catch (Throwable t) {
            // 打开失败时把原因显示给玩家。
            t.printStackTrace();
            // Falls back to the exception's class name when it has no message, so the chat line
            // never ends in "null".
            String msg = t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§c打开站点浏览器失败：" + msg), false);
            }
        }
    }

    /** 打开「快捷菜单」：浏览器的菜单页签。 */
    private void showCmdMenu(class_310 client) {
        // Works like showBrowser but opens page 5 of the browser, and reports the failure as the
        // throwable's toString.
        if (client == null) return;
        try {
            client.method_1507(new EabalBrowserScreen(5));
        } catch (Throwable t) {
            t.printStackTrace();
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§c打开快捷菜单失败：" + t), false);
            }
        }
    }

    /**
     * 轮询快捷菜单的按键：只在游戏内且没开界面时响应，
     * 其余时候把积压的按键吞掉。
     */
    private void pollMenuKeys(class_310 client) {
        // 有界面或不在游戏内：只吞掉积压的按键
        if (client.field_1755 != null || client.field_1724 == null) {
            // Each binding is polled until method_1436 returns false, so every queued press is
            // consumed here. Otherwise presses made while a screen was open would fire once it
            // closed.
            while (CmdKeybinds.main != null && CmdKeybinds.main.method_1436()) { }
            for (class_304 kb : CmdKeybinds.all().values()) {
                while (kb.method_1436()) { }
            }
            return;
        }
        // 总键：只开菜单，不执行某条
        boolean mainFired = false;
        while (CmdKeybinds.main != null && CmdKeybinds.main.method_1436()) mainFired = true;
        // A press that CmdKeybinds flags as an echo is ignored, and the modifiers must match as
        // well before the menu flag is set.
        if (mainFired && !CmdKeybinds.mainPressIsEcho()) {
            // 总键的修饰键也要匹配
            if (CmdKeyCombo.ofMain().modsMatchNow(client)) pendingCmdMenu = true;
        }
        // Bindings are keyed by button id. Each one is drained even when its button is missing or
        // unbound, so stale presses never pile up.
        for (Map.Entry<String, class_304> e : CmdKeybinds.all().entrySet()) {
            class_304 kb = e.getValue();
            boolean fired = false;
            while (kb.method_1436()) fired = true;
            if (!fired) continue;   // 该键这帧没按
            // A binding whose button has been deleted, or no longer has a key, is skipped.
            CmdButton b = CmdMenuConfig.find(e.getKey());
            if (b == null || !b.hasKey()) continue;
            // 组合键：按下时的修饰键要匹配
            if (!CmdKeyCombo.ofButton(b).modsMatchNow(client)) continue;
            // Several buttons can fire in the same tick; each matching one is run once, in map
            // order.
            CmdExecutor.runButton(b);
        }
    }

    // /eabal key：查看、设置、关闭快捷键。

    private int showKey(CommandContext<FabricClientCommandSource> ctx) {
        // Shows "未设置" when no key is bound, otherwise the bound key's display text.
        String now = Hotkeys.isUnbound() ? "未设置" : Hotkeys.currentText().getString();
        ctx.getSource().sendFeedback(class_2561.method_43470(
                "当前快捷键：§b" + now + "§7（改：/eabal key <键名>；关：/eabal key none；列表：/eabal keys）"));
        return 1;
    }

    private int setKey(CommandContext<FabricClientCommandSource> ctx) {
        // Hotkeys.set returns false for a name it does not know, and in that case nothing is
        // changed or saved.
        String raw = StringArgumentType.getString(ctx, "key_name");
        if (Hotkeys.set(raw)) {
            // 清掉按键旧状态。
            Hotkeys.resetState();
            // 保存，重启后仍然有效。
            Hotkeys.persist(ctx.getSource().getClient());
            chime(ctx.getSource().getClient(), 1.5F);
            ctx.getSource().sendFeedback(class_2561.method_43470(
                    "快捷键已设为 §b" + Hotkeys.currentText().getString() + "§7，已保存，重启后仍然有效"));
            return 1;
        }
        // Sends the error and the list of valid key names, then returns 0.
        ctx.getSource().sendError(class_2561.method_43470("§c不认识这个键名：" + raw));
        ctx.getSource().sendFeedback(class_2561.method_43470("§7" + Hotkeys.hint()));
        return 0;
    }

    private int clearKey(CommandContext<FabricClientCommandSource> ctx) {
        // Same order as setKey: unbind, reset the press state, save, then a lower chime.
        Hotkeys.unbind();
        Hotkeys.resetState();
        Hotkeys.persist(ctx.getSource().getClient());
        chime(ctx.getSource().getClient(), 0.7F);
        ctx.getSource().sendFeedback(class_2561.method_43470(
                "已关闭快捷键，仍可用 §e/eabal §7或手持终端右键打开"));
        return 1;
    }

    /** 放一声提示音。 */
    private void chime(class_310 client, float pitch) {
        // Skipped when the client is null. Otherwise it plays class_3417.field_14622 at the given
        // pitch through a sound instance built by class_1109.method_47978.
        if (client != null) {
            client.method_1483().method_4873(
                    class_1109.method_47978(class_3417.field_14622, pitch));
        }
    }
}
