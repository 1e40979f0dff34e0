/*
 * Shows, in the PDF reader's menu, the hotspots or articles that the selection listener supplies,
 * plus a switch that sets their visibility. The mode, the print page labels and the switch state
 * come from the arguments and are written to the saved state, so a recreated fragment restores
 * them from there. Views are found in onViewCreated, and the adapter and listeners are set up
 * later in onActivityCreated; refresh() does nothing until both the adapter and the selection
 * listener exist. Taps and switch changes go to the listener's article or hotspot methods,
 * according to the mode.
 */
package de.seltatec.android.view.reader.pdfreader.enrichments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.domain.book.hotspots.Hotspot;
import de.seltatec.android.domain.book.hotspots.HotspotArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * Submenu listing the hotspots (or the articles) of the visible page(s), with a
 * switch that shows or hides them on the page.
 */
public class EnrichmentsFragment extends Fragment {

	public enum EnrichmentsMode {
		HOTSPOTS, ARTICLES
	}

	private ListView listView;

	private Switch visibleSwitch;
	private TextView visibleSwitchLabel;

	private EnrichmentsMode mode;
	private String[] pageLabels;
	private boolean enrichmentsVisible;
	private EnrichmentsAdapter adapter;
	private EnrichmentsSelectionListener selectionListener;

	public static EnrichmentsFragment newInstance(EnrichmentsMode mode, String[] pageNumbers, Boolean visible) {

		EnrichmentsFragment fragment = new EnrichmentsFragment();

		Bundle args = new Bundle();
		// The mode is stored as its name and turned back with valueOf: ARTICLES becomes "ARTICLES"
		// and then ARTICLES again.
		args.putString("enrichmentsMode", String.valueOf(mode));
		args.putStringArray("pageNumbersPrint", pageNumbers);
		// not known yet (null) means visible, as on the page
		args.putBoolean("enrichmentsVisible", visible == null || visible);

		fragment.setArguments(args);

		return fragment;
	}

	public void setSelectionListener(EnrichmentsSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/** Lists the hotspots or articles the listener gives for the visible page(s). */
	public void refresh() {
		// Before onActivityCreated the adapter is null, so an early call is ignored; the list is
		// filled by the refresh at the end of that setup instead.
		if (adapter != null && selectionListener != null) {
			adapter.setHotspots(mode == EnrichmentsMode.ARTICLES ? selectionListener.getArticles() : selectionListener.getHotspots());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state takes precedence over the arguments because it holds the switch as the user
		// left it.
		Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
		mode = EnrichmentsMode.valueOf(state.getString("enrichmentsMode"));
		pageLabels = state.getStringArray("pageNumbersPrint");
		enrichmentsVisible = state.getBoolean("enrichmentsVisible");

		adapter = new EnrichmentsAdapter(getActivity(), new ArrayList<Hotspot>(), pageLabels);
		listView.setAdapter(adapter);
		refresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectionListener == null) {
					return;
				}
				// In articles mode the list was filled from getArticles(), so each item is a
				// HotspotArticle and the cast holds.
				Hotspot hotspot = adapter.getItem(position);
				if (mode == EnrichmentsMode.ARTICLES) {
					selectionListener.onArticleSelected((HotspotArticle) hotspot);
				} else {
					selectionListener.onHotspotSelected(hotspot);
				}
			}
		});

		visibleSwitchLabel.setText(getResources().getText(mode == EnrichmentsMode.ARTICLES ? R.string.lvb_reader_show_articles : R.string.lvb_reader_show_hotspots));
		// The switch is set before its change listener is attached, so restoring the state does
		// not notify the selection listener.
		visibleSwitch.setChecked(enrichmentsVisible);
		visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enrichmentsVisible = isChecked;
				// The choice is also written to the arguments, so a recreation that has no saved
				// state still starts with the user's choice.
				getArguments().putBoolean("enrichmentsVisible", isChecked);
				if (selectionListener == null) {
					return;
				}
				if (mode == EnrichmentsMode.ARTICLES) {
					selectionListener.setArticlesVisible(isChecked);
				} else {
					selectionListener.setHotspotsVisible(isChecked);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.reader_menu_hotspots, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("enrichmentsMode", String.valueOf(mode));
		outState.putStringArray("pageNumbersPrint", pageLabels);
		outState.putBoolean("enrichmentsVisible", enrichmentsVisible);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (ListView) view.findViewById(R.id.listview_reader_hotspots);

		visibleSwitch = (Switch) view.findViewById(R.id.switch_reader_menu_header);
		visibleSwitchLabel = (TextView) view.findViewById(R.id.textview_reader_menu_header_switch);
	}

	public interface EnrichmentsSelectionListener {
		List<HotspotArticle> getArticles();

		void setArticlesVisible(boolean visible);

		void onArticleSelected(HotspotArticle article);

		List<Hotspot> getHotspots();

		void setHotspotsVisible(boolean visible);

		void onHotspotSelected(Hotspot hotspot);
	}
}
