package brilalor.kakuYouHui.gallay;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * FindActivity's category wheel: a Gallery whose side items are turned toward the centre and pushed
 * back (so drawn smaller) the further they are from it. The negative spacing FindActivity sets lets
 * them overlap.
 */
public class CoverFlow extends Gallery {

	/** Angle of an item one item-width or more away from the centre. */
	private static final int MAX_ROTATION = 60;
	/** Depth added per item-width from the centre. */
	private static final float ZOOM_STEP = 150.0f;

	private Camera mCamera = new Camera();
	private int mCoverflowCenter = 0;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoverflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childWidth = child.getWidth();
		int childHeight = child.getHeight();
		int childCenter = child.getLeft() + childWidth / 2;

		// Distance from the centre in item widths: 0 for the selected item, about 1 for its
		// neighbours.
		float offset = 0;
		if (childWidth > 0)
			offset = (float)(mCoverflowCenter - childCenter) / childWidth;
		offset = Math.max(-1.0f, Math.min(1.0f, offset));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, Math.abs(offset) * ZOOM_STEP);
		mCamera.rotateY(offset * MAX_ROTATION);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Turn and shrink about the item's own centre.
		matrix.preTranslate(-childWidth / 2.0f, -childHeight / 2.0f);
		matrix.postTranslate(childWidth / 2.0f, childHeight / 2.0f);
		return true;
	}
}
