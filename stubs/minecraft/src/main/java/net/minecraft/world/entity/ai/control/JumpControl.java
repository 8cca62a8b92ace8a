// Stand-in for Minecraft's JumpControl: a mob's wish to jump on its next move (the jump is the engine's).
package net.minecraft.world.entity.ai.control;

public class JumpControl {
    private boolean jump;

    public void jump() {
        this.jump = true;
    }
}
