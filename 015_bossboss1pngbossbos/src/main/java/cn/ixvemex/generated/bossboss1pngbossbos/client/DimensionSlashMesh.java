/*
 * Builds a seeded set of 45 slash lines, the 720 glass shards cut along them and 32 sparks, then
 * replays them as coloured vertices for a given age and camera. The constructor fills the slash,
 * shard and spark collections once from one Random, and emit is then called per pass. emit
 * branches on the pass and on age thresholds: charge rings before 24, glass after 88, nothing from
 * 104. Slash lines are reprojected through viewportLine on each emit call. Every shape ends in
 * quad or put, which hand vertices to the caller's Sink with alpha clamped.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.effect.DimensionSlashTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Deterministic geometry for the Dimension Slash effect: slash lines, breaking
 * glass shards, sparks, a ground glow and a surrounding veil. Each render pass
 * emits its own vertices, timed by {@link DimensionSlashTimeline}.
 */
public final class DimensionSlashMesh {
    public enum Pass { VEIL, GLASS, SLASH, LIGHT }
    private static final int LINE_COUNT = 45;
    private static final int SPARK_COUNT = 32;
    private static final V UP = new V(0, 1, 0);
    /**
     * Every caller of put emits vertices in multiples of four, so a Sink can treat each group of
     * four as one quad; triangles and fans arrive as quads with a repeated corner.
     */
    @FunctionalInterface public interface Sink { void vertex(double x,double y,double z,float r,float g,float b,float a); }
    public static final class Palette {
        final float[] core; final float[] glow; final float[] hot;
        final float[] featherNear; final float[] featherFar;
        final float[] glassFill; final float[] veilShell; final float[] veilFloor;
        /**
         * The drawing code indexes these directly, so neon needs four colours, glassEdge three,
         * and star and ground two each.
         */
        final float[][] neon; final float[][] glassEdge; final float[][] star; final float[][] ground;

        Palette(float[] core, float[] glow, float[] hot,
                float[] featherNear, float[] featherFar, float[][] neon,
                float[] glassFill, float[][] glassEdge, float[][] star, float[][] ground,
                float[] veilShell, float[] veilFloor) {
            this.core=core; this.glow=glow; this.hot=hot;
            this.featherNear=featherNear; this.featherFar=featherFar; this.neon=neon;
            this.glassFill=glassFill; this.glassEdge=glassEdge; this.star=star; this.ground=ground;
            this.veilShell=veilShell; this.veilFloor=veilFloor;
        }

        /** Default red palette. */
        public static final Palette CRIMSON = new Palette(
                new float[]{0.280F,0.004F,0.006F}, new float[]{1.000F,0.560F,0.280F}, new float[]{1.000F,0.920F,0.720F},
                // Feather runs from tangerine near the core to crimson outside.
                new float[]{1.000F,0.720F,0.480F}, new float[]{1.000F,0.004F,0.002F},
                new float[][]{{1.000F,0.006F,0.025F},{1.000F,0.015F,0.025F},{1.000F,0.030F,0.055F},{1.000F,0.330F,0.250F}},
                new float[]{0.620F,0.160F,0.180F}, new float[][]{{1.000F,0.240F,0.280F},{1.000F,0.520F,0.550F},{1.000F,0.760F,0.730F}},
                new float[][]{{1.000F,0.090F,0.160F},{1.000F,0.220F,0.250F}}, new float[][]{{1.000F,0.015F,0.045F},{1.000F,0.025F,0.030F}},
                new float[]{0.013F,0.002F,0.010F}, new float[]{0.025F,0.003F,0.015F});

