// Stand-in for Minecraft's ZombieModel: the humanoid model of zombies (its arms-forward pose is the
// engine's animation).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

/**
 * Extends HumanoidModel directly; the game's goes through AbstractZombieModel.
 */
public class ZombieModel<T extends Zombie> extends HumanoidModel<T> {
    public ZombieModel(ModelPart root) {
        super(root);
    }
}
