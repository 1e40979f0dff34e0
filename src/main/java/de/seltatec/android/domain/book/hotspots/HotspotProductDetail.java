/*
 * Deprecated product-detail hotspot that reads nothing from the node beyond the base Hotspot and
 * holds a Product supplied from outside; it reports null for both statistics values.
 */
package de.seltatec.android.domain.book.hotspots;

import de.seltatec.android.model.product.Product;

import java.io.Serializable;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * Product detail hotspot. Denotes a Product in interactive content.
 * 
 */
@Deprecated
public class HotspotProductDetail extends Hotspot implements Serializable,
		Cloneable
{
	private Product	product;

	public HotspotProductDetail (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
		// Starts with an empty Product, so getProduct does not return null unless setProduct is
		// later given null.
		product = new Product ();
	}

	public Product getProduct ()
	{
		return product;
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

	public void setProduct (Product product)
	{
		this.product = product;
	}

	@Override
	public HotspotProductDetail clone ()
	{
		try
		{
			return (HotspotProductDetail) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
