/*
 * Builds a halo shape as a list of four-corner faces, placed around the Z axis in polar
 * coordinates: octagon-section bands, square-section tubes, arcs made of tubes, and diamond
 * crystals. Each shape method only appends to the shared faces list. draw later walks that list in
 * insertion order and emits four vertices per face. transform wraps another vertex sink, so the
 * same faces can be emitted scaled, spun, tilted and offset.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;

final class CelestialHaloMesh {
    final List<Face> faces = new ArrayList<>();
    /**
     * Immutable vector; each operation returns a new P. For example, cross of (1,0,0) with (0,0,1)
     * gives (0,-1,0).
     */
    record P(double x,double y,double z){P add(P o){return new P(x+o.x,y+o.y,z+o.z);}P sub(P o){return new P(x-o.x,y-o.y,z-o.z);}P mul(double s){return new P(x*s,y*s,z*s);}P cross(P o){return new P(y*o.z-z*o.y,z*o.x-x*o.z,x*o.y-y*o.x);}double length(){return Math.sqrt(x*x+y*y+z*z);}}
    /**
     * crystal and the band caps pass a repeated corner, which makes the quad a triangle.
     */
    record Face(P a,P b,P c,P d,int color,double alpha){}
    /**
     * Angle is in radians from +X toward +Y, and z passes through unchanged. For example, polar(2,
     * π/2, 1) is about (0,2,1).
     */
    static P polar(double radius,double angle,double z){return new P(Math.cos(angle)*radius,Math.sin(angle)*radius,z);}
    void quad(P a,P b,P c,P d,int color,double alpha){faces.add(new Face(a,b,c,d,color,alpha));}
    /**
     * Scales each 8-bit RGB channel by s and truncates, dropping bits above 24. For example,
     * 0x80FF40 at s=.5 gives 0x407F20.
     */
    static int shade(int color,double s){return (((int)(((color>>16)&255)*s))<<16)|(((int)(((color>>8)&255)*s))<<8)|(int)((color&255)*s);}
    /**
     * Sweeps an octagonal profile of half-width w and half-height h from start to end in steps
     * slices. Each profile x is added to radius and each profile y becomes z.
     */
    void band(double radius,double w,double h,double start,double end,int steps,int color,double alpha){
        double[][] p={{-w*.78,-h},{w*.78,-h},{w,-h*.58},{w,h*.58},{w*.78,h},{-w*.78,h},{-w,h*.58},{-w,-h*.58}};
        // light[n] shades the side running from corner n to corner n+1.
        double[] light={1,.88,.54,.77,.91,.69,.43,.81};
        // Slice i covers fraction i/steps to (i+1)/steps of the span. For example, start 0, end π
        // and steps 4 make slice 1 run from π/4 to π/2.
        for(int i=0;i<steps;i++)for(int n=0;n<8;n++){double a=start+(end-start)*i/steps,b=start+(end-start)*(i+1)/steps;double[] u=p[n],v=p[(n+1)%8];
            // The angle factor .92+.08·cos(a-.6) peaks at 1 near a=.6 and falls to .84 opposite,
            // so s never exceeds 1.
            quad(polar(radius+u[0],a,u[1]),polar(radius+u[0],b,u[1]),polar(radius+v[0],b,v[1]),polar(radius+v[0],a,v[1]),shade(color,light[n]*(.92+.08*Math.cos(a-.6))),alpha);}
        // Open bands get end caps.
        if(end-start<6.282185307179586)for(double a:new double[]{start,end}){P mid=polar(radius,a,0);for(int n=0;n<8;n++){double[] u=p[n],v=p[(n+1)%8];quad(mid,polar(radius+u[0],a,u[1]),polar(radius+v[0],a,v[1]),mid,shade(color,.6),alpha);}}
    }
    /**
     * Adds four side faces of a square prism around the segment a→b and leaves the ends open.
     */
    void tube(P a,P b,double r,int color,double alpha){
        // side is perpendicular to the axis and +Z. When the axis is parallel to Z, that product
        // vanishes and +Y is used instead.
        P axis=b.sub(a),side=axis.cross(new P(0,0,1));if(axis.length()<.00000001)return;if(side.length()<.00000001)side=axis.cross(new P(0,1,0));
        // Both offsets are scaled to length r, so the four offsets form a square around the axis.
        side=side.mul(r/side.length());P up=axis.cross(side);up=up.mul(r/up.length());P[] o={side,up,side.mul(-1),up.mul(-1)};
        for(int n=0;n<4;n++)quad(a.add(o[n]),b.add(o[n]),b.add(o[(n+1)%4]),a.add(o[(n+1)%4]),color,alpha);
    }
    /**
     * Chains segments straight tubes along the arc. With segments 0, nothing is added.
     */
    void arc(double radius,double start,double end,double z,double width,int color,double alpha,int segments){for(int i=0;i<segments;i++)tube(polar(radius,start+(end-start)*i/segments,z),polar(radius,start+(end-start)*(i+1)/segments,z),width,color,alpha);}
    void crystal(double radius,double angle,double length,double width,double depth,int color,double alpha){
        // normal is the in-plane perpendicular to the radial direction, already scaled by width,
        // so the waist spans 2·width at 35% of length.
        P root=polar(radius,angle,0),tip=polar(radius+length,angle,0),waist=polar(radius+length*.35,angle,0);P normal=new P(-Math.sin(angle)*width,Math.cos(angle)*width,0);
        // One four-triangle pyramid is built on each side of the diamond, with its apex offset by
        // depth along -Z and then +Z.
        P[] ring={root,waist.add(normal),tip,waist.sub(normal)};double[] light={.67,1,.81,.46};for(int side:new int[]{-1,1}){P apex=waist.add(new P(0,0,side*depth));for(int i=0;i<4;i++)quad(ring[i],ring[(i+1)%4],apex,apex,shade(color,light[i]),alpha);}
    }
    // Spin around Z, tilt around X, then around Y, then offset.
    static HunyuanHaloGeometry.Vertex transform(HunyuanHaloGeometry.Vertex output,double scale,double spin,double tiltX,double tiltY,double ox,double oy,double oz,double alpha){
        double c=Math.cos(spin),s=Math.sin(spin),cx=Math.cos(tiltX),sx=Math.sin(tiltX),cy=Math.cos(tiltY),sy=Math.sin(tiltY);
        // Scale applies before the tilts, so ox, oy and oz are in output units. RGB passes through
        // and only a is multiplied by alpha.
        return (px,py,pz,r,g,b,a)->{double lx=(px*c-py*s)*scale,ly=(px*s+py*c)*scale,lz=pz*scale,y1=ly*cx-lz*sx,z1=ly*sx+lz*cx;output.put((float)(lx*cy+z1*sy+ox),(float)(y1+oy),(float)(-lx*sy+z1*cy+oz),r,g,b,(float)(a*alpha));};
    }
    void draw(HunyuanHaloGeometry.Vertex output){
        // Colour is unpacked once per face, so all four corners share it.
        for(Face f:faces){float r=((f.color>>16)&255)/255f,g=((f.color>>8)&255)/255f,b=(f.color&255)/255f,alpha=(float)f.alpha;put(output,f.a,r,g,b,alpha);put(output,f.b,r,g,b,alpha);put(output,f.c,r,g,b,alpha);put(output,f.d,r,g,b,alpha);}
    }
    private static void put(HunyuanHaloGeometry.Vertex output,P p,float r,float g,float b,float a){output.put((float)p.x,(float)p.y,(float)p.z,r,g,b,a);}
}
