package unnamed;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    @Test
    public void formatsWhatItParsesWithThePatternGiven() throws ParseException {
        Date d = DateUtils.parseDate("2026-12-15 08:30", "yyyy-MM-dd HH:mm");
        assertEquals("15/12/2026 08:30", DateUtils.formatDate(d, "dd/MM/yyyy HH:mm"));
        assertEquals("2026-12-15", DateUtils.formatDate(d.getTime(), "yyyy-MM-dd"));
    }

    @Test(expected = ParseException.class)
    public void textNotInThePatternIsRefused() throws ParseException {
        DateUtils.parseDate("15.12.2026", "yyyy-MM-dd");
    }
}
