/*
 * Slideshow hotspot that reads its settings and slide list from the first slideshow child element
 * after the base parse. The four settings come from required attributes. Each slide becomes an
 * Image marked online or offline by its src prefix, and the images are kept in document order. The
 * selected image is runtime-only state: it is never set during parsing and is not serialized.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.model.resources.File;
import de.seltatec.android.model.resources.Image;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HotspotSlideshow extends Hotspot implements Serializable,
		Cloneable
{
	private boolean				autoflip;
	private Integer				autoflipDelay;
	private Integer				autoflipDelayRestart;
	private ArrayList<Image>	images;
	/**
	 * Transient and null until setSelectedImage is called, so a deserialized slideshow starts with
	 * no selection.
	 */
	private transient Image		selectedImage;
	private Integer				startslide;

	public HotspotSlideshow (Node node, int pageNumber, int index)
			throws XPathExpressionException
	{
		super (node, pageNumber, index);
		images = new ArrayList<> ();
		Node slideshowNode = (Node) xPath.evaluate ("slideshow[1]", node,
				XPathConstants.NODE);
		// Integer.parseInt throws NumberFormatException for non-numeric text, which aborts
		// construction.
		startslide = Integer.parseInt (slideshowNode.getAttributes ()
				.getNamedItem ("startslide").getNodeValue ());
		String autoflipValue = slideshowNode.getAttributes ()
				.getNamedItem ("autoflip").getNodeValue ().toLowerCase ();
		// Only "true" in any case enables autoflip: "TRUE" counts, but "yes" or "1" do not.
		autoflip = autoflipValue.equals ("true") ? true : false;
		autoflipDelay = Integer.parseInt (slideshowNode.getAttributes ()
				.getNamedItem ("delay").getNodeValue ());
		autoflipDelayRestart = Integer.parseInt (slideshowNode.getAttributes ()
				.getNamedItem ("restartdelay").getNodeValue ());
		// Only direct slide children of the slideshow element are matched, in document order, so
		// the list index follows the markup.
		NodeList slidesEval = (NodeList) xPath.evaluate ("slide",
				slideshowNode, XPathConstants.NODESET);
		for (int i = 0; i < slidesEval.getLength (); ++i)
		{
			Node imageNode = slidesEval.item (i);
			String imagePath = imageNode.getAttributes ()
					.getNamedItem ("src").getNodeValue ();
			Image image = new Image ();
			// An http or https prefix in any case gives an online Image with a URL; any other
			// value gives an offline one with a path.
			if (imagePath.toLowerCase ().startsWith ("http:")
					|| imagePath.toLowerCase ().startsWith ("https:"))
			{
				image.setLocation (File.Location.ONLINE);
				image.setUrl (imagePath);
			} else
			{
				image.setLocation (File.Location.OFFLINE);
				image.setPath (imagePath);
			}
			images.add (image);
		}
	}

	public Integer getAutoflipDelay ()
	{
		return autoflipDelay;
	}

	public Integer getAutoflipDelayRestart ()
	{
		return autoflipDelayRestart;
	}

	@Override
	public Integer getIcon ()
	{
		return icon != null ? icon : R.drawable.icon_hotspot_slideshow;
	}

	public ArrayList<Image> getImages ()
	{
		return images;
	}

	public Image getSelectedImage ()
	{
		return selectedImage;
	}

	public Integer getStartslide ()
	{
		return startslide;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "Slideshow";
	}

	@Override
	public String getStatisticLabel ()
	{
		// Always returns the empty string, so no slide detail is reported.
		return "";
	}

	public boolean isAutoflip ()
	{
		return autoflip;
	}

	public void setAutoflip (boolean autoflip)
	{
		this.autoflip = autoflip;
	}

	public void setAutoflipDelay (Integer autoflipDelay)
	{
		this.autoflipDelay = autoflipDelay;
	}

	public void setAutoflipDelayRestart (Integer autoflipDelayRestart)
	{
		this.autoflipDelayRestart = autoflipDelayRestart;
	}

	public void setImages (ArrayList<Image> images)
	{
		this.images = images;
	}

	public void setSelectedImage (Image selectedImage)
	{
		this.selectedImage = selectedImage;
	}

	public void setStartslide (Integer startslide)
	{
		this.startslide = startslide;
	}

	/**
	 * Object.clone is shallow, so the copy shares the images list with the original.
	 */
	@Override
	public HotspotSlideshow clone ()
	{
		try
		{
			return (HotspotSlideshow) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
