/*
 * Keeps the world's chosen difficulty level, and whether a choice has been made, as saved data
 * under two tag keys. get loads the data under DATA_NAME, or creates a fresh instance that starts
 * at EASY with no choice made. setLevel always records a choice and marks the data for saving only
 * when something changed, and m_7176_ then writes the level id and the flag.
 */
package io.github.galsario.soulrisecore.difficulty;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class DifficultyState extends SavedData {
    private static final String DATA_NAME = "soulrise_difficulty";
    private static final String KEY_LEVEL = "Level";
    private static final String KEY_SELECTED = "Selected";

    private DifficultyLevel level = DifficultyLevel.EASY;
    private boolean selected;

    public static DifficultyState load(CompoundTag tag) {
        DifficultyState state = new DifficultyState();
        state.level = DifficultyLevel.parse(tag.m_128461_(KEY_LEVEL));
        // When the Selected key is absent, the presence of a Level key alone counts as a choice; a
        // tag with neither key loads unselected.
        state.selected = tag.m_128441_(KEY_SELECTED) ? tag.m_128471_(KEY_SELECTED) : tag.m_128441_(KEY_LEVEL);
        return state;
    }

    public static DifficultyState get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(DifficultyState::load, DifficultyState::new, DATA_NAME);
    }

    public DifficultyLevel level() {
        return level;
    }

    public boolean selected() {
        return selected;
    }

    public void setLevel(DifficultyLevel level) {
        // Choosing the level already stored still counts as a change while selected is false, so
        // the first choice is always persisted; m_77762_ is called only when changed is true.
        boolean changed = this.level != level || !this.selected;
        this.level = level;
        this.selected = true;
        if (changed) m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_(KEY_LEVEL, level.id());
        tag.m_128379_(KEY_SELECTED, selected);
        return tag;
    }
}
