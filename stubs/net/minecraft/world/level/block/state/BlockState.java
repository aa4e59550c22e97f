// Stand-in for Minecraft's BlockState: a named block state that is solid or not (air, a fluid).
package net.minecraft.world.level.block.state;

public class BlockState {
    public static final BlockState AIR = new BlockState("minecraft:air", false);
    public static final BlockState WATER = new BlockState("minecraft:water", false);
    public static final BlockState STONE = new BlockState("minecraft:stone", true);
    public static final BlockState BEDROCK = new BlockState("minecraft:bedrock", true);

    private final String name;
    private final boolean solid;

    public BlockState(String name, boolean solid) {
        this.name = name;
        this.solid = solid;
    }

    public boolean m_280296_() { return solid; }

    @Override
    public String toString() { return "Block{" + name + "}"; }
}
