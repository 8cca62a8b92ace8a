/*
 * Lists the local player's vehicle bindings as paged cards with search, a favorites filter and
 * per-vehicle action buttons, each of which sends its request through VehicleClient. Entries are a
 * snapshot of VehicleAttachments.get(player).bindings(). m_88315_ compares that snapshot with the
 * latest list every frame and calls m_232761_ to rebuild all widgets when the two differ.
 * m_232761_ is the one place widgets are created, so the search box, the filter, the page clamp
 * and the button enable rules are recomputed on each search edit, filter toggle, page turn or data
 * change. A 20-call countdown in m_86600_ re-requests cooldowns and refreshes only the summon and
 * retract buttons, through the id-keyed maps that m_232761_ fills. Rendering, right-click
 * hit-testing and scrolling all take card positions from the same layout helpers, so layout
 * changes belong there.
 */
package cn.ixvemex.generated.enterbackspacecapslock.client;

import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleAttachments;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleBinding;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleMember;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehiclePresence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class VehicleManagementScreen extends Screen {
    /**
     * Layout constants in GUI pixels. CARDS_PER_PAGE drives both paging and card height,
     * BUTTON_HEIGHT places the two action rows at the bottom of each card, and NAVIGATION_GAP is
     * the distance from the list bottom to the page buttons and the page label.
     */
    private static final int CARDS_PER_PAGE = 3, CARD_SPACING = 3, BUTTON_HEIGHT = 13, PANEL_MAX_WIDTH = 380,
            COMPACT_LIST_HEIGHT = 210, NAVIGATION_GAP = 18;

    /**
     * Snapshot of the player's bindings, replaced as a whole by loadEntries or
     * loadEntriesIfChanged; filtering and sorting build new lists and never modify it.
     */
    private final List<VehicleBinding> entries = new ArrayList<>();
    /**
     * Summon and retract buttons of the cards on the current page, keyed by binding id; cleared
     * and refilled on every rebuild so updateCooldownButtons only touches live widgets.
     */
    private final Map<UUID, Button> summonButtons = new HashMap<>();
    private final Map<UUID, Button> retractButtons = new HashMap<>();
    private EditBox searchBox;
    /**
     * cooldownRefreshTicks starts at 0, so the first m_86600_ call already triggers a refresh;
     * page can be out of range after filtering and is clamped during rebuild.
     */
    private int page, cooldownRefreshTicks;
    private boolean favoritesOnly;

    public VehicleManagementScreen() {
        super(Component.m_237115_("vehicle.screen.title"));
    }

    @Override
    protected void m_7856_() {
        // Entries are loaded before the first rebuild because m_232761_ builds its cards from
        // them.
        loadEntries();
        VehicleClient.requestCooldowns();
        m_232761_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Counts down once per call and fires every 20 calls: it asks for fresh cooldowns and
        // relabels the summon and retract buttons without rebuilding the whole screen.
        if (--cooldownRefreshTicks <= 0) {
            cooldownRefreshTicks = 20;
            VehicleClient.requestCooldowns();
            updateCooldownButtons();
        }
    }

    @Override
    protected void m_232761_() {
        // The query and focus state are read from the old box before the widgets are replaced, so
        // typed text and focus survive the rebuild.
        String query = searchText();
        boolean searchFocused = searchBox != null && searchBox.m_93696_();
        m_169413_();
        summonButtons.clear();
        retractButtons.clear();
        int left = panelLeft();
        // The search box gets the panel width minus the 100-pixel filter button and margins, never
        // below 100; at panelWidth 380 it is 258 wide.
        int searchWidth = Math.max(100, panelWidth() - 122);
        searchBox = new EditBox(f_96547_, left + 8, 38, searchWidth, 18, Component.m_237115_("vehicle.screen.search_hint"));
        searchBox.m_94199_(32);
        searchBox.m_94144_(query);
        // Rebuilding replaces the box, so focus is handed to the new instance.
        searchBox.m_94151_(value -> {
            // Any text change returns to the first page, since the old page may not exist in the
            // new result.
            page = 0;
            m_232761_();
            m_7522_(searchBox);
        });
        if (searchFocused) {
            m_7522_(searchBox);
        }
        m_142416_(searchBox);
        Button favoriteFilter = Button.m_253074_(Component.m_237115_(favoritesOnly ? "vehicle.button.all" : "vehicle.button.favorites"),
                        button -> {
                            favoritesOnly = !favoritesOnly;
                            page = 0;
                            m_232761_();
                        })
                .m_252987_(left + panelWidth() - 108, 38, 100, 18).m_253136_();

        m_142416_(favoriteFilter);
        List<VehicleBinding> visible = filteredEntries();
        int pages = pageCount(visible.size());
        // pageCount is at least 1, so page ends up in 0..pages-1; for example 7 visible entries
        // give 3 pages, a stored page 5 becomes 2, and only index 6 is shown.
        page = Math.max(0, Math.min(page, pages - 1));
        int first = page * cardsPerPage(), last = Math.min(visible.size(), first + cardsPerPage()), top = listTop(),
                cardWidth = panelWidth() - 20, cardHeight = cardHeight();
        for (int i = first; i < last; i++) {
            VehicleBinding binding = visible.get(i);
            // Cards stack every cardHeight+3 pixels from listTop. The buttons start 223 pixels
            // left of the card edge; both rows end at offset 218 (30+42+42+46+46 or 68+68+76, with
            // 3-pixel gaps) and sit 30 and 15 pixels above the card bottom.
            int y = top + (i - first) * (cardHeight + CARD_SPACING), buttonsX = left + cardWidth - 223,
                    firstRowY = y + cardHeight - BUTTON_HEIGHT * 2 - 4, secondRowY = y + cardHeight - BUTTON_HEIGHT - 2;
            // Select only marks this binding; summon, retract and the passenger actions call
            // select first, so the action and the selection highlight refer to the same binding.
            m_142416_(Button.m_253074_(Component.m_237115_("vehicle.button.select"), b -> VehicleClient.select(binding.id()))
                    .m_252987_(buttonsX, firstRowY, 30, BUTTON_HEIGHT).m_253136_());
            Button summon = Button.m_253074_(summonLabel(binding), b -> {
                VehicleClient.select(binding.id());
                VehicleClient.summon(binding.id());
            }).m_252987_(buttonsX + 33, firstRowY, 42, BUTTON_HEIGHT).m_253136_();
            // Summon is enabled only with no cooldown on the sharedId, no summoned or source
            // entity, and presence AVAILABLE or RETRACTED. Cooldowns are looked up by sharedId, so
            // bindings with the same sharedId share one. updateCooldownButtons repeats this rule
            // and must stay identical.
            summon.f_93623_ = VehicleClient.cooldownSeconds(binding.sharedId()) == 0 && binding
                    .summonedEntity() == null && binding.sourceEntity() == null && (binding.presence() == VehiclePresence.AVAILABLE || binding.presence() == VehiclePresence.RETRACTED);
            summonButtons.put(binding.id(), summon);
            m_142416_(summon);
            Button retract = Button.m_253074_(retractLabel(binding), b -> {
                VehicleClient.select(binding.id());
                VehicleClient.retract(binding.id());
            }).m_252987_(buttonsX + 78, firstRowY, 42, BUTTON_HEIGHT).m_253136_();
            // Retract needs no cooldown, presence ACTIVE and at least one of summonedEntity or
            // sourceEntity set.
            retract.f_93623_ = VehicleClient.cooldownSeconds(binding.sharedId()) == 0 && binding
                    .presence() == VehiclePresence.ACTIVE && (binding.summonedEntity() != null || binding
                    .sourceEntity() != null);
            retractButtons.put(binding.id(), retract);
            m_142416_(retract);
            // Rename switches to VehicleRenameScreen, handing it this screen and the binding.
            m_142416_(Button.m_253074_(Component.m_237115_("vehicle.button.rename"), b -> f_96541_.m_91152_(new VehicleRenameScreen(this, binding)))
                    .m_252987_(buttonsX + 123, firstRowY, 46, BUTTON_HEIGHT).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237115_(binding.favorite() ? "vehicle.button.unfavorite" : "vehicle.button.favorite"), b -> VehicleClient.favorite(binding
                            .id()))
                    .m_252987_(buttonsX + 172, firstRowY, 46, BUTTON_HEIGHT).m_253136_());
            Button passengerSummon = Button.m_253074_(Component.m_237115_("vehicle.button.passenger_summon"), b -> {
                VehicleClient.select(binding.id());
                VehicleClient.summonPassengers(binding.id());
            }).m_252987_(buttonsX, secondRowY, 68, BUTTON_HEIGHT).m_253136_();
            // Passenger summon needs an ACTIVE binding with its own summoned entity and
            // passengers, none of which is already active.
            passengerSummon.f_93623_ = binding.presence() == VehiclePresence.ACTIVE && binding.summonedEntity() != null && binding.hasPassengers() && binding.passengers()
                    .stream().noneMatch(passenger -> passenger.active());
            m_142416_(passengerSummon);
            Button passengerRetract = Button.m_253074_(Component.m_237115_("vehicle.button.passenger_retract"), b -> {
                VehicleClient.select(binding.id());
                VehicleClient.retractPassengers(binding.id());
            }).m_252987_(buttonsX + 71, secondRowY, 68, BUTTON_HEIGHT).m_253136_();
            // Passenger retract is enabled while any passenger still has a source or summoned
            // entity, and unlike the vehicle buttons it ignores the cooldown.
            passengerRetract.f_93623_ = binding.presence() == VehiclePresence.ACTIVE && binding.passengers().stream().anyMatch(passenger -> passenger
                    .sourceEntity() != null || passenger.summonedEntity() != null);
            m_142416_(passengerRetract);
            // Cancelling a binding is never sent directly; it goes through a confirmation screen
            // first.
            Button cancelBinding = Button.m_253074_(Component.m_237115_("vehicle.button.cancel_binding"), b -> openCancelBindingConfirmation(
                            binding)

                    ).m_252987_(buttonsX + 142, secondRowY, 76, BUTTON_HEIGHT)
                    .m_253136_();
            m_142416_(cancelBinding);
        }
        // Navigation sits NAVIGATION_GAP below the list, with the buttons pinned to the screen
        // edges rather than the panel.
        int navY = listBottom() + NAVIGATION_GAP;
        Button previous = Button.m_253074_(Component.m_237115_("vehicle.button.previous"), b -> {
            if (page > 0) {
                page--;
                m_232761_();
            }
        }).m_252987_(4, navY, 60, 16).m_253136_();

        previous.f_93623_ = page > 0;
        m_142416_(previous);
        Button next = Button.m_253074_(Component.m_237115_("vehicle.button.next"), b -> {
            // The page count is recomputed from the current filter at click time instead of
            // reusing the captured pages, because entries may have changed since the rebuild.
            if (page + 1 < pageCount(filteredEntries().size())) {
                page++;
                m_232761_();
            }
        }).m_252987_(f_96543_ - 64, navY, 60, 16).m_253136_();

        next.f_93623_ = page + 1 < pages;
        m_142416_(next);
    }

    /**
     * While the sharedId is cooling down, the label shows the remaining seconds through
     * vehicle.button.cooldown, for example 5; at 0 it shows the summon text.
     */
    private Component summonLabel(VehicleBinding binding) {
        int seconds = VehicleClient.cooldownSeconds(binding.sharedId());
        return seconds > 0 ? Component.m_237110_("vehicle.button.cooldown", seconds) : Component.m_237115_("vehicle.button.summon");

    }

    /**
     * Same cooldown label rule as summonLabel, with the retract text once the cooldown is 0.
     */
    private Component retractLabel(VehicleBinding binding) {
        int seconds = VehicleClient.cooldownSeconds(binding.sharedId());
        return seconds > 0 ? Component.m_237110_("vehicle.button.cooldown", seconds) : Component.m_237115_("vehicle.button.retract");

    }

    /**
     * Walks all entries but only changes bindings whose buttons are in the maps, that is, cards on
     * the current page; other bindings get null and are skipped.
     */
    private void updateCooldownButtons() {
        for (VehicleBinding binding : entries) {
            int seconds = VehicleClient.cooldownSeconds(binding.sharedId());
            Button summon = summonButtons.get(binding.id());
            if (summon != null) {
                summon.m_93666_(summonLabel(binding));
                summon.f_93623_ = seconds == 0 && binding.summonedEntity() == null && binding.sourceEntity() == null && (binding.presence() == VehiclePresence.AVAILABLE || binding
                        .presence() == VehiclePresence.RETRACTED);
            }
            Button retract = retractButtons.get(binding.id());
            if (retract != null) {
                retract.m_93666_(retractLabel(binding));
                retract.f_93623_ = seconds == 0 && binding.presence() == VehiclePresence.ACTIVE && (binding
                        .summonedEntity() != null || binding.sourceEntity() != null);
            }
        }
    }

    private void openCancelBindingConfirmation(VehicleBinding binding) {
        Component message = Component.m_237110_("vehicle.confirm.cancel_binding", binding.name());
        // Either answer returns to this screen; only a confirmed answer sends cancelBinding for
        // the binding's id.
        f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                VehicleClient.cancelBinding(binding.id());
            }
            f_96541_.m_91152_(this);
        }, Component.m_237115_("vehicle.confirm.cancel_binding.title"), message, Component.m_237115_("vehicle.button.confirm"), Component.m_237115_("vehicle.button.cancel")));
    }

    private void loadEntries() {
        // Without a client or player the list stays empty, which m_88315_ shows as the empty
        // message.
        entries.clear();
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            entries.addAll(VehicleAttachments.get(f_96541_.f_91074_).bindings());
        }
    }

    private String searchText() {
        return searchBox == null ? "" : searchBox.m_94155_();
    }

    private List<VehicleBinding> filteredEntries() {
        // Query and names are both lowercased with Locale.ROOT, so matching is a case-insensitive
        // substring test; a blank query keeps every entry.
        String query = searchText().trim().toLowerCase(Locale.ROOT);
        // Reversing the boolean order puts favorites first, then names sort case-insensitively.
        return entries.stream().filter(binding -> !favoritesOnly || binding.favorite()).filter(binding -> query.isEmpty() || binding
                .name()
                .toLowerCase(Locale.ROOT)
                .contains(query)).sorted(Comparator.comparing(VehicleBinding::favorite).reversed().thenComparing(VehicleBinding::name, String.CASE_INSENSITIVE_ORDER)).toList();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Runs before any layout so that changed data rebuilds the widgets before this frame draws
        // cards.
        loadEntriesIfChanged();
        int left = panelLeft(), top = listTop(), cardWidth = panelWidth() - 20, cardHeight = cardHeight();
        // Dims the whole screen, then draws the panel from y 6 to 24 pixels below the navigation
        // row, using the same panelWidth as the widgets.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000);
        graphics.m_280509_(left - 8, 6, left + panelWidth() + 8, listBottom() + NAVIGATION_GAP + 24, 0xF01C222B);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237115_("vehicle.screen.help"), f_96543_ / 2, 25, 0xB8C7D9);
        graphics.m_280509_(left, top - 4, left + cardWidth, listBottom() - 4, 0xFF11161D);
        List<VehicleBinding> visible = filteredEntries();
        int first = page * cardsPerPage(), last = Math.min(visible.size(), first + cardsPerPage());
        for (int i = first; i < last; i++) {
            VehicleBinding binding = visible.get(i);
            int y = top + (i - first) * (cardHeight + CARD_SPACING), cardLeft = left + 5, cardRight = left + cardWidth - 5;
            // A selected card gets an outline, and its idle status reads as selected instead of
            // available.
            boolean selected = binding.id().equals(VehicleClient.selected());
            graphics.m_280509_(cardLeft, y, cardRight, y + cardHeight, 0xFF29313C);
            if (selected)
                graphics.m_280637_(cardLeft, y, cardRight - cardLeft, cardHeight, 0xFFFFD35A);
            // cardHeight is at least 64, so the preview square is always 36 pixels, centred
            // vertically, and the entity scale is min(13, 36*0.34) = 12.24.
            int previewLeft = left + 11, previewSize = Math.min(36, cardHeight - 8), previewTop = y + (cardHeight - previewSize) / 2;
            graphics.m_280509_(previewLeft, previewTop, previewLeft + previewSize, previewTop + previewSize, 0xFF0B0E12);
            Entity entity = VehicleClient.preview(binding);
            if (entity != null)
                VehicleClient.renderEntity(graphics, entity, previewLeft + previewSize / 2, previewTop + previewSize - 2, previewSize, previewSize, Math.min(13, previewSize * 0.34F), binding
                        .rotation());
            int infoX = left + 52;
            graphics.m_280488_(f_96547_, binding.favorite() ? "★ " + binding.name() : binding.name(), infoX, y + 5, binding.favorite() ? 0xFFFF55 : 0xFFFFFF);
            graphics.m_280488_(f_96547_, binding.entityType(), infoX, y + 17, 0x9FB0C2);
            // An ACTIVE binding without its own summoned entity shows the bound_active text.
            String statusKey = switch (binding.presence()) {
                case AVAILABLE, RETRACTED -> selected ? "vehicle.screen.selected" : "vehicle.screen.available";
                case ACTIVE -> binding.summonedEntity() != null ? "vehicle.screen.active" : "vehicle.screen.bound_active";
                case TEMPORARILY_OFFLINE -> "vehicle.screen.temporarily_offline";
                case LOST -> "vehicle.screen.lost";
            };
            int statusColor = switch (binding.presence()) {
                case ACTIVE -> 0x80FF80;
                case TEMPORARILY_OFFLINE -> 0xFFD080;
                case LOST -> 0xFF8080;
                case AVAILABLE, RETRACTED -> 0xFFE070;
            };
            graphics.m_280430_(f_96547_, Component.m_237115_(statusKey), infoX, y + 29, statusColor);
            if (binding.hasPassengers() && cardHeight >= 86)
                graphics.m_280430_(f_96547_, Component.m_237110_("vehicle.screen.passengers", binding.passengers().size()), infoX, y + 40,
                        0xB8C7D9);
            // The member block is right-aligned: a count label at y+5, then avatars from y+15 in
            // rows of avatarColumns, 15 pixels apart with 13-pixel faces; the right-click handler
            // uses the same grid.
            if (!binding.members().isEmpty()) {
                int avatarX = memberAvatarX(cardLeft, cardRight, binding.members()
                        .size());
                int avatarY = y + 5;
                graphics.m_280430_(f_96547_, Component.m_237110_("vehicle.screen.shared_members", binding.members().size()),

                        avatarX, avatarY, 0xB8C7D9);

                for (int memberIndex = 0; memberIndex < binding.members()
                        .size(); memberIndex++) {
                    VehicleMember member = binding.members().get(memberIndex);
                    int column = memberIndex % avatarColumns(cardLeft, cardRight);
                    int row = memberIndex / avatarColumns(cardLeft, cardRight);
                    int memberX = avatarX + column * 15;
                    int memberY = avatarY + 10 + row * 15;
                    drawMemberAvatar(graphics, member, memberX, memberY, 13);
                    // The first binder's avatar gets a diamond over its top-right corner.
                    if (binding.isFirstBinder(member.id())) drawFirstBinderDiamond(graphics, memberX, memberY);
                }
            }
        }

        // With nothing visible, the text is the empty message when there are no entries at all,
        // and the no-results message when the search or filter hides them all.
        if (visible.isEmpty())
            graphics.m_280653_(f_96547_, Component.m_237115_(entries.isEmpty() ? "vehicle.screen.empty" : "vehicle.screen.no_results"),
                    f_96543_ /

                            2, top + 48, 0xBBBBBB);
        int pages = pageCount(visible.size());
        // Shows page+1 of pages, capped at pages; an empty list reads 1 of 1 because pageCount
        // never returns 0.
        Component pageText = Component.m_237110_("vehicle.screen.page", Math.min(page + 1, pages), pages);
        int navigationY = listBottom() + NAVIGATION_GAP;
        graphics.m_280653_(f_96547_, pageText, f_96543_ / 2, navigationY + 4, 0xB8C7D9);
        // The superclass call comes after the cards, so whatever it draws lands on top of them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawMemberAvatar(GuiGraphics graphics, VehicleMember member, int x, int y, int size) {
        // Looks up the member's id in the player info table when one exists; when info is found,
        // that player's face is drawn at the given size.
        PlayerInfo info = f_96541_.m_91403_() == null ? null : f_96541_.m_91403_().m_104949_(member.id());
        if (info != null)
            PlayerFaceRenderer.m_280029_(graphics, info.m_105337_(), x, y, size, false, false);
        else {
            // Fallback is a grey square with the first character of the name, or ? when the name
            // is empty.
            graphics.m_280509_(x, y, x + size, y + size, 0xFF56616E);
            graphics.m_280488_(f_96547_, member.name().isEmpty() ? "?" : member.name().substring(0, 1), x + 4, y + 3, 0xFFFFFF);
        }
    }

    // Small diamond marking the member who created the binding.
    private void drawFirstBinderDiamond(GuiGraphics graphics, int x, int y) {
        // Five stacked rows, 3, 5, 7, 3 and 1 pixels wide, starting 9 pixels right of and 2 pixels
        // above the avatar's top-left corner.
        int diamondX = x + 9, diamondY = y - 2;
        graphics.m_280509_(diamondX + 2, diamondY, diamondX + 5, diamondY + 1, 0xFFB8FFFF);
        graphics.m_280509_(diamondX + 1, diamondY + 1, diamondX + 6, diamondY + 3, 0xFF55E6FF);
        graphics.m_280509_(diamondX, diamondY + 3, diamondX + 7, diamondY + 4, 0xFF1AA8D6);
        graphics.m_280509_(diamondX + 2, diamondY + 4, diamondX + 5, diamondY + 5, 0xFF0B6F9B);
        graphics.m_280509_(diamondX + 3, diamondY + 5, diamondX + 4, diamondY + 6, 0xFF064766);
    }

    // Right-clicking another member's avatar lets the owner revoke that member.
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 1 with a live player is handled here; every other click, and any click that
        // revokes nothing, goes to the superclass.
        if (button == 1 && f_96541_ != null && f_96541_.f_91074_ != null) {
            List<VehicleBinding> visible = filteredEntries();
            int first = page * cardsPerPage(), last = Math.min(visible.size(), first + cardsPerPage());
            int left = panelLeft(), cardWidth = panelWidth() - 20, cardHeight = cardHeight();
            for (int i = first; i < last; i++) {
                VehicleBinding binding = visible.get(i);
                // Card geometry is recomputed exactly as in m_88315_; avatarY is y+15 here,
                // matching the drawn avatars (label at y+5 plus 10).
                int y = listTop() + (i - first) * (cardHeight + CARD_SPACING), cardLeft = left + 5, cardRight = left + cardWidth - 5;
                int columns = avatarColumns(cardLeft, cardRight);
                int avatarX = memberAvatarX(cardLeft, cardRight, binding.members().size());
                int avatarY = y + 15;
                for (int memberIndex = 0; memberIndex < binding.members().size(); memberIndex++) {
                    int column = memberIndex % columns, row = memberIndex / columns;
                    // The hit box is the 13-pixel face rather than the 15-pixel cell, so clicks in
                    // the 2-pixel gaps hit no member.
                    if (mouseX >= avatarX + column * 15 && mouseX < avatarX + column * 15 + 13 && mouseY >= avatarY + row * 15 && mouseY < avatarY + row * 15 + 13) {
                        // Revocation requires the local player to be the owner and the clicked
                        // member to be someone else, so an owner cannot revoke themself here.
                        if (binding.isOwner(f_96541_.f_91074_.m_20148_()) && !binding
                                .members()
                                .get(memberIndex)
                                .id()
                                .equals(f_96541_.f_91074_.m_20148_())) {
                            VehicleClient.revokeMember(binding.id(), binding.members().get(memberIndex).id());
                            return true;
                        }
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void loadEntriesIfChanged() {
        // Runs every frame. List.equals compares element by element, and widgets are rebuilt only
        // when the snapshot differs, so the search box is not recreated every frame.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        List<VehicleBinding> latest = VehicleAttachments.get(f_96541_.f_91074_).bindings();
        if (!latest.equals(entries)) {
            entries.clear();
            entries.addAll(latest);
            m_232761_();
        }
    }

    /**
     * Empty body, so this call draws nothing; the dim fill at the start of m_88315_ acts as the
     * backdrop.
     */
    @Override
    public void m_280273_(GuiGraphics graphics) {
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // Scrolling pages only while the pointer is over the list area, and there the event is
        // always consumed, even on the first or last page.
        if (mouseX >= panelLeft() && mouseX <= panelLeft() + panelWidth() && mouseY >= listTop() && mouseY <= listBottom()) {
            // A negative amount moves to the next page and a positive one to the previous; moves
            // outside 0..pages-1 are ignored.
            int nextPage = page + (amount < 0.0D ? 1 : -1), pages = pageCount(filteredEntries().size());
            if (nextPage >= 0 && nextPage < pages) {
                page = nextPage;
                m_232761_();
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, amount);
    }

    private int panelWidth() {
        // width-32 clamped to 360..380: a 427-pixel screen gives 380, and a 300-pixel screen still
        // gives 360, wider than the screen, so panelLeft becomes -30.
        return Math.min(PANEL_MAX_WIDTH, Math.max(360, f_96543_ - 32));
    }

    private int panelLeft() {
        return (f_96543_ - panelWidth()) / 2;
    }

    private int listTop() {
        return 68;
    }

    private int listBottom() {
        // The list ends 34 pixels above the screen bottom or 210 below listTop, whichever is
        // higher; at height 480 that is 278.
        return Math.min(f_96544_ - 34, listTop() + COMPACT_LIST_HEIGHT);
    }

    private int cardsPerPage() {
        return CARDS_PER_PAGE;
    }

    private int cardHeight() {
        int available = listBottom() - listTop();
        // Splits the list height over three cards minus two spacings, never below 64: a listBottom
        // of 278 gives (210-6)/3 = 68, and screen height 240 gives (138-6)/3 = 44, raised to 64.
        return Math.max(64, (available - CARD_SPACING * 2) / CARDS_PER_PAGE);
    }

    private int avatarColumns(int cardLeft, int cardRight) {
        // Columns fit after a 178-pixel left area at 15 pixels each, clamped to 1..20; at
        // panelWidth 380 the card span is 350, giving (350-178)/15 = 11.
        return Math.max(1, Math.min(20, (cardRight - cardLeft - 178) / 15));
    }

    private int memberAvatarX(int cardLeft, int cardRight, int memberCount) {
        int columns = avatarColumns(cardLeft, cardRight), width = Math.min(memberCount, columns) * 15;
        // Right-aligns the first avatar row to the card edge but never starts left of
        // cardLeft+178; for example 3 members take 45 pixels and start at cardRight-45.
        return Math.max(cardLeft + 178, cardRight - width);
    }

    private int pageCount(int size) {
        // Ceiling division with a floor of 1: 0 entries give 1 page, 3 give 1, 4 give 2.
        return Math.max(1, (size + cardsPerPage() - 1) / cardsPerPage());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
