// Stand-in for Minecraft's LevelHeightAccessor: a level's vertical build range (overworld: -64 to 320).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int m_141928_() { return 384; }

    default int m_141937_() { return -64; }

    default int m_151558_() { return m_141937_() + m_141928_(); }
}
