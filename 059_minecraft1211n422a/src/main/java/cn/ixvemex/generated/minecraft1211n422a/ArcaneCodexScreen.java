/*
 * Client-side screen that draws a centered panel with three tabs: skill upgrades, a per-medium
 * spell browser, and a read-only status sheet. init lays out the tab buttons plus the buttons for
 * the current page, and records a hash of the synced client state. tick compares that hash with
 * the current state and calls rebuildWidgets when it differs, which reruns init. renderBackground
 * draws the panel and the current page, and each page draw refills hoverRows; render then shows
 * the tooltip of the first row under the cursor. Scroll offsets, the chosen medium and the chosen
 * spell survive rebuilds, the mouse handlers change them, and the buttons only send payloads to
 * the server.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ArcaneCodexScreen extends Screen {
    /**
     * Panel size in GUI pixels. init centers it, and every other coordinate in the screen is an
     * offset from left and top.
     */
    private static final int PANEL_WIDTH = 390;
    private static final int PANEL_HEIGHT = 238;
    /**
     * The spell view rectangle, relative to the panel. Drawing, scissor clipping, scroll limits
     * and mouse hit tests all use these same four values.
     */
    private static final int SPELL_VIEW_OFFSET_X = 151;
    private static final int SPELL_VIEW_OFFSET_Y = 64;
    private static final int SPELL_VIEW_WIDTH = 221;
    private static final int SPELL_VIEW_HEIGHT = 92;
    /**
     * The card step exceeds the card size, which leaves a 13 px gap between columns (101 - 88) and
     * a 10 px gap between rows (50 - 40). The step values also set the scroll limits.
     */
    private static final int SPELL_CARD_STEP_X = 101;
    private static final int SPELL_CARD_STEP_Y = 50;
    private static final int SPELL_CARD_WIDTH = 88;
    private static final int SPELL_CARD_HEIGHT = 40;

    private enum Page { SKILLS, SPELLS, STATUS }

    /**
     * init reads this field and never resets it, so the current tab survives every rebuildWidgets
     * call.
     */
    private Page page = Page.SKILLS;
    private int left;
    private int top;
    /**
     * Sentinel until the first init overwrites it. After that it holds the hash taken when the
     * widgets were last built.
     */
    private int lastFingerprint = Integer.MIN_VALUE;
    /**
     * Cleared and refilled on every frame by renderBackground. render reads it only after
     * super.render, which runs that background pass, so the list always matches the frame just
     * drawn.
     */
    private final List<HoverRow> hoverRows = new ArrayList<>();
    /**
     * Null means no spell is chosen, so no action button and no summary are shown.
     */
    private SpellDefinition selectedSpell;
    /**
     * Holds one of the strings in the media arrays. It is compared with equals against
     * SpellDefinition.medium().
     */
    private String selectedMedium = "arcane";
    /**
     * Pixel offsets of the spell cards. The drag and wheel handlers clamp them to 0..max, and
     * renderSpells re-applies only the upper bound.
     */
    private double spellScrollX;
    private double spellScrollY;
    private boolean draggingSpellPage;
    /**
     * Captured on mouse press so that each drag event computes an absolute offset from the start,
     * instead of summing per-event deltas.
     */
    private double spellDragStartX;
    private double spellDragStartY;
    private double spellDragStartScrollX;
    private double spellDragStartScrollY;

    public ArcaneCodexScreen() {
        super(Component.translatable("gui.dimensional_mana.codex.title"));
    }

    @Override
    protected void init() {
        // Integer centering. For example, a width of 480 gives left = 45. On a screen narrower
        // than 390 the value turns negative and the panel overflows the left edge.
        left = (width - PANEL_WIDTH) / 2;
        top = (height - PANEL_HEIGHT) / 2;
        // init runs again on every rebuild, so the old widgets must be dropped or the buttons
        // would stack up.
        clearWidgets();
        addTab(Page.SKILLS, "gui.dimensional_mana.codex.skills", left + 18);
        addTab(Page.SPELLS, "gui.dimensional_mana.codex.spells", left + 137);
        addTab(Page.STATUS, "gui.dimensional_mana.codex.status", left + 256);
        // Only the skills page, and the spells page with a chosen spell, own buttons beyond the
        // tabs. The status page draws text only.
        if (page == Page.SKILLS) addSkillButtons();
        if (page == Page.SPELLS && selectedSpell != null) addSpellActionButton();
        // Taking the hash here stops tick from rebuilding again on the next tick for the same
        // state.
        lastFingerprint = fingerprint();
    }

    /**
     * Clicking a tab sets page and then rebuilds, so init runs with the new page, adds that page's
     * buttons and disables the new current tab.
     */
    private void addTab(Page target, String translation, int x) {
        Button button = Button.builder(Component.translatable(translation), clicked -> {
            page = target;
            rebuildWidgets();
        }).bounds(x, top + 12, 116, 20).build();
        button.active = page != target;
        addRenderableWidget(button);
    }

    private void addSpellActionButton() {
        // The spell and its learned or learning flags are captured when the button is built. Any
        // change to them alters the fingerprint, and tick then rebuilds the button with fresh
        // values.
        SpellDefinition spell = selectedSpell;
        boolean learned = ClientSpellState.learned(spell);
        boolean learning = ClientSpellState.learning() == spell;
        boolean accessible = ClientElementTalentState.canAccess(spell);
        // The label goes by priority: assign once learned, then the learning label while learning
        // is in progress, otherwise learn.
        String key = learned ? "gui.dimensional_mana.spell.assign" : learning ? "gui.dimensional_mana.spell.learning" : "gui.dimensional_mana.spell.learn";
        Button button = Button.builder(Component.translatable(key), clicked -> {
            // The learn payload is sent only when the spell is neither learned nor being learned.
            // Every other click sends assign.
            if (!learned && !learning) PacketDistributor.sendToServer(new SpellActionPayload("learn", spell.id(), -1));
            else PacketDistributor.sendToServer(new SpellActionPayload("assign", spell.id(), -1));
        }).bounds(left + PANEL_WIDTH - 151, top + PANEL_HEIGHT - 33, 128, 20).build();
        // Truth table: the button is disabled when the element is locked, or when the spell is
        // being learned but is not yet learned. For example, accessible, not learned and not
        // learning gives an enabled learn button.
        button.active = accessible && (learned || !learning);
        addRenderableWidget(button);
    }

    /**
     * Two-column grid with rows 32 px apart, matching the layout in renderSkills. For example, i =
     * 3 gives column 1 and row 1, so x = left + 212 and y = top + 117, and the button sits 128 px
     * to the right.
     */
    private void addSkillButtons() {
        MagicProgression.Skill[] skills = MagicProgression.Skill.values();
        for (int i = 0; i < skills.length; i++) {
            MagicProgression.Skill skill = skills[i];
            int column = i % 2;
            int row = i / 2;
            int x = left + 22 + column * 190;
            int y = top + 85 + row * 32;
            int rank = ClientProgressState.skill(skill);
            int cost = MagicProgression.skillCostForNextRank(rank);
            // Rank 20 is the cap. Below it, the label shows the cost of the next rank, taken from
            // skillCostForNextRank(rank).
            String suffix = rank >= 20 ? "MAX" : "+  " + cost + "SP";
            Button button = Button.builder(Component.literal(suffix), clicked -> PacketDistributor.sendToServer(new UpgradeSkillPayload(skill.id()))).bounds(x + 128, y, 48, 18).build();
            // The button is enabled only when the rank is below 20 and the skill points cover the
            // cost.
            button.active = rank < 20 && ClientProgressState.skillPoints() >= cost;
            button.setTooltip(Tooltip.create(Component.translatable("gui.dimensional_mana.skill.upgrade_tooltip", Component.translatable(skill.translation()), cost)));
            addRenderableWidget(button);
        }
    }

    @Override
    public void tick() {
        // Only the skills and spells pages build widgets from synced state. The status page reads
        // state fresh on every frame, so it needs no rebuild.
        if ((page == Page.SKILLS || page == Page.SPELLS) && fingerprint() != lastFingerprint) rebuildWidgets();
    }

    /**
     * Base-31 rolling hash over skill points, every skill rank, every spell's progress, the
     * selected slot, the spell being learned and the element talents. Int overflow just wraps. A
     * change in any one of these inputs normally changes the result.
     */
    private int fingerprint() {
        int value = ClientProgressState.skillPoints();
        for (MagicProgression.Skill skill : MagicProgression.Skill.values()) value = value * 31 + ClientProgressState.skill(skill);
        for (SpellDefinition spell : SpellDefinition.values()) value = value * 31 + ClientSpellState.progress(spell);
        value = value * 31 + ClientSpellState.selectedSlot();
        // The ordinal is shifted by one so that learning nothing (null) maps to 0 and stays
        // distinct from the first spell, whose ordinal is 0.
        value = value * 31 + (ClientSpellState.learning() == null ? 0 : ClientSpellState.learning().ordinal() + 1);
        value = value * 31 + ClientElementTalentState.fingerprint();
        return value;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first, then the panel gradient, outline, divider and title are
        // drawn on top.
        graphics.fill(0, 0, width, height, 0xa0080510);
        graphics.fillGradient(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xf0191330, 0xf0081728);
        graphics.renderOutline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xffb98cff);
        graphics.fill(left + 10, top + 38, left + PANEL_WIDTH - 10, top + 40, 0xff7253a6);
        graphics.drawCenteredString(font, title, width / 2, top - 13, 0xffead9ff);
        // Cleared before the page draws so that only rectangles from this frame, and from the
        // current page, can match the cursor.
        hoverRows.clear();
        switch (page) {
            case SKILLS -> renderSkills(graphics);
            case SPELLS -> renderSpells(graphics);
            case STATUS -> renderStatus(graphics);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Rows are checked in the order they were added, and the first one containing the cursor
        // wins. The right and bottom edges are exclusive.
        for (HoverRow row : hoverRows) {
            if (mouseX >= row.x && mouseX < row.x + row.width && mouseY >= row.y && mouseY < row.y + row.height) {
                graphics.renderComponentTooltip(font, row.tooltip, mouseX, mouseY);
                break;
            }
        }
    }

    private void renderSkills(GuiGraphics graphics) {
        int level = ClientProgressState.magicLevel();
        int required = ClientProgressState.requiredExperience();
        graphics.drawString(font, Component.translatable("gui.dimensional_mana.magic_level", level, 15), left + 22, top + 49, 0xffffd86b, false);
        // At level 15 the text shows a max label instead of the current / required experience.
        String xp = level >= 15 ? Component.translatable("gui.dimensional_mana.magic_xp.max").getString() : ClientProgressState.magicExperience() + " / " + required;
        graphics.drawString(font, Component.translatable("gui.dimensional_mana.magic_xp", xp), left + 145, top + 49, 0xff9ad7ff, false);
        graphics.drawString(font, Component.translatable("gui.dimensional_mana.skill_points", ClientProgressState.skillPoints()), left + 300, top + 49, 0xff84ffb2, false);
        // Bar fill out of 242 px. For example, 30 xp of 120 required gives 30 * 242 / 120 = 60 px.
        // The long arithmetic and Math.min cap the fill at 242. Level 15, or a required value of 0
        // or below, shows a full bar without dividing.
        int progressWidth = level >= 15 || required <= 0 ? 242 : (int) Math.min(242L, ClientProgressState.magicExperience() * 242L / required);
        graphics.fill(left + 22, top + 66, left + 264, top + 72, 0xff241b39);
        graphics.fill(left + 22, top + 66, left + 22 + progressWidth, top + 72, 0xff7b56e7);
        graphics.renderOutline(left + 22, top + 66, 242, 6, 0xffb9a2ff);
        MagicProgression.Skill[] skills = MagicProgression.Skill.values();
        for (int i = 0; i < skills.length; i++) {
            MagicProgression.Skill skill = skills[i];
            // Uses the same grid formula as addSkillButtons, so the labels line up with their
            // buttons.
            int x = left + 22 + (i % 2) * 190;
            int y = top + 85 + (i / 2) * 32;
            int rank = ClientProgressState.skill(skill);
            graphics.drawString(font, Component.translatable(skill.translation()), x, y + 1, 0xfff2eaff, false);
            graphics.drawString(font, Component.literal(rank + " / 20"), x, y + 11, rank >= 20 ? 0xffffd86b : 0xffaeb9ce, false);
            List<Component> tooltip = List.of(
                    Component.translatable(skill.translation()).withStyle(ChatFormatting.LIGHT_PURPLE),
                    Component.translatable("gui.dimensional_mana.skill.effect." + skill.id(), rank).withStyle(ChatFormatting.GRAY),
                    Component.translatable("gui.dimensional_mana.skill.cost_rule").withStyle(ChatFormatting.DARK_GRAY)
            );
            // The hover area is 124 px wide, which stops short of the upgrade button at x + 128,
            // so the button keeps its own tooltip.
            hoverRows.add(new HoverRow(x, y, 124, 25, tooltip));
        }
    }

    private void renderSpells(GuiGraphics graphics) {
        graphics.drawString(font, Component.translatable("gui.dimensional_mana.spell.element_talents"), left + 18, top + 48, 0xffffd86b, false);
        graphics.drawString(font, Component.translatable("gui.dimensional_mana.spell.right_click_hint"), left + 150, top + 48, 0xffaa98be, false);
        // Three columns, 42 px apart, with rows 40 px apart. For example, i = 7 ("nature") gives
        // column 1 and row 2, so x = left + 60 and y = top + 144. mouseClicked repeats this array
        // and grid, and both must stay in sync.
        String[] media = {"arcane", "fire", "water", "ice", "lightning", "wind", "earth", "nature", "metal", "light", "poison", "sound"};
        for (int i = 0; i < media.length; i++) {
            String medium = media[i];
            int x = left + 18 + (i % 3) * 42;
            int y = top + 64 + (i / 3) * 40;
            ElementType element = ElementType.fromMedium(medium);
            // A medium with no ElementType counts as unlocked and uses an amethyst shard icon.
            boolean unlocked = element == null || ClientElementTalentState.unlocked(element);
            boolean selected = medium.equals(selectedMedium);
            graphics.fill(x, y, x + 36, y + 34, selected ? 0xc0482b68 : 0x80120f20);
            graphics.renderOutline(x, y, 36, 34, selected ? 0xffffd26f : unlocked ? 0xff8f6db7 : 0xff4d4854);
            ItemStack icon = new ItemStack(element == null ? Items.AMETHYST_SHARD : element.icon());
            // The gray tint applies to the icon only. The color is reset to white straight after,
            // or every later draw would stay dimmed.
            if (!unlocked) graphics.setColor(0.25f, 0.25f, 0.25f, 1.0f);
            graphics.renderItem(icon, x + 10, y + 3);
            graphics.setColor(1f, 1f, 1f, 1f);
            graphics.drawCenteredString(font, Component.translatable("gui.dimensional_mana.medium." + medium), x + 18, y + 21, unlocked ? 0xfff2eaff : 0xff77717d);
        }
        List<SpellDefinition> spells = spellsForMedium(selectedMedium);
        // Re-clamping on every frame keeps the offsets valid when the list for the medium is
        // shorter than the offset allows. The lower bound is already 0 from the handlers.
        spellScrollX = Math.min(spellScrollX, maxSpellScrollX(spells));
        spellScrollY = Math.min(spellScrollY, maxSpellScrollY(spells));
        int viewX = left + SPELL_VIEW_OFFSET_X;
        int viewY = top + SPELL_VIEW_OFFSET_Y;
        graphics.fill(viewX, viewY, viewX + SPELL_VIEW_WIDTH, viewY + SPELL_VIEW_HEIGHT, 0x94100b1c);
        // The scissor clips only the drawing. Hit areas are cut to the view separately, below and
        // in mouseClicked.
        graphics.enableScissor(viewX, viewY, viewX + SPELL_VIEW_WIDTH, viewY + SPELL_VIEW_HEIGHT);
        for (SpellDefinition spell : spells) {
            // The row comes from the tier (grade) and the column from the spell's position among
            // earlier spells of the same tier. For example, the second medium-grade spell sits at
            // viewX + 108 - scrollX and viewY + 53 - scrollY.
            int row = tierRow(spell);
            int column = tierColumn(spells, spell);
            int x = viewX + 7 + column * SPELL_CARD_STEP_X - (int) Math.round(spellScrollX);
            int y = viewY + 3 + row * SPELL_CARD_STEP_Y - (int) Math.round(spellScrollY);
            boolean active = selectedSpell == spell;
            boolean accessible = ClientElementTalentState.canAccess(spell);
            int progress = ClientSpellState.progress(spell);
            graphics.fill(x, y, x + SPELL_CARD_WIDTH, y + SPELL_CARD_HEIGHT, active ? 0xd03a2457 : 0xb0161024);
            // The left stripe color marks the tier: intermediate, then advanced, otherwise the
            // default color.
            graphics.fill(x, y, x + 3, y + SPELL_CARD_HEIGHT, spell.isIntermediate() ? 0xffd993ff : spell.isAdvanced() ? 0xffffc861 : 0xff7cdfff);
            graphics.renderOutline(x, y, SPELL_CARD_WIDTH, SPELL_CARD_HEIGHT, active ? 0xffffd26f : accessible ? 0xff8f6db7 : 0xff4d4854);
            // The icon is grayed while the element is locked or no progress has been made.
            if (!accessible || progress <= 0) graphics.setColor(0.28f, 0.28f, 0.28f, 1.0f);
            drawSpellIcon(graphics, spell, x + 7, y + 11, 1.0f);
            graphics.setColor(1f, 1f, 1f, 1f);
            graphics.drawString(font, Component.translatable(spell.translationKey()), x + 27, y + 4, accessible ? 0xffffffff : 0xff88818a, false);
            // Progress counts to 3. At 3 or more the spell shows as available, below that as
            // needing a fragment recipe, and a locked element overrides both.
            String stateKey = !accessible ? "gui.dimensional_mana.spell.state.element_locked" : progress >= 3 ? "gui.dimensional_mana.spell.state.available" : "gui.dimensional_mana.spell.state.fragment_recipe";
            graphics.drawString(font, Component.translatable(stateKey), x + 27, y + 16, !accessible ? 0xffff7777 : progress >= 3 ? 0xff79f1b2 : 0xffe1b9ff, false);
            graphics.drawString(font, Component.literal(progress + " / 3"), x + 27, y + 28, 0xffbeb4c6, false);
            if (!accessible) graphics.renderItem(new ItemStack(Items.TRIPWIRE_HOOK), x + 68, y + 19);
            // The card rectangle is intersected with the view, so only the visible part is
            // hoverable. A card scrolled fully out of view adds no row.
            int hoverLeft = Math.max(x, viewX);
            int hoverTop = Math.max(y, viewY);
            int hoverRight = Math.min(x + SPELL_CARD_WIDTH, viewX + SPELL_VIEW_WIDTH);
            int hoverBottom = Math.min(y + SPELL_CARD_HEIGHT, viewY + SPELL_VIEW_HEIGHT);
            if (hoverRight > hoverLeft && hoverBottom > hoverTop) {
                hoverRows.add(new HoverRow(hoverLeft, hoverTop, hoverRight - hoverLeft, hoverBottom - hoverTop, List.of(
                Component.translatable(spell.translationKey()).withStyle(ChatFormatting.LIGHT_PURPLE),
                Component.translatable("gui.dimensional_mana.spell.tier." + spell.grade()).withStyle(ChatFormatting.GOLD),
                Component.translatable("gui.dimensional_mana.spell.school_medium", Component.translatable("gui.dimensional_mana.school." + spell.school()), Component.translatable("gui.dimensional_mana.medium." + spell.medium())).withStyle(ChatFormatting.GRAY),
                Component.translatable("gui.dimensional_mana.spell.cast_cost", String.format("%.1f", spell.castTicks() / 20.0), (int) spell.manaCost()).withStyle(ChatFormatting.AQUA),
                Component.translatable(spell.translationKey() + ".description").withStyle(ChatFormatting.WHITE),
                Component.translatable(spell.translationKey() + ".stats").withStyle(ChatFormatting.AQUA)
                )));
            }
        }
        // The scissor is turned off before the outline and scrollbars, which are drawn on the
        // view's edges.
        graphics.disableScissor();
        graphics.renderOutline(viewX, viewY, SPELL_VIEW_WIDTH, SPELL_VIEW_HEIGHT, 0xff8f6db7);
        drawSpellScrollbars(graphics, spells, viewX, viewY);
        if (selectedSpell != null) {
            int x = left + 160;
            int y = top + 165;
            drawSpellSummary(graphics, Component.translatable(selectedSpell.translationKey() + ".description"), x, y, 0xffede4f3);
            drawSpellSummary(graphics, Component.translatable(selectedSpell.translationKey() + ".stats"), x, y + 26, 0xff9edaff);
            int progress = ClientSpellState.progress(selectedSpell);
            // Precedence: element locked, then learned (progress of 3 or more), then currently
            // learning, then unlearned.
            String state = !ClientElementTalentState.canAccess(selectedSpell) ? "gui.dimensional_mana.spell.state.element_locked" : progress >= 3 ? "gui.dimensional_mana.spell.state.learned" : ClientSpellState.learning() == selectedSpell ? "gui.dimensional_mana.spell.state.learning" : "gui.dimensional_mana.spell.state.unlearned";
            // Each key takes different arguments. The learning text also gets the cast keybind,
            // and the locked text takes none.
            Component stateText = state.endsWith("learning") ? Component.translatable(state, progress, 3, Component.keybind("key.dimensional_mana.cast_spell")) : state.endsWith("element_locked") ? Component.translatable(state) : Component.translatable(state, progress, 3);
            graphics.drawString(font, stateText, x, y + 55, progress >= 3 ? 0xff79f1b2 : 0xffffd279, false);
            String elementFragmentId = selectedSpell.elementFragmentId();
            // The two fragment icons are shown only when the spell has an element fragment id, its
            // element is accessible and it is not yet learned.
            if (elementFragmentId != null && ClientElementTalentState.canAccess(selectedSpell) && progress < 3) {
                ItemStack elementFragment = new ItemStack(GeneratedMod.MOD_ITEMS.get(elementFragmentId).get());
                ItemStack schoolFragment = new ItemStack(GeneratedMod.MOD_ITEMS.get(selectedSpell.schoolFragmentId(selectedSpell.grade())).get());
                graphics.renderItem(elementFragment, x, y + 69);
                graphics.renderItem(schoolFragment, x + 19, y + 69);
                graphics.drawString(font, Component.translatable("gui.dimensional_mana.spell.unlock_material_pair"), x + 40, y + 73, 0xffe1b9ff, false);
            }
        }
    }

    private void drawSpellSummary(GuiGraphics graphics, Component text, int x, int y, int color) {
        // Wraps at 244 units before the 0.85 scale, so each line is about 207 px on screen. At
        // most three lines are drawn, 9 units apart.
        List<FormattedCharSequence> lines = font.split(text, 244);
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0f);
        graphics.pose().scale(0.85f, 0.85f, 1.0f);
        for (int i = 0; i < Math.min(3, lines.size()); i++) {
            graphics.drawString(font, lines.get(i), 0, i * 9, color, false);
        }
        graphics.pose().popPose();
    }

    /**
     * Spells are kept in SpellDefinition.values() order, and that order sets the column of each
     * spell within its tier.
     */
    private static List<SpellDefinition> spellsForMedium(String medium) {
        List<SpellDefinition> result = new ArrayList<>();
        for (SpellDefinition spell : SpellDefinition.values()) if (spell.medium().equals(medium)) result.add(spell);
        return result;
    }

    private static int tierRow(SpellDefinition spell) {
        // Maps a grade to a row from 0 to 4. Any unrecognized grade shares row 0.
        return switch (spell.grade()) { case "medium" -> 1; case "advanced" -> 2; case "supreme" -> 3; case "special" -> 4; default -> 0; };
    }

    /**
     * Counts the spells before the target that share its row. If the target is absent, the method
     * returns the full count of that row.
     */
    private static int tierColumn(List<SpellDefinition> spells, SpellDefinition target) {
        int column = 0;
        for (SpellDefinition spell : spells) {
            if (spell == target) return column;
            if (tierRow(spell) == tierRow(target)) column++;
        }
        return column;
    }

    private static int longestTierCount(List<SpellDefinition> spells) {
        int[] counts = new int[5];
        // tierRow never exceeds 4, and the Math.min clamp keeps any index inside the five-slot
        // array.
        for (SpellDefinition spell : spells) counts[Math.min(counts.length - 1, tierRow(spell))]++;
        int maximum = 0;
        for (int count : counts) maximum = Math.max(maximum, count);
        return maximum;
    }

    private static double maxSpellScrollX(List<SpellDefinition> spells) {
        // The widest tier decides the limit. Three cards give 3 * 101 + 4 - 221 = 86 px of scroll,
        // while two give 206 - 221, which clamps to 0.
        return Math.max(0, longestTierCount(spells) * SPELL_CARD_STEP_X + 4 - SPELL_VIEW_WIDTH);
    }

    private static double maxSpellScrollY(List<SpellDefinition> spells) {
        int lastRow = 0;
        for (SpellDefinition spell : spells) lastRow = Math.max(lastRow, tierRow(spell));
        // Height runs to the lowest used row. With a last row of 2, the content is 3 * 50 + 2 =
        // 152, so 152 - 92 = 60 px of scroll. Row 0 alone gives 52 and no scroll.
        int contentHeight = (lastRow + 1) * SPELL_CARD_STEP_Y + 2;
        return Math.max(0, contentHeight - SPELL_VIEW_HEIGHT);
    }

    private void drawSpellScrollbars(GuiGraphics graphics, List<SpellDefinition> spells, int viewX, int viewY) {
        double maximumX = maxSpellScrollX(spells);
        double maximumY = maxSpellScrollY(spells);
        int trackX = viewX + 4;
        int trackY = viewY + SPELL_VIEW_HEIGHT - 4;
        int trackWidth = SPELL_VIEW_WIDTH - 12;
        graphics.fill(trackX, trackY, trackX + trackWidth, trackY + 2, 0xff332541);
        // The thumb length is the visible share of the content, with a minimum of 24 px. For a
        // maximum of 86, 209 * 221 / 307 = 150 px. Its position scales scroll/max over the free
        // track, and a maximum of 0 fills the whole track and avoids dividing by zero.
        int thumbWidth = maximumX <= 0 ? trackWidth : Math.max(24, trackWidth * SPELL_VIEW_WIDTH / (SPELL_VIEW_WIDTH + (int) maximumX));
        int thumbX = maximumX <= 0 ? trackX : trackX + (int) Math.round(spellScrollX / maximumX * (trackWidth - thumbWidth));
        graphics.fill(thumbX, trackY - 1, thumbX + thumbWidth, trackY + 3, draggingSpellPage ? 0xffffd26f : 0xff936ed0);
        int verticalX = viewX + SPELL_VIEW_WIDTH - 4;
        int verticalY = viewY + 4;
        int verticalHeight = SPELL_VIEW_HEIGHT - 12;
        graphics.fill(verticalX, verticalY, verticalX + 2, verticalY + verticalHeight, 0xff332541);
        // Same rule vertically, with a minimum of 18 px. For a maximum of 60, 80 * 92 / 152 = 48
        // px.
        int thumbHeight = maximumY <= 0 ? verticalHeight : Math.max(18, verticalHeight * SPELL_VIEW_HEIGHT / (SPELL_VIEW_HEIGHT + (int) maximumY));
        int thumbY = maximumY <= 0 ? verticalY : verticalY + (int) Math.round(spellScrollY / maximumY * (verticalHeight - thumbHeight));
        graphics.fill(verticalX - 1, thumbY, verticalX + 3, thumbY + thumbHeight, draggingSpellPage ? 0xffffd26f : 0xff936ed0);
    }

    /**
     * Half-open test that matches the view rectangle used for drawing.
     */
    private boolean insideSpellView(double mouseX, double mouseY) {
        int x = left + SPELL_VIEW_OFFSET_X;
        int y = top + SPELL_VIEW_OFFSET_Y;
        return mouseX >= x && mouseX < x + SPELL_VIEW_WIDTH && mouseY >= y && mouseY < y + SPELL_VIEW_HEIGHT;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (page == Page.SPELLS) {
            // Repeats the media grid from renderSpells. Choosing a medium clears the spell choice
            // and the scroll, and rebuilds to drop the action button.
            String[] media = {"arcane", "fire", "water", "ice", "lightning", "wind", "earth", "nature", "metal", "light", "poison", "sound"};
            for (int i = 0; i < media.length; i++) {
                int x = left + 18 + (i % 3) * 42;
                int y = top + 64 + (i / 3) * 40;
                if (mouseX >= x && mouseX < x + 36 && mouseY >= y && mouseY < y + 34) {
                    selectedMedium = media[i]; selectedSpell = null; spellScrollX = 0; spellScrollY = 0; rebuildWidgets(); return true;
                }
            }
            List<SpellDefinition> spells = spellsForMedium(selectedMedium);
            // The right button selects a card, using the same view-clipped rectangle as the hover
            // rows, so parts of a card outside the view can't be clicked.
            if (button == 1 && insideSpellView(mouseX, mouseY)) {
                int viewX = left + SPELL_VIEW_OFFSET_X;
                int viewY = top + SPELL_VIEW_OFFSET_Y;
                for (SpellDefinition spell : spells) {
                    int x = viewX + 7 + tierColumn(spells, spell) * SPELL_CARD_STEP_X - (int) Math.round(spellScrollX);
                    int y = viewY + 3 + tierRow(spell) * SPELL_CARD_STEP_Y - (int) Math.round(spellScrollY);
                    if (mouseX >= Math.max(x, viewX) && mouseX < Math.min(x + SPELL_CARD_WIDTH, viewX + SPELL_VIEW_WIDTH)
                            && mouseY >= Math.max(y, viewY) && mouseY < Math.min(y + SPELL_CARD_HEIGHT, viewY + SPELL_VIEW_HEIGHT)) {
                        selectedSpell = spell;
                        rebuildWidgets();
                        return true;
                    }
                }
            }
            // A left press inside the view starts a drag and consumes the click before the widgets
            // see it.
            if (button == 0 && insideSpellView(mouseX, mouseY)) {
                draggingSpellPage = true;
                spellDragStartX = mouseX;
                spellDragStartY = mouseY;
                spellDragStartScrollX = spellScrollX;
                spellDragStartScrollY = spellScrollY;
                return true;
            }
        }
        // Widgets, including the tabs and the action button, get the click only after the
        // spell-page handling above.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // A left or right click that nothing else handled clears the spell choice and removes the
        // action button.
        if (page == Page.SPELLS && selectedSpell != null && (button == 0 || button == 1)) { selectedSpell = null; rebuildWidgets(); return true; }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingSpellPage && button == 0) {
            List<SpellDefinition> spells = spellsForMedium(selectedMedium);
            // The offset is the start offset minus the mouse movement, clamped to 0..max. For
            // example, a start of 40 and a mouse movement of +30 gives 10, so the content follows
            // the cursor.
            spellScrollX = Math.max(0, Math.min(maxSpellScrollX(spells), spellDragStartScrollX - (mouseX - spellDragStartX)));
            spellScrollY = Math.max(0, Math.min(maxSpellScrollY(spells), spellDragStartScrollY - (mouseY - spellDragStartY)));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ends the drag on any left release, whatever the page.
        if (button == 0 && draggingSpellPage) { draggingSpellPage = false; return true; }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalDelta, double verticalDelta) {
        if (page == Page.SPELLS && insideSpellView(mouseX, mouseY)) {
            List<SpellDefinition> spells = spellsForMedium(selectedMedium);
            // Wheel steps move 22 px horizontally and 18 px vertically. A positive delta lowers
            // the offset, and both axes are clamped to 0..max.
            if (horizontalDelta != 0) spellScrollX = Math.max(0, Math.min(maxSpellScrollX(spells), spellScrollX - horizontalDelta * 22));
            if (verticalDelta != 0) spellScrollY = Math.max(0, Math.min(maxSpellScrollY(spells), spellScrollY - verticalDelta * 18));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalDelta, verticalDelta);
    }

    /**
     * Blits the whole 16x16 texture after a translate and scale on the pose stack. The push/pop
     * pair keeps the transform from leaking into later draws.
     */
    private static void drawSpellIcon(GuiGraphics graphics, SpellDefinition spell, int x, int y, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0f);
        graphics.pose().scale(scale, scale, 1.0f);
        graphics.blit(spell.icon(), 0, 0, 0.0f, 0.0f, 16, 16, 16, 16);
        graphics.pose().popPose();
    }

    private void renderStatus(GuiGraphics graphics) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the status page is left empty.
        if (mc.player == null) return;
        int leftX = left + 18;
        int rightX = left + 205;
        int y = top + 48;
        // Rows are 18 px apart. The right column restarts at top + 48 and holds the spell
        // attributes and progression values.
        drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.health", format(mc.player.getHealth()) + " / " + format(mc.player.getMaxHealth()), "gui.dimensional_mana.source.health");
        y += 18; drawAttributeRow(graphics, leftX, y, "gui.dimensional_mana.status.attack", Attributes.ATTACK_DAMAGE);
        y += 18; drawAttributeRow(graphics, leftX, y, "gui.dimensional_mana.status.armor", Attributes.ARMOR);
        y += 18; drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.food", mc.player.getFoodData().getFoodLevel() + " / 20", "gui.dimensional_mana.source.food");
        y += 18; drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.mana", format(ClientManaState.mana()) + " / " + format(ClientManaState.maxMana()), "gui.dimensional_mana.source.mana");
        y += 18; drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.battle_qi", ClientManaState.battleQi() + " / " + ClientManaState.maxBattleQi(), "gui.dimensional_mana.source.battle_qi");
        y += 18; drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.affinity", String.format("%.3f", ClientProgressState.affinity()), "gui.dimensional_mana.source.affinity");
        y += 18; drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.concentration", String.format("%.2f", ClientProgressState.concentration()), "gui.dimensional_mana.source.concentration");
        y += 18; drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.exhaustion", ClientManaState.exhausted() ? Component.translatable("gui.dimensional_mana.yes").getString() : Component.translatable("gui.dimensional_mana.no").getString(), "gui.dimensional_mana.source.exhaustion");
        y += 18; drawStatusRow(graphics, leftX, y, "gui.dimensional_mana.status.daily_growth", ClientProgressState.dailyGrowths() + " / 4", "gui.dimensional_mana.source.daily_growth");
        y = top + 48;
        drawAttributeRow(graphics, rightX, y, "attribute.name.dimensional_mana.spell_power", SpellAttributes.SPELL_POWER);
        y += 18; drawAttributeRow(graphics, rightX, y, "attribute.name.dimensional_mana.spell_haste", SpellAttributes.SPELL_HASTE);
        y += 18; drawPercentAttributeRow(graphics, rightX, y, "attribute.name.dimensional_mana.spell_crit_chance", SpellAttributes.SPELL_CRIT_CHANCE);
        y += 18; drawPercentAttributeRow(graphics, rightX, y, "attribute.name.dimensional_mana.spell_crit_damage", SpellAttributes.SPELL_CRIT_DAMAGE);
        y += 18; drawPercentAttributeRow(graphics, rightX, y, "attribute.name.dimensional_mana.mana_cost_reduction", SpellAttributes.MANA_COST_REDUCTION);
        y += 18; drawPercentAttributeRow(graphics, rightX, y, "attribute.name.dimensional_mana.spell_resistance", SpellAttributes.SPELL_RESISTANCE);
        y += 18; drawStatusRow(graphics, rightX, y, "gui.dimensional_mana.status.magic_level", ClientProgressState.magicLevel() + " / 15", "gui.dimensional_mana.source.magic_level");
        y += 18; drawStatusRow(graphics, rightX, y, "gui.dimensional_mana.status.magic_xp", String.valueOf(ClientProgressState.magicExperience()), "gui.dimensional_mana.source.magic_xp");
        y += 18; drawStatusRow(graphics, rightX, y, "gui.dimensional_mana.status.skill_points", String.valueOf(ClientProgressState.skillPoints()), "gui.dimensional_mana.source.skill_points");
        y += 18; drawStatusRow(graphics, rightX, y, "gui.dimensional_mana.status.spent_points", String.valueOf(ClientProgressState.spentSkillPoints()), "gui.dimensional_mana.source.spent_points");
    }

    private void drawAttributeRow(GuiGraphics graphics, int x, int y, String label, Holder<Attribute> attribute) {
        // A missing player or attribute shows 0 for both the value and its base.
        AttributeInstance instance = minecraft.player == null ? null : minecraft.player.getAttribute(attribute);
        double value = instance == null ? 0.0 : instance.getValue();
        double base = instance == null ? 0.0 : instance.getBaseValue();
        // Attribute rows pass their label key as the source key too, so the last tooltip line
        // repeats the label.
        drawStatusRow(graphics, x, y, label, format(value), label, base, value);
    }

    private void drawPercentAttributeRow(GuiGraphics graphics, int x, int y, String label, Holder<Attribute> attribute) {
        AttributeInstance instance = minecraft.player == null ? null : minecraft.player.getAttribute(attribute);
        double value = instance == null ? 0.0 : instance.getValue();
        double base = instance == null ? 0.0 : instance.getBaseValue();
        // Fractions are shown as percentages with one decimal. For example, 0.125 becomes "12.5%".
        drawStatusRow(graphics, x, y, label, String.format("%.1f%%", value * 100.0), label, base, value);
    }

    /**
     * Two-line tooltip: the label, then the source text key.
     */
    private void drawStatusRow(GuiGraphics graphics, int x, int y, String label, String value, String source) {
        graphics.drawString(font, Component.translatable(label), x, y, 0xffcbc0e0, false);
        graphics.drawString(font, value, x + 112, y, 0xffffffff, false);
        hoverRows.add(new HoverRow(x, y - 2, 170, 14, List.of(
                Component.translatable(label).withStyle(ChatFormatting.LIGHT_PURPLE),
                Component.translatable(source).withStyle(ChatFormatting.GRAY)
        )));
    }

    /**
     * Four-line tooltip: the label, the base value, the modifier total and the source text key.
     */
    private void drawStatusRow(GuiGraphics graphics, int x, int y, String label, String value, String source, double base, double finalValue) {
        graphics.drawString(font, Component.translatable(label), x, y, 0xffcbc0e0, false);
        graphics.drawString(font, value, x + 112, y, 0xffffffff, false);
        hoverRows.add(new HoverRow(x, y - 2, 170, 14, List.of(
                Component.translatable(label).withStyle(ChatFormatting.LIGHT_PURPLE),
                Component.translatable("gui.dimensional_mana.source.attribute_base", format(base)).withStyle(ChatFormatting.GRAY),
                Component.translatable("gui.dimensional_mana.source.attribute_modifier", format(finalValue - base)).withStyle(ChatFormatting.AQUA),
                Component.translatable(source).withStyle(ChatFormatting.DARK_GRAY)
        )));
    }

    private static String format(double value) {
        // Whole numbers print without decimals and others with three. For example, 20.0 gives "20"
        // and 17.5 gives "17.500".
        return value == Math.rint(value) ? String.format("%.0f", value) : String.format("%.3f", value);
    }

    /**
     * The game keeps running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
    /**
     * A screen-space rectangle, with exclusive right and bottom edges, and the tooltip lines it
     * shows.
     */
    private record HoverRow(int x, int y, int width, int height, List<Component> tooltip) {}
}
