/*
 * A MIDlet that writes, compresses and sends SMS text, and shows received, draft and pending (not
 * yet decoded) messages with their statistics and settings. The constructor opens five record
 * stores, takes the language model path from the stored language, builds the main screen with that
 * language's logo and creates the sender, the receiver and the shared ContextCompressor. startApp
 * registers an SMS push connection and shows the main form. Every screen is built by SetForm or
 * one of the list builders with this object as listener, so commandAction dispatches every user
 * action. Its branches share the stores, the encoder, the current text fields and the last built
 * lists.
 */
package Main;

import java.io.IOException;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.SmsMessage;
import unnamed.LangStore;
import unnamed.PpmDecoder;
import unnamed.StatsCanvas;
import unnamed.DraftStore;
import unnamed.Draft;
import unnamed.SmsReceiver;
import unnamed.StatsRecord;
import unnamed.StatsStore;
import unnamed.SmsSender;
import unnamed.UndecodedSmsStore;
import unnamed.UndecodedSms;
import unnamed.ContextCompressor;
import unnamed.LanguageUtil;
import unnamed.SmsStore;

public class Main extends MIDlet implements CommandListener {

	/**
	 * Set to true just before a compressed send and to false just before a plain one, so it holds
	 * the mode of the most recent send.
	 */
	public static boolean Compression=true;
	/**
	 * Model path from LanguageUtil.modelPath for the current language, set in initStores and on
	 * Save in Settings; SetForm searches it with indexOf, so it must be set before any form with a
	 * message field is built.
	 */
	public  static String Model_Name;
	/**
	 * Passed as the level to every ContextCompressor.create and PpmDecoder.create call here.
	 */
	public  static int Compr_level=2;
	public  static int HashTableSize=32768;

	/**
	 * Order of the language choices in Settings; the stored language name must be one of these
	 * strings, because the Settings loop stops only on an exact match.
	 */
	public String [] languages={"English","German","Danish","Italian"};

	/**
	 * commandAction matches commands by reference, so the several commands labelled "Back" are
	 * distinct objects that lead to different screens.
	 */
	public Command NewSMSCommand = new Command("New SMS", Command.SCREEN, 2);
	public Command SMSListCommand = new Command("SMS Inbox", Command.SCREEN, 2);
	public Command DraftSMSListCommand = new Command("Draft", Command.SCREEN, 3);
        public Command UndecSMSListCommand = new Command("Pending SMS",Command.SCREEN,3); 
	public Command BackToMainCommand = new Command("Back", Command.SCREEN, 1);
	public Command BackToDraftCommand = new Command("Back", Command.SCREEN,1); 
	public Command SendDraftCommand = new Command("SendDraft", Command.SCREEN, 0);
	public Command SendSMSCommand = new Command("Send", Command.SCREEN, 0);
	public Command ReplyCommand = new Command("Reply", Command.SCREEN, 2);
	public Command BackToInbox = new Command("Back", Command.SCREEN, 1);
	public Command BackFromUndecInbox= new Command ("Back", Command.SCREEN,1);
	public Command DeleteSMS = new Command ("Delete", Command.SCREEN,2);
        public Command DeleteDraftSMS = new Command ("Delete", Command.SCREEN,2);
	public Command DeleteAllSMS = new Command ("Delete all SMS", Command.SCREEN,2);
	public Command InboxChoice = new Command("Read", Command.SCREEN, 0);
	public Command UndecInboxChoice =new Command ("Restore",Command.SCREEN,0); 
	public Command DraftInboxChoice = new Command("Open", Command.SCREEN, 0);
	public Command Exit = new Command("Exit", Command.EXIT, 7); 
	public Command About = new Command("About", Command.SCREEN, 4);
	public Command Statistics = new Command("Statistics", Command.SCREEN, 3);
	public Command Settings = new Command("Settings", Command.SCREEN, 2);

	public Command CheckLength = new Command("Check", Command.SCREEN, 1);
	public Command SaveSettings = new Command("Save", Command.SCREEN, 0); 

	public Command ShowDisclaimer = new Command ("Disclaimer", Command.SCREEN,0);

	public Command BackToAbout = new Command ("Back",Command.SCREEN,0); 


	
	public static final String REC_STORE = "SMS_Store";
	public static final String DRAFT_STORE = "Draft_Store";
	public static final String STAT_STORE = "Stats_store";
	public static final String LANG_STORE= "Lang_store";
	public static final String UNDECODED_SMS_STORE= "UndecodedSMS_store";

        
	public static SmsStore SMS_Store; //record store for received SMS
	public static StatsStore Stats_Store; //record store for statistics and the maximum SMS length
	public static DraftStore Draft_Store; //record store for SMS drafts
	/**
	 * Holds the chosen language name; it is empty only before the first start writes "English".
	 */
	public static LangStore Lang_Store;
	/**
	 * Holds received messages waiting to be decoded, each with an address, a language id and a
	 * compressed payload.
	 */
	public static UndecodedSmsStore UndecodedSMS_Store;

