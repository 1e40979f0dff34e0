/*
 * Receives the raw value of the barcode chosen by the scanner.
 */
package de.seltatec.android.view.basket.internal;

public interface ExchangeScannedData {

	public void handleScannedData(String scannedData);
}
