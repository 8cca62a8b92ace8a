// Stand-in for Minecraft's Raid: a raid on a village, by its id, and how it ended (the waves are the engine's).
package net.minecraft.world.entity.raid;

public class Raid {
    public enum Status { ONGOING, VICTORY, LOSS, STOPPED }

    private final int id;
    private Status status = Status.ONGOING;

    public Raid(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isStopped() {
        return status == Status.STOPPED;
    }

    public boolean isVictory() {
        return status == Status.VICTORY;
    }

    public boolean isLoss() {
        return status == Status.LOSS;
    }
}
