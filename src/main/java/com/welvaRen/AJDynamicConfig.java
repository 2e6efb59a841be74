/*
 * Holds server endpoints and logging settings that can change at run time: the auth, login and log
 * host and port, the log level and interval, and a config version and game ID. The first
 * GetInstance call loads host and port defaults from the raw resource aj_dynamic_config. If the
 * game ID saved in the "AJConfig" store matches AppleJuice.m_gameID, it then overlays the values
 * saved there. Calling Init with a byte array instead parses those bytes as XML, for both the host
 * and port fields and the game ID and config version. The getters return whatever the latest Init
 * left in the fields.
 */
package com.welvaRen;

import android.util.Log;

import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AJDynamicConfig {
	/**
	 * Created and filled from the bundled resource on the first GetInstance call.
	 */
	private static AJDynamicConfig m_instance =null;
	private String m_authHost;
	private int m_authPort;
	private String m_loginHost;
	private int m_loginPort;
	private String m_logHost;
	private int m_logPort;
	private int m_logLevel;
	private int m_logInterval;
	/**
	 * Set only by Init with a byte array; neither the resource path nor the saved values touch it.
	 */
	private int m_configVersion;
	/**
	 * Separate from AppleJuice.m_gameID and filled only from config bytes.
	 */
	private int m_gameId;
	private AJDynamicConfig() {	
	}
	
	public static AJDynamicConfig GetInstance() {
		if(m_instance ==null) {
			m_instance = new AJDynamicConfig();
			m_instance.Init(null);
		}
		return m_instance;
	}
	
	public String GetAuthHost() {
		return m_authHost;
	}
	
	public int GetAuthPort() {
		return m_authPort;
	}
	
	public String GetLoginHost()
	{
		return m_loginHost;
	}
	
	public int GetLoginPort()
	{
		return m_loginPort;
	}
	
	public String GetLogHost()
	{
		return m_logHost;
	}
	
	public int GetLogPort() {
		return m_logPort;
	}
	
	public int GetLogLevel() {
		return m_logLevel;
	}
	
	public int GetLogInterval() {
		return m_logInterval;
	}

	public int GetGameId() {
		return m_gameId;
	}
	
	public int GetConfigVersion() {
		return m_configVersion;
	}
	
	/**
	 * Each call overwrites a field only where a value is found, so anything the new source lacks
	 * keeps its earlier value.
	 */
	public void Init(byte[] byteConfig){
        if(byteConfig!=null) {
        	// Two separate streams are needed because each parse reads its stream to the end;
        	// reusing one stream would leave the second parser with nothing.
        	InputStream isOtherInfo = new ByteArrayInputStream(byteConfig);
        	InputStream isHostPort = new ByteArrayInputStream(byteConfig);
        	InitOtherInfo( isOtherInfo);
        	InitHostPort( isHostPort);
        }
        else {
        	// The resource id is resolved by name through the game's R class.
        	int iConfigResId = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "raw", "aj_dynamic_config");
    		InputStream inputStream = AppleJuice.GetInstance().GetContext().getResources().openRawResource(iConfigResId); 
    		// Only hosts, ports and log settings are read from the resource; gameID and
    		// configVersion are not read on this path.
    		InitHostPort( inputStream);
    		try {
    			inputStream.close();
    		} catch (IOException e) {
    		}
    		 // Read under the key names that AJConfigManager defines; the result is null when
    		 // nothing has been saved yet.
    		 String sGameId = AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_GAME_ID);
    		 if(sGameId!=null) {
    			try {
    				int iGameId = Integer.parseInt(sGameId);
        			// Saved values apply only to the game they were stored for. A saved "7" with
        			// m_gameID 7 loads them, while with 8 the resource values stay. The comparison
        			// uses whatever ID AJConfig has written by this point.
        			if(iGameId==AppleJuice.GetInstance().m_gameID) {
        				GetNewestConfig();	
        			}
    			}catch(NumberFormatException e) {
    				 Log.w("AJDynamicConfig", String.valueOf(e));
    			}
    		}
        }
	}
	
	/**
	 * Overrides a field only when its key is present. A present but non-numeric port, level or
	 * interval is logged and leaves the resource value in place.
	 */
	private void GetNewestConfig()  {
		// readInfo is called once to test each key and again to read its value.
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_HOST)!=null) {
			m_authHost = AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_HOST);
		}
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_PORT)!=null) {
			try {
				m_authPort =  Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_PORT));
			}catch(NumberFormatException e) {
				 Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_HOST)!=null) {
			m_loginHost =  AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_HOST);
		}
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_PORT)!=null) {
			try {
				m_loginPort = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_PORT));
			}catch(NumberFormatException e) {
				 Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_HOST)!=null) {
			m_logHost =  AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_HOST);
		}
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_PORT)!=null) {
			try {
				m_logPort = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_PORT));
			}catch(NumberFormatException e) {
				 Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_LEVEL)!=null) {
			try {
				m_logLevel = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_LEVEL));
			}catch(NumberFormatException e) {
				 Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		if(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_INTERVAL)!=null) {
			try {
				m_logInterval = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_INTERVAL));
			}catch(NumberFormatException e) {
				 Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
	}
	
	private void InitOtherInfo(InputStream inputStream) {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// config bytes may come from the server; do not expand entity references
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder;
		Document doc;
		try {
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(inputStream);
			if(doc!=null) {
				NodeList nodeList = doc.getElementsByTagName("root");
				Element rootNode = null;
				if(nodeList!=null&&nodeList.getLength()>0) {
					rootNode = (Element) nodeList.item(0);
					if(rootNode.getElementsByTagName("gameID")!=null&&rootNode.getElementsByTagName("gameID").getLength()>0) {
						Element gameIDElement =(Element)rootNode.getElementsByTagName("gameID").item(0);  
						// An element without child text yields a null first child. The resulting
						// exception is caught at the end, and the remaining elements are left
						// unread.
						String value = gameIDElement.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								// For example, <gameID>12</gameID> gives 12, while text such as
								// "12a" is logged and the earlier value stays.
								m_gameId = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJDynamicConfig", "gameId is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJDynamicConfig", "can't get gameId value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("configVersion")!=null&&rootNode.getElementsByTagName("configVersion").getLength()>0) {
						Element configVersionElement =(Element)rootNode.getElementsByTagName("configVersion").item(0);  
						String value = configVersionElement.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								m_configVersion = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJDynamicConfig", "configVersion is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJDynamicConfig", "can't get configVersion value in aj_config.xml file");
						}
					}
				}
			}
		}catch(Exception e) {
			// Parse errors of any kind end here; fields set before the failure keep their new
			// values.
			Log.e("AJDynamicConfig",String.valueOf(e));
		}
	}
	
	private void InitHostPort(InputStream inputStream) {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// config bytes may come from the server; do not expand entity references
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder;
		Document doc;
		try {
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(inputStream);
			if(doc!=null) {
				NodeList nodeList = doc.getElementsByTagName("root");
				Element rootNode = null;
				if(nodeList!=null&&nodeList.getLength()>0) {
					rootNode = (Element) nodeList.item(0);
					// Every element below is optional, looked up anywhere under root, and only its
					// first match is used.
					if(rootNode.getElementsByTagName("authHost")!=null&&rootNode.getElementsByTagName("authHost").getLength()>0) {
						Element authHostElement =(Element)rootNode.getElementsByTagName("authHost").item(0);  
						String value = authHostElement.getFirstChild().getNodeValue();
						if(value!=null) {
							// Host strings are stored exactly as read, with no trimming or
							// validation.
							m_authHost = value;
						}
						else {
							Log.w("AJDynamicConfig", "can't get authHost value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("authPort")!=null&&rootNode.getElementsByTagName("authPort").getLength()>0) {
						Element authPortElement =(Element)rootNode.getElementsByTagName("authPort").item(0);  
						String value = authPortElement.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								// Surrounding whitespace, as in " 80", makes parseInt fail, which
								// leaves the previous port in place.
								m_authPort = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJDynamicConfig", "authPort is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJDynamicConfig", "can't get authPort value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("loginHost")!=null&&rootNode.getElementsByTagName("loginHost").getLength()>0) {
						Element loginHostElement =(Element)rootNode.getElementsByTagName("loginHost").item(0);  
						String value = loginHostElement.getFirstChild().getNodeValue();
						if(value!=null) {
							m_loginHost = value;
						}
						else {
							Log.w("AJDynamicConfig", "can't get loginHost value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("loginPort")!=null&&rootNode.getElementsByTagName("loginPort").getLength()>0) {
						Element loginPortElement =(Element)rootNode.getElementsByTagName("loginPort").item(0);  
						String value = loginPortElement.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								m_loginPort = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJDynamicConfig", "loginPort is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJDynamicConfig", "can't get loginPort value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("logHost")!=null&&rootNode.getElementsByTagName("logHost").getLength()>0) {
						Element logHostElement =(Element)rootNode.getElementsByTagName("logHost").item(0);  
						String value = logHostElement.getFirstChild().getNodeValue();
						if(value!=null) {
							m_logHost = value;
						}
						else {
							Log.w("AJDynamicConfig", "can't get logHost value in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("logPort")!=null&&rootNode.getElementsByTagName("logPort").getLength()>0) {
						Element logPortElement =(Element)rootNode.getElementsByTagName("logPort").item(0);  
						String value = logPortElement.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								m_logPort = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJDynamicConfig", "logPort is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJDynamicConfig", "logPort is invalid in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("logLevel")!=null&&rootNode.getElementsByTagName("logLevel").getLength()>0) {
						Element logLevelElement =(Element)rootNode.getElementsByTagName("logLevel").item(0);  
						String value = logLevelElement.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								// Stored as a raw integer; its meaning is left to whoever reads
								// GetLogLevel.
								m_logLevel = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJDynamicConfig", "logLevel is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJDynamicConfig", "logLevel is invalid in aj_config.xml file");
						}
					}
					if(rootNode.getElementsByTagName("logInterval")!=null&&rootNode.getElementsByTagName("logInterval").getLength()>0) {
						Element logInterval =(Element)rootNode.getElementsByTagName("logInterval").item(0);  
						String value = logInterval.getFirstChild().getNodeValue();
						if(value!=null) {
							try {
								m_logInterval = Integer.parseInt(value);
							}catch(NumberFormatException e) {
								Log.w("AJDynamicConfig", "logInterval is invalid in aj_config.xml file");
							}
						}
						else {
							Log.w("AJDynamicConfig", "logInterval is invalid in aj_config.xml file");
						}
					}
				}
			}
		}catch(Exception e) {
			// As in InitOtherInfo, a failure partway through keeps the fields already updated and
			// leaves the rest unchanged.
			Log.e("AJDynamicConfig",String.valueOf(e));
		}
	}
}
