/*
 * Static helpers that write burial-chamber furnishings into a GrandPlan as block-state strings,
 * entity frames, loot chests and labelled boxes, each relative to an anchor point the caller
 * supplies. An integer id picks colours, patterns and inscription text, and a looted flag swaps an
 * intact lid for an opened one with scattered contents. Inside each helper, later set and air
 * calls deliberately overwrite parts of earlier fills, so the order of steps shapes the result.
 */
package cn.ixvemex.generated.moded266e74;

final class KnightBurialDecor
{

    static final String WALL="twilightforest:underbrick",FLOOR="twilightforest:underbrick_floor",RED="minecraft:bricks",RAIL="twilightforest:wrought_iron_fence",WOOD="minecraft:dark_oak_planks";

    /**
     * Six colours used as block-name prefixes; most callers index with id/4, so four consecutive
     * ids share one colour.
     */
    static final String[] COLORS={"red","blue","black","white","brown","cyan"};


    private KnightBurialDecor()
    {
    }


    static void book(GrandPlan plan,int x,int y,int z,String facing,String text)
    {

        // The text travels as a second "book:"-prefixed data string beside the block state.
        plan.set(x,y,z,"minecraft:lectern[facing="+facing+",has_book=true]","book:"+text);
    }


    static void frame(GrandPlan plan,int x,int y,int z,String face,String item)
    {

        // Frame data is packed as "direction|minecraft:item"; only the item's path is passed in.
        plan.entity(x,y,z,"minecraft:glow_item_frame",face+"|minecraft:"+item);
    }


    static void candle(GrandPlan plan,int x,int y,int z,int count,boolean lit)
    {

        // The count goes straight into the candles property; callers here pass 2, 3 or 4.
        plan.set(x,y,z,"minecraft:candle[candles="+count+",lit="+lit+"]");
    }


    /**
     * A post with lantern: deepslate base, two-log shaft, bars at y+3, a log arm at y+4 reaching
     * to z+1, and a lantern hung on a chain under that arm.
     */
    static void lamp(GrandPlan plan,int x,int y,int z)
    {

        plan.set(x,y,z,"minecraft:chiseled_deepslate");

        plan.fill(x,y+1,z,x,y+2,z,"minecraft:dark_oak_log");

        plan.set(x,y+3,z,"minecraft:iron_bars");

        plan.fill(x,y+4,z,x,y+4,z+1,"minecraft:dark_oak_log[axis=z]");

        plan.set(x,y+3,z+1,"minecraft:chain");

        plan.set(x,y+2,z+1,"minecraft:lantern[hanging=true]");
    }


    static void achievement(GrandPlan plan,int wallX,int y,int z,int inward,int id,boolean crown)
    {

        // floorMod keeps the index inside 0..5 for negative ids as well, e.g. id -5 gives -5/4 =
        // -1, then floorMod(-1,6) = 5, cyan.
        String face=inward>0?"east":"west",color=COLORS[Math.floorMod(id/4,6)];

        int x=wallX+inward;

        // Backing panel three blocks wide from y+3 to y+9; the banner and frames sit one block off
        // it at x.
        plan.fill(wallX,y+3,z-1,wallX,y+9,z+1,WALL);

        plan.set(x,y+9,z,"minecraft:"+color+"_wall_banner[facing="+face+"]");

        String[] items={"shield","iron_helmet","iron_sword","leather","iron_nugget"};

        // Index i steps down two rows and alternates sides, e.g. i=0 at (y+7,z-1), i=1 at
        // (y+7,z+1), i=4 at (y+5,z-1), leaving the centre column free for the crown.
        for(int i=0;i<5;i++)frame(plan,x,y+7-i/2,z+(i%2==0?-1:1),face,items[i]);
        if(crown)frame(plan,x,y+8,z,face,"golden_helmet");

        plan.label("葬礼纹章·"+id,x,y+3,z-1,x,y+9,z+1);
    }


    static void heraldry(GrandPlan plan,int x,int y,int z,int id)
    {

        // Ids 0..3 share one colour and get the four patterns in turn through id%4.
        String color=COLORS[id/4%6];

        int pattern=id%4;

        for(int a=-2;a<=2;a++)for(int b=-2;b<=2;b++)
        {

            boolean on;

            switch(pattern)
            {
                // Pattern 0 is a diamond ring, 1 a plus, 2 stripes in the columns a = -2, 0, 2,
                // and the default marks diagonals where a+b is divisible by 3.
                case 0->on=Math.abs(a)+Math.abs(b)==2;
                case 1->on=a==0||b==0;
                case 2->on=a%2==0;
                default->on=Math.floorMod(a+b,3)==0;
            }

            boolean mark=on;

            plan.set(x+a,y,z+b,mark?"minecraft:white_terracotta":"minecraft:"+color+"_wool");
        }

        // Runs after the loop, so it replaces the centre cell of the 5x5 grid; the lit lamp
        // variant also gets a redstone block under it.
        plan.set(x,y,z,"minecraft:"+(id%3==0?"redstone_lamp[lit=true]":id%3==1?"lapis_block":"emerald_block"));

        if(id%3==0)plan.set(x,y-1,z,"minecraft:redstone_block");

        plan.label("独立盾徽·"+id,x-2,y,z-2,x+2,y,z+2);
    }


