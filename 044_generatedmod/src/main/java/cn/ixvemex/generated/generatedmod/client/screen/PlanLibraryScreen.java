/*
 * Lists the saved plan profiles page by page and lets the user create, edit, duplicate, delete,
 * apply or clear them for the world being created. m_7856_ reloads every profile from
 * PlanRepository and lays out all widgets from the current fields (page, selectedId, status), so
 * each action updates those fields and then calls m_232761_. Editing, presets and delete
 * confirmation move to other screens, all holding the same CreateWorldScreen. Apply and clear go
 * through WorldCreationPlanController on that screen's ui state.
 */
package cn.ixvemex.generated.generatedmod.client.screen;

import cn.ixvemex.generated.generatedmod.client.WorldCreationPlanController;
import cn.ixvemex.generated.generatedmod.data.PlanProfile;
import cn.ixvemex.generated.generatedmod.data.PlanRepository;
import cn.ixvemex.generated.generatedmod.text.ModText;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

public final class PlanLibraryScreen extends Screen {
    /**
     * Parent screen. Its ui state is where plans are applied, and back, closing and child screens
     * all return to it.
     */
    private final CreateWorldScreen createWorldScreen;
    private List<PlanProfile> profiles = List.of();
    /**
     * Holds a profile id rather than an index, so the selection survives reloading the list; null
     * means nothing is selected.
     */
    private String selectedId;
    private String status = ModText.text("library.status.ready");
    /**
     * Zero-based. A page passed in may be out of range; m_7856_ clamps it.
     */
    private int page;
    private int rowsPerPage;
    private int pageCount = 1;

    public PlanLibraryScreen(CreateWorldScreen createWorldScreen) {
        super(ModText.component("library.title"));
        this.createWorldScreen = createWorldScreen;
        // Starts with the applied plan selected, if there is one.
        this.selectedId = WorldCreationPlanController.appliedProfileId(createWorldScreen.m_267748_()).orElse(null);
    }

    /**
     * Used when returning from the delete confirmation to restore selection, status and page. It
     * overwrites the selectedId set by the delegated constructor, even with null.
     */
    private PlanLibraryScreen(CreateWorldScreen createWorldScreen, String selectedId, String status, int page) {
        this(createWorldScreen);
        this.selectedId = selectedId;
        this.status = status;
        this.page = page;
    }

    @Override
    protected void m_7856_() {
        // Reloaded on every layout, so saves and deletions made on other screens show up.
        profiles = PlanRepository.loadAll();
        // Rows that fit between the header and the bottom controls, kept between 3 and 8. Height
        // 240 gives (240 - 138) / 24 = 4; height 200 gives 2, raised to 3; height 480 gives 14,
        // capped at 8.
        rowsPerPage = Math.max(3, Math.min(8, (this.f_96544_ - 138) / 24));
        // Ceiling division with a minimum of 1. Nine profiles at 4 rows give (9 + 3) / 4 = 3
        // pages, and no profiles still give one page.
        pageCount = Math.max(1, (profiles.size() + rowsPerPage - 1) / rowsPerPage);
        // Pulls page back into range after deletions or when more rows fit per page.
        page = Math.max(0, Math.min(page, pageCount - 1));
        // The panel is at most 560 wide, keeps at least 12 px of margin on each side and is
        // centred.
        int panelWidth = Math.min(560, this.f_96543_ - 24);
        int left = (this.f_96543_ - panelWidth) / 2;
        int start = page * rowsPerPage;
        int end = Math.min(profiles.size(), start + rowsPerPage);
        String appliedId = WorldCreationPlanController.appliedProfileId(createWorldScreen.m_267748_()).orElse(null);

        for (int index = start; index < end; index++) {
            PlanProfile profile = profiles.get(index);
            // Rows sit 24 apart from y = 48. Each pairs a select button with a 72-wide edit
            // button, 4 px to its right.
            int y = 48 + (index - start) * 24;
            boolean selected = profile.id.equals(selectedId);
            boolean applied = profile.id.equals(appliedId);
            // Selecting only stores the id; the m_232761_ call that follows lays the screen out
            // again so the selection-dependent buttons update.
            this.m_142416_(Button.m_253074_(ModText.component("library.profile", profile.name, applied), button -> {
                        selectedId = profile.id;
                        m_232761_();
                    })
                    .m_252987_(left, y, panelWidth - 76, 20).m_253136_());
            this.m_142416_(Button.m_253074_(ModText.component("button.edit"), button -> openEditor(profile))
                    .m_252987_(left + panelWidth - 72, y, 72, 20).m_253136_());
        }

        // Rows end at 44 + rowsPerPage * 24, so the pager sits 8 px below the last possible row
        // however few profiles the page holds.
        int pageY = 52 + rowsPerPage * 24;
        Button previous = this.m_142416_(Button.m_253074_(ModText.component("button.previous"), button -> { page--; m_232761_(); })
                .m_252987_(left, pageY, 76, 20).m_253136_());
        // Previous is disabled on the first page and next on the last, so these buttons never move
        // page out of range.
        previous.f_93623_ = page > 0;
        Button next = this.m_142416_(Button.m_253074_(ModText.component("button.next"), button -> { page++; m_232761_(); })
                .m_252987_(left + 80, pageY, 76, 20).m_253136_());
        next.f_93623_ = page + 1 < pageCount;

        this.m_142416_(Button.m_253074_(ModText.component("button.presets"), button -> openPresets())
                .m_252987_(left + 160, pageY, panelWidth - 160, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("tooltip.presets"))).m_253136_());

