/*
 * Image media hotspot: the base Hotspot reads the node, then the tooltip is blanked and the text
 * of the first listed file is stored as the media path. Statistics category and label are both
 * empty strings.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;

import java.io.Serializable;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class HotspotMediaImage extends Hotspot implements Serializable,
		Cloneable
{
	private String	mediaPath;

	public HotspotMediaImage (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
		tooltipText = "";
		// Requires at least one files/file child; if XPath finds none it returns null and
		// getTextContent throws.
		mediaPath = ((Node) xPath.evaluate ("files/file[1]", node,
				XPathConstants.NODE)).getTextContent ();
	}

	@Override
	public Integer getIcon ()
	{
		// Without an explicitly set icon, the external-link drawable is used.
		return icon != null ? icon : R.drawable.icon_hotspot_link_external;
	}

	public String getMediaPath ()
	{
		return mediaPath;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "";
	}

	@Override
	public String getStatisticLabel ()
	{
		return "";
	}

	public void setMediaPath (String mediaPath)
	{
		this.mediaPath = mediaPath;
	}

	@Override
	public HotspotMediaImage clone ()
	{
		try
		{
			return (HotspotMediaImage) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
