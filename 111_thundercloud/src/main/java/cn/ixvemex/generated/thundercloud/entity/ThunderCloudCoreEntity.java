/*
 * Anchors one thundercloud as an invisible entity whose type id, radius override and lifecycle
 * timing live in synced entity data, so clients can rebuild the same lifecycle and animate it. The
 * server starts the lifecycle when the core joins a level and turns a discard or kill request into
 * a timed dismissal. The entity is removed only once the lifecycle reports finished, and each
 * server tick also dismisses the core after its spec's duration. Static maps, one per side, count
 * live cores per dimension for a cheap presence check, and static per-side lists hold the cores
 * that are dissipating. Saving and loading carry the type, radius, tick overrides, lifecycle tag
 * and pending removal reason.
 */
package cn.ixvemex.generated.thundercloud.entity;

import cn.ixvemex.generated.thundercloud.animation.CloudLifecycle;
import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible server-authoritative point anchor for one thundercloud. Birth and dismissal timing is
 * synced to clients through the entity data watcher.
 */
public class ThunderCloudCoreEntity extends Entity {
  // Per-dimension live counters, kept separately for the client and server sides.
  private static final Map<ResourceKey<Level>, Integer> CLIENT_LIVE = new ConcurrentHashMap<>();
  private static final Map<ResourceKey<Level>, Integer> SERVER_LIVE = new ConcurrentHashMap<>();
  /**
   * Cores whose lifecycle is dissipating, one list per side. Copy-on-write iterators see a
   * snapshot, so cores can add or remove themselves while another caller walks the list.
   */
  private static final List<ThunderCloudCoreEntity> CLIENT_DISSIPATING = new CopyOnWriteArrayList<>();
  private static final List<ThunderCloudCoreEntity> SERVER_DISSIPATING = new CopyOnWriteArrayList<>();

  /**
   * Picks the list by the level's client-side flag, the same flag that picks the counter map in
   * liveMap. The level must be non-null.
   */
  private static List<ThunderCloudCoreEntity> dissipatingList(Level level) {
    return level.f_46443_ ? CLIENT_DISSIPATING : SERVER_DISSIPATING;
  }

  /**
   * Always returns the client list, whichever side calls it.
   */
  public static List<ThunderCloudCoreEntity> dissipating() {
    return CLIENT_DISSIPATING;
  }

  /** Removes stale JVM-static dissipation cores belonging to one level only. */
  public static void clearDissipating(Level level) {
    if (level != null) {
      // Matches cores by level identity, so cores of other levels on the same side stay listed.
      dissipatingList(level).removeIf(cloud -> cloud.m_9236_() == level);
    }
  }

  private static Map<ResourceKey<Level>, Integer> liveMap(Level level) {
    return level.f_46443_ ? CLIENT_LIVE : SERVER_LIVE;
  }

  /** Cheap presence check; avoids entity-registry scans. */
  public static boolean hasClouds(Level level) {
    // A dimension with no entry counts as zero cores.
    return level != null && liveMap(level).getOrDefault(level.m_46472_(), 0) > 0;
  }

  private static void trackPresence(Level level, int delta) {
    if (level == null) {
      return;
    }
    // The entry is dropped whenever the sum falls to zero or below, so stored counts are always
    // positive. For example, a count of 1 with delta -1 gives 0 and removes the key, and -1 on an
    // absent key leaves it absent instead of storing -1.
    liveMap(level).compute(level.m_46472_(), (key, value) -> {
      int next = (value == null ? 0 : value) + delta;
      return next <= 0 ? null : next;
    });
  }

  /** Clears the presence counter for the given level's dimension. */
  public static void clearPresence(Level level) {
    if (level != null) {
      liveMap(level).remove(level.m_46472_());
    }
  }

