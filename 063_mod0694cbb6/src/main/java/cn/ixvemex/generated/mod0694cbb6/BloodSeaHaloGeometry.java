/*
 * Builds a fixed halo in the XY plane from quads at class load: a beveled torus, three kinds of
 * curved blades, four crystal clusters and thin glow rings on both faces. Points use z as depth
 * off the ring plane. render rotates every stored quad around Z by spin(elapsed) and scales its
 * alpha with a slow pulse. spin is public and also drives the falling drops in
 * BloodSeaBloomGeometry.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;

public final class BloodSeaHaloGeometry {
    private static final double TAU = Math.PI * 2.0;
    private record P(double x, double y, double z) {}
    private record Face(P a, P b, P c, P d, int color, float alpha) {}
    /**
     * Appended to only through quad during static init, and only iterated by render after that.
     */
    private static final List<Face> FACES = new ArrayList<>();
    static {
        // Cross-section of the ring as (radius, z) pairs, an 8-sided profile from radius 0.87 to
        // 1.14 and depth ±0.12, swept around in 96 segments; each profile edge j to j+1 wraps back
        // to 0 and takes torusColor[j].
        double[][] torus = {{0.87,-0.065},{0.91,-0.12},{1.08,-0.12},{1.14,-0.055},{1.14,0.055},{1.08,0.12},{0.91,0.12},{0.87,0.065}};
        int[] torusColor = {0x6a1228,0x351723,0x8d1932,0x220f1b,0x511324,0x321622,0x64162c,0x240e19};
        for (int seg = 0; seg < 96; seg++) for (int j = 0; j < torus.length; j++) {
            double a0 = seg * TAU / 96, a1 = (seg + 1) * TAU / 96, rr[] = torus[j], r0[] = torus[(j + 1) % torus.length];
            quad(p(rr[0],a0,rr[1]),p(rr[0],a1,rr[1]),p(r0[0],a1,r0[1]),p(r0[0],a0,r0[1]),torusColor[j],0.7f);
        }
        // Twelve positions, each with three blades at small angle offsets: a large outer blade, a
        // thinner one, and a short inner one whose r2 of 0.78 is below its r0, so it curves
        // inward.
        for (int i = 0; i < 12; i++) {
            double a = i * TAU / 12;
            blade(a,0.97,1.07,1.38,-0.31,0.05,0.27,0.12,0.115,0x541327,0xa22538,0xc45c58);
            blade(a + 0.045,0.89,0.92,1.17,-0.26,0.01,0.28,0.065,0.153,0x4b2730,0xa7804d,0xdeb779);
            blade(a + 0.19,0.94,0.95,0.78,-0.13,0.06,0.23,0.052,0.09,0x370f23,0x781c36,0xc72a45);
        }
        // Four crystal clusters at 45°, 135°, 225° and 315°, each a long center spike flanked by
        // two shorter ones.
        for (int i = 0; i < 4; i++) {
            double a = Math.PI / 4 + i * TAU / 4;
            crystal(a,1.03,1.76,0.14,0.18); crystal(a + 0.19,1.07,1.45,0.065,0.13); crystal(a - 0.18,1.05,1.48,0.067,0.13);
        }
        // For both faces (side ±1), a bright thin ring on the inner and outer rims, then four
        // fainter rings stepping inward and outward with falling alpha, e.g. inner alphas of
        // 0.075, 0.061, 0.047 and 0.033.
        for (int side : new int[]{-1,1}) {
            ring(0.875,0.886,side * 0.073,0xec2447,0.6f); ring(1.113,1.126,side * 0.082,0xb01c35,0.4f);
            for (int ring=0; ring<4; ring++) {
                ring(0.865 - ring * 0.017,0.882 - ring * 0.017,side * 0.035,0xb9072e,0.075f - ring * 0.014f);
                ring(1.134 + ring * 0.021,1.155 + ring * 0.021,side * 0.03,0xb9072e,0.065f - ring * 0.013f);
            }
        }
    }
    /**
     * Sways ±28 degrees on a sine with a 320-unit period.
     */
    public static double spin(double elapsed) { return Math.sin(elapsed * TAU / 320.0) * Math.toRadians(28.0); }
    public static void render(HunyuanHaloGeometry.Vertex out, double elapsed) {
        // aura scales alpha between 0.90 and 1.0 over a 160-unit period.
        double c = Math.cos(spin(elapsed)), s = Math.sin(spin(elapsed)); float aura = (float)(0.95 + 0.05 * Math.cos(elapsed * TAU / 160.0));
        for (Face f : FACES) {
            int col = f.color; float r = ((col >> 16) & 255) / 255f, g = ((col >> 8) & 255) / 255f, b = (col & 255) / 255f;
            put(out,f.a,c,s,r,g,b,f.alpha * aura); put(out,f.b,c,s,r,g,b,f.alpha * aura);
            put(out,f.c,c,s,r,g,b,f.alpha * aura); put(out,f.d,c,s,r,g,b,f.alpha * aura);
        }
    }
    /**
     * Rotates the point about Z by the precomputed cosine and sine; z passes through unchanged.
     */
    private static void put(HunyuanHaloGeometry.Vertex out,P p,double c,double s,float r,float g,float b,float a) {
        out.put((float)(p.x * c - p.y * s),(float)(p.x * s + p.y * c),(float)p.z,r,g,b,a);
    }
    private static P p(double radius,double angle,double z) { return new P(radius * Math.cos(angle),radius * Math.sin(angle),z); }
    /**
     * Flat annulus between r0 and r1 at depth z, built from 96 slices.
     */
    private static void ring(double r0,double r1,double z,int color,float alpha) {
        for (int i=0;i<96;i++) {
            double a0=i*TAU/96,a1=(i+1)*TAU/96; quad(p(r0,a0,z),p(r1,a0,z),p(r1,a1,z),p(r0,a1,z),color,alpha);
        }
    }
    /**
     * Quadratic Bézier in one coordinate: t=0 gives a, t=1 gives c, and b pulls the middle.
     */
    private static double bezier(double a,double b,double c,double t){return (1-t)*(1-t)*a+2*t*(1-t)*b+t*t*c;}
    /**
     * side is the offset across the blade in units of width, tapered by sin(pi t)^0.8 so the blade
     * pinches at both ends; tangent shifts the point perpendicular to the radial direction,
     * curving the blade sideways as t grows.
     */
    private static P bladePoint(double a,double r0,double r1,double r2,double z0,double z1,double z2,double width,double t,double side,double z){
        double radius=bezier(r0,r1,r2,t)+side*width*Math.pow(Math.sin(Math.PI*t),0.8),tangent=bezier(z0,z1,z2,t);
        return new P(radius*Math.cos(a)-tangent*Math.sin(a),radius*Math.sin(a)+tangent*Math.cos(a),z);
    }
    /**
     * Eight segments along the blade; per segment, each face gets a dark lower half and a light
     * upper half meeting at a raised mid ridge, plus an edge strip, and two side walls close the
     * gap between faces, for 64 quads per blade.
     */
    private static void blade(double a,double r0,double r1,double r2,double z0,double z1,double z2,double width,double depth,int dark,int light,int edge){
        int seg=8;
        for(int i=0;i<seg;i++){
            double t0=i/(double)seg,t1=(i+1)/(double)seg;
            for(int face=-1;face<=1;face+=2){
                P lower0=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t0,-1,face*depth),lower1=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t1,-1,face*depth);
                P upper0=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t0,1,face*depth),upper1=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t1,1,face*depth);
                // The ridge sits just past center (side 0.08) and bulges outward by up to 0.045
                // mid-blade.
                P mid0=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t0,0.08,face*(depth+0.045*Math.sin(Math.PI*t0))),mid1=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t1,0.08,face*(depth+0.045*Math.sin(Math.PI*t1)));
                quad(lower0,lower1,mid1,mid0,dark,0.75f); quad(mid0,mid1,upper1,upper0,light,0.73f);
                // The edge strip runs from side 0.86 to the upper rim, with its inner edge pushed
                // 0.002 past the face so it doesn't lie in the light quad's plane.
                P mf0=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t0,0.86,face*(depth+0.002)),mf1=bladePoint(a,r0,r1,r2,z0,z1,z2,width,t1,0.86,face*(depth+0.002));
                quad(mf0,mf1,upper1,upper0,edge,0.8f);
            }
            // The side walls span -depth to depth at side ±1, closing the blade's thickness.
            for(int side:new int[]{-1,1}) quad(bladePoint(a,r0,r1,r2,z0,z1,z2,width,t0,side,-depth),bladePoint(a,r0,r1,r2,z0,z1,z2,width,t1,side,-depth),
                bladePoint(a,r0,r1,r2,z0,z1,z2,width,t1,side,depth),bladePoint(a,r0,r1,r2,z0,z1,z2,width,t0,side,depth),dark,0.72f);
        }
    }
    /**
     * Rotates (x, y) by a about Z and sets z.
     */
    private static P rotate(double x,double y,double a,double z){return new P(x*Math.cos(a)-y*Math.sin(a),x*Math.sin(a)+y*Math.cos(a),z);}
    /**
     * outline holds four points in local (radial, tangent) terms, with the tip at radius length.
     * Each face side forms a four-triangle pyramid (apex repeated in the quad) rising to an apex
     * at r+0.28, and the loop below joins the two outline copies at ±z*0.25 with a band.
     */
    private static void crystal(double a,double r,double length,double half,double z){
        double[][] outline={{r-0.14,0},{r+0.09,-half},{length,-0.045},{r+0.18,half}};
        for(int side:new int[]{-1,1}){
            P apex=rotate(r+0.28,-0.012,a,side*(z+0.045));
            for(int i=0;i<outline.length;i++){
                double[] a0=outline[i],a1=outline[(i+1)%outline.length];
                P p0=rotate(a0[0],a0[1],a,side*z*0.25),p1=rotate(a1[0],a1[1],a,side*z*0.25);
                // Color is picked per outline edge; the array has one entry per outline point.
                quad(p0,p1,apex,apex,(new int[]{0x540e29,0xd81f43,0x8e163e,0x360f25})[i],0.8f);
            }
        }
        for(int i=0;i<outline.length;i++){
            double[] a0=outline[i],a1=outline[(i+1)%outline.length];
            quad(rotate(a0[0],a0[1],a,-z*0.25),rotate(a1[0],a1[1],a,-z*0.25),
                rotate(a1[0],a1[1],a,z*0.25),rotate(a0[0],a0[1],a,z*0.25),0x76102d,0.75f);
        }
    }
    private static void quad(P a,P b,P c,P d,int color,float alpha){FACES.add(new Face(a,b,c,d,color,alpha));}
    private BloodSeaHaloGeometry() {}
}
