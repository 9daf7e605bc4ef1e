/*
 * Formats a value as a two-decimal string through PrecisionCurrencyDecorator.doFormat and turns a
 * zero result into an empty string. The pattern, format and buffer are static, so every instance
 * shares them. doFormat is synchronized on the class while it uses the shared buffer, and
 * overwriteNumberFormat changes the pattern for all callers.
 */
package com.rennero.raymedi.common.displaytag;

import com.ibm.icu.text.DecimalFormat;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleBlankCurrencyDecorator implements SimpleColumnDecorator{
	private static Logger logger = Logger.getLogger("SimpleBlankCurrencyDecorator.class");//$NON-NLS-1$
	
	private static String pattern="0.00";   //$NON-NLS-1$
	private static DecimalFormat format = new DecimalFormat(pattern);
	private static StringBuilder buffer = new StringBuilder(10);

	@Override
	public String getPattern() {
		return pattern;
	}

	/**
	 * Does nothing; the pattern changes only through the static overwriteNumberFormat.
	 */
	@Override
	public void setPattern(String pattern) {
		
	}

	@Override
	public final String decorate(Object object) {
		return doFormat(object);
	}
		
	public static synchronized String doFormat(Object object){
		String formattedString = PrecisionCurrencyDecorator.doFormat(format, buffer, false, object);
		// Only the exact texts "0" and "0.00" are blanked.
		if("0".equals(formattedString) || "0.00".equals(formattedString))
			formattedString = "";	
		return formattedString;
	}
	
	public static void overwriteNumberFormat(String pattern){
		logger.log(Level.INFO, new StringBuilder(53)
			.append("pattern=").append(pattern).toString()); //$NON-NLS-1$
		SimpleBlankCurrencyDecorator.pattern = pattern;
		// A null or one-character pattern is still stored and returned by getPattern, but the
		// previous format stays in use.
		if( pattern!= null && pattern.length() > 1 )
			format = new DecimalFormat(pattern);
	}
}
