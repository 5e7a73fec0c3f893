/*
 * A drawing surface that stacks three layers: a paper bitmap drawn at an offset, a transparent
 * screen-sized paint bitmap that brush strokes are drawn into, and an optional geometry object on
 * top. A thread started in the constructor calls postInvalidate about every 10 ms, so onDraw
 * repaints continuously until releaseResources interrupts it. Touch-down picks the target for the
 * whole gesture: the top-right corner shows the tool bars, the geometry gets the gesture if it
 * contains the point, and otherwise the gesture detector paints. The view must sit in a
 * DrawActivity, and DrawConfig must hold the screen size before construction.
 */
package com.ralreno.drawimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.BasicGeometry;
import unnamed.DrawConfig;
import unnamed.MediaFileUtil;
import unnamed.PaintStore;

public class DrawView extends View implements Runnable {

	/**
	 * These two values size the top-right hot area that shows the tool bars.
	 */
	private final int buttonWidth = 60;
	private final int buttonHeight = 50;
	
	private Bitmap paperBitmap = null;
	private PointF offset = null;
	
	private Bitmap paintBitmap = null;
	private Canvas paintCanvas = null;
	private BasicGeometry geometry = null;
	
	private GestureDetector gestureDetector = null;

	private BrushGestureListener brushListener = null;
	
	private Context activity = null;
	
	private Thread redrawThread = null;
	
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		activity = context;
		
		paperBitmap = DrawConfig.loadBitmap(context, "bigpaper00.jpg", true);
		
		offset = new PointF(0, 0);
		
		paintBitmap = Bitmap.createBitmap(DrawConfig.screenWidth, DrawConfig.screenHeight, Bitmap.Config.ARGB_8888);
		paintCanvas = new Canvas(paintBitmap);
		// Alpha 0 keeps the layer fully transparent, so only strokes cover the paper beneath it.
		paintCanvas.drawARGB(0x00, 0xff, 0xff, 0xff);
		
		brushType =  DrawConfig.BrushType.CASUAL_WATER;
		
		paintStore = new PaintStore();
		
		// The starting brush is the marker tinted opaque black, with spacing 2 and no paint.
		brushListener = new BrushGestureListener(createMarkerBitmap(R.drawable.marker, 0xff000000), 2, null);
		gestureDetector = new GestureDetector(brushListener);
		
