/*
 * Client-side setup that registers two key bindings, sends a payload to the server when either is
 * pressed, stores the level and class index the server syncs back, and adds requirement lines to
 * item tooltips. The static myLevel and myClassIdx are written only by the sync receiver and read
 * by the tooltip methods, so tooltips use the defaults until the first sync arrives. Gear, potions
 * and fragments each get their own tooltip method. Each of the three appends shiftDetailFor's
 * lines when the Shift check passes.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public final class TrialClient implements ClientModInitializer {
    /**
     * Assigned in onInitializeClient and polled by the tick handler registered there, so they are
     * null until that method runs.
     */
    private static class_304 castSkillKey;
    private static class_304 openPanelKey;
    /**
     * Defaults shown before any LevelSyncPayload arrives; class index 7 lies outside TrialEquip's
     * cases 0–6, where its checks fall to their unrestricted defaults.
     */
    public static int myLevel = 1;
    public static int myClassIdx = 7;

    @Override public void onInitializeClient() {
        castSkillKey = KeyBindingHelper.registerKeyBinding(new class_304("key.roguelike_a_roguelike_ar.cast_skill", class_3675.class_307.field_1668, 82, "key.categories.roguelike_a_roguelike_ar"));
        openPanelKey = KeyBindingHelper.registerKeyBinding(new class_304("key.roguelike_a_roguelike_ar.open_panel", class_3675.class_307.field_1668, 80, "key.categories.roguelike_a_roguelike_ar"));
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
            // Both bindings are polled every tick; if both report true in the same tick, only the
            // cast-skill payload is sent because the ternary tests skill first.
            boolean skill = castSkillKey.method_1436();
            boolean panel = openPanelKey.method_1436();
            // Presses made while either client reference is null are dropped, not queued for
            // later.
            if ((skill || panel) && client.field_1724 != null && client.method_1562() != null) {
                ClientPlayNetworking.send(skill ? new GeneratedMod.CastSkillPayload() : new GeneratedMod.OpenPanelPayload());
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(GeneratedMod.LevelSyncPayload.ID, (payload, context) -> {
            // Both fields are set in one task on the client executor, so code on that thread sees
            // level and class change together.
            context.client().execute(() -> { myLevel = payload.level(); myClassIdx = payload.classIdx(); });
        });
        // —— 工具提示：绿✔=可装备 / 红✘=等级或职业不足 ——
        ItemTooltipCallback.EVENT.register((ItemTooltipCallback) (stack, tooltipContext, tooltipType, lines) -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // No lines are added without a player or for an empty stack, and items that are none
            // of the three kinds below keep their tooltip unchanged.
            if (mc.field_1724 == null || stack.method_7960()) return;
            if (TrialItems.isGear(stack)) addGearTooltip(stack, lines, net.minecraft.class_437.method_25442());
            else if (TrialItems.isPotion(stack)) addPotionTooltip(stack, lines);
            else if (TrialRunes.isFragment(stack)) addFragmentTooltip(stack, lines);
        });
    }

    /**
     * Always adds three lines (level check, class label, class check) and appends the detail lines
     * only when shift is true.
     */
    private static void addGearTooltip(net.minecraft.class_1799 stack, java.util.List<net.minecraft.class_2561> lines, boolean shift) {
        int req = reqLevel(stack);
        boolean ok = myLevel >= req;
        // 默认只显示等级、职业相关行。其它装备详情用 Shift。
        lines.add(net.minecraft.class_2561.method_43470(ok ? TrialLang.tr("§a✔ 等级足够，可装备") : TrialLang.tr("§c✘ 等级不足（需 Lv.") + req + TrialLang.tr("，当前 Lv.") + myLevel + "）"));
        lines.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§7适配职业：§f") + TrialItems.fitLabelOf(stack)));
        // Math.min(6, myClassIdx) caps the index into TrialClasses.NAMES at 6, so a class index of
        // 7 prints the name stored at index 6.
        lines.add(net.minecraft.class_2561.method_43470(TrialItems.fitsClass(stack, myClassIdx)
                ? TrialLang.tr("§a✔ 职业限制：你的职业可用") : TrialLang.tr("§c✘ 职业限制：你的职业不可用 §8(") + cn.ixvemex.generated.roguelikearoguelikear.TrialClasses.NAMES[Math.min(6, myClassIdx)] + ")"));
        if (!shift) return;
        lines.addAll(shiftDetailFor(stack));
    }

    /** Shift 详情行。 */
    public static java.util.List<net.minecraft.class_2561> shiftDetailFor(net.minecraft.class_1799 stack) {
        // Returns a new list each call; it stays empty for an empty stack or an item that is none
        // of gear, potion or fragment, tested in the same order as the tooltip callback.
        java.util.List<net.minecraft.class_2561> extra = new java.util.ArrayList<>();
        if (stack.method_7960()) return extra;
        if (TrialItems.isGear(stack)) {
            extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§e── Shift 详情 ──")));
            int sell = TrialItems.sellPrice(stack);
            extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§7收购价：§6") + sell + TrialLang.tr(" 金币§7（商人柜台收购）")));
            if (TrialItems.isLocked(stack)) extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§5🔒 已锁定：献祭、回收、Shift 快捷出售都不会动它")));
            int lv = cn.ixvemex.generated.roguelikearoguelikear.TrialGearXp.levelOf(stack);
            // Gear whose TrialGearXp level is 0 or below gets no experience line.
            if (lv > 0) extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§b装备经验：Lv.") + lv + TrialLang.tr("（已吸收战斗经验，继续用会升级）")));
            int runes = runeCount(stack);
            // The count comes from runeCount and is shown against three slots, e.g. two matching
            // entries print "2/3"; zero prints nothing.
            if (runes > 0) extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§5已镶嵌符文：§f") + runes + "/3"));
            if (TrialItems.isSet(stack)) extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§d套装部件：§7集齐同名部件有套装属性")));
            extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§8融合台可融合升级/重铸词缀/镶嵌符文")));
        } else if (TrialItems.isPotion(stack)) {
            extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§e── Shift 详情 ──")));
            extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§7剩余：") + stack.method_7947() + TrialLang.tr(" 瓶 · 商店有售，炼药锅可合成")));
        } else if (TrialRunes.isFragment(stack)) {
            extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§e── Shift 详情 ──")));
            extra.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§7合成：3碎片+20金币→I级 · 5碎片+45金币→II级（融合台）")));
        }
        return extra;
    }

    private static void addPotionTooltip(net.minecraft.class_1799 stack, java.util.List<net.minecraft.class_2561> lines) {
        // 药瓶子
        boolean minor = stack.method_31574(TrialItems.POTION_MINOR);
        lines.add(net.minecraft.class_2561.method_43470(minor
                ? TrialLang.tr("§7右键饮下：立即回复 §c8点生命§r + §a再生 5 秒§r，空瓶退回背包")
                : TrialLang.tr("§7右键饮下：立即回复 §c16点生命§r + §a再生 15 秒§r，空瓶退回背包")));
        if (net.minecraft.class_437.method_25442()) {
            lines.addAll(shiftDetailFor(stack));
        }
    }

    private static void addFragmentTooltip(net.minecraft.class_1799 stack, java.util.List<net.minecraft.class_2561> lines) {
        lines.add(net.minecraft.class_2561.method_43470(TrialLang.tr("§5碎片：") + stack.method_7947() + TrialLang.tr(" 枚")));
        if (net.minecraft.class_437.method_25442()) {
            lines.addAll(shiftDetailFor(stack));
        }
    }

    /**
     * A REQ entry in the component read here wins and is raised to at least 1 (REQ 0 or -3 gives
     * 1). Otherwise tier is clamped to 0..4 and mapped as 2 + tier*5: tier 3 gives 17, tier 9
     * gives 22, tier -1 gives 2.
     */
    private static int reqLevel(net.minecraft.class_1799 s) {
        net.minecraft.class_9279 c = s.method_57824(net.minecraft.class_9334.field_49628);
        if (c != null && c.method_57463().method_10545("REQ")) return Math.max(1, c.method_57463().method_10550("REQ"));
        return 2 + Math.min(4, Math.max(0, TrialItems.tierOf(s))) * 5;
    }

    /**
     * Counts entries of the component read here whose id path starts with "rune_"; a stack without
     * that component counts 0.
     */
    private static int runeCount(net.minecraft.class_1799 s) {
        net.minecraft.class_9285 attr = s.method_57824(net.minecraft.class_9334.field_49636);
        if (attr == null) return 0;
        int n = 0;
        for (net.minecraft.class_9285.class_9287 e : attr.comp_2393()) {
            if (e.comp_2396().comp_2447().method_12832().startsWith("rune_")) n++;
        }
        return n;
    }
}
