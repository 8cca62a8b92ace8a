/*
 * Keeps a per-world awakening state and a timestamped event archive, driven by Forge events.
 * Logins, logouts, dimension changes, player deaths and formal-boss deaths append lines to a
 * capped per-world history and to the global store in ProgressCycle; nothing is recorded once the
 * world is hidden. A qualifying boss kill commits points through ProgressCycle.judge, and a global
 * value of 9 or more hides the world and builds a hut near spawn, with a chest holding the archive
 * book, a gallery and a watcher. Every twentieth server tick retries activation, adds gallery
 * exhibits and watches or restores the archive book until a player holds it.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class AwakeningEvents {
    /**
     * Key under which state() stores and loads WorldState; changing it makes existing worlds start
     * from a fresh state.
     */
    private static final String DATA_ID = "netsha_awakening_r1";
    /**
     * bossDeath ignores any boss whose persistent data lacks this flag.
     */
    private static final String FORMAL_BOSS = "NetshaFormalBoss";
    private static final String WATCHER = "NetshaArchiveWatcher";
    /**
     * archiveBook(ItemStack) recognises archive books by this flag alone, so copies made by any
     * means count as the archive.
     */
    private static final String ARCHIVE_BOOK = "NetshaArchiveBook";
    /**
     * checkArchive only refills a chest that carries this flag, so a player's own chest is never
     * given a book.
     */
    private static final String HUT = "NetshaArchiveHut";
    private static final String VALUE_FILE = "netsha_awakening_value.txt";
    private static final String LOG_FILE = "netsha_archive.log";

    /**
     * sendLine picks one entry uniformly at random when a hidden world greets a player on login.
     */
    private static final String[] LINES = {
        "我让花儿一直醒着，直到你回来。",
        "在这里，你很安全。我已经把黑暗吓跑了。",
        "别再离开了。荆棘已经记住了你的名字。",
        "我本想拥抱你。是剑会错了意。",
        "你每踏入一个世界，我的花园里就多留下一声心跳。",
        "你打败了我，可我还是找到了等你的办法。",
        "对那些安静的事物温柔些。它们记得一切。",
        "我可以温柔地爱你，也可以让整片天空流血。",
        "门敞着，因为我早知道你会回来。",
        "在这个空荡荡的世界里，你的脚步声最是温柔。",
        "每一次死亡，我都数过。真希望数着数着，就能让它们消失。",
        "你若逃跑，我就当这是一场游戏。你若留下，我就当你属于我。",
        "即使我不许，花儿还是会向你倾身。",
        "你可以看着我。只是，别把静止当成怜悯。",
        "我给你留了个位置，在箱子旁，也在寂静旁。",
        "你选择继续向前走的那一刻，我记得分毫不差。",
        "再靠近些。我保证，第一刀会属于我。",
        "你把光带进了每一个存档。我把阴影留给了自己。",
        "我为你骄傲。可这份骄傲想要的东西，让我害怕。",
        "安心睡吧。我会守着入口，直到世界将你遗忘。",
        "小屋很小，因为我不想让你的恐惧有处可藏。",
        "你的名字写在一个地方，寻常的死亡无法将它抹去。",
        "我愿把花园送给你。也愿把它的荆棘一并送给你。",
        "你一次次活下来。而我，越来越让你无法舍下。"
    };

    /**
     * Per-world saved data; load and the save method use the same tag keys, so a new field must be
     * added to both or it is lost on reload.
     */
    public static final class WorldState extends SavedData {
        int awakening;
        boolean judged;
        boolean hidden;
        boolean hutBuilt;
        boolean archiveTaken;
        String createdAt = "";
        /**
         * Oldest line first; record drops from the front to keep at most 256 entries.
         */
        final List<String> history = new ArrayList<>();
        /**
         * Null until the hut is built, and written to the tag only when set.
         */
        BlockPos hut;
        /**
         * Index into the 1024-candidate spiral that findHutBase walks; it resumes across restarts.
         */
        int hutSearch;
        /**
         * Game time before which findHutBase does nothing, which throttles the search.
         */
        long hutSearchNext;
        /**
         * Game time before which checkArchive skips its chest repair.
         */
        long archiveRepairNext;
        boolean galleryExhibits;

        static WorldState load(CompoundTag tag) {
            WorldState data = new WorldState();
            data.awakening = tag.m_128451_("Awakening");
            data.judged = tag.m_128471_("Judged");
            data.hidden = tag.m_128471_("Hidden");
            data.hutBuilt = tag.m_128471_("HutBuilt");
            data.archiveTaken = tag.m_128471_("ArchiveTaken");
            // floorMod forces any stored value into 0..1023, e.g. -1 becomes 1023 and 1030 becomes
            // 6.
            data.hutSearch = Math.floorMod(tag.m_128451_("HutSearch"), 1024);
            data.hutSearchNext = tag.m_128454_("HutSearchNext");
            data.archiveRepairNext = tag.m_128454_("ArchiveRepairNext");
            data.galleryExhibits = tag.m_128471_("GalleryExhibits");
            data.createdAt = tag.m_128461_("CreatedAt");
            // Type id 8 selects the string entries of the History list.
            for (Tag raw : tag.m_128437_("History", 8)) data.history.add(raw.m_7916_());
            // Without a Hut entry the position stays null, which buildHut and checkArchive treat
            // as no hut.
            if (tag.m_128441_("Hut")) data.hut = BlockPos.m_122022_(tag.m_128454_("Hut"));
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("Awakening", awakening);
            tag.m_128379_("Judged", judged);
            tag.m_128379_("Hidden", hidden);
            tag.m_128379_("HutBuilt", hutBuilt);
            tag.m_128379_("ArchiveTaken", archiveTaken);
            tag.m_128405_("HutSearch", Math.floorMod(hutSearch, 1024));
            tag.m_128356_("HutSearchNext", hutSearchNext);
            tag.m_128356_("ArchiveRepairNext", archiveRepairNext);
            tag.m_128379_("GalleryExhibits", galleryExhibits);
            tag.m_128359_("CreatedAt", createdAt);
            ListTag list = new ListTag();
            history.forEach(line -> list.add(StringTag.m_129297_(line)));
            tag.m_128365_("History", list);
            if (hut != null) tag.m_128356_("Hut", hut.m_121878_());
            return tag;
        }
    }
    /**
     * Every handler goes through this lookup on the same level, so events from any dimension
     * update one shared WorldState, created empty on first use.
     */
    private static WorldState state(MinecraftServer server){
        return server.m_129783_().m_8895_().m_164861_(WorldState::load, WorldState::new, DATA_ID);
    }

    /**
     * Uses the last component of the level resource path as the world name, falling back to
     * "world" when the path has no file name.
     */
    private static String worldName(MinecraftServer server){
        Path path = server.m_129843_(LevelResource.f_78182_);
        Path name = path.getFileName();
        return name == null ? "world" : name.toString();
    }
    private static String componentJson(Component component){return Component.Serializer.m_130703_(component);}
    /**
     * Reverses encodedComponent: a prefixed value is Base64-decoded and parsed as component JSON.
     * Bad Base64 throws IllegalArgumentException and a null parse is ignored; both, like
     * unprefixed text, fall back to ModText.component(raw).
     */
    private static Component parseComponent(String raw){
        try{
            if(raw.startsWith("@component:")){
                String json=new String(Base64.getDecoder().decode(raw.substring("@component:".length())),StandardCharsets.UTF_8);
                Component parsed=Component.Serializer.m_130701_(json);
                if(parsed!=null) return parsed;
            }
        }catch(IllegalArgumentException ignored){}
        return ModText.component(raw);
    }
    /**
     * Packs a component into one token without spaces, so it can follow " cause=" inside a single
     * archive line.
     */
    private static String encodedComponent(Component component){
        return "@component:"+Base64.getEncoder().encodeToString(componentJson(component).getBytes(StandardCharsets.UTF_8));
    }
    /**
     * Rebuilds an event string as a component: the known prefix goes through ModText.component
     * while the player name and values stay literal. For an enter-dimension line ending in "Alex
     * to=minecraft:the_nether" the result is prefix, "Alex", " to=", "minecraft:the_nether".
     * Unknown events become one ModText component.
     */
    private static Component archiveEvent(String event){
        String[] dynamic=new String[]{"世界创建于 ","进入世界 玩家=","退出世界 玩家=","玩家死亡 玩家="};
        for(String prefix:dynamic){
            if(event.startsWith(prefix)){
                MutableComponent out=ModText.component(prefix);
                String value=event.substring(prefix.length());
                // Splits at the first " cause=", so the decoded death message is everything after
                // it.
                if(prefix.equals("玩家死亡 玩家=")&&value.contains(" cause=")){
                    int split=value.indexOf(" cause=");
                    out.m_7220_(Component.m_237113_(value.substring(0,split))).m_7220_(ModText.component(" cause=")).m_7220_(parseComponent(value.substring(split+" cause=".length())));
                }else out.m_7220_(Component.m_237113_(value));
                return out;
            }
        }
        if(event.startsWith("离开维度 玩家=")||event.startsWith("进入维度 玩家=")){
            String prefix=event.startsWith("离开维度")?"离开维度 玩家=":"进入维度 玩家=";
            // split>0 requires the from/to marker after the prefix; without it the whole event
            // falls through to the plain ModText conversion.
            int split=event.indexOf(prefix.equals("离开维度 玩家=")?" from=":" to=");
            if(split>0) return ModText.component(prefix).m_7220_(Component.m_237113_(event.substring(prefix.length(),split))).m_7220_(ModText.component(prefix.equals("离开维度 玩家=")?" from=":" to=")).m_7220_(Component.m_237113_(event.substring(split+(prefix.equals("离开维度 玩家=")?" from=":" to=").length())));
        }
        return ModText.component(event);
    }
    /**
     * Parses lines made by stamp, shaped "<instant> | 存档=<world> | <event>": timestamp and world
     * stay literal text and the event goes through archiveEvent. A line without the closing
     * separator is treated entirely as an event.
     */
    static Component archiveLine(String line){
        if(line.startsWith("@component:")) return parseComponent(line);
        int save=line.indexOf(" | 存档=");
        if(save>=0){
            int end=line.indexOf(" | ",save+" | 存档=".length());
            if(end>save) return Component.m_237113_(line.substring(0,save)).m_7220_(ModText.component(" | 存档=")).m_7220_(Component.m_237113_(line.substring(save+" | 存档=".length(),end))).m_7220_(ModText.component(" | ")).m_7220_(archiveEvent(line.substring(end+" | ".length())));
        }
        return archiveEvent(line);
    }
    static int globalValue(MinecraftServer server){return ProgressCycle.awakening(server);}
    /**
     * Returns false when ProgressCycle is inactive or the write fails. Otherwise this world's
     * hidden flag follows the new value, so 9 hides it and 8 un-hides it even if it was hidden
     * before.
     */
    static boolean debugAwakening(MinecraftServer server,int value){
        if(!ProgressCycle.active(server)) return false;
        try{ProgressCycle.awakening(server,value);}catch(IOException error){return false;}
        WorldState data=state(server); data.hidden=value>=9; data.m_77762_(); return true;
    }
    private static void appendGlobal(MinecraftServer server,String text){
        // Write failures are only logged, so the calling event handler still completes and the
        // per-world history keeps the line.
        try{ProgressCycle.append(server,text);}catch(IOException error){LogUtils.getLogger().error("Unable to save Netsha archive",error);}
    }
    private static List<String> globalHistory(MinecraftServer server){
        // Read failures become unchecked and propagate out of archiveBook and buildHut.
        try{return ProgressCycle.history(server);}catch(IOException error){throw new IllegalStateException("Unable to read Netsha archive",error);}
    }
    private static String stamp(MinecraftServer server,String event){return Instant.now()+" | 存档="+worldName(server)+" | "+event;}
    /**
     * Each line goes to both the per-world history and the global store; once the world is hidden
     * the archive freezes.
     */
    private static void record(MinecraftServer server,WorldState state,String event){
        if(state.hidden) return;
        String line=stamp(server,event);
        state.history.add(line);
        while(state.history.size()>256) state.history.remove(0);
        appendGlobal(server,line);
        state.m_77762_();
    }

    public static boolean isHidden(MinecraftServer server){return hidden(server,state(server));}
    /**
     * Hidden if this world was flagged or the global value is already 9 or more.
     */
    private static boolean hidden(MinecraftServer server,WorldState state){return state.hidden||globalValue(server)>=9;}
    /**
     * Returns early unless at least one online player is not free from binding; with nobody online
     * noneMatch is true, so it also returns. It then copies the global threshold into the world
     * flag and retries the hut until it is built or the archive taken.
     */
    private static void activateIfNeeded(MinecraftServer server,WorldState state){
        if(server.m_6846_().m_11314_().stream().noneMatch(p->!FinalDeparture.freeFromBinding(p))) return;
        if(!state.hidden&&globalValue(server)>=9){state.hidden=true; state.m_77762_();}
        if(state.hidden&&!state.hutBuilt&&!state.archiveTaken) buildHut(server,state);
    }

    private static void sendLine(ServerPlayer player){
        // One draw in four sends the line through NightmareNetwork with the fixed arguments 10,
        // 150, 1; the rest go to chat.
        String text = LINES[player.m_217043_().m_188503_(LINES.length)];
        if(player.m_217043_().m_188503_(4) == 0) NightmareNetwork.send(player,10,150,1,text);
        else player.m_213846_(ModText.component("Netsha：\"" + text + "\""));
    }

    /**
     * The creation line is written once, when createdAt is still empty, and before the join line
     * so the archive starts with it. Recording runs before activateIfNeeded, so the login that
     * triggers hiding is still archived. The greeting skips players free from binding, fighting,
     * or in the boss dimension.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event){
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        var server = player.f_8924_;
        WorldState state=state(server);
        if(state.createdAt.isEmpty()){state.createdAt=Instant.now().toString();record(server,state,"世界创建于 "+state.createdAt);}
        record(server,state,"进入世界 玩家="+player.m_36316_().getName());
        activateIfNeeded(server,state);
        if(!state.hidden||FinalDeparture.freeFromBinding(player)||FinalDeparture.fighting(player)||player.m_9236_().m_46472_().equals(RealmTravel.BOSS)) return;
        sendLine(player);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event){
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        WorldState state=state(player.f_8924_);
        record(player.f_8924_,state,"退出世界 玩家="+player.m_36316_().getName());
        state.m_77762_();
    }

    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event){
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        WorldState state=state(player.f_8924_);
        // Writes two lines, leaving with from= and entering with to=, matching the markers
        // archiveEvent splits on.
        record(player.f_8924_,state,"离开维度 玩家="+player.m_36316_().getName()+" from="+event.getFrom().m_135782_());
        record(player.f_8924_,state,"进入维度 玩家="+player.m_36316_().getName()+" to="+event.getTo().m_135782_());
    }

    /**
     * LOWEST priority runs this after other handlers. If building the death message throws, the
     * source's toString is encoded instead, so a death line is always produced.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void death(LivingDeathEvent event){
        if(!(event.getEntity() instanceof ServerPlayer player)) return;
        WorldState state=state(player.f_8924_);
        String cause;
        try{cause=encodedComponent(event.getSource().m_6157_(player));}catch(Exception ignored){cause=encodedComponent(Component.m_237113_(event.getSource().toString()));}
        record(player.f_8924_,state,"玩家死亡 玩家="+player.m_36316_().getName()+" cause="+cause);
    }

    /**
     * Only formal, unfriendly bosses without the final-departure flag on a server level count, and
     * their death type is always recorded. The killer is the direct attacking player, else the
     * credited player. The judged flag allows one judgment per world: twisted gives 2 points,
     * normal 1. If judge throws, state stays unchanged, so a later kill can retry. E.g. a global
     * total of 8 plus a twisted kill reaches 10 and hides the world at once.
     */
    static void bossDeath(NetshaEntity boss,DamageSource source){
        if(boss.friendly()||!boss.getPersistentData().m_128471_(FORMAL_BOSS)||boss.getPersistentData().m_128471_("NetshaFinalDeparture")||!(boss.m_9236_() instanceof ServerLevel level)) return;
        var server = level.m_7654_();
        WorldState state=state(server);
        boolean twisted=boss.twisted();
        record(server,state,"首领死亡 类型="+(twisted?"扭曲":"普通"));
        var credit=boss.m_21232_();
        var killer=source.m_7639_() instanceof ServerPlayer direct?direct:(credit instanceof ServerPlayer caused?caused:null);
        if(state.judged||killer==null||!NightmareEvents.storyCompleteForAwakening(killer)) return;
        int points=twisted?2:1,total;
        try{total=ProgressCycle.judge(server,points);}catch(IOException failure){LogUtils.getLogger().error("Unable to commit awakening judgment",failure);return;}
        state.judged=true;
        state.awakening+=points;
        state.m_77762_();
        if(total>=9){state.hidden=true;state.m_77762_();buildHut(server,state);}
    }

    /**
     * Acts only in the END phase and when the counter from m_129921_ is a multiple of 20.
     */
    @SubscribeEvent public static void serverTick(TickEvent.ServerTickEvent event){
        if(event.phase != TickEvent.Phase.END||event.getServer().m_129921_()%20!=0) return;
        var server = event.getServer();
        WorldState state=state(server);
        activateIfNeeded(server,state);
        if(!state.hidden||!state.hutBuilt) return;
        // Exhibits are added once all four gallery corners are loaded; the flag stops repeats.
        // buildHut sets it itself.
        if(!state.galleryExhibits&&state.hut!=null&&galleryLoaded(server.m_129783_(),state.hut)){
            ArchiveGallery.addExhibits(server.m_129783_(),state.hut,4);
            state.galleryExhibits=true;
            state.m_77762_();
        }
        if(!state.archiveTaken) checkArchive(server,state);
    }

    /**
     * Checks a 9x9 footprint around base. Each floor block at y-1 must have a sturdy top face, no
     * block entity, and be one of the listed blocks. Each of the six blocks above, y 0..5, must
     * hold no fluid and no block entity and be air or one of the listed blocks. Base must also
     * leave one block above the minimum height and fit six blocks below the maximum.
     */
    private static boolean clearArea(ServerLevel level,BlockPos base){
        if(base == null||base.m_123342_()<level.m_141937_()+1||base.m_123342_()+5>=level.m_151558_()) return false;
        for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++){
            BlockPos floor=base.m_7918_(x,-1,z);
            BlockState ground=level.m_8055_(floor);
            if(!ground.m_60783_(level,floor,Direction.UP)||level.m_7702_(floor)!=null||(!ground.m_60713_(Blocks.f_50440_)&&!ground.m_60713_(Blocks.f_50493_)&&!ground.m_60713_(Blocks.f_50546_)&&!ground.m_60713_(Blocks.f_50599_)&&!ground.m_60713_(Blocks.f_50195_)&&!ground.m_60713_(Blocks.f_50069_)&&!ground.m_60713_(Blocks.f_49992_)&&!ground.m_60713_(Blocks.f_49993_)&&!ground.m_60713_(Blocks.f_49994_)&&!ground.m_60713_(Blocks.f_50127_))) return false;
            for(int y=0;y<=5;y++){
                BlockPos pos=base.m_7918_(x,y,z);
                BlockState block=level.m_8055_(pos);
                if(!block.m_60819_().m_76178_()||level.m_7702_(pos)!=null||(!block.m_60795_()&&!block.m_60713_(Blocks.f_50034_)&&!block.m_60713_(Blocks.f_50359_)&&!block.m_60713_(Blocks.f_50035_)&&!block.m_60713_(Blocks.f_50360_)&&!block.m_60713_(Blocks.f_50125_))) return false;
            }
        }
        return true;
    }

    /**
     * Tests only the four footprint corners at base height.
     */
    private static boolean galleryLoaded(ServerLevel level,BlockPos base){
        return level.m_46805_(base.m_7918_(-4,0,-4))&&level.m_46805_(base.m_7918_(4,0,-4))&&level.m_46805_(base.m_7918_(-4,0,4))&&level.m_46805_(base.m_7918_(4,0,4));
    }

    /**
     * Runs at most once per 100 game ticks and tries two candidates per call. Index 70 gives ring
     * 2, radius 16+2*8=32 and angle 6π/16; index 1023 reaches radius 16+31*8=264. After wrapping
     * to 0 the search pauses 1200 ticks and ends the call. Both footprint corners must lie inside
     * the world border.
     */
    private static BlockPos findHutBase(ServerLevel level,WorldState state){
        long now=level.m_46467_();
        if(now<state.hutSearchNext) return null;
        state.hutSearchNext=now+100L;
        state.m_77762_();
        var spawn=level.m_220360_();
        // Candidates spiral out from spawn: 32 angles per ring, rings 8 blocks apart.
        for(int attempt=0;attempt<2;attempt++){
            int index=Math.floorMod(state.hutSearch,1024);
            state.hutSearch=(index+1)%1024;
            if(state.hutSearch==0) state.hutSearchNext=now+1200L;
            int radius=16+(index/32)*8;
            double angle=(index%32)*Math.PI/16.0;
            int x=spawn.m_123341_()+(int)(Math.cos(angle)*radius);
            int z=spawn.m_123343_()+(int)(Math.sin(angle)*radius);
            // Uses the top surface ignoring leaves, so a candidate under tree cover can still pass
            // clearArea.
            int y=level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,x,z);
            BlockPos base=new BlockPos(x,y,z);
            if(level.m_6857_().m_61937_(base.m_7918_(-4,0,-4))&&level.m_6857_().m_61937_(base.m_7918_(4,5,4))&&clearArea(level,base)) return base;
            if(state.hutSearch==0) break;
        }
        return null;
    }

    /**
     * May return without building when throttled or when no candidate fits; activateIfNeeded
     * retries every twentieth tick. The chest stands one block above base with the book in slot 0.
     * The watcher spawns at the block centre two blocks south, facing yaw 180. hutBuilt is set
     * last, so an early return leaves the next call to retry.
     */
    private static void buildHut(MinecraftServer server,WorldState state){
        if(state.hutBuilt||state.archiveTaken) return;
        ServerLevel level=server.m_129783_();
        BlockPos base=findHutBase(level,state);
        if(base==null||!clearArea(level,base)) return;
        ArchiveGallery.build(level,base,4);
        level.m_7731_(base,Blocks.f_50283_.m_49966_(),3);
        BlockPos chestPos=base.m_7918_(0,1,0);
        level.m_7731_(chestPos,Blocks.f_50087_.m_49966_(),3);
        if(level.m_7702_(chestPos) instanceof ChestBlockEntity chest){
            chest.getPersistentData().m_128379_(HUT,true);
            chest.m_6836_(0,archiveBook(server));
            chest.m_6596_();
        }
        state.galleryExhibits=true;
        NetshaEntity watcher=GeneratedMod.NETSHA.get().m_20615_(level);
        if(watcher!=null){
            watcher.m_7678_(base.m_123341_()+0.5,base.m_123342_()+1,base.m_123343_()+2.5,180.0f,0.0f);
            watcher.makeTwisted();
            watcher.getPersistentData().m_128379_(WATCHER,true);
            watcher.m_21557_(true);
            watcher.m_6593_(Component.m_237115_("entity.netsha_floral_boss.archive_watcher"));
            level.m_7967_(watcher);
        }
        state.hut=base;state.hutBuilt=true;state.m_77762_();
    }

    /**
     * Builds the book from the global history behind a title line, with a placeholder when the
     * history is empty. Lines are packed into pages until one more line plus its newline would
     * pass 850 characters; e.g. a page at 800 and a 60-character line give 861, so a new page
     * starts. From 99 pages on, every remaining line joins the last page.
     */
    private static ItemStack archiveBook(MinecraftServer server){
        ItemStack book=new ItemStack(Items.f_42615_);
        CompoundTag tag=book.m_41784_();
        tag.m_128379_(ARCHIVE_BOOK,true);
        tag.m_128359_("title","Records Before Awakening");
        tag.m_128379_("resolved",true);
        book.m_41714_(ModText.component("觉醒之前的记录"));
        tag.m_128359_("author","Netsha");
        List<Component> lines=new ArrayList<>();
        lines.add(ModText.component("觉醒之前的记录\n\n这里记录着进入隐藏状态之前，留存下来的时刻与死亡。"));
        for(String line:globalHistory(server)) lines.add(archiveLine(line));
        if(lines.size()==1) lines.add(ModText.component("这个存档中没有保存更早的记录。"));
        ListTag pages=new ListTag();
        MutableComponent page=Component.m_237119_();
        for(Component line:lines){
            if(page.getString().length()+line.getString().length()+1>850&&pages.size()<99){
                pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(page)));
                page=Component.m_237119_();
            }
            if(page.getString().length()>0) page.m_7220_(Component.m_237113_("\n"));
            page.m_7220_(line);
        }
        if(page.getString().length()>0) pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(page)));
        tag.m_128365_("pages",pages);
        return book;
    }

    private static boolean archiveBook(ItemStack stack){return stack.m_150930_(Items.f_42615_)&&stack.m_41782_()&&stack.m_41783_().m_128471_(ARCHIVE_BOOK);}

    /**
     * If any online player has the book on the stack from f_36096_.m_142621_ or in the inventory,
     * archiveTaken is set and repairs stop for good. Otherwise, at most once per 200 ticks while
     * loaded: a chest holding a book gains the HUT flag, and a flagged chest without one gets a
     * new book in its first empty slot.
     */
    private static void checkArchive(MinecraftServer server,WorldState state){
        for(ServerPlayer player:server.m_6846_().m_11314_()){
            boolean held=archiveBook(player.f_36096_.m_142621_());
            for(int slot=0;!held&&slot<player.m_150109_().m_6643_();slot++) held=archiveBook(player.m_150109_().m_8020_(slot));
            if(held){state.archiveTaken=true;state.m_77762_();return;}
        }
        if(state.hut == null) return;
        ServerLevel level=server.m_129783_();
        BlockPos chestPos=state.hut.m_7918_(0,1,0);
        if(!level.m_46805_(chestPos)||level.m_46467_()<state.archiveRepairNext) return;
        state.archiveRepairNext=level.m_46467_()+200L; state.m_77762_();
        if(level.m_7702_(chestPos) instanceof ChestBlockEntity chest){
            if(containsArchive(chest)){if(!chest.getPersistentData().m_128471_(HUT)){chest.getPersistentData().m_128379_(HUT,true);chest.m_6596_();}return;}
            if(!chest.getPersistentData().m_128471_(HUT))return;
            for(int slot=0;slot<chest.m_6643_();slot++) if(chest.m_8020_(slot).m_41619_()){chest.m_6836_(slot,archiveBook(server));chest.m_6596_();break;}
            return;
        }
        // A missing chest is restored only if its space and the block above are air and every
        // loaded horizontal neighbour is not a chest, so the new chest stands alone.
        if(!level.m_8055_(chestPos).m_60795_()||!level.m_8055_(chestPos.m_7494_()).m_60795_()) return;
        for(Direction direction:Direction.Plane.HORIZONTAL){BlockPos adjacent=chestPos.m_121945_(direction);if(!level.m_46805_(adjacent)||level.m_8055_(adjacent).m_60713_(Blocks.f_50087_)) return;}
        level.m_7731_(chestPos,Blocks.f_50087_.m_49966_(),3);
        if(level.m_7702_(chestPos) instanceof ChestBlockEntity restored){restored.getPersistentData().m_128379_(HUT,true);restored.m_6836_(0,archiveBook(server));restored.m_6596_();}
    }

    /**
     * Scans every slot and stops at the first archive book.
     */
    private static boolean containsArchive(ChestBlockEntity chest){
        for(int slot=0;slot<chest.m_6643_();slot++) if(archiveBook(chest.m_8020_(slot))) return true;
        return false;
    }

    /**
     * No instances; everything is reached through static methods and event handlers.
     */
    private AwakeningEvents() {}
}
