/*
 * Builds a scrolling settings screen from a fixed list of rows, where each row is a section header
 * or a boolean, numeric or text setting bound to a Forge config value. The constructor fills the
 * row list once. Each init pass creates widgets for those rows and stores them on the rows.
 * layout() then places those widgets by the current scroll offset, and render draws the labels,
 * stripes and scrollbar over the same row geometry. Checkbox and +/- changes save the config file
 * at once. Text boxes save on every edit and again when the screen closes, before it returns to
 * the parent screen.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import cn.ixvemex.generated.mod68c4e07a.AnimConfig;
import cn.ixvemex.generated.mod68c4e07a.GolemCombatAnimFix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

/**
 * 配置界面:按行上下滚动的配置列表,修改后立即写入配置文件。
 */
public final class AnimConfigScreen extends Screen {

    /**
     * Fixed height of every row, headers included; layout, hit tests, rendering and content height
     * all step by this value.
     */
    private static final int ROW_H = 22;
    /**
     * Upper bound on list width; init shrinks it on narrow windows.
     */
    private static final int LIST_W = 480;

    private static final int TEXT_WHITE = 0xE0E0E0;
    private static final int TEXT_GRAY = 0x9A9A9A;
    private static final int TEXT_GOLD = 0xE0AF68;
    /**
     * ARGB colour whose 0x30 alpha gives a faint translucent band; the TEXT_ colours above carry
     * no alpha byte.
     */
    private static final int STRIPE = 0x30FFFFFF;

    /**
     * Shows at most three decimals and drops trailing zeros, so 0.05 prints as "0.05" and 1.0 as
     * "1".
     */
    private static final DecimalFormat DF = new DecimalFormat("0.###");

    private final Screen parent;

    private enum Kind { HEADER, BOOL, NUM, STR }

    /**
     * One list entry: kind chooses which of the value fields and widgets are set, and the rest
     * stay null or at their defaults. def and strDef only feed tooltips; nothing here resets a
     * value to them.
     */
    private static final class Row {
        Kind kind;
        String nameKey = "";
        String key = "";
        String descKey = "";
        ForgeConfigSpec.BooleanValue boolVal;
        DoubleSupplier numGet;
        DoubleConsumer numSet;
        double min, max, step, def;
        boolean intType;
        Supplier<String> strGet;
        Consumer<String> strSet;
        String strDef = "";
        Checkbox checkbox;
        Button minus;
        Button plus;
        EditBox edit;

        /**
         * Gives each present widget the row's y, with a small inset so 16-high controls and
         * 20-high buttons sit inside the 22-pixel row, plus the visibility flag. Widgets a row
         * kind lacks stay null and are skipped.
         */
        void layout(int y, boolean visible) {
            if (checkbox != null) {
                checkbox.m_253211_(y + 3);
                checkbox.f_93624_ = visible;
            }
            if (minus != null) {
                minus.m_253211_(y + 1);
                minus.f_93624_ = visible;
            }
            if (plus != null) {
                plus.m_253211_(y + 1);
                plus.f_93624_ = visible;
            }
            if (edit != null) {
                edit.m_253211_(y + 3);
                edit.f_93624_ = visible;
            }
        }
    }

    /**
     * Built once in the constructor; its order is both the display order and the basis for
     * alternating stripes.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixel offset of the list, kept within [0, content height minus view height] by layout().
     */
    private double scroll = 0;

    private int listTop, listBottom, listLeft, listRight;

    /**
     * The mod version is looked up here and again on every frame for the title drawn in render.
     */
    public AnimConfigScreen(Screen parent) {
        // 直接使用 lang 翻译键
        super(Component.m_237110_("mod_68c4e07a.config.title",
                "Golems Better Combat Animations", modVersion()));
        this.parent = parent;
        buildSpecs();
    }

    /**
     * Any failure, or a missing container, yields an empty string, so the title still formats.
     */
    private static String modVersion() {
        try {
            return ModList.get().getModContainerById("mod_68c4e07a")
                    .map(c -> c.getModInfo().getVersion().toString()).orElse("");
        } catch (Throwable t) {
            return "";
        }
    }

    // ====== spec 构建 ======

    private void addHeader(String nameKey) {
        Row r = new Row();
        r.kind = Kind.HEADER;
        r.nameKey = nameKey;
        rows.add(r);
    }

