// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a spawn; only passed through spawn events here.
package net.minecraft.world;

public class DifficultyInstance {
}