	public Display display;
	/**
	 * currentList is replaced by whichever of SetList or SetDraftList ran last; DeleteSMS, Reply
	 * and Read take its selected index, so they expect the inbox to be the last list built.
	 */
	public List currentList, inboxList, undecodedList,draftList; 
        public ChoiceGroup languageChoice;
	public Form mainForm, newSmsForm, replyForm, viewSmsForm, aboutForm, disclaimerForm, settingsForm;
	public Image readIcon, unreadIcon, readableIcon, unreadableIcon, draftIcon;
	public static Image sentIcon;
	/**
	 * selectedDraftId is the record id of the draft opened from the draft list; SendDraft uses it
	 * to pick the draft's language and to delete the draft after sending.
	 */
	public int selectedSmsIndex, selectedDraftId;
	/**
	 * Shared compressor for new messages and length checks; rebuilt when a language is saved, and
	 * left unassigned if creation fails.
	 */
	public static ContextCompressor encoder;
      /**
       * pushUrl is built in startApp from smsPort, which comes from the SMS-Port application
       * property.
       */
      public String pushUrl, smsPort;
      public SmsSender smsSender;
public SmsReceiver smsReceiver;

	/**
	 * SetForm replaces this field whenever it builds a form with an address field; the reply form
	 * has none, so Reply writes the sender's address into the current field and the Send branch
	 * reads it from there.
	 */
	public TextField addressField = new TextField(null, null, 16, TextField.PHONENUMBER);
	/**
	 * messageField is replaced by each SetForm call that asks for a message field; maxLengthField
	 * exists only after Settings has been opened.
	 */
	public TextField messageField, maxLengthField;

	public StatsCanvas statisticsCanvas;

	
	/**
	 * Holds the stored limit, which is 8 below the figure shown in Settings.
	 */
	public static int MaxLengthForSMS;

	/**
	 * Set while paused: pauseApp closes the stores and startApp opens them again.
	 */
	private boolean paused;



	
	/**
	 * Order matters: initStores sets Model_Name and opens Lang_Store before SetLogo reads the
	 * language, and smsPort is read before initEncoder hands it to the sender and receiver. The
	 * disclaimer form has no message field, so building it first does not need Model_Name.
	 */
	public Main() {
		display = Display.getDisplay(this);
		createDisclaimer();
		initStores();
		loadImages();
		SetLogo(Lang_Store.getString());
		// read the SMS port from the application properties
		smsPort = getAppProperty("SMS-Port");
		initEncoder();
	}
	/**
	 * Registers the SMS push connection and displays the main screen.
	 */
	public void startApp() {
		// pauseApp closed the stores, so on resume fresh store objects are created and opened; on
		// the first start the constructor has already opened them.
		if (paused) {
			initStores();
			paused = false;
		}
		String className = this.getClass().getName();
		String sender = "*";
		pushUrl = "sms://:"+smsPort;
		

		// Registration is attempted only when the URL is not already listed for this MIDlet, so
		// later starts skip it.
		if (!isPushRegistered()) {
			try {
				PushRegistry.registerConnection(pushUrl, className, sender);
			} catch (ClassNotFoundException e) {
				Alert alert = show_alert("Pushregistry not available on this phone", 1, Alert.FOREVER, null);
				display.setCurrent(alert, display.getCurrent());
			} catch (java.io.IOException e) {
				Alert alert = show_alert("Application already registered", 1, Alert.FOREVER, null);
				display.setCurrent(alert, display.getCurrent());
			}
			PushRegistry.listConnections(true);
	}

		display.setCurrent(mainForm);
		// Two warning levels on the inbox store's free space: 500 to 999 bytes gives the
		// low-memory notice, anything under 500 the very-low one. For example, 700 bytes gives the
		// first and 300 the second. Either alert returns to the main form after 3 seconds.
		if(SMS_Store.getStoreSizeAvailable()<1000 & SMS_Store.getStoreSizeAvailable()>=500){ 
			Alert alert = show_alert("Low memory Space...delete some SMS from the Inbox",2,3000,null); 
			display.setCurrent(alert, display.getCurrent()); 					
		}
		else if (SMS_Store.getStoreSizeAvailable()<500) { 
			Alert alert = show_alert("Very low memory Space...delete some SMS from the Inbox", 2,3000, null); 
			display.setCurrent(alert, display.getCurrent()); 
			
		}
	}

	/**
	 * Every store is closed when paused, until startApp resumes the MIDlet.
	 */
	public void pauseApp() {
		// Tells startApp to rebuild and reopen the stores on resume.
		paused = true;
		SMS_Store.close(); 
		Stats_Store.close(); 
		Lang_Store.close();
		UndecodedSMS_Store.close(); 
		Draft_Store.close();
	} 