    static void coffin(GrandPlan plan,int x,int y,int z,int side,int id,boolean looted)
    {

        // Layers bottom up: a 7x3 brick base with copper bands at x±2, a wood body, then a slab
        // lid whose centre row is redrawn by the motif.
        plan.fill(x-3,y+1,z-1,x+3,y+1,z+1,"minecraft:deepslate_bricks");

        for(int t:new int[]{-2,2})plan.fill(x+t,y+1,z-1,x+t,y+1,z+1,"minecraft:waxed_oxidized_cut_copper");

        plan.fill(x-3,y+2,z-1,x+3,y+2,z+1,WOOD);

        plan.fill(x-3,y+3,z-1,x+3,y+3,z+1,"minecraft:smooth_stone_slab");

        int motif=id%4;

        for(int t=-2;t<=2;t++)
        {

            // Motifs 0 and 2 cover all five cells of the centre row; 1 and 3 only t = -2, 0, 2.
            // Motif 3 takes the quartz branch.
            boolean relief=motif==0||motif==2||Math.abs(t)%2==0;

            if(relief)plan.set(x+t,y+3,z,motif==0?"minecraft:iron_bars[east=true,west=true]":motif==1?"minecraft:"+COLORS[id/4]+"_wool":"minecraft:quartz_slab");
        }

        if(motif==2)for(int t:new int[]{-1,1})plan.set(x,y+3,z+t,"minecraft:quartz_slab");

        // Opens the centre of the lid, lays hay inside, drops a slab row at z+3 as the displaced
        // lid, and puts a barrel and a loot chest on the side chosen by the sign of side.
        if(looted)
        {

            plan.air(x-2,y+2,z,x+2,y+3,z);

            plan.fill(x-2,y+1,z,x+2,y+1,z,"minecraft:hay_block");

            plan.fill(x-2,y+1,z+3,x,y+1,z+3,"minecraft:smooth_stone_slab[type=top]");

            plan.set(x-1,y+2,z+3,motif==1?"minecraft:"+COLORS[id/4]+"_wool":"minecraft:quartz_slab");

            plan.set(x+side*3,y+1,z+3,"minecraft:barrel");

            plan.chest(x+side*3,y+1,z-3,"twilightforest:chests/stronghold_cache");

            plan.set(x+side*2,y+1,z-3,"minecraft:bone_block");
        }

        int n=0;

        // n advances only when looted, because !looted short-circuits; 12 candles then alternate
        // lit and unlit across both loops, leaving 6 lit.
        for(int t:new int[]{-3,-1,1,3})for(int s:new int[]{-1,1})candle(plan,x+t,y+1,z+s*2,2,!looted||n++%2==0);

        for(int s:new int[]{-1,1})for(int t:new int[]{-1,1})candle(plan,x+s*4,y+1,z+t,2,!looted||n++%2==0);

        for(int s:new int[]{-1,1})for(int t:new int[]{-1,1})plan.set(x+s*4,y+1,z+t*2,"twilightforest:skeleton_skull_candle[lighting=normal]");

        // The lectern sits five blocks out on the opposite side from the barrel. For id 5 the text
        // reads knight 6, campaign 2 (5/4+1), era 125.
        int foot=x-side*5;

        book(plan,foot,y+1,z,side<0?"east":"west","第"+(id+1)+"骑士｜灰角骑士团｜第"+(id/4+1)+"次守林战役｜长眠纪元"+(120+id));

        plan.label("石棺·"+id+(looted?"·已盗":"·未盗"),x-3,y+1,z-1,x+3,y+3,z+1);
    }


