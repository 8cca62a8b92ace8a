// Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses until the
// game's tick code consumes them.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private final String category;
    private int clickCount;
    private boolean isDown;
    /** Forge's patch: the context the key is active in; a key out of its context is not down. */
    private net.minecraftforge.client.settings.IKeyConflictContext keyConflictContext = net.minecraftforge.client.settings.KeyConflictContext.UNIVERSAL;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        ALL.put(name, this);
    }

    /** Forge's form, with the context the key is active in. */
    public KeyMapping(String name, net.minecraftforge.client.settings.IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, type, keyCode, category);
        keyConflictContext = context;
    }

    /** Forge's form with the context and the key. */
    public KeyMapping(String name, net.minecraftforge.client.settings.IKeyConflictContext context, InputConstants.Key key, String category) {
        this(name, context, key.getType(), key.getValue(), category);
    }

    private net.minecraftforge.client.settings.KeyModifier keyModifier = net.minecraftforge.client.settings.KeyModifier.NONE;

    /** The modifier key held with the key (none unless set). */
    public net.minecraftforge.client.settings.KeyModifier getKeyModifier() {
        return keyModifier;
    }

    public net.minecraftforge.client.settings.IKeyConflictContext getKeyConflictContext() {
        return keyConflictContext;
    }

    public void setKeyConflictContext(net.minecraftforge.client.settings.IKeyConflictContext context) {
        keyConflictContext = context;
    }

    /** A keyboard key (KEYSYM). */
    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Later versions: the category is an object, registered by its id. */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this(name, type, keyCode, category.id().toLanguageKey("key.category"));
    }

    /** The mapping of this name, for the stand-in host's key verb; null when there is none. */
    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** The player presses the mapping's key once (the stand-in host's key verb). */
    public void click() {
        clickCount++;
        Minecraft minecraft = Minecraft.getInstance();
        int button = this == minecraft.options.keyAttack ? 0 : this == minecraft.options.keyUse ? 1 : -1;
        // a click of the attack or use mapping in the world: the loaders hear of it (in the game, at the next
        // tick); one they cancel is used up, else it stays counted (the attack or use itself is the engine's)
        if (button >= 0 && minecraft.screen == null && minecraft.player != null
                && standin.GameEvents.any(l -> l.clickInput(button, this, net.minecraft.world.InteractionHand.MAIN_HAND))) {
            clickCount--;
        }
    }

    /** Whether the key is held down now, in a context where it is active (Forge's patch). */
    public boolean isDown() {
        // Forge's also needs the key modifier active; the modifier is not checked here.
        return isDown && keyConflictContext.isActive();
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    /** The key pressed (a press of the window's key callback): each mapping bound to it counts a press. */
    public static void click(InputConstants.Key key) {
        ALL.values().stream().filter(mapping -> mapping.key.equals(key)).forEach(KeyMapping::click);
    }

    /** The key goes down or up: each mapping bound to it is held or let go. */
    public static void set(InputConstants.Key key, boolean down) {
        ALL.values().stream().filter(mapping -> mapping.key.equals(key)).forEach(mapping -> mapping.isDown = down);
    }

    /** Whether a mapping bound to the key is held. */
    public static boolean isHeld(InputConstants.Key key) {
        return ALL.values().stream().anyMatch(mapping -> mapping.key.equals(key) && mapping.isDown);
    }

    /** Whether the mapping is bound to that keyboard key (or, for an unknown key, that scan code). */
    public boolean matches(int keysym, int scancode) {
        return keysym == InputConstants.UNKNOWN.getValue() ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode
            : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    /** Forge's: whether the mapping's context is active now and it is bound to that key. */
    public boolean isActiveAndMatches(InputConstants.Key key) {
        return key != InputConstants.UNKNOWN && key.equals(this.key) && getKeyConflictContext().isActive();
    }

    /** Whether the mapping is bound to that mouse button (part 059). */
    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    /** Whether both mappings are bound to the same key (part 003). */
    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Binds the mapping to another key (the controls screen). */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /** The bindings changed: the game looks keys up afresh (the stand-in's mappings are read directly). */
    public static void resetMapping() {
    }

    /** The bound key's name, as options.txt saves it. */
    public String saveString() {
        return key.getName();
    }

    /** Every key is let go (as when the window loses focus). */
    public static void releaseAll() {
        // Pending presses stay counted here; the game's release also zeroes the click count.
        ALL.values().forEach(mapping -> mapping.isDown = false);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    /** The controls screen's group of the mapping (its translation key). */
    public String getCategory() {
        return category;
    }

    /** Whether no key is bound (key code -1). */
    public boolean isUnbound() {
        return key.getValue() == -1;
    }

    /** The bound key's name as the controls screen shows it (a letter or digit key: key.keyboard.k; F4: key.keyboard.f4; others as options.txt names them). */
    public Component getTranslatedKeyMessage() {
        return Component.translatable(key.getType() == InputConstants.Type.KEYSYM && key.getValue() >= 290 && key.getValue() <= 314
            ? "key.keyboard.f" + (key.getValue() - 289) : key.getName());
    }

    /** A group of mappings on the controls screen (later versions). */
    public record Category(ResourceLocation id) {
        public static Category register(ResourceLocation id) {
            return new Category(id);
        }
    }

}
