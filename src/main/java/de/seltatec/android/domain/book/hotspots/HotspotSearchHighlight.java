/*
 * Search-result highlight hotspot that adds no state to the base Hotspot and reports null for both
 * statistics category and label.
 */
package de.seltatec.android.domain.book.hotspots;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class HotspotSearchHighlight extends Hotspot
{
	public HotspotSearchHighlight (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
	}

	@Override
	public String getStatisticCategory ()
	{
		return null;
	}

	@Override
	public String getStatisticLabel ()
	{
		return null;
	}
}
