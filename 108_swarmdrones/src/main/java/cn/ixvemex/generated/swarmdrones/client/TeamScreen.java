package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The team panel: your roster, the create-team field and the leave / disband
 * action on the left; the pending invitation and the online players you can
 * invite on the right. What it shows comes from {@link ClientTeamState}.
 */
@OnlyIn(Dist.CLIENT)
public class TeamScreen extends Screen {

    // A fixed design frame; when the window is smaller than it, the content
    // band is clipped and the panel scrolls.
    private static final int DESIGN_W = 460;
    private static final int DESIGN_H = 336;
    private static final int PAD = 12;
    private static final int HEADER_H = 30;

    // Two columns: your team on the left, invitations and online players on
    // the right.
    private static final int COL_W = 214;
    private static final int ONLINE_PER_PAGE = 6;

    // Left column: your team.
    private static final int INFO_OFF = 38;     // team overview line
    private static final int MY_TITLE_OFF = 62;  // roster heading
    private static final int MEMBER_OFF = 80;   // roster well
    private static final int MEMBER_ROW_H = 18;
    private static final int CREATE_LABEL_OFF = 214;
    private static final int CREATE_BOX_OFF = 230;
    private static final int ACTION_OFF = 262;  // leave / disband

    // Right column: invitations, then online players above the shared pager.
    private static final int INVITE_TITLE_OFF = 62;
    private static final int INVITE_ROW_OFF = 80;    // 42 px well: invite line + buttons
    private static final int ONLINE_TITLE_OFF = 132;
    private static final int ONLINE_ROW_OFF = 150;   // six stacked rows
    private static final int ONLINE_ROW_H = 20;
    private static final int ONLINE_PAGER_OFF = 278;

    private static final int HINT_OFF = 302;      // hint line and close button

    private static final int COL_PANEL = 0xFF0E1218;
    private static final int COL_DEEP = 0xFF0A0D12;
    private static final int COL_BORDER = 0x24FFFFFF;
    private static final int COL_TEXT = 0xFFEDF2F7;
    private static final int COL_MUTED = 0xFF8A97A6;
    private static final int COL_DIM = 0xFF5C6875;
    private static final int COL_ACCENT = 0xFF35D3C0;
    private static final int COL_BAD = 0xFFFF6B6B;
    private static final int COL_GOOD = 0xFF6FDC8C;

    private final Screen parent;
    private int left;
    private int top;
    private int panelW;
    private int panelH;
    /** The designed sheet slides upward under the clipped viewport. */
    private int scroll;
    private int draggingScroll;
    /** Which page of the online-player list is showing. */
    private int onlinePage;
    private EditBox createBox;
    private final List<Button> buttons = new ArrayList<>();
    private final List<Integer> buttonOffsets = new ArrayList<>();

    public TeamScreen(Screen parent) {
        super(Component.m_237115_("gui.swarm_drones.team.title"));
        this.parent = parent;
    }

    /**
     * Design-frame y to live pixels. Widgets stay inside the panel margins, so
     * the render-loop clip on the content band decides what shows without
     * widget visibility flags.
     */
    private int dy(int off) {
        // Maps a design-frame offset to screen y, shifted up by the current scroll. For example,
        // top 10, offset 80 and scroll 20 give y 70.
        return top + off - scroll;
    }

    /** Left x of the right column (invitations / online players). */
    private int rightX() {
        return left + PAD + COL_W + 10;
    }

    private int maxScroll() {
        // This is how far the 336 px design sheet overflows the panel. A panelH of 242 gives 94; a
        // panel at full height gives 0, so nothing scrolls.
        return Math.max(0, DESIGN_H - panelH);
    }

