/*
 * Sends an SMS on a background thread, either as compressed binary data or as plain text depending
 * on a global compression flag. send stores the payload, text and destination in fields and starts
 * a thread; run reads them, puts the current language code in front of a binary payload, and sends
 * through a connection opened for the destination and port. After sending it records in the
 * statistics store how many parts the raw and sent forms take. A failed send saves the text as a
 * draft, and errors appear as alerts on the given display.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable  {
    
    /**
     * Compressed data to send; run replaces it with the version that has the language byte in
     * front.
     */
    public byte[] payload;
       
    /**
     * The destination where the SMS will be sent
     */
    public String destination;
    
    /**
     * The message to be sent
     */
    public String text;
    
    /**
     * The destination port
     */
    public String port;

    public Display display;

        
    public SmsSender(String port, Display display)
    {
        this.port=port;
        destination=null;
        text=null;
        this.display=display;
    }
    
    
    /**
     * Method used for sending a message on a new thread
     * @param Encoded_payload The compressed message
     * @param dest The destination address
     * @param msg The message to be sent
     * @param f Not used
     */
    public final void send(byte[] Encoded_payload, String dest, String msg, Displayable f)
    {

        // These fields hand the arguments to run on the new thread; a second send before that
        // thread reads them replaces them.
        destination = dest;
        text = msg;
        payload = Encoded_payload;

        try
        {
            Thread t = new Thread(this);
            t.start();
        }
        catch(Exception e)
        {
            showError(" S-1: "+e.toString());
        }




    }


    /**
     * Ceiling division into parts: compressed sizes use 133 bytes per part, so 300 bytes gives 2
     * full parts plus a 34-byte remainder, 3 parts; uncompressed sizes use
     * Main.Main.MaxLengthForSMS. A size of 0 gives 0 parts.
     */
    public static int partCount(int messageSize, boolean compress)
    {
        int result;
        if(compress)
        {
            // binary parts carry 133 bytes each
            result = messageSize / 133;

            if(messageSize % 133 >0)
                result++;
        }
        else
        {
            result = messageSize / Main.Main.MaxLengthForSMS;

            if(messageSize % Main.Main.MaxLengthForSMS >0)
                result++;
        }

        return result;
    }


    /**
     * Prepends the language byte to the payload
     */
    private byte[] withHeader(byte[] encoded_payload, byte lang){

        // The result is one byte longer than the input, e.g. a 10-byte payload becomes 11 bytes
        // with the language code first; on failure an error alert is shown and null is returned.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        byte[] result;
        try{
            dos.writeByte(lang);
            dos.write(encoded_payload , 0, encoded_payload.length);
            dos.close();

            result = os.toByteArray();

        }catch(Exception e){
            showError(" S-2: "+e.toString());
            return null;
        }

        return result;
    }
    
    
    /**
     * Using this method the thread is started in order to send the message
     */
    public final void run()
    {

        String dest = destination+":"+port;
        MessageConnection conn;
        byte language;
        conn = null;
        

        try
        {
            // The code from the stored language name goes into the binary header and, on failure,
            // into the draft.
            language = LanguageUtil.languageCode( Main.Main.Lang_Store.getString() );

                System.out.println(Main.Main.Lang_Store.getString());

            if(Main.Main.Compression)
            {
                try
                {
                    
                    // Any failure from here on, in opening, sending or recording stats, lands in
                    // the catch below, which saves the text as a draft under the destination minus
                    // its six-character scheme and shows the error for 3000 ms.
                    conn = (MessageConnection) Connector.open(dest);

                    BinaryMessage im = (BinaryMessage) conn.newMessage(MessageConnection.BINARY_MESSAGE);

                    //adresa unde se trimite mesajul
                    im.setAddress(dest);
                    // The field itself is replaced, so payload from here on includes the header
                    // byte.
                    payload = withHeader(payload, language);
                    im.setPayloadData(payload);
                    String header = "SENDER lang "+ LanguageUtil.languageName(language) + " hash ";
                    System.out.print(header + LanguageUtil.initHashTableSize() + "content:   "+ "\n");
                    // Prints each payload byte as a signed decimal with no separator, to standard
                    // output only.
                    for(int i=0; i < payload.length; i++){
                        System.out.print(payload[i]);
                    }
                    System.out.println("");

                    conn.send(im);

                    //Alert
                    final Alert alert = Main.Main.show_alert("SMS sent", 2,2000,Main.Main.sentIcon);
                    display.setCurrent(alert);

                    //send stats
                    StatsRecord stat = new StatsRecord();

                    // Raw parts count the original text; compressed parts count the encoder output
                    // plus the one header byte, at 133 bytes per part.
                    stat.rawParts = partCount(Main.Main.encoder.getTextLength(),false);
                    stat.compressedParts = partCount(Main.Main.encoder.getOutputLength() + 1, true);

                    Main.Main.Stats_Store.addStats(stat);

                }catch (Exception e){

                //time to save it to draft
                Main.Main.Draft_Store.addDraft(destination.substring(6),text, language);

                    //Alert
                final Alert alert = Main.Main.show_alert("S-3"+e.toString(),1,3000,null);
                display.setCurrent(alert);

                }

            }
            else
            {
                try
                {
                    
                    // Same failure handling as the binary branch: a draft is saved and the error
                    // shown for 3000 ms.
                    conn = (MessageConnection) Connector.open(dest);
                    TextMessage im = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                    im.setAddress(dest);
                    im.setPayloadText(text);
                    conn.send(im);

                    //Alert
                    final Alert alert = Main.Main.show_alert("SMS sent", 2,2000, Main.Main.sentIcon);
                    display.setCurrent(alert);

                    //stats
                    StatsRecord stat = new StatsRecord();

                    // Without compression both counts come from the text length with the
                    // uncompressed part size, so they are equal.
                    stat.rawParts = partCount(text.length(),false);
                    stat.compressedParts = partCount(text.length(),false);

                    Main.Main.Stats_Store.addStats(stat);
                }
                catch(Exception e){

                    //time to save it to draft
                    Main.Main.Draft_Store.addDraft(destination.substring(6),text, language);

                    //Alert
                    final Alert alert = Main.Main.show_alert(" S-6:"+e.toString() ,1,3000,null);
                    display.setCurrent(alert);

                }
            }
                      	    
        }
        catch(Exception ioe)
        {
            // Catches failures outside the inner try blocks, such as the language lookup, and
            // errors thrown from their catch handlers.
            showError("Unable to send.SMS saved in Draft: "+ioe.toString());
        }

        // conn stays null if opening failed; otherwise it is closed here whether sending succeeded
        // or not.
        if(conn != null) 
        {
            try
            {
                conn.close();
            }
            catch(IOException ioe)
            {
                showError(" S-4:"+ioe.toString());
            }
        }
    }


    
    // helper method for showing errors
    private void showError(String msg)
    {
        final Alert alert = Main.Main.show_alert(msg, 1,Alert.FOREVER,null);
        display.setCurrent(alert);
    }


    
}
