/*
 * ToC entry with no fields. clone returns a shallow copy. It rethrows CloneNotSupportedException
 * unchecked, but Cloneable rules that out.
 */
package de.seltatec.android.model.book;

import java.io.Serializable;

public class ToCEntry implements Serializable, Cloneable {
    @Override
    public ToCEntry clone() {
        try {
            return (ToCEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
