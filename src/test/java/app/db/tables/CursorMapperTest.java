package app.db.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;
import app.channel3.ArchiveItem;
import app.database.DatabaseHelper;
import app.database.JoinQuery;
import app.db.FreshState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An archive row that housekeeping removed reads as physically deleted (16777216), not as an error. */
@RunWith(RobolectricTestRunner.class)
public class CursorMapperTest {

    @Test
    public void missingArchiveRowIsPhysicallyDeleted() {
        FreshState.reset();
        DatabaseHelper archive = new DatabaseHelper(1);
        // the details screen's status check
        assertEquals(16777216, CursorMapper.getStatusById(42L, archive.readDatabase));
        // the starred list re-reading a row by the id its cursor holds
        MatrixCursor ids = new MatrixCursor(new String[] {"_id"});
        ids.addRow(new Object[] {42L});
        ids.moveToFirst();
        JoinQuery query = new JoinQuery(4);
        query.whereIdEquals(" = ", 0L);
        ArchiveItem item = new ArchiveItem();
        assertNull(CursorMapper.readItem(archive, query, ids, item));
        assertEquals(16777216, item.layoutType);
    }
}
