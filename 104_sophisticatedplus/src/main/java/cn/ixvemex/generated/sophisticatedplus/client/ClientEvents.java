/*
 * Keeps a client-side global item order built from creative tab contents, and changes the backpack
 * screen's sort controls. onCreativeTabBuild stores each tab's deduplicated item IDs in
 * GeneratedMod.CREATIVE_TAB_ITEMS, rebuilds CREATIVE_ORDER and CREATIVE_ORDER_IDS from all tabs,
 * and writes the order to a JSON file. onClientTick reads that file back while creativeOrderLoaded
 * is false and mc.f_91073_ is non-null, and it drives CreativeInventorySorter.tickSort.
 * onScreenInit acts on one screen class, chosen by name, and uses reflection to do one of two
 * things: remove the search and sort buttons, or replace their handlers so the mode button cycles
 * five modes, the fifth being a client-only creative order. The static mode carries over between
 * screen openings and is read from the menu only while it is still -1.
 */
package cn.ixvemex.generated.sophisticatedplus.client;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端游戏事件：记录创造物品栏顺序，并向背包界面注入整理按钮行为或隐藏按钮。
 */
@SuppressWarnings({"unchecked", "rawtypes"})
@Mod.EventBusSubscriber(modid = "sophisticated_plus", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    // This is a relative path; load and save both resolve it against mc.f_91069_'s path, giving a
    // file inside a config folder there.
    private static final Path ORDER_FILE =
            Path.of("config", "sophisticated_plus_creative_order.json");

    // Tracks whether CREATIVE_ORDER was non-empty after the last build event or file load; while
    // it is false, each end-phase tick with mc.f_91073_ set tries the file again.
    private static boolean creativeOrderLoaded;
    // 当前整理模式；-1 表示尚未从背包菜单读取
    private static int mode = -1;
    // Modes run from 0 to 4 and wrap in cycleSortMode: 0 to 3 are SortBy constant indexes pushed
    // to the menu, and 4 is handled only on the client.
    private static final int MODE_COUNT = 5;
    private static final int MODE_CREATIVE = 4;
    // Paired with a 16x16 and a 12x12 Dimension to build the creative state's texture data in
    // injectCreativeState.
    private static final ResourceLocation CREATIVE_SORT_ICON = new ResourceLocation("sophisticated_plus",
            "textures/gui/creative_sort_mode.png");

    // 注入到模式按钮状态表中的额外“创造”状态
    private enum CreativeSortState {
        /**
         * Used as the stateData key and as the value getState returns for mode 4; because it is
         * not a SortBy constant, it is never sent to the menu.
         */
        CREATIVE
    }

    /**
     * 捕获创造物品栏构建事件，记录每个标签页的物品 ID，重建全局顺序并写入缓存文件。
     */
    public static void onCreativeTabBuild(BuildCreativeModeTabContentsEvent event) {
        try {
            MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> outEntries = event.getEntries();
            String tabKey = event.getTabKey().m_135782_().toString();

            // Item IDs in first-seen order; the contains check collapses stacks of the same item,
            // so a tab listing one item as two different stacks contributes its ID once. The check
            // is linear, so a tab of n entries costs up to n squared comparisons.
            List<String> newEntries = new ArrayList<>();
            for (Object entryObj : outEntries) {
                // Each element is taken as a map entry keyed by the stack; keys that are not
                // ItemStack are skipped, as are stacks for which m_41619_ is true.
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryObj;
                if (entry.getKey() instanceof ItemStack stack) {
                    if (!stack.m_41619_()) {
                        String itemId = itemIdOf(stack);
                        if (!newEntries.contains(itemId)) {
                            newEntries.add(itemId);
                        }
                    }
                }
            }

            GeneratedMod.LOGGER.info("捕获创造物品栏构建事件：tabKey={}, entries={}", tabKey, newEntries.size());
            // The same lock guards the snapshot in saveCreativeOrder; put replaces this tab's
            // earlier list, so a repeated event for one tab does not add its items twice.
            synchronized (GeneratedMod.CREATIVE_TAB_ITEMS) {
                GeneratedMod.CREATIVE_TAB_ITEMS.put(tabKey, newEntries);
                rebuildCreativeOrder();
            }
            // Setting this stops onClientTick from reloading the file over the freshly built
            // order.
            creativeOrderLoaded = !GeneratedMod.CREATIVE_ORDER.isEmpty();
            // Written after every tab event, so the file holds the order of all tabs recorded so
            // far.
            saveCreativeOrder(Minecraft.m_91087_());
        } catch (RuntimeException exception) {
            GeneratedMod.LOGGER.error("处理创造物品栏构建事件失败：tabKey={}", event.getTabKey(), exception);
        }
    }

    // Returns the registry ID string of the stack's item; a null ID throws rather than producing
    // the text null.
    private static String itemIdOf(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return Objects.requireNonNull(id).toString();
    }

    // Callers must hold the CREATIVE_TAB_ITEMS lock. Both collections are cleared and refilled
    // together, so afterwards the set matches the list. Tabs are walked in the key order of
    // CREATIVE_TAB_ITEMS, and the first occurrence of an ID fixes its place: tabs A [x, y] and B
    // [y, z], visited in that order, give [x, y, z].
    private static void rebuildCreativeOrder() {
        List<String> ordered = GeneratedMod.CREATIVE_ORDER;
        Set<String> orderedSet = GeneratedMod.CREATIVE_ORDER_IDS;
        ordered.clear();
        orderedSet.clear();
        for (String tabKey : GeneratedMod.CREATIVE_TAB_ITEMS.keySet()) {
            List<String> entries = GeneratedMod.CREATIVE_TAB_ITEMS.get(tabKey);
            if (entries == null) continue;
            for (String itemId : entries) {
                if (orderedSet.add(itemId)) {
                    ordered.add(itemId);
                }
            }
        }
    }

    /**
     * 世界加载后读取缓存的创造物品栏顺序（尚未加载时），并驱动排序 tick。
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Ignores the start phase, so the load check and tickSort run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && !creativeOrderLoaded) {
            loadCreativeOrder(mc);
        }

        // Runs every tick whether or not the order has loaded.
        CreativeInventorySorter.tickSort();
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Matched by fully qualified class name, so this class needs no compile-time reference to
        // that screen; every other screen returns here untouched.
        if (!event.getScreen().getClass().getName().equals("net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen")) {
            return;
        }

        // Captured once here; the mode click handler falls back to it only if the screen is not an
        // AbstractContainerScreen at click time.
        AbstractContainerMenu menu = ((AbstractContainerScreen<?>) event.getScreen()).m_6262_();
        try {
            // Each removeButton call tries two field names in order, so either naming of the field
            // is handled.
            if (GeneratedMod.HIDE_BACKPACK_BUTTONS.get()) {
                removeButton(event.getScreen(), "searchBox", "searchButton");
                removeButton(event.getScreen(), "sortButton", "sortInventoryButton");
                removeButton(event.getScreen(), "sortByButton", "sortModeButton");
                return;
            }

            // A missing field throws NoSuchFieldException, which is caught below and leaves the
            // buttons with their own handlers.
            Object sortButton = findField(event.getScreen(), "sortButton").get(event.getScreen());
            Object sortModeButton = findField(event.getScreen(), "sortByButton").get(event.getScreen());
            if (sortButton == null || sortModeButton == null) {
                GeneratedMod.LOGGER.warn("未找到整理按钮或模式按钮");
                return;
            }

            // Only an unset or out-of-range mode is read from the menu, so a mode chosen earlier
            // carries over to the next backpack opened; for example, getSortBy returning the
            // constant named COUNT gives 2.
            int currentMode = mode >= 0 && mode < MODE_COUNT ? mode : sortModeIndex(invoke(menu, "getSortBy"));
            mode = currentMode;
            CreativeInventorySorter.setCreativeModeActive(mode == MODE_CREATIVE);

            // Done before any handler is replaced: if it throws, none of them are, so getState
            // never returns CREATIVE to a button that has no entry for it.
            injectCreativeState(sortModeButton);

            Field sortClick = findField(sortButton, "onClick");
            Screen screen = event.getScreen();
            // Only mouse button 0 acts, and the menu is read from the screen at click time rather
            // than captured.
            sortClick.set(sortButton, (IntConsumer) mouseButton -> {
                if (mouseButton == 0 && screen instanceof AbstractContainerScreen<?> containerScreen) {
                    CreativeInventorySorter.performSort(containerScreen.m_6262_());
                }
            });

            Field sortModeClick = findField(sortModeButton, "onClick");
            sortModeClick.set(sortModeButton, (IntConsumer) mouseButton -> {
                if (mouseButton != 0) {
                    return;
                }
                AbstractContainerMenu actionMenu = screen instanceof AbstractContainerScreen<?> containerScreen
                        ? containerScreen.m_6262_()
                        : menu;
                cycleSortMode(actionMenu);
            });
            Field getState = findField(sortModeButton, "getState");
            // Reads the static mode on every call, so the icon follows cycleSortMode with no
            // further updates.
            getState.set(sortModeButton, (Supplier<Object>) () -> sortModeValue(mode));
        } catch (ReflectiveOperationException exception) {
            GeneratedMod.LOGGER.error("背包界面注入失败", exception);
        }
    }

    // Advances mode with wraparound: going from 3 to 4 turns creative on and leaves the menu's
    // SortBy untouched, and going from 4 to 0 turns it off and sets the constant at index 0. mode
    // is already between 0 and 4 here, because onScreenInit sets it before installing the handler
    // that calls this.
    private static void cycleSortMode(AbstractContainerMenu menu) {
        int oldMode = mode;
        mode = (mode + 1) % MODE_COUNT;
        CreativeInventorySorter.setCreativeModeActive(mode == MODE_CREATIVE);
        GeneratedMod.LOGGER.debug("切换整理模式：{} -> {} ({})，containerId={}",
                oldMode, mode, modeName(), menu.f_38840_);
        if (mode < MODE_CREATIVE) {
            setSortMode(menu, mode);
        }
    }

    // Tries each field name in turn and stops at the first whose value is non-null; if none is, it
    // returns false and changes nothing. Otherwise the button is detached through removeWidget,
    // scrubbed from every List field in the screen's class chain, and its field is set to null.
    private static boolean removeButton(Object screen, String... fieldNames) throws ReflectiveOperationException {
        Field field = null;
        for (String fieldName : fieldNames) {
            try {
                field = findField(screen, fieldName);
                if (field.get(screen) != null) {
                    break;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        if (field == null) return false;
        Object button = field.get(screen);
        if (button == null) return false;
        // Loops over a single name; removeWidget is looked up only on the direct superclass, and a
        // failure is ignored because the list scrub below also drops the button.
        for (String removeWidget : new String[] {"removeWidget"}) {
            try {
                Method remove = screen.getClass().getSuperclass().getDeclaredMethod(removeWidget, GuiEventListener.class);
                remove.setAccessible(true);
                remove.invoke(screen, button);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // 从界面各层级的列表字段中移除该按钮的所有引用
        for (Class<?> current = screen.getClass(); current != null; current = current.getSuperclass()) {
            for (Field declaredField : current.getDeclaredFields()) {
                try {
                    // Lists that cannot be modified throw UnsupportedOperationException, which is
                    // ignored so the scan goes on.
                    declaredField.setAccessible(true);
                    Object value = declaredField.get(screen);
                    if (value instanceof List<?> list) {
                        // Repeats until remove returns false, dropping every occurrence as
                        // compared with equals.
                        while (list.remove(button)) {
                        }
                    }
                } catch (ReflectiveOperationException | UnsupportedOperationException ignored) {
                }
            }
        }
        // Set to null so the screen's own reference to the button is gone as well.
        field.set(screen, null);
        return true;
    }

    // Searches the target's class and then each superclass, returning the first declared field
    // with that name made accessible, so private inherited fields are found; a Class argument is
    // searched as itself. Throws NoSuchFieldException when no class in the chain declares it.
    private static Field findField(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class<?> clazz ? clazz : target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    // Calls a no-argument method found the same way findField finds fields; an exception thrown by
    // the method itself arrives as InvocationTargetException and propagates.
    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    // Builds a toggle-state entry from the icon, a 0,0 position and UV, 16x16 and 12x12 dimensions
    // and a translated tooltip, then stores it under CREATIVE. The button's state map is copied
    // into a new HashMap and the field is replaced, so the original map object is not modified;
    // running this twice on one button only overwrites the same key.
    private static void injectCreativeState(Object button) throws ReflectiveOperationException {
        Class<?> dimension = Class.forName("net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Dimension");
        Class<?> position = Class.forName("net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position");
        Class<?> textureBlitData = Class.forName("net.p3pp3rf1y.sophisticatedcore.client.gui.utils.TextureBlitData");
        Class<?> uv = Class.forName("net.p3pp3rf1y.sophisticatedcore.client.gui.utils.UV");
        Class<?> stateData = Class.forName("net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ToggleButton$StateData");

        Object texSize = dimension.getConstructor(int.class, int.class).newInstance(16, 16);
        Object size = dimension.getConstructor(int.class, int.class).newInstance(12, 12);
        Object pos = position.getConstructor(int.class, int.class).newInstance(0, 0);
        Object uvObj = uv.getConstructor(int.class, int.class).newInstance(0, 0);
        Object texture = textureBlitData.getConstructor(ResourceLocation.class, position, dimension, uv, dimension)
                .newInstance(CREATIVE_SORT_ICON, pos, texSize, uvObj, size);
        // The array is cast to Object so newInstance receives it as one argument instead of
        // spreading it as its varargs.
        Object creativeState = stateData.getConstructor(textureBlitData, Component[].class).newInstance(texture,
                (Object) new Component[] {Component.m_237115_("sort.sophisticated_plus.creative")});

        java.lang.reflect.Field stateDataField = findField(button, "stateData");
        Map<Object, Object> states = new HashMap<>((Map<Object, Object>) stateDataField.get(button));
        states.put(CreativeSortState.CREATIVE, creativeState);
        stateDataField.set(button, states);
    }

    // Returns CREATIVE for mode 4; otherwise returns the SortBy constant at mode clamped into the
    // array, so -1 gives index 0. Returns null if the class cannot be loaded.
    private static Object sortModeValue(int mode) {
        if (mode == MODE_CREATIVE) return CreativeSortState.CREATIVE;
        try {
            Class<?> sortBy = Class.forName("net.p3pp3rf1y.sophisticatedcore.common.gui.SortBy");
            Object[] values = sortBy.getEnumConstants();
            return values[Math.min(Math.max(mode, 0), values.length - 1)];
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }

    // Maps by constant name, whereas setSortMode and sortModeValue work by index; a null, a
    // non-enum or an unlisted name gives 0.
    private static int sortModeIndex(Object value) {
        if (value instanceof Enum<?> enumValue) {
            return switch (enumValue.name()) {
                case "MOD" -> 1;
                case "COUNT" -> 2;
                case "TAGS" -> 3;
                default -> 0;
            };
        }
        return 0;
    }

    // Callers pass only 0 to 3. setSortBy must be public and take the constant's runtime class;
    // any reflective failure is ignored and leaves the menu's mode as it was.
    private static void setSortMode(AbstractContainerMenu menu, int mode) {
        try {
            Class<?> sortBy = Class.forName("net.p3pp3rf1y.sophisticatedcore.common.gui.SortBy");
            Object value = sortBy.getEnumConstants()[mode];
            menu.getClass().getMethod("setSortBy", value.getClass()).invoke(menu, value);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    // Used only for the debug log; any value other than 1 to 4, including -1, falls to the default
    // label.
    private static String modeName() {
        return switch (mode) {
            case 1 -> "模组";
            case 2 -> "数量";
            case 3 -> "标签";
            case 4 -> "创造";
            default -> "名称";
        };
    }

    /** 从配置文件加载之前保存的创造物品栏顺序缓存 */
    private static void loadCreativeOrder(Minecraft mc) {
        Path file = mc.f_91069_.toPath().resolve(ORDER_FILE);
        List<String> saved = null;
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    // A JSON null yields null here, and a read or parse failure is logged; both
                    // leave saved as null, so the order below is simply emptied.
                    saved = GeneratedMod.JSON.fromJson(reader, new TypeToken<List<String>>() {}.getType());
                }
            }
        } catch (Exception exception) {
            GeneratedMod.LOGGER.warn("读取创造物品栏顺序文件失败：{}", file, exception);
        }

        // The file replaces, rather than merges with, any order in memory; this runs only while
        // creativeOrderLoaded is false.
        GeneratedMod.CREATIVE_ORDER.clear();
        GeneratedMod.CREATIVE_ORDER_IDS.clear();
        if (saved != null) {
            for (String entry : saved) {
                // Blank and null entries are skipped, and the first copy of a repeated ID keeps
                // its place.
                if (entry == null || entry.isBlank()) continue;
                if (GeneratedMod.CREATIVE_ORDER_IDS.add(entry)) {
                    GeneratedMod.CREATIVE_ORDER.add(entry);
                }
            }
        }
        CreativeInventorySorter.ClientCreativeOrder.set(GeneratedMod.CREATIVE_ORDER);
        // An empty result leaves this false, so the next tick tries the file again.
        creativeOrderLoaded = !GeneratedMod.CREATIVE_ORDER.isEmpty();
        GeneratedMod.LOGGER.info("已读取创造物品栏顺序缓存：{} 个物品，配置文件={}；等待 Forge 构建事件补全",
                GeneratedMod.CREATIVE_ORDER.size(),
                file);
    }

    // Snapshots the order under the CREATIVE_TAB_ITEMS lock and writes it outside the lock; an
    // empty order writes nothing, so an existing file is never overwritten with an empty list.
    private static void saveCreativeOrder(Minecraft mc) {
        List<String> values;
        synchronized (GeneratedMod.CREATIVE_TAB_ITEMS) {
            if (GeneratedMod.CREATIVE_ORDER.isEmpty()) {
                return;
            }
            values = List.copyOf(GeneratedMod.CREATIVE_ORDER);
        }

        Path file = mc.f_91069_.toPath().resolve(ORDER_FILE);
        try {
            Files.createDirectories(file.getParent());
            // Opening with default options truncates an existing file, so the list replaces the
            // old contents.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GeneratedMod.JSON.toJson(values, writer);
            }
        } catch (Exception exception) {
            GeneratedMod.LOGGER.warn("保存创造物品栏顺序失败：{}", file, exception);
        }
    }
}
