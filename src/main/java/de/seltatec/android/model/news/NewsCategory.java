/*
 * News category class that declares no fields or methods.
 */
package de.seltatec.android.model.news;

public class NewsCategory {
}