  /**
   * Synced type id. It defaults to "default", and a null passed to setTypeId is mapped to that
   * same value.
   */
  private static final EntityDataAccessor<String> DATA_TYPE_ID =
      SynchedEntityData.m_135353_(ThunderCloudCoreEntity.class, EntityDataSerializers.f_135030_);
  private static final String TAG_TYPE_ID = "CloudTypeId";
  private static final EntityDataAccessor<CompoundTag> DATA_LIFECYCLE =
      SynchedEntityData.m_135353_(ThunderCloudCoreEntity.class, EntityDataSerializers.f_135042_);
  private static final String TAG_LIFECYCLE = "CloudLifecycle";
  /**
   * Synced radius override. A value of 0 or below means no override, and the spec's own radius
   * applies.
   */
  private static final EntityDataAccessor<Float> DATA_RADIUS =
      SynchedEntityData.m_135353_(ThunderCloudCoreEntity.class, EntityDataSerializers.f_135029_);
  private static final String TAG_RADIUS = "StormRadius";
  private static final String TAG_FORMATION_TICKS = "FormationTicksOverride";
  private static final String TAG_DISSIPATION_TICKS = "DissipationTicksOverride";

  /**
   * Stays null until ensureLifecycle, a synced lifecycle tag or loading sets it.
   */
  private CloudLifecycle lifecycle;
  /**
   * Reason passed to the real removal once dissipation ends. It is recorded by the first removal
   * request that starts dissipation.
   */
  private RemovalReason pendingRemoval = RemovalReason.DISCARDED;
  /**
   * Makes the presence counter rise once on add and fall once on remove, even if either hook runs
   * twice.
   */
  private boolean countedInWorld;
  /**
   * -1 means the spec's seconds are used instead.
   */
  private int formationTicksOverride = -1;
  private int dissipationTicksOverride = -1;
  // Keeps one scaled spec until the base spec or the synced radius changes.
  private CloudTypeSpec cachedBaseSpec;
  /**
   * NaN makes the tolerance check in getVisualSpec fail, so the first lookup always builds a spec.
   */
  private double cachedRadius = Double.NaN;
  private CloudTypeSpec cachedVisualSpec;

  public ThunderCloudCoreEntity(EntityType<? extends ThunderCloudCoreEntity> type, Level level) {
    super(type, level);
    this.m_20242_(true);
    this.f_19811_ = true;
    this.m_20331_(true);
  }

  /**
   * Builds the entity type registered under the id thunder_cloud_core, with a 1 by 1 size.
   */
  public static EntityType<ThunderCloudCoreEntity> createType() {
    return EntityType.Builder.<ThunderCloudCoreEntity>m_20704_(ThunderCloudCoreEntity::new, MobCategory.MISC)
        .m_20699_(1.0F, 1.0F)
        .m_20702_(24)
        .m_20717_(20)
        .m_20719_()
        .m_20698_()
        .m_20712_("thunder_cloud_core");
  }

  @Override
  protected void m_8097_() {
    // The empty lifecycle tag has no CreatedAt, so m_7350_ ignores it until the server sends a
    // real one.
    this.f_19804_.m_135372_(DATA_TYPE_ID, "default");
    this.f_19804_.m_135372_(DATA_LIFECYCLE, new CompoundTag());
    this.f_19804_.m_135372_(DATA_RADIUS, 0.0F);
  }

  public String getTypeId() {
    return this.f_19804_.m_135370_(DATA_TYPE_ID);
  }

  public void setTypeId(String typeId) {
    this.f_19804_.m_135381_(DATA_TYPE_ID, typeId == null ? "default" : typeId);
  }

  public CloudTypeSpec getSpec() {
    // Looks the spec up again on every call.
    return StormConfigManager.specFor(getTypeId());
  }

  public double getStormRadius() {
    // A positive synced override wins and is clamped. Otherwise the spec's clamped radius is used.
    float override = this.f_19804_.m_135370_(DATA_RADIUS);
    if (override > 0.0F) {
      return clampRadius(override);
    }
    return getSpec().clampedRadius();
  }

