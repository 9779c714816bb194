// Stand-in for Minecraft: a registry entry holder; get() gives the value, as Forge adds.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {
    /** value */
    T m_203334_();

    @Override default T get() { return m_203334_(); }

    record Reference<T>(T m_203334_) implements Holder<T> {
    }
}
