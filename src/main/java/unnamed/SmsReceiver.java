/*
 * Receives SMS on a configured port and files them: text messages go straight into the message
 * store. Binary messages carry a one-byte language code followed by compressed text, which is
 * decoded with the PPM model for that language or, when the language is not known, stored raw in
 * the undecoded store with a placeholder message. startListening opens the server connection the
 * first time, registers this object as listener and starts a thread, while run takes one message
 * from the shared connection, stores it, alerts the user and calls startListening again, so
 * handling one message arms the next. Errors appear as alerts on the given display.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiver implements Runnable, MessageListener  {




    /**
     * Last message taken from the connection by run; overwritten on each receive.
     */
    public Message m;
    public String port;
    /**
     * Receiving thread, set by startListening; notifyIncomingMessage starts a thread only while
     * this is still null.
     */
    public Thread t;
    /**
     * Sender of the last message with the scheme prefix and any port removed.
     */
    public String address;
    public Display display;
    public Image icon;


    public SmsReceiver(String port, Display display) 
    {
        this.port=port;
        this.display=display;

        try
        {
            // A missing or unreadable icon only produces an error alert; icon then stays null and
            // the new-message alert is shown without an image.
            icon = Image.createImage("/icons/sent.png");
        }
        catch(Exception e)
        {
            showError("receiver 0: "+e.toString());

        }
    }


    // Start listening for incoming SMS.
    public final void startListening() 
    {

        String host="sms://"+":" + port;

           // The connection is opened only once; later calls, including the one at the end of run,
           // reuse it and just register the listener again.
           if(connection == null)
            {
                try
                {
                    connection = (MessageConnection) Connector.open(host);
                     connection.setMessageListener(this);
                }
                catch(IOException ioe)
                {
                    showError("receiver 1: "+ioe.toString());
                }

            }
           else
            {
                try
                {
              connection.setMessageListener(this);
            }
                catch(IOException ioe)
              {
                  showError(" R-1 : "+ioe.toString());
              }
            }
        PushRegistry.listConnections (true);

        // Each call starts a new thread whose run waits in receive until a message arrives.
        t = new Thread(this);
        t.start();
       
    }


    // This method is called automatically when an SMS arrives.
    public final void notifyIncomingMessage(MessageConnection conn) 
    {
        // A new SMS arrived - process it!
        if (t == null) 
        {
            t = new Thread(this);
            t.start();

        }
    }

    /**
     * Decides from the name lookup whether the language byte counts as known; run branches on this
     * between decoding and the undecoded store.
     */
    private static boolean isKnownLanguage(byte language){
        String lang = LanguageUtil.languageName(language);

        if( lang != "" ){
                return true;
        }
        return false;
    }

    /**
     * Returns the first payload byte as the language code; an empty payload makes readByte fail
     * and yields -1, which run then checks like any other code.
     */
    private static byte readHeader(byte[] received){
        ByteArrayInputStream is = new ByteArrayInputStream(received);
        DataInputStream dis = new DataInputStream(is);
        byte language = 0;

        try{
            language = dis.readByte();
            dis.close();
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }
        return language;
    }

    /**
     * Copies everything after the language byte, so a 41-byte payload gives 40 bytes; an empty
     * array fails on the negative length, shows an error and returns null.
     */
    private byte[] stripHeader(byte[] arr){
        byte[] plain;

        try{
            plain = new byte[arr.length-1];
            System.arraycopy(arr, 1, plain, 0, arr.length-1);
        }catch(Exception e){
            showError(" R-2: "+e.toString());
            return null;
        }

        return plain;
    }

    // strip the port from the sender address (if present)
    private static String stripPort(String addr)
    {
        // Cuts at the first colon, so "+123:5000" becomes "+123"; an address without a colon is
        // returned unchanged.
        if(addr.indexOf(":") != -1)
        {
            addr = addr.substring(0, addr.indexOf(":"));
        }
        return addr;
    }

    public final void run() 
    {
        try 
        {
            // The connection field is shared with startListening, which opened it.
            m = connection.receive();

            if (m != null) 
            {
                if(m instanceof TextMessage)
                {
                    address = m.getAddress().substring(6,m.getAddress().length());
                    address = stripPort(address);

                    String message = ((TextMessage)m).getPayloadText();
                    Main.Main.SMS_Store.addMessage(address, message);

                }
                else
                {

                    address = m.getAddress().substring(6,m.getAddress().length());
                    address = stripPort(address);
                    
                    // Any non-text message is cast to BinaryMessage; its first byte is the
                    // language code the sender put in front.
                    byte[] Encoded_payload = ((BinaryMessage)m).getPayloadData();

                    //read 1 byte
                    byte lang = readHeader(Encoded_payload);

					byte[] payload = stripHeader(Encoded_payload);

                    if(isKnownLanguage(lang)){

                        // The code is turned into a language name and then a model path; a new
                        // decoder is built per message with the global compression level and hash
                        // table size.
                        final String model = LanguageUtil.modelPath(LanguageUtil.languageName(lang));
                        final PpmDecoder decoder = PpmDecoder.create(model, Main.Main.Compr_level, LanguageUtil.initHashTableSize());

                        // The decoder turns the bytes into text with the platform default charset.
                        String message  = decoder.decode(payload);

                        Main.Main.SMS_Store.addMessage(address, message);

                    }else{
                        // The payload without its header is kept together with the language code,
                        // and a placeholder text stands in for it in the message store.
                        Main.Main.UndecodedSMS_Store.addUndecoded(address,lang, payload);
                        Main.Main.SMS_Store.addMessage(address,"This SMS was encoded in a different language. Please download the full version of smsZipper");
                    }

                    //this SMS was received from smsZipper!

                }
				
                // Shown for text and binary messages alike, followed by a 2000 ms vibration.
                final Alert alert = Main.Main.show_alert("New SMS received by smsZipper", 2,Alert.FOREVER,icon);
                display.setCurrent(alert);
                display.vibrate(2000);

            }
        }
        catch(IOException ioe)
        {
            showError(" R-3: "+ioe.toString());
        }
        // Re-arms once per message, even after a receive failure.
        startListening();
    }


    /**
     * Opened by the first startListening call and shared with run for receiving.
     */
    public MessageConnection connection;

    // helper method for showing errors
    private void showError(String msg)
    {
        // Error alerts stay until dismissed and replace whatever screen is current.
        final Alert alert = Main.Main.show_alert(msg, 1,Alert.FOREVER,null);
        display.setCurrent(alert);
    }

    
}