    /**
     * Fixed at x=0, z=0 of the plan; only the height varies.
     */
    static void cenotaph(GrandPlan plan,int y)
    {

        plan.fill(-2,y+1,-4,2,y+2,4,"minecraft:deepslate_bricks");

        plan.fill(-2,y+2,-4,2,y+2,-4,RED);

        plan.fill(-2,y+2,4,2,y+2,4,RED);

        plan.fill(-1,y+3,-3,1,y+3,3,WOOD);

        // Hollows the centre row of the wood top so the frames at z-2..2 below rest in the gap.
        plan.air(0,y+3,-2,0,y+3,2);

        plan.fill(2,y+3,-3,2,y+3,3,"minecraft:smooth_stone_slab[type=top]");

        frame(plan,0,y+3,-2,"up","iron_sword");

        frame(plan,0,y+3,2,"up","shield");

        frame(plan,0,y+3,-1,"east","iron_chestplate");

        frame(plan,0,y+3,1,"west","iron_leggings");

        frame(plan,-2,y+3,0,"west","iron_helmet");

        frame(plan,-2,y+3,-1,"west","leather");

        frame(plan,-2,y+3,1,"west","iron_nugget");

        // 7 z values times 2 sides gives 14 candle blocks of 2 candles each, the 28 the label
        // counts.
        for(int z=-3;z<=3;z++)for(int side:new int[]{-1,1})candle(plan,side*3,y+1,z,2,true);

        for(int x:new int[]{-2,2})for(int z:new int[]{-4,4})plan.set(x,y+3,z,"twilightforest:skeleton_skull_candle[lighting=normal]");

        // Fence pole at x=1 up to y+12, a log crossbar over x 0..1, and red wool hanging from it
        // as a banner.
        plan.fill(1,y+3,4,1,y+12,4,"minecraft:dark_oak_fence");

        plan.fill(0,y+12,4,1,y+12,4,"minecraft:dark_oak_log[axis=x]");

        plan.fill(0,y+5,4,0,y+11,4,"minecraft:red_wool");

        book(plan,0,y+1,-6,"north","");

        plan.label("中央空棺与完整28烛",-3,y,-6,3,y+11,4);
    }


    static void niche(GrandPlan plan,int x,int y,int z,int side,int id)
    {

        // Fill a solid 3x5 wall block, then carve the y+1..y+3 opening and set a quartz sill at
        // its base.
        plan.fill(x,y,z-1,x,y+4,z+1,WALL);

        plan.air(x,y+1,z-1,x,y+3,z+1);

        plan.fill(x,y,z-1,x,y,z+1,"minecraft:quartz_slab[type=top]");

        plan.set(x,y+4,z,RED);

        for(int t:new int[]{-1,1})plan.set(x,y+3,z+t,"minecraft:brick_stairs[half=top]");

        // floorMod picks one of three contents even for negative ids; case 1 hangs the boots frame
        // one block out on the side given by side.
        switch(Math.floorMod(id,3))
        {
            case 0->
            {
                plan.set(x,y+1,z,"minecraft:bone_block");

                plan.set(x,y+2,z,"minecraft:skeleton_skull");
            }

            case 1->
            {
                plan.set(x,y+1,z,"twilightforest:underbrick");

                frame(plan,x+side,y+1,z,side>0?"east":"west","iron_boots");
            }
            default->plan.fill(x,y+1,z,x,y+2,z,"minecraft:red_wool");
        }

        candle(plan,x,y+1,z-1,3,true);
    }


    static void smallCoffin(GrandPlan plan,int x,int y,int z,int id,boolean looted)
    {

        plan.fill(x-1,y+1,z-2,x+1,y+1,z+2,"minecraft:deepslate_bricks");

        plan.fill(x-1,y+2,z-2,x+1,y+2,z+2,WOOD);

        plan.fill(x-1,y+3,z-2,x+1,y+3,z+2,"minecraft:smooth_stone_slab");

        plan.set(x,y+3,z,"minecraft:quartz_slab");

        if(looted)
        {

            plan.air(x,y+2,z-1,x,y+3,z+1);

            plan.fill(x,y+1,z-1,x,y+1,z+1,"minecraft:hay_block");
        }

        // When looted, only the candle on the negative-x side stays lit.
        for(int s:new int[]{-1,1})candle(plan,x+s*2,y+1,z,4,!looted||s<0);

        // The number shown is id itself, unlike coffin, which shows id+1.
        book(plan,x,y+1,z+3,"south","第"+id+"骑士｜灰角骑士团｜守林之役｜纪元"+(120+id));

        // floorMod(id,6) gives every consecutive id a different banner colour.
        plan.set(x,y+4,z-2,"minecraft:"+COLORS[Math.floorMod(id,6)]+"_banner");
    }


    /**
     * Fixed ring of camp props two blocks around a lit campfire, with a stronghold loot chest at
     * z+2.
     */
    static void camp(GrandPlan plan,int x,int y,int z,int id)
    {

        plan.set(x,y+1,z,"minecraft:campfire[lit=true]");

        plan.set(x+2,y+1,z,"minecraft:barrel");

        plan.set(x-2,y+1,z,"minecraft:crafting_table");

        plan.set(x+2,y+1,z+2,"minecraft:bone_block");

        plan.set(x-2,y+1,z+2,"minecraft:hay_block");

        plan.chest(x,y+1,z+2,"twilightforest:chests/stronghold_room");

        plan.set(x,y+1,z-2,"minecraft:grindstone");

        plan.label("哥布林营地·"+id,x-2,y,z-2,x+2,y+2,z+2);
    }
}
