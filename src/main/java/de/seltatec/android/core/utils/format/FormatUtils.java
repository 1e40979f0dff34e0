/*
 * Turns a byte count into a short human-readable size string with a binary unit suffix, in two
 * variants: one with exactly two decimals and one with whole numbers. Both methods pick the
 * largest unit from Byte(s) up to TB for which the value stays below 1024, divide by that power of
 * 1024, and format the result with a DecimalFormat in the default locale.
 */
package de.seltatec.android.core.utils.format;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtils {

    /**
     * Any value below 1024, including zero and negatives, takes the byte branch. Example: 1536
     * bytes is not below 1024 but is below 1024*1024, so it gives 1536/1024 = 1.5, shown as "1.50
     * KB". Bytes also get two decimals, such as "512.00 Byte(s)".
     */
    public static String formatSizeTwoDecimals(long sizeInBytes){

        String result = "";
        NumberFormat format = new DecimalFormat() ;
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        double value = sizeInBytes ;
        try{
            if( value < 1024.0){
                result = format.format(sizeInBytes)+" Byte(s)" ;
            }
            else if( value < 1024.0 * 1024){
                result = format.format( value / 1024.0 )+" KB" ;
            }
            else if( value < 1024.0 * 1024 * 1024){
                result = format.format( value / (1024.0 * 1024) )+" MB" ;
            }
            else if( value < 1024.0 * 1024 * 1024 * 1024){
                result = format.format( value / (1024.0 * 1024 * 1024) )+" GB" ;
            }
            else {
                result = format.format( value / (1024.0 * 1024 * 1024 * 1024) )+" TB" ;
            }
        }
        catch( Exception e ){
            result = sizeInBytes + " Byte(s)" ;
        }

        return result;
    }

    /**
     * DecimalFormat's default HALF_EVEN rounding applies here. 1536 bytes gives 1.5, shown as "2
     * KB", while 2560 bytes gives 2.5, shown as "2 KB".
     */
    public static String formatSizeWholeNumbers(long sizeInBytes){

        String result = "";
        NumberFormat format = new DecimalFormat() ;
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        double value = sizeInBytes ;
        try{
            if( value < 1024.0){
                result = format.format(sizeInBytes)+" Byte(s)" ;
            }
            else if( value < 1024.0 * 1024){
                result = format.format( value / 1024.0 )+" KB" ;
            }
            else if( value < 1024.0 * 1024 * 1024){
                result = format.format( value / (1024.0 * 1024) )+" MB" ;
            }
            else if( value < 1024.0 * 1024 * 1024 * 1024){
                result = format.format( value / (1024.0 * 1024 * 1024) )+" GB" ;
            }
            else {
                result = format.format( value / (1024.0 * 1024 * 1024 * 1024) )+" TB" ;
            }
        }
        catch( Exception e ){
            result = sizeInBytes + " Byte(s)" ;
        }

        return result;
    }
}
