/*
 * Builds a five-piece translucent backdrop from a few style values, and turns styles to and from a
 * compact text form. A style holds ten colors, three alpha levels and six table indexes. getSlice
 * paints base and accent gradients, an optional picture, and trim, frame and cut masks onto a 1080
 * by 1080 bitmap, then cuts it into five drawables that it keeps on the instance. parseStyle and
 * serialize read and write the same 19 values in the same order, joined by the letter g, and
 * copyStyle and differs work over that same list. The static tint, blend and render helpers each
 * mask a solid color through another image with maskBitmap.
 */
package app.tabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalrodor.onetouchlauncher.R;

/**
 * The preset instances are created once, when the class loads, and getPresets hands out those same
 * objects. A caller that edits a preset, or fills its slice cache through getSlice, changes it for
 * every other user; copyStyle gives an independent instance.
 */
public class WallpaperStyle
{
	// -2 = custom image file, -1 = none
	public static final int[] BACKGROUND_IDS = new int[] {
		-2,
		-1, 
		R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg_winxp, R.drawable.bg_winxp2
	};
	
	/**
	 * Each table maps a style index to a drawable resource. A -1 entry makes getSlice skip that
	 * layer, and an index outside its table throws when getSlice reads it.
	 */
	public static final int[] OVERLAY_IDS = new int[] {
		-1,
		-1
	};
	
	public static final int[] FRAME_IDS = new int[] {
		-1, 
		R.drawable.bgframe1, R.drawable.bgframe2, R.drawable.bgframe3, R.drawable.bgframe4, R.drawable.bgframe5
	};
	
	public static final int[] TRIM_IDS = new int[] {
		-1, 
		R.drawable.bgtrim_gradient, R.drawable.bgtrim_gradient_2, R.drawable.bgtrim_inverse, R.drawable.bgtrim_inverse_2
	};
	/**
	 * Read through trimModeIndex. A value of 1 paints the swapped-color underlay with the trim
	 * shape cut out; any other value paints one full-height gradient beneath the panels.
	 */
	public static final int[] TRIM_MODES = new int[] {
		-1, 
		0, 0, 1, 1
	};

	public static final int[] CUT_IDS = new int[] {
		-1, 
		R.drawable.bgcut1, R.drawable.bgcut2, R.drawable.bgcut3, R.drawable.bgcut1_2, R.drawable.bgcut1_2_3
	};
	
	/**
	 * Each preset string holds the 19 fields in serialize order. A string that fails to parse
	 * leaves its constant null, because parseStyle returns null instead of throwing.
	 */
	public static final WallpaperStyle PRESET_1 = parseStyle("-15584170g-478208g-15584170g-130g-130g-478208g-15584170g1g-15584170g0g237g238g255g1g0g1g1g3g0");
	
	public static final WallpaperStyle PRESET_2 = parseStyle("-16777216g-1g-13158104g-1g-1g-1g-15584170g1g-13158104g0g170g238g255g3g0g0g0g1g1");
	
	public static final WallpaperStyle PRESET_3 = parseStyle("-16777216g-1g-16777216g-1g-12938788g-12938788g-16777216g1g-16777216g1g233g238g255g8g0g0g0g0g0");
	
	public static final WallpaperStyle PRESET_4 = parseStyle("-16627291g-1g-16627291g-1g-2435884g-2435884g-16627291g0g-16777216g0g233g238g255g4g0g0g0g3g5");
	
	public static final WallpaperStyle PRESET_5 = parseStyle("-6877185g-130g-11403768g-2263588g-1918977g-6877185g-11403768g1g-6877185g0g255g238g238g1g0g4g3g0g0");
	
	public static final WallpaperStyle PRESET_6 = parseStyle("-13158104g-1g-13158104g-1g-5010130g-5010130g-10268882g0g-10268882g0g255g238g255g5g0g0g0g1g0");
	
	public static final WallpaperStyle PRESET_7 = parseStyle("-15855086g-1316115g-15855086g-1316115g-5592406g-5592406g-13158104g1g-13158104g0g255g238g255g7g0g0g0g3g1");
	
	public static final WallpaperStyle PRESET_8 = parseStyle("-1g-13158104g-1g-13158104g-15021825g-15021825g-1g1g-15021825g1g203g238g228g9g0g0g0g0g0");
	
