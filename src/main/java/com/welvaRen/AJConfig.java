/*
 * Loads static SDK settings once from the raw resource aj_config. That resource is an XML file
 * whose root element holds the version, game ID, auth view orientation, retry count, connect
 * timings and config server host and port. GetInstance creates the singleton and parses the file
 * on its first call, so the resource and AppleJuice's context must be available by then; after
 * that the getters only return the stored fields. The game ID is not kept here but written into
 * AppleJuice.m_gameID, which AJDynamicConfig later compares against.
 */
package com.welvaRen;

import android.util.Log;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AJConfig {
	/**
	 * Created lazily by GetInstance; Init runs only when the instance is first created.
	 */
	private static AJConfig sIntance = null;
	/**
	 * Kept when aj_config has no version element or its value is null.
	 */
	private String m_version = "0.5.0";		// AppleJuice version in aj_config.xml
	/**
	 * Stays null when the element is absent, in which case AJAutoLogin keeps the current
	 * orientation.
	 */
	private String m_orientation;			// authview screen orientation
	/**
	 * The integer fields stay 0 when their element is missing or its text is not a valid integer.
	 */
	private int m_maxRetryTimes;			// retry count of connecting 
	private int m_firstConnectTime;			// first connecting time
	private int m_connectDampTime;			// connecting time interval
	private String m_configHost;
	private int m_configPort;
	private AJConfig(){	
	}
	public static AJConfig GetInstance() {
		if(sIntance == null) {
			sIntance = new AJConfig();
			sIntance.Init();
		}
		return sIntance;
	}
	
	public String GetVersion() {
		return m_version;
	}
	
	public int GetMaxRetryTimes() {
		return m_maxRetryTimes;
	}
	
	public int GetFirstConnectTime() {
		return m_firstConnectTime;
	}
	
	public int GetConnectDampTime() {
		return m_connectDampTime;
	}
	
	public String getOrientation() {
		return m_orientation;
	}
	
	public String GetConfigHost() {
		return m_configHost;
	}
	public int GetConfigPort() {
		return m_configPort;
	}
	private void Init() {
		// The resource id is resolved by name through the game's R class.
		int configResID = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "raw", "aj_config");   
		// This call sits outside the try block, so a failure to open the resource propagates to
		// the caller of GetInstance.
		InputStream in = AppleJuice.GetInstance().GetContext().getResources().openRawResource(configResID);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
        DocumentBuilder db = null; 
        Document doc = null;
        // Cleared only after a root element is found; a document without a root logs the warning
        // below.
        boolean bError = true;
        try {  
			db = dbf.newDocumentBuilder();  
			doc = db.parse(in);  
			if(doc!=null) {
				NodeList nodeList = doc.getElementsByTagName("root");
				Element rootNode = null;
				Element versionElement = null;
				if(nodeList!=null&&nodeList.getLength()>0) {
					// Only the first root is used. getElementsByTagName below matches descendants
					// at any depth, and item(0) takes the first match in document order.
					rootNode = (Element) nodeList.item(0);
					if(rootNode.getElementsByTagName("version")!=null&&rootNode.getElementsByTagName("version").getLength()>0) {
						versionElement =(Element)rootNode.getElementsByTagName("version").item(0);  
						// An element with no child text has a null first child. The resulting
						// exception is caught below, and every later element is left unread.
						String value = versionElement.getFirstChild().getNodeValue();
						if(value!=null) {
							m_version=value;
						}
						else {
							Log.w( "AJConfig", "can't get version value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("gameID")!=null&&rootNode.getElementsByTagName("gameID").getLength()>0) {
						Element gameIDElement =(Element)rootNode.getElementsByTagName("gameID").item(0);  
						String value = gameIDElement.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								// For example, "12" sets the shared game ID to 12, while a
								// non-numeric value leaves it as it was.
								int gameID =Integer.parseInt(value);
								AppleJuice.GetInstance().m_gameID = gameID;
							}catch(NumberFormatException e) {
								Log.w("AJConfig", "game id is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJConfig", "can't get gameID value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("authViewOrientation")!=null&&rootNode.getElementsByTagName("authViewOrientation").getLength()>0) {
						versionElement =(Element)rootNode.getElementsByTagName("authViewOrientation").item(0);  
						String value = versionElement.getFirstChild().getNodeValue();
						if(value!=null) {
							m_orientation=value;
						}
						else {
							Log.w( "AJConfig", "can't get version value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("maxRetryTimes")!=null&&rootNode.getElementsByTagName("maxRetryTimes").getLength()>0) {
						Element maxRetryTimes =(Element)rootNode.getElementsByTagName("maxRetryTimes").item(0);  
						String value = maxRetryTimes.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								// A failed parse leaves the previous value, which is 0 on a fresh
								// instance.
								m_maxRetryTimes = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJConfig", "m_maxRetryTimes is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJConfig", "m_maxRetryTimes is invalid in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("firstConnectTime")!=null&&rootNode.getElementsByTagName("firstConnectTime").getLength()>0) {
						Element firstConnectTime =(Element)rootNode.getElementsByTagName("firstConnectTime").item(0);  
						String value = firstConnectTime.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								m_firstConnectTime = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJConfig", "firstConnectTime is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJConfig", "firstConnectTime is invalid in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("connectDampTime")!=null&&rootNode.getElementsByTagName("connectDampTime").getLength()>0) {
						Element connectDampTime =(Element)rootNode.getElementsByTagName("connectDampTime").item(0);  
						String value = connectDampTime.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								m_connectDampTime = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJConfig", "connectDampTime is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJConfig", "connectDampTime is invalid in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("configHost")!=null&&rootNode.getElementsByTagName("configHost").getLength()>0) {
						Element configHost =(Element)rootNode.getElementsByTagName("configHost").item(0);  
						String value = configHost.getFirstChild().getNodeValue();
						if(value!=null) {
							m_configHost = value;
						}
						else {
							Log.w("AJConfig", "configHost is invalid in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("configPort")!=null&&rootNode.getElementsByTagName("configPort").getLength()>0) {
						Element configPort =(Element)rootNode.getElementsByTagName("configPort").item(0);  
						String value = configPort.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								m_configPort = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJConfig", "configPort is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJConfig", "configPort is invalid in aj_config.xml file");
						}
					}
					// Reached even when some elements were missing or invalid; those fields keep
					// their defaults.
					bError=false;
				}
			}
			if(bError) {
				Log.w( "AJConfig", "Failed to load config files");
			}
		} catch ( Exception e ) {  
            // Parser setup failures, XML syntax errors and the null-child case above all end here
            // with only a warning logged.
            Log.w( "AJConfig", e.toString());  
        } finally {
            try {
                // Closes the resource stream on every path, including after an exception.
                in.close();
            } catch (IOException e) {
            }
        }
	}
}
