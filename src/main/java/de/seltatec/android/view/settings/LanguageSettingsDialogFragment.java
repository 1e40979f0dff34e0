/*
 * Shows a dialog where the user picks an app language from a JSON array of entries that each carry
 * a "Language" code. The array string and the current code arrive as fragment arguments, are
 * re-read from saved state after recreation, and are written back in onSaveInstanceState.
 * onCreateView turns each code into a display name, checks the entry matching the current code,
 * and updates selectedLanguage on every tap. Devices whose device_size resource is not "XLARGE"
 * get a full-screen, title-less window; XLARGE devices get a card sized from the screen.
 */
package de.seltatec.android.view.settings;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.view.common.DefaultDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LanguageSettingsDialogFragment extends DefaultDialogFragment {

	/**
	 * Holds the code of the chosen entry. It stays empty until an entry matches the current code
	 * in onCreateView or the user taps a row.
	 */
	public String selectedLanguage = "";
	private JSONArray languages;
	private String currentLanguageIdentifier;
	
	// ************* Class methods ************* 
	public static LanguageSettingsDialogFragment newInstance(int appComponentId, String languages, String currentLanguageIdentifier) {
		// The argument keys written here are the same keys onCreate reads, both from the arguments
		// and from saved state.
		LanguageSettingsDialogFragment dialogFragment = new LanguageSettingsDialogFragment();
    	Bundle args = new Bundle();
		args.putInt("appComponentId", appComponentId);
		args.putString("languages", languages);
		args.putString("currentLanguageIdentifier", currentLanguageIdentifier);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}
	
	// ************* View Lifecycle Methods  ************* 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
    		// Saved state is read first because onSaveInstanceState stores the same two keys. Any
    		// exception while parsing is swallowed, and the fields then keep whatever values they
    		// already had.
    		if(savedInstanceState != null) {
    			languages = new JSONArray(savedInstanceState.getString("languages"));
    			currentLanguageIdentifier = savedInstanceState.getString("currentLanguageIdentifier");
    		} else {
    			languages = new JSONArray(getArguments().getString("languages"));
    			currentLanguageIdentifier = getArguments().getString("currentLanguageIdentifier");
    		}    			
		} catch(Exception e) {
		}
    	
        // setStyle has to run before the dialog is built, so the full-screen theme is chosen here
        // rather than in onCreateDialog.
        String deviceSize = getResources().getString(R.string.device_size);
        if(!deviceSize.equals("XLARGE")) {
        	setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The array is stored as its JSON text, which onCreate parses again on recreation.
		outState.putString("languages", languages.toString());
		outState.putString("currentLanguageIdentifier", currentLanguageIdentifier);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog returnedDialog = super.onCreateDialog(savedInstanceState);
      String deviceSize = getResources().getString(R.string.device_size);
      if(!deviceSize.equals("XLARGE")) {
          // requestFeature only works before any content is set on the window, so it runs right
          // after the dialog is created and before onCreateView supplies the layout.
          returnedDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
          returnedDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      return returnedDialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflateDialogLayout(inflater, container, savedInstanceState, R.layout.language_dialog, getString(R.string.lvb_application_language_change_title));

		if (getDialog() != null && getDialog().getWindow() != null) {
			// A transparent window background leaves only the inflated layout's own background
			// visible.
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		
		CardView cardView = dialogView.findViewById(R.id.cardview_language);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        String deviceSize = getResources().getString(R.string.device_size);
        // Tablets size the card from the display. For example, a 1200x1920 display gives a width
        // of (int)(1200*0.66)=792 and a height of (int)(1920*0.5)=960.
        if(deviceSize.equals("XLARGE")) { // Tablets
			Window window = getDialog().getWindow();
			Point size = new Point();
			Display display = window.getWindowManager().getDefaultDisplay();
			display.getSize(size);
			int screenWidth = size.x;
			int screenHeight = size.y;
        	params.width = (int) (screenWidth * 0.66);
        	params.height = (int) (screenHeight * 0.5);
        	cardView.setLayoutParams(params);
        }
        
		// The close button is labelled as saving. The choice itself is already held in
		// selectedLanguage.
		setCloseText(getString(R.string.lvb_application_language_change_save));

		List<String> languagesStringArray = new ArrayList<String>();
		// Stays 0 when no entry matches the current code, so the first row is checked by default.
		int selectedLanguageIndex = 0;
		for(int i=0; i<languages.length(); i++) {
			try {
                // Known codes map to localized names. Any other code is shown as its raw text.
                String languageIdentifier = languages.getJSONObject(i).getString("Language");
				if(languageIdentifier.equals("EN")) {
					languagesStringArray.add(getString(R.string.lvb_language_english));
				} else if(languageIdentifier.equals("DE")) {
					languagesStringArray.add(getString(R.string.lvb_language_german));
				} else if(languageIdentifier.equals("FR")) {
					languagesStringArray.add(getString(R.string.lvb_language_frensh));
				} else if(languageIdentifier.equals("AT")) {
					languagesStringArray.add(getString(R.string.lvb_language_austria));
				} else if(languageIdentifier.equals("NL")) {
					languagesStringArray.add(getString(R.string.lvb_language_dutch));
				} else if(languageIdentifier.equals("DA")) {
					languagesStringArray.add(getString(R.string.lvb_language_danish));
				} else if(languageIdentifier.equals("NO")) {
					languagesStringArray.add(getString(R.string.lvb_language_norwegian));
				} else if(languageIdentifier.equals("SV")) {
					languagesStringArray.add(getString(R.string.lvb_language_swedish));
				} else if(languageIdentifier.equals("HR")) {
					languagesStringArray.add(getString(R.string.lvb_language_croation));
				} else if(languageIdentifier.equals("RO")) {
					languagesStringArray.add(getString(R.string.lvb_language_romanian));
				} else {
					languagesStringArray.add(languageIdentifier);
				}
                // If several entries carry the same code, the last one wins both the index and
                // selectedLanguage.
                if(currentLanguageIdentifier.equals(languageIdentifier)) {
                    selectedLanguage = languageIdentifier;
                    selectedLanguageIndex = i;
                }
			} catch(JSONException e) {
			}
		}
		
		ListView listView = dialogView.findViewById(R.id.listview_language);
		// Single-choice mode lets setItemChecked and later taps keep exactly one row highlighted.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.language_list_item, languagesStringArray);
		listView.setAdapter(arrayAdapter);
		listView.setItemChecked(selectedLanguageIndex, true);
		
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				try {
					// The tapped row position is used directly as the index into the JSON array to
					// read back the code.
					selectedLanguage = languages.getJSONObject(index).getString("Language");
				} catch(JSONException e) {
				}
				
			}
		});

		return dialogView;
	}
}
