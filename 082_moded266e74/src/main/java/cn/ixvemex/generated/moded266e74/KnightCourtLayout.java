/*
 * Carves a fixed dungeon into a DungeonLayout: five rooms on the HALL level, a boss room below
 * them and a small room at ground level. It runs in phases, first rooms and passages, then
 * cave_air fills that widen the openings, then per-room furnishing, then a stair down to the boss
 * room with its decoration and spawner, then a stair up. dungeonDetails adds hanging lights,
 * cobwebs and skulls after the boss-room floor pattern. The public constants repeat the boss
 * room's box, so BOSS_HEIGHT 10 equals -14 minus -24.
 */
package cn.ixvemex.generated.moded266e74;

public final class KnightCourtLayout
{

    public static final int HALL=-12,BOSS=-24,BOSS_MIN_X=-28,BOSS_MAX_X=28,BOSS_MIN_Z=18,BOSS_MAX_Z=52,BOSS_HEIGHT=10;


    private KnightCourtLayout()
    {
    }


    public static void generate(DungeonLayout b)
    {
        // Rooms take two x,y,z corners; each upper room has its floor at HALL = -12.
        b.room(-10,-12,-27,10,-5,-10);

        b.room(-42,-12,-24,-17,-3,-1);

        b.room(17,-12,-24,42,-3,-1);

        b.room(-42,-12,4,-17,-4,23);

        b.room(17,-12,4,42,-1,23);

        b.room(-28,-24,18,28,-14,52);

        b.passage(-19,-12,-19,19,-15);

        b.passage(-32,-12,-2,-28,13);

        b.passage(28,-12,-2,32,13);

        b.passage(-28,-12,11,28,15);

        // The air fills reach two blocks past each passage's ends, e.g. x -21..21 against -19..19,
        // cutting through into the side rooms.
        b.fill(-21,-11,-19,21,-8,-15,"minecraft:cave_air");

        b.fill(-2,-11,-23,2,-8,-13,"minecraft:cave_air");

        b.fill(-32,-11,-4,-28,-8,16,"minecraft:cave_air");

        b.fill(28,-11,-4,32,-8,16,"minecraft:cave_air");

        b.fill(-33,-11,11,33,-8,15,"minecraft:cave_air");

        b.spawner(-6,-11,-23,"lower_goblin_knight");


        b.fill(3,-11,-24,7,-8,-24,"minecraft:chiseled_stone_bricks");

        // Fence posts under a slab top form a table; the loop adds a stool on each side and
        // candles every 3 blocks of z, at -17, -14, -11 and -8.
        b.fill(-37,-11,-18,-35,-11,-6,"minecraft:dark_oak_fence[north=true,south=true]");

        b.fill(-38,-10,-18,-34,-10,-6,"minecraft:dark_oak_slab");

        for(int z=-17;z<=-7;z+=3)
        {

            b.put(-39,-11,z,"minecraft:dark_oak_stairs[facing=east]");

            b.put(-33,-11,z,"minecraft:dark_oak_stairs[facing=west]");

            b.put(-36,-9,z,"minecraft:candle[candles=3,lit=true]");
        }

        b.fill(-40,-7,-22,-19,-7,-21,"minecraft:stone_brick_slab[type=top]");

        b.chest(-20,-11,-6,"twilightforest:chests/stronghold_room");


        // Bunks at x = -39, -33, -27 and -21, each a slab bed with a headboard at z=21.
        for(int x=-39;x<=-21;x+=6)
        {

            b.fill(x,-11,18,x+2,-11,21,"minecraft:stone_brick_slab");

            b.fill(x,-11,21,x+2,-9,21,"minecraft:chiseled_stone_bricks");
        }

        b.chest(-39,-11,7,"twilightforest:chests/stronghold_cache");

        b.put(-20,-11,20,"minecraft:trapped_chest[facing=north]","loot:twilightforest:chests/stronghold_room");

        // The TNT sits two blocks under the trapped chest, below the HALL floor.
        b.put(-20,-13,20,"minecraft:tnt");

        b.fill(-23,-11,5,-20,-11,5,"minecraft:stone_brick_stairs[facing=north]");

        b.fill(-23,-10,4,-20,-10,4,"minecraft:stone_brick_stairs[facing=north]");

        b.spawner(-23,-11,8,"helmet_crab");


        b.fill(35,-11,-21,40,-11,-21,"minecraft:blast_furnace[facing=south]");

        b.put(37,-11,-15,"minecraft:anvil");

        // Lava one layer below the floor, covered by a grate of iron bars at floor level.
        b.fill(35,-13,-10,39,-13,-5,"minecraft:lava");

        b.fill(35,-12,-10,39,-12,-5,"minecraft:iron_bars[north=true,south=true,east=true,west=true]");

        b.chest(21,-11,-6,"twilightforest:chests/stronghold_room");

        b.spawner(23,-11,-21,"blockchain_goblin");


        b.fill(34,-12,6,39,-12,20,"minecraft:lava");

        b.fill(35,-8,7,38,-7,10,"minecraft:deepslate_iron_ore");

        b.fill(35,-8,17,38,-7,19,"minecraft:deepslate_gold_ore");

        for(int z:new int[]{8,18})b.fill(36,-6,z,36,-2,z,"minecraft:chain");

        b.fill(33,-11,6,33,-11,21,"minecraft:iron_bars[north=true,south=true]");


        // Runs from z 13 to 25 and from HALL down to BOSS, 12 blocks of drop over 12 blocks of z.
        b.stairsZ(0,13,25,HALL,BOSS,2);

        b.fill(-2,-11,11,2,-8,13,"minecraft:cave_air");

        b.fill(-2,-23,25,2,-19,29,"minecraft:cave_air");

        b.fill(-2,-24,26,2,-24,29,"minecraft:stone_bricks");

        b.cage(-26,-24,20,26,50,7,false);

        // Cuts the opening in the boss room's north end where the stair comes in.
        b.fill(-3,-23,19,3,-14,21,"minecraft:cave_air");

        b.stairsZ(0,13,25,HALL,BOSS,2);

        b.fill(-2,-11,11,2,-8,13,"minecraft:cave_air");

        b.fill(-2,-23,25,2,-19,29,"minecraft:cave_air");

        b.fill(-2,-24,26,2,-24,29,"minecraft:stone_bricks");

        for(int x:new int[]{-21,-14,-7,7,14,21})
        {

            b.fill(x-1,-23,48,x+1,-23,49,"minecraft:stone_brick_slab");

            b.fill(x,-23,49,x,-21,49,"minecraft:chiseled_stone_bricks");

            b.put(x,-20,49,"minecraft:soul_lantern");
        }

        for(int side:new int[]{-1,1})
        {
            for(int z:new int[]{25,35,45})
            {

                b.fill(side*24,-16,z,side*24,-15,z,"minecraft:chain");

                b.put(side*24,-17,z,"minecraft:soul_lantern[hanging=true]");

                b.fill(side*25,-23,z-1,side*25,-22,z+1,"minecraft:cracked_stone_bricks");

                b.put(side*24,-22,z,"minecraft:skeleton_skull[rotation=4]");
            }
        }

        // Draws the border of an x ±18, z 27..45 rectangle plus markers at z=36 where x%6 is 0;
        // Java's remainder also gives 0 for -6, -12 and -18.
        for(int x=-18;x<=18;x++)
        {
            for(int z=27;z<=45;z++)
            {
                if(Math.abs(x)==18||z==27||z==45||(x%6==0&&z==36))b.put(x,-24,z,"minecraft:polished_deepslate");
            }
        }

        dungeonDetails(b);

        b.put(0,-23,35,"twilightforest:knight_phantom_boss_spawner");


        // Climbs from HALL at z=-24 to y 0 at z=-36, again one block of height per block of z.
        b.stairsZ(0,-36,-24,0,HALL,2);

        b.fill(-2,-11,-24,2,-7,-22,"minecraft:cave_air");

        b.fill(-2,-12,-23,2,-12,-22,"minecraft:stone_bricks");

        b.room(-7,0,-46,7,7,-37);

        b.fill(-2,1,-46,2,5,-45,"minecraft:cave_air");

        b.fill(-2,1,-39,2,5,-36,"minecraft:cave_air");

        // Fills the freshly carved z=-37 opening with shield blocks, so the carve at z -39..-36
        // must come first.
        b.fill(-2,1,-37,2,4,-37,"twilightforest:stronghold_shield");

        b.put(3,1,-40,"twilightforest:trophy_pedestal[active=false]");

        b.fill(-7,8,-46,7,8,-37,"minecraft:moss_block");

    }


