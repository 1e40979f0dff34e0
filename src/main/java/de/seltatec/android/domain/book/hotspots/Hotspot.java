/*
 * Abstract base for the clickable areas of a page. The constructor reads a DOM element with XPath
 * to fill in the bounds, the outline, the id and the two tooltip strings. Subclasses call it first
 * and then read their own parts of the element with the same xPath instance. Each subclass
 * supplies a statistic category and label, and overrides the fallback icon. The outline is either
 * taken from the element or derived from the bounds.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;

import java.io.Serializable;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

import org.apache.commons.lang3.StringUtils;

public abstract class Hotspot implements Serializable
{
	/**
	 * Transient, so it is not serialized and is null on a deserialized instance; in the shown code
	 * only the constructors use xPath.
	 */
	protected transient XPathFactory	factory;
	protected transient XPath			xPath;

	protected Integer					icon;
	protected Position					iconPosition;
	protected String					id;
	protected int						index;
	protected int						pageNumber;
	protected Position					position;
	/** semicolon separated list of x,y shape points */
	protected String					shapePoints;
	protected String					tooltipLabel;
	protected String					tooltipText;

	/**
	 * When node is null, only the page number and index are set, and every parsed field stays
	 * null.
	 */
	public Hotspot (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		factory = XPathFactory.newInstance ();
		xPath = factory.newXPath ();
		if (node != null)
		{
			String coordsString = node.getAttributes ().getNamedItem ("coords")
					.getNodeValue ();
			// The position must be set here, before the shape fallback below reads it.
			setPosition (new Position (coordsString));
			Object shapePointsEval = xPath.evaluate ("shapes/shape[1]", node,
					XPathConstants.NODE);
			if (shapePointsEval != null)
			{
				// Only the first shapes/shape child is used, and its text is kept verbatim.
				shapePoints = ((Node) shapePointsEval).getTextContent ();
			} else
				setShapePointsFromPosition ();
			if (node.getAttributes ().getNamedItem ("id") != null)
				setId (node.getAttributes ().getNamedItem ("id").getNodeValue ());
			Object tooltipLabelEval = xPath.evaluate (
					"tooltip/label[1]", node, XPathConstants.NODE);
			Object labelTitleElement = xPath.evaluate ("title[1]", node,
					XPathConstants.NODE);
			// An existing label element wins even if it is empty, because the fallback checks only
			// for a node, not for text; normalizeSpace trims the text and collapses inner
			// whitespace.
			if (tooltipLabelEval != null)
				tooltipLabel = StringUtils.normalizeSpace (((Node) tooltipLabelEval)
						.getTextContent ());
			else
				if (labelTitleElement != null)
					tooltipLabel = StringUtils.normalizeSpace (((Node) labelTitleElement)
							.getTextContent ());
				else
					tooltipLabel = "";
			// This follows the same fallback chain as the label: tooltip/title, then description,
			// then the empty string.
			Object tooltipTextEval = xPath.evaluate ("tooltip/title[1]", node,
					XPathConstants.NODE);
			Object contentTextElement = xPath.evaluate ("description[1]", node,
					XPathConstants.NODE);
			if (tooltipTextEval != null)
				tooltipText = StringUtils.normalizeSpace (((Node) tooltipTextEval)
						.getTextContent ());
			else
				if (contentTextElement != null)
					tooltipText = StringUtils.normalizeSpace (((Node) contentTextElement)
							.getTextContent ());
				else
					tooltipText = "";
		}
		setPageNumber (pageNumber);
		setIndex (index);
	}

	public Integer getIcon ()
	{
		// A null icon means no override was set, so the default link icon is returned.
		return icon != null ? icon : R.drawable.icon_hotspot_link_external;
	}

	public Position getIconPosition ()
	{
		return iconPosition;
	}

	public String getId ()
	{
		return id;
	}

	public int getIndex ()
	{
		return index;
	}

	public int getPageNumber ()
	{
		return pageNumber;
	}

	public Position getPosition ()
	{
		return position;
	}

	public abstract String getStatisticCategory ();

	public abstract String getStatisticLabel ();

	public String getTooltipLabel ()
	{
		return tooltipLabel;
	}

	public String getTooltipText ()
	{
		return tooltipText;
	}

	public void setIcon (Integer icon)
	{
		this.icon = icon;
	}

	public void setIconPosition (Position iconPosition)
	{
		this.iconPosition = iconPosition;
	}

	public void setId (String id)
	{
		this.id = id;
	}

	public void setIndex (int index)
	{
		this.index = index;
	}

	public void setPageNumber (int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public void setPosition (Position position)
	{
		this.position = position;
	}

	/**
	 * Writes the bounds as a closed outline of five points, clockwise from top-left, repeating the
	 * start: x=10, y=20, width=30, height=40 gives (10,20), (40,20), (40,60), (10,60), (10,20).
	 * The sums are in parentheses so they are added as numbers before being joined into the
	 * string.
	 */
	public void setShapePointsFromPosition ()
	{
		shapePoints = "" + position.getX () + ","
				+ position.getY ();
		shapePoints += ";" + (position.getX () + position.getWidth ()) + ","
				+ position.getY ();
		shapePoints += ";" + (position.getX () + position.getWidth ()) + ","
				+ (position.getY () + position.getHeight ());
		shapePoints += ";" + position.getX () + ","
				+ (position.getY () + position.getHeight ());
		shapePoints += ";" + position.getX () + "," + position.getY ();
	}

	public void setTooltipLabel (String tooltipLabel)
	{
		this.tooltipLabel = tooltipLabel;
	}

	public void setTooltipText (String tooltipText)
	{
		this.tooltipText = tooltipText;
	}
}
