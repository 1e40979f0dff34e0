/*
 * Holds a news app component's data source and title; the data source can be read back, while the
 * title only has a setter here and starts as null.
 */
package de.seltatec.android.news;

import de.seltatec.android.core.AppComponent;
import de.seltatec.android.news.datasource.NewsDataSource;

public class AppComponentNews extends AppComponent {
    private NewsDataSource dataSource;
    private String title=null;

    public NewsDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(NewsDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