  public void setStormRadius(double radius) {
    // Input that is not finite or not positive becomes 0, which stores "no override". For example,
    // 0.5 is raised to 1.0 and 10000 is capped at 4096. The visual-spec cache is reset here on the
    // side that sets the value, and m_7350_ resets it on the side that receives it.
    double clamped = clampRadius(radius);
    this.f_19804_.m_135381_(DATA_RADIUS, (float) clamped);
    this.cachedBaseSpec = null;
    this.cachedVisualSpec = null;
    this.cachedRadius = Double.NaN;
  }

  public void clearStormRadius() {
    setStormRadius(0.0D);
  }

  public void setLifecycleTicks(int formationTicks, int dissipationTicks) {
    // Negative values become -1 (use the spec), and others are capped at 1200 ticks. For example,
    // 5000 becomes 1200 and -7 becomes -1.
    this.formationTicksOverride = formationTicks < 0 ? -1 : Math.min(1200, formationTicks);
    this.dissipationTicksOverride = dissipationTicks < 0 ? -1 : Math.min(1200, dissipationTicks);
  }

  private int formationTicks() {
    return this.formationTicksOverride >= 0
        ? this.formationTicksOverride
        : CloudLifecycle.secondsToTicks(getSpec().formationSeconds);
  }

  private int dissipationTicks() {
    return this.dissipationTicksOverride >= 0
        ? this.dissipationTicksOverride
        : CloudLifecycle.secondsToTicks(getSpec().dissipationSeconds);
  }

  private static double clampRadius(double radius) {
    if (!Double.isFinite(radius) || radius <= 0.0D) {
      return 0.0D;
    }
    return Math.max(1.0D, Math.min(4096.0D, radius));
  }

  /**
   * Without an override, returns the base spec unscaled. Otherwise it reuses the cached scaled
   * spec only when the base is the same instance and the radius differs by less than 0.0001. A new
   * spec instance from specFor or a new radius rebuilds it through scaledTo.
   */
  public CloudTypeSpec getVisualSpec() {
    CloudTypeSpec base = getSpec();
    float override = this.f_19804_.m_135370_(DATA_RADIUS);
    if (override <= 0.0F) {
      return base;
    }
    double wanted = clampRadius(override);
    if (this.cachedVisualSpec != null && this.cachedBaseSpec == base
        && Math.abs(this.cachedRadius - wanted) < 0.0001D) {
      return this.cachedVisualSpec;
    }
    this.cachedBaseSpec = base;
    this.cachedRadius = wanted;
    this.cachedVisualSpec = base.scaledTo(wanted);
    return this.cachedVisualSpec;
  }

  /** Storm center: the entity's own position. */
  public Vec3 getStormCenter() {
    return this.m_20182_();
  }

  @Override
  public void onAddedToWorld() {
    super.onAddedToWorld();
    // Presence is counted on both sides, but only the server creates a lifecycle. Clients wait for
    // the synced tag.
    if (!this.countedInWorld) {
      this.countedInWorld = true;
      trackPresence(this.m_9236_(), 1);
    }
    if (!this.m_9236_().f_46443_) {
      ensureLifecycle();
    }
  }

  @Override
  public void onRemovedFromWorld() {
    if (this.m_9236_() != null) {
      // Drops the core from the dissipating list and uncounts it before super runs.
      dissipatingList(this.m_9236_()).remove(this);
    }
    if (this.countedInWorld) {
      this.countedInWorld = false;
      trackPresence(this.m_9236_(), -1);
    }
    super.onRemovedFromWorld();
  }

  private void ensureLifecycle() {
    if (this.lifecycle == null) {
      // Starts at the current game time with the override or spec formation ticks.
      setLifecycle(CloudLifecycle.summon(this.m_9236_().m_46467_(), formationTicks()));
    }
  }

