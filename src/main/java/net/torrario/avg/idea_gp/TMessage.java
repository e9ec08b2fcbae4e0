/*
 * Shows the game's dialogue text on an ImageView overlay laid over the main surface. The inner
 * Message window composes a frame, an optional face image, a name plate, the text layer and an
 * animated key-wait marker into one bitmap, and the outer methods drive it from the activity's
 * phase loop. startMessage begins a message either character by character or all at once.
 * tickMessage then reveals characters at a pace set by the message speed and each character's
 * wait, and on completion records the auto timer and sets phase 59. tickMessageWait then advances
 * the script on a centre key, skip, a message started without wait, or an auto timeout. Layout
 * numbers come from the xml_meswin resource, while mode, frame images, font size and face are read
 * from and written back to the script state in localdata.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Owns one Message window plus the pacing state used while a message is typed out and while it
 * waits for the player.
 */
public class TMessage {
	private Context context;
	private Avg activity;
	public Message meswin;
    private GlobalData globaldata;
    private TScreenStatus tScreenStatus;
    /**
     * When false, tickMessageWait advances the script on its first call instead of waiting for a
     * key, skip or auto timeout.
     */
    private boolean messageWait;
    /**
     * Number of tickMessage calls left before the next character is drawn, reset from the message
     * speed as 2 minus the speed.
     */
    private int messageWaitCounter;
	/**
	 * Time in milliseconds when the message finished showing; tickMessageWait measures the
	 * auto-advance delay from it.
	 */
	private long autoTimer;

	/**
	 * Draws the message window into imageBase, which imageView shows; text builds up on
	 * stringimage, so earlier characters stay drawn while new ones are added.
	 */
	class Message {
		private Avg avg;

		private int fontSize = 24;
        private int fontSizeDefault = 24;

		public static final int ModeWindow = 0;		//MessageMode
		public static final int ModeNovel = 1;		//MessageMode

		private int mode;
		private Bitmap frameimage,nameimagel,nameimagec,nameimager;
		
		/**
		 * Read from the resource as the full step per character, then split in the constructor so
		 * that fontPitchX equals the font size and fontPitchXAd holds the extra spacing.
		 */
		private int fontPitchX = 24;
		private int fontPitchY = 26;
        private int fontPitchXAd = 0;
        private int fontPitchYAd = 2;

		private Bitmap stringimage, keywaitimage,nameimage,exstringimage;
		public Bitmap faceimage;
		private int messagex;
		private int messagey;
		/**
		 * Pen position on stringimage for the next character, moved by each character's pitch and
		 * reset to messagex and messagey on a new line or message.
		 */
		private int fx;
		private int fy;
        /**
         * Position just after the last drawn character, used in novel mode to place the key-wait
         * marker after the text.
         */
        private int lastfx;
        private int lastfy;
		private int messagewidth;
		private int messageLength;
		private TString string; 
		/**
		 * Count of characters drawn by putChar(); reputChar passes it to putChar(int) as the
		 * target count.
		 */
		private int fcnt;
		private int windowwidth;
		private int windowheight;
		private int windowx;
		private int windowy;

		private ImageView imageView;

		private Bitmap imageBase;
		private Canvas canvasBase;
		private Paint textPaint;
		private FontMetrics fontMetrics;
		private boolean visible;
		private Canvas stringcanvas,namecanvas;
		public int faceDefaultX,faceDefaultY;

		/**
		 * Set once the whole message is drawn; together with keywait it turns on the key-wait
		 * animation in render.
		 */
		private boolean messagefinish;
		/**
		 * Animation counter cycling from 0 to 29; divided by 3 it selects one of the
		 * keywaitdivision frames.
		 */
		private int keywaitcount;
		private boolean keywait;
		private int keywaitdivision;
		private int frameType;
		private int waitx,waity,exOffsetY,winLineCount,winMessageLength,novelMessageLength;
		private int winMessagex,winMessagey,novelMessagex,novelMessagey;
		/**
		 * Width of the stretched centre of the name plate; zero means render draws no name plate.
		 */
		private int namewidth,nameStringOffsetX,nameStringOffsetY;
		private int nameFontSize = 24;
		private int nameOffsetX,nameOffsetY;

