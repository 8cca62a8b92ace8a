package cn.ixvemex.generated.roguelikearoguelikear;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * 试炼之地 · The Trial of Endless Depths 主入口。
 *
 * 注册网络包、进服/离线处理、大厅与房间的方块交互、战斗命中反馈、死亡结算与定时刷新。
 */
public final class GeneratedMod implements ModInitializer {
    /**
     * Registry key of the trial dimension; every handler uses it to restrict itself to that world.
     */
    public static final class_5321<class_1937> TRIAL_WORLD =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("roguelike_a_roguelike_ar", "trial"));

    private static long ticks = 0;
    private static final Map<UUID, class_3213> BARS = new HashMap<>();
    /** 进服引导：正在被送往大厅的玩家 */
    private static final Map<UUID, Intro> INTRO = new HashMap<>();
    /**
     * fresh is fixed at construction; tries, landed and welcomed are advanced by introStep across
     * tick passes.
     */
    private static final class Intro { final boolean fresh; int tries; int landed; boolean welcomed; Intro(boolean f){fresh=f;} }

    public record CastSkillPayload() implements class_8710 {
        public static final class_8710.class_9154<CastSkillPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar", "cast_skill"));
        /**
         * An empty payload: the unit codec sends no bytes and always decodes to this same
         * instance.
         */
        public static final class_9139<class_9129, CastSkillPayload> CODEC = class_9139.method_56431(new CastSkillPayload());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record LevelSyncPayload(int level, int classIdx) implements class_8710 {
        public static final class_8710.class_9154<LevelSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar", "level_sync"));
        /**
         * Level and class index are written as var-ints in that order and read back in the same
         * order.
         */
        public static final class_9139<class_9129, LevelSyncPayload> CODEC = class_9139.method_56438(
                (v, buf) -> { buf.method_10804(v.level()); buf.method_10804(v.classIdx()); },
                buf -> new LevelSyncPayload(buf.method_10816(), buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OpenPanelPayload() implements class_8710 {
        public static final class_8710.class_9154<OpenPanelPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar", "open_panel"));
        public static final class_9139<class_9129, OpenPanelPayload> CODEC = class_9139.method_56431(new OpenPanelPayload());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    @Override public void onInitialize() {
        TrialItems.init(); TrialModItems.init(); TrialModItems2.init();

        // 技能施放（R）
        PayloadTypeRegistry.playC2S().register(CastSkillPayload.ID, CastSkillPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(CastSkillPayload.ID, (payload, ctx) -> _lambda$onInitialize$1(payload, ctx));

        // 个人面板（P）：C2S 触发 + S2C 等级同步
        PayloadTypeRegistry.playC2S().register(OpenPanelPayload.ID, OpenPanelPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(OpenPanelPayload.ID, (payload, ctx) -> _lambda$onInitialize$3(payload, ctx));
        PayloadTypeRegistry.playS2C().register(LevelSyncPayload.ID, LevelSyncPayload.CODEC);

        // 进服：欢迎回大厅，或登记引导并送往试炼地图
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            class_3222 p = handler.field_14140;
            TrialStore store = store(server);
            TrialStore.Profile prof = store.profile(p.method_5667());
            class_3218 trial = server.method_3847(TRIAL_WORLD);
            TrialQuests.ensure(prof);
            // 上线时把背包里的金币物品折算进金币余额
            int swept = 0;
            for (int i = 0; i < p.method_31548().method_5439(); i++) {
                class_1799 s = p.method_31548().method_5438(i);
                if (!s.method_7960() && TrialItems.isCoin(s)) { swept += s.method_7947(); p.method_31548().method_5447(i, class_1799.field_8037); }
            }
            if (swept > 0) { TrialItems.addCoins(p, swept); p.method_31548().method_5431(); }
            // Passives, the level sync and the coin HUD are pushed only when the trial dimension
            // exists. The coin sweep above runs regardless.
            if (trial != null) { TrialLevels.applyLevelPassives(p); TrialSkills.applyTreePassives(p); TrialPets.applyPetPassives(p); syncLevel(p, TrialLevels.levelOf(prof)); TrialHud.pushCoins(p); }
            // 已在试炼维度且大厅就绪：在大厅或本局进行中则直接欢迎，否则送回大厅
            if (trial != null && p.method_37908().method_27983() == TRIAL_WORLD && TrialWorld.campReady(trial)) {
                // Being in the trial world with the camp ready counts as having seen the intro,
                // and the flag is saved at once so it survives a restart.
                if (!prof.seenIntro) { prof.seenIntro = true; store.save(); }
                if (!TrialRun.get(p).active && !TrialWorld.nearCamp(p)) {
                    INTRO.put(p.method_5667(), new Intro(false));
                    tell(p, TrialLang.tr("\u00a75\u8bd5\u70bc\u4e4b\u5730\uff1a\u00a7r\u4f60\u5728\u8bd5\u70bc\u7ef4\u5ea6\u91cc\u4f46\u4e0d\u5728\u5927\u5385\uff0c\u6b63\u5728\u628a\u4f60\u9001\u56de\u5927\u5385\u3002"));
                    return;
                }
                tell(p, "\u00a75\u2726 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2726");
                tell(p, TrialLang.tr("\u00a76\u00a7l  \u5f52\u6765\u7684\u8bd5\u70bc\u8005\uff0c\u6b22\u8fce\u56de\u5230\u9ed1\u6697\u5927\u5385\u3002\u00a7r"));
                tell(p, TrialLang.tr("\u00a77  \u5317\u77f3\u7891\u638c\u5168\u5c40 \u00b7 \u8bb2\u53f0\u5b9a\u804c\u4e1a \u00b7 \u94c1\u7827\u7194\u94f8 \u00b7 \u67dc\u53f0\u6362\u91d1\uff0c"));
                tell(p, TrialLang.tr("\u00a77  \u796d\u575b\u706d\u9b42 \u00b7 \u9152\u9986\u7597\u4f24 \u00b7 \u8d4c\u76c5\u63b7\u547d \u00b7 \u836f\u9505\u71ac\u8840\u3002"));
                tell(p, TrialLang.tr("\u00a77  \u6309 \u00a7dP\u00a7r \u6253\u5f00\u4e2a\u4eba\u9762\u677f\uff0c\u6309 \u00a7dR\u00a7r \u6218\u6597\u4e2d\u653e\u6280\u80fd\u3002"));
                tell(p, "\u00a75\u2726 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2726");
                return;
            }
            // Intro is marked fresh only for players who have never seen it; introStep on later
            // ticks does the actual move to the camp.
            INTRO.put(p.method_5667(), new Intro(!prof.seenIntro));
            tell(p, "\u00a75\u2726 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2726");
            tell(p, TrialLang.tr("\u00a76\u00a7l  \u8bd5\u70bc\u4e4b\u5730 \u00b7 The Trial of Endless Depths\u00a7r"));
            tell(p, TrialLang.tr("\u00a77  \u6df1\u6e0a\u5728\u53ec\u5524\u2014\u2014\u4ece\u8fd9\u91cc\u5f00\u59cb\uff0c\u6bcf\u4e00\u95f4\u623f\u90fd\u662f\u4e00\u591c\u751f\u6b7b\u3002"));
            tell(p, TrialLang.tr("\u00a77  \u6b63\u5728\u628a\u4f60\u9001\u5165\u9ed1\u6697\u5927\u5385\u2026\u2026\u5982\u679c\u51e0\u79d2\u5185\u6ca1\u52a8\u9759\uff0c"));
            tell(p, TrialLang.tr("\u00a77  \u5c4f\u5e55\u4f1a\u663e\u793a\u5177\u4f53\u539f\u56e0\u3002\u7a33\u4f4f\uff0c\u8bd5\u70bc\u8005\u3002"));
            tell(p, "\u00a75\u2726 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2726");
        }));
        // Per-player boss bars and pending intros are dropped on disconnect so these maps do not
        // keep offline UUIDs.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> { BARS.remove(handler.field_14140.method_5667()); INTRO.remove(handler.field_14140.method_5667()); });

        // 方块交互：右键大厅设施或房间里的特殊方块 = 开菜单 / 推进
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only server players in the trial dimension are handled; PASS everywhere else lets
            // vanilla interaction go ahead.
            if (!(player instanceof class_3222 p) || world.method_27983() != TRIAL_WORLD) return class_1269.field_5811;
            class_2338 hp = hit.method_17777();
            TrialRun bRun = TrialRun.get(p); TrialStore bStore = store(p);
            // Fixed camp blocks are checked before any run-specific positions, so a camp facility
            // always wins if a run position ever coincides with one.
            if (hp.equals(TrialWorld.STELE)) { openCampMenu(p, bRun, bStore); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.FUSION)) { openFusionMenu(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.GUILD)) { openClassHall(p, bRun, bStore); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.SELLER)) { openSeller(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.TRASH)) { burnHand(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.SACRIFICE)) { TrialSacrifice.openMenu(p); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.PETBED)) { TrialPets.openMenu(p); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.GAMBLE)) { openGamble(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.BREW)) { openBrewMenu(p, bRun); return class_1269.field_5812; }
            TrialRun run = bRun;
            if (run.sacrificePos != null && hp.equals(run.sacrificePos)) { TrialSacrifice.openMenu(p); return class_1269.field_5812; }
            if (run.chestPos != null && hp.equals(run.chestPos)
                    && !run.chestOpened) { openSecretChest(p, run, bStore.profile(p.method_5667())); return class_1269.field_5812; }
            // 前任墓：右键收下遗产
            if (run.gravePos != null && !run.graveLooted && (hp.equals(run.gravePos) || hp.equals(run.gravePos.method_10074()))) {
                run.graveLooted = true;
                TrialItems.addCoins(p, run.graveCoins);
                tell(p, TrialLang.tr("\u00a75[\u524d\u4efb\u8bd5\u70bc\u8005] \u00a7f\u4f60\u6536\u4e0b\u4e86\u4ed6\u7559\u4e0b\u7684 \u00a76") + run.graveCoins + TrialLang.tr(" \u91d1\u5e01\u00a7f\u9057\u4ea7\u2014\u2014") + TrialLang.tr("\u613f\u4f60\u5728\u6df1\u6e0a\u91cc\u66ff\u4ed6\u8d70\u5f97\u66f4\u8fdc\u3002"));
                p.method_51469().method_8396(null, hp, class_3417.field_14793.comp_349(), class_3419.field_15248, 1f, 0.7f);
                return class_1269.field_5812;
            }
            // 房间门：进入下一房
            if (run.awaitNext && run.gatePos != null && hp.equals(run.gatePos)) {
                p.method_7346(); autoNextRoom(p, run); return class_1269.field_5812;
            }
            // Boss 房出口：继续深入 / 结束本局
            if (run.bossNextPos != null && hp.equals(run.bossNextPos)) {
                // Both boss exits are cleared before acting, so only one of continue or leave can
                // ever be taken.
                p.method_7346(); run.bossNextPos=null; run.bossLeavePos=null; continueDeeper(p, run, bStore); return class_1269.field_5812;
            }
            if (run.bossLeavePos != null && hp.equals(run.bossLeavePos)) {
                p.method_7346(); run.bossNextPos=null; run.bossLeavePos=null; finishRun(p, bStore); return class_1269.field_5812;
            }
            // 房间祭坛：奖励 / 宝库
            if (run.altarPos != null && hp.equals(run.altarPos)) {
                // Once rewardTaken is set, the altar only shows a message; the menu does not open
                // again.
                if ("奖励".equals(run.altarKind)) { if (!run.rewardTaken) openRewardMenu(p, run, bStore.profile(p.method_5667())); else tell(p, TrialLang.tr("\u00a77\u672c\u6b21\u5956\u52b1\u5df2\u7ecf\u9886\u53d6\u8fc7\u4e86\uff0c\u7ee7\u7eed\u63a8\u8fdb\u5427\u3002")); return class_1269.field_5812; }
                else if ("宝库".equals(run.altarKind)) { if (!run.rewardTaken) openVaultMenu(p, run, bStore.profile(p.method_5667())); else tell(p, TrialLang.tr("\u00a77\u8fd9\u4e2a\u5b9d\u5e93\u5df2\u7ecf\u5f00\u8fc7\u4e86\u3002")); return class_1269.field_5812; }
            }
            return class_1269.field_5811;
        });

        // 攻击怪物：大厅内禁止交战，否则记一次连击命中
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!(player instanceof class_3222 )) return class_1269.field_5811;
            if (world.method_27983() != TRIAL_WORLD || !(entity instanceof class_1308 mob)) return class_1269.field_5811;
            class_3222 sp = (class_3222) player;
            if (TrialWorld.nearCamp(sp)) {
                tell(sp, TrialLang.tr("\u00a77\u5927\u5385\u662f\u5b89\u5168\u533a\u3002\u70b9\u8d77\u70b9\u77f3\u7891\u7684\u201c\u5f00\u59cb\u8bd5\u70bc\u201d\u4f1a\u76f4\u63a5\u628a\u4f60\u4f20\u9001\u8fdb\u623f\u95f4\u3002"));
                // FAIL cancels the attack in the camp area; outside it the hit is recorded for
                // combos and the attack continues with PASS.
                return class_1269.field_5814;
            }
            TrialCombo.onHit(sp, (class_3218) world, mob);
            return class_1269.field_5811;
        });
        // 试炼维度伤害：大厅为安全区，其余伤害附带命中反馈
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            class_1937 wAllow = entity.method_37908();
            if (!(wAllow instanceof class_3218) || wAllow.method_27983() != TRIAL_WORLD) return true;
            if (entity instanceof class_3222 pAllow && TrialWorld.nearCamp(pAllow)) {
                class_1297 a = source.method_5529();
                // At the camp, players take no damage from mobs; damage from other sources still
                // goes through.
                if (a instanceof class_1308) return false; // 大厅里怪伤不到人
            }
            // 怪挨打：命中粒子与音效反馈
            if (entity instanceof class_1308 mobHit) {
                class_1297 a = source.method_5529();
                // Damage from a player at the camp to a mob is also refused, which covers hits
                // that reach ALLOW_DAMAGE by other paths, such as projectiles.
                if (a instanceof class_3222 atk && TrialWorld.nearCamp(atk)) return false; // 大厅里不准打怪
                // Hits under 1 damage get no feedback, so chip damage does not spam particles or
                // add the marking effect.
                if (a instanceof class_3222 && amount >= 1.0F) {
                    class_3218 w = (class_3218) mobHit.method_37908();
                    // Particle count grows with damage and is capped at 24: a 3-damage hit gives
                    // 10 + 3*2 = 16, and anything at 7 or more damage gives 24. The cast
                    // truncates, so 3.9 counts as 3.
                    int n = Math.min(24, 10 + (int) amount * 2);
                    w.method_14199(class_2398.field_11205, mobHit.method_23317(), mobHit.method_23318() + mobHit.method_17682() * 0.6, mobHit.method_23321(), n, 0.3, 0.4, 0.3, 0.25);
                    w.method_14199(class_2398.field_11227, mobHit.method_23317(), mobHit.method_23318() + mobHit.method_17682() * 0.7, mobHit.method_23321(), 2, 0.2, 0.2, 0.2, 0.0);
                    w.method_14199(class_2398.field_11208, mobHit.method_23317(), mobHit.method_23318() + mobHit.method_17682() * 0.8, mobHit.method_23321(), 6, 0.25, 0.3, 0.25, 0.1);
                    // 40 ticks at amplifier 0 matches the 2 seconds in the note.
                    mobHit.method_6092(new class_1293(class_1294.field_5912, 40, 0)); // 命中标记2s
                    if (amount >= 6.0F) {
                        w.method_14199(class_2398.field_29644, mobHit.method_23317(), mobHit.method_23318() + 1.0, mobHit.method_23321(), 14, 0.4, 0.5, 0.4, 0.05);
                        w.method_14199(class_2398.field_11205, mobHit.method_23317(), mobHit.method_23318() + 0.4, mobHit.method_23321(), 10, 0.5, 0.2, 0.5, 0.3);
                        w.method_8396(null, mobHit.method_24515(), class_3417.field_15016, class_3419.field_15248, 0.7f, 0.9f);
                    }
                }
            }
            if (entity instanceof class_3222 pVictim && amount >= 1.0F) {
                class_3218 w = (class_3218) pVictim.method_37908();
                // Player hit particles follow the same pattern with a cap of 16: 4 + (int) amount,
                // so 5 damage gives 9 and 12 or more gives 16.
                w.method_14199(class_2398.field_11209, pVictim.method_23317(), pVictim.method_23318() + 1.2, pVictim.method_23321(), Math.min(16, 4 + (int) amount), 0.35, 0.4, 0.35, 0.2);
                w.method_8396(null, pVictim.method_24515(), class_3417.field_15115, class_3419.field_15248, 0.8f, 0.8f);
            }
            return true;
        });

        // 玩家死亡：试炼进行中不真正死亡，回满血后结算本局
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 p) || p.method_37908().method_27983() != TRIAL_WORLD) return true;
            TrialRun run = TrialRun.get(p);
            if (!run.active) return true;
            // Health is restored and the fire is cleared before settlement, and returning false
            // cancels the death. Outside the trial dimension, or with no active run, normal death
            // proceeds.
            p.method_6033(p.method_6063()); p.method_5646();
            deathSettle(p);
            return false;
        });
        ServerPlayerEvents.AFTER_RESPAWN.register((newP, oldP, alive) -> newP.method_5682().execute(() -> {
            if (newP.method_37908().method_27983() != TRIAL_WORLD) return;
            TrialRun run = TrialRun.get(newP);
            // After a respawn in the trial dimension with a run still active, the player is sent
            // back to the current room. It runs via execute so the new player entity is fully
            // placed first.
            if (run.active) { safeEnterRoom(newP, run); tell(newP, TrialLang.tr("\u00a7d\u25c6 \u672c\u5c40\u4ecd\u5728\u8fdb\u884c\u2014\u2014\u5df2\u628a\u4f60\u9001\u56de\u5f53\u524d\u623f\u95f4\uff0c\u8fdb\u5ea6\u5168\u4fdd\u7559\u3002")); }
        }));

        // 怪死：结算（本房杀怪计数 + 经验 + 掉落）
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            class_1937 wD = entity.method_37908();
            if (!(wD instanceof class_3218) || wD.method_27983() != TRIAL_WORLD) return;
            TrialRun run = null;
            // A killed mob is claimed by the first run whose monster set still contains its UUID;
            // remove() both finds the owner and stops the same death from being counted twice.
            for (TrialRun r : TrialRun.ALL.values()) if (r.monsters.remove(entity.method_5667())) { run = r; break; }
            if (run == null) return;
            class_3218 w = (class_3218) wD;
            class_3222 p = w.method_8503().method_3760().method_14602(run.owner);
            // Kills whose run owner is offline are dropped without counting, XP or loot; the mob
            // has already been removed from the run's monster set.
            if (p == null) return;
            run.kills++;
            TrialStore.Profile prof = store(p).profile(p.method_5667());
            // 经验：普怪 +2+本房层、精英 +8、Boss +40
            String nm = entity.method_5797() == null ? "" : entity.method_5797().getString();
            // Elite detection checks the custom name against both the raw text and its translated
            // form, so it works whichever language the name was set in. A mob with no custom name
            // is treated as the empty string and never counts as elite.
            boolean eliteKill = nm.contains("精英") || nm.contains(TrialLang.tr("精英"));
            boolean kKill = run.bossId != null && entity.method_5667().equals(run.bossId);
            // XP: boss 40, elite 8, otherwise 2 plus the current round, so an ordinary kill in
            // round 3 gives 5. The boss check runs first, so a boss with an elite name still gets
            // 40.
            TrialLevels.addXp(p, kKill ? 40L : eliteKill ? 8L : 2L + run.round, kKill ? TrialLang.tr("击败Boss") : eliteKill ? TrialLang.tr("精英击杀") : "击杀");
            TrialQuests.onKill(p, run, eliteKill, kKill);
            TrialPets.onKill(p); TrialGearXp.onKill(p, w);
            w.method_14199(class_2398.field_22246, entity.method_23317(), entity.method_23318() + 0.8, entity.method_23321(), 12, 0.35, 0.4, 0.35, 0.02);
            w.method_14199(class_2398.field_11237, entity.method_23317(), entity.method_23318() + 0.5, entity.method_23321(), 16, 0.4, 0.3, 0.4, 0.02);
            w.method_8396(null, entity.method_24515(), class_3417.field_14996, class_3419.field_15251, 0.4f, 0.7f);
            dropLoot(w, run, prof, entity, p);
        });

        // 每 10 tick：进服引导 + 试炼维度玩家刷新；每 200 tick 刷新商店
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The counter advances every server tick, but everything below runs only on every 10th
            // tick; the shop refresh additionally needs ticks % 200 == 0, so it runs once per 20
            // passes.
            ticks++; if (ticks % 10 != 0) return;
            class_3218 tw = server.method_3847(TRIAL_WORLD);
            if (tw != null && ticks % 200 == 0) TrialShop.tick(tw);
            // The player list is walked for intros only while some intro is pending.
            if (!INTRO.isEmpty())
            for (class_3222 p : server.method_3760().method_14571()) {
                Intro intro = INTRO.get(p.method_5667());
                if (intro != null) { introStep(server, p, intro); }
            }
            for (class_3222 p : server.method_3760().method_14571()) {
                if (p.method_37908().method_27983() != TRIAL_WORLD) continue;
                trialPlayer(p);
            }
        });

        // 指令
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> registerCommands(dispatcher));
    }

}
