// Stand-in for Minecraft's Player: food, messages and the tick with the loaders' hooks around it.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import standin.GameEvents;

public abstract class Player extends LivingEntity {
    protected FoodData foodData = new FoodData();
    private final String name;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float amount) {
        foodData.addExhaustion(amount);
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    /** The player uses an entity, unless a loader's listener cancels it (entities have no use actions here). */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return GameEvents.result(l -> l.useEntity(this, level(), hand, entity, null));
    }

    /** The player attacks an entity, unless a loader's listener cancels it. */
    public void attack(Entity target) {
        if (GameEvents.result(l -> l.attackEntity(this, level(), InteractionHand.MAIN_HAND, target, null)) != InteractionResult.PASS) {
            return;
        }
        // the damage dealt is the engine's
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** A player's tick: the loaders' pre hook, the tick itself with food, and the post hook. */
    @Override
    public void tick() {
        GameEvents.fire(l -> l.playerTick(this, false));
        super.tick();
        foodData.tick(this);
        GameEvents.fire(l -> l.playerTick(this, true));
    }
}