        /** Violet variant of the same palette. */
        public static final Palette VIOLET = new Palette(
                new float[]{0.100F,0.020F,0.300F}, new float[]{0.620F,0.280F,0.980F}, new float[]{0.880F,0.800F,1.000F},
                new float[]{0.640F,0.400F,0.920F}, new float[]{0.200F,0.030F,0.600F},
                new float[][]{{0.420F,0.060F,0.920F},{0.520F,0.120F,0.980F},{0.600F,0.200F,1.000F},{0.820F,0.560F,1.000F}},
                new float[]{0.420F,0.120F,0.620F}, new float[][]{{0.550F,0.200F,0.960F},{0.720F,0.500F,1.000F},{0.840F,0.740F,1.000F}},
                new float[][]{{0.420F,0.100F,0.920F},{0.580F,0.340F,0.980F}}, new float[][]{{0.340F,0.050F,0.900F},{0.480F,0.140F,0.960F}},
                new float[]{0.008F,0.002F,0.022F}, new float[]{0.016F,0.004F,0.038F});
    }
    private final Palette pal;

    public record V(double x,double y,double z){
        public V add(V o){return new V(x+o.x,y+o.y,z+o.z);} public V sub(V o){return new V(x-o.x,y-o.y,z-o.z);}
        public V mul(double k){return new V(x*k,y*k,z*k);} public double dot(V o){return x*o.x+y*o.y+z*o.z;}
        public V cross(V o){return new V(y*o.z-z*o.y,z*o.x-x*o.z,x*o.y-y*o.x);} public double length(){return Math.sqrt(dot(this));}
        /**
         * unit returns (1,0,0) for vectors shorter than 1e-8 instead of dividing by a near-zero
         * length, so degenerate inputs still give a usable direction.
         */
        public V unit(){double n=length(); return n<1e-8?new V(1,0,0):mul(1.0/n);} public V lerp(V o,double t){return add(o.sub(this).mul(t));}
    }
    /**
     * side is a unit vector across the line that sets the shard strip's orientation; viewportLine
     * copies it unchanged into its result.
     */
    public record Slash(V a,V b,V side){} private record Spark(V p,double phase,double size){}

    /** Camera basis copied from the client on the render thread. */
    public record View(V eye,V forward,V right,V up,double halfWidth,double halfHeight){}

