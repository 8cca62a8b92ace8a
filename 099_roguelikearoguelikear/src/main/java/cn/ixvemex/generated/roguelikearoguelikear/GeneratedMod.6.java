package cn.ixvemex.generated.roguelikearoguelikear;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class GeneratedMod implements ModInitializer {
    public static final class_5321<class_1937> TRIAL_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655("roguelike_a_roguelike_ar", "trial"));
    private static final Map<UUID, Intro> INTRO = new HashMap<>();

    private static void deathSettle(class_3222 player) {
        TrialRun run = TrialRun.get(player);
        TrialStore store = store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        // A death before any round counted is still recorded as round 1, so the best round and
        // ladder never get 0.
        int round = Math.max(1, run.round);
        int kills = run.kills;
        // Elapsed time is in game ticks at 20 per second: 2450 ticks gives 122 s, shown as "2分2秒".
        // A startedAt of 0 means the start was never stamped, so the time reads as zero instead of
        // the whole world age.
        long secs = run.startedAt > 0L ? Math.max(0L, (player.method_51469().method_8510() - run.startedAt) / 20L) : 0L;
        // Capped at 9 so the recap never reads past the "/9" room total, even if the counter ran
        // over.
        int roomShown = Math.min(9, run.room);
        // 本局统计要在 reset 之前取出，死亡回顾里还要用。
        var fastRooms = run.fastRooms;
        var lootGained = run.lootGained;
        var runCoins = run.runCoins;

        class_3218 world = player.method_51469();
        // Room mobs are cleared from the run's own data, so this must come before reset() wipes
        // that data.
        TrialWorld.clearRoomMobs(world, run);
        run.reset();
        TrialCombo.reset(player);
        bar(player).method_14091(false);
        TrialWorld.ensureCampLoaded(world);
        if (!TrialWorld.campReady(world)) TrialWorld.buildCamp(world);

        // 死亡只扣四分之一金币，装备与材料全部保留。
        int lost = TrialItems.countCoins(player) / 4;
        if (lost > 0) TrialItems.spendCoins(player, lost);

        prof.bestRound = Math.max(prof.bestRound, round);
        prof.bestKills = Math.max(prof.bestKills, kills);
        prof.totalDeaths++;
        prof.totalRuns++;
        prof.totalKills += kills;
        // The ladder entry is written into the same store, so it must come before the single save
        // below.
        TrialLadder.record(store, prof.runName, round, kills);
        store.save();

        // The stored point is the lobby spot the player is moved to on the next line, so both
        // calls must use the same coordinates.
        player.method_26284(TRIAL_WORLD, new class_2338(0, 65, 9), 0.0F, true, true);
        player.method_14251(world, 0.5, 65.0, 9.5, 180.0F, 0.0F);
        // Heals by the full max-health amount, so the player always lands in the lobby at full
        // health.
        player.method_6025(player.method_6063());

        tell(player, TrialLang.tr("§c§l════════ 死亡回顾 ════════"));
        tell(player, TrialLang.tr("§7倒在§c第") + round + TrialLang.tr("轮 §7· 房间 ") + roomShown + TrialLang.tr("/9 §7| §f战斗时长 §e") + secs / 60 + TrialLang.tr("分") + secs % 60 + TrialLang.tr("秒"));
        tell(player, TrialLang.tr("§7本局击杀 §f") + kills + TrialLang.tr(" §7| 速通奖励房 §f") + fastRooms + TrialLang.tr(" §7| 本局获得装备 §b") + lootGained + TrialLang.tr(" 件 §7| 本局金币 §6+") + runCoins);
        tell(player, TrialLang.tr("§7生涯：§f共 ") + prof.totalRuns + TrialLang.tr(" 局 · 击杀 ") + prof.totalKills + TrialLang.tr(" · 阵亡 ") + prof.totalDeaths + TrialLang.tr(" §7| 最深第 §d") + prof.bestRound + TrialLang.tr(" §7轮"));
        tell(player, TrialLang.tr("§8死亡惩罚：散落 ") + lost + TrialLang.tr(" 枚金币。装备与材料全部保留，回大厅整备再战。"));
        tell(player, "§c§l════════════════════════");
        tell(player, TrialLang.tr("§7背包里的装备和材料全部保留。回讲台改选职业再来一局，商人柜台会把多余装备换成金币。"));
        world.method_8396(null, player.method_24515(), class_3417.field_19167, class_3419.field_15248, 1.0F, 0.6F);
    }

    private static int tierFor(TrialRun run, TrialStore.Profile prof) {
        // Round 1 without the pool bonus gives tier 0; the pool bonus adds one tier; the result
        // never goes above 4. Round 0 would give -1, which callers must clamp.
        return Math.min(4, run.round - 1 + (prof.affixPoolPlus ? 1 : 0));
    }

    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("trial")
                .then(class_2170.method_9247("start").executes(ctx -> {
                    beginRun(((class_2168) ctx.getSource()).method_9207(), store(((class_2168) ctx.getSource()).method_9211()));
                    return 1;
                }))
                // 释放当前职业技能。
                .then(class_2170.method_9247("skill").executes(ctx -> {
                    castSkill(((class_2168) ctx.getSource()).method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("end").executes(ctx -> {
                    class_3222 player = ((class_2168) ctx.getSource()).method_9207();
                    TrialRun run = TrialRun.get(player);
                    if (!run.active) tell(player, TrialLang.tr("§e当前没有进行中的试炼。"));
                    else finishRun(player, store(player));
                    return 1;
                }))
                .then(class_2170.method_9247("camp").executes(ctx -> {
                    class_3222 player = ((class_2168) ctx.getSource()).method_9207();
                    class_3218 world = player.method_5682().method_3847(TRIAL_WORLD);
                    // The dimension may not be loaded. Returning 0 reports the command as failed.
                    if (world == null) {
                        tell(player, TrialLang.tr("§c试炼维度未加载：请确认 mods 里只放一份最新版 jar；若还不行，检查世界的数据包里 roguelike 的包是否被禁用（Esc→编辑世界→数据包）。"));
                        return 0;
                    }
                    // 先关掉玩家当前打开的界面。
                    player.method_7346();
                    // 大厅缺失时先重建，再传送回去。
                    TrialWorld.ensureCampLoaded(world);
                    if (!TrialWorld.campReady(world)) {
                        TrialWorld.buildCamp(world);
                        // If a full rebuild still leaves the lobby not ready, only the core is
                        // placed, so there is always somewhere to land.
                        if (!TrialWorld.campReady(world)) TrialWorld.ensureCampCore(world);
                        tell(player, TrialLang.tr("§a检测到大厅缺失，已重建。"));
                    }
                    // Clears any pending intro state, so returning by command does not resume it.
                    INTRO.remove(player.method_5667());
                    player.method_26284(TRIAL_WORLD, new class_2338(0, 65, 9), 0.0F, true, true);
                    player.method_14251(world, 0.5, 65.0, 9.5, 180.0F, 0.0F);
                    tell(player, TrialLang.tr("§a已回到试炼大厅。"));
                    return 1;
                }))
                .then(class_2170.method_9247("panel").executes(ctx -> {
                    TrialPanel.open(((class_2168) ctx.getSource()).method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("tree").executes(ctx -> {
                    TrialSkills.openTree(((class_2168) ctx.getSource()).method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("quests").executes(ctx -> {
                    TrialQuests.openBoard(((class_2168) ctx.getSource()).method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("dim").executes(ctx -> {
                    class_3222 player = ((class_2168) ctx.getSource()).method_9207();
                    MinecraftServer server = player.method_5682();
                    class_3218 trial = server.method_3847(TRIAL_WORLD);
                    if (trial == null) {
                        tell(player, TrialLang.tr("§c[诊断] 试炼维度没有加载。§7可能原因：mods 里的 jar 不完整或新旧版本混装。只保留一份最新 jar 后重启游戏。"));
                    } else {
                        tell(player, TrialLang.tr("§a[诊断] 试炼维度已加载 §7| 你当前在：") + player.method_37908().method_27983().method_29177() + TrialLang.tr(" §7| 大厅就绪：") + (TrialWorld.campReady(trial) ? TrialLang.tr("§a是") : TrialLang.tr("§c否（会自动重建）")));
                        // This diagnostic command also repairs the lobby, not only reports on it.
                        if (!TrialWorld.campReady(trial)) {
                            TrialWorld.ensureCampLoaded(trial);
                            TrialWorld.buildCamp(trial);
                            if (!TrialWorld.campReady(trial)) TrialWorld.ensureCampCore(trial);
                            tell(player, TrialLang.tr("§a[诊断] 大厅缺失已重建，再用 camp 命令回去即可。"));
                        }
                    }
                    return 1;
                }))
                .then(class_2170.method_9247("help").executes(ctx -> {
                    class_3222 player = ((class_2168) ctx.getSource()).method_9207();
                    tell(player, TrialLang.tr("§d/trial start§r 开始或继续本局 · §d按 R 键§r 释放职业技能（默认键，可在按键绑定里改） · §d/trial end§r 结算回营 · §d/trial camp§r 回大厅（大厅缺失会自动重建，进不去维度时的救命命令）"));
                    return 1;
                })));
    }

    /** 垃圾站：把主手物品投进岩浆销毁；空手和金币只给提示。 */
    private static void burnHand(class_3222 player, TrialRun run) {
        class_1799 hand = player.method_6047();
        if (hand.method_7960()) {
            tell(player, TrialLang.tr("§7垃圾站：主手拿着要扔的东西，右键岩浆口就烧掉了。想留着卖钱的别扔这，去东南角商人柜台。"));
            return;
        }
        if (TrialItems.isCoin(hand)) { tell(player, TrialLang.tr("§e这是金币不是垃圾！金币可以在商店和讲台花掉。")); return; }
        int count = hand.method_7947();
        // The whole stack is removed, so count is read before shrinking. It is also used for the
        // particles and the message.
        hand.method_7934(count);
        player.method_31548().method_5431();
        class_3218 world = player.method_51469();
        // The particle count grows with the stack size: 3 per item.
        world.method_14199(class_2398.field_11239, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), count * 3, 0.3, 0.5, 0.3, 0.05);
        world.method_8396(null, player.method_24515(), class_3417.field_19198, class_3419.field_15245, 0.9F, 1.3F);
        tell(player, "§c" + count + TrialLang.tr(" 件杂物已投入岩浆。§r（如需卖钱请走商人柜台）"));
    }

    /** 技能入口：试炼未开始时只提示，否则释放当前职业技能。 */
    public static void castSkill(class_3222 player) {
        TrialRun run = TrialRun.get(player);
        if (!run.active) { player.method_7353(class_2561.method_43470(TrialLang.tr("§7试炼还没开始：先点起点石碑的“开始试炼”，战斗中按 R 放技能")), true); return; }
        if (TrialClasses.useSkill(player, run)) tell(player, "§d" + skillName(player) + TrialLang.tr("§r：技能已释放！"));
    }

    private static String skillName(class_3222 player) {
        TrialStore.Profile prof = store(player).profile(player.method_5667());
        // A missing or unknown class gives -1, which shows "no class" instead of indexing the name
        // arrays.
        int i = prof.cls == null ? -1 : TrialClasses.classIndex(prof.cls);
        return i < 0 ? TrialLang.tr("§c无职业") : "§d" + TrialClasses.NAMES[i] + "·" + TrialClasses.SKILL_DESC[i];
    }

    private static void dropLoot(class_3218 world, TrialRun run, TrialStore.Profile prof, class_1297 dead, class_3222 player) {
        Random rng = new Random();
        String dnName = dead.method_5797() == null ? "" : dead.method_5797().getString();
        boolean elite = dnName.contains("精英") || dnName.contains(TrialLang.tr("精英"));
        boolean boss = run.bossId != null && dead.method_5667().equals(run.bossId);
        boolean cursedRoom = "诅咒".equals(run.route);
        // Elites get one tier above the base, still capped at 4.
        int tier = Math.min(4, tierFor(run, prof) + (elite ? 1 : 0));
        // Clamped to 0..4 because tierFor can give -1 when the round is 0.
        int bracket = Math.max(0, Math.min(4, tierFor(run, prof)));
        // 金币直接入账。
        int coins = 2 + run.round / 2 + rng.nextInt(3) + (elite ? 5 : 0) + (cursedRoom ? 3 : 0);
        // A boss at round 5 adds 40 + 30 = 70 more coins.
        if (boss) coins += 40 + run.round * 6;
        // 赏金骰：每只怪 6% 概率额外获得 20~50 金币。
        if (rng.nextFloat() < 0.06F) {
            // nextInt(31) gives 0..30, so the bonus is 20 to 50 inclusive.
            int jackpot = 20 + rng.nextInt(31);
            coins += jackpot;
            tell(player, TrialLang.tr("§6§l赏金骰爆出！§r额外 §6+") + jackpot + TrialLang.tr(" 金币§f入账，钱包更鼓了！"));
            world.method_8396(null, dead.method_24515(), class_3417.field_22263, class_3419.field_15248, 0.8F, 1.4F);
        }
        TrialItems.addCoins(player, coins);

        // 品阶低于保留档的装备不进背包，直接折算成金币。
        int keepAt = Math.max(Math.max(0, Math.min(3, prof.autoSalvage)), bracket);
        // Single-element arrays let the lambda below update these counts, since captured locals
        // must be effectively final.
        int[] converted = {0};
        int[] convertedCoins = {0};
        int[] pickedGear = {0};
        int[] pickedOther = {0};
        List<class_1799> loot = new ArrayList<>();
        Consumer<class_1799> emit = s -> {
            // Gear below keepAt never reaches the inventory. Only its price is summed, and that
            // sum is paid out in one addCoins call after the loop.
            if (TrialItems.isGear(s) && TrialItems.tierOf(s) < keepAt) { converted[0]++; convertedCoins[0] += TrialItems.sellPrice(s); return; }
            if (TrialItems.isGear(s)) { run.lootGained++; pickedGear[0]++; } else pickedOther[0]++;
            loot.add(s);
        };
        // Bosses skip the small consumable drops and get the fixed drops further down.
        if (!boss && (rng.nextFloat() < 0.30F || (elite && rng.nextFloat() < 0.45F))) emit.accept(TrialItems.scroll(TrialLang.tr("随机")));
        if (!boss && rng.nextFloat() < 0.18F) emit.accept(TrialItems.ration(1));
        if (!boss && rng.nextFloat() < 0.07F) emit.accept(TrialItems.potionItem(TrialItems.POTION_MINOR, 1));
        if (boss || rng.nextFloat() < (elite ? 0.22F : 0.05F)) emit.accept(TrialItems.core(boss ? 3 : 1));
        if (boss || rng.nextFloat() < (elite ? 0.70F : 0.38F)) {
            int clsIdx = prof.cls.isEmpty() ? -1 : TrialClasses.classIndex(prof.cls);
            class_1799 gear = (clsIdx >= 0 && rng.nextFloat() < 0.35F)
                ? TrialItems.gearForClass(rng, boss ? 4 : tier, prof.setPoolOpen, clsIdx)
                : TrialItems.gear(rng, boss ? 4 : tier, prof.setPoolOpen);
            emit.accept(gear);
            // 诅咒房：同档再多掉一件装备。
            if (cursedRoom) emit.accept(TrialItems.gear(rng, boss ? 4 : tier, prof.setPoolOpen));
            if (TrialItems.isSet(gear)) {
                String sn = ((class_2561) gear.method_57825(class_9334.field_49631, gear.method_7964())).getString();
                // The store is saved only when the set piece is new to the codex, so repeat drops
                // cause no writes.
                if (prof.codex.add(sn)) {
                    store(world.method_8503()).save();
                    tell(player, TrialLang.tr("§d[图鉴] 新套装部件收录：") + sn);
                }
            }
        }
        // A boss always gives one more tier-4 gear roll on top of the guaranteed one above. It
        // still passes through the keepAt filter.
        if (boss) emit.accept(TrialItems.gear(rng, 4, prof.setPoolOpen));
        if (boss) emit.accept(TrialItems.talismanDrop(rng, 4, prof.setPoolOpen));
        else if (rng.nextFloat() < (cursedRoom ? 0.15F : 0.05F)) emit.accept(TrialItems.talismanDrop(rng, tier, prof.setPoolOpen));
        if (boss && rng.nextFloat() < 0.5F) emit.accept(TrialItems.crystal(1));
        // Runes drop through their own call and are not in the loot list, so they are not counted
        // in the summary line.
        if (rng.nextFloat() < (boss ? 0.65F : (cursedRoom ? 0.10F : 0.05F))) TrialRunes.tryDropRune(world, dead, rng, run.round, player);

        // Items that do not fit in the inventory are spawned in the world at the dead mob instead
        // of being lost.
        for (class_1799 s : loot) if (!player.method_31548().method_7394(s)) spawn(world, dead, s);
        if (convertedCoins[0] > 0) {
            TrialItems.addCoins(player, convertedCoins[0]);
            TrialHud.pushCoins(player);
        }
        player.method_31548().method_5431();
        // The action-bar summary appears only when something passed through emit, either kept or
        // converted.
        if (loot.size() + converted[0] > 0) {
            StringBuilder sb = new StringBuilder(TrialLang.tr("§6◆ 战利品"));
            if (pickedGear[0] > 0) sb.append(TrialLang.tr(" §f装备×")).append(pickedGear[0]);
            if (pickedOther[0] > 0) sb.append(TrialLang.tr(" §b材料×")).append(pickedOther[0]);
            if (converted[0] > 0) sb.append(TrialLang.tr(" §8低档×")).append(converted[0]).append("→§6").append(convertedCoins[0]);
            player.method_7353(class_2561.method_43470(sb.toString()), true);
        }
    }
}
