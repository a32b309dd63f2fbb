package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

import org.junit.Test;

public class InboxTest extends MidletTest {

	/** Opens the inbox with the SMS of that text selected. */
	static List select(String text) {
		press(midlet.SMSListCommand);
		// inboxIndex gives the position in SMS_Store.readAll, used here as the list index, so the
		// list must keep the store's order.
		midlet.inboxList.setSelectedIndex(inboxIndex(text), true);
		return midlet.inboxList;
	}

	@Test
	public void receivedSmsIsListedBySenderUnreadUntilRead() throws Exception {
		send("12345", "Are you coming to the match on Sunday?");
		List inbox = select("Are you coming to the match on Sunday?");
		int i = inbox.getSelectedIndex();
		assertEquals(OWN_NUMBER, inbox.getString(i));
		assertSame(midlet.unreadIcon, inbox.getImage(i));

		press(midlet.InboxChoice);
		Form shown = midlet.viewSmsForm;
		assertSame(shown, current());
		assertEquals("SMS From : " + OWN_NUMBER, shown.getTitle());
		assertEquals("Are you coming to the match on Sunday?", ((StringItem) shown.get(0)).getText());
		// Opening the SMS marks its record read in the store, at the same index as the list entry.
		assertTrue(Main.SMS_Store.readAll()[i].read);

		press(midlet.BackToInbox);
		// Going back to the list must redraw the entry with the read icon.
		assertSame(midlet.readIcon, midlet.inboxList.getImage(i));
	}

	/** The threads in the receiver's run, each waiting for an SMS or handling one. */
	static int receivers() {
		int count = 0;
		// A thread counts once if SmsReceiver.run appears anywhere in its stack, and break stops a
		// deeper frame from counting it twice.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (int i = 0; i < stack.length; i++) {
				if (stack[i].getClassName().equals("unnamed.SmsReceiver") && stack[i].getMethodName().equals("run")) {
					count++;
					break;
				}
			}
		}
		return count;
	}

	@Test
	public void eachReceivedSmsLeavesOneReceiverWaiting() throws Exception {
		send("12345", SendTest.ENGLISH);
		send("12345", SendTest.RANDOM);
		// After two SMS, exactly one receiver thread must remain. Any more would mean threads left
		// behind, one per message.
		waitFor("one receiver waiting", () -> receivers() == 1);
	}

	@Test
	public void emptySmsLeaveTheReceiverListening() throws Exception {
		// This connection's address is OWN_NUMBER on the MIDlet's port, so the network delivers to
		// the MIDlet what is sent here.
		MessageConnection phone = (MessageConnection) Connector.open("sms://" + OWN_NUMBER + ":" + midlet.smsPort);
		BinaryMessage empty = (BinaryMessage) phone.newMessage(MessageConnection.BINARY_MESSAGE);
		empty.setPayloadData(new byte[0]);
		phone.send(empty);
		// The text message's payload is never set, and the binary one has zero bytes. The SMS
		// after them must still reach the inbox, which send waits for.
		phone.send(phone.newMessage(MessageConnection.TEXT_MESSAGE));
		phone.close();
		send("12345", "Still listening?");
	}

	@Test
	public void replyGoesToTheSender() throws Exception {
		send("12345", "Call me when you are free.");
		select("Call me when you are free.");
		press(midlet.ReplyCommand);
		assertEquals("Reply to:" + OWN_NUMBER, midlet.replyForm.getTitle());
		assertEquals(OWN_NUMBER, midlet.addressField.getString());

		midlet.messageField.setString("I am free after six.");
		sendAndReceive(midlet.SendSMSCommand, "I am free after six.");
		// The sender must have aimed at the number the reply form was filled with.
		assertEquals("sms://" + OWN_NUMBER, midlet.smsSender.destination);
	}

	@Test
	public void deleteRemovesTheSelectedSms() throws Exception {
		send("12345", "Keep this one.");
		send("12345", "Delete this one.");
		select("Delete this one.");
		press(midlet.DeleteSMS);
		assertEquals(-1, inboxIndex("Delete this one."));
		assertTrue(inboxIndex("Keep this one.") >= 0);
		// After deletion the list and the store hold the same number of entries.
		assertEquals(Main.SMS_Store.readAll().length, midlet.inboxList.size());
	}

	@Test
	public void deleteAllEmptiesTheStore() throws Exception {
		send("12345", "One more message.");
		press(midlet.SMSListCommand);
		press(midlet.DeleteAllSMS);
		assertTrue(Main.SMS_Store.isEmpty());
		// An empty inbox shows one placeholder entry instead of no entries.
		assertEquals("Inbox empty", midlet.inboxList.getString(0));
	}
}
