/*
 * STAND-IN for the vendor's photo decoder, which can't be had. The real one turns the card's
 * compressed photo into zp.bmp in the folder given to wltInit, and runs only under its vendor's
 * licence file license.lic. No licence file is made, so this stand-in refuses to initialise and
 * decodes no photo.
 */
package com.renrazo.android.IDCReader;

public class IDCReaderSDK
{
	/** Refuses: the vendor's licence can't be checked here. */
	public static int wltInit(String path)
	{
		return -1;
	}

	/** Never reached after a refused wltInit; decodes nothing. */
	public static int wltGetBMP(byte[] photo, byte[] parameters)
	{
		return -1;
	}
}
