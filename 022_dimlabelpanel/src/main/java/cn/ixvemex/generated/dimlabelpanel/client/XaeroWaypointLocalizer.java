/*
 * Rewrites the dimension names shown on Xaero minimap waypoint screens into the labels kept by
 * DimLabelStore, reaching every object through reflection. Each of the three event handlers calls
 * apply. apply keeps only screens whose class lies in the xaero package and whose simple name
 * contains Waypoint or Transfer. It then gets the cached name map from names() and runs three
 * passes: the GuiWaypointWorlds helper's String options, DropDownWidget realOptions followed by a
 * rebuild of the shown options, and visible widget messages. All passes use translate for matching
 * and suffix handling, and the static cache, cacheVersion and logged fields are shared across
 * calls.
 */
package cn.ixvemex.generated.dimlabelpanel.client;

import cn.ixvemex.generated.dimlabelpanel.DimLabelStore;
import cn.ixvemex.generated.dimlabelpanel.GeneratedMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * 把 Xaero's Minimap 传送点相关界面里的维度显示名换成本面板管理的中文标注，
 * 要换的位置：
 *
 * <ol>
 *   <li>界面里的维度下拉框（{@code DropDownWidget}）：用反射把每一项
 *       {@code realOptions}（原始 Component）按映射重写，并刷新显示项；</li>
 *   <li>界面持有的 {@code GuiWaypointWorlds} 辅助对象：把它的
 *       {@code String[] options} 快照里的项原地改成中文显示名；</li>
 *   <li>界面上按钮的可见文字。</li>
 * </ol>
 *
 * <p>全部走反射：不引用 Xaero 类（软依赖）；任一环节找不到字段就静默跳过，
 * 最坏结果是英文照旧显示。
 *
 * <p>除了 Opening/Init 事件，还在每个 ClientTick 末尾对当前 Screen 再处理一次
 * （替换只在映射与原名不同时发生，重复处理无副作用）。
 */
@Mod.EventBusSubscriber(modid = "dim_label_panel", value = Dist.CLIENT)
public final class XaeroWaypointLocalizer {
    /** Xaero 给「当前所在」维度项追加的后缀（英文）。 */
    private static final String AUTO_SUFFIX = " (auto)";
    /** 替换后统一使用的中文后缀。 */
    private static final String AUTO_SUFFIX_CN = " (当前)";
    /** Xaero 追加在项名后的星号标记。 */
    private static final String LINK_SUFFIX = " *";
    /**
     * Screens, helper field types, dropdown widgets and the superclass walk are all recognised by
     * comparing class names against this prefix.
     */
    private static final String XAERO_PACKAGE = "xaero.";
    private static final String DROPDOWN_CLASS = "DropDownWidget";

    /**
     * Replaced as a whole whenever names() rebuilds, and not modified after being assigned.
     */
    private static Map<String, String> cache = Collections.emptyMap();
    /**
     * The store version this cache was built for; starting at -1 makes the first names() call
     * rebuild unless the store reports that same number.
     */
    private static int cacheVersion = -1;
    /**
     * One flag covers both the success and the failure log line, so only the first of either event
     * is logged while the class is loaded.
     */
    private static boolean logged;