	public static final WallpaperStyle PRESET_9 = parseStyle("-16777216g-478208g-13158104g-5010130g-2312839g-10268882g-13158104g1g-10268882g0g237g238g255g1g0g2g1g0g1");
	
	public static final WallpaperStyle PRESET_10 = parseStyle("-13665536g-1g-11403768g-13158104g-11403768g-13665536g-11403768g1g-13665536g1g255g238g232g1g0g1g1g0g1");
	
	public static final WallpaperStyle PRESET_11 = parseStyle("-13665536g-478208g-5010130g16777086g-478208g-16760320g-5010130g0g-13665536g0g228g238g255g1g0g3g3g1g0");
	
	public static final WallpaperStyle PRESET_12 = parseStyle("-1790209g16435455g-8701972g-1189889g-8701972g-1790209g-8701972g0g-1790209g0g255g238g255g1g0g1g1g1g1");
	
	/**
	 * Of the ten colors, only baseColor and accentColor feed the rendering in this class. The
	 * other eight are carried only by the constructor, copyStyle, parseStyle, differs and
	 * serialize.
	 */
	public int textColor;
	
	public int primaryShadowColor;
	
	public int tabTextColor;
	
	public int secondaryShadowColor;
	
	public int baseColor;
	
	public int accentColor;
	
	public int cmdColor;
	
	public int cmdShadow;
	
	public int homeActionColor;
	
	public int homeActionShadow;

	
	/**
	 * Alpha levels on the 0 to 255 scale. getSlice interpolates between alphaMin and alphaMax and
	 * does not read alphaMid.
	 */
	public int alphaMin = 170;
	
	public int alphaMid = 238;
	
	public int alphaMax = 255;
	

	
	/**
	 * Indexes into the table of the same kind, with trimModeIndex indexing TRIM_MODES. Each must
	 * lie inside its table.
	 */
	public int backgroundIndex = 0;
	
	public int overlayIndex = 0;
	
	public int trimIndex = 0;
	
	public int trimModeIndex = 0;
	
	public int frameIndex =  0;

	public int cutIndex = 0;
	
	/**
	 * Filled by the first getSlice call and reused afterwards; it holds five entries. It is not
	 * copied, compared or serialized, so it must be set back to null before later field changes
	 * can show.
	 */
	public BitmapDrawable[] sliceDrawables;
	
	/**
	 * Assigns all 19 values in the order that parseStyle and serialize use; sliceDrawables stays
	 * null until getSlice fills it.
	 */
	public WallpaperStyle(
			int textColor, 
			int primaryShadowColor,
			int tabTextColor, 
			int secondaryShadowColor, 
			int baseColor, 
			int accentColor, 
			int cmdColor, 
			int cmdShadow, 
			int homeActionColor, 
			int homeActionShadow, 
			int alphaMin, 
			int alphaMid, 
			int alphaMax, 
			int backgroundIndex, 
			int overlayIndex, 
			int trimIndex, 
			int trimModeIndex, 
			int frameIndex, 
			int cutIndex
	)
	{
		this.textColor = textColor;
		this.primaryShadowColor = primaryShadowColor;
		this.tabTextColor = tabTextColor;
		this.secondaryShadowColor = secondaryShadowColor;
		this.baseColor = baseColor;
		this.accentColor = accentColor;
		this.cmdColor = cmdColor;
		this.cmdShadow = cmdShadow;
		this.homeActionColor = homeActionColor;
		this.homeActionShadow = homeActionShadow;
		
		this.alphaMin = alphaMin;
		this.alphaMid = alphaMid;
		this.alphaMax = alphaMax;
		
		this.backgroundIndex = backgroundIndex;
		this.overlayIndex = overlayIndex;
		this.trimIndex = trimIndex;
		this.trimModeIndex = trimModeIndex;
		this.frameIndex = frameIndex;
		this.cutIndex = cutIndex;
	}
	