    private void addBool(String key, String nameKey, String descKey, ForgeConfigSpec.BooleanValue v) {
        Row r = new Row();
        r.kind = Kind.BOOL;
        r.key = key;
        r.nameKey = nameKey;
        r.descKey = descKey;
        r.boolVal = v;
        rows.add(r);
    }

    private void addNumD(String key, String nameKey, String descKey, ForgeConfigSpec.DoubleValue v,
                         double min, double max, double step, double def) {
        Row r = new Row();
        r.kind = Kind.NUM;
        r.key = key;
        r.nameKey = nameKey;
        r.descKey = descKey;
        r.numGet = v::get;
        r.numSet = v::set;
        r.min = min;
        r.max = max;
        r.step = step;
        r.def = def;
        r.intType = false;
        rows.add(r);
    }

    private void addNumI(String key, String nameKey, String descKey, ForgeConfigSpec.IntValue v,
                         int min, int max, int step, int def) {
        Row r = new Row();
        r.kind = Kind.NUM;
        r.key = key;
        r.nameKey = nameKey;
        r.descKey = descKey;
        r.numGet = v::get;
        // Integer settings take their value through a double; Math.round picks the nearest integer
        // before the store.
        r.numSet = d -> v.set((int) Math.round(d));
        r.min = min;
        r.max = max;
        r.step = step;
        r.def = def;
        r.intType = true;
        rows.add(r);
    }

    private void addStr(String key, String nameKey, String descKey, ForgeConfigSpec.ConfigValue<String> v, String def) {
        Row r = new Row();
        r.kind = Kind.STR;
        r.key = key;
        r.nameKey = nameKey;
        r.descKey = descKey;
        r.strGet = v::get;
        r.strSet = v::set;
        r.strDef = def;
        rows.add(r);
    }

