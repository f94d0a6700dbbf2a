/*
 * Maps a chosen index into Name to a ViewPager page transformer, and saves that index in
 * SharedPreferences. The static POSITION is the shared state: setPositionTransformer saves it,
 * setTransformer reads it, and AdapterTransformer checks the list row with that index. Callers
 * must assign POSITION themselves, for example from getPositionTransformer, before they save it or
 * apply it. Index 18 picks a random transformer through Utils.randInt and setTransformerRandom.
 */
package com.ralvono.transformer;

import android.content.Context;
import android.content.SharedPreferences;

import com.newdevelopers.hotgirlwallpapersphoto.R;
import com.eldalia.hotgirlwallpapersphoto.HackyViewPager;
import com.eldalia.util.Utils;

public class TransformerHelper {

	/**
	 * Pairs a class with its simple name, and toString returns that name as the display text.
	 */
	public static final class TransformerItem {
		final String title;
		final Class<?> clazz;

		public TransformerItem(Class<?> clazz) {
			this.clazz = clazz;
			title = clazz.getSimpleName();
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Has 19 entries, indices 0 to 18, in the same order as the cases in setTransformer.
	 * Reordering or adding names means changing both switches to match.
	 */
	public static String[] Name = { "Default", "Accordion",
			"Background To Foreground", "Cube In", "Cube Out", "Depth Page",
			 "Draw From Back", "Flip Horizontal",
			 "Flip Vertical", "Foreground To Background",
			 "Parallax Page", "Rotate Down",
			 "Rotate Up", "Stack", "Tablet", "Zoom In", "Zoom Out Page",
			 "Zoom Out", "Random" };
    private static final String PREF_NAME_TRANSFORMER = "transformer";

	/**
	 * Nothing in this class loads it from preferences; it keeps its initial value until assigned.
	 */
	public static int POSITION = 16;// index into Name, 16: Zoom Out Page
    private static final String POS = "position";

	/**
	 * Returns the saved index, or 16 if none is saved, which matches POSITION's initial value. It
	 * does not assign POSITION.
	 */
	public static int getPositionTransformer(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME_TRANSFORMER, Context.MODE_PRIVATE);

		return sharedPreferences.getInt(POS, 16);
	}

	/**
	 * Saves the current POSITION rather than a parameter, so POSITION must be set before this is
	 * called.
	 */
	public static void setPositionTransformer(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME_TRANSFORMER, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(POS, POSITION);
		editor.commit();
	}

	/**
	 * Each call builds a new transformer instance. A POSITION outside 0 to 18 matches no case and
	 * leaves the pager's current transformer in place.
	 */
	public static void setTransformer(HackyViewPager viewpager) {
		switch (POSITION) {
		case 0:
			viewpager.setPageTransformer(true, new DefaultTransformer());
			break;

		case 1:
			viewpager.setPageTransformer(true, new AccordionTransformer());
			break;

		case 2:
			viewpager.setPageTransformer(true,
					new BackgroundToForegroundTransformer());
			break;

		case 3:
			viewpager.setPageTransformer(true, new CubeInTransformer());
			break;

		case 4:
			viewpager.setPageTransformer(true, new CubeOutTransformer());
			break;

		case 5:
			viewpager.setPageTransformer(true, new DepthPageTransformer());
			break;

		case 6:
			viewpager.setPageTransformer(true, new DrawFromBackTransformer());
			break;

		case 7:
			viewpager.setPageTransformer(true, new FlipHorizontalTransformer());
			break;

		case 8:
			viewpager.setPageTransformer(true, new FlipVerticalTransformer());
			break;

		case 9:
			viewpager.setPageTransformer(true,
					new ForegroundToBackgroundTransformer());
			break;

		// Builds a parallax transformer that targets the R.id.imageView child with the factors 1.5
		// and 1.8; setTransformerRandom repeats the same setup.
		case 10:
			viewpager.setPageTransformer(
					true,
					new ParallaxPageTransformer()
							.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(
									R.id.imageView, 1.5f, 1.8f)));
			break;

		case 11:
			viewpager.setPageTransformer(true, new RotateDownTransformer());
			break;

		case 12:
			viewpager.setPageTransformer(true, new RotateUpTransformer());
			break;

		case 13:
			viewpager.setPageTransformer(true, new StackTransformer());
			break;

		case 14:
			viewpager.setPageTransformer(true, new TabletTransformer());
			break;

		case 15:
			viewpager.setPageTransformer(true, new ZoomInTransformer());
			break;

		case 16:
			viewpager.setPageTransformer(true, new ZoomOutPageTransformer());
			break;

		case 17:
			viewpager.setPageTransformer(true, new ZoomOutTranformer());
			break;
		// Draws a new index from 0 to 17, both ends included, on every call. A draw of 0 matches
		// no case in setTransformerRandom, so the pager keeps the transformer it already has.
		case 18:
			setTransformerRandom(viewpager,
					Utils.randInt(0, 17));
			break;

		default:
			break;
		}
	}

	/**
	 * Uses the same index-to-transformer mapping as setTransformer for 1 to 17, but takes the
	 * index as a parameter instead of reading POSITION. Any index outside 1 to 17, including 0,
	 * changes nothing.
	 */
	public static void setTransformerRandom(HackyViewPager viewpager, int position) {
		switch (position) {
		case 1:
			viewpager.setPageTransformer(true, new AccordionTransformer());
			break;

		case 2:
			viewpager.setPageTransformer(true,
					new BackgroundToForegroundTransformer());
			break;

		case 3:
			viewpager.setPageTransformer(true, new CubeInTransformer());
			break;

		case 4:
			viewpager.setPageTransformer(true, new CubeOutTransformer());
			break;

		case 5:
			viewpager.setPageTransformer(true, new DepthPageTransformer());
			break;

		case 6:
			viewpager.setPageTransformer(true, new DrawFromBackTransformer());
			break;

		case 7:
			viewpager.setPageTransformer(true, new FlipHorizontalTransformer());
			break;

		case 8:
			viewpager.setPageTransformer(true, new FlipVerticalTransformer());
			break;

		case 9:
			viewpager.setPageTransformer(true,
					new ForegroundToBackgroundTransformer());
			break;

		case 10:
			viewpager.setPageTransformer(
					true,
					new ParallaxPageTransformer()
							.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(
									R.id.imageView, 1.5f, 1.8f)));
			break;

		case 11:
			viewpager.setPageTransformer(true, new RotateDownTransformer());
			break;

		case 12:
			viewpager.setPageTransformer(true, new RotateUpTransformer());
			break;

		case 13:
			viewpager.setPageTransformer(true, new StackTransformer());
			break;

		case 14:
			viewpager.setPageTransformer(true, new TabletTransformer());
			break;

		case 15:
			viewpager.setPageTransformer(true, new ZoomInTransformer());
			break;

		case 16:
			viewpager.setPageTransformer(true, new ZoomOutPageTransformer());
			break;

		case 17:
			viewpager.setPageTransformer(true, new ZoomOutTranformer());
			break;

		default:
			break;
		}
	}
}
