/*
 * Implements O00000Oo of FlatTypeAdapter by returning the object's runtime class.
 */
package me.drakeet.multitype;

import androidx.annotation.NonNull;

public abstract class FlatTypeItemAdapter implements FlatTypeAdapter {
    @Override
    @NonNull
    public Class O00000Oo(@NonNull Object obj) {
        return obj.getClass();
    }
}