    /**
     * Projects one source line into a camera-facing plane and stretches it across
     * the viewport. Returns {@code null} when the line is behind the camera or
     * its projection misses the view.
     *
     * @param index source line index
     */
    public Slash viewportLine(int index,View view){
        Slash source=slashes[index]; V rawA=source.a.sub(view.eye), rawB=source.b.sub(view.eye);
        double nearZ=0.08, az=rawA.dot(view.forward), bz=rawB.dot(view.forward);
        // The line is dropped when neither endpoint is more than 0.08 in front of the eye.
        if(Math.max(az,bz)<=nearZ) return null;
        // n is the normal of the plane through the eye and the line. If it has no right or up
        // component, that plane is perpendicular to forward and the line would shrink to a point
        // on screen.
        V n=rawA.cross(rawB); double nx=n.dot(view.right), ny=n.dot(view.up), nz=n.dot(view.forward),
                plane=Math.hypot(nx,ny); if(plane<1e-8) return null; nx/=plane; ny/=plane; nz/=plane;
        // Project onto a plane at the clamped mean depth of the two endpoints.
        double distance=Math.max(1.4,Math.min(24.0,(Math.max(0,az)+Math.max(0,bz))*0.5));
        // right and up are the viewport half-extents at that depth. A point distance*forward +
        // x*right + y*up lies on the line exactly when nx*x + ny*y equals constant, and support is
        // the largest value of nx*x + ny*y over the viewport rectangle.
        double right=view.halfWidth*distance, up=view.halfHeight*distance,
                constant=-nz*distance, support=Math.abs(nx)*right+Math.abs(ny)*up;
        // Example: nx=0, ny=1, nz=0.5 at distance 2 gives constant -1; with halfHeight 0.5, up and
        // support are both 1, so the line just touches the edge and is kept.
        if(Math.abs(constant)>support) return null;
        // Because (nx, ny) is unit length, this is the point of the projected line closest to the
        // view centre.
        V onPlane=view.eye.add(view.forward.mul(distance)).add(view.right.mul(nx*constant)).add(view.up.mul(ny*constant));
        // Direction of the line within the projection plane.
        V direction=view.right.mul(-ny).add(view.up.mul(nx)); double extent=Math.hypot(right,up)*1.25+Math.abs(constant);
        return new Slash(onPlane.sub(direction.mul(extent)),onPlane.add(direction.mul(extent)),source.side);
    }
    /**
     * The centroid is the spin centre, velocity is the offset reached at full motion, line selects
     * the fill tint, and delay holds the shard back after the break.
     */
    private record Shard(V a,V b,V c,V centroid,V velocity,V axis,double spin,int line,double delay){}
    private final Slash[] slashes=new Slash[LINE_COUNT];
    private final List<Shard> shards=new ArrayList<>();
    private final Spark[] sparks=new Spark[SPARK_COUNT];
    public DimensionSlashMesh(long seed){ this(seed,Palette.CRIMSON); }
    public DimensionSlashMesh(long seed,Palette palette){
        this.pal=palette;
        // The same seed always rebuilds the same geometry, because every random draw below happens
        // in a fixed order; reordering draws changes all later lines, shards and sparks.
        Random r=new Random(seed^0x43A7E19BL);
        for(int i=0;i<slashes.length;i++){
            // phi advances by the golden angle so successive lines spread around the centre. i%5
            // picks one of five tilt groups: steep up, steep down, nearly flat, moderately up and
            // slightly down.
            double phi=i*2.399963229728653+r.nextDouble()*0.42; double y=switch(i%5){case 0->1.4+r.nextDouble();case 1->-0.8-r.nextDouble()*0.7;case 2->0.05+r.nextDouble()*0.18;case 3->0.45+r.nextDouble()*0.45;default->-0.18-r.nextDouble()*0.30;};
            // R grows linearly from 0.5 at the first line to 4.7 at the last, and c is a point
            // that the line passes through.
            V dir=new V(Math.cos(phi),y,Math.sin(phi)).unit(); double R=0.5+4.2*i/(slashes.length-1.0);
            V c=new V(Math.cos(phi+1.2)*R,1.7+r.nextDouble()*4.2,Math.sin(phi+1.2)*R);
            // Clip the line to a cylinder of radius 10 and to the height band 0.16..9.
            double xx=dir.x*dir.x+dir.z*dir.z, bb=c.x*dir.x+c.z*dir.z, cc=c.x*c.x+c.z*c.z-100.0,
                    q=bb*bb-xx*cc; double t0=(-bb-Math.sqrt(Math.max(0,q)))/xx,t1=(-bb+Math.sqrt(Math.max(0,q)))/xx;
            // The cylinder clip solves xx*t^2 + 2*bb*t + cc = 0; clamping q to zero makes a line
            // that misses the circle collapse to t = -bb/xx. The height band then narrows [t0, t1]
            // and is skipped for nearly horizontal lines.
            if(Math.abs(dir.y)>1e-6){double y0=(0.16-c.y)/dir.y,y1=(9.0-c.y)/dir.y;t0=Math.max(t0,Math.min(y0,y1));t1=Math.min(t1,Math.max(y0,y1));}
            // Near-vertical directions cross with the x axis instead of UP, so the side vector
            // never comes from a near-parallel pair.
            V a=c.add(dir.mul(t0)),b=c.add(dir.mul(t1)); V side=dir.cross(Math.abs(dir.y)>0.9?new V(1,0,0):UP).unit();
            // Turning side about dir by a random angle in [0, pi) varies the plane of each glass
            // strip.
            side=rotate(side,dir,r.nextDouble()*Math.PI); slashes[i]=new Slash(a,b,side);
            int steps=8; V[] top=new V[steps+1],bot=new V[steps+1];
            // Nine samples along the line each get a half-width from 0.36 to 1.01, cut to 0.32 of
            // that at both ends so the strip tapers. The lower edge takes 0.7 to 1.35 times the
            // upper width.
            for(int s=0;s<=steps;s++){V p=a.lerp(b,s/(double)steps); double w=(0.36+r.nextDouble()*0.65)*(s==0||s==steps?0.32:1); top[s]=p.add(side.mul(w)); bot[s]=p.sub(side.mul(w*(0.7+r.nextDouble()*0.65)));}
            // Each of the 8 steps is split into two triangles, giving 16 shards per line.
            for(int s=0;s<steps;s++){addShard(top[s],bot[s],top[s+1],i,r);addShard(bot[s],bot[s+1],top[s+1],i,r);}
        }
        // Taking the square root of the random radius spreads sparks evenly by area over a disc of
        // radius 9, at heights 0.3 to 6.8.
        for(int i=0;i<sparks.length;i++){double phi=r.nextDouble()*Math.PI*2,R=Math.sqrt(r.nextDouble())*9.0;sparks[i]=new Spark(new V(Math.cos(phi)*R,0.3+r.nextDouble()*6.5,Math.sin(phi)*R),r.nextDouble()*Math.PI*2,0.013+r.nextDouble()*0.022);}    }
    /**
     * Shards fly away from the point (0, 3.2, 0) at speed 0.45 to 1.35 plus a 0.08 upward push.
     * The spin is in [-0.8, 0.8) around a random unit axis, and the delay is in [0, 0.8). Each
     * shard uses six draws.
     */
    private void addShard(V a,V b,V c,int line,Random r){V k=a.add(b).add(c).mul(1/3.0); V out=k.sub(new V(0,3.2,0)).unit(); shards.add(new Shard(a,b,c,k,out.mul(0.45+r.nextDouble()*0.90).add(new V(0,0.08,0)),new V(r.nextDouble()-0.5,r.nextDouble()-0.5,r.nextDouble()-0.5).unit(),(r.nextDouble()-.5)*1.6,line,r.nextDouble()*0.8));}    public int lineCount(){return slashes.length;} public int shardCount(){return shards.size();}
    public Slash line(int index) { return slashes[index]; }

