/*
 * Bean for one configurable app component. Its name, title, url, description, icon, position, id,
 * flags and raw JSON config are set through setters and read back through getters. It extends
 * Observable, but none of these setters calls setChanged or notifyObservers. Changes made through
 * this class therefore reach no observer on their own, and a caller that wants observers informed
 * must trigger the notification itself.
 */
package de.seltatec.android.core;

import de.seltatec.android.SeltatecAndroidApplication;

import java.util.Observable;

import org.json.JSONObject;

public class AppComponent extends Observable
{
	public SeltatecAndroidApplication application;
	protected String token;

	protected String url;
	protected String title;
	protected String description;
	protected String label;
	protected boolean enabled;
	protected boolean visible;
	protected boolean ready;
	/**
	 * Holds the same JSONObject reference that was passed to setConfig, so later edits by the
	 * caller show through.
	 */
	protected JSONObject config;
	/**
	 * Both position and id default to 0 until their setters run, so unconfigured components share
	 * those values.
	 */
	protected int position;
	protected int id;
	protected String name;
	protected String controllerClass;
	protected String xibName;
	protected String iconClass;
	protected boolean initialSelection;
	protected boolean globalLibraryProvider;
	protected boolean globalSearchProvider;
	protected String badgeValue;

	public int getPosition()
	{
		return position;
	}

	public JSONObject getConfig()
	{
		return config;
	}

	public String getDescription()
	{
		return description;
	}

	public String getUrl()
	{
		return url;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void setConfig(JSONObject config)
	{
		this.config = config;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	/** the component's name is also its title */
	public void setName(String name)
	{
		this.name = name;
		// setName overwrites title. A title set with setTitle before setName is lost, so setTitle
		// must run afterwards when the shown title should differ from the name.
		this.title = name;
	}

	public String getControllerClass()
	{
		return controllerClass;
	}

	public void setControllerClass(String controllerClass)
	{
		this.controllerClass = controllerClass;
	}

	public void setXibName(String xibName)
	{
		this.xibName = xibName;
	}

	/** name of the tab icon's drawable */
	public String getIcon()
	{
		// Returns the value stored by setIconClass.
		return iconClass;
	}

	public void setIconClass(String iconClass)
	{
		this.iconClass = iconClass;
	}

	public void setInitialSelection(boolean initialSelection)
	{
		this.initialSelection = initialSelection;
	}

	public boolean isGlobalLibraryProvider()
	{
		return globalLibraryProvider;
	}

	public void setGlobalLibraryProvider(boolean globalLibraryProvider)
	{
		this.globalLibraryProvider = globalLibraryProvider;
	}

	public void setGlobalSearchProvider(boolean globalSearchProvider)
	{
		this.globalSearchProvider = globalSearchProvider;
	}

	public void setBadgeValue(String badgeValue)
	{
		this.badgeValue = badgeValue;
	}
}
