package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;
import javax.wireless.messaging.BinaryMessage;

import org.junit.Test;

import unnamed.Draft;

public class DraftTest extends MidletTest {

	/** A send the network refuses, since the address is no phone number: it becomes a draft. */
	static Draft refused(String text) throws Exception {
		// The record count is taken before the send so that waitFor can see the new draft arrive.
		final int before = Main.Draft_Store.store.getNumRecords();
		compose("12*34", text);
		press(midlet.SendSMSCommand);
		// Counted without listing, and listed once the sender is done, so no listing races its write.
		waitFor("the draft", () -> Main.Draft_Store.store.getNumRecords() > before);
		Thread.sleep(200);
		press(midlet.DraftSMSListCommand);
		Draft[] drafts = Main.Draft_Store.listDrafts();
		// The MIDlet lives for the whole class, so drafts from other tests are present too. The
		// draft is found by its text, and selecting it sets up the next press.
		for (int i = 0; i < drafts.length; i++) {
			if (drafts[i].content.equals(text)) {
				midlet.draftList.setSelectedIndex(i, true);
				return drafts[i];
			}
		}
		throw new AssertionError("no draft of " + text);
	}

	@Test
	public void refusedSendIsKeptAsDraftThenOpenedAndSent() throws Exception {
		Draft draft = refused(SendTest.ENGLISH);
		assertEquals("12*34", draft.address);
		// Language id 1 is the one English SMS carry, the same value the payload's first byte
		// shows below.
		assertEquals(1, draft.languageId);
		List list = midlet.draftList;
		assertEquals("12*34", list.getString(list.getSelectedIndex()));
		assertSame(midlet.draftIcon, list.getImage(list.getSelectedIndex()));

		press(midlet.DraftInboxChoice);
		assertEquals("12*34", midlet.addressField.getString());
		assertEquals(SendTest.ENGLISH, midlet.messageField.getString());

		// A digits-only address lets the network accept the draft. Once it is sent, getDraft
		// returns null content for the record, so the draft is gone.
		midlet.addressField.setString("12345");
		sendAndReceive(midlet.SendDraftCommand, SendTest.ENGLISH);
		assertEquals(1, ((BinaryMessage) sent.lastElement()).getPayloadData()[0]);
		assertEquals(null, Main.Draft_Store.getDraft(draft.recordId).content);
	}

	@Test
	public void draftWithNoContentIsNotWrittenOverTheStoredOne() throws Exception {
		Draft draft = refused("Kept as it was.");
		// A fresh Draft has null content, and updating the record with it must leave the stored
		// text as it was.
		Main.Draft_Store.updateDraft(draft.recordId, new Draft());
		assertEquals("Kept as it was.", Main.Draft_Store.getDraft(draft.recordId).content);
	}

	@Test
	public void deleteRemovesTheDraft() throws Exception {
		Draft draft = refused("Not sent yet.");
		press(midlet.DeleteDraftSMS);
		// After deletion, getDraft of the record gives null content rather than failing.
		assertEquals(null, Main.Draft_Store.getDraft(draft.recordId).content);
	}
}
