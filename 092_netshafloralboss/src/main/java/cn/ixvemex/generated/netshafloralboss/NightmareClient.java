/*
 * Keeps a client-side table of timed screen and sound effects that arrive as
 * NightmareNetwork.Effect messages, keyed by their integer kind, and paints them over the HUD and
 * open screens. receive decides whether an incoming effect is stored, replaces others or is
 * dropped. The tick handler counts each stored effect down once per unpaused tick and discards
 * expired ones. The two render handlers both go through draw, which layers the active kinds in a
 * fixed order. All state is static and bound to the level held in world; when the tick handler
 * sees that level change, everything is cleared and muting is undone.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered for client-side Forge events only; all members are static, so there is one shared
 * effect state per client.
 */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class NightmareClient {
    /**
     * Active effects by kind, holding the message as received; an entry lives only while the same
     * key exists in remaining.
     */
    private static final Map<Integer, NightmareNetwork.Effect> effects = new HashMap<>();
    /**
     * Ticks left per kind, clamped to 1..200 on arrival except for kind 17; the tick handler
     * removes any entry at zero or below.
     */
    private static final Map<Integer, Integer> remaining = new HashMap<>();
    /**
     * world is the level the state belongs to; clock counts unpaused ticks to drive animation;
     * muted records that MASTER volume was forced to 0; possessedEntities maps an id to the ticks
     * it stays marked.
     */
    private static ClientLevel world; private static int clock; private static boolean muted; private static final Map<Integer,Integer> possessedEntities = new HashMap<>();
    public static boolean isPossessed(int id){return possessedEntities.containsKey(id);}

    /**
     * Order matters. The file-writing kinds 8 and 23 and the screen kind 16 run before most
     * checks, and kind 15 updates the possession table even when f_91073_ or f_91074_ is null.
     * After that, higher tiers block lower ones: 13/14/19 wipe everything and block all else; 11
     * wipes the rest and blocks lower kinds, but 12 and 21 remove it first; 6/10 wipe the rest and
     * block what remains.
     */
    public static void receive(NightmareNetwork.Effect e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.kind() == 0){clear();return;} if (e.kind()==8){NightmareLetters.maybeWrite(mc.f_91069_.toPath(),e.variant());return;} if (e.kind()==23){NightmareLetters.bloom(mc.f_91069_.toPath());return;}
        // Once LiberatedScreen.liberated is set, only kind 13 and possession removals (kind 15
        // with duration ≤ 0) get through.
        if(LiberatedScreen.liberated && e.kind()!=13 && !(e.kind()==15 && e.duration()<=0)) return;
        if(e.kind()==16){mc.m_91152_(new DeparturePasswordScreen());return;}
        // Kind 17 stores its raw duration with no 1..200 clamp, so a duration of 0 or less expires
        // on the next tick.
        if(e.kind()==17){clear();world=mc.f_91073_;effects.put(e.kind(),e);remaining.put(e.kind(),e.duration());return;}
        // while the departure sequence runs, every other effect is ignored
        if(effects.containsKey(17)) return;
        // The entity id travels in variant; a positive duration sets or resets its countdown, and
        // anything else unmarks it.
        if(e.kind()==15){if(e.duration()<=0)possessedEntities.remove(e.variant());else possessedEntities.put(e.variant(),e.duration());return;}
        if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) return;
        // A different level invalidates everything stored for the old one.
        if (world != mc.f_91073_) { clear(); world = mc.f_91073_; }
        if (mc.f_91074_.m_7500_() && mc.f_91073_.m_46472_().equals(RealmTravel.BOSS)) return;
        if (e.kind()==13||e.kind()==14||e.kind()==19){effects.clear();remaining.clear();restoreSound();}else if(effects.containsKey(13)||effects.containsKey(14)||effects.containsKey(19)) return;
        if(e.kind()==12||e.kind()==21){effects.remove(11);remaining.remove(11);} if(e.kind()==11){effects.clear();remaining.clear();restoreSound();}else if(effects.containsKey(11)) return;
        if(e.kind()==6||e.kind()==10){effects.clear();remaining.clear();restoreSound();}else if(effects.containsKey(6)||effects.containsKey(10)) return;
        // Kinds 1 and 9 can still trigger the clears above, but they are never stored.
        if(e.kind()==1||e.kind()==9) return;
        // Example: a duration of 0 becomes 1 tick, and 350 becomes 200.
        int ticks = Math.max(1, Math.min(e.duration(), 200));
        effects.put(e.kind(), e); remaining.put(e.kind(), ticks);
        // The volume is also held at 0 by the tick handler for as long as kind 2 remains.
        if (e.kind() == 2) { muted = true; mc.m_91106_().m_120358_(SoundSource.MASTER, 0f); }
    }
    /**
     * Returns 0 unless kind 18 is active in the current level with a live f_91074_ and the game
     * unpaused. Otherwise the strength rises over 10 ticks and falls over the last 15, smoothed by
     * the partial tick pt, then is scaled by the option value read from f_91066_. Example:
     * duration 100, remaining 95, pt 0.5 gives min(5.5/10, 94.5/15) = 0.55.
     */
    public static float metaWarp(float pt){Minecraft mc=Minecraft.m_91087_();NightmareNetwork.Effect e=effects.get(18);if(e==null||world!=mc.f_91073_||mc.f_91074_==null||!mc.f_91074_.m_6084_()||mc.m_91104_())return 0;int r=remaining.getOrDefault(18,0),a=e.duration()-r;float f=Math.max(0,Math.min(1,Math.min((a+pt)/10f,(r-pt)/15f)));return f*(float)((double)mc.f_91066_.m_231924_().m_231551_());}

    private static void clear() { effects.clear(); remaining.clear(); possessedEntities.clear(); restoreSound(); }
    /**
     * Only acts if this class did the muting, and then sets MASTER back to the value stored in
     * f_91066_.
     */
    private static void restoreSound() { if (muted) { muted = false; Minecraft mc = Minecraft.m_91087_(); mc.m_91106_().m_120358_(SoundSource.MASTER, mc.f_91066_.m_92147_(SoundSource.MASTER)); } }

    /**
     * Runs in the END phase only.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return; Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91073_ != null) NightmareLetters.tick(mc.f_91069_.toPath());
        // A level change, a null f_91074_ or a failed m_6084_ check wipes all state and rebinds
        // world; state is rebuilt only from later messages.
        if (world != mc.f_91073_ || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) { clear(); world = mc.f_91073_; return; }
        if (mc.f_91074_.m_7500_() && mc.f_91073_.m_46472_().equals(RealmTravel.BOSS)) { clear(); return; }
        // While paused, timers and clock freeze, so effects resume where they stopped.
        if (mc.m_91104_()) return;
        clock++;
        // Effects whose countdown hits zero disappear in the same tick because effects keeps only
        // keys still present in remaining.
        remaining.replaceAll((k,v)->v-1); remaining.entrySet().removeIf(x->x.getValue()<=0); effects.keySet().retainAll(remaining.keySet()); possessedEntities.replaceAll((k,v)->v-1); possessedEntities.entrySet().removeIf(x->x.getValue()<=0);
        // Zero is reapplied every tick while kind 2 is active; once it expires the stored volume
        // is restored.
        if (!remaining.containsKey(2)) restoreSound(); else mc.m_91106_().m_120358_(SoundSource.MASTER, 0f);
    }
    /**
     * While muted, every sound that passes through this event is cancelled.
     */
    @SubscribeEvent public static void sound(PlaySoundEvent e) { if (muted) e.setSound(null); }

    /**
     * The HUD pass draws only when no screen is open (f_91080_ is null); otherwise the screen pass
     * below draws, so each frame paints the overlay once.
     */
    @SubscribeEvent public static void gui(RenderGuiEvent.Post e) { if (Minecraft.m_91087_().f_91080_ == null) draw(e.getGuiGraphics(), false); }
    /**
     * Container screens move the kind 4 and kind 5 panels onto the 176×166 centred window.
     */
    @SubscribeEvent public static void screen(ScreenEvent.Render.Post e) { draw(e.getGuiGraphics(), e.getScreen() instanceof AbstractContainerScreen); }

    /**
     * Later blocks paint over earlier ones, so kind 19's cracks and fade sit on top of everything
     * else.
     */
    private static void draw(GuiGraphics g, boolean container) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || effects.isEmpty()) return;
        int w = g.m_280182_(), h = g.m_280206_();
        // Pushes the pose and lifts z by 400 so the overlay lands above the screen contents; the
        // matching pop is at the end.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 400);
        if (effects.containsKey(4)) {
            // Example at 320×240: a container gives x=72, y=37, size 176×166; otherwise the strip
            // is x=69, y=217, 182×23.
            int x = container ? (w - 176) / 2 : w / 2 - 91, y = container ? (h - 166) / 2 : h - 23, bw = container ? 176 : 182, bh = container ? 166 : 23;
            if(effects.get(4).variant()==1){x=w/2-110;y=h-64;bw=220;bh=64;}
            g.m_280509_(x, y, x + bw, y + bh, 0xFF020303);
            g.m_280137_(mc.f_91062_, ModText.text("它在里面看着你"), w / 2, y + bh / 2 - 4, 0xFF797F70);
        }
        if (effects.containsKey(3)) {
            // Cycles through −8, −4, 0, 4, 8 pixels as clock advances.
            int off = (clock % 5 - 2) * 4;
            // Eight bars scroll down 7 px per tick, wrapping with floorMod, with heights of 2 to 4
            // px.
            for(int i=0;i<8;i++){int y=Math.floorMod(clock*7+i*47,h);g.m_280509_(0,y,w,y+2+i%3,0x90324339);}
            g.m_280137_(mc.f_91062_, ModText.text("§kNetsha 000000§r  她在看着你"), w / 2 + off, h - 48, 0xFFB8C8B0);
            // Shows the nine entries at indexes (i + clock/4) % 9 from m_150109_(), rotating by
            // one place every 4 ticks and zig-zagging by 3 px.
            for (int i = 0; i < 9; i++) { int x = w / 2 - 90 + i * 20 + off; g.m_280480_(mc.f_91074_.m_150109_().m_8020_((i + clock / 4) % 9), x, h - 22 + (i % 2) * 3); }
        }
        NightmareNetwork.Effect blackVine = effects.get(5);
        // Grows over 45 ticks and fades over the last 25. Variant 0 frames the panel, 1 draws the
        // screen border, and any other value fills the screen.
        if(blackVine != null){float p=envelope(blackVine,5,45,25);if(blackVine.variant()==0){int x=container?(w-176)/2:w/2-91,y=container?(h-166)/2:h-27,bw=container?176:182,bh=container?166:27;for(int i=0;i<9;i++){creeping(g,x+i*bw/8,y,0,1,bh*.55f*p,i,false);creeping(g,x+i*bw/8,y+bh,0,-1,bh*.6f*p,i+9,false);}creeping(g,x,y,1,0,bw*p,7,false);creeping(g,x+bw,y+bh,-1,0,bw*p,3,false);}else if(blackVine.variant()==1){drawBorder(g,w,h,p,false);}else{drawOvergrowth(g,w,h,p);}}
        NightmareNetwork.Effect hiddenWords=effects.get(11);
        if(hiddenWords!=null)drawHiddenWords(g,hiddenWords,w,h);
        NightmareNetwork.Effect words=effects.get(6);if(words!=null)drawStory(g,words,w,h);
        NightmareNetwork.Effect awakening=effects.get(10);if(awakening!=null)drawAwakening(g,awakening,w,h);
        NightmareNetwork.Effect fracture=effects.get(20);if(fracture!=null)MetaVisuals.draw(g,fracture,remaining.getOrDefault(20,0));
        NightmareNetwork.Effect metaWords=effects.get(21);if(metaWords!=null)MetaVisuals.words(g,metaWords,remaining.getOrDefault(21,0),true);
        NightmareNetwork.Effect battleWords=effects.get(22);if(battleWords!=null)MetaVisuals.words(g,battleWords,remaining.getOrDefault(22,0),false);
        NightmareNetwork.Effect combat=effects.get(12);if(combat!=null)drawCombatWords(g,combat,w,h);
        NightmareNetwork.Effect finale=effects.get(13);if(finale!=null)drawFinalWords(g,finale,w,h);
        NightmareNetwork.Effect shatter=effects.get(14);if(shatter!=null)drawShatter(g,shatter,w,h);
        NightmareNetwork.Effect departure=effects.get(17);if(departure!=null)drawDeparture(g,departure,w,h);
        NightmareNetwork.Effect ending=effects.get(19);
        // The final words stay while more than 10 ticks remain; ten rays stretch to 72% of the
        // screen over 90 ticks; in the last 20 ticks a tint fades out (alpha 27 at r=10).
        if(ending!=null){int r=remaining.getOrDefault(19,0),a=ending.duration()-r;if(r>10)drawFinalWords(g,ending,w,h);float p=Math.min(1,a/90f);for(int i=0;i<10;i++){double angle=i*Math.PI/5;crackLine(g,w/2,h/2,w/2+(int)(Math.cos(angle)*w*.72f*p),h/2+(int)(Math.sin(angle)*h*.72f*p),0x90DEC8E8);}if(r<20){float f=r/20f;g.m_280509_(0,0,w,h,((int)(55*f)<<24)|0x160B20);}}
        g.m_280168_().m_85849_();
    }


    private static void drawDeparture(GuiGraphics g,NightmareNetwork.Effect e,int w,int h){Minecraft mc=Minecraft.m_91087_();int stage=e.variant(),age=e.duration()-remaining.getOrDefault(17,0);int bg=stage==0?0xF00C1420:stage==1?0xF0180A24:0xFB09040E;g.m_280509_(0,0,w,h,bg);String[] lines=LocalPresence.text(e.text(),true).split("\\n");int width=1;for(String line:lines)width=Math.max(width,mc.f_91062_.m_92895_(line));float scale=Math.min(4f,Math.min((w*.88f)/width,(h*.6f)/(lines.length*24f)));drawBorder(g,w,h,Math.min(1f,age/35f)*(stage+1)/3f,stage==0);if(stage==2)for(int r=0;r<7;r++)g.m_280137_(mc.f_91062_,ModText.text("别走　别走　别走　别走　别走"),w/2+(r%2==0?10:-10),h*r/7,0x70684683);g.m_280168_().m_85836_();g.m_280168_().m_252880_(w/2f+(stage==2?(age%3-1)*2:0),h/2f,1);g.m_280168_().m_85841_(scale,scale,1);for(int i=0;i<lines.length;i++){String s=lines[i];if(stage==0)s=s.substring(0,Math.min(s.length(),Math.max(0,(age-i*20)/2)));int y=i*24-(lines.length-1)*12;if(stage==1){g.m_280137_(mc.f_91062_,s,-2,y+1,0x80624179);g.m_280137_(mc.f_91062_,s,2,y-1,0x805C6085);}g.m_280137_(mc.f_91062_,s,0,y,stage==0?0xFFDCE6F2:stage==1?0xFFFFCFE9:0xFFEAD5FF);}g.m_280168_().m_85849_();g.m_280137_(mc.f_91062_,stage<2?ModText.text("文字结束后，再次右键离别之物确认。"):ModText.text("最后的高墙正在等待你。"),w/2,h-22,0xFFB7A5C8);}
    /**
     * floorMod maps any variant, including negative ones, to styles 0..3. Scale is measured on the
     * full text before style 2 reveals one character per tick, so the size stays fixed while it
     * types. The text alpha is kept at least 5, so its alpha byte is never zero.
     */
    private static void drawCombatWords(GuiGraphics g,NightmareNetwork.Effect e,int w,int h){Minecraft mc=Minecraft.m_91087_();int a=e.duration()-remaining.getOrDefault(12,0),s=Math.floorMod(e.variant(),4);float alpha=envelope(e,12,12,18);String text=LocalPresence.text(e.text(),true);int width=Math.max(1,mc.f_91062_.m_92895_(text));float scale=Math.min(2.5f,w*.9f/width);if(s==2)text=text.substring(0,Math.min(text.length(),Math.max(0,a)));int bg=(s==1?0x230008:0x090716)|((int)(alpha*80)<<24);g.m_280509_(0,0,w,h,bg);int x=w/2+(s==1?(a%3-1)*3:0),y=h/2+(s==0?(int)(Math.sin(a*.08)*14):0);g.m_280168_().m_85836_();g.m_280168_().m_252880_(x,y,1);g.m_280168_().m_85841_(scale,scale,1);if(s==3){g.m_280137_(mc.f_91062_,text,-5,-7,0x708D8DAF);g.m_280137_(mc.f_91062_,text,5,0,0x70787898);}int c=s==0?0xD2B0D9:s==1?0xFF385E:s==2?0xFFD4E8:0xF4F4FF;g.m_280137_(mc.f_91062_,text,0,-4,(Math.max(5,(int)(alpha*255))<<24)|c);g.m_280168_().m_85849_();if(s==1)for(int i=0;i<6;i++){int yy=Math.floorMod(a*3+i*61,h);g.m_280509_(0,yy,w,yy+1,0x60441725);}if(s==2){g.m_280509_(w/8,h/2+18,w*7/8,h/2+19,0x90996183);drawBorder(g,w,h,alpha*.45f,true);}}
    /**
     * Lines sit at (i−1)*20, putting the second line at the centre; scale fits 88% of the width,
     * capped at 2.5.
     */
    private static void drawFinalWords(GuiGraphics g,NightmareNetwork.Effect e,int w,int h){Minecraft mc=Minecraft.m_91087_();g.m_280509_(0,0,w,h,0x9A09040F);String[] lines=LocalPresence.text(e.text(),true).split("\\n");int width=1;for(String line:lines)width=Math.max(width,mc.f_91062_.m_92895_(line));float scale=Math.min(2.5f,w*.88f/width);drawBorder(g,w,h,1,false);g.m_280168_().m_85836_();g.m_280168_().m_252880_(w/2f,h/2f,1);g.m_280168_().m_85841_(scale,scale,1);for(int i=0;i<lines.length;i++)g.m_280137_(mc.f_91062_,lines[i],0,(i-1)*20,0xFFFFC2DD);g.m_280168_().m_85849_();}
    /**
     * Stamps 2×2 squares about every 3 px along the longer axis. Example: (0,0) to (30,9) takes 10
     * steps, one square per 3 px of x; a zero-length line gives one square.
     */
    private static void crackLine(GuiGraphics g,int x0,int y0,int x1,int y1,int color){int steps=Math.max(1,Math.max(Math.abs(x1-x0),Math.abs(y1-y0))/3);for(int s=0;s<=steps;s++){int x=x0+(x1-x0)*s/steps,y=y0+(y1-y0)*s/steps;g.m_280509_(x,y,x+2,y+2,color);}}
    // cracks spread from the centre, then black tiles drop down and cover the screen
    private static void drawShatter(GuiGraphics g,NightmareNetwork.Effect e,int w,int h){int a=e.variant()+e.duration()-remaining.getOrDefault(14,0);float p=Math.min(1,a/28f);g.m_280509_(0,0,w,h,0x8005000B);int cx=w/2,cy=h/2;for(int r=0;r<22;r++){double angle=r*Math.PI/11;int px=cx,py=cy;for(int step=1;step<=7;step++){double dist=step*Math.max(w,h)/8.0*p;int x=cx+(int)(Math.cos(angle)*dist)+(int)(Math.sin(r*7+step)*8),y=cy+(int)(Math.sin(angle)*dist);crackLine(g,px,py,x,y,0xFFBCA7CC);if(step%2==0)crackLine(g,x,y,x+(int)(Math.cos(angle+.6)*dist*.25),y+(int)(Math.sin(angle+.6)*dist*.25),0xFF73667F);px=x;py=y;}}if(a>28){float fall=Math.min(1,(a-28)/35f);for(int row=0;row<9;row++)for(int col=0;col<14;col++){int x=col*w/14,y=row*h/9,delay=Math.floorMod(col*13+row*7,15),amount=Math.max(0,a-28-delay),height=Math.min(h/9+1,amount*amount/12);g.m_280509_(x,y,x+w/14+1,y+height,0xFF000000);}if(fall>.85f)g.m_280509_(0,0,w,h,(int)(255*(fall-.85f)/.15f)<<24);}}

    /**
     * Example with in 12 and out 18: duration 100 and remaining 9 give min(91/12, 9/18) = 0.5. A
     * missing id reads remaining as 0 and yields 0.
     */
    private static float envelope(NightmareNetwork.Effect e,int id,int in,int out){int r=remaining.getOrDefault(id,0),a=e.duration()-r;return Math.max(0,Math.min(1,Math.min((float)a/in,(float)r/out)));}

    /**
     * dx,dy pick an axis direction. A tip every 3 px, up to 200 tips, sways ±4 px sideways as
     * clock advances. Every fifth tip, chosen by seed, sprouts a six-block branch on alternating
     * sides.
     */
    private static void creeping(GuiGraphics g,int x,int y,int dx,int dy,float length,int seed,boolean white){int tips=Math.min(200,(int)length/3),dark=white?0xFF29443C:0xFF10251A,light=white?0xFF9BBA88:0xFF456238;for(int j=0;j<tips;j++){double sway=Math.sin(j*.34+seed+clock*.025)*4;int xx=x+dx*j*3+(int)(-dy*sway),yy=y+dy*j*3+(int)(dx*sway);g.m_280509_(xx-1,yy-1,xx+3,yy+3,dark);g.m_280509_(xx,yy,xx+1,yy+2,light);if(j%5==seed%5){int bd=((j/5+seed)%2==0?1:-1);for(int b=0;b<6;b++){int bx=xx-dy*b*bd-dx*b/2,by=yy+dx*b*bd-dy*b/2;g.m_280509_(bx,by,bx+Math.max(1,3-b/2),by+2,b<3?dark:light);}}}}

    /**
     * One column per 32 px, clamped to 12..32 columns and 8..20 rows (640 px wide gives 20).
     * Subtracting a per-index offset from p*1.25 staggers the vines so some finish early.
     */
    private static void drawOvergrowth(GuiGraphics g,int w,int h,float p){g.m_280509_(0,0,w,h,((int)(115*p)<<24)|0x020906);int cols=Math.min(32,Math.max(12,w/32)),rows=Math.min(20,Math.max(8,h/32));for(int i=0;i<=cols;i++){float q=Math.max(0,Math.min(1,p*1.25f-(i%4)*.08f));fullVine(g,w*i/cols,0,0,1,h*.76f*q,i);fullVine(g,w*(cols-i)/cols,h,0,-1,h*.76f*q,i+31);}for(int i=0;i<=rows;i++){float q=Math.max(0,Math.min(1,p*1.25f-(i%3)*.1f));fullVine(g,0,h*i/rows,1,0,w*.72f*q,i+67);fullVine(g,w,h*(rows-i)/rows,-1,0,w*.72f*q,i+101);}}
    /**
     * Segments are at least 5 px apart, up to 180. Thickness tapers from about 6 at the root to 2
     * near the tip, and every fourth segment grows a seven-block branch with a differently
     * coloured end.
     */
    private static void fullVine(GuiGraphics g,int x,int y,int dx,int dy,float length,int seed){int steps=Math.min(180,(int)Math.ceil(length/5));float spacing=steps==0?5:Math.max(5,length/steps);for(int j=0;j<steps;j++){float dist=j*spacing;double sway=Math.sin(j*.22+seed)*10;int xx=x+(int)(dx*dist-dy*sway),yy=y+(int)(dy*dist+dx*sway);int thickness=2+(steps-j)/Math.max(1,steps/4);g.m_280509_(xx-thickness,yy-thickness,xx+thickness+1,yy+thickness+1,0xFF081C12);g.m_280509_(xx-1,yy-1,xx+2,yy+2,0xFF436038);if(j%4==Math.floorMod(seed,4)){int bd=((j+seed)%2==0?1:-1);for(int b=1;b<=7;b++){int bx=xx-dy*b*bd-dx*b/2,by=yy+dx*b*bd-dy*b/2;g.m_280509_(bx,by,bx+Math.max(1,5-b/2),by+2,b>6?0xFF8A6470:0xFF28442B);}}}}
    /**
     * Nine vines hang from the top and rise from the bottom at 16, 20 or 24% of the height; five
     * per side reach 19% of the width.
     */
    private static void drawBorder(GuiGraphics g,int w,int h,float p,boolean white){for(int i=0;i<9;i++){float len=h*(.16f+(i%3)*.04f)*p;creeping(g,w*i/8,0,0,1,len,i,white);creeping(g,w*(8-i)/8,h,0,-1,len,i+9,white);}for(int i=0;i<5;i++){creeping(g,0,h*i/4,1,0,w*.19f*p,i+2,white);creeping(g,w,h*(4-i)/4,-1,0,w*.19f*p,i+5,white);}}
    /**
     * Fades in over 14 ticks and out over 30; the background alpha pulses around 105±55, capped at
     * 175, then is scaled by that fade.
     */
    private static void drawAwakening(GuiGraphics g,NightmareNetwork.Effect e,int w,int h){Minecraft mc=Minecraft.m_91087_();int r=remaining.getOrDefault(10,0),a=e.duration()-r;float alpha=Math.max(0,Math.min(1,Math.min(a/14f,r/30f)));g.m_280509_(0,0,w,h,((int)(Math.min(175,105+55*Math.sin(a*.12))*alpha)<<24|0x13070D));String[] lines=LocalPresence.text(e.text(),true).split("\\n");int width=1;for(String line:lines)width=Math.max(width,mc.f_91062_.m_92895_(line));float scale=Math.max(.1f,Math.min(2.1f,w*.88f/width));g.m_280168_().m_85836_();g.m_280168_().m_252880_(w/2f,h/2f,1);g.m_280168_().m_85841_(scale,scale,1);for(int i=0;i<lines.length;i++){int y=(int)((i-(lines.length-1)/2f)*12)-4;g.m_280137_(mc.f_91062_,lines[i],0,y,Math.max(1,(int)(alpha*255))<<24|0xE7C1D1);}g.m_280168_().m_85849_();}
    /**
     * variant%2==1 holds only for positive odd values. The text is repeated in nine bands, and
     * only the middle row (row 4) is opaque.
     */
    private static void drawHiddenWords(GuiGraphics g,NightmareNetwork.Effect e,int w,int h){Minecraft mc=Minecraft.m_91087_();boolean love=e.variant()%2==1;int bg=love?0xBC180D20:0xD0120308;g.m_280509_(0,0,w,h,bg);String text=LocalPresence.text(e.text(),true);int width=Math.max(1,mc.f_91062_.m_92895_(text));float scale=Math.max(.35f,Math.min(3.5f,w*.94f/width));for(int row=0;row<9;row++){g.m_280168_().m_85836_();g.m_280168_().m_252880_(w/2f,h*(row+.5f)/9f,1);g.m_280168_().m_85841_(scale,scale,1);g.m_280137_(mc.f_91062_,text,0,-4,row==4?(love?0xFFFFDEEF:0xFFFF657A):(love?0x808D6089:0x8095364A));g.m_280168_().m_85849_();}}
    private static void drawStory(GuiGraphics g,NightmareNetwork.Effect e,int w,int h){
        // floorMod keeps the layout in 0..2 for any variant; the fade is 12 ticks in and 20 out.
        Minecraft mc=Minecraft.m_91087_();int variant=Math.floorMod(e.variant(),3);float alpha=envelope(e,6,12,20);
        g.m_280509_(0,0,w,h,((int)(205*alpha)<<24)|(variant==0?0x100005:0x060C12));
        // Four corner copies of the texture, each min(w/4, h/2) square, plus two rules at 1/8 and
        // 7/8 of the height.
        if(variant==2){drawBorder(g,w,h,alpha,true);ResourceLocation iris=new ResourceLocation("netsha_floral_boss","textures/gui/farewell_iris.png");int s=Math.min(w/4,h/2);for(int x:new int[]{0,w-s})for(int y:new int[]{0,h-s})g.m_280411_(iris,x,y,s,s,0,0,64,64,64,64);g.m_280509_(w/6,h/8,w*5/6,h/8+1,0xFFB5A366);g.m_280509_(w/6,h*7/8,w*5/6,h*7/8+1,0xFFB5A366);}
        else if(variant==0)drawBorder(g,w,h,alpha*.7f,false);
        String[] lines=ModText.text(e.text()).split("\\n");
        // Fits 76% of the width and 64% of the height at 15 px per line, never below 0.1.
        int width=1;for(String l:lines)width=Math.max(width,mc.f_91062_.m_92895_(l));float scale=Math.max(.1f,Math.min((w*.76f)/width,(h*.64f)/(lines.length*15f)));
        int color=variant==0?0xE52B47:variant==1?0xF5F4F0:0xE5D6FF;int a=Math.max(5,(int)(alpha*255));
        g.m_280168_().m_85836_();g.m_280168_().m_252880_(w/2f,h/2f,1);g.m_280168_().m_85841_(scale,scale,1);
        // Each line is centred by shifting it left half its width; variant 2 first draws an offset
        // copy 1 px down and right.
        for(int i=0;i<lines.length;i++){int y=(int)((i-(lines.length-1)/2f)*15)-4;if(variant==2)g.m_280056_(mc.f_91062_,lines[i],-mc.f_91062_.m_92895_(lines[i])/2+1,y+1,(a<<24)|0x625033,false);g.m_280056_(mc.f_91062_,lines[i],-mc.f_91062_.m_92895_(lines[i])/2,y,(a<<24)|color,true);}g.m_280168_().m_85849_();}
}
