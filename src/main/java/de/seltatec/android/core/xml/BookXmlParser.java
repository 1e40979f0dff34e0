/*
 * Reads a book's XML description into the given Book and saves its chapters with Realm. The
 * constructor indexes the supported hotspot type objects by a normalized type key. parseBook then
 * reads, in order, the page size, hotspot colors, table of contents, menu flags and page list, and
 * passes each page node to parseHotspots. parseHotspots builds hotspot models by reflection and
 * attaches them to the page. When the page counter differs from the number of page nodes,
 * parseBook skips hotspots, and parsePage later fills one page from a separate XML with a
 * /data/page element. parsePage looks pages up in book.getPages(), so parseBook must run first.
 */
package de.seltatec.android.core.xml;

import android.graphics.Color;
import android.util.Log;
import android.util.Size;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.domain.book.BookChapter;
import de.seltatec.android.domain.book.BookPage;
import de.seltatec.android.domain.book.BookSection;
import de.seltatec.android.domain.book.BookVolume;
import de.seltatec.android.domain.book.hotspots.Hotspot;
import de.seltatec.android.domain.book.hotspots.HotspotArticle;
import de.seltatec.android.domain.book.hotspots.HotspotMediaImage;
import de.seltatec.android.domain.book.hotspots.Position;

import io.realm.Realm;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import androidx.core.graphics.ColorUtils;

import org.apache.commons.lang3.StringUtils;

public class BookXmlParser {
    /**
     * Package name of Hotspot, so each ModelClass value is resolved as a simple class name in that
     * package; a ModelClass of "HotspotMediaImage" resolves to the HotspotMediaImage class
     * imported above.
     */
    private static final String hotspotClassPrefix = StringUtils.substringBeforeLast(Hotspot.class.getName(), ".");
    /**
     * Both parseBook and parsePage build a DOM from this same stream.
     */
    private final InputStream inputStream;

    private Book book;

    /**
     * Replaced by each parse call; XPath queries in parseBook run against it.
     */
    private Document document;
    private XPath xPath;

    /**
     * Keyed by HotspotType upper-cased with '-' and '_' removed, e.g. "media_image" becomes
     * "MEDIAIMAGE", the same form parseHotspots builds from the type and subtype attributes.
     */
    private Map<String, JSONObject> hotspotObjectsByType = new HashMap<>();

    /**
     * Maps the src path of a page overlay to an icon id; overlays whose src is not listed leave
     * the hotspot's icon as it was.
     */
    private static Map<String, Integer> iconResourceByAsset = new HashMap<>();

    static {
        iconResourceByAsset.put("assets/icons/icon_link_extern.svg", R.drawable.icon_hotspot_link_external);
        iconResourceByAsset.put("assets/icons/icon_mail.svg", R.drawable.icon_hotspot_mail);
        iconResourceByAsset.put("assets/icons/icon_file.svg", R.drawable.icon_hotspot_file);
        iconResourceByAsset.put("assets/icons/icon_link_intern.svg", R.drawable.icon_hotspot_link_internal);
        iconResourceByAsset.put("assets/icons/icon_info_popup.svg", R.drawable.icon_hotspot_info_popup);
        iconResourceByAsset.put("assets/icons/icon_slideshow.svg", R.drawable.icon_hotspot_slideshow);
        iconResourceByAsset.put("assets/icons/icon_video.svg", R.drawable.icon_hotspot_video_player);
        iconResourceByAsset.put("assets/icons/icon_audio.svg", R.drawable.icon_hotspot_audio_player);
        iconResourceByAsset.put("assets/icons/icon_cart.svg", R.drawable.icon_hotspot_cart);
        iconResourceByAsset.put("assets/icons/icon_article.svg", R.drawable.icon_hotspot_article);
        iconResourceByAsset.put("assets/icons/icon_phonecall.svg", R.drawable.icon_hotspot_phonecall);
    }


