/*
 * Formats numbers with '.' for grouping and ',' for decimals through one shared instance. Each
 * method falls back to the plain value if formatting throws.
 */
package com.peltelix.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumberFormatter {
    private static NumberFormatter instance;
    private DecimalFormat integerFormat;
    private DecimalFormat decimalFormat;

    public static synchronized NumberFormatter getInstance(){
        if(instance == null){
            instance = new NumberFormatter();
        }
        return instance;
    }

    /**
     * The constructor is public, so extra instances with the same settings can be made alongside
     * getInstance.
     */
    public NumberFormatter(){
        integerFormat = new DecimalFormat("###,###");
        decimalFormat = new DecimalFormat("###,###.###");
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
        formatSymbols.setGroupingSeparator('.');
        formatSymbols.setDecimalSeparator(',');
        integerFormat.setDecimalFormatSymbols(formatSymbols);
        decimalFormat.setDecimalFormatSymbols(formatSymbols);
    }

	/**
	 * Uses the integer pattern, so the fraction is rounded away: 1234.6 becomes "1.235".
	 */
	public String formatDouble(double value){
		try{
			return integerFormat.format(value);
		}catch (Exception e){
			
		}
		return value+"";
	}
	
	public String formatInt(int value){
		try{
			return integerFormat.format(value);
		} catch(Exception e){
			
		}
		return value+"";
	}
	
	public String formatLong(long value){
		try{
			return integerFormat.format(value);
		} catch(Exception e){
			
		}
		return value+"";
	}
	
	/**
	 * Removes the dots before parsing, so "1.500.000" round-trips to "1.500.000". Null, empty or
	 * unparsable text parses to 0 and yields "0".
	 */
	public String formatString(String value){
		try{
		    long balance = NumberParser.parseLongIgnoringDots(value, 0);
		    return integerFormat.format(balance);
		}catch(Exception e){
        }
		return value;
	}

	/**
	 * Keeps up to three fraction digits: 1234.5678 becomes "1.234,568".
	 */
	public String formatDecimal(double value){
	    try{
	        return decimalFormat.format(value);
        } catch (Exception e){
	        e.printStackTrace();
        }
        return value+"";
    }
}
