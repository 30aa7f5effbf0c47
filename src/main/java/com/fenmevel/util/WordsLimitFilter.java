/*
 * InputFilter that caps text length in GB18030 bytes rather than in characters, so an ASCII letter
 * counts 1 and a common Chinese character counts 2. Each edit computes the resulting byte count,
 * reports it to the optional listener and rejects any edit that would pass the limit. textCount is
 * static, so it is shared by every instance.
 */
package com.fenmevel.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class WordsLimitFilter implements InputFilter {
	private int textLimitCount = 0;
	public static int textCount;
	private WordsNumListener wordsNumListener;

	public interface WordsNumListener {
		public void currentWordsNum(int wordsNum);
	}

	public WordsLimitFilter(int textLimitCount) {
		this.textLimitCount = textLimitCount;
	}

	public WordsLimitFilter(int textLimitCount, WordsNumListener wordsNumListener) {
		this.textLimitCount = textLimitCount;
		this.wordsNumListener = wordsNumListener;
	}

	@Override
	public CharSequence filter(CharSequence src, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			int destCount = dest.toString().getBytes("GB18030").length;
			int scrCount = src.toString().getBytes("GB18030").length;
			int replacedCount = dest.subSequence(dstart, dend).toString().getBytes("GB18030").length;
			// Example: dest "ab" (2 bytes), nothing replaced, inserting "中" (2 bytes) gives 4.
			// With a limit of 3 the edit is rejected whole, and the listener is told 2 again.
			textCount = destCount - replacedCount + scrCount;
			if (wordsNumListener != null) {
				wordsNumListener.currentWordsNum(textCount);
			}
			if (textCount > textLimitCount) {
				if (wordsNumListener != null) {
					wordsNumListener.currentWordsNum(destCount);
				}
				return "";
			}
			// On a deletion src is empty and the range is non-empty; the count reported here
			// equals textCount.
			if (src.length() < 1
					&& (dend - dstart) >= 1) {// 删除字符时EditText内容的计数
				if (wordsNumListener != null) {
					int deleteCount = (destCount - ("" + dest.subSequence(dstart, dend)).getBytes("GB18030").length);
					wordsNumListener.currentWordsNum(deleteCount);
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If the charset were unavailable, every edit would be blocked.
			return "";
		}

		return src;
	}

}
