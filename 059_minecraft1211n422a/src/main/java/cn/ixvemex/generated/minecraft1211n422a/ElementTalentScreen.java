/*
 * Client screen where the player picks exactly three elements from a grid of cards and submits
 * them. Clicks toggle elements in the local selected set, which drives card highlighting, the
 * counter in the subtitle and whether the confirm button is active. init works out the centered
 * panel origin that both drawing and click hit-testing use. Confirming sends
 * ElementTalentActionPayload and opens either the guide or the codex screen without waiting for
 * the server's answer.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ElementTalentScreen extends Screen {
    private static final int PANEL_WIDTH = 420, PANEL_HEIGHT = 270;
    private final EnumSet<ElementType> selected = EnumSet.noneOf(ElementType.class);
    private final boolean openGuideAfter; private int left, top; private Button confirm;
    public ElementTalentScreen(boolean openGuideAfter) { super(Component.translatable("gui.dimensional_mana.element_resonance.title")); this.openGuideAfter = openGuideAfter; }
    /**
     * init runs again when the window is resized. The selection lives in a field and survives
     * this, so the button's active state is rebuilt from it.
     */
    @Override protected void init() { left=(width-PANEL_WIDTH)/2; top=(height-PANEL_HEIGHT)/2; clearWidgets(); confirm=Button.builder(Component.translatable("gui.dimensional_mana.element_resonance.confirm"), b->confirm()).bounds(left+140,top+PANEL_HEIGHT-29,140,20).build(); confirm.active=selected.size()==ElementTalentData.INITIAL_CHOICES; addRenderableWidget(confirm); }
    /**
     * The ids are sent in EnumSet order, which is declaration order and not click order. The
     * server collects them into a set, so order has no effect there.
     */
    private void confirm(){ if(selected.size()!=ElementTalentData.INITIAL_CHOICES)return; ElementType[]v=selected.toArray(ElementType[]::new); PacketDistributor.sendToServer(new ElementTalentActionPayload(v[0].id(),v[1].id(),v[2].id())); if(minecraft!=null)minecraft.setScreen(openGuideAfter?new ArcaneCodexGuideScreen():new ArcaneCodexScreen()); }
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) { g.fill(0,0,width,height,-1073346800); g.fillGradient(left,top,left+PANEL_WIDTH,top+PANEL_HEIGHT,-266857680,-267903958); g.renderOutline(left,top,PANEL_WIDTH,PANEL_HEIGHT,-2709505); g.drawCenteredString(font,title,width/2,top+11,-7000); g.drawCenteredString(font,Component.translatable("gui.dimensional_mana.element_resonance.subtitle",selected.size(),ElementTalentData.INITIAL_CHOICES),width/2,top+26,-3295009); g.drawCenteredString(font,Component.translatable("gui.dimensional_mana.element_resonance.arcane_guarantee"),width/2,top+39,-4879617);
        // Cards are laid out four per row, with a 99 px column step and a 58 px row step. For
        // example, index 5 is column 1, row 1, so it sits at left+115, top+115. The eleven
        // elements fill three rows, and the last row has three cards.
        for(int i=0;i<ElementType.values().length;i++){ElementType e=ElementType.values()[i]; int x=left+16+(i%4)*99,y=top+57+(i/4)*58; boolean hover=inside(mx,my,x,y,91,50),sel=selected.contains(e); g.fill(x,y,x+91,y+50,sel?-1338169251:hover?-1977010102:-2146300128); g.renderOutline(x,y,91,50,sel?e.color():hover?-1716481:-9348217); g.renderItem(new ItemStack(e.icon()),x+7,y+7); g.drawString(font,Component.translatable(e.translationKey()),x+29,y+7,sel?e.color():-725761,false); g.drawWordWrap(font,Component.translatable(e.descriptionKey()),x+29,y+19,57,-4213560); if(sel)g.drawString(font,Component.literal("✓").withStyle(ChatFormatting.GREEN),x+75,y+6,-8585316,false);} }
    /**
     * Uses the same grid arithmetic as rendering, so the two must change together. remove returns
     * true when the click deselects. Otherwise the element is added only while fewer than three
     * are picked, so a fourth pick is ignored. Only the left button, 0, selects.
     */
    @Override public boolean mouseClicked(double mx, double my, int button) { if(button==0)for(int i=0;i<ElementType.values().length;i++){int x=left+16+(i%4)*99,y=top+57+(i/4)*58; if(inside(mx,my,x,y,91,50)){ElementType e=ElementType.values()[i]; if(!selected.remove(e)&&selected.size()<ElementTalentData.INITIAL_CHOICES)selected.add(e); confirm.active=selected.size()==ElementTalentData.INITIAL_CHOICES; return true;}} return super.mouseClicked(mx,my,button); }
    private static boolean inside(double mx,double my,int x,int y,int w,int h){return mx>=x&&mx<x+w&&my>=y&&my<y+h;}
    /**
     * Returning false keeps a single-player world running while the screen is open.
     */
    @Override public boolean isPauseScreen(){return false;}
}
