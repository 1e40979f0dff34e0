/*
 * Holds view state for one displayed page, kept as a plain object rather than in Realm: its index,
 * printed page label, active search text and three hotspot lists. Every field starts non-null, and
 * contentInitialized stays false until a caller sets it.
 */
package de.seltatec.android.domain.book;

import de.seltatec.android.domain.book.hotspots.Hotspot;
import de.seltatec.android.domain.book.hotspots.HotspotArticle;
import de.seltatec.android.domain.book.hotspots.HotspotSearchHighlight;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class BookPage {

    @Getter @Setter
    int pageIndex = 0;
    @Getter @Setter
    String pageNumberPrint = "";
    @Getter @Setter
    String searchtext = "";

    @Getter @Setter
    List<Hotspot> hotspots = new ArrayList<>();
    @Getter @Setter
    List<HotspotArticle> hotspotsArticles = new ArrayList<>();
    @Getter @Setter
    List<HotspotSearchHighlight> hotspotsSearchHighlights = new ArrayList<>();

    @Getter @Setter
    boolean contentInitialized = false;

    public BookPage() {
    }
}
