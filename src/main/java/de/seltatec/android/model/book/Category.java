/*
 * Class marked Listable that adds no fields or behaviour.
 */
package de.seltatec.android.model.book;

import de.seltatec.android.model.helper.Listable;

public class Category implements Listable {
}
