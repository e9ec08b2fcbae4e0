/*
 * Static helpers for padding and hex-formatting numbers, lenient string-to-number parsing,
 * scanning blank-separated tokens, drawing a bitmap at a point, hex-dumping bytes and sorting
 * characters into half-width or not. The methods keep no state, and dump builds its lines from
 * toHex and dumpchar.
 */
package net.torrario.avg.idea_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class TF
{
	/**
	 * Pads on the left with spaces up to colm characters, so toStr(42, 5) gives "   42". Negative
	 * numbers come back unpadded.
	 */
	public static String toStr( int num, int colm )
	{
		String s = "" + num;
		if( num >= 0 ) {
			for( int i = s.length(); i < colm; i++ ) s = " " + s;
		}
		return s;
	}
	/**
	 * Pads with zeros instead, so toStr0(7, 3) gives "007".
	 */
	public static String toStr0( int num, int colm )
	{
		String s = "" + num;
		if( num >= 0 ) {
			for( int i = s.length(); i < colm; i++ ) s = "0" + s;
		}
		return s;
	}
	/**
	 * Always emits exactly colm lowercase digits, lowest nibble last, and drops higher digits, so
	 * toHex(0x12345, 4) gives "2345".
	 */
	public static String toHex( int num, int colm )
	{
		int i;
		byte bin[] = new byte[ colm ];
		
		for( i = colm - 1; i >= 0; i-- ) {
			bin[i] = (byte)( '0' + ( num & 15 ) );
			// 'a' - '0' - 10 is 39, which moves nibble values 10..15 from the characters after '9'
			// onto 'a'..'f'.
			if( bin[i] > '9' ) bin[i] += 'a' - '0' - 10;
			num >>= 4;
		}
		return new String( bin );
	}

	public static int strToInt( String s )
	{
		try
		{
			// Parsing through Long lets eight-digit values above 0x7fffffff wrap, so "0xffffffff"
			// yields -1. Any exception, including a null string, yields 0.
			if( s.length() > 2 && "0x".equals( s.substring( 0, 2 ) ) ) return (int)Long.parseLong( s.substring( 2, s.length() ), 16 );
			else return Integer.valueOf( s );
		} catch( Exception e )
		{
		}
		return 0;
	}
	
	public static float strToFloat( String s )
	{
		try
		{
			return Float.valueOf( s );
		} catch( Exception e )
		{
		}
		return 0.0f;
	}

	/**
	 * Returns the first index at or after i that is not a space or tab, or the length if there is
	 * none. skipWord mirrors it and stops at the first blank.
	 */
	public static int skipSpace( String s, int i )
	{
		char c;
		int last = s.length();
		
		for( ; i < last; i++ ) {
			c = s.charAt( i );
			if( c != ' ' && c != '\t' ) break;
		}
		return i;
	}
	
	public static int skipWord( String s, int i )
	{
		char c;
		int last = s.length();
		
		for( ; i < last; i++ ) {
			c = s.charAt( i );
			if( c == ' ' || c == '\t' ) break;
		}
		return i;
	}

	public static void DrawBitmap( Canvas c, Bitmap bm, int px, int py )
	{
		Rect srcRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		Rect destRect = new Rect(px, py, px + bm.getWidth(), py + bm.getHeight() );
		c.drawBitmap( bm, srcRect, destRect, null );
	}

	public static String dump( byte data[], int offset, int size )
	{
		String s = "";
		int i, j;
		byte buf[] = new byte[ 16 ];
		
		// j wraps at 16 through the mask, and the four-digit label counts bytes from the start of
		// the dump, not the absolute offset.
		for( j = 0, i = 0; i < size; i++, offset++ ) {
			buf[ j ] = data[offset];
			if( j == 0 ) s += TF.toHex( i, 4 ) + " ";
			s += TF.toHex( (data[offset]&255), 2 ) + " ";
			j = ( j + 1 ) & 15;
			if( j == 0 ) {
				s += dumpchar( buf, 16 );
				s += "\n";
			}
		}
		if( j != 0 ) {
			// Pads each missing byte with three spaces so the text column of a short last row
			// lines up with the full rows.
			for( int k = j; k < 16; k++ ) s += "   ";
			s += dumpchar( buf, j );
			s += "\n";
		}
		
		return s;
	}

	public static String dumpchar( byte data[], int size )
	{
		String s = "";
		int i;
		boolean bf = false;
		
		for( i = 0; i < size; i++ ) {
			if( bf ) { bf = false; continue; }
			// Printable ASCII and single-byte katakana are shown as they are, and adding 0xfec0
			// maps byte 0xa1 to U+FF61.
			if( ( data[ i ] >= 32 && data[i] < 127 ) || ( data[ i ] >= (byte)0xa0 && data[i] <= (byte)0xdf ) ) {
				s += data[i] < 0 ? (char)( ( data[i] & 0xff ) + 0xfec0 ) : (char)data[i];
			} else if( data[ i ] < 0 && i < size - 1 ) {
				try
				{
					s += new String( data, i, 2, "SJIS" );
					bf = true;
					continue;
				} catch( Exception e )
				{
				}
				s += ".";
			} else s += ".";
		}
		return s;
	}

	public static boolean isHankaku( char c )
	{
		// The listed characters count as not half-width first. After them, anything below 0x100
		// and U+FF61..U+FF9F counts as half-width.
		if( c == '\u00B4' ) return false;
		if( c == '\u00A8' ) return false;
		if( c == '\uFF3C' ) return false;
		if( c == '\u00B1' ) return false;
		if( c == '\u00D7'  ) return false;
		if( c == '\u00F7' ) return false;
		if( c == '\u00B0' ) return false;
		if( c == '\uFFE0' ) return false;
		if( c == '\uFFE1' ) return false;
		if( c == '\u00A7' ) return false;
		if( c == '\uFFE2' ) return false;
		if( c == '\u00B6' ) return false;
		
		if( c < 0x100 ) return true;
		if( c >= '\uFF61' && c <= '\uFF9F' ) return true;
		
		return false;
	}

	/**
	 * Clamps x to 0..width inclusive, so limit(15, 10) is 10.
	 */
	public static int limit( int x, int width )
	{
		if( x >= width ) return width;
		if( x < 0 ) return 0;
		return x;
	}

	/**
	 * Wraps by one width only: round(12, 10) is 2 and round(-3, 10) is 7, but round(25, 10) is 15.
	 */
	public static int round( int x, int width )
	{
		if( x >= width ) return x - width;
		if( x < 0 ) return x + width;
		return x;
	}

}
