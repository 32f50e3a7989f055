/*
 * Implements O000000o of FlatTypeAdapter by returning the given object itself.
 */
package me.drakeet.multitype;

import androidx.annotation.NonNull;

public abstract class FlatTypeClassAdapter implements FlatTypeAdapter {
    @Override
    @NonNull
    public Object O000000o(@NonNull Object obj) {
        return obj;
    }
}
