/*
 * Keeps one saved boolean recording whether the Dead King has been beaten. get loads the data from
 * the level returned by server.m_129783_(), or creates it, under DATA_NAME, so every caller shares
 * the same instance. load reads the flag from a tag, and m_7176_ writes it back under the same
 * key.
 */
package io.github.galsario.soulrisecore.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DeadKingUndeadState extends SavedData {
    private static final String DATA_NAME = "soulrise_dead_king_undead";
    private static final String DEAD_KING_DEFEATED = "deadKingDefeated";

    private boolean deadKingDefeated;

    public static DeadKingUndeadState get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
            DeadKingUndeadState::load,
            DeadKingUndeadState::new,
            DATA_NAME
        );
    }

    private static DeadKingUndeadState load(CompoundTag tag) {
        DeadKingUndeadState state = new DeadKingUndeadState();
        state.deadKingDefeated = tag.m_128471_(DEAD_KING_DEFEATED);
        return state;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_(DEAD_KING_DEFEATED, this.deadKingDefeated);
        return tag;
    }

    public boolean deadKingDefeated() {
        return this.deadKingDefeated;
    }

    /**
     * Returns true only when the value actually changes, and only then calls m_77762_. Callers use
     * this result to run their one-time work, so setting an unchanged value does nothing and
     * returns false.
     */
    public boolean setDeadKingDefeated(boolean value) {
        if (this.deadKingDefeated == value) {
            return false;
        }
        this.deadKingDefeated = value;
        this.m_77762_();
        return true;
    }
}
