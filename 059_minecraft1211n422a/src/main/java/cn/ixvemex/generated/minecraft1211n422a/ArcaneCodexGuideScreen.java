/*
 * Client-side book screen with several pages: a home grid of chapters, per-chapter page indexes,
 * scrollable text pages (three with custom layouts), a bestiary of slime variants, and a recipe
 * browser that narrows by product category, then recipe kind, then result item. The `view` field
 * selects the state: `init` builds that state's bottom-row buttons, `renderBackground` draws its
 * content, and `mouseClicked` hit-tests tiles using the same geometry the render methods use.
 * Every navigation step sets selection fields and calls `rebuildWidgets`, which reruns `init`.
 * Recipe data is gathered once from the level's recipe manager, extended with hand-built grinding,
 * processor and brewing entries, and cached for the life of the screen.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.neoforged.neoforge.registries.DeferredItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArcaneCodexGuideScreen extends Screen {
    /**
     * The panel has a fixed size and is centred in `init`; every other coordinate in this class is
     * an offset from `left` and `top`.
     */
    private static final int PANEL_WIDTH = 440;
    private static final int PANEL_HEIGHT = 268;
    /**
     * The recipe index grid is 6 columns by 3 rows, so 18 result tiles fit on one index page.
     */
    private static final int RECIPE_ENTRIES_PER_PAGE = 6 * 3;

    /**
     * Each value picks one render method in `renderBackground` and one button set in `init`; HOME
     * is the only view drawn without the Home button.
     */
    private enum View {
        HOME,
        CHAPTER_INDEX,
        CHAPTER,
        RECIPE_CATEGORIES,
        RECIPE_KINDS,
        RECIPE_INDEX,
        RECIPE_DETAIL,
        BESTIARY_INDEX,
        BESTIARY_DETAIL
    }

    /**
     * A page's position in this list is the integer stored in `Chapter.pages` and in the `page`
     * field, so inserting a page shifts every later index. The number is the line count:
     * page("basics", 8) reads keys gui.dimensional_mana.guide.page.basics.line.1 through .line.8,
     * plus a .title key.
     */
    private static final List<GuidePage> PAGES = List.of(
            page("basics", 8),
            page("crystals", 9),
            page("furnaces", 9),
            page("processor", 12),
            page("grinding", 8),
            page("potions", 9),
            page("exploration", 8),
            page("enchantments", 12),
            page("magic_equipment", 12),
            page("progression", 9),
            page("magic_system", 8),
            page("schools", 13),
            page("media", 8),
            page("element_talents", 5),
            page("element_talents_more", 5),
            page("implemented_spells", 6),
            page("implemented_spells_more", 6),
            page("reaction_rules", 6),
            page("reaction_priority", 7),
            page("reaction_charge", 6),
            page("reaction_amplify", 6),
            page("reaction_status", 5),
            page("reaction_secondary", 6),
            page("living_casters", 6),
            page("new_spells_rules", 6),
            page("new_fire_water", 6),
            page("new_ice_lightning", 7),
            page("new_wind_earth", 6),
            page("new_nature_metal", 6),
            page("new_light_poison", 6),
            page("new_sound", 6),
            page("new_advanced_arcane", 6),
            page("tiers", 7),
            page("insight", 7),
            page("new_fire_siege", 8),
            page("new_ice_domain", 10),
            page("new_thunder", 8),
            page("new_wind_storm", 9),
            page("new_earth_stone", 9),
            page("new_arcane_chaos", 9),
            page("new_nature_tree", 9),
            page("new_metal_ward_swords", 8),
            page("new_light_shelter_rift", 9),
            page("new_poison_pair", 9),
            page("new_sound_bells", 9),
            page("achievements", 9),
            page("adventurer_trade", 9),
            page("element_plating", 10),
            page("furnace_link", 9),
            page("mob_combat", 11),
            page("relics", 18),
            page("battle_qi_parry", 8)
    );

    /**
     * Each chapter turns its page ids into indexes through `pageIndex`, which reads PAGES, so
     * PAGES must stay declared above this field for static initialisation to see it filled. The
     * recipes and bestiary chapters list no pages; `mouseClicked` sends them to their own views,
     * not to a page index.
     */
    private static final List<Chapter> CHAPTERS = List.of(
            chapter("basics", Items.BOOK, "basics", "potions"),
            chapter("magic", Items.ENCHANTED_BOOK,
                    "magic_system", "schools", "media", "element_talents", "element_talents_more", "tiers"),
            chapter("reactions", Items.BLAZE_POWDER,
                    "reaction_rules", "reaction_priority", "reaction_charge", "reaction_amplify", "reaction_status", "reaction_secondary"),
            chapter("spells", Items.AMETHYST_SHARD,
                    "implemented_spells", "implemented_spells_more", "new_spells_rules", "new_fire_water", "new_ice_lightning", "new_wind_earth",
                    "new_nature_metal",
                    "new_light_poison",
                    "new_sound",
                    "new_advanced_arcane",
                    "new_fire_siege", "new_ice_domain", "new_thunder", "new_wind_storm",
                    "new_earth_stone", "new_arcane_chaos", "new_nature_tree", "new_metal_ward_swords",
                    "new_light_shelter_rift", "new_poison_pair", "new_sound_bells"),
            chapter("crystals", Items.AMETHYST_CLUSTER, "crystals", "grinding"),
            chapter("devices", Items.CRAFTING_TABLE, "furnaces", "processor", "furnace_link", "element_plating"),
            chapter("recipes", Items.KNOWLEDGE_BOOK),
            chapter("bestiary", Items.SLIME_BALL),
            chapter("exploration", Items.SPYGLASS,
                    "exploration", "living_casters", "adventurer_trade", "mob_combat"),
            chapter("progression", Items.EXPERIENCE_BOTTLE,
                    "enchantments", "magic_equipment", "progression", "insight", "achievements", "relics", "battle_qi_parry")
    );

    /**
     * Texture used for the arcane tile in the attachment atlas, the header of the charge page, and
     * the index icon of the reaction_charge page.
     */
    private static final ResourceLocation ARCANE_ICON = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana",
            "textures/mob_effect/arcane_attachment.png");

    /**
     * The ids are compared with the strings `productCategory` returns. "all" matches every recipe,
     * and "materials" also takes in "components" (see `matchesCategory`).
     */
    private static final List<ProductCategory> PRODUCT_CATEGORIES = List.of(
            new ProductCategory("all", Items.KNOWLEDGE_BOOK),
            new ProductCategory("components", Items.NETHERITE_SCRAP),
            new ProductCategory("materials", Items.AMETHYST_SHARD),
            new ProductCategory("devices", Items.CRAFTING_TABLE),
            new ProductCategory("alchemy", Items.POTION),
            new ProductCategory("magic", Items.ENCHANTED_BOOK)
    );

    /**
     * List order is tile order on the kinds screen. `availableKinds` hides kinds that have no
     * recipe in the chosen category.
     */
    private static final List<RecipeKind> RECIPE_KINDS = List.of(
            new RecipeKind("crafting", Items.CRAFTING_TABLE),
            new RecipeKind("smelting", Items.FURNACE),
            new RecipeKind("blasting", Items.BLAST_FURNACE),
            new RecipeKind("mana_forge", Items.CRYING_OBSIDIAN),
            new RecipeKind("professional", Items.NETHER_STAR),
            new RecipeKind("stonecutting", Items.STONECUTTER),
            new RecipeKind("smithing", Items.SMITHING_TABLE),
            new RecipeKind("grinding", Items.BOWL),
            new RecipeKind("processor", Items.IRON_INGOT),
            new RecipeKind("brewing", Items.BREWING_STAND)
    );

    private View view = View.HOME;
    private int selectedChapter;
    private int page;
    private double chapterScroll;
    private int chapterScrollMax;
    /**
     * Starts at -1 so the first chapter page shown never equals it, and its scroll resets to the
     * top.
     */
    private int chapterScrollPage = -1;
    private double chapterIndexScroll;
    private int chapterIndexScrollMax;
    /**
     * Records which chapter `chapterIndexScroll` belongs to; -1 forces a reset the first time an
     * index is drawn.
     */
    private int chapterIndexPage = -1;
    private int recipeIndexPage;
    private int recipeDetailPage;
    private int left;
    private int top;
    private String selectedCategory = "materials";
    private String selectedKind = "crafting";
    /**
     * Holds a copy of the clicked entry's result. The detail view finds its entry again each frame
     * by comparing item and components against this stack.
     */
    private ItemStack selectedRecipeProduct = ItemStack.EMPTY;
    private ElementalSlimeVariant selectedSlime = ElementalSlimeVariant.MANA;
    /**
     * Cleared at the start of every background pass and set by whichever tile or slot is under the
     * mouse; `render` draws its tooltip after the widgets.
     */
    private ItemStack hoveredStack = ItemStack.EMPTY;
    /**
     * Null until `allGuideRecipes` first runs with a level loaded. After that it is an immutable
     * list that nothing in this class resets.
     */
    private List<GuideRecipe> guideRecipeCache;
    /**
     * Keyed by recipe instance identity. Each smithing recipe's three full item-registry scans
     * then run only once per recipe object.
     */
    private final Map<SmithingRecipe, List<GuideIngredient>> smithingIngredients = new IdentityHashMap<>();

    public ArcaneCodexGuideScreen() {
        super(Component.translatable("gui.dimensional_mana.guide.book_title"));
    }

    private static GuidePage page(String id, int lines) {
        return new GuidePage(id, "gui.dimensional_mana.guide.page." + id + ".title", lines, "gui.dimensional_mana.guide.page." + id + ".line.");
    }

    /**
     * Page ids that `pageIndex` cannot find (-1) are dropped, and repeats are kept only once, in
     * their first position. The stored list is an immutable copy.
     */
    private static Chapter chapter(String id, Item icon, String... pageIds) {
        List<Integer> validPages = new ArrayList<>(pageIds.length);
        for (String pageId : pageIds) {
            int index = pageIndex(pageId);
            if (index >= 0 && !validPages.contains(index)) {
                validPages.add(index);
            }
        }
        return new Chapter(id, List.copyOf(validPages), icon);
    }

    /**
     * Linear search by id. It returns the position in PAGES, or -1 when no page has that id.
     */
    private static int pageIndex(String pageId) {
        for (int index = 0; index < PAGES.size(); index++) {
            if (PAGES.get(index).id().equals(pageId)) {
                return index;
            }
        }
        return -1;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("dimensional_mana/guide");

    // Warn about pages that no chapter links to, since players could never reach them.
    static {
        List<String> covered = new ArrayList<>();
        for (Chapter chapter : CHAPTERS) {
            for (int index : chapter.pages()) {
                covered.add(PAGES.get(index).id());
            }
        }
        // This runs once, when the class loads. Each page id missing from every chapter is logged
        // separately and passed as the placeholder argument.
        for (GuidePage guide : PAGES) {
            if (!covered.contains(guide.id())) {
                LOGGER.warn("\u56fe\u9274\u9875 {} \u6ca1\u6709\u6302\u8fdb\u4efb\u4f55\u7ae0\u8282\uff0c\u73a9\u5bb6\u5728\u4e66\u91cc\u8bfb\u4e0d\u5230\u5b83",
                        guide.id());
            }
        }
    }

    /**
     * Runs when the screen opens, on resize, and on every `rebuildWidgets`. It recentres the panel
     * first so the buttons use current offsets; for example, a 854-wide window gives left = (854 -
     * 440) / 2 = 207. Old widgets are cleared so buttons from the previous view don't stay.
     */
    @Override
    protected void init() {
        left = (width - PANEL_WIDTH) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        clearWidgets();
        // The Home button resets only the view and the selected recipe product. Chapter, category,
        // kind and page fields keep their values.
        if (view != View.HOME) {
            addRenderableWidget(Button.builder(
                    Component.translatable("gui.dimensional_mana.guide.home"),
                    button -> {
                        view = View.HOME;
                        selectedRecipeProduct = ItemStack.EMPTY;
                        rebuildWidgets();
                    })
                    .bounds(left + 14, top + PANEL_HEIGHT - 28, 64, 18)
                    .build());
        }

        // CHAPTER_INDEX, RECIPE_CATEGORIES and BESTIARY_INDEX get no extra buttons; in those views
        // the player moves on by clicking tiles, handled in `mouseClicked`.
        switch (view) {
            case CHAPTER -> addChapterNavigation();
            case RECIPE_KINDS -> addBackButton(
                    "gui.dimensional_mana.guide.back_to_categories",
                    View.RECIPE_CATEGORIES,
                    100);
            case RECIPE_INDEX -> addRecipeIndexNavigation();
            case RECIPE_DETAIL -> addRecipeDetailNavigation();
            case BESTIARY_DETAIL -> addBackButton(
                    "gui.dimensional_mana.bestiary.back",
                    View.BESTIARY_INDEX,
                    100);
            default -> {
            }
        }
    }

    /**
     * Changes only `view`, so the destination view shows the same category, kind or slime as
     * before. The button sits at x+86, just right of the 64-wide Home button at x+14.
     */
    private void addBackButton(String key, View destination, int buttonWidth) {
        addRenderableWidget(Button.builder(Component.translatable(key), button -> {
            view = destination;
            playTurn();
            rebuildWidgets();
        }).bounds(left + 86, top + PANEL_HEIGHT - 28, buttonWidth, 18).build());
    }

    /**
     * `position` is worked out once per rebuild and captured by both lambdas. Each page turn calls
     * `rebuildWidgets`, so the next set of buttons captures the new position. If `page` is not in
     * this chapter, position is -1: Previous is disabled and Next jumps to the chapter's first
     * page.
     */
    private void addChapterNavigation() {
        Chapter chapter = CHAPTERS.get(selectedChapter);
        int position = chapter.pages().indexOf(page);
        addRenderableWidget(Button.builder(
                Component.translatable("gui.dimensional_mana.guide.back_to_chapter"),
                button -> {
                    view = View.CHAPTER_INDEX;
                    playTurn();
                    rebuildWidgets();
                })
                .bounds(left + 86, top + PANEL_HEIGHT - 28, 84, 18)
                .build());

        Button previous = Button.builder(
                Component.translatable("gui.dimensional_mana.guide.previous"),
                button -> {
                    if (position > 0) {
                        page = chapter.pages().get(position - 1);
                        playTurn();
                        rebuildWidgets();
                    }
                })
                .bounds(left + 178, top + PANEL_HEIGHT - 28, 70, 18)
                .build();
        // The active flag matches the guard inside the lambda, so a disabled arrow never fires;
        // the lambda's check also covers direct clicks.
        previous.active = position > 0;
        addRenderableWidget(previous);

        Button next = Button.builder(
                Component.translatable("gui.dimensional_mana.guide.next"),
                button -> {
                    if (position + 1 < chapter.pages().size()) {
                        page = chapter.pages().get(position + 1);
                        playTurn();
                        rebuildWidgets();
                    }
                })
                .bounds(left + PANEL_WIDTH - 84, top + PANEL_HEIGHT - 28, 70, 18)
                .build();
        next.active = position + 1 < chapter.pages().size();
        addRenderableWidget(next);
    }

    private void addRecipeIndexNavigation() {
        addBackButton(
                "gui.dimensional_mana.guide.back_to_kinds",
                View.RECIPE_KINDS,
                100);

        // The page count is captured when the buttons are built; it is current because changing
        // category or kind always rebuilds widgets.
        int pages = recipeIndexPageCount();
        Button previous = Button.builder(
                Component.translatable("gui.dimensional_mana.guide.previous"),
                button -> {
                    if (recipeIndexPage > 0) {
                        recipeIndexPage--;
                        playTurn();
                        rebuildWidgets();
                    }
                })
                .bounds(left + 194, top + PANEL_HEIGHT - 28, 70, 18)
                .build();
        previous.active = recipeIndexPage > 0;
        addRenderableWidget(previous);

        Button next = Button.builder(
                Component.translatable("gui.dimensional_mana.guide.next"),
                button -> {
                    if (recipeIndexPage + 1 < pages) {
                        recipeIndexPage++;
                        playTurn();
                        rebuildWidgets();
                    }
                })
                .bounds(left + PANEL_WIDTH - 84, top + PANEL_HEIGHT - 28, 70, 18)
                .build();
        next.active = recipeIndexPage + 1 < pages;
        addRenderableWidget(next);
    }

    /**
     * Returning to the index resets `recipeDetailPage`, so the next product opened starts at its
     * first recipe.
     */
    private void addRecipeDetailNavigation() {
        addRenderableWidget(Button.builder(
                        Component.translatable("gui.dimensional_mana.guide.back_to_recipes"),
                        button -> {
                            view = View.RECIPE_INDEX;
                            recipeDetailPage = 0;
                            playTurn();
                            rebuildWidgets();
                        })
                .bounds(left + 86, top + PANEL_HEIGHT - 28, 100, 18)
                .build());

        RecipeEntry entry = selectedRecipeEntry();
        // A detail page per recipe that produces the same item. With no entry the count is 1,
        // which leaves both arrows disabled.
        int pages = entry == null ? 1 : entry.recipes.size();

        Button previous = Button.builder(
                Component.translatable("gui.dimensional_mana.guide.previous"),
                button -> {
                    if (recipeDetailPage > 0) {
                        recipeDetailPage--;
                        playTurn();
                        rebuildWidgets();
                    }
                })
                .bounds(left + 194, top + PANEL_HEIGHT - 28, 70, 18)
                .build();
        previous.active = recipeDetailPage > 0;
        addRenderableWidget(previous);

        Button next = Button.builder(
                Component.translatable("gui.dimensional_mana.guide.next"),
                button -> {
                    if (recipeDetailPage + 1 < pages) {
                        recipeDetailPage++;
                        playTurn();
                        rebuildWidgets();
                    }
                })
                .bounds(left + PANEL_WIDTH - 84, top + PANEL_HEIGHT - 28, 70, 18)
                .build();
        next.active = recipeDetailPage + 1 < pages;
        addRenderableWidget(next);
    }

    /**
     * Does nothing when there is no client instance or no player, so navigation still works
     * without a sound; otherwise it plays at volume 0.7 and pitch 1.0.
     */
    private void playTurn() {
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        minecraft.player.playSound(GeneratedMod.CODEX_PAGE_TURN.get(), 0.7F, 1.0F);
    }

    /**
     * All view content is drawn here, not in `render`. `super.render` calls this method before
     * drawing widgets, so the buttons end up above the page art. Colours are ARGB: the 0xA0 alpha
     * dims the world behind, and the 4-pixel strip at PANEL_WIDTH/2 is the book's centre fold.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xA0090610);
        graphics.fillGradient(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFFF2E2C0, 0xFFD8C291);
        graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF6E4C2B);
        graphics.fill(left + PANEL_WIDTH / 2 - 2, top + 8, left + PANEL_WIDTH / 2 + 2,
                top + PANEL_HEIGHT - 36, 0x334D321E);
        graphics.drawCenteredString(font, title, width / 2, top + 10, 0xFF4E285B);

        // Reset before the view's renderer runs, so a tooltip appears only for a tile hovered in
        // this frame.
        hoveredStack = ItemStack.EMPTY;
        switch (view) {
            case HOME -> renderHome(graphics, mouseX, mouseY);
            case CHAPTER_INDEX -> renderChapterIndex(graphics, mouseX, mouseY);
            case CHAPTER -> renderChapter(graphics);
            case RECIPE_CATEGORIES -> renderRecipeCategories(graphics, mouseX, mouseY);
            case RECIPE_KINDS -> renderRecipeKinds(graphics, mouseX, mouseY);
            case RECIPE_INDEX -> renderRecipeIndex(graphics, mouseX, mouseY);
            case RECIPE_DETAIL -> renderRecipeDetail(graphics, mouseX, mouseY);
            case BESTIARY_INDEX -> renderBestiaryIndex(graphics, mouseX, mouseY);
            case BESTIARY_DETAIL -> renderBestiaryDetail(graphics);
        }
    }

    /**
     * Chapters are laid out two per row, 205 pixels apart and 36 pixels per row; for example,
     * chapter 3 sits at (left+221, top+98). `mouseClicked` repeats these exact numbers, so a
     * layout change here must also be made there.
     */
    private void renderHome(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawWordWrap(font, Component.translatable("gui.dimensional_mana.guide.home_intro"),
                left + 22, top + 30, PANEL_WIDTH - 44, 0xFF3B2A32);
        for (int i = 0; i < CHAPTERS.size(); i++) {
            Chapter chapter = CHAPTERS.get(i);
            int x = left + 16 + (i % 2) * 205;
            int y = top + 62 + (i / 2) * 36;
            boolean hover = inside(mouseX, mouseY, x, y, 195, 32);
            graphics.fill(x, y, x + 195, y + 32, hover ? 0x66A36BC1 : 0x33705063);
            graphics.renderOutline(x, y, 195, 32, hover ? 0xFF8A3FA5 : 0xFF8A6A46);
            ItemStack icon = new ItemStack(chapter.icon());
            graphics.renderItem(icon, x + 7, y + 8);
            graphics.drawString(font, Component.translatable("gui.dimensional_mana.guide.chapter." + chapter.id()),
                    x + 29, y + 4, 0xFF4A274E, false);
            graphics.drawString(font, Component.translatable("gui.dimensional_mana.guide.chapter." + chapter.id() + ".hint"),
                    x + 29, y + 17, 0xFF5E5144, false);
            if (hover) {
                hoveredStack = icon;
            }
        }
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.home_footer"),
                width / 2, top + PANEL_HEIGHT - 22, 0xFF715D49);
    }

    /**
     * Four variants per row, 102 pixels apart and 53 pixels per row, the same grid `mouseClicked`
     * tests. The icon is the variant's spawn egg looked up by mod item id.
     */
    private void renderBestiaryIndex(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawCenteredString(font, Component.translatable("gui.dimensional_mana.bestiary.title"),
                width / 2, top + 31, 0xFF6A2B76);
        graphics.drawCenteredString(font, Component.translatable("gui.dimensional_mana.bestiary.hint"),
                width / 2, top + 46, 0xFF715D49);
        ElementalSlimeVariant[] variants = ElementalSlimeVariant.values();
        for (int i = 0; i < variants.length; i++) {
            ElementalSlimeVariant variant = variants[i];
            int x = left + 20 + (i % 4) * 102;
            int y = top + 64 + (i / 4) * 53;
            boolean hover = inside(mouseX, mouseY, x, y, 92, 44);
            graphics.fill(x, y, x + 92, y + 44, hover ? 0x667D4EA1 : 0x33FFFFFF);
            graphics.renderOutline(x, y, 92, 44, hover ? variant.color() : 0xFF9A805E);
            ItemStack icon = modStack(variant.spawnEggId(), 1);
            graphics.renderItem(icon, x + 7, y + 14);
            graphics.drawWordWrap(font, Component.translatable(variant.translationKey()),
                    x + 29, y + 8, 57, 0xFF4A274E);
            if (hover) {
                hoveredStack = icon;
            }
        }
    }

    /**
     * Six labelled fields are read from keys gui.dimensional_mana.bestiary.<variant id>.<field>.
     * The "element" row starts further right at left+50 so it clears the spawn egg drawn at
     * left+24.
     */
    private void renderBestiaryDetail(GuiGraphics graphics) {
        ElementalSlimeVariant variant = selectedSlime;
        graphics.drawCenteredString(font, Component.translatable(variant.translationKey()),
                width / 2, top + 29, variant.color());
        graphics.renderItem(modStack(variant.spawnEggId(), 1), left + 24, top + 47);
        String base = "gui.dimensional_mana.bestiary." + variant.id() + ".";
        String[] fields = {"element", "spawn", "stats", "mechanics", "drops", "resistance"};
        int y = top + 48;
        for (String field : fields) {
            Component label = Component.translatable("gui.dimensional_mana.bestiary.field." + field).withStyle(ChatFormatting.DARK_PURPLE);
            Component value = Component.translatable(base + field);
            int x = field.equals("element") ? left + 50 : left + 22;
            graphics.drawString(font, label, x, y, 0xFF6A2B76, false);
            // The value starts 4 pixels after its label and wraps at the panel's right margin, but
            // never narrower than 80 pixels.
            int valueX = x + font.width(label) + 4;
            int valueWidth = left + PANEL_WIDTH - 22 - valueX;
            graphics.drawWordWrap(font, value, valueX, y, Math.max(80, valueWidth), 0xFF3D343A);
            // Each row takes at least 25 pixels, or 10 per wrapped line plus 7; a value that wraps
            // to 3 lines moves the next field down 37 pixels.
            y += Math.max(25, font.split(value, Math.max(80, valueWidth)).size() * 10 + 7);
        }
    }

    private void renderChapterIndex(GuiGraphics graphics, int mouseX, int mouseY) {
        Chapter chapter = CHAPTERS.get(selectedChapter);
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.chapter_index",
                        Component.translatable("gui.dimensional_mana.guide.chapter." + chapter.id())),
                width / 2, top + 31, 0xFF6A2B76);
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.chapter_index_hint"),
                width / 2, top + 45, 0xFF715D49);
        // Cards sit four to a row and each row is 70 pixels tall, so rows = ceil(n / 4). The
        // viewport is 268 - 34 - 62 = 172 pixels; the 21-page spells chapter gives 6 rows, 420
        // pixels, and a scroll maximum of 248.
        int rows = (chapter.pages().size() + 3) / 4;
        int viewTop = top + 62;
        int viewBottom = top + PANEL_HEIGHT - 34;
        chapterIndexScrollMax = Math.max(0, rows * 70 - (viewBottom - viewTop));
        // Opening a different chapter's index starts it at the top, while returning to the same
        // chapter keeps the earlier scroll.
        if (selectedChapter != chapterIndexPage) {
            chapterIndexScroll = 0.0D;
            chapterIndexPage = selectedChapter;
        }
        // Clamped each frame because the maximum just computed may be smaller than the stored
        // offset.
        chapterIndexScroll = Mth.clamp(chapterIndexScroll, 0.0D, chapterIndexScrollMax);

        // The scissor clips cards scrolled past the viewport edges. Hover also needs the mouse
        // inside the viewport, so clipped cards neither highlight nor, in `mouseClicked`, respond.
        graphics.enableScissor(left + 12, viewTop, left + PANEL_WIDTH - 12, viewBottom);
        for (int i = 0; i < chapter.pages().size(); i++) {
            GuidePage guide = PAGES.get(chapter.pages().get(i));
            int x = left + 19 + (i % 4) * 103;
            int y = chapterIndexCardY(i);
            boolean hover = inside(mouseX, mouseY, x, y, 92, 58)
                    && mouseY >= viewTop && mouseY < viewBottom;
            graphics.fill(x, y, x + 92, y + 58, hover ? 0x669A5AA8 : 0x33FFFFFF);
            graphics.renderOutline(x, y, 92, 58, hover ? 0xFF8A3FA5 : 0xFF9A805E);
            renderPageIcon(graphics, guide.id(), x + 38, y + 7);
            graphics.drawWordWrap(font, Component.translatable(guide.titleKey()), x + 6, y + 29, 80,
                    hover ? 0xFF6A2B76 : 0xFF4A274E);
        }
        graphics.disableScissor();
        if (chapterIndexScrollMax > 0) {
            renderScrollbar(graphics, viewTop, viewBottom, chapterIndexScroll, chapterIndexScrollMax,
                    left + PANEL_WIDTH - 13);
        }
    }

    /**
     * Shared by drawing and hit-testing, so click boxes follow the scroll offset. The first row
     * starts 3 pixels below the viewport top.
     */
    private int chapterIndexCardY(int index) {
        return top + 65 - (int) Math.round(chapterIndexScroll) + (index / 4) * 70;
    }

    /**
     * The three reaction pages have fixed custom layouts. Their scroll is forced to 0 with a
     * maximum of 0, so `mouseScrolled` ignores them, and they return before the page-number footer
     * is drawn.
     */
    private void renderChapter(GuiGraphics graphics) {
        GuidePage guide = PAGES.get(page);
        graphics.drawCenteredString(font, Component.translatable(guide.titleKey()), width / 2, top + 29, 0xFF6A2B76);
        if (guide.id().equals("reaction_rules")) {
            chapterScroll = 0.0D;
            chapterScrollMax = 0;
            renderAttachmentAtlas(graphics);
            return;
        }
        if (guide.id().equals("reaction_priority")) {
            chapterScroll = 0.0D;
            chapterScrollMax = 0;
            renderReactionPriority(graphics);
            return;
        }
        if (guide.id().equals("reaction_charge")) {
            chapterScroll = 0.0D;
            chapterScrollMax = 0;
            renderChargeGuide(graphics);
            return;
        }
        // Turning to another page starts it at the top; a redraw of the same page keeps the
        // offset.
        if (page != chapterScrollPage) {
            chapterScroll = 0.0D;
            chapterScrollPage = page;
        }

        int textWidth = PANEL_WIDTH - 40;
        int viewTop = top + 46;
        int viewBottom = top + PANEL_HEIGHT - 46;
        // Pages with more than 10 lines use a 14-pixel minimum row, not 16, to fit more on screen
        // before scrolling.
        int lineHeight = guide.lines() > 10 ? 14 : 16;

        List<Component> lines = new ArrayList<>();
        int totalHeight = 0;
        // Lines are read from key suffixes 1 to N. Each takes the larger of the minimum row and 10
        // pixels per wrapped line plus 3: on a 12-line page, a line that wraps twice takes max(14,
        // 23) = 23 pixels. The same formula spaces the lines when drawing below, so the measured
        // and drawn heights agree.
        for (int i = 1; i <= guide.lines(); i++) {
            Component line = richGuideLine(guide.id(), i, guide.linePrefix() + i);
            lines.add(line);
            totalHeight += Math.max(lineHeight, font.split(line, textWidth).size() * 10 + 3);
        }
        // The viewport here is 268 - 46 - 46 = 176 pixels; anything taller than that becomes
        // scroll range.
        chapterScrollMax = Math.max(0, totalHeight - (viewBottom - viewTop));
        chapterScroll = Mth.clamp(chapterScroll, 0.0D, chapterScrollMax);

        int y = viewTop - (int) Math.round(chapterScroll);
        graphics.enableScissor(left + 12, viewTop, left + PANEL_WIDTH - 12, viewBottom);
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            // The first line of every page is drawn in a warmer colour than the rest.
            graphics.drawWordWrap(font, line, left + 20, y, textWidth,
                    i == 0 ? 0xFF6C3E20 : 0xFF3D343A);
            y += Math.max(lineHeight, font.split(line, textWidth).size() * 10 + 3);
        }
        graphics.disableScissor();

        if (chapterScrollMax > 0) {
            renderChapterScrollbar(graphics, viewTop, viewBottom);
        }

        Chapter chapter = CHAPTERS.get(selectedChapter);
        // Shows the page's one-based position within its chapter over the chapter's page count.
        graphics.drawCenteredString(
                font,
                Component.translatable(
                        "gui.dimensional_mana.guide.page_number",
                        chapter.pages().indexOf(page) + 1,
                        chapter.pages().size()),
                width / 2,
                top + PANEL_HEIGHT - 43,
                0xFF705C4B);
    }

    private void renderChapterScrollbar(GuiGraphics graphics, int viewTop, int viewBottom) {
        renderScrollbar(graphics, viewTop, viewBottom, chapterScroll, chapterScrollMax,
                left + PANEL_WIDTH - 13);
    }

    /**
     * The thumb length is the visible share of the content, at least 12 pixels, and its offset is
     * scroll/max of the free track. For example, a 172-pixel track with max 248 gives a 172/420
     * ratio, a 70-pixel thumb and 102 pixels of travel; a scroll of 124 places the thumb 51 pixels
     * down.
     */
    private void renderScrollbar(GuiGraphics graphics, int viewTop, int viewBottom, double scroll,
                                 int maxScroll, int trackX) {
        int trackHeight = viewBottom - viewTop;
        graphics.fill(trackX, viewTop, trackX + 4, viewBottom, 0x33806B56);
        double ratio = trackHeight / (double) (trackHeight + maxScroll);
        int thumbHeight = Math.max(12, (int) Math.round(trackHeight * ratio));
        int thumbY = viewTop + (int) Math.round((trackHeight - thumbHeight)
                * (maxScroll <= 0 ? 0.0D : scroll / maxScroll));
        graphics.fill(trackX, thumbY, trackX + 4, thumbY + thumbHeight, 0xFF8A3FA5);
        graphics.renderOutline(trackX - 1, thumbY - 1, 6, thumbHeight + 2, 0xFF6E4C2B);
    }

    /**
     * A few lines take arguments for their translation. Keybind components show the player's
     * current binding for the named key, and the reaction names and multipliers are styled inline.
     * Every other line is a plain translation of its key.
     */
    private Component richGuideLine(String pageId, int line, String key) {
        if (pageId.equals("basics") && line == 1) {
            return Component.translatable(
                    key,
                    Component.keybind("key.dimensional_mana.open_codex").withStyle(ChatFormatting.AQUA));
        }
        if (pageId.equals("implemented_spells") && line == 9) {
            return Component.translatable(
                    key,
                    Component.keybind("key.dimensional_mana.spell_wheel").withStyle(ChatFormatting.AQUA),
                    Component.keybind("key.dimensional_mana.cast_spell").withStyle(ChatFormatting.AQUA));
        }
        if (pageId.equals("reaction_amplify") && line == 1) {
            return Component.translatable(
                    key,
                    reactionName(Reaction.VAPORIZE),
                    multiplier("×2.0"),
                    reactionName(Reaction.MELT),
                    multiplier("×1.8"));
        }
        return Component.translatable(key);
    }

    /**
     * The alpha byte is masked off because `withColor` takes a 24-bit RGB value.
     */
    private static Component reactionName(Reaction reaction) {
        return Component.translatable(reaction.translationKey())
                .withStyle(ChatFormatting.BOLD)
                .withColor(reaction.color() & 0x00FFFFFF);
    }

    private static Component multiplier(String value) {
        return Component.literal(value).withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD);
    }

    private static Component emphasized(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD);
    }

    /**
     * The loop runs one step past the element count so the last tile is an extra arcane entry with
     * no ElementType. Tiles are four per row, 102 by 52 pixels apart.
     */
    private void renderAttachmentAtlas(GuiGraphics graphics) {
        for (int i = 0; i <= ElementType.values().length; i++) {
            boolean arcane = i == ElementType.values().length;
            ElementType element = arcane ? null : ElementType.values()[i];
            int x = left + 17 + (i % 4) * 102;
            int y = top + 48 + (i / 4) * 52;
            int color = arcane ? 0xFFE46CFF : element.color();
            graphics.fill(x, y, x + 94, y + 44, 0x33FFFFFF);
            graphics.renderOutline(x, y, 94, 44, color);
            if (arcane) {
                graphics.blit(ARCANE_ICON, x + 6, y + 7, 0.0F, 0.0F, 24, 24, 16, 16);
            } else {
                graphics.renderItem(new ItemStack(element.icon()), x + 10, y + 9);
            }
            Component name = arcane
                    ? Component.translatable("gui.dimensional_mana.medium.arcane")
                    : Component.translatable(element.translationKey());
            graphics.drawString(font, name.copy().withStyle(ChatFormatting.BOLD), x + 34, y + 6, color, false);
            // Durations are ticks divided by 20, with one decimal and ROOT locale so the decimal
            // point is fixed; arcane uses 140 ticks, which prints "7.0".
            String seconds = String.format(Locale.ROOT, "%.1f", (arcane ? 140 : element.attachmentTicks()) / 20.0F);
            // Arcane always uses its own key; elements pick the short or long attachment wording.
            // Each key receives the seconds string as its argument.
            Component type = Component.translatable(arcane
                            ? "gui.dimensional_mana.guide.attachment.arcane"
                            : element.shortAttachment()
                            ? "gui.dimensional_mana.guide.attachment.short"
                            : "gui.dimensional_mana.guide.attachment.long",
                    seconds);
            graphics.drawWordWrap(font, type, x + 34, y + 20, 55, 0xFF5E5144);
        }
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.attachment.hint"),
                width / 2, top + 210, 0xFF715D49);
    }

    /**
     * The heading key is chosen by group position (reaction_group.0 to .6), so reordering the rows
     * changes which heading each row shows. The outline and heading colour come from the first
     * reaction in each group.
     */
    private void renderReactionPriority(GuiGraphics graphics) {
        Reaction[][] groups = {
                {Reaction.VAPORIZE, Reaction.MELT},
                {Reaction.OVERLOAD, Reaction.ELECTRO_CHARGED, Reaction.SUPERCONDUCT, Reaction.CATALYZE},
                {Reaction.FREEZE},
                {Reaction.CHARGE},
                {Reaction.BURNING, Reaction.CORRUPTION},
                {Reaction.SWIRL},
                {Reaction.MIRE, Reaction.SPREAD, Reaction.SMELT, Reaction.PURIFY,
                        Reaction.SHOCKWAVE, Reaction.BLIND}
        };
        for (int i = 0; i < groups.length; i++) {
            int x = left + 18 + (i % 2) * 205;
            int y = top + 51 + (i / 2) * 43;
            graphics.fill(x, y, x + 196, y + 36, 0x33FFFFFF);
            graphics.renderOutline(x, y, 196, 36, groups[i][0].color());
            graphics.drawString(font,
                    Component.translatable("gui.dimensional_mana.guide.reaction_group." + i)
                            .withStyle(ChatFormatting.BOLD),
                    x + 8, y + 5, groups[i][0].color(), false);
            Component names = Component.empty();
            for (int j = 0; j < groups[i].length; j++) {
                if (j > 0) {
                    // `copy()` is needed because `Component` has no append; it returns a mutable
                    // component that can be extended with the separator and the next name.
                    names = names.copy().append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY));
                }
                names = names.copy().append(reactionName(groups[i][j]));
            }
            graphics.drawWordWrap(font, names, x + 8, y + 18, 180, 0xFF3D343A);
        }
    }

    private void renderChargeGuide(GuiGraphics graphics) {
        graphics.blit(ARCANE_ICON, left + 26, top + 51, 0.0F, 0.0F, 32, 32, 16, 16);
        graphics.drawString(
                font,
                Component.translatable("effect.dimensional_mana.arcane_attachment")
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.LIGHT_PURPLE),
                left + 66,
                top + 54,
                0xFFE46CFF,
                false);
        graphics.drawString(
                font,
                Component.translatable("gui.dimensional_mana.guide.arcane_duration", 7)
                        .withStyle(ChatFormatting.DARK_PURPLE),
                left + 66,
                top + 69,
                0xFFA33AC1,
                false);

        // A small icon grid of every element, six per row on a 31-pixel pitch, on the right half
        // of the page.
        for (int i = 0; i < ElementType.values().length; i++) {
            ElementType element = ElementType.values()[i];
            int x = left + 232 + (i % 6) * 31;
            int y = top + 49 + (i / 6) * 31;
            graphics.fill(x, y, x + 24, y + 24, 0x33FFFFFF);
            graphics.renderOutline(x, y, 24, 24, element.color());
            graphics.renderItem(new ItemStack(element.icon()), x + 4, y + 4);
        }

        int y = top + 105;
        for (int i = 1; i <= 6; i++) {
            String key = "gui.dimensional_mana.guide.page.reaction_charge.line." + i;
            Component line = switch (i) {
                case 1 -> Component.translatable(key, reactionName(Reaction.CHARGE));
                case 2 -> Component.translatable(key,
                        multiplier("×2"),
                        emphasized("gui.dimensional_mana.guide.value.15s"),
                        emphasized("gui.dimensional_mana.guide.value.25s"));
                case 4 -> Component.translatable(key,
                        emphasized("gui.dimensional_mana.guide.value.10s"),
                        multiplier("30%"));
                default -> Component.translatable(key);
            };
            graphics.drawWordWrap(font, line, left + 22, y, PANEL_WIDTH - 44, 0xFF3D343A);
            y += Math.max(17, font.split(line, PANEL_WIDTH - 44).size() * 10 + 2);
        }
    }

    /**
     * Only reaction_charge uses the arcane texture; every other card uses the item picked by
     * `pageIcon`.
     */
    private void renderPageIcon(GuiGraphics graphics, String id, int x, int y) {
        if (id.equals("reaction_charge")) {
            graphics.blit(ARCANE_ICON, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
            return;
        }
        graphics.renderItem(new ItemStack(pageIcon(id)), x, y);
    }

    /**
     * The rules are checked in order and the first match wins. "reaction_charge" stops at the
     * first rule, "new_sound_bells" gets the shard through the "new_" prefix, "crystals" gets the
     * cluster, and ids such as "basics" or "magic_equipment" match nothing and get the enchanted
     * book.
     */
    private static Item pageIcon(String id) {
        if (id.startsWith("reaction")) {
            return Items.BLAZE_POWDER;
        }
        if (id.contains("spell") || id.startsWith("new_")) {
            return Items.AMETHYST_SHARD;
        }
        if (id.contains("crystal") || id.equals("grinding")) {
            return Items.AMETHYST_CLUSTER;
        }
        if (id.equals("furnaces") || id.equals("processor")) {
            return Items.CRAFTING_TABLE;
        }
        if (id.equals("living_casters")) {
            return Items.IRON_SWORD;
        }
        if (id.equals("progression") || id.equals("insight")
                || id.equals("element_talents") || id.equals("element_talents_more")) {
            return Items.EXPERIENCE_BOTTLE;
        }
        if (id.equals("tiers")) {
            return Items.ENCHANTED_BOOK;
        }
        if (id.equals("exploration")) {
            return Items.SPYGLASS;
        }
        if (id.equals("achievements")) {
            return Items.EXPERIENCE_BOTTLE;
        }
        if (id.equals("adventurer_trade")) {
            return Items.EMERALD;
        }
        if (id.equals("element_plating")) {
            return Items.SHIELD;
        }
        if (id.equals("furnace_link")) {
            return Items.FURNACE;
        }
        if (id.equals("mob_combat")) {
            return Items.WITHER_SKELETON_SKULL;
        }
        return Items.ENCHANTED_BOOK;
    }

    /**
     * Each category tile shows how many distinct result items match; this counts by item alone, so
     * two results of the same item with different components count once. The count is worked out
     * every frame from the cached list.
     */
    private void renderRecipeCategories(GuiGraphics graphics, int mouseX, int mouseY) {
        List<GuideRecipe> recipes = allGuideRecipes();
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.categories_title"),
                width / 2, top + 31, 0xFF6A2B76);
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.categories_hint"),
                width / 2, top + 45, 0xFF715D49);
        for (int i = 0; i < PRODUCT_CATEGORIES.size(); i++) {
            ProductCategory category = PRODUCT_CATEGORIES.get(i);
            int x = left + 24 + (i % 2) * 205;
            int y = top + 60 + (i / 2) * 57;
            long count = recipes.stream().filter(recipe -> matchesCategory(recipe, category.id()))
                    .map(recipe -> recipe.result.getItem()).distinct().count();
            boolean hover = inside(mouseX, mouseY, x, y, 182, 56);
            graphics.fill(x, y, x + 182, y + 56, hover ? 0x669A5AA8 : 0x33FFFFFF);
            graphics.renderOutline(x, y, 182, 56, hover ? 0xFF8A3FA5 : 0xFF9A805E);
            ItemStack icon = new ItemStack(category.icon());
            graphics.renderItem(icon, x + 12, y + 18);
            graphics.drawString(font,
                    Component.translatable("gui.dimensional_mana.guide.recipe.category." + category.id()),
                    x + 38, y + 10, 0xFF4A274E, false);
            graphics.drawWordWrap(font,
                    Component.translatable("gui.dimensional_mana.guide.recipe.category." + category.id() + ".hint", count),
                    x + 38, y + 25, 135, 0xFF5E5144);
            if (hover) {
                hoveredStack = icon;
            }
        }
    }

    /**
     * Five kind tiles per row, each counting the distinct result items of that kind within the
     * chosen category.
     */
    private void renderRecipeKinds(GuiGraphics graphics, int mouseX, int mouseY) {
        List<GuideRecipe> recipes = allGuideRecipes().stream()
                .filter(recipe -> matchesCategory(recipe, selectedCategory)).toList();
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.kinds_title",
                        Component.translatable("gui.dimensional_mana.guide.recipe.category." + selectedCategory)),
                width / 2, top + 30, 0xFF6A2B76);
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.kinds_hint"),
                width / 2, top + 44, 0xFF715D49);

        // `mouseClicked` builds this list the same way, so clicked tile i is the same kind drawn
        // at position i.
        List<RecipeKind> kinds = availableKinds(recipes);
        for (int i = 0; i < kinds.size(); i++) {
            RecipeKind kind = kinds.get(i);
            int x = left + 19 + (i % 5) * 82;
            int y = top + 68 + (i / 5) * 72;
            long count = recipes.stream().filter(recipe -> recipe.kind.equals(kind.id()))
                    .map(recipe -> recipe.result.getItem()).distinct().count();
            boolean hover = inside(mouseX, mouseY, x, y, 74, 58);
            graphics.fill(x, y, x + 74, y + 58, hover ? 0x669A5AA8 : 0x33FFFFFF);
            graphics.renderOutline(x, y, 74, 58, hover ? 0xFF8A3FA5 : 0xFF9A805E);
            ItemStack icon = new ItemStack(kind.icon());
            graphics.renderItem(icon, x + 29, y + 6);
            graphics.drawCenteredString(font,
                    Component.translatable("gui.dimensional_mana.guide.recipe.kind." + kind.id()),
                    x + 37, y + 26, 0xFF4A274E);
            graphics.drawCenteredString(font,
                    Component.translatable("gui.dimensional_mana.guide.recipes.kind_count", count),
                    x + 37, y + 42, 0xFF715D49);
            if (hover) {
                hoveredStack = icon;
            }
        }
    }

    private void renderRecipeIndex(GuiGraphics graphics, int mouseX, int mouseY) {
        List<RecipeEntry> entries = filteredRecipeEntries();
        // Ceiling division with a floor of one page, so an empty list still shows "1/1"; for
        // example, 40 entries give (40 + 17) / 18 = 3 pages, and the last holds entries 36 to 39.
        int pages = Math.max(1, (entries.size() + RECIPE_ENTRIES_PER_PAGE - 1) / RECIPE_ENTRIES_PER_PAGE);
        // Clamped so a page number left over from a longer list cannot point past the end.
        recipeIndexPage = Math.min(recipeIndexPage, pages - 1);
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.index_title",
                        Component.translatable("gui.dimensional_mana.guide.recipe.kind." + selectedKind)),
                width / 2, top + 29, 0xFF6A2B76);
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.index_hint", entries.size()),
                width / 2, top + 42, 0xFF715D49);

        int first = recipeIndexPage * RECIPE_ENTRIES_PER_PAGE;
        for (int cell = 0; cell < RECIPE_ENTRIES_PER_PAGE; cell++) {
            int index = first + cell;
            if (index >= entries.size()) {
                break;
            }
            RecipeEntry entry = entries.get(index);
            int x = left + 20 + (cell % 6) * 68;
            int y = top + 61 + (cell / 6) * 49;
            boolean hover = inside(mouseX, mouseY, x, y, 62, 42);
            graphics.fill(x, y, x + 62, y + 42, hover ? 0x668D4E9D : 0x33FFFFFF);
            graphics.renderOutline(x, y, 62, 42, hover ? 0xFF8A3FA5 : 0xFF9A805E);
            graphics.renderItem(entry.result, x + 23, y + 5);
            graphics.renderItemDecorations(font, entry.result, x + 23, y + 5);
            String name = entry.result.getHoverName().getString();
            // Names wider than 58 pixels are cut to 50 pixels and given an ellipsis so they fit
            // the 62-pixel tile.
            if (font.width(name) > 58) {
                name = font.plainSubstrByWidth(name, 50) + "…";
            }
            graphics.drawCenteredString(font, Component.literal(name), x + 31, y + 28, 0xFF4A274E);
            // A badge appears when more than one recipe produces this item; the detail view pages
            // through them.
            if (entry.recipes.size() > 1) {
                graphics.drawString(font, Component.literal("×" + entry.recipes.size()),
                        x + 41, y + 7, 0xFF6A2B76, false);
            }
            if (hover) {
                hoveredStack = entry.result;
            }
        }
        if (entries.isEmpty()) {
            graphics.drawCenteredString(font,
                    Component.translatable("gui.dimensional_mana.guide.recipes.empty"),
                    width / 2, top + 126, 0xFF715D49);
        }
        graphics.drawCenteredString(font,
                Component.translatable("gui.dimensional_mana.guide.page_number", recipeIndexPage + 1, pages),
                width / 2, top + PANEL_HEIGHT - 43, 0xFF705C4B);
    }

    private void renderRecipeDetail(GuiGraphics graphics, int mouseX, int mouseY) {
        // The entry is looked up again each frame; it is null once the selected product is no
        // longer in the current category and kind, and then a "missing" message is drawn.
        RecipeEntry entry = selectedRecipeEntry();
        if (entry == null || entry.recipes.isEmpty()) {
            graphics.drawCenteredString(font,
                    Component.translatable("gui.dimensional_mana.guide.recipes.missing"),
                    width / 2, top + 105, 0xFF8A3F4A);
            return;
        }
        // Keeps the detail page within range if the entry now has fewer recipes.
        recipeDetailPage = Math.min(recipeDetailPage, entry.recipes.size() - 1);
        GuideRecipe recipe = entry.recipes.get(recipeDetailPage);

        graphics.renderItem(entry.result, left + 26, top + 29);
        graphics.drawString(font, entry.result.getHoverName(), left + 49, top + 31, 0xFF4A274E, false);
        graphics.drawString(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.detail_count",
                        recipeDetailPage + 1, entry.recipes.size()),
                left + 49, top + 43, 0xFF837363, false);

        graphics.drawWordWrap(font,
                Component.translatable("gui.dimensional_mana.guide.recipes.introduction",
                        entry.result.getHoverName(),
                        Component.translatable("gui.dimensional_mana.guide.recipe.kind." + recipe.kind)),
                left + 238, top + 29, PANEL_WIDTH - 260, 0xFF5E5144);

        renderLargeRecipe(graphics, recipe, left + 25, top + 70, mouseX, mouseY);
        // Shows the recipe's id, or the "manual/" id given to entries built by hand.
        graphics.drawCenteredString(font, Component.literal(recipe.sourceId), width / 2, top + PANEL_HEIGHT - 43, 0xFF8B7762);
    }

    /**
     * The grid is centred in an 82-pixel band by row count; a one-row recipe starts at y + (82 -
     * 24) / 2 = y + 29. Ingredients with several choices rotate once every 30 game ticks. Without
     * a level the cycle stays 0 and the first choice is shown.
     */
    private void renderLargeRecipe(GuiGraphics graphics, GuideRecipe recipe, int x, int y, int mouseX, int mouseY) {
        int gridX = x + 31;
        int gridY = y + Math.max(0, (82 - recipe.height * 24) / 2);
        long cycle = minecraft.level == null ? 0 : minecraft.level.getGameTime() / 30L;

        graphics.fill(x, y, x + 390, y + 130, 0x33FFFFFF);
        graphics.renderOutline(x, y, 390, 130, 0xFF8A6A46);

        // At most nine cells are drawn, placed row-major by the recipe width: cell i goes to
        // column i % width and row i / width.
        for (int i = 0; i < Math.min(9, recipe.ingredients.size()); i++) {
            GuideIngredient ingredient = recipe.ingredients.get(i);
            int ix = gridX + (i % recipe.width) * 24;
            int iy = gridY + (i / recipe.width) * 24;
            graphics.fill(ix - 2, iy - 2, ix + 18, iy + 18, 0x33806B56);
            graphics.renderOutline(ix - 2, iy - 2, 20, 20, 0xFFAD9271);
            // An ingredient with no choices still draws its slot frame but no item, which is how
            // blank cells of a shaped pattern appear.
            if (!ingredient.choices.isEmpty()) {
                ItemStack stack = ingredient.choices.get((int) (cycle % ingredient.choices.size()));
                graphics.renderItem(stack, ix, iy);
                graphics.renderItemDecorations(font, stack, ix, iy);
                if (inside(mouseX, mouseY, ix, iy, 16, 16)) {
                    hoveredStack = stack;
                }
            }
        }

        graphics.drawCenteredString(font, Component.literal("→"), x + 151, y + 37, 0xFF6A2B76);
        graphics.fill(x + 178, y + 17, x + 222, y + 61, 0x33705063);
        graphics.renderOutline(x + 178, y + 17, 44, 44, 0xFF8A3FA5);
        graphics.renderItem(recipe.result, x + 192, y + 31);
        graphics.renderItemDecorations(font, recipe.result, x + 192, y + 31);
        if (inside(mouseX, mouseY, x + 192, y + 31, 16, 16)) {
            hoveredStack = recipe.result;
        }

        graphics.drawWordWrap(font,
                Component.translatable("gui.dimensional_mana.guide.recipe.type." + recipe.descriptionType),
                x + 239, y + 15, 140, 0xFF5C4B5F);
        graphics.drawWordWrap(font, recipe.note, x + 239, y + 67, 140, 0xFF837363);

        // Extra outputs are laid out left to right, 25 pixels apart, under the main grid.
        if (!recipe.byproducts.isEmpty()) {
            graphics.drawString(
                    font,
                    Component.translatable("gui.dimensional_mana.guide.recipe.byproducts"),
                    x + 12,
                    y + 96,
                    0xFF5C4B5F,
                    false);
            for (int i = 0; i < recipe.byproducts.size(); i++) {
                ItemStack extra = recipe.byproducts.get(i);
                int ix = x + 105 + i * 25;
                int iy = y + 91;
                graphics.renderItem(extra, ix, iy);
                graphics.renderItemDecorations(font, extra, ix, iy);
                if (inside(mouseX, mouseY, ix, iy, 16, 16)) {
                    hoveredStack = extra;
                }
            }
        }
    }

    /**
     * Once built, the cached list is returned on every call. Without a level it returns an empty
     * list and caches nothing, so a later call tries again.
     */
    private List<GuideRecipe> allGuideRecipes() {
        if (guideRecipeCache != null) {
            return guideRecipeCache;
        }
        if (minecraft == null || minecraft.level == null) {
            return List.of();
        }
        List<GuideRecipe> recipes = new ArrayList<>();
        for (Object raw : minecraft.level.getRecipeManager().getOrderedRecipes()) {
            @SuppressWarnings({"rawtypes", "unchecked"})
            RecipeHolder<?> holder = (RecipeHolder) raw;
            // Only recipes in this mod's namespace are listed, and those under the "compat/" path
            // are left out.
            if (!isOwnCodexRecipe(holder)) {
                continue;
            }
            ItemStack result = ((net.minecraft.world.item.crafting.Recipe<?>) holder.value()).getResultItem(minecraft.level.registryAccess());
            if (result.isEmpty()) {
                continue;
            }
            String kind = loadedRecipeKind(holder);
            List<GuideIngredient> ingredients = new ArrayList<>();
            // Smithing recipes have no plain ingredient list here. Each slot becomes every
            // registered item the recipe accepts for template, base or addition, scanned once per
            // recipe through `smithingIngredients`.
            if (holder.value() instanceof SmithingRecipe smithing) {
                ingredients.addAll(smithingIngredients.computeIfAbsent(smithing, recipe -> List.of(
                        matchingItems(recipe::isTemplateIngredient),
                        matchingItems(recipe::isBaseIngredient),
                        matchingItems(recipe::isAdditionIngredient))));
            } else {
                for (Ingredient ingredient : ((net.minecraft.world.item.crafting.Recipe<?>) holder.value()).getIngredients()) {
                    List<ItemStack> choices = new ArrayList<>();
                    // Choices are copied at count 1, so the slot shows no stack size.
                    for (ItemStack choice : ingredient.getItems()) {
                        choices.add(choice.copyWithCount(1));
                    }
                    ingredients.add(new GuideIngredient(choices));
                }
            }
            int recipeWidth;
            int recipeHeight;
            // Shaped recipes keep their own grid. Others fill rows up to three wide: 2 ingredients
            // give 2x1, 5 give 3x2, and 0 give 1x1.
            if (holder.value() instanceof ShapedRecipe shaped) {
                recipeWidth = Math.max(1, shaped.getWidth());
                recipeHeight = Math.max(1, shaped.getHeight());
            } else {
                recipeWidth = ingredients.size() <= 3 ? Math.max(1, ingredients.size()) : 3;
                recipeHeight = Math.max(1, (ingredients.size() + recipeWidth - 1) / recipeWidth);
            }

            // This string names the gui.dimensional_mana.guide.recipe.type.<x> key: "shaped",
            // "shapeless" for any other crafting recipe, or else the kind string.
            String descriptionType = holder.value() instanceof ShapedRecipe ? "shaped"
                    : ((net.minecraft.world.item.crafting.Recipe<?>) holder.value()).getType() == RecipeType.CRAFTING ? "shapeless" : kind;
            // Cooking recipes replace the default note with their time in seconds; 200 ticks
            // prints "10.0". Ids starting with "recycle_" get a recycling note instead, and a
            // separate arcane wording when the path contains "arcane_fragment".
            Component note = Component.translatable("gui.dimensional_mana.guide.recipes.alternatives_hint");
            if (holder.value() instanceof AbstractCookingRecipe cooking) {
                String seconds = String.format(Locale.ROOT, "%.1f", cooking.getCookingTime() / 20.0F);
                note = holder.id().getPath().startsWith("recycle_")
                        ? (holder.id().getPath().contains("arcane_fragment")
                        ? Component.translatable("gui.dimensional_mana.guide.recipe.arcane_recycling_note", seconds)
                        : Component.translatable("gui.dimensional_mana.guide.recipe.fragment_recycling_note", seconds))
                        : Component.translatable("gui.dimensional_mana.guide.recipe.cooking_time", seconds);
            }
            recipes.add(new GuideRecipe(result.copy(), ingredients, recipeWidth, recipeHeight,
                    kind, productCategory(result), descriptionType, note, holder.id().toString()));
        }
        // Hand-built entries are added after the loaded ones and before the list is frozen, so
        // they get cached along with the rest.
        addGrindingRecipes(recipes);
        addProcessorRecipes(recipes);
        addBrewingRecipes(recipes);
        guideRecipeCache = List.copyOf(recipes);
        return guideRecipeCache;
    }

    private static boolean isOwnCodexRecipe(RecipeHolder<?> holder) {
        return holder.id().getNamespace().equals("dimensional_mana")
                && !holder.id().getPath().startsWith("compat/");
    }

    /**
     * Matches the loaded type by identity against the vanilla types and this mod's two custom
     * types. Any other type is listed under "crafting".
     */
    private static String loadedRecipeKind(RecipeHolder<?> holder) {
        RecipeType<?> type = ((net.minecraft.world.item.crafting.Recipe<?>) holder.value()).getType();
        if (type == RecipeType.CRAFTING) {
            return "crafting";
        }
        if (type == RecipeType.SMELTING) {
            return "smelting";
        }
        if (type == RecipeType.BLASTING) {
            return "blasting";
        }
        if (type == RecipeType.STONECUTTING) {
            return "stonecutting";
        }
        if (type == RecipeType.SMITHING) {
            return "smithing";
        }
        if (type == GeneratedMod.MANA_FORGE_RECIPE_TYPE.get()) {
            return "mana_forge";
        }
        if (type == GeneratedMod.PROFESSIONAL_RECIPE_TYPE.get()) {
            return "professional";
        }
        return "crafting";
    }

    /**
     * Two fixed dust recipes (lapis to 6 dust, amethyst to 2) and five crystal tiers, each turning
     * one crystal into 4 dust. The note receives the tier number, 1 for "lesser" through 5 for
     * "special".
     */
    private static void addGrindingRecipes(List<GuideRecipe> recipes) {
        addSynthetic(recipes, "grinding/lapis", new ItemStack(Items.LAPIS_LAZULI),
                modStack("lapis_dust", 6), "grinding", "materials", "grinding",
                Component.translatable("gui.dimensional_mana.guide.recipe.grinding_any"));
        addSynthetic(recipes, "grinding/amethyst", new ItemStack(Items.AMETHYST_SHARD),
                modStack("amethyst_dust", 2), "grinding", "materials", "grinding",
                Component.translatable("gui.dimensional_mana.guide.recipe.grinding_any"));
        String[] grades = {"lesser", "medium", "advanced", "supreme", "special"};
        for (int tier = 0; tier < grades.length; tier++) {
            String grade = grades[tier];
            addSynthetic(recipes, "grinding/" + grade,
                    modStack(grade + "_mana_crystal", 1),
                    modStack(grade + "_mana_crystal_dust", 4),
                    "grinding", "materials", "grinding",
                    Component.translatable("gui.dimensional_mana.guide.recipe.grinding_tier", tier + 1));
        }
    }

    private static void addProcessorRecipes(List<GuideRecipe> recipes) {
        // Adds the enchanted-book upgrade previews to the processor's recipe list so both appear
        // under the same "processor" kind.
        List<CrystalProcessorBlockEntity.ProcessRecipe> all = new ArrayList<>(CrystalProcessorBlockEntity.recipes());
        all.addAll(EnchantBookUpgrade.previews());
        for (CrystalProcessorBlockEntity.ProcessRecipe process : all) {
            if (process.outputs().isEmpty()) {
                continue;
            }
            // A non-empty pattern means a fixed 3x3 layout, with each pattern string counting as
            // one item. Otherwise the listed inputs and their counts fill rows up to three wide.
            boolean shaped = !process.pattern().isEmpty();
            List<GuideIngredient> ingredients = new ArrayList<>();
            if (shaped) {
                for (String ingredient : process.pattern()) {
                    ingredients.add(processorIngredient(ingredient, 1));
                }
            } else {
                for (CrystalProcessorBlockEntity.IngredientStack ingredient : process.inputs()) {
                    ingredients.add(processorIngredient(ingredient.itemId(), ingredient.count()));
                }
            }
            int recipeWidth = shaped ? 3 : Math.min(3, Math.max(1, ingredients.size()));
            int recipeHeight = shaped ? 3 : Math.max(1, (ingredients.size() + recipeWidth - 1) / recipeWidth);
            // The first output is the shown result. Every later output that resolves to a
            // non-empty stack is listed as a byproduct.
            CrystalProcessorBlockEntity.OutputStack output = process.outputs().get(0);
            ItemStack result = CrystalProcessorBlockEntity.stackOf(output, guideRegistries());
            if (result.isEmpty()) {
                continue;
            }
            List<ItemStack> byproducts = process.outputs().stream()
                    .skip(1)
                    .map(extra -> CrystalProcessorBlockEntity.stackOf(extra, guideRegistries()))
                    .filter(stack -> !stack.isEmpty())
                    .toList();
            // Whole seconds print as an integer, so 100 ticks shows "5". Other values use %g with
            // its six significant digits, so 30 ticks shows "1.50000".
            String seconds = String.format(Locale.ROOT, "%g", process.processTicks() / 20.0D);
            if (process.processTicks() % 20 == 0) {
                seconds = Integer.toString(process.processTicks() / 20);
            }
            Component note = Component.translatable(
                    "gui.dimensional_mana.guide.recipe.magic_component_note",
                    seconds,
                    process.manaCost());
            recipes.add(new GuideRecipe(result, ingredients, recipeWidth, recipeHeight,
                    "processor", productCategory(result),
                    shaped ? "processor_shaped" : "processor", note,
                    "dimensional_mana:manual/processor/" + process.id(),
                    byproducts));
        }
    }

    /**
     * Ids starting with "#" stand for a group of items shown as rotating choices. A "#" id not
     * listed here, or a blank id, gives a slot with no choices; any other id is resolved through
     * `guideStack`. The all-fragment and any-crystal groups always show count 1, whatever count is
     * passed.
     */
    private static GuideIngredient processorIngredient(String id, int count) {
        if (id == null || id.isBlank()) {
            return new GuideIngredient(List.of());
        }
        if (id.equals("#magic_fragment")) {
            return anyElementOrSchoolFragment();
        }
        if (id.startsWith("#element_fragment:")) {
            return elementFragments(id.substring("#element_fragment:".length()), count);
        }
        if (id.equals("#special_element_fragment")) {
            return specialElementFragments(count);
        }
        if (id.equals("#special_school_fragment")) {
            return specialSchoolFragments(count);
        }
        if (id.equals("#element_crystal")) {
            return anyElementCrystal();
        }
        if (id.equals("#element_crystal_dust")) {
            return anyElementCrystalDust(count);
        }
        if (id.equals("#enchanted_book")) {
            return single(new ItemStack(Items.ENCHANTED_BOOK, count));
        }
        if (id.equals("#enchanted_book_thorns_3")) {
            return single(new ItemStack(Items.ENCHANTED_BOOK, count));
        }
        if (id.startsWith("#")) {
            return new GuideIngredient(List.of());
        }
        return single(guideStack(id, count));
    }

    /**
     * Lists the lesser to supreme grades of one element's fragment. The "arcane" id uses the
     * pattern <grade>_arcane_fragment, and the other ids use <grade>_<element>_fragment. Grades
     * whose item isn't registered are skipped.
     */
    private static GuideIngredient elementFragments(String elementId, int count) {
        List<ItemStack> choices = new ArrayList<>();
        for (String grade : List.of("lesser", "medium", "advanced", "supreme")) {
            String fragmentId = "arcane".equals(elementId)
                    ? grade + "_arcane_fragment"
                    : grade + "_" + elementId + "_fragment";
            addChoice(choices, modStack(fragmentId, count));
        }
        return new GuideIngredient(List.copyOf(choices));
    }

    /**
     * Gives one choice per element, using that element's fragment id for the "special" grade.
     */
    private static GuideIngredient specialElementFragments(int count) {
        List<ItemStack> choices = new ArrayList<>();
        for (ElementType element : ElementType.values()) {
            addChoice(choices, modStack(element.fragmentId("special"), count));
        }
        return new GuideIngredient(List.copyOf(choices));
    }

    /**
     * Gives one choice per school id, in the form special_<school>_school_fragment.
     */
    private static GuideIngredient specialSchoolFragments(int count) {
        List<ItemStack> choices = new ArrayList<>();
        for (String school : GeneratedMod.SCHOOL_IDS) {
            addChoice(choices, modStack("special_" + school + "_school_fragment", count));
        }
        return new GuideIngredient(List.copyOf(choices));
    }

    /**
     * Keeps unregistered items out of choice lists, so a group shows only items that exist; a
     * group can end up with no choices and then draws as a blank slot.
     */
    private static void addChoice(List<ItemStack> choices, ItemStack stack) {
        if (!stack.isEmpty()) {
            choices.add(stack);
        }
    }

    /**
     * Gives every element's crystal, then the arcane crystal last.
     */
    private static GuideIngredient anyElementCrystal() {
        List<ItemStack> choices = new ArrayList<>();
        for (ElementType element : ElementType.values()) {
            addChoice(choices, modStack(element.id() + "_element_crystal", 1));
        }
        addChoice(choices, modStack("arcane_element_crystal", 1));
        return new GuideIngredient(List.copyOf(choices));
    }

    /**
     * The dust choices come from the slime variants' powder ids, not from ElementType.
     */
    private static GuideIngredient anyElementCrystalDust(int count) {
        List<ItemStack> choices = new ArrayList<>();
        for (ElementalSlimeVariant variant : ElementalSlimeVariant.values()) {
            addChoice(choices, modStack(variant.powderId(), count));
        }
        return new GuideIngredient(List.copyOf(choices));
    }

    /**
     * Returns the current level's registry access, or null when no level is loaded.
     */
    private static HolderLookup.Provider guideRegistries() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.level != null
                ? minecraft.level.registryAccess()
                : null;
    }

    /**
     * Order is grade first: every element and then every school of one grade comes before the next
     * grade, and the render cycle shows them in that order.
     */
    private static GuideIngredient anyElementOrSchoolFragment() {
        List<ItemStack> choices = new ArrayList<>();
        for (String grade : GeneratedMod.FRAGMENT_GRADES) {
            for (ElementType element : ElementType.values()) {
                addChoice(choices, modStack(element.fragmentId(grade), 1));
            }
            for (String school : GeneratedMod.SCHOOL_IDS) {
                addChoice(choices, modStack(grade + "_" + school + "_school_fragment", 1));
            }
        }
        return new GuideIngredient(List.copyOf(choices));
    }

    private static void addBrewingRecipes(List<GuideRecipe> recipes) {
        ItemStack strongPoison = PotionContents.createItemStack(Items.POTION, Potions.STRONG_POISON);
        ItemStack poisonIII = PotionContents.createItemStack(Items.POTION, GeneratedMod.POISON_III);
        ItemStack specialDust = modStack("special_mana_crystal_dust", 1);
        // The Poison III entry is added only when both the potion stack and the special dust stack
        // are non-empty.
        if (!poisonIII.isEmpty() && !specialDust.isEmpty()) {
            recipes.add(new GuideRecipe(poisonIII, List.of(
                    single(strongPoison),
                    single(specialDust)), 2, 1,
                    "brewing", "alchemy", "brewing",
                    Component.translatable("gui.dimensional_mana.guide.recipe.brewing_poison_iii_note"),
                    "dimensional_mana:manual/brewing/poison_iii"));
        }

        ItemStack thickPotion = PotionContents.createItemStack(Items.POTION, Potions.THICK);
        List<GuideIngredient> ingredients = List.of(
                single(thickPotion),
                single(modStack("lesser_mana_crystal_dust", 1)));
        ItemStack harmonizer = modStack("mana_harmonizer", 1);
        // The harmonizer entry is left out when its item is not registered.
        if (harmonizer.isEmpty()) {
            return;
        }
        recipes.add(new GuideRecipe(
                harmonizer,
                ingredients,
                2,
                1,
                "brewing",
                "alchemy",
                "brewing",
                Component.translatable("gui.dimensional_mana.guide.recipe.brewing_note"),
                "dimensional_mana:manual/brewing/mana_harmonizer"));
    }

    /**
     * A one-slot, 1x1 recipe. It is dropped when either stack is empty, which happens when an id
     * is not registered.
     */
    private static void addSynthetic(List<GuideRecipe> recipes, String id, ItemStack input, ItemStack result,
                                     String kind, String category, String descriptionType, Component note) {
        if (result.isEmpty() || input.isEmpty()) {
            return;
        }
        recipes.add(new GuideRecipe(result, List.of(single(input)), 1, 1,
                kind, category, descriptionType, note, "dimensional_mana:manual/" + id));
    }

    private static GuideIngredient single(ItemStack stack) {
        return new GuideIngredient(List.of(stack));
    }

    /**
     * Tests every registered item's default stack, so its cost grows with the whole item registry;
     * the smithing cache exists so this runs once per slot.
     */
    private static GuideIngredient matchingItems(Predicate<ItemStack> predicate) {
        List<ItemStack> choices = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (!stack.isEmpty() && predicate.test(stack)) {
                choices.add(stack.copyWithCount(1));
            }
        }
        return new GuideIngredient(List.copyOf(choices));
    }

    /**
     * Looks up a bare item path in the mod's own item map; unknown paths give an empty stack, not
     * an exception.
     */
    private static ItemStack modStack(String id, int count) {
        DeferredItem<?> holder = GeneratedMod.MOD_ITEMS.get(id);
        return holder == null ? ItemStack.EMPTY : new ItemStack(holder.get(), count);
    }

    /**
     * Ids with the "minecraft:" prefix resolve through the built-in item registry. Every other id
     * is treated as a mod item path. A blank id, a zero or negative count, or an unknown vanilla
     * id gives an empty stack.
     */
    private static ItemStack guideStack(String id, int count) {
        if (id == null || id.isBlank() || count <= 0) {
            return ItemStack.EMPTY;
        }
        if (id.startsWith("minecraft:")) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            if (location != null && BuiltInRegistries.ITEM.containsKey(location)) {
                return new ItemStack(BuiltInRegistries.ITEM.get(location), count);
            }
            return ItemStack.EMPTY;
        }
        return modStack(id, count);
    }

    /**
     * `&&` binds tighter than `||`, so the last clause reads as one case. A "components" recipe
     * matches "all", "components" and "materials"; a "materials" recipe does not match
     * "components".
     */
    private static boolean matchesCategory(GuideRecipe recipe, String category) {
        return category.equals("all") || recipe.category.equals(category)
                || category.equals("materials") && recipe.category.equals("components");
    }

    /**
     * Sorts items by substrings of their registry path, and the first rule that matches wins. A
     * path ending in "_magic_component" is a component even if it contains "crystal", and a path
     * containing both "orb" and "crystal" counts as a device because devices are checked first.
     */
    private static String productCategory(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = id.getPath();
        if (path.endsWith("_magic_component")) {
            return "components";
        }
        if (path.contains("potion") || path.contains("harmonizer")) {
            return "alchemy";
        }
        if (path.contains("grinder") || path.contains("pestle") || path.contains("forge") || path.contains("furnace")
                || path.contains("processor") || path.contains("detector") || path.contains("glasses")
                || path.contains("orb")) {
            return "devices";
        }
        if (path.contains("crystal") || path.contains("dust") || path.contains("liquid_mana")) {
            return "materials";
        }
        return "magic";
    }

    /**
     * Keeps the declared order of RECIPE_KINDS and shows only kinds with at least one recipe in
     * the given list.
     */
    private List<RecipeKind> availableKinds(List<GuideRecipe> recipes) {
        return RECIPE_KINDS.stream().filter(kind ->
                recipes.stream().anyMatch(recipe -> recipe.kind.equals(kind.id()))).toList();
    }

    /**
     * Groups recipes whose results have the same item and components into one entry, in first-seen
     * order, then sorts by display name. The list is rebuilt on every call; render and click get
     * the same order because both read the same cache and selections.
     */
    private List<RecipeEntry> filteredRecipeEntries() {
        List<RecipeEntry> entries = new ArrayList<>();
        for (GuideRecipe recipe : allGuideRecipes()) {
            if (!matchesCategory(recipe, selectedCategory) || !recipe.kind.equals(selectedKind)) {
                continue;
            }
            RecipeEntry matching = null;
            for (RecipeEntry entry : entries) {
                if (ItemStack.isSameItemSameComponents(entry.result, recipe.result)) {
                    matching = entry;
                    break;
                }
            }
            if (matching == null) {
                matching = new RecipeEntry(recipe.result.copy());
                entries.add(matching);
            }
            matching.recipes.add(recipe);
        }
        entries.sort(Comparator.comparing(entry -> entry.result.getHoverName().getString()));
        return entries;
    }

    /**
     * Returns null when nothing is selected, or when the selected product is not among the entries
     * for the current category and kind.
     */
    private RecipeEntry selectedRecipeEntry() {
        if (selectedRecipeProduct.isEmpty()) {
            return null;
        }
        for (RecipeEntry entry : filteredRecipeEntries()) {
            if (ItemStack.isSameItemSameComponents(entry.result, selectedRecipeProduct)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Uses the same ceiling formula as `renderRecipeIndex`, so the arrows agree with the footer's
     * page count.
     */
    private int recipeIndexPageCount() {
        return Math.max(1, (filteredRecipeEntries().size() + RECIPE_ENTRIES_PER_PAGE - 1)
                / RECIPE_ENTRIES_PER_PAGE);
    }

    /**
     * Only the left button (0) selects tiles. Each branch repeats its view's render geometry and
     * returns true once it handles a click. Clicks that no branch handles go to `super`, which
     * delivers them to the buttons.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (view == View.HOME && button == 0) {
            for (int i = 0; i < CHAPTERS.size(); i++) {
                int x = left + 16 + (i % 2) * 205;
                int y = top + 62 + (i / 2) * 36;
                if (inside(mouseX, mouseY, x, y, 195, 32)) {
                    selectedChapter = i;
                    Chapter chapter = CHAPTERS.get(i);
                    // Chapters are routed by id for the bestiary, by an empty page list for the
                    // recipe browser, and to the page index otherwise.
                    view = chapter.id().equals("bestiary") ? View.BESTIARY_INDEX
                            : chapter.pages().isEmpty() ? View.RECIPE_CATEGORIES : View.CHAPTER_INDEX;
                    playTurn();
                    rebuildWidgets();
                    return true;
                }
            }
        }
        if (view == View.BESTIARY_INDEX && button == 0) {
            ElementalSlimeVariant[] variants = ElementalSlimeVariant.values();
            for (int i = 0; i < variants.length; i++) {
                int x = left + 20 + (i % 4) * 102;
                int y = top + 64 + (i / 4) * 53;
                if (inside(mouseX, mouseY, x, y, 92, 44)) {
                    selectedSlime = variants[i];
                    view = View.BESTIARY_DETAIL;
                    playTurn();
                    rebuildWidgets();
                    return true;
                }
            }
        }
        if (view == View.CHAPTER_INDEX && button == 0) {
            Chapter chapter = CHAPTERS.get(selectedChapter);
            int viewTop = top + 62;
            int viewBottom = top + PANEL_HEIGHT - 34;
            // Clicks above or below the viewport skip the card test, so clipped cards cannot be
            // opened and the bottom buttons still get the click.
            if (mouseY < viewTop || mouseY >= viewBottom) {
                return super.mouseClicked(mouseX, mouseY, button);
            }
            for (int i = 0; i < chapter.pages().size(); i++) {
                int x = left + 19 + (i % 4) * 103;
                int y = chapterIndexCardY(i);
                if (inside(mouseX, mouseY, x, y, 92, 58)) {
                    page = chapter.pages().get(i);
                    view = View.CHAPTER;
                    playTurn();
                    rebuildWidgets();
                    return true;
                }
            }
        }
        if (view == View.RECIPE_CATEGORIES && button == 0) {
            for (int i = 0; i < PRODUCT_CATEGORIES.size(); i++) {
                int x = left + 24 + (i % 2) * 205;
                int y = top + 60 + (i / 2) * 57;
                if (inside(mouseX, mouseY, x, y, 182, 56)) {
                    selectedCategory = PRODUCT_CATEGORIES.get(i).id();
                    view = View.RECIPE_KINDS;
                    playTurn();
                    rebuildWidgets();
                    return true;
                }
            }
        }
        if (view == View.RECIPE_KINDS && button == 0) {
            List<RecipeKind> kinds = availableKinds(allGuideRecipes().stream()
                    .filter(recipe -> matchesCategory(recipe, selectedCategory)).toList());
            for (int i = 0; i < kinds.size(); i++) {
                int x = left + 19 + (i % 5) * 82;
                int y = top + 68 + (i / 5) * 72;
                if (inside(mouseX, mouseY, x, y, 74, 58)) {
                    selectedKind = kinds.get(i).id();
                    recipeIndexPage = 0;
                    view = View.RECIPE_INDEX;
                    playTurn();
                    rebuildWidgets();
                    return true;
                }
            }
        }
        if (view == View.RECIPE_INDEX && button == 0) {
            List<RecipeEntry> entries = filteredRecipeEntries();
            int first = recipeIndexPage * RECIPE_ENTRIES_PER_PAGE;
            for (int cell = 0; cell < RECIPE_ENTRIES_PER_PAGE; cell++) {
                int index = first + cell;
                if (index >= entries.size()) {
                    break;
                }
                int x = left + 20 + (cell % 6) * 68;
                int y = top + 61 + (cell / 6) * 49;
                if (inside(mouseX, mouseY, x, y, 62, 42)) {
                    // A copy is stored so the selection does not share a stack with the entry
                    // list, which is rebuilt each frame.
                    selectedRecipeProduct = entries.get(index).result.copy();
                    recipeDetailPage = 0;
                    view = View.RECIPE_DETAIL;
                    playTurn();
                    rebuildWidgets();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Half-open bounds: a box at x=10 with width 5 accepts 10 up to, but not including, 15, so
     * tiles that touch never both claim a point.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Each wheel step moves 20 pixels, and a positive scrollY (wheel up) lowers the offset. Views
     * with nothing to scroll pass the event on.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (view == View.CHAPTER && chapterScrollMax > 0) {
            chapterScroll = Mth.clamp(chapterScroll - scrollY * 20.0D, 0.0D, chapterScrollMax);
            return true;
        }
        if (view == View.CHAPTER_INDEX && chapterIndexScrollMax > 0) {
            chapterIndexScroll = Mth.clamp(
                    chapterIndexScroll - scrollY * 20.0D, 0.0D, chapterIndexScrollMax);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // `hoveredStack` is set during the background pass inside `super.render`; drawing the
        // tooltip afterwards keeps it above the buttons.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (!hoveredStack.isEmpty()) {
            graphics.renderTooltip(font, hoveredStack, mouseX, mouseY);
        }
    }

    /**
     * Returning false means the game keeps running while the book is open; this also keeps game
     * time advancing, which drives the ingredient cycling.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private record GuidePage(String id, String titleKey, int lines, String linePrefix) {
    }

    /**
     * `pages` holds indexes into PAGES, not page ids.
     */
    private record Chapter(String id, List<Integer> pages, Item icon) {
    }

    private record ProductCategory(String id, Item icon) {
    }

    private record RecipeKind(String id, Item icon) {
    }

    /**
     * An empty list draws as a blank slot. With several stacks, the detail view rotates through
     * them over time.
     */
    private record GuideIngredient(List<ItemStack> choices) {
    }

    /**
     * Ingredients are in row-major order for a grid `width` wide. The shorter constructor is for
     * recipes with no byproducts and fills in an empty list.
     */
    private record GuideRecipe(ItemStack result, List<GuideIngredient> ingredients,
                               int width, int height, String kind, String category,
                               String descriptionType, Component note, String sourceId,
                               List<ItemStack> byproducts) {
        private GuideRecipe(ItemStack result, List<GuideIngredient> ingredients,
                            int width, int height, String kind, String category,
                            String descriptionType, Component note, String sourceId) {
            this(result, ingredients, width, height, kind, category,
                    descriptionType, note, sourceId, List.of());
        }
    }

    /**
     * One tile in the recipe index: a result stack and every recipe producing it, filled in by
     * `filteredRecipeEntries` during grouping.
     */
    private static final class RecipeEntry {
        private final ItemStack result;
        private final List<GuideRecipe> recipes = new ArrayList<>();

        private RecipeEntry(ItemStack result) {
            this.result = result;
        }
    }

}
