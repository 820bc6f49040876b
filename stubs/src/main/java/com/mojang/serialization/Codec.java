// Stand-in for DataFixerUpper's Codec: decodes a data file's JSON object into a value.
package com.mojang.serialization;

import com.google.gson.JsonObject;

public interface Codec<A> {
    /**
     * Decodes a JsonObject directly; DataFixerUpper's decode takes DynamicOps and returns a
     * DataResult.
     */
    A decode(JsonObject json);

    /** A codec that always gives the same value, whatever the JSON holds. */
    static <A> Codec<A> unit(A value) { return json -> value; }
}
