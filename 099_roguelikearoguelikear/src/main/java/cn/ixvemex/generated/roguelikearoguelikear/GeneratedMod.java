/*
 * Runs a room-by-room trial mode on the server: it registers network payloads, world and entity
 * hooks, a tick loop and the /trial command tree, and routes them into run, room, reward and
 * lobby-menu logic backed by the other Trial* helpers. Each player's current run lives in a
 * TrialRun from TrialRun.get, while lasting progress sits in a TrialStore.Profile that is saved
 * after changes, and most methods read both. Control goes from the lobby stele through beginRun
 * and enterRoom, then through the trialPlayer checks every 10 ticks that recover entry, respawn
 * monsters and detect a cleared room, then clearRoom, the gate and autoNextRoom, and after room 9
 * either continueDeeper or finishRun, with deathSettle covering a fall. Static maps keyed by
 * player UUID hold boss bars, the join-intro state and hint throttling, and the static ticks
 * counter drives every periodic check. Menus are slot arrays handed to TrialMenus.open with a
 * click callback that acts and then often closes or reopens the menu.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import static cn.ixvemex.generated.roguelikearoguelikear.TrialLang.tr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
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
import net.minecraft.class_1259;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Single initializer instance. onInitialize wires every hook, and registerCommands is the only
 * other instance method. All game state and helpers are static and shared across players through
 * UUID-keyed maps or per-player TrialRun objects.
 */
public final class GeneratedMod implements ModInitializer {
    /**
     * Namespace for the trial dimension key, the level_sync payload and the cls_atk modifier
     * check. CastSkillPayload, OpenPanelPayload and trialPlayer write the same text as a literal,
     * so renaming it means changing those literals as well.
     */
    public static final String MOD_ID = "roguelike_a_roguelike_ar";
    /**
     * Key of the trial dimension, built from MOD_ID and "trial". Every world test here compares a
     * world key against it. server.method_3847(TRIAL_WORLD) giving null is handled as the
     * dimension not being available in the join handler, introStep, beginRun and the camp and dim
     * commands.
     */
    public static final class_5321<class_1937> TRIAL_WORLD = class_5321.method_29179(class_7924.field_41223,
            class_2960.method_60655(MOD_ID, "trial"));

    /**
     * One boss bar per player UUID. bar() creates it lazily and disconnect removes it from the
     * map; trialPlayer hides it when no run is active and updateBar shows it on every pass of an
     * active run.
     */
    private static final Map<UUID, class_3213> BARS = new HashMap<>();

    // 每玩家的提示状态
    private static final class Intro {
        /**
         * Set at join to !prof.seenIntro. Only while this is true and seenIntro is still false
         * does introStep wipe the inventory and send the first-time guide instead of the short
         * return note.
         */
        final boolean fresh;
        /**
         * Incremented once per introStep call, and introStep runs once per 10 server ticks. So 240
         * tries is about 2400 ticks before the teleport retries stop, and 360 tries is about 3600
         * ticks before waiting for a missing dimension stops.
         */
        int tries;
        /**
         * Counts introStep passes that found the player near a ready camp. It is never reset, so
         * the intro ends on the third such pass even if a pass away from camp came in between.
         */
        int landed;
        /**
         * Limits the welcome text to one sending, because the teleport block in introStep runs
         * again every third try until the player lands.
         */
        boolean welcomed;
        Intro(boolean fresh) { this.fresh = fresh; }
    }
    /**
     * Players still in the join/teleport flow; having an entry is what makes the tick loop call
     * introStep. Entries leave through finishIntro, the give-up branches, a removed player, /trial
     * camp or disconnect. beginRun also adds one to pull a player back from another dimension.
     */
    private static final Map<UUID, Intro> INTRO = new HashMap<>();

    /**
     * Server tick counter, incremented on every END_SERVER_TICK and never reset. The handler
     * returns unless it is a multiple of 10, so inside trialPlayer any ticks % N check with N a
     * multiple of 10 fires once every N ticks, and ticks % 10 == 0 is always true there.
     */
    private static long ticks = 0;
    /**
     * Display names indexed by profile.autoSalvage (0..3). The openCampMenu label clamps the index
     * and cycleAutoSalvage keeps it in range with % 4. TrialLang.tr runs once when the class is
     * initialized, so these strings stay fixed while the server runs.
     */
    private static final String[] SALVAGE_NAME = {
        TrialLang.tr("关闭"), TrialLang.tr("白色"), TrialLang.tr("精良"), TrialLang.tr("暗影") };

