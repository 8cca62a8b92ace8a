/*
 * Provides a screen for painting a PlanProfile's grid of cells one layer at a time: biome, entity
 * filter, forced entities, structure filter or forced structures. Presses and drags on the canvas
 * are turned into cell coordinates through panCellX, panCellZ and zoom. They then go through
 * beginEdit or continueEdit to a brush line or a flood fill, and both end in applyLayerValue,
 * which checks blockingPaintCondition before it writes to the profile. The brush fields hold what
 * the next stroke writes, and sampleLayer copies a cell back into them. The footer buttons
 * validate the text fields and every forced rule, save through PlanRepository, and then either
 * apply the plan and return to the CreateWorldScreen or open PlanLibraryScreen.
 */
package cn.ixvemex.generated.generatedmod.client.screen;

import cn.ixvemex.generated.generatedmod.client.WorldCreationPlanController;
import cn.ixvemex.generated.generatedmod.data.FilterMode;
import cn.ixvemex.generated.generatedmod.data.PlanCell;
import cn.ixvemex.generated.generatedmod.data.PlanProfile;
import cn.ixvemex.generated.generatedmod.data.PlanRepository;
import cn.ixvemex.generated.generatedmod.text.ModText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Painting writes into the profile object as soon as a cell changes; PlanRepository.save runs only
 * from saveAndReturn, after syncFields and validateForcedRules have both passed.
 */
public final class PlanEditorScreen extends Screen {
    /**
     * Upper bound on the cells one flood fill may collect; fillLayer returns -1 as soon as it
     * holds one more than this, before any cell has changed, and beginEdit reports that as
     * fill_too_large.
     */
    private static final int MAX_FILL_CELLS = 100_000;

    /**
     * Screen that Save and apply returns to; its m_267748_() chain is also where biomeIds,
     * structureIds, biomeHolder and structureRegistry read their registries.
     */
    private final CreateWorldScreen createWorldScreen;
    /**
     * Edited in place by every brush, fill and erase, and by syncFields when saving.
     */
    private final PlanProfile profile;

    private EditBox nameBox;
    private EditBox radiusBox;
    private EditBox cellSizeBox;
    private EditBox transitionBox;
    private Button layerButton;
    private Button toolButton;
    private Button biomeButton;
    private Button ruleModeButton;
    private Button ruleListButton;
    private Button weightMinusButton;
    private Button weightPlusButton;
    private EditBox forceHeightBox;
    /**
     * Y of the row shared by forceHeightBox and ruleListButton, kept so the render pass can draw
     * the Y label beside the height box.
     */
    private int forceHeightY;

    /**
     * Decides which brush state is used, which selector openRuleSelector opens, which controls
     * refreshControlLabels switches on and how layerColor tints the canvas.
     */
    private Layer activeLayer = Layer.BIOME;
    private Tool activeTool = Tool.BRUSH;
    /**
     * Default brush biome; the constructor replaces it with the biome of the first cell that has
     * one.
     */
    private String brushBiome = "minecraft:plains";
    private FilterMode entityBrushMode = FilterMode.BLACKLIST;
    /**
     * Insertion-ordered selections; currentBrushValue copies them with Set.copyOf, so order never
     * affects the equality test in fillLayer.
     */
    private final Set<String> entityBrushEntries = new LinkedHashSet<>();
    private final Set<String> forcedEntityBrushEntries = new LinkedHashSet<>();
    /**
     * Forced weights start at 50 and move in steps of 5 through PlanProfile.clampForceWeight.
     */
    private int forcedEntityBrushWeight = 50;
    /**
     * Y level written with forced entity rules; the height box and syncForcedEntityHeight only
     * store values from -64 to 319.
     */
    private int forcedEntityBrushHeight = 64;
    private FilterMode structureBrushMode = FilterMode.BLACKLIST;
    private final Set<String> structureBrushEntries = new LinkedHashSet<>();
    private final Set<String> forcedStructureBrushEntries = new LinkedHashSet<>();
    private int forcedStructureBrushWeight = 50;
    /**
     * Brush radius in cells, kept between 0 and 16 by its two buttons; 0 paints exactly one cell.
     */
    private int brushRadius = 0;
    /**
     * Last cell pressed or dragged over inside the plan; drawn with a white outline and listed in
     * the info text.
     */
    private int selectedCellX;
    private int selectedCellZ;
    private boolean hasSelectedCell;
    /**
     * End of the previous brush step, so the next drag step can paint a line from it and leave no
     * gaps when the mouse skips cells; cleared on each press, release, layer change and tool
     * change.
     */
    private int lastStrokeCellX;
    private int lastStrokeCellZ;
    private boolean hasLastStroke;
    /**
     * Fractional cell coordinate shown at the canvas centre; mouseCellX and renderCanvas both
     * measure from it.
     */
    private double panCellX;
    private double panCellZ;
    /**
     * Pixels per cell side; at the default 10 each cell is a 10 by 10 block of pixels.
     */
    private double zoom = 10.0D;
    /**
     * Canvas rectangle computed in m_7856_ and used for hit tests, cell mapping and drawing.
     */
    private int canvasX;
    private int canvasY;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Number of distinct cells whose paint was refused during the current brush line or fill.
     */
    private int rejectedCells;
    /**
     * Packed coordinates of refused cells; overlapping brush stamps along one line hit the same
     * cell several times, and this set makes each cell count once.
     */
    private final Set<Long> rejectedCellKeys = new HashSet<>();
    /**
     * Last blocking error or native warning raised during the current operation; an empty string
     * means none.
     */
    private String conditionWarning = "";
    /**
     * Message shown at the bottom of the screen, wrapped to at most two lines.
     */
    private String status = ModText.text("editor.status.ready");

    /**
     * Takes the profile to edit and the screen to return to, and seeds the biome brush and forced
     * entity height from the first cells that carry those values.
     */
    public PlanEditorScreen(CreateWorldScreen createWorldScreen, PlanProfile profile) {
        super(ModText.component("editor.title"));
        this.createWorldScreen = createWorldScreen;
        this.profile = profile;
        // Stops at the first cell with a biome; with none, the brush stays on minecraft:plains.
        for (PlanCell cell : profile.cells) {
            if (cell.hasBiome()) {
                this.brushBiome = cell.biome;
                break;
            }
        }
        // Same idea for the height: the first forced entity cell decides it, otherwise 64 stays.
        for (PlanCell cell : profile.cells) {
            if (cell.hasForcedEntityRule()) {
                this.forcedEntityBrushHeight = cell.forcedEntityHeight;
                break;
            }
        }
    }

