/*
 * Fills list rows with four text fields taken from four parallel string arrays, in typefaces
 * chosen once when the adapter is built. The constructor gets a content authority from
 * initAuthority and maps it to a preferences file name and a default font. It then reads the
 * stored font path and picks a matching italic. getView inflates a new row for each position:
 * three fields get the regular face and the folder field gets the italic.
 */
package paul.arian.fileselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class CustomList extends ArrayAdapter<String> {

	/**
	 * Both faces are created once in the constructor, and every row that getView builds reuses
	 * them.
	 */
	private Typeface fontLight;
    private Typeface fontLightItalic;

	private final Activity context;
	/**
	 * title is the backing array passed to the superclass, so its length sets the row count;
	 * artist, folder and duration are indexed by the same position and must be at least as long.
	 */
	private final String[] title;
	private final String[] artist;
	private final String[] folder;
	private final String[] duration;
	
		public CustomList(Activity context, String[] title, String[] artist,String[] folder,String[] duration) {
			super(context, R.layout.list_single, title);
			this.context = context;
			this.title = title;
			this.artist = artist;
			this.folder = folder;
			this.duration = duration;
			String font="";
	        String fontDefault="fonts/Roboto-Light.ttf";
	        // The authority decides which preferences file holds the font choice and which default
	        // font applies; if none matches, the file name stays empty and the light font applies.
	        String authority = initAuthority();
	        if(authority.equals("com.tyczj.extendedcalendarview.calendarprovider")){	
				font = "com.milenor.watch.font";
				fontDefault = "fonts/Roboto-Light.ttf";
			}
	        if(authority.equals("com.tyczj.extendedcalendarview.pro.calendarprovider")){
	    		font = "com.milenor.tabata.pro.font";
	    		fontDefault = "fonts/Roboto-Light.ttf";
	    	}
	        if(authority.equals("com.milenor.watch.calendarprovider")){
				font = "com.milenor.watch.font";
				fontDefault = "fonts/Roboto-Light.ttf";
			}
	        if(authority.equals("com.tyczj.extendedcalendarview.workout.calendarprovider")){	
				font = "com.milenor.training.font";
				fontDefault = "fonts/Roboto-Light.ttf";
			}
		    if(authority.equals("com.milenor.stopwatch.calendarprovider")){
		    	font = "com.milenor.stopwatch.font";
		    	fontDefault = "fonts/Roboto-Light.ttf";
		    }
			if(authority.equals("com.milenor.stopwatchpro.calendarprovider")){
		    	font = "com.milenor.stopwatchpro.font";
		    	fontDefault = "fonts/Roboto-Regular.ttf";
		    }
			// A stored "font" entry wins; otherwise the default applies. For example, the last
			// authority with nothing stored yields Roboto-Regular.
			String fontPath = context.getApplicationContext().getSharedPreferences(font, Context.MODE_PRIVATE).getString("font",fontDefault);
			String fontItalic;
			String fontItalic2 = "fonts/Roboto-LightItalic.ttf";
			// Only the two condensed paths get the condensed italic. Any other path, including a
			// regular face, pairs with the Roboto light italic.
			if(fontPath.equals("fonts/RobotoCondensed-Light.ttf") || fontPath.equals("fonts/RobotoCondensed-Regular.ttf") ){
				fontItalic = "fonts/RobotoCondensed-LightItalic.ttf";
			}
			else fontItalic = "fonts/Roboto-LightItalic.ttf";
			// If either stored face fails to load, both fall back to the default and the light
			// italic.
			try{
			fontLight = Typeface.createFromAsset(context.getAssets(),fontPath);
	        	fontLightItalic = Typeface.createFromAsset(context.getAssets(), fontItalic);
			}
			catch(Exception e){
				fontLight = Typeface.createFromAsset(context.getAssets(),fontDefault);
		        fontLightItalic = Typeface.createFromAsset(context.getAssets(), fontItalic2);
			}
		}

		@Override
		@SuppressLint({"ViewHolder", "InflateParams"})
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflating with a null parent means the root's layout parameters from the XML are not
			// applied.
			View rowView = inflater.inflate(R.layout.list_single, null);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
			txtTitle.setTypeface(fontLight);
			txtTitle.setText(title[position]);

			TextView txtTitle1 = (TextView) rowView.findViewById(R.id.txt1);
			txtTitle1.setTypeface(fontLight);
			txtTitle1.setText(artist[position]);
			
			TextView txtTitle2 = (TextView) rowView.findViewById(R.id.txt2);
			// The folder field is the only one set in italic.
			txtTitle2.setTypeface(fontLightItalic);
			txtTitle2.setText(folder[position]);

			TextView txtTitle3 = (TextView) rowView.findViewById(R.id.txt3);
			txtTitle3.setTypeface(fontLight);
			txtTitle3.setText(duration[position]);
			return rowView;

		}

		// Reads the content authority of the hosting app via reflection
		private static String initAuthority() {
			String string;
			try{
			// The class is looked up through FileSelectionActivity's class loader; a missing class
			// or field, or a null value, ends in the catch block.
			Class<?> className = FileSelectionActivity.class.getClassLoader().loadClass("com.android.app.data.Authority"); 
			Field field = className.getDeclaredField("CONTENT_AUTHORITY"); 
			string = field.get(null).toString();
			} catch (Exception e) {	
			e.getStackTrace();
			// This fallback matches none of the constructor's checks, so the initial file name and
			// the light default stay in effect.
			string = "something.went.wrong.if.this.is.used";
			}	
			return string;
			}

}
