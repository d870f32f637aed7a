// Stand-in for DataFixerUpper's MapCodec: a type marker; values are kept as objects by the stand-in storage.
package com.mojang.serialization;

public interface MapCodec<T> {
}
