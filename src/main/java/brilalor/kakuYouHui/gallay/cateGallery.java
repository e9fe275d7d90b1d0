package brilalor.kakuYouHui.gallay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The category strip (and PhotoActivity's photo strip), declared in the layouts. It is a plain
 * Gallery; the screens set spacing, animation and adapter themselves.
 */
public class cateGallery extends Gallery {

	public cateGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
