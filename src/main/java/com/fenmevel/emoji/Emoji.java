/*
 * Keeps one shared set of 70 emoji as Java strings, a parallel array of 70 drawable resource ids,
 * and a map from each string to its id. The map is built by index, so the string in slot i always
 * pairs with the id in slot i. getInstance builds everything on its first call, and the lookup
 * methods then read the filled arrays. parseEmoji walks text by code point, using
 * toCodePointArray, and rebuilds it into a new string.
 */
package com.fenmevel.emoji;

import com.fenmevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Emoji 
{
	/**
	 * Set lazily by getInstance. It is public and non-final, so a caller can clear it, and the
	 * next getInstance call then builds and fills a fresh instance.
	 */
	public static Emoji mInstance = null;
	/**
	 * Filled by initResIds with 70 ids. Slot i holds the image for the string in slot i of
	 * mAllEmoji_UnicodeValue, so both arrays must keep the same order and length.
	 */
	public int[] mAllEmojiResid = null;
	/**
	 * Filled by initUnicodeValues, one string per code point. A code point of 0x10000 or above
	 * becomes a two-char surrogate pair, and one below becomes a single char.
	 */
	public String[] mAllEmoji_UnicodeValue = null;
	public String[] mAllEmoji_UnicodeValue_Face = null;
	public String[] mAllEmoji_UnicodeValue_Other = null;
	/**
	 * Raw map from emoji string to boxed drawable id, filled by initStandardEmojiToRes. Keys
	 * compare by String equality, so a lookup must use exactly the same char sequence as the
	 * stored string.
	 */
	public HashMap standardEmojiToRes = null;
	public HashMap<String, Integer> standardEmojiToUnicodeValue = new HashMap<String, Integer>();
	
	/**
	 * Order matters here: initStandardEmojiToRes reads both arrays, so running it before the first
	 * two calls would dereference null arrays and throw.
	 */
	private Emoji()
	{
		initUnicodeValues();
		initResIds();
		initStandardEmojiToRes();
	}

	/**
	 * Each slot gets the string that Character.toChars makes from one code point. For example,
	 * 0x1F604 yields two chars and 0x263A yields one. The size of 70 must match initResIds and the
	 * loop bound in initStandardEmojiToRes.
	 */
	private void initUnicodeValues()
	{
		mAllEmoji_UnicodeValue = new String[70];
		mAllEmoji_UnicodeValue[0] = 	new String( Character.toChars(0x1F604));
		mAllEmoji_UnicodeValue[1] = 	new String( Character.toChars(0x1F60A));
		mAllEmoji_UnicodeValue[2] = 	new String( Character.toChars(0x1F603));
		mAllEmoji_UnicodeValue[3] = 	new String( Character.toChars(0x263A));
		mAllEmoji_UnicodeValue[4] = 	new String( Character.toChars(0x1F609));
		mAllEmoji_UnicodeValue[5] = 	new String( Character.toChars(0x1F60D));
		mAllEmoji_UnicodeValue[6] = 	new String( Character.toChars(0x1F618));
		mAllEmoji_UnicodeValue[7] = 	new String( Character.toChars(0x1F61A));
		mAllEmoji_UnicodeValue[8] = 	new String( Character.toChars(0x1F633));
		mAllEmoji_UnicodeValue[9] = 	new String( Character.toChars(0x1F60C));
		mAllEmoji_UnicodeValue[10] = 	new String( Character.toChars(0x1F601));
		mAllEmoji_UnicodeValue[11] = 	new String( Character.toChars(0x1F61C));
		mAllEmoji_UnicodeValue[12] = 	new String( Character.toChars(0x1F61D));
		mAllEmoji_UnicodeValue[13] = 	new String( Character.toChars(0x1F612));
		mAllEmoji_UnicodeValue[14] = 	new String( Character.toChars(0x1F60F));
		mAllEmoji_UnicodeValue[15] = 	new String( Character.toChars(0x1F613));
		mAllEmoji_UnicodeValue[16] = 	new String( Character.toChars(0x1F614));
		mAllEmoji_UnicodeValue[17] = 	new String( Character.toChars(0x1F61E));
		mAllEmoji_UnicodeValue[18] = 	new String( Character.toChars(0x1F625));
		mAllEmoji_UnicodeValue[19] = 	new String( Character.toChars(0x1F630));
		mAllEmoji_UnicodeValue[20] = 	new String( Character.toChars(0x1F628));
		mAllEmoji_UnicodeValue[21] = 	new String( Character.toChars(0x1F623));
		mAllEmoji_UnicodeValue[22] = 	new String( Character.toChars(0x1F622));
		mAllEmoji_UnicodeValue[23] = 	new String( Character.toChars(0x1F62D));
		mAllEmoji_UnicodeValue[24] = 	new String( Character.toChars(0x1F602));
		mAllEmoji_UnicodeValue[25] = 	new String( Character.toChars(0x1F632));
		mAllEmoji_UnicodeValue[26] = 	new String( Character.toChars(0x1F631));
		mAllEmoji_UnicodeValue[27] = 	new String( Character.toChars(0x1F620));
		mAllEmoji_UnicodeValue[28] = 	new String( Character.toChars(0x1F621));
		mAllEmoji_UnicodeValue[29] = 	new String( Character.toChars(0x1F62A));
		mAllEmoji_UnicodeValue[30] = 	new String( Character.toChars(0x1F637));
		mAllEmoji_UnicodeValue[31] = 	new String( Character.toChars(0x1F47F));
		mAllEmoji_UnicodeValue[32] = 	new String( Character.toChars(0x1F47D));
		mAllEmoji_UnicodeValue[33] = 	new String( Character.toChars(0x2764));
		mAllEmoji_UnicodeValue[34] = 	new String( Character.toChars(0x1F494));
		mAllEmoji_UnicodeValue[35] = 	new String( Character.toChars(0x1F48E));
		mAllEmoji_UnicodeValue[36] = 	new String( Character.toChars(0x2615));
		mAllEmoji_UnicodeValue[37] = 	new String( Character.toChars(0x26BD));
		mAllEmoji_UnicodeValue[38] = 	new String( Character.toChars(0x1F4A3));
		mAllEmoji_UnicodeValue[39] = 	new String( Character.toChars(0x1F381));
		mAllEmoji_UnicodeValue[40] = 	new String( Character.toChars(0x1F338));
		mAllEmoji_UnicodeValue[41] = 	new String( Character.toChars(0x1F48B));
		mAllEmoji_UnicodeValue[42] = 	new String( Character.toChars(0x1F44D));
		mAllEmoji_UnicodeValue[43] = 	new String( Character.toChars(0x1F44E));
		mAllEmoji_UnicodeValue[44] = 	new String( Character.toChars(0x270C));
		mAllEmoji_UnicodeValue[45] = 	new String( Character.toChars(0x1F44C));
		mAllEmoji_UnicodeValue[46] = 	new String( Character.toChars(0x1F4A4));
		mAllEmoji_UnicodeValue[47] = 	new String( Character.toChars(0x2600));
		mAllEmoji_UnicodeValue[48] = 	new String( Character.toChars(0x2614));
		mAllEmoji_UnicodeValue[49] = 	new String( Character.toChars(0x2601));
		mAllEmoji_UnicodeValue[50] = 	new String( Character.toChars(0x26C4));
		mAllEmoji_UnicodeValue[51] = 	new String( Character.toChars(0x1F319));
		mAllEmoji_UnicodeValue[52] = 	new String( Character.toChars(0x26A1));
		mAllEmoji_UnicodeValue[53] = 	new String( Character.toChars(0x1F437));
		mAllEmoji_UnicodeValue[54] = 	new String( Character.toChars(0x1F367));
		mAllEmoji_UnicodeValue[55] = 	new String( Character.toChars(0x1F382));
		mAllEmoji_UnicodeValue[56] = 	new String( Character.toChars(0x1F370));
		mAllEmoji_UnicodeValue[57] = 	new String( Character.toChars(0x1F34E));
		mAllEmoji_UnicodeValue[58] = 	new String( Character.toChars(0x1F349));
		mAllEmoji_UnicodeValue[59] = 	new String( Character.toChars(0x1F4A2));
		mAllEmoji_UnicodeValue[60] = 	new String( Character.toChars(0x1F31F));
		mAllEmoji_UnicodeValue[61] = 	new String( Character.toChars(0x2728));
		mAllEmoji_UnicodeValue[62] = 	new String( Character.toChars(0x1F498));
		mAllEmoji_UnicodeValue[63] = 	new String( Character.toChars(0x1F342));
		mAllEmoji_UnicodeValue[64] = 	new String( Character.toChars(0x1F343));
		mAllEmoji_UnicodeValue[65] = 	new String( Character.toChars(0x1F463));
		mAllEmoji_UnicodeValue[66] = 	new String( Character.toChars(0x1F3B5));
		mAllEmoji_UnicodeValue[67] = 	new String( Character.toChars(0x1F48A));
		mAllEmoji_UnicodeValue[68] = 	new String( Character.toChars(0x1F47B));
		mAllEmoji_UnicodeValue[69] = 	new String( Character.toChars(0x1F339));
		
	}
	
	/**
	 * The id number is the slot index plus one, padded to three digits: slot 0 holds e001 and slot
	 * 69 holds e070. Editing one entry changes which image the string in the same slot maps to.
	 */
	private void initResIds(){
		mAllEmojiResid = new int[70];
		
		mAllEmojiResid[0] = R.drawable.e001;
		mAllEmojiResid[1] = R.drawable.e002;
		mAllEmojiResid[2] = R.drawable.e003;
		mAllEmojiResid[3] = R.drawable.e004;
		mAllEmojiResid[4] = R.drawable.e005;
		mAllEmojiResid[5] = R.drawable.e006;
		mAllEmojiResid[6] = R.drawable.e007;
		mAllEmojiResid[7] = R.drawable.e008;
		mAllEmojiResid[8] = R.drawable.e009;
		mAllEmojiResid[9] = R.drawable.e010;
		mAllEmojiResid[10] = R.drawable.e011;
		mAllEmojiResid[11] = R.drawable.e012;
		mAllEmojiResid[12] = R.drawable.e013;
		mAllEmojiResid[13] = R.drawable.e014;
		mAllEmojiResid[14] = R.drawable.e015;
		mAllEmojiResid[15] = R.drawable.e016;
		mAllEmojiResid[16] = R.drawable.e017;
		mAllEmojiResid[17] = R.drawable.e018;
		mAllEmojiResid[18] = R.drawable.e019;
		mAllEmojiResid[19] = R.drawable.e020;
		mAllEmojiResid[20] = R.drawable.e021;
		mAllEmojiResid[21] = R.drawable.e022;
		mAllEmojiResid[22] = R.drawable.e023;
		mAllEmojiResid[23] = R.drawable.e024;
		mAllEmojiResid[24] = R.drawable.e025;
		mAllEmojiResid[25] = R.drawable.e026;
		mAllEmojiResid[26] = R.drawable.e027;
		mAllEmojiResid[27] = R.drawable.e028;
		mAllEmojiResid[28] = R.drawable.e029;
		mAllEmojiResid[29] = R.drawable.e030;
		mAllEmojiResid[30] = R.drawable.e031;
		mAllEmojiResid[31] = R.drawable.e032;
		mAllEmojiResid[32] = R.drawable.e033;
		mAllEmojiResid[33] = R.drawable.e034;
		mAllEmojiResid[34] = R.drawable.e035;
		mAllEmojiResid[35] = R.drawable.e036;
		mAllEmojiResid[36] = R.drawable.e037;
		mAllEmojiResid[37] = R.drawable.e038;
		mAllEmojiResid[38] = R.drawable.e039;
		mAllEmojiResid[39] = R.drawable.e040;
		mAllEmojiResid[40] = R.drawable.e041;
		mAllEmojiResid[41] = R.drawable.e042;
		mAllEmojiResid[42] = R.drawable.e043;
		mAllEmojiResid[43] = R.drawable.e044;
		mAllEmojiResid[44] = R.drawable.e045;
		mAllEmojiResid[45] = R.drawable.e046;
		mAllEmojiResid[46] = R.drawable.e047;
		mAllEmojiResid[47] = R.drawable.e048;
		mAllEmojiResid[48] = R.drawable.e049;
		mAllEmojiResid[49] = R.drawable.e050;
		mAllEmojiResid[50] = R.drawable.e051;
		mAllEmojiResid[51] = R.drawable.e052;
		mAllEmojiResid[52] = R.drawable.e053;
		mAllEmojiResid[53] = R.drawable.e054;
		mAllEmojiResid[54] = R.drawable.e055;
		mAllEmojiResid[55] = R.drawable.e056;
		mAllEmojiResid[56] = R.drawable.e057;
		mAllEmojiResid[57] = R.drawable.e058;
		mAllEmojiResid[58] = R.drawable.e059;
		mAllEmojiResid[59] = R.drawable.e060;
		mAllEmojiResid[60] = R.drawable.e061;
		mAllEmojiResid[61] = R.drawable.e062;
		mAllEmojiResid[62] = R.drawable.e063;
		mAllEmojiResid[63] = R.drawable.e064;
		mAllEmojiResid[64] = R.drawable.e065;
		mAllEmojiResid[65] = R.drawable.e066;
		mAllEmojiResid[66] = R.drawable.e067;
		mAllEmojiResid[67] = R.drawable.e068;
		mAllEmojiResid[68] = R.drawable.e069;
		mAllEmojiResid[69] = R.drawable.e070;
		
	}
	
	private void initStandardEmojiToRes()
	{
		standardEmojiToRes = new HashMap();
		// The fixed bound of 70 relies on both arrays having at least 70 slots. Pairing is by
		// index, so slot 5's string maps to slot 5's id. If two slots held equal strings, put
		// would keep the later id.
		for (int i = 0; i < 70; i++)
		{
			HashMap unicodeValueToResHashMap = standardEmojiToRes;
			String unicodeValue = mAllEmoji_UnicodeValue[i];
			Integer res_id = mAllEmojiResid[i];
			unicodeValueToResHashMap.put(unicodeValue, res_id);
		}
	}
	
	/**
	 * The first call runs the constructor and fills all three tables. Every later call returns
	 * that same object until mInstance is reset.
	 */
	public static Emoji getInstance(){
		if(mInstance == null){
			mInstance = new Emoji();
		}
		return mInstance;
	}
	
	/**
	 * 得到图片的资源id
	 * */
	public int getResId(int id){
		// Any id outside 0 to 69 returns 0 instead of throwing; for example getResId(-1) and
		// getResId(70) both give 0, so callers can test for 0.
		int resid = 0;
		if(id >= 0 && id < mAllEmojiResid.length){
			resid = mAllEmojiResid[id];
		}
		return resid;
	}
	
	/**
	 * 得到图片的 标准 Unicode 值
	 * */
	public String getmAllEmojiStrCode_standard(int id) {
		if (id >= 0 && id < mAllEmoji_UnicodeValue.length) {
			return mAllEmoji_UnicodeValue[id];
		} else {
			return mAllEmoji_UnicodeValue[id];
		}
	}
	
	
	/** 解析emoji表情 */
	public String parseEmoji(String emojiStr) {
		// Null or empty input returns an empty string, never null.
		if (emojiStr == null || emojiStr.length() <= 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Working on code points keeps each surrogate pair together, so a two-char emoji is
		// handled as a single element of unicodeKey.
		int[] unicodeKey = toCodePointArray(emojiStr);
		for (int i = 0; i < unicodeKey.length; i++) {
			List<Integer> list = new ArrayList<Integer>();
			if (i + 1 < unicodeKey.length) {
				list.add((Integer) unicodeKey[i]);
				list.add((Integer) unicodeKey[(i + 1)]);
			}
			
			list.clear();
			list.add((Integer) unicodeKey[i]);
			// Each code point is turned back into one or two chars and appended. For "a" followed
			// by U+1F604, sb receives 'a' and then the two surrogate chars, so the result has the
			// same chars as the input.
			sb.append(Character.toChars(unicodeKey[i]));
		}
		return sb.toString();
	}

	/**
	 * Splits text into code points. The array length comes from codePointCount, and charIndex
	 * advances by charCount so a surrogate pair is read once. For "a" plus U+1F604 (three chars)
	 * the result is {0x61, 0x1F604}. A lone surrogate counts as one code point in both places, so
	 * every slot is filled.
	 */
	private int[] toCodePointArray(String sequence) {
		char[] chars = sequence.toCharArray();
		int[] result = new int[Character.codePointCount(chars, 0, chars.length)];
		int charIndex = 0;
		int resultIndex = 0;
		while (true) {
			// The loop ends once every char is consumed; at that point resultIndex equals
			// result.length.
			if (charIndex >= chars.length) {
				return result;
			}
			int codePoint = Character.codePointAt(chars, charIndex);
			result[(resultIndex++)] = codePoint;
			charIndex += Character.charCount(codePoint);
		}
	}
}