		/**
		 * Reads layout values, derives the pitch spacing, enters window mode, then creates the
		 * overlay view and its bitmap. It reads the outer tScreenStatus and context fields, so
		 * TMessage must assign them before constructing it.
		 */
		public Message(Context context1)
		{
			avg = (Avg) context1;

			Resources res = context1.getResources();
			XmlResourceParser xml = res.getXml(R.xml.xml_meswin);
			try {
				// Walks every element of xml_meswin and parses each known tag's text as an integer
				// into the matching field; unknown tags are ignored, so a missing tag keeps the
				// field's initial value.
				for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
				    switch (eventType) {
				    case XmlPullParser.START_TAG:
				        if (xml.getName().equals("FontSize")) {
				        	fontSizeDefault = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("WinOffsetX")) {
							winMessagex = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("WinOffsetY")) {
							winMessagey = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NovelOffsetX")) {
							novelMessagex = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NovelOffsetY")) {
							novelMessagey = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("PitchX")) {
							fontPitchX = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("PitchY")) {
							fontPitchY = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("WinLength")) {
							winMessageLength = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("WinLineCount")) {
							winLineCount = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NovelLength")) {
							novelMessageLength = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NameFontSize")) {
							nameFontSize = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NameOffsetX")) {
							nameOffsetX = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NameOffsetY")) {
							nameOffsetY = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NameStringOffsetX")) {
							nameStringOffsetX = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("NameStringOffsetY")) {
							nameStringOffsetY = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("WaitX")) {
							waitx = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("WaitY")) {
							waity = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("ExWinOffsety")) {
							exOffsetY = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("FaceX")) {
							faceDefaultX = Integer.parseInt(xml.nextText());
						} else if (xml.getName().equals("FaceY")) {
							faceDefaultY = Integer.parseInt(xml.nextText());
						}
				    // START_TAG falls through to this case, whose break ends the switch for both.
				    case XmlPullParser.END_TAG:
				        break;  // DO nothing
				    }
				}
			} catch (IOException e) {
			} catch (XmlPullParserException e) {
			}
			xml.close();
            fontSize = fontSizeDefault;
            avg.localdata.script.setFontSizeDefault(fontSizeDefault);
            // The pitch may never fall below the font size, so the extra spacing computed below is
            // zero or positive.
            if (fontPitchX < fontSizeDefault) {
                fontPitchX = fontSizeDefault;
            }
            if (fontPitchY < fontSizeDefault) {
                fontPitchY = fontSizeDefault;
            }

            // Extra spacing beyond the default font size
            fontPitchXAd = fontPitchX - fontSizeDefault;
            // Example: FontSize 24 and PitchX 26 give fontPitchXAd 2, so each full-width character
            // advances 24 + 2 = 26 pixels.
            fontPitchYAd = fontPitchY - fontSizeDefault;

            // From here the pitch tracks the current font size, and the spacing from the XML lives
            // only in the Ad fields.
            fontPitchX = fontSize;
			fontPitchY = fontSize;
            avg.localdata.script.setFontSize(fontSize);

			// -1 matches no mode, so the setMode call below always takes the mode-change branch
			// and loads the frame.
			mode = -1;
			frameType = 0;
			keywaitdivision = 10;

			// Runs before imageView exists, which is why setMode checks imageView for null.
			setMode(ModeWindow);

			imageView = new ImageView(avg);
			// The view is sized to the surface and offset by the screen status margins, while its
			// bitmap uses the canvas size.
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams( avg.tScreenStatus.surfaceWidth, avg.tScreenStatus.surfaceHeight, Gravity.LEFT | Gravity.TOP );
			flp.leftMargin = tScreenStatus.left;
			flp.topMargin = tScreenStatus.top;
			avg.addContentView(imageView,flp);

			imageBase = Bitmap.createBitmap(tScreenStatus.canvasWidth, tScreenStatus.canvasHeight, Bitmap.Config.ARGB_8888);
			canvasBase = new Canvas(imageBase);
			imageView.setImageBitmap(imageBase);
	      
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(fontSize);
			textPaint.setColor(Color.WHITE);

	        Typeface font;
	        // The font family depends on the TCanvas.kindle flag, which also shifts the baseline
	        // in drawChar.
	        if (!TCanvas.kindle) {
	            font = Typeface.create(TCanvas.gpFontFamily, Typeface.NORMAL);
	        } else {
	            font = Typeface.create(TCanvas.amFontFamily, Typeface.NORMAL);
	        }
	        textPaint.setTypeface(font);