	public void destroyApp(boolean arg0) { 
		SMS_Store.close();
		Stats_Store.close();
		Lang_Store.close();
		UndecodedSMS_Store.close();
		Draft_Store.close();  
	}
	/**
	 * Compares each connection registered for this MIDlet with pushUrl exactly, so pushUrl must be
	 * set first, as startApp does.
	 */
	private boolean isPushRegistered() {

		String[] connections = PushRegistry.listConnections(false);
		for (int i = 0; i < connections.length; ++i) {
			if (connections[i].equals(pushUrl))
				return true;
		}
		return false;
	}

	
	/**
	 * The receiver starts listening before the compressor is created, so a compressor failure
	 * leaves message receiving running.
	 */
	private void initEncoder() {

		smsSender= new SmsSender(smsPort,display);
		smsReceiver= new SmsReceiver(smsPort,display);
		smsReceiver.startListening();

		try {		
			// Any failure is reported through showError and leaves encoder unassigned.
			encoder = ContextCompressor.create(Model_Name, Compr_level,LanguageUtil.initHashTableSize());
		} catch (IllegalArgumentException e) {
			showError(" M-1: " + e.toString());
		} catch (IOException e) {
			showError(" M-2: " + e.toString());
		}
	}


	private void loadImages() {
		try {
                        Image.createImage("/icons/Sending.png");
			// An IOException on any icon stops the loading, and the icons after it stay null;
			// lists then show those entries with no image.
			readIcon = Image.createImage("/icons/read.png");
			unreadIcon = Image.createImage("/icons/unread.png");
			readableIcon= Image.createImage("/icons/readble.png");
			unreadableIcon= Image.createImage("/icons/ureadble.png");
			draftIcon= Image.createImage("/icons/draft.png");
			sentIcon= Image.createImage("/icons/sent.png");
		} catch (IOException e) {
			showError(" M-3: " + e.toString());
		}
	}


	private void createDisclaimer (){
		// Built with no commands; ShowDisclaimer adds BackToAbout when the disclaimer is opened.
		disclaimerForm= SetForm ("DISCLAIMER",false,false,null,null,null,null,null);
		disclaimerForm.append
		("THE TOOL IS PROVIDED \u201cAS IS\u201d WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, " +
				"INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF FITNESS FOR A PARTICULAR PURPOSE " +
				"AND NONINFRINGEMENT. IN NO EVENT SHALL NORTHWIND COLLEGE OR THE INVENTORS BE " +
				"LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL " +
				"DAMAGES (INCLUDING BUT LIMITED TO THE LOSS OF DATA) HOWEVER CAUSED AND ON ANY THEORY " +
				"OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT ARISING IN ANY WAY OUT OF " +
				"THE USE OF THIS TOOL.");
	}


	/**
	 * Creates and opens all five stores and loads the saved maximum SMS length from the statistics
	 * store. It then sets Model_Name from the saved language, storing "English" on an empty
	 * language store.
	 */
	private static void initStores() {
		SMS_Store = new SmsStore();		
		Stats_Store = new StatsStore();
		Lang_Store= new LangStore();		
		UndecodedSMS_Store= new UndecodedSmsStore();
		Draft_Store= new DraftStore();
		SMS_Store.open(); 
		Stats_Store.open();
		//read the maximum length from the store
		MaxLengthForSMS = Stats_Store.getStats().maxLength;
		Lang_Store.open();
		UndecodedSMS_Store.open(); 
		Draft_Store.open(); 
	
		//when first applications is started, default language is english
		if (Lang_Store.isEmpty()) {
			Lang_Store.addString("English");
			Model_Name = LanguageUtil.modelPath("English");
		}
		else{
			Model_Name = LanguageUtil.modelPath(Lang_Store.getString());
		}
	}


	/**
	 * Builds the icon path "/icons/<name>.png". When the name ends in '4', its last two characters
	 * are removed first, for example "abc14" becomes "/icons/abc.png". Each call also rebuilds
	 * mainForm with that logo and all of the main commands. If the image fails to load, an error
	 * alert is shown and a RuntimeException is thrown; during Save in Settings the general handler
	 * in commandAction catches it before the language is stored.
	 */
	public  Image SetLogo (String logo)
	{  
		String logo_file;
		Image logo_Image;
		try{
			if (logo.charAt(logo.length()-1)!= ('4')){ 
				logo_file=("/icons/" + logo + ".png");
			} else {
				logo=logo.substring(0, logo.length()-2);
				logo_file=("/icons/" + logo + ".png");
			}
					
			//Setting the correct logo according to the language chosen by the user
			logo_Image= Image.createImage(logo_file);
			mainForm = SetForm("smsZipper",false,false,logo_Image,NewSMSCommand,SMSListCommand,Exit,Statistics);  
			//Commands About, Settings, Draft and Pending SMS
			mainForm.addCommand(About);
			mainForm.addCommand(Settings);
			mainForm.addCommand(DraftSMSListCommand);
			mainForm.addCommand(UndecSMSListCommand);
		}
		catch (IOException e) {
			showError(" M-5: " + e.toString());
			throw new RuntimeException("Unable to load Image: " + e);
		} 
		return logo_Image;
	}



	
	/**
	 * Adds up the free space reported by each of the five stores.
	 */
	public static int getTotalFreeSpace()
	{
		return	SMS_Store.getStoreSizeAvailable() +
				Stats_Store.getSizeAvailable() +
				Lang_Store.getFreeStoreSize() + 
				UndecodedSMS_Store.getSizeAvailable()+ 
				Draft_Store.getFreeStoreSize();
		
	}
	
