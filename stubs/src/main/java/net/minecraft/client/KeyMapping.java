// Stand-in for Minecraft: a named key binding.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, int key) {
        this.name = name;
        this.key = key;
    }

    /** matches */
    public boolean m_90832_(int keyCode, int scanCode) { return keyCode == key; }

    public String getName() { return name; }
}
