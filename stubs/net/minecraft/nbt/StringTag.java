// Stand-in for Minecraft's StringTag: an NBT string value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return data; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    /**
     * Always wraps the text in double quotes; Minecraft switches to single quotes when a double
     * quote comes before any single quote.
     */
    @Override public String toString() { return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