    /**
     * Adds 27 rows, 3 of them headers, so content height is 27 × 22 = 594 pixels. The min, max,
     * step and default passed per row bound the +/- buttons and appear in tooltips; text rows also
     * carry a default string for their tooltip.
     */
    private void buildSpecs() {
        addHeader("header.compat");
        addBool("enable_modulargolems_compat", "row.enable_modulargolems_compat", "row.enable_modulargolems_compat.tip", AnimConfig.ENABLE_MODULARGOLEMS_COMPAT);
        addBool("enable_bettercombat_animations", "row.enable_bettercombat_animations", "row.enable_bettercombat_animations.tip", AnimConfig.ENABLE_BETTERCOMBAT_ANIMATIONS);
        addStr("golem_class_filter", "row.golem_class_filter", "row.golem_class_filter.tip", AnimConfig.GOLEM_CLASS_FILTER, "dev.xkmc.modulargolems.content.entity.humanoid.HumanoidGolemEntity");
        addNumD("mob_begin_attack_range_multiplier", "row.mob_begin_attack_range_multiplier", "row.mob_begin_attack_range_multiplier.tip", AnimConfig.MOB_BEGIN_ATTACK_RANGE_MULTIPLIER, -1.0, 10.0, 0.1, 1.0);
        addStr("default_animation", "row.default_animation", "row.default_animation.tip", AnimConfig.DEFAULT_ANIMATION, "");
        addBool("use_fist_animation_when_no_weapon", "row.use_fist_animation_when_no_weapon", "row.use_fist_animation_when_no_weapon.tip", AnimConfig.USE_FIST_ANIM_WHEN_NO_WEAPON);
        addStr("unarmed_attributes_id", "row.unarmed_attributes_id", "row.unarmed_attributes_id.tip", AnimConfig.UNARMED_ATTRIBUTES_ID, "bettercombat:fist");
        addBool("fix_golem_attack_speed", "row.fix_golem_attack_speed", "row.fix_golem_attack_speed.tip", AnimConfig.FIX_GOLEM_ATTACK_SPEED);
        addNumD("max_golem_attack_speed", "row.max_golem_attack_speed", "row.max_golem_attack_speed.tip", AnimConfig.MAX_GOLEM_ATTACK_SPEED, 0.0, 100.0, 0.5, 0.0);
        addNumD("golem_attack_speed_scale", "row.golem_attack_speed_scale", "row.golem_attack_speed_scale.tip", AnimConfig.GOLEM_ATTACK_SPEED_SCALE, 0.05, 4.0, 0.05, 0.5);
        addNumD("unarmed_attack_speed_scale", "row.unarmed_attack_speed_scale", "row.unarmed_attack_speed_scale.tip", AnimConfig.UNARMED_ATTACK_SPEED_SCALE, 0.05, 4.0, 0.05, 0.5);
        addBool("align_golem_weapon_to_player", "row.align_golem_weapon_to_player", "row.align_golem_weapon_to_player.tip", AnimConfig.ALIGN_GOLEM_WEAPON_TO_PLAYER);
        addNumD("golem_idle_arm_pitch_degrees", "row.golem_idle_arm_pitch_degrees", "row.golem_idle_arm_pitch_degrees.tip", AnimConfig.GOLEM_IDLE_ARM_PITCH_DEGREES, -180.0, 180.0, 1.0, 0.0);
        addBool("apply_weapon_pose", "row.apply_weapon_pose", "row.apply_weapon_pose.tip", AnimConfig.APPLY_WEAPON_POSE);
        addBool("show_weapon_pose_button", "row.show_weapon_pose_button", "row.show_weapon_pose_button.tip", AnimConfig.SHOW_WEAPON_POSE_BUTTON);
        addBool("suppress_vanilla_golem_swing", "row.suppress_vanilla_golem_swing", "row.suppress_vanilla_golem_swing.tip", AnimConfig.SUPPRESS_VANILLA_SWING);
        addBool("delay_damage_until_hit_frame", "row.delay_damage_until_hit_frame", "row.delay_damage_until_hit_frame.tip", AnimConfig.DELAY_DAMAGE_UNTIL_HIT_FRAME);
        addNumI("hit_frame_offset_ticks", "row.hit_frame_offset_ticks", "row.hit_frame_offset_ticks.tip", AnimConfig.HIT_FRAME_OFFSET_TICKS, -20, 40, 1, 0);
        addNumD("hit_frame_range_tolerance", "row.hit_frame_range_tolerance", "row.hit_frame_range_tolerance.tip", AnimConfig.HIT_FRAME_RANGE_TOLERANCE, 1.0, 16.0, 0.1, 1.5);
        addNumD("hit_frame_extra_range_blocks", "row.hit_frame_extra_range_blocks", "row.hit_frame_extra_range_blocks.tip", AnimConfig.HIT_FRAME_EXTRA_RANGE_BLOCKS, 0.0, 16.0, 0.1, 1.0);
        addNumI("hit_frame_damage_retry_ticks", "row.hit_frame_damage_retry_ticks", "row.hit_frame_damage_retry_ticks.tip", AnimConfig.HIT_FRAME_DAMAGE_RETRY_TICKS, 0, 40, 1, 12);

        addHeader("header.anim");
        addNumI("mob_begin_attack_delay", "row.mob_begin_attack_delay", "row.mob_begin_attack_delay.tip", AnimConfig.MOB_BEGIN_ATTACK_DELAY, 0, 100, 1, 0);
        addNumD("mob_additional_upswing_multiplier", "row.mob_additional_upswing_multiplier", "row.mob_additional_upswing_multiplier.tip", AnimConfig.MOB_ADDITIONAL_UPSWING_MULTIPLIER, 0.2, 5.0, 0.1, 1.0);

        addHeader("header.debug");
        addBool("debug_logging", "row.debug_logging", "row.debug_logging.tip", AnimConfig.DEBUG_LOGGING);
    }

    // ====== 初始化 ======

