/*
 * Android Handler subclass that declares no members of its own.
 */
package de.seltatec.android.view.reader.pdfreader.components;

import android.os.Handler;

public class RenderingHandler extends Handler {

}
