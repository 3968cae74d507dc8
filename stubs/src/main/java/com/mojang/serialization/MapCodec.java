// Stand-in for DataFixerUpper's MapCodec: here it only remembers how a block is rebuilt from its properties.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<?, A> factory;

    private MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    /**
     * Keeps the factory only; DataFixerUpper's MapCodec also encodes and decodes.
     */
    public static <P, A> MapCodec<A> of(Function<P, A> factory) {
        return new MapCodec<>(factory);
    }
}
