package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class GeneratedMod implements ModInitializer {
    /** Dimension key of the trial world. */
    public static final class_5321<class_1937> TRIAL_WORLD =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("roguelike_a_roguelike_ar", "trial"));
    private static final Map<UUID, Intro> INTRO = new HashMap<>();
    private static long ticks;

    /** 进入大厅流程的每个玩家状态：尝试次数、已落地次数、是否已发欢迎语。 */
    private static final class Intro {
        final boolean fresh;
        int tries;
        int landed;
        boolean welcomed;

        Intro(boolean fresh) {
            this.fresh = fresh;
        }
    }

    /** 把玩家送进大厅：维度没加载就提示，落地稳定后结束；否则每3次尝试重建营地并传送。 */
    private static void introStep(MinecraftServer server, class_3222 p, Intro in) {
        in.tries++;
        if (p.method_31481()) {
            INTRO.remove(p.method_5667());
            return;
        }
        class_3218 trial = server.method_3847(TRIAL_WORLD);
        if (trial == null) {
            // The warning repeats on tries 1, 7, 13, and so on, which keeps it from flooding chat
            // every tick while the dimension is missing.
            if (in.tries % 6 == 1) {
                tell(p, TrialLang.tr("\u00a7c[\u8bd5\u70bc\u4e4b\u5730] \u8bd5\u70bc\u7ef4\u5ea6\u6ca1\u80fd\u52a0\u8f7d\u51fa\u6765\u3002\u00a77\u5e38\u89c1\u539f\u56e0\uff1a\u2460 mods \u91cc\u540c\u65f6\u653e\u4e86\u65b0\u65e7\u4e24\u4e2a\u7248\u672c\u7684 jar\uff0c")
                        + TrialLang.tr("\u5220\u6389\u65e7\u7248\u53ea\u7559\u6700\u65b0\u4e00\u4efd\uff1b\u2461 \u4e16\u754c\u7684\u6570\u636e\u5305\u91cc roguelike \u7684\u5305\u88ab\u7981\u7528\u4e86\uff08Esc\u2192\u7f16\u8f91\u4e16\u754c\u2192\u6570\u636e\u5305\uff0c\u628a\u5b83\u91cd\u65b0\u542f\u7528\uff09\uff1b")
                        + TrialLang.tr("\u2462 Fabric API \u7248\u672c\u4e0d\u5339\u914d\u3002\u5904\u7406\u540e\u91cd\u65b0\u8fdb\u5165\u4e16\u754c\u5373\u53ef\u3002"));
            }
            // If the dimension never loads, the entry is dropped after 360 tries without a final
            // message. This is looser than the 240 limit below because that check is only reached
            // once the dimension exists.
            if (in.tries > 360) INTRO.remove(p.method_5667());
            return;
        }
        // 已在营地且营地就绪：连续确认几次后结束流程
        if (p.method_37908().method_27983() == TRIAL_WORLD && TrialWorld.nearCamp(p) && TrialWorld.campReady(trial)) {
            // Post-increment compares the old value, so the intro finishes on the third
            // consecutive check that finds the player at a ready camp (landed 0, 1, 2). A tick
            // spent away from camp does not reset landed.
            if (in.landed++ >= 2) finishIntro(server, p, in);
            return;
        }
        // This runs only after the at-camp check has failed, so a player who is already settled is
        // never told that delivery failed.
        if (in.tries > 240) {
            tell(p, TrialLang.tr("\u00a7c[\u8bd5\u70bc\u4e4b\u5730] \u591a\u6b21\u5c1d\u8bd5\u4ecd\u65e0\u6cd5\u628a\u4f60\u9001\u5165\u5927\u5385\uff0c\u81ea\u52a8\u91cd\u8bd5\u5df2\u505c\u6b62\u3002\u8bf7\u622a\u56fe\u8fd9\u6bb5\u63d0\u793a\u8054\u7cfb\u4f5c\u8005\uff0c\u6216\u8bd5\u4e00\u6b21 \u00a7d/trial camp\u00a7r\u3002"));
            INTRO.remove(p.method_5667());
            return;
        }
        // Rebuild and teleport only on tries 3, 6, 9, and so on. The two ticks between give the
        // teleport time to land before the near-camp check runs again. Calls that exceed 240 tries
        // stop earlier, so this runs at most 80 times.
        if (in.tries > 2 && in.tries % 3 == 0) {
            try {
                TrialStore store = store(server);
                TrialStore.Profile prof = store.profile(p.method_5667());
                TrialWorld.ensureCampLoaded(trial);
                if (!TrialWorld.campReady(trial)) {
                    TrialWorld.buildCamp(trial);
                    if (!TrialWorld.campReady(trial)) TrialWorld.ensureCampCore(trial);
                }
                // The inventory is wiped only on a fresh entry whose profile has not yet recorded
                // seenIntro. Since seenIntro is set only in finishIntro, the wipe repeats on every
                // rebuild attempt until the landing is confirmed. The welcomed flag makes sure the
                // guide text is sent just once.
                if (in.fresh && !prof.seenIntro) {
                    // 首次进入：清空背包并发送新手指引
                    p.method_31548().method_5448();
                    p.method_31548().method_5431();
                    if (!in.welcomed) {
                        in.welcomed = true;
                        tell(p, TrialLang.tr("\u00a75\u00a7l\u6b22\u8fce\u6765\u5230\u8bd5\u70bc\u4e4b\u5730\u00b7\u5730\u7262\u5927\u5385\u3002\u00a7r\u00a77\u6c38\u4e45\u591c\u665a\u7684\u6697\u7d2b\u7ef4\u5ea6\uff0c\u8425\u5730\u4e4b\u5916\u624d\u662f\u6218\u573a\u3002"));
                        tell(p, TrialLang.tr("\u00a7d\u7b2c\u4e00\u6b65\uff1a\u00a7r\u897f\u4fa7\u00a7d\u804c\u4e1a\u8bb2\u53f0\u00a7r\u9009\u804c\u4e1a\uff0c\u9009\u5b8c\u5373\u53d1\u521d\u59cb\u88c5\u5907+\u5e72\u7cae+15\u91d1\u5e01\uff1b\u5f00\u5c40\u524d\u968f\u65f6\u53ef\u6539\u3002"));
                        tell(p, TrialLang.tr("\u00a77\u529f\u80fd\u53f0\uff1a\u00a7f\u5317\u00b7\u77f3\u7891\uff08\u8bd5\u70bc\u83dc\u5355\uff09\u00a77 \u00b7 \u00a7f\u897f\u00b7\u8bb2\u53f0 \u00a77\u00b7 \u00a7f\u4e1c\u00b7\u94c1\u7827 \u00a77\u00b7 \u00a7f\u4e1c\u5357\u00b7\u67dc\u53f0\uff08\u5356\u8d27\uff09\u00a77 \u00b7 \u897f\u00b7\u706d\u9b42\u796d\u575b \u00b7 \u4e1c\u5357\u00b7\u5ba0\u7269\u5c0f\u5c4b \u00b7 \u897f\u5357\u00b7\u9152\u9986/\u836f\u9505 \u00b7 \u4e1c\u5317\u00b7\u8d4c\u76d8\u3002"));
                        tell(p, TrialLang.tr("\u00a7a\u70b9\u77f3\u7891\u201c\u5f00\u59cb\u8bd5\u70bc\u201d\u76f4\u63a5\u4f20\u9001\u8fdb\u623f\u95f4\uff1b\u6253\u602a\u5347\u7ea7\u3001\u6389\u7b26\u6587\u3001\u88c5\u5907\u4f1a\u7f13\u6162\u78e8\u635f\uff08\u56de\u94c1\u7827\u82b1\u91d1\u5e01\u4fee\u8865\uff09\u3002"));
                        tell(p, TrialLang.tr("\u00a7d\u6218\u6597\u63d0\u793a\uff1a\u00a7r\u8bd5\u70bc\u4e2d\u6309 \u00a7dR \u952e\u00a7r \u653e\u804c\u4e1a\u6280\u80fd\uff08\u6309\u952e\u7ed1\u5b9a\u91cc\u53ef\u6539\uff09\u3002"));
                    }
                } else if (!in.welcomed) {
                    in.welcomed = true;
                    tell(p, TrialLang.tr("\u00a7a\u5df2\u628a\u4f60\u9001\u56de\u8bd5\u70bc\u5730\u7262\u5927\u5385\u3002\u00a7r\u5317\u8fb9\u77f3\u7891=\u8bd5\u70bc\u83dc\u5355\uff0c\u897f\u4fa7\u7d2b\u6bef=\u804c\u4e1a\uff0c\u4e1c\u5357\u6a59\u6bef=\u5356\u4e1c\u897f\u3002"));
                }
                // 重生点设在营地，然后传送进去
                p.method_26284(TRIAL_WORLD, new class_2338(0, 65, 9), 0.0F, true, true);
                p.method_14251(trial, 0.5, 65.0, 9.5, 180.0F, 0.0F);
            } catch (Throwable t) {
                if (in.tries % 6 == 1) {
                    tell(p, TrialLang.tr("\u00a7c[\u8bd5\u70bc\u4e4b\u5730] \u5927\u5385\u521d\u59cb\u5316\u51fa\u9519\uff1a")
                            + t.getClass().getSimpleName()
                            + TrialLang.tr(" \u00a77\uff08\u6e38\u620f\u65e5\u5fd7\u91cc\u6709\u5b8c\u6574\u5806\u6808\uff0c\u6a21\u7ec4\u4f1a\u81ea\u52a8\u7ee7\u7eed\u91cd\u8bd5\uff09"));
                }
                System.err.println("[RoguelikeTrial] camp init failed (auto-retrying)");
                t.printStackTrace();
                if (trial != null) {
                    try {
                        TrialWorld.ensureCampCore(trial);
                    } catch (Throwable e) {}
                }
            }
            return;
        }
    }

    /** 结束进入大厅流程，首次进入时记下已看过引导。 */
    private static void finishIntro(MinecraftServer server, class_3222 p, Intro in) {
        // The entry is removed first, so a failing profile save cannot cause finishIntro to run
        // again on the next tick.
        INTRO.remove(p.method_5667());
        TrialStore store = store(server);
        TrialStore.Profile prof = store.profile(p.method_5667());
        if (!prof.seenIntro) {
            prof.seenIntro = true;
            store.save();
        }
    }

    private static void trialPlayer(class_3222 p) {
        TrialRun run = TrialRun.get(p);
        if (!run.active) {
            bar(p).method_14091(false);
            return;
        }
        TrialStore store = store(p);
        TrialStore.Profile prof = store.profile(p.method_5667());
        class_3218 w = p.method_51469();
        // 每60tick重新应用等级/天赋/宠物被动；职业被动缺失时补上
        if (ticks % 60 == 0) {
            TrialLevels.applyLevelPassives(p);
            TrialSkills.applyTreePassives(p);
            TrialPets.applyPetPassives(p);
            // Class passives are reapplied only when the class is set and the cls_atk modifier is
            // missing from the attack-damage attribute. Its presence is taken as proof that class
            // passives are already in place.
            if (!prof.cls.isEmpty() && !p.method_5996(class_5134.field_23721).method_6196(class_2960.method_60655("roguelike_a_roguelike_ar", "cls_atk")))
                TrialClasses.applyPassives(p, run);
        }
        // 每20tick：装备限制 + 等级不足的装备收回背包
        if (ticks % 20 == 0) {
            // With no class chosen, index 7 is passed.
            String charmMsg = TrialEquip.enforce(p, prof.cls.isEmpty() ? 7 : TrialClasses.classIndex(prof.cls));
            if (charmMsg != null) tellOnce(p, charmMsg);
            List<String> zf = new ArrayList<>();
            for (class_1304 es : class_1304.values()) {
                class_1799 st = p.method_6118(es);
                if (!st.method_7960() && TrialItems.isGear(st) && TrialItems.reqLevel(st) > prof.level) {
                    // The stack is copied into the inventory before the slot is cleared, so the
                    // item is never dropped or lost. Clearing first would leave st referring to an
                    // emptied slot.
                    p.method_31548().method_7398(st.method_7972()); p.method_5673(es, class_1799.field_8037);
                    p.method_31548().method_5431(); zf.add(st.method_7964().getString() + TrialLang.tr("（需Lv.") + TrialItems.reqLevel(st) + "）");
                }
            }
            // tellOnce collects every under-level item into one message instead of sending one
            // message per slot.
            if (!zf.isEmpty()) tellOnce(p, TrialLang.tr("§e[等级不足] §f") + String.join("、", zf) + TrialLang.tr(" §7等级不够穿不上，已收回背包（打怪和做任务会升级）。"));
        }
        // 每100tick刷新穿戴中装备的磨损说明
        if (ticks % 100 == 0) for (class_1304 es : class_1304.values()) { class_1799 st = p.method_6118(es); if (!st.method_7960() && (TrialItems.isGear(st) || TrialItems.isTalisman(st)) && TrialItems.maxWear(st) > 0) TrialItems.wearLore(st); }
        // ===== 磨损殆尽的装备自动收回背包 =====
        if (ticks % 20 == 0) {
            List<String> br = new ArrayList<>();
            for (class_1304 es : class_1304.values()) {
                class_1799 st = p.method_6118(es);
                if (!st.method_7960() && TrialItems.isGear(st) && TrialItems.wornOut(st)) {
                    TrialItems.wearLore(st);
                    p.method_31548().method_7398(st.method_7972()); p.method_5673(es, class_1799.field_8037);
                    p.method_31548().method_5431(); br.add(st.method_7964().getString());
                }
            }
            if (!br.isEmpty()) tellOnce(p, TrialLang.tr("\u00a7c[\u78e8\u635f\u6b86\u5c3d] \u00a7f") + String.join("、", br) + TrialLang.tr(" \u00a77\u5df2\u7ecf\u78e8\u5f97\u6ca1\u6cd5\u518d\u7528\u4e86\uff08\u81ea\u52a8\u6536\u56de\uff0c\u518d\u7a7f\u5c31\u4f1a\u788e\uff09\u3002\u56de\u5927\u5385\u7684\u878d\u5408\u94c1\u7827\u70b9\u201c\u4fee\u8865\u78e8\u635f\u201d\u82b1\u91d1\u5e01\u4fee\u597d\u3002"));
        }
        // ===== Boss战机制 =====
        TrialBosses.tick(p.method_51469(), run, p);
        // ===== 入口校准：房间还没开始且已过等待时间 = 送进房间 =====
        if (run.active && !run.roomStarted && w.method_8510() > run.enterPendingAt) {
            p.method_7353(class_2561.method_43470(TrialLang.tr("§7◆ 入口校准：正在把你送进房间")), true);
            safeEnterRoom(p, run);
            return;
        }
        // ===== 战斗房校准：奖励房/宝库不参与 =====
        boolean ah = "奖励".equals(run.altarKind) || "宝库".equals(run.altarKind);
        if (run.roomStarted && !run.roomCleared && !ah) {
            TrialWorld.ensureRoomLoaded(w, run);
            // 离开房间范围 = 传回房间入口
            int rz = TrialWorld.roomZ(run), rl = TrialWorld.roomLength(run), hx = TrialWorld.halfWidth(run);
            // The room spans x in [-hx-2, hx+2] and z in [rz-1, rz+rl+1], a 2-block side margin
            // and 1 block at each end. For example, hx=10, rz=100, rl=40 allows |x|≤12 and
            // 99≤z≤141.
            boolean inside = Math.abs(p.method_23317()) <= hx + 2 && p.method_23321() >= rz - 1 && p.method_23321() <= rz + rl + 1;
            if (!inside) {
                p.method_14251(w, TrialWorld.entryX(run), 65.0, TrialWorld.entryZ(run), 0f, 0f);
                p.method_7353(class_2561.method_43470(TrialLang.tr("§7◆ 传送校准：已回到房间入口")), true);
            }
            // 没有怪且已到检查时间 = 补刷怪物或Boss
            else if (run.monsters.isEmpty() && run.round > 0 && w.method_8510() > run.spawnCheckAt) {
                // Rooms 1 to 8 refill a wave of min(6, 3+round) mobs: round 1 gives 4 and round 3
                // or higher gives 6. Room 9 spawns the boss only when no boss id is recorded.
                // Either way the next check is set 600 ticks (30 s) ahead.
                if (run.room < 9) TrialWorld.spawnWave(w, run, p, Math.min(6, 3 + run.round), false);
                else if (run.bossId == null) TrialBosses.spawnBoss(w, run, p);
                run.spawnCheckAt = w.method_8510() + 600;
                p.method_7353(class_2561.method_43470(TrialLang.tr("§7◆ 补怪：敌人已重新生成")), true);
            }
        }
        // 怪空了 = 清房；奖励房/宝库未领奖前不结算
        boolean nu = ah && !run.rewardTaken;
        // An empty monster list clears the room. This also runs in reward rooms once rewardTaken
        // is set.
        if (run.roomStarted && !run.roomCleared && run.monsters.isEmpty() && !nu) {
            clearRoom(p, run, prof, store);
        }
        // 战后休整：每100tick提示右键传送门进入下一间
        if (run.awaitNext && ticks % 100 == 0 && run.gatePos != null) {
            p.method_7353(class_2561.method_43470(TrialLang.tr("§7战后休整中 §6◆§f 右键紫水晶之门，随时进入下一间")), true);
        }
        // 技能冷却：最后3s操作栏闪烁提示，就绪时通知一次
        if (run.roomStarted && !run.roomCleared) {
            long cd = Math.max(0, run.skillReadyAt - w.method_8510());
            // During the last 60 ticks the colour flips every 10 ticks, because cd/10 alternates
            // parity. The seconds value rounds up, so 59 ticks shows "3s" and 1 tick shows "1s".
            if (cd > 0 && cd <= 60 && ticks % 10 == 0) {
                String fl = (cd / 10) % 2 == 0 ? "§c⚡" : "§6⚡";
                p.method_7353(class_2561.method_43470(fl + TrialLang.tr(" 技能冷却 ") + (cd / 20 + 1) + "s " + fl), true);
            } else if (cd == 0 && !run.skillAnnounced) {
                run.skillAnnounced = true;
                p.method_7353(class_2561.method_43470(TrialLang.tr("§a§l技能就绪！§r§d按 R 键释放")), true);
                w.method_8396(null, p.method_24515(), (class_3414) class_3417.field_14725.comp_349(), class_3419.field_15248, 0.8f, 1.6f);
            }
        } else run.skillAnnounced = false;
        // ===== 环境：房间内装饰粒子 =====
        if (run.roomStarted && !run.roomCleared) {
            int rz = TrialWorld.roomZ(run), rlen = TrialWorld.roomLength(run);
            if (ticks % 200 == 0) w.method_14199(class_2398.field_22247, 0.5, 66, rz + rlen / 2.0, 14, TrialWorld.halfWidth(run) * 0.7, 2, rlen * 0.35, 0.01);
            if (run.room == 9 && ticks % 120 == 0) { // Boss房额外粒子
                w.method_14199(class_2398.field_23114, 0.5, 66, rz + rlen - 8, 10, 3.0, 0.5, 1.5, 0.01);
                w.method_14199(class_2398.field_38002, 0.5, 66, rz + rlen / 2.0, 6, 4.0, 0.3, 3.0, 0.005);
            }
        } else if (ticks % 240 == 0) {           // 房间外：大厅粒子
            w.method_14199(class_2398.field_17430, 0.5, 66, 14, 1, 0, 0.05, 0, 0.01);
            w.method_14199(class_2398.field_11207, 0.5, 70, 3, 8, 4.0, 2.0, 4.0, 0.005);
        }
        updateBar(p, run);
        // ===== 操作栏状态：轮次/房间/路线/敌人/职业/技能 =====
        if (ticks % 40 == 0 && run.roomStarted && !run.roomCleared) {
            String cls = prof.cls.isEmpty() ? TrialLang.tr("无职业") : prof.cls;
            long cd = Math.max(0, run.skillReadyAt - w.method_8510());
            // cd/20+1 rounds up to whole seconds, matching the flashing countdown above.
            p.method_7353(class_2561.method_43470(TrialLang.tr("§5第") + run.round + TrialLang.tr("轮 §f") + run.room + "/9 " + TrialLang.tr(run.route) + TrialLang.tr(" §7| 敌人 ") + run.monsters.size() + TrialLang.tr(" §7| 职业 ") + cls + (cd > 0 ? TrialLang.tr(" §7| 技能 ") + (cd / 20 + 1) + "s" : TrialLang.tr(" §7| 技能就绪·按 R 释放"))), true);
        }
    }
}
