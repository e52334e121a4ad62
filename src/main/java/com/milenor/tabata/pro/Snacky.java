/*
 * Builds a short Snackbar in an activity's content view that shows the text in a chosen typeface
 * with an icon on its left. create hides the stock message view and adds an inflated msnackbar
 * layout on top of the Snackbar's own layout. The icon is sized to 28 dp through convertDpToPixel
 * and fitDrawable, which scales bitmap icons and sets the bounds that setCompoundDrawables needs.
 * The Snackbar is returned unshown, so the caller must call show().
 */
package com.milenor.tabata.pro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

@SuppressLint("InflateParams")
public class Snacky {

	  /**
	   * Holds only static helpers, so instances are not allowed.
	   */
	  private Snacky(){}

	  @CheckResult public static Snackbar make(@NonNull Activity activity, @NonNull Context ctx, @NonNull String text, @DrawableRes int icon,@NonNull Typeface font) {
	    return create(activity, ctx, text, icon,font);
	  }

	  @CheckResult public static Snackbar create(@NonNull Activity activity, @NonNull Context ctx, @NonNull String text, @DrawableRes int icon,@NonNull Typeface font) {
	    // The activity's content root is the view Snackbar.make searches up from to find a parent.
	    ViewGroup content = activity.findViewById(android.R.id.content);
	    Snackbar snackbar = Snackbar.make(content, text, Snackbar.LENGTH_SHORT);

	    Snackbar.SnackbarLayout view = (Snackbar.SnackbarLayout) snackbar.getView();
	    //custom colors
	    view.setBackgroundColor(ContextCompat.getColor(ctx, R.color.PRIMARY_COLOR_DARK));
	    //hide the original text view to show ours
	    TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
	    // INVISIBLE rather than GONE leaves the stock text view taking up its layout space.
	    textView.setVisibility(View.INVISIBLE);

	    //inflate new layout
	    View snackView = activity.getLayoutInflater().inflate(R.layout.msnackbar, null);

	    TextView textViewTop = snackView.findViewById(R.id.text);
	    textViewTop.setTypeface(font);
	    textViewTop.setText(text);

	    Drawable img = ContextCompat.getDrawable(activity, icon);
	    // E.g. on a 480 dpi screen, 28 dp becomes 28 * 3 = 84 px.
	    img = fitDrawable(img,(int) convertDpToPixel( 28, ctx),ctx);

	    Drawable[] compound = textViewTop.getCompoundDrawables();
	    // Only the left drawable is replaced; top, right and bottom are kept from the layout.
	    textViewTop.setCompoundDrawables(img, compound[1], compound[2], compound[3]);
	    textViewTop.setCompoundDrawablePadding(10);

	    // Index 0 puts the custom view first among the Snackbar layout's children.
	    view.addView(snackView, 0);
	    return snackbar;
	  }

	  private static float convertDpToPixel(float dp, Context context){
		    Resources resources = context.getResources();
		    DisplayMetrics metrics = resources.getDisplayMetrics();
		    // 160 dpi is the baseline density at which one dp is one pixel.
		    return dp * (metrics.densityDpi / 160f);
		  }
		  
		  private static Drawable fitDrawable(Drawable dr,int newsize,Context ctx){
			  // Only bitmap icons whose size differs are rescaled, e.g. a 48 px bitmap to 84 by 84
			  // with filtering; other drawable types keep their pixels and are just bounded to
			  // newsize.
			  if (dr.getIntrinsicWidth() != newsize || dr.getIntrinsicHeight() != newsize) { 
				  if( dr instanceof BitmapDrawable)
				  {
					  dr = new BitmapDrawable(ctx.getResources(), Bitmap.createScaledBitmap(getBitmap(dr), newsize, newsize, true));
				  }
			  }
			    dr.setBounds(0, 0,newsize,newsize); //bounds are needed for setCompoundDrawables
			    return dr;
			  }
		  @TargetApi(Build.VERSION_CODES.LOLLIPOP) 
		  private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
			      // Draws the vector at its intrinsic size onto a new ARGB_8888 bitmap.
			      Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
			      vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			      Canvas canvas = new Canvas(bitmap);
			      vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			      vectorDrawable.draw(canvas);
			      return bitmap;
		  }

		  @NonNull
		private static Bitmap getBitmap(@NonNull Drawable drawable) {
		  Bitmap result;
		  if (drawable instanceof BitmapDrawable) {
		    result = ((BitmapDrawable) drawable).getBitmap();
		  } else if (drawable instanceof VectorDrawable) {
		    result = getBitmap((VectorDrawable) drawable);
		  }
		  else {
		    throw new IllegalArgumentException("unsupported drawable type");
		  }
		  return result;
		}
  
}