  /**
   * Stores the state locally, publishes its four fields as a new synced tag, and then updates this
   * side's dissipating list.
   */
  private void setLifecycle(CloudLifecycle state) {
    this.lifecycle = state;
    CompoundTag data = new CompoundTag();
    data.m_128356_("CreatedAt", state.createdAt());
    data.m_128405_("FormationTicks", state.formationTicks());
    data.m_128356_("DismissedAt", state.dismissedAt());
    data.m_128405_("DissipationTicks", state.dissipationTicks());
    this.f_19804_.m_135381_(DATA_LIFECYCLE, data);
    refreshDissipating();
  }

  /**
   * The contains check keeps each core in the list at most once.
   */
  private void refreshDissipating() {
    List<ThunderCloudCoreEntity> list = dissipatingList(this.m_9236_());
    if (this.lifecycle != null && this.lifecycle.isDissipating()) {
      if (!list.contains(this)) {
        list.add(this);
      }
    } else if (!list.isEmpty() && list.contains(this)) {
      list.remove(this);
    }
  }

  @Override
  public void m_7350_(EntityDataAccessor<?> key) {
    super.m_7350_(key);
    if (DATA_LIFECYCLE.equals(key)) {
      CompoundTag data = this.f_19804_.m_135370_(DATA_LIFECYCLE);
      // 4 is the NBT long tag type
      if (data.m_128425_("CreatedAt", 4)) {
        this.lifecycle = new CloudLifecycle(
            data.m_128454_("CreatedAt"),
            data.m_128451_("FormationTicks"),
            data.m_128425_("DismissedAt", 4) ? data.m_128454_("DismissedAt") : -1L,
            data.m_128451_("DissipationTicks"));
        refreshDissipating();
      }
    } else if (DATA_RADIUS.equals(key)) {
      this.cachedBaseSpec = null;
      this.cachedVisualSpec = null;
      this.cachedRadius = Double.NaN;
    }
  }

  /** Animation frame sampled at the level's game time plus the partial tick. */
  public CloudLifecycle.Frame getAnimationFrame(float partialTick) {
    // Before any lifecycle exists, a zeroed frame is returned.
    return this.lifecycle == null
        ? new CloudLifecycle.Frame(0.0D, 0.0D)
        : this.lifecycle.sample(this.m_9236_().m_46467_() + partialTick);
  }

  public boolean isDissipating() { return this.lifecycle != null && this.lifecycle.isDissipating(); }

  /** Starts dissipation; the core is removed once its decay has finished. */
  public void dismiss() {
    // Goes through the removal override below with DISCARDED, so the core fades out before it
    // disappears.
    this.m_142687_(RemovalReason.DISCARDED);
  }

  @Override
  public void m_142687_(RemovalReason reason) {
    if (this.m_9236_().f_46443_ || this.m_213877_()
        || (reason != RemovalReason.DISCARDED && reason != RemovalReason.KILLED)) {
      super.m_142687_(reason);
      return;
    }
    ensureLifecycle();
    if (!this.lifecycle.isDissipating()) {
      this.pendingRemoval = reason;
      setLifecycle(this.lifecycle.dismiss(this.m_9236_().m_46467_(), dissipationTicks()));
    }
    if (this.lifecycle.finished(this.m_9236_().m_46467_())) {
      super.m_142687_(this.pendingRemoval);
    }
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    // Clients only keep their dissipating list in step with the synced lifecycle.
    if (this.m_9236_().f_46443_) {
      refreshDissipating();
      return;
    }
    if (this.m_213877_()) {
      return;
    }
    ensureLifecycle();
    long now = this.m_9236_().m_46467_();
    if (this.lifecycle.isDissipating()) {
      if (this.lifecycle.finished(now)) {
        // Calls super directly, so the removal override does not handle this call again.
        super.m_142687_(this.pendingRemoval);
      }
      return;
    }

    // Duration is in seconds against game ticks at 20 per second. For example, 30 seconds
    // dismisses the core once 600 ticks have passed since createdAt. A duration that is not finite
    // or not positive disables automatic dismissal.
    double duration = getSpec().durationSeconds;
    if (Double.isFinite(duration) && duration > 0.0D
        && (now - this.lifecycle.createdAt()) / 20.0D >= duration) {
      dismiss();
    }
  }