	/**
	 * Copies drawTo into a new ARGB bitmap of the same size and density, then draws stencil at the
	 * origin over it. DST_IN keeps the copy only where the stencil has alpha, scaled by that
	 * alpha; DST_OUT keeps it only where the stencil is transparent. drawTo is left unchanged, and
	 * the result is a new mutable bitmap, which blendDrawable relies on when it draws onto it.
	 */
	public static Bitmap maskBitmap(Bitmap stencil, Bitmap drawTo, boolean invert)
	{
		Paint paint = new Paint();
		
		
		Bitmap sample = Bitmap.createBitmap(drawTo.getWidth(), drawTo.getHeight(), Bitmap.Config.ARGB_8888);
		sample.setDensity(drawTo.getDensity());
		Canvas sampleCanvas = new Canvas(sample);
		sampleCanvas.drawBitmap(drawTo, 0, 0, null);
		
		if (invert)
			paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
		else
			paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		sampleCanvas.drawBitmap(stencil, 0, 0, paint);
		
		return sample;
	}

	public BitmapDrawable getSlice(Context context, int sliceNum, boolean mirror)
	{
		// Only slices 0 to 4 exist; any other number returns null before anything is drawn.
		if (sliceNum <0 || sliceNum>4)
			return null;
		// The first call paints and caches all five slices. Later calls return the cached piece
		// and ignore their context and mirror arguments.
		if (sliceDrawables==null)
		{
			sliceDrawables = new BitmapDrawable[5];
			
			Bitmap drawTo = Bitmap.createBitmap(1080, 1080, Config.ARGB_8888);
			Paint paint = new Paint();
			Canvas canvas = new Canvas(drawTo);
			
			// 108 for 10%
			// 886 for 82%
			// 843 for 78%
			int alphaBottom = (int) (alphaMin +  ((alphaMax - alphaMin)*.10f));
			// alphaBottom and alphaTop are alphaMin-to-alphaMax interpolated at rows 108 and 886,
			// since .8203704 is 886/1080. With 170 and 255 they come to 170 + 85 * 0.10 = 178 and
			// 170 + 85 * 0.82 = 239, after truncation.
			int alphaTop = (int) (alphaMin +  ((alphaMax - alphaMin)*.8203704f));
			
			// Color.argb receives only the RGB bytes of baseColor, so the style color's own alpha
			// is dropped and replaced by the computed level.
			int col1Top = Color.argb(alphaMin, (baseColor >> 16) & 0x000000FF,(baseColor >> 8) & 0x000000FF, (baseColor) & 0x000000FF);
			int col1Mid = Color.argb(alphaBottom, (baseColor >> 16) & 0x000000FF,(baseColor >> 8) & 0x000000FF, (baseColor) & 0x000000FF);
			paint.setShader(
					new LinearGradient(0, 0, 0, 108, 
							col1Top, 
							col1Mid, 
							TileMode.REPEAT));
			// The panel layer is four rectangles: base color across the top 108 rows and the left
			// body up to x 843, and accent color along the bottom from row 886 and down the right
			// column. Each rectangle fades in alpha from top to bottom.
			canvas.drawRect(new Rect(0, 0, 1080, 108), paint);
			
			int col1Bot = Color.argb(alphaTop, (baseColor >> 16) & 0x000000FF,(baseColor >> 8) & 0x000000FF, (baseColor) & 0x000000FF);
			paint.setShader(
					new LinearGradient(0, 108, 0, 886, 
							col1Mid, 
							col1Bot, 
							TileMode.REPEAT));
			canvas.drawRect(new Rect(0, 108, 843, 886), paint);
			
			int col2Top = Color.argb(alphaTop, (accentColor >> 16) & 0x000000FF,(accentColor >> 8) & 0x000000FF, (accentColor) & 0x000000FF);
			int col2Bot = Color.argb(alphaMax, (accentColor >> 16) & 0x000000FF,(accentColor >> 8) & 0x000000FF, (accentColor) & 0x000000FF);
			paint.setShader(
					new LinearGradient(0, 886, 0, 1080, 
							col2Top, 
							col2Bot, 
							TileMode.REPEAT));
			canvas.drawRect(new Rect(0, 886, 1080, 1080), paint);
			
			
			int col3Top = Color.argb(alphaBottom, (accentColor >> 16) & 0x000000FF,(accentColor >> 8) & 0x000000FF, (accentColor) & 0x000000FF);
			int col3Bot = Color.argb(alphaTop, (accentColor >> 16) & 0x000000FF,(accentColor >> 8) & 0x000000FF, (accentColor) & 0x000000FF);
			paint.setShader(
					new LinearGradient(843, 108, 843, 886, 
							col3Top, 
							col3Bot, 
							TileMode.REPEAT));
			canvas.drawRect(new Rect(843, 108, 1080, 886), paint);
			
			// draw background first
			if (BACKGROUND_IDS[backgroundIndex] != -1)
			{
				// An exception from loading, casting or drawing the picture is caught, and the
				// picture is left out while the remaining layers still render.
				try
				{	
					BitmapDrawable backgroundBase = null;
					if (BACKGROUND_IDS[backgroundIndex] == -2)
					{
						String backPath = LinkStore.getBackgroundPath(context);
						
						// decodeFile returns null for an unreadable file. The bitmap calls that
						// follow then throw, and the catch leaves the background out. A large
						// picture is decoded at the smallest halving that still covers 1080 x 1080.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(backPath, options);
						options.inJustDecodeBounds = false;
						options.inSampleSize = 1;
						// For a 4000 x 3000 picture, halving to 2000 x 1500 still covers 1080 in
						// both directions, so the sample size becomes 2. Halving again to 1000 x
						// 750 does not, so the picture decodes at 2000 x 1500.
						while (options.outWidth / (options.inSampleSize * 2) >= 1080 && options.outHeight / (options.inSampleSize * 2) >= 1080)
							options.inSampleSize *= 2;
						Bitmap backSrc = BitmapFactory.decodeFile(backPath, options);
						
						backgroundBase = new BitmapDrawable(backSrc);
					} else
					{
						// Requests the variant of the resource meant for 640 dpi instead of the
						// one matching the screen.
						backgroundBase = (BitmapDrawable) context.getResources().getDrawableForDensity(BACKGROUND_IDS[backgroundIndex], 640);
					}
					Bitmap backgroundBitmap= backgroundBase.getBitmap();
					
					int sw = backgroundBitmap.getWidth();
					int sh = backgroundBitmap.getHeight();
					Rect srcRect = new Rect(0, 0, sw, sh);
					Rect dstRect = new Rect(0, 0, 1080, 1080);
					// first we draw the image to a new bitmap and then
					// we bind the image to alpha
					int alphaBottomBack = Math.min(255, (int) (backgroundBitmap.getHeight() * 1f / 1080f * (alphaMax - alphaMin) + alphaMin));
					int colBackBot = Color.argb(alphaBottomBack, 0, 0, 0);
					Bitmap newBack = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Config.ARGB_8888);
					Canvas newBackCanvas = new Canvas(newBack);
					newBackCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
					
					Paint paint2 = new Paint();
					paint2.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

					// Under DST_IN only the gradient's alpha matters. The picture's alpha is
					// multiplied by a ramp from alphaMin at its top to alphaBottomBack at its
					// bottom.
					paint2.setShader(
							new LinearGradient(0, 0, 0, backgroundBitmap.getHeight(), 
									col1Top, 
									colBackBot, 
									TileMode.CLAMP));
					newBackCanvas.drawRect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), paint2);
					// The faded picture is stretched to 1080 x 1080, without keeping its aspect
					// ratio, and drawn over the four panels already on the canvas.
					canvas.drawBitmap(newBack, srcRect, dstRect, null);
					
					
				} catch (Exception ex)
				{
				}
			}
			
			
			if (OVERLAY_IDS[overlayIndex] != -1)
			{
				try
				{	
					BitmapDrawable overlay = (BitmapDrawable) context.getResources().getDrawableForDensity(OVERLAY_IDS[overlayIndex], 640);
					
					Bitmap overlayBitmap= overlay.getBitmap();
					int sw = overlayBitmap.getWidth();
					int sh = overlayBitmap.getHeight();
					Rect srcRect = new Rect(0, 0, sw, sh);
					// The overlay is squeezed into the top-left 778 x 843 area.
					Rect dstRect = new Rect(0, 0, 1080-302, 1080 - 237);
					
					canvas.drawBitmap(overlay.getBitmap(), srcRect, dstRect, null);
				
				} catch (Exception ex)
				{
				}
			}
			
			
			if (TRIM_IDS[trimIndex] != -1)
			{
				
				Paint paint2 = new Paint();
				paint2.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				// DST_IN trims the whole panel layer to the shape of the trim image. This step,
				// and the cut step, sit outside any try, so a failed lookup here throws out of
				// getSlice.
				canvas.drawBitmap(((BitmapDrawable) context.getResources().getDrawableForDensity(TRIM_IDS[trimIndex], 640)).getBitmap(), 0, 0, paint2);
			}

			// drawTo2 is the final composite, built bottom to top: an optional underlay, then the
			// panel layer, then the frame and the cut.
			Bitmap drawTo2 = Bitmap.createBitmap(1080, 1080, Config.ARGB_8888);
			Canvas sampleCanvas = new Canvas(drawTo2);
			
			// if we flipped the trim
			if (TRIM_IDS[trimIndex] != -1)
			{
				if (TRIM_MODES[trimModeIndex] == 1)
				{
					
					// Repeats the four panels with base and accent swapped, then punches the trim
					// shape out with DST_OUT. The swapped colors therefore show only where the
					// trim removed the panel layer.
					Bitmap drawTrim = Bitmap.createBitmap(1080, 1080, Config.ARGB_8888);
					
					Paint trimPaint = new Paint();
					Canvas trimCanvas = new Canvas(drawTrim);
					
					
					int colTrimTop = Color.argb(alphaMin, (accentColor >> 16) & 0x000000FF,(accentColor >> 8) & 0x000000FF, (accentColor) & 0x000000FF);
					int colTrimMid = Color.argb(alphaBottom, (accentColor >> 16) & 0x000000FF,(accentColor >> 8) & 0x000000FF, (accentColor) & 0x000000FF);
					trimPaint.setShader(
							new LinearGradient(0, 0, 0, 108, 
									colTrimTop, 
									colTrimMid, 
									TileMode.REPEAT));
					trimCanvas.drawRect(new Rect(0, 0, 1080, 108), trimPaint);
					
					int colTrimBot = Color.argb(alphaTop, (accentColor >> 16) & 0x000000FF,(accentColor >> 8) & 0x000000FF, (accentColor) & 0x000000FF);
					trimPaint.setShader(
							new LinearGradient(0, 108, 0, 886, 
									colTrimMid, 
									colTrimBot, 
									TileMode.REPEAT));
					trimCanvas.drawRect(new Rect(0, 108, 843, 886), trimPaint);
					
					int colTrimTop2 = Color.argb(alphaTop, (baseColor >> 16) & 0x000000FF,(baseColor >> 8) & 0x000000FF, (baseColor) & 0x000000FF);
					int colTrimBot2 = Color.argb(alphaMax, (baseColor >> 16) & 0x000000FF,(baseColor >> 8) & 0x000000FF, (baseColor) & 0x000000FF);
					trimPaint.setShader(
							new LinearGradient(0, 886, 0, 1080, 
									colTrimTop2, 
									colTrimBot2, 
									TileMode.REPEAT));
					trimCanvas.drawRect(new Rect(0, 886, 1080, 1080), trimPaint);
					
					
					int col3Top2 = Color.argb(alphaBottom, (baseColor >> 16) & 0x000000FF,(baseColor >> 8) & 0x000000FF, (baseColor) & 0x000000FF);
					int col3Bot2 = Color.argb(alphaTop, (baseColor >> 16) & 0x000000FF,(baseColor >> 8) & 0x000000FF, (baseColor) & 0x000000FF);
					trimPaint.setShader(
							new LinearGradient(843, 108, 843, 886, 
									col3Top2, 
									col3Bot2, 
									TileMode.REPEAT));
					trimCanvas.drawRect(new Rect(843, 108, 1080, 886), trimPaint);
					
					Paint trimPaint2 = new Paint();
					trimPaint2.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
					trimCanvas.drawBitmap(((BitmapDrawable) context.getResources().getDrawableForDensity(TRIM_IDS[trimIndex], 640)).getBitmap(), 0, 0, trimPaint2);
					sampleCanvas.drawBitmap(drawTrim, 0, 0, null);
					
				} else
				{
					// Otherwise the underlay is one gradient, from col1Top at the top to col2Bot
					// at the bottom, which shows wherever the trim cut the panels away.
					Paint paint2 = new Paint();
					paint2.setShader(
							new LinearGradient(0, 0, 0, 1080, 
									col1Top, 
									col2Bot, 
									TileMode.REPEAT));
					sampleCanvas.drawRect(new Rect(0, 0, 1080, 1080), paint2);
				}
			}
			// The trimmed panel layer goes over the underlay. With no trim there is no underlay,
			// and the composite is just this layer.
			sampleCanvas.drawBitmap(drawTo, 0, 0, null);
			

			if (FRAME_IDS[frameIndex] != -1)
			{
				try
				{					
					BitmapDrawable frame = (BitmapDrawable) context.getResources().getDrawableForDensity(FRAME_IDS[frameIndex], 640);
					
					Bitmap frameBitmap= frame.getBitmap();
					int sw = frameBitmap.getWidth();
					int sh = frameBitmap.getHeight();
					Rect srcRect = new Rect(0, 0, sw, sh);
					Rect dstRect = new Rect(0, 0, 1080, 1080);
					
					// The frame is stretched over the whole composite.
					sampleCanvas.drawBitmap(frame.getBitmap(), srcRect, dstRect, null);
				
				} catch (Exception ex)
				{
				}
			}
			
			if (CUT_IDS[cutIndex] != -1)
			{
				// The cut keeps only the parts of the composite covered by the cut image, with
				// antialiased edges. It runs last, so it clips the frame as well.
				Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint2.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				sampleCanvas.drawBitmap(((BitmapDrawable) context.getResources().getDrawableForDensity(CUT_IDS[cutIndex], 640)).getBitmap(), 0, 0, paint2);
			}
					
			int w = drawTo2.getWidth();
			int h = drawTo2.getHeight();
		
			// slice 1 - 0-10% tall, 0-100% wide
			// slice 2 - 10-82% tall, 0-78% wide
			// slice 3 - top is 82% down, h 18% total, 0-78% wide
			// slice 4 - top is 82% down, h 18% total, 78-100% wide
			// slice 5 - 10-82% tall, 78-100% wide
			
			int h1 = (int) (h*.1);
			// At 1080 x 1080 the slices are: 0 at (0,0), 1080 x 108; 1 at (0,108), 842 x 777; 2 at
			// (0,885), 842 x 194; 3 at (842,885), 237 x 194; 4 at (842,108), 237 x 777.
			sliceDrawables[0] = new BitmapDrawable(Bitmap.createBitmap(drawTo2, 0, 0, w, h1));
			int w2 = (int) (w*.78);
			int h2 = (int) (h*.72);
			sliceDrawables[1] = new BitmapDrawable(Bitmap.createBitmap(drawTo2, 0, h1, w2, h2));
			int h3Top = (int) (h*.82);
			int h3 = (int) (h*.18);
			sliceDrawables[2] = new BitmapDrawable(Bitmap.createBitmap(drawTo2, 0, h3Top, w2, h3));
			int wr = (int) (w*.22);
			sliceDrawables[3] = new BitmapDrawable(Bitmap.createBitmap(drawTo2, w2, h3Top, wr, h3));
			
			sliceDrawables[4] = new BitmapDrawable(Bitmap.createBitmap(drawTo2, w2, h1, wr, h2));
			
			// Slices 1 to 4 are flipped left to right, while slice 0 keeps its orientation. Every
			// flipped bitmap gets density 160.
			if (mirror)
			{
				sliceDrawables[1] = mirrorDrawable(sliceDrawables[1]);
				sliceDrawables[2] = mirrorDrawable(sliceDrawables[2]);
				sliceDrawables[3] = mirrorDrawable(sliceDrawables[3]);
				sliceDrawables[4] = mirrorDrawable(sliceDrawables[4]);
			}
		}
		// With five entries and the range check above, this returns the cached slice.
		if (sliceDrawables.length >= sliceNum + 1)
			return sliceDrawables[sliceNum];
		return null;
		
	}
	
	/**
	 * preScale(-1, 1) maps x to -x, and postTranslate by the width shifts the image back into
	 * range, so a pixel at x lands at width - x. For width 237, the column spanning 0 to 1 ends up
	 * spanning 236 to 237. A null input gives null.
	 */
	public static BitmapDrawable mirrorDrawable(BitmapDrawable drawable)
	{
		if (drawable == null)
			return null;
		Matrix matrix = new Matrix();
		
		matrix.preScale(-1.0f, 1.0f);
		matrix.postTranslate(drawable.getBitmap().getWidth(), 0);
		
		Bitmap src = drawable.getBitmap();
		Bitmap flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
		flipped.setDensity(160);
		return new BitmapDrawable(flipped);
	}
	
	
	/**
	 * Produces a two-color version of the input's shape: color2 in a copy shifted by offset, with
	 * color in the unshifted shape drawn on top. It also sets the input bitmap's density to 640 in
	 * place.
	 */
	public static BitmapDrawable blendDrawable(BitmapDrawable input, int color, int color2, int offset, boolean invert)
	{
		Bitmap sample = input.getBitmap();
		sample.setDensity(640);
		
		int w = sample.getWidth();
		int h = sample.getHeight();
		
		Bitmap base = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		base.setDensity(640);
		Canvas baseCanvas = new Canvas(base);
		Paint baseFill = new Paint();
		baseFill.setColor(color);
		baseCanvas.drawRect(0, 0,  w,  h, baseFill);
		
		Bitmap front = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas frontCanvas = new Canvas(front);
		// front is the input drawn offset pixels right and down; an offset of 3 moves it 3 and 3,
		// and whatever is pushed past the edge is lost.
		frontCanvas.drawBitmap(sample, offset, offset, null);
		
		Bitmap stencil = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		stencil.setDensity(640);
		Canvas stencilCanvas = new Canvas(stencil);
		Paint stencilFill = new Paint();
		stencilFill.setColor(color2);
		stencilCanvas.drawRect(0, 0,  w,  h, stencilFill);

		// A full fill of color2, masked by the shifted shape, becomes the back layer.
		BitmapDrawable backgroundDrawable = new BitmapDrawable(maskBitmap(front, stencil, invert));
		
		// maskBitmap returns a new mutable bitmap, so this canvas can draw on it. Without invert,
		// the color layer covers the shifted color2 layer except along the offset edge.
		Canvas canvas = new Canvas(backgroundDrawable.getBitmap());
		Drawable resultDrawable = new BitmapDrawable(maskBitmap(sample, base, invert));
		canvas.drawBitmap(((BitmapDrawable) resultDrawable).getBitmap(), 0, 0, null);

		return backgroundDrawable;
	}
	
	
	/**
	 * Recolors the input: a full fill of color is kept only where the input has alpha, or only
	 * where it has none when invert is set. The input's shape and alpha survive, but its colors do
	 * not. The input bitmap's density is set to 640 in place.
	 */
	public static BitmapDrawable tintDrawable(BitmapDrawable input, int color, boolean invert)
	{
		Bitmap sample = input.getBitmap();
		
		sample.setDensity(640);
		int w = sample.getWidth();
		int h = sample.getHeight();
		
		Bitmap base = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas baseCanvas = new Canvas(base);
		Paint baseFill = new Paint();
		baseFill.setColor(color);
		baseCanvas.drawRect(0, 0,  w,  h, baseFill);

		base.setDensity(640);
		return new BitmapDrawable(maskBitmap(sample, base, invert));
	}
	
	/**
	 * Works like tintDrawable for any Drawable: the drawable is first drawn into a new w x h
	 * bitmap at the given density, and its bounds are left set to that size.
	 */
	public static BitmapDrawable renderDrawable(Drawable d, int w, int h, int density, int color, boolean invert)
	{
		Bitmap sample = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		sample.setDensity(density);
		Canvas drawCanvas = new Canvas(sample);
		d.setBounds(0, 0, w, h);
		d.draw(drawCanvas);
		
		
		Bitmap base = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas baseCanvas = new Canvas(base);
		Paint baseFill = new Paint();
		baseFill.setColor(color);
		baseCanvas.drawRect(0, 0, w, h, baseFill);

		base.setDensity(density);
		
		return new BitmapDrawable(maskBitmap(sample, base, invert));
	}

	/**
	 * Copies all 19 values but not sliceDrawables, so the copy renders its own slices. A null
	 * input gives null.
	 */
	public static WallpaperStyle copyStyle(WallpaperStyle fromStyle)
	{
		
		if (fromStyle==null)
			return null;
		
		WallpaperStyle style = new WallpaperStyle(
				fromStyle.textColor,
				fromStyle.primaryShadowColor,
				fromStyle.tabTextColor, 
				fromStyle.secondaryShadowColor,
				fromStyle.baseColor,
				fromStyle.accentColor,
				fromStyle.cmdColor,
				fromStyle.cmdShadow,
				fromStyle.homeActionColor,
				fromStyle.homeActionShadow,
				fromStyle.alphaMin,
				fromStyle.alphaMid,
				fromStyle.alphaMax,
				fromStyle.backgroundIndex,
				fromStyle.overlayIndex,
				fromStyle.trimIndex,
				fromStyle.trimModeIndex,
				fromStyle.frameIndex,
				fromStyle.cutIndex
				);
		
		return style;
	}
	
	/**
	 * Splits on g and reads the first 19 parts as decimal ints, in serialize order; negative
	 * numbers survive because only g splits. Fewer parts, a non-numeric part or a null string all
	 * reach the catch and return null, and parts after the 19th are ignored.
	 */
	public static WallpaperStyle parseStyle(String styleValue)
	{
		try
		{
			String[] parts = styleValue.split("g");
			
			WallpaperStyle style = new WallpaperStyle(
					Integer.parseInt(parts[0]),
					Integer.parseInt(parts[1]),
					Integer.parseInt(parts[2]),
					Integer.parseInt(parts[3]),
					Integer.parseInt(parts[4]),
					Integer.parseInt(parts[5]),
					Integer.parseInt(parts[6]),
					Integer.parseInt(parts[7]),
					Integer.parseInt(parts[8]),
					Integer.parseInt(parts[9]),
					Integer.parseInt(parts[10]),
					Integer.parseInt(parts[11]),
					Integer.parseInt(parts[12]),
					Integer.parseInt(parts[13]),
					Integer.parseInt(parts[14]),
					Integer.parseInt(parts[15]),
					Integer.parseInt(parts[16]),
					Integer.parseInt(parts[17]),
					Integer.parseInt(parts[18])
					);
			
			return style;
		} catch (Exception e)
		{
			
		}
		return null;
	}
	
	/**
	 * Uses the non-short-circuit | so all 19 pairs are compared, and returns true if any pair
	 * differs. sliceDrawables is not compared, and a null argument throws.
	 */
	public static boolean differs(WallpaperStyle left, WallpaperStyle right)
	{
		boolean differs = 
				(left.textColor != right.textColor) |
				(left.primaryShadowColor != right.primaryShadowColor) |
				(left.tabTextColor != right.tabTextColor) |
				(left.secondaryShadowColor != right.secondaryShadowColor) |
				(left.baseColor != right.baseColor) |
				(left.accentColor != right.accentColor) |
				(left.cmdColor != right.cmdColor) |
				(left.cmdShadow != right.cmdShadow) |
				(left.homeActionColor != right.homeActionColor) |
				(left.homeActionShadow != right.homeActionShadow) |
				(left.alphaMin != right.alphaMin) |
				(left.alphaMid != right.alphaMid) |
				(left.alphaMax != right.alphaMax) |
				(left.backgroundIndex != right.backgroundIndex) |
				(left.overlayIndex != right.overlayIndex) |
				(left.trimIndex != right.trimIndex) |
				(left.trimModeIndex != right.trimModeIndex) |
				(left.frameIndex != right.frameIndex) |
				(left.cutIndex != right.cutIndex) ;
		return differs;
	}
	
	/**
	 * Builds a new array on each call, but its elements are the shared preset instances. A preset
	 * whose string failed to parse appears as a null element.
	 */
	public static WallpaperStyle[] getPresets() 
	{
		WallpaperStyle[] presets = new WallpaperStyle[]
		{
			PRESET_1, PRESET_2, PRESET_3, PRESET_4, PRESET_5, PRESET_6, PRESET_7, PRESET_8, PRESET_9, PRESET_10, PRESET_11, PRESET_12
		};
		return presets;
	}

	/**
	 * Writes the 19 values in constructor order, joined by g, with no trailing g, so parseStyle on
	 * the result rebuilds a style that differs reports as equal. Colors whose top alpha bit is set
	 * print as negative numbers.
	 */
	public String serialize()
	{
		String styleStr = textColor + "g" + primaryShadowColor + "g" + tabTextColor + "g" + secondaryShadowColor + "g" + baseColor + "g";
		styleStr += accentColor + "g" + cmdColor + "g" + cmdShadow + "g" + homeActionColor + "g" + homeActionShadow + "g";
		styleStr += alphaMin + "g" + alphaMid + "g" + alphaMax + "g";
		styleStr += backgroundIndex + "g" + overlayIndex + "g" + trimIndex + "g" + trimModeIndex + "g" + frameIndex + "g" + cutIndex;
		
		return styleStr;
	}
	
}