    /** Emit one pass as position/colour quads. */
    public void emit(double age,View view,Pass pass,Sink out){
        // Ages outside [0, 104) emit nothing for any pass.
        if(age<0||age>=104.0) return; V eye=view.eye; double amb=DimensionSlashTimeline.ambience(age);
        if(pass==Pass.VEIL){veil(eye,amb,out);return;}
        // post counts time since age 88, when glass is drawn and the slash lines start to fade
        // out.
        double post=age-88.0;
        // The GLASS pass draws only shard fills; their edges come from the LIGHT pass.
        if(pass==Pass.GLASS){if(post>=0)glass(post,eye,false,out);return;}
        // LIGHT adds the ground glow, and the charge rings before age 24, then shares the line
        // loop with SLASH. Before 88, fade is 1; after that it is 1 - smooth(post/3). Lines with
        // no progress yet, or that miss the view, are skipped.
        if(pass==Pass.LIGHT){groundGlow(amb,out); if(age<24.0)charge(age,eye,out);}        double fade=post<0?1:1-DimensionSlashTimeline.smooth(post/3.0); if(fade>0)for(int i=0;i<slashes.length;i++){double g=DimensionSlashTimeline.lineProgress(age,i); if(g<=0)continue; Slash line=viewportLine(i,view); if(line==null)continue;
            double width=0.026, alpha=fade*DimensionSlashTimeline.smooth(g);
            // The SLASH pass draws only the core; the LIGHT pass draws the edges and feather.
            outlinedSlash(line.a,line.b,view,width,alpha,pass==Pass.SLASH,out);
        }
        if(pass==Pass.SLASH)return;
        // Shard edges use the same post value as the GLASS fills, so both layers move together.
        if(post>=0)glass(post,eye,true,out);
        // Sparks bob 0.12 up and down, and their alpha swings between 0.05 and 0.65 times the
        // ambience on separate phases.
        for(Spark s:sparks){V p=s.p.add(new V(0,0.12*Math.sin(age*0.055+s.phase),0)); double a=amb*(0.35+0.30*Math.sin(age*0.07+s.phase)); star(p,eye,s.size,a,out);}    }

