/*
 * Plays villager speaker sounds on the client. A play request is split by mode into one-shot
 * playback or a looping sound kept per speaker key, and loops are checked each tick so they stop
 * once their block or vehicle no longer loops. Two static maps hold the shared state:
 * ACTIVE_LOOPS, keyed by speaker key, and SEQUENCE_CURSOR, keyed by key plus source. User-folder
 * files are played through a SoundInstance whose location path carries a decode id, which relies
 * on the engine's buffer library having been swapped for MultiFormatSoundBuffers by reflection.
 * onClientLevelReady clears old state and performs that swap on world entry.
 */
package cn.ixvemex.generated.wasd323232.sound;

import cn.ixvemex.generated.wasd323232.GeneratedMod;
import cn.ixvemex.generated.wasd323232.block.VillagerMaterialBlockEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * 音响播放总线（客户端）。所有播放决定在这里做：
 *
 * <ul>
 *     <li>{@link #onPlayRequest} — 收到音响播放请求时，按模式单次播放或启 / 停持续循环。</li>
 *     <li>{@link #ensureLoop} / {@link #stopLoop} — 持续模式的循环管理；
 *         由 {@link #tickLoops} 按方块实体 / 载具状态判活并清理。</li>
 *     <li>{@link #tickLoops} — 维护循环生命周期：音响不再处于持续模式时停播。</li>
 *     <li>{@link #previewTrack} — 方块设置界面的试听，在玩家身旁播放。</li>
 * </ul>
 *
 * <p>音源为「原版音事件」时走 {@link VanillaLoopSoundInstance}（靠原版资源）；
 * 为「上传音乐」时走自定义 {@link SpeakerSoundInstance} + MultiFormatSoundBuffers（多格式解码）。</p>
 */
public final class VillagerSpeakerPlayback {
    /** 多格式音频统一通过这个虚拟路径前缀进 SoundBufferLibrary。 */
    private static final String SPEAKER_PATH_PREFIX = "speaker/";

    /**
     * Static-only holder; never instantiated.
     */
    private VillagerSpeakerPlayback() {
    }

    /** 进入 / 切换世界时调用。先全清残留，再确保 folder 存在、导出原版音频并接入多格式解码。 */
    public static void onClientLevelReady() {
        // Runs before anything else so loop handles and sequence cursors from the previous level
        // cannot leak into the new one.
        clearAllLoops();
        VillagerSoundFolders.ensureFolder();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        // A failed vanilla export is only logged; installing the buffer library still goes ahead
        // below.
        try {
            VillagerSoundFolders.seedVanillaSounds(minecraft.getResourceManager());
        } catch (Throwable throwable) {
            GeneratedMod.LOGGER.warn("导出原版村民音频失败：{}", throwable.toString());
        }
        installSoundBuffers();
    }

    /** 直接把给定 SoundEngine 的 SoundBufferLibrary 替换成多格式解码版本。 */
    public static void installIntoEngine(SoundEngine engine) {
        try {
            // Any reflection failure is caught and logged here, so callers never see an exception
            // and the engine keeps whatever library it had.
            swapBuffers(engine);
        } catch (Throwable throwable) {
            GeneratedMod.LOGGER.warn("接入多格式音频解码失败（音响模块可能不放 wav/mp3）：{}", throwable.toString());
        }
    }

    /**
     * 通过反射取到 SoundManager 里的 SoundEngine，把 SoundBufferLibrary 替换成多格式解码版本。
     * 进入世界时调用；已替换过则不重复替换。
     */
    public static void installSoundBuffers() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        SoundManager soundManager = minecraft.getSoundManager();
        if (soundManager == null) {
            return;
        }
        try {
            // Reads the private engine by field name; if the lookup or access throws, the catch
            // below logs it and playback of vanilla sounds is not affected by this method.
            Field engineField = SoundManager.class.getDeclaredField("soundEngine");
            engineField.setAccessible(true);
            Object engine = engineField.get(soundManager);
            // Anything other than a SoundEngine in that field is left alone without logging.
            if (engine instanceof SoundEngine soundEngine) {
                swapBuffers(soundEngine);
            }
        } catch (Throwable throwable) {
            GeneratedMod.LOGGER.warn("无法接入多格式音频解码（音响模块可能不放 wav/mp3）：{}", throwable.toString());
        }
    }

    /**
     * Replaces the engine's soundBuffers with a MultiFormatSoundBuffers built on the current
     * library's resource provider, so the new library reads resources through the same provider as
     * before. Exceptions propagate to the caller, which logs them.
     */
    private static void swapBuffers(SoundEngine engine) throws Exception {
        Field buffersField = SoundEngine.class.getDeclaredField("soundBuffers");
        buffersField.setAccessible(true);
        Object current = buffersField.get(engine);
        // Makes the swap idempotent: a second call, e.g. on every world change, keeps the already
        // installed library instead of wrapping it again.
        if (current instanceof MultiFormatSoundBuffers) {
            return;
        }
        Field providerField = SoundBufferLibrary.class.getDeclaredField("resourceManager");
        providerField.setAccessible(true);
        // The current value must be a SoundBufferLibrary for this reflective read to succeed;
        // otherwise it throws and the caller logs the failure.
        Object provider = providerField.get(current);
        buffersField.set(engine, new MultiFormatSoundBuffers((ResourceProvider) provider));
    }

    // ==================== 单次播放 ====================

    /** 用户文件夹里没有可播文件时，随机选用的原版村民音。 */
    private static final SoundEvent[] VANILLA_FALLBACK = {
            SoundEvents.VILLAGER_AMBIENT,
            SoundEvents.VILLAGER_YES,
            SoundEvents.VILLAGER_TRADE,
            SoundEvents.VILLAGER_CELEBRATE
    };

    /**
     * 统一播放入口（点包回调）。按模式分流：
     * <ul>
     *     <li>3（持续）→ 确保循环在跑（已在跑不重启）</li>
     *     <li>其它 → 先停当前循环，再单次播放：1 指定音轨，2 顺序，其余随机</li>
     * </ul>
     */
    public static void onPlayRequest(Vec3 position, String key, int mode, int source, String track) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null) {
            return;
        }
        // Loop mode does not stop the existing loop first; ensureLoop decides whether the same
        // fingerprint only needs moving or a restart.
        if (mode == VillagerMaterialBlockEntity.SOUND_MODE_LOOP) {
            ensureLoop(key, position, source, track);
            return;
        }
        // 切换成其它模式 → 先收掉循环再做一次性播放
        stopLoop(key);
        // Modes other than designated and sequential, including unknown values, end up as random
        // playback.
        switch (mode) {
            case VillagerMaterialBlockEntity.SOUND_MODE_DESIGNATED -> playDesignated(position, source, track);
            case VillagerMaterialBlockEntity.SOUND_MODE_SEQUENTIAL -> playSequential(position, key, source);
            default -> playRandom(position, source);
        }
    }

    /** 随机音轨：原版来源 = 随机抽一个 Track；用户来源 = 随机取一个文件解码播放，没有文件时随机播一个原版村民音。 */
    private static void playRandom(Vec3 position, int source) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null) {
            return;
        }
        RandomSource random = RandomSource.create();
        // Source 0 means the vanilla track list; every other source value is treated as the user
        // folder.
        if (source == 0) {
            // With the seven vanilla ids, nextInt(7) yields 0 to 6; going through playDesignated
            // plays the choice on the RECORDS channel at pitch 1.
            playDesignated(position, source, VillagerVanillaSounds.ids().get(random.nextInt(VillagerVanillaSounds.ids().size())));
            return;
        }
        Path file = VillagerSoundFolders.randomUserFile(random);
        if (file == null) {
            // The fallback uses one of four events on the NEUTRAL channel, with pitch 0.95 + [0,1)
            // × 0.12, i.e. from 0.95 up to just under 1.07.
            SoundEvent event = VANILLA_FALLBACK[random.nextInt(VANILLA_FALLBACK.length)];
            minecraft.level.playLocalSound(
                    position.x, position.y, position.z, event,
                    SoundSource.NEUTRAL, 1.0F, 0.95F + random.nextFloat() * 0.12F, false);
            return;
        }
        playFolderFile(file, position);
    }

    /** 指定音轨（或顺序模式下按名调）：原版走内置 event，用户走 folder 文件。 */
    private static void playDesignated(Vec3 position, int source, String track) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null) {
            return;
        }
        if (source == 0) {
            // An unknown or empty vanilla id plays the ambient villager sound rather than nothing.
            SoundEvent event = vanillaEventOrFallback(track);
            minecraft.level.playLocalSound(
                    position.x, position.y, position.z, event,
                    SoundSource.RECORDS, 1.0F, 1.0F, false);
            return;
        }
        // When a user track is missing, the call goes to playRandom, which either plays a random
        // folder file or a vanilla fallback, so this recursion ends after one step.
        Path file = VillagerSoundFolders.resolveTrack(track);
        if (file != null) {
            playFolderFile(file, position);
        } else {
            // folder 里找不到该音轨：退化为随机避免完全无声
            playRandom(position, source);
        }
    }

    /**
     * 顺序模式：循环当前音源的音轨列表，从第一条开始；同一 key 每次请求切下一条，
     * 切到头再回第一条。靠 {@link #SEQUENCE_CURSOR} 记录每个 key 下次的位置。
     */
    private static final Map<String, Integer> SEQUENCE_CURSOR = new HashMap<>();

    /**
     * With a user source and an empty folder list, the vanilla ids become the pool while the
     * source stays user, so each name still goes through folder resolution in playDesignated and
     * falls to playRandom when unresolved.
     */
    private static void playSequential(Vec3 position, String key, int source) {
        List<String> pool;
        if (source == 0) {
            pool = VillagerVanillaSounds.ids();
        } else {
            pool = VillagerSoundFolders.folderTrackList();
            if (pool.isEmpty()) {
                pool = VillagerVanillaSounds.ids();
            }
        }
        if (pool.isEmpty()) {
            playRandom(position, source);
            return;
        }
        // The cursor key includes the source, so "b:5#0" and "b:5#1" advance independently and
        // switching source starts that source's own sequence.
        int index = nextSequenceIndex(key + "#" + source, pool.size());
        playDesignated(position, source, pool.get(index));
    }

    /**
     * Returns the stored index and advances it modulo size; e.g. size 3: stored 2 returns 2 and
     * stores 0. A list that shrank is handled by the first modulo (stored 5, size 3 → 2), and
     * Math.max keeps size 0 from dividing by zero.
     */
    private static int nextSequenceIndex(String key, int size) {
        int current = SEQUENCE_CURSOR.getOrDefault(key, 0) % Math.max(1, size);
        SEQUENCE_CURSOR.put(key, (current + 1) % Math.max(1, size));
        return current;
    }

    private static SoundEvent vanillaEventOrFallback(String track) {
        VillagerVanillaSounds.Track known = VillagerVanillaSounds.byId(track);
        return known != null ? known.event() : SoundEvents.VILLAGER_AMBIENT;
    }

    /** 把用户文件登记后交给自定义 SoundInstance，走 MultiFormatSoundBuffers 解码后播。 */
    private static void playFolderFile(Path file, Vec3 position) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        // The returned id ends up in the location path "speaker/<id>", which is how the swapped
        // buffer library finds the file to decode.
        long id = VillagerSoundFolders.registerForDecode(file);
        // One-shot playback is not recorded in ACTIVE_LOOPS, so stopLoop and tickLoops never stop
        // it.
        minecraft.getSoundManager().play(new SpeakerSoundInstance(id, position, false));
    }

    // ==================== 持续模式：循环生命周期 ====================

    private static final class ManagedLoop {
        /** 音源 + 音轨指纹；点包重入时若没变就不重启。 */
        final String fingerprint;
        /** 当前在播的音实例（停播时交给 SoundManager.stop）。 */
        final SoundInstance instance;
        /** 方块 key 去掉 "b:" 前缀后的坐标（BlockPos 长整数）；非空则按方块实体判活。 */
        final String blockKeyPos;
        /** 所属载具 id；≥0 则按载具组件判活（key 形如 v:&lt;vid&gt;:&lt;idx&gt;）。 */
        final int entityId;
        /** 载具组件下标（配合 entityId），用于判活与取位置。 */
        final int componentIndex;

        ManagedLoop(String fingerprint, SoundInstance instance, String blockKeyPos, int entityId, int componentIndex) {
            this.fingerprint = fingerprint;
            this.instance = instance;
            this.blockKeyPos = blockKeyPos;
            this.entityId = entityId;
            this.componentIndex = componentIndex;
        }

        /** 把循环移动到新位置（SpeakerSoundInstance / VanillaLoopSoundInstance 各自支持自更新）。 */
        void moveTo(Vec3 position) {
            // Instances of any other type are left where they are.
            if (instance instanceof SpeakerSoundInstance speaker) {
                speaker.setPosition(position);
            } else if (instance instanceof VanillaLoopSoundInstance vanilla) {
                vanilla.setPosition(position);
            }
        }
    }

    /**
     * At most one loop per key. Block keys look like "b:<long>" and vehicle keys like
     * "v:<vid>:<idx>"; any other key is stopped on the next tickLoops pass.
     */
    private static final Map<String, ManagedLoop> ACTIVE_LOOPS = new HashMap<>();

    /**
     * The fingerprint is source plus resolved track, e.g. "0:yes". A repeat request with "0:yes"
     * only moves the running loop; a request for "0:no" stops it and starts a new one under the
     * same key.
     */
    private static void ensureLoop(String key, Vec3 position, int source, String track) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || key == null || key.isEmpty()) {
            return;
        }
        String resolvedTrack = resolveLoopTrack(key, source, track);
        // Null only for a user source when no folder file can be found at all; the request is
        // dropped and any existing loop keeps playing.
        if (resolvedTrack == null) {
            return;
        }
        String fingerprint = source + ":" + resolvedTrack;
        ManagedLoop existing = ACTIVE_LOOPS.get(key);
        if (existing != null) {
            if (existing.fingerprint.equals(fingerprint)) {
                existing.moveTo(position);
                return;
            }
            stopLoop(key);
        }
        SoundInstance loop;
        if (source == 0) {
            loop = new VanillaLoopSoundInstance(vanillaEventOrFallback(resolvedTrack), position);
        } else {
            Path file = VillagerSoundFolders.resolveTrack(resolvedTrack);
            // If the resolved user track has no file, nothing is registered; a previous loop for
            // this key was already stopped above when the fingerprint differed.
            if (file == null) {
                return;
            }
            loop = new SpeakerSoundInstance(VillagerSoundFolders.registerForDecode(file), position, true);
        }
        minecraft.getSoundManager().play(loop);
        // Key parsing examples: "b:123" stores block position text "123" and entity id -1;
        // "v:42:1" stores entity 42, component 1. A vehicle key that fails to parse gets -1 and is
        // stopped on the next tick.
        ACTIVE_LOOPS.put(key, new ManagedLoop(fingerprint, loop,
                key.startsWith("b:") ? key.substring(2) : null,
                key.startsWith("v:") ? parseVehicleId(key) : -1,
                key.startsWith("v:") ? parseVehicleIndex(key) : -1));
    }

    /**
     * Resolution order: a vanilla source keeps a known id or falls back to the first track,
     * "ambient"; a user source keeps a resolvable name, else the first folder-list entry, else a
     * random file's folder-relative path, else null.
     */
    private static String resolveLoopTrack(String key, int source, String track) {
        if (source == 0) {
            return VillagerVanillaSounds.byId(track) != null ? track : VillagerVanillaSounds.TRACKS.get(0).id();
        }
        if (VillagerSoundFolders.resolveTrack(track) != null) {
            return track;
        }
        List<String> pool = VillagerSoundFolders.folderTrackList();
        if (!pool.isEmpty()) {
            return pool.get(0);
        }
        // 音轨列表为空时，退回随机取一个文件，以其相对 folder 的路径作音轨名。
        Path first = VillagerSoundFolders.randomFile(RandomSource.create());
        if (first == null) {
            return null;
        }
        // Backslashes become '/', so a name found on any platform uses the same separator as
        // folder-list names.
        String name = VillagerSoundFolders.folder().relativize(first).toString().replace('\\', '/');
        return name;
    }

    /** 停掉指定 key 的循环（若存在）。 */
    public static void stopLoop(String key) {
        // The entry is removed before stopping, so the map no longer holds the key even if no
        // Minecraft instance is available to stop the sound.
        ManagedLoop loop = ACTIVE_LOOPS.remove(key);
        if (loop == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            minecraft.getSoundManager().stop(loop.instance);
        }
    }

    /** 世界切换 / 断线时清掉本地所有循环与顺序游标，避免残留。 */
    public static void clearAllLoops() {
        // Even with no loops, the sequence cursors are still reset.
        if (ACTIVE_LOOPS.isEmpty()) {
            SEQUENCE_CURSOR.clear();
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        SoundManager manager = minecraft != null ? minecraft.getSoundManager() : null;
        // Stops each instance first and clears the map afterwards, so every handle is released
        // together.
        for (ManagedLoop loop : new ArrayList<>(ACTIVE_LOOPS.values())) {
            if (manager != null) {
                manager.stop(loop.instance);
            }
        }
        ACTIVE_LOOPS.clear();
        SEQUENCE_CURSOR.clear();
    }

    /**
     * 维护循环生命周期（每客户端 tick 调用）：
     * <ul>
     *     <li>方块音响：方块已拆、模块没了或模式已切走 → 停循环</li>
     *     <li>载具音响：载具不在或模式已切走 → 停循环；否则移到音响当前位置</li>
     *     <li>其它 key → 停循环</li>
     * </ul>
     * 音源切换 / 重新放音轨由 {@link #onPlayRequest} 点包路径处理。
     */
    public static void tickLoops(ClientLevel level) {
        if (ACTIVE_LOOPS.isEmpty()) {
            return;
        }
        // A missing level stops and forgets every loop and cursor.
        if (level == null) {
            clearAllLoops();
            return;
        }
        // Iterates over a copy because stopLoop removes entries from ACTIVE_LOOPS, which would
        // otherwise throw ConcurrentModificationException.
        for (Map.Entry<String, ManagedLoop> entry : new ArrayList<>(ACTIVE_LOOPS.entrySet())) {
            ManagedLoop loop = entry.getValue();
            if (loop.blockKeyPos != null) {
                if (!blockStillLooping(loop)) {
                    stopLoop(entry.getKey());
                }
                continue;
            }
            if (loop.entityId >= 0) {
                // 载具音响：载具不在 / 模式切走 → 停；仍在就移到音响当前位置。
                if (!vehicleStillLooping(level, loop)) {
                    stopLoop(entry.getKey());
                } else {
                    // Only vehicle loops are repositioned each tick; block loops keep the position
                    // from their last play request.
                    loop.moveTo(loopPositionFromVehicle(loop));
                }
                continue;
            }
            stopLoop(entry.getKey());
        }
    }

    private static boolean blockStillLooping(ManagedLoop loop) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null) {
            return false;
        }
        BlockPos pos;
        try {
            // The key stores BlockPos.asLong as signed text, negative for a negative x. An
            // unparseable key stops the loop.
            pos = BlockPos.of(Long.parseLong(loop.blockKeyPos));
        } catch (NumberFormatException e) {
            return false;
        }
        // Any missing block entity or a block entity of another type ends the loop.
        BlockEntity be = minecraft.level.getBlockEntity(pos);
        if (!(be instanceof VillagerMaterialBlockEntity speaker)) {
            return false;
        }
        if (!speaker.hasSoundModule() || speaker.getSoundPlayMode() != VillagerMaterialBlockEntity.SOUND_MODE_LOOP) {
            return false;
        }
        // Example: loop "0:yes", block now "0:no" — fingerprints differ, but "no" is a known
        // vanilla id, so the loop keeps playing "yes" until a play request changes it. Block
        // "1:song" against loop "0:yes" returns false and the loop stops.
        String fingerprint = speaker.getSoundTrackSource() + ":" + speaker.getSoundTrackName();
        return fingerprint.equals(loop.fingerprint)
                || (speaker.getSoundTrackSource() == 0
                && VillagerVanillaSounds.byId(speaker.getSoundTrackName()) != null);
    }

    /** 载具音响循环仍该在播？（载具在场 + 该组件音响状态仍为持续模式）。 */
    private static boolean vehicleStillLooping(ClientLevel level, ManagedLoop loop) {
        // A vehicle that is not loaded on the client, or an entity of another type, ends the loop.
        if (!(level.getEntity(loop.entityId) instanceof VillagerVehicleEntity vehicle)) {
            return false;
        }
        VillagerVehicleEntity.SpeakerState state = vehicle.speakerState(loop.componentIndex);
        return state != null && state.mode() == 3;
    }

    /** 从载具实时取循环位置；取不到时返回原点。 */
    private static Vec3 loopPositionFromVehicle(ManagedLoop loop) {
        // Returns Vec3.ZERO when the level, vehicle or component position is missing, so the loop
        // is moved to the world origin in that case.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.level == null) {
            return Vec3.ZERO;
        }
        if (minecraft.level.getEntity(loop.entityId)
                instanceof VillagerVehicleEntity vehicle) {
            Vec3 pos = vehicle.speakerSoundPosition(loop.componentIndex);
            if (pos != null) {
                return pos;
            }
        }
        return Vec3.ZERO;
    }

    /** key 形如 v:&lt;vid&gt;:&lt;idx&gt;。 */
    private static int parseVehicleId(String key) {
        try {
            // For "v:42:1", indexOf(':', 2) is 4 and substring(2, 4) gives "42". Without a second
            // colon, substring throws and -1 is returned.
            return Integer.parseInt(key.substring(2, key.indexOf(':', 2)));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int parseVehicleIndex(String key) {
        try {
            // For "v:42:1" this parses "1". Without a second colon, indexOf returns -1, so the
            // whole key is parsed, fails, and -1 is returned.
            return Integer.parseInt(key.substring(key.indexOf(':', 2) + 1));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ==================== 试听（设置界面） ====================

    /** 试听：在玩家身旁单次播放当前音轨/音源组合（设置界面专用），不经模式判断。 */
    public static void previewTrack(int source, String track) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        Vec3 position = minecraft.player.position();
        // Uses playDesignated, so an unknown vanilla id previews the ambient sound and a missing
        // user track falls back to random playback.
        playDesignated(position, source, track);
    }

    // ==================== SoundInstance 实现 ====================

    /**
     * 用户文件播放实例（单次或持续循环均可）。解码交给
     * {@link MultiFormatSoundBuffers}：虚拟路径编码了文件 id，见 VillagerSoundFolders.registerForDecode。
     */
    private static final class SpeakerSoundInstance implements TickableSoundInstance {
        private final ResourceLocation location;
        private final Sound sound;
        private final WeighedSoundEvents events;
        private final boolean loop;
        /** 循环位置可移动；单次播放不用动。 */
        private volatile Vec3 position;

        /**
         * Location becomes "villager_vehicle:speaker/<fileId>". The Sound uses volume 1, pitch 1,
         * weight 1, type FILE, streaming on, preload off and an attenuation distance of 16.
         */
        SpeakerSoundInstance(long fileId, Vec3 position, boolean loop) {
            this.position = position;
            this.loop = loop;
            this.location = ResourceLocation.fromNamespaceAndPath(
                    "villager_vehicle", SPEAKER_PATH_PREFIX + fileId);
            this.sound = new Sound(
                    location,
                    ConstantFloat.of(1.0F), ConstantFloat.of(1.0F),
                    1,
                    Sound.Type.FILE,
                    true,
                    false,
                    16);
            // A single entry means resolve always yields this one sound; the subtitle is null, so
            // no subtitle is shown.
            this.events = new WeighedSoundEvents(location, null);
            this.events.addSound(this.sound);
        }

        /** 移动循环位置（由 {@link #ensureLoop} / {@link #tickLoops} 更新）。 */
        void setPosition(Vec3 position) {
            // The field is volatile, so a position written here is visible to any thread that
            // reads getX/getY/getZ.
            this.position = position;
        }

        @Override
        public boolean isStopped() {
            // Never reports itself stopped; ending is left to the sound engine or to
            // SoundManager.stop via stopLoop.
            return false;
        }

        @Override
        public void tick() {
        }

        @Override
        public ResourceLocation getLocation() {
            return location;
        }

        @Override
        public WeighedSoundEvents resolve(SoundManager soundManager) {
            return events;
        }

        @Override
        public Sound getSound() {
            return sound;
        }

        @Override
        public SoundSource getSource() {
            return SoundSource.RECORDS;
        }

        @Override
        public boolean isLooping() {
            return loop;
        }

        @Override
        public boolean isRelative() {
            return false;
        }

        @Override
        public int getDelay() {
            return 0;
        }

        @Override
        public float getVolume() {
            return 1.0F;
        }

        @Override
        public float getPitch() {
            return 1.0F;
        }

        @Override
        public double getX() {
            return position.x;
        }

        @Override
        public double getY() {
            return position.y;
        }

        @Override
        public double getZ() {
            return position.z;
        }

        @Override
        public SoundInstance.Attenuation getAttenuation() {
            // Volume falls off linearly out to the Sound's attenuation distance of 16.
            return SoundInstance.Attenuation.LINEAR;
        }
    }

    /** 原版事件循环播放（靠原版资源解码，非用户文件）。 */
    private static final class VanillaLoopSoundInstance extends AbstractTickableSoundInstance {
        /** 位置可移动（setPosition 同步更新 x / y / z）。 */
        private volatile Vec3 position;

        VanillaLoopSoundInstance(SoundEvent event, Vec3 position) {
            // Uses the RECORDS channel with an unseeded random, matching the channel of one-shot
            // vanilla playback through playDesignated.
            super(event, SoundSource.RECORDS, SoundInstance.createUnseededRandom());
            this.position = position;
            this.looping = true;
            // x, y and z are the fields the base class reports as position, so they must be set
            // here and not only in position.
            this.x = position.x;
            this.y = position.y;
            this.z = position.z;
        }

        /**
         * Updates x, y and z together so the next position read by the sound engine reflects the
         * move.
         */
        void setPosition(Vec3 position) {
            this.position = position;
            this.x = position.x;
            this.y = position.y;
            this.z = position.z;
        }

        @Override
        public boolean isLooping() {
            return true;
        }

        @Override
        public void tick() {
        }
    }
}
