/*
 * Reads a video hotspot from its XML node: a YouTube id, a Vimeo id or an MP4 source. The MP4
 * source is taken from the url attribute, or otherwise from the text of the first files/file
 * element of type mp4. That source becomes an online URL or an offline path on fileMP4.
 * getStatisticLabel then names the video by the first of these that is present. The constructor
 * throws when none of the four sources is given.
 */
package de.seltatec.android.domain.book.hotspots;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.model.resources.File;

import java.io.Serializable;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

import org.apache.commons.lang3.StringUtils;

/**
 * Video hotspot: a YouTube or Vimeo id (attributes youtubeid, vimeoid) or an
 * MP4 file, given by the url attribute or by files/file[@type='mp4'].
 */
public class HotspotVideoPlayer extends Hotspot implements Serializable,
		Cloneable
{
	private String	youtubeId;
	private String	vimeoId;
	private File	fileMP4;

	public HotspotVideoPlayer (Node node, int pageNumber, int index)
			throws Exception
	{
		// The superclass constructor runs first; it supplies the xPath, tooltipText and icon
		// fields used below.
		super (node, pageNumber, index);
		// Created before any early return, so getFileMP4 never returns null, even when only a
		// YouTube or Vimeo id is given.
		fileMP4 = new File ();
		Node youtubeAttribute = node.getAttributes ().getNamedItem ("youtubeid");
		if (youtubeAttribute != null)
			youtubeId = youtubeAttribute.getNodeValue ();
		Node vimeoAttribute = node.getAttributes ().getNamedItem ("vimeoid");
		if (vimeoAttribute != null)
			vimeoId = vimeoAttribute.getNodeValue ();
		// With XPathConstants.NODE the result is the first matching node, or null when no mp4 file
		// element exists.
		Object fileEval = xPath.evaluate ("files/file[@type='mp4']", node,
				XPathConstants.NODE);
		Node fileElement = null;
		if (fileEval != null)
		{
			fileElement = (Node) fileEval;
			Node nameAttribute = fileElement.getAttributes ().getNamedItem (
					"name");
			// The file's name attribute only fills the tooltip when the hotspot itself gives no
			// tooltip text.
			if (StringUtils.isEmpty (tooltipText) && nameAttribute != null)
			{
				String tooltip = nameAttribute.getTextContent ();
				if (StringUtils.isNotEmpty (tooltip))
					tooltipText = tooltip;
			}
		}
		Node urlAttribute = node.getAttributes ().getNamedItem ("url");
		String pathOrUrl = null;
		// Order of precedence: a non-empty url attribute wins over the file element's text; the
		// ids are only checked when both are empty.
		if (urlAttribute != null
				&& StringUtils.isNotEmpty (urlAttribute.getNodeValue ()))
			pathOrUrl = urlAttribute.getNodeValue ();
		else
			if (fileElement != null
					&& StringUtils.isNotEmpty (fileElement.getTextContent ()))
				pathOrUrl = fileElement.getTextContent ();
			else
				if (StringUtils.isEmpty (youtubeId) && StringUtils.isEmpty (vimeoId))
					throw new Exception ("could not evaluate hotspot video");
		// Only a YouTube or Vimeo id was given, so fileMP4 stays an empty File.
		if (pathOrUrl == null)
			return;
		if (pathOrUrl.toLowerCase ().startsWith ("http:")
				|| pathOrUrl.toLowerCase ().startsWith ("https:"))
		{
			fileMP4.setLocation (File.Location.ONLINE);
			fileMP4.setUrl (pathOrUrl);
		} else
		{
			fileMP4.setLocation (File.Location.OFFLINE);
			fileMP4.setPath (pathOrUrl);
		}
	}

	public File getFileMP4 ()
	{
		return fileMP4;
	}

	public String getYoutubeId ()
	{
		return youtubeId;
	}

	public String getVimeoId ()
	{
		return vimeoId;
	}

	@Override
	public Integer getIcon ()
	{
		// The inherited icon overrides the default video icon when it is set.
		return icon != null ? icon : R.drawable.icon_hotspot_video_player;
	}

	@Override
	public String getStatisticCategory ()
	{
		return "Video";
	}

	@Override
	public String getStatisticLabel ()
	{
		// Label precedence is YouTube id, then Vimeo id, then the MP4 URL or path, matching where
		// the video comes from.
		if (StringUtils.isNotEmpty (youtubeId))
			return youtubeId;
		if (StringUtils.isNotEmpty (vimeoId))
			return vimeoId;
		if (fileMP4.getLocation () == File.Location.ONLINE)
			return fileMP4.getUrl ();
		return fileMP4.getPath ();
	}

	@Override
	public HotspotVideoPlayer clone ()
	{
		try
		{
			// The copy is made by the superclass's clone; a CloneNotSupportedException is rethrown
			// unchecked, so callers need no try block.
			return (HotspotVideoPlayer) super.clone ();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException (e);
		}
	}
}