    private XaeroWaypointLocalizer() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Uses the screen carried by the event, which is the one about to be shown.
        apply(event.getNewScreen());
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // After init the screen's widgets exist, so the dropdown and button passes have children
        // to walk.
        apply(event.getScreen());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the current screen is processed once per tick rather
        // than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Running every tick catches options Xaero refills after init; repeat runs normally change
        // nothing because translated labels are not keys of the map, so translate returns null for
        // them.
        apply(Minecraft.m_91087_().f_91080_);
    }

    /** 只处理 Xaero 的传送点相关界面。 */
    private static void apply(Screen screen) {
        if (screen == null) {
            return;
        }
        // Skips all reflection when the minimap mod is not loaded.
        if (!ModList.get().isLoaded("xaerominimap")) {
            return;
        }
        String className = screen.getClass().getName();
        if (!className.startsWith(XAERO_PACKAGE)) {
            return;
        }
        String simple = screen.getClass().getSimpleName();
        // For example, a class named GuiWaypoints passes, while other Xaero screens return here.
        if (!simple.contains("Waypoint") && !simple.contains("Transfer")) {
            return;
        }
        Map<String, String> names = names();
        // An empty map can translate nothing, so no reflection is attempted.
        if (names.isEmpty()) {
            return;
        }
        try {
            int changed = 0;
            // The passes are independent and their counts only feed the one-time log; an exception
            // in any pass skips the remaining passes for this call.
            changed += localizeDropdownData(screen, names);
            changed += localizeDropdownWidgets(screen, names, 0);
            changed += localizeButtons(screen, names, 0);
            if (changed > 0 && !logged) {
                logged = true;
                GeneratedMod.LOGGER.info("已把 Xaero 路径点界面的维度名替换为中文标注（共 {} 处）", changed);
            }
        } catch (Throwable t) {
            // 反射失败不能影响游戏：最坏就是英文照旧。记一次日志方便排查字段改名。
            if (!logged) {
                logged = true;
                GeneratedMod.LOGGER.warn("适配 Xaero 路径点界面失败（不影响游戏）：{}", t.toString());
            }
        }
    }

    /**
     * 界面持有的 {@code GuiWaypointWorlds} 辅助对象：改它的 options 字段。
     */
    private static int localizeDropdownData(Screen screen, Map<String, String> names) throws Throwable {
        int changed = 0;
        // Walks the screen class and its superclasses while they stay in the xaero package, so a
        // helper field declared in a Xaero base screen is found too.
        for (Class<?> current = screen.getClass(); current != null && current.getName().startsWith(XAERO_PACKAGE); current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                // Static fields are skipped because field.get is called with the screen as the
                // instance.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type.isPrimitive() || type.isArray() || type.isEnum()) {
                    continue;
                }
                if (!type.getName().startsWith(XAERO_PACKAGE) || !"GuiWaypointWorlds".equals(type.getSimpleName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(screen);
                // A field pointing back at the screen is ignored so the screen itself is never
                // treated as the helper.
                if (value == null || value == screen) {
                    continue;
                }
                changed += localizeStringArray(value, names);
            }
        }
        return changed;
    }

    /** 改一个把选项快照存成 {@code String[] options} 的辅助对象的英文项。 */
    private static int localizeStringArray(Object holder, Map<String, String> names) throws Throwable {
        // Looks for options across the holder's class chain with an exact String[] type; no such
        // field means 0 changes.
        Field field = findField(holder.getClass(), "options", String[].class);
        if (field == null) {
            return 0;
        }
        field.setAccessible(true);
        if (field.get(holder) == null) {
            return 0;
        }
        // Entries are rewritten inside the array the holder already references, so the field
        // itself is never reassigned.
        String[] options = (String[]) field.get(holder);
        int changed = 0;
        for (int i = 0; i < options.length; i++) {
            String label = translate(options[i], names);
            if (label != null) {
                options[i] = label;
                changed++;
            }
        }
        return changed;
    }

    /**
     * 维度下拉框：改 realOptions，并同步刷新显示出来的 options。
     */
    private static int localizeDropdownWidgets(GuiEventListener node, Map<String, String> names, int depth) throws Throwable {
        // Depth 0 is the screen, so dropdowns are searched only down to grandchildren.
        if (node == null || depth > 2) {
            return 0;
        }
        int changed = 0;
        Class<?> type = node.getClass();
        if (type.getName().startsWith(XAERO_PACKAGE) && DROPDOWN_CLASS.equals(type.getSimpleName())) {
            // The dropdown must already hold at least one translatable entry before any field is
            // touched, which leaves unrelated Xaero dropdowns as they are.
            if (looksLikeDimensionDropdown(node, names)) {
                int n = localizeComponentArray(node, "realOptions", names);
                // The shown options are rebuilt only when realOptions actually changed.
                if (n > 0) {
                    rebuildShownOptions(node);
                }
                changed += n;
            }
        }
        if (node instanceof ContainerEventHandler handler) {
            for (GuiEventListener child : handler.m_6702_()) {
                changed += localizeDropdownWidgets(child, names, depth + 1);
            }
        }
        return changed;
    }

    /** 界面上的按钮：改可见文字（找不到映射就不碰）。 */
    private static int localizeButtons(GuiEventListener node, Map<String, String> names, int depth) {
        // Buttons are searched one level deeper than dropdowns, down to depth 3.
        if (node == null || depth > 3) {
            return 0;
        }
        int changed = 0;
        // Every AbstractWidget found is checked, Xaero or not; only a message whose text maps to a
        // different label is replaced.
        if (node instanceof AbstractWidget widget) {
            Component message = widget.m_6035_();
            if (message != null) {
                String label = translate(message.getString(), names);
                if (label != null) {
                    // The replacement is a plain literal, so any style or translation key of the
                    // old message is dropped.
                    widget.m_93666_(Component.m_237113_(label));
                    changed++;
                }
            }
        }
        if (node instanceof ContainerEventHandler handler) {
            for (GuiEventListener child : handler.m_6702_()) {
                changed += localizeButtons(child, names, depth + 1);
            }
        }
        return changed;
    }

    private static int localizeComponentArray(Object widget, String fieldName, Map<String, String> names) throws Throwable {
        // Returns 0 when no Component[] field by that name exists anywhere in the widget's class
        // chain.
        Field field = findField(widget.getClass(), fieldName, Component[].class);
        if (field == null) {
            return 0;
        }
        field.setAccessible(true);
        Component[] options = (Component[]) field.get(widget);
        if (options == null) {
            return 0;
        }
        int changed = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i] == null) {
                continue;
            }
            String label = translate(options[i].getString(), names);
            if (label != null) {
                // Elements are replaced inside the array the widget already holds.
                options[i] = Component.m_237113_(label);
                changed++;
            }
        }
        return changed;
    }

    /**
     * 重排显示项：realOptions 对齐到 options 尾端，再调用 shortenOptions 折叠，
     * 改了 realOptions 后显示立刻跟上。
     */
    private static void rebuildShownOptions(Object widget) {
        try {
            Field realField = findField(widget.getClass(), "realOptions", Component[].class);
            Field shownField = findField(widget.getClass(), "options", Component[].class);
            if (realField == null || shownField == null) {
                return;
            }
            realField.setAccessible(true);
            shownField.setAccessible(true);
            Component[] real = (Component[]) realField.get(widget);
            Component[] shown = (Component[]) shownField.get(widget);
            if (real == null || shown == null) {
                return;
            }
            // Aligns realOptions with the tail of the shown array: with 5 shown and 3 real slots,
            // offset is 2 and copy is 3, so real[0..2] land in shown[2..4].
            int offset = Math.max(0, shown.length - real.length);
            // When shown is shorter than real, offset is 0 and only the first shown.length real
            // entries are copied.
            int copy = Math.min(real.length, shown.length - offset);
            System.arraycopy(real, 0, shown, offset, copy);
            // shortenOptions is looked up only on the widget's own class; if it is absent, the
            // exception is swallowed after the copy has already been made.
            Method method = widget.getClass().getDeclaredMethod("shortenOptions");
            method.setAccessible(true);
            method.invoke(widget);
        } catch (Throwable ignored) {
            // 显示刷新只是体验优化，失败就保持原样。
        }
    }

    /**
     * 英文项 -> 中文显示名；保留 Xaero 追加的后缀（"(auto)" / "(当前)"、" *"）。
     * 只有命中「映射与原名不同」时才返回，其余一律 null。
     */
    private static String translate(String text, Map<String, String> names) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String core = text;
        String suffix = "";
        // The auto suffix is stripped before the link marker, so "overworld * (auto)" gives core
        // "overworld" and suffix " * (当前)", while "overworld (auto) *" keeps "(auto)" in the core
        // and finds no match.
        if (core.endsWith(AUTO_SUFFIX)) {
            core = core.substring(0, core.length() - AUTO_SUFFIX.length());
            suffix = AUTO_SUFFIX_CN;
        } else if (core.endsWith(AUTO_SUFFIX_CN)) {
            core = core.substring(0, core.length() - AUTO_SUFFIX_CN.length());
            suffix = AUTO_SUFFIX_CN;
        }
        if (core.endsWith(LINK_SUFFIX)) {
            core = core.substring(0, core.length() - LINK_SUFFIX.length());
            suffix = LINK_SUFFIX + suffix;
        }
        String label = names.get(core);
        // A mapping equal to the core counts as no change and returns null; with overworld mapped
        // to L, the result is L plus the kept suffix.
        if (label == null || label.isEmpty() || label.equals(core)) {
            return null;
        }
        return label + suffix;
    }

    /** 结构识别：realOptions 里确实有我们认得的维度名，才算维度下拉。 */
    private static boolean looksLikeDimensionDropdown(Object widget, Map<String, String> names) {
        // Any reflection failure counts as not being a dimension dropdown, so the widget is left
        // alone.
        try {
            Field field = findField(widget.getClass(), "realOptions", Component[].class);
            if (field == null) {
                return false;
            }
            field.setAccessible(true);
            Component[] options = (Component[]) field.get(widget);
            if (options == null) {
                return false;
            }
            // One option that translate can map is enough.
            for (Component option : options) {
                if (option != null && translate(option.getString(), names) != null) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * 中文名表：DimLabelStore 给出的每个维度显示名，按 Xaero 的键（维度 ID 去掉
     * "minecraft:"）、带命名空间的 ID，以及原版三维的旧式键登记。
     * DimLabelStore 的 version 变化时整表重建。
     */
    private static synchronized Map<String, String> names() {
        int version = DimLabelStore.version();
        // Rebuilds only when the store version differs from the cached one; otherwise the same map
        // object is returned.
        if (version != cacheVersion) {
            Map<String, String> built = new HashMap<>();
            for (String id : DimLabelStore.knownIds()) {
                String label = DimLabelStore.labelOf(id);
                // Dimensions with an empty label are left out, so their Xaero names stay as they
                // are.
                if (label.isEmpty()) {
                    continue;
                }
                // For minecraft:the_nether the keys are the_nether, minecraft:the_nether, DIM-1
                // and dim%-1, while a non-minecraft id gets the same key twice, from xaeroKey and
                // from the id itself.
                built.put(xaeroKey(id), label);
                built.put(id, label);
                String legacy = legacyKey(id);
                if (legacy != null) {
                    built.put(legacy, label);
                }
                String dimPercent = dimPercentKey(id);
                if (dimPercent != null) {
                    built.put(dimPercent, label);
                }
            }
            // The map is assigned only once complete, and the method is synchronized, so two
            // callers never rebuild at the same time.
            cache = built;
            cacheVersion = version;
        }
        return cache;
    }

    /** Xaero 的维度键：去掉 minecraft 命名空间前缀，其他命名空间保持原样。 */
    private static String xaeroKey(String dimId) {
        int colon = dimId.indexOf(':');
        if (colon < 0) {
            return dimId;
        }
        // minecraft:overworld gives overworld, while an id in another namespace keeps its prefix.
        return dimId.startsWith("minecraft:") ? dimId.substring(colon + 1) : dimId;
    }

    /** 原版三维的 "DIM" 式键。 */
    private static String legacyKey(String dimId) {
        // Only the three vanilla ids have a legacy key; any other id gives null and names()
        // registers nothing extra.
        return switch (dimId) {
            case "minecraft:overworld" -> "DIM0";
            case "minecraft:the_nether" -> "DIM-1";
            case "minecraft:the_end" -> "DIM1";
            default -> null;
        };
    }

    /** 原版三维的 "dim%" 式键。 */
    private static String dimPercentKey(String dimId) {
        return switch (dimId) {
            case "minecraft:overworld" -> "dim%0";
            case "minecraft:the_nether" -> "dim%-1";
            case "minecraft:the_end" -> "dim%1";
            default -> null;
        };
    }

    /**
     * Searches the class and its superclasses, stopping before Object, for a declared field with
     * the given name whose type is exactly the wanted class; a same-named field of another type is
     * passed over and the search continues upward, and null means no match.
     */
    private static Field findField(Class<?> type, String name, Class<?> wanted) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                if (field.getType() == wanted) {
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
