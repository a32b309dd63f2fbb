/*
 * Static helpers mapping the name English to code 1 and back, plus the model resource path and
 * hash table size.
 */
package unnamed;

import Main.Main;

public final class LanguageUtil{
	public static byte languageCode(String language){
		int code = -1;
		if(language.equals("English")){
			code = 1;
		}else{
			System.out.println("Error getting Code");
		}
		// Unknown names give -1 as a byte.
		return (byte) code;
	}
	
	public static String languageName(byte code){
		String language = "";
		if(code == 1){
			language = "English";
		}else{
			System.out.println("Error getting Language");
		}
		return language;
	}
	
	public static int initHashTableSize() {
		// Also stores the size in the shared Main field.
		Main.HashTableSize =  32 * 1024;
		return Main.HashTableSize;
	}
	
	public static String modelPath(String language) {
		// For example, "English" gives "/Model/English.bin".
		return "/Model/" + language + ".bin";
	}
}