    // —— 客户端同步：等级/职业序号（均以 VarInt 编码） ——
    public record LevelSyncPayload(int level, int classIdx) implements class_8710 {
        /**
         * Identifier MOD_ID:level_sync, registered for server-to-client play in onInitialize; that
         * registration is what lets syncLevel send it.
         */
        public static final class_8710.class_9154<LevelSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655(MOD_ID, "level_sync"));
        /**
         * Writes level and then classIdx as two VarInts. The reader builds the record from two
         * reads in the constructor argument list, which Java evaluates left to right, so read
         * order matches write order. A new field must go in the same position on both sides.
         */
        public static final class_9139<class_9129, LevelSyncPayload> CODEC =
            class_9139.method_56438((v, buf) -> {
                buf.method_10804(v.level);
                buf.method_10804(v.classIdx);
            }, buf -> new LevelSyncPayload(buf.method_10816(), buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    private static final Map<UUID, Long> LAST_HINT = new HashMap<>();

    /** 推送当前等级 + 职业序号（无职业时为 7）给客户端。 */
    public static void syncLevel(class_3222 p, int level) {
        // The class comes from the stored profile, not the live run, so a class chosen before any
        // run is reflected as soon as this is called.
        TrialStore.Profile prof = store(p).profile(p.method_5667());
        // A null or empty class name maps to 7; any other name goes through
        // TrialClasses.classIndex.
        int clsIdx = (prof.cls != null && !prof.cls.isEmpty()) ? TrialClasses.classIndex(prof.cls) : 7;
        // Both values are clamped before sending. A level of 0 or less is sent as 1, and a class
        // index outside 0..7 is pushed into range, so -1 would arrive as 0 and 9 as 7.
        ServerPlayNetworking.send(p, new LevelSyncPayload(Math.max(1, level), Math.max(0, Math.min(7, clsIdx))));
    }

    /**
     * Empty client-to-server request; its receiver in onInitialize queues castSkill for the
     * sender. The codec comes from one shared instance via method_56431, so the packet carries no
     * fields.
     */
    public record CastSkillPayload() implements class_8710 {
        public static final class_8710.class_9154<CastSkillPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar", "cast_skill"));
        public static final class_9139<class_9129, CastSkillPayload> CODEC = class_9139.method_56431(new CastSkillPayload());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Empty client-to-server request whose receiver opens TrialPanel for the sender; like
     * CastSkillPayload it carries no fields.
     */
    public record OpenPanelPayload() implements class_8710 {
        public static final class_8710.class_9154<OpenPanelPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar", "open_panel"));
        public static final class_9139<class_9129, OpenPanelPayload> CODEC = class_9139.method_56431(new OpenPanelPayload());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Runs once at mod load. Item setup comes first because later hooks create and inspect trial
     * items. Each client-to-server payload type is registered with PayloadTypeRegistry before its
     * global receiver, and the level sync type is registered for the server-to-client direction.
     */
    @Override public void onInitialize() {
        TrialItems.init(); TrialModItems.init(); TrialModItems.initArmorSetsAndTrinkets();

        // 技能施放（R）
        PayloadTypeRegistry.playC2S().register(CastSkillPayload.ID, CastSkillPayload.CODEC);
        // Receivers hand off to the private helpers at the end of the class, which pass the real
        // work to ctx.server().execute.
        ServerPlayNetworking.registerGlobalReceiver(CastSkillPayload.ID, (payload, ctx) -> _lambda$onInitialize$1(payload, ctx));

        // 个人面板（P）：C2S 触发 + S2C 等级同步
        PayloadTypeRegistry.playC2S().register(OpenPanelPayload.ID, OpenPanelPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(OpenPanelPayload.ID, (payload, ctx) -> _lambda$onInitialize$3(payload, ctx));
        // Without this registration, ServerPlayNetworking.send in syncLevel would have no
        // registered type for the level payload.
        PayloadTypeRegistry.playS2C().register(LevelSyncPayload.ID, LevelSyncPayload.CODEC);

        // 进服：欢迎回大厅，或登记引导并送往试炼地图
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            // The whole join routine is handed to server.execute rather than run inline in the
            // connection callback.
            class_3222 p = handler.field_14140;
            TrialStore store = store(server);
            TrialStore.Profile prof = store.profile(p.method_5667());
            class_3218 trial = server.method_3847(TRIAL_WORLD);
            // Quests are initialized on the profile before anything else reads it, as beginRun
            // also does.
            TrialQuests.ensure(prof);
            // 上线时把背包里的金币物品折算进金币余额
            int swept = 0;
            // Walks every inventory slot. Each coin stack adds its count to swept and its slot is
            // emptied, so coin items do not stay in the inventory across a login. Stacks of 12 and
            // 5 coins, for example, add 17 to the balance.
            for (int i = 0; i < p.method_31548().method_5439(); i++) {
                class_1799 s = p.method_31548().method_5438(i);
                if (!s.method_7960() && TrialItems.isCoin(s)) { swept += s.method_7947(); p.method_31548().method_5447(i, class_1799.field_8037); }
            }
            // The inventory is marked changed only when something was removed.
            if (swept > 0) { TrialItems.addCoins(p, swept); p.method_31548().method_5431(); }
            // Passive attributes, the level sync and the coin HUD are refreshed only when the
            // trial world is loaded.
            if (trial != null) { TrialLevels.applyLevelPassives(p); TrialSkills.applyTreePassives(p); TrialPets.applyPetPassives(p); syncLevel(p, TrialLevels.levelOf(prof)); TrialHud.pushCoins(p); }
            // 已在试炼维度且大厅就绪：在大厅或本局进行中则直接欢迎，否则送回大厅
            if (trial != null && p.method_37908().method_27983() == TRIAL_WORLD && TrialWorld.campReady(trial)) {
                // Being in the trial world at a ready camp already counts as having seen the
                // intro, so later joins enqueue a non-fresh intro.
                if (!prof.seenIntro) { prof.seenIntro = true; store.save(); }
                // In the trial world but with no active run and not near camp: a non-fresh intro
                // entry makes introStep teleport the player to the lobby, and the full welcome
                // banner is skipped.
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
            // Every remaining case (another dimension, trial world not loaded, or camp not ready)
            // enters the intro flow. fresh is true only for profiles that have not seen the intro,
            // and with the trial world missing introStep just keeps reporting that.
            INTRO.put(p.method_5667(), new Intro(!prof.seenIntro));
            tell(p, "\u00a75\u2726 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2726");
            tell(p, TrialLang.tr("\u00a76\u00a7l  \u8bd5\u70bc\u4e4b\u5730 \u00b7 The Trial of Endless Depths\u00a7r"));
            tell(p, TrialLang.tr("\u00a77  \u6df1\u6e0a\u5728\u53ec\u5524\u2014\u2014\u4ece\u8fd9\u91cc\u5f00\u59cb\uff0c\u6bcf\u4e00\u95f4\u623f\u90fd\u662f\u4e00\u591c\u751f\u6b7b\u3002"));
            tell(p, TrialLang.tr("\u00a77  \u6b63\u5728\u628a\u4f60\u9001\u5165\u9ed1\u6697\u5927\u5385\u2026\u2026\u5982\u679c\u51e0\u79d2\u5185\u6ca1\u52a8\u9759\uff0c"));
            tell(p, TrialLang.tr("\u00a77  \u5c4f\u5e55\u4f1a\u663e\u793a\u5177\u4f53\u539f\u56e0\u3002\u7a33\u4f4f\uff0c\u8bd5\u70bc\u8005\u3002"));
            tell(p, "\u00a75\u2726 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2726");
        }));
        // Only the boss-bar and intro entries of the leaving player are removed here; the run
        // object is left as it is.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> { BARS.remove(handler.field_14140.method_5667()); INTRO.remove(handler.field_14140.method_5667()); });

        // 方块交互：右键大厅设施或房间里的特殊方块 = 开菜单 / 推进
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only players clicking in the trial dimension are handled. Everything else gets
            // field_5811, which is also the result for clicks that match none of the checks below,
            // while handled clicks return field_5812.
            if (!(player instanceof class_3222 p) || world.method_27983() != TRIAL_WORLD) return class_1269.field_5811;
            class_2338 hp = hit.method_17777();
            TrialRun bRun = TrialRun.get(p); TrialStore bStore = store(p);
            // Fixed lobby positions from TrialWorld are tested first and return at once, so a
            // run-specific position equal to one of them would never be reached.
            if (hp.equals(TrialWorld.STELE)) { openCampMenu(p, bRun, bStore); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.FUSION)) { openFusionMenu(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.GUILD)) { openClassHall(p, bRun, bStore); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.SELLER)) { openSeller(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.TRASH)) { burnHand(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.SACRIFICE)) { TrialSacrifice.openMenu(p); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.PETBED)) { TrialPets.openMenu(p); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.GAMBLE)) { openGamble(p, bRun); return class_1269.field_5812; }
            if (hp.equals(TrialWorld.BREW)) { openBrewMenu(p, bRun); return class_1269.field_5812; }
            // The positions below belong to the current run and are null when the room has none,
            // hence the null checks before equals.
            TrialRun run = bRun;
            if (run.sacrificePos != null && hp.equals(run.sacrificePos)) { TrialSacrifice.openMenu(p); return class_1269.field_5812; }
            // The hidden chest opens once. openSecretChest sets chestOpened and overwrites the
            // block, and autoNextRoom clears both chestPos and the flag for the next room.
            if (run.chestPos != null && hp.equals(run.chestPos)
                    && !run.chestOpened) { openSecretChest(p, run, bStore.profile(p.method_5667())); return class_1269.field_5812; }
            // 前任墓：右键收下遗产
            if (run.gravePos != null && !run.graveLooted && (hp.equals(run.gravePos) || hp.equals(run.gravePos.method_10074()))) {
                // The flag is set before the coins are paid, so a second click on the grave fails
                // the guard. Besides gravePos itself, the position given by
                // gravePos.method_10074() is accepted.
                run.graveLooted = true;
                TrialItems.addCoins(p, run.graveCoins);
                tell(p, TrialLang.tr("\u00a75[\u524d\u4efb\u8bd5\u70bc\u8005] \u00a7f\u4f60\u6536\u4e0b\u4e86\u4ed6\u7559\u4e0b\u7684 \u00a76") + run.graveCoins + TrialLang.tr(" \u91d1\u5e01\u00a7f\u9057\u4ea7\u2014\u2014") + TrialLang.tr("\u613f\u4f60\u5728\u6df1\u6e0a\u91cc\u66ff\u4ed6\u8d70\u5f97\u66f4\u8fdc\u3002"));
                p.method_51469().method_8396(null, hp, class_3417.field_14793.comp_349(), class_3419.field_15248, 1f, 0.7f);
                return class_1269.field_5812;
            }
            // 房间门：进入下一房
            if (run.awaitNext && run.gatePos != null && hp.equals(run.gatePos)) {
                // The gate only responds while clearRoom has set awaitNext. The open screen is
                // closed before autoNextRoom rebuilds and teleports.
                p.method_7346(); autoNextRoom(p, run); return class_1269.field_5812;
            }
            // Boss 房出口：继续深入 / 结束本局
            if (run.bossNextPos != null && hp.equals(run.bossNextPos)) {
                // Both boss exits are nulled before acting, so once one is chosen neither can be
                // clicked again. openBossPortals stored y = 65 only, so the upper block of each
                // two-tall gate does not match.
                p.method_7346(); run.bossNextPos=null; run.bossLeavePos=null; continueDeeper(p, run, bStore); return class_1269.field_5812;
            }
            if (run.bossLeavePos != null && hp.equals(run.bossLeavePos)) {
                p.method_7346(); run.bossNextPos=null; run.bossLeavePos=null; finishRun(p, bStore); return class_1269.field_5812;
            }
            // 房间祭坛：奖励 / 宝库
            if (run.altarPos != null && hp.equals(run.altarPos)) {
                // An altar opens its three-choice menu until a choice sets rewardTaken; later
                // clicks only get a message. Any other altar kind falls through to field_5811.
                if ("奖励".equals(run.altarKind)) { if (!run.rewardTaken) openRewardMenu(p, run, bStore.profile(p.method_5667())); else tell(p, TrialLang.tr("\u00a77\u672c\u6b21\u5956\u52b1\u5df2\u7ecf\u9886\u53d6\u8fc7\u4e86\uff0c\u7ee7\u7eed\u63a8\u8fdb\u5427\u3002")); return class_1269.field_5812; }
                else if ("宝库".equals(run.altarKind)) { if (!run.rewardTaken) openVaultMenu(p, run, bStore.profile(p.method_5667())); else tell(p, TrialLang.tr("\u00a77\u8fd9\u4e2a\u5b9d\u5e93\u5df2\u7ecf\u5f00\u8fc7\u4e86\u3002")); return class_1269.field_5812; }
            }
            return class_1269.field_5811;
        });

        // 攻击怪物：大厅内禁止交战，否则记一次连击命中
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (!(player instanceof class_3222 )) return class_1269.field_5811;
            // Only attacks by server players on class_1308 entities in the trial dimension are
            // handled; every other attack gets field_5811 untouched.
            if (world.method_27983() != TRIAL_WORLD || !(entity instanceof class_1308 mob)) return class_1269.field_5811;
            class_3222 sp = (class_3222) player;
            // Near the camp the swing is refused with field_5814 and a safe-zone message.
            // ALLOW_DAMAGE below applies the same rule to damage that does not come through this
            // callback.
            if (TrialWorld.nearCamp(sp)) {
                tell(sp, TrialLang.tr("\u00a77\u5927\u5385\u662f\u5b89\u5168\u533a\u3002\u70b9\u8d77\u70b9\u77f3\u7891\u7684\u201c\u5f00\u59cb\u8bd5\u70bc\u201d\u4f1a\u76f4\u63a5\u628a\u4f60\u4f20\u9001\u8fdb\u623f\u95f4\u3002"));
                return class_1269.field_5814;
            }
            // Combo hits are recorded only for attacks made outside the camp.
            TrialCombo.onHit(sp, (class_3218) world, mob);
            return class_1269.field_5811;
        });
        // 试炼维度伤害：大厅为安全区，其余伤害附带命中反馈
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            class_1937 wAllow = entity.method_37908();
            // Damage outside the trial dimension is never altered.
            if (!(wAllow instanceof class_3218) || wAllow.method_27983() != TRIAL_WORLD) return true;
            // A player near camp takes no damage whose source's method_5529() is a class_1308.
            // Damage from any other source still goes through.
            if (entity instanceof class_3222 pAllow && TrialWorld.nearCamp(pAllow)) {
                class_1297 a = source.method_5529();
                if (a instanceof class_1308) return false; // 大厅里怪伤不到人
            }
            // 怪挨打：命中粒子与音效反馈
            if (entity instanceof class_1308 mobHit) {
                class_1297 a = source.method_5529();
                // The reverse rule: a class_1308 hit by a player standing near camp takes no
                // damage.
                if (a instanceof class_3222 atk && TrialWorld.nearCamp(atk)) return false; // 大厅里不准打怪
                // Hit feedback is only for player-caused hits of at least 1 point. It adds
                // particles, a sound and a 40-tick effect, and never changes the amount.
                if (a instanceof class_3222 && amount >= 1.0F) {
                    class_3218 w = (class_3218) mobHit.method_37908();
                    // Particle count grows with damage and is capped. The cast applies to amount
                    // before doubling, so 5.7 damage gives 10 + 5*2 = 20 particles, and 8 damage
                    // would give 26, capped to 24.
                    int n = Math.min(24, 10 + (int) amount * 2);
                    w.method_14199(class_2398.field_11205, mobHit.method_23317(), mobHit.method_23318() + mobHit.method_17682() * 0.6, mobHit.method_23321(), n, 0.3, 0.4, 0.3, 0.25);
                    w.method_14199(class_2398.field_11227, mobHit.method_23317(), mobHit.method_23318() + mobHit.method_17682() * 0.7, mobHit.method_23321(), 2, 0.2, 0.2, 0.2, 0.0);
                    w.method_14199(class_2398.field_11208, mobHit.method_23317(), mobHit.method_23318() + mobHit.method_17682() * 0.8, mobHit.method_23321(), 6, 0.25, 0.3, 0.25, 0.1);
                    mobHit.method_6092(new class_1293(class_1294.field_5912, 40, 0)); // 命中标记2s
                    // Hits of 6 or more add a second burst and a sound.
                    if (amount >= 6.0F) {
                        w.method_14199(class_2398.field_29644, mobHit.method_23317(), mobHit.method_23318() + 1.0, mobHit.method_23321(), 14, 0.4, 0.5, 0.4, 0.05);
                        w.method_14199(class_2398.field_11205, mobHit.method_23317(), mobHit.method_23318() + 0.4, mobHit.method_23321(), 10, 0.5, 0.2, 0.5, 0.3);
                        w.method_8396(null, mobHit.method_24515(), class_3417.field_15016, class_3419.field_15248, 0.7f, 0.9f);
                    }
                }
            }
            // Player victims of 1+ damage get their own burst of min(16, 4 + (int) amount)
            // particles; 7.5 damage gives 11.
            if (entity instanceof class_3222 pVictim && amount >= 1.0F) {
                class_3218 w = (class_3218) pVictim.method_37908();
                w.method_14199(class_2398.field_11209, pVictim.method_23317(), pVictim.method_23318() + 1.2, pVictim.method_23321(), Math.min(16, 4 + (int) amount), 0.35, 0.4, 0.35, 0.2);
                w.method_8396(null, pVictim.method_24515(), class_3417.field_15115, class_3419.field_15248, 0.8f, 0.8f);
            }
            // Reaching here always allows the damage; the branches above only add effects.
            return true;
        });

        // 玩家死亡：试炼进行中不真正死亡，回满血后结算本局
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Only players in the trial dimension can have a death cancelled here.
            if (!(entity instanceof class_3222 p) || p.method_37908().method_27983() != TRIAL_WORLD) return true;
            TrialRun run = TrialRun.get(p);
            // Without an active run the normal death proceeds.
            if (!run.active) return true;
            // Health is set to the max value before the death is cancelled, so the player does not
            // stay at zero. deathSettle then ends the run and moves them to camp.
            p.method_6033(p.method_6063()); p.method_5646();
            deathSettle(p);
            return false;
        });
        ServerPlayerEvents.AFTER_RESPAWN.register((newP, oldP, alive) -> newP.method_5682().execute(() -> {
            // After a respawn in the trial dimension, an active run sends the player back into its
            // current room through safeEnterRoom. The work is handed to the server's execute
            // queue.
            if (newP.method_37908().method_27983() != TRIAL_WORLD) return;
            TrialRun run = TrialRun.get(newP);
            if (run.active) { safeEnterRoom(newP, run); tell(newP, TrialLang.tr("\u00a7d\u25c6 \u672c\u5c40\u4ecd\u5728\u8fdb\u884c\u2014\u2014\u5df2\u628a\u4f60\u9001\u56de\u5f53\u524d\u623f\u95f4\uff0c\u8fdb\u5ea6\u5168\u4fdd\u7559\u3002")); }
        }));

        // 怪死：结算（本房杀怪计数 + 经验 + 掉落）
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            class_1937 wD = entity.method_37908();
            if (!(wD instanceof class_3218) || wD.method_27983() != TRIAL_WORLD) return;
            TrialRun run = null;
            // Each dead entity's UUID is looked up across every run, and the first run whose
            // monster set held it claims the kill. That removal is what lets trialPlayer later see
            // an empty set and clear the room.
            for (TrialRun r : TrialRun.ALL.values()) if (r.monsters.remove(entity.method_5667())) { run = r; break; }
            if (run == null) return;
            class_3218 w = (class_3218) wD;
            // The owner is found through the player manager. If they are offline nothing is
            // credited, though the monster has already been removed from the run.
            class_3222 p = w.method_8503().method_3760().method_14602(run.owner);
            if (p == null) return;
            run.kills++;
            TrialStore.Profile prof = store(p).profile(p.method_5667());
            // 经验：普怪 +2+本房层、精英 +8、Boss +40
            String nm = entity.method_5797() == null ? "" : entity.method_5797().getString();
            // Elite status comes only from the custom name containing the marker. It is checked
            // both raw and through TrialLang, so a translated name still matches.
            boolean eliteKill = nm.contains("精英") || nm.contains(TrialLang.tr("精英"));
            // The boss is identified by UUID, not by name.
            boolean kKill = run.bossId != null && entity.method_5667().equals(run.bossId);
            // XP is 40 for the boss, 8 for an elite and otherwise 2 + round, e.g. 5 in round 3.
            // The boss value wins if a boss also carries the elite marker.
            TrialLevels.addXp(p, kKill ? 40L : eliteKill ? 8L : 2L + run.round, kKill ? TrialLang.tr("击败Boss") : eliteKill ? TrialLang.tr("精英击杀") : "击杀");
            TrialQuests.onKill(p, run, eliteKill, kKill);
            TrialPets.onKill(p); TrialGearXp.onKill(p, w);
            w.method_14199(class_2398.field_22246, entity.method_23317(), entity.method_23318() + 0.8, entity.method_23321(), 12, 0.35, 0.4, 0.35, 0.02);
            w.method_14199(class_2398.field_11237, entity.method_23317(), entity.method_23318() + 0.5, entity.method_23321(), 16, 0.4, 0.3, 0.4, 0.02);
            w.method_8396(null, entity.method_24515(), class_3417.field_14996, class_3419.field_15251, 0.4f, 0.7f);
            // Loot comes last, after quests, pets and gear XP have seen the kill.
            dropLoot(w, run, prof, entity, p);
        });

        // 每 10 tick：进服引导 + 试炼维度玩家刷新；每 200 tick 刷新商店
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Everything after this runs once per 10 ticks.
            ticks++; if (ticks % 10 != 0) return;
            class_3218 tw = server.method_3847(TRIAL_WORLD);
            // The shop ticks every 200 ticks, and only while the trial world exists.
            if (tw != null && ticks % 200 == 0) TrialShop.tick(tw);
            // The intro loop is skipped entirely when nobody is in the flow.
            if (!INTRO.isEmpty())
            for (class_3222 p : server.method_3760().method_14571()) {
                Intro intro = INTRO.get(p.method_5667());
                // introStep may remove this player's INTRO entry. Because the loop walks the
                // player list rather than the map, that removal does not disturb the iteration.
                if (intro != null) { introStep(server, p, intro); }
            }
            // Run upkeep happens only for players currently in the trial dimension; a run whose
            // player is elsewhere waits until they return.
            for (class_3222 p : server.method_3760().method_14571()) {
                if (p.method_37908().method_27983() != TRIAL_WORLD) continue;
                trialPlayer(p);
            }
        });

        // 指令
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> registerCommands(dispatcher));
    }

    /** 把玩家送进大厅：维度没加载就提示，落地稳定后结束；否则每3次尝试重建营地并传送。 */
    private static void introStep(MinecraftServer server, class_3222 p, Intro in) {
        // Counted first, so every threshold below includes the current pass.
        in.tries++;
        // When method_31481() returns true, the entry is dropped and nothing else is attempted.
        if (p.method_31481()) {
            INTRO.remove(p.method_5667());
            return;
        }
        class_3218 trial = server.method_3847(TRIAL_WORLD);
        // No trial world: the explanation is sent on tries 1, 7, 13 and so on, once per 60 ticks.
        // After try 360 the entry is dropped.
        if (trial == null) {
            if (in.tries % 6 == 1) {
                tell(p, TrialLang.tr("\u00a7c[\u8bd5\u70bc\u4e4b\u5730] \u8bd5\u70bc\u7ef4\u5ea6\u6ca1\u80fd\u52a0\u8f7d\u51fa\u6765\u3002\u00a77\u5e38\u89c1\u539f\u56e0\uff1a\u2460 mods \u91cc\u540c\u65f6\u653e\u4e86\u65b0\u65e7\u4e24\u4e2a\u7248\u672c\u7684 jar\uff0c")
                        + TrialLang.tr("\u5220\u6389\u65e7\u7248\u53ea\u7559\u6700\u65b0\u4e00\u4efd\uff1b\u2461 \u4e16\u754c\u7684\u6570\u636e\u5305\u91cc roguelike \u7684\u5305\u88ab\u7981\u7528\u4e86\uff08Esc\u2192\u7f16\u8f91\u4e16\u754c\u2192\u6570\u636e\u5305\uff0c\u628a\u5b83\u91cd\u65b0\u542f\u7528\uff09\uff1b")
                        + TrialLang.tr("\u2462 Fabric API \u7248\u672c\u4e0d\u5339\u914d\u3002\u5904\u7406\u540e\u91cd\u65b0\u8fdb\u5165\u4e16\u754c\u5373\u53ef\u3002"));
            }
            if (in.tries > 360) INTRO.remove(p.method_5667());
            return;
        }
        // 已在营地且营地就绪：连续确认几次后结束流程
        if (p.method_37908().method_27983() == TRIAL_WORLD && TrialWorld.nearCamp(p) && TrialWorld.campReady(trial)) {
            // Post-increment. Passes that find landed at 0 and 1 only count; the pass that finds 2
            // finishes, so three passes at a ready camp are needed.
            if (in.landed++ >= 2) finishIntro(server, p, in);
            return;
        }
        // After 240 tries the automatic teleport stops for good; the message points to /trial camp
        // as the manual path.
        if (in.tries > 240) {
            tell(p, TrialLang.tr("\u00a7c[\u8bd5\u70bc\u4e4b\u5730] \u591a\u6b21\u5c1d\u8bd5\u4ecd\u65e0\u6cd5\u628a\u4f60\u9001\u5165\u5927\u5385\uff0c\u81ea\u52a8\u91cd\u8bd5\u5df2\u505c\u6b62\u3002\u8bf7\u622a\u56fe\u8fd9\u6bb5\u63d0\u793a\u8054\u7cfb\u4f5c\u8005\uff0c\u6216\u8bd5\u4e00\u6b21 \u00a7d/trial camp\u00a7r\u3002"));
            INTRO.remove(p.method_5667());
            return;
        }
        // Rebuild-and-teleport runs on tries 3, 6, 9 and so on, every 30 ticks. Other passes just
        // wait for the last teleport to take effect.
        if (in.tries > 2 && in.tries % 3 == 0) {
            try {
                TrialStore store = store(server);
                TrialStore.Profile prof = store.profile(p.method_5667());
                // Camp chunks are loaded first. If campReady still fails, the full camp is built,
                // and if that still fails only the core is placed.
                TrialWorld.ensureCampLoaded(trial);
                if (!TrialWorld.campReady(trial)) {
                    TrialWorld.buildCamp(trial);
                    if (!TrialWorld.campReady(trial)) TrialWorld.ensureCampCore(trial);
                }
                // For a fresh profile the inventory is wiped on every attempt until finishIntro
                // records seenIntro. The guide text is sent only once, through welcomed.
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
                // Spawn is set at (0, 65, 9) in the trial dimension and the player is placed at
                // the block centre (0.5, 65, 9.5) with yaw 180. finishRun, deathSettle and /trial
                // camp use the same spot.
                p.method_14251(trial, 0.5, 65.0, 9.5, 180.0F, 0.0F);
            } catch (Throwable t) {
                // Failures reach the player at most once per 60 ticks but are always logged with a
                // stack trace. The entry stays, so later passes keep retrying.
                if (in.tries % 6 == 1) {
                    tell(p, TrialLang.tr("\u00a7c[\u8bd5\u70bc\u4e4b\u5730] \u5927\u5385\u521d\u59cb\u5316\u51fa\u9519\uff1a")
                            + t.getClass().getSimpleName()
                            + TrialLang.tr(" \u00a77\uff08\u6e38\u620f\u65e5\u5fd7\u91cc\u6709\u5b8c\u6574\u5806\u6808\uff0c\u6a21\u7ec4\u4f1a\u81ea\u52a8\u7ee7\u7eed\u91cd\u8bd5\uff09"));
                }
                System.err.println("[RoguelikeTrial] camp init failed (auto-retrying)");
                t.printStackTrace();
                // A last attempt to place the camp core. Its own failure is swallowed so the next
                // retry still happens.
                if (trial != null) {
                    try {
                        TrialWorld.ensureCampCore(trial);
                    } catch (Throwable e) {}
                }
            }
            // Every retry pass ends here whether or not it worked; success is judged on a later
            // pass by the landed check.
            return;
        }
    }

    /** 结束进入大厅流程，首次进入时记下已看过引导。 */
    private static void finishIntro(MinecraftServer server, class_3222 p, Intro in) {
        // The entry is removed first so the tick loop stops calling introStep for this player.
        INTRO.remove(p.method_5667());
        TrialStore store = store(server);
        TrialStore.Profile prof = store.profile(p.method_5667());
        // The store is saved only when the flag actually changes.
        if (!prof.seenIntro) {
            prof.seenIntro = true;
            store.save();
        }
    }

    /**
     * Run upkeep for one player in the trial dimension, called every 10 ticks. Checks keyed off
     * ticks come first: passives every 60, gear rules every 20, wear lore every 100. Then come
     * boss logic, entry recovery (which ends the pass early), combat-room recovery, the
     * cleared-room check, skill-cooldown messages, ambient particles, the boss bar and the
     * action-bar status.
     */
    private static void trialPlayer(class_3222 p) {
        TrialRun run = TrialRun.get(p);
        if (!run.active) {
            // Without an active run the bar is hidden and nothing else is checked.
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
            if (!prof.cls.isEmpty() && !p.method_5996(class_5134.field_23721).method_6196(class_2960.method_60655("roguelike_a_roguelike_ar", "cls_atk")))
                TrialClasses.applyPassives(p, run);
        }
        // 每20tick：装备限制 + 等级不足的装备收回背包
        if (ticks % 20 == 0) {
            // TrialEquip.enforce gets class index 7 when no class is chosen, the same default
            // syncLevel uses. It returns a message or null.
            String charmMsg = TrialEquip.enforce(p, prof.cls.isEmpty() ? 7 : TrialClasses.classIndex(prof.cls));
            if (charmMsg != null) tellOnce(p, charmMsg);
            List<String> zf = new ArrayList<>();
            for (class_1304 es : class_1304.values()) {
                class_1799 st = p.method_6118(es);
                // Trial gear whose required level is above the profile level is unequipped. A copy
                // goes to the inventory, the slot is emptied, and the name is still read from st
                // afterwards.
                if (!st.method_7960() && TrialItems.isGear(st) && TrialItems.reqLevel(st) > prof.level) {
                    p.method_31548().method_7398(st.method_7972()); p.method_5673(es, class_1799.field_8037);
                    p.method_31548().method_5431(); zf.add(st.method_7964().getString() + TrialLang.tr("（需Lv.") + TrialItems.reqLevel(st) + "）");
                }
            }
            // All removed items are reported in one hint. tellOnce drops it if another hint went
            // out in the last 100 ticks.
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
            // The bounds allow a margin: |x| up to halfWidth + 2, and z from roomZ - 1 to roomZ +
            // roomLength + 1. With half width 6, roomZ 100 and length 30, that is |x| <= 8 and 99
            // <= z <= 131.
            boolean inside = Math.abs(p.method_23317()) <= hx + 2 && p.method_23321() >= rz - 1 && p.method_23321() <= rz + rl + 1;
            if (!inside) {
                // Leaving the room puts the player back at its entry. Because of the else-if, no
                // respawn check runs on that pass.
                p.method_14251(w, TrialWorld.entryX(run), 65.0, TrialWorld.entryZ(run), 0f, 0f);
                p.method_7353(class_2561.method_43470(TrialLang.tr("§7◆ 传送校准：已回到房间入口")), true);
            }
            // 没有怪且已到检查时间 = 补刷怪物或Boss
            else if (run.monsters.isEmpty() && run.round > 0 && w.method_8510() > run.spawnCheckAt) {
                // With an empty room, round above 0 and spawnCheckAt passed, rooms before 9 get
                // min(6, 3 + round) monsters: 5 in round 2, 6 from round 3 on. Room 9 gets a boss
                // again only if bossId is null.
                if (run.room < 9) TrialWorld.spawnWave(w, run, p, Math.min(6, 3 + run.round), false);
                else if (run.bossId == null) TrialBosses.spawnBoss(w, run, p);
                // The next respawn check is pushed 600 ticks ahead.
                run.spawnCheckAt = w.method_8510() + 600;
                p.method_7353(class_2561.method_43470(TrialLang.tr("§7◆ 补怪：敌人已重新生成")), true);
            }
        }
        // 怪空了 = 清房；奖励房/宝库未领奖前不结算
        boolean nu = ah && !run.rewardTaken;
        if (run.roomStarted && !run.roomCleared && run.monsters.isEmpty() && !nu) {
            // clearRoom sets roomCleared first, so this fires once per room.
            clearRoom(p, run, prof, store);
        }
        // 战后休整：每100tick提示右键传送门进入下一间
        if (run.awaitNext && ticks % 100 == 0 && run.gatePos != null) {
            // While the run waits at the gate, the hint repeats every 100 ticks.
            p.method_7353(class_2561.method_43470(TrialLang.tr("§7战后休整中 §6◆§f 右键紫水晶之门，随时进入下一间")), true);
        }
        // 技能冷却：最后3s操作栏闪烁提示，就绪时通知一次
        if (run.roomStarted && !run.roomCleared) {
            // Remaining cooldown in ticks, never negative.
            long cd = Math.max(0, run.skillReadyAt - w.method_8510());
            // Flashes during the last 60 ticks. Since the pass runs every 10 ticks, cd drops by 10
            // between messages.
            if (cd > 0 && cd <= 60 && ticks % 10 == 0) {
                // The colour alternates with the tens digit: cd 55 gives 5 (odd, "§6"), cd 45
                // gives 4 (even, "§c"). The shown seconds are cd / 20 + 1, so 45 shows 3s.
                String fl = (cd / 10) % 2 == 0 ? "§c⚡" : "§6⚡";
                p.method_7353(class_2561.method_43470(fl + TrialLang.tr(" 技能冷却 ") + (cd / 20 + 1) + "s " + fl), true);
            } else if (cd == 0 && !run.skillAnnounced) {
                // The ready notice plays once. The flag is reset whenever the player is not in an
                // uncleared room, so it fires again in the next room.
                run.skillAnnounced = true;
                p.method_7353(class_2561.method_43470(TrialLang.tr("§a§l技能就绪！§r§d按 R 键释放")), true);
                w.method_8396(null, p.method_24515(), class_3417.field_14725.comp_349(), class_3419.field_15248, 0.8f, 1.6f);
            }
        } else run.skillAnnounced = false;
        // ===== 环境：房间内装饰粒子 =====
        if (run.roomStarted && !run.roomCleared) {
            int rz = TrialWorld.roomZ(run), rlen = TrialWorld.roomLength(run);
            // Ambient particles over the room centre every 200 ticks, spread by 70% of the half
            // width and 35% of the length.
            if (ticks % 200 == 0) w.method_14199(class_2398.field_22247, 0.5, 66, rz + rlen / 2.0, 14, TrialWorld.halfWidth(run) * 0.7, 2, rlen * 0.35, 0.01);
            // Room 9 adds particles every 120 ticks near its far end (rz + rlen - 8) and its
            // centre.
            if (run.room == 9 && ticks % 120 == 0) { // Boss房额外粒子
                w.method_14199(class_2398.field_23114, 0.5, 66, rz + rlen - 8, 10, 3.0, 0.5, 1.5, 0.01);
                w.method_14199(class_2398.field_38002, 0.5, 66, rz + rlen / 2.0, 6, 4.0, 0.3, 3.0, 0.005);
            }
        } else if (ticks % 240 == 0) {           // 房间外：大厅粒子
            // Outside a running room, lobby particles appear every 240 ticks at fixed coordinates.
            w.method_14199(class_2398.field_17430, 0.5, 66, 14, 1, 0, 0.05, 0, 0.01);
            w.method_14199(class_2398.field_11207, 0.5, 70, 3, 8, 4.0, 2.0, 4.0, 0.005);
        }
        // The bar is updated on every pass of an active run.
        updateBar(p, run);
        // ===== 操作栏状态：轮次/房间/路线/敌人/职业/技能 =====
        if (ticks % 40 == 0 && run.roomStarted && !run.roomCleared) {
            String cls = prof.cls.isEmpty() ? TrialLang.tr("无职业") : prof.cls;
            long cd = Math.max(0, run.skillReadyAt - w.method_8510());
            // Every 40 ticks: round, room of 9, route, enemies left, class, and skill cooldown in
            // seconds rounded up the same way as the flash above.
            p.method_7353(class_2561.method_43470(TrialLang.tr("§5第") + run.round + TrialLang.tr("轮 §f") + run.room + "/9 " + TrialLang.tr(run.route) + TrialLang.tr(" §7| 敌人 ") + run.monsters.size() + TrialLang.tr(" §7| 职业 ") + cls + (cd > 0 ? TrialLang.tr(" §7| 技能 ") + (cd / 20 + 1) + "s" : TrialLang.tr(" §7| 技能就绪·按 R 释放"))), true);
        }
    }

    /**
     * Enters run.room of run.round. It resets per-room flags and the checkpoint, loads the room,
     * teleports the player, and removes leftover mobs before populating the room by route. Room 9
     * is checked before the route, so it is always a boss room. Routes "奖励" and "宝库" spawn nothing
     * and rely on their altar; "诅咒" sets cursed and spawns a wave; any other route spawns a wave,
     * with elites only for "精英".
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
        // Mobs left in the room are removed after the player arrives and before the new spawn.
        TrialWorld.clearRoomMobs(w, run);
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
            // Cursed wave is 5 + 2*round + room/2 + 2, capped at 14; round 1 room 4 gives 5 + 2 +
            // 2 + 2 = 11.
            int n = Math.min(14, 5 + run.round * 2 + run.room / 2 + 2);
            TrialWorld.spawnWave(w, run, p, n, false);
            tell(p, TrialLang.tr("§c§l◆ 诅咒房间§r§7——敌强+15%，战利品双倍。击败全部 ") + n + TrialLang.tr(" 名敌人"));
        } else {
            boolean elite = "精英".equals(run.route);
            // Normal wave is 5 + 2*round + room/2, plus 3 for elite rooms, capped at 14. Round 1
            // room 3 gives 5 + 2 + 1 = 8; round 2 room 5 elite gives 5 + 4 + 2 + 3 = 14.
            int n = Math.min(14, 5 + run.round * 2 + run.room / 2 + (elite ? 3 : 0));
            TrialWorld.spawnWave(w, run, p, n, elite);
            tell(p, TrialLang.tr("§a◆ 第") + run.room + TrialLang.tr("房间 · ") + TrialLang.tr(run.route) + TrialLang.tr("§7——击败全部 ") + n + TrialLang.tr(" 名敌人"));
        }
    }

    /**
     * Called once per room by trialPlayer when its monsters are gone. It grants clear XP and quest
     * progress and pays any elite-challenge and fast-clear bonuses. Rooms 1-8 then get normal
     * rewards and open the next gate; room 9 gets boss rewards, saves bestRound and opens the two
     * exit portals.
     */
    private static void clearRoom(class_3222 p, TrialRun run, TrialStore.Profile prof, TrialStore store) {
        // Set first so the next trialPlayer pass cannot clear the room twice.
        run.roomCleared = true;
        class_3218 w = p.method_51469();
        TrialWorld.sweepDecorDrops(w, run);
        // Whole seconds since roomStartAt: 620 ticks give 31 s, which misses a 30 s target. A
        // clear under 1 s rounds to 0 and does not count as fast.
        int usedSec = (int) Math.max(0L, (w.method_8510() - run.roomStartAt) / 20L);
        int targetSec = run.room == 9 ? 120 : 30; // Boss 2分钟，普通房间30秒
        boolean fastClear = usedSec <= targetSec && usedSec > 0;
        // Clear XP is 5 + 2*round, e.g. 11 in round 3.
        TrialLevels.addXp(p, 5L + run.round * 2L, "清房");
        TrialQuests.onRoom(p, run);
        // Particle burst on clearing the room
        w.method_14199(class_2398.field_11207, p.method_23317(), p.method_23318() + 2.0, p.method_23321(), 80, 3.0, 1.5, 3.0, 0.05);
        w.method_14199(class_2398.field_11248, p.method_23317(), p.method_23318() + 2.0, p.method_23321(), 40, 2.5, 1.2, 2.5, 0.1);
        w.method_8396(null, p.method_24515(), class_3417.field_15195, class_3419.field_15248, 0.7f, 1.0f);
        // The elite-challenge flag from openRewardMenu is used up here: one crystal and gear one
        // tier above tierFor, capped at 4.
        if (run.eliteChallenge) {
            run.eliteChallenge = false;
            give(p, TrialItems.crystal(1));
            give(p, TrialItems.gear(new Random(), Math.min(4, tierFor(run, prof) + 1), prof.setPoolOpen));
            run.lootGained++;
            tell(p, TrialLang.tr("§a精英挑战奖励：试炼结晶×1、强化装备×1。"));
        }
        // Normal rooms cleared within 30 s add one piece of gear a tier up. The boss room within
        // 120 s takes the next branch, with a crystal and tier-4 gear.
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
        if (run.room < 9) {
            // The coin reward is (4 + 2*round) times the tree multiplier, rounded. Round 3 at 1.0
            // gives 10; at 1.25 it gives 12.5, rounded to 13.
            int reward = (int) Math.round((4 + run.round * 2) * TrialSkills.roomCoinMult(prof));
            TrialItems.addCoins(p, reward);
            p.method_6025(1.0f);
            p.method_6092(new class_1293(class_1294.field_5922, 40, 0));
            // Three independent rolls, each with a fresh Random: 45% gear, 40% rations, 25% a
            // scroll.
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
            // Boss clear gives two crystals, two cores and tier-4 gear, counted as two loot gains.
            give(p, TrialItems.crystal(2));
            give(p, TrialItems.core(2));
            give(p, TrialItems.gear(new Random(), 4, prof.setPoolOpen));
            run.lootGained += 2;
            tell(p, TrialLang.tr("§5§lBoss已击败！§r获得试炼结晶×2、融合核心×2、传说装备×1。"));
            // bestRound is saved now, before the player picks an exit.
            prof.bestRound = Math.max(prof.bestRound, run.round);
            store.save();
            // Both exits open at once, and the UseBlock handler acts on whichever one is clicked.
            openBossPortals(w, run);
            tell(p, TrialLang.tr("§5◆ 两扇门已开启§7——§f§l左·紫晶门§7=深入第") + (run.round + 1) + TrialLang.tr("轮 §7| §f§l右·暗曜门§7=回大厅结算。不着急，先捡完掉落。"));
            w.method_8396(null, p.method_24515(), class_3417.field_14981, class_3419.field_15248, 0.8f, 1.2f);
        }
    }

    /**
     * Builds two exits two blocks beyond roomZ: left at x = -2 leads to continueDeeper, right at x
     * = 2 to finishRun. Gate blocks go through setIfAir while frame blocks are written
     * unconditionally. Only the lower gate position is stored for click matching.
     */
    private static void openBossPortals(class_3218 w, TrialRun run) {
        int z = TrialWorld.roomZ(run);
        int gz = z + 2; // two blocks past the room's z
        // 左·紫晶门 → 深入下一轮
        for (int y = 65; y <= 66; y++) setIfAir(w, -2, y, gz, class_2246.field_27159);
        TrialWorld.setBlock(w, -3, 65, gz, class_2246.field_10205); // 左侧装饰
        TrialWorld.setBlock(w, -3, 66, gz, class_2246.field_10205);
        TrialWorld.setBlock(w, -2, 67, gz, class_2246.field_10205); // 上方
        // Stored at y = 65 only; the block above does not trigger the exit.
        run.bossNextPos = new class_2338(-2, 65, gz);
        // 右·暗曜门 → 回大厅结算
        for (int y = 65; y <= 66; y++) setIfAir(w, 2, y, gz, class_2246.field_22423);
        TrialWorld.setBlock(w, 3, 65, gz, class_2246.field_10205); // 右侧装饰
        TrialWorld.setBlock(w, 3, 66, gz, class_2246.field_10205);
        TrialWorld.setBlock(w, 2, 67, gz, class_2246.field_10205); // 上方
        run.bossLeavePos = new class_2338(2, 65, gz);
    }

    private static void autoNextRoom(class_3222 p, TrialRun run) {
        Random rng = new Random();
        int c = rng.nextInt(100);
        // Route roll on 0..99: under 52 gives "战斗" (52%), 52-75 "精英" (24%), 76-86 "诅咒" (11%),
        // 87-94 "宝库" (8%) and 95-99 "奖励" (5%). c = 80 gives "诅咒".
        String next = (c < 52) ? "战斗" : ((c < 76) ? "精英" : ((c < 87) ? "诅咒" : ((c < 95) ? "宝库" : "奖励")));
        run.route = next;
        // The room number goes up before buildRoom, so the new room is built for it. The gate that
        // calls this is opened only for rooms below 9, so the result is at most 9.
        run.room++;
        run.rewardTaken = false;
        // Altar, gate and chest state of the last room are cleared so their old positions cannot
        // match a click in the new one.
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

    /**
     * Opens the exit of a cleared room one block beyond roomZ. The x = -2..2 row is filled, and
     * the centre at x = 0 is set to the gate block and stored in gatePos, the only position the
     * gate click matches.
     */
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
     * Writes the block only when the current state's method_26215() is true, so a block that fails
     * that test is left in place.
     */
    private static void setIfAir(class_3218 w, int x, int y, int z, class_2248 b) {
        if (w.method_8320(new class_2338(x, y, z)).method_26215())
            w.method_8501(new class_2338(x, y, z), b.method_9564());
    }

    /**
     * One-time hidden chest: marks it opened, pays gear and coins, and overwrites the chest block.
     */
    private static void openSecretChest(class_3222 p, TrialRun run, TrialStore.Profile prof) {
        class_3218 w = p.method_51469();
        run.chestOpened = true;
        Random rng = new Random();
        // 30% of openings raise the tier by one, capped at 4.
        int bonusTier = rng.nextFloat() < 0.30f ? Math.min(4, tierFor(run, prof) + 1) : tierFor(run, prof);
        give(p, TrialItems.gear(rng, bonusTier, prof.setPoolOpen));
        run.lootGained++;
        // Coins are 8 + nextInt(13), i.e. 8..20, times the chest multiplier and rounded; 14 at 1.5
        // gives 21.
        int coins = (int) Math.round((8 + rng.nextInt(13)) * TrialSkills.chestCoinMult(prof));
        TrialItems.addCoins(p, coins);
        // chestOpened already blocks a second opening in the handler; the block at chestPos is
        // also overwritten.
        w.method_8501(run.chestPos, class_2246.field_10124.method_9564());
        w.method_14199(class_2398.field_11207, run.chestPos.method_10263() + 0.5, run.chestPos.method_10264() + 1, run.chestPos.method_10260() + 0.5, 30, 0.4, 0.6, 0.4, 0.05);
        w.method_8396(null, run.chestPos, class_3417.field_48793, class_3419.field_15248, 0.9f, 1.2f);
        tell(p, TrialLang.tr("§6§l隐藏宝箱开启！§r里面有一件装备和 §6") + coins + TrialLang.tr("§f 枚金币——这是前任试炼者留下的惊喜。"));
    }

    /**
     * Betting menu with three fixed stakes. A bet is spent before the roll and any payout is added
     * back. Stats are saved, and the menu is reopened so its balance and stats lines are current.
     */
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
        TrialMenus.open(p, TrialLang.tr("命运赌盘（风险自负）"), s, Set.of(0, 3, 5, 7, 21, 26), (pl, r, slot, h) -> {
            if (slot == 26) {
                pl.method_7346();
                return;
            }
            if (slot == 21) {
                tell(pl, TrialLang.tr("§6当前金币：§r") + TrialItems.countCoins(pl) + "。");
                return;
            }
            // Maps slot to stake; any other slot yields 0 and the click is ignored.
            int bet = switch (slot) {
                case 3 -> 32;
                case 5 -> 64;
                case 7 -> 128;
                default -> 0;
            };
            if (bet <= 0) {
                return;
            }
            TrialStore s2 = store(pl);
            TrialStore.Profile pf = s2.profile(pl.method_5667());
            // Checked before spending, so a short balance leaves coins untouched.
            if (TrialItems.countCoins(pl) < bet) {
                tell(pl, TrialLang.tr("§c金币不够（需 ") + bet + "）。");
                return;
            }
            TrialItems.spendCoins(pl, bet);
            Random rnd = new Random();
            // Roll on 0..99: 0-54 lose (55%), 55-79 refund (25%), 80-91 double (12%), 92-97 four
            // times (6%), 98-99 eight times (2%). Expected return is 0.25 + 0.24 + 0.24 + 0.16 =
            // 0.89 of the stake. A bet of 64 with roll 93 pays 256.
            int roll = rnd.nextInt(100);
            int payout;
            String line;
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
            // A refund, where payout equals the bet, also counts toward gambleWins.
            if (payout >= bet) {
                pf.gambleWins++;
            }
            // gambleBest tracks the largest gross payout, not the net gain.
            pf.gambleBest = Math.max(pf.gambleBest, payout);
            s2.save();
            tell(pl, line + (payout > 0 ? TrialLang.tr(" §6赢回 ") + payout + TrialLang.tr(" 金币，余额 ") + TrialItems.countCoins(pl) + "。" : TrialLang.tr(" §7押金 ") + bet + TrialLang.tr(" 已被赌场收走。")));
            // One sound for a gain above the stake, another for an even refund and a third for a
            // loss; only a gain gets the higher pitch.
            pl.method_5783(payout > bet ? class_3417.field_14709 : (payout > 0 ? class_3417.field_14627 : class_3417.field_23117.comp_349()), 0.9f, payout > bet ? 1.3f : 0.7f);
            pl.method_7346();
            // Reopening rebuilds the menu, so the stats and balance lines refresh.
            openGamble(pl, r);
        });
    }

	/**
	 * Recipe menu. Slot 3 turns one stack item whose TrialItems flag "TR" is 1, plus 12 coins,
	 * into a POTION_MINOR. Slot 5 turns two POTION_MINOR plus 20 coins into a POTION_MAJOR. Slots
	 * 21 and 26 show the balance or close.
	 */
	private static void openBrewMenu(class_3222 p, TrialRun run) {
		class_1799[] slots = TrialMenus.base();
		slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), tr("§e炼药配方"),
			tr("§c小红瓶：§f试炼干粮×1 + 12金币 §7→ 立即回 8 生命 + 5 秒再生"),
			tr("§4大红瓶：§f小红瓶×2 + 20金币 §7→ 立即回 16 生命 + 15 秒再生"),
			tr("§7合成材料直接从背包扣，背包放不下掉在脚下"));
		slots[3] = TrialMenus.icon(new class_1799(class_1802.field_8229), tr("§c炼制小红瓶"),
			tr("§7消耗干粮×1 + 12金币"), tr("§8商店里也有成品售卖（48金币）"));
		slots[5] = TrialMenus.icon(new class_1799(class_1802.field_8597), tr("§4炼制大红瓶"),
			tr("§7消耗小红瓶×2 + 20金币"), tr("§8Boss 战前必备"));
		slots[21] = TrialMenus.icon(new class_1799(class_1802.field_8397), tr("§6余额"),
			tr("§7金币：") + TrialItems.countCoins(p));
		slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), tr("§7离开炼药锅"), " ");
		TrialMenus.open(p, tr("炼药锅（药水合成）"), slots, Set.of(0, 3, 5, 21, 26), (clicker, rr, slot, ct) -> {
			if (slot == 26) { clicker.method_7346(); return; }
			if (slot == 21) { tell(clicker, tr("§6当前金币：§r") + TrialItems.countCoins(clicker) + "。"); return; }
			if (slot == 3) {
				// The coin check runs only if takeItems succeeded, because && short-circuits.
				if (takeItems(clicker, st -> TrialItems.flag(st, "TR") == 1, 1) && TrialItems.spendCoins(clicker, 12)) {
					give(clicker, TrialItems.potionItem(TrialItems.POTION_MINOR, 1));
					brewFx(clicker, tr("小红瓶炼成了！"));
				} else tell(clicker, tr("§c材料不足：需要 1 个试炼干粮 + 12 金币。"));
			} else if (slot == 5) {
				if (takeItems(clicker, st -> st.method_31574(TrialItems.POTION_MINOR), 2) && TrialItems.spendCoins(clicker, 20)) {
					give(clicker, TrialItems.potionItem(TrialItems.POTION_MAJOR, 1));
					brewFx(clicker, tr("大红瓶炼成了！"));
				} else tell(clicker, tr("§c材料不足：需要 2 瓶小红瓶 + 20 金币。"));
			}
		});
	}

	/**
	 * Removes count matching items from the whole inventory, all or nothing. The first pass totals
	 * matches and returns false, with nothing touched, when there are too few. The second pass
	 * shrinks matching stacks in slot order until count is reached.
	 */
	private static boolean takeItems(class_3222 p, Predicate<class_1799> pred, int count) {
		int have = 0;
		class_1661 inv = p.method_31548();
		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 st = inv.method_5438(i);
			if (!st.method_7960() && pred.test(st)) have += st.method_7947();
		}
		if (have < count) return false;
		for (int i = 0; i < inv.method_5439() && count > 0; i++) {
			class_1799 st = inv.method_5438(i);
			if (!st.method_7960() && pred.test(st)) {
				// Takes only what is still needed from each stack. Needing 2 with stacks of 1 and
				// 5 takes 1 and then 1, leaving 0 and 4.
				int g = Math.min(count, st.method_7947());
				st.method_7934(g);
				count -= g;
			}
		}
		// The inventory is marked changed once, after all shrinks.
		inv.method_5431();
		return true;
	}

	/**
	 * Shared success feedback for both recipes: particles and a sound at the player, then a chat
	 * line.
	 */
	private static void brewFx(class_3222 p, String msg) {
		class_3218 w = p.method_51469();
		w.method_14199(class_2398.field_11249, p.method_23317(), p.method_23318() + 1.0, p.method_23321(), 24, 0.3, 0.6, 0.3, 0.02);
		w.method_8396(null, p.method_24515(), class_3417.field_14978, class_3419.field_15248, 0.9f, 1.2f);
		tell(p, "§a" + msg + tr(" §7已放进背包。"));
	}

	/**
	 * Starts or resumes a run. A player outside the trial dimension is routed back through the
	 * intro, and one without a class gets the class hall. An active run with a started room is
	 * simply re-entered. Otherwise a new run's counters are set (only if no run is active), the
	 * class is locked, the room is built and entry is handed to server.execute.
	 */
	private static void beginRun(class_3222 p, TrialStore store) {
		TrialRun run = TrialRun.get(p);
		// 守卫：必须从试炼维度开始。
		if (p.method_37908().method_27983() != TRIAL_WORLD) {
			class_3218 trial = p.method_5682().method_3847(TRIAL_WORLD);
			if (trial == null) {
				tell(p, tr("§c试炼维度未加载，无法开始试炼。重进世界即可自动修复。"));
				return;
			}
			// 不在试炼维度：登记引导状态，让玩家回大厅后再发起。
			tell(p, tr("§e试炼只能从地牢大厅发起：正在把你送回大厅，落地后点石碑再来一次。"));
			INTRO.put(p.method_5667(), new Intro(false));
			return;
		}
		TrialStore.Profile prof = store.profile(p.method_5667());
		TrialQuests.ensure(prof);
		// With no class, the class hall opens instead and nothing else changes.
		if (prof.cls == null || prof.cls.isEmpty()) {
			tell(p, tr("§e先在营地西侧紫色地毯的§d职业讲台§r选一个职业：选了才发初始装备和武器。已为你打开讲台。"));
			openClassHall(p, run, store);
			return;
		}
		// 恢复：本局已激活且房间已开——别再生成新一轮，传回当前房间即可。
		if (run.active && run.roomStarted) {
			// Resuming keeps round, room and counters; safeEnterRoom only re-runs room entry.
			tell(p, tr("§d本局仍在进行（第") + run.round + tr("轮 房间") + run.room + tr("/9），已把你送回房间。"));
			safeEnterRoom(p, run);
			return;
		}
		try {
			// Counters are reset only for a new run. An active run whose room has not started
			// keeps them and just gets its room rebuilt below.
			if (!run.active) {
				run.active = true;
				run.round = 1;
				run.room = 1;
				run.route = "战斗";
				run.enhance = 0;
				run.kills = 0;
				run.abilityAtk = 0;
				run.abilityHp = 0;
				run.altarKind = "none";
				run.altarPos = null;
				run.startedAt = p.method_51469().method_8510();
				run.runCoins = 0;
				run.lootGained = 0;
				run.fastRooms = 0;
				// TrialLadder assigns the run name that finishRun and deathSettle later record on
				// the ladder.
				String runName = TrialLadder.assignName(store, prof);
				tell(p, tr("§d本局代号：§f") + runName + tr(" §7——结算后会以这个代号写进生涯排行榜。"));
			}
			// classLocked is set and saved on every start or restart that reaches this point.
			prof.classLocked = true;
			store.save();
			// Room flags are cleared and monsters forgotten before buildRoom, so the entry that
			// follows starts from a fresh room.
			run.roomStarted = false;
			run.roomCleared = false;
			run.monsters.clear();
			TrialWorld.buildRoom(p.method_51469(), run);
			TrialClasses.applyPassives(p, run);
			tell(p, tr("§5§l试炼开始：§r第") + run.round + tr("轮 · 8个普通房间 + 1个Boss房。§7技能按 §dR§7 释放，§d/trial end§7 随时结算。"));
			// Entry is passed to server.execute instead of being called inline.
			p.method_5682().execute(() -> safeEnterRoom(p, run));
		} catch (Throwable err) {
			System.err.println("[RoguelikeTrial] beginRun failed: " + err);
			err.printStackTrace();
			tell(p, tr("§c开始试炼时出错（") + err.getClass().getSimpleName() +
				tr("）。已安排自动重试：几秒内会把你送进房间。"));
			// On any failure the run is still marked active with roomStarted false. The queued
			// safeEnterRoom, or trialPlayer's entry recovery once enterPendingAt passes, retries
			// the entry.
			run.active = true;
			run.roomStarted = false;
			run.enterPendingAt = p.method_51469().method_8510() + 20L;
			p.method_5682().execute(() -> safeEnterRoom(p, run));
		}
	}

	/** enterRoom 的容错包装：异常不往外抛；房间已开却没有怪时补生怪。 */
	static void safeEnterRoom(class_3222 p, TrialRun run) {
		// Both timestamps are set before enterRoom, so a throw inside it still leaves a retry
		// scheduled.
		try {
			// 记录补传送与补生检查的时间点。
			run.enterPendingAt = p.method_51469().method_8510() + 40L;
			// Setting spawnCheckAt to now makes a started but empty room eligible for
			// trialPlayer's respawn on its next pass.
			run.spawnCheckAt = p.method_51469().method_8510();
			enterRoom(p, run);
			// If enterRoom left the room started but empty and the altar kind is not "奖励", rooms
			// below 9 get min(6, 3 + round) monsters, and room 9 gets the boss if none is tracked.
			if (run.roomStarted && run.monsters.isEmpty() && !"奖励".equals(run.altarKind)) {
				class_3218 w = p.method_51469();
				TrialWorld.ensureRoomLoaded(w, run);
				if (run.room < 9) TrialWorld.spawnWave(w, run, p, Math.min(6, 3 + run.round), false);
				else if (run.bossId == null) TrialBosses.spawnBoss(w, run, p);
			}
		} catch (Throwable err) {
			// Errors are logged and reported but never rethrown, so the event handlers, commands
			// and menus that call this keep running.
			System.err.println("[RoguelikeTrial] enterRoom failed for " + p.method_5477().getString() + ": " + err);
			err.printStackTrace();
			tell(p, tr("§c进入房间时出错（") + err.getClass().getSimpleName() +
				tr("）。§7已尝试自动恢复：半秒后若还没进房会自动再传送一次。"));
		}
	}

	/**
	 * After a boss, nextRound on the run moves to the next round and quests record it. The first
	 * room is then built, class passives are reapplied for the new round and the room is entered.
	 */
	private static void continueDeeper(class_3222 p, TrialRun run, TrialStore store) {
		run.nextRound();
		TrialQuests.onRound(p, run);
		class_3218 w = p.method_51469();
		TrialWorld.buildRoom(w, run);
		TrialClasses.applyPassives(p, run);
		safeEnterRoom(p, run);
		tell(p, tr("§5§l第") + run.round + tr("轮开始！§r怪物属性提升25%，掉落品质提升一档。"));
		w.method_8396(null, p.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.0f, 1.0f);
	}

	/**
	 * Voluntary end. Stats are read before run.reset(), bests and totals are updated, and the
	 * ladder records the run. The player is then moved to the camp spot in their current world and
	 * shown a summary.
	 */
	private static void finishRun(class_3222 p, TrialStore store) {
		TrialRun run = TrialRun.get(p);
		TrialStore.Profile prof = store.profile(p.method_5667());
		// Balances are read from the player, not the run, so they show current holdings.
		int coins = TrialItems.countCoins(p);
		int crystals = TrialItems.countCrystals(p);
		int round = Math.max(1, run.round);
		int kills = run.kills;
		int loot = run.lootGained;
		int earned = run.runCoins;
		int fast = run.fastRooms;
		// Elapsed seconds from startedAt, or 0 if no start was recorded. 2700 ticks give 135 s,
		// shown as 2 min 15 s.
		long secs = run.startedAt > 0 ? Math.max(0, (p.method_51469().method_8510() - run.startedAt) / 20L) : 0;
		prof.bestRound = Math.max(prof.bestRound, round);
		prof.bestKills = Math.max(prof.bestKills, kills);
		prof.totalRuns++;
		prof.totalKills += kills;
		// Recorded under prof.runName, assigned in beginRun.
		TrialLadder.record(store, prof.runName, round, kills);
		store.save();
		// Run, combo and bar are reset only after the summary values have been taken.
		run.reset();
		TrialCombo.reset(p);
		bar(p).method_14091(false);
		// 结算后传回起点稳定位置，不留在地牢/角落里。
		class_3218 w = p.method_51469();
		// Same camp spot as introStep; unlike deathSettle, the spawn point is not changed here.
		p.method_14251(w, 0.5, 65.0, 9.5, 180f, 0f);
		tell(p, tr("§b§l本局结算卡══════════"));
		tell(p, tr("§7代号 §d") + (prof.runName.isEmpty() ? tr("无名试炼者") : prof.runName) + tr(" §7· 到达 §f第") + round + tr(" 轮 §7· 击杀 §f") + kills + tr(" §7· 速通奖励房 §e") + fast);
		tell(p, tr("§7本局获得装备 §b") + loot + tr(" 件 §7· 金币收入 §6+") + earned + tr(" §7· 用时 §e") + (secs / 60) + tr("分") + (secs % 60) + tr("秒"));
		tell(p, tr("§b现有：§6金币 ") + coins + tr(" §7· §3结晶 ") + crystals);
		tell(p, tr("§7现在可以在职业讲台改选职业（旧装备自动回收）；结晶在起点石碑的图鉴里永久解锁掉落池与套装池。"));
	}

    /**
     * Handles a cancelled death in an active run. It snapshots stats, clears the room's mobs,
     * resets the run, makes sure the camp exists and charges a quarter of the coins. It then
     * updates career stats and the ladder, moves the player to camp with spawn set there, heals
     * them and prints a summary.
     */
    private static void deathSettle(class_3222 player) {
        TrialRun run = TrialRun.get(player);
        TrialStore store = store(player);
        TrialStore.Profile prof = store.profile(player.method_5667());
        int round = Math.max(1, run.round);
        int kills = run.kills;
        long secs = run.startedAt > 0L ? Math.max(0L, (player.method_51469().method_8510() - run.startedAt) / 20L) : 0L;
        // The room shown in the summary is capped at 9.
        int roomShown = Math.min(9, run.room);
        // 本局统计要在 reset 之前取出，死亡回顾里还要用。
        var fastRooms = run.fastRooms;
        var lootGained = run.lootGained;
        var runCoins = run.runCoins;

        class_3218 world = player.method_51469();
        // Room mobs are cleared before reset, while the run still holds its room and monsters.
        TrialWorld.clearRoomMobs(world, run);
        run.reset();
        TrialCombo.reset(player);
        bar(player).method_14091(false);
        // The camp is loaded, and built if needed, before the teleport puts the player there.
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
        TrialLadder.record(store, prof.runName, round, kills);
        store.save();

        // Spawn is moved to camp, so a later normal respawn in this dimension lands there.
        player.method_26284(TRIAL_WORLD, new class_2338(0, 65, 9), 0.0F, true, true);
        player.method_14251(world, 0.5, 65.0, 9.5, 180.0F, 0.0F);
        // Healed by the max-health amount after the move.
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

    /**
     * Drop tier is round - 1, plus 1 with affixPoolPlus, capped at 4. Round 1 gives 0 (1 with the
     * unlock), round 3 with the unlock gives 3, and round 7 gives 4.
     */
    private static int tierFor(TrialRun run, TrialStore.Profile prof) {
        return Math.min(4, run.round - 1 + (prof.affixPoolPlus ? 1 : 0));
    }

    /**
     * Builds /trial with start, skill, end, camp, panel, tree, quests, dim and help, each acting
     * on the caller's player. All return 1 except camp, which returns 0 when the trial world is
     * missing.
     */
    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("trial")
                .then(class_2170.method_9247("start").executes(ctx -> {
                    // start goes through beginRun, so the dimension, class and resume checks there
                    // apply.
                    beginRun(ctx.getSource().method_9207(), store(ctx.getSource().method_9211()));
                    return 1;
                }))
                // 释放当前职业技能。
                .then(class_2170.method_9247("skill").executes(ctx -> {
                    castSkill(ctx.getSource().method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("end").executes(ctx -> {
                    class_3222 player = ctx.getSource().method_9207();
                    TrialRun run = TrialRun.get(player);
                    // end acts only on an active run.
                    if (!run.active) tell(player, TrialLang.tr("§e当前没有进行中的试炼。"));
                    else finishRun(player, store(player));
                    return 1;
                }))
                .then(class_2170.method_9247("camp").executes(ctx -> {
                    class_3222 player = ctx.getSource().method_9207();
                    class_3218 world = player.method_5682().method_3847(TRIAL_WORLD);
                    if (world == null) {
                        tell(player, TrialLang.tr("§c试炼维度未加载：请确认 mods 里只放一份最新版 jar；若还不行，检查世界的数据包里 roguelike 的包是否被禁用（Esc→编辑世界→数据包）。"));
                        return 0;
                    }
                    // 先关掉玩家当前打开的界面。
                    player.method_7346();
                    // 大厅缺失时先重建，再传送回去。
                    TrialWorld.ensureCampLoaded(world);
                    // Build, then core fallback, as in introStep.
                    if (!TrialWorld.campReady(world)) {
                        TrialWorld.buildCamp(world);
                        if (!TrialWorld.campReady(world)) TrialWorld.ensureCampCore(world);
                        tell(player, TrialLang.tr("§a检测到大厅缺失，已重建。"));
                    }
                    // The intro entry is dropped so introStep does not also teleport the player
                    // afterwards.
                    INTRO.remove(player.method_5667());
                    // Spawn is set, and the player teleported, at the same camp spot used
                    // elsewhere.
                    player.method_26284(TRIAL_WORLD, new class_2338(0, 65, 9), 0.0F, true, true);
                    player.method_14251(world, 0.5, 65.0, 9.5, 180.0F, 0.0F);
                    tell(player, TrialLang.tr("§a已回到试炼大厅。"));
                    return 1;
                }))
                .then(class_2170.method_9247("panel").executes(ctx -> {
                    TrialPanel.open(ctx.getSource().method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("tree").executes(ctx -> {
                    TrialSkills.openTree(ctx.getSource().method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("quests").executes(ctx -> {
                    TrialQuests.openBoard(ctx.getSource().method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("dim").executes(ctx -> {
                    class_3222 player = ctx.getSource().method_9207();
                    MinecraftServer server = player.method_5682();
                    class_3218 trial = server.method_3847(TRIAL_WORLD);
                    if (trial == null) {
                        tell(player, TrialLang.tr("§c[诊断] 试炼维度没有加载。§7可能原因：mods 里的 jar 不完整或新旧版本混装。只保留一份最新 jar 后重启游戏。"));
                    } else {
                        tell(player, TrialLang.tr("§a[诊断] 试炼维度已加载 §7| 你当前在：") + player.method_37908().method_27983().method_29177() + TrialLang.tr(" §7| 大厅就绪：") + (TrialWorld.campReady(trial) ? TrialLang.tr("§a是") : TrialLang.tr("§c否（会自动重建）")));
                        // dim also repairs a missing camp but does not teleport the player.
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
                    class_3222 player = ctx.getSource().method_9207();
                    tell(player, TrialLang.tr("§d/trial start§r 开始或继续本局 · §d按 R 键§r 释放职业技能（默认键，可在按键绑定里改） · §d/trial end§r 结算回营 · §d/trial camp§r 回大厅（大厅缺失会自动重建，进不去维度时的救命命令）"));
                    return 1;
                })));
    }

    /** 垃圾站：把主手物品投进岩浆销毁；空手和金币只给提示。 */
    private static void burnHand(class_3222 player, TrialRun run) {
        // Burns the whole held stack in one go; empty hands and coins are refused with a hint.
        class_1799 hand = player.method_6047();
        if (hand.method_7960()) {
            tell(player, TrialLang.tr("§7垃圾站：主手拿着要扔的东西，右键岩浆口就烧掉了。想留着卖钱的别扔这，去东南角商人柜台。"));
            return;
        }
        if (TrialItems.isCoin(hand)) { tell(player, TrialLang.tr("§e这是金币不是垃圾！金币可以在商店和讲台花掉。")); return; }
        int count = hand.method_7947();
        // Shrinking by its own count empties the stack.
        hand.method_7934(count);
        player.method_31548().method_5431();
        class_3218 world = player.method_51469();
        // Three particles per item: a 64 stack gives 192.
        world.method_14199(class_2398.field_11239, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), count * 3, 0.3, 0.5, 0.3, 0.05);
        world.method_8396(null, player.method_24515(), class_3417.field_19198, class_3419.field_15245, 0.9F, 1.3F);
        tell(player, "§c" + count + TrialLang.tr(" 件杂物已投入岩浆。§r（如需卖钱请走商人柜台）"));
    }

    /** 技能入口：试炼未开始时只提示，否则释放当前职业技能。 */
    public static void castSkill(class_3222 player) {
        TrialRun run = TrialRun.get(player);
        // Only an active run is required; the check on room state is left to
        // TrialClasses.useSkill.
        if (!run.active) { player.method_7353(class_2561.method_43470(TrialLang.tr("§7试炼还没开始：先点起点石碑的“开始试炼”，战斗中按 R 放技能")), true); return; }
        // The success line is sent only when useSkill returns true.
        if (TrialClasses.useSkill(player, run)) tell(player, "§d" + skillName(player) + TrialLang.tr("§r：技能已释放！"));
    }

    /**
     * Builds the class and skill text for castSkill from NAMES and SKILL_DESC at the profile's
     * class index.
     */
    private static String skillName(class_3222 player) {
        TrialStore.Profile prof = store(player).profile(player.method_5667());
        // A null class gives -1, and any negative index from classIndex is shown as no class.
        int i = prof.cls == null ? -1 : TrialClasses.classIndex(prof.cls);
        return i < 0 ? TrialLang.tr("§c无职业") : "§d" + TrialClasses.NAMES[i] + "·" + TrialClasses.SKILL_DESC[i];
    }

    /**
     * Pays coins and drops loot for one kill. Coins go straight to the balance. Other items pass
     * through emit, which turns gear below keepAt into its coin value instead of an item. Kept
     * items are inserted into the inventory with leftovers dropped at the corpse; then the
     * converted value is paid and one action-bar line sums up the drop.
     */
    private static void dropLoot(class_3218 world, TrialRun run, TrialStore.Profile prof, class_1297 dead, class_3222 player) {
        Random rng = new Random();
        String dnName = dead.method_5797() == null ? "" : dead.method_5797().getString();
        // Same elite test as the AFTER_DEATH handler.
        boolean elite = dnName.contains("精英") || dnName.contains(TrialLang.tr("精英"));
        boolean boss = run.bossId != null && dead.method_5667().equals(run.bossId);
        // The route is read from the run at death time, so a kill counts as cursed only while the
        // run is on a "诅咒" room.
        boolean cursedRoom = "诅咒".equals(run.route);
        // Item tier is tierFor plus 1 for elites, capped at 4. bracket is tierFor clamped to 0..4
        // without the elite bonus.
        int tier = Math.min(4, tierFor(run, prof) + (elite ? 1 : 0));
        int bracket = Math.max(0, Math.min(4, tierFor(run, prof)));
        // 金币直接入账。
        int coins = 2 + run.round / 2 + rng.nextInt(3) + (elite ? 5 : 0) + (cursedRoom ? 3 : 0);
        if (boss) coins += 40 + run.round * 6;
        // 赏金骰：每只怪 6% 概率额外获得 20~50 金币。
        if (rng.nextFloat() < 0.06F) {
            int jackpot = 20 + rng.nextInt(31);
            coins += jackpot;
            tell(player, TrialLang.tr("§6§l赏金骰爆出！§r额外 §6+") + jackpot + TrialLang.tr(" 金币§f入账，钱包更鼓了！"));
            world.method_8396(null, dead.method_24515(), class_3417.field_22263, class_3419.field_15248, 0.8F, 1.4F);
        }
        TrialItems.addCoins(player, coins);

        // 品阶低于保留档的装备不进背包，直接折算成金币。
        int keepAt = Math.max(Math.max(0, Math.min(3, prof.autoSalvage)), bracket);
        // Single-element arrays serve as counters the emit lambda can update.
        int[] converted = {0};
        int[] convertedCoins = {0};
        int[] pickedGear = {0};
        int[] pickedOther = {0};
        List<class_1799> loot = new ArrayList<>();
        Consumer<class_1799> emit = s -> {
            // Gear below keepAt is counted and its sellPrice added to the coin total; it does not
            // go into loot.
            if (TrialItems.isGear(s) && TrialItems.tierOf(s) < keepAt) { converted[0]++; convertedCoins[0] += TrialItems.sellPrice(s); return; }
            // Kept gear counts toward run.lootGained here, when it drops.
            if (TrialItems.isGear(s)) { run.lootGained++; pickedGear[0]++; } else pickedOther[0]++;
            loot.add(s);
        };
        // Non-boss kills roll a scroll at 30%, and elites get a second 45% chance if that misses.
        if (!boss && (rng.nextFloat() < 0.30F || (elite && rng.nextFloat() < 0.45F))) emit.accept(TrialItems.scroll(TrialLang.tr("随机")));
        if (!boss && rng.nextFloat() < 0.18F) emit.accept(TrialItems.ration(1));
        if (!boss && rng.nextFloat() < 0.07F) emit.accept(TrialItems.potionItem(TrialItems.POTION_MINOR, 1));
        // Cores are certain for the boss (3); otherwise 22% for an elite or 5% for others, 1 each.
        if (boss || rng.nextFloat() < (elite ? 0.22F : 0.05F)) emit.accept(TrialItems.core(boss ? 3 : 1));
        // Main gear roll: certain for the boss, 70% for an elite, 38% otherwise.
        if (boss || rng.nextFloat() < (elite ? 0.70F : 0.38F)) {
            int clsIdx = prof.cls.isEmpty() ? -1 : TrialClasses.classIndex(prof.cls);
            // With a class, 35% of these pieces come from the class-specific generator; the boss
            // always gets tier 4.
            class_1799 gear = (clsIdx >= 0 && rng.nextFloat() < 0.35F)
                ? TrialItems.gearForClass(rng, boss ? 4 : tier, prof.setPoolOpen, clsIdx)
                : TrialItems.gear(rng, boss ? 4 : tier, prof.setPoolOpen);
            emit.accept(gear);
            // 诅咒房：同档再多掉一件装备。
            if (cursedRoom) emit.accept(TrialItems.gear(rng, boss ? 4 : tier, prof.setPoolOpen));
            // The codex check looks at the first piece only, even if it was converted to coins.
            if (TrialItems.isSet(gear)) {
                String sn = gear.method_57825(class_9334.field_49631, gear.method_7964()).getString();
                // When add returns true the set name is new, so the store is saved and the entry
                // announced.
                if (prof.codex.add(sn)) {
                    store(world.method_8503()).save();
                    tell(player, TrialLang.tr("§d[图鉴] 新套装部件收录：") + sn);
                }
            }
        }
        // The boss also adds tier-4 gear and a tier-4 talisman. Others roll a talisman at 15% in
        // cursed rooms and 5% elsewhere.
        if (boss) emit.accept(TrialItems.gear(rng, 4, prof.setPoolOpen));
        if (boss) emit.accept(TrialItems.talismanDrop(rng, 4, prof.setPoolOpen));
        else if (rng.nextFloat() < (cursedRoom ? 0.15F : 0.05F)) emit.accept(TrialItems.talismanDrop(rng, tier, prof.setPoolOpen));
        // The boss has a 50% crystal chance.
        if (boss && rng.nextFloat() < 0.5F) emit.accept(TrialItems.crystal(1));
        // Runes go through TrialRunes directly, not through emit: 65% for the boss, 10% in cursed
        // rooms, 5% otherwise.
        if (rng.nextFloat() < (boss ? 0.65F : (cursedRoom ? 0.10F : 0.05F))) TrialRunes.tryDropRune(world, dead, rng, run.round, player);

        // Items for which method_7394 returns false are dropped at the corpse.
        for (class_1799 s : loot) if (!player.method_31548().method_7394(s)) spawn(world, dead, s);
        // The converted value is paid after the loot, and only then is the HUD coin display
        // pushed.
        if (convertedCoins[0] > 0) {
            TrialItems.addCoins(player, convertedCoins[0]);
            TrialHud.pushCoins(player);
        }
        player.method_31548().method_5431();
        // The summary appears only when something dropped or was converted.
        if (loot.size() + converted[0] > 0) {
            StringBuilder sb = new StringBuilder(TrialLang.tr("§6◆ 战利品"));
            if (pickedGear[0] > 0) sb.append(TrialLang.tr(" §f装备×")).append(pickedGear[0]);
            if (pickedOther[0] > 0) sb.append(TrialLang.tr(" §b材料×")).append(pickedOther[0]);
            if (converted[0] > 0) sb.append(TrialLang.tr(" §8低档×")).append(converted[0]).append("→§6").append(convertedCoins[0]);
            player.method_7353(class_2561.method_43470(sb.toString()), true);
        }
    }

    /**
     * Spawns the stack as an item entity 0.4 above the given entity's position, with
     * method_6982(20) set before it is added to the world.
     */
    private static void spawn(class_3218 w, class_1297 at, class_1799 stack) {
        class_1542 it = new class_1542(w, at.method_23317(), at.method_23318() + 0.4, at.method_23321(),
                stack);
        it.method_6982(20);
        w.method_8649(it);
    }

    /**
     * Main lobby menu opened from the stele. Slots 0 and 2 act without closing. Slots 1, 8 (only
     * with an active run), 10, 12 and 19 close the screen before acting; the others open their
     * sub-menu directly. Slot 16 cycles the salvage threshold.
     */
    private static void openCampMenu(class_3222 player, TrialRun run, TrialStore store) {
        TrialStore.Profile profile = store.profile(player.method_5667());
        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8448),
                TrialLang.tr("§d玩家面板"), TrialLang.tr("§7生命/攻击/护甲/攻速/金币/战绩/当前穿戴一览"), TrialLang.tr("§7试炼中也可随时按 §dP 键§r 打开"));
        slots[1] = TrialMenus.icon(new class_1799(class_1802.field_8371),
                TrialLang.tr("§d开始 / 继续试炼"),
                TrialLang.tr("§7本局进度：") + (run.active ? TrialLang.tr("第") + run.round + TrialLang.tr("轮 房间") + run.room + "/9"
                                : TrialLang.tr("未开始")),
                TrialLang.tr("§7职业：") + (profile.cls.isEmpty() ? TrialLang.tr("未定职（先到讲台选）") : profile.cls));
        slots[2] = TrialMenus.icon(new class_1799(class_1802.field_8397),
                TrialLang.tr("§6钱包：") + TrialItems.countCoins(player) + TrialLang.tr(" 金币"),
                TrialLang.tr("§7打怪、清房、卖货自动入账，不占背包"),
                TrialLang.tr("§3试炼结晶：") + TrialItems.countCrystals(player) + TrialLang.tr("（背包内）"));
        slots[3] = TrialMenus.icon(new class_1799(class_1802.field_8687),
                TrialLang.tr("§a营地商店（买）"), TrialLang.tr("§7金币→补给、武器与材料"));
        slots[5] = TrialMenus.icon(new class_1799(class_1802.field_8529),
                TrialLang.tr("§3图鉴与局外解锁"), TrialLang.tr("§7用试炼结晶永久解锁掉落池/套装池"));
        slots[7] = TrialMenus.icon(new class_1799(class_1802.field_20417),
                TrialLang.tr("§d营地酒馆"), TrialLang.tr("§7金币购买临时增益：力量/再生/速度等"));
        slots[8] = TrialMenus.icon(new class_1799(class_1802.field_8137),
                run.active ? TrialLang.tr("§c结束并结算本局") : TrialLang.tr("§7本局结算"),
                TrialLang.tr("§7回到大厅，统计金币与结晶；结算后可回讲台改选职业"));
        slots[11] = TrialMenus.icon(new class_1799(class_1802.field_8183), TrialLang.tr("§b技能树"),
                TrialLang.tr("§7用升级获得的技能点点亮节点：攻击/生命/冷却/幸运等"),
                TrialLang.tr("§7当前技能点：") + profile.skillPoints, TrialLang.tr("§7试炼中也可按 §dP 键§r 在面板里打开"));
        slots[13] = TrialMenus.icon(new class_1799(class_1802.field_8674),
                TrialLang.tr("§e任务面板"), TrialLang.tr("§7随机任务（击杀/精英/Boss/清房/轮次），难度越高奖励越厚"), TrialLang.tr("§7历史完成：") + profile.questsDone + TrialLang.tr(" 个"));
        slots[9] = TrialMenus.icon(new class_1799(class_1802.field_23842), TrialLang.tr("§5祭献台（灭魂祭坛）"),
                TrialLang.tr("§7献祭装备换§d灭魂值§r（跨局保留），"), TrialLang.tr("§7再花灭魂换本局增益/装备/技能点。"), TrialLang.tr("§7大厅西侧黑石圣坛也可以直接右键打开"));
        slots[15] = TrialMenus.icon(new class_1799(class_1802.field_8606), TrialLang.tr("§d宠物小屋"),
                TrialLang.tr("§7领养一只随从宠物：跟随战斗、打怪升级、"), TrialLang.tr("§7倒下免费复活；宠物等级给主人小额加成"), TrialLang.tr("§7大厅东南干草窝也可以直接右键打开"));
        slots[10] = TrialMenus.icon(new class_1799(class_1802.field_8849), TrialLang.tr("§6命运赌盘"),
                TrialLang.tr("§7押金下桌搏翻倍：输赢自负，期望略亏"), TrialLang.tr("§7大厅东北角也可以直接右键赌盅"));
        slots[12] = TrialMenus.icon(new class_1799(class_1802.field_8638), TrialLang.tr("§c炼药锅"),
                TrialLang.tr("§7用干粮+金币合成小红瓶/大红瓶"), TrialLang.tr("§7大厅西南酒馆的炼药锅也可以直接右键打开"));
        // The label clamps autoSalvage into 0..3 before indexing SALVAGE_NAME.
        slots[16] = TrialMenus.icon(new class_1799(class_1802.field_8239),
                profile.autoSalvage > 0
                        ? TrialLang.tr("§a自动拾取筛选：开启（") + SALVAGE_NAME[Math.max(0, Math.min(3, profile.autoSalvage))]
                                + TrialLang.tr("及以下自动换金币）")
                        : TrialLang.tr("§7自动拾取筛选：关闭"),
                TrialLang.tr("§7点击切换档位：关闭→白装→精良→暗影→关闭"),
                TrialLang.tr("§7开启后：该品质及以下的掉落装备直接折算成金币"),
                TrialLang.tr("§7另外低于本局档位的装备默认自动折算金币"),
                TrialLang.tr("§8战斗战利品现在全部自动收进背包，不用追着捡"));
        slots[19] = TrialMenus.icon(new class_1799(class_1802.field_8360), TrialLang.tr("§e生涯排行榜"),
                TrialLang.tr("§7每一局都是一位独立的“试炼者”，"), TrialLang.tr("§7以自己的代号上榜，比谁走得更深"),
                TrialLang.tr("§7本局代号：")
                        + (profile.runName.isEmpty() ? TrialLang.tr("（还没开局）") : profile.runName));
        // Slot 8 is clickable even without a run, but then it matches no branch and nothing
        // happens.
        TrialMenus.open(player, TrialLang.tr("起点石碑·试炼大厅"), slots,
                Set.of(0, 1, 2, 3, 5, 7, 8, 9, 10, 11, 12, 13, 15, 16, 19),
                (clicker, current, slot, button) -> {
                    if (slot == 0) {
                        TrialPanel.open(clicker);
                        return;
                    }
                    if (slot == 2) {
                        tell(clicker, TrialLang.tr("§6线上钱包：") + TrialItems.countCoins(clicker)
                                + TrialLang.tr(" 金币 §7（打怪/清房/卖货自动入账）"));
                        return;
                    }
                    if (slot == 1) {
                        clicker.method_7346();
                        beginRun(clicker, store);
                    } else if (slot == 3) {
                        openTrade(clicker, current);
                    } else if (slot == 5) {
                        openCodex(clicker, current, store);
                    } else if (slot == 7) {
                        openTavern(clicker, current);
                    } else if (slot == 8 && current.active) {
                        clicker.method_7346();
                        finishRun(clicker, store);
                    } else if (slot == 9) {
                        TrialSacrifice.openMenu(clicker);
                    } else if (slot == 10) {
                        clicker.method_7346();
                        openGamble(clicker, current);
                    } else if (slot == 11) {
                        TrialSkills.openTree(clicker);
                    } else if (slot == 12) {
                        clicker.method_7346();
                        openBrewMenu(clicker, current);
                    } else if (slot == 13) {
                        TrialQuests.openBoard(clicker);
                    } else if (slot == 15) {
                        TrialPets.openMenu(clicker);
                    } else if (slot == 16) {
                        cycleAutoSalvage(clicker, store.profile(clicker.method_5667()));
                    } else if (slot == 19) {
                        clicker.method_7346();
                        TrialLadder.openBoard(clicker);
                    }
                });
    }

    // 自动拾取筛选档位循环：每点一次推进一档，过了最高档回到关闭。
    private static void cycleAutoSalvage(class_3222 player, TrialStore.Profile profile) {
        // Cycles 0 → 1 → 2 → 3 → 0 and saves. dropLoot uses this value as one input to keepAt.
        profile.autoSalvage = (profile.autoSalvage + 1) % 4;
        store(player).save();
        tell(player, profile.autoSalvage == 0
                ? TrialLang.tr("§e自动拾取筛选已关闭：所有掉落照常落进背包。")
                : TrialLang.tr("§a自动拾取筛选已开启：§f") + SALVAGE_NAME[profile.autoSalvage]
                        + TrialLang.tr("§a品质及以下的掉落装备直接折算成金币")
                        + TrialLang.tr("（按收购价折算，不亏）。§7另外，低于本局档位的装备现在默认自动折算金币，不用手动开。"));
        player.method_5783(class_3417.field_15015.comp_349(), 0.7f, 1.2f);
    }

    /**
     * Each tavern slot has a price in the first switch and an effect in the second. Coins are
     * spent first, and effects apply only if that succeeds. Durations are in ticks (2400 = 2 min,
     * 72000 = 60 min), and amplifier 1 means level II.
     */
    private static void openTavern(class_3222 player, TrialRun run) {
        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8894), TrialLang.tr("§c烈酒：力量I 2分钟"), TrialLang.tr("§7价格 65 金币"));
        slots[1] = TrialMenus.icon(new class_1799(class_1802.field_8601), TrialLang.tr("§a药剂：再生II 30秒"), TrialLang.tr("§7价格 50 金币"));
        slots[2] = TrialMenus.icon(new class_1799(class_1802.field_8479), TrialLang.tr("§f糖块：速度I 2分钟"), TrialLang.tr("§7价格 40 金币"));
        slots[3] = TrialMenus.icon(new class_1799(class_1802.field_8675), TrialLang.tr("§b硬壳：抗性I 1分钟"), TrialLang.tr("§7价格 65 金币"));
        slots[4] = TrialMenus.icon(new class_1799(class_1802.field_8597), TrialLang.tr("§d金果：伤害吸收II"), TrialLang.tr("§7价格 75 金币"));
        slots[5] = TrialMenus.icon(new class_1799(class_1802.field_8423), TrialLang.tr("§6饱食：立即回满饥饿"), TrialLang.tr("§7价格 30 金币"));
        slots[6] = TrialMenus.icon(new class_1799(class_1802.field_8335), TrialLang.tr("§e急迫：挖掘+手速I 2分钟"), TrialLang.tr("§7价格 55 金币"));
        slots[7] = TrialMenus.icon(new class_1799(class_1802.field_8135), TrialLang.tr("§6火盔：火焰免疫 3分钟"), TrialLang.tr("§7价格 70 金币"));
        slots[8] = TrialMenus.icon(new class_1799(class_1802.field_8449), TrialLang.tr("§9夜视：黑暗中看得清 3分钟"), TrialLang.tr("§7价格 45 金币"));
        // 整局增益 + 隐藏酒
        slots[18] = TrialMenus.icon(new class_1799(class_1802.field_8574), TrialLang.tr("§5高级烈酒：力量II 2分钟"), TrialLang.tr("§7价格 150 金币"), TrialLang.tr("§8老酒鬼的私藏，比烈酒劲得多"));
        slots[20] = TrialMenus.icon(new class_1799(class_1802.field_8711), TrialLang.tr("§9幻影之酿：隐身 90秒"), TrialLang.tr("§7价格 115 金币"), TrialLang.tr("§8怪看不见你，但别撞脸上去"));
        slots[22] = TrialMenus.icon(new class_1799(class_1802.field_8071), TrialLang.tr("§6全套套餐（烈酒+药剂+糖块）"), TrialLang.tr("§7价格 140 金币"), TrialLang.tr("§7一次买齐最常见的三样，比单点省 15"));
        slots[10] = TrialMenus.icon(new class_1799(class_1802.field_8183), TrialLang.tr("§c§l烈焰之魂 · 整局"), TrialLang.tr("§7力量II 喝一次顶一小时"), TrialLang.tr("§6价格 780 金币"), TrialLang.tr("§8酒馆压箱底的烈酒，壮士干了这杯"));
        slots[12] = TrialMenus.icon(new class_1799(class_1802.field_8255), TrialLang.tr("§9§l铁壁之魂 · 整局"), TrialLang.tr("§7抗性II 喝一次顶一小时"), TrialLang.tr("§6价格 1000 金币"), TrialLang.tr("§8深渊里最贵的保险"));
        slots[14] = TrialMenus.icon(new class_1799(class_1802.field_8153), TrialLang.tr("§b§l疾风之魂 · 整局"), TrialLang.tr("§7速度II+跳跃提升 喝一次顶一小时"), TrialLang.tr("§6价格 570 金币"), TrialLang.tr("§8跑得快，命就长"));
        slots[16] = TrialMenus.icon(new class_1799(class_1802.field_8070), TrialLang.tr("§d§l回春之魂 · 整局"), TrialLang.tr("§7生命恢复II 喝一次顶一小时"), TrialLang.tr("§6价格 880 金币"), TrialLang.tr("§8伤口在酒里慢慢愈合"));
        slots[24] = TrialMenus.icon(new class_1799(class_1802.field_8367), TrialLang.tr("§5—— 整局增益 ————"), TrialLang.tr("§7下面四种喝一次管一整局（约60分钟），"), TrialLang.tr("§7价格也配得上这份底气。"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§6余额："), TrialLang.tr("§7点击查看当前金币"));

        // Slots 24 and 26 only show information and return before any charge.
        var btns = Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26);
        TrialMenus.open(player, TrialLang.tr("营地酒馆（金币消耗）"), slots, btns, (clicker, currentRun, slot, clickType) -> {
            if (slot == 26) {
                tell(clicker, TrialLang.tr("§6试炼金币：§r") + TrialItems.countCoins(clicker) + TrialLang.tr(" 枚。"));
                return;
            }
            if (slot == 24) {
                tell(clicker, TrialLang.tr("§5整局增益§7：喝一次管一整局，力量 780 / 疾风 570 / 回春 880 / 铁壁 1000 金币。"));
                return;
            }
            // Prices must stay in step with the effect switch below, which uses the same slot
            // numbers.
            int cost = switch (slot) {
                case 0 -> 65;
                case 1 -> 50;
                case 2 -> 40;
                case 3 -> 65;
                case 4 -> 75;
                case 5 -> 30;
                case 6 -> 55;
                case 7 -> 70;
                case 8 -> 45;
                case 10 -> 780;
                case 12 -> 1000;
                case 14 -> 570;
                case 16 -> 880;
                case 18 -> 150;
                case 20 -> 115;
                case 22 -> 140;
                // The default price matches slot 22, and the effect switch's default gives slot
                // 22's three effects.
                default -> 140;
            };
            // A false result from spendCoins ends the click with a message, and no effect is
            // given.
            if (!TrialItems.spendCoins(clicker, cost)) {
                tell(clicker, TrialLang.tr("§c金币不足（需 ") + cost + "）。");
                return;
            }
            switch (slot) {
                case 0 -> clicker.method_6092(new class_1293(class_1294.field_5910, 2400, 0));
                case 1 -> clicker.method_6092(new class_1293(class_1294.field_5924, 600, 1));
                case 2 -> clicker.method_6092(new class_1293(class_1294.field_5904, 2400, 0));
                case 3 -> clicker.method_6092(new class_1293(class_1294.field_5907, 1200, 0));
                // Slot 4 gives amplifier 1 for 4800 ticks, 4 minutes.
                case 4 -> clicker.method_6092(new class_1293(class_1294.field_5898, 4800, 1));
                // Slot 5 gives 60 ticks at amplifier 8, a short, strong effect.
                case 5 -> clicker.method_6092(new class_1293(class_1294.field_5922, 60, 8));
                case 6 -> clicker.method_6092(new class_1293(class_1294.field_5917, 2400, 0));
                case 7 -> clicker.method_6092(new class_1293(class_1294.field_5918, 3600, 0));
                case 8 -> clicker.method_6092(new class_1293(class_1294.field_5925, 3600, 0));
                case 10 -> clicker.method_6092(new class_1293(class_1294.field_5910, 72000, 1));
                case 12 -> clicker.method_6092(new class_1293(class_1294.field_5907, 72000, 1));
                case 14 -> {
                    clicker.method_6092(new class_1293(class_1294.field_5904, 72000, 1));
                    clicker.method_6092(new class_1293(class_1294.field_5913, 72000, 1));
                }
                case 16 -> clicker.method_6092(new class_1293(class_1294.field_5924, 72000, 1));
                case 18 -> clicker.method_6092(new class_1293(class_1294.field_5910, 2400, 1));
                case 20 -> clicker.method_6092(new class_1293(class_1294.field_5905, 1800, 0));
                default -> {
                    clicker.method_6092(new class_1293(class_1294.field_5910, 2400, 0));
                    clicker.method_6092(new class_1293(class_1294.field_5924, 600, 1));
                    clicker.method_6092(new class_1293(class_1294.field_5904, 2400, 0));
                }
            }
            clicker.method_5783(class_3417.field_19149, 0.8f, 1.0f);
            tell(clicker, TrialLang.tr("§a酒馆老板递上了你的点单。§r剩余金币 ") + TrialItems.countCoins(clicker) + "。");
        });
    }

    /**
     * Timed shop: 15 shelf entries from TrialShop in two rows, a paid forced restock, a timer and
     * the balance. TrialShop.ensure runs both when drawing and on each click. The menu is reopened
     * after a purchase or restock to show current stock.
     */
    private static void openTrade(class_3222 player, TrialRun run) {
        class_3218 trial = player.method_51469();
        TrialShop.ensure(trial);

        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("§e商店规则"),
                TrialLang.tr("§7货架上的货是定时定好的：买走一份少一份，"),
                TrialLang.tr("§7每 4 分钟整架换一批新货（装备也会换新）。"),
                TrialLang.tr("§7花 120 金币可以立刻换一批新货。"),
                TrialLang.tr("§7货架上：第一排 9-15 是补给品，第二排是装备货。"),
                TrialShop.hasBackpacks() ? TrialLang.tr("§6今天有背包上架：小/中/大/末影，越大的越贵。") : TrialLang.tr("§8未检测到「实用背包」模组，背包不下架。"));
        // 两排货架摆上当前的货
        for (int i = 0; i < 15; i++) {
            // Shelf index to menu slot: 0..8 go to 9..17 and 9..14 go to 18..23, so index 14 sits
            // in slot 23.
            int slot = i < 9 ? 9 + i : 18 + (i - 9);
            slots[slot] = TrialShop.display(trial, i);
        }
        slots[24] = TrialMenus.icon(new class_1799(class_1802.field_17525), TrialLang.tr("§6立即补货 — 120金币"), TrialLang.tr("§7不等时间，立刻整架换一批新货"));
        slots[25] = TrialMenus.icon(new class_1799(class_1802.field_8557), TrialLang.tr("§f距下次补货："), "§7" + TrialShop.refreshIn(trial) + TrialLang.tr(" 秒"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§6余额"), TrialLang.tr("§7点击查看当前金币"));

        var shelf = new HashSet<Integer>();
        for (int i = 0; i < 15; i++) {
            shelf.add(i < 9 ? 9 + i : 18 + (i - 9));
        }
        // Clickable slots are the shelf plus 0, 17, 24, 25 and 26; slots 0 and 17 reach only the
        // final hint line.
        var btns = new HashSet<Integer>(shelf);
        btns.addAll(Set.of(0, 17, 24, 25, 26));
        TrialMenus.open(player, TrialLang.tr("营地商店（金币·定时补货）"), slots, btns, (clicker, currentRun, slot, clickType) -> {
            class_3218 world = clicker.method_51469();
            TrialShop.ensure(world);
            if (slot == 26) {
                tell(clicker, TrialLang.tr("§6试炼金币：§r") + TrialItems.countCoins(clicker) + TrialLang.tr(" 枚。"));
                return;
            }
            if (slot == 25) {
                tell(clicker, TrialLang.tr("§f距下次补货还有 §a") + TrialShop.refreshIn(world) + TrialLang.tr(" §f秒。"));
                return;
            }
            if (slot == 24) {
                // A restock costs 120 coins, checked and charged before TrialShop.forceRefresh
                // runs.
                if (!TrialItems.spendCoins(clicker, 120)) {
                    tell(clicker, TrialLang.tr("§c金币不足（需 120）。"));
                    return;
                }
                TrialShop.forceRefresh(world);
                tell(clicker, TrialLang.tr("§a商人收起旧货架，摆上了全新一批货！§7重新打开商店即可查看。"));
                clicker.method_5783(class_3417.field_14725.comp_349(), 1.0f, 1.0f);
                clicker.method_7346();
                openTrade(clicker, currentRun);
                return;
            }
            if (shelf.contains(slot)) {
                // Inverse mapping: slot 20 gives 9 + 2 = 11, and slot 12 gives 3.
                int idx = slot < 18 ? slot - 9 : 9 + (slot - 18);
                // buy returns an error message, or null on success.
                String err = TrialShop.buy(clicker, idx, world);
                if (err != null) {
                    tell(clicker, err);
                    return;
                }
                tell(clicker, TrialLang.tr("§a成交！剩余金币 ") + TrialItems.countCoins(clicker) + TrialLang.tr("，距下次补货 ") + TrialShop.refreshIn(world) + TrialLang.tr(" 秒。"));
                clicker.method_5783(class_3417.field_15197, 0.8f, 1.2f);
                // 重新打开商店刷新货价与剩余
                clicker.method_7346();
                openTrade(clicker, currentRun);
                return;
            }
            tell(clicker, TrialLang.tr("§7点两排货架格购买商品。"));
        });
    }

    /**
     * Class hall. Eight class cards sit in slots 1..8, with slot 8 holding index 7. Slots 13 and
     * 15 are paid upgrades that need an active run and a class. Choosing a class is refused while
     * a run is active.
     */
    private static void openClassHall(class_3222 player, TrialRun run, TrialStore store) {
        TrialStore.Profile prof = store.profile(player.method_5667());
        class_1799[] slots = TrialMenus.base();
        // 七张职业卡片放在第一排
        for (int i = 0; i < 7; i++) slots[1 + i] = TrialClasses.card(i);
        slots[8] = TrialClasses.card(7); // 无职业者

        // cur is fixed when the menu opens, so slot 17's reply shows the class at that moment.
        String cur = prof.cls == null || prof.cls.isEmpty() ? TrialLang.tr("尚未定职") : prof.cls;
        // 改选职业不收费，强化/专属装备收费
        slots[13] = TrialMenus.icon(new class_1799(class_1802.field_8733),
                TrialLang.tr("§a职业强化 +1 — ") + (80 + 50 * run.enhance) + TrialLang.tr("金币"),
                TrialLang.tr("§7攻击/生命再+1、技能冷却缩短，可重复购买"),
                TrialLang.tr("§8第 25 轮起价格随强化等级上涨：80 + 50×当前等级"),
                run.active ? TrialLang.tr("§e本局生效，结算后重置")
                        : TrialLang.tr("§8需开始试炼后才能购买"));
        slots[15] = TrialMenus.icon(new class_1799(class_1802.field_8598),
                TrialLang.tr("§d专属装备 — 130金币"),
                TrialLang.tr("§7获得一件高于当前品质的随机词缀装备"),
                run.active ? TrialLang.tr("§e本局生效")
                        : TrialLang.tr("§8需开始试炼后才能购买"));
        slots[17] = TrialMenus.icon(new class_1799(class_1802.field_8529),
                TrialLang.tr("§9当前职业：") + cur,
                TrialLang.tr("§7七个职业+无职业者，试炼未开始时可反复改选，每次改选自动回收旧初始装备。"),
                run.active
                        ? TrialLang.tr("§c试炼进行中不能改职业（先 /trial end 结算）")
                        : TrialLang.tr("§a点击上方卡片即可定职/改职"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7离开讲台"), TrialLang.tr("§7只要不点这个，就能一直改选下去"));

        TrialMenus.open(player, TrialLang.tr("职业讲台（开局前可反复改选）"), slots,
                Set.of(1, 2, 3, 4, 5, 6, 7, 8, 13, 15, 17, 26),
                (who, trial, slot, handler) -> {
                    if (slot == 26) {
                        who.method_7346();
                        return;
                    }
                    if (slot == 17) {
                        tell(who, TrialLang.tr("§9当前职业：§r") + cur + (trial.active
                                ? TrialLang.tr("（技能：按 R 键释放）") : TrialLang.tr("（未开始试炼，可任意改选）")));
                        return;
                    }
                    if (slot == 13 || slot == 15) {
                        if (!trial.active) {
                            tell(who, TrialLang.tr("§c还没开始试炼。强化只对当前局有效，开局后再来买。"));
                            return;
                        }
                        if (prof.cls.isEmpty()) {
                            tell(who, TrialLang.tr("§c先在上方选一个职业。"));
                            return;
                        }
                        // Enhancement costs 80 + 50 × current level, so level 0 costs 80 and level
                        // 2 costs 180; the gear option costs 130.
                        int cost = slot == 13 ? (80 + 50 * trial.enhance) : 130;
                        if (!TrialItems.spendCoins(who, cost)) {
                            tell(who, TrialLang.tr("§c金币不足（需 ") + cost + TrialLang.tr("）。去房间多刷怪或到商人柜台卖装备。"));
                            return;
                        }
                        if (slot == 13) {
                            trial.enhance++;
                            // Passives are reapplied at once with the raised enhance level.
                            TrialClasses.applyPassives(who, trial);
                            tell(who, TrialLang.tr("§a职业强化！当前强化等级 ") + trial.enhance + TrialLang.tr("（攻击/生命+") + trial.enhance + "）。");
                        } else {
                            // The bought gear is one tier above tierFor, capped at 4.
                            give(who, TrialItems.gear(new Random(), Math.min(4, tierFor(trial, prof) + 1), prof.setPoolOpen));
                            tell(who, TrialLang.tr("§d专属装备已发放。"));
                        }
                        who.method_5783(class_3417.field_14559, 0.8f, 1.0f);
                        return;
                    }
                    if (trial.active) {
                        tell(who, TrialLang.tr("§c试炼进行中不能改职业；用 /trial end 结算后就能回讲台随便改。"));
                        return;
                    }
                    // Card slots 1..8 map to class indexes 0..7; TrialClasses.choose does the
                    // rest.
                    TrialClasses.choose(who, trial, slot - 1, store);
                });
    }

    /**
     * Selling counter. The player fills nine input slots (9..17) and the confirm button sells
     * them. A bulk button sells tier-0 non-set gear from the inventory, and a shift-click hook
     * (quickSell) sells straight from the player inventory.
     */
    private static void openSeller(class_3222 player, TrialRun run) {
        class_1799[] slots = TrialMenus.base();
        slots[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("§e收购价目表"),
                TrialLang.tr("§7装备收购 = 品质底价：白9/黄26/青44/紫62/金85"),
                TrialLang.tr("§a 再叠加词缀数值加成：同样的品质，属性越高卖得越贵"),
                TrialLang.tr("§7套装×1.8 · 每级融合+6 · 卷轴8 核心45 结晶70 · 干粮6 · 药水12/28"),
                TrialLang.tr("§a把要卖的东西放进下面一排格子，点确认出售"),
                TrialLang.tr("§e★ 按住 Shift 点击背包物品 → 不用放格子，直接卖掉"),
                TrialLang.tr("§5🔒 锁定的装备（祭坛里上锁）不会被卖掉"));
        slots[2] = TrialMenus.icon(new class_1799(class_1802.field_8397), TrialLang.tr("§6余额"), TrialLang.tr("§7点击查看当前金币"));
        slots[19] = TrialMenus.icon(new class_1799(class_1802.field_8131), TrialLang.tr("§a确 认 出 售"), TrialLang.tr("§7卖掉格子里的全部物品"));
        slots[21] = TrialMenus.icon(new class_1799(class_1802.field_8239), TrialLang.tr("§6一键回收白色装备"),
                TrialLang.tr("§7背包（不含身上穿的）里所有非套装白品质装备直接换金币"),
                TrialLang.tr("§5🔒 锁定的装备会被跳过"));
        slots[26] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭柜台"), TrialLang.tr("§7格子里没卖掉的物品会退回背包"));

        // Input slots, passed to TrialMenus.open separately from the buttons.
        Set<Integer> inputs = Set.of(9, 10, 11, 12, 13, 14, 15, 16, 17);
        TrialMenus.open(player, TrialLang.tr("商人柜台（出售换金币）"), slots, Set.of(0, 2, 19, 21, 26), inputs,
                (who, trial, slot, handler) -> {
                    class_1263 inv = handler.method_7629();
                    if (slot == 26) { who.method_7346(); return; }
                    if (slot == 0 || slot == 2) {
                        tell(who, TrialLang.tr("§6当前金币：§r") + TrialItems.countCoins(who) + TrialLang.tr(" 枚。"));
                        return;
                    }
                    // Confirm sells each input stack that is not empty, not a coin and not locked;
                    // coins and locked items stay in the grid.
                    if (slot == 19) {
                        int total = 0;
                        int count = 0;
                        for (int i : inputs) {
                            class_1799 s = inv.method_5438(i);
                            if (s.method_7960() || TrialItems.isCoin(s)) continue;
                            if (TrialItems.isLocked(s)) { tell(who, "§5🔒 " + s.method_7964().getString() + TrialLang.tr(" §7已锁定，跳过不出售。")); continue; }
                            // Unit price is 4 × tier for runes, 2 for fragments and sellPrice for
                            // anything else; three tier-2 runes pay 24.
                            int unit = TrialRunes.isRune(s) ? 4 * TrialRunes.runeTier(s)
                                    : TrialRunes.isFragment(s) ? 2 : TrialItems.sellPrice(s);
                            total += unit * s.method_7947();
                            count += s.method_7947();
                            inv.method_5447(i, class_1799.field_8037);
                        }
                        // When nothing was sold, only a message is sent.
                        if (count == 0) { tell(who, TrialLang.tr("§c格子里没有可出售的物品（金币自己不收）。")); return; }
                        TrialItems.addCoins(who, total);
                        tell(who, TrialLang.tr("§a商人收下了 ") + count + TrialLang.tr(" 件物品，付给你 ") + total + TrialLang.tr(" 枚金币。"));
                        who.method_5783(class_3417.field_14622.comp_349(), 1f, 1.2f);
                        return;
                    }
                    if (slot == 21) {
                        // 一键回收白色（试炼品质0）非套装装备
                        int total = 0; int count = 0;
                        class_1661 pinv = who.method_31548();
                        // Scans inventory indexes 0..35 only; slots beyond 35 are not checked.
                        for (int i = 0; i < 36; i++) {
                            class_1799 s = pinv.method_5438(i);
                            // Only tier-0 gear that is neither part of a set nor locked is sold.
                            if (!TrialItems.isGear(s) || TrialItems.tierOf(s) != 0 || TrialItems.isSet(s)) continue;
                            if (TrialItems.isLocked(s)) continue; // 上锁的不卖
                            total += TrialItems.sellPrice(s) * s.method_7947();
                            count += s.method_7947();
                            pinv.method_5447(i, class_1799.field_8037);
                        }
                        if (count == 0) { tell(who, TrialLang.tr("§e背包里没有白色（试炼品质）非套装装备可回收。")); return; }
                        TrialItems.addCoins(who, total);
                        tell(who, TrialLang.tr("§6一键回收 ") + count + TrialLang.tr(" 件白色装备，换得 ") + total + TrialLang.tr(" 枚金币。"));
                        who.method_5783(class_3417.field_14622.comp_349(), 1f, 1.0f);
                    }
                },
                (who, screenSlot) -> quickSell(who, screenSlot));
    }

    /** Shift 点击背包物品 → 不用放格子，直接卖掉。已处理返回 true，否则返回 false。 */
    private static boolean quickSell(class_3222 player, int screenSlot) {
        // 界面 slots 27..53 对应背包 index 9..35，slots 54..62 对应快捷栏 index 0..8。
        if (screenSlot < 27 || screenSlot >= 63) return false;
        // Menu slots 27..53 map to inventory 9..35 and slots 54..62 to hotbar 0..8, so slot 30
        // maps to 12 and slot 56 to 2.
        int invIndex = screenSlot >= 54 ? (screenSlot - 54) : (9 + (screenSlot - 27));
        class_1661 pinv = player.method_31548();
        class_1799 s = pinv.method_5438(invIndex);
        // Returning false leaves the click to the menu's normal handling; true means the click was
        // taken here even if nothing sold.
        if (s.method_7960() || TrialItems.isCoin(s)) return false;
        if (TrialItems.isLocked(s)) {
            tell(player, "§5🔒 " + s.method_7964().getString() + TrialLang.tr(" §7已锁定，商人不会收。"));
            return true;
        }
        int unit = TrialRunes.isRune(s) ? 4 * TrialRunes.runeTier(s)
                : TrialRunes.isFragment(s) ? 2 : TrialItems.sellPrice(s);
        // Items with no price are refused, but the click still counts as handled.
        if (unit <= 0) { tell(player, TrialLang.tr("§7这件商人不收。")); return true; }
        int count = s.method_7947();
        // The slot is cleared before paying; the stack object is still used for its name in the
        // message.
        pinv.method_5447(invIndex, class_1799.field_8037);
        pinv.method_5431();
        TrialItems.addCoins(player, unit * count);
        tell(player, TrialLang.tr("§a快捷出售 ") + count + TrialLang.tr(" 件 §f") + s.method_7964().getString()
                + "§a，+" + (unit * count) + TrialLang.tr(" 金币。§8（Shift+点击继续卖，🔒锁定的不会卖）"));
        player.method_5783(class_3417.field_14622.comp_349(), 0.9f, 1.3f);
        return true;
    }

    /**
     * Reward altar with three options. Each one closes the screen and sets rewardTaken before
     * branching, which stops the altar from reopening and lets trialPlayer clear the room.
     */
    private static void openRewardMenu(class_3222 p, TrialRun run, TrialStore.Profile prof) {
        class_1799[] s = TrialMenus.base();
        // The tier is fixed when the menu opens.
        int tier = tierFor(run, prof);
        s[1] = TrialMenus.icon(new class_1799(class_1802.field_8106), TrialLang.tr("§a普通奖励"),
                TrialLang.tr("§7词缀装备(品质 ")+TrialItems.TIER_NAME[Math.min(4,tier)]+")"+TrialLang.tr(" + 卷轴 + 金币"), TrialLang.tr("§8无代价"));
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_22016), TrialLang.tr("§d诅咒奖励"),
                TrialLang.tr("§7高品质词缀装备 + 双卷轴"),
                TrialLang.tr("§c代价：30秒虚弱 + 下一房间怪物增伤15%"), TrialLang.tr("§8高风险高回报"));
        s[7] = TrialMenus.icon(new class_1799(class_1802.field_8288), TrialLang.tr("§5精英挑战"),
                TrialLang.tr("§7在本房间击败2名精英怪"), TrialLang.tr("§7奖励：试炼结晶×1 + 强化装备×1"));
        TrialMenus.open(p, TrialLang.tr("奖励祭坛·三选一"), s, Set.of(1,4,7), (pl, r, slot, h) -> {
            pl.method_7346(); r.rewardTaken = true;
            if (slot == 1) {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                give(pl, TrialItems.scroll(TrialLang.tr("随机")));
                // Normal option: gear at tier, a scroll and 18 coins.
                TrialItems.addCoins(pl, 18);
                tell(pl, TrialLang.tr("§a普通奖励已领取，下一房间的三选一即将弹出。"));
            } else if (slot == 4) {
                // Cursed option: gear two tiers up (capped at 4), two scrolls, run.cursed set and
                // a 600-tick effect.
                give(pl, TrialItems.gear(new Random(), Math.min(4, tier + 2), prof.setPoolOpen));
                give(pl, TrialItems.scroll(TrialLang.tr("随机")));
                give(pl, TrialItems.scroll(TrialLang.tr("随机")));
                r.cursed = true;
                pl.method_6092(new class_1293(class_1294.field_5911, 600, 0));
                tell(pl, TrialLang.tr("§d诅咒已生效：§r下一房间怪物伤害+15%，你获得30秒虚弱。但高品质装备已在手中。"));
            } else {
                // Elite challenge: two elites spawn and hold the room open until they die, after
                // which clearRoom pays the challenge reward.
                r.eliteChallenge = true;
                TrialWorld.spawnWave(pl.method_51469(), r, pl, 2, true);
                tell(pl, TrialLang.tr("§5精英挑战开始！§r击败两名精英怪即可获得结晶与强化装备。"));
            }
        });
    }

    /**
     * Vault with three options at tier tierFor + 1, capped at 4.
     */
    private static void openVaultMenu(class_3222 p, TrialRun run, TrialStore.Profile prof) {
        // Round 2 without the unlock gives tier 2.
        int tier = Math.min(4, tierFor(run, prof) + 1);
        class_1799[] s = TrialMenus.base();
        s[1] = TrialMenus.icon(new class_1799(class_1802.field_8106), TrialLang.tr("§6宝箱 · 甲"), TrialLang.tr("§7装备×2（一件品质+1）"));
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_8466), TrialLang.tr("§6宝箱 · 乙"), TrialLang.tr("§7装备×1 + 护符×1"),
                TrialLang.tr("§7护符是第14轮新增的饰品装备"));
        // Option C coins are 45 + 8 × round, 69 in round 3; the click pays by the same formula.
        s[7] = TrialMenus.icon(new class_1799(class_1802.field_8494), TrialLang.tr("§6宝箱 · 丙"), TrialLang.tr("§7装备×1 + 金币×")+(45+run.round*8));
        TrialMenus.open(p, TrialLang.tr("宝库·三选一（点完自动继续）"), s, Set.of(1,4,7), (pl, r, slot, h) -> {
            // rewardTaken is set first, as in openRewardMenu.
            pl.method_7346(); r.rewardTaken = true;
            if (slot == 1) {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                give(pl, TrialItems.gear(new Random(), Math.min(4, tier + 1), prof.setPoolOpen));
            } else if (slot == 4) {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                give(pl, TrialItems.talismanDrop(new Random(), tier, prof.setPoolOpen));
            } else {
                give(pl, TrialItems.gear(new Random(), tier, prof.setPoolOpen));
                TrialItems.addCoins(pl, 45 + r.round*8);
            }
            pl.method_5783(class_3417.field_48793, 0.9f, 1.1f);
            tell(pl, TrialLang.tr("§6金库开启！战利品已入手，下一间房间即将刷新。"));
        });
    }

    private static void openBossMenu(class_3222 p, TrialRun run, TrialStore store) {}

    /**
     * Fusion anvil with three input slots (10 base, 12 material, 14 core) and buttons for fusion,
     * reforge, repair, scroll use, reroll, rune socketing and rune combining.
     */
    private static void openFusionMenu(class_3222 p, TrialRun run) {
        class_1799[] s = TrialMenus.base();
        s[0] = TrialMenus.icon(new class_1799(class_1802.field_8674), TrialLang.tr("§e融合规则"),
                TrialLang.tr("§7主格：带词缀的试炼装备"), TrialLang.tr("§7材料格：同类装备 或 能力卷轴"), TrialLang.tr("§7核心格：融合核心"),
                TrialLang.tr("§8融合费用45金币；成功品质+1、随机追加新词缀；失败不消耗主装备"),
                TrialLang.tr("§8重铸费用80金币+核心1：品质不变，全部词缀重新随机"),
                TrialLang.tr("§8修补磨损：主格放装备，费用按品质 30~110 金币"),
                TrialLang.tr("§a每次只吃掉 1 个材料与 1 个核心"));
        s[4] = TrialMenus.icon(new class_1799(class_1802.field_8407), TrialLang.tr("§d使用能力卷轴"), TrialLang.tr("§7每次点击只消耗 1 卷轴：随机获得本局能力"));
        s[6] = TrialMenus.icon(new class_1799(class_1802.field_8477), TrialLang.tr("§b随机刷新"), TrialLang.tr("§780金币：换一件当前品质的随机装备"));
        // 符文台入口
        s[2] = TrialMenus.icon(new class_1799(class_1802.field_8296), TrialLang.tr("§5符文镶嵌"),
                TrialLang.tr("§7掉落的符文可以镶进武器/盔甲/护符"), TrialLang.tr("§7每件装备最多 3 枚，镶嵌收费 I/II/III 级 20/40/60 金币"),
                TrialLang.tr("§8点击打开镶嵌台"));
        s[11] = TrialMenus.icon(new class_1799(class_1802.field_27063), TrialLang.tr("§d符文合成"),
                TrialLang.tr("§7同类碎片攒够 3/5 枚可合成完整符文"), TrialLang.tr("§73碎片+20金币→I级 · 5碎片+45金币→II级"),
                TrialLang.tr("§8点击打开符文合成台"));
        // 修补磨损入口
        s[13] = TrialMenus.icon(new class_1799(class_1802.field_8620), TrialLang.tr("§f修补磨损"),
                TrialLang.tr("§7主格放入装备后点击：把磨损清零"),
                TrialLang.tr("§7战斗会缓慢磨损装备（武器每次命中磨1点，护甲受击也损耗）"),
                TrialLang.tr("§7磨到底的装备会被自动收回、不会碎掉；修补后继续用"),
                TrialLang.tr("§7费用按品质：白30 / 黄50 / 青70 / 紫90 / 金110 金币"));
        s[8] = TrialMenus.icon(new class_1799(class_1802.field_8077), TrialLang.tr("§7关闭"), TrialLang.tr("§7输入格内物品会退回背包"));
        s[19] = TrialMenus.icon(new class_1799(class_1802.field_8131), TrialLang.tr("§a开 始 融 合"), TrialLang.tr("§7先放入三格材料"));
        s[21] = TrialMenus.icon(new class_1799(class_1802.field_16311), TrialLang.tr("§b开 始 重 铸"),
                TrialLang.tr("§7主格放装备，核心格放 1 核心即可"), TrialLang.tr("§7品质/套装/名字/等级需求全部保留，只重掷随机词缀"), TrialLang.tr("§8费用 80 金币 + 融合核心×1"));
        // The three input slots start empty.
        s[10] = class_1799.field_8037; s[12] = class_1799.field_8037; s[14] = class_1799.field_8037;
        TrialMenus.open(p, TrialLang.tr("融合台（铁砧）"), s,
            Set.of(0,2,4,6,8,11,13,19,21), Set.of(10,12,14),
            (pl, r, slot, h) -> {
                if (slot == 8) { pl.method_7346(); return; }
                if (slot == 0) { tell(pl, TrialLang.tr("§7融合：主格放试炼装备，材料格放同类装备或卷轴，核心格放融合核心。")); return; }
                if (slot == 2) { pl.method_7346(); TrialRunes.openSocketMenu(pl); return; }
                if (slot == 11) { pl.method_7346(); TrialRunes.openCombineMenu(pl); return; }
                // Repair keeps the menu open, and no later branch matches slot 13, so nothing else
                // runs.
                if (slot == 13) { doRepair(pl, h); }   // 修补磨损：不关闭菜单
                if (slot == 4) {
                    // Each click uses one scroll through TrialClasses.useScroll.
                    if (!TrialClasses.useScroll(pl, r, new Random()))
                        tell(pl, TrialLang.tr("§c背包里没有能力卷轴。"));
                    return;
                }
                if (slot == 6) {
                    if (!TrialItems.spendCoins(pl, 80)) { tell(pl, TrialLang.tr("§c金币不足（80）。")); return; }
                    // Reroll costs 80 coins for one gear piece at tierFor and does not touch the
                    // input slots.
                    give(pl, TrialItems.gear(new Random(), tierFor(r, store(pl).profile(pl.method_5667())), store(pl).profile(pl.method_5667()).setPoolOpen));
                    tell(pl, TrialLang.tr("§b随机刷新完成。")); return;
                }
                if (slot == 19) { doFusion(pl, r, h); }
                if (slot == 21) { doReforge(pl, h); }
            });
    }

    /**
     * Reforge rerolls the base in slot 10 in place for 80 coins and one core from slot 14. All
     * checks run before any coins are spent.
     */
    private static void doReforge(class_3222 p, TrialMenus.MenuHandler h) {
        class_1263 inv = h.method_7629();
        class_1799 base = inv.method_5438(10), core = inv.method_5438(14);
        if (base.method_7960() || !TrialItems.isGear(base)) { tell(p, TrialLang.tr("§c重铸主格需要一件带词缀的试炼装备。")); return; }
        if (!TrialItems.isCore(core)) { tell(p, TrialLang.tr("§c核心格需要 1 个融合核心。")); return; }
        if (!TrialItems.spendCoins(p, 80)) { tell(p, TrialLang.tr("§c金币不足（80）。")); return; }
        // One core is used before the reforge itself.
        consumeOne(inv, 14);
        TrialItems.reforge(base, new Random());
        // Gear XP bonuses are reapplied on top of the new affixes.
        TrialGearXp.reapplyBonus(base);
        tell(p, TrialLang.tr("§b重铸完成！品质、套装与名字不变，全部词缀已重新随机。"));
        p.method_5783(class_3417.field_16865, 0.8f, 1.1f);
    }

    /**
     * Repair clears wear on the base gear in slot 10 for TrialItems.repairCost coins. Gear with
     * maxWear 0, or with no wear, is refused before any charge.
     */
    private static void doRepair(class_3222 p, TrialMenus.MenuHandler h) {
        class_1263 inv = h.method_7629();
        class_1799 base = inv.method_5438(10);
        if (base.method_7960() || !TrialItems.isGear(base)) { tell(p, TrialLang.tr("§c修补主格需要一件试炼装备。")); return; }
        int max = TrialItems.maxWear(base);
        if (max <= 0) { tell(p, TrialLang.tr("§7这件装备不会磨损。")); return; }
        // Remaining durability is taken before the repair for the message: maxWear 200 with wear
        // 150 shows 50/200 → 200/200.
        int left = Math.max(0, max - TrialItems.wearOf(base));
        if (TrialItems.wearOf(base) == 0) { tell(p, TrialLang.tr("§a这件装备还很新，不需要修补。")); return; }
        int cost = TrialItems.repairCost(base);
        if (!TrialItems.spendCoins(p, cost)) {
            tell(p, TrialLang.tr("§c金币不足（需 ")+cost+TrialLang.tr("）。到商人柜台卖点杂物换金币。")); return;
        }
        TrialItems.repair(base);
        TrialItems.wearLore(base);
        tell(p, TrialLang.tr("§f修补完成！§7耐久恢复 §a满值 ")+left+"/"+max+" §7→ §a"+max+"/"+max+TrialLang.tr("，花费 ")+cost+TrialLang.tr(" 金币。"));
        p.method_5783(class_3417.field_14559, 0.8f, 1.3f);
    }

    // Fusion menu: slot 10 = base gear, slot 12 = material, slot 14 = fusion core
    private static void doFusion(class_3222 p, TrialRun run, TrialMenus.MenuHandler h) {
        // Fusion checks base, material and core, spends 45 coins, and then rolls.
        class_1263 inv = h.method_7629();
        class_1799 base = inv.method_5438(10);
        class_1799 mat = inv.method_5438(12);
        class_1799 core = inv.method_5438(14);
        if (!base.method_7960() && TrialItems.isGear(base)) {
            // && binds tighter than ||, so the material is valid if it is gear of the same item as
            // the base, or any scroll.
            boolean matOk = TrialItems.isGear(mat) && mat.method_31574(base.method_7909()) || TrialItems.isScroll(mat);
            if (!matOk) {
                tell(p, TrialLang.tr("\u00a7c\u6750\u6599\u683c\u9700\u8981\u540c\u7c7b\u88c5\u5907\u6216\u80fd\u529b\u5377\u8f74\u3002"));
                return;
            }
            if (!TrialItems.isCore(core)) {
                tell(p, TrialLang.tr("\u00a7c\u6838\u5fc3\u683c\u9700\u8981\u878d\u5408\u6838\u5fc3\u3002"));
                return;
            }
            if (!TrialItems.spendCoins(p, 45)) {
                tell(p, TrialLang.tr("\u00a7c\u91d1\u5e01\u4e0d\u8db3\uff0845\uff09\u3002"));
                return;
            }
            Random rng = new Random();
            // Base chance 75%, +3% per enhance level
            boolean success = rng.nextFloat() < 0.75 + run.enhance * 0.03;
            // Material and core are used up on both outcomes; only the base survives a failure.
            consumeOne(inv, 12);
            consumeOne(inv, 14);
            if (success) {
                // On success the base slot gets the stack from fuseUp, with gear XP bonuses
                // reapplied.
                class_1799 grown = TrialItems.fuseUp(base, rng);
                TrialGearXp.reapplyBonus(grown);
                inv.method_5447(10, grown);
                tell(p, TrialLang.tr("\u00a7a\u878d\u5408\u6210\u529f\uff01\u00a7r\u54c1\u8d28\u63d0\u5347\u4e00\u6863\u5e76\u8ffd\u52a0\u968f\u673a\u8bcd\u7f00\uff0c\u4e3b\u88c5\u5907\u5df2\u5f3a\u5316\u3002"));
                p.method_5783(class_3417.field_14559, 0.8F, 1.0F);
            } else {
                tell(p, TrialLang.tr("\u00a7c\u878d\u5408\u5931\u8d25\u2026\u2026\u6750\u6599\u4e0e\u878d\u5408\u6838\u5fc3\u5df2\u6d88\u8017\uff0c\u4f46\u4e3b\u88c5\u5907\u5b8c\u597d\u4fdd\u7559\uff08\u4e0d\u6d88\u8017\uff09\u3002"));
                p.method_5783(class_3417.field_14833, 0.8F, 0.6F);
            }
            return;
        }
        tell(p, TrialLang.tr("\u00a7c\u4e3b\u683c\u9700\u8981\u4e00\u4ef6\u5e26\u8bcd\u7f00\u7684\u8bd5\u70bc\u88c5\u5907\u3002"));
    }

    /**
     * Codex with two permanent unlocks paid in crystals (4 for affixPoolPlus, 6 for setPoolOpen)
     * plus read-only stats. Each unlock is refused, before any crystals are spent, when it is
     * already owned, and saved on success.
     */
    private static void openCodex(class_3222 p, TrialRun run, TrialStore store) {
        TrialStore.Profile prof = store.profile(p.method_5667());
        class_1799[] s = TrialMenus.base();
        s[1] = TrialMenus.icon(new class_1799(class_1802.field_8802),
                prof.affixPoolPlus ? TrialLang.tr("\u00a7a\u6389\u843d\u6c60+1\uff08\u5df2\u89e3\u9501\uff09")
                : TrialLang.tr("\u00a7e\u89e3\u9501\u6389\u843d\u6c60+1"),
                prof.affixPoolPlus ? TrialLang.tr("\u00a77\u6c38\u4e45\u751f\u6548")
                : TrialLang.tr("\u00a77\u6d88\u8017 4 \u8bd5\u70bc\u7ed3\u6676\uff1a\u6240\u6709\u6389\u843d\u54c1\u8d28\u4e0a\u9650+1"));
        s[3] = TrialMenus.icon(new class_1799(class_1802.field_8523),
                prof.setPoolOpen ? TrialLang.tr("\u00a7a\u5957\u88c5\u6c60\uff08\u5df2\u89e3\u9501\uff09")
                : TrialLang.tr("\u00a7e\u89e3\u9501\u5957\u88c5\u88c5\u5907\u6c60"),
                prof.setPoolOpen
                ? TrialLang.tr("\u00a77\u6697\u7d2b\u5148\u950b\u5957\u88c5\u5df2\u8fdb\u5165\u6389\u843d\u6c60")
                : TrialLang.tr("\u00a77\u6d88\u8017 6 \u8bd5\u70bc\u7ed3\u6676\uff1a\u6389\u843d\u5e26\u5957\u88c5\u6807\u7b7e\u7684\u88c5\u5907"));
        s[5] = TrialMenus.icon(new class_1799(class_1802.field_8529), TrialLang.tr("\u00a79\u6536\u85cf\u56fe\u9274"),
                TrialLang.tr("\u00a77\u6700\u6df1\u8f6e\u6b21\uff1a\u7b2c ") + prof.bestRound + TrialLang.tr(" \u8f6e"),
                TrialLang.tr("\u00a77\u6700\u591a\u51fb\u6740\uff1a") + prof.bestKills,
                TrialLang.tr("\u00a77\u5957\u88c5\u6536\u85cf\uff1a") + prof.codex.size() + TrialLang.tr(" \u4ef6"));
        s[7] = TrialMenus.icon(new class_1799(class_1802.field_8137), TrialLang.tr("\u00a73\u7ed3\u6676\u4f59\u989d"),
                TrialLang.tr("\u00a77\u80cc\u5305\u5185\u8bd5\u70bc\u7ed3\u6676\uff1a") + TrialItems.countCrystals(p));
        TrialMenus.open(p,
                TrialLang.tr("\u56fe\u9274\u4e0e\u5c40\u5916\u89e3\u9501\uff08\u8bd5\u70bc\u7ed3\u6676\uff09"), s,
                Set.of(1, 3, 5, 7),
                (pl, r, slot, h) -> {
            if (slot == 1) {
                if (prof.affixPoolPlus) {
                    tell(pl, TrialLang.tr("\u00a7a\u6389\u843d\u6c60\u5df2\u6c38\u4e45\u89e3\u9501\u3002"));
                    return;
                }
                if (!TrialItems.spendCrystals(pl, 4)) {
                    tell(pl, TrialLang.tr("\u00a7c\u8bd5\u70bc\u7ed3\u6676\u4e0d\u8db3\uff08\u97004\uff09\u3002\u51fb\u8d25Boss\u53ef\u83b7\u5f97\uff0c\u6216\u5230\u5546\u4eba\u67dc\u53f0\u9ad8\u4ef7\u56de\u6536\u3002"));
                    return;
                }
                // affixPoolPlus adds 1 in tierFor, raising every drop tier computed from it.
                prof.affixPoolPlus = true;
                store.save();
                tell(pl, TrialLang.tr("\u00a7a\u5c40\u5916\u89e3\u9501\u6210\u529f\uff1a\u6b64\u540e\u6240\u6709\u6389\u843d\u54c1\u8d28\u4e0a\u9650+1\u3002"));
            } else if (slot == 3) {
                if (prof.setPoolOpen) {
                    tell(pl, TrialLang.tr("\u00a7a\u5957\u88c5\u6c60\u5df2\u6c38\u4e45\u89e3\u9501\u3002"));
                    return;
                }
                if (!TrialItems.spendCrystals(pl, 6)) {
                    tell(pl, TrialLang.tr("\u00a7c\u8bd5\u70bc\u7ed3\u6676\u4e0d\u8db3\uff08\u97006\uff09\u3002"));
                    return;
                }
                // setPoolOpen is passed to every gear generator call in this class.
                prof.setPoolOpen = true;
                store.save();
                tell(pl, TrialLang.tr("\u00a7a\u5c40\u5916\u89e3\u9501\u6210\u529f\uff1a\u6697\u7d2b\u5148\u950b\u5957\u88c5\u8fdb\u5165\u6389\u843d\u6c60\u3002"));
            } else if (slot == 5) {
                tell(pl, TrialLang.tr("\u00a79\u56fe\u9274\uff1a\u00a7r\u6700\u6df1\u7b2c ") + prof.bestRound
                        + TrialLang.tr(" \u8f6e \u00b7 \u6700\u591a\u51fb\u6740 ") + prof.bestKills
                        + TrialLang.tr(" \u00b7 \u5957\u88c5\u6536\u85cf ") + prof.codex.size()
                        + TrialLang.tr(" \u4ef6 \u00b7 \u804c\u4e1a\uff1a")
                        + (prof.cls.isEmpty() ? TrialLang.tr("\u672a\u5b9a") : prof.cls));
            } else if (slot == 7) {
                tell(pl, TrialLang.tr("\u00a73\u80cc\u5305\u5185\u8bd5\u70bc\u7ed3\u6676\uff1a\u00a7r")
                        + TrialItems.countCrystals(pl) + TrialLang.tr(" \u679a\u3002"));
            }
        });
    }

    // One boss bar per player, created on first use
    private static class_3213 bar(class_3222 p) {
        // Created once per UUID, and the player is added to the bar when it is created.
        return BARS.computeIfAbsent(p.method_5667(), id -> {
            class_3213 b = new class_3213(class_2561.method_43470(TrialLang.tr("\u00a75\u8bd5\u70bc\u4e4b\u5730")),
                    class_1259.class_1260.field_5783, class_1259.class_1261.field_5795);
            b.method_14088(p);
            return b;
        });
    }

    /**
     * Makes the bar visible. In room 9, if the tracked boss is a class_1309, it shows the boss's
     * health fraction; otherwise it shows round, room, route and the share of monsters killed.
     */
    private static void updateBar(class_3222 p, TrialRun run) {
        class_3213 b = bar(p);
        b.method_14091(true);
        // Room 9 is the boss room: show the boss's health
        if (run.room == 9 && run.bossId != null) {
            // If the boss UUID does not give a class_1309 in this world, the room display below is
            // used.
            class_1297 boss = p.method_51469().method_14190(run.bossId);
            if (boss instanceof class_1309 l) {
                b.method_5413(class_2561.method_43470(TrialLang.tr("\u00a75\u7b2c") + run.round
                        + TrialLang.tr("\u8f6e\u00b7\u8bd5\u70bc\u9886\u4e3b")));
                // Health over max, clamped to 0..1: 30 of 120 gives 0.25.
                b.method_5408(Math.max(0.0F, Math.min(1.0F, l.method_6032() / l.method_6063())));
                b.method_5416(class_1259.class_1260.field_5783);
                return;
            }
        }
        b.method_5416(class_1259.class_1260.field_5783);
        // The title shows "Boss" in room 9. The progress set next is 1 - remaining / totalSpawns:
        // 3 left of 12 gives 0.75, and it is 1.0 when totalSpawns is 0 or less.
        b.method_5413(class_2561.method_43470(TrialLang.tr("\u00a75\u7b2c") + run.round
                + TrialLang.tr("\u8f6e \u00b7 \u623f\u95f4 ") + run.room + "/9 \u00b7 "
                + (run.room == 9 ? "Boss" : TrialLang.tr(run.route))));
        // Otherwise show the share of spawned monsters already killed
        b.method_5408(run.totalSpawns <= 0 ? 1.0F : 1.0F - (float) run.monsters.size() / run.totalSpawns);
    }

    public static TrialStore store(class_3222 p) {
        // Looks up the store through the player's server; both overloads use TrialStore.of.
        return TrialStore.of(p.method_5682());
    }

    public static TrialStore store(MinecraftServer server) {
        return TrialStore.of(server);
    }

    public static void tell(class_3222 p, String msg) {
        // Sends with the false flag, unlike the true-flag method_7353 calls used for action-bar
        // text elsewhere.
        p.method_7353(class_2561.method_43470(msg), false);
    }

    // Sends the hint at most once every 100 ticks per player
    private static void tellOnce(class_3222 p, String msg) {
        // Throttles by world time: one hint per player per 100 ticks.
        long now = p.method_51469().method_8510();
        Long last = LAST_HINT.get(p.method_5667());
        // The timestamp is shared by all messages, so a different hint within 100 ticks of the
        // last one is dropped, not queued.
        if (last != null && now - last < 100L) {
            return;
        }
        LAST_HINT.put(p.method_5667(), now);
        tell(p, msg);
    }

    // Puts the stack into the inventory, dropping it if there is no room
    private static void give(class_3222 p, class_1799 stack) {
        // When method_7394 returns false the stack is dropped through method_7328; the inventory
        // is marked changed in both cases.
        if (!p.method_31548().method_7394(stack)) {
            p.method_7328(stack, false);
        }
        p.method_31548().method_5431();
    }

    /**
     * Takes one item from a menu slot: an empty slot is left alone, a single item empties the
     * slot, and a larger stack shrinks by one.
     */
    private static void consumeOne(class_1263 inv, int slot) {
        class_1799 s = inv.method_5438(slot);
        if (s.method_7960()) {
            return;
        }
        if (s.method_7947() <= 1) {
            inv.method_5447(slot, class_1799.field_8037);
        } else {
            s.method_7934(1);
        }
    }

    private static void _lambda$onInitialize$3(OpenPanelPayload payload, ServerPlayNetworking.Context ctx) {
        // The panel is opened through ctx.server().execute.
        ctx.server().execute(() -> TrialPanel.open(ctx.player()));
    }

    private static void _lambda$onInitialize$1(CastSkillPayload payload, ServerPlayNetworking.Context ctx) {
        // Skill casting is passed to ctx.server().execute the same way.
        ctx.server().execute(() -> castSkill(ctx.player()));
    }
}
