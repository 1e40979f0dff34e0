/*
 * Internal page-jump hotspot: after the base Hotspot reads the node, the target page is parsed
 * from its page attribute and reported in statistics under a fixed category.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;

import java.io.Serializable;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class HotspotLinkInternal extends Hotspot implements Serializable,
		Cloneable
{
	private Integer	targetPageNumber;

	public HotspotLinkInternal (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
		String targetPageString = node.getAttributes ().getNamedItem ("page")
				.getNodeValue ();
		// Throws NumberFormatException unless the attribute is a decimal integer, so "12" becomes
		// 12 while "12a" fails.
		targetPageNumber = Integer.parseInt (targetPageString);
	}

	@Override
	public Integer getIcon ()
	{
		return icon != null ? icon : R.drawable.icon_hotspot_link_internal;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "Sprung zu anderer Seite";
	}

	@Override
	public String getStatisticLabel ()
	{
		// A null target, reachable through the setter, is reported as 0, so page 12 gives
		// "Zielseite: 12" and null gives "Zielseite: 0".
		return "Zielseite: "
				+ (targetPageNumber != null ? targetPageNumber : 0);
	}

	public Integer getTargetPageNumber ()
	{
		return targetPageNumber;
	}

	public void setTargetPageNumber (Integer targetPageNumber)
	{
		this.targetPageNumber = targetPageNumber;
	}

	@Override
	public HotspotLinkInternal clone ()
	{
		try
		{
			return (HotspotLinkInternal) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
