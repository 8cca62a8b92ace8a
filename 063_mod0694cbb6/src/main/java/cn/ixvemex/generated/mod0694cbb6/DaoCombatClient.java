/*
 * Stores visual-effect packets on the client and draws them each frame as camera-relative line
 * quads. receive sorts packets by kind: kinds 5, 6 and 7 go into maps keyed by subject UUID, and
 * every other kind goes into a bounded queue. tick expires entries by age and caches the live
 * entities that match burn subjects, and renderWorld turns each live entry into Draw.line calls.
 * Every entry point calls check first, which wipes all stored state whenever the client's level
 * object changes, so no packet outlives the level it arrived in.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class DaoCombatClient {
    /**
     * Holds every packet kind except 5, 6 and 7, in arrival order; receive caps it at 512 by
     * dropping the oldest.
     */
    private static final Deque<RefiningNetwork.DaoFxPacket> EFFECTS = new ArrayDeque<>();
    /**
     * The three subject maps keep one packet per UUID, so a newer packet replaces the old one,
     * with precedence STARS over ASH over BURNS.
     */
    private static final Map<UUID, RefiningNetwork.DaoFxPacket> ASH = new HashMap<>();
    private static final Map<UUID, RefiningNetwork.DaoFxPacket> BURNS = new HashMap<>();
    private static final Map<UUID,RefiningNetwork.DaoFxPacket> STARS = new HashMap<>();
    /**
     * Caches the entity for each BURNS subject so flames can follow it; after each tick its keys
     * are a subset of BURNS.
     */
    private static final Map<UUID, Entity> BURNING_ENTITIES = new HashMap<>();
    
    /**
     * Compared by reference in check, so a new level object resets everything, and so does a
     * change to null.
     */
    private static ClientLevel level;

    private static void check() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (level != current) {
            level = current;
            EFFECTS.clear();
            ASH.clear();
            BURNS.clear();
            STARS.clear();
            BURNING_ENTITIES.clear();
        }
    }

    public static void receive(RefiningNetwork.DaoFxPacket p) {
        check();
        // Drops packets when there is no level or when the level's identifier differs from
        // p.dimension().
        if (level == null || !level.m_46472_().m_135782_().equals(p.dimension())) return;
        // Kind 7 wins over everything: it removes any ash, burn or cached entity for the same
        // subject.
        if(p.kind() == 7) {STARS.put(p.subject(),p);ASH.remove(p.subject());BURNS.remove(p.subject());BURNING_ENTITIES.remove(p.subject());}
        else if (p.kind() == 5) {
            // Ash is not stored over stars, but it still cancels any burn on the subject.
            if(!STARS.containsKey(p.subject()))ASH.put(p.subject(), p);
            BURNS.remove(p.subject());
            BURNING_ENTITIES.remove(p.subject());
        }
        else if (p.kind() == 6) {
            // A burn is stored only when the subject has neither ash nor stars.
            if (!ASH.containsKey(p.subject()) && !STARS.containsKey(p.subject())) BURNS.put(p.subject(), p);
        } else {
            // With 512 queued, the oldest is removed before the append, so the size stays at 512.
            if (EFFECTS.size() >= 512) EFFECTS.removeFirst();
            EFFECTS.addLast(p);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        check();
        if (level == null) return;
        long now = level.m_46467_();
        // Queued effects live two ticks past their duration, e.g. start 100 and duration 24 is
        // removed at now 127; renderWorld skips any age above the duration on its own.
        EFFECTS.removeIf(p -> now - p.start() > p.duration() + 2);
        ASH.values().removeIf(p -> now - p.start() > p.duration());
        STARS.values().removeIf(p->now -p.start()>p.duration());
        BURNS.values().removeIf(p -> now - p.start() > p.duration());
        // A cached entity is dropped when its burn has expired or when it fails either of the two
        // state checks that renderWorld also applies.
        BURNING_ENTITIES.entrySet().removeIf(e -> !BURNS.containsKey(e.getKey()) || e.getValue().m_213877_() || !e.getValue().m_6084_());
        // Because the cache keys are a subset of BURNS, a smaller cache means some burn subject
        // has no entity yet, and only then are all level entities rescanned.
        if (BURNING_ENTITIES.size() < BURNS.size()) {
            for (Entity entity : level.m_104735_()) {
                if (entity.m_6084_() && BURNS.containsKey(entity.m_20148_())) BURNING_ENTITIES.put(entity.m_20148_(), entity);
            }
        }
    }

    @SubscribeEvent
    public static void hideAshBody(RenderLivingEvent.Pre<?, ?> event) {
        check();
        // Cancels the body render for ash or star subjects only while the entity's m_21224_ check
        // holds.
        if ((ASH.containsKey(event.getEntity().m_20148_())||STARS.containsKey(event.getEntity().m_20148_())) && event.getEntity().m_21224_()) event.setCanceled(true);
    }

    static boolean hasVisuals() {
        check();
        // BURNING_ENTITIES is not checked because it only mirrors BURNS.
        return !EFFECTS.isEmpty() || !ASH.isEmpty() || !STARS.isEmpty() || !BURNS.isEmpty();
    }

    /**
     * Packet positions are world coordinates; Draw subtracts the camera, and adding partial to the
     * tick count makes motion smooth between ticks.
     */
    static void renderWorld(VertexConsumer out, Matrix4f matrix, Vec3 camera, float partial) {
        check();
        if (level == null) return;
        Draw draw = new Draw(out, matrix, camera);
        double now = level.m_46467_() + partial;
        for (RefiningNetwork.DaoFxPacket p : EFFECTS) {
            double age = now - p.start();
            // Skips packets that have not started yet, that are past their duration, or that
            // exceed the 65536 cutoff against the camera.
            if (age < 0 || age > p.duration() || camera.m_82557_(p.origin()) > 65_536) continue;
            switch (p.kind()) {
                case 2 -> ring(draw, p, age);
                case 3 -> {
                    // 主落雷
                    lightning(draw, p.origin(), p.vector(), age, 3, 1.0 - age / p.duration());
                    // 落点上方向四周散开的六道闪电
                    Vec3 center = p.vector();
                    // Six side bolts 60 degrees apart start 5 blocks above p.vector() and land on
                    // a 2-block circle around it, at 0.65 of the main bolt's alpha.
                    for (int i = 0; i < 6; i++) {
                        double a = (double) i * Math.PI / 3;
                        Vec3 target = center.m_82520_(Math.cos(a) * 2.0, 0.0, Math.sin(a) * 2.0);
                        lightning(draw, center.m_82520_(0.0, 5.0, 0.0), target, age, i, 0.65 * (1.0 - age / p.duration()));
                    }
                }
                case 1 -> {
                    // Chains consecutive points into bolts; a list with fewer than two points
                    // draws nothing.
                    for (int i = 1; i < p.points().size(); i++) {
                        lightning(draw, p.points().get(i - 1), p.points().get(i), age, i, 0.75 * (1.0 - age / p.duration()));
                    }
                }
                case 4 -> embers(draw,p,age);
                default -> {}
            }
        }
        // ashes and stardust check age themselves, and the cutoffs are smaller than the queue's.
        for(RefiningNetwork.DaoFxPacket p:ASH.values()) if(camera.m_82557_(p.origin())<25600)ashes(draw,p,now-p.start());
        for(RefiningNetwork.DaoFxPacket p:STARS.values()) if(camera.m_82557_(p.origin())<36864)stardust(draw,p,now-p.start());
        for (RefiningNetwork.DaoFxPacket p : BURNS.values()) {
            Entity entity = BURNING_ENTITIES.get(p.subject());
            // A cached entity that fails either check hides the flames entirely; with no cached
            // entity, the flames fall back to p.origin().
            if (entity != null && (entity.m_213877_() || !entity.m_6084_())) continue;
            Vec3 origin = entity == null ? p.origin() : entity.m_20318_(partial);
            if (camera.m_82557_(origin) > 16_384) continue;
            double age = now - p.start();
            if (age < 0 || age > p.duration()) continue;
            // Eighteen flames spaced 2.4 radians apart circle at 0.55 of extra's x. Each climbs a
            // cycling fraction of extra's y: at i=9 and age 10 that is (0.5+0.35)%1, which gives
            // 0.85.
            for (int i = 0; i < 18; i++) {
                double a = i * 2.4 + age * 0.15;
                double y = ((i / 18.0 + age * 0.035) % 1.0) * p.extra().f_82480_;
                Vec3 pos = origin.m_82520_(Math.cos(a) * p.extra().f_82479_ * .55, y, Math.sin(a) * p.extra().f_82479_ * .55);
                draw.line(pos, pos.m_82520_(0, .2, 0), .03, 0xff641d, .8);
                draw.line(pos, pos.m_82520_(0, .09, 0), .014, 0xfff0ad, .95);
            }
        }
    }

    private static void ring(Draw d, RefiningNetwork.DaoFxPacket p, double age) {
        double radius = DaoCombatMath.ringRadius(age);
        // Full strength until the last 3 ticks, e.g. duration 24 at age 22.5 gives 0.5.
        double fade = Math.min(1.0, (p.duration() - age) / 3.0);
        // 三层带波纹的同心环，最外层额外叠一道亮色细线
        for (int ring = 0; ring < 3; ring++) {
            // Each inner ring is 0.6 smaller, never below 0.05, and sits 0.07 higher.
            double r = Math.max(0.05, radius - ring * 0.6);
            Vec3 last = null;
            // 193 points make 192 segments that close the loop; the ripple adds 32 waves of
            // amplitude 0.12.
            for (int i = 0; i <= 192; i++) {
                double a = (double) i * Math.PI * 2.0 / 192.0;
                double ripple = 0.12 * Math.sin(a * 32 + age * 1.7);
                Vec3 next = p.origin().m_82520_(Math.cos(a) * (r + ripple), ring * 0.07, Math.sin(a) * (r + ripple));
                if (last != null) {
                    d.line(last, next, ring == 0 ? 0.09 : 0.025, ring == 0 ? 0xa48aff : 0x58caff, (ring == 0 ? 0.65 : 0.8) * fade);
                    if (ring == 0) d.line(last, next, 0.018, 0xf1f5ff, fade);
                }
                last = next;
            }
        }
        // 沿环均匀分布 16 道竖直闪电
        for (int i = 0; i < 16; i++) {
            // Bolts sit pi/8 apart and rotate 0.018 radians per tick, with heights of 1.1±0.5.
            double a = (double) i * Math.PI / 8.0 + age * 0.018;
            Vec3 at = p.origin().m_82520_(Math.cos(a) * radius, 0.0, Math.sin(a) * radius);
            lightning(d, at, at.m_82520_(0.0, 1.1 + Math.sin(i + age) * 0.5, 0.0), age, i, 0.65 * fade);
        }
    }
    private static void embers(Draw d,RefiningNetwork.DaoFxPacket p,double age){
        // Points are read in pairs and a trailing odd point is ignored. The ember always falls
        // straight down from `from` at 0.45 per tick, and `to` only bounds how far it falls via
        // from.m_82554_(to).
        for(int i=0;i+1<p.points().size();i+=2){Vec3 from=p.points().get(i),to=p.points().get(i+1);double fall=age*.45;if(fall>=from.m_82554_(to))continue;Vec3 at=from.m_82520_(0,-fall,0);d.line(at,at.m_82520_(0,.42,0),.045,0xe9300d,.42);d.line(at,at.m_82520_(0,.15,0),.021,0xffb348,.95);d.line(at,at.m_82520_(0,.06,0),.01,0xfff2c4,1);}
    }

    private static void ashes(Draw d,RefiningNetwork.DaoFxPacket p,double age){
        // Width is clamped to 0.35–8 and height to 0.4–12. Seeding Random with the subject's bits
        // gives the same 150 particles every frame, so they drift instead of flickering.
        if(age<0||age>p.duration())return;double t=age/p.duration(),width=Math.max(.35,Math.min(8,p.extra().f_82479_)),height=Math.max(.4,Math.min(12,p.extra().f_82480_));Random random=new Random(p.subject().getLeastSignificantBits());
        // Drift grows with t squared and size shrinks to 30% by the end. Every fourth particle is
        // orange while t<0.18, other even ones are grey, and the rest are dark.
        for(int i=0;i<150;i++){double x=(random.nextDouble()-.5)*width,y=random.nextDouble()*height,z=(random.nextDouble()-.5)*width,drift=(.4+random.nextDouble())*t*t;Vec3 at=p.origin().m_82520_(x+drift*1.8,y+t*.8,z+Math.sin(i)*drift);double size=(.018+random.nextDouble()*.025)*(1-t*.7);int color=i%4==0&&t<.18?0xff963c:i%2==0?0x9c999a:0x4d4850;d.line(at.m_82520_(-size,0,0),at.m_82520_(size,0,0),size,color,(1-t)*.9);}
    }

    private static void stardust(Draw d,RefiningNetwork.DaoFxPacket p,double age){
        // Rises by starRise(t) above 0.55 of the clamped height; alpha stays at 1 until t=0.8 and
        // then falls linearly, so t=0.9 gives 0.5.
        if(age<0||age>p.duration())return;double t=age/p.duration(),height=Math.max(.6,Math.min(16,p.extra().f_82480_));Vec3 at=p.origin().m_82520_(0,height*.55+DaoCombatMath.starRise(t),0);double size=.14+.035*Math.sin(age*.32),alpha=Math.min(1,(1-t)*5);d.line(at.m_82520_(0,-size,0),at.m_82520_(0,size,0),size,0xbba4ff,alpha*.22);d.line(at.m_82520_(0,-size*.55,0),at.m_82520_(0,size*.55,0),size*.48,0xfff7d5,alpha);d.line(at.m_82520_(-size*2.1,0,0),at.m_82520_(size*2.1,0,0),.025,0xffe9a8,alpha*.85);d.line(at.m_82520_(0,-size*2.1,0),at.m_82520_(0,size*2.1,0),.025,0xf9f3ff,alpha);d.line(at.m_82520_(0,0,-size*2.1),at.m_82520_(0,0,size*2.1),.025,0xc4efff,alpha*.85);d.line(at,at.m_82520_(0,-Math.min(1.8,age*.1),0),.022,0xd5bfff,alpha*.4);
    }

    /**
     * Builds a jagged bolt from side and up vectors perpendicular to the path. A vertical path
     * falls back to the x axis for side.
     */
    private static void lightning(Draw d, Vec3 from, Vec3 to, double age, int seed, double alpha) {
        if (alpha <= 0) return;
        Vec3 diff = to.m_82546_(from);
        double length = diff.m_82553_();
        if (length < 1.0E-3) return;
        Vec3 side = diff.m_82541_().m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 1.0E-3) side = new Vec3(1.0, 0.0, 0.0); else side = side.m_82541_();
        Vec3 up = diff.m_82541_().m_82537_(side).m_82541_();
        Vec3 last = from;
        // The segment count is clamped to 5–40, so a length of 10 gives 20 segments.
        int segments = Math.max(5, Math.min(40, (int) (length * 2.0)));
        for (int i = 1; i <= segments; i++) {
            double u = (double) i / segments;
            double envelope = Math.sin(u * Math.PI);
            double j = Math.min(0.8, length * 0.08);
            // The sine envelope is zero at both ends, so the endpoints stay fixed. Math.floor(age)
            // makes the side jitter jump once per tick while the up jitter moves smoothly, and the
            // amplitude is 0.08 of the length, capped at 0.8.
            Vec3 next = from.m_82549_(diff.m_82490_(u)).m_82549_(side.m_82490_(Math.sin(i * 2.39 + Math.floor(age) * 1.2 + seed) * envelope * j)).m_82549_(up.m_82490_(Math.cos(i * 1.74 + seed + age * 0.3) * envelope * j * 0.6));
            // Three passes give a wide faint glow, a mid layer and a thin bright core.
            d.line(last, next, 0.105, 0x7551ea, alpha * .25);
            d.line(last, next, 0.032, 0x64c5ff, alpha * 0.90);
            d.line(last, next, 0.012, 0xebf5ff, alpha);
            last = next;
        }
    }

    private DaoCombatClient() {
    }

    /**
     * Holds one frame's output target, matrix and camera so helpers can emit quads without passing
     * them around.
     */
    private record Draw(VertexConsumer out, Matrix4f matrix, Vec3 camera) {
        void line(Vec3 a, Vec3 b, double width, int color, double alpha) {
            Vec3 dir = b.m_82546_(a);
            // Skips near-zero-length or invisible lines.
            if (dir.m_82556_() < 1.0E-9 || alpha <= 0.0) return;
            Vec3 axis = dir.m_82541_();
            // The reference vector is switched when the axis is nearly vertical, so the cross
            // product never collapses.
            Vec3 reference = Math.abs(axis.f_82480_) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
            // 两片互相垂直的带状面片组成一条线，避免单面线在侧视时消失
            Vec3 n = axis.m_82537_(reference).m_82541_().m_82490_(width);
            Vec3 m = axis.m_82537_(n);
            quad(a.m_82549_(n), b.m_82549_(n), b.m_82546_(n), a.m_82546_(n), color, alpha);
            quad(a.m_82549_(m), b.m_82549_(m), b.m_82546_(m), a.m_82546_(m), color, alpha * .7);
        }

        void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, double alpha) {
            vertex(a, color, alpha);
            vertex(b, color, alpha);
            vertex(c, color, alpha);
            vertex(d, color, alpha);
        }

        void vertex(Vec3 p, int color, double alpha) {
            // The camera is subtracted in double before the float cast. Color unpacks as 0xRRGGBB,
            // and alpha is clamped to 0–1 and scaled, e.g. 0.5 becomes 127.
            out.m_252986_(matrix, (float) (p.f_82479_ - camera.f_82479_), (float) (p.f_82480_ - camera.f_82480_), (float) (p.f_82481_ - camera.f_82481_))
                    .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, (int) (255.0 * Math.max(0.0, Math.min(1.0, alpha)))).m_5752_();
        }
    }
}
