/*
 * Supplies the two rows of the scanner mode list to an Android list widget. getCount fixes the row
 * count at the length of MODES, and getItem returns the mode behind a position. getView fills or
 * reuses a row view and checks the row whose mode equals the one given at construction.
 */
package de.seltatec.android.view.basket.internal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import de.bbmvonline.bibmagazin.R;

/**
 * Rows of the scanner options popup: row 0 scans barcodes, row 1 QR codes; the current mode is checked.
 */
public class ScannerOptionsAdapter extends BaseAdapter {

    /**
     * MODES and TITLES are parallel by index, so a new mode needs its title at the same index, or
     * getView shows the wrong label or runs past the end of TITLES.
     */
    private static final BarcodeScannerProcessor.ScanningMode[] MODES = {
            BarcodeScannerProcessor.ScanningMode.BARCODE, BarcodeScannerProcessor.ScanningMode.QR };
    private static final int[] TITLES = { R.string.lvb_scanner_option_barcode, R.string.lvb_scanner_option_qr };

    private final LayoutInflater inflater;
    private final BarcodeScannerProcessor.ScanningMode currentMode;

    /**
     * The checked mode is fixed for the adapter's lifetime, so showing a different mode needs a
     * new adapter.
     */
    ScannerOptionsAdapter(Activity activity, BarcodeScannerProcessor.ScanningMode currentMode) {
        this.inflater = activity.getLayoutInflater();
        this.currentMode = currentMode;
    }

    @Override
    public int getCount() {
        return MODES.length;
    }

    @Override
    public BarcodeScannerProcessor.ScanningMode getItem(int i) {
        return MODES[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as it is, so its text and check state are set again below on
        // every call.
        if (view == null) {
            view = inflater.inflate(R.layout.scanner_options_list_item, viewGroup, false);
        }
        CheckedTextView option = (CheckedTextView) view.findViewById(R.id.textview_scanner_option);
        option.setText(TITLES[position]);
        option.setChecked(MODES[position] == currentMode);
        return view;
    }
}