    /**
     * Lays out the header fields, the side panel and the footer from f_96543_ and f_96544_. For
     * f_96543_ = 600 the panel is 200 wide, the canvas 370, panelX 390 and buttonWidth 200.
     */
    @Override
    protected void m_7856_() {
        // A third of f_96543_, kept between 176 and 226.
        int panelWidth = Math.min(226, Math.max(176, this.f_96543_ / 3));
        this.canvasX = 10;
        this.canvasY = 60;
        this.canvasWidth = Math.max(96, this.f_96543_ - panelWidth - 30);
        // Canvas starts at y 60 and leaves 34 px below for the status text and footer buttons.
        this.canvasHeight = Math.max(80, this.f_96544_ - 94);
        int panelX = this.canvasX + this.canvasWidth + 10;
        int fieldY = 26;
        int nameWidth = Math.min(176, Math.max(70, this.f_96543_ / 5));
        // Numeric fields shrink from 66 to 48 px when f_96543_ is under 520.
        int numericWidth = this.f_96543_ < 520 ? 48 : 66;
        this.nameBox = new EditBox(this.f_96547_, 42, fieldY, nameWidth, 20, ModText.component("editor.field.name"));
        this.nameBox.m_94199_(48);
        this.nameBox.m_94144_(this.profile.name);
        this.m_142416_(this.nameBox);

        // Each field sits 36 px after the previous one, so the labels the render pass draws 32 px
        // left of each box have room.
        int radiusX = this.nameBox.m_252754_() + this.nameBox.m_5711_() + 36;
        this.radiusBox = new EditBox(this.f_96547_, radiusX, fieldY, numericWidth, 20, ModText.component("editor.field.radius"));
        this.radiusBox.m_94199_(8);
        // Digits only, but an empty value is allowed so the user can clear it; syncFields then
        // rejects the empty field with the numeric-field error.
        this.radiusBox.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.radiusBox.m_94144_(Integer.toString(this.profile.radius));
        this.m_142416_(this.radiusBox);

        int cellX = radiusX + this.radiusBox.m_5711_() + 36;
        this.cellSizeBox = new EditBox(this.f_96547_, cellX, fieldY, numericWidth, 20, ModText.component("editor.field.cell_size"));
        this.cellSizeBox.m_94199_(4);
        this.cellSizeBox.m_94153_(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.cellSizeBox.m_94144_(Integer.toString(this.profile.cellSize));
        this.m_142416_(this.cellSizeBox);

        int transitionX = cellX + this.cellSizeBox.m_5711_() + 40;
        this.transitionBox = new EditBox(this.f_96547_,
                transitionX, fieldY, this.f_96543_ < 520 ? 42 : 54, 20,
                ModText.component("editor.field.transition"));
        this.transitionBox.m_94199_(5);
        // Accepts at most two digits, an optional point and at most two decimals, such as "1.25",
        // "12." or ".5"; "123" is refused.
        this.transitionBox.m_94153_(value -> value.isEmpty() || value.matches("\\d{0,2}(\\.\\d{0,2})?"));
        this.transitionBox.m_94144_(formatScale(this.profile.transitionScale));
        this.m_142416_(this.transitionBox);

        int buttonWidth = Math.max(150, this.f_96543_ - panelX - 10);
        // Two buttons side by side with a 4 px gap; for buttonWidth 200 both halves are 98 wide.
        int halfWidth = (buttonWidth - 4) / 2;
        int y = this.canvasY;
        this.layerButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.cycleLayer())
                .m_252987_(panelX, y, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("editor.tooltip.layers")))
                .m_253136_());
        y += 24;
        this.toolButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.cycleTool())
                .m_252987_(panelX, y, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("editor.tooltip.tools")))
                .m_253136_());
        y += 24;
        // The biome button, the rule mode button and the two weight buttons all sit on this same
        // row; refreshControlLabels switches on only the ones for the active layer.
        this.biomeButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.openBiomeSelector())
                .m_252987_(panelX, y, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("editor.tooltip.biomes")))
                .m_253136_());
        this.ruleModeButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.cycleRuleMode())
                .m_252987_(panelX, y, buttonWidth, 20).m_253136_());
        this.weightMinusButton = this.m_142416_(Button.m_253074_(Component.m_237119_(),
                button -> this.adjustForceWeight(-5)).m_252987_(panelX, y, halfWidth, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("editor.tooltip.weight_down"))).m_253136_());
        this.weightPlusButton = this.m_142416_(Button.m_253074_(Component.m_237119_(),
                button -> this.adjustForceWeight(5)).m_252987_(panelX + halfWidth + 4, y,
                buttonWidth - halfWidth - 4, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("editor.tooltip.weight_up"))).m_253136_());
        y += 24;
        // The height box and the rule list button share this row.
        this.forceHeightY = y;
        this.forceHeightBox = new EditBox(this.f_96547_, panelX + 18, y, 44, 20,
                ModText.component("editor.field.force_height"));
        this.forceHeightBox.m_94199_(4);
        // Allows "-" alone and up to three digits with an optional minus sign, so partial input
        // such as "-6" can be typed on the way to "-64".
        this.forceHeightBox.m_94153_(value -> value.isEmpty() || value.equals("-")
                || value.matches("-?\\d{0,3}"));
        this.forceHeightBox.m_94144_(Integer.toString(this.forcedEntityBrushHeight));
        // Stores the value only when it parses and lies in -64..319; anything else leaves the
        // previous height and is reported by syncForcedEntityHeight when painting, so typing "400"
        // keeps the old height until a paint shows the range error.
        this.forceHeightBox.m_94151_(value -> {
            try {
                int height = Integer.parseInt(value);
                if (height >= -64 && height <= 319) {
                    this.forcedEntityBrushHeight = height;
                }
            } catch (NumberFormatException ignored) {
                // Invalid input is reported when painting.
            }
        });
        this.forceHeightBox.m_257544_(Tooltip.m_257550_(ModText.component("editor.tooltip.force_height")));
        this.m_142416_(this.forceHeightBox);
        // For the forced entity layer refreshControlLabels moves this button 66 px right and
        // narrows it, so it does not cover the height box, which spans panelX + 18 to panelX + 62.
        this.ruleListButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> this.openRuleSelector())
                .m_252987_(panelX, y, buttonWidth, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("editor.tooltip.registry")))
                .m_253136_());
        y += 28;
        this.m_142416_(Button.m_253074_(ModText.component("editor.button.brush_radius_down"), button -> {
            // Radius never drops below 0.
            this.brushRadius = Math.max(0, this.brushRadius - 1);
            this.refreshControlLabels();
        }).m_252987_(panelX, y, halfWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.component("editor.button.brush_radius_up"), button -> {
            // Radius never rises above 16.
            this.brushRadius = Math.min(16, this.brushRadius + 1);
            this.refreshControlLabels();
        }).m_252987_(panelX + halfWidth + 4, y, buttonWidth - halfWidth - 4, 20).m_253136_());
        y += 24;
        // Three buttons with two 4 px gaps; the last one takes any remainder so the row ends flush
        // with buttonWidth.
        int thirdWidth = (buttonWidth - 8) / 3;
        this.m_142416_(Button.m_253074_(ModText.component("editor.button.zoom_out"), button -> this.zoomAtCenter(0.80D))
                .m_252987_(panelX, y, thirdWidth, 20).m_253136_());
        // Puts the origin back at the canvas centre without changing zoom.
        this.m_142416_(Button.m_253074_(ModText.component("editor.button.center"), button -> {
            this.panCellX = 0.0D;
            this.panCellZ = 0.0D;
        }).m_252987_(panelX + thirdWidth + 4, y, thirdWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.component("editor.button.zoom_in"), button -> this.zoomAtCenter(1.25D))
                .m_252987_(panelX + (thirdWidth + 4) * 2, y, buttonWidth - thirdWidth * 2 - 8, 20).m_253136_());
        // Called only after every control it touches has been created.
        this.refreshControlLabels();

        int footerY = this.f_96544_ - 26;
        // Each footer button is a third of the width less margins, at least 66 px; Cancel
        // stretches to the right edge with a minimum of 60.
        int footerWidth = Math.max(66, (this.f_96543_ - 28) / 3);
        this.m_142416_(Button.m_253074_(ModText.component("button.save"), button -> this.saveAndReturn(false))
                .m_252987_(10, footerY, footerWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.component("button.save_and_apply"), button -> this.saveAndReturn(true))
                .m_252987_(14 + footerWidth, footerY, footerWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.component("button.cancel"), button -> this.returnToLibrary())
                .m_252987_(18 + footerWidth * 2, footerY, Math.max(60, this.f_96543_ - (18 + footerWidth * 2) - 10), 20).m_253136_());
    }

    /**
     * Moves to the next layer in the order Layer.next defines and resets the stroke anchor, so the
     * next drag does not draw a line from a point painted on another layer.
     */
    private void cycleLayer() {
        this.activeLayer = this.activeLayer.next();
        this.hasLastStroke = false;
        this.status = ModText.text("editor.status.layer_changed", this.activeLayer.component());
        this.refreshControlLabels();
    }

    /**
     * Toggles between brush and fill; the stroke anchor is cleared for the same reason as in
     * cycleLayer.
     */
    private void cycleTool() {
        this.activeTool = this.activeTool == Tool.BRUSH ? Tool.FILL : Tool.BRUSH;
        this.hasLastStroke = false;
        this.status = ModText.text(this.activeTool == Tool.BRUSH
                ? "editor.status.brush_selected" : "editor.status.fill_selected");
        this.refreshControlLabels();
    }

    /**
     * Only the entity and structure filter layers have a mode; on other layers it just refreshes
     * the labels.
     */
    private void cycleRuleMode() {
        if (this.activeLayer == Layer.ENTITY) {
            this.entityBrushMode = this.entityBrushMode == FilterMode.BLACKLIST
                    ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
        } else if (this.activeLayer == Layer.STRUCTURE) {
            this.structureBrushMode = this.structureBrushMode == FilterMode.BLACKLIST
                    ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
        }
        this.refreshControlLabels();
    }

    /**
     * Changes only the weight of the active forced layer; on other layers nothing but the labels
     * changes.
     */
    private void adjustForceWeight(int delta) {
        if (this.activeLayer == Layer.FORCED_ENTITY) {
            this.forcedEntityBrushWeight = PlanProfile.clampForceWeight(this.forcedEntityBrushWeight + delta);
            this.status = ModText.text("editor.status.entity_weight", this.forcedEntityBrushWeight);
        } else if (this.activeLayer == Layer.FORCED_STRUCTURE) {
            this.forcedStructureBrushWeight = PlanProfile.clampForceWeight(this.forcedStructureBrushWeight + delta);
            this.status = ModText.text("editor.status.structure_weight", this.forcedStructureBrushWeight);
        }
        this.refreshControlLabels();
    }

    /**
     * Re-reads the height box when painting on the forced entity layer and returns an error text,
     * or an empty string on success or on any other layer. It uses the same -64..319 range as the
     * box responder, so " 70 " is stripped and stored while "abc" gives the invalid-height error.
     */
    private String syncForcedEntityHeight() {
        if (this.activeLayer != Layer.FORCED_ENTITY) {
            return "";
        }
        String value = this.forceHeightBox.m_94155_().strip();
        try {
            int height = Integer.parseInt(value);
            if (height < -64 || height > 319) {
                return ModText.text("editor.error.force_height_range", -64, 319);
            }
            this.forcedEntityBrushHeight = height;
            return "";
        } catch (NumberFormatException exception) {
            return ModText.text("editor.error.force_height_invalid");
        }
    }

    /**
     * Opens the selector with the current brush biome as the initial selection; a non-empty result
     * makes its first element the new brush, an empty one leaves the brush as it was.
     */
    private void openBiomeSelector() {
        this.f_96541_.m_91152_(new RegistrySelectionScreen(this,
                ModText.component("editor.selector.biome"), this.biomeIds(), Set.of(this.brushBiome), true,
                selected -> {
                    if (!selected.isEmpty()) {
                        this.brushBiome = selected.iterator().next();
                        this.refreshControlLabels();
                    }
                }));
    }

    /**
     * Each case opens the selector over entity or structure ids and, on confirm, replaces the
     * matching brush set's contents with the selection; the biome layer opens nothing here.
     */
    private void openRuleSelector() {
        switch (this.activeLayer) {
            case ENTITY -> this.f_96541_.m_91152_(new RegistrySelectionScreen(this,
                    ModText.component("editor.selector.entity_rules"), this.entityIds(), this.entityBrushEntries,
                    false, selected -> {
                        // The brush sets are final, so the selection is copied into the same set
                        // object rather than replacing it.
                        this.entityBrushEntries.clear();
                        this.entityBrushEntries.addAll(selected);
                        this.refreshControlLabels();
                    }));
            case FORCED_ENTITY -> this.f_96541_.m_91152_(new RegistrySelectionScreen(this,
                    ModText.component("editor.selector.forced_entities"), this.entityIds(),
                    this.forcedEntityBrushEntries, false, selected -> {
                        this.forcedEntityBrushEntries.clear();
                        this.forcedEntityBrushEntries.addAll(selected);
                        this.refreshControlLabels();
                    }));
            case STRUCTURE -> this.f_96541_.m_91152_(new RegistrySelectionScreen(this,
                    ModText.component("editor.selector.structure_rules"), this.structureIds(), this.structureBrushEntries,
                    false, selected -> {
                        this.structureBrushEntries.clear();
                        this.structureBrushEntries.addAll(selected);
                        this.refreshControlLabels();
                    }));
            case FORCED_STRUCTURE -> this.f_96541_.m_91152_(new RegistrySelectionScreen(this,
                    ModText.component("editor.selector.forced_structures"), this.structureIds(),
                    this.forcedStructureBrushEntries, false, selected -> {
                        this.forcedStructureBrushEntries.clear();
                        this.forcedStructureBrushEntries.addAll(selected);
                        this.refreshControlLabels();
                    }));
            default -> {
            }
        }
    }

    /**
     * Refreshes labels and the f_93624_ flags on controls that share rows so that only the set for
     * the active layer is switched on.
     */
    private void refreshControlLabels() {
        // Returns early until m_7856_ has created the buttons, since every later statement
        // dereferences them.
        if (this.layerButton == null) {
            return;
        }
        boolean filterLayer = this.activeLayer == Layer.ENTITY || this.activeLayer == Layer.STRUCTURE;
        boolean forcedLayer = this.activeLayer == Layer.FORCED_ENTITY || this.activeLayer == Layer.FORCED_STRUCTURE;
        this.layerButton.m_93666_(ModText.component("editor.layer", this.activeLayer.component()));
        this.toolButton.m_93666_(ModText.component("editor.tool", this.activeTool.component()));
        this.biomeButton.f_93624_ = this.activeLayer == Layer.BIOME;
        this.ruleModeButton.f_93624_ = filterLayer;
        // Every layer except biome uses the rule list button.
        this.ruleListButton.f_93624_ = this.activeLayer != Layer.BIOME;
        this.weightMinusButton.f_93624_ = forcedLayer;
        this.weightPlusButton.f_93624_ = forcedLayer;
        this.forceHeightBox.f_93624_ = this.activeLayer == Layer.FORCED_ENTITY;
        // Makes room on the shared row for the height box, keeping the button at least 60 px wide.
        if (this.activeLayer == Layer.FORCED_ENTITY) {
            int listX = this.layerButton.m_252754_() + 66;
            this.ruleListButton.m_252865_(listX);
            this.ruleListButton.m_93674_(Math.max(60, this.layerButton.m_5711_() - 66));
        } else {
            this.ruleListButton.m_252865_(this.layerButton.m_252754_());
            this.ruleListButton.m_93674_(this.layerButton.m_5711_());
        }
        this.biomeButton.m_93666_(this.biomeLabel());
        switch (this.activeLayer) {
            case ENTITY -> {
                this.ruleModeButton.m_93666_(ModText.component("editor.rule_mode",
                        Component.m_237115_(this.entityBrushMode.translationKey())));
                this.ruleListButton.m_93666_(ModText.component("editor.list.entity",
                        this.entityBrushEntries.size()));
            }
            case FORCED_ENTITY -> {
                this.weightMinusButton.m_93666_(ModText.component("editor.weight_down", this.forcedEntityBrushWeight));
                this.weightPlusButton.m_93666_(ModText.component("editor.weight_up", this.forcedEntityBrushWeight));
                this.ruleListButton.m_93666_(ModText.component("editor.list.forced_entities",
                        this.forcedEntityBrushEntries.size()));
            }
            case STRUCTURE -> {
                this.ruleModeButton.m_93666_(ModText.component("editor.rule_mode",
                        Component.m_237115_(this.structureBrushMode.translationKey())));
                this.ruleListButton.m_93666_(ModText.component("editor.list.structure",
                        this.structureBrushEntries.size()));
            }
            case FORCED_STRUCTURE -> {
                this.weightMinusButton.m_93666_(ModText.component("editor.weight_down", this.forcedStructureBrushWeight));
                this.weightPlusButton.m_93666_(ModText.component("editor.weight_up", this.forcedStructureBrushWeight));
                this.ruleListButton.m_93666_(ModText.component("editor.list.forced_structures",
                        this.forcedStructureBrushEntries.size()));
            }
            default -> {
            }
        }
    }

    /**
     * Ids longer than 24 characters are cut to 23 plus an ellipsis, so the label text stays at 24
     * characters.
     */
    private Component biomeLabel() {
        String id = this.brushBiome.length() > 24 ? this.brushBiome.substring(0, 23) + "…" : this.brushBiome;
        return ModText.component("editor.biome_brush", id);
    }

    /**
     * Sorted biome ids as strings, read from the registry reached through the CreateWorldScreen.
     */
    private Collection<String> biomeIds() {
        Registry<Biome> biomes = this.createWorldScreen.m_267748_().m_267573_().m_246480_()
                .m_175515_(Registries.f_256952_);
        return biomes.m_6566_().stream().map(ResourceLocation::toString).sorted().toList();
    }

    private Collection<String> structureIds() {
        Registry<Structure> structures = this.createWorldScreen.m_267748_().m_267573_().m_246480_()
                .m_175515_(Registries.f_256944_);
        return structures.m_6566_().stream().map(ResourceLocation::toString).sorted().toList();
    }

    /**
     * Entity ids offered as rules: types whose category is not MISC and whose m_20654_() is true,
     * sorted. blockingPaintCondition and validateForcedRules apply the same test, so a change here
     * should be matched there.
     */
    private Collection<String> entityIds() {
        return ForgeRegistries.ENTITY_TYPES.getValues().stream()
                .filter(type -> type.m_20674_() != MobCategory.MISC && type.m_20654_())
                .map(ForgeRegistries.ENTITY_TYPES::getKey)
                .filter(Objects::nonNull)
                .map(ResourceLocation::toString)
                .sorted()
                .toList();
    }

    /**
     * Returns an error text when the current brush may not be painted, else an empty string. The
     * result depends on the active layer and the brush fields: a forced entity brush needs a valid
     * height, at least one entry and only entity types that pass the entityIds test; a forced
     * structure brush needs entries that all resolve; a biome brush needs a biome the registry
     * holds.
     */
    private String blockingPaintCondition(int x, int z) {
        if (this.activeLayer == Layer.FORCED_ENTITY) {
            String heightError = this.syncForcedEntityHeight();
            if (!heightError.isEmpty()) {
                return heightError;
            }
            if (this.forcedEntityBrushEntries.isEmpty()) {
                return ModText.text("editor.error.no_forced_entities");
            }
            // Reports the first entry that does not resolve or fails the category and m_20654_
            // test.
            for (String id : this.forcedEntityBrushEntries) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                EntityType<?> type = location == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(location);
                if (type == null || type.m_20674_() == MobCategory.MISC || !type.m_20654_()) {
                    return ModText.text("editor.error.entity_invalid", id);
                }
            }
        }
        if (this.activeLayer == Layer.FORCED_STRUCTURE) {
            if (this.forcedStructureBrushEntries.isEmpty()) {
                return ModText.text("editor.error.no_forced_structures");
            }
            // Structures are looked up in the registry of the world being created, the same one
            // structureIds lists.
            Registry<Structure> structures = this.structureRegistry();
            for (String id : this.forcedStructureBrushEntries) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                Structure structure = location == null ? null : structures.m_7745_(location);
                if (structure == null) {
                    return ModText.text("editor.error.structure_invalid", id);
                }
            }
        }
        if (this.activeLayer == Layer.BIOME) {
            Holder<Biome> biome = this.biomeHolder(this.brushBiome);
            if (biome == null) {
                return ModText.text("editor.error.biome_invalid", this.brushBiome);
            }
        }
        return "";
    }

    /**
     * After a forced entity paint, sets conditionWarning when the cell has no biome or when one of
     * its forced entities is not in that biome's spawn list; the paint itself stays.
     */
    private void noteForcedEntityConditions(int x, int z) {
        PlanCell cell = this.profile.getCell(x, z);
        if (cell == null || !cell.hasForcedEntityRule()) {
            return;
        }
        Holder<Biome> biome = this.cellBiomeHolder(x, z);
        if (biome == null) {
            this.conditionWarning = ModText.text("editor.warning.entity_no_biome", x, z);
            return;
        }
        // Ids that do not resolve are skipped here; the first resolved type the biome does not
        // list gives the warning and ends the loop.
        for (String id : cell.forcedEntities) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            EntityType<?> type = location == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(location);
            if (type != null && !biomeListsEntity(biome, type)) {
                this.conditionWarning = ModText.text("editor.warning.entity_not_native", x, z, id);
                return;
            }
        }
    }

    /**
     * Structure version of the check above: warns when the cell has no biome or a forced
     * structure's m_226559_() test fails for that biome, without undoing the paint.
     */
    private void noteForcedStructureConditions(int x, int z) {
        PlanCell cell = this.profile.getCell(x, z);
        if (cell == null || !cell.hasForcedStructureRule()) {
            return;
        }
        Holder<Biome> biome = this.cellBiomeHolder(x, z);
        if (biome == null) {
            this.conditionWarning = ModText.text("editor.warning.structure_no_biome", x, z);
            return;
        }
        Registry<Structure> structures = this.structureRegistry();
        for (String id : cell.forcedStructures) {
            ResourceLocation location = ResourceLocation.m_135820_(id);
            Structure structure = location == null ? null : structures.m_7745_(location);
            if (structure != null && !structure.m_226559_().m_203333_(biome)) {
                this.conditionWarning = ModText.text("editor.warning.structure_not_native", x, z, id);
                return;
            }
        }
    }

    /**
     * Walks the entries that m_151798_ yields for the entity type's own category in the biome's
     * modifiable info and returns true on the first whose f_48404_ is the same EntityType
     * instance.
     */
    private static boolean biomeListsEntity(Holder<Biome> biome, EntityType<?> entityType) {
        MobSpawnSettings settings = biome.m_203334_().modifiableBiomeInfo().get().mobSpawnSettings();
        for (MobSpawnSettings.SpawnerData data : settings.m_151798_(entityType.m_20674_()).m_146338_()) {
            if (data.f_48404_ == entityType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the cell is missing, has no biome, or its biome id does not resolve.
     */
    private Holder<Biome> cellBiomeHolder(int x, int z) {
        PlanCell cell = this.profile.getCell(x, z);
        return cell == null || !cell.hasBiome() ? null : this.biomeHolder(cell.biome);
    }

    /**
     * Null when the id does not parse into a ResourceLocation or the biome registry has no entry
     * under that key.
     */
    private Holder<Biome> biomeHolder(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return null;
        }
        Registry<Biome> biomes = this.createWorldScreen.m_267748_().m_267573_().m_246480_()
                .m_175515_(Registries.f_256952_);
        return biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, location)).orElse(null);
    }

    private Registry<Structure> structureRegistry() {
        return this.createWorldScreen.m_267748_().m_267573_().m_246480_()
                .m_175515_(Registries.f_256944_);
    }

    /**
     * Runs on save over every cell of the profile, including cells not painted in this session,
     * with the same entity test as blockingPaintCondition; the first bad id writes its cell
     * coordinates into status and returns false.
     */
    private boolean validateForcedRules() {
        Registry<Structure> structures = this.structureRegistry();
        for (PlanCell cell : this.profile.cells) {
            for (String id : cell.forcedEntities) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                EntityType<?> type = location == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(location);
                if (type == null || type.m_20674_() == MobCategory.MISC || !type.m_20654_()) {
                    this.status = ModText.text("editor.error.forced_entity_invalid", cell.x, cell.z, id);
                    return false;
                }
            }
            for (String id : cell.forcedStructures) {
                ResourceLocation location = ResourceLocation.m_135820_(id);
                Structure structure = location == null ? null : structures.m_7745_(location);
                if (structure == null) {
                    this.status = ModText.text("editor.error.forced_structure_invalid", cell.x, cell.z, id);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Validates the header fields and copies them into the profile. Each failure sets status and
     * returns false with the profile untouched; only after all checks pass are the four fields
     * written and normalize called.
     */
    private boolean syncFields() {
        String name = this.nameBox.m_94155_().strip();
        // Checked before the numbers, so a blank name is reported even when the numeric fields are
        // also bad.
        if (name.isEmpty()) {
            this.status = ModText.text("editor.error.name_empty");
            return false;
        }
        // An empty numeric field or a bare "." in the transition box fails to parse and lands in
        // the catch below.
        try {
            int radius = Integer.parseInt(this.radiusBox.m_94155_());
            int cellSize = Integer.parseInt(this.cellSizeBox.m_94155_());
            float transitionScale = Float.parseFloat(this.transitionBox.m_94155_());
            // Radius in blocks must be 16..29,000,000, cell size 4..4096, and transition scale
            // 0..8.
            if (radius < 16 || radius > 29_000_000) {
                this.status = ModText.text("editor.error.radius_range", 16, 29_000_000);
                return false;
            }
            if (cellSize < 4 || cellSize > 4096) {
                this.status = ModText.text("editor.error.cell_size_range", 4, 4096);
                return false;
            }
            if (transitionScale < 0.0F || transitionScale > 8.0F) {
                this.status = ModText.text("editor.error.transition_range");
                return false;
            }
            this.profile.name = name;
            this.profile.radius = radius;
            this.profile.cellSize = cellSize;
            this.profile.transitionScale = transitionScale;
            this.profile.normalize();
            return true;
        } catch (NumberFormatException exception) {
            this.status = ModText.text("editor.error.numeric_fields");
            return false;
        }
    }

    /**
     * Saves, then either applies the plan and goes back to world creation or opens the library.
     * The && stops at the first failing step, so nothing is saved while a field or forced rule is
     * invalid.
     */
    private void saveAndReturn(boolean apply) {
        if (!this.syncFields() || !this.validateForcedRules()) {
            return;
        }
        if (!PlanRepository.save(this.profile)) {
            this.status = ModText.text("editor.status.save_failed");
            return;
        }
        if (apply) {
            // When apply fails, the profile has already been saved; the screen stays open with the
            // world-type message.
            if (!WorldCreationPlanController.apply(this.createWorldScreen.m_267748_(), this.profile)) {
                this.status = ModText.text("editor.status.apply_wrong_world_type");
                return;
            }
            this.f_96541_.m_91152_(this.createWorldScreen);
        } else {
            this.returnToLibrary();
        }
    }

    /**
     * Leaves without saving; used by Save, by Cancel and by m_7379_.
     */
    private void returnToLibrary() {
        this.f_96541_.m_91152_(new PlanLibraryScreen(this.createWorldScreen));
    }

    /**
     * Keeps panCellX and panCellZ, so the cell at the canvas centre stays put. Factors 0.80 and
     * 1.25 undo each other, and the product goes through Mth.m_14008_ with bounds 1.50 and 48.0.
     */
    private void zoomAtCenter(double factor) {
        this.zoom = Mth.m_14008_(this.zoom * factor, 1.50D, 48.0D);
    }

    /**
     * Half-open test: the right and bottom edge pixels belong to the frame, not to the canvas.
     */
    private boolean insideCanvas(double mouseX, double mouseY) {
        return mouseX >= this.canvasX && mouseX < this.canvasX + this.canvasWidth
                && mouseY >= this.canvasY && mouseY < this.canvasY + this.canvasHeight;
    }

    /**
     * Offset from the canvas centre in pixels divided by zoom, added to the pan. With canvasX 10
     * and width 370 the centre is 195; mouseX 220 at zoom 10 and pan 0 gives 2.5 before
     * Mth.m_14107_ turns it into a cell index.
     */
    private int mouseCellX(double mouseX) {
        return Mth.m_14107_(this.panCellX + (mouseX - (this.canvasX + this.canvasWidth / 2.0D)) / this.zoom);
    }

    private int mouseCellZ(double mouseY) {
        return Mth.m_14107_(this.panCellZ + (mouseY - (this.canvasY + this.canvasHeight / 2.0D)) / this.zoom);
    }

    /**
     * Starts an edit at the pressed cell: presses outside the plan only set a status, button 0
     * while Screen.m_96638_() is true samples, the fill tool fills once, and the brush paints and
     * anchors the stroke.
     */
    private void beginEdit(double mouseX, double mouseY, int button) {
        int cellX = this.mouseCellX(mouseX);
        int cellZ = this.mouseCellZ(mouseY);
        // Cells outside the plan neither change the selection nor start a stroke.
        if (!this.profile.containsCell(cellX, cellZ)) {
            this.status = ModText.text("editor.status.outside_radius");
            return;
        }
        this.selectedCellX = cellX;
        this.selectedCellZ = cellZ;
        this.hasSelectedCell = true;
        // Sampling is checked before the tool, so it works with both brush and fill.
        if (button == 0 && Screen.m_96638_()) {
            this.sampleLayer(cellX, cellZ);
            return;
        }
        if (this.activeTool == Tool.FILL) {
            // A right press erases, and erasing never needs the paint checks, so only button 0 is
            // checked up front; a failing brush stops the fill before any cell is visited.
            if (button == 0) {
                String error = this.blockingPaintCondition(cellX, cellZ);
                if (!error.isEmpty()) {
                    this.status = error;
                    return;
                }
            }
            // Counters and warning are reset here because fillLayer adds to them but does not
            // clear them.
            this.rejectedCells = 0;
            this.rejectedCellKeys.clear();
            this.conditionWarning = "";
            int changed = this.fillLayer(cellX, cellZ, button == 1);
            // Status priority: too-large fill, then refused cells with the last error, then a
            // native warning, then a plain count; 0 changed cells gives the unchanged message.
            if (changed < 0) {
                this.status = ModText.text("editor.status.fill_too_large", MAX_FILL_CELLS);
            } else if (this.rejectedCells > 0) {
                this.status = ModText.text("editor.status.fill_rejected",
                        this.conditionWarning, this.rejectedCells, changed);
            } else if (!this.conditionWarning.isEmpty()) {
                this.status = ModText.text(button == 1
                                ? "editor.status.erased_with_warning"
                                : "editor.status.filled_with_warning",
                        changed, this.conditionWarning);
            } else {
                this.status = changed == 0
                        ? ModText.text("editor.status.fill_unchanged")
                        : ModText.text(button == 1
                                ? "editor.status.erased" : "editor.status.filled", changed);
            }
            return;
        }
        // hasLastStroke is false after every press, so this paints the single stamp at the pressed
        // cell.
        this.applyBrushLine(cellX, cellZ, button == 1);
        this.lastStrokeCellX = cellX;
        this.lastStrokeCellZ = cellZ;
        this.hasLastStroke = true;
    }

    /**
     * Continues a brush stroke while dragging; fill and sampling act only on press, so they return
     * here, as do cells outside the plan.
     */
    private void continueEdit(double mouseX, double mouseY, int button) {
        if (this.activeTool != Tool.BRUSH || Screen.m_96638_()) {
            return;
        }
        int cellX = this.mouseCellX(mouseX);
        int cellZ = this.mouseCellZ(mouseY);
        if (!this.profile.containsCell(cellX, cellZ)) {
            return;
        }
        this.selectedCellX = cellX;
        this.selectedCellZ = cellZ;
        this.hasSelectedCell = true;
        this.applyBrushLine(cellX, cellZ, button == 1);
        this.lastStrokeCellX = cellX;
        this.lastStrokeCellZ = cellZ;
        this.hasLastStroke = true;
    }

    /**
     * Stamps the brush along the line from the previous stroke cell to this one, then sets status
     * from what happened during this call alone.
     */
    private void applyBrushLine(int cellX, int cellZ, boolean erase) {
        this.rejectedCells = 0;
        this.rejectedCellKeys.clear();
        this.conditionWarning = "";
        int fromX = this.hasLastStroke ? this.lastStrokeCellX : cellX;
        int fromZ = this.hasLastStroke ? this.lastStrokeCellZ : cellZ;
        // The longer axis decides the step count: from (0,0) to (3,1) there are 3 steps, amount
        // takes 0, 1/3, 2/3 and 1, and the rounded centres are passed to applyBrushAt.
        int steps = Math.max(Math.abs(cellX - fromX), Math.abs(cellZ - fromZ));
        for (int step = 0; step <= steps; step++) {
            // Avoids dividing by zero when the start and end cells are the same.
            double amount = steps == 0 ? 0.0D : step / (double) steps;
            int centerX = (int) Math.round(Mth.m_14139_(amount, fromX, cellX));
            int centerZ = (int) Math.round(Mth.m_14139_(amount, fromZ, cellZ));
            this.applyBrushAt(centerX, centerZ, erase);
        }
        // Refused cells take precedence over a native warning, which takes precedence over the
        // plain painted or erased message.
        if (this.rejectedCells > 0) {
            this.status = ModText.text("editor.status.brush_rejected",
                    this.conditionWarning, this.rejectedCells);
        } else if (!this.conditionWarning.isEmpty()) {
            this.status = this.conditionWarning;
        } else {
            this.status = ModText.text(erase
                    ? "editor.status.layer_erased" : "editor.status.layer_painted",
                    this.activeLayer.component());
        }
    }

    /**
     * Applies the brush to a disc of cells around the centre. With radius 2, the cells with dx² +
     * dz² ≤ 4 make 13: five on dz for dx = 0, three each for dx = ±1, and one each for dx = ±2.
     */
    private void applyBrushAt(int centerX, int centerZ, boolean erase) {
        for (int dx = -this.brushRadius; dx <= this.brushRadius; dx++) {
            for (int dz = -this.brushRadius; dz <= this.brushRadius; dz++) {
                // At radius 0 the test is skipped; the loops then run only for dx = dz = 0.
                if (this.brushRadius > 0 && dx * dx + dz * dz > this.brushRadius * this.brushRadius) {
                    continue;
                }
                int targetX = centerX + dx;
                int targetZ = centerZ + dz;
                // Short-circuit order matters: cells outside the plan are neither painted nor
                // counted, and a refused cell is counted only the first time its key enters
                // rejectedCellKeys.
                if (this.profile.containsCell(targetX, targetZ)
                        && !this.applyLayerValue(targetX, targetZ, erase)
                        && this.rejectedCellKeys.add(pack(targetX, targetZ))) {
                    this.rejectedCells++;
                }
            }
        }
    }

    /**
     * Writes the active layer's brush value, or clears it, at one cell. It returns false only when
     * painting is blocked, leaving the error in conditionWarning; erasing always returns true.
     */
    private boolean applyLayerValue(int x, int z, boolean erase) {
        if (!erase) {
            String error = this.blockingPaintCondition(x, z);
            if (!error.isEmpty()) {
                this.conditionWarning = error;
                return false;
            }
        }
        switch (this.activeLayer) {
            case ENTITY -> {
                if (erase) {
                    this.profile.clearEntityRule(x, z);
                } else {
                    this.profile.paintEntityRule(x, z, this.entityBrushMode, this.entityBrushEntries);
                }
            }
            case FORCED_ENTITY -> {
                if (erase) {
                    this.profile.clearForcedEntityRule(x, z);
                } else {
                    this.profile.paintForcedEntityRule(x, z, this.forcedEntityBrushEntries,
                            this.forcedEntityBrushWeight, this.forcedEntityBrushHeight);
                    // Runs after the paint so it reads the rule just written.
                    this.noteForcedEntityConditions(x, z);
                }
            }
            case STRUCTURE -> {
                if (erase) {
                    this.profile.clearStructureRule(x, z);
                } else {
                    this.profile.paintStructureRule(x, z,
                            this.structureBrushMode, this.structureBrushEntries);
                }
            }
            case FORCED_STRUCTURE -> {
                if (erase) {
                    this.profile.clearForcedStructureRule(x, z);
                } else {
                    this.profile.paintForcedStructureRule(x, z,
                            this.forcedStructureBrushEntries, this.forcedStructureBrushWeight);
                    this.noteForcedStructureConditions(x, z);
                }
            }
            case BIOME -> {
                if (erase) {
                    this.profile.clearBiome(x, z);
                } else {
                    this.profile.paintBiome(x, z, this.brushBiome);
                    // A new biome can make existing forced rules on the cell non-native, so both
                    // checks run.
                    this.noteForcedEntityConditions(x, z);
                    this.noteForcedStructureConditions(x, z);
                }
            }
        }
        return true;
    }

    /**
     * Copies the cell's value on the active layer into the brush. A missing cell or an empty layer
     * only sets an error status and leaves the brush unchanged.
     */
    private void sampleLayer(int x, int z) {
        PlanCell cell = this.profile.getCell(x, z);
        if (cell == null) {
            this.status = ModText.text("editor.error.sample_empty");
            return;
        }
        switch (this.activeLayer) {
            case ENTITY -> {
                if (!cell.hasEntityRule()) {
                    this.status = ModText.text("editor.error.sample_entity_empty");
                    return;
                }
                // Any mode other than WHITELIST becomes BLACKLIST, the only two values the brush
                // cycles between.
                this.entityBrushMode = cell.entityMode == FilterMode.WHITELIST
                        ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
                this.entityBrushEntries.clear();
                this.entityBrushEntries.addAll(cell.entities);
            }
            case FORCED_ENTITY -> {
                if (!cell.hasForcedEntityRule()) {
                    this.status = ModText.text("editor.error.sample_forced_entity_empty");
                    return;
                }
                this.forcedEntityBrushEntries.clear();
                this.forcedEntityBrushEntries.addAll(cell.forcedEntities);
                this.forcedEntityBrushWeight = cell.forcedEntityWeight;
                this.forcedEntityBrushHeight = cell.forcedEntityHeight;
                // Puts the sampled height into the box so the field and the brush agree.
                this.forceHeightBox.m_94144_(Integer.toString(this.forcedEntityBrushHeight));
            }
            case STRUCTURE -> {
                if (!cell.hasStructureRule()) {
                    this.status = ModText.text("editor.error.sample_structure_empty");
                    return;
                }
                this.structureBrushMode = cell.structureMode == FilterMode.WHITELIST
                        ? FilterMode.WHITELIST : FilterMode.BLACKLIST;
                this.structureBrushEntries.clear();
                this.structureBrushEntries.addAll(cell.structures);
            }
            case FORCED_STRUCTURE -> {
                if (!cell.hasForcedStructureRule()) {
                    this.status = ModText.text("editor.error.sample_forced_structure_empty");
                    return;
                }
                this.forcedStructureBrushEntries.clear();
                this.forcedStructureBrushEntries.addAll(cell.forcedStructures);
                this.forcedStructureBrushWeight = cell.forcedStructureWeight;
            }
            case BIOME -> {
                if (!cell.hasBiome()) {
                    this.status = ModText.text("editor.error.sample_biome_empty");
                    return;
                }
                this.brushBiome = cell.biome;
            }
        }
        this.status = ModText.text("editor.status.sampled", x, z, this.activeLayer.component());
        this.refreshControlLabels();
    }

    /**
     * Flood-fills the region of in-plan cells connected in four directions that share the start
     * cell's value on the active layer. It returns the number changed, or -1 when the region
     * exceeds MAX_FILL_CELLS.
     */
    private int fillLayer(int startX, int startZ, boolean erase) {
        LayerValue target = this.layerValueAt(startX, startZ);
        LayerValue replacement = erase ? LayerValue.empty() : this.currentBrushValue();
        // Filling with the value already present changes nothing; returning 0 here gives the
        // unchanged status without walking the region.
        if (target.equals(replacement)) {
            return 0;
        }
        // All cells are collected before any is changed, because applyLayerValue alters what
        // layerValueAt returns and would otherwise cut the region short.
        ArrayDeque<Long> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        List<Long> targets = new ArrayList<>();
        queue.add(pack(startX, startZ));
        while (!queue.isEmpty()) {
            long packed = queue.removeFirst();
            // Cells can be queued more than once from different neighbours; the visited set skips
            // repeats, including cells already rejected for lying outside the plan.
            if (!visited.add(packed)) {
                continue;
            }
            int x = unpackX(packed);
            int z = unpackZ(packed);
            // Cells outside the plan or with a different value bound the region; an empty start
            // cell in a large plan can reach every empty cell, which is what the size limit guards
            // against.
            if (!this.profile.containsCell(x, z) || !this.layerValueAt(x, z).equals(target)) {
                continue;
            }
            targets.add(packed);
            // Returns before anything is painted, so an over-large fill leaves the profile as it
            // was.
            if (targets.size() > MAX_FILL_CELLS) {
                return -1;
            }
            queue.add(pack(x - 1, z));
            queue.add(pack(x + 1, z));
            queue.add(pack(x, z - 1));
            queue.add(pack(x, z + 1));
        }
        // A refused cell is counted only once; changed counts cells actually written.
        int changed = 0;
        for (long packed : targets) {
            int x = unpackX(packed);
            int z = unpackZ(packed);
            if (this.applyLayerValue(x, z, erase)) {
                changed++;
            } else if (this.rejectedCellKeys.add(packed)) {
                this.rejectedCells++;
            }
        }
        return changed;
    }

    /**
     * Reads one cell's value on the active layer as a LayerValue; cells without that layer, and
     * missing cells, both compare equal to LayerValue.empty().
     */
    private LayerValue layerValueAt(int x, int z) {
        PlanCell cell = this.profile.getCell(x, z);
        if (cell == null) {
            return LayerValue.empty();
        }
        // Fields unused by a layer are fixed at "", NONE, an empty set or 0, so record equality
        // compares only what that layer stores.
        return switch (this.activeLayer) {
            case ENTITY -> cell.hasEntityRule()
                    ? new LayerValue("", cell.entityMode, Set.copyOf(cell.entities), 0, 0)
                    : LayerValue.empty();
            case FORCED_ENTITY -> cell.hasForcedEntityRule()
                    ? new LayerValue("", FilterMode.NONE, Set.copyOf(cell.forcedEntities),
                    cell.forcedEntityWeight, cell.forcedEntityHeight) : LayerValue.empty();
            case STRUCTURE -> cell.hasStructureRule()
                    ? new LayerValue("", cell.structureMode, Set.copyOf(cell.structures), 0, 0)
                    : LayerValue.empty();
            case FORCED_STRUCTURE -> cell.hasForcedStructureRule()
                    ? new LayerValue("", FilterMode.NONE, Set.copyOf(cell.forcedStructures),
                    cell.forcedStructureWeight, 0) : LayerValue.empty();
            case BIOME -> cell.hasBiome()
                    ? new LayerValue(cell.biome, FilterMode.NONE, Set.of(), 0, 0)
                    : LayerValue.empty();
        };
    }

    /**
     * Builds the value the brush would write, in the same shape as layerValueAt, so fillLayer can
     * tell when target and replacement are equal.
     */
    private LayerValue currentBrushValue() {
        return switch (this.activeLayer) {
            case ENTITY -> new LayerValue("", this.entityBrushMode, Set.copyOf(this.entityBrushEntries), 0, 0);
            case FORCED_ENTITY -> new LayerValue("", FilterMode.NONE, Set.copyOf(this.forcedEntityBrushEntries),
                    this.forcedEntityBrushWeight, this.forcedEntityBrushHeight);
            case STRUCTURE -> new LayerValue("", this.structureBrushMode, Set.copyOf(this.structureBrushEntries), 0, 0);
            case FORCED_STRUCTURE -> new LayerValue("", FilterMode.NONE, Set.copyOf(this.forcedStructureBrushEntries),
                    this.forcedStructureBrushWeight, 0);
            case BIOME -> new LayerValue(this.brushBiome, FilterMode.NONE, Set.of(), 0, 0);
        };
    }

    /**
     * Presses with buttons 0, 1 or 2 inside the canvas are consumed: 0 and 1 start an edit, 2 only
     * starts panning; any other press goes to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.insideCanvas(mouseX, mouseY) && (button == 0 || button == 1 || button == 2)) {
            // A new press never joins the previous stroke.
            this.hasLastStroke = false;
            if (button != 2) {
                this.beginEdit(mouseX, mouseY, button);
            }
            this.m_7897_(true);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.insideCanvas(mouseX, mouseY)) {
            if (button == 2) {
                // Subtracting the pixel delta divided by zoom keeps the map under the cursor: a 20
                // px drag right at zoom 10 lowers panCellX by 2.
                this.panCellX -= dragX / this.zoom;
                this.panCellZ -= dragY / this.zoom;
                return true;
            }
            if (button == 0 || button == 1) {
                this.continueEdit(mouseX, mouseY, button);
                return true;
            }
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        this.hasLastStroke = false;
        this.m_7897_(false);
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!this.insideCanvas(mouseX, mouseY)) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        double worldX = this.panCellX + (mouseX - (this.canvasX + this.canvasWidth / 2.0D)) / this.zoom;
        double worldZ = this.panCellZ + (mouseY - (this.canvasY + this.canvasHeight / 2.0D)) / this.zoom;
        // 1.20 in and 0.8333… out are reciprocal, so one step each way returns to the same zoom
        // unless Mth.m_14008_ changed the value at a bound.
        this.zoom = Mth.m_14008_(this.zoom * (delta > 0.0D ? 1.20D : 0.8333333333333334D), 1.50D, 48.0D);
        this.panCellX = worldX - (mouseX - (this.canvasX + this.canvasWidth / 2.0D)) / this.zoom;
        this.panCellZ = worldZ - (mouseY - (this.canvasY + this.canvasHeight / 2.0D)) / this.zoom;
        return true;
    }

    @Override
    public void m_7379_() {
        this.returnToLibrary();
    }

    @Override
    public void m_86600_() {
        this.nameBox.m_94120_();
        this.radiusBox.m_94120_();
        this.cellSizeBox.m_94120_();
        this.transitionBox.m_94120_();
        this.forceHeightBox.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        graphics.m_280056_(this.f_96547_, ModText.text("editor.label.name"),
                this.nameBox.m_252754_() - 32, 32, 0xD0D0D0, false);
        graphics.m_280056_(this.f_96547_, ModText.text("editor.label.radius"),
                this.radiusBox.m_252754_() - 32, 32, 0xD0D0D0, false);
        graphics.m_280056_(this.f_96547_, ModText.text("editor.label.cell_size"),
                this.cellSizeBox.m_252754_() - 32, 32, 0xD0D0D0, false);
        graphics.m_280056_(this.f_96547_, ModText.text("editor.label.transition"),
                this.transitionBox.m_252754_() - 36, 32, 0xD0D0D0, false);

        this.renderCanvas(graphics, mouseX, mouseY);

        int panelX = this.canvasX + this.canvasWidth + 10;
        // The info text begins 208 px below the canvas top, under the zoom row that ends 144 px
        // below it.
        int infoY = this.canvasY + 208;
        if (this.forceHeightBox.f_93624_) {
            graphics.m_280056_(this.f_96547_, ModText.text("editor.label.y"),
                    panelX + 4, this.forceHeightY + 6, 0xD0D0D0, false);
        }
        graphics.m_280056_(this.f_96547_, ModText.text("editor.info.brush", this.brushRadius,
                (int) Math.round(this.zoom)), panelX, infoY, 0xA0A0A0, false);
        graphics.m_280056_(this.f_96547_, ModText.text("editor.info.cell_precision",
                this.profile.cellSize, this.profile.cellSize), panelX, infoY + 12, 0xA0A0A0, false);
        if (this.hasSelectedCell) {
            graphics.m_280056_(this.f_96547_, ModText.text("editor.info.current_cell",
                    this.selectedCellX, this.selectedCellZ), panelX, infoY + 24, 0xA0A0A0, false);
        }

        List<FormattedCharSequence> statusLines = this.f_96547_.m_92923_(
                Component.m_237113_(this.status), Math.max(80, this.f_96543_ - 30));
        // At most two wrapped status lines are drawn; further lines are dropped.
        int visibleLines = Math.min(2, statusLines.size());
        // With two lines the block moves up by 10 px, so the last line always ends at the same
        // height above the footer.
        int statusY = this.f_96544_ - 38 - (visibleLines - 1) * 10;
        for (int index = 0; index < visibleLines; index++) {
            graphics.m_280364_(this.f_96547_, statusLines.get(index),
                    this.f_96543_ / 2, statusY + index * 10, 0xFFD37F);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.renderHoverDetails(graphics, mouseX, mouseY);
    }

    /**
     * Shows a tooltip for the non-empty cell under the cursor, with its block range and one line
     * per rule it has.
     */
    private void renderHoverDetails(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!this.insideCanvas(mouseX, mouseY)) {
            return;
        }
        int cellX = this.mouseCellX(mouseX);
        int cellZ = this.mouseCellZ(mouseY);
        PlanCell cell = this.profile.getCell(cellX, cellZ);
        if (cell == null || cell.isEmpty()) {
            return;
        }
        // Block coordinates are computed in long arithmetic. For cell -2 with cell size 16 the
        // range is -32 to -17.
        long minBlockX = (long) cellX * this.profile.cellSize;
        long minBlockZ = (long) cellZ * this.profile.cellSize;
        long maxBlockX = minBlockX + this.profile.cellSize - 1L;
        long maxBlockZ = minBlockZ + this.profile.cellSize - 1L;
        List<Component> lines = new ArrayList<>();
        lines.add(ModText.component("editor.tooltip.cell", cellX, cellZ));
        lines.add(ModText.component("editor.tooltip.block_range",
                minBlockX, maxBlockX, minBlockZ, maxBlockZ));
        if (cell.hasBiome()) {
            lines.add(ModText.component("editor.tooltip.biome", cell.biome));
        }
        if (cell.hasEntityRule()) {
            lines.add(ModText.component("editor.tooltip.entity_rule",
                    Component.m_237115_(cell.entityMode.translationKey()),
                    summarizeEntries(cell.entities)));
        }
        if (cell.hasForcedEntityRule()) {
            lines.add(ModText.component("editor.tooltip.forced_entities",
                    summarizeEntries(cell.forcedEntities)));
            lines.add(ModText.component("editor.tooltip.entity_weight_height",
                    cell.forcedEntityWeight, cell.forcedEntityHeight));
        }
        if (cell.hasStructureRule()) {
            lines.add(ModText.component("editor.tooltip.structure_rule",
                    Component.m_237115_(cell.structureMode.translationKey()),
                    summarizeEntries(cell.structures)));
        }
        if (cell.hasForcedStructureRule()) {
            lines.add(ModText.component("editor.tooltip.forced_structures",
                    summarizeEntries(cell.forcedStructures)));
            lines.add(ModText.component("editor.tooltip.structure_weight_surface",
                    cell.forcedStructureWeight));
        }
        graphics.m_280666_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * Shows at most the first three entries; with five entries it gives those three joined by
     * commas inside the more-entries text with the total 5.
     */
    private static String summarizeEntries(Collection<String> entries) {
        if (entries.isEmpty()) {
            return ModText.text("editor.none");
        }
        List<String> visible = entries.stream().limit(3L).toList();
        String summary = String.join(", ", visible);
        int hidden = entries.size() - visible.size();
        return hidden > 0 ? ModText.text("editor.entries_more", summary, entries.size()) : summary;
    }

    /**
     * Draws the frame, then the cells, grid, plan border, origin axes, selection and hover
     * outline, with drawing limited to the canvas from m_280588_ to m_280618_.
     */
    private void renderCanvas(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280509_(this.canvasX - 1, this.canvasY - 1,
                this.canvasX + this.canvasWidth + 1, this.canvasY + this.canvasHeight + 1, 0xFF909090);
        graphics.m_280509_(this.canvasX, this.canvasY, this.canvasX + this.canvasWidth,
                this.canvasY + this.canvasHeight, 0xFF15191F);
        graphics.m_280588_(this.canvasX, this.canvasY,
                this.canvasX + this.canvasWidth, this.canvasY + this.canvasHeight);

        double centerX = this.canvasX + this.canvasWidth / 2.0D;
        double centerY = this.canvasY + this.canvasHeight / 2.0D;
        // Visible cell range with a one-cell margin on each side. For a 370 px canvas at zoom 10
        // and pan 0, minX is floor(-18.5) - 1.
        int minX = Mth.m_14107_(this.panCellX - this.canvasWidth / (2.0D * this.zoom)) - 1;
        int maxX = Mth.m_14165_(this.panCellX + this.canvasWidth / (2.0D * this.zoom)) + 1;
        int minZ = Mth.m_14107_(this.panCellZ - this.canvasHeight / (2.0D * this.zoom)) - 1;
        int maxZ = Mth.m_14165_(this.panCellZ + this.canvasHeight / (2.0D * this.zoom)) + 1;

        // Every cell is tested against the visible range, and cells outside it are skipped before
        // any pixel work.
        for (PlanCell cell : this.profile.cells) {
            if (cell.x < minX || cell.x > maxX || cell.z < minZ || cell.z > maxZ) {
                continue;
            }
            int left = (int) Math.floor(centerX + (cell.x - this.panCellX) * this.zoom);
            int top = (int) Math.floor(centerY + (cell.z - this.panCellZ) * this.zoom);
            // Right and bottom come from left and top plus zoom, rounded up, so neighbouring cells
            // meet without gaps at fractional zoom.
            int right = (int) Math.ceil(left + this.zoom);
            int bottom = (int) Math.ceil(top + this.zoom);
            int color = this.layerColor(cell);
            // layerColor returns 0 for cells without the active layer, and those are not filled.
            if (color != 0) {
                graphics.m_280509_(left, top, right, bottom, color);
            }
        }

        // The grid is drawn only from zoom 6 upward and when fewer than 160 columns and rows are
        // visible, to avoid drawing dense lines.
        if (this.zoom >= 6.0D && maxX - minX < 160 && maxZ - minZ < 160) {
            int gridColor = 0x384F5964;
            for (int cellX = minX; cellX <= maxX; cellX++) {
                int x = (int) Math.round(centerX + (cellX - this.panCellX) * this.zoom);
                graphics.m_280315_(x, this.canvasY, this.canvasY + this.canvasHeight, gridColor);
            }
            for (int cellZ = minZ; cellZ <= maxZ; cellZ++) {
                int y = (int) Math.round(centerY + (cellZ - this.panCellZ) * this.zoom);
                graphics.m_280656_(this.canvasX, this.canvasX + this.canvasWidth, y, gridColor);
            }
        }

        // The plan border is a square of radius divided by cell size cells around the origin;
        // radius 1000 with cell size 16 gives 62.5 cells each way.
        double radiusInCells = this.profile.radius / (double) this.profile.cellSize;
        int borderLeft = (int) Math.round(centerX + (-radiusInCells - this.panCellX) * this.zoom);
        int borderTop = (int) Math.round(centerY + (-radiusInCells - this.panCellZ) * this.zoom);
        int borderRight = (int) Math.round(centerX + (radiusInCells - this.panCellX) * this.zoom);
        int borderBottom = (int) Math.round(centerY + (radiusInCells - this.panCellZ) * this.zoom);
        graphics.m_280637_(borderLeft, borderTop, borderRight - borderLeft,
                borderBottom - borderTop, 0xFFFFC857);

        // Screen position of cell coordinate 0 on each axis, where the two origin lines are drawn.
        int originX = (int) Math.round(centerX - this.panCellX * this.zoom);
        int originZ = (int) Math.round(centerY - this.panCellZ * this.zoom);
        graphics.m_280315_(originX, this.canvasY, this.canvasY + this.canvasHeight, 0x90FFFFFF);
        graphics.m_280656_(this.canvasX, this.canvasX + this.canvasWidth, originZ, 0x90FFFFFF);

        // Outline at least 2 px so the selection stays visible at the lowest zoom.
        if (this.hasSelectedCell) {
            int left = (int) Math.floor(centerX + (this.selectedCellX - this.panCellX) * this.zoom);
            int top = (int) Math.floor(centerY + (this.selectedCellZ - this.panCellZ) * this.zoom);
            graphics.m_280637_(left, top, Math.max(2, (int) Math.ceil(this.zoom)),
                    Math.max(2, (int) Math.ceil(this.zoom)), 0xFFFFFFFF);
        }

        if (this.insideCanvas(mouseX, mouseY)) {
            int hoverX = this.mouseCellX(mouseX);
            int hoverZ = this.mouseCellZ(mouseY);
            // The fill tool marks one cell; the brush marks its full square of diameter 2 × radius
            // + 1 cells, though the disc it paints can be smaller.
            int hoverRadius = this.activeTool == Tool.FILL ? 0 : this.brushRadius;
            int left = (int) Math.floor(centerX + (hoverX - this.panCellX - hoverRadius) * this.zoom);
            int top = (int) Math.floor(centerY + (hoverZ - this.panCellZ - hoverRadius) * this.zoom);
            int diameter = hoverRadius * 2 + 1;
            int outlineSize = Math.max(2, (int) Math.ceil(diameter * this.zoom));
            graphics.m_280637_(left, top, outlineSize, outlineSize,
                    this.activeTool == Tool.FILL ? 0xFFFFD166 : 0xFF76D7FF);
        }

        graphics.m_280618_();
    }

    /**
     * Colour of a cell on the active layer, or 0 when the cell has no value there. Filters are
     * green or purple for whitelists and red or orange for blacklists.
     */
    private int layerColor(PlanCell cell) {
        return switch (this.activeLayer) {
            case BIOME -> cell.hasBiome() ? biomeColor(cell.biome) : 0;
            case ENTITY -> cell.hasEntityRule()
                    ? (cell.entityMode == FilterMode.WHITELIST ? 0xCC42C76B : 0xCCD9534F) : 0;
            case FORCED_ENTITY -> cell.hasForcedEntityRule()
                    ? forceColor(0x28D7F2, cell.forcedEntityWeight) : 0;
            case STRUCTURE -> cell.hasStructureRule()
                    ? (cell.structureMode == FilterMode.WHITELIST ? 0xCC9A68E8 : 0xCCDF8A3A) : 0;
            case FORCED_STRUCTURE -> cell.hasForcedStructureRule()
                    ? forceColor(0xFFD447, cell.forcedStructureWeight) : 0;
        };
    }

    /**
     * Alpha grows with weight from 0x78: a clamped weight of 50 gives 120 + 42 = 162, so alpha
     * 0xA2 over the given RGB.
     */
    private static int forceColor(int rgb, int weight) {
        int alpha = 0x78 + PlanProfile.clampForceWeight(weight) * 0x54 / 100;
        return (alpha << 24) | rgb;
    }

    /**
     * Whole values print without a decimal part, such as 2.0 as "2", so they pass the transition
     * box filter; others use Float.toString, so 1.5 becomes "1.5".
     */
    private static String formatScale(float value) {
        if (value == Math.round(value)) {
            return Integer.toString(Math.round(value));
        }
        return Float.toString(value);
    }

    // Packs cell coordinates into one long: x in the low 32 bits, z in the high 32 bits.
    private static long pack(int x, int z) {
        // For example, pack(-1, 2) gives 0x00000002FFFFFFFF; masking x keeps its sign bits out of
        // the high half.
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    private static int unpackX(long packed) {
        // The narrowing cast keeps the low 32 bits, giving -1 back for the example above.
        return (int) packed;
    }

    private static int unpackZ(long packed) {
        // Arithmetic shift brings the high half down with its sign, so negative z values come back
        // unchanged.
        return (int) (packed >> 32);
    }

    /**
     * Colour derived only from the id's hashCode, so a biome always gets the same colour. The low
     * 16 bits give a hue in 0..1, passed with 0.58 and 0.78 to Mth.m_14169_; the top byte is set
     * to 0xFF, the alpha position the other canvas colours use.
     */
    private static int biomeColor(String biomeId) {
        int hash = biomeId.hashCode();
        float hue = (hash & 0xFFFF) / 65535.0F;
        return 0xFF000000 | Mth.m_14169_(hue, 0.58F, 0.78F);
    }

    /**
     * Editing tools; cycleTool toggles between the two, and only BRUSH reacts to drags.
     */
    private enum Tool {
        BRUSH("brush"),
        FILL("fill");

        private final String id;

        Tool(String id) {
            this.id = id;
        }

        private String translationKey() {
            return "custom_world_planner.tool." + this.id;
        }

        private Component component() {
            return Component.m_237115_(this.translationKey());
        }
    }

    /**
     * Paintable layers; each maps to one group of PlanCell fields and one branch in every switch
     * above.
     */
    private enum Layer {
        BIOME("biome"),
        ENTITY("entity"),
        FORCED_ENTITY("forced_entity"),
        STRUCTURE("structure"),
        FORCED_STRUCTURE("forced_structure");

        private final String id;

        Layer(String id) {
            this.id = id;
        }

        private String translationKey() {
            return "custom_world_planner.layer." + this.id;
        }

        private Component component() {
            return Component.m_237115_(this.translationKey());
        }

        /**
         * Cycles through all five layers in declaration order and wraps from FORCED_STRUCTURE back
         * to BIOME.
         */
        private Layer next() {
            return switch (this) {
                case BIOME -> ENTITY;
                case ENTITY -> FORCED_ENTITY;
                case FORCED_ENTITY -> STRUCTURE;
                case STRUCTURE -> FORCED_STRUCTURE;
                case FORCED_STRUCTURE -> BIOME;
            };
        }
    }

    /**
     * One layer's value at a cell, or the brush's value, in a single comparable shape; fillLayer
     * relies on record equality over all five components, with unused components held at their
     * empty values.
     */
    private record LayerValue(String biome, FilterMode mode, Set<String> entries, int weight, int height) {
        private static LayerValue empty() {
            return new LayerValue("", FilterMode.NONE, Set.of(), 0, 0);
        }
    }
}