	/**
	 * Adds up the used size of the five stores; the Statistics screen shows this total.
	 */
	public static int getTotalUsedSpace()
	{
		return SMS_Store.getStoreSize() +
				Stats_Store.getSize() +
				Lang_Store.getStoreSize() +
				UndecodedSMS_Store.getSize() +
				Draft_Store.getStoreSize();
		}



	/**
	 * Each command is compared by reference in one chain. The whole chain sits in one try, so an
	 * exception in any branch ends that branch where it happened and shows a "main 8" error alert.
	 */
	public void commandAction(Command c, Displayable d) {
	try {
		//user chooses NEW SMS			
		if (c == NewSMSCommand) {
			// Each New SMS builds fresh address and message fields, so text from earlier forms is
			// not carried over.
			newSmsForm= SetForm("New SMS",true,true,null,SendSMSCommand,BackToMainCommand,CheckLength,null);

			display.setCurrent(newSmsForm);   

			//user chooses SMS LIST 
		} else if (c == SMSListCommand) { 
			// An empty store gets a placeholder list with only Back, and no Read command is set on
			// it.
			if(SMS_Store.isEmpty()) { 
				inboxList = SetList(null,BackToMainCommand,null,null,null); 
			} else { 
				inboxList = SetList(SMS_Store.readAll(), BackToMainCommand, ReplyCommand,DeleteSMS,DeleteAllSMS); 
			} 
			display.setCurrent(inboxList); 
			//back from list to start
		} else if (c == BackToMainCommand) {
			display.setCurrent(mainForm);
			//user chooses to save settings
		} else if (c == SaveSettings) {

			// Order: logo and main form, stored language, model path, new compressor, then the
			// length limit. A compressor failure is reported but the limit is still saved, and the
			// previous encoder stays in use.
			String selectedLanguage=languageChoice.getString(languageChoice.getSelectedIndex());
			SetLogo(selectedLanguage);	
			
			//Storing new language in Lang_Store record store
			Lang_Store.setString(selectedLanguage);
			Model_Name=LanguageUtil.modelPath(selectedLanguage);
			
			try {
				encoder = ContextCompressor.create(Model_Name, Compr_level,LanguageUtil.initHashTableSize());
			} catch (IllegalArgumentException e) {
				showError(" M-6: " + e.toString());
			} catch (IOException e) {
				showError(" M-7: " + e.toString());
			}

			// The stored limit is 8 less than the number typed in Settings, and opening it adds the
			// 8 back for display. Entering 160 stores 152 and shows 160 again. The field allows at
			// most three digits, so the stored value is at most 991. An empty field makes parseInt
			// throw; the generic catch then reports it after the language has already been saved.
			MaxLengthForSMS = Integer.parseInt(maxLengthField.getString())-8;
			Stats_Store.setMaxLength(MaxLengthForSMS);

			display.setCurrent(mainForm);
			//user opens the settings
		} else if( c == Settings)
		{
			// The loop below finds the index of the saved language name in this choice group so it
			// can be preselected.
			languageChoice= new ChoiceGroup("Choose language", ChoiceGroup.EXCLUSIVE,languages,null);
			int i=0;
			String saved= Lang_Store.getString();
			//find the saved language in the choice group
			for (; languageChoice.getString(i).compareTo(saved) != 0; i++) {
			}
			languageChoice.setSelectedIndex(i,true);
			settingsForm= SetForm("Settings",false,false,null,BackToMainCommand,SaveSettings,null,null);
			settingsForm.append(languageChoice);
			maxLengthField= new TextField("Max SMS Length","",3,TextField.NUMERIC);
			// The shown value adds 8 back to the stored limit.
			maxLengthField.setString(""+(Stats_Store.getStats().maxLength+8));
			settingsForm.append(maxLengthField);
			display.setCurrent(settingsForm);
			//user opens the about screen
		} else if (c== About)
		{

			String version= getAppProperty("MIDlet-Version");
			aboutForm= SetForm ("smsZipper v"+version,false,false,null,BackToMainCommand,ShowDisclaimer,null,null);
			aboutForm.append("Application availiable at\n'smszipper.example'"
					+ "\nAuthors:\nAlder, Birch, Cedar, Dunmore, Ellwood"
					+ "\nAcknowledgements:\nNokia, Northwind College, Eastfield Institute");
			display.setCurrent(aboutForm);

			//user chooses Statistics
		} else if (c == Statistics) {
			StatsRecord tempStatRec = Stats_Store.getStats();
			
			// The canvas gets the statistics store's free space, the total used space of all
			// stores, the difference between raw and compressed part counts, and the raw part
			// count.
			statisticsCanvas = new StatsCanvas(Stats_Store.getSizeAvailable(), getTotalUsedSpace(),
					(tempStatRec.rawParts-tempStatRec.compressedParts), tempStatRec.rawParts);
			statisticsCanvas.addCommand(BackToMainCommand);
			statisticsCanvas.setCommandListener(this);
			display.setCurrent(statisticsCanvas);

			//app gets destroyed
		} else if (c == Exit) {
			notifyDestroyed();

			//user decides to send sms		
		} else if (c == SendSMSCommand) {
			// The address must have at least two characters; otherwise an error alert is shown and
			// nothing is sent.
			if (addressField.getString().length() > 1) {


			encoder.encode(messageField.getString());				
			int unzippedSize = messageField.getString().length();
			// One byte is added to the encoder's output length. Plain text is counted with
			// partCount(..., false) and compressed data with partCount(..., true).
			int zippedSize = encoder.getOutputLength() + 1;

			// Compression is chosen when it needs no more parts than plain text, so a tie goes to
			// compression; for example, 2 plain parts against 2 compressed parts sends the
			// compressed bytes.
			if (SmsSender.partCount(unzippedSize, false) >=
				SmsSender.partCount(zippedSize, true)) {
			Alert alert = show_alert("Compressing and Sending SMS",2,3000,sentIcon);
			display.setCurrent(alert);
			Compression = true;
			byte[] packageData = encoder.getCompressed();
			smsSender.send(packageData,"sms://"+addressField.getString(),messageField.getString(),mainForm); 
			}

			else{
				//unzipped
				Compression=false;
				// A null payload makes the send plain; the original text is passed in both cases.
				smsSender.send(null,"sms://"+addressField.getString(),messageField.getString(),mainForm);
 				Alert alert = show_alert("Sending SMS",2,3000,sentIcon);
  				display.setCurrent(alert);

			}
			display.setCurrent(mainForm);
			} else {             
				Alert alert = show_alert("Invalid Number",1,2000,null);
				display.setCurrent(alert);
		  		}
				  } else if (c== SendDraftCommand){

					// Drafts use their own compressor built for the draft's language, leaving the
					// shared encoder untouched. The draft is deleted only after the send calls
					// return normally; if the compressor cannot be created, an error is shown and
					// the draft stays in the store.
					if (addressField.getString().length() > 1) {
						Alert alert = show_alert("Compressing and Sending SMS",2,3000,sentIcon);
						display.setCurrent(alert);
						// A draft is re-encoded in the language of its own language id,
						// not with the current settings language.
						byte lang_id=Draft_Store.getDraft(selectedDraftId).languageId;
						try{
						String model_path= LanguageUtil.modelPath(LanguageUtil.languageName(lang_id));
						ContextCompressor C_encoder = ContextCompressor.create(model_path, Compr_level,LanguageUtil.initHashTableSize());
						C_encoder.encode(messageField.getString());				
						int unzippedSize = messageField.getString().length();
						int zippedSize = C_encoder.getOutputLength() + 1;

						if (SmsSender.partCount(unzippedSize, false) >=
						SmsSender.partCount(zippedSize, true)) {
						Compression = true;
						byte[] packageData = C_encoder.getCompressed();
						smsSender.send(packageData,"sms://"+addressField.getString(),messageField.getString(),mainForm); 
						}

						else{
						//unzipped
						Alert alert2 = show_alert("Sending SMS",2,3000,sentIcon);
		  				display.setCurrent(alert2);
						Compression=false;
						smsSender.send(null,"sms://"+addressField.getString(),messageField.getString(),mainForm);
 						
						}
						display.setCurrent(mainForm);
						Draft_Store.deleteDraft(selectedDraftId);
					}
					catch (IllegalArgumentException e) {
							showError(" M-7: " + e.toString());
						} catch (IOException e) {
							showError(" M-8: " + e.toString());
						}
						
					} else { 
						Alert alert = show_alert("Invalid Number",1,2000,null); 
						display.setCurrent(alert); 
					}

					//Delete selected mes from Draftlist
			} else if (c == DeleteDraftSMS) { 
				// The selected row index is used as an index into listDrafts(), so the list rows
				// must be in the same order as that array. The list is then rebuilt from the
				// store.
				int selectedDraft = draftList.getSelectedIndex(); 
				Draft_Store.deleteDraft(Draft_Store.listDrafts()[selectedDraft].recordId); 
		if(Draft_Store.isEmpty()) { 
			draftList = SetDraftList(null,BackToMainCommand,null,null,null);
		} else { 
			draftList = SetDraftList(Draft_Store.listDrafts(), BackToMainCommand,DraftInboxChoice,DeleteDraftSMS,null); 
		} 
		display.setCurrent(draftList); 			
			
// ------------------------ Delete SMS ---------------------------- 	
		} else if (c == DeleteSMS) { 

	// save selected index 
	selectedSmsIndex = currentList.getSelectedIndex(); 
	// The selected row index is used as an index into readAll(), then deleted by its record id;
	// this relies on the inbox list matching the store order.
	SMS_Store.deleteMessage(SMS_Store.readAll()[selectedSmsIndex].recordId); 

	if(SMS_Store.isEmpty()) { 
		inboxList = SetList(null,BackToMainCommand,null,null,null); 
	} else { 
		inboxList = SetList(SMS_Store.readAll(), BackToMainCommand,ReplyCommand,DeleteSMS,DeleteAllSMS); 
	}
	//show the inbox 
	display.setCurrent(inboxList); 
			//Delete all sms records
		} else if (c == DeleteAllSMS){

			// Closing, deleting and reopening the store empties the whole inbox at once, so the
			// check below normally picks the empty placeholder list.
			SMS_Store.close();
			SmsStore.deleteStore();
			SMS_Store.open();
		if (SMS_Store.isEmpty()) {
			inboxList = SetList(null ,BackToMainCommand,null,null,null);
		} else {
			inboxList =SetList(SMS_Store.readAll(), BackToMainCommand,ReplyCommand,DeleteSMS,DeleteAllSMS);
		}
		display.setCurrent(inboxList);

			//user wants to check SMS length
		} else if (c == CheckLength) {
			// Encodes the current text only to measure it. The alert reads
			// "Zipped:<output+1>/<parts> Unzipped:<characters>/<parts> Ratio:<percent>%" and stays
			// until it is dismissed, then returns to the form.
			encoder.encode(messageField.getString());
			
			//getLength of message string (unzipped)
			int unzippedLength = messageField.getString().length();
			        
			//getLength of encoded message string (zipped)
			int zippedLength = encoder.getOutputLength() + 1;
					
			Alert alert = show_alert("Zipped:"+zippedLength+"/"+SmsSender.partCount(zippedLength, true)+" "
				+"Unzipped:"+unzippedLength+"/"+SmsSender.partCount(unzippedLength, false)+" "
				+"Ratio:"+encoder.getCompressionPercent()+"%",2,Alert.FOREVER,null);
				
			display.setCurrent(alert);

			messageField.insert("", messageField.getString().length());


			//user chooses reply to specific address of the inbox 
		} else if (c == ReplyCommand) {
			//open now a new sending message screen 

			//show selected address; get address of selected value
			selectedSmsIndex = currentList.getSelectedIndex();
			SmsMessage tempSmsRec = SMS_Store.readAll()[selectedSmsIndex];
			replyForm = SetForm("Reply to:" + tempSmsRec.address, false, true, null, SendSMSCommand, BackToInbox, CheckLength, null);
			addressField.setString(tempSmsRec.address);
			display.setCurrent(replyForm); 

		} else if (c == BackFromUndecInbox){
			display.setCurrent(mainForm);

			//user selects a message from the Inbox 
		} else if (c == InboxChoice) { //set Inbox Choice 
			// save selected index 
			selectedSmsIndex = currentList.getSelectedIndex(); 
			// The message is shown first, then marked read and written back, and the inbox list is
			// rebuilt so its icon changes to the read icon.
			SmsMessage tempSmsRec = SMS_Store.readAll()[selectedSmsIndex];
			viewSmsForm = SetForm("SMS From : " + tempSmsRec.address, false, false, null, BackToInbox, null, null, null);
			viewSmsForm.append(tempSmsRec.body);
			display.setCurrent(viewSmsForm);
			//set status read to selected sms 
			tempSmsRec.read = true; 
			SMS_Store.updateMessage(tempSmsRec.recordId, tempSmsRec); 
			inboxList = SetList(SMS_Store.readAll(), BackToMainCommand, ReplyCommand,DeleteSMS, DeleteAllSMS); 

			//user open message from draft list 
		}else if (c==DraftInboxChoice){
			
				// Builds an empty-titled form with new address and message fields, then fills them
				// from the draft at the selected index of listDrafts(). The draft record is
				// written back unchanged, and the draft list is rebuilt.
				int selectedDraft = draftList.getSelectedIndex();
				
				Draft tempDraftRec = Draft_Store.listDrafts()[selectedDraft];
				//make the edit msg screen visible
				newSmsForm = SetForm("", true, true, null,BackToDraftCommand,SendDraftCommand, null, null);

				//put message content in the newmessage
				
				messageField.setString(tempDraftRec.content);
				addressField.setString(tempDraftRec.address);
				display.setCurrent(newSmsForm);
				// remember the draft id
				selectedDraftId=tempDraftRec.recordId;
				
				Draft_Store.updateDraft(tempDraftRec.recordId, tempDraftRec);
				draftList=SetDraftList(Draft_Store.listDrafts(), BackToMainCommand,DraftInboxChoice,DeleteDraftSMS,null); 
			} else if (c == UndecInboxChoice) {
				// A pending message whose language id LanguageUtil.languageName maps to a name is
				// decoded with a decoder for that language. It is then added to the inbox, removed
				// from the pending store, and both lists are rebuilt. An id mapped to the empty
				// string only gets a prompt to update the application.
				int selectedId = undecodedList.getSelectedIndex();
				UndecodedSms sample = UndecodedSMS_Store.getAll()[selectedId];
					if (LanguageUtil.languageName(sample.languageId)!= ""){
					String model_path= LanguageUtil.modelPath(LanguageUtil.languageName(sample.languageId));
						PpmDecoder decoder = PpmDecoder.create(model_path, Compr_level,LanguageUtil.initHashTableSize());
						String content = decoder.decode(sample.payload);
						SMS_Store.addMessage(sample.address, content);

					// delete ID from list
					UndecodedSMS_Store.deleteRecord(sample.recordId);
					undecodedList = SetUndecList(UndecodedSMS_Store.getAll(),BackToMainCommand, UndecInboxChoice, null, null); 
					inboxList = SetList(SMS_Store.readAll(),BackToMainCommand, ReplyCommand, DeleteSMS, DeleteAllSMS); 
					Alert allDone = show_alert("SMS moved to the Inbox",2, Alert.FOREVER,null);
					display.setCurrent(allDone,display.getCurrent()); 
				} else if (LanguageUtil.languageName(sample.languageId)=="") {
					Alert allDone = show_alert("Please download the newest version",2, Alert.FOREVER,null);
					display.setCurrent(allDone,display.getCurrent());
					}

				// ******** show compressed SMS from Inbox ******** 
			} else if (c == UndecSMSListCommand) { 
				// An empty pending store gets a placeholder list with only Back.
				if(UndecodedSMS_Store.isEmpty()) { 
					undecodedList = SetUndecList(null,BackToMainCommand,null,null,null); 
				} else { 
					undecodedList = SetUndecList(UndecodedSMS_Store.getAll(),BackToMainCommand,UndecInboxChoice,null,null); 
				} 
				display.setCurrent(undecodedList); 

				
				// ******** show SMS from draftList ******** 
			} else if (c == DraftSMSListCommand) { 
				// An empty draft store gets a placeholder list with only Back.
				if(Draft_Store.isEmpty()) { 
					draftList = SetDraftList(null,BackToMainCommand,null,null,null); 
				} else { 
					draftList = SetDraftList(Draft_Store.listDrafts(),BackToMainCommand,DraftInboxChoice,DeleteDraftSMS,null); 
				} 
				display.setCurrent(draftList); 

			} else if (c == BackToInbox) { 
				// Rebuilding here refreshes the read icons and points currentList at the inbox
				// again before the next Read or Reply.
				inboxList = SetList(SMS_Store.readAll(),BackToMainCommand, ReplyCommand, DeleteSMS, DeleteAllSMS); 

				display.setCurrent(inboxList); 

			} else if (c== BackToDraftCommand) { 
				// Returns to the last built draft list; the opened draft stays in the store
				// unsent.
				display.setCurrent(draftList); 
			} else if (c== BackToAbout) { 
				display.setCurrent(aboutForm); 
			} else if (c== ShowDisclaimer)
			{ 
				// Adding the same command again on a later visit has no effect on the form.
				disclaimerForm.addCommand(BackToAbout);
				display.setCurrent(disclaimerForm);
			} 


	} catch (Exception e) {
		showError("main 8: " + e.toString()); 
	}
	}