    /**
     * Draws a slash in screen space: either the core strip, or thin glow edges
     * with a hot rim and a feathered fade on both sides.
     */
    private void outlinedSlash(V a,V b,View view,double width,double alpha,boolean emitCore,Sink out){
        // viewportHeight is the world-space height of the view at the segment midpoint's depth. It
        // sets floors so the strokes keep a minimum screen size far away.
        double viewDistance=a.lerp(b,0.5).sub(view.eye).dot(view.forward);
        double viewportHeight=2.0*viewDistance*view.halfHeight;
        double distanceScale=nearScale(a,b,view.eye);
        // Example: at depth 10 with halfHeight 0.5, viewportHeight is 10. inner is
        // max(0.0351*scale, 0.024), which is 0.0351 when the eye is not close.
        double inner=Math.max(width*1.35*distanceScale,viewportHeight*0.0024);
        double halfCyan=Math.max(width*0.20*distanceScale,viewportHeight*0.00055);
        V screenSide=screenSide(a,b,view.eye);
        V aa=a.sub(screenSide.mul(inner)),ab=b.sub(screenSide.mul(inner));
        V ba=b.add(screenSide.mul(inner)),bb=a.add(screenSide.mul(inner));
        if(emitCore){quad(aa,ab,ba,bb,pal.core[0],pal.core[1],pal.core[2],alpha*0.98,out); return;}
        // Glow bands sit just outside the core on both sides, from inner to inner+halfCyan.
        quad(a.sub(screenSide.mul(inner+halfCyan)),b.sub(screenSide.mul(inner+halfCyan)),b.sub(screenSide.mul(inner)),a.sub(screenSide.mul(inner)),pal.glow[0],pal.glow[1],pal.glow[2],alpha*0.78,out);
        quad(a.add(screenSide.mul(inner)),b.add(screenSide.mul(inner)),b.add(screenSide.mul(inner+halfCyan)),a.add(screenSide.mul(inner+halfCyan)),pal.glow[0],pal.glow[1],pal.glow[2],alpha*0.78,out);
        // Feather bands fade outwards from the glow edge on each side.
        double feather=Math.max(halfCyan*15.0,viewportHeight*0.011);
        for(int side:new int[]{-1,1}){
            V normal=screenSide.mul(side);
            // The hot rim lies inside the outer part of each glow band and ends at its outer edge.
            double hotWidth=Math.max(halfCyan*0.42,viewportHeight*0.00028);
            quad(a.add(normal.mul(inner+halfCyan-hotWidth)),b.add(normal.mul(inner+halfCyan-hotWidth)),b.add(normal.mul(inner+halfCyan)),a.add(normal.mul(inner+halfCyan)),pal.hot[0],pal.hot[1],pal.hot[2],alpha*0.82,out);
            int steps=12;
            for(int i=0;i<steps;i++){
                double t0=i/(double)steps,t1=(i+1)/(double)steps;
                double d0=inner+halfCyan+feather*t0,d1=inner+halfCyan+feather*t1;
                // Band alpha falls from 0.82*alpha at the glow edge to zero at the outer feather
                // edge.
                double fade0=alpha*0.82*Math.pow(1.0-t0,2.2),fade1=alpha*0.82*Math.pow(1.0-t1,2.2);
                // The high exponents keep the near colour only at the very edge: at t=1/12,
                // (11/12)^18 is about 0.21, so the colour is already mostly featherFar.
                float r0=(float)(pal.featherFar[0]+(pal.featherNear[0]-pal.featherFar[0])*Math.pow(1.0-t0,18.0));
                float g0=(float)(pal.featherFar[1]+(pal.featherNear[1]-pal.featherFar[1])*Math.pow(1.0-t0,18.0));
                float b0=(float)(pal.featherFar[2]+(pal.featherNear[2]-pal.featherFar[2])*Math.pow(1.0-t0,22.0));
                float r1=(float)(pal.featherFar[0]+(pal.featherNear[0]-pal.featherFar[0])*Math.pow(1.0-t1,18.0));
                float g1=(float)(pal.featherFar[1]+(pal.featherNear[1]-pal.featherFar[1])*Math.pow(1.0-t1,18.0));
                float b1=(float)(pal.featherFar[2]+(pal.featherNear[2]-pal.featherFar[2])*Math.pow(1.0-t1,22.0));
                put(a.add(normal.mul(d0)),r0,g0,b0,fade0,out); put(b.add(normal.mul(d0)),r0,g0,b0,fade0,out); put(b.add(normal.mul(d1)),r1,g1,b1,fade1,out); put(a.add(normal.mul(d1)),r1,g1,b1,fade1,out);
            }
        }
    }

