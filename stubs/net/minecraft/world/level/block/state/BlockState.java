// Stand-in for Minecraft's BlockState: a named block state that is air, a fluid or solid.
package net.minecraft.world.level.block.state;

public class BlockState {
    public static final BlockState AIR = new BlockState("minecraft:air", false, true);
    public static final BlockState WATER = new BlockState("minecraft:water", false, false);
    public static final BlockState STONE = new BlockState("minecraft:stone", true, false);
    public static final BlockState BEDROCK = new BlockState("minecraft:bedrock", true, false);

    private final String name;
    private final boolean solid;
    private final boolean air;

    public BlockState(String name, boolean solid, boolean air) {
        this.name = name;
        this.solid = solid;
        this.air = air;
    }

    public boolean m_280296_() { return solid; }

    public boolean m_60795_() { return air; }

    @Override
    public String toString() { return "Block{" + name + "}"; }
}