        int bottomY = this.f_96544_ - 50;
        // Five buttons with four 4 px gaps fill the panel; a 560 panel gives (560 - 16) / 5 = 108
        // each.
        int width = Math.max(54, (panelWidth - 16) / 5);
        this.m_142416_(Button.m_253074_(ModText.component("button.new"), button -> createPlan())
                .m_252987_(left, bottomY, width, 20).m_253136_());
        Button edit = this.m_142416_(Button.m_253074_(ModText.component("button.edit"), button -> selected().ifPresent(this::openEditor))
                .m_252987_(left + width + 4, bottomY, width, 20).m_253136_());
        Button duplicate = this.m_142416_(Button.m_253074_(ModText.component("button.duplicate"), button -> duplicateSelected())
                .m_252987_(left + (width + 4) * 2, bottomY, width, 20).m_253136_());
        Button delete = this.m_142416_(Button.m_253074_(ModText.component("button.delete"), button -> confirmDelete())
                .m_252987_(left + (width + 4) * 3, bottomY, width, 20).m_253136_());
        Button apply = this.m_142416_(Button.m_253074_(ModText.component("button.apply"), button -> applySelected())
                .m_252987_(left + (width + 4) * 4, bottomY, width, 20)
                .m_257505_(Tooltip.m_257550_(ModText.component("tooltip.apply"))).m_253136_());

        // selected() finds only ids still in the loaded list, so a stale selection disables these
        // four buttons.
        boolean hasSelection = selected().isPresent();
        edit.f_93623_ = hasSelection;
        duplicate.f_93623_ = hasSelection;
        delete.f_93623_ = hasSelection;
        apply.f_93623_ = hasSelection;

