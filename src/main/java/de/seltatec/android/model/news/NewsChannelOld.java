/*
 * Holds a private list of News items, created empty.
 */
package de.seltatec.android.model.news;

import java.util.ArrayList;

public class NewsChannelOld {
    private ArrayList<News> news = new ArrayList<News>();
}
