/*
 * Screen that shows up to three offered skill cards from ClientSkillState and turns mouse input
 * into network actions. Each render reads the cached state again, so the screen closes itself once
 * offer_pending turns false, and the reroll button follows the latest data. left, top and cardX
 * recompute the layout from the current screen size and are shared by init, render and slotAt. A
 * left click sends a pick, a right click sends a pin only for owners of the fate skill, and the
 * reroll button sends a reroll.
 */
package cn.ixvemex.generated.roguelikesskills1bos.client;

import cn.ixvemex.generated.roguelikesskills1bos.RogueSkillsMod;
import cn.ixvemex.generated.roguelikesskills1bos.network.C2SActionPacketSender;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillDef;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class CardOfferScreen extends Screen {
    private static final ResourceLocation GUI_BG =
            RogueSkillsMod.loc("textures/gui/skill_tree_panel.png");
    private static final int PW = 400;
    private static final int PH = 232;
    private static final int CARD_W = 112;
    private static final int CARD_H = 156;
    private static final int CARD_Y = 40;

    private Button rerollButton;

    public CardOfferScreen() {
        super(Component.m_237115_("gui.rogue_skills.cards.title"));
    }

    /**
     * Centres the 400-wide panel; a 480-pixel-wide screen puts it at x 40.
     */
    private int left() {
        return (this.f_96543_ - PW) / 2;
    }

    /**
     * Clamped to 4 so a short window keeps the panel near the top: a height of 200 gives
     * (200-232)/2 = -16, raised to 4.
     */
    private int top() {
        return Math.max(4, (this.f_96544_ - PH) / 2);
    }

    /**
     * Cards are 124 pixels apart (112 wide plus a 12 gap) after a 14-pixel margin, so slot 2 spans
     * left+262 to left+374.
     */
    private int cardX(int slot) {
        return left() + 14 + slot * (CARD_W + 12);
    }

    @Override
    protected void m_7856_() {
        rerollButton = this.m_142416_(Button.m_253074_(
                        Component.m_237110_("gui.rogue_skills.reroll", ClientSkillState.rerolls()),
                        b -> C2SActionPacketSender.reroll())
                .m_252987_(left() + 14, top() + PH - 20, 110, 16).m_253136_());
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.rogue_skills.close"), b -> this.f_96541_.m_91152_(null))
                .m_252987_(left() + PW - 74, top() + PH - 20, 60, 16).m_253136_());
    }

    /**
     * Half-open bounds over the three card rectangles; -1 means no card, which both hover
     * highlighting and click handling rely on.
     */
    private int slotAt(double mouseX, double mouseY) {
        for (int i = 0; i < 3; i++) {
            int x = cardX(i);
            int y = top() + CARD_Y;
            if (mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Closes instead of drawing once the cached state no longer reports a pending offer.
        if (!ClientSkillState.offerPending()) {
            f_96541_.m_91152_(null);
            return;
        }
        this.m_280273_(graphics);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.blitRepeating(GUI_BG, left(), top(), PW, PH, 0, 0, 16, 16, 16, 16);
        drawFrame(graphics);
        graphics.m_280653_(this.f_96547_,
                this.f_96539_,
                left() + PW / 2, top() + 8, 0xFFE7C87A);
        graphics.m_280653_(this.f_96547_,
                Component.m_237110_("gui.rogue_skills.reroll_note",
                        ClientSkillState.rerolls(), ClientSkillState.offerRerollUsed() ? 1 : 0),
                left() + PW / 2, top() + 20, 0xFFAAAAAA);
        if (rerollButton != null) {
            // Reroll is allowed once per offer and only with charges left; the label is rebuilt
            // every frame because the charge count can change after init built the button.
            rerollButton.f_93623_ = !ClientSkillState.offerRerollUsed() && ClientSkillState.rerolls() > 0;
            rerollButton.m_93666_(Component.m_237110_("gui.rogue_skills.reroll", ClientSkillState.rerolls()));
        }
        int hover = slotAt(mouseX, mouseY);
        for (int i = 0; i < 3; i++) {
            renderCard(graphics, i, hover == i);
        }
        // 预知提示
        if (ClientSkillState.owns("fate")) {
            Component pinLine = ClientSkillState.pinned().isEmpty()
                    ? Component.m_237115_("gui.rogue_skills.pin.hint")
                    : Component.m_237110_("gui.rogue_skills.pin.active",
                            SkillTexts.name(ClientSkillState.pinned()));
            graphics.m_280430_(this.f_96547_, pinLine, left() + 132, top() + PH - 14, 0xFFB45AE0);
        }
        // Called last so the buttons draw over the panel and cards.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawFrame(GuiGraphics g) {
        int l = left();
        int t = top();
        int col = 0xFF6A5632;
        g.m_280509_(l, t, l + PW, t + 2, col);
        g.m_280509_(l, t + PH - 2, l + PW, t + PH, col);
        g.m_280509_(l, t, l + 2, t + PH, col);
        g.m_280509_(l + PW - 2, t, l + PW, t + PH, col);
    }

    /**
     * A blank id, which includes slots past the end of the offer list, or an id without a
     * definition, draws nothing.
     */
    private void renderCard(GuiGraphics g, int slot, boolean hover) {
        String id = ClientSkillState.offerCard(slot);
        if (id.isEmpty()) {
            return;
        }
        SkillDef def = SkillTexts.def(id);
        if (def == null) {
            return;
        }
        int x = cardX(slot);
        int y = top() + CARD_Y;
        int rank = ClientSkillState.rank(id);
        boolean maxed = rank >= def.maxRank;
        // Any other rarity string, including the empty one for a missing entry, gets the default
        // gold border.
        int rarityColor = switch (ClientSkillState.offerRarity(slot)) {
            case "RARE" -> 0xFF7C6CD8;
            case "LEGENDARY" -> 0xFFE08A3C;
            default -> 0xFFD8B24C;
        };

        g.m_280509_(x, y, x + CARD_W, y + CARD_H, maxed ? 0xFF2A2A31 : 0xFF14141C);
        g.m_280509_(x + 2, y + 2, x + CARD_W - 2, y + CARD_H - 2, 0xFF1E1E28);
        g.m_280509_(x, y, x + CARD_W, y + 2, rarityColor);
        g.m_280509_(x, y + CARD_H - 2, x + CARD_W, y + CARD_H, rarityColor);
        g.m_280509_(x, y, x + 2, y + CARD_H, rarityColor);
        g.m_280509_(x + CARD_W - 2, y, x + CARD_W, y + CARD_H, rarityColor);
        if (hover) {
            g.m_280637_(x - 1, y - 1, CARD_W + 2, CARD_H + 2, 0xFFFFFFFF);
        }
        // 图标（无 icon 字段时跳过）
        if (def.icon != null) {
            ResourceLocation tex = RogueSkillsMod.loc("textures/item/" + def.icon + ".png");
            g.m_280398_(tex, x + CARD_W / 2 - 16, y + 8, 0, 0.0F, 0.0F, 32, 32, 32, 32);
        }

        // 允许换行；按拆分后的整行渲染，超出卡片底部则截断不画。
        List<Component> lines = new ArrayList<>();
        lines.add(SkillTexts.name(id).m_6881_().m_130940_(ChatFormatting.YELLOW));
        // Arguments are current rank clamped at zero, max rank, and next rank capped at max: rank
        // 2 of 3 gives II, III, III, and rank 3 of 3 shows III as next.
        lines.add(Component.m_237110_("gui.rogue_skills.card.rank",
                SkillTexts.roman(Math.max(rank, 0)),
                SkillTexts.roman(def.maxRank),
                SkillTexts.roman(Math.min(def.maxRank, rank + 1))).m_130940_(ChatFormatting.GRAY));
        lines.add(SkillTexts.rarityName(id).m_6881_().m_130940_(ChatFormatting.GRAY));
        // Describes the rank a pick would reach.
        lines.addAll(SkillTexts.descLines(id, rank + 1));
        if (maxed) {
            lines.add(Component.m_237110_("gui.rogue_skills.shard", def.rarity.shardKp).m_130940_(ChatFormatting.GOLD));
        }
        // Text starts below the 32-pixel icon drawn at y + 8.
        int ty = y + 8 + 40;
        for (Component line : lines) {
            for (FormattedCharSequence seq : this.f_96547_.m_92923_(line, CARD_W - 12)) {
                // Lines starting past y + 144 are dropped; break leaves only the inner loop, but
                // ty never decreases, so every later line is dropped too. With 10-pixel steps,
                // starts from y + 48 to y + 138 fit: ten lines.
                if (ty > y + CARD_H - 12) {
                    break;
                }
                g.m_280648_(this.f_96547_, seq, x + 6, ty, 0xFFD8D2C3);
                ty += this.f_96547_.f_92710_ + 1;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any button over a card is consumed even when nothing is sent; clicks elsewhere fall
        // through so the buttons still work.
        int slot = slotAt(mouseX, mouseY);
        if (slot >= 0) {
            if (button == 0) {
                C2SActionPacketSender.pick(slot);
            } else if (button == 1 && ClientSkillState.owns("fate")) {
                C2SActionPacketSender.pin(slot);
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Returning false keeps the game from pausing while the offer is shown.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
