/*
 * Encodes bytes to standard Base64 text with '=' padding, and decodes such text back to bytes.
 * Both directions use a 64-character alphabet and a 128-entry reverse lookup table, each built in
 * a static initializer. encode feeds 57-byte chunks to encodeBlock and joins the results with no
 * separators. decode ignores whitespace, checks length and characters, and rebuilds 3 bytes from
 * each 4 characters.
 */
package com.velbevik.util;

public final class Base64
{
	private static final String lineSeparator = System.getProperty ("line.separator");
	private static char[] alphabet=null;
	/**
	 * Fills A–Z, a–z, 0–9, '+' and '/' in that order, so each character's index is its 6-bit
	 * value.
	 */
	static
	{
		alphabet = new char[64];
		int i=0;
		for(char c='A'; c<='Z'; c++) alphabet[i++] = c;
		for(char c='a'; c<='z'; c++) alphabet[i++] = c;
		for(char c='0'; c<='9'; c++) alphabet[i++] = c;
		alphabet[i++] = '+';
		alphabet[i++] = '/';
	}
	private static char[] encodeBlock (byte[] raw, int offset, int length)
	{
		// Number of characters that carry data; output slots past this become '='. With 4 bytes, 6
		// of 8 characters carry data, giving two '='; with 5 bytes, 7 of 8, giving one '='.
		int encodedLength = (4*length+2)/3;
		char[] out = new char[((length+2)/3)*4];
		int ip = offset;
		int iEnd = offset + length;
		int op = 0;
		while (ip<iEnd)
		{
		        int i0 = raw[ip++] & 0xff;
			// Missing trailing bytes read as 0, so the final group still splits into four 6-bit
			// values.
			int i1 = (ip < iEnd) ? (raw[ip++] & 0xff) : 0;
			int i2 = (ip < iEnd) ? (raw[ip++] & 0xff) : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 &   3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = alphabet[o0];
			out[op++] = alphabet[o1];
			out[op] = (op < encodedLength) ? alphabet[o2] : '=';
			op++;
			out[op] = (op < encodedLength) ? alphabet[o3] : '=';
			op++;
		}
		return out;
	}
	/**
	 * Encodes a byte array into Base64 format.
	 * @param raw Data to be encoded.
	 * @return the encoded data.
	 */
	public static String encode (byte[] raw)
	{
		int dataLength = raw.length;
		String newline = lineSeparator;
		int lineLength = 57;
		int numberOfLines = (dataLength+lineLength-1)/lineLength;
		int blockLength = ((dataLength+2)/3)*4;
		int resultLength = blockLength+(newline.length()*numberOfLines);
		StringBuilder result = new StringBuilder(resultLength);
		
		// 57 is a multiple of 3, so every chunk but the last encodes without padding, and the
		// joined text equals encoding the whole array at once.
		for(int ip = 0; ip<dataLength; ip += lineLength)
		{
		    int l = Math.min (dataLength-ip, lineLength);
		    result.append(encodeBlock (raw, ip+0, l));
		}
		
		return result.toString();
	}
	private static byte[] decodeTable = null;
	/**
	 * Every entry starts at -1, which marks characters outside the alphabet, '=' included.
	 */
	static
	{
		decodeTable = new byte[128];
		for(int i=0; i<decodeTable.length; i++)
		{
		    decodeTable[i] = (byte)(-1);
		}
		for(int i=0; i<64; i++)
		{
		    decodeTable[alphabet[i]] = (byte)i;
		}
	}
	/**
	 * Decodes a byte array from Base64 format.
	 * @param encoded A Base64 String to be decoded.
	 * @return An array containing the decoded data bytes.
	 * @throws IllegalArgumentException If the input is not valid Base64 encoded data.
	 */
	public static byte[] decode (String encoded)
	{
		char[] base64Data = new char[encoded.length()];
		int p=0;
		for(int i=0; i<encoded.length(); i++)
		{
		    char c = encoded.charAt(i);
		    // Spaces, tabs, CR and LF are dropped before the length check.
		    if (c!=' ' && c!='\r' && c!='\n' && c!='\t') base64Data[p++] = c;
		}
		if ((p)%4 != 0)
		{
		    throw new IllegalArgumentException (
			    "Length of Base64 encoded input string is not a multiple of 4.");
		}
		while ((p)>0 && base64Data[p+0-1]=='=') p--;
		int i = 0;
		// Trailing '=' are already stripped, so p*3/4 is the real byte count: "TWE=" leaves 3
		// characters and so 2 bytes.
		int outLength = p*3/4;
		byte[] decodedBytes = new byte[outLength];
		for(int j=0; i<p;)
		{
			char c0 = base64Data [i++];
			char c1 = base64Data [i++];
			// A final group shortened by stripped padding is filled with 'A', which decodes to
			// zero bits.
			char c2 =(i<p) ? base64Data[i++] : 'A';
			char c3 =(i<p) ? base64Data[i++] : 'A';
			// Checked before indexing so that a character above 127 cannot fall outside the
			// 128-entry table.
			if (c0>0x7f || c1>0x7f || c2>0x7f || c3>0x7f)
			{
			    throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
			}
			byte b0 = decodeTable[c0];
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];
			if (b0<0 || b1<0 || b2<0 || b3<0)
			{
				throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
			}
			int o0 = ( b0 <<2) |(b1>>>4);
			int o1 = ((b1 & 0xf)<<4) |(b2>>>2);
			int o2 = ((b2 & 3)<<6) | b3;
			decodedBytes[j++] = (byte)o0;
			// Stops once outLength is reached, so zero bits from filler characters never become
			// output bytes.
			if (j<outLength) decodedBytes[j++] = (byte)o1;
			if (j<outLength) decodedBytes[j++] = (byte)o2;
		}
		return decodedBytes;
	}
}
