/*
 * Holds the configuration and ammo inventory of one block: a module name, feature toggles with
 * exclusions and dependencies, sound playback settings, sign text, links to other block positions,
 * an angle, a fire cooldown and 27 ammo slots. Setters normalize their input and call setChanged,
 * and saveAdditional/loadAdditional write every field to NBT. On load the same exclusion and
 * dependency rules are applied again, so a tag with conflicting flags still yields a consistent
 * state. Links are kept two ways, as a six-bit direction mask and as an explicit offset list, and
 * the combined views merge the two without duplicates. Clients get the full saved tag and apply it
 * through loadAdditional.
 */
package cn.ixvemex.generated.wasd323232.block;

import cn.ixvemex.generated.wasd323232.SignTextData;
import cn.ixvemex.generated.wasd323232.inventory.AmmoChestMenu;
import cn.ixvemex.generated.wasd323232.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class VillagerMaterialBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    /**
     * Size of the ammo inventory and length of SLOTS, so every slot can be reached from every
     * face.
     */
    private static final int AMMO_SLOTS = 27;
    /**
     * Filled with 0..26 by the static block below; getSlotsForFace returns this one shared array
     * for all directions.
     */
    private static final int[] SLOTS = new int[AMMO_SLOTS];
    /**
     * clampSoundInterval pins intervals into this range, e.g. 5 becomes 20 and 1000 becomes 300.
     */
    public static final int MIN_SOUND_INTERVAL_SECONDS = 20;
    public static final int MAX_SOUND_INTERVAL_SECONDS = 300;
    public static final int DEFAULT_SOUND_INTERVAL_SECONDS = 20;
    /**
     * Play mode codes form the contiguous range 0..3, which clampSoundPlayMode relies on.
     */
    public static final int SOUND_MODE_RANDOM = 0;
    public static final int SOUND_MODE_DESIGNATED = 1;
    public static final int SOUND_MODE_SEQUENTIAL = 2;
    public static final int SOUND_MODE_LOOP = 3;
    /**
     * Track source codes; any value other than 0 is normalized to SOUND_SOURCE_FOLDER.
     */
    public static final int SOUND_SOURCE_VANILLA = 0;
    public static final int SOUND_SOURCE_FOLDER = 1;
    public static final int SOUND_LOOP_HEARTBEAT_TICKS = 40;
    /**
     * Starts as "" and stays non-null, because setModule maps null to "" and tag.getString gives
     * "" for a missing key.
     */
    private String module = "";
    private boolean headModule;
    private boolean turretLimiterModule;
    private boolean signModule;
    private boolean greenRobeModule;
    private boolean armedOutfitModule;
    private boolean whiteRobeModule;
    private boolean mobRiding;
    private boolean expressionModule;
    private boolean cryingFaceModule;
    private boolean beardModule;
    private boolean soundModule;
    private int soundIntervalSeconds = DEFAULT_SOUND_INTERVAL_SECONDS;
    /**
     * -1 means nothing is scheduled; it is reset to -1 whenever the interval, the play mode or the
     * sound module toggle changes, and on load.
     */
    private long nextSoundGameTime = -1L;
    private int soundPlayMode = SOUND_MODE_RANDOM;
    private int soundTrackSource = SOUND_SOURCE_FOLDER;
    private String soundTrackName = "";
    private final SignTextData signData = new SignTextData();
    /**
     * Bit i set means the neighbour in the Direction with ordinal i is linked; Direction has six
     * values, so bits 0..5 are used.
     */
    private int connectedMask;
    /**
     * Each entry is {dx, dy, dz}; addConnectionOffset keeps entries non-zero and free of
     * duplicates.
     */
    private final List<int[]> connectedOffsets = new ArrayList<>();
    private int angle = 360;
    /**
     * Starts at 0, so canFireNow is true for any non-negative game time until scheduleNextFire is
     * called.
     */
    private long nextFireGameTime;
    private final NonNullList<ItemStack> ammo = NonNullList.withSize(AMMO_SLOTS, ItemStack.EMPTY);

    static {
        for (int i = 0; i < SLOTS.length; i++) {
            SLOTS[i] = i;
        }
    }

    public VillagerMaterialBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VILLAGER_MATERIAL.get(), pos, state);
    }

    public String getModule() {
        return this.module;
    }

    public void setModule(String module) {
        // Null becomes "" and the one specific name is rewritten to the other literal, matching
        // loadAdditional; mobRiding is then cleared when the new module is not a passenger frame,
        // so the flag cannot survive a module change.
        this.module = "载具架".equals(module) ? "驾驶载具架" : module == null ? "" : module;
        if (!VillagerMaterialBlock.isPassengerFrameModule(this.module)) {
            this.mobRiding = false;
        }
        setChanged();
    }

    public boolean hasHeadModule() {
        return this.headModule;
    }

    public void setHeadModule(boolean enabled) {
        this.headModule = enabled;
        setChanged();
    }

    public boolean hasTurretLimiterModule() {
        return this.turretLimiterModule;
    }

    public void setTurretLimiterModule(boolean enabled) {
        this.turretLimiterModule = enabled;
        // The turret limiter and the sound module exclude each other: enabling one clears the
        // other, while disabling leaves the other as it is.
        if (enabled) {
            this.soundModule = false;
        }
        setChanged();
    }

    public boolean hasSignModule() {
        return this.signModule;
    }

    public void setSignModule(boolean enabled) {
        this.signModule = enabled;
        setChanged();
    }

    public boolean hasGreenRobeModule() {
        return this.greenRobeModule;
    }

    public void setGreenRobeModule(boolean enabled) {
        this.greenRobeModule = enabled;
        // At most one of the green robe, armed outfit and white robe flags is set at a time; each
        // of the three setters clears the other two when enabling.
        if (enabled) {
            this.armedOutfitModule = false;
            this.whiteRobeModule = false;
        }
        setChanged();
    }

    public boolean hasArmedOutfitModule() {
        return this.armedOutfitModule;
    }

    public void setArmedOutfitModule(boolean enabled) {
        this.armedOutfitModule = enabled;
        if (enabled) {
            this.greenRobeModule = false;
            this.whiteRobeModule = false;
        }
        setChanged();
    }

    public boolean hasWhiteRobeModule() {
        return this.whiteRobeModule;
    }

    public void setWhiteRobeModule(boolean enabled) {
        this.whiteRobeModule = enabled;
        if (enabled) {
            this.greenRobeModule = false;
            this.armedOutfitModule = false;
        }
        setChanged();
    }

    public boolean hasMobRiding() {
        // The module is checked again on read, so the result is false even if the stored flag is
        // set while a non-passenger module is active.
        return this.mobRiding && VillagerMaterialBlock.isPassengerFrameModule(this.module);
    }

    public void setMobRiding(boolean enabled) {
        // Requests made while the module is not a passenger frame are stored as false.
        this.mobRiding = enabled && VillagerMaterialBlock.isPassengerFrameModule(this.module);
        setChanged();
    }

    public boolean hasExpressionModule() {
        return this.expressionModule;
    }

    public void setExpressionModule(boolean enabled) {
        this.expressionModule = enabled;
        // Turning expressions off also clears the crying face and beard flags; turning it back on
        // does not restore them.
        if (!enabled) {
            this.cryingFaceModule = false;
            this.beardModule = false;
        }
        setChanged();
    }

    public boolean hasCryingFace() {
        return this.cryingFaceModule && this.expressionModule;
    }

    public void setCryingFaceModule(boolean enabled) {
        // Only takes effect while expressionModule is on; otherwise false is stored.
        this.cryingFaceModule = enabled && this.expressionModule;
        setChanged();
    }

    public boolean hasBeard() {
        return this.beardModule && this.expressionModule;
    }

    public void setBeardModule(boolean enabled) {
        this.beardModule = enabled && this.expressionModule;
        setChanged();
    }

    public boolean hasSoundModule() {
        return this.soundModule;
    }

    public void setSoundModule(boolean enabled) {
        this.soundModule = enabled;
        if (enabled) {
            this.turretLimiterModule = false;
        }
        // Disabling drops any pending schedule; this setter calls setChanged even when the value
        // is unchanged.
        if (!enabled) {
            this.nextSoundGameTime = -1L;
        }
        setChanged();
    }

    public int getSoundIntervalSeconds() {
        // Clamped on read as well, so an out-of-range stored value never leaves this getter.
        return clampSoundInterval(this.soundIntervalSeconds);
    }

    public void setSoundIntervalSeconds(int seconds) {
        int clamped = clampSoundInterval(seconds);
        // Only a real change resets the schedule and marks the entity changed, e.g. asking for 10
        // while 20 is stored clamps to 20 and does nothing.
        if (clamped != this.soundIntervalSeconds) {
            this.soundIntervalSeconds = clamped;
            this.nextSoundGameTime = -1L;
            setChanged();
        }
    }

    public static int clampSoundInterval(int seconds) {
        return Math.max(MIN_SOUND_INTERVAL_SECONDS, Math.min(MAX_SOUND_INTERVAL_SECONDS, seconds));
    }

    public long getNextSoundGameTime() {
        return this.nextSoundGameTime;
    }

    public void setNextSoundGameTime(long gameTime) {
        // Does not call setChanged, so updating the schedule alone does not mark the block entity
        // for saving.
        this.nextSoundGameTime = gameTime;
    }

    public int getSoundPlayMode() {
        return clampSoundPlayMode(this.soundPlayMode);
    }

    public void setSoundPlayMode(int mode) {
        int clamped = clampSoundPlayMode(mode);
        // Same pattern as the interval: an unchanged mode after clamping keeps the pending
        // schedule.
        if (clamped != this.soundPlayMode) {
            this.soundPlayMode = clamped;
            this.nextSoundGameTime = -1L;
            setChanged();
        }
    }

    public int getSoundTrackSource() {
        // Any stored value other than 0 reads as the folder source.
        return this.soundTrackSource == SOUND_SOURCE_VANILLA ? SOUND_SOURCE_VANILLA : SOUND_SOURCE_FOLDER;
    }

    public void setSoundTrackSource(int source) {
        int clamped = source == SOUND_SOURCE_VANILLA ? SOUND_SOURCE_VANILLA : SOUND_SOURCE_FOLDER;
        if (clamped != this.soundTrackSource) {
            this.soundTrackSource = clamped;
            setChanged();
        }
    }

    public String getSoundTrackName() {
        // Null is read as "", so callers never see null.
        return this.soundTrackName == null ? "" : this.soundTrackName;
    }

    public void setSoundTrackName(String name) {
        String clamped = sanitizeTrackName(name);
        if (!clamped.equals(this.soundTrackName)) {
            this.soundTrackName = clamped;
            setChanged();
        }
    }

    public static int clampSoundPlayMode(int mode) {
        // Pins the mode into 0..3, e.g. -3 becomes 0 and 7 becomes 3.
        return Math.max(SOUND_MODE_RANDOM, Math.min(SOUND_MODE_LOOP, mode));
    }

    public static int clampSoundTrackSource(int source) {
        return source == SOUND_SOURCE_VANILLA ? SOUND_SOURCE_VANILLA : SOUND_SOURCE_FOLDER;
    }

    public static String sanitizeTrackName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        // Copies at most 200 characters, dropping those below space and DEL, then trims; e.g. "
        // a\tb " keeps "  ab " and returns "ab", so the result can be shorter than 200.
        for (int i = 0; i < name.length() && sb.length() < 200; i++) {
            char c = name.charAt(i);
            if (c >= ' ' && c != 0x7F) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    public SignTextData getSignData() {
        return this.signData;
    }

    public void loadSignData(String encoded) {
        SignTextData decoded = SignTextData.decode(encoded);
        for (int i = 0; i < 4; i++) {
            this.signData.setLine(i, decoded.getLine(i));
        }
        this.signData.setColorName(decoded.getColorName());
        this.signData.setGlowing(decoded.isGlowing());
        this.signData.setInvisible(decoded.isInvisible());
        setChanged();
    }

    public boolean isConnected(int side) {
        // side is a Direction ordinal, matching how getAllConnectionOffsets and getConnectionCount
        // query it.
        return (this.connectedMask & (1 << side)) != 0;
    }

    public void setConnected(int side, boolean enabled) {
        // Sets or clears one bit, e.g. mask 0b101 with setConnected(1, true) becomes 0b111.
        this.connectedMask = enabled ? this.connectedMask | (1 << side) : this.connectedMask & ~(1 << side);
        setChanged();
    }

    public int getConnectedMask() {
        return this.connectedMask;
    }

    public boolean hasConnections() {
        return this.connectedMask != 0 || !this.connectedOffsets.isEmpty();
    }

    public List<int[]> getConnectedOffsets() {
        // Each array is copied, so callers cannot change the stored offsets through the returned
        // list.
        List<int[]> copy = new ArrayList<>(this.connectedOffsets.size());
        for (int[] value : this.connectedOffsets) {
            copy.add(new int[]{value[0], value[1], value[2]});
        }
        return copy;
    }

    public List<int[]> getAllConnectionOffsets() {
        // Starts from a copy of the explicit offsets and appends the unit step of each direction
        // bit not already present, e.g. the UP bit plus a stored {0,1,0} yields a single entry.
        List<int[]> offsets = getConnectedOffsets();
        for (Direction direction : Direction.values()) {
            if (isConnected(direction.ordinal())) {
                int x = direction.getStepX();
                int y = direction.getStepY();
                int z = direction.getStepZ();
                boolean exists = false;
                for (int[] offset : offsets) {
                    if (offset[0] == x && offset[1] == y && offset[2] == z) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    offsets.add(new int[]{x, y, z});
                }
            }
        }
        return offsets;
    }

    public void addConnectionOffset(int dx, int dy, int dz) {
        // The block itself is never a link; duplicates return early without calling setChanged.
        if (dx == 0 && dy == 0 && dz == 0) {
            return;
        }
        for (int[] offset : this.connectedOffsets) {
            if (offset[0] == dx && offset[1] == dy && offset[2] == dz) {
                return;
            }
        }
        this.connectedOffsets.add(new int[]{dx, dy, dz});
        setChanged();
    }

    public boolean hasConnectionOffset(int dx, int dy, int dz) {
        for (int[] offset : this.connectedOffsets) {
            if (offset[0] == dx && offset[1] == dy && offset[2] == dz) {
                return true;
            }
        }
        return false;
    }

    public void clearConnections() {
        this.connectedMask = 0;
        this.connectedOffsets.clear();
        setChanged();
    }

    public int getConnectionCount() {
        // Gives the same count as getAllConnectionOffsets().size() without building the list: each
        // direction bit counts only when its unit offset is not also stored explicitly.
        int count = this.connectedOffsets.size();
        for (Direction direction : Direction.values()) {
            int dx = direction.getStepX();
            int dy = direction.getStepY();
            int dz = direction.getStepZ();
            if (isConnected(direction.ordinal()) && !hasConnectionOffset(dx, dy, dz)) {
                count++;
            }
        }
        return count;
    }

    public String encodeConnections() {
        StringBuilder sb = new StringBuilder();
        // Writes "dx:dy:dz" entries joined by ';', e.g. "0:1:0;2:0:-1"; mask directions are
        // written as ordinary offsets.
        for (int[] offset : getAllConnectionOffsets()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(offset[0]).append(':').append(offset[1]).append(':').append(offset[2]);
        }
        return sb.toString();
    }

    public void loadConnectionData(String encoded) {
        // Only the offset list is replaced; connectedMask keeps its bits, and an empty or null
        // string leaves the list empty.
        this.connectedOffsets.clear();
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String part : encoded.split(";")) {
            String[] values = part.split(":");
            // Parts without exactly three fields are skipped, as are parts with a non-integer
            // field; zero and duplicate offsets are dropped by addConnectionOffset.
            if (values.length != 3) {
                continue;
            }
            try {
                addConnectionOffset(
                    Integer.parseInt(values[0]),
                    Integer.parseInt(values[1]),
                    Integer.parseInt(values[2])
                );
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public int getAngle() {
        return this.angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
        setChanged();
    }

    public boolean hasAmmoStorage() {
        // Ammo storage depends only on the module; createMenu and stillValid both check it.
        return VillagerMaterialBlock.isWeaponModule(this.module);
    }

    public ItemStack takeAmmo(ItemStack stack) {
        // Takes one item from the first non-empty slot holding the same item as stack, matched by
        // item only; returns EMPTY when no slot matches.
        for (int i = 0; i < this.ammo.size(); i++) {
            ItemStack item = this.ammo.get(i);
            if (!item.isEmpty() && item.is(stack.getItem())) {
                return removeItem(i, 1);
            }
        }
        return ItemStack.EMPTY;
    }

    public boolean canFireNow(long gameTime) {
        return gameTime >= this.nextFireGameTime;
    }

    public void scheduleNextFire(long gameTime, int cooldownTicks) {
        // The cooldown is at least one tick, e.g. gameTime 100 with cooldown 0 gives 101, so two
        // shots in the same tick are refused by canFireNow.
        this.nextFireGameTime = gameTime + Math.max(1, cooldownTicks);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("villager_vehicle.container.villager_ammo_chest");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // No menu is created while the module has no ammo storage.
        return hasAmmoStorage() ? new AmmoChestMenu(containerId, playerInventory, this) : null;
    }

    @Override
    public int getContainerSize() {
        return this.ammo.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack item : this.ammo) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range slots read as EMPTY instead of throwing.
        return slot >= 0 && slot < this.ammo.size() ? this.ammo.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= this.ammo.size()) {
            return ItemStack.EMPTY;
        }
        // ContainerHelper.removeItem splits up to amount from the slot; the entity is marked
        // changed only when something was removed.
        ItemStack removed = ContainerHelper.removeItem(this.ammo, slot, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= this.ammo.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack item = this.ammo.get(slot);
        // Unlike removeItem, this empties the slot without calling setChanged.
        this.ammo.set(slot, ItemStack.EMPTY);
        return item;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= this.ammo.size()) {
            return;
        }
        // Non-ammo stacks are ignored without effect; EMPTY is allowed so a slot can be cleared.
        if (!stack.isEmpty() && !isAmmo(stack)) {
            return;
        }
        this.ammo.set(slot, stack);
        // The stack is stored before its count is cut, but it is the same instance, so the stored
        // stack ends up within the limit.
        if (stack.getCount() > getMaxStackSize(stack)) {
            stack.setCount(getMaxStackSize(stack));
        }
        setChanged();
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires being within 8 blocks and a module with ammo storage, so changing the module
        // makes open menus invalid.
        return Container.stillValidBlockEntity(this, player, 8.0F) && hasAmmoStorage();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot >= 0 && slot < this.ammo.size() && isAmmo(stack);
    }

    @Override
    public boolean canTakeItem(Container container, int slot, ItemStack stack) {
        // Only ammo items may be taken out through this check.
        return isAmmo(stack);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return canTakeItem(this, slot, stack);
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < this.ammo.size(); i++) {
            this.ammo.set(i, ItemStack.EMPTY);
        }
        setChanged();
    }

    private static boolean isAmmo(ItemStack stack) {
        // Ammo means exactly the head bullet and body shell items.
        return stack.is(ModItems.HEAD_BULLET.get()) || stack.is(ModItems.BODY_SHELL.get());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Module", this.module);
        tag.putBoolean("HeadModule", this.headModule);
        tag.putBoolean("TurretLimiterModule", this.turretLimiterModule);
        tag.putBoolean("SignModule", this.signModule);
        tag.putBoolean("GreenRobeModule", this.greenRobeModule);
        tag.putBoolean("ArmedOutfitModule", this.armedOutfitModule);
        tag.putBoolean("WhiteRobeModule", this.whiteRobeModule);
        tag.putBoolean("MobRiding", this.mobRiding);
        tag.putBoolean("ExpressionModule", this.expressionModule);
        tag.putBoolean("CryingFaceModule", this.cryingFaceModule);
        tag.putBoolean("BeardModule", this.beardModule);
        tag.putBoolean("SoundModule", this.soundModule);
        // The interval is saved clamped, while mode and source are saved as stored.
        tag.putInt("SoundIntervalSeconds", getSoundIntervalSeconds());
        tag.putInt("SoundPlayMode", this.soundPlayMode);
        tag.putInt("SoundTrackSource", this.soundTrackSource);
        tag.putString("SoundTrackName", this.soundTrackName);
        tag.putString("SignData", this.signData.encode());
        tag.putInt("ConnectedMask", this.connectedMask);
        // Offsets are flattened three ints each, e.g. [{0,1,0},{2,0,-1}] becomes [0,1,0,2,0,-1].
        int[] flatOffsets = new int[this.connectedOffsets.size() * 3];
        for (int i = 0; i < this.connectedOffsets.size(); i++) {
            int[] offset = this.connectedOffsets.get(i);
            int index = i * 3;
            flatOffsets[index] = offset[0];
            flatOffsets[index + 1] = offset[1];
            flatOffsets[index + 2] = offset[2];
        }
        tag.putIntArray("ConnectedOffsets", flatOffsets);
        tag.putInt("Angle", this.angle);
        ContainerHelper.saveAllItems(tag, this.ammo, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.module = tag.getString("Module");
        // Applies the same rewrite as setModule.
        if ("载具架".equals(this.module)) {
            this.module = "驾驶载具架";
        }
        this.headModule = tag.getBoolean("HeadModule");
        this.turretLimiterModule = tag.getBoolean("TurretLimiterModule");
        this.signModule = tag.getBoolean("SignModule");
        this.greenRobeModule = tag.getBoolean("GreenRobeModule");
        // Reapplies outfit exclusion with priority green robe, then armed outfit, then white robe,
        // when a tag has more than one set.
        this.armedOutfitModule = tag.getBoolean("ArmedOutfitModule") && !this.greenRobeModule;
        this.whiteRobeModule = tag.getBoolean("WhiteRobeModule") && !this.greenRobeModule && !this.armedOutfitModule;
        // The module is read first so this check sees the loaded value.
        this.mobRiding = tag.getBoolean("MobRiding") && VillagerMaterialBlock.isPassengerFrameModule(this.module);
        this.expressionModule = tag.getBoolean("ExpressionModule");
        // Face features load as false unless expressionModule is also set.
        this.cryingFaceModule = tag.getBoolean("CryingFaceModule") && this.expressionModule;
        this.beardModule = tag.getBoolean("BeardModule") && this.expressionModule;
        // The turret limiter wins over the sound module when both are saved as set.
        this.soundModule = tag.getBoolean("SoundModule") && !this.turretLimiterModule;
        this.soundIntervalSeconds = tag.contains("SoundIntervalSeconds")
            ? clampSoundInterval(tag.getInt("SoundIntervalSeconds"))
            : DEFAULT_SOUND_INTERVAL_SECONDS;
        this.soundPlayMode = tag.contains("SoundPlayMode")
            ? clampSoundPlayMode(tag.getInt("SoundPlayMode"))
            : SOUND_MODE_RANDOM;
        this.soundTrackSource = tag.contains("SoundTrackSource")
            ? clampSoundTrackSource(tag.getInt("SoundTrackSource"))
            : SOUND_SOURCE_FOLDER;
        this.soundTrackName = sanitizeTrackName(tag.getString("SoundTrackName"));
        // The schedule is not saved, so sound timing always restarts after loading.
        this.nextSoundGameTime = -1L;
        // loadSignData marks the entity changed as part of decoding.
        loadSignData(tag.getString("SignData"));
        this.connectedMask = tag.getInt("ConnectedMask");
        // Cleared first because addConnectionOffset checks against the current list; leftover ints
        // past the last full triple are ignored.
        this.connectedOffsets.clear();
        int[] flatOffsets = tag.getIntArray("ConnectedOffsets");
        for (int i = 0; i + 2 < flatOffsets.length; i += 3) {
            addConnectionOffset(flatOffsets[i], flatOffsets[i + 1], flatOffsets[i + 2]);
        }
        // Tags without an angle fall back to the field's default of 360.
        this.angle = tag.contains("Angle") ? tag.getInt("Angle") : 360;
        ContainerHelper.loadAllItems(tag, this.ammo, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full saved state, including the ammo slots.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        // Applies the tag straight through loadAdditional, so the client normalizes the data the
        // same way the server does on load.
        loadAdditional(tag, lookupProvider);
    }

    public AABB getRenderBoundingBox() {
        BlockPos pos = this.worldPosition;
        // A box 2 blocks wide, centred horizontally on the block, reaching from its base to 2.5
        // blocks up.
        return new AABB(
            pos.getX() - 0.5, pos.getY(), pos.getZ() - 0.5,
            pos.getX() + 1.5, pos.getY() + 2.5,
            pos.getZ() + 1.5
        );
    }
}
