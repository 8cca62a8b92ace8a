/*
 * Bootstraps the mod: the constructor attaches the entity and sound DeferredRegisters to the mod
 * event bus, and sets up networking, the command listener and the common config. On the client it
 * also adds the config screen and the renderers. Alongside this it keeps a crash-proof trouble
 * log: reportError and reportSlow log through SLF4J, each with its own cap of 20 notes, and
 * writeNote appends each accepted note to what_is_that_errors.txt in the game folder. Every note
 * is stamped with buildTag, which reads the mod's version once and caches it. The static
 * RegistryObject fields hold nothing until the registers fire on the mod bus, so their get()
 * belongs only in code that runs after registration.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.client.ClientConfigRegistration;
import cn.ixvemex.generated.twixxelsstalkerltwix.client.StalkerRenderer;
import cn.ixvemex.generated.twixxelsstalkerltwix.command.StalkerCommand;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.DespairCullerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.network.ModNetwork;

import com.mojang.logging.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {

    public static final String MOD_ID = "what_is_that";

    /** 当前构建号 —— 取自本模组的版本号，取不到时为 dev。 */
    private static String buildTag;

    /**
     * Computes the tag on the first call and caches it in the static field, so later calls skip
     * the ModList lookup. If no container is found, the Optional yields "dev". If the lookup
     * throws, the catch leaves "dev" in place. Either way, that fallback is then cached for good.
     */
    public static String buildTag() {
        if (buildTag == null) {
            String tag = "dev";
            try {
                tag = ModList.get().getModContainerById(MOD_ID)
                        .map(c -> c.getModInfo().getVersion().toString())
                        .orElse("dev");
            } catch (Throwable ignored) { }
            buildTag = tag;
        }
        return buildTag;
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 已记录的错误笔记条数，防止日志被同一个反复出错的地方刷爆。 */
    private static final AtomicInteger ERROR_NOTES = new AtomicInteger();
    /** 超过这个毫秒数就标记为"卡顿"。 */
    private static final long SLOW_NOTE_MILLIS = 400;
    /**
     * This quota is separate from ERROR_NOTES, so a flood of slow-section notes cannot use up the
     * room for real errors, and the reverse.
     */
    private static final AtomicInteger SLOW_NOTES = new AtomicInteger();

    /**
     * 【排错笔记本】记录一处出错（已按容错处理，不会崩游戏）。
     * 会把出错位置、异常和堆栈写到 游戏文件夹/what_is_that_errors.txt，
     * 这个文件就是给人看的"排错日记"——出问题时把它发回来即可，
     * 里面明明白白写着「哪里出了事」。
     */
    public static void reportError(String where, Throwable error) {
        // The counter is bumped before the cap check, so it keeps climbing past 20 while every
        // later call returns at once; the 21st error, for example, writes neither a log line nor a
        // file note.
        int n = ERROR_NOTES.incrementAndGet();
        if (n > 20) return; // 防刷
        // For notes 1 to 5, the throwable is a trailing argument with no placeholder, so SLF4J
        // logs the full stack trace. For notes 6 to 20 it fills the third {}, so only its toString
        // reaches the log and the console stays short.
        if (n <= 5) {
            LOGGER.error("[What Is That?] {} 出错了（已按容错处理，不会崩游戏）", where, error);
        } else {
            LOGGER.error("[What Is That?] {} 再次出错（第 {} 次，已按容错处理）：{}",
                    where, n, error);
        }
        // The stack trace is rendered to a string here, so the file note carries it even for notes
        // 6 to 20, whose log lines leave it out.
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        writeNote(where, sw.toString());
    }

    /**
     * 【排错笔记本】记录一处"卡顿"——某段代码耗时过长（超过 {@value #SLOW_NOTE_MILLIS}ms）。
     * 它不是异常，但它是「游戏一卡就卡这里」的证据。
     */
    public static void reportSlow(String where, long millis) {
        // The threshold test comes before the counter, so fast sections never use up the quota:
        // 399 ms returns here, while 400 ms becomes slow note 1.
        if (millis < SLOW_NOTE_MILLIS) return;
        int n = SLOW_NOTES.incrementAndGet();
        if (n > 20) return;
        LOGGER.warn("[What Is That?] {} 花了 {} ms（不是异常，只是这一段跑得太久）", where, millis);
        // No throwable exists for a slow section, so this text takes the place of a stack trace in
        // the note.
        writeNote(where, "耗时 " + millis + " ms：这一段跑得太久。如果它反复出现，"
                + "游戏发顿 / 卡死就是这里造成的——这不是异常，所以没有堆栈。");
    }

    /** 把一条笔记追加到 游戏文件夹/what_is_that_errors.txt。任何环节出错都吞掉，绝不影响游戏。 */
    private static void writeNote(String where, String detail) {
        try {
            // The path is resolved on every write rather than cached. CREATE plus APPEND means the
            // first note creates the file and later ones, across sessions, pile up beneath it.
            Path file = FMLPaths.GAMEDIR.get().resolve("what_is_that_errors.txt");
            // Header format is "==== <local time>  build <tag>  <where> ====", then the detail and
            // a newline; buildTag() is called here so every note records the version.
            String text = "==== " + LocalDateTime.now()
                    + "  build " + buildTag()
                    + "  " + where + " ====\n"
                    + detail + "\n";
            Files.writeString(file, text, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Throwable ignored) {
            // 笔记写不进去就算了——最要命的是绝不让日志本身引发问题。
        }
    }

    /**
     * Entries added to this register are created only once it has been attached to the mod bus in
     * the constructor.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    /**
     * Same rule as ENTITY_TYPES: nothing registered here exists until the constructor attaches
     * this register to the mod bus.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MOD_ID);

    /**
     * Every sound's registry name equals the path of its ResourceLocation under MOD_ID; keep the
     * two strings in step when adding or renaming a sound.
     */
    public static final RegistryObject<SoundEvent> WINDOW_STALKER_LEAVE = SOUNDS.register("window_stalker_leave", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "window_stalker_leave")));

    public static final RegistryObject<SoundEvent> WINDOW_STALKER_APPEAR = SOUNDS.register("window_stalker_appear", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "window_stalker_appear")));

    public static final RegistryObject<SoundEvent> WINDOW_STALKER_KNOCK_2 = SOUNDS.register("window_stalker_knock_2", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "window_stalker_knock_2")));

    public static final RegistryObject<SoundEvent> WATCHER_APPEAR = SOUNDS.register("watcher_appear", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "watcher_appear")));

    public static final RegistryObject<SoundEvent> TREE_STALKER_LEAVE = SOUNDS.register("tree_stalker_leave", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "tree_stalker_leave")));

    public static final RegistryObject<SoundEvent> DOOR_STALKER_KNOCK_1 = SOUNDS.register("door_stalker_knock_1", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "door_stalker_knock_1")));

    public static final RegistryObject<SoundEvent> DOOR_STALKER_KNOCK_2 = SOUNDS.register("door_stalker_knock_2", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "door_stalker_knock_2")));

    public static final RegistryObject<SoundEvent> JUMPSCARE = SOUNDS.register("jumpscare", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "jumpscare")));

    public static final RegistryObject<SoundEvent> DOOR2_APPEAR = SOUNDS.register("door2_appear", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "door2_appear")));

    public static final RegistryObject<SoundEvent> CHASE_AMBIENCE = SOUNDS.register("chase_ambience", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "chase_ambience")));

    public static final RegistryObject<SoundEvent> STANDING_BREAK_1 = SOUNDS.register("standing_break_1", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "standing_break_1")));

    public static final RegistryObject<SoundEvent> STANDING_BREAK_2 = SOUNDS.register("standing_break_2", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "standing_break_2")));

    public static final RegistryObject<SoundEvent> STANDING_THROW = SOUNDS.register("standing_throw", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "standing_throw")));

    public static final RegistryObject<SoundEvent> STANDING_PAST = SOUNDS.register("standing_past", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "standing_past")));

    public static final RegistryObject<SoundEvent> STANDING_CAVE_FEAR = SOUNDS.register("standing_cave_fear", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "standing_cave_fear")));

    public static final RegistryObject<SoundEvent> BEHIND_JUMPSCARE = SOUNDS.register("behind_jumpscare", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "behind_jumpscare")));

    public static final RegistryObject<SoundEvent> CAVE_MINE = SOUNDS.register("cave_mine", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "cave_mine")));

    public static final RegistryObject<SoundEvent> UNDER_BED_APPEAR = SOUNDS.register("under_bed_appear", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "under_bed_appear")));

    public static final RegistryObject<SoundEvent> TORMENTOR_STEPS = SOUNDS.register("tormentor_steps", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "tormentor_steps")));

    public static final RegistryObject<SoundEvent> TORMENTOR_STARE = SOUNDS.register("tormentor_stare", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "tormentor_stare")));

    public static final RegistryObject<SoundEvent> DESPAIR_MUSIC = SOUNDS.register("despair_music", () -> SoundEvent.m_262824_(new ResourceLocation(MOD_ID, "despair_music")));

    /**
     * The supplier runs only when the register fires, and the same "what_is_that:stalker" id
     * string is passed to the builder at the end of the chain.
     */
    public static final RegistryObject<EntityType<StalkerEntity>> STALKER = ENTITY_TYPES.register("stalker",
            () -> EntityType.Builder.m_20704_(StalkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 2.9f)
                    .m_20702_(96)
                    .m_20712_(new ResourceLocation(MOD_ID, "stalker").toString()));

    /**
     * Uses the same builder chain and arguments as STALKER; only the constructor and the id
     * differ.
     */
    public static final RegistryObject<EntityType<DespairCullerEntity>> DESPAIR_CULLER =
            ENTITY_TYPES.register("despair_culler",
                    () -> EntityType.Builder.m_20704_(DespairCullerEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.7f, 2.9f)
                            .m_20702_(96)
                            .m_20712_(new ResourceLocation(MOD_ID, "despair_culler").toString()));

    public GeneratedMod() {
        // Both DeferredRegisters must be attached here, during construction; otherwise none of
        // their entries gets registered and every RegistryObject above stays empty.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modEventBus);
        SOUNDS.register(modEventBus);
        ModNetwork.register();
        // Commands go on the Forge game bus, not the mod bus, because RegisterCommandsEvent is
        // posted there each time the command tree is built.
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> StalkerCommand.register(e.getDispatcher()));
        // Registers ModConfig.SPEC as the COMMON config; until Forge loads it, ModConfig's readers
        // fall back to their defaults.
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
        // Client-only classes are referenced only inside this branch, so a dedicated server never
        // loads them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // 客户端配置界面走单独的注册类，服务端绝不会去碰它。
            ClientConfigRegistration.register();
            // The .get() calls run inside the listener, after registration, not in the constructor
            // where the types do not yet exist; both entity types share StalkerRenderer.
            modEventBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
                e.registerEntityRenderer(STALKER.get(), StalkerRenderer::new);
                e.registerEntityRenderer(DESPAIR_CULLER.get(), StalkerRenderer::new);
            });
        }
        // Calling buildTag() here also fills its cache for all later notes.
        LOGGER.info("[What Is That?] build {} loaded - Minecraft 1.20.1 / Forge 47+", buildTag());
    }
}
