/*
 * Link hotspot whose target URL is chosen by the element's type attribute. The icon and statistic
 * category are then derived from the URL's prefix.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;

import java.io.Serializable;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

import org.apache.commons.lang3.StringUtils;

public class HotspotLinkExternal extends Hotspot implements Serializable,
		Cloneable
{
	private String	url;

	public HotspotLinkExternal (Node node, int pageNumber, int index)
			throws Exception
	{
		super (node, pageNumber, index);
		String typeString = node.getAttributes ().getNamedItem ("type")
				.getNodeValue ();
		// linkexternal and productlink take the url attribute directly; any type other than these
		// and jsfunction leaves url null without an error.
		if (typeString.equals ("linkexternal")
				|| typeString.equals ("productlink"))
		{
			url = node.getAttributes ().getNamedItem ("url").getNodeValue ();
			Object fileElementEval = xPath.evaluate ("files/file[1]", node,
					XPathConstants.NODE);
			// Only linkexternal falls back to the first file's name for an empty tooltip;
			// productlink never does.
			if (StringUtils.isEmpty (tooltipText)
					&& typeString.equals ("linkexternal")
					&& fileElementEval != null
					&& ((Node) fileElementEval).getAttributes ().getNamedItem ("name") != null)
			{
				String fileDescription = ((Node) fileElementEval).getAttributes ()
						.getNamedItem ("name")
						.getNodeValue ();
				if (StringUtils.isNotEmpty (fileDescription))
					tooltipText = fileDescription;
			}
		} else
			if (typeString.equals ("jsfunction"))
			{
				String function = node.getAttributes ().getNamedItem ("function")
						.getNodeValue ();
				// Any other function throws, so the caller can skip this hotspot.
				if (function.equals ("lvbOpenExternalProductDetail"))
				{
					String params = node.getAttributes ()
							.getNamedItem ("params").getNodeValue ();
					// The pipe is escaped because split takes a regex; params "123|abc" yields the
					// url "123".
					url = params.split ("\\|")[0];
				} else
					throw new Exception ("skipping unsupported javascript hotspot");
			}
	}

	@Override
	public Integer getIcon ()
	{
		if (icon != null)
			return icon;
		if (StringUtils.isNotEmpty (url) && url.startsWith ("mailto"))
			return R.drawable.icon_hotspot_mail;
		return R.drawable.icon_hotspot_link_external;
	}

	@Override
	public String getStatisticCategory ()
	{
		// The checks run in order: a mailto prefix (case-sensitive) gives mail, an http or https
		// prefix in any case gives web, and everything else, including a null url, is counted as a
		// file.
		if (StringUtils.isNotEmpty (url) && url.startsWith ("mailto"))
			return "Externer Link (mail)";
		if (StringUtils.isNotEmpty (url)
				&& (url.toLowerCase ().startsWith ("http:") || url
						.toLowerCase ().startsWith ("https:")))
			return "Externer Link (web)";
		return "Datei";
	}

	@Override
	public String getStatisticLabel ()
	{
		return url;
	}

	public String getUrl ()
	{
		return url;
	}

	public void setUrl (String url)
	{
		this.url = url;
	}

	@Override
	public HotspotLinkExternal clone ()
	{
		try
		{
			return (HotspotLinkExternal) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
