// Stand-in for Minecraft's BaseSpawner (monster spawner logic); only passed through spawn events here.
package net.minecraft.world.level;

public abstract class BaseSpawner {
}
