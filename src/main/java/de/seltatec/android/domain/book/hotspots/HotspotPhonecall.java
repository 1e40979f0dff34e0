/*
 * Phone-call hotspot that stores the number attribute, read after the base parse, and reports it
 * as the statistic label under a fixed category.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;

import java.io.Serializable;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * Phonecall hotspot. Denotes a telephone number in interactive content.
 * 
 */
public class HotspotPhonecall extends Hotspot implements Serializable,
		Cloneable
{
	private String	number;

	public HotspotPhonecall (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
		// The number is kept exactly as written in the attribute, with no formatting or
		// validation.
		number = node.getAttributes ().getNamedItem ("number")
				.getNodeValue ();
	}

	@Override
	public Integer getIcon ()
	{
		return icon != null ? icon : R.drawable.icon_hotspot_phonecall;
	}

	public String getNumber ()
	{
		return number;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "Telefonanruf";
	}

	@Override
	public String getStatisticLabel ()
	{
		return number;
	}

	public void setNumber (String number)
	{
		this.number = number;
	}

	/**
	 * Object.clone copies every field, including the number string, into the new instance.
	 */
	@Override
	public HotspotPhonecall clone ()
	{
		try
		{
			return (HotspotPhonecall) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