    /** Layered neon stroke: two soft glows under two solid ribbons. */
    private void neon(V a,V b,V eye,double coreWidth,double alpha,Sink out){
        // The widest, faintest layer goes first and the narrowest, brightest one last, so the
        // solid ribbons are drawn over the glows.
        glowRibbon(a,b,eye,coreWidth*7.0,pal.neon[0][0],pal.neon[0][1],pal.neon[0][2],alpha*0.100,out);
        glowRibbon(a,b,eye,coreWidth*3.4,pal.neon[1][0],pal.neon[1][1],pal.neon[1][2],alpha*0.260,out);
        ribbon(a,b,eye,coreWidth*1.50,pal.neon[2][0],pal.neon[2][1],pal.neon[2][2],alpha*0.720,out);
        ribbon(a,b,eye,coreWidth*0.46,pal.neon[3][0],pal.neon[3][1],pal.neon[3][2],alpha*0.960,out);
    }

    /** Unit vector across the segment, facing the camera. */
    private static V screenSide(V a,V b,V eye){
        V direction=b.sub(a).unit();
        // The cross product with the direction to the eye gives a vector across the segment and
        // perpendicular to the view ray, so the strip faces the camera. The fallback covers an eye
        // on the line itself.
        V side=direction.cross(eye.sub(a.lerp(b,0.5)));
        if(side.length()<1e-6) side=direction.cross(Math.abs(direction.y)>0.9?new V(1,0,0):UP);
        return side.unit();
    }

    /** Narrows widths when the eye is within 2.8 blocks of the segment. */
    private static double nearScale(V a,V b,V eye){
        V direction=b.sub(a); double t=DimensionSlashTimeline.clamp(eye.sub(a).dot(direction)/Math.max(1e-10,direction.dot(direction)));
        double distance=eye.sub(a.lerp(b,t)).length();
        // Example: an eye 1.4 from the line halves the width, and any eye closer than 0.28 hits
        // the 0.10 floor.
        return Math.max(0.10,Math.min(1.0,distance/2.8));
    }

    private static void ribbon(V a,V b,V eye,double width,float r,float g,float bl,double alpha,Sink out){
        if(alpha<0.001||b.sub(a).length()<1e-6)return; V side=screenSide(a,b,eye).mul(width*nearScale(a,b,eye));
        quad(a.sub(side),b.sub(side),b.add(side),a.add(side),r,g,bl,alpha,out);
    }