    /**
     * Decoration only; it runs after the boss floor is laid and before the boss spawner is placed.
     */
    private static void dungeonDetails(DungeonLayout b)
    {

        for(int z:new int[]{-19,-11,-4})
        {
            b.fill(-40,-5,z,-19,-5,z,"minecraft:dark_oak_log[axis=x]");

            b.fill(-29,-7,z,-29,-6,z,"minecraft:chain");

            b.put(-29,-8,z,"minecraft:lantern[hanging=true]");
        }

        // Cobweb and moss in the corners at x ±19 and ±40, z -22 and 21, which reach into all four
        // side rooms.
        for(int x:new int[]{-40,-19,19,40})
        {
            for(int z:new int[]{-22,21})
            {
                b.put(x,-7,z,"minecraft:cobweb");

                b.put(x,-11,z,"minecraft:moss_carpet");
            }
        }

        for(int x:new int[]{-35,-29,-23})
        {

            b.put(x,-10,21,"minecraft:skeleton_skull[rotation=8]");

            b.fill(x,-7,20,x,-5,20,"minecraft:chain");
        }

        b.fill(38,-11,-4,40,-8,-4,"minecraft:iron_bars[east=true,west=true]");

        b.put(39,-11,-3,"minecraft:grindstone[face=floor,facing=north]");

        b.fill(40,-9,7,40,-6,7,"minecraft:chain");

        b.fill(40,-9,19,40,-6,19,"minecraft:chain");

        // Wall skulls mirrored at x ±9 facing inward, each with a bone column at x ±4.
        for(int side:new int[]{-1,1})
        {
            int x=side*9;
            b.put(x,-9,-20,"minecraft:skeleton_wall_skull[facing="+(side<0?"east":"west")+"]");
            b.fill(side*4,-11,-25,side*4,-9,-25,"minecraft:bone_block");
        }

    }

}
