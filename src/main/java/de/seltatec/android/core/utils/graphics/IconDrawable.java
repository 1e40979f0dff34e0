/*
 * Loads a vector drawable resource, recolours some of its named paths, and can render the result
 * into a bitmap. The constructor gives paths named primary1, primary2 and so on up to the given
 * count the filter colour, then gives single paths named fill1 and border1 their own colours.
 * toBitmap then draws it at its intrinsic size.
 */
package de.seltatec.android.core.utils.graphics;

import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

public class IconDrawable extends VectorMasterDrawable {

    public IconDrawable(Context context, int resourceId, Integer filterColor, Integer fillColor, Integer borderColor, int numberOfFilters){
        super(context,resourceId);
        // The loop stops at the first missing primaryN path, so with a count of 3 and only
        // primary1 present, just that path is coloured; a count of zero or less colours none.
        for( int i=1;i<=numberOfFilters;i++){
            PathModel filter = getPathModelByName("primary" + i);
            if( filter == null ) break;
            filter.setFillColor(filterColor);
            filter.setStrokeColor(filterColor);
        }
        PathModel filter = getPathModelByName("fill1");
        if( filter != null ) {
            filter.setFillColor(fillColor);
            filter.setStrokeColor(fillColor);
        }
        filter = getPathModelByName("border1");
        if( filter != null ) {
            filter.setFillColor(borderColor);
            filter.setStrokeColor(borderColor);
        }
    }

    public Bitmap toBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap so the drawable fills the whole canvas.
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return bitmap;
    }
}
