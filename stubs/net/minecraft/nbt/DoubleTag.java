// Stand-in for Minecraft's DoubleTag: an NBT double value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return 6; }
    /**
     * NumericTag.equals compares this with Double.equals, so 0.0 and -0.0 differ and NaN equals
     * NaN, unlike Minecraft's DoubleTag, which uses ==.
     */
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
