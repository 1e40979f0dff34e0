/*
 * Product link hotspot: all node parsing and behaviour come from HotspotLinkExternal, and only the
 * statistics category is replaced with "Produktlink".
 */
package de.seltatec.android.domain.book.hotspots;

import java.io.Serializable;

import org.w3c.dom.Node;

public class HotspotProductLink extends HotspotLinkExternal implements
		Serializable, Cloneable
{
	public HotspotProductLink (Node node, int pageNumber, int index)
			throws Exception
	{
		super (node, pageNumber, index);
	}

	@Override
	public String getStatisticCategory ()
	{
		return "Produktlink";
	}

	@Override
	public HotspotProductLink clone ()
	{
		return (HotspotProductLink) super.clone ();
	}
}
