/*
 * Lists the presets from PlanPresets as buttons in two columns of five. A click builds that
 * preset's PlanProfile, names it, saves it through PlanRepository and opens PlanEditorScreen for
 * it. A failure at either step keeps this screen open and only changes the status text. Both the
 * back button and m_7379_ go to PlanLibraryScreen, and every screen opened here is given the same
 * createWorldScreen.
 */
package cn.ixvemex.generated.generatedmod.client.screen;

import cn.ixvemex.generated.generatedmod.data.PlanPresets;
import cn.ixvemex.generated.generatedmod.data.PlanProfile;
import cn.ixvemex.generated.generatedmod.data.PlanRepository;
import cn.ixvemex.generated.generatedmod.text.ModText;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

public final class PresetSelectionScreen extends Screen {
    private final CreateWorldScreen createWorldScreen;
    /**
     * Starts as the ready message; createPreset replaces it only on failure.
     */
    private String status = ModText.text("preset.status.ready");

    public PresetSelectionScreen(CreateWorldScreen createWorldScreen) {
        super(ModText.component("preset.title"));
        this.createWorldScreen = createWorldScreen;
    }

    @Override
    protected void m_7856_() {
        List<PlanPresets.Definition> presets = PlanPresets.definitions();
        // width is capped at 600, and left splits the remainder equally on both sides; columnWidth
        // halves width after one gap, so a width of 600 gives columns of 296.
        int width = Math.min(600, this.f_96543_ - 24);
        int left = (this.f_96543_ - width) / 2;
        int gap = 8;
        int columnWidth = (width - gap) / 2;
        // Row spacing is (f_96544_ - 100) / 5, held between 22 and 30: 240 gives 28, 200 is raised
        // to 22, and 400 is lowered to 30.
        int rowHeight = Math.max(22, Math.min(30, (this.f_96544_ - 100) / 5));
        int top = 42;
        for (int index = 0; index < presets.size(); index++) {
            PlanPresets.Definition preset = presets.get(index);
            // Entries fill a column top to bottom before moving right: indices 0–4 go in column 0
            // and indices 5–9 in column 1, at row index % 5.
            int column = index / 5;
            int row = index % 5;
            int x = left + column * (columnWidth + gap);
            int y = top + row * rowHeight;
            // The label numbers each entry from 1, and the tooltip shows the text for the preset's
            // description key.
            this.m_142416_(Button.m_253074_(ModText.component("preset.entry", index + 1, ModText.component(preset.nameKey())), button -> createPreset(preset))
                .m_252987_(x, y, columnWidth, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component(preset.descriptionKey())))
                .m_253136_());
        }
        this.m_142416_(Button.m_253074_(ModText.component("button.back_to_library"), button -> returnToLibrary())
            .m_252987_(left, this.f_96544_ - 28, width, 20)
            .m_253136_());
    }

    private void createPreset(PlanPresets.Definition preset) {
        // An id that PlanPresets.create cannot build gives an empty Optional, which becomes null
        // here and sets the create-failed status.
        PlanProfile profile = PlanPresets.create(preset.id()).orElse(null);
        if (profile == null) {
            this.status = ModText.text("preset.status.create_failed");
            return;
        }
        // The profile stores the translated preset name as plain text, taken at creation time
        // rather than as a key.
        profile.name = ModText.text(preset.nameKey());
        // The editor opens only after a successful save; a false return keeps this screen with the
        // save-failed status.
        if (!PlanRepository.save(profile)) {
            this.status = ModText.text("preset.status.save_failed");
            return;
        }
        this.f_96541_.m_91152_(new PlanEditorScreen(createWorldScreen, profile));
    }

    private void returnToLibrary() {
        this.f_96541_.m_91152_(new PlanLibraryScreen(createWorldScreen));
    }

    /**
     * Takes the same path as the back button.
     */
    @Override
    public void m_7379_() {
        returnToLibrary();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, ModText.component("preset.subtitle"), this.f_96543_ / 2, 25, 0xA0A0A0);
        // The status line sits at f_96544_ - 42, above the back button at f_96544_ - 28.
        graphics.m_280137_(this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 42, 0xFFD37F);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