		// The redraw thread starts here and stops only when releaseResources interrupts it.
		redrawThread = new Thread(this);
		redrawThread.start();
		
	}

    @Override
    protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);

		// Draw order is white fill, then paper at its offset, then the paint layer at the origin,
		// then the geometry.
		canvas.drawColor(0xffffffff);
		
		canvas.drawBitmap(paperBitmap, offset.x, offset.y, null);
		
		canvas.drawBitmap(paintBitmap, 0, 0, null);
		
		if(geometry != null) geometry.draw(canvas);

	}
	
	private boolean isInClearArea(float posx, float posy) {
		// For a screen 1080 wide, the area is x from 1020 to 1080 (exclusive) and y below 50.
		return posx>DrawConfig.screenWidth-buttonWidth && posx<DrawConfig.screenWidth && posy<buttonHeight;
	}
	
	enum LayerMode {
		GEOMETRY_LAYER,
		PAINT_LAYER,
		STICKER_BITMAP,
		STICKER_TOOL,
		VISIBLE_BTN,
	}
	
	private LayerMode touchMode;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The mode is chosen only on ACTION_DOWN and then kept for the move and up events of the
		// same gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(isInClearArea(event.getX(), event.getY())) {
				// In this mode, the later events of the gesture match neither branch below, so
				// nothing is drawn.
				touchMode = LayerMode.VISIBLE_BTN;
				((DrawActivity)activity).setToolsVisible(true);
				return true;
			} else {
				((DrawActivity)activity).setToolsVisible(false);
			}

			int sticker_index = -1;
			if(sticker_index >= 0) {
				touchMode = LayerMode.STICKER_BITMAP;
			} else if(sticker_index == -2){
				touchMode = LayerMode.STICKER_TOOL;
				return true;
			} else {
				// The geometry receives the gesture only when the down point lies inside it.
				// Otherwise the touch paints.
				if(geometry != null && geometry.contains(event.getX(), event.getY())) {
					touchMode = LayerMode.GEOMETRY_LAYER;
				} else {
					touchMode = LayerMode.PAINT_LAYER;
				}
			}
		}
		
		if(touchMode == LayerMode.PAINT_LAYER) {
			gestureDetector.onTouchEvent(event);
			if(event.getAction() == MotionEvent.ACTION_UP) {
			}
		}else if(touchMode == LayerMode.GEOMETRY_LAYER) {
			geometry.onTouch(event);
		} 

		
		return true;
	}
	
	// redraws the view roughly every 10 ms until the thread is interrupted
	@Override
	public void run() {

		while (!Thread.currentThread().isInterrupted()) {
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restoring the interrupt flag lets the loop condition see it and exit after one
				// last postInvalidate.
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
	}
	
	/**
	 * The paper is centred horizontally and placed 120 pixels from the top. For example, a
	 * 900-wide paper on a 1080 screen gets x = 90. A paper wider than the screen gets a negative x
	 * and is clipped on both sides.
	 */
	public void setBackgroundImage(Bitmap paper, boolean recalc) {
		float scale = paper.getWidth()*1.0f/DrawConfig.screenWidth;
		float scale2 = paper.getHeight()*1.0f/DrawConfig.screenHeight;
		if(scale > scale2) {
		}
		
		paperBitmap = paper;
		
		offset.x = (DrawConfig.screenWidth - paperBitmap.getWidth())/2;
		offset.y = 120;
		
		// The paint layer is replaced by a blank screen-sized one, so strokes drawn before the
		// background change are discarded.
		paintBitmap = Bitmap.createBitmap(DrawConfig.screenWidth, DrawConfig.screenHeight, Bitmap.Config.ARGB_8888);
		paintCanvas = new Canvas(paintBitmap);
		paintCanvas.drawARGB(0x00, 0xff, 0xff, 0xff);
	
	}
	
	
	/**
	 * The previous geometry is drawn permanently into the paint layer before it is replaced.
	 * Passing null commits the current one and leaves no active geometry.
	 */
	public void setBasicGeometry(BasicGeometry geo) {
		if(this.geometry != null) {
			this.geometry.draw(paintCanvas);
		}
		this.geometry = geo;
		
	}
	
	public Canvas getPaintCanvas() {
		return paintCanvas;
	}
	
	/**
	 * Builds a tinted stamp from the marker's shape. The copy is filled with the colour, then
	 * DST_OUT with the original keeps color alpha times one minus the marker alpha. A fully opaque
	 * marker pixel becomes transparent, and a fully transparent one takes the full colour.
	 */
	private Bitmap createMarkerBitmap(int markResId, int color) {
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(markResId)).getBitmap();

        Bitmap alphaBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas c = new Canvas();
        c.setBitmap(alphaBitmap);

        Paint paint = new Paint();
        paint.setColor(color);

        c.drawPaint(paint);

        Paint paintDst = new Paint();
        paintDst.setFilterBitmap(true);
        paintDst.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawBitmap(bitmap, 0, 0, paintDst);
        
        return alphaBitmap;
    }
	
	private DrawConfig.BrushType brushType;
	private PaintStore paintStore;
	public void setBrush(DrawConfig.BrushType type, int index) {
		brushType = type;
		
		Bitmap bitmap;
		Paint paint;
		int spacing;
		
		
		if(type==DrawConfig.BrushType.CASUAL_WATER) {
			// For the marker brush, index is used directly as an ARGB colour int.
			int color = index;
			bitmap = createMarkerBitmap(R.drawable.marker, color);
			paint = null;
			spacing = 1;
		} else if(type.name().startsWith("STAMP_")) {
			// A stamp is drawn as it is, centred on the touch point (stampAt).
			bitmap = DrawConfig.loadBitmap(activity, type.name().toLowerCase() + ".png", false);
			brushListener.stampBitmaps = new Bitmap[] {bitmap};
			paint = null;
			spacing = bitmap.getWidth();
		} else {
			// Every other type erases. DST_OUT removes paint-layer pixels wherever the eraser
			// bitmap is opaque. Index 0 and 1 pick specific erasers, and anything else uses
			// eraser2.
			paint = new Paint();

	        paint.setFilterBitmap(true);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			switch(index){
			case 0:
				bitmap =((BitmapDrawable)getResources().getDrawable(R.drawable.eraser)).getBitmap();

				break;
			case 1:
				bitmap =((BitmapDrawable)getResources().getDrawable(R.drawable.eraser1)).getBitmap();

				break;
			 default:
				 bitmap =((BitmapDrawable)getResources().getDrawable(R.drawable.eraser2)).getBitmap();
				 break;
			}
			// Dabs are spaced a quarter of the eraser width apart, for example 20 pixels for an
			// 80-pixel eraser.
			spacing =  bitmap.getWidth()/4;
		}
		
		brushListener.setBrush(bitmap, spacing, paint);
	}

	
	public String exportImage() {
		// The export is sized to the paper, not the screen, so paint outside the paper is cut off.
		Bitmap snap = Bitmap.createBitmap(paperBitmap.getWidth(), paperBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas snapCanvas = new Canvas(snap);
		snapCanvas.drawColor(0xffffffff);
		
		snapCanvas.drawBitmap(paperBitmap, 0, 0, null);

		// The paint layer and geometry use screen coordinates. With the paper at (0,0), they are
		// shifted by minus the current paper offset to line up.
		snapCanvas.translate(-offset.x, -offset.y);

		snapCanvas.drawBitmap(paintBitmap, 0, 0, null);

	
		if(geometry != null) geometry.draw(snapCanvas);
		
		// Returns the saved path. DrawActivity treats a blank path as a failed save.
		return MediaFileUtil.saveImage(activity, snap);
	
	}

	
	public void releaseResources() {
		// Stops the redraw loop, then recycles both layers. The paper may be the bitmap that
		// DrawActivity also holds as its background.
		redrawThread.interrupt();
		paperBitmap.recycle();
		paintBitmap.recycle();
		paintStore.release();
	}

	
	class BrushGestureListener  extends GestureDetector.SimpleOnGestureListener {
		
		private Bitmap brushBitmap = null;
		private int brushSpacing;
		private int brushRadius;
		private Paint brushPaint = null;
		private Bitmap[] stampBitmaps = null;
		private boolean stampMode;
		
		public BrushGestureListener(Bitmap brushBitmap, int brushSpacing, Paint brushPaint) {
			super();
		
			setBrush(brushBitmap, brushSpacing, brushPaint);
			
			stampMode = false;
			
		}

		@Override
        public boolean onDown(MotionEvent e) {
			// Stamp mode is decided again on every touch-down from the current brushType.
			switch(brushType) {
			case CASUAL_WATER:
			case CASUAL_CRAYON:
			case CASUAL_COLOR_SMALL:
			case CASUAL_COLOR_BIG:
			case ERASER:
				stampMode = false;
				break;
			case STAMP_BUBBLE:
			case STAMP_DOTS:
			case STAMP_HEART:
			case STAMP_STAR:
				stampMode = true;
				break;
			}
			if(!stampMode) {
				// The brush is centred on the touch point by subtracting brushRadius on both axes.
				paintCanvas.drawBitmap(brushBitmap, e.getX()-brushRadius, e.getY()-brushRadius, brushPaint);
			} else {
				stampAt(e.getX(), e.getY());
			}

			return true;
		}
		@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
			if(!stampMode) {
				float x = e2.getX();
				float y = e2.getY();
				
				// distanceX and distanceY are the scroll since the last event, previous position
				// minus current. The dabs therefore start at the current point and walk back
				// toward the previous one. For example, (30,40) gives d = 50, unit step (0.6,0.8),
				// and with spacing 2 a dab every (1.2,1.6), about 25 dabs in all.
				float d = (float) Math.sqrt(distanceX*distanceX+distanceY*distanceY);
				
				float x2=0, y2=0;
				float stepX = distanceX / d;
				float stepY = distanceY / d;
				// stamp the brush along the scrolled distance, one spacing at a time
				while(Math.abs(x2)<=Math.abs(distanceX) && Math.abs(y2)<=Math.abs(distanceY)) {
					x2 += brushSpacing*stepX;
					y2 += brushSpacing*stepY;
					
					paintCanvas.save();
					// Each dab is rotated by a random angle about its own centre before it is
					// drawn.
					paintCanvas.rotate((float)(Math.random()*10000), x+x2, y+y2);
					paintCanvas.drawBitmap(brushBitmap, x+x2-brushRadius, y+y2-brushRadius, brushPaint);
					paintCanvas.restore();
				}
			} else {
				stampAt(e2.getX(), e2.getY());
			}
			return true;
		}
		
		public void setBrush(Bitmap brushBitmap, int brushSpacing, Paint brushPaint) {
			this.brushBitmap = brushBitmap;
			this.brushSpacing = brushSpacing;
			// The radius comes from the width alone and is used for both axes, so it centres
			// square brushes exactly.
			this.brushRadius = brushBitmap.getWidth()/2;
			this.brushPaint = brushPaint; 
		}
		
		private void stampAt(float x, float y) {
			// The first stamp bitmap is drawn with about 90% chance and each further one with
			// about 70%. All are centred using the current brushRadius.
			if(Math.random()>0.1) {
				paintCanvas.drawBitmap(stampBitmaps[0], x-brushRadius, y-brushRadius, null);
			}
			for(int i=1; i<stampBitmaps.length; i++) {
				if(Math.random()>0.3) {
					paintCanvas.drawBitmap(stampBitmaps[i], x-brushRadius, y-brushRadius, null);
				}
			}
		}
		
	}

}
