/*
 * Writes a two-level labyrinth into a DungeonLayout in coordinates relative to an origin. generate
 * first fills a stone shell and a mazestone block, then carves a 21 by 21 cell maze whose openings
 * come from maze(seed). It then adds side rooms, a lower arena with a boss spawner, a link between
 * the two levels, and a surface mound with a ladder shaft. Calls that come later clear or
 * overwrite earlier fills, so the order of steps matters.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Random;

public final class MinotaurCourtLayout {
    /**
     * Floor heights relative to the origin: FIRST for the upper maze and SECOND for the lower
     * arena.
     */
    public static final int FIRST = -16, SECOND = -28;
    private static final String WALL="twilightforest:mazestone_brick";
    private MinotaurCourtLayout(){}
    public static void generate(DungeonLayout d){
        d.fill(-44,-31,-44,44,-9,44,"minecraft:stone");
        d.fill(-42,FIRST,-42,42,-10,42,WALL); boolean[][][] m=maze(d.seed);
        // Cell (cx,cz) is centred at x=cx*4-40, so cx=0 gives -40 and cx=20 gives 40. Each cell
        // clears a 3 by 3 space from y -15 to -11. Flag [0] opens the wall column at x+2 toward
        // the +x neighbour, and flag [1] opens the row at z+2 toward the +z neighbour.
        for(int cx=0;cx<21;cx++)for(int cz=0;cz<21;cz++){int x=cx*4-40,z=cz*4-40;d.fill(x-1,-15,z-1,x+1,-11,z+1,"minecraft:cave_air");if(m[cx][cz][0])d.fill(x+2,-15,z-1,x+2,-11,z+1,"minecraft:cave_air");if(m[cx][cz][1])d.fill(x-1,-15,z+2,x+1,-11,z+2,"minecraft:cave_air");d.fill(x-1,-16,z-1,x+1,-16,z+1,"twilightforest:mazestone_mosaic");if(d.noise(x,1,z,9)==0)d.put(x,-11,z,"minecraft:lantern[hanging=true]");}
        room(d,-32,-32,false);d.spawner(-34,-15,-34,"minotaur");d.chest(-29,-15,-34,"twilightforest:chests/labyrinth_room");d.chest(-34,-15,-29,"twilight_forest_reviving_ancient_buildings:chests/maze_core_cache");
        // Each TNT block sits two blocks under its pressure plate, below the floor layer at -16.
        room(d,32,-32,false);d.chest(35,-15,-35,"twilightforest:chests/labyrinth_room");for(int x:new int[]{30,34}){d.put(x,-17,-32,"minecraft:tnt");d.put(x,-15,-32,"minecraft:stone_pressure_plate");}
        room(d,-32,32,false);d.spawner(-34,-15,30,"slime_beetle");d.spawner(-30,-15,34,"fire_beetle");d.spawner(-34,-15,35,"pinch_beetle");d.fill(-35,-16,29,-29,-16,35,"minecraft:moss_block");
        // A cracked room is a walled 9 by 9 shell with a 7 by 7 hollow. The cracked column at x=41
        // is its -x wall face, because 45-4=41.
        room(d,45,4,true);d.chest(45,-15,4,"twilightforest:chests/labyrinth_vault_jackpot");d.chest(47,-15,6,"twilightforest:chests/labyrinth_vault");d.fill(41,-15,3,41,-13,5,"twilightforest:cracked_mazestone");
        d.room(-38,SECOND,-38,38,-20,38);d.fill(-35,SECOND,-35,35,SECOND,35,"twilightforest:mazestone_mosaic");
        for(int side:new int[]{-1,1}){d.fill(side*24,-27,-25,side*24,-23,-10,WALL);d.fill(side*24,-27,10,side*24,-23,25,WALL);d.spawner(side*31,-27,-29,"minotaur");d.chest(side*31,-27,29,"twilightforest:chests/labyrinth_dead_end");}
        // sx and sz mirror one chest and one mushroom group into each of the four quadrants.
        d.fill(-17,SECOND,-17,17,SECOND,17,"minecraft:mycelium");d.cage(-16,SECOND,-16,16,16,5,true); for(int sx:new int[]{-1,1})for(int sz:new int[]{-1,1}){d.chest(sx*12,-27,sz*12,"twilight_forest_reviving_ancient_buildings:chests/minoshroom_corner");d.put(sx*9,-27,sz*11,"minecraft:red_mushroom");d.fill(sx*10,-27,sz*7,sx*10,-25,sz*7,"minecraft:mushroom_stem");d.fill(sx*10-2,-24,sz*7-2,sx*10+2,-24,sz*7+2,"minecraft:red_mushroom_block");}
        d.put(0,-27,0,"twilightforest:minoshroom_boss_spawner");
        d.passage(42,-16,14,46,16);d.passage(36,SECOND,28,46,30);d.stairsZ(46,16,28,-16,SECOND,1);
        // These air fills run after passage and stairsZ, over the same x and z spans, so both ends
        // of the link are left open.
        d.fill(39,-15,14,47,-12,16,"minecraft:cave_air");d.fill(35,-27,28,47,-24,30,"minecraft:cave_air");
        // r is the Chebyshev distance from the centre. h=max(0,4-r/2) uses integer division, so r
        // 0 or 1 gives 4, r 2 or 3 gives 3, and r 8 or 9 gives 0. Dirt fills from -2 to h-1 under
        // grass at h.
        for(int x=-9;x<=9;x++)for(int z=-9;z<=9;z++){int r=Math.max(Math.abs(x),Math.abs(z)), h=Math.max(0,4-r/2);d.fill(x,-2,z,x,h-1,z,"minecraft:dirt");d.put(x,h,z,"minecraft:grass_block");if(r>4&&d.noise(x,0,z,8)==0)d.put(x,h+1,z,"minecraft:oak_leaves[persistent=true]");}
        // The hollow shaft runs from the maze floor to above the mound, with a ladder on its +z
        // side. The opening on the -z side, from -15 to -12, leads into the upper maze.
        d.fill(-2,-16,-2,2,4,2,"minecraft:mossy_stone_bricks");d.fill(-1,-15,-1,1,5,1,"minecraft:cave_air");d.fill(0,-15,1,0,5,1,"minecraft:ladder[facing=north]");d.fill(-1,-15,-2,1,-12,-2,"minecraft:cave_air");d.fill(-1,-16,-3,1,-16,-2,"twilightforest:mazestone_mosaic");
    }
    private static void room(DungeonLayout d,int x,int z,boolean cracked){if(cracked){d.fill(x-4,-16,z-4,x+4,-10,z+4,WALL);d.fill(x-3,-15,z-3,x+3,-11,z+3,"minecraft:cave_air");}else{d.fill(x-5,-15,z-5,x+5,-11,z+5,"minecraft:cave_air");d.fill(x-5,-16,z-5,x+5,-16,z+5,"twilightforest:mazestone_mosaic");}}
    /**
     * Randomised depth-first backtracking from cell (10,10) reaches every cell, so the passages
     * first form a tree. The same seed always gives the same maze. The 28 extra openings use
     * indices 0 to 19 only, so they never point past the last row or column. A repeated pick can
     * land on a wall that is already open.
     */
    public static boolean[][][] maze(long seed){boolean[][][]out=new boolean[21][21][2];boolean[][]seen=new boolean[21][21];Random r=new Random(seed);ArrayDeque<int[]>stack=new ArrayDeque<>();stack.push(new int[]{10,10});seen[10][10]=true;int[][]dirs={{1,0},{-1,0},{0,1},{0,-1}};while(!stack.isEmpty()){int[]p=stack.peek();ArrayList<int[]>choices=new ArrayList<>();for(int[]v:dirs){int x=p[0]+v[0],z=p[1]+v[1];if(x>=0&&x<21&&z>=0&&z<21&&!seen[x][z])choices.add(new int[]{x,z});}if(choices.isEmpty()){stack.pop();continue;}int[]q=choices.get(r.nextInt(choices.size()));connect(out,p,q);seen[q[0]][q[1]]=true;stack.push(q);}for(int i=0;i<28;i++)out[r.nextInt(20)][r.nextInt(20)][r.nextInt(2)]=true;return out;}
    /**
     * The opening is stored on the lower-index cell. For example, p=(10,10) and q=(9,10) set
     * out[9][10][0].
     */
    private static void connect(boolean[][][]o,int[]p,int[]q){if(p[0]!=q[0])o[Math.min(p[0],q[0])][p[1]][0]=true;else o[p[0]][Math.min(p[1],q[1])][1]=true;}
}