	/**
	 * Builds a form with an optional address field, message field and centred image, adds up to
	 * four commands in order and skips nulls. This object is set as its listener. It replaces the
	 * shared addressField and messageField when asked, so later handlers read the newest fields.
	 */
	public Form SetForm(String s, boolean setAddress, boolean setMessage,Image i, Command c1, Command c2, Command c3, Command c4) {
		Form form = new Form(s);

		if (setAddress) {
			addressField = new TextField(null, null, 16, TextField.PHONENUMBER);
			form.append("To: ");
			form.append(addressField);
		}
		if (setMessage) {
			messageField = new TextField("Enter Text", null, 65535, TextField.ANY);
			// Every language branch sets the message text to empty; the indexOf calls need
			// Model_Name to be non-null.
			if (Model_Name.indexOf("Ita")!=-1){
				messageField.setString("");
			}
			else if (Model_Name.indexOf("Ger")!=-1){
				messageField.setString("");
			}
			else if (Model_Name.indexOf("Dan")!=-1){
				messageField.setString("");
			}
			else if (Model_Name.indexOf("Eng")!=-1){
				messageField.setString("");
			}	
			form.append(messageField);
		}
		if (i != null) {
			form.append(new ImageItem("",i,ImageItem.LAYOUT_CENTER,"Image not available"));
		}

		if (c1 != null) {
			form.addCommand(c1);
		}
		if (c2 != null) {
			form.addCommand(c2);
		}
		if (c3 != null) {
			form.addCommand(c3);
		}
		if (c4 != null) {
			form.addCommand(c4);
		}

		form.setCommandListener(this);
		return form;
	}
    /**
     * Shows each message's address with the unread or read icon and sets Read as the select
     * command only when messages are given. A null array gives a single "Inbox empty" row, and the
     * list is also stored in currentList.
     */
    public List SetList(SmsMessage[] messages, Command c1, Command c2, Command c3, Command c4) {
        currentList = new List("smsZipper", List.IMPLICIT);
        if (messages!=null) {
            for (int i = 0; i < messages.length; i++) {
                if(! messages[i].read) {
	currentList.append(messages[i].address, unreadIcon);
                } else if (messages[i].read) {
	currentList.append(messages[i].address, readIcon);
                } else {
	/**
	 * Unknown Message Type
	 */
	currentList.append (messages[i].address,null);
                }
            }
            currentList.setSelectCommand(InboxChoice);
        } else if (messages==null) {
            currentList.append("Inbox empty", null);
        }

        if (c1 != null) {
	currentList.addCommand(c1);
        }
        if (c2 != null) {
	currentList.addCommand(c2);
        }
        if (c3 != null) {
	currentList.addCommand(c3);
        }
        if (c4 != null) {
	currentList.addCommand(c4);
        }
        currentList.setCommandListener(this);
        return currentList;
    }