    /** Ribbon with full alpha along the line, fading to zero at both sides. */
    private static void glowRibbon(V a,V b,V eye,double width,float r,float g,float bl,double alpha,Sink out){
        V side=screenSide(a,b,eye).mul(width*nearScale(a,b,eye));
        // The two quads share the centre line at full alpha and reach zero alpha at their outer
        // edges, relying on interpolation of vertex alpha for the soft fall-off.
        put(a,r,g,bl,alpha,out); put(b,r,g,bl,alpha,out); put(b.add(side),r,g,bl,0,out); put(a.add(side),r,g,bl,0,out);
        put(a.sub(side),r,g,bl,0,out); put(b.sub(side),r,g,bl,0,out); put(b,r,g,bl,alpha,out); put(a,r,g,bl,alpha,out);
    }

    private void glass(double age,V eye,boolean edges,Sink out){
        // Shards fade over 16 age units after the break, following (1-lifetime)^1.65.
        double lifetime=DimensionSlashTimeline.clamp(age/16.0), alpha0=Math.pow(1-lifetime,1.65);
        // born ramps a shard in from about 0.4 before its delay, and motion starts 1.0 after its
        // delay and spans 15 units.
        for(Shard s:shards){double born=DimensionSlashTimeline.smooth((age-s.delay+0.4)/1.25), motion=DimensionSlashTimeline.clamp((age-1.0-s.delay)/15.0);
            V a=shardPoint(s.a,s,motion),b=shardPoint(s.b,s,motion),c=shardPoint(s.c,s,motion); double a0=alpha0*born;
            // Repeating c turns the quad into a triangle. The red channel is raised by 0.08 for
            // each step of line%3 to vary the panes.
            if(!edges)quad(a,b,c,c,pal.glassFill[0]+(s.line%3)*0.08f,pal.glassFill[1],pal.glassFill[2],a0*0.140,out); else {glassEdge(a,b,eye,a0,out);glassEdge(b,c,eye,a0,out);glassEdge(c,a,eye,a0,out);}    }}
    /**
     * The corner spins about the centroid by spin*t, moves along velocity*t, and drops by
     * 0.26*t^2.
     */
    private static V shardPoint(V p,Shard s,double t){V d=p.sub(s.centroid),r=s.centroid.add(rotate(d,s.axis,s.spin*t)).add(s.velocity.mul(t)).add(new V(0,-0.26*t*t,0));return r;}
    /**
     * rotate uses Rodrigues' formula and expects a unit axis; every caller passes a vector built
     * with unit().
     */
    private void glassEdge(V a,V b,V eye,double alpha,Sink out){glowRibbon(a,b,eye,0.042,pal.glassEdge[0][0],pal.glassEdge[0][1],pal.glassEdge[0][2],alpha*0.150,out);ribbon(a,b,eye,0.010,pal.glassEdge[1][0],pal.glassEdge[1][1],pal.glassEdge[1][2],alpha*0.680,out);ribbon(a,b,eye,0.0035,pal.glassEdge[2][0],pal.glassEdge[2][1],pal.glassEdge[2][2],alpha*0.420,out);}    private static V rotate(V p,V axis,double a){double c=Math.cos(a),s=Math.sin(a);return p.mul(c).add(axis.cross(p).mul(s)).add(axis.mul(axis.dot(p)*(1-c)));}

