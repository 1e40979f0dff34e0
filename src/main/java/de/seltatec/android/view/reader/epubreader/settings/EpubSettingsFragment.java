/*
 * Settings panel for the EPUB reader: it takes the font list, the font-size and line-height option
 * arrays, and the current selections, then shows them as a font list, two seekbars and a
 * night-mode switch. Views are bound in onViewCreated. onActivityCreated then loads the values
 * from saved state or arguments, attaches the listeners and pushes the values into the widgets
 * through the public setters. User input is only forwarded as indices to the optional change
 * listener. The current* fields change only through the setters, so the host must call them to
 * reflect a choice.
 */
package de.seltatec.android.view.reader.epubreader.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.utils.graphics.IconDrawable;
import de.seltatec.android.core.utils.graphics.ImageUtils;
import de.seltatec.android.view.reader.epubreader.EpubFont;

import java.util.ArrayList;

public class EpubSettingsFragment extends Fragment {

	/**
	 * Every callback receives an index: a position in availableFonts, or a seekbar progress that
	 * indexes fontSizes or lineHeights.
	 */
	public static interface EpubSettingsChangeListener {
		public void onNightModeChanged(boolean night);
		public void onFontSelected(int index);
		public void onFontSizeChanged(int index);
		public void onLineHeightChanged(int index);
	}

	private Switch nightModeSwitch;
	private TextView nightModeLabel;
	private ImageView smallLineHeightIcon;
	private ImageView bigLineHeightIcon;
	private SeekBar fontSizeSeekBar;
	private SeekBar lineHeightSeekBar;
	private ViewGroup fontsContainer;
	private ArrayList<EpubFont> availableFonts;
	/**
	 * The lengths of these two arrays set each seekbar's max, so an array of 5 values gives
	 * progress 0 to 4.
	 */
	private float[] fontSizes;
	private float[] lineHeights;
	/**
	 * Only the value 1 turns the night-mode switch on; any other value leaves it off.
	 */
	private int currentMode;
	private int currentFont;
	private int currentFontSize;
	private int currentLineHeight;
	private EpubSettingsChangeListener changeListener;


	/**
	 * Puts everything into the arguments Bundle so it survives fragment recreation. The keys must
	 * match those read in onActivityCreated and written in onSaveInstanceState.
	 */
	public static EpubSettingsFragment newInstance(ArrayList<EpubFont> availableFonts, float[] fontSizes, float[] lineHeights, int mode, int currentFont, int currentFontSize, int currentLineHeight) {
		EpubSettingsFragment f = new EpubSettingsFragment();
		Bundle args = new Bundle();
		args.putSerializable("availableFonts", availableFonts);
		args.putFloatArray("availableFontSizes", fontSizes);
		args.putFloatArray("availableLineHeights", lineHeights);
		args.putInt("currentMode", mode);
		args.putInt("currentFont", currentFont);
		args.putInt("currentFontSize", currentFontSize);
		args.putInt("currentLineHeight", currentLineHeight);
		f.setArguments(args);
		return f;
	}

