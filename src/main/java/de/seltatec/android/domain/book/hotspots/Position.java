package de.seltatec.android.domain.book.hotspots;

import java.io.Serializable;

/**
 * Rectangle of a hotspot or a search hit on a page, in page pixels of the
 * book's 1.0 resolution. Read from a comma separated "x,y,w,h" string.
 */
public class Position implements Serializable
{
	private float	x;
	private float	y;
	private float	width;
	private float	height;

	public Position (String coords)
	{
		String[] values = coords.split (",");
		x = Float.parseFloat (values[0].trim ());
		y = Float.parseFloat (values[1].trim ());
		width = Float.parseFloat (values[2].trim ());
		height = Float.parseFloat (values[3].trim ());
	}

	public float getX ()
	{
		return x;
	}

	public float getY ()
	{
		return y;
	}

	public float getWidth ()
	{
		return width;
	}

	public float getHeight ()
	{
		return height;
	}

	public void setX (float x)
	{
		this.x = x;
	}

	public void setY (float y)
	{
		this.y = y;
	}
}
