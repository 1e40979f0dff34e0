package de.seltatec.android.core.utils.graphics;

import aa.b_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import ca.c_2;

public class IconDrawable extends b_2 {

    public IconDrawable(Context context, int resourceId, Integer filterColor, Integer fillColor, Integer borderColor, int numberOfFilters){
        super(context,resourceId);
        for( int i=1;i<=numberOfFilters;i++){
            c_2 filter = d("primary" + i);
            if( filter == null ) break;
            filter.k(filterColor);
            filter.p(filterColor);
        }
        c_2 filter = d("fill1");
        if( filter != null ) {
            filter.k(fillColor);
            filter.p(fillColor);
        }
        filter = d("border1");
        if( filter != null ) {
            filter.k(borderColor);
            filter.p(borderColor);
        }
    }

    public Bitmap toBitmap() {

        Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return bitmap;
    }
}
