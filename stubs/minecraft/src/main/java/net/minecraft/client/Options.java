// Stand-in for Minecraft's Options: the client's settings that the mods read.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, 341, "key.categories.movement");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, 70, "key.categories.inventory");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.Type.KEYSYM, 81, "key.categories.inventory");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    /** The brightness setting, 0 (moody) to 1 (bright). */
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);

    private final OptionInstance<Boolean> fullscreen = new OptionInstance<>(false);

    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /** The field of view in degrees, 70 by default (part 003). */
    /** Writes the key bindings to options.txt in the game folder, a "key_<name>:<key>" line each. */
    public void save() {
        // Only these key lines are written, and a failed write throws. The game writes every
        // option and logs a failed save.
        StringBuilder out = new StringBuilder();
        // This covers only the ten mappings in keyMappings, not the hotbar, drop or inventory keys
        // that the game's list holds.
        for (KeyMapping key : keyMappings) {
            out.append("key_").append(key.getName()).append(':').append(key.saveString()).append('\n');
        }
        try {
            java.nio.file.Files.writeString(Minecraft.getInstance().gameDirectory.toPath().resolve("options.txt"), out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);

    /** The mouse's sensitivity, 0 to 1 (part 059). */
    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Boolean> fullscreen() {
        return fullscreen;
    }

    public OptionInstance<Double> gamma() {
        return gamma;
    }
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", InputConstants.Type.KEYSYM, 258, "key.categories.multiplayer");
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, "key.categories.multiplayer");
    public final KeyMapping keyAdvancements = new KeyMapping("key.advancements", InputConstants.Type.KEYSYM, 76, "key.categories.misc");
    /** The nine hotbar keys (1 to 9). */
    public final KeyMapping[] keyHotbarSlots = hotbarKeys();

    private static KeyMapping[] hotbarKeys() {
        KeyMapping[] keys = new KeyMapping[9];
        for (int i = 0; i < 9; i++) {
            keys[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYSYM, 49 + i, "key.categories.inventory");
        }
        return keys;
    }
    /** Every mapping the controls screen lists: vanilla's, then those the mods add (Fabric's KeyBindingHelper). */
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keySprint, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyPlayerList};

    /** F1: the HUD is hidden. */
    public boolean hideGui;
    /** F3: the debug screen is shown. */
    public boolean renderDebug;
    private final OptionInstance<AttackIndicatorStatus> attackIndicator = new OptionInstance<>(AttackIndicatorStatus.CROSSHAIR);
    private final OptionInstance<Boolean> reducedDebugInfo = new OptionInstance<>(false);
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>(false);

    /** The accessibility option that hides lightning flashes (off by default). */
    public OptionInstance<Boolean> hideLightningFlash() {
        return hideLightningFlash;
    }
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    /** How many particles show: all (the game's default), decreased or minimal. */
    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    /** Where the attack cooldown shows: by the crosshair (the game's default), by the hotbar, or not at all. */
    public OptionInstance<AttackIndicatorStatus> attackIndicator() {
        return attackIndicator;
    }

    public OptionInstance<Boolean> reducedDebugInfo() {
        return reducedDebugInfo;
    }
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    /** First or third person (F5), as the mods set it (part 081). */
    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** The language the game shows (en_us until chosen). */
    public String languageCode = "en_us";
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final java.util.Map<net.minecraft.sounds.SoundSource, Float> sourceVolumes = new java.util.EnumMap<>(net.minecraft.sounds.SoundSource.class);

    /** How strongly screen effects (nausea, portal warp) are drawn, 0 to 1. */
    public OptionInstance<Double> screenEffectScale() {
        return screenEffectScale;
    }

    /** The volume set for the sound source, 0 to 1 (1 until set). */
    public float getSoundSourceVolume(net.minecraft.sounds.SoundSource source) {
        return sourceVolumes.getOrDefault(source, 1.0F);
    }

    public void setSoundCategoryVolume(net.minecraft.sounds.SoundSource source, float volume) {
        sourceVolumes.put(source, volume);
    }

    /** The text background's opacity setting (0..1); the default option is the value given. */
    public float getBackgroundOpacity(float defaultOpacity) {
        // This is always the default given. The game returns the text background opacity option
        // unless the background is set for chat only.
        return defaultOpacity;
    }

    /** The render distance in chunks that the world is drawn to (the stand-in's default, 12). */
    public int getEffectiveRenderDistance() {
        // This is fixed at 12 whatever the options say. The game gives the render distance option,
        // capped by the server's distance when one is set.
        return 12;
    }
}
