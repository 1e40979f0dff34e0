/*
 * Popup hotspot holding a headline, a body text and an optional image, all read from child
 * elements after the base parse. The headline also serves as the statistic label.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.model.resources.File;
import de.seltatec.android.model.resources.Image;

import java.io.Serializable;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

import org.apache.commons.lang3.StringUtils;

public class HotspotInfoPopup extends Hotspot implements Serializable, Cloneable
{
	private String	title;
	private String	text;
	private Image	image;

	public HotspotInfoPopup (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
		Object titleEval = xPath.evaluate ("headline[1]", node,
				XPathConstants.NODE);
		// The headline and text are kept verbatim, not whitespace-normalized like the tooltip
		// strings, and a missing or empty element becomes the empty string.
		String titleText = titleEval != null ? ((Node) titleEval).getTextContent ()
				: null;
		title = StringUtils.isNotEmpty (titleText) ? titleText : "";
		Object textEval = xPath.evaluate ("text[1]", node, XPathConstants.NODE);
		String infoText = textEval != null ? ((Node) textEval).getTextContent ()
				: null;
		text = StringUtils.isNotEmpty (infoText) ? infoText : "";
		Object imageEval = xPath.evaluate ("image[1]", node,
				XPathConstants.NODE);
		// image stays null when there is no image element or its src is empty, so callers of
		// getImage must handle null.
		if (imageEval != null)
		{
			String imageUrlString = ((Node) imageEval).getAttributes ()
					.getNamedItem ("src").getNodeValue ();
			if (StringUtils.isNotEmpty (imageUrlString))
			{
				image = new Image ();
				// An http or https prefix in any case marks the image online with a URL; anything
				// else marks it offline with a path.
				if (imageUrlString.toLowerCase ().startsWith ("http:")
						|| imageUrlString.toLowerCase ().startsWith ("https:"))
				{
					image.setLocation (File.Location.ONLINE);
					image.setUrl (imageUrlString);
				} else
				{
					image.setLocation (File.Location.OFFLINE);
					image.setPath (imageUrlString);
				}
			}
		}
	}

	@Override
	public Integer getIcon ()
	{
		return icon != null ? icon : R.drawable.icon_hotspot_info_popup;
	}

	public Image getImage ()
	{
		return image;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "PopUp";
	}

	@Override
	public String getStatisticLabel ()
	{
		return title;
	}

	public String getText ()
	{
		return text;
	}

	public String getTitle ()
	{
		return title;
	}

	public void setImage (Image image)
	{
		this.image = image;
	}

	public void setText (String text)
	{
		this.text = text;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	/**
	 * This is a shallow copy via Object.clone, so the copy shares the Image instance.
	 */
	@Override
	public HotspotInfoPopup clone ()
	{
		try
		{
			return (HotspotInfoPopup) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