  /**
   * These overrides return fixed answers to damage and interaction queries, and spawning sends a
   * plain add-entity packet.
   */
  @Override
  public boolean m_6469_(DamageSource source, float amount) { return false; }
  @Override
  public boolean m_6673_(DamageSource source) { return true; }
  @Override
  public boolean m_6087_() { return false; }
  @Override
  public boolean m_6094_() { return false; }
  @Override
  public boolean m_6000_(double cameraX, double cameraY, double cameraZ) { return false; }
  @Override
  public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

  @Override
  protected void m_7378_(CompoundTag tag) {
    // NBT tag types: 8 string, 6 double, 3 int, 4 long
    if (tag.m_128425_(TAG_TYPE_ID, 8)) {
      setTypeId(tag.m_128461_(TAG_TYPE_ID));
    }
    // A stored radius of 0 or below is ignored, which leaves the default 0 (no override).
    if (tag.m_128425_(TAG_RADIUS, 6) && tag.m_128459_(TAG_RADIUS) > 0.0D) {
      setStormRadius(tag.m_128459_(TAG_RADIUS));
    }
    // If either override is present, both are set, and a missing one becomes -1.
    if (tag.m_128425_(TAG_FORMATION_TICKS, 3) || tag.m_128425_(TAG_DISSIPATION_TICKS, 3)) {
      setLifecycleTicks(
          tag.m_128425_(TAG_FORMATION_TICKS, 3) ? tag.m_128451_(TAG_FORMATION_TICKS) : -1,
          tag.m_128425_(TAG_DISSIPATION_TICKS, 3) ? tag.m_128451_(TAG_DISSIPATION_TICKS) : -1);
    }
    CompoundTag saved = tag.m_128469_(TAG_LIFECYCLE);
    // Restores the saved lifecycle when it has CreatedAt. Otherwise a lifecycle starts now with
    // zero formation ticks.
    if (saved.m_128425_("CreatedAt", 4)) {
      setLifecycle(new CloudLifecycle(
          saved.m_128454_("CreatedAt"), saved.m_128451_("FormationTicks"),
          saved.m_128425_("DismissedAt", 4) ? saved.m_128454_("DismissedAt") : -1L,
          saved.m_128451_("DissipationTicks")));
    } else {
      setLifecycle(CloudLifecycle.summon(this.m_9236_().m_46467_(), 0));
    }
    // Only the exact text "KILLED" restores KILLED. A missing or any other value gives DISCARDED.
    this.pendingRemoval = "KILLED".equals(tag.m_128461_("CloudRemovalReason"))
        ? RemovalReason.KILLED : RemovalReason.DISCARDED;
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    // The radius and tick overrides are written only when set, so on load their absence restores
    // the defaults.
    tag.m_128359_(TAG_TYPE_ID, getTypeId());
    float override = this.f_19804_.m_135370_(DATA_RADIUS);
    if (override > 0.0F) {
      tag.m_128347_(TAG_RADIUS, override);
    }
    if (this.formationTicksOverride >= 0) {
      tag.m_128405_(TAG_FORMATION_TICKS, this.formationTicksOverride);
    }
    if (this.dissipationTicksOverride >= 0) {
      tag.m_128405_(TAG_DISSIPATION_TICKS, this.dissipationTicksOverride);
    }
    tag.m_128365_(TAG_LIFECYCLE, this.f_19804_.m_135370_(DATA_LIFECYCLE).m_6426_());
    // name() writes the same text that the load step compares against.
    tag.m_128359_("CloudRemovalReason", this.pendingRemoval.name());
  }
}
