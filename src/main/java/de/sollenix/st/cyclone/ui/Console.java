package de.sollenix.st.cyclone.ui;

import de.sollenix.st.cyclone.Cyclone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * This consoles displays several log messages to the end user.
 * It is basically a panel with a text area. New messages are appended to the end
 * of the text area and the caret will jump to the end so new messages are always
 * showed.
 * 
 * Messages are separated into debug, message, warning and error messages. They
 * will be automatically prefixed by DEBUG, WARNING or ERROR. Debug messages are
 * suppressed in release builds.
 * 
 * The method message() can be used as a simple message. It won't be colored or
 * prefixed.
 */
public class Console {
    /** the current display */
    private static Display display = null;
    /** text area */
    private static StyledText output = null;

	/**
	 * Console needs access to an UI thread in order to update the displayed text.
     * Console remembers only the last display and output area.
	 * @param newDisplay current UI display
	 * @param newOutput output area (text area)
	 */
	public static void initialize(Display newDisplay, StyledText newOutput) {
        // The state is static, so a later call replaces the display and output of any earlier one.
        display = newDisplay;
        output = newOutput;
        output.setEditable(false);
        output.setFont(new Font(display, "Monospace", 10, SWT.NONE));
    }
    
    /**
     * Console is initialized when text area (output) is not null.
     * @return true if text area is set and console is ready for output
     */
    public static boolean isInitialized() {
        return (output != null);
    }

	/**
	 * Appends a debug {@link String} to the output area.
	 * 
	 * @param text simple text
	 */
	public static void debug(String text) {
        // Asserts run only with -ea. With assertions off, a call before initialize fails on the
        // null display inside the two-argument overload.
        assert (isInitialized());
		debug(text, false);
	}
    
    public static void message(String text) {
        assert (isInitialized());
        message(text, false);
    }
    
    public static void warning(String text) {
        assert (isInitialized());
        warning(text, false);
    }
    
    public static void error(String text) {
        assert (isInitialized());
        error(text, false);
    }
	
	/**
	 * Appends a debug {@link String} to the output area.
	 * 
	 * @param text simple text
	 * @param timestamp if true, the timestamp of the message creation will be added as well
	 */
	public static void debug(final String text, final boolean timestamp) {
        assert (isInitialized());
		// In release builds debug output is dropped before any UI work is queued.
		if (Cyclone.isRelease()) {
			return;
		}
		
		// syncExec runs the block on the UI thread and blocks the caller until it has finished.
		display.syncExec(new Runnable() {
            public void run() {
                if (output != null) {
                    String time = timestamp ? System.currentTimeMillis() + " " : "";
                    output.append("DEBUG: " + time + text + "\n");
                    StyleRange sr = new StyleRange();
                    // The appended text is "DEBUG: " (7 chars), then time, text and "\n" (1 char),
                    // so subtracting 8 lands on the "D". Example: text "abc" with no timestamp on
                    // an empty area gives 11 chars, and start = 11 - 3 - 0 - 8 = 0. Length 6
                    // covers "DEBUG:".
                    sr.start = output.getCharCount() - text.length() - time.length() - 8;
                    sr.length = 6;
                    sr.foreground = display.getSystemColor(SWT.COLOR_BLUE);
                    output.setStyleRange(sr);
                    scrollToLastLine();
                }
            }
		});
	}
    
    /**
     * Appends a message {@link String} to the output area.
     * 
     * @param text simple text
     */
    public static void message(String text, final boolean timestamp) {
        assert (isInitialized());

        display.syncExec(new Runnable() {
            public void run() {
                if (output != null) {
                    // Plain messages get no prefix and no style range.
                    output.append(text + "\n");
                }
                scrollToLastLine();
            }
        });
    }
    
    /**
     * Appends a warning {@link String} to the output area.
     * 
     * @param text simple text
     * @param timestamp if true, the timestamp of the message creation will be added as well
     */
    public static void warning(final String text, boolean timestamp) {
        assert (isInitialized());
        
        display.syncExec(new Runnable() {
            public void run() {
                if (output != null) {
                    output.append("WARNING: " + text + "\n");
                    StyleRange sr = new StyleRange();
                    // "WARNING: " is 9 chars plus the 1-char "\n", hence 10. Example: text "x" on
                    // an empty area gives 11 chars and start 0. Length 8 covers "WARNING:".
                    sr.start = output.getCharCount() - text.length() - 10;
                    sr.length = 8;
                    sr.foreground = display.getSystemColor(SWT.COLOR_MAGENTA);
                    output.setStyleRange(sr);
                    scrollToLastLine();
                }
            }
        });
    }
    
    /**
     * Appends a error {@link String} to the output area.
     * 
     * @param text simple text
     * @param timestamp if true, the timestamp of the message creation will be added as well
     */
    public static void error(final String text, boolean timestamp) {
        assert (isInitialized());
        
        display.syncExec(new Runnable() {
            public void run() {
                if (output != null) {
                    output.append("ERROR: " + text + "\n");
                    StyleRange sr = new StyleRange();
                    // "ERROR: " is 7 chars plus the 1-char "\n", hence 8. Length 6 covers
                    // "ERROR:".
                    sr.start = output.getCharCount() - text.length() - 8;
                    sr.length = 6;
                    sr.foreground = display.getSystemColor(SWT.COLOR_RED);
                    output.setStyleRange(sr);
                    scrollToLastLine();
                }
            }
        });
    }
    
    /**
     * Sets the caret to the end of the text and shows it.
     */
    private static void scrollToLastLine() {
        // The caret is placed after the last character, and showSelection then scrolls it into
        // view.
        output.setCaretOffset(output.getCharCount());
        output.showSelection();
    }
    
    /**
     * Helper method for console messages. Prepends whitespace to given {@link String}
     * until it reaches a given length (digits).
     * 
     * @param s is the shorter string
     * @param digits expectated string length
     * @return ouput {@link String} with a length of at least digits
     */
    public static String ralign(String s, int digits) {
        String result = s;
        // Strings that are already at least digits long come back unchanged and are never cut.
        // Example: ("42", 5) gives "   42".
        while (result.length() < digits) {
            result = " " + result;
        }
        return result;
    }
    
    /**
     * Helper method for console messages. Converts a {@link Number} to a {@link String}
     * and prepends whitespace until it reaches a given length (digits).
     * 
     * @param n {@link Number} to convert
     * @param digits expected string length
     * @return {@link String} containing given number with a length of at least digits
     */
    public static String ralign(Number n, int digits) {
        // Uses the number's toString form.
        return ralign("" + n, digits);
    }
    
    /**
     * Helper method for console messages. Rounds a double value to a given
     * precision. Example: <i>3.1415925</i> rounded by 4 digits will become
     * <i>3.1416</i>.
     * 
     * @param n the number to round
     * @param precision number of digits after comma
     * @return Rounded number as {@link String}
     */
    public static String round(double n, int precision) {
        double mult = Math.pow(10, precision);
        // Math.round returns a long, which is narrowed to int, so n * 10^precision must stay
        // within int range. Example: (3.14159, 2) gives 314.159, which rounds to 314 and returns
        // "3.14".
        int temp = (int)Math.round(n * mult);
        // Trailing zeros are not padded: (2.5, 2) gives "2.5".
        return "" + (temp / mult);
    }
    
    /**
     * Clears the consoles output area.
     */
    public static void clear() {
        assert (isInitialized());
        
        display.syncExec(new Runnable() {
            public void run() {
                if (output != null) {
                    output.setText("");
                }
            }
        });
    }
}
