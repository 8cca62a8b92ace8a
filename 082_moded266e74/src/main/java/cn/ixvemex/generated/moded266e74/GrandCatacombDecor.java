/*
 * Builds catacomb interiors through GrandPlan calls. chamber lays out a room, lines its walls with
 * burial niches, brick bands and lamps, vaults the ceiling in one to three naves and marks the
 * floor. corridor carves a vaulted passage between two points with pilasters, niches and lamps.
 * loculus and lamp place single features reused by wall and corridor, and arcosolium places a
 * seven-block arched recess.
 */
package cn.ixvemex.generated.moded266e74;

final class GrandCatacombDecor {
  static final String WALL="twilightforest:underbrick", RED="minecraft:bricks", FLOOR="twilightforest:underbrick_floor";
  private GrandCatacombDecor(){}
  static void chamber(GrandPlan p,GrandKnightLayout.Chamber c){
    // Types ending in "crypt" get obsidian room walls plus a WALL lining one block inside them
    // (ox), so the later decoration sits on that lining.
    boolean crypt=c.type().endsWith("crypt"); p.room(c.name(),c.x(),c.y(),c.z(),c.w(),c.d(),c.h(),crypt?"minecraft:obsidian":WALL,FLOOR);
    int ox=crypt?1:0, x1=c.x1()+ox, x2=c.x2()-ox, z1=c.z1()+ox, z2=c.z2()-ox;
    if(crypt){p.fill(x1,c.y()+1,z1,x2,c.y()+c.h()-2,z1,WALL);p.fill(x1,c.y()+1,z2,x2,c.y()+c.h()-2,z2,WALL);p.fill(x1,c.y()+1,z1,x1,c.y()+c.h()-2,z2,WALL);p.fill(x2,c.y()+1,z1,x2,c.y()+c.h()-2,z2,WALL);}
    for(int side:new int[]{-1,1}){wall(p,x1,x2,side<0?z1:z2,c.y(),c.h()-2,true,side);wall(p,z1+1,z2-1,side<0?x1:x2,c.y(),c.h()-2,false,side);}
    // Width above 45 gives three naves and above 30 gives two. The last nave runs to x2-1, so the
    // remainder of (w-2)/naves is still vaulted.
    int naves=c.w()>45?3:c.w()>30?2:1, span=(c.w()-2)/naves;
    for(int naveIndex=0;naveIndex<naves;naveIndex++){int lo=c.x1()+1+naveIndex*span, hi=naveIndex==naves-1?c.x2()-1:lo+span-1, rise=Math.max(2,(hi-lo+1)/3), top=c.y()+c.h()-1;
      // Each column drops below the crown along an elliptical profile: by 0 at the nave centre and
      // by about rise at the edges. For a 12-wide nave rise is 4, and the outermost column has
      // u≈-0.92, giving curve 2.
      for(int x=lo;x<=hi;x++){double u=(x-(lo+hi)/2.0)/((hi-lo+1)/2.0); int curve=(int)Math.round(rise*(1-Math.sqrt(Math.max(0,1-u*u)))), h=top-curve;
        p.fill(x,h,c.z1()+1,x,top,c.z2()-1,"minecraft:stone_bricks"); for(int z=c.z1()+3;z<c.z2();z+=6)p.set(x,h,z,RED);} }
    // Red bricks trace a diamond at Manhattan distance min(w,d)/2-3 from (x,z), plus each ring at
    // a multiple of 12. For w=30 and d=24 the diamond lies at distance 9.
    for(int x=c.x1()+2;x<c.x2()-1;x++) for(int z=c.z1()+2;z<c.z2()-1;z++){int man=Math.abs(x-c.x())+Math.abs(z-c.z()); if(man==Math.min(c.w(),c.d())/2-3||man%12==0)p.set(x,c.y(),z,RED);}
    p.label("筒拱与横龛·"+c.name(),x1,c.y(),z1,x2,c.y()+c.h()-1,z2);
  }
  static void loculus(GrandPlan p,int x,int y,int z,boolean alongX,int normal){if(alongX){p.air(x-1,y,z,x+1,y,z);for(int i=-1;i<=1;i++)p.set(x+i,y-1,z,"minecraft:smooth_stone_slab[type=top]");p.set(x,y,z,"minecraft:skeleton_skull");}else{p.air(x,y,z-1,x,y,z+1);for(int i=-1;i<=1;i++)p.set(x,y-1,z+i,"minecraft:smooth_stone_slab[type=top]");p.set(x,y,z,"minecraft:skeleton_skull");}}
  /**
   * Niches go every 2 rows up and every 4 blocks along, with red bands every 5 blocks up. Lamp
   * gaps cycle 5, 7, 9; i is still 0 at the first lamp, so lamps 0–2 of every ten get no candle.
   */
  static void wall(GrandPlan p,int lo,int hi,int fixed,int y,int h,boolean alongX,int side){for(int r=2;r<h;r+=2)for(int t=lo+2;t<hi-1;t+=4){int x=alongX?t:fixed,z=alongX?fixed:t;loculus(p,x,y+r,z,alongX,-side);}for(int yy=y+5;yy<y+h;yy+=5)if(alongX)p.fill(lo,yy,fixed,hi,yy,fixed,RED);else p.fill(fixed,yy,lo,fixed,yy,hi,RED);int i=0;for(int t=lo+3;t<hi-2;t+=(new int[]{5,7,9})[i++%3]){int x=alongX?t:fixed,z=alongX?fixed:t;lamp(p,x,y+1,z,i%10>=3);} }
  static void lamp(GrandPlan p,int x,int y,int z,boolean candle){p.air(x,y,z,x,y+1,z);p.set(x,y-1,z,FLOOR);p.set(x,y+2,z,RED);if(candle)p.set(x,y,z,"minecraft:yellow_candle[candles=2,lit=true]");}
  static void arcosolium(GrandPlan p,int x,int y,int z,boolean alongX,int side){for(int i=-3;i<=3;i++){int xx=x+(alongX?i:0),zz=z+(alongX?0:i),rise=3+(Math.abs(i)<2?2:Math.abs(i)==2?1:0);p.set(xx,y+rise,zz,Math.abs(i)==3?"minecraft:quartz_stairs[half=top]":"minecraft:brick_stairs[half=top]");if(Math.abs(i)<3){p.set(xx,y+1,zz,"minecraft:smooth_stone_slab[type=top]");p.air(xx,y+2,zz,xx,y+3,zz);}}lamp(p,x,y,z,true);}
  static void corridor(GrandPlan p,int ax,int az,int bx,int bz,int y,int w){int n=Math.max(Math.abs(bx-ax),Math.abs(bz-az)), hw=w/2; boolean alongX=Math.abs(bx-ax)>=Math.abs(bz-az); int top=w>=7?11:w>=5?7:6, rise=Math.max(1,w/3);
    // Max(1,n) avoids dividing by zero when both ends coincide, leaving one slice. For w=7 (hw 3,
    // rise 2) the columns at d=±3 get ceiling 10 and the rest get 11. Every sixth step gets red
    // ceiling blocks and pilasters. Steps equal to 2 mod 4, short of the end, get niche stacks,
    // and steps equal to 3 mod 7 get a lamp on the positive side.
    for(int i=0;i<=n;i++){int cx=ax+(int)Math.round((double)(bx-ax)*i/Math.max(1,n)),cz=az+(int)Math.round((double)(bz-az)*i/Math.max(1,n));for(int d=-hw;d<=hw;d++){int x=cx+(alongX?0:d),z=cz+(alongX?d:0);int ceil=top-(int)Math.round(rise*(1-Math.sqrt(Math.max(0,1-(d*d)/Math.pow(hw+1,2))))); p.air(x,y+1,z,x,y+ceil-1,z);p.set(x,y+ceil,z,i%6==0?RED:"minecraft:stone_bricks");} if(i%6==0)for(int s:new int[]{-1,1}){int x=cx+(alongX?0:s*(hw+1)),z=cz+(alongX?s*(hw+1):0);p.fill(x,y+1,z,x,y+top-rise-1,z,WALL);p.set(x,y+top-rise,z,"minecraft:quartz_stairs[half=top]");} if(i%4==2&&i<n-1)for(int s:new int[]{-1,1}){int x=cx+(alongX?0:s*(hw+1)),z=cz+(alongX?s*(hw+1):0);for(int r=2;r<=top-2;r+=2)loculus(p,x,y+r,z,alongX,-s);} if(i%7==3){int x=cx+(alongX?0:hw+1),z=cz+(alongX?hw+1:0);lamp(p,x,y+1,z,i%10>=3);}}
  }
}