			fontMetrics = textPaint.getFontMetrics();

            keywaitimage = avg.tstorage.loadImage("keywait");
	      		
			// The window starts hidden; setString makes it visible.
			visible = false;
			imageView.setVisibility(View.INVISIBLE);
            
			namewidth = 0;
		}
		/**
		 * Hiding a visible window asks tcanvas to renew its content; showing, or setting the state
		 * it already has, does not.
		 */
		public void setVisible(boolean flag)
		{
			if(visible != flag && !flag)
			{
				((Avg)context).tcanvas.setRenewFlag();
			}
			visible = flag;
			imageView.setVisibility(flag ? View.VISIBLE: View.INVISIBLE);
		}
		/**
		 * On a change, starts a tcanvas wipe (3 when showing, 4 when hiding) and renders once; the
		 * window's own visibility is set to shown in both cases.
		 */
		public void fadeVisible(boolean flag)
		{
			if (visible != flag)
			{
				((Avg)context).tcanvas.setWipe(flag ? 3 : 4, null, 0L);
				render();
				((Avg)context).tcanvas.setRenewFlag();
				visible = true;
				imageView.setVisibility(View.VISIBLE);
			}
		}
		public boolean getVisible()
		{
			return visible;
		}
		/**
		 * Reconfigures the window only when the mode or the script's frame type has changed;
		 * otherwise it returns after clearing messagefinish. The new mode is written to the script
		 * before the frame type is read from it.
		 */
		public void setMode(int arg)
		{
			messagefinish = false;
			if(this.mode != arg)
			{
				this.mode = arg;
				((Avg)context).localdata.script.setMessageMode(arg);
				frameType = ((Avg)context).localdata.script.getFrameType();
			}
			else
			{
				if(frameType == ((Avg)context).localdata.script.getFrameType())
				{
					return;
				}
				frameType = ((Avg)context).localdata.script.getFrameType();
			}
			if(imageView != null)
			{
				imageView.setAlpha(255);
			}
			// In window mode the four frame image names from the script feed the frame and the
			// left, centre and right name-plate images in that order, and the window is centred
			// horizontally at the bottom of the canvas.
			if(mode == ModeWindow)
			{
				fx = messagex = winMessagex;
				fy = messagey = winMessagey;
				messageLength = winMessageLength;
				String s[] = ((Avg)context).localdata.script.getFrameImage();
				if(frameimage != null)
				{
					frameimage.recycle();
				}
				frameimage = avg.tstorage.loadImage(s[0]);
				if(nameimagel != null)
				{
					nameimagel.recycle();
				}
				if(nameimagec != null)
				{
					nameimagec.recycle();
				}
				if(nameimager != null)
				{
					nameimager.recycle();
				}
				nameimagel = avg.tstorage.loadImage(s[1]);
				nameimagec = avg.tstorage.loadImage(s[2]);
				nameimager = avg.tstorage.loadImage(s[3]);
				windowwidth = frameimage.getWidth();
				windowheight = frameimage.getHeight();
				windowx = (tScreenStatus.canvasWidth-windowwidth)/2;
				windowy = tScreenStatus.canvasHeight-windowheight;
                // The line limit is one full-width step times the line length, plus half a
                // character less one pixel; with size 24, spacing 2 and length 20 that is 26 * 20
                // + 11 = 531.
                messagewidth = fontPitchX+fontPitchXAd;
                messagewidth *= messageLength;
                messagewidth += (fontSize/2)-1;
				stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_8888);
				stringimage.eraseColor(Color.TRANSPARENT);
				stringcanvas = new Canvas(stringimage);
				// The name layer is as wide as the window and as tall as the centre name-plate
				// image.
				nameimage = Bitmap.createBitmap(windowwidth, nameimagec.getHeight(),Bitmap.Config.ARGB_8888);
				nameimage.eraseColor(Color.TRANSPARENT);
				namecanvas = new Canvas(nameimage);
			}
			else if(mode == ModeNovel)
			{
				fx = messagex = novelMessagex;
				fy = messagey = novelMessagey;
				messageLength = novelMessageLength;
				// Novel mode covers the whole canvas with a black fill at alpha 0xc0 and has no
				// name plate.
				frameimage = Bitmap.createBitmap(tScreenStatus.canvasWidth, tScreenStatus.canvasHeight, Bitmap.Config.ARGB_8888);
				frameimage.eraseColor(0xc0000000);
				nameimagel = null;
				nameimager = null;
				nameimagec = null;
				windowwidth = frameimage.getWidth();
				windowheight = frameimage.getHeight();
				windowx = 0;
				windowy = 0;
                messagewidth = fontPitchX+fontPitchXAd;
                messagewidth *= messageLength;
                messagewidth += (fontSize/2)-1;
				stringimage = Bitmap.createBitmap(windowwidth, windowheight, Bitmap.Config.ARGB_8888);
				stringimage.eraseColor(Color.TRANSPARENT);
				stringcanvas = new Canvas(stringimage);
				nameimage = null;
				namecanvas = null;
			}
		}
		public int getMode()
		{
			return mode;
		}
		public void render()
		{
			render(0,0);
		}
		/**
		 * Rebuilds the whole overlay on each call from the layered bitmaps, shifted by the adjust
		 * values; a hidden window leaves the bitmap transparent.
		 */
		public void render(int xAdjust, int yAdjust)
		{
			Canvas canvas = canvasBase;
			imageBase.eraseColor(Color.TRANSPARENT);

			if(this.visible == true)
			{
				TF.DrawBitmap(canvas,frameimage,windowx+xAdjust,windowy+yAdjust);

				// A face name other than clear with no loaded bitmap, for example after the window
				// was hidden, is reloaded at the script's face position.
				if(faceimage == null && !"clear".equals(((Avg)context).localdata.script.getFaceFileName()))
				{
					setFaceWindow(
						((Avg)context).localdata.script.getFaceFileName(),
						((Avg)context).localdata.script.getFaceX()+xAdjust,
						((Avg)context).localdata.script.getFaceY()+yAdjust
					);
				}
				if(faceimage != null)
				{
					TF.DrawBitmap(
						canvas, faceimage,
						((Avg)context).localdata.script.getFaceX() + xAdjust,
						((Avg)context).localdata.script.getFaceY() + yAdjust
					);
				}
				TF.DrawBitmap(canvas,stringimage,windowx+xAdjust,windowy+yAdjust);
				if(mode == ModeWindow && namewidth > 0)
				{
					// The name plate sits above the window top by the left image's height, shifted
					// by the name offsets; the centre image is stretched to namewidth and the
					// right cap follows it.
					int xx = windowx+nameOffsetX+xAdjust, yy=windowy-nameimagel.getHeight()+nameOffsetY+yAdjust;
					TF.DrawBitmap(canvas,nameimagel,xx,yy);
					xx += nameimagel.getWidth();
					Rect srcRect = new Rect(0,0, nameimagec.getWidth(),nameimagec.getHeight() );
					Rect dstRect = new Rect(xx,yy, xx+namewidth,yy+nameimagec.getHeight() );
					canvas.drawBitmap(nameimagec, srcRect, dstRect, null);
					TF.DrawBitmap(canvas,nameimage, xx+nameStringOffsetX,yy+nameStringOffsetY);
					xx += namewidth;
					TF.DrawBitmap(canvas,nameimager, xx,yy);
				}
				if(messagefinish && keywait)
				{
					// keywaitimage is a strip of keywaitdivision equal frames; frame =
					// keywaitcount / 3 picks frames 0 to 9 as the count runs from 0 to 29, each
					// shown for three renders.
					int divx = keywaitimage.getWidth()/keywaitdivision;
					int divy = keywaitimage.getHeight();
					int frame = keywaitcount/3;
					int xx=xAdjust,yy=yAdjust;
					if(mode == ModeWindow)
					{
						// Window mode anchors the marker to the window's bottom-right corner,
						// inset by waitx and waity.
						xx += (windowx+windowwidth-divx-waitx);
						yy += (windowy+windowheight-divy-waity);
					}
					else if(mode == ModeNovel)
					{
						// Novel mode places it 8 pixels after the last character, with its bottom
						// on the bottom of that line's font size.
						xx += (lastfx+8);
						yy += (lastfy+fontSize-keywaitimage.getHeight());
					}
					Rect srcRect = new Rect(frame*divx,0,(frame*divx)+divx,divy);
					Rect dstRect = new Rect(xx,yy, xx+divx,yy+divy );
					canvas.drawBitmap(keywaitimage, srcRect,dstRect,null);
					if(keywaitcount >= 29)
					{
						keywaitcount = 0;
					}
					else
					{
						keywaitcount++;
					}
					((Avg) context).tcanvas.invalidate();
					imageView.invalidate();
				}
			}
			else
			{
				// Dropping the face while hidden makes the next visible render reload it from the
				// script's face name.
				faceimage = null;
			}
		}
		public void setAlpha(int alpha)
			{
				imageView.setAlpha(alpha);
			}
		/**
		 * Draws the next character, or the whole run of name characters, and returns its wait; -1
		 * means nothing was left, which marks the message finished.
		 */
		public int tick()
		{
			int nWait = putChar();
			if (nWait == -1) {
				messagefinish = true;
			}
			return nWait;
		}
		/**
		 * Starts a new message: the string is first parsed at the name font size to measure and
		 * draw the speaker name, then parsed again at the message font size for the text itself.
		 */
		public void setString(String s)
			{
                setNameFontSize(nameFontSize);
				string = new TString(s,nameFontSize,fontPitchXAd + nameFontSize);
				fcnt = 0;
				messagefinish = false;
				keywaitcount = 0;
				setVisible(true);
				if(mode == ModeWindow)
				{
					fx = messagex;
					fy = messagey;
					stringimage.eraseColor(Color.TRANSPARENT);
					// In window mode the name is drawn on the cleared name layer as white text
					// over a one-pixel black shadow.
					namewidth = string.getNameWidth(true);
					nameimage.eraseColor(Color.TRANSPARENT);
					drawChars(namecanvas,string.getName(), 1, 1, Color.BLACK);
					drawChars(namecanvas,string.getName(), 0, 0, Color.WHITE);
				}
				else if(mode == ModeNovel)
				{
					string.setDefaultStringIndex();
				}
				
                // Either branch calls setFontSize, which restores textPaint, pitch and
                // messagewidth to message values after setNameFontSize changed them.
                if (fontSize != ((Avg) context).localdata.script.getFontSize()) {
                    setFontSize(((Avg) context).localdata.script.getFontSize());
                } else {
                    setFontSize(fontSize);
                }
				string = new TString(s,fontSize,fontPitchXAd + fontSize);
			}
		/**
		 * Zero selects the default from the XML; the result is stored back in the script, and the
		 * paint, metrics, pitch and line width are recomputed from it.
		 */
		public void setFontSize(int arg)
		{
			if (arg == 0) {
                fontSize = fontSizeDefault;
            } else {
                fontSize = arg;
            }
            avg.localdata.script.setFontSize(fontSize);
			textPaint.setTextSize(fontSize);
			fontMetrics = textPaint.getFontMetrics();
			fontPitchX = fontSize;
			fontPitchY = fontSize;
            messagewidth = fontPitchX+fontPitchXAd;
            messagewidth *= messageLength;
            messagewidth += (fontSize/2)-1;
		}
		/**
		 * Changes only the paint and the pitch, leaving fontSize and the script untouched, so
		 * setFontSize must follow before message text is drawn.
		 */
		public void setNameFontSize(int arg)
		{
			textPaint.setTextSize(arg);
			fontMetrics = textPaint.getFontMetrics();
			fontPitchX = arg;
			fontPitchY = arg;
            messagewidth = fontPitchX+fontPitchXAd;
            messagewidth *= messageLength;
            messagewidth += (arg/2)-1;	}
		/**
		 * Any name except clear is saved to the script, loaded, and placed at the default face
		 * position from the XML; clear removes the face.
		 */
		public void setFaceWindow(String s)
		{
			if(!"clear".equals(s))
			{
				((Avg) context).localdata.script.setFaceFileName(s);
				faceimage = ((Avg) context).tstorage.loadImage(((Avg) context).localdata.script.getFaceFileName());
				((Avg) context).localdata.script.setFaceX(faceDefaultX);
				((Avg) context).localdata.script.setFaceY(faceDefaultY);
			}
			else
			{
				((Avg) context).localdata.script.setFaceFileName("clear");
				faceimage = null;
			}
		}
		/**
		 * Stores the name and an explicit position in the script and loads the image, without the
		 * clear check.
		 */
		public void setFaceWindow(String s,int x,int y)
		{
			((Avg) context).localdata.script.setFaceFileName(s);
			((Avg) context).localdata.script.setFaceX(x);
			((Avg) context).localdata.script.setFaceY(y);
			faceimage = ((Avg) context).tstorage.loadImage(((Avg) context).localdata.script.getFaceFileName());
		}
		/**
		 * Moves to the start of the next line; the line step is the font size plus the extra
		 * spacing from the XML.
		 */
		public void setCR()
		{
			fx = messagex;
			fy += (fontPitchY+fontPitchYAd);
		}
		public void setKeyWait(boolean argkeywait)
		{
			keywait = argkeywait;
		}
		/**
		 * Marks the message finished and turns on the key-wait marker in one call.
		 */
		public void setKeyWait2()
		{
			messagefinish = true;
			keywait = true;
		}
		/**
		 * Drops the current string, returns the pen to the start, hides the name plate and clears
		 * the text layer; putChar then returns -1.
		 */
		public void clearString()
		{
			string = null;
			fx = messagex;
			fy = messagey;
			namewidth = 0;
			stringimage.eraseColor(Color.TRANSPARENT);
			((Avg) context).tcanvas.invalidate();
			imageView.invalidate();
		}
		
		/**
		 * Draws from the current read position until one non-name character has been drawn, and
		 * returns that character's wait, or -1 when the string is null or already ended.
		 */
		public int putChar()
		{
			if (string == null) {
                return -1;
            }

            int wait = -1;

			while (true) {
                TCharacter c;
                c = string.getCharacter();
				// A newline only moves the pen and keeps reading, so it never uses up a tick; a
				// null or zero character ends the loop.
				if (c != null && c.character == '\n') {
					fx = messagex;
					fy += (fontPitchY+fontPitchYAd);
					continue;
				} else if (null == c || c.character == 0) {
                    break;
                }
                
                // Wraps before a character that would pass the line limit; with messagex 40 and
                // messagewidth 531, a 26-pixel character at fx 550 ends at 576, past 571, so it
                // moves to the next line.
                if ((fx+c.pitch) > (messagex+messagewidth)) {
					fx = messagex;
					fy += (fontPitchY+fontPitchYAd);
				}

                // A character carrying an image name is drawn as a bitmap at the pen, lowered by
                // exOffsetY; the bitmap is reloaded only for the six characters listed.
                if (!"".equals(c.excharacter)) {
                    if (c.character == '×' ||
                        c.character == '―' ||
                        c.character == '…' ||
                        c.character == '○' ||
                        c.character == '外' ||
                        c.character == '～') {
                        if (exstringimage != null) {
                            exstringimage.recycle();
                        }
                        exstringimage = avg.tstorage.loadImage(c.excharacter);
                    }
                    stringcanvas.drawBitmap(exstringimage, fx,fy + exOffsetY, null);
                    c.excharacter = "";
                } else {
                    // A plain character gets a black shadow one pixel down and right, then the
                    // character in its own colour.
                    drawChar(stringcanvas,c.character, fx+1, fy+1, Color.BLACK);
                    drawChar(stringcanvas,c.character, fx, fy, c.color);
                }

				((Avg) context).tcanvas.invalidate();
				imageView.invalidate();
				// The returned wait belongs to the last drawn character, so for a run of name
				// characters it is the final one's value.
				wait = c.wait;
				fx += c.pitch;
				lastfx = fx;
				lastfy = fy;
				fcnt++;
				// Name characters are output together in one tick
				if (!c.isName) {
					break;
				}
			}

			return wait;
		}

		/**
		 * Draws more characters until a running count that starts at fcnt reaches arg; fcnt 5 and
		 * arg 8 draw three characters. The check follows each draw, so at least one character is
		 * drawn when any remain, and fcnt itself is left unchanged.
		 */
		public void putChar(int arg)
		{
			if(string == null || arg <= 0) return;

			int fcnt2 =fcnt;
			while (true) {
				TCharacter c = string.getCharacter();
				if (c != null && c.character == '\n') {
					fx = messagex;
					fy += (fontPitchY+fontPitchYAd);
					continue;
				} else if (null == c) {
                    break;
                }

				//Limiting message to enter within the movement message window
				if((fx+c.pitch) > (messagex+messagewidth))
				{
                    fx = messagex;
                    fy += (fontPitchY+fontPitchYAd);
                }

				if (c.excharacter != "") {
                    if (c.character == '×' ||
                        c.character == '―' ||
                        c.character == '…' ||
                        c.character == '○' ||
                        c.character == '外' ||
                        c.character == '～') {
                        if (exstringimage != null) {
                            exstringimage.recycle();
                        }
                        exstringimage = avg.tstorage.loadImage(c.excharacter);
                    }
                    
                    stringcanvas.drawBitmap(exstringimage, fx,fy + exOffsetY, null);
                    c.excharacter = "";
				} else {
					drawChar(stringcanvas,c.character, fx+1, fy+1, Color.BLACK);
					drawChar(stringcanvas,c.character, fx, fy, c.color);
				}

				((Avg) context).tcanvas.invalidate();
				imageView.invalidate();
				fx += c.pitch;
				lastfx = fx;
				lastfy = fy;
				fcnt2++;
				if (fcnt2 >= arg) {
					break;
				}
			}
		}
		public void reputChar()
		{
			putChar(fcnt);
		}
		/**
		 * Sets fcnt to the maximum and draws every remaining character, so later ticks find
		 * nothing left and the message counts as finished.
		 */
		public void flashChar()
		{
			fcnt = Integer.MAX_VALUE;
			putChar(Integer.MAX_VALUE);
			messagefinish = true;
		}
		public int drawChars(Canvas canvas, String s1, int x, int y, int color)
		{
			return drawChars(canvas, s1, x, y, color, 0);
		}
		/**
		 * Draws a string at x, y, taking each character's colour from the parsed string, and
		 * returns the last character's colour, or the given colour if there are none; a newline
		 * returns to x one line lower.
		 */
		public int drawChars(Canvas canvas, String s1, int x, int y, int color, int pitch_adjustment)
		{
			TString string = new TString(s1,color, fontSize, fontPitchXAd + fontSize);
			TCharacter c;
			int x2 = x,y2 = y;
			
			while (true) {
				c = string.getCharacter();
				if (c == null) {
					break;
				}
				
				if(c.character == '\n')
				{
					x2 = x;
					y2 += (fontPitchY+fontPitchYAd);
				}
                else
				{
					color = c.color;
					x2 += drawChar(canvas,c.character, x2, y2, c.color, pitch_adjustment);
				}
			}
			
			return color;
		}
		public int centeringChars(Canvas canvas,String s1, int x, int y, int color)
		{
			return centeringChars(canvas, s1, x, y, color, 0);
		}
		/**
		 * Measures the string by summing character pitches and starts drawing half that width left
		 * of x; a width of 120 starts at x - 60.
		 */
		public int centeringChars(Canvas canvas,String s1, int x, int y, int color, int pitch_adjustment)
		{
			TString string = new TString(s1, fontSize, fontPitchXAd + fontSize);

			TCharacter c;
			int width = 0;

			while (true) {
				c = string.getCharacter();
				if (c == null) {
                    break;
                }

				width += c.pitch;
			}
			return drawChars(canvas, s1, x-width/2, y, color, pitch_adjustment);
		}

		public int drawChar(Canvas canvas,char c, int x, int y, int color)
		{
			return drawChar(canvas, c, x, y, color, 0);
		}
		/**
		 * Draws one character with its top at y and returns the advance: the full step, or half of
		 * it for a character TF.isHankaku accepts.
		 */
		public int drawChar(Canvas canvas,char c, int x, int y, int color, int pitch_adjustment)
		{
			char array[] = new char[1];
			array[0] = c;
			// fontMetrics.top is negative, being measured upward from the baseline, so subtracting
			// it places the top of the glyph at y.
			int baseline = (int)(y-fontMetrics.top);
            // KindleFire specific processing.
            if (TCanvas.kindle) {
                baseline = (int)(baseline + (fontMetrics.bottom + 0.5f));
            }
			textPaint.setColor(color);
			canvas.drawText(array,0,1,x,baseline,textPaint);
			if (TF.isHankaku(c)) {
				// With size 24 and spacing 2, a full-width character advances 26 pixels and a
				// half-width one 13.
				return (fontPitchX+fontPitchXAd)/2;
			}
			return fontPitchX+fontPitchXAd;
		}
		public int getWindowLineCount()
		{
			return winLineCount;
		}
	}
	
	/**
	 * tScreenStatus and context are assigned before new Message, which reads both.
	 */
	TMessage(Context context1, TScreenStatus screenstatus)
	{
		context = context1;
		activity = (Avg)context1;
		globaldata = activity.globaldata;
		tScreenStatus = screenstatus;
		this.meswin = new Message(context1);
	}
	/**
	 * Without skip and with a message speed other than 2, sets phase 58 and leaves the text to
	 * tickMessage; otherwise shows the window, draws the whole text at once, starts the auto timer
	 * and sets phase 59.
	 */
	public void startMessage(boolean _messageWait)
	{
        messageWait = _messageWait;
        // Speed 1 sets 1, so the first tickMessage call draws a character; speed 0 sets 2, so the
        // second call does.
        messageWaitCounter = 2-globaldata.environment.getMessageSpeed();
		if (!activity.isSkip() && globaldata.environment.getMessageSpeed() != 2) {
			activity.setPhase(58);
		} else {
			meswin.setVisible(true);
			meswin.flashChar();
			autoTimer = System.currentTimeMillis();
            activity.setPhase(59);
		}
    }
    public void restartMessage()
    {
        messageWaitCounter = 2-globaldata.environment.getMessageSpeed();
        activity.setPhase(58);
    }
	/**
	 * A centre key or skip draws everything at once; otherwise the counter is decremented, and a
	 * character is drawn when it reaches zero.
	 */
	public void tickMessage(TKey key)
	{
		if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || activity.isSkip()) {
			// The key is consumed only when it was pressed, not on skip, so the same press does not
			// also advance tickMessageWait.
			if(key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				key.clear();
				key.clearKeyCode();
			}
			messageWaitCounter = 0;
			//Replicates process of reading to the end
			meswin.flashChar();
            autoTimer = System.currentTimeMillis();
            activity.setPhase(59);
		} else {
			if (0 >= --messageWaitCounter) {
				int nWait = meswin.tick();
				if (nWait == -1) {
					autoTimer = System.currentTimeMillis();
					activity.setPhase(59);
				}
				// Speed 0 and a character wait of 2 give (2 - 0) * 3 = 6 calls until the next
				// character; after the end, nWait -1 makes the counter 0.
				messageWaitCounter = (2-globaldata.environment.getMessageSpeed()) * (nWait + 1);
			}
		}
	}
	/**
	 * Advances the script once the message is shown: after a delay in auto mode, or on a centre
	 * key, skip, or a message started without wait.
	 */
	public void tickMessageWait(TKey key)
	{
		// The auto delay is (2 - auto speed) seconds from autoTimer, for example 2000 ms at speed
		// 0, and it also waits for any voice to finish.
		if (activity.isAuto() && ((autoTimer + (2-globaldata.environment.getAutoSpeed())*1000) < System.currentTimeMillis()) &&
				!((Avg)context).tmediaplayer.isPlayingVoice()) {
			((Avg)context).localdata.script.setVoice(null);
			activity.setInitScriptTick();
		}
		if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || activity.isSkip() || !messageWait) {
			if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER){
				key.clear();
				key.clearKeyCode();
			}

			// With voice cut enabled, advancing stops a voice that is still playing.
			if (activity.tmediaplayer.isPlayingVoice() && ((Avg)context).globaldata.environment.getVoiceCut()) {
				activity.tmediaplayer.stopVoice(false);
			}
			meswin.setKeyWait(false);
			((Avg)context).localdata.script.setVoice(null);
			activity.setInitScriptTick();

			// Skip also sets the activity's nowait flag.
			if(((Avg)context).isSkip()) {
				((Avg)context).nowait = true;
			}
		}
	}
	/**
	 * Hides the window only when it is shown.
	 */
	public void startMessageWindowOff()
	{
		if(meswin.getVisible())
		{
			meswin.setVisible(false);
		}
	}
	public void tickMessageWindowOff(final int alpha)
	{
			meswin.setVisible(true);
	}
	/**
	 * Copies the overlay into another canvas: turning the drawing cache off and on again discards
	 * the old cache, so getDrawingCache builds it afresh, and the surface-sized region is then
	 * scaled to fill the target canvas.
	 */
	public void renderMessageView(Canvas canvas)
	{
		if(meswin.getVisible())
		{
			meswin.imageView.setDrawingCacheEnabled(false);
			meswin.imageView.setDrawingCacheEnabled(true);
			Bitmap offScreenBitmap = meswin.imageView.getDrawingCache();
			if (offScreenBitmap != null) {
				canvas.drawBitmap(offScreenBitmap,
					new Rect(0, 0, ((Avg)context).tScreenStatus.surfaceWidth, ((Avg)context).tScreenStatus.surfaceHeight),
					new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
					null);
			}
		}
	}
}
