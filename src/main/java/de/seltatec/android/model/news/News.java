/*
 * Cloneable news item with no fields; NewsType tells RSS news from publication news.
 */
package de.seltatec.android.model.news;

public class News implements Cloneable {

    public enum NewsType {
        NewsTypeRss,
        NewsTypePublication
    }
}