    private static int clampInt(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private void place(Button w, int off) {
        m_142416_(w);
        buttons.add(w);
        buttonOffsets.add(off);
    }

    private void layoutWidgets() {
        // Clamp again here because panelH can shrink on resize. A stale scroll value would push
        // the widgets past the last reachable position.
        scroll = clampInt(scroll, 0, maxScroll());
        // Buttons and offsets are parallel lists filled together by place(), so index i pairs each
        // button with its own design offset.
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).m_253211_(dy(buttonOffsets.get(i)));
        }
        if (createBox != null) createBox.m_253211_(dy(CREATE_BOX_OFF));
    }

    @Override
    protected void m_7856_() {
        // Width stays between 320 and 460 with a 4 px margin on each side. A 400 px window gives
        // panelW 392 and left 4.
        panelW = Math.min(DESIGN_W, Math.max(320, this.f_96543_ - 8));
        panelH = Math.min(DESIGN_H, Math.max(120, this.f_96544_ - 8));
        left = (this.f_96543_ - panelW) / 2;
        // The top edge is floored at 2 so the header never starts above the window, even when
        // panelH is held at its 120 px minimum.
        top = Math.max(2, (this.f_96544_ - panelH) / 2);
        scroll = clampInt(scroll, 0, maxScroll());
        // Init runs again on every resize. Without clearing, the lists would keep entries for
        // buttons that have already been replaced.
        buttons.clear();
        buttonOffsets.clear();

        // Left column: the create-team field and the leave / disband button.
        int lx = left + PAD;
        createBox = new EditBox(this.f_96547_, lx, dy(CREATE_BOX_OFF), COL_W - 92, 18,
                Component.m_237115_("gui.swarm_drones.team.create_hint"));
        createBox.m_94199_(24);
        createBox.m_257771_(Component.m_237115_("gui.swarm_drones.team.create_hint"));
        m_142416_(createBox);
        // Team actions: 0 create, 1 invite, 2 accept, 3 reject, 4 leave, 5 disband, 6 kick, 7 transfer.
        place(Button.m_253074_(Component.m_237115_("gui.swarm_drones.team.create"),
                b -> send((byte) 0, createBox.m_94155_()))
                .m_252987_(lx + COL_W - 88, dy(CREATE_BOX_OFF), 88, 18).m_253136_(), CREATE_BOX_OFF);
        // Leader or not is checked at click time, so the same button sends disband (5) for the
        // leader and leave (4) for everyone else.
        place(Button.m_253074_(Component.m_237115_("gui.swarm_drones.team.leave"),
                b -> send(ClientTeamState.isLeader() ? (byte) 5
                        : (byte) 4, ""))
                .m_252987_(lx, dy(ACTION_OFF), COL_W, 20).m_253136_(), ACTION_OFF);

        // Right column: close.
        place(Button.m_253074_(Component.m_237115_("gui.swarm_drones.team.close"),
                b -> m_7379_())
                .m_252987_(left + panelW - PAD - 88, dy(HINT_OFF), 88, 18).m_253136_(), HINT_OFF);
    }

    private static void send(byte action, String arg) {
        NetworkHandler.sendTeamAction(action, arg);
    }

    /** Online players you could still invite: everyone but yourself and your own team. */
    private List<String> invitablePlayers() {
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        if (conn == null) return List.of();
        List<String> out = new ArrayList<>();
        String self = ClientTeamState.selfName();
        for (PlayerInfo info : conn.m_105142_()) {
            String name = info.m_105312_().getName();
            // Null names and the local player are skipped. Team membership is matched
            // case-insensitively through inMyTeam, while the self check is case-sensitive.
            if (name == null || name.equals(self) || inMyTeam(name)) continue;
            out.add(name);
        }
        // Sorting keeps the order the same between the render pass and the click pass, so a page
        // index points at the same names in both.
        Collections.sort(out);
        return out;
    }

    private static boolean inMyTeam(String name) {
        for (ClientTeamState.Member m : ClientTeamState.members()) {
            if (m.name().equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private int onlineMaxPage() {
        // Last page index, zero-based. 0 to 6 players give 0; 7 give 1; 13 give 2.
        return Math.max(0, (invitablePlayers().size() - 1) / ONLINE_PER_PAGE);
    }

    // ---- Render ------------------------------------------------------------

    @Override
    public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB406080B);
        UiDraw.rounded(g, left + 2, top + 4, panelW, panelH, 10, 0x66000000);
        UiDraw.bordered(g, left, top, panelW, panelH, 10, COL_BORDER, COL_PANEL);
        // The title stays rigid above the clipped content band, like a modal's header.
        UiDraw.text(g, this.f_96547_, m_96636_().getString(), left + PAD, top + 8, 1.25f, COL_TEXT, true);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are moved to the current scroll before anything is painted, so they line up with
        // the text drawn beside them.
        layoutWidgets();
        m_280273_(g);

        // Clip the content band (under the title) to the panel interior so widgets
        // that have slid out of view never bleed over the header or the frame.
        g.m_280588_(left + 1, top + HEADER_H, left + panelW - 1, top + panelH - 1);
        // Widgets are painted inside the scissor, so any that have scrolled under the header are
        // cut off.
        for (Renderable r : this.f_169369_) r.m_88315_(g, mouseX, mouseY, partialTick);
        drawContent(g, mouseX, mouseY);
        // The clip is removed before the scroll bar is drawn, because the bar sits at the panel
        // edge outside the content band.
        g.m_280618_();
        drawScrollBar(g);
    }

    private void drawContent(GuiGraphics g, int mouseX, int mouseY) {
        Font font = this.f_96547_;
        boolean inTeam = ClientTeamState.inTeam();
        boolean leader = ClientTeamState.isLeader();

        // ---- Top strip: my team ----
        UiDraw.bordered(g, left + PAD, dy(INFO_OFF), panelW - 2 * PAD, 20, 5, COL_BORDER, COL_DEEP);
        String info = inTeam
                ? Component.m_237110_("gui.swarm_drones.team.my_team", ClientTeamState.teamName(),
                        ClientTeamState.members().size(), SwarmConfig.teamMaxMembers()).getString()
                : Component.m_237115_("gui.swarm_drones.team.no_team").getString();
        g.m_280056_(font, UiDraw.ellipsize(font, info, panelW - 2 * PAD - 12), left + PAD + 6,
                dy(INFO_OFF) + 6, inTeam ? COL_ACCENT : COL_MUTED, false);

        // ---- Left column: your team ----
        int lx = left + PAD;
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.members").getString(),
                lx, dy(MY_TITLE_OFF), COL_MUTED, false);
        // The deep well the roster rows sit in, pairing with the online-player
        // list on the right.
        UiDraw.bordered(g, lx, dy(MEMBER_OFF), COL_W, 126, 6, COL_BORDER, COL_DEEP);
        List<ClientTeamState.Member> members = ClientTeamState.members();
        if (members.isEmpty()) {
            g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.no_members").getString(),
                    lx + 6, dy(MEMBER_OFF) + 8, COL_DIM, false);
        }
        // The well holds six rows; further members are not drawn.
        for (int i = 0; i < members.size() && i < 6; i++) {
            ClientTeamState.Member m = members.get(i);
            int y = dy(MEMBER_OFF + 6 + i * MEMBER_ROW_H);
            g.m_280056_(font, UiDraw.ellipsize(font, m.name(), 96), lx + 6, y + 3,
                    m.leader() ? COL_ACCENT : COL_TEXT, false);
            if (m.leader()) {
                g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.leader").getString(),
                        lx + 104, y + 3, COL_MUTED, false);
            }
            // Kick and transfer appear only to the leader, and never on the leader's own row.
            if (leader && !m.leader()) {
                drawSmallButton(g, font, lx + COL_W - 74, y, 34, 15,
                        Component.m_237115_("gui.swarm_drones.team.kick").getString(), mouseX, mouseY, true);
                drawSmallButton(g, font, lx + COL_W - 38, y, 34, 15,
                        Component.m_237115_("gui.swarm_drones.team.transfer").getString(), mouseX, mouseY, true);
            }
        }
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.create_label").getString(),
                lx, dy(CREATE_LABEL_OFF), COL_MUTED, false);
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.hint").getString(),
                lx, dy(HINT_OFF) + 5, COL_DIM, false);

        // ---- Right column: invitations + online players ----
        int rx = rightX();
        int rw = panelW - 2 * PAD - COL_W - 10;
        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.invites").getString(),
                rx, dy(INVITE_TITLE_OFF), COL_MUTED, false);
        UiDraw.bordered(g, rx, dy(INVITE_ROW_OFF), rw, 42, 6, COL_BORDER, COL_DEEP);
        List<ClientTeamState.Invite> invites = ClientTeamState.invites();
        if (invites.isEmpty()) {
            g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.no_invites").getString(),
                    rx + 6, dy(INVITE_ROW_OFF) + 8, COL_DIM, false);
        } else {
            // Only the first pending invitation is shown. Accept and reject send no name, so they
            // act on whichever invite the server treats as current.
            ClientTeamState.Invite inv = invites.get(0);
            String text = Component.m_237110_("gui.swarm_drones.team.invite_from",
                    inv.inviterName(), inv.teamName()).getString();
            g.m_280056_(font, UiDraw.ellipsize(font, text, rw - 12), rx + 6,
                    dy(INVITE_ROW_OFF) + 4, COL_TEXT, false);
            drawSmallButton(g, font, rx + 6, dy(INVITE_ROW_OFF) + 20, 52, 16,
                    Component.m_237115_("gui.swarm_drones.team.accept").getString(), mouseX, mouseY, true);
            drawSmallButton(g, font, rx + 62, dy(INVITE_ROW_OFF) + 20, 52, 16,
                    Component.m_237115_("gui.swarm_drones.team.reject").getString(), mouseX, mouseY, true);
        }

        g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.online").getString(),
                rx, dy(ONLINE_TITLE_OFF), COL_MUTED, false);
        // The well the invite buttons live in: six stacked rows of name + invite.
        UiDraw.bordered(g, rx, dy(ONLINE_ROW_OFF), rw, ONLINE_PER_PAGE * ONLINE_ROW_H + 6,
                6, COL_BORDER, COL_DEEP);
        List<String> online = invitablePlayers();
        // The list can shrink while the screen is open, for example when a player logs off, so the
        // page is clamped every frame.
        onlinePage = Mth.m_14045_(onlinePage, 0, onlineMaxPage());
        int from = onlinePage * ONLINE_PER_PAGE;
        if (online.isEmpty()) {
            g.m_280056_(font, Component.m_237115_("gui.swarm_drones.team.no_online").getString(),
                    rx + 6, dy(ONLINE_ROW_OFF) + 8, COL_DIM, false);
        }
        for (int i = 0; i < ONLINE_PER_PAGE && from + i < online.size(); i++) {
            String name = online.get(from + i);
            int y = dy(ONLINE_ROW_OFF + 4 + i * ONLINE_ROW_H);
            g.m_280056_(font, UiDraw.ellipsize(font, name, 72), rx + 6, y + 3, COL_TEXT, false);
            drawSmallButton(g, font, rx + rw - 58, y, 52, 16,
                    Component.m_237115_("gui.swarm_drones.team.invite").getString(), mouseX, mouseY,
                    inTeam && leader);
        }
        // Page indicator for the online-player list.
        g.m_280056_(font,
                Component.m_237110_("gui.swarm_drones.team.scroll",
                        onlinePage + 1, onlineMaxPage() + 1).getString(),
                rx, dy(ONLINE_PAGER_OFF), COL_MUTED, false);
    }

    /** Compact enabled-aware button, scroll-aware (drawn inside the clip). */
    private void drawSmallButton(GuiGraphics g, Font font, int x, int y, int w, int h, String label,
                                 int mouseX, int mouseY, boolean enabled) {
        boolean hover = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        UiDraw.rounded(g, x, y, w, h, 4, !enabled ? 0x10FFFFFF : (hover ? 0x5535D3C0 : 0x2235D3C0));
        String s = UiDraw.ellipsize(font, label, w - 4);
        // Text is centred on its own width, capped at w - 4. A 20 px label in a 52 px button
        // starts 16 px in.
        int tx = x + (w - Math.min(font.m_92895_(label), w - 4)) / 2;
        g.m_280056_(font, s, tx, y + (h - font.f_92710_) / 2 + 1,
                enabled ? (hover ? COL_TEXT : COL_ACCENT) : COL_DIM, false);
    }

    private void drawScrollBar(GuiGraphics g) {
        int max = maxScroll();
        if (max <= 0) return;
        int trackX = left + panelW - 6;
        int viewTop = top + HEADER_H;
        int viewH = Math.max(1, panelH - HEADER_H);
        g.m_280509_(trackX, viewTop, trackX + 3, viewTop + viewH, 0x22FFFFFF);
        // The thumb is scaled to the visible share of the sheet, with a 12 px floor. A viewH of
        // 212 gives 212*212/336 = 133.
        int thumbH = Math.max(12, viewH * viewH / DESIGN_H);
        // The thumb sweeps the free track in proportion to scroll/max. With viewH 212, thumb 133,
        // max 94 and scroll 47, it sits about 39 px down.
        int thumbY = viewTop + (int) ((long) (viewH - thumbH) * scroll / max);
        g.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbH,
                draggingScroll > 0 ? COL_ACCENT : 0xAA35D3C0);
    }

    private boolean onScrollTrack(double mx, double my) {
        int trackX = left + panelW - 6;
        // The hit zone reaches 5 px left of the 3 px bar, giving the thin bar a wider grab area.
        return maxScroll() > 0 && mx >= trackX - 5 && mx <= trackX + 6
                && my >= top + HEADER_H && my <= top + panelH;
    }

    private void scrollFromMouse(double my) {
        int max = maxScroll();
        int viewH = Math.max(1, panelH - HEADER_H);
        // The click position in the band maps linearly onto 0..max. The top of the band gives 0
        // and the bottom gives max.
        scroll = clampInt((int) Math.round((my - (top + HEADER_H)) * max / viewH), 0, max);
    }

    // ---- Interaction ---------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A click outside the panel closes it and is consumed, so nothing underneath receives it.
        if (mx < left || mx > left + panelW || my < top || my > top + panelH) {
            m_7379_();
            return true;
        }
        // The title band is outside the clipped content, so nothing scrolled under it can be clicked.
        if (my < top + HEADER_H) return true;
        // The scroll track is tested before the widgets, so a grab on the bar never triggers a
        // button that overlaps it.
        if (onScrollTrack(mx, my)) {
            draggingScroll = 1;
            scrollFromMouse(my);
            return true;
        }
        // Real widgets get the click first. The hand-drawn buttons below are tested only if none
        // of them took it.
        if (super.m_6375_(mx, my, button)) return true;
        int lx = left + PAD;
        int rx = rightX();
        int rw = panelW - 2 * PAD - COL_W - 10;
        boolean leader = ClientTeamState.isLeader();

        // Roster row actions (kick / transfer) for the leader. The row geometry
        // mirrors drawContent exactly so the clicks land on what was painted.
        List<ClientTeamState.Member> members = ClientTeamState.members();
        // Same loop bounds and geometry as drawContent, including the six-row cap.
        for (int i = 0; i < members.size() && i < 6; i++) {
            ClientTeamState.Member m = members.get(i);
            int y = dy(MEMBER_OFF + 6 + i * MEMBER_ROW_H);
            if (leader && !m.leader()) {
                if (inside(mx, my, lx + COL_W - 74, y, 34, 15)) {
                    send((byte) 6, m.name());
                    return true;
                }
                if (inside(mx, my, lx + COL_W - 38, y, 34, 15)) {
                    send((byte) 7, m.name());
                    return true;
                }
            }
        }

        // Invitation accept / reject.
        List<ClientTeamState.Invite> invites = ClientTeamState.invites();
        if (!invites.isEmpty()) {
            int iy = dy(INVITE_ROW_OFF) + 20;
            if (inside(mx, my, rx + 6, iy, 52, 16)) {
                send((byte) 2, "");
                return true;
            }
            if (inside(mx, my, rx + 62, iy, 52, 16)) {
                send((byte) 3, "");
                return true;
            }
        }

        // Online-player invite buttons (six rows, per page).
        if (leader) {
            List<String> online = invitablePlayers();
            // Uses the page index clamped during the last render, which matches what was painted.
            int from = onlinePage * ONLINE_PER_PAGE;
            for (int i = 0; i < ONLINE_PER_PAGE && from + i < online.size(); i++) {
                int y = dy(ONLINE_ROW_OFF + 4 + i * ONLINE_ROW_H);
                if (inside(mx, my, rx + rw - 58, y, 52, 16)) {
                    send((byte) 1, online.get(from + i));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Wheel over the online-player well pages that list; elsewhere in the
        // content band it scrolls the panel.
        int rx = rightX();
        int topOfList = dy(ONLINE_ROW_OFF);
        // The wheel pages the list only when there is more than one page; otherwise it falls
        // through to panel scrolling.
        if (mx >= rx && my >= topOfList && my <= topOfList + ONLINE_PER_PAGE * ONLINE_ROW_H
                && onlineMaxPage() > 0) {
            // A positive delta (wheel up) goes back a page. Math.signum limits each event to one
            // page whatever the delta size.
            onlinePage = Mth.m_14045_(onlinePage - (int) Math.signum(delta), 0, onlineMaxPage());
            return true;
        }
        if (maxScroll() > 0 && my >= top + HEADER_H && my <= top + panelH) {
            // Each wheel notch moves the panel 24 px.
            scroll = clampInt(scroll - (int) Math.round(delta * 24), 0, maxScroll());
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Once a drag starts on the track, it keeps scrolling even if the pointer leaves the
        // track.
        if (draggingScroll > 0) {
            scrollFromMouse(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any button release ends a scroll-bar drag.
        draggingScroll = 0;
        return super.m_6348_(mx, my, button);
    }

    private static boolean inside(double px, double py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The team hotkey closes the panel unless it is being typed into the name field; 258 is Tab.
        boolean typing = createBox != null && createBox.m_93696_();
        // Tab always closes the panel. The team hotkey closes it only when the name field is not
        // focused, so its letter can still be typed.
        if ((keyCode == ModKeyBindings.OPEN_TEAM.getKey().m_84873_() && !typing) || keyCode == 258) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Closing returns to the screen that opened this panel instead of leaving no screen.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    public static boolean enabled() {
        return SwarmConfig.teamEnabled() || SwarmConfig.teamHudEnabled();
    }
}
