package com.lorbelia.troutroutes;

import static org.junit.Assert.assertEquals;

import com.lorbelia.troutroutes.annotations.OfflineMapItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDatabaseHandlerTest {

    @Test
    public void storesListsAndDeletesOfflineMapsByName() {
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RuntimeEnvironment.getApplication());
        db.addItem(new OfflineMapItem("Upper Iowa", 2, 340, -91.5, -91.9, 43.5, 43.2));
        db.addItem(new OfflineMapItem("Driftless", 0, 12, -90.1, -90.4, 43.9, 43.7));

        List<OfflineMapItem> items = db.getAllitems();
        assertEquals(2, items.size());
        OfflineMapItem first = items.get(0);
        assertEquals("Upper Iowa", first.getName());
        assertEquals(2, first.getbaseLayer());
        assertEquals(340, first.gettileCount());
        assertEquals(-91.9, first.getxmin(), 1e-9);
        assertEquals(43.5, first.getymax(), 1e-9);

        db.deleteItem(first);
        items = db.getAllitems();
        assertEquals(1, items.size());
        assertEquals("Driftless", items.get(0).getName());
    }
}
