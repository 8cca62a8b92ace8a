/*
 * Builds the client-side configuration UI for mob spellcasting and hooks it in two ways: as the
 * mod's config screen factory and as an extra button on the title screen. Both open
 * SpellcasterConfigScreen, which copies the stored settings into working fields. Child screens
 * edit those fields. ChoiceScreen reports back through SelectionReceiver callbacks, and
 * EntityEditorScreen reports back through updateEntityConfig. Nothing is stored until the main
 * Save passes every working value to GeneratedMod.saveFromClient. The spell list comes from an
 * optional registry class reached by reflection, and every label picks Chinese or English text
 * from the client's language.
 */
package cn.ixvemex.generated.minecraftforge1201;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static holder for the UI wiring and shared helpers; the private constructor keeps it from being
 * instantiated.
 */
final class ClientSetup {
    private ClientSetup() {
    }

    static void register() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new SpellcasterConfigScreen(parent)));
        MinecraftForge.EVENT_BUS.register(ClientSetup.class);
    }

    /**
     * Adds the config button after a screen finishes its setup, but only for the vanilla title
     * screen.
     */
    @SubscribeEvent
    public static void addTitleScreenButton(ScreenEvent.Init.Post event) {
        // The class name is compared as an exact string, so any other screen class, including a
        // subclass, is skipped.
        if (!event.getScreen().getClass().getName().equals("net.minecraft.client.gui.screens.TitleScreen")) {
            return;
        }
        int x = event.getScreen().f_96543_ / 2 - 100;
        int y = event.getScreen().f_96544_ - 36;
        // The button passes the title screen in as parent, so both Save and Cancel on the config
        // screen lead back to it.
        event.addListener(Button.m_253074_(text("生物施法配置", "Mob Spellcasting Config"),
                button -> Minecraft.m_91087_().m_91152_(new SpellcasterConfigScreen(event.getScreen())))
                .m_252987_(x, y, 200, 20).m_253136_());
    }

    /**
     * Callbacks that ChoiceScreen.finish calls with the confirmed selection, just before it
     * switches back to its parent screen.
     */
    private interface SelectionReceiver {
        void updateEntitySelection(List<String> entities);

        void updateSpellSelection(List<GeneratedMod.ConfiguredSpell> spells);
    }

    /**
     * Top-level editor holding working copies of every setting; sub-screens mutate these copies,
     * and only saveAndClose hands them to GeneratedMod.
     */
    private static final class SpellcasterConfigScreen extends Screen implements SelectionReceiver {
        private final Screen parent;
        private boolean enableAllMobs;
        private boolean requireTarget;
        private final List<String> entityTypes;
        private final List<GeneratedMod.ConfiguredSpell> globalSpells;
        private final Map<String, GeneratedMod.EntitySpellConfig> entityConfigs;
        private EditBox castInterval;
        private Button allMobsButton;
        private Button targetButton;
        private Button entityButton;
        private Button spellButton;
        private Button entityConfigButton;

        /**
         * Copies the stored lists and map so edits made here never touch GeneratedMod's own
         * collections until Save.
         */
        private SpellcasterConfigScreen(Screen parent) {
            super(text("生物施法配置", "Mob Spellcasting Config"));
            this.parent = parent;
            this.enableAllMobs = GeneratedMod.configEnableAllMobs();
            this.requireTarget = GeneratedMod.configRequireTarget();
            this.entityTypes = new ArrayList<>(GeneratedMod.configEnabledEntityTypes());
            this.globalSpells = new ArrayList<>(GeneratedMod.configGlobalSpells());
            this.entityConfigs = new LinkedHashMap<>(GeneratedMod.configEntitySpellConfigs());
            // Appends any mob that has its own config but is missing from the enabled list, so
            // every key of entityConfigs is also in entityTypes. updateEntitySelection keeps this
            // rule when the selection changes.
            for (String entityId : this.entityConfigs.keySet()) {
                if (!this.entityTypes.contains(entityId)) {
                    this.entityTypes.add(entityId);
                }
            }
        }

        @Override
        protected void m_7856_() {
            // Two 140-wide columns start at left and left + 160. For example, an f_96543_ of 427
            // gives left = 213 - 150 = 63, while an f_96543_ of 200 gives -50, which is raised to
            // 20.
            int left = Math.max(20, this.f_96543_ / 2 - 150);
            int right = left + 160;
            int top = 58;
            this.allMobsButton = this.m_142416_(Button.m_253074_(
                    toggleText("所有 Mob", "All Mobs", this.enableAllMobs),
                    button -> {
                        this.enableAllMobs = !this.enableAllMobs;
                        button.m_93666_(toggleText("所有 Mob", "All Mobs", this.enableAllMobs));
                    }).m_252987_(left, top, 140, 20).m_253136_());
            this.targetButton = this.m_142416_(Button.m_253074_(
                    toggleText("全局必须有目标", "Global Target Required", this.requireTarget),
                    button -> {
                        this.requireTarget = !this.requireTarget;
                        button.m_93666_(toggleText("全局必须有目标", "Global Target Required", this.requireTarget));
                    }).m_252987_(right, top, 140, 20).m_253136_());

            // Opens ChoiceScreen in mob mode, with this screen as both the screen to return to and
            // the receiver; ChoiceScreen copies the list it is handed.
            this.entityButton = this.m_142416_(Button.m_253074_(
                    selectionText("生物", "Mobs", this.entityTypes.size()),
                    button -> this.f_96541_.m_91152_(new ChoiceScreen(this, false, this.entityTypes, List.of(), this)))
                    .m_252987_(left, top + 34, 140, 20).m_253136_());
            // Opens spell mode with the global spells; the empty mob list is unused in that mode.
            this.spellButton = this.m_142416_(Button.m_253074_(
                    selectionText("全局法术", "Global Spells", this.globalSpells.size()),
                    button -> this.f_96541_.m_91152_(new ChoiceScreen(this, true, List.of(), this.globalSpells, this)))
                    .m_252987_(right, top + 34, 140, 20).m_253136_());
            // Opens the per-mob list, which reads entityTypes and entityConfigs straight from this
            // screen.
            this.entityConfigButton = this.m_142416_(Button.m_253074_(entityConfigText(),
                    button -> this.f_96541_.m_91152_(new EntityConfigListScreen(this)))
                    .m_252987_(this.f_96543_ / 2 - 150, top + 68, 300, 20).m_253136_());

            // Shown value starts from the stored interval on first init and keeps any unsaved
            // typing from the previous box when init runs again.
            this.castInterval = this.numericBox(left, top + 126, text("全局施法间隔 tick", "Global Cast Interval (ticks)")
                    .getString(), this.castInterval == null ? Integer.toString(GeneratedMod.configCastIntervalTicks())
                    : this.castInterval.m_94155_());

            // Cancel only switches back to the parent, so every working change on this screen and
            // its sub-screens is discarded.
            this.m_142416_(Button.m_253074_(text("保存", "Save"), button -> this.saveAndClose())
                    .m_252987_(this.f_96543_ / 2 - 104, this.f_96544_ - 28, 100, 20).m_253136_());
            this.m_142416_(Button.m_253074_(text("取消", "Cancel"), button -> this.f_96541_.m_91152_(this.parent))
                    .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 28, 100, 20).m_253136_());
        }

        /**
         * Builds a digits-only box filled with the given text, with the same string used as its
         * label and its suggestion.
         */
        private EditBox numericBox(int x, int y, String suggestion, String value) {
            EditBox box = this.m_142416_(new EditBox(this.f_96547_, x, y, 300, 20, Component.m_237113_(suggestion)));
            box.m_94144_(value);
            box.m_94199_(4);
            // The filter accepts an empty string so the box can be cleared while typing; parse
            // turns an empty value into 1.
            box.m_94153_(text -> text.isEmpty() || text.matches("[0-9]+"));
            box.m_94167_(suggestion);
            return box;
        }

        /**
         * Turns the interval text into a tick count in 1..1200 and saves everything. An empty box
         * parses to 1, "0" is raised to 1, and "5000" is lowered to 1200.
         */
        private void saveAndClose() {
            int interval = clamp(parse(this.castInterval), 1, 1200);
            GeneratedMod.saveFromClient(this.enableAllMobs, this.requireTarget, this.entityTypes, this.globalSpells, interval,
                    this.entityConfigs);
            this.f_96541_.m_91152_(this.parent);
        }

        /**
         * Replaces the mob selection from ChoiceScreen, then refreshes both labels that show
         * counts.
         */
        @Override
        public void updateEntitySelection(List<String> entities) {
            this.entityTypes.clear();
            // Passing the list through a LinkedHashSet drops repeated ids and keeps the first
            // occurrence of each in order.
            this.entityTypes.addAll(new LinkedHashSet<>(entities));
            // Must run after the list is refilled: it drops per-mob configs for mobs that are no
            // longer selected, so deselecting a mob also discards its custom settings.
            this.entityConfigs.keySet().removeIf(id -> !this.entityTypes.contains(id));
            this.entityButton.m_93666_(selectionText("生物", "Mobs", this.entityTypes.size()));
            this.entityConfigButton.m_93666_(entityConfigText());
        }

        @Override
        public void updateSpellSelection(List<GeneratedMod.ConfiguredSpell> spells) {
            this.globalSpells.clear();
            this.globalSpells.addAll(spells);
            this.spellButton.m_93666_(selectionText("全局法术", "Global Spells", this.globalSpells.size()));
        }

        /**
         * Returns the mob's own config, or a fresh default from GeneratedMod when it has none. The
         * default is built on every call, because getOrDefault evaluates its argument first.
         */
        private GeneratedMod.EntitySpellConfig configFor(String entityId) {
            return this.entityConfigs.getOrDefault(entityId, GeneratedMod.defaultEntitySpellConfig(entityId));
        }

        /**
         * True only for mobs with an entry in entityConfigs; the list rows use this to show
         * "Custom" or "Using global defaults".
         */
        private boolean hasSpecificConfig(String entityId) {
            return this.entityConfigs.containsKey(entityId);
        }

        private void updateEntityConfig(GeneratedMod.EntitySpellConfig config) {
            // Stores the config under its own entityId, replacing any earlier entry for that mob;
            // the count on the button is then refreshed.
            this.entityConfigs.put(config.entityId(), config);
            this.entityConfigButton.m_93666_(entityConfigText());
        }

        /**
         * Label showing how many mobs have their own config, for example "Configure Selected Mobs
         * (2)".
         */
        private Component entityConfigText() {
            return text("逐个配置已选生物 (" + this.entityConfigs.size() + ")",
                    "Configure Selected Mobs (" + this.entityConfigs.size() + ")");
        }

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Draws the background and the title lines, then calls super.m_88315_; the interval
            // heading at y 166 sits just above the interval box placed at top + 126 = 184.
            this.m_280273_(guiGraphics);
            guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xffffff);
            guiGraphics.m_280653_(this.f_96547_, text("为每个生物直接指定法术及固定等级", "Assign spells and fixed levels to each mob"),
                    this.f_96543_ / 2, 38, 0xa0a0a0);
            guiGraphics.m_280430_(this.f_96547_, text("全局两次施法间隔", "Global delay between casts"), this.f_96543_ / 2 - 150, 166, 0xffffff);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Lists the mobs currently selected on the parent screen; each row opens EntityEditorScreen
     * for that mob.
     */
    private static final class EntityConfigListScreen extends Screen {
        private final SpellcasterConfigScreen parent;
        private EntityConfigList list;

        private EntityConfigListScreen(SpellcasterConfigScreen parent) {
            super(text("逐个配置生物", "Configure Mobs"));
            this.parent = parent;
        }

        @Override
        protected void m_7856_() {
            // The list is rebuilt from the parent's entityTypes each time this method runs, so
            // rows show the latest custom or default state.
            this.list = new EntityConfigList(this.f_96541_, this.f_96543_, this.f_96544_, 48, this.f_96544_ - 36, 30, this.parent);
            this.list.m_93488_(false);
            this.m_142416_(this.list);
            // Back needs no save step of its own, because EntityEditorScreen has already written
            // each saved mob into the parent.
            this.m_142416_(Button.m_253074_(text("返回", "Back"), button -> this.f_96541_.m_91152_(this.parent))
                    .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 28, 200, 20).m_253136_());
        }

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(guiGraphics);
            guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xffffff);
            guiGraphics.m_280653_(this.f_96547_, text("点击生物设置它会使用的法术和各自等级", "Click a mob to set its spells and levels"),
                    this.f_96543_ / 2, 31, 0xa0a0a0);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * One row per selected mob id, taken in the parent's entityTypes order.
     */
    private static final class EntityConfigList extends ObjectSelectionList<EntityConfigEntry> {
        private EntityConfigList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight,
                                 SpellcasterConfigScreen screen) {
            super(minecraft, width - 32, height, top, bottom, itemHeight);
            for (String entityId : screen.entityTypes) {
                // When the id does not parse, the raw id string becomes the row label; when the
                // registry has no type for it, entityName falls back to the id.
                ResourceLocation id = ResourceLocation.m_135820_(entityId);
                String name = id == null ? entityId : entityName(ForgeRegistries.ENTITY_TYPES.getValue(id), id);
                this.m_7085_(new EntityConfigEntry(this, screen, new Choice(entityId, name)));
            }
            this.m_93507_(16);
        }
    }

    /**
     * One mob row that shows its display name, its id and whether it uses custom or global
     * settings.
     */
    private static final class EntityConfigEntry extends ObjectSelectionList.Entry<EntityConfigEntry> {
        private final EntityConfigList list;
        private final SpellcasterConfigScreen screen;
        private final Choice choice;

        private EntityConfigEntry(EntityConfigList list, SpellcasterConfigScreen screen, Choice choice) {
            this.list = list;
            this.screen = screen;
            this.choice = choice;
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX,
                            int mouseY, boolean hovered, float partialTick) {
            // The state is read again on every draw, so a row changes as soon as the parent's
            // entityConfigs changes.
            boolean custom = this.screen.hasSpecificConfig(this.choice.id());
            String state = custom ? local("已独立配置", "Custom") : local("使用全局默认", "Using global defaults");
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, this.choice.name(), left + 5, top + 4,
                    custom ? 0xffffff : 0xc0c0c0);
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, this.choice.id() + " | " + state, left + 5, top + 16, 0x707070);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only button 0 is handled; other buttons return false.
            if (button != 0) {
                return false;
            }
            // The editor gets configFor's result: the stored custom config, or a default built for
            // this id.
            Minecraft.m_91087_().m_91152_(new EntityEditorScreen(this.screen, this.choice.id(),
                    this.screen.configFor(this.choice.id())));
            this.list.m_6987_(this);
            return true;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(this.choice.name());
        }
    }

    /**
     * Edits one mob's spells, target flag and interval; the result reaches the parent only through
     * Save Mob.
     */
    private static final class EntityEditorScreen extends Screen implements SelectionReceiver {
        private final SpellcasterConfigScreen parent;
        private final String entityId;
        private final List<GeneratedMod.ConfiguredSpell> spells;
        private boolean requireTarget;
        private int interval;
        private EditBox castInterval;
        private Button targetButton;
        private Button spellButton;

        private EntityEditorScreen(SpellcasterConfigScreen parent, String entityId, GeneratedMod.EntitySpellConfig config) {
            super(Component.m_237113_(local("配置 ", "Configure ") + entityId));
            this.parent = parent;
            this.entityId = entityId;
            // A copy of the config's spell list, which updateSpellSelection clears and refills in
            // place; the config itself changes only on Save Mob.
            this.spells = new ArrayList<>(config.spells());
            // TriState.resolve combines the mob's stored target setting with the global stored
            // flag; from then on the editor keeps a plain boolean and saves it as such.
            this.requireTarget = GeneratedMod.TriState.resolve(config.requireTarget(), GeneratedMod.configRequireTarget());
            this.interval = config.interval();
        }

        @Override
        protected void m_7856_() {
            int left = Math.max(20, this.f_96543_ / 2 - 150);
            int right = left + 160;
            int top = 62;
            this.targetButton = this.m_142416_(Button.m_253074_(
                    toggleText("必须有目标", "Target Required", this.requireTarget),
                    button -> {
                        this.requireTarget = !this.requireTarget;
                        button.m_93666_(toggleText("必须有目标", "Target Required", this.requireTarget));
                    }).m_252987_(left, top, 140, 20).m_253136_());
            this.spellButton = this.m_142416_(Button.m_253074_(selectionText("法术", "Spells", this.spells.size()),
                    button -> this.f_96541_.m_91152_(new ChoiceScreen(this, true, List.of(), this.spells, this)))
                    .m_252987_(right, top, 140, 20).m_253136_());
            // Uses the same rule as the main screen: stored value at first, the box's current text
            // on later runs.
            this.castInterval = this.numericBox(left, top + 58,
                    text("施法间隔 tick", "Cast Interval (ticks)").getString(),
                    this.castInterval == null ? Integer.toString(this.interval) : this.castInterval.m_94155_());
            this.m_142416_(Button.m_253074_(text("保存此生物", "Save Mob"), button -> this.saveAndClose())
                    .m_252987_(this.f_96543_ / 2 - 104, this.f_96544_ - 28, 100, 20).m_253136_());
            // Cancel rebuilds the mob list without calling updateEntityConfig, so the parent keeps
            // the mob's previous config.
            this.m_142416_(Button.m_253074_(text("取消", "Cancel"),
                    button -> this.f_96541_.m_91152_(new EntityConfigListScreen(this.parent)))
                    .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 28, 100, 20).m_253136_());
        }

        private EditBox numericBox(int x, int y, String suggestion, String value) {
            EditBox box = this.m_142416_(new EditBox(this.f_96547_, x, y, 300, 20, Component.m_237113_(suggestion)));
            box.m_94144_(value);
            box.m_94199_(4);
            box.m_94153_(text -> text.isEmpty() || text.matches("[0-9]+"));
            box.m_94167_(suggestion);
            return box;
        }

        /**
         * Clamps the interval to 1..1200 as the main screen does, for example "0" becomes 1. It
         * then stores the whole config in the parent, which is still unsaved until the main Save.
         */
        private void saveAndClose() {
            int value = clamp(parse(this.castInterval), 1, 1200);
            this.parent.updateEntityConfig(new GeneratedMod.EntitySpellConfig(this.entityId, this.spells, value, this.requireTarget));
            this.f_96541_.m_91152_(new EntityConfigListScreen(this.parent));
        }

        /**
         * Nothing is needed here: this editor only opens ChoiceScreen in spell mode, so finish
         * never calls this method on it.
         */
        @Override
        public void updateEntitySelection(List<String> entities) {
        }

        /**
         * Refills the list in place, so the spell list this editor owns stays the one passed to
         * the config on save.
         */
        @Override
        public void updateSpellSelection(List<GeneratedMod.ConfiguredSpell> spells) {
            this.spells.clear();
            this.spells.addAll(spells);
            this.spellButton.m_93666_(selectionText("法术", "Spells", this.spells.size()));
        }

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(guiGraphics);
            guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 18, 0xffffff);
            guiGraphics.m_280653_(this.f_96547_, text("每个已选法术都可单独设置固定等级", "Set a fixed level for every selected spell"),
                    this.f_96543_ / 2, 38, 0xa0a0a0);
            guiGraphics.m_280430_(this.f_96547_, text("两次施法间隔", "Delay between casts"), this.f_96543_ / 2 - 150, 104, 0xffffff);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Searchable multi-select for mobs or spells; the spells flag picks the mode, the layout and
     * which receiver callback finish calls.
     */
    private static final class ChoiceScreen extends Screen {
        private final Screen parent;
        private final boolean spells;
        private final List<String> selectedEntities;
        /**
         * Spell id to level, in selection order; a spell id can appear only once.
         */
        private final LinkedHashMap<String, Integer> selectedSpells;
        private final List<Choice> allChoices;
        private final SelectionReceiver receiver;
        private ChoiceList choiceList;
        private SelectedSpellList selectedList;
        private EditBox searchBox;

        /**
         * Copies the incoming selection, so toggling here changes nothing until Done.
         */
        private ChoiceScreen(Screen parent, boolean spells, List<String> selectedEntities,
                             List<GeneratedMod.ConfiguredSpell> selectedSpells, SelectionReceiver receiver) {
            super(text(spells ? "选择法术" : "选择生物", spells ? "Select Spells" : "Select Mobs"));
            this.parent = parent;
            this.spells = spells;
            this.selectedEntities = new ArrayList<>(selectedEntities);
            this.selectedSpells = new LinkedHashMap<>();
            // Repeated spell ids collapse into one entry, and the later level wins: [(a, 2), (a,
            // 5)] gives {a=5}.
            for (GeneratedMod.ConfiguredSpell spell : selectedSpells) {
                this.selectedSpells.put(spell.id(), spell.level());
            }
            this.receiver = receiver;
            // Already-selected ids are passed to the choice builders, so ids missing from the
            // registry still get a row.
            List<String> selectedIds = spells ? new ArrayList<>(this.selectedSpells.keySet()) : this.selectedEntities;
            this.allChoices = spells ? spellChoices(selectedIds) : entityChoices(selectedIds);
        }

        @Override
        protected void m_7856_() {
            // In spell mode the search box sits lower to leave room for the selected-spell list
            // drawn between y 38 and 120.
            int searchTop = this.spells ? 128 : 42;
            this.searchBox = this.m_142416_(new EditBox(this.f_96547_, 20, searchTop, this.f_96543_ - 40, 20,
                    text(this.spells ? "搜索法术名称或 ID" : "搜索生物名称或 ID", this.spells ? "Search spell name or ID" : "Search mob name or ID")));
            this.searchBox.m_94199_(100);
            this.searchBox.m_94167_(text(this.spells ? "搜索法术名称或英文 ID" : "搜索生物名称或英文 ID",
                    this.spells ? "Search spell name or ID" : "Search mob name or ID").getString());
            // Every edit of the search text rebuilds the lists; the direct call that follows
            // builds them the first time.
            this.searchBox.m_94151_(value -> this.refreshLists());
            this.refreshLists();
            this.m_142416_(Button.m_253074_(text("完成", "Done"), button -> this.finish())
                    .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 28, 200, 20).m_253136_());
        }

        /**
         * Spell mode turns the map back into ConfiguredSpell records in insertion order. Mob mode
         * passes the id list as it is. In both cases the receiver runs before the parent screen is
         * shown.
         */
        private void finish() {
            if (this.spells) {
                List<GeneratedMod.ConfiguredSpell> spells = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : this.selectedSpells.entrySet()) {
                    spells.add(new GeneratedMod.ConfiguredSpell(entry.getKey(), entry.getValue()));
                }
                this.receiver.updateSpellSelection(spells);
            } else {
                this.receiver.updateEntitySelection(this.selectedEntities);
            }
            this.f_96541_.m_91152_(this.parent);
        }

        /**
         * Removes the previous list widgets, then builds new ones from allChoices and the current
         * selection. Toggles, removals and level changes all call this, so the rows always match
         * the selection.
         */
        private void refreshLists() {
            if (this.choiceList != null) {
                this.m_169411_(this.choiceList);
            }
            if (this.selectedList != null) {
                this.m_169411_(this.selectedList);
            }
            // The needle is trimmed and lowercased, and it matches inside either the name or the
            // id. For example, "zom" keeps a choice named "Zombie" or one with the id
            // "minecraft:zombie", and an empty needle keeps every choice.
            String needle = this.searchBox == null ? "" : this.searchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
            List<Choice> filtered = new ArrayList<>();
            for (Choice choice : this.allChoices) {
                if (!needle.isEmpty()
                        && !choice.name().toLowerCase(Locale.ROOT).contains(needle)
                        && !choice.id().toLowerCase(Locale.ROOT).contains(needle)) {
                    continue;
                }
                filtered.add(choice);
            }
            if (this.spells) {
                this.selectedList = new SelectedSpellList(this.f_96541_, this.f_96543_, this.f_96544_, 38, 120, 27, this);
                this.selectedList.m_93488_(false);
                this.m_142416_(this.selectedList);
            }
            int listTop = this.spells ? 154 : 68;
            this.choiceList = new ChoiceList(this.f_96541_, this.f_96543_, this.f_96544_, listTop, this.f_96544_ - 36, 25, filtered, this);
            this.choiceList.m_93488_(false);
            this.m_142416_(this.choiceList);
        }

        private boolean isSelected(String id) {
            return this.spells ? this.selectedSpells.containsKey(id) : this.selectedEntities.contains(id);
        }

        /**
         * Adds or removes the choice in whichever collection the mode uses, then rebuilds the
         * lists to update the [x] marks and the selected-spell rows.
         */
        private void toggle(Choice choice) {
            if (this.spells) {
                if (this.selectedSpells.containsKey(choice.id())) {
                    this.selectedSpells.remove(choice.id());
                } else {
                    // A newly picked spell starts at GeneratedMod's default level.
                    this.selectedSpells.put(choice.id(), GeneratedMod.configDefaultSpellLevel());
                }
            } else if (this.selectedEntities.contains(choice.id())) {
                this.selectedEntities.remove(choice.id());
            } else {
                this.selectedEntities.add(choice.id());
            }
            this.refreshLists();
        }

        private void removeSpell(String id) {
            this.selectedSpells.remove(id);
            this.refreshLists();
        }

        /**
         * Ignores ids that are not selected. Otherwise it moves the level by delta within 1..10,
         * so 10 + 1 stays 10 and 1 - 1 stays 1.
         */
        private void changeLevel(String id, int delta) {
            Integer current = this.selectedSpells.get(id);
            if (current == null) {
                return;
            }
            this.selectedSpells.put(id, clamp(current + delta, 1, 10));
            this.refreshLists();
        }

        /**
         * Linear search of allChoices; falls back to the id itself when no choice has that id.
         */
        private String nameFor(String id) {
            for (Choice choice : this.allChoices) {
                if (choice.id().equals(id)) {
                    return choice.name();
                }
            }
            return id;
        }

        @Override
        public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(guiGraphics);
            guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xffffff);
            if (this.spells) {
                guiGraphics.m_280430_(this.f_96547_, text("已选法术：点 × 删除，用 -/+ 调整等级", "Selected: click x to remove, use -/+ for level"),
                        20, 28, 0xa0a0a0);
            } else {
                guiGraphics.m_280653_(this.f_96547_, text("已选择: " + this.selectedEntities.size(), "Selected: " + this.selectedEntities.size()),
                        this.f_96543_ / 2, 30, 0xa0a0a0);
            }
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Rows for the selected spells, in the map's insertion order, each built with its current
     * level.
     */
    private static final class SelectedSpellList extends ObjectSelectionList<SelectedSpellEntry> {
        private SelectedSpellList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight,
                                  ChoiceScreen screen) {
            super(minecraft, width - 32, height, top, bottom, itemHeight);
            for (Map.Entry<String, Integer> entry : screen.selectedSpells.entrySet()) {
                this.m_7085_(new SelectedSpellEntry(screen, entry.getKey(), screen.nameFor(entry.getKey()), entry.getValue()));
            }
            this.m_93507_(16);
        }
    }

    /**
     * One selected spell drawn with -, level, + and x controls. Clicks are mapped to those
     * controls by x position, because the row is a single entry.
     */
    private static final class SelectedSpellEntry extends ObjectSelectionList.Entry<SelectedSpellEntry> {
        private final ChoiceScreen screen;
        private final String id;
        private final String name;
        private final int level;
        /**
         * Row bounds saved during drawing; mouse clicks are hit-tested against the values from the
         * latest draw.
         */
        private int rowLeft;
        private int rowTop;
        private int rowWidth;

        private SelectedSpellEntry(ChoiceScreen screen, String id, String name, int level) {
            this.screen = screen;
            this.id = id;
            this.name = name;
            this.level = level;
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX,
                            int mouseY, boolean hovered, float partialTick) {
            this.rowLeft = left;
            this.rowTop = top;
            this.rowWidth = width;
            Font font = Minecraft.m_91087_().f_91062_;
            // The rightmost 112 units of the row are kept for the controls.
            int rightWidth = 112;
            // Name and id are clipped to max(40, width - 122); for example, a row width of 300
            // leaves 178 for text.
            String clippedName = font.m_92834_(this.name, Math.max(40, width - rightWidth - 10));
            guiGraphics.m_280488_(font, clippedName, left + 5, top + 3, 0xffffff);
            guiGraphics.m_280488_(font, font.m_92834_(this.id, Math.max(40, width - rightWidth - 10)), left + 5, top + 14, 0x707070);

            int controlsLeft = left + width - rightWidth;
            guiGraphics.m_280137_(font, "-", controlsLeft + 10, top + 8, 0xffffff);
            guiGraphics.m_280137_(font, local("等级 ", "Level ") + this.level, controlsLeft + 49, top + 8, 0xe0e0e0);
            guiGraphics.m_280137_(font, "+", controlsLeft + 84, top + 8, 0xffffff);
            guiGraphics.m_280137_(font, "x", controlsLeft + 104, top + 8, 0xff7777);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only button 0 clicks from rowTop up to, but not including, rowTop + 25 are handled.
            if (button != 0 || mouseY < this.rowTop || mouseY >= this.rowTop + 25) {
                return false;
            }
            // Zones measured from controlsLeft are: 94 and beyond removes the spell, 72 up to 94
            // adds a level, and 0 up to 72 (which includes the level text) takes one away. For
            // example, with rowLeft 10 and rowWidth 300, controlsLeft is 198, so x 295 removes, x
            // 275 raises and x 200 lowers.
            int controlsLeft = this.rowLeft + this.rowWidth - 112;
            if (mouseX >= controlsLeft + 94) {
                this.screen.removeSpell(this.id);
            } else if (mouseX >= controlsLeft + 72) {
                this.screen.changeLevel(this.id, 1);
            } else if (mouseX >= controlsLeft) {
                this.screen.changeLevel(this.id, -1);
            } else {
                // Clicks left of the controls, over the name, do nothing here.
                return false;
            }
            return true;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(this.name + ", " + local("等级 ", "level ") + this.level);
        }
    }

    /**
     * Rows for the filtered choices, in the order refreshLists passes them.
     */
    private static final class ChoiceList extends ObjectSelectionList<ChoiceEntry> {
        private ChoiceList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight,
                           List<Choice> choices, ChoiceScreen screen) {
            super(minecraft, width - 32, height, top, bottom, itemHeight);
            for (Choice choice : choices) {
                this.m_7085_(new ChoiceEntry(this, choice, screen));
            }
            this.m_93507_(16);
        }
    }

    /**
     * A checkbox-style row whose mark is read from the screen's selection each time it is drawn.
     */
    private static final class ChoiceEntry extends ObjectSelectionList.Entry<ChoiceEntry> {
        private final ChoiceList list;
        private final Choice choice;
        private final ChoiceScreen screen;

        private ChoiceEntry(ChoiceList list, Choice choice, ChoiceScreen screen) {
            this.list = list;
            this.choice = choice;
            this.screen = screen;
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX,
                            int mouseY, boolean hovered, float partialTick) {
            boolean selected = this.screen.isSelected(this.choice.id());
            String prefix = selected ? "[x] " : "[ ] ";
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, prefix + this.choice.name(), left + 5, top + 4,
                    selected ? 0xffffff : 0xc0c0c0);
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, this.choice.id(), left + 5, top + 15, 0x707070);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (button != 0) {
                return false;
            }
            // The click is applied to the list before toggle; toggle then rebuilds the lists,
            // replacing this row's list.
            this.list.m_6987_(this);
            this.screen.toggle(this.choice);
            return true;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(this.choice.name());
        }
    }

    /**
     * An id paired with its display label; the label falls back to the id when no translation is
     * found.
     */
    private record Choice(String id, String name) {
    }

    /**
     * Lists every registered entity type except those in MobCategory.MISC, labelled through
     * entityName. Selected ids not found are added, then everything is sorted by name and then by
     * id.
     */
    private static List<Choice> entityChoices(List<String> selected) {
        List<Choice> choices = new ArrayList<>();
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            if (type.m_20674_() == MobCategory.MISC) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (id != null) {
                choices.add(new Choice(id.toString(), entityName(type, id)));
            }
        }
        ensureConfiguredEntries(choices, selected);
        choices.sort(Comparator.comparing(Choice::name).thenComparing(Choice::id));
        return choices;
    }

    /**
     * Reads the enabled spells from an optional registry class looked up by name. If that class or
     * a method call fails, the spells gathered before the failure are kept and the method carries
     * on.
     */
    private static List<Choice> spellChoices(List<String> selected) {
        List<Choice> choices = new ArrayList<>();
        // The spell registry belongs to an optional mod, so it is reached reflectively.
        try {
            Class<?> registry = Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry");
            Object spells = invokeStatic(registry, "getEnabledSpells");
            // Results that are not Iterable produce no registry entries; only the selected ids are
            // then added below.
            if (spells instanceof Iterable<?> iterable) {
                for (Object spell : iterable) {
                    String id = stringValue(invoke(spell, "getSpellId"));
                    // Spells whose id comes back null or empty are skipped, because stringValue
                    // turns null into "".
                    if (!id.isEmpty()) {
                        choices.add(new Choice(id, spellName(spell, id)));
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }
        ensureConfiguredEntries(choices, selected);
        choices.sort(Comparator.comparing(Choice::name).thenComparing(Choice::id));
        return choices;
    }

    /**
     * Adds a choice labelled with its own id for each selected id that the registry listing lacks,
     * so such ids can still be seen and deselected.
     */
    private static void ensureConfiguredEntries(List<Choice> choices, List<String> selected) {
        Set<String> known = new LinkedHashSet<>();
        for (Choice choice : choices) {
            known.add(choice.id());
        }
        for (String id : selected) {
            if (!known.contains(id)) {
                choices.add(new Choice(id, id));
            }
        }
    }

    /**
     * Uses the type's translated name when the current language has its key; otherwise, or when
     * the type is null, it uses the registry id string.
     */
    private static String entityName(EntityType<?> type, ResourceLocation id) {
        if (type == null) {
            return id.toString();
        }
        String key = type.m_20675_();
        if (Language.m_128107_().m_6722_(key)) {
            return type.m_20676_().getString();
        }
        return id.toString();
    }

    /**
     * Uses the translation of the spell's component key when that key exists in the current
     * language. An empty key, a missing key or any runtime failure falls back to the id.
     */
    private static String spellName(Object spell, String id) {
        try {
            String key = stringValue(invoke(spell, "getComponentId"));
            if (!key.isEmpty() && Language.m_128107_().m_6722_(key)) {
                return Component.m_237115_(key).getString();
            }
        } catch (RuntimeException ignored) {
        }
        return id;
    }

    /**
     * Gives, for example, "All Mobs: On" in English or the Chinese label with 开 or 关.
     */
    private static Component toggleText(String zhLabel, String enLabel, boolean enabled) {
        String state = enabled ? "开" : "关";
        String stateEn = enabled ? "On" : "Off";
        return Component.m_237113_(local(zhLabel + ": " + state, enLabel + ": " + stateEn));
    }

    /**
     * Gives, for example, "Select Mobs (3)".
     */
    private static Component selectionText(String zhLabel, String enLabel, int count) {
        return Component.m_237113_(local("选择" + zhLabel + " (" + count + ")", "Select " + enLabel + " (" + count + ")"));
    }

    private static Component text(String zhText, String enText) {
        return Component.m_237113_(local(zhText, enText));
    }

    /**
     * Chooses between the two texts by the client's language code.
     */
    private static String local(String zhText, String enText) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a Minecraft instance, the code defaults to "zh_cn". Any code starting with "zh_"
        // after lowercasing, such as "zh_tw", gets the Chinese text.
        String language = minecraft == null ? "zh_cn" : minecraft.m_91102_().m_264236_();
        return language.toLowerCase(Locale.ROOT).startsWith("zh_") ? zhText : enText;
    }

    /**
     * Any text that is not an int, including the empty string, becomes 1; callers clamp the result
     * afterwards.
     */
    private static int parse(EditBox box) {
        try {
            return Integer.parseInt(box.m_94155_());
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Bounds value to [min, max]; for example, clamp(0, 1, 1200) is 1 and clamp(5000, 1, 1200) is
     * 1200.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Object invokeStatic(Class<?> type, String methodName, Object... args) {
        return invokeMethod(type, null, methodName, args);
    }

    /**
     * Looks the method up on the target's runtime class, so target must not be null.
     */
    private static Object invoke(Object target, String methodName, Object... args) {
        return invokeMethod(target.getClass(), target, methodName, args);
    }

    /**
     * Calls the first public method, inherited ones included, whose name and parameter count
     * match; parameter types are not checked. Every failure becomes an IllegalStateException,
     * which spellChoices and spellName catch as a RuntimeException.
     */
    private static Object invokeMethod(Class<?> type, Object target, String methodName, Object... args) {
        try {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(target, args);
                }
            }
        } catch (InvocationTargetException exception) {
            // Exceptions thrown by the invoked method are unwrapped, so the IllegalStateException
            // carries their original cause.
            throw new IllegalStateException(exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
        throw new IllegalStateException("Method not found: " + methodName);
    }

    /**
     * Null becomes "", which callers treat as a missing id or key.
     */
    private static String stringValue(Object value) {
        return value == null ? "" : value.toString();
    }
}