  /**
   * Shows each draft's address with the draft icon and sets Open as the select command; a null
   * array gives a single "No SMS draft" row. The list is also stored in currentList.
   */
  public List SetDraftList(Draft[] drafts, Command c1,Command c2,Command c3,Command c4)
        {
                currentList = new List("smsZipper", List.IMPLICIT);
                if (drafts!=null) {
                        for (int i = 0; i < drafts.length; i++) {
                                currentList.append(drafts[i].address,draftIcon);
                        }
                        currentList.setSelectCommand(DraftInboxChoice);
                } else if (drafts==null) {
                        currentList.append("No SMS draft", null);
                }

                if (c1 != null) {
                        currentList.addCommand(c1);
                }
                if (c2 != null) {
                        currentList.addCommand(c2);
                }
                if (c3 != null) {
                        currentList.addCommand(c3);
                }
                if (c4 != null) {
                        currentList.addCommand(c4);
                }
                currentList.setCommandListener(this);
                return currentList;
        }

        /**
         * Writes to undecodedList rather than currentList, so currentList keeps pointing at the
         * last inbox or draft list. Each row's icon shows whether LanguageUtil.languageName
         * returns a name or the empty string for that message's language id.
         */
        public List SetUndecList(UndecodedSms[] pending, Command c1,Command c2,Command c3,Command c4) {
                undecodedList = new List("smsZipper", List.IMPLICIT);
                if (pending!=null) {
                        for (int i = 0; i < pending.length; i++) {

                                if(LanguageUtil.languageName(pending[i].languageId)!= "") {
                      undecodedList.append(pending[i].address, readableIcon);
                                } else if (LanguageUtil.languageName(pending[i].languageId)=="") {
                      undecodedList.append(pending[i].address, unreadableIcon);
                                } else {
                      /**
                       * Unknown Message Type
                       */
                      undecodedList.append (pending[i].address,null);
                                }
                        }
                        undecodedList.setSelectCommand(UndecInboxChoice);
                } else if (pending==null) {
                        undecodedList.append("Undecoded SMS Inbox empty", null);
                }

                if (c1 != null) {
                        undecodedList.addCommand(c1);
                }
                if (c2 != null) {
                        undecodedList.addCommand(c2);
                }
                if (c3 != null) {
                        undecodedList.addCommand(c3);
                }
                if (c4 != null) {
                        undecodedList.addCommand(c4);
                }
                undecodedList.setCommandListener(this);
                return undecodedList;
        }

        /**
         * Type 1 gives an error alert, type 2 an info alert, and 0 or any other value a
         * confirmation. The timeout is in milliseconds or Alert.FOREVER, and the title is always
         * empty.
         */
        public static Alert show_alert(String label, int type, int timeout,
		Image img) {
	AlertType t;
	switch (type) {

	case 0:
		t = AlertType.CONFIRMATION;
		break;
	case 1:
		t = AlertType.ERROR;
		break;
	case 2:
		t = AlertType.INFO;
		break;
	default:
		t = AlertType.CONFIRMATION;
		break;

	}

	Alert alert = new Alert("", label, img, t);
	alert.setTimeout(timeout);
	return alert;
}

	/**
	 * Shows an error alert until it is dismissed; the text starts with a short code such as "M-1"
	 * that marks the call site.
	 */
	public void showError(String line)
	{
		Alert alert = show_alert(line,1,Alert.FOREVER,null);
		display.setCurrent(alert);
	}
	public static void print(String s)
	{
	}
}