        int secondY = this.f_96544_ - 26;
        Button clear = this.m_142416_(Button.m_253074_(ModText.component("button.clear"), button -> clearApplied())
                .m_252987_(left, secondY, panelWidth / 2 - 2, 20).m_253136_());
        // Clear is enabled only while a planner generator is applied.
        clear.f_93623_ = WorldCreationPlanController.appliedGenerator(createWorldScreen.m_267748_()).isPresent();
        this.m_142416_(Button.m_253074_(ModText.component("button.back_to_world_creation"),
                        button -> f_96541_.m_91152_(createWorldScreen))
                .m_252987_(left + panelWidth / 2 + 2, secondY, panelWidth / 2 - 2, 20).m_253136_());
    }

    private void createPlan() {
        // The default name numbers the plan after the current count, the fourth when three exist.
        // Names are not checked against existing ones.
        PlanProfile profile = PlanProfile.createDefault(ModText.text("profile.default_name", profiles.size() + 1));
        // The editor opens only after the new profile is saved. On failure the status reports it
        // and the screen is laid out again.
        if (PlanRepository.save(profile)) openEditor(profile);
        else {
            status = ModText.text("status.create_failed");
            m_232761_();
        }
    }

    private void openPresets() {
        f_96541_.m_91152_(new PresetSelectionScreen(createWorldScreen));
    }

    private void openEditor(PlanProfile profile) {
        // The editor gets a copy() rather than the listed instance.
        f_96541_.m_91152_(new PlanEditorScreen(createWorldScreen, profile.copy()));
    }

    private void duplicateSelected() {
        selected().ifPresent(profile -> {
            PlanProfile duplicate = profile.duplicate(ModText.text("profile.duplicate_suffix"));
            if (PlanRepository.save(duplicate)) {
                // Moves the selection to the new copy, so the actions target it after the reload.
                selectedId = duplicate.id;
                status = ModText.text("status.duplicated", duplicate.name);
            } else status = ModText.text("status.duplicate_failed");
            m_232761_();
        });
    }

    private void confirmDelete() {
        // The confirm screen replaces this one. Its callback always opens a fresh
        // PlanLibraryScreen that keeps the page and, on cancel, the previous status.
        selected().ifPresent(profile -> f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            String newStatus;
            if (confirmed) {
                newStatus = PlanRepository.delete(profile)
                        ? ModText.text("status.deleted", profile.name)
                        : ModText.text("status.delete_failed");
                // The selection is dropped only if it pointed at this profile, whether or not the
                // delete succeeded.
                if (profile.id.equals(selectedId)) selectedId = null;
            } else newStatus = status;
            f_96541_.m_91152_(new PlanLibraryScreen(createWorldScreen, selectedId, newStatus, page));
        }, ModText.component("confirm.delete.title"), ModText.component("confirm.delete.message", profile.name),
                ModText.component("button.delete"), ModText.component("button.cancel"))));
    }

    private void applySelected() {
        selected().ifPresent(profile -> {
            // false means the current generator is neither a planner nor noise-based, which is
            // reported as the wrong world type.
            if (WorldCreationPlanController.apply(createWorldScreen.m_267748_(), profile)) {
                status = ModText.text("status.applied", profile.name);
            } else {
                status = ModText.text("status.apply_wrong_world_type");
            }
            m_232761_();
        });
    }

    private void clearApplied() {
        // The status says cleared whether or not a planner was present; the button itself is
        // enabled only when one is.
        WorldCreationPlanController.clear(createWorldScreen.m_267748_());
        status = ModText.text("status.cleared");
        m_232761_();
    }

    private Optional<PlanProfile> selected() {
        if (selectedId == null) return Optional.empty();
        // Returns the first profile with a matching id, or empty if that id has left the list.
        return profiles.stream().filter(profile -> profile.id.equals(selectedId)).findFirst();
    }

    @Override
    public void m_7379_() {
        // Closing returns to the create-world screen instead of leaving it.
        f_96541_.m_91152_(createWorldScreen);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the background first, then the header text, and calls super last so the widgets
        // draw on top.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
        // Shows the profile count, then the page one-based: page 0 of 3 reads as 1 of 3.
        graphics.m_280653_(this.f_96547_,
                ModText.component("library.page", profiles.size(), page + 1, pageCount),
                this.f_96543_ / 2, 28, 0xA0A0A0);
        if (profiles.isEmpty()) {
            graphics.m_280653_(this.f_96547_, ModText.component("library.empty"), this.f_96543_ / 2, 70, 0xB0B0B0);
        }
        // The status sits at height - 64, just above the bottom button row at height - 50.
        graphics.m_280137_(this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 64, 0xFFD37F);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
