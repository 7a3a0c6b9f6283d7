/*
 * Walks a label through the steps the drawer's dialogs take: create, rename, apply to a channel,
 * list its channels, and delete it with or without those channels. @Before stores one channel and
 * saves a CU label named Work. applyLabel writes the label's id into the channel's extras group
 * 256, which findItemsByChannelId reads back as the label's members. deleteLabelRow removes those
 * extras and the label row in one transaction and is the last step of both delete tests. The final
 * test checks getOrCreateLabel's rules on uniqueness and empty values.
 */
package app.channel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.channel3.ChannelObj;
import app.channel3.LabelRecord;
import app.database.TransactionManager;
import app.db.FreshState;
import app.db.tables.ItemTable;
import app.db.tables.LabelTable;
import app.prefs.PreferenceStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pool.LabelChannelPool;
import pool.LabelPool;

/** Labels as the drawer's dialogs handle them: create, rename, apply, list, delete. */
@RunWith(RobolectricTestRunner.class)
public class LabelStoreTest {

    ChannelObj channel;
    LabelRecord label;

    @Before
    public void channelAndLabel() {
        FreshState.reset();
        // The all-channels root supplies the ShowItemsMarkedAs value for both the channel and the
        // label.
        ChannelObj root = ChannelObj.getAllChannels(RuntimeEnvironment.getApplication());
        // a subscribed channel (AddChannelClickListener)
        ChannelObj c = LabelChannelPool.acquire("test");
        c.subtitle = "http://127.0.0.1/l.xml";
        c.itemTitle = "Lab";
        c.count = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, root);
        assertTrue(ChannelStore.insertChannel(c).enabled);
        // Re-read so that channel carries its stored id.
        channel = ChannelStore.findChannelByName(c.subtitle);

        // LabelDetailsOpener + LabelDetailsDialogFragment, action 1 (new label)
        label = LabelPool.acquire("test");
        // Checked before saving: no label uses Work yet.
        assertFalse(LabelStore.isLabelValueTaken(label.getId(), "Work"));
        label.setSubtitle("CU");
        label.setLabelName("Work");
        label.clearState2();
        label.setStatus(PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, root));
        assertTrue(LabelStore.saveLabel(label));
        // saveLabel assigns labelId, which every test uses from here on.
        assertNotNull(label.labelId);
    }

    /** LabelSaveClickListener: the channel's extras group 256 holds its label ids. */
    void applyLabel() {
        // The channel's extras are grouped by type; group 256 maps label ids to values and is
        // absent for a channel that has no labels yet.
        Map byType = ItemTable.config.queryExtras(new TransactionManager(1).readDatabase, channel.id);
        Map labels = (Map) byType.get(256);
        if (labels == null) labels = new HashMap(0);
        // This label is added to any labels already present, and the whole map is saved back.
        labels.put(label.labelId, 1);
        ChannelStore.saveProperties(channel.id, labels);
    }

    /** ChannelItemDeleteListener's last step: the label's extras and row, in one transaction. */
    void deleteLabelRow() {
        long[] ids = {label.labelId};
        TransactionManager tm = new TransactionManager(2);
        tm.beginTransaction("del");
        try {
            // The extras that refer to the label are removed first, then the label row;
            // deleteByIds must report exactly one deleted row.
            ItemTable.config.deleteByParentIds(256, tm.writeDatabase, ids);
            assertEquals(1, ((Integer) LabelTable.deleteByIds(tm.writeDatabase, ids).value).intValue());
            tm.setTransactionSuccessful();
        } finally {
            tm.endTransaction("del");
        }
    }

    @Test
    public void createRenameApplyList() {
        assertEquals("Work", LabelStore.findLabelByValue(new TransactionManager(1), "Work").displayName);
        // rename (action 2): checked for uniqueness, then written
        assertTrue(LabelStore.isLabelValueTaken(null, "Work"));
        LabelStore.setLabelValue(label.labelId, "Job");
        assertEquals("Job", LabelStore.findLabelById(label.labelId).displayName);
        // After the rename, the old name no longer resolves.
        assertNull(LabelStore.findLabelByValue(new TransactionManager(1), "Work"));

        applyLabel();
        // The label's members are the channels whose extras hold its id, here just the one
        // channel.
        List<ChannelObj> members = ChannelStore.findItemsByChannelId(label.labelId);
        assertEquals(1, members.size());
        assertEquals(channel.id, members.get(0).id);
    }

    @Test
    public void deleteLabelKeepsItsChannels() {
        applyLabel();
        deleteLabelRow();
        assertNull(LabelStore.findLabelById(label.labelId));
        // Deleting only the label row leaves the channel stored and the label with no members.
        assertNotNull(ChannelStore.findChannelByName(channel.subtitle));
        assertEquals(0, ChannelStore.findItemsByChannelId(label.labelId).size());
    }

    @Test
    public void deleteLabelWithItsChannels() {
        applyLabel();
        // removeFromAll, not keepOthers: channels with no other (non-CP) label go too
        ArrayList<ChannelObj> channels = new ArrayList<>();
        // For each member channel, this label is dropped from its label map; a channel left with
        // no labels is queued for removal.
        for (ChannelObj c : (List<ChannelObj>) ChannelStore.findItemsByChannelId(label.labelId)) {
            Map<Long, Object> labels = (Map<Long, Object>) c.loadExtras(null).get(256);
            if (labels == null) labels = new HashMap<>(0);
            labels.remove(label.labelId);
            if (labels.isEmpty()) channels.add(c);
        }
        assertEquals(1, channels.size());
        // removeChannels must succeed before the label row is deleted, as in the test that keeps
        // the channels.
        assertTrue(ChannelStore.removeChannels(channels).enabled);
        deleteLabelRow();
        assertNull(ChannelStore.findChannelByName(channel.subtitle));
        assertNull(LabelStore.findLabelById(label.labelId));
    }

    /** getOrCreateLabel (publisher labels on subscribe): one row per value, of one type; no empty value. */
    @Test
    public void getOrCreateLabelRules() {
        app.channel3.Result<LabelRecord> first = LabelStore.getOrCreateLabel("CP", null, "Acme");
        assertTrue(first.enabled);
        // A second call with the same type and value returns the same labelId instead of making a
        // new row.
        assertEquals(first.value.labelId, LabelStore.getOrCreateLabel("CP", null, "Acme").value.labelId);
        app.channel3.Result<LabelRecord> otherType = LabelStore.getOrCreateLabel("CP", null, "Work");
        assertFalse(otherType.enabled); // "Work" is the CU label made in @Before
        // The failure carries the not-unique message resource as its errorCode.
        assertEquals(com.daldebex.mobile.android.beeReader.R.string.message_error_valueNotUnique, otherType.errorCode);
        // An empty value is refused.
        assertFalse(LabelStore.getOrCreateLabel("CP", null, "").enabled);
    }
}
