package cn.ixvemex.generated.roguelikearoguelikear;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class GeneratedMod implements ModInitializer {

    /**
     * Resets per-room state, builds the room if needed, teleports the player to the entry
     * checkpoint, and then fills the room according to run.route.
     */
    private static void enterRoom(class_3222 p, TrialRun run) {
        run.startRoom();
        run.rewardTaken = false;
        run.eliteChallenge = false;
        // Checkpoint at this room's entry point
        run.checkpointX = TrialWorld.entryX(run);
        run.checkpointZ = TrialWorld.entryZ(run);
        class_3218 w = p.method_51469();
        // Start the room timer and reset auto-next-room state.
        run.roomStartAt = w.method_8510();
        run.awaitNext = false;
        run.nextRoomAt = 0L;
        run.gatePos = null;
        run.chestOpened = false;
        // Make sure the room is built before teleporting into it.
        TrialWorld.ensureRoomLoaded(w, run);
        p.method_14251(w, run.checkpointX, 65.0, run.checkpointZ, 0.0f, 0.0f);
        w.method_14199(class_2398.field_11214, p.method_23317(), p.method_23318() + 1.0, p.method_23321(), 60, 0.6, 1.0, 0.6, 0.4);
        w.method_14199(class_2398.field_11207, p.method_23317(), p.method_23318() + 1.0, p.method_23321(), 30, 0.4, 0.8, 0.4, 0.03);
        tell(p, TrialLang.tr("§a◆ 第") + run.room + TrialLang.tr("房间 · ") + TrialLang.tr(run.route) + TrialLang.tr("§7——传送完成"));
        w.method_8396(null, p.method_24515(), class_3417.field_14716, class_3419.field_15248, 0.8f, 1.2f);
        // Leftover mobs are cleared before the new wave or boss spawns, so that old enemies do not
        // count toward this room.
        TrialWorld.clearRoomMobs(w, run);
        // Room 9 is always the boss room, whatever route was rolled.
        if (run.room == 9) {
            TrialBosses.spawnBoss(w, run, p);
            tell(p, TrialLang.tr("§5§l◆ Boss房间§r——试炼领主已在深处等你。"));
            w.method_8396(null, p.method_24515(), class_3417.field_14671, class_3419.field_15251, 1.0f, 1.2f);
        } else if ("奖励".equals(run.route)) {
            tell(p, TrialLang.tr("§6◆ 奖励房间§7——右键中央祭坛三选一。"));
        } else if ("宝库".equals(run.route)) {
            tell(p, TrialLang.tr("§6§l◆ 宝库房间§r§7——右键中央金库宝箱三选一。"));
        } else if ("诅咒".equals(run.route)) {
            run.cursed = true;
            // The curse wave adds a flat 2 on top of the usual formula and is capped at 14. For
            // example, round 1, room 4 gives 5 + 2 + 2 + 2 = 11.
            int n = Math.min(14, 5 + run.round * 2 + run.room / 2 + 2);
            TrialWorld.spawnWave(w, run, p, n, false);
            tell(p, TrialLang.tr("§c§l◆ 诅咒房间§r§7——敌强+15%，战利品双倍。击败全部 ") + n + TrialLang.tr(" 名敌人"));
        } else {
            boolean elite = "精英".equals(run.route);
            // Elite rooms add 3 enemies. For example, round 2, room 6 elite gives min(14, 5 + 4 +
            // 3 + 3) = 14.
            int n = Math.min(14, 5 + run.round * 2 + run.room / 2 + (elite ? 3 : 0));
            TrialWorld.spawnWave(w, run, p, n, elite);
            tell(p, TrialLang.tr("§a◆ 第") + run.room + TrialLang.tr("房间 · ") + TrialLang.tr(run.route) + TrialLang.tr("§7——击败全部 ") + n + TrialLang.tr(" 名敌人"));
        }
    }

    private static void clearRoom(class_3222 p, TrialRun run, TrialStore.Profile prof, TrialStore store) {
        run.roomCleared = true;
        class_3218 w = p.method_51469();
        TrialWorld.sweepDecorDrops(w, run);
        // World time is in ticks, and 20 ticks make one second. The value is clamped at 0 so that
        // a start time later than now cannot give a negative duration.
        int usedSec = (int) Math.max(0L, (w.method_8510() - run.roomStartAt) / 20L);
        int targetSec = run.room == 9 ? 120 : 30; // Boss 2分钟，普通房间30秒
        // A duration of 0 seconds does not count as a fast clear, so a room cleared within its
        // first second never earns the bonus.
        boolean fastClear = usedSec <= targetSec && usedSec > 0;
        TrialLevels.addXp(p, 5L + run.round * 2L, "清房");
        TrialQuests.onRoom(p, run);
        // Particle burst on clearing the room
        w.method_14199(class_2398.field_11207, p.method_23317(), p.method_23318() + 2.0, p.method_23321(), 80, 3.0, 1.5, 3.0, 0.05);
        w.method_14199(class_2398.field_11248, p.method_23317(), p.method_23318() + 2.0, p.method_23321(), 40, 2.5, 1.2, 2.5, 0.1);
        w.method_8396(null, p.method_24515(), class_3417.field_15195, class_3419.field_15248, 0.7f, 1.0f);
        if (run.eliteChallenge) {
            run.eliteChallenge = false;
            give(p, TrialItems.crystal(1));
            // The tier is raised by one but capped at 4. For example, a base tier of 4 stays at 4.
            give(p, TrialItems.gear(new Random(), Math.min(4, tierFor(run, prof) + 1), prof.setPoolOpen));
            run.lootGained++;
            tell(p, TrialLang.tr("§a精英挑战奖励：试炼结晶×1、强化装备×1。"));
        }
        // Rooms before 9 get an upgraded-tier gear piece. The boss room (room 9) goes to the next
        // branch and gets a crystal plus tier-4 gear.
        if (fastClear && run.room < 9) {
            // Fast-clear reward: 一件高品阶装备
            run.fastRooms++;
            give(p, TrialItems.gear(new Random(), Math.min(4, tierFor(run, prof) + 1), prof.setPoolOpen));
            run.lootGained++;
            tell(p, TrialLang.tr("§6§l速通奖励！§r本房间 §e") + usedSec + TrialLang.tr(" 秒§6内通关（限 ") + targetSec + TrialLang.tr(" 秒），额外奖励一件高品阶装备！"));
        } else if (fastClear) {
            // Boss 速通奖励：试炼结晶 + 传说装备
            run.fastRooms++;
            give(p, TrialItems.crystal(1));
            give(p, TrialItems.gear(new Random(), 4, prof.setPoolOpen));
            run.lootGained++;
            tell(p, TrialLang.tr("§6§l速通奖励！§rBoss 战 §e") + usedSec + TrialLang.tr(" 秒§6内解决（限 ") + targetSec + TrialLang.tr(" 秒），额外奖励试炼结晶×1 + 传说装备×1！"));
        }
        // Ordinary rooms keep the player in place and open a single gate. The boss room instead
        // saves the best round and opens two portals.
        if (run.room < 9) {
            int reward = (int) Math.round((4 + run.round * 2) * TrialSkills.roomCoinMult(prof));
            TrialItems.addCoins(p, reward);
            p.method_6025(1.0f);
            p.method_6092(new class_1293(class_1294.field_5922, 40, 0));
            if (new Random().nextFloat() < 0.45) {
                give(p, TrialItems.gear(new Random(), tierFor(run, prof), prof.setPoolOpen));
                run.lootGained++;
            }
            if (new Random().nextFloat() < 0.4) {
                give(p, TrialItems.ration(2));
            }
            if (new Random().nextFloat() < 0.25) {
                give(p, TrialItems.scroll(TrialLang.tr("随机")));
            }
            // Stay in place; the player uses the next-room gate when ready.
            run.awaitNext = true;
            run.nextRoomAt = 0L;
            openNextGate(w, run);
            tell(p, TrialLang.tr("§5◆ 下一间之门已开启§7——捡完掉落，右键紫水晶之门出发。"));
        } else {
            give(p, TrialItems.crystal(2));
            give(p, TrialItems.core(2));
            give(p, TrialItems.gear(new Random(), 4, prof.setPoolOpen));
            run.lootGained += 2;
            tell(p, TrialLang.tr("§5§lBoss已击败！§r获得试炼结晶×2、融合核心×2、传说装备×1。"));
            prof.bestRound = Math.max(prof.bestRound, run.round);
            // bestRound is saved right away so it survives even if the run is abandoned at the
            // portals.
            store.save();
            openBossPortals(w, run);
            tell(p, TrialLang.tr("§5◆ 两扇门已开启§7——§f§l左·紫晶门§7=深入第") + (run.round + 1) + TrialLang.tr("轮 §7| §f§l右·暗曜门§7=回大厅结算。不着急，先捡完掉落。"));
            w.method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.8f, 1.2f);
        }
    }

    /**
     * Both portals sit two blocks past the room's z, at x = -2 and x = 2. Their positions are
     * stored so that later interaction can tell the two apart.
     */
    private static void openBossPortals(class_3218 w, TrialRun run) {
        int z = TrialWorld.roomZ(run);
        int gz = z + 2; // two blocks past the room's z
        // 左·紫晶门 → 深入下一轮
        for (int y = 65; y <= 66; y++) setIfAir(w, -2, y, gz, class_2246.field_27159);
        TrialWorld.setBlock(w, -3, 65, gz, class_2246.field_10205); // 左侧装饰
        TrialWorld.setBlock(w, -3, 66, gz, class_2246.field_10205);
        TrialWorld.setBlock(w, -2, 67, gz, class_2246.field_10205); // 上方
        run.bossNextPos = new class_2338(-2, 65, gz);
        // 右·暗曜门 → 回大厅结算
        for (int y = 65; y <= 66; y++) setIfAir(w, 2, y, gz, class_2246.field_22423);
        TrialWorld.setBlock(w, 3, 65, gz, class_2246.field_10205); // 右侧装饰
        TrialWorld.setBlock(w, 3, 66, gz, class_2246.field_10205);
        TrialWorld.setBlock(w, 2, 67, gz, class_2246.field_10205); // 上方
        run.bossLeavePos = new class_2338(2, 65, gz);
    }

    /**
     * Route odds out of 100: 52 battle, 24 elite, 11 curse, 8 vault, 5 reward. Per-room fields are
     * cleared before building so that nothing carries over from the previous room.
     */
    private static void autoNextRoom(class_3222 p, TrialRun run) {
        Random rng = new Random();
        int c = rng.nextInt(100);
        String next = (c < 52) ? "战斗" : ((c < 76) ? "精英" : ((c < 87) ? "诅咒" : ((c < 95) ? "宝库" : "奖励")));
        run.route = next;
        // The room counter is incremented before buildRoom, which places by room number, so the
        // new room is built at the next position.
        run.room++;
        run.rewardTaken = false;
        run.altarKind = "none";
        run.altarPos = null;
        run.awaitNext = false;
        run.nextRoomAt = 0L;
        run.gatePos = null;
        run.chestPos = null;
        run.chestOpened = false;
        // Build the next room
        TrialWorld.buildRoom(p.method_51469(), run);
        safeEnterRoom(p, run);
    }

    private static void openNextGate(class_3218 w, TrialRun run) {
        int z = TrialWorld.roomZ(run);
        // Fill the doorway row, then place the gate block in its middle with markers at both ends.
        TrialWorld.fill(w, -2, 65, z + 1, 2, z + 1, class_2246.field_23874);
        w.method_8501(new class_2338(0, 65, z + 1), class_2246.field_27159.method_9564());
        setIfAir(w, -2, 65, z + 1, class_2246.field_22110);
        setIfAir(w, 2, 65, z + 1, class_2246.field_22110);
        run.gatePos = new class_2338(0, 65, z + 1);
        w.method_8396(null, run.gatePos, class_3417.field_26980, class_3419.field_15248, 1.0f, 0.8f);
    }

    /**
     * Places the block only where there is currently air, so existing blocks are never replaced.
     */
    private static void setIfAir(class_3218 w, int x, int y, int z, class_2248 b) {
        if (w.method_8320(new class_2338(x, y, z)).method_26215())
            w.method_8501(new class_2338(x, y, z), b.method_9564());
    }

    private static void openSecretChest(class_3222 p, TrialRun run, TrialStore.Profile prof) {
        class_3218 w = p.method_51469();
        run.chestOpened = true;
        Random rng = new Random();
        // 30% of the time the chest gives gear one tier higher, capped at 4.
        int bonusTier = rng.nextFloat() < 0.30f ? Math.min(4, tierFor(run, prof) + 1) : tierFor(run, prof);
        give(p, TrialItems.gear(rng, bonusTier, prof.setPoolOpen));
        run.lootGained++;
        // The base coin amount is 8 to 20 before the chest multiplier. For example, 14 × 1.5
        // rounds to 21.
        int coins = (int) Math.round((8 + rng.nextInt(13)) * TrialSkills.chestCoinMult(prof));
        TrialItems.addCoins(p, coins);
        // The chest block is replaced with air, so it cannot be opened again at the same position.
        w.method_8501(run.chestPos, class_2246.field_10124.method_9564());
        w.method_14199(class_2398.field_11207, run.chestPos.method_10263() + 0.5, run.chestPos.method_10264() + 1, run.chestPos.method_10260() + 0.5, 30, 0.4, 0.6, 0.4, 0.05);
        w.method_8396(null, run.chestPos, class_3417.field_48793, class_3419.field_15248, 0.9f, 1.2f);
        tell(p, TrialLang.tr("§6§l隐藏宝箱开启！§r里面有一件装备和 §6") + coins + TrialLang.tr("§f 枚金币——这是前任试炼者留下的惊喜。"));
    }

    private static void openGamble(class_3222 p, TrialRun run) {
        TrialStore store = store(p);
        TrialStore.Profile prof = store.profile(p.method_5667());
        class_1799[] s = TrialMenus.base();
        s[0] = TrialMenus.icon(new class_1799(class_1802.field_8849), TrialLang.tr("§6§l命运赌盘"), TrialLang.tr("§7押金下桌，命运掷骰："), TrialLang.tr("§c55% 血本无归 · 25% 原样退回 · 12% 翻两倍 · 6% 四倍 · 2% 八倍"), TrialLang.tr("§8长期期望只有押金的 0.89 倍，别上头。"), TrialLang.tr("§6战绩：§f") + prof.gambles + TrialLang.tr(" 局 §7赢 ") + prof.gambleWins + TrialLang.tr(" 局 §6最大单赢 ") + prof.gambleBest);
        s[3] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§a押 32 金币"), TrialLang.tr("§7搏到 64 / 128 / 256"));
        s[5] = TrialMenus.icon(new class_1799(class_1802.field_8695), TrialLang.tr("§6押 64 金币"), TrialLang.tr("§7搏到 128 / 256 / 512"));
        s[7] = TrialMenus.icon(new class_1799(class_1802.field_8494), TrialLang.tr("§4押 128 金币"), TrialLang.tr("§7搏到 256 / 512 / 1024"), TrialLang.tr("§8豪赌档：输光也是家常便饭"));
        s[21] = TrialMenus.icon(new class_1799(class_1802.field_8557), TrialLang.tr("§f当前手气"), TrialLang.tr("§6余额：") + TrialItems.countCoins(p) + TrialLang.tr(" 金币"), TrialLang.tr("§7赢了记得见好就收。"));
        s[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7离桌"), TrialLang.tr("§7输赢自负"));
        // Only the listed slots respond to clicks. Slot 0 falls through to a bet of 0 and does
        // nothing.
        TrialMenus.open(p, TrialLang.tr("命运赌盘（风险自负）"), s, Set.of(0, 3, 5, 7, 21, 26), (pl, r, slot, h) -> {
            if (slot == 26) {
                pl.method_7346();
                return;
            }
            if (slot == 21) {
                tell(pl, TrialLang.tr("§6当前金币：§r") + TrialItems.countCoins(pl) + "。");
                return;
            }
            int bet = switch (slot) {
                case 3 -> 32;
                case 5 -> 64;
                case 7 -> 128;
                default -> 0;
            };
            if (bet <= 0) {
                return;
            }
            // Store and profile are looked up again from the clicking player, so the handler does
            // not depend on the values captured when the menu was opened.
            TrialStore s2 = store(pl);
            TrialStore.Profile pf = s2.profile(pl.method_5667());
            if (TrialItems.countCoins(pl) < bet) {
                tell(pl, TrialLang.tr("§c金币不够（需 ") + bet + "）。");
                return;
            }
            // Coins are taken before the roll and the payout is added afterwards, so a refund
            // gives back the full bet rather than adding to it.
            TrialItems.spendCoins(pl, bet);
            Random rnd = new Random();
            int roll = rnd.nextInt(100);
            int payout;
            String line;
            // Roll is uniform in 0..99, so the bands are 55 lose, 25 refund, 12 double, 6
            // quadruple and 2 eightfold. The expected return is 0.25 + 0.24 + 0.24 + 0.16 = 0.89
            // of the bet, matching the menu text in slot 0.
            if (roll < 55) {
                payout = 0;
                line = TrialLang.tr("§c骰盅落下……全无。愿赌服输。");
            } else if (roll < 80) {
                payout = bet;
                line = TrialLang.tr("§7骰盅落下：原样退回，不亏不赚。");
            } else if (roll < 92) {
                payout = bet * 2;
                line = TrialLang.tr("§a骰盅落下：翻两倍！");
            } else if (roll < 98) {
                payout = bet * 4;
                line = TrialLang.tr("§6§l骰盅落下：四倍！赌场老板脸都绿了。");
            } else {
                payout = bet * 8;
                line = TrialLang.tr("§6§l§n头奖！八倍！全场沸腾！！");
            }
            if (payout > 0) {
                TrialItems.addCoins(pl, payout);
            }
            pf.gambles++;
            // A refund (payout equal to bet) counts as a win in the stats, so gambleWins includes
            // break-even rolls.
            if (payout >= bet) {
                pf.gambleWins++;
            }
            pf.gambleBest = Math.max(pf.gambleBest, payout);
            s2.save();
            tell(pl, line + (payout > 0 ? TrialLang.tr(" §6赢回 ") + payout + TrialLang.tr(" 金币，余额 ") + TrialItems.countCoins(pl) + "。" : TrialLang.tr(" §7押金 ") + bet + TrialLang.tr(" 已被赌场收走。")));
            pl.method_5783(payout > bet ? class_3417.field_14709 : (payout > 0 ? class_3417.field_14627 : (class_3414) class_3417.field_23117.comp_349()), 0.9f, payout > bet ? 1.3f : 0.7f);
            pl.method_7346();
            // Reopening rebuilds the menu, so the balance and the stats in slots 0 and 21 show the
            // result of this roll.
            openGamble(pl, r);
        });
    }
}