	/**
	 * Rebuilds the whole font list so that only the entry at currentFont is bold. It needs
	 * fontsContainer and availableFonts to be set, so it can run only after onViewCreated and the
	 * loading step in onActivityCreated.
	 */
	private void populateFonts() {
		int margin = ImageUtils.dpToPx(getActivity(), 25);
		int padding = ImageUtils.dpToPx(getActivity(), 8);

		// Reset and populate
		fontsContainer.removeAllViews();
		// Counts positions in iteration order, so each view's index matches its position in
		// availableFonts.
		int index = 0;
		for (final EpubFont font : availableFonts) {
			// Create font view
			TextView fontTextView = new TextView(getActivity());
			fontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			fontTextView.setTypeface(fontTextView.getTypeface(), (index == currentFont ? Typeface.BOLD : Typeface.NORMAL));
			fontTextView.setText(font.getName());
			LinearLayout.LayoutParams fontTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fontTextViewParams.setMargins(margin, 0, 0, 0);
			fontTextView.setLayoutParams(fontTextViewParams);
			fontTextView.setMinHeight(ImageUtils.dpToPx(getActivity(), 48));

			// Add to view
			fontsContainer.addView(fontTextView);
			// Copied into a final local because the anonymous listener must capture a value that
			// the later index++ does not change.
			final int fontIndex = index;
			fontTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changeListener != null) {
						changeListener.onFontSelected(fontIndex);
					}
				}
			});
			index++;
		}
	}

	public void setChangeListener(EpubSettingsChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Repopulating the list is how the bold highlight moves to the new font.
	 */
	public void setCurrentFont(int currentFont) {
		this.currentFont = currentFont;
		populateFonts();
	}

	public void setCurrentFontSize(int currentFontSize) {
		this.currentFontSize = currentFontSize;
		// SeekBar calls onProgressChanged when setProgress changes the value, and the listener
		// ignores fromUser, so this programmatic update is also reported back to changeListener.
		fontSizeSeekBar.setProgress(currentFontSize);
	}

	public void setCurrentLineHeight(int lineHeightIndex) {
		this.currentLineHeight = lineHeightIndex;
		lineHeightSeekBar.setProgress(lineHeightIndex);
	}

	/**
	 * Switch fires its checked listener when setChecked changes the state, so this setter can also
	 * report to changeListener.
	 */
	public void setNightMode(int currentMode) {
		this.currentMode = currentMode;
		nightModeSwitch.setChecked(this.currentMode == 1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Saved state takes precedence because it holds the values the setters applied after
		// creation, while the arguments hold only the initial ones.
		if (savedInstanceState != null) {
			availableFonts = (ArrayList<EpubFont>) savedInstanceState.getSerializable("availableFonts");
			fontSizes = savedInstanceState.getFloatArray("availableFontSizes");
			lineHeights = savedInstanceState.getFloatArray("availableLineHeights");
			currentMode = savedInstanceState.getInt("currentMode");
			currentFont = savedInstanceState.getInt("currentFont");
			currentFontSize = savedInstanceState.getInt("currentFontSize");
			currentLineHeight = savedInstanceState.getInt("currentLineHeight");
		} else {
			availableFonts = (ArrayList<EpubFont>) getArguments().getSerializable("availableFonts");
			fontSizes = getArguments().getFloatArray("availableFontSizes");
			lineHeights = getArguments().getFloatArray("availableLineHeights");
			currentMode = getArguments().getInt("currentMode");
			currentFont = getArguments().getInt("currentFont");
			currentFontSize = getArguments().getInt("currentFontSize");
			currentLineHeight = getArguments().getInt("currentLineHeight");
		}

		// Small lineheight icon
		IconDrawable smallIcon = new IconDrawable(getActivity(), R.drawable.icon_lineheight_small, Color.BLACK, null, null, 4);
		smallLineHeightIcon.setImageDrawable(smallIcon);

		// Big lineheight icon
		IconDrawable bigIcon = new IconDrawable(getActivity(), R.drawable.icon_lineheight_big, Color.BLACK, null, null, 4);
		bigLineHeightIcon.setImageDrawable(bigIcon);

		// Switch label
		nightModeLabel.setText(getResources().getText(R.string.lvb_epubreader_settings_mode_night));

		// Boolean switch
		nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (changeListener != null) {
					changeListener.onNightModeChanged(isChecked);
				}
			}
		});

		// Font size seekbar
		fontSizeSeekBar.setMax(fontSizes.length - 1);
		// setMax above makes progress run from 0 to fontSizes.length-1, so progress is passed
		// directly as an index. For example, 4 sizes give indices 0 to 3.
		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (changeListener != null) {
					changeListener.onFontSizeChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Nothing to do
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Nothing to do
			}
		});

		// Line height
		lineHeightSeekBar.setMax(lineHeights.length - 1);
		// The same pattern as the font-size bar, with lineHeights.length-1 as the maximum index.
		lineHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (changeListener != null) {
					changeListener.onLineHeightChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Nothing to do
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Nothing to do
			}
		});

		// Populations
		setCurrentFont(currentFont);
		// These run after the listeners are attached, so a restored value that differs from the
		// widget's default is also reported to changeListener.
		setCurrentFontSize(currentFontSize);
		setCurrentLineHeight(currentLineHeight);
		setNightMode(currentMode);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's XML layout params are not resolved
		// against the container.
		return inflater.inflate(R.layout.epubreader_menu_settings, null);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys as newInstance so onActivityCreated can read either bundle the same
		// way.
		outState.putSerializable("availableFonts", availableFonts);
		outState.putFloatArray("availableFontSizes", fontSizes);
		outState.putFloatArray("availableLineHeights", lineHeights);
        outState.putInt("currentMode", currentMode);
        outState.putInt("currentFont", currentFont);
        outState.putInt("currentFontSize", currentFontSize);
        outState.putInt("currentLineHeight", currentLineHeight);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The widgets are bound here, before onActivityCreated uses them. A setter called before
		// this point would find these fields null.
		nightModeSwitch = (Switch) view.findViewById(R.id.switch_reader_menu_header);
		nightModeLabel = (TextView) view.findViewById(R.id.textview_reader_menu_header_switch);
		smallLineHeightIcon = (ImageView) view.findViewById(R.id.imageview_epubreader_settings_lineheight_small);
		bigLineHeightIcon = (ImageView) view.findViewById(R.id.imageview_epubreader_settings_lineheight_big);
		fontSizeSeekBar = (SeekBar) view.findViewById(R.id.seekbar_epubreader_font_size);
		lineHeightSeekBar = (SeekBar) view.findViewById(R.id.seekbar_epubreader_line_height);
		fontsContainer = (ViewGroup) view.findViewById(R.id.layout_epubreader_settings_fonts);

	}
}
