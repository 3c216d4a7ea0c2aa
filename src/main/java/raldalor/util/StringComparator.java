/*
 * Orders RssData items by their date text, which is parsed with the pattern year.month.day
 * hour:minute. The default order is newest first, and a comparator built with ASC gives oldest
 * first. A fresh formatter is made on every call, so no formatter state is shared between
 * comparisons.
 */
package raldalor.util;

import raldalor.skedaizukan.RssData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class StringComparator implements Comparator<RssData> {
    /** 昇順 */
    public final static int ASC = 1;
    /** 降順 */
    public final static int DESC = -1;

    /** 並び順（既定は新しい順） */
    private int order = DESC;

    public StringComparator(){}
    public StringComparator(int order){
        this.order = order;
    }

    @Override
    public int compare(RssData s1, RssData s2) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        Date d1 = new Date();
        Date d2 = new Date();
        // If s1's date fails to parse, s2 is never parsed and both values keep the current time
        // they were constructed with. If only s2's date fails, d2 keeps that current time instead.
        // Either way the stack trace is printed and the comparison goes on.
        try {
            d1 = sdf.parse(s1.getDate());
            d2 = sdf.parse(s2.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With order DESC, which is -1, an earlier d1 returns 1 and sorts after d2, so newer items
        // come first; ASC reverses both signs.
        if(d1.getTime() < d2.getTime())return -order;
        if(d1.getTime() == d2.getTime()) return 0;
            return order;
    }

}
