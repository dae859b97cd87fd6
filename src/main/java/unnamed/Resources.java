/*
 * Static helpers that keep no state of their own; a few pass straight through to Utils. The time
 * helpers read the phone's clock and zone, and the presence dot reads the palette.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers of the screens: text, time, hit tests and drawing.
 */
public final class Resources {

    public static boolean isEmpty(String text) {
        return Utils.isEmpty(text);
    }

    public static Integer toInteger(int value) {
        return Utils.toInteger(value);
    }

    /**
     * Only boxes the value, as toInteger does.
     */
    public static Integer getInputType(int value) {
        return toInteger(value);
    }

    public static String format(String pattern, String[] args) {
        return Utils.format(pattern, args);
    }

    public static int toInt(byte[] b) {
        return Utils.bytesToInt(b);
    }

    public static boolean isBlank(String text) {
        // Null, empty or only whitespace counts as blank.
        return text == null || text.trim().length() == 0;
    }

    /** A mobile number: 11 digits starting with 1, optionally after +86 or 86. */
    public static boolean isPhoneNumber(String number) {
        // "+86" is stripped at any length, but "86" only from 13 characters, so "8613912345678"
        // becomes "13912345678". A null number throws.
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number.length() == 11 && number.charAt(0) == '1' && isDigits(number);
    }

    /** A mobile number or an account number of 6 to 10 digits. */
    public static boolean isRegisteredAccount(String account) {
        // && binds before ||, so six to ten plain digits pass on their own: "123456" passes and
        // "12345" fails.
        return isPhoneNumber(account) || account.length() >= 6 && account.length() <= 10 && isDigits(account);
    }

    /**
     * Gives true for an empty string; the callers check the length first.
     */
    private static boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    public static String replaceText(String text, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int at;
        // Matches are replaced from left to right without overlap: "aaa" with "aa" replaced by "b"
        // gives "ba".
        while ((at = text.indexOf(from, start)) >= 0) {
            sb.append(text.substring(start, at)).append(to);
            start = at + from.length();
        }
        return sb.append(text.substring(start)).toString();
    }

    public static String[] split(String delimiter, String text) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Empty parts are kept: splitting "a,,b," on "," gives a, an empty part, b and another
        // empty part. Text without the delimiter gives one part.
        while ((at = text.indexOf(delimiter, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + delimiter.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The text cut to fit width, ending in ".." when cut. */
    public static String truncate(int width, Font font, String text) {
        if (font.stringWidth(text) <= width) {
            return text;
        }
        int n = text.length();
        // Drops one character at a time until the prefix plus ".." fits; if even ".." is too wide,
        // the result is ".." alone.
        while (n > 0 && font.stringWidth(text.substring(0, n)) + font.stringWidth("..") > width) {
            n--;
        }
        return text.substring(0, n) + "..";
    }

    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        // The left and top edges count as inside, the right and bottom edges do not.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static boolean isInside(int px, int py, int x, int y, int w, int h) {
        return contains(px, py, x, y, w, h);
    }

    /** 0 before start, 1 between start and end, 2 after end. */
    public static int expiryState(long start, long end) {
        long now = System.currentTimeMillis();
        // A time exactly at start or end counts as state 1.
        return now < start ? 0 : now > end ? 2 : 1;
    }

    /** "HH:mm:ss" of date (null: now) in zone (null: the phone's), with separator between. */
    public static String formatTime(Date date, TimeZone zone, String separator) {
        Calendar c = Calendar.getInstance(zone == null ? TimeZone.getDefault() : zone);
        c.setTime(date == null ? new Date() : date);
        // 9:05:03 with ":" gives "09:05:03".
        return twoDigits(c.get(Calendar.HOUR_OF_DAY)) + separator + twoDigits(c.get(Calendar.MINUTE)) + separator
                + twoDigits(c.get(Calendar.SECOND));
    }

    /**
     * The last fields parts of "yyyy-MM-dd HH:mm:ss" for time (6: all, 3: the clock). With
     * dropToday, a time of today shows only the clock.
     */
    public static String formatTime(long time, byte fields, boolean dropToday) {
        // Uses the phone's default zone, unlike the first formatTime.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        int[] parts = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        Calendar now = Calendar.getInstance();
        // Only done for more than 3 fields: six fields give "HH:mm:ss" today and "yyyy-MM-dd
        // HH:mm:ss" on any other day.
        if (dropToday && fields > 3 && now.get(Calendar.YEAR) == parts[0] && now.get(Calendar.MONTH) + 1 == parts[1]
                && now.get(Calendar.DAY_OF_MONTH) == parts[2]) {
            fields = 3;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 6 - fields; i < 6; i++) {
            if (sb.length() > 0) {
                // The separator depends on the field that follows it: a dash before month or day,
                // a space before the hour and a colon before minute or second. Five fields give
                // "MM-dd HH:mm:ss".
                sb.append(i == 3 ? " " : i < 3 ? "-" : ":");
            }
            // The year is printed unpadded; every other field gets two digits.
            sb.append(i == 0 ? String.valueOf(parts[0]) : twoDigits(parts[i]));
        }
        return sb.toString();
    }

    public static String currentTime() {
        // The time is now, so dropToday leaves only the clock.
        return formatTime(System.currentTimeMillis(), (byte) 6, true);
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public static void fillGradient(Graphics g, int x, int y, int w, int h, int top, int bottom) {
        for (int i = 0; i < h; i++) {
            // Each channel blends linearly, weighting the top by (h - i) / h: with h 4 and red
            // going from 255 to 0, the rows get 255, 191, 127 and 63. A height of 0 draws nothing
            // and never divides.
            int r = ((top >> 16 & 0xFF) * (h - i) + (bottom >> 16 & 0xFF) * i) / h;
            int gr = ((top >> 8 & 0xFF) * (h - i) + (bottom >> 8 & 0xFF) * i) / h;
            int b = ((top & 0xFF) * (h - i) + (bottom & 0xFF) * i) / h;
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    public static void drawBevel(Graphics g, int x, int y, int w, int h, int light, int dark) {
        // Top and left edges get the light colour, bottom and right the dark one.
        g.setColor(light);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(dark);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }

    /** Draws frame index of a strip of frames, each w by h, at x, y. */
    public static void drawFrame(Graphics g, Image strip, int x, int y, int w, int h, int index) {
        // The clip is saved because clipRect only narrows it; it is put back after drawing.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // Moving the strip left by index * w puts the chosen frame at x; a width of 16 and index 3
        // draw the strip from x - 48.
        g.drawImage(strip, x - index * w, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }

    /** Draws frame type of a strip of square frames of size h, within width w. */
    public static void drawIcon(Graphics g, Image strip, int x, int y, int w, int h, int type) {
        drawFrame(g, strip, x, y, Math.min(w, h), h, type);
    }

    /** A 12 px presence dot: green online (400), amber away or busy, grey otherwise. */
    public static void drawContactIcon(Graphics g, boolean selected, int presence, int clientType, int carrierState,
            int serviceState, int userType, int identityType, int x, int y) {
        g.setColor(presence == 400 ? 0x22AA22 : presence > 0 ? 0xE0A000 : 0x999999);
        g.fillArc(x, y, 12, 12, 0, 360);
        if (selected) {
            g.setColor(SplashCanvas.colorAt(5));
            // The outline is 13 by 13, drawn one pixel outside the 12 px dot.
            g.drawRect(x - 1, y - 1, 13, 13);
        }
    }
}
