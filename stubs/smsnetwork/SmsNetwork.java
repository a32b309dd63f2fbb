/*
 * Stand-in for the SMS network (the carrier), which can't be had here. It is not part of the
 * MIDlet: MicroEmulator loads it with "--impl smsnetwork.SmsNetwork" and it serves the "sms"
 * scheme of Connector.open inside this JVM. A message sent to any number on a port reaches every
 * "sms://:PORT" connection, coming from "sms://<this phone's number>:PORT"; the number is the
 * system property smsnetwork.number. Like a phone, it refuses an address that is not [+]digits.
 */
package smsnetwork;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization {

	private static final String SCHEME = "sms://";

	/** Every open "sms://:PORT" connection, the ones messages are delivered to. */
	private static final Vector<SmsConnection> receivers = new Vector<SmsConnection>();

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		String number = numberOf(name);
		if (number.length() > 0 && !number.matches("\\+?[0-9]+")) {
			throw new IllegalArgumentException("Invalid SMS address: " + name);
		}
		SmsConnection connection = new SmsConnection(name);
		if (number.length() == 0) {
			receivers.addElement(connection);
		}
		return connection;
	}

	private static String numberOf(String address) {
		String rest = address.substring(SCHEME.length());
		int colon = rest.indexOf(':');
		return colon < 0 ? rest : rest.substring(0, colon);
	}

	private static String portOf(String address) {
		int colon = address.indexOf(':', SCHEME.length());
		return colon < 0 ? "" : address.substring(colon + 1);
	}

	private static final class SmsConnection implements MessageConnection {
		private final String url;
		private final Vector<Message> inbox = new Vector<Message>();
		private MessageListener listener;

		SmsConnection(String url) {
			this.url = url;
		}

		public Message newMessage(String type) {
			return newMessage(type, url);
		}

		public Message newMessage(String type, String address) {
			Sms message = TEXT_MESSAGE.equals(type) ? new TextSms() : new BinarySms();
			message.setAddress(address);
			return message;
		}

		public int numberOfSegments(Message message) {
			throw new UnsupportedOperationException("not used by the MIDlet");
		}

		/**
		 * Accepts the message and delivers it on the network's own thread after the delay in ms of
		 * the system property smsnetwork.delay (3000 by default; MicroEmulator loops between two
		 * alerts shown over each other, such as "sent" and "received" on a phone that texts itself).
		 */
		public void send(Message message) throws IOException {
			final String port = portOf(message.getAddress());
			final Sms copy = message instanceof TextMessage ? (Sms) new TextSms() : new BinarySms();
			copy.copyPayload((Sms) message);
			copy.setAddress(SCHEME + System.getProperty("smsnetwork.number", "5550100") + ":" + port);
			final long delay = Long.parseLong(System.getProperty("smsnetwork.delay", "3000"));
			new Thread(() -> {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					return;
				}
				SmsConnection[] targets = receivers.toArray(new SmsConnection[0]);
				for (int i = 0; i < targets.length; i++) {
					if (portOf(targets[i].url).equals(port)) {
						targets[i].deliver(copy);
					}
				}
			}).start();
		}

		private void deliver(Message message) {
			MessageListener toNotify;
			synchronized (inbox) {
				inbox.addElement(message);
				inbox.notifyAll();
				toNotify = listener;
			}
			if (toNotify != null) {
				toNotify.notifyIncomingMessage(this);
			}
		}

		public Message receive() throws IOException {
			synchronized (inbox) {
				while (inbox.isEmpty()) {
					try {
						inbox.wait();
					} catch (InterruptedException e) {
						throw new java.io.InterruptedIOException(e.toString());
					}
				}
				Message message = inbox.firstElement();
				inbox.removeElementAt(0);
				return message;
			}
		}

		public void setMessageListener(MessageListener listener) {
			synchronized (inbox) {
				this.listener = listener;
			}
		}

		public void close() {
			receivers.removeElement(this);
		}
	}

	private abstract static class Sms implements Message {
		private String address;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			throw new UnsupportedOperationException("not used by the MIDlet");
		}

		abstract void copyPayload(Sms from);
	}

	private static final class TextSms extends Sms implements TextMessage {
		private String text;

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}

		void copyPayload(Sms from) {
			text = ((TextSms) from).text;
		}
	}

	private static final class BinarySms extends Sms implements BinaryMessage {
		private byte[] data;

		public byte[] getPayloadData() {
			return data;
		}

		public void setPayloadData(byte[] data) {
			this.data = data;
		}

		void copyPayload(Sms from) {
			data = (byte[]) ((BinarySms) from).data.clone();
		}
	}
}
