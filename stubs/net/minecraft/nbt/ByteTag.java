// Stand-in for Minecraft's ByteTag: an NBT byte value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /**
     * Always a new tag here; Minecraft returns its shared ZERO or ONE tag.
     */
    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override public byte getId() { return 1; }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "b"; }
}