    @Override
    protected void m_7856_() {
        // Runs on each init, so widgets are rebuilt and every Row's widget references are
        // overwritten with the new ones.
        this.m_169413_();
        // 合适的列表宽度:center
        int w = Math.min(LIST_W, this.f_96543_ - 40);
        listLeft = (this.f_96543_ - w) / 2;
        listRight = listLeft + w;
        listTop = 38;
        // Leaves 46 pixels at the bottom and 38 at the top, where the title and subtitle are
        // drawn.
        listBottom = this.f_96544_ - 46;

        for (Row r : rows) {
            switch (r.kind) {
                case HEADER -> { /* 纯文本 */ }
                case BOOL -> {
                    boolean val = r.boolVal.get();
                    // The y of 0 is a placeholder; layout() at the end of init sets the real row
                    // position.
                    Checkbox cb = new Checkbox(listRight - 70, 0, 64, 16, onOff(val), val) {
                        @Override
                        public void m_5691_() {
                            // After the inherited handler runs, the checkbox's state is written to
                            // the config value, the label is rebuilt from that same state, and the
                            // file is saved, so the stored value follows each click.
                            super.m_5691_();
                            r.boolVal.set(this.m_93840_());
                            this.m_93666_(onOff(this.m_93840_()));
                            persist();
                        }
                    };
                    cb.m_257544_(Tooltip.m_257550_(Component.m_237110_(
                            "mod_68c4e07a.config.tip.bool", r.key, descComp(r))));
                    r.checkbox = this.m_142416_(cb);
                }
                case NUM -> {
                    // Both buttons call adjust with a direction of -1 or +1; the current value
                    // itself is drawn as text in render rather than held in a widget.
                    Button minus = Button.m_253074_(Component.m_237113_("-"), b -> adjust(r, -1))
                            .m_252987_(listRight - 58, 0, 20, 20).m_253136_();
                    minus.m_257544_(Tooltip.m_257550_(Component.m_237110_(
                            "mod_68c4e07a.config.tip.num",
                            r.key, descComp(r),
                            fmt(r.min, r.intType), fmt(r.max, r.intType),
                            fmt(r.step, false), fmt(r.def, r.intType))));
                    Button plus = Button.m_253074_(Component.m_237113_("+"), b -> adjust(r, 1))
                            .m_252987_(listRight - 36, 0, 20, 20).m_253136_();
                    // plus takes its tooltip from minus, so both buttons show the same key, range,
                    // step and default.
                    plus.m_257544_(minus.m_278622_());
                    r.minus = this.m_142416_(minus);
                    r.plus = this.m_142416_(plus);
                }
                case STR -> {
                    EditBox box = new EditBox(this.f_96547_, listRight - 300, 0, 294, 16,
                            Component.m_237115_(nameKey(r)));
                    box.m_94199_(512);
                    box.m_94144_(r.strGet.get());
                    // Each text change is stored in the config value and saved at once, so a
                    // half-typed value is also written while typing.
                    java.util.function.Consumer<String> apply = s -> {
                        r.strSet.accept(s);
                        persist();
                    };
                    box.m_94151_(apply);
                    box.m_257544_(Tooltip.m_257550_(Component.m_237110_(
                            "mod_68c4e07a.config.tip.str",
                            r.key, descComp(r),
                            r.strDef)));
                    r.edit = this.m_142416_(box);
                }
            }
        }
        // Places the new widgets and hides those outside the view before the first frame.
        layout();
    }

    private static Component onOff(boolean v) {
        return Component.m_237115_(v
                ? "mod_68c4e07a.config.on" : "mod_68c4e07a.config.off");
    }

    private static String nameKey(Row r) {
        return "mod_68c4e07a.config." + r.nameKey;
    }

    private static Component descComp(Row r) {
        return Component.m_237115_("mod_68c4e07a.config." + r.descKey);
    }

    // ====== 布局(行滚动) ======

