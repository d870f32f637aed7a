// Stand-in for DataFixerUpper's DynamicOps: the format a codec reads and writes; only JSON here.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
