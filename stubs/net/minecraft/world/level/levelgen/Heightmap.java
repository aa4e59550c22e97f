// Stand-in for Minecraft's Heightmap: only its types, each saying which block states count as the surface.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        OCEAN_FLOOR_WG(BlockState::m_280296_);

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> m_64299_() { return opaque; }
    }
}
