package cn.ixvemex.generated.roguelikearoguelikear;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1259;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class GeneratedMod implements ModInitializer {
    private static final Map<UUID, class_3213> BARS = new HashMap<>();
    private static final Map<UUID, Long> LAST_HINT = new HashMap<>();

    // Fusion menu: slot 10 = base gear, slot 12 = material, slot 14 = fusion core
    private static void doFusion(class_3222 p, TrialRun run, TrialMenus.MenuHandler h) {
        class_1263 inv = h.method_7629();
        class_1799 base = inv.method_5438(10);
        class_1799 mat = inv.method_5438(12);
        class_1799 core = inv.method_5438(14);
        if (!base.method_7960() && TrialItems.isGear(base)) {
            // Without explicit parentheses, && binds tighter than ||: the material passes if it is
            // gear of the same item as the base, or if it is any scroll.
            boolean matOk = TrialItems.isGear(mat) && mat.method_31574(base.method_7909()) || TrialItems.isScroll(mat);
            if (!matOk) {
                tell(p, TrialLang.tr("\u00a7c\u6750\u6599\u683c\u9700\u8981\u540c\u7c7b\u88c5\u5907\u6216\u80fd\u529b\u5377\u8f74\u3002"));
                return;
            }
            if (!TrialItems.isCore(core)) {
                tell(p, TrialLang.tr("\u00a7c\u6838\u5fc3\u683c\u9700\u8981\u878d\u5408\u6838\u5fc3\u3002"));
                return;
            }
            // Coins are spent only after both slot checks pass, so a wrong material or missing
            // core costs nothing; once paid, the material and core are consumed whether or not the
            // fusion succeeds.
            if (!TrialItems.spendCoins(p, 45)) {
                tell(p, TrialLang.tr("\u00a7c\u91d1\u5e01\u4e0d\u8db3\uff0845\uff09\u3002"));
                return;
            }
            Random rng = new Random();
            // Base chance 75%, +3% per enhance level
            boolean success = rng.nextFloat() < 0.75 + run.enhance * 0.03;
            consumeOne(inv, 12);
            consumeOne(inv, 14);
            if (success) {
                // On success the grown stack replaces slot 10 and the bonus is reapplied first, so
                // the stored item already carries its recomputed bonus. On failure slot 10 is left
                // untouched.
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
        // Reached only when the base slot is empty or does not hold trial gear; every other path
        // returns earlier.
        tell(p, TrialLang.tr("\u00a7c\u4e3b\u683c\u9700\u8981\u4e00\u4ef6\u5e26\u8bcd\u7f00\u7684\u8bd5\u70bc\u88c5\u5907\u3002"));
    }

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
                // The flag is checked before spending, so a second click on an unlock that is
                // already owned never takes crystals.
                if (!TrialItems.spendCrystals(pl, 4)) {
                    tell(pl, TrialLang.tr("\u00a7c\u8bd5\u70bc\u7ed3\u6676\u4e0d\u8db3\uff08\u97004\uff09\u3002\u51fb\u8d25Boss\u53ef\u83b7\u5f97\uff0c\u6216\u5230\u5546\u4eba\u67dc\u53f0\u9ad8\u4ef7\u56de\u6536\u3002"));
                    return;
                }
                // The flag is set before save() so that the persisted profile includes the unlock.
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
        // The bar is keyed by player UUID and created once; the player is added as a viewer only
        // at creation, so later calls reuse it without adding them again.
        return BARS.computeIfAbsent(p.method_5667(), id -> {
            class_3213 b = new class_3213(class_2561.method_43470(TrialLang.tr("\u00a75\u8bd5\u70bc\u4e4b\u5730")),
                    class_1259.class_1260.field_5783, class_1259.class_1261.field_5795);
            b.method_14088(p);
            return b;
        });
    }

    private static void updateBar(class_3222 p, TrialRun run) {
        class_3213 b = bar(p);
        // Visibility is forced on at every update.
        b.method_14091(true);
        // Room 9 is the boss room: show the boss's health
        if (run.room == 9 && run.bossId != null) {
            class_1297 boss = p.method_51469().method_14190(run.bossId);
            if (boss instanceof class_1309 l) {
                b.method_5413(class_2561.method_43470(TrialLang.tr("\u00a75\u7b2c") + run.round
                        + TrialLang.tr("\u8f6e\u00b7\u8bd5\u70bc\u9886\u4e3b")));
                // Health divided by max health is clamped to 0..1 because the bar only accepts
                // progress in that range.
                b.method_5408(Math.max(0.0F, Math.min(1.0F, l.method_6032() / l.method_6063())));
                b.method_5416(class_1259.class_1260.field_5783);
                return;
            }
        }
        b.method_5416(class_1259.class_1260.field_5783);
        b.method_5413(class_2561.method_43470(TrialLang.tr("\u00a75\u7b2c") + run.round
                + TrialLang.tr("\u8f6e \u00b7 \u623f\u95f4 ") + run.room + "/9 \u00b7 "
                + (run.room == 9 ? "Boss" : TrialLang.tr(run.route))));
        // Otherwise show the share of spawned monsters already killed
        b.method_5408(run.totalSpawns <= 0 ? 1.0F : 1.0F - (float) run.monsters.size() / run.totalSpawns);
    }

    public static TrialStore store(class_3222 p) {
        return TrialStore.of(p.method_5682());
    }

    public static TrialStore store(MinecraftServer server) {
        return TrialStore.of(server);
    }

    public static void tell(class_3222 p, String msg) {
        p.method_7353(class_2561.method_43470(msg), false);
    }

    // Sends the hint at most once every 100 ticks per player
    private static void tellOnce(class_3222 p, String msg) {
        // Uses world time in ticks, so the 100-tick window follows the player's current world
        // clock.
        long now = p.method_51469().method_8510();
        Long last = LAST_HINT.get(p.method_5667());
        if (last != null && now - last < 100L) {
            return;
        }
        // The timestamp is recorded only when a message is actually sent, so a suppressed hint
        // does not extend the window.
        LAST_HINT.put(p.method_5667(), now);
        tell(p, msg);
    }

    // Puts the stack into the inventory, dropping it if there is no room
    private static void give(class_3222 p, class_1799 stack) {
        // If the stack does not fit, the leftover is dropped at the player. The inventory is
        // marked dirty in both cases.
        if (!p.method_31548().method_7394(stack)) {
            p.method_7328(stack, false);
        }
        p.method_31548().method_5431();
    }

    private static void consumeOne(class_1263 inv, int slot) {
        class_1799 s = inv.method_5438(slot);
        // An empty slot is left alone, so consuming from a missing material or core is a no-op.
        if (s.method_7960()) {
            return;
        }
        // A stack of one or fewer is replaced with the empty stack instead of being shrunk, so the
        // slot ends up empty rather than holding a zero-count stack.
        if (s.method_7947() <= 1) {
            inv.method_5447(slot, class_1799.field_8037);
        } else {
            s.method_7934(1);
        }
    }

    private static void _lambda$onInitialize$3(OpenPanelPayload payload, ServerPlayNetworking.Context ctx) {
        // The packet handler runs off the server thread, so the panel is opened by scheduling it
        // on the server thread.
        ctx.server().execute(() -> TrialPanel.open(ctx.player()));
    }

    private static void _lambda$onInitialize$1(CastSkillPayload payload, ServerPlayNetworking.Context ctx) {
        // Like the panel handler, skill casting is deferred to the server thread before touching
        // game state.
        ctx.server().execute(() -> castSkill(ctx.player()));
    }

    public record CastSkillPayload() implements class_8710 {
        /**
         * The namespace and path form the channel id; they must match on client and server for the
         * payload to be routed.
         */
        public static final class_8710.class_9154<CastSkillPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar",
                "cast_skill"));
        /**
         * A payload with no fields is encoded as the single shared instance, so nothing is written
         * or read on the wire.
         */
        public static final class_9139<class_9129, CastSkillPayload> CODEC = class_9139.method_56431(new CastSkillPayload());

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record LevelSyncPayload(int level, int classIdx) implements class_8710 {
        public static final class_8710.class_9154<LevelSyncPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar",
                "level_sync"));
        /**
         * Both fields are written as varints, and the reader must read them back in the same
         * order: first the level, then the class index.
         */
        public static final class_9139<class_9129, LevelSyncPayload> CODEC = class_9139.method_56438((v, buf) -> {
            buf.method_10804(v.level);
            buf.method_10804(v.classIdx);
        }, buf -> new LevelSyncPayload(buf.method_10816(), buf.method_10816()));

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record OpenPanelPayload() implements class_8710 {
        public static final class_8710.class_9154<OpenPanelPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("roguelike_a_roguelike_ar",
                "open_panel"));
        public static final class_9139<class_9129, OpenPanelPayload> CODEC = class_9139.method_56431(new OpenPanelPayload());

        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    private static final class Intro {
        final boolean fresh;
        int tries;
        int landed;
        boolean welcomed;

        Intro(boolean fresh) {
            this.fresh = fresh;
        }
    }
}
