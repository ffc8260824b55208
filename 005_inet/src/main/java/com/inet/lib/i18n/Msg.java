package com.inet.lib.i18n;

import java.util.ResourceBundle;

/**
 * The Msg is used to manage I18n.
 */
public class Msg{

	/**
	 * Loaded for the default locale at class initialization; if the bundle is missing, getBundle
	 * throws and the class cannot be initialized.
	 */
	private final static ResourceBundle LANGUAGE_RESSOURCES=ResourceBundle.getBundle("com.inet.lib.i18n.LanguageResources");

	/**
	 * This function will be used in the application. It expects an ID (a message key as defined
	 * in the language resources) and returns a the matching message.
	 * 
	 * @param msgID - the key to the language resources
	 * @return  the corresponding language string
	 */
	public static String getMsg(String msgID){
		String msg;
		try{
			msg = LANGUAGE_RESSOURCES.getString(msgID);
		}catch(Throwable e){
			msg = "$" + msgID + "$";
		}
		return msg;
	}
	
	/**
	 * This function checks the existence of a msg in the language resources.
	 * 
	 * @param msgID - the key to the language resources
	 * @return  <code>true</code> if the msg exist, otherwise <code>false</code>
	 */
	public static boolean existsMsg(String msgID) {
	  try{
		LANGUAGE_RESSOURCES.getString(msgID);
		return true;
	  }
	  catch(Throwable e){
		return false;
	  }
	}
	
	/**
	 * This function may be used to get the language resources.
	 * 
	 * @return language resources
	 */
	public static final ResourceBundle getLanguageResources(){
		return LANGUAGE_RESSOURCES;
	}
}
