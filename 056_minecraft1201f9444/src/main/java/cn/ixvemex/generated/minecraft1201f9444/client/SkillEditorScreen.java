/*
 * Edits one entity's skill set, parsed from JSON, through a tree of skills on the left and a panel
 * on the right for the selected skill's three trigger conditions and their effect rows. Widget
 * callbacks write straight into the SkillNode objects and call markDirty. save serializes the
 * whole set and sends it to the server, and onSaveResult clears the dirty flags only on success.
 * syncRightPanel is the one place that copies the selected node back into the widgets. It raises
 * suppress while doing so, so those writes are not taken as edits, and it rebuilds the per-effect
 * widgets, which are tracked in dynamic so they can be removed again.
 */
package cn.ixvemex.generated.minecraft1201f9444.client;

import cn.ixvemex.generated.minecraft1201f9444.Lang;
import cn.ixvemex.generated.minecraft1201f9444.Networking;
import cn.ixvemex.generated.minecraft1201f9444.skill.ConditionType;
import cn.ixvemex.generated.minecraft1201f9444.skill.EntitySkillSet;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillCondition;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillEffect;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillNode;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SkillEditorScreen extends Screen {

    /**
     * Order matters: tab button i edits CONDS[i], and hasAnyEffect scans these same three types.
     */
    private static final ConditionType[] CONDS =
            {ConditionType.CAST, ConditionType.HIT, ConditionType.HURT};
    private static final int ROW = 13;          // 技能树每行像素
    private static final int TREE_W = 168;      // 左侧树宽
    private static final int FX_VISIBLE = 3;    // 技能效果区可见条数
    /**
     * The 36 pixels hold the 14-pixel delay/cooldown line, a 2-pixel gap, the 14-pixel command box
     * at y+16, and the labels render draws 9 pixels above each row.
     */
    private static final int FX_H = 36;         // 每条效果占用高度（含命令框）

    private final String entityIdType;
    private final String entityName;

    private EntitySkillSet set;
    /**
     * Set to the empty string when the set has no skills to select.
     */
    private String selectedId = "";
    /**
     * Ids whose children are hidden; it is never cleared, so a collapsed id stays collapsed across
     * rebuildVisible and replaceProfile.
     */
    private final Set<String> collapsed = new HashSet<>();
    /**
     * Flattened tree in display order; entry scroll + k is drawn on row k, and a mouse click maps
     * back to an entry the same way.
     */
    private List<Row> visible = new ArrayList<>();
    private int scroll = 0;

    private ConditionType tab = ConditionType.CAST;
    /**
     * Index of the first effect shown for the current tab; rebuildFxRows clamps it to 0..size-3.
     */
    private int fxScroll = 0;

    private Component status = Lang.gui("hint.first", "Pick a skill on the left → enable a condition → add effects. Saves apply to all worlds.");
    private int statusColor = 0xB0B0B0;

    /**
     * True only inside syncRightPanel, so every text callback returns early instead of echoing
     * loaded values back into the model as edits.
     */
    private boolean suppress = false;

    private EditBox nameBox;
    private Button enableSkillBtn;
    private final Button[] tabBtn = new Button[3];
    private Button condEnableBtn;
    private EditBox fromBox, toBox, hurtCooldownBox;
    private Button addFxBtn;
    private final List<FxRow> fxRows = new ArrayList<>();
    /**
     * Only the per-effect widgets go here, so clearFxRows can drop them while the fixed widgets
     * created in m_7856_ stay.
     */
    private final List<AbstractWidget> dynamic = new ArrayList<>();

    /**
     * Layout rectangles set in m_7856_ and reused by render and mouse handling: whole panel, left
     * tree, right panel origin and width.
     */
    private int gx, gy, gw, gh, treeX, treeY, treeH, rx, ry, rw;

    /**
     * One tree line; depth gives a 10-pixel indent per level, and hasChildren decides both the
     * arrow glyph and whether a click near it toggles collapse.
     */
    private static final class Row {
        final SkillNode node; final int depth; final boolean hasChildren;
        Row(SkillNode node, int depth, boolean hasChildren) {
            this.node = node; this.depth = depth; this.hasChildren = hasChildren;
        }
    }

    private static final class FxRow {
        final EditBox delay, cooldown, command; final Button delete;
        FxRow(EditBox d, EditBox c, EditBox m, Button del) {
            delay = d; cooldown = c; command = m; delete = del;
        }
    }

    public SkillEditorScreen(String entityIdType, String entityName, String json) {
        super(Lang.gui("title", "Skill Visual Editor"));
        this.entityIdType = entityIdType;
        this.entityName = entityName;
        // Only the data is loaded here; widgets are created and synced later in m_7856_.
        this.set = parse(json);
    }

    private EntitySkillSet parse(String json) {
        EntitySkillSet parsed = Networking.GSON.fromJson(json, EntitySkillSet.class);
        // A null result or a missing entity id discards the whole payload for a placeholder set,
        // so any skills it held are dropped too.
        if (parsed == null || parsed.entityTypeId == null || parsed.entityTypeId.isEmpty()) {
            parsed = new EntitySkillSet("unknown", "unknown");
        }
        if (parsed.skills == null) parsed.skills = new LinkedHashMap<>();
        // Missing conditions are filled before migrate runs, so later code can call condition(t)
        // for every type without null checks on the fields.
        for (SkillNode n : parsed.skills.values()) {     // 补全缺失的条件
            if (n.cast == null) n.cast = new SkillCondition(ConditionType.CAST);
            if (n.hit == null) n.hit = new SkillCondition(ConditionType.HIT);
            if (n.hurt == null) n.hurt = new SkillCondition(ConditionType.HURT);
            n.condition(ConditionType.CAST);
            n.condition(ConditionType.HIT);
            n.condition(ConditionType.HURT);
        }
        SkillStore.migrate(parsed);
        return parsed;
    }

    /** 服务端推送 / 重载 → 替换数据 */
    public void replaceProfile(String json) {
        this.set = parse(json);
        // Rebuilds the tree first; select then keeps the old selection if that id still exists,
        // else picks the first key in the map's iteration order, or "" when empty.
        rebuildVisible();
        select(set.skills.containsKey(selectedId) ? selectedId
                : (set.skills.isEmpty() ? "" : set.skills.keySet().iterator().next()));
        status(Lang.gui("hint.reloaded", "Reloaded from the server"));
    }

    // ─── init ────────────────────────────────────────────────────────────────

    @Override
    protected void m_7856_() {
        // The panel is capped at 620x330 and centred; on an 854-wide screen gw = 620 and gx = 117.
        gw = Math.min(620, this.f_96543_ - 10);
        gh = Math.min(330, this.f_96544_ - 16);
        gx = (this.f_96543_ - gw) / 2;
        gy = (this.f_96544_ - gh) / 2;
        treeX = gx + 8;
        treeY = gy + 26;
        // With gh = 330 the tree gets 272 pixels, which is 20 full rows of 13.
        treeH = gh - 58;
        // The right panel starts 8 pixels past the 168-pixel tree; with gw = 620, rx = gx + 184
        // and rw = 428.
        rx = treeX + TREE_W + 8;
        ry = gy + 24;
        rw = (gx + gw - 8) - rx;

        // ── 中右：技能名编辑 ──
        nameBox = this.m_142416_(new EditBox(this.f_96547_, rx + 48, ry - 2,
                Math.min(150, rw - 130), 16, Lang.gui("field.skill_name", "Skill name")));
        // Skill names are limited to 32 characters.
        nameBox.m_94199_(32);
        nameBox.m_94151_(s -> {
            if (suppress) return;
            SkillNode n = current();
            if (n != null) { n.displayName = s; markDirty(n); }
        });

        enableSkillBtn = this.m_142416_(Button.m_253074_(
                Lang.gui("btn.enable", "Enable"), b -> {
                    SkillNode n = current();
                    // Flips the skill's own enabled flag, then resyncs so the button label shows
                    // the new state.
                    if (n != null) { n.enabled = !n.enabled; markDirty(n); syncRightPanel(); }
                }).m_252987_(rx + rw - 76, ry - 2, 72, 16).m_253136_());

        // ── 条件标签 ──
        int tabW = Math.max(70, (rw - 8) / 3);
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            tabBtn[i] = this.m_142416_(Button.m_253074_(
                    condLabel(CONDS[idx], false), b -> {
                        tab = CONDS[idx];
                        // Reset because the newly chosen condition has its own effect list,
                        // possibly shorter.
                        fxScroll = 0;
                        syncRightPanel();
                    }).m_252987_(rx + i * (tabW + 2), ry + 20, tabW, 16).m_253136_());
        }
        condEnableBtn = this.m_142416_(Button.m_253074_(
                Lang.gui("btn.on", "On"), b -> {
                    SkillNode n = current(); if (n == null) return;
                    // Toggles only the condition of the tab currently shown.
                    SkillCondition c = n.condition(tab);
                    c.enabled = !c.enabled;
                    markDirty(n); syncRightPanel();
                }).m_252987_(rx + 78, ry + 40, 36, 14).m_253136_());

        fromBox = this.m_142416_(new EditBox(this.f_96547_, rx + 170, ry + 40, 36, 14,
                Lang.gui("field.window_from", "Window start (tick)")));
        fromBox.m_94199_(5);
        // The window and cooldown boxes always write to the HURT condition whatever tab is active;
        // syncRightPanel shows them only on the HURT tab. Input is capped at 5 characters and
        // passed through clampNum.
        fromBox.m_94151_(s -> { if (!suppress && current() != null) { current().condition(ConditionType.HURT).windowFrom = clampNum(s); markDirty(current()); } });
        toBox = this.m_142416_(new EditBox(this.f_96547_, rx + 220, ry + 40, 36, 14,
                Lang.gui("field.window_to", "Window end (tick)")));
        toBox.m_94199_(5);
        toBox.m_94151_(s -> { if (!suppress && current() != null) { current().condition(ConditionType.HURT).windowTo = clampNum(s); markDirty(current()); } });
        hurtCooldownBox = this.m_142416_(new EditBox(this.f_96547_, rx + 296, ry + 40, 34, 14,
                Lang.gui("field.trigger_cooldown", "Trigger cooldown (tick)")));
        hurtCooldownBox.m_94199_(5);
        hurtCooldownBox.m_94151_(s -> { if (!suppress && current() != null) { current().condition(ConditionType.HURT).cooldown = clampNum(s); markDirty(current()); } });

        // ── 添加技能效果 ──
        addFxBtn = this.m_142416_(Button.m_253074_(
                Lang.gui("btn.add_effect", "+ Add effect"), b -> addEffect())
                .m_252987_(rx + rw - 88, ry + 40, 84, 14).m_253136_());

        // ── 底栏按钮 ──
        int btnY = gy + gh - 20;
        int bw = 90;
        // Centres the two 90-pixel buttons with an 8-pixel gap: with gw = 620, bx = gx + (620 -
        // 188) / 2 = gx + 216.
        int bx = gx + Math.max(8, (gw - (2 * bw + 8)) / 2);
        this.m_142416_(Button.m_253074_(Lang.gui("btn.save", "Save & apply"), b -> save())
                .m_252987_(bx, btnY, bw, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Lang.gui("btn.close", "Close"), b -> this.m_7379_())
                .m_252987_(bx + bw + 8, btnY, bw, 16).m_253136_());

        // When this runs again after a resize, an existing selection is kept and only resynced;
        // otherwise the first skill is selected. Both paths end in syncRightPanel, which fills the
        // new widgets.
        rebuildVisible();
        if (!set.skills.containsKey(selectedId)) select(set.skills.isEmpty() ? "" : set.skills.keySet().iterator().next());
        else syncRightPanel();
    }

    // ─── 状态同步 ────────────────────────────────────────────────────────────

    private SkillNode current() { return set.get(selectedId); }
    /**
     * The dirty flag is what the tree's red "*" reads; since rows hold the node itself, the star
     * shows on the next frame without a rebuild.
     */
    private void markDirty(SkillNode n) { n.dirty = true; status = Lang.gui("hint.dirty", "● Unsaved changes (* marks an edited skill)"); statusColor = 0xFFC060; }

    /**
     * Adding an effect also switches its condition on, so a new effect is not left under a
     * disabled trigger.
     */
    private void addEffect() {
        SkillNode n = current();
        if (n == null) { status(Lang.gui("hint.pick_skill", "Pick a skill on the left first")); return; }
        SkillCondition c = n.condition(tab);
        if (c.effects == null) c.effects = new ArrayList<>();
        c.enabled = true;
        c.effects.add(new SkillEffect("", 0, 60));
        markDirty(n);
        // Scrolls so the new entry is the last one shown: with 5 effects fxScroll becomes 2,
        // showing #3 to #5.
        fxScroll = Math.max(0, c.effects.size() - FX_VISIBLE);  // 滚到最新一条
        syncRightPanel();
    }

    private void deleteEffect(int index) {
        SkillNode n = current(); if (n == null) return;
        SkillCondition c = n.condition(tab);
        // Out-of-range or stale indexes are ignored rather than thrown.
        if (c.effects == null || index < 0 || index >= c.effects.size()) return;
        c.effects.remove(index);
        markDirty(n);
        // Pulls the scroll back into range after the list shrinks: 4 effects at scroll 1, one
        // deleted, leaves 3 effects, max 0, so scroll becomes 0.
        fxScroll = Math.max(0, Math.min(fxScroll, Math.max(0, c.effects.size() - FX_VISIBLE)));
        syncRightPanel();
    }

    private void save() {
        // The whole set is sent, not only dirty nodes; dirty flags remain until the server answers
        // through onSaveResult.
        Networking.CHANNEL.sendToServer(new Networking.SaveProfile(Networking.GSON.toJson(set)));
        status = Lang.gui("hint.saving", "Sent; waiting for the server to write the config…"); statusColor = 0xE0E060;
    }

    /** 保存结果回包 */
    public void onSaveResult(boolean ok, Component message) {
        status = Component.m_237113_(ok ? "✔ " : "✘ ").m_7220_(message);
        statusColor = ok ? 0x70E070 : 0xF07070;
        if (ok) {
            for (SkillNode n : set.skills.values()) n.dirty = false;
            rebuildVisible();
        }
    }

    private void status(Component msg) { status = msg; statusColor = 0xB0B0B0; }

    /**
     * Trims and parses, then clamps to 0..20000; "-5" gives 0, " 250 " gives 250, and empty or
     * non-numeric text gives 0. The 5-character box limit means at most 99999 is typed, which
     * clamps to 20000.
     */
    private static int clampNum(String s) {
        try { int v = Integer.parseInt(s.trim()); return Math.max(0, Math.min(20000, v)); }
        catch (Exception e) { return 0; }
    }

    // ─── 技能树（左侧）───────────────────────────────────────────────────────

    private void rebuildVisible() {
        List<Row> out = new ArrayList<>();
        Set<String> visiting = new HashSet<>();
        collect("", 0, out, visiting);                 // 先按父子关系展开根
        for (SkillNode n : set.skills.values()) {      // 孤儿（父不存在）挂到根下
            String p = n.parentId == null ? "" : n.parentId;
            // containsRow skips an orphan that is already listed, and addSubtree's visiting check
            // stops any repeat.
            boolean orphan = !p.isEmpty() && set.get(p) == null && !containsRow(out, n.id);
            if (orphan) addSubtree(n, 0, out, visiting);
        }
        visible = out;
    }

    /**
     * Linear scan by id over the rows built so far.
     */
    private boolean containsRow(List<Row> rows, String id) {
        for (Row r : rows) if (r.node.id.equals(id)) return true;
        return false;
    }

    private void collect(String parentId, int depth, List<Row> out, Set<String> visiting) {
        for (SkillNode n : set.childrenOf(parentId)) addSubtree(n, depth, out, visiting);
    }

    /**
     * visiting is shared across one whole rebuild, so each id appears at most once even if it is
     * reachable twice. A collapsed node is still listed, but its descendants are not visited;
     * since their parent exists, the orphan pass does not pick them up either.
     */
    private void addSubtree(SkillNode n, int depth, List<Row> out, Set<String> visiting) {
        if (!visiting.add(n.id)) return;               // 环防护
        boolean kids = !set.childrenOf(n.id).isEmpty();
        out.add(new Row(n, depth, kids));
        if (kids && !collapsed.contains(n.id)) collect(n.id, depth + 1, out, visiting);
    }

    private void select(String id) {
        // Null is stored as "", and the effect scroll starts at the top for the new skill.
        this.selectedId = id == null ? "" : id;
        this.fxScroll = 0;
        syncRightPanel();
    }

    // ─── 右侧面板同步 ────────────────────────────────────────────────────────

    private void clearFxRows() {
        // Passes each tracked per-effect widget to m_169411_ and then empties both lists, so the
        // next rebuild starts with no effect rows.
        for (AbstractWidget w : dynamic) this.m_169411_(w);
        dynamic.clear();
        fxRows.clear();
    }

    private Component condLabel(ConditionType t, boolean active) {
        // The active tab's label gets a "▶ " prefix.
        return Component.m_237113_(active ? "▶ " : "").m_7220_(t.display());
    }

    private void syncRightPanel() {
        // suppress must be raised before any setter below and lowered only after the effect rows
        // are built, or the loaded values would be written back and mark the node dirty.
        suppress = true;
        SkillNode n = current();
        boolean has = n != null;

        nameBox.m_94186_(has);
        nameBox.m_94144_(has ? SkillLabels.of(n) : "");
        enableSkillBtn.f_93624_ = has;
        enableSkillBtn.m_93666_(has ? (n.enabled
                ? Lang.gui("btn.extra_on", "Effects: On") : Lang.gui("btn.extra_off", "Effects: Off")) : Component.m_237119_());

        for (int i = 0; i < 3; i++) tabBtn[i].m_93666_(condLabel(CONDS[i], tab == CONDS[i]));
        // With no selection a detached fresh condition stands in, so labels and boxes get its
        // default values without touching the model.
        SkillCondition c = has ? n.condition(tab) : new SkillCondition(tab);
        condEnableBtn.f_93624_ = has;
        condEnableBtn.m_93666_(c.enabled ? Lang.gui("btn.on", "On") : Lang.gui("btn.off", "Off"));
        addFxBtn.f_93624_ = has; addFxBtn.f_93623_ = has;
        // The window and cooldown boxes are shown and editable only on the HURT tab with a skill
        // selected.
        boolean hurt = has && tab == ConditionType.HURT;
        fromBox.f_93624_ = hurt; toBox.f_93624_ = hurt; hurtCooldownBox.f_93624_ = hurt;
        fromBox.m_94186_(hurt); toBox.m_94186_(hurt); hurtCooldownBox.m_94186_(hurt);
        fromBox.m_94144_(hurt ? String.valueOf(c.windowFrom) : "");
        toBox.m_94144_(hurt ? String.valueOf(c.windowTo) : "");
        hurtCooldownBox.m_94144_(hurt ? String.valueOf(c.cooldown) : "");

        rebuildFxRows(has ? n : null, c);
        suppress = false;
        // Rebuilt last so the tree picks up enabled, dirty and effect changes made by the edit
        // that triggered this sync.
        rebuildVisible();   // 刷新左侧技能树
    }

    private void rebuildFxRows(SkillNode n, SkillCondition c) {
        clearFxRows();
        if (n == null || c.effects == null) return;
        int total = c.effects.size();
        int maxScroll = Math.max(0, total - FX_VISIBLE);
        // Clamps the scroll first: with 5 effects and fxScroll 4, max is 2, so rows 2, 3 and 4 are
        // built.
        fxScroll = Math.max(0, Math.min(fxScroll, maxScroll));

        int start = fxScroll;
        int end = Math.min(total, start + FX_VISIBLE);
        int baseY = ry + 72;
        for (int i = start; i < end; i++) {
            // index is the absolute position in the effects list, not the row slot. Each callback
            // looks up the current node and list again at edit time and checks index against the
            // size, so a shortened list is not written past its end.
            final int index = i;
            SkillEffect fx = c.effects.get(i);
            int y = baseY + (i - start) * FX_H;

            EditBox delay = new EditBox(this.f_96547_, rx + 28, y, 36, 14,
                    Lang.gui("label.delay", "Delay"));
            delay.m_94199_(5);
            delay.m_94144_(String.valueOf(fx.delay));
            delay.m_94151_(s -> {
                if (suppress) return;
                SkillNode cur = current();
                if (cur != null) { List<SkillEffect> l = cur.condition(tab).effects; if (index < l.size()) { l.get(index).delay = clampNum(s); markDirty(cur); } }
            });

            EditBox cooldown = new EditBox(this.f_96547_, rx + 92, y, 36, 14,
                    Lang.gui("label.cooldown", "Cooldown"));
            cooldown.m_94199_(5);
            cooldown.m_94144_(String.valueOf(fx.cooldown));
            cooldown.m_94151_(s -> {
                if (suppress) return;
                SkillNode cur = current();
                if (cur != null) { List<SkillEffect> l = cur.condition(tab).effects; if (index < l.size()) { l.get(index).cooldown = clampNum(s); markDirty(cur); } }
            });

            // Delete also uses the absolute index, which deleteEffect bounds-checks.
            Button del = Button.m_253074_(Lang.gui("btn.delete", "X"), b -> deleteEffect(index))
                    .m_252987_(rx + rw - 28, y, 24, 14).m_253136_();

            EditBox cmd = new EditBox(this.f_96547_, rx + 2, y + 16, rw - 8, 14,
                    Lang.gui("field.command", "Command"));
            // Commands may be up to 240 characters.
            cmd.m_94199_(240);
            cmd.m_94144_(fx.command == null ? "" : fx.command);
            // The hint text gets the %target% token through Lang.gui's first argument.
            cmd.m_257771_(Lang.gui("hint.command", "Command; %1$s is supported", "%target%")); // 灰色占位提示
            cmd.m_94151_(s -> {
                if (suppress) return;
                SkillNode cur = current();
                if (cur != null) { List<SkillEffect> l = cur.condition(tab).effects; if (index < l.size()) { l.get(index).command = s; markDirty(cur); } }
            });

            addDynamic(delay); addDynamic(cooldown); addDynamic(del); addDynamic(cmd);
            fxRows.add(new FxRow(delay, cooldown, cmd, del));
        }
    }

    /**
     * Every per-effect widget is both added to the screen and tracked, keeping the two in step for
     * clearFxRows.
     */
    private void addDynamic(AbstractWidget w) { this.m_142416_(w); dynamic.add(w); }

    // ─── 渲染 ────────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // All panel chrome is drawn here, and the widgets last in the loop below, so controls
        // render on top of the backgrounds.
        this.m_280273_(g);

        // 主面板（深色半透明 + 亮边）
        g.m_280509_(gx, gy, gx + gw, gy + gh, 0xE60C0F14);
        g.m_280509_(gx, gy, gx + gw, gy + 1, 0xFF3A4048);
        g.m_280509_(gx, gy + gh - 1, gx + gw, gy + gh, 0xFF3A4048);
        g.m_280509_(gx, gy, gx + 1, gy + gh, 0xFF3A4048);
        g.m_280509_(gx + gw - 1, gy, gx + gw, gy + gh, 0xFF3A4048);

        g.m_280430_(this.f_96547_, Lang.gui("title.bar", "%1$s — %2$s  [%3$s]",
                Lang.gui("title", "Skill Visual Editor"), entityName, entityIdType),
                gx + 8, gy + 8, 0xFFD890);

        // 左侧技能树
        g.m_280488_(this.f_96547_, Lang.guiStr("label.tree", "Native skills (click)"), treeX, gy + 18, 0x9AB0C8);
        g.m_280509_(treeX - 2, treeY - 2, treeX + TREE_W, treeY + treeH, 0x591A2230);
        // Tree rows are drawn between this call and the matching m_280618_ below, over the tree
        // rectangle.
        g.m_280588_(treeX - 2, treeY - 1, treeX + TREE_W, treeY + treeH);

        // Rows that fit, at least one; the loop draws one extra so a partly visible bottom row
        // still shows: 272 / 13 = 20, so up to 21 rows are drawn.
        int rowsVisible = Math.max(1, treeH / ROW);
        if (visible.isEmpty()) {
            g.m_280488_(this.f_96547_, Lang.guiStr("tree.empty", "No skills detected"), treeX + 6, treeY + 8, 0x808890);
            g.m_280488_(this.f_96547_, Lang.guiStr("tree.empty_2", "Let it fight a bit,"), treeX + 6, treeY + 20, 0x708090);
            g.m_280488_(this.f_96547_, Lang.guiStr("tree.empty_3", "right-click again"), treeX + 6, treeY + 32, 0x708090);
        }
        for (int i = scroll; i < visible.size() && i < scroll + rowsVisible + 1; i++) {
            Row r = visible.get(i);
            int y = treeY + (i - scroll) * ROW;
            // Indents 10 pixels per level; the label starts 12 pixels right of the arrow, the same
            // 12-pixel zone that m_6375_ treats as the toggle.
            int x = treeX + 2 + r.depth * 10;
            boolean sel = r.node.id.equals(selectedId);
            if (sel) g.m_280509_(treeX - 1, y - 1, treeX + TREE_W - 1, y + ROW - 1, 0x4D4080FF);
            String arrow = r.hasChildren ? (collapsed.contains(r.node.id) ? "▶" : "▼") : "·";
            g.m_280488_(this.f_96547_, arrow, x, y, 0x90A8C0);
            String label = SkillLabels.of(r.node);
            boolean extra = hasAnyEffect(r.node);
            // Color precedence: a disabled skill is grey even when selected, then selected, then
            // has at least one enabled effect, then default.
            int color = !r.node.enabled ? 0x707880 : (sel ? 0xFFE090 : (extra ? 0xA0E0C0 : 0xD6DAE0));
            // The value returned by the draw call is used as the x position of the dirty star.
            int w = g.m_280488_(this.f_96547_, label, x + 12, y, color);
            if (r.node.dirty) g.m_280488_(this.f_96547_, "*", w + 2, y, 0xFF5050);
        }
        g.m_280618_();

        // 右侧面板底
        g.m_280509_(rx - 4, ry - 8, gx + gw - 4, gy + gh - 28, 0x3320304A);
        g.m_280488_(this.f_96547_, Lang.guiStr("label.name", "Name"), rx + 2, ry + 2, 0x9AB0C8);
        SkillNode n = current();
        g.m_280488_(this.f_96547_, Lang.guiStr("label.condition", "Condition"), rx + 2, ry + 43, 0xFFE0A0);
        if (n != null && tab == ConditionType.HURT) {
            g.m_280488_(this.f_96547_, Lang.guiStr("label.window", "Window"), rx + 122, ry + 43, 0x9AB0C8);
            g.m_280488_(this.f_96547_, "~", rx + 208, ry + 43, 0x9AB0C8);
            g.m_280488_(this.f_96547_, Lang.guiStr("label.trigger_cooldown", "Hit CD"), rx + 258, ry + 43, 0x9AB0C8);
        }

        int fxCount = 0;
        if (n != null) { List<SkillEffect> l = n.condition(tab).effects; fxCount = l == null ? 0 : l.size(); }
        // The "no effects" hint appears only when a skill is selected and the current tab's list
        // is empty or null.
        if (n != null && fxCount == 0) {
            g.m_280488_(this.f_96547_, Lang.guiStr("fx.none", "No effects yet — use “+ Add effect” above"),
                    rx + 2, ry + 84, 0x7088A0);
        }
        int start = fxScroll;
        // Matches the rows rebuildFxRows built: with 5 effects and start 2 it draws 3 sets of
        // labels, numbered #3 to #5.
        int shown = Math.min(FX_VISIBLE, Math.max(0, fxCount - start));
        for (int k = 0; k < shown; k++) {
            int y = ry + 72 + k * FX_H;
            int index = start + k;
            g.m_280488_(this.f_96547_, "#" + (index + 1), rx + 2, y + 3, 0x90A8C0);
            g.m_280488_(this.f_96547_, Lang.guiStr("label.delay", "Delay"), rx + 28, y - 9, 0x7088A0);
            g.m_280488_(this.f_96547_, Lang.guiStr("label.cooldown", "Cooldown"), rx + 92, y - 9, 0x7088A0);
        }

        // 状态栏 / 条件说明 / 控件
        g.m_280430_(this.f_96547_, condHint(tab), gx + 8, gy + gh - 32, 0x7088A0);
        g.m_280430_(this.f_96547_, status, gx + 8, gy + gh - 44, statusColor);

        // Only children that are Renderable are drawn, in the order they were added.
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof Renderable r) r.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }

    /**
     * True only when some condition is both enabled and has at least one effect; it drives the
     * green tree label.
     */
    private boolean hasAnyEffect(SkillNode n) {
        for (ConditionType t : CONDS) {
            SkillCondition c = n.condition(t);
            if (c.enabled && c.effects != null && !c.effects.isEmpty()) return true;
        }
        return false;
    }

    private Component condHint(ConditionType t) {
        // The switch covers all three CONDS types; each hint passes the %target% token as its
        // argument.
        return switch (t) {
            case CAST -> Lang.gui("hint.cast", "Cast: fires the instant the BOSS starts this skill. %1$s = its aggro target", "%target%");
            case HIT -> Lang.gui("hint.hit", "Hit: fires when this skill damages something. %1$s = the entity hit", "%target%");
            case HURT -> Lang.gui("hint.hurt", "Hurt: only hits inside the tick Window count; Hit CD blocks repeats. %1$s = the attacker", "%target%");
        };
    }

    // ─── 输入 ────────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // 左树点选 / 折叠
        if (mx >= treeX - 2 && mx <= treeX + TREE_W && my >= treeY - 1 && my < treeY + treeH) {
            // Maps y to a row from the top edge used for the hit test: a click 31 pixels below
            // treeY - 1 gives 31 / 13 = 2, so scroll + 2.
            int idx = scroll + (int) ((my - (treeY - 1)) / ROW);
            if (idx >= 0 && idx < visible.size()) {
                Row r = visible.get(idx);
                int arrowX = treeX + 2 + r.depth * 10;
                // Only the 12 pixels from the arrow's x toggle collapse, and only on nodes with
                // children; a click anywhere else on the row selects it.
                if (r.hasChildren && mx - arrowX >= 0 && mx - arrowX <= 12) {
                    if (collapsed.contains(r.node.id)) collapsed.remove(r.node.id);
                    else collapsed.add(r.node.id);
                    rebuildVisible();
                } else {
                    select(r.node.id);
                }
            }
            // Clicks inside the tree are consumed even when they hit no row.
            return true;
        }
        // Clicks outside the tree go to the normal widget handling.
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (mx >= treeX - 2 && mx <= treeX + TREE_W && my >= treeY - 1 && my <= treeY + treeH) {
            // The scroll limit is rows minus rows that fit; delta is cast to int before
            // subtracting, so positive deltas move up and fractions below 1 do nothing.
            int max = Math.max(0, visible.size() - Math.max(1, treeH / ROW));
            scroll = Math.max(0, Math.min(max, scroll - (int) delta));
            return true;
        }
        // The effect area scrolls only with a skill selected; otherwise the event falls through to
        // the default handler.
        if (mx >= rx - 4 && mx <= gx + gw - 4 && my >= ry + 56 && my <= gy + gh - 28) {
            SkillNode n = current();
            if (n != null) {
                List<SkillEffect> l = n.condition(tab).effects;
                int total = l == null ? 0 : l.size();
                int max = Math.max(0, total - FX_VISIBLE);
                int next = Math.max(0, Math.min(max, fxScroll - (int) delta));
                // Resyncs only when the clamped value changes, because syncRightPanel rebuilds
                // every effect widget.
                if (next != fxScroll) { fxScroll = next; syncRightPanel(); }
                return true;
            }
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7043_() { return false; }
}
