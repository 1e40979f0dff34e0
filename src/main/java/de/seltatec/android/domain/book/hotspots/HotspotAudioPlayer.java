/*
 * Audio hotspot that, after the base parse, resolves one sound source from the element. It stores
 * that source in a File marked online or offline, and the statistic label reports whichever of URL
 * or path that location selects.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.model.resources.File;

import java.io.Serializable;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

import org.apache.commons.lang3.StringUtils;

public class HotspotAudioPlayer extends Hotspot implements Serializable,
		Cloneable
{
	private File	file;

	public HotspotAudioPlayer (Node node, int pageNumber, int index)
			throws Exception
	{
		super (node, pageNumber, index);
		file = new File ();
		// Only the first files/file child with type mp3 is taken; its name attribute fills the
		// tooltip only when the base parse left the tooltip empty.
		Object fileEval = xPath.evaluate ("files/file[@type='mp3']", node,
				XPathConstants.NODE);
		Node fileElement = null;
		if (fileEval != null)
		{
			fileElement = (Node) fileEval;
			Node nameAttribute = fileElement.getAttributes ().getNamedItem (
					"name");
			if (StringUtils.isEmpty (tooltipText) && nameAttribute != null)
			{
				String tooltip = nameAttribute.getTextContent ();
				if (StringUtils.isNotEmpty (tooltip))
					tooltipText = tooltip;
			}
		}
		// The url attribute wins over the file element's text; if neither is non-empty,
		// construction fails.
		Node urlAttribute = node.getAttributes ().getNamedItem ("url");
		String pathOrUrl = null;
		if (urlAttribute != null
				&& StringUtils.isNotEmpty (urlAttribute.getNodeValue ()))
			pathOrUrl = urlAttribute.getNodeValue ();
		else
			if (fileElement != null
					&& StringUtils.isNotEmpty (fileElement.getTextContent ()))
				pathOrUrl = fileElement.getTextContent ();
			else
				throw new Exception ("could not evaluate hotspot file url");
		if (pathOrUrl.toLowerCase ().startsWith ("http:")
				|| pathOrUrl.toLowerCase ().startsWith ("https:"))
		{
			file.setLocation (File.Location.ONLINE);
			file.setUrl (pathOrUrl);
		} else
		{
			file.setLocation (File.Location.OFFLINE);
			file.setPath (pathOrUrl);
		}
	}

	public File getFile ()
	{
		return file;
	}

	@Override
	public Integer getIcon ()
	{
		return icon != null ? icon : R.drawable.icon_hotspot_audio_player;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "Audio";
	}

	@Override
	public String getStatisticLabel ()
	{
		if (file.getLocation () == File.Location.ONLINE)
			return file.getUrl ();
		return file.getPath ();
	}

	public void setFile (File file)
	{
		this.file = file;
	}

	/**
	 * Object.clone copies fields by reference, so the copy shares the same File.
	 */
	@Override
	public HotspotAudioPlayer clone ()
	{
		try
		{
			return (HotspotAudioPlayer) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
