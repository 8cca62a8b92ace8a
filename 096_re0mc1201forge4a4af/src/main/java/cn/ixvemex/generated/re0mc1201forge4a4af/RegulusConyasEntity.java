/*
 * Monster-based NPC implementing RegulusNpc, with fixed attributes and three basic goals; each
 * server tick it hands its behaviour to RegulusNpcBrain.tick. On spawn setup it is marked through
 * RegulusTags and given a display name when m_8077_ is false.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** 雷古勒斯·柯尼亚斯：不会因远离玩家而消失的 NPC，服务端行为交给 RegulusNpcBrain。 */
public class RegulusConyasEntity extends Monster implements RegulusNpc {
    public static final int WIFE_COUNT = 20;

    public RegulusConyasEntity(EntityType<? extends RegulusConyasEntity> type, Level level) {
        super(type, level);
        // This runs in the constructor, so it applies to every instance, whether spawned or
        // loaded.
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the Monster defaults and overrides six attributes, for example 80 for the
        // first and 0.3 for the fourth.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 50.0)
                .m_22268_(Attributes.f_22278_, 0.6);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence, so the priority-0 goal wins over looking at players
        // within 16 blocks (3) and random looking (4).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // The brain runs after the superclass step, on server-side ticks only.
        if (!this.m_9236_().m_5776_()) {
            RegulusNpcBrain.tick(this);
        }
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag tag) {
        // Superclass setup runs first, so the mark and the name apply to an initialised mob. Its
        // result is returned unchanged.
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnData, tag);
        RegulusTags.mark(this);
        if (!this.m_8077_()) {
            this.m_6593_(Component.m_237113_("雷古勒斯·柯尼亚斯"));
        }
        return result;
    }
}