    /**
     * The two rings of 48 segments turn in opposite directions. The radius starts at 2.6 and
     * shrinks by 2.1*t, and the second ring sits 0.08 higher at 0.76 of the first ring's radius.
     * star builds a camera-facing basis, and its vertical bar is 2.6 times longer than its
     * horizontal bar.
     */
    private void charge(double age,V eye,Sink out){double t=DimensionSlashTimeline.smooth(age/24.0),R=2.6-2.1*t;for(int n=0;n<2;n++){for(int i=0;i<48;i++){double a=i*Math.PI*2/48+age*0.080*(n==0?1:-1),b=a+Math.PI*2/48;double y=0.08+n*0.08;V v0=new V(Math.cos(a)*R,y,Math.sin(a)*R),v1=new V(Math.cos(b)*R,y,Math.sin(b)*R);neon(v0,v1,eye,0.012,t*0.85,out);}R*=0.76;}star(new V(0,1.25,0),eye,0.04+t*0.09,t,out);}    private void star(V p,V eye,double size,double a,Sink out){V n=eye.sub(p).unit();V right=n.cross(UP).unit(), up=right.cross(n).unit();ribbon(p.sub(up.mul(size*2.6)),p.add(up.mul(size*2.6)),eye,size*.130,pal.star[0][0],pal.star[0][1],pal.star[0][2],a,out);
        // Each disk is a 64-segment fan sent as quads with the centre repeated, so alpha fades
        // from the centre to zero at the rim.
        ribbon(p.sub(right.mul(size)),p.add(right.mul(size)),eye,size*0.140,pal.star[1][0],pal.star[1][1],pal.star[1][2],a,out);}    private void groundGlow(double alpha,Sink out){disk(0.038,10.5,pal.ground[0][0],pal.ground[0][1],pal.ground[0][2],alpha*0.180,out); disk(0.041,4.5,pal.ground[1][0],pal.ground[1][1],pal.ground[1][2],alpha*0.130,out);}    private static void disk(double y,double radius,float r,float g,float b,double alpha,Sink out){int n=64;for(int i=0;i<n;i++){double a=i*Math.PI*2/n,z=(i+1)*Math.PI*2/n;put(new V(0,y,0),r,g,b,alpha,out);put(new V(Math.cos(a)*radius,y,Math.sin(a)*radius),r,g,b,0,out);put(new V(Math.cos(z)*radius,y,Math.sin(z)*radius),r,g,b,0,out);put(new V(0,y,0),r,g,b,alpha,out);}    }

    /**
     * The veil fades with the eye's distance d from (0, 3.5, 0); the argument of smooth runs from
     * 0 at d=9 to 1 at d=13.5, and nothing is drawn once outside reaches zero.
     */
    private void veil(V eye,double alpha,Sink out){double d=eye.sub(new V(0,3.5,0)).length(),outside=1.0-DimensionSlashTimeline.smooth((d-9.0)/4.5);if(outside<=0)return;alpha*=outside;int seg=32, ring=12;
        for(int j=0;j<ring;j++){double lat=-Math.PI/2+j*Math.PI/ring,lat2=lat+Math.PI/ring;for(int i=0;i<seg;i++){double lon=i*Math.PI*2/seg,lon2=(i+1)*Math.PI*2/seg;
            // 12 latitude bands by 32 longitude segments give 384 quads over the sphere of radius
            // 15.5.
            V a=sphere(lat,lon),b=sphere(lat,lon2),c=sphere(lat2,lon2),e=sphere(lat2,lon);quad(a,b,c,e,pal.veilShell[0],pal.veilShell[1],pal.veilShell[2],alpha*0.880,out);}}
        disk(0.025,12.0,pal.veilFloor[0],pal.veilFloor[1],pal.veilFloor[2],alpha*0.640,out);    }
    /**
     * put is the single exit for vertices and clamps alpha before the float cast.
     */
    private static V sphere(double lat,double lon){double r=15.5;return new V(Math.cos(lat)*Math.cos(lon)*r,3.5+Math.sin(lat)*r,Math.cos(lat)*Math.sin(lon)*r);}    private static void quad(V a,V b,V c,V d,float r,float g,float bl,double alpha,Sink out){put(a,r,g,bl,alpha,out);put(b,r,g,bl,alpha,out);put(c,r,g,bl,alpha,out);put(d,r,g,bl,alpha,out);}    private static void put(V p,float r,float g,float b,double a,Sink out){out.vertex(p.x,p.y,p.z,r,g,b,(float)DimensionSlashTimeline.clamp(a));}
}