    /**
     * Stores the target book and stream; nothing is parsed until parseBook or parsePage is called.
     */
    public BookXmlParser(Book book, InputStream inputStream, JSONArray supportedHotspotTypes) {
        this.book = book;
        this.inputStream = inputStream;

        // index supported hotspot types for convenient access
        try {
            for (int i = 0; i < supportedHotspotTypes.length(); i++) {
                // Each entry must be a JSONObject with a HotspotType string; a failing entry ends
                // the loop, keeping only the entries indexed before it.
                JSONObject supportedHotspotType = (JSONObject) supportedHotspotTypes.get(i);

                // A later entry with the same normalized key replaces the earlier one.
                String packageType = supportedHotspotType.getString("HotspotType").toUpperCase().replace("-", "").replace("_", "");
                hotspotObjectsByType.put(packageType, supportedHotspotType);
            }
        } catch (Exception e) {
            // If indexing fails before any entry, the map stays empty and parseHotspots skips
            // every hotspot as unsupported.
            Log.e("SELTATEC", "could not parse supported hotspot types");
        }

        xPath = XPathFactory.newInstance().newXPath();
    }

    /**
     * Replaces all volumes of the book with one volume "<bookId>-0" holding one section
     * "<bookId>-0-0", both with empty titles; for a book id "b1" the top-level chapters become
     * "b1-0-0-0", "b1-0-0-1" and so on. The Realm argument is not used here.
     */
    private BookSection createDefaultSection(Realm realm) {
        book.getVolumes().clear();

        BookVolume volume = new BookVolume();
        volume.setId(book.getId() + "-0");
        volume.setTitle("");
        volume.setPrice(0L);

        BookSection section = new BookSection();
        section.setId(book.getId() + "-0-0");
        section.setTitle("");

        volume.getSections().add(section);
        book.getVolumes().add(volume);

        return section;
    }

    /**
     * Builds a chapter and, depth first, all its nested node children. The id is the parent's id,
     * or the section's id at top level, plus "-" and the sibling index, so the second child of
     * "b1-0-0-3" is "b1-0-0-3-1". Nested calls pass a null section, so only top-level chapters are
     * listed in the section and nested ones are reachable only through their parent.
     */
    private void parseChapter(Realm realm, Node node, BookSection section, BookChapter parent, int index) throws XPathExpressionException {
        BookChapter chapter = new BookChapter();
        chapter.setId((parent == null ? section.getId() : parent.getId()) + "-" + index);
        chapter.setSection(section);
        chapter.setParent(parent);
        // The title attribute is required; a missing one throws a NullPointerException that ends
        // parseBook in its catch block. Runs of whitespace are collapsed to single spaces.
        chapter.setTitle(StringUtils.normalizeSpace(node.getAttributes().getNamedItem("title").getNodeValue()));

        Node pdfAttribute = node.getAttributes().getNamedItem("pdf");
        // An empty pdf or epub attribute is treated like a missing one and leaves the target
        // unset.
        if (pdfAttribute != null && StringUtils.isNotEmpty(pdfAttribute.getNodeValue())) {
            chapter.setTarget(pdfAttribute.getNodeValue());
        }

        Node epubAttribute = node.getAttributes().getNamedItem("epub");
        if (epubAttribute != null && StringUtils.isNotEmpty(epubAttribute.getNodeValue())) {
            chapter.setTargetEpub(epubAttribute.getNodeValue());
        }

        if (parent != null) {
            parent.getSubchapters().add(chapter);
        }

        if (section != null) {
            section.getChapters().add(chapter);
        }

        // The relative path selects only direct node children, so each level of the tree is
        // handled by its own recursive call.
        NodeList nodes = (NodeList) xPath.evaluate("node", node, XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++) {
            parseChapter(realm, nodes.item(i), null, chapter, i);
        }

        // Saved after the recursion so the subchapter list is complete when this chapter is
        // written.
        realm.copyToRealmOrUpdate(chapter);
    }

