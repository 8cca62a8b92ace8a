/*
 * Screen for editing the local player's title, short tag, colour and visibility, starting from the
 * profile in ClientTitleCache. Each text change reruns the shared normalisation rules to set an
 * error key, which drives the save button and the status line. Each tick re-reads the cache, so
 * the controls lock as soon as a sync disables editing or locks the profile. Saving sends the
 * field values to the server and returns to the parent screen, while render draws a live preview
 * from the normalised values.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.title.TitleColor;
import cn.ixvemex.generated.generatedmod.title.TitleNetworking;
import cn.ixvemex.generated.generatedmod.title.TitleProfile;
import cn.ixvemex.generated.generatedmod.title.TitleRules;
import cn.ixvemex.generated.generatedmod.title.TitleTexts;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class TitleEditorScreen extends class_437 {
    private final class_437 parent;
    private class_342 titleField;
    private class_342 shortTagField;
    private class_4185 colorButton;
    private class_4185 visibilityButton;
    private class_4185 saveButton;
    private class_4185 clearButton;
    private TitleColor selectedColor;
    private boolean visible;
    /**
     * Translation key of the first rule the current input breaks, or null when both fields pass;
     * saving needs this to be null.
     */
    private String validationKey;

    public TitleEditorScreen(class_437 parent) {
        super(class_2561.method_43471("screen.generated_mod.title_editor"));
        this.parent = parent;
        // Colour and visibility are read once here and kept in fields, so a later init does not
        // reset them, whereas the two text fields are refilled from the cached profile on every
        // init.
        TitleProfile profile = ClientTitleCache.getLocalProfile();
        this.selectedColor = profile.color();
        this.visible = profile.visible();
    }

    @Override
    protected void method_25426() {
        TitleProfile profile = ClientTitleCache.getLocalProfile();
        int centerX = field_22789 / 2;
        int panelLeft = centerX - 100;
        // Panel top, clamped to at least 38 so the heading drawn at top - 18 stays at y 20 or
        // lower: a 240-high screen gives 120 - 92 = 28, raised to 38; a 400-high one gives 108.
        // Render repeats this formula so its labels line up with these widgets.
        int top = Math.max(38, field_22790 / 2 - 92);

        titleField = new class_342(field_22793, panelLeft, top + 20, 200, 20,
                class_2561.method_43471("screen.generated_mod.title_field"));
        // The 64 and 32 character caps match the lengths save writes into the packet.
        titleField.method_1880(64);
        titleField.method_1852(profile.title());
        titleField.method_47404(class_2561.method_43471("screen.generated_mod.title_placeholder"));
        titleField.method_1863(value -> validateInput());
        method_37063(titleField);

        shortTagField = new class_342(field_22793, panelLeft, top + 62, 200, 20,
                class_2561.method_43471("screen.generated_mod.short_tag_field"));
        shortTagField.method_1880(32);
        shortTagField.method_1852(profile.shortTag());
        shortTagField.method_47404(class_2561.method_43471("screen.generated_mod.short_tag_placeholder"));
        shortTagField.method_1863(value -> validateInput());
        method_37063(shortTagField);

        colorButton = method_37063(class_4185.method_46430(colorButtonText(), button -> {
            // Steps through colours in the order TitleColor.next defines and relabels the button
            // with the new name.
            selectedColor = selectedColor.next();
            button.method_25355(colorButtonText());
        }).method_46434(panelLeft, top + 92, 98, 20).method_46431());

        visibilityButton = method_37063(class_4185.method_46430(visibilityButtonText(), button -> {
            visible = !visible;
            button.method_25355(visibilityButtonText());
        }).method_46434(panelLeft + 102, top + 92, 98, 20).method_46431());

        clearButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.generated_mod.clear"), button -> {
            titleField.method_1852("");
            shortTagField.method_1852("");
            validateInput();
        }).method_46434(panelLeft, top + 122, 64, 20).method_46431());

        saveButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.generated_mod.save"),
                button -> save()).method_46434(panelLeft + 68, top + 122, 64, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(panelLeft + 136, top + 122, 64, 20).method_46431());

        // Validation and editability run last, once every button exists, so the save button starts
        // in the right state.
        method_48265(titleField);
        validateInput();
        updateEditability();
    }

    @Override
    public void method_25393() {
        titleField.method_1865();
        shortTagField.method_1865();
        // Rechecked each tick because sync packets can change the editing flag or the lock while
        // the screen is open.
        updateEditability();
    }

    private void updateEditability() {
        boolean editable = ClientTitleCache.canEditLocalProfile();
        titleField.method_1888(editable);
        shortTagField.method_1888(editable);
        colorButton.field_22763 = editable;
        visibilityButton.field_22763 = editable;
        clearButton.field_22763 = editable;
        saveButton.field_22763 = editable && validationKey == null;
    }

    private void validateInput() {
        validationKey = null;
        try {
            TitleRules.normalizeTitle(titleField.method_1882());
            // Either call throws IllegalArgumentException on rejected input; the title is checked
            // first, so when both fail only the title's error is reported.
            TitleRules.normalizeShortTag(shortTagField.method_1882());
        } catch (IllegalArgumentException exception) {
            validationKey = TitleNetworking.validationKey(exception);
        }
        // The save button is null until init builds it, so this guard lets validation run before
        // then.
        if (saveButton != null) {
            saveButton.field_22763 = ClientTitleCache.canEditLocalProfile() && validationKey == null;
        }
    }

    private void save() {
        // Rechecked here because the cache may have changed since the last tick updated the
        // button.
        validateInput();
        if (validationKey != null || !ClientTitleCache.canEditLocalProfile()) {
            return;
        }
        // canSend is false when the server has no receiver for this channel, for example a server
        // without the mod; the player then gets a chat message and the screen stays open.
        if (!ClientPlayNetworking.canSend(TitleNetworking.SUBMIT_EDIT)) {
            if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_7353(class_2561.method_43471("message.generated_mod.server_required"), false);
            }
            return;
        }
        class_2540 buffer = PacketByteBufs.create();
        // Fields go out as title, tag, colour id, visibility, with the same length caps as the
        // text fields, and the receiver must read them in that order. The raw text is sent, not
        // the normalised form.
        buffer.method_10788(titleField.method_1882(), 64);
        buffer.method_10788(shortTagField.method_1882(), 32);
        buffer.method_10788(selectedColor.id(), 32);
        buffer.writeBoolean(visible);
        ClientPlayNetworking.send(TitleNetworking.SUBMIT_EDIT, buffer);
        // Returns to the parent screen; the cache is left unchanged here.
        method_25419();
    }

    private class_2561 colorButtonText() {
        return class_2561.method_43469("screen.generated_mod.color", selectedColor.displayName());
    }

    private class_2561 visibilityButtonText() {
        return class_2561.method_43469("screen.generated_mod.visibility",
                class_2561.method_43471(visible ? "options.on" : "options.off"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context);
        int centerX = field_22789 / 2;
        int top = Math.max(38, field_22790 / 2 - 92);
        context.method_27534(field_22793, field_22785, centerX, top - 18, 0xFFFFFF);
        context.method_27535(field_22793, class_2561.method_43471("screen.generated_mod.title_field"), centerX - 100, top + 8, 0xA0A0A0);
        context.method_27535(field_22793, class_2561.method_43471("screen.generated_mod.short_tag_field"), centerX - 100, top + 50, 0xA0A0A0);

        // Invalid fields fall back to empty strings, and the preview is built unlocked.
        String normalizedTitle = safeNormalizeTitle();
        String normalizedTag = safeNormalizeTag();
        TitleProfile preview = new TitleProfile(normalizedTitle, normalizedTag, selectedColor, visible, false);
        // When TitleProfile.active is false the preview shows the plain placeholder name instead
        // of a decorated one.
        class_2561 fullPreview = preview.active()
                ? TitleTexts.decorateFullName(preview, class_2561.method_43471("screen.generated_mod.preview_player"))
                : class_2561.method_43471("screen.generated_mod.preview_player");
        class_2561 compactPreview = preview.active()
                ? TitleTexts.decorateCompactName(preview, class_2561.method_43471("screen.generated_mod.preview_player"))
                : class_2561.method_43471("screen.generated_mod.preview_player");
        context.method_27534(field_22793, class_2561.method_43469("screen.generated_mod.preview_full", fullPreview), centerX, top + 153, 0xFFFFFF);
        context.method_27534(field_22793, class_2561.method_43469("screen.generated_mod.preview_compact", compactPreview), centerX, top + 166, 0xFFFFFF);

        // Status priority: editing disabled by the server, then a locked profile, then a
        // validation error; only otherwise the grey limits hint with the fixed numbers 16 and 4.
        if (!ClientTitleCache.isPlayerEditingEnabled()) {
            context.method_27534(field_22793, class_2561.method_43471("message.generated_mod.editing_disabled")
                    .method_27692(class_124.field_1061), centerX, top + 181, 0xFFFFFF);
        } else if (ClientTitleCache.getLocalProfile().locked()) {
            context.method_27534(field_22793, class_2561.method_43471("message.generated_mod.profile_locked")
                    .method_27692(class_124.field_1061), centerX, top + 181, 0xFFFFFF);
        } else if (validationKey != null) {
            context.method_27534(field_22793, class_2561.method_43471(validationKey).method_27692(class_124.field_1061), centerX, top + 181, 0xFFFFFF);
        } else {
            context.method_27534(field_22793, class_2561.method_43469("screen.generated_mod.limits",
                    16,
                    4), centerX, top + 181, 0x808080);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Returns the normalised title, or an empty string if the rules reject it, so rendering never
     * throws.
     */
    private String safeNormalizeTitle() {
        try {
            return TitleRules.normalizeTitle(titleField.method_1882());
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    private String safeNormalizeTag() {
        try {
            return TitleRules.normalizeShortTag(shortTagField.method_1882());
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Returning false keeps the game running behind this screen.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
