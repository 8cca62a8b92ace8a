/*
 * Keeps a smoothed health reading for each live Empress boss and draws a custom boss bar in place
 * of the standard one for that boss. tick fills the shared static map of states, keyed by boss bar
 * id. render only reads that map. A bar is replaced only after tick has stored a state for its id,
 * so tick must run before render for the custom bar to appear.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

public final class EmpressHud {
 /**
  * health is the smoothed health fraction. echo is a trailing value that falls slowly toward it.
  */
 private record State(EmpressEntity boss, float health, float echo) { }
 private static final Map<UUID, State> states = new HashMap<>();
 private EmpressHud() { }
 public static void clear() { states.clear(); }
 /**
  * Bosses without a bar id, or that are no longer alive, are not added to seen. The retainAll
  * after the loop then drops their states.
  */
 public static void tick(List<EmpressEntity> bosses) {
  Set<UUID> seen = new HashSet<>();
  for (EmpressEntity boss : bosses) {
   UUID id = boss.bossBarId();
   if (id == null || !boss.isAlive()) continue;
   seen.add(id);
   // Moves the stored fraction 35% of the way to the real one on each tick. For example, a stored
   // 1.0 and an actual 0.5 give 0.825. The first tick starts at the real value.
   float value = boss.getHealth() / boss.getMaxHealth(), old = states.get(id) == null ? value:Mth.lerp(.35f,states.get(id).health(),value);
   // The echo loses 0.004 per tick but never falls below the smoothed health. With an echo of 0.9
   // and a smoothed health of 0.825, the result is 0.896.
   float echo = states.get(id) == null ? value:Math.max(old, states.get(id).echo() - .004f); states.put(id,new State(boss,old,echo));
  } states.keySet().retainAll(seen);
 }
 public static void render(CustomizeGuiOverlayEvent.BossEventProgress event) {
  // Returns without cancelling when the option is off or the bar has no state, so the standard bar
  // is drawn instead.
  if (!ClientSetup.customBossBar) return; State state = states.get(event.getBossEvent().getId()); if (state == null) return;
  // Hidden GUI returns before setCanceled, so nothing is suppressed. The increment of 58 reserves
  // vertical space for this taller panel.
  Minecraft mc = Minecraft.getInstance(); if (mc.options.hideGui) return; event.setCanceled(true); event.setIncrement(58); GuiGraphics graphics = event.getGuiGraphics(); EmpressEntity boss = state.boss();
  // Width is capped at 270 and keeps a 20px margin on each side. The accent uses the day colour
  // first, then a phase 3 colour.
  int width = Math.min(270, graphics.guiWidth() - 40), x = (graphics.guiWidth()-width)/2, y = event.getY(), center = graphics.guiWidth()/2, accent = boss.dayForm() ? 0xffe6a3:(boss.phase()==3 ? 0xd9b5ff:0xa6eaff);
  graphics.fillGradient(x-8,y-10,x+width+8,y+43,0xb0101729,0x50101729); graphics.drawCenteredString(mc.font, Component.translatable("hud.terraria_echoes.empress_title", Component.translatable(boss.dayForm() ? "hud.terraria_echoes.day":"hud.terraria_echoes.night")), center,y-8,0xfff7ef);
  graphics.fill(x,y+6,x+width,y+15,0xcc121327); graphics.fill(x,y+6,x+width,y+7,0xcc000000|accent); graphics.fill(x,y+14,x+width,y+15,0x66000000|accent);
  // Widths use the inner span of width-2. The echo layer is drawn first, so it shows only where it
  // extends past the health fill.
  int fill=Math.round((width-2)*Mth.clamp(state.health(),0,1)), echo=Math.round((width-2)*Mth.clamp(state.echo(),0,1)); graphics.fill(x+1,y+8,x+1+echo,y+13,0x668d709a);
  // Draws one pixel column at a time, coloured by its position across the full bar rather than
  // across the filled part.
  for (int i=0;i<fill;i++){double t=i/(double)Math.max(1,width-2);int c=gradient(t,boss.dayForm());graphics.fill(x+1+i,y+8,x+2+i,y+13,0xff000000|c);graphics.fill(x+1+i,y+8,x+2+i,y+9,0x90ffffff);}
  for (float threshold : new float[]{boss.phaseThreeThreshold(), boss.phaseTwoThreshold()}) { int offset=x+1+(int)((width-2)*threshold); graphics.fill(offset,y+7,offset+1,y+14,0x99423c61); }
  jewel(graphics,x-4,y+10,4,accent,true); jewel(graphics,x+width+4,y+10,4,accent,true);
  // Lights one of four jewels per crystal. The percentage comes from the boss event's own
  // progress, not the smoothed state, and is right-aligned.
  graphics.drawString(mc.font, Component.translatable("hud.terraria_echoes.movement", boss.phase()), x,y+20,accent,false); for(int i=0;i<4;i++) jewel(graphics,center-24+i*16,y+24,4,i<boss.crystalCount()?0xb1efff:0x5c5877,i<boss.crystalCount()); Component percent=Component.translatable("hud.terraria_echoes.percent", Math.round(event.getBossEvent().getProgress()*100)); graphics.drawString(mc.font,percent,x+width-mc.font.width((FormattedText)percent),y+20,0xf4dff5,false);
  // Only the first matching status is shown, in this priority order. Ticks round up to seconds, so
  // 21 ticks show 2. The text is trimmed to the bar width.
  Component status; int color; if(boss.overloadTicks()>0){status=Component.translatable("hud.terraria_echoes.overload", (boss.overloadTicks()+19)/20);color=0xfff0ae;}else if(boss.phasing()){status=Component.translatable("hud.terraria_echoes.phasing");color=0xb9dfff;}else if(boss.guarding()){status=Component.translatable("hud.terraria_echoes.guarding");color=0xcfefcb;}else if(boss.weakened()){status=Component.translatable("hud.terraria_echoes.weakened",(boss.weakTicks()+19)/20);color=0x9fe8e0;}else{status=Component.translatable("hud.terraria_echoes.crystals", boss.crystalCount());color=0xaaa6c6;} graphics.drawCenteredString(mc.font,mc.font.plainSubstrByWidth(status.getString(),width),center,y+33,color);
 }
 /**
  * Draws a diamond whose row half-width is r-|y|. Lit jewels are more opaque and get a highlight,
  * while unlit ones get a dark centre stroke.
  */
 private static void jewel(GuiGraphics g,int cx,int cy,int r,int color,boolean lit){for(int y=-r;y<=r;y++){int span=r-Math.abs(y);g.fill(cx-span,cy+y,cx+span+1,cy+y+1,(lit?0xe8000000:0x80000000)|color);}if(lit){g.fill(cx,cy-r+1,cx+1,cy+1,0xefffffff);g.fill(cx-1,cy-1,cx,cy+1,0x99ffffff);}else g.fill(cx,cy-2,cx+1,cy+3,0xcc242338);}
 /**
  * Blends across two segments. If t is below 0.5, it blends colour 0 to 1, otherwise colour 1 to
  * 2. f rescales t to 0..1 within the segment, and each RGB channel is interpolated linearly, so
  * t=0.75 falls halfway between the last two colours.
  */
 private static int gradient(double t,boolean day){int[] c=day?new int[]{0xff9cba,0xffd5a0,0xfff1c2}:new int[]{0xa997e3,0xd7ace3,0x9bdfef};int seg=t<0.5?0:1;double f=(t-seg*0.5)*2;int a=c[seg],b=c[seg+1],r=0;for(int k:new int[]{16,8,0}){int ca=a>>k&255,cb=b>>k&255;r|=(int)(ca*(1-f)+cb*f)<<k;}return r;}
}
