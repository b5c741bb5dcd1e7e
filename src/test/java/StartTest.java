/*
 * Checks every phase from launch to the main menu in order, and that the main menu lists five
 * items.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartTest
{
    @Test
    public void logosSoundQuestionAndTitleLeadToTheMainMenu()
    {
        Phone.start(true);

        Object[] shown = Phone.phases.toArray();
        assertArrayEquals(new Object[] {0, 1, 31, 3, 26, 4}, shown);
        assertEquals(5, Phone.canvas().mainMenuItems.length);
    }
}
