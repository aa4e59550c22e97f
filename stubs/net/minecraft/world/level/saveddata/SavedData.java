// Stand-in for Minecraft's SavedData: world data kept in the level's data storage for the server's life.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty: the data stays in memory, so there is nothing to save. */
    public void m_77762_() {
    }
}
