/*
 * Builds an article hotspot from an XML node: the base Hotspot constructor runs first, then the
 * title comes from the first headline child and the EPUB location from the chapter attribute. The
 * location doubles as the statistics label under the fixed category "Artikel".
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;

import java.io.Serializable;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class HotspotArticle extends Hotspot implements Serializable,
		Cloneable
{
	private String	epubLocation;
	private String	title;

	public HotspotArticle (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
		// XPath NODE evaluation yields null when no headline child exists, so the title falls back
		// to an empty string rather than null.
		Object titleEval = xPath.evaluate ("headline[1]", node,
				XPathConstants.NODE);
		if (titleEval != null)
			title = ((Node) titleEval).getTextContent ();
		else
			title = "";
		// The node must carry a chapter attribute, or getNamedItem returns null and this chained
		// call throws.
		epubLocation = node.getAttributes ().getNamedItem ("chapter")
				.getNodeValue ();
	}

	public String getEpubLocation ()
	{
		return epubLocation;
	}

	@Override
	public Integer getIcon ()
	{
		return icon != null ? icon : R.drawable.icon_hotspot_article;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "Artikel";
	}

	@Override
	public String getStatisticLabel ()
	{
		return epubLocation;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setEpubLocation (String epubLocation)
	{
		this.epubLocation = epubLocation;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	@Override
	public HotspotArticle clone ()
	{
		try
		{
			return (HotspotArticle) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