    private void layout() {
        // Clamps scroll first, which also corrects the offset after a resize shrinks or grows the
        // view. Example: window height 300 gives a view of 254 − 38 = 216, so scroll is limited to
        // 594 − 216 = 378.
        double total = totalContentHeight();
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - (listBottom - listTop))));
        int y = listTop - (int) scroll;
        for (Row r : rows) {
            // A row is visible only if it fits wholly inside the list area, with one pixel of
            // slack at the top; partly clipped rows are hidden rather than cut off.
            boolean visible = y >= listTop - 1 && y + ROW_H <= listBottom;
            r.layout(y, visible);
            y += ROW_H;
        }
    }

    private double totalContentHeight() {
        return rows.size() * (double) ROW_H;
    }

    private void adjust(Row r, int dir) {
        // Example: a scale of 0.5 with step 0.05 and dir +1 gives 0.55; dividing by step and
        // rounding (11) removes drift from earlier additions. The result is then clamped to [min,
        // max], so pressing at a bound leaves the value unchanged.
        double v = r.numGet.getAsDouble() + dir * r.step;
        // 对齐精度
        v = Math.round(v / r.step) * r.step;
        v = Math.max(r.min, Math.min(r.max, v));
        if (r.intType) {
            // Integer rows receive a whole number here, and their setter rounds once more when
            // storing.
            r.numSet.accept(Math.round(v));
        } else {
            r.numSet.accept(v);
        }
        persist();
    }

    private String fmt(double v, boolean intType) {
        return intType ? String.valueOf(Math.round(v)) : DF.format(v);
    }

    /**
     * Failures are logged rather than thrown, so a failed save leaves the screen open and the
     * in-memory value changed.
     */
    private void persist() {
        try {
            GolemCombatAnimFix.COMMON_CONFIG.save();
        } catch (Exception e) {
            GolemCombatAnimFix.LOGGER.error("[配置界面] 写入配置文件失败", e);
        }
    }

    /** 关闭时写回字符串框的最新值 */
    private void flushStrings() {
        // Copies only text that differs from the stored value, then saves once whatever the
        // outcome.
        for (Row r : rows) {
            if (r.kind == Kind.STR && r.edit != null) {
                String text = r.edit.m_94155_();
                if (!text.equals(r.strGet.get())) {
                    r.strSet.accept(text);
                }
            }
        }
        persist();
    }

    // ====== 输入 / 渲染 ======

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The hit area reaches 8 pixels past listRight so the wheel also works over the scrollbar
        // drawn at listRight + 3 to + 7.
        if (mouseX >= listLeft && mouseX <= listRight + 8 && mouseY >= listTop && mouseY <= listBottom) {
            // One wheel unit moves 1.5 rows (33 pixels); a positive delta lowers the offset and
            // moves the list back toward its top. layout() then clamps the result.
            scroll -= delta * ROW_H * 1.5;
            layout();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws the background before the rows, so the stripes and labels sit above it.
        this.m_280273_(g);

        // 行 stripe + 标签
        int n = 0;
        // Repeats layout()'s position and visibility test so labels appear only beside the widgets
        // that layout() made visible.
        int y = listTop - (int) scroll;
        for (Row r : rows) {
            boolean inView = y >= listTop - 1 && y + ROW_H <= listBottom;
            if (inView) {
                // 隔行底色
                if ((n % 2) == 1) {
                    g.m_280509_(listLeft, y, listRight, y + ROW_H, STRIPE);
                }
                // Centres text vertically in the row using the font's line height.
                int ty = y + (ROW_H - this.f_96547_.f_92710_) / 2;
                if (r.kind == Kind.HEADER) {
                    g.m_280430_(this.f_96547_, Component.m_237115_("mod_68c4e07a.config." + r.nameKey),
                            listLeft + 6, ty, TEXT_GOLD);
                } else {
                    g.m_280430_(this.f_96547_, Component.m_237115_(nameKey(r)),
                            listLeft + 8, ty, TEXT_WHITE);
                    if (r.kind == Kind.NUM) {
                        String vs = fmt(r.numGet.getAsDouble(), r.intType);
                        // The value text sits 104 pixels left of listRight, just before the minus
                        // button at listRight − 58.
                        g.m_280488_(this.f_96547_, vs, listRight - 104, ty, TEXT_WHITE);
                    }
                }
            }
            y += ROW_H;
            n++;
        }

        // 滚动条
        double total = totalContentHeight();
        double view = listBottom - listTop;
        // The scrollbar appears only when content is taller than the view.
        if (total > view) {
            g.m_280509_(listRight + 3, listTop, listRight + 7, listBottom, 0x60000000);
            // Thumb height is view² / total with a 16-pixel minimum. Example: 216 × 216 / 594 ≈
            // 78, and at scroll 189 of 378 thumbY = 38 + (216 − 78) × 0.5 = 107.
            int thumbH = Math.max(16, (int) (view * view / total));
            int thumbY = listTop + (int) ((listBottom - listTop - thumbH) * (scroll / (total - view)));
            g.m_280509_(listRight + 3, thumbY, listRight + 7, thumbY + thumbH, 0xA0FFFFFF);
        }

        // The superclass draws the widgets after the rows, so checkboxes, buttons and edit boxes
        // sit above the stripes and labels.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // 标题 & 副标题(居中绘制)
        Component title = Component.m_237110_("mod_68c4e07a.config.title",
                "Golems Better Combat Animations", modVersion());
        g.m_280653_(this.f_96547_, title, this.f_96543_ / 2, 8, 0xFFFFFF);
        Component sub = Component.m_237115_("mod_68c4e07a.config.subtitle");
        g.m_280653_(this.f_96547_, sub, this.f_96543_ / 2, 20, TEXT_GRAY);
    }

    @Override
    public void m_7379_() {
        // Stores the latest text-box contents and saves before handing the display back to the
        // parent screen.
        flushStrings();
        this.f_96541_.m_91152_(parent);
    }
}
