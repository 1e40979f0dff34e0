/*
 * Page model holding two lists, hotspots and hotspot articles. Both are created empty whenever a
 * Page is constructed.
 */
package de.seltatec.android.model.book;

import de.seltatec.android.domain.book.hotspots.Hotspot;
import de.seltatec.android.domain.book.hotspots.HotspotArticle;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private List<Hotspot> hotspots = new ArrayList<Hotspot>();
    private List<HotspotArticle> hotspotArticles = new ArrayList<HotspotArticle>();
}
