package unnamed;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    @Test
    public void parsesWithThePatternGiven() throws ParseException {
        Date d = DateUtils.parseDate("2026-12-15 08:30", "yyyy-MM-dd HH:mm");
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        assertEquals(2026, c.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(30, c.get(Calendar.MINUTE));
    }
}