    /**
     * Reads the hotspots and overlays under one page node into the page. Unsupported types and
     * hotspots whose construction fails are skipped. A missing type attribute, or a missing coords
     * or src on a matched overlay, throws past the XPath catch block to the caller.
     */
    private void parseHotspots(Node pageNode, BookPage page) {
        List<Hotspot> hotspots = new ArrayList<>();
        List<HotspotArticle> hotspotsArticles = new ArrayList<>();

        int pageIndex = page.getPageIndex();
        // Hotspot constructors receive the 1-based page number, so page index 0 becomes 1.
        int realPageIndex = pageIndex + 1;

        try {
            // articles and all other hotspots are numbered separately
            int hotspotIndex = 0;
            int articleIndex = 0;
            NodeList hotspotNodes = (NodeList) xPath.evaluate("hotspots/hotspot", pageNode, XPathConstants.NODESET);
            for (int j = 0; j < hotspotNodes.getLength(); j++) {
                Node hotspotNode = hotspotNodes.item(j);

                // The type is normalized like the keys in hotspotObjectsByType, so "info-popup"
                // becomes "INFOPOPUP".
                String type = hotspotNode.getAttributes().getNamedItem("type").getNodeValue().toUpperCase();
                type = type.replaceAll("-", "").replaceAll("_", "");

                Node subtypeAttribute = hotspotNode.getAttributes().getNamedItem("subtype");
                if (subtypeAttribute != null) {
                    // The subtype is appended without a separator; type "media" with subtype
                    // "image" looks up "MEDIAIMAGE".
                    type += subtypeAttribute.getNodeValue().toUpperCase().replaceAll("-", "").replaceAll("_", "");
                }

                JSONObject supportedHotspotType = hotspotObjectsByType.get(type);
                if (supportedHotspotType == null) {
                    Log.i("SELTATEC", "skipping unsupported hotspot type: " + type);
                    continue;
                }

                try {
                    // Articles are built directly and need no ModelClass, but ARTICLE must still
                    // be present among the supported types, or the check above skips them.
                    if (type.equals("ARTICLE")) {
                        hotspotsArticles.add(new HotspotArticle(hotspotNode, realPageIndex, articleIndex));
                        articleIndex++;
                    } else {
                        // Needs a public constructor taking (Node, int, int); getConstructor does
                        // not find non-public ones.
                        Class<?> hotspotClass = Class.forName(hotspotClassPrefix + "." + supportedHotspotType.getString("ModelClass"));
                        hotspots.add((Hotspot) hotspotClass.getConstructor(Node.class, int.class, int.class).newInstance(hotspotNode, realPageIndex, hotspotIndex));
                        // The index advances only after a successful construction, so a failed
                        // hotspot does not leave a gap in the numbering.
                        hotspotIndex++;
                    }
                } catch (Exception e) {
                    Log.i("SELTATEC", "could not init hotspot of type: " + type + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // media images should always be first, followed by all other hotspots
            page.setHotspots(new ArrayList<>());
            // Each group keeps its order from the XML.
            for (Hotspot hotspot : hotspots.stream().filter(HotspotMediaImage.class::isInstance).collect(Collectors.toList())) {
                page.getHotspots().add(hotspot);
            }
            for (Hotspot hotspot : hotspots.stream().filter(hs -> hs.getClass() != HotspotMediaImage.class).collect(Collectors.toList())) {
                page.getHotspots().add(hotspot);
            }
            // Articles are kept in their own list and never appear in the page's hotspot list.
            page.setHotspotsArticles(hotspotsArticles);

            // Overlays are matched for both ordinary hotspots and articles.
            List<Hotspot> allHotspots = new ArrayList<>();
            allHotspots.addAll(hotspots);
            allHotspots.addAll(hotspotsArticles);

            for (Hotspot hotspot : allHotspots) {
                // Hotspot Overlays
                String hotspotId = hotspot.getId();
                // Hotspots without a non-blank id cannot be matched to an overlay and keep their
                // default icon and position.
                if (!StringUtils.isNotBlank(hotspotId)) {
                    continue;
                }

                // Selects the first overlay whose hotspotid attribute equals this id; with no
                // match the result is null and the hotspot is left unchanged.
                Object hotspotOverlayNodeObject = xPath.evaluate("overlays/overlay[@hotspotid='" + hotspotId + "']", pageNode, XPathConstants.NODE);
                if (hotspotOverlayNodeObject != null) {
                    Node hotspotOverlayNode = (Node) hotspotOverlayNodeObject;
                    String coords = hotspotOverlayNode.getAttributes().getNamedItem("coords").getNodeValue();
                    // The raw coords string is handed to Position, which does the parsing.
                    hotspot.setIconPosition(new Position(coords));

                    String iconSrc = hotspotOverlayNode.getAttributes().getNamedItem("src").getNodeValue();
                    if (iconResourceByAsset.containsKey(iconSrc)) {
                        hotspot.setIcon(iconResourceByAsset.get(iconSrc));
                    }
                }
            }
            // Reached only when no XPath error occurred, so a failed page keeps the false flag set
            // by parseBook.
            page.setContentInitialized(true);
        } catch (XPathExpressionException e) {
            Log.e("SELTATEC", "could not parse page xml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Parses the whole book XML into the book. Any exception is logged and ends parsing, leaving
     * the book with whatever was set before the failure. Chapters are written with
     * copyToRealmOrUpdate and old default-id rows are deleted, which in Realm needs an open write
     * transaction on the given instance.
     */
    public void parseBook(Realm realm) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // A character stream is passed, so the content is always decoded as UTF-8 whatever the
            // XML declaration says.
            document = documentBuilder.parse(new InputSource(new InputStreamReader(inputStream, "UTF-8")));

            // Get root node < book >
            Element root = document.getDocumentElement();

            // ############################################
            // BOOK
            // ###########################################
            NodeList resolutionNodes = (NodeList) xPath.evaluate("/book/resolutions/resolution[@scale='1.0']", document, XPathConstants.NODESET);
            // A resolution with scale exactly '1.0' is required; without one, item(0) returns null
            // and the next line throws into the catch block.
            Node resolutionNode = resolutionNodes.item(0);
            NamedNodeMap resolutionAttributes = resolutionNode.getAttributes();
            // The fraction is cut off, not rounded: "768.9" gives 768, and "1024" without a dot
            // stays 1024.
            int width = Integer.parseInt(StringUtils.substringBefore(resolutionAttributes.getNamedItem("width").getNodeValue(), "."));
            int height = Integer.parseInt(StringUtils.substringBefore(resolutionAttributes.getNamedItem("height").getNodeValue(), "."));

            book.setSizePages(new Size(width, height));

            // Hotspots
            Object hotspotsNodeObject = xPath.evaluate("/book/basics/hotspots[1]", document, XPathConstants.NODE);
            // The hotspots element is optional; without it no hotspot color or visibility is set.
            if (hotspotsNodeObject != null) {
                Node hotspotsNode = (Node) hotspotsNodeObject;

                Node bgColorAttribute = hotspotsNode.getAttributes().getNamedItem("bgcolor");
                Node bgAlphaAttribute = hotspotsNode.getAttributes().getNamedItem("bgalpha");
                Node bgReadonlyColorAttribute = hotspotsNode.getAttributes().getNamedItem("bgrocolor");
                Node bgReadonlyAlphaAttribute = hotspotsNode.getAttributes().getNamedItem("bgroalpha");
                if (bgColorAttribute != null && bgAlphaAttribute != null) {
                    String bgColor = bgColorAttribute.getNodeValue();
                    String bgAlpha = bgAlphaAttribute.getNodeValue();
                    // Only the exact string "0" counts as fully transparent. Then, if read-only
                    // colors are given, hotspots start hidden and the read-only color is used;
                    // otherwise the normal color is used and hotspots start visible.
                    if (bgAlpha.equals("0") && bgReadonlyColorAttribute != null && bgReadonlyAlphaAttribute != null) {
                        String bgReadonlyColor = bgReadonlyColorAttribute.getNodeValue();
                        String bgReadonlyAlpha = bgReadonlyAlphaAttribute.getNodeValue();
                        book.setHotspotsInitiallyVisible(false);
                        // Colors are hex without '#', and alpha is a percentage scaled to 0..255
                        // and truncated, so "50" gives (int) 127.5 = 127.
                        int hotspotBackgroundColor = ColorUtils.setAlphaComponent(Color.parseColor("#" + bgReadonlyColor), (int) (Float.parseFloat(bgReadonlyAlpha) * 255 / 100));
                        book.setHotspotBackgroundColor(hotspotBackgroundColor);
                    } else {
                        book.setHotspotsInitiallyVisible(true);
                        // Here the scaled alpha is rounded instead, so "50" gives 128 and "100"
                        // gives 255.
                        int hotspotBackgroundColor = ColorUtils.setAlphaComponent(Color.parseColor("#" + bgColor), Math.round(Float.parseFloat(bgAlpha) * 255 / 100));
                        book.setHotspotBackgroundColor(hotspotBackgroundColor);
                    }
                }

                Node frameColorAttribute = hotspotsNode.getAttributes().getNamedItem("framecolor");
                Node frameAlphaAttribute = hotspotsNode.getAttributes().getNamedItem("framealpha");
                if (frameColorAttribute != null && frameAlphaAttribute != null) {
                    String frameColor = frameColorAttribute.getNodeValue();
                    String frameAlpha = frameAlphaAttribute.getNodeValue();
                    // Same percentage scaling with truncation as above; the frame, icon border and
                    // icon fill colors below each need both their color and alpha attributes.
                    int hotspotFrameColor = ColorUtils.setAlphaComponent(Color.parseColor("#" + frameColor), (int) (Float.parseFloat(frameAlpha) * 255 / 100));
                    book.setHotspotFrameColor(hotspotFrameColor);
                }

                Node iconFgColorAttribute = hotspotsNode.getAttributes().getNamedItem("iconfgcolor");
                Node iconFgAlphaAttribute = hotspotsNode.getAttributes().getNamedItem("iconfgalpha");
                if (iconFgColorAttribute != null && iconFgAlphaAttribute != null) {
                    String iconFgColor = iconFgColorAttribute.getNodeValue();
                    String iconFgAlpha = iconFgAlphaAttribute.getNodeValue();
                    int hotspotIconPrimaryColor = ColorUtils.setAlphaComponent(Color.parseColor("#" + iconFgColor), (int) (Float.parseFloat(iconFgAlpha) * 255 / 100));
                    book.setHotspotIconsPrimaryColor(hotspotIconPrimaryColor);
                }

                Node iconBorderColorAttribute = hotspotsNode.getAttributes().getNamedItem("iconbordercolor");
                Node iconBorderAlphaAttribute = hotspotsNode.getAttributes().getNamedItem("iconborderalpha");
                if (iconBorderColorAttribute != null && iconBorderAlphaAttribute != null) {
                    String iconBorderColor = iconBorderColorAttribute.getNodeValue();
                    String iconBorderAlpha = iconBorderAlphaAttribute.getNodeValue();
                    int hotspotIconBorderColor = ColorUtils.setAlphaComponent(Color.parseColor("#" + iconBorderColor), (int) (Float.parseFloat(iconBorderAlpha) * 255 / 100));
                    book.setHotspotIconsBorderColor(hotspotIconBorderColor);
                }

                Node iconBgColorAttribute = hotspotsNode.getAttributes().getNamedItem("iconbgcolor");
                Node iconBgAlphaAttribute = hotspotsNode.getAttributes().getNamedItem("iconbgalpha");
                if (iconBgColorAttribute != null && iconBgAlphaAttribute != null) {
                    String iconBgColor = iconBgColorAttribute.getNodeValue();
                    String iconBgAlpha = iconBgAlphaAttribute.getNodeValue();
                    int hotspotIconBgColor = ColorUtils.setAlphaComponent(Color.parseColor("#" + iconBgColor), (int) (Float.parseFloat(iconBgAlpha) * 255 / 100));
                    book.setHotspotIconsFillColor(hotspotIconBgColor);
                }
            }

            // ########################################
            // TOC
            // ########################################

            // make sure the book's table of contents is emptied before start parsing (ids as in createDefaultSection)
            book.getVolumes().clear();
            // Deletes the stored volume, section and chapters that use the ids from
            // createDefaultSection; the "-0-0-" prefix also matches nested chapter ids such as
            // "b1-0-0-3-1".
            realm.where(BookVolume.class).equalTo("id", book.getId() + "-0").findAll().deleteAllFromRealm();
            realm.where(BookSection.class).equalTo("id", book.getId() + "-0-0").findAll().deleteAllFromRealm();
            realm.where(BookChapter.class).beginsWith("id", book.getId() + "-0-0-").findAll().deleteAllFromRealm();

            NodeList tocNodes = (NodeList) xPath.evaluate("/book/toc/node", document, XPathConstants.NODESET);
            // Each top-level TOC node becomes a chapter of the single default section, indexed in
            // document order.
            if (tocNodes.getLength() > 0) {
                BookSection section = createDefaultSection(realm);

                for (int i = 0; i < tocNodes.getLength(); i++) {
                    Node tocNode = tocNodes.item(i);
                    parseChapter(realm, tocNode, section, null, i);
                }
            }

            // With no TOC nodes, chapters come from the flat submenu entries instead. The title is
            // the entry's text, and the target attribute is required.
            if (book.getVolumes().size() == 0) {
                BookSection section = createDefaultSection(realm);
                NodeList subMenuEntries = (NodeList) xPath.evaluate("/book/menus/chapters/submenu/entry", document, XPathConstants.NODESET);
                for (int i = 0; i < subMenuEntries.getLength(); i++) {
                    Node subMenuEntryNode = subMenuEntries.item(i);

                    BookChapter chapter = new BookChapter();
                    chapter.setId(book.getId() + "-0-0-" + i); // keep in sync with createDefaultSection
                    chapter.setSection(section);
                    chapter.setTitle(StringUtils.normalizeSpace(subMenuEntryNode.getTextContent()));
                    chapter.setTarget(subMenuEntryNode.getAttributes().getNamedItem("target").getNodeValue());
                    section.getChapters().add(chapter);
                    realm.copyToRealmOrUpdate(chapter);
                }
            }

            // ###########################################
            // MENU INFO
            // ###########################################
            Object printNode = xPath.evaluate("/book/menus/print", document, XPathConstants.NODE);
            // Enabled only if the element exists and its active attribute is exactly "true"; an
            // element without active throws into the catch block.
            book.setPrintingEnabled(printNode != null && ((Node) printNode).getAttributes().getNamedItem("active").getNodeValue().equals("true"));

            Object downloadsNode = xPath.evaluate("/book/menus/downloads", document, XPathConstants.NODE);
            book.setDownloadsEnabled(downloadsNode != null && ((Node) downloadsNode).getAttributes().getNamedItem("active").getNodeValue().equals("true"));

            Object socialNode = xPath.evaluate("/book/functions/social", document, XPathConstants.NODE);
            book.setSharingEnabled(socialNode != null && ((Node) socialNode).getAttributes().getNamedItem("active").getNodeValue().equals("true"));

            // ###########################################
            // PAGES
            // ###########################################
            String pageCounter = root.getElementsByTagName("pages").item(0).getAttributes().getNamedItem("pagecounter").getNodeValue();
            // A non-numeric page counter throws NumberFormatException, which stops parsing before
            // any page is added.
            int pages = Integer.parseInt(pageCounter);

            NodeList pageNodes = (NodeList) xPath.evaluate("/book/pages/page", document, XPathConstants.NODESET);
            // A page counter of 100 with 50 page nodes enables splitting, which defers hotspot
            // parsing to parsePage.
            book.setPageSplittingEnabled(pages != pageNodes.getLength());

            book.getPages().clear();

            // ###########################################
            // PAGE NUMBERS
            // ###########################################
            Node pageNumberNode = (Node) xPath.evaluate("/book/basics/pagenumbers", document, XPathConstants.NODE);
            // The pagenumbers element is required. Its text is split on commas without trimming,
            // so "i, ii,1" yields "i", " ii" and "1".
            book.setPageNumbersPrint(pageNumberNode.getTextContent().split(","));

            //LOADING BOOK PAGES AND HOTSPOTS
            for (int p = 0; p < pages; p++) {
                BookPage page = new BookPage();
                page.setPageIndex(p);

                // Pages beyond the list of printed numbers get an empty label.
                if (p < book.getPageNumbersPrint().length) {
                    page.setPageNumberPrint(book.getPageNumbersPrint()[p]);
                } else {
                    page.setPageNumberPrint("");
                }

                // Remains false until parseHotspots finishes the page.
                page.setContentInitialized(false);

                book.getPages().add(page);

                if (!book.isPageSplittingEnabled()) {
                    // XPath positions start at 1, so page index p maps to page[p + 1].
                    Node pageNode = (Node) xPath.evaluate("/book/pages/page[" + (p + 1) + "]", document, XPathConstants.NODE);
                    parseHotspots(pageNode, page);
                }
            }
        } catch (Exception e) {
            Log.e("SELTATEC", "could not parse book xml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void parsePage(int pageIndex) {
        // Needs parseBook to have created the pages; an index outside the list throws here,
        // outside the try block.
        BookPage page = book.getPages().get(pageIndex);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Expects a separate XML for one page with a data root element, and replaces the
            // shared document.
            document = documentBuilder.parse(new InputSource(new InputStreamReader(inputStream, "UTF-8")));

            Node pageNode = (Node) xPath.evaluate("/data/page", document, XPathConstants.NODE);

            // Overwrites this page's hotspots and article hotspots, and marks it initialized on
            // success.
            parseHotspots(pageNode, page);
        } catch (Exception e) {
            Log.e("SELTATEC", "could not parse page xml: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
